/*
 * Holds an execution plan's name, folder path, description, owning plugin, category set and body,
 * and converts between these and the plan XML. The category set and the parsed body are loaded
 * lazily: an instance not built by create() starts unloaded, and loadExternalDataMS fetches its
 * category links and parses the stored body XML into a PlanBody. Saving runs validate, then,
 * inside a read-lock transaction, checks permissions, the root name, the plugin and the namespace,
 * serializes the body back to mBodyXML, and in trSaveMS stores category links and component and
 * plan name references. As an observer, a component or plan rename rewrites references in a
 * transformed copy and saves that copy without a new version.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.AcquireReadLockTransaction;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.VersionedPersistentBean;
import com.ellebex.rolloutexpress.persist.VersionedSaveContext;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.util.Link;
import com.ellebex.rolloutexpress.persist.util.NameRefSet;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryUpdateContext;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentNameRefAdder;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentNameRefUpdater;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentObserver;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SystemPluginConstants;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.util.ObjectUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ecs.xml.XML;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This implementation of execution plan is used internally to perform various
 * manipulations on execution plans.
 */
class ExecutionPlanImpl extends VersionedPersistentBean
                implements Cloneable, ComponentObserver, ExecutionPlanObserver
{
    /**
     * Name of the top-level element, used both for the full plan document and for the body-only
     * XML kept in mBodyXML.
     */
    static final String ELEMENT_NAME = "executionPlan";
    private static final String SCHEMA_NAME = "plan.xsd";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_PATH = "path";
    private static final String ATTR_DESC = "description";

    /**
     * Construct an empty plan.
     */
    private ExecutionPlanImpl () {
    }

    /**
     * Creates an empty plan.
     */
    static ExecutionPlanImpl create ()
    {
        ExecutionPlanImpl result = new ExecutionPlanImpl();
        // Marking external data as loaded makes loadExternalDataMS return early, so it never
        // replaces this empty body or the empty category set.
        result.resetExternalData(true);
        result.mBody = new PlanBody();
        return result;
    }

    /**
     * Creates an empty plan owned by the given plugin.
     */
    static ExecutionPlanImpl create (PluginID plugin)
    {
        ExecutionPlanImpl result = new ExecutionPlanImpl();
        result.resetExternalData(true);
        result.mBody = new PlanBody();
        // Same as create() but records the owning plugin, which validateNamespaceMS later compares
        // with the root plan's plugin and checks against that plugin's namespace.
        result.setPluginID(plugin);
        return result;
    }


    ExecutionPlanID     getID ()         {return (ExecutionPlanID)getObjectID();}
    /**
     * The root ID ties this version to its root plan; validateName, validateNamespaceMS and
     * updatePlanRefsMS compare against it, and a null root ID means those root checks are skipped.
     */
    ExecutionPlanID     getRootID ()     {return (ExecutionPlanID)getRootObjectID();}
    protected UserID            getUserID ()     {return super.getUserID();}
    protected Date              getTimeStamp ()  {return super.getTimeStamp();}
    protected VersionNumber     getVersionNumber () {return super.getVersionNumber();}

    private String                             mName;
    String                          getName ()
    { return mName; }
    void                         setName (String name)
    {
        // Null is rejected, and the cached full name is cleared so the next getFullName call
        // rebuilds it from the new name.
        if (name == null) throw new NullPointerException();
        mName = name;
        mFullName = null;
    }

    private FolderID mPath = XMLUtil.DEFAULT_PATH;
    FolderID getPathID()
    { return mPath; }
    void setPathID(FolderID path)
    {
        if (path == null) throw new NullPointerException();
        mPath = path;
        mFullName = null;
    }

    /**
     * <p>Implementation note: The path and name are set independently of one another,
     * so it isn't feasible to maintain the value on the fly.</p>
     */
    private String mFullName = null;
    /**
     * Builds the full name once and caches it until setName or setPathID clears it; a path string
     * S and a name N give S followed directly by N with no separator added, and a null name gives
     * just S.
     */
    String getFullName() {
        if (mFullName == null) {
            mFullName = getPathID().getFullPathString();
            if (getName() != null) {
                mFullName = mFullName + getName();
            }
        }
        return mFullName;
    }

    private static final String DEFAULT_DESC = "";
    private String                                  mDescription = DEFAULT_DESC;
    /**
     * Built lazily by getSummaryView around this instance, and set back to null in clone so that a
     * copy builds its own view instead of sharing the original's.
     */
    private transient SummaryExecutionPlan          mSummaryView;
    String                               getDescription ()
    {
        return mDescription;
    }
    void                              setDescription (String desc)
    {
        if (desc == null) throw new NullPointerException();
        mDescription = desc;
    }
    private void                              resetDescription (String desc)
    {
        // Unlike setDescription, this tolerates null and stores the empty default instead;
        // readFromXML uses it for the optional description attribute.
        if (desc == null) desc = DEFAULT_DESC;
        mDescription = desc;
    }

    protected Visibility        getVisibility ()
    { return super.getVisibility(); }
    protected void               setVisibility (Visibility visibility)
    { super.setVisibility(visibility); }
    protected int               getUpdateCount ()
    { return super.getUpdateCount(); }
    protected void              setUpdateCount (int updateCount)
    { super.setUpdateCount(updateCount); }


    SummaryExecutionPlan getSummaryView ()
    {
        if (mSummaryView == null) {
            mSummaryView = new SummaryExecutionPlan(this);
        }
        return mSummaryView;
    }


    /**
     * Categories and the body must be loaded before the ExecutionPlan wrapper is built, so the
     * load runs first and may query the database.
     */
    ExecutionPlan getCompleteViewMS ()
    throws PersistenceManagerException
    {
        loadExternalDataMS();
        return new ExecutionPlan(this);
    }


    /*=====  External data: categories, body  =====*/

    private boolean mExternalDataLoaded;
    private CategoryIDSet mCategoryIDSet;

    private boolean isExternalDataLoaded ()
    {
        return mExternalDataLoaded;
    }

    /**
     * Always replaces the categories with an empty set; the loaded flag is set only when
     * isLoadComplete is true, so setExternalDataMS can pass false and mark the data loaded only
     * after the body has parsed.
     */
    private void resetExternalData (boolean isLoadComplete)
    {
        mCategoryIDSet = new CategoryIDSet();
        if (isLoadComplete) setExternalDataLoaded();
    }

    private void setExternalDataLoaded ()
    {
        mExternalDataLoaded = true;
    }

    private void loadExternalDataMS ()
    throws PersistenceManagerException
    {
        // If data is already loaded, this does nothing; a plan with an ID fetches its category
        // links, while a plan without an ID has nothing stored, so it gets empty categories and is
        // marked loaded without parsing a body.
        if (isExternalDataLoaded()) return;
        if (getID() != null) {
            Link[] cats = PlanToCategoryLinkTable.DEFAULT.getByChildID(getID());
            setExternalDataMS(Arrays.asList(cats));
        }
        else {
            resetExternalData(true);
        }
    }

    /**
     * Batch form: it collects the IDs of the plans that are not yet loaded, runs one
     * mapLinksByChildIDs query for all of them, then hands each plan its own link list. An empty
     * list, or one whose plans are all loaded, returns before any query. Every element must be an
     * ExecutionPlanImpl.
     */
    static void loadExternalDataMS (List plans)
    throws PersistenceManagerException
    {
        int size = plans.size();
        if (size == 0) return;
        ExecutionPlanIDSet idSet = new ExecutionPlanIDSet();
        for (int i=0; i<size; i++) {
            ExecutionPlanImpl plan = (ExecutionPlanImpl)plans.get(i);
            // only plans whose external data is not yet loaded
            if (!plan.isExternalDataLoaded()) {
                idSet.add(plan.getID());
            }
        }
        if (idSet.isEmpty()) return;
        ExecutionPlanID[] planIDs = idSet.toIDArray();
        Map catMap = PlanToCategoryLinkTable.DEFAULT.mapLinksByChildIDs(planIDs);
        for (int i=0; i<size; i++) {
            ExecutionPlanImpl plan = (ExecutionPlanImpl)plans.get(i);
            // only plans whose external data is not yet loaded
            if (!plan.isExternalDataLoaded()) {
                List catList = (List)catMap.get(plan.getID());
                plan.setExternalDataMS(catList);
            }
        }
    }

    /**
     * Synchronized, and it rechecks the flag so that concurrent loads of the same plan parse the
     * body once. The order is categories reset, links added, body parsed; if parsing throws, the
     * flag stays false and a later call tries again.
     */
    private synchronized void setExternalDataMS (List catList)
    throws SystemModelParseException
    {
        if (isExternalDataLoaded()) return;
        resetExternalData(false);
        Link.addParentIDs(mCategoryIDSet, catList);
        initBodyFromXML();
        setExternalDataLoaded();
    }

    CategoryIDSet getCategories ()
    {
        // Returns a copy so callers cannot change this plan's categories without going through
        // setCategories, which also stores a copy.
        return (CategoryIDSet)mCategoryIDSet.clone();
    }

    void setCategories (CategoryIDSet set)
    {
        mCategoryIDSet = (CategoryIDSet)set.clone();
    }



    /*=====  Body  =====*/

    private String                  mBodyXML = null;
    /**
     * mBody is the parsed form used by all accessors; mBodyXML is its stored form, refreshed by
     * writeBodyToXML before each save and parsed back by initBodyFromXML.
     */
    private PlanBody                mBody;
    private String                  getBodyXML () { return mBodyXML; }
    private void                    setBodyXML (String xml) { mBodyXML = xml; }
    PlanBody                getBody () { return mBody; }
    private void                setBody (PlanBody body) { mBody = body; }

    /**
     * These accessors delegate to the body, so they need mBody to be set first, either by create,
     * readFromXML or loadExternalDataMS.
     */
    String getSchemaVersion() {return getBody().getSchemaVersion();}
    void setSchemaVersion(String inValue)
    { getBody().setSchemaVersion(inValue); }

    ExecutionMode getExecutionMode() { return getBody().getExecutionMode(); }
    void setExecutionMode(ExecutionMode executionMode) { getBody().setExecutionMode(executionMode); }

    String getLimitToHostSet()
    { return getBody().getLimitToHostSet(); }
    void setLimitToHostSet(String name)
    { getBody().setLimitToHostSet(name); }

    PromptParamList      getParams()                { return getBody().getParams(); }
    void                      setParams(PromptParamList params)  { getBody().setParams(params); }

    VariableSettingsSource      getLocalVars()             { return getBody().getLocalVars(); }
    void                      setLocalVars(VariableSettingsSource localVars) { getBody().setLocalVars(localVars); }

    boolean isCompositePlan() {return getBody().isCompositePlan();}

    boolean isSimplePlan() {return getBody().isSimplePlan();}

    ExecStep[] getExecSteps() {return getBody().getExecSteps();}
    void setExecSteps(ExecStep[] inSteps) {getBody().setExecSteps(inSteps);}


    /*=====  XML  =====*/

    void readFromXML (String inString)
    throws SystemModelParseException, PlanDBException {
        // String input never asks for a missing folder to be created, because createFolder is
        // passed as false.
        readFromXML(toInputSource(inString), false);
    }

    private InputSource toInputSource(String s)
    {
        return new InputSource(new StringReader(s));
    }

    void readFromXML (InputStream inStream, boolean createFolder)
    throws SystemModelParseException, PlanDBException {
        readFromXML(new InputSource(inStream), createFolder);
    }

    /**
     * Steps run in order: parse with schema checking, then set the name, path (createFolder goes
     * to XMLUtil.getPathAttribute), description and body, and only then validateContent. If
     * validation throws, the fields are already replaced.
     */
    private void readFromXML (InputSource inputSource, boolean createFolder) throws SystemModelParseException, PlanDBException {
        // parse and validate XML
        Element topElement = parseInputSource(inputSource, true);
        setName(topElement.getAttribute(ATTR_NAME));
        setPathID(XMLUtil.getPathAttribute(topElement, ATTR_PATH, "pdb.", createFolder));
        // Allow desc to be null
        resetDescription(topElement.getAttribute(ATTR_DESC));
        setBody(new PlanBody(topElement));
        validateContent();
    }

    private Element parseInputSource(InputSource input, boolean reportErrors)
    throws SystemModelParseException {
        // The parser is set up for the plan.xsd schema with the "pdb." message prefix; both IO and
        // SAX failures are wrapped as SystemModelParseException.
        DOMParser parser = XMLUtil.obtainParser(reportErrors, SCHEMA_NAME, "pdb.");
        try {
            parser.parse(input);
            return parser.getDocument().getDocumentElement();
        }
        catch (IOException e) {
            throw newParseError(e);
        }
        catch (SAXException e) {
            throw newParseError(e);
        }
    }

    private SystemModelParseException newParseError(Exception e)
    {
        return new SystemModelParseException(e, "pdb.");
    }

    private void initBodyFromXML()
    throws SystemModelParseException {
        // Parses the stored body XML with reportErrors false; that XML holds only the body under a
        // bare executionPlan element, so only the body is rebuilt here.
        Element topElement = parseInputSource(toInputSource(getBodyXML()), false);
        setBody(new PlanBody(topElement));
    }

    String writeToXML ()
    {
        // The full document is the XML header, the pretty-printed plan element and a trailing
        // platform line separator.
        String sep = System.getProperty("line.separator");
        return (new StringBuffer())
                   .append(XMLUtil.getXMLHeaderString())
                   .append(writeToXMLElement().toString())
                   .append(sep)
                   .toString();
    }

    void writeToXML (OutputStream out)
    {
        // The PrintWriter is created with autoflush, so println writes and flushes the trailing
        // newline to the stream.
        XMLUtil.writeXMLHeader(out); // writes header chars directly to the stream
        writeToXMLElement().output(out);
        (new PrintWriter(out, true)).println(); // add newline
    }

    private XML writeToXMLElement ()
    {
        // Attributes added: schema attributes, the path, the name if not null, and the description
        // only when it is not empty, followed by the body's child content.
        XML thisElement = new XML(ELEMENT_NAME);
        thisElement.setPrettyPrint(true);
        XMLUtil.addSchemaAttributes(thisElement, SCHEMA_NAME);
        // these are the plan specific attributes
        XMLUtil.addPathAttribute(thisElement, ATTR_PATH, getPathID());
        ExecStep.addAttributeIfNotNull(thisElement, ATTR_NAME, getName());
        String desc = getDescription();
        // only add the description if it is not empty
        if (!DEFAULT_DESC.equals(desc))
            ExecStep.addAttributeIfNotNull(thisElement, ATTR_DESC, desc);

        // now add the generic body elements
        getBody().writeToXML(thisElement);
        return thisElement;
    }

    private void writeBodyToXML ()
    {
        // Writes only the body under a bare executionPlan element without schema, path, name or
        // description attributes; the table defines separate columns for name, path and
        // description.
        XML bodyXML = new XML(ELEMENT_NAME);
        getBody().writeToXML(bodyXML);
        setBodyXML(XMLUtil.getXMLForDB(bodyXML));
    }


    /**
     * Clones the body so that it can be changed in the clone without
     * affecting this plan.
     */
    protected Object clone ()
    {
        try {
            // super.clone copies fields shallowly; the body is cloned so that transformers can
            // change the copy's body, and the summary view is dropped so it is rebuilt for the
            // copy.
            ExecutionPlanImpl result = (ExecutionPlanImpl)super.clone();
            result.mSummaryView = null;
            result.mBody = (PlanBody)result.mBody.clone();
            return result;
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();  // should never happen
        }
    }


    protected Object getObjectDataClone ()
    {
        try {
            // The data copy has its plugin ID cleared, while the rest comes from the base class's
            // copy.
            ExecutionPlanImpl result = (ExecutionPlanImpl)super.getObjectDataClone();
            result.setPluginID(null);
            return result;
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();  // should never happen
        }
   }



    /*=====  Create, save  =====*/


    void save (final VersionedSaveContext ctx)
    throws PersistenceManagerException, RPCException
    {
        // Local validation by XML round trip runs before the remote save, so bad names or bad
        // content fail without any RPC.
        validate();
        saveRPC(ctx);
    }


    protected void saveMS (final VersionedSaveContext context)
    throws PersistenceManagerException
    {
        // The save runs in a read-lock transaction; the lock description names the plan by its
        // full name.
        transactMS(new AcquireReadLockTransaction()
        {
            public Object execute ()
            throws PersistenceManagerException
            {
                executeSaveMS(context);
                return null;
            }


            public ROXMessage getLockDescription ()
            {
                return new ROXMessage("pdb.SAVING_PLAN", getFullName());
            }
        });
    }


    private void executeSaveMS (VersionedSaveContext context)
    throws PersistenceManagerException
    {
        // verify privs to save plan
        ExecutionPlanID.verifyPerms(getSummaryView(), null, false);
        // Order matters: permissions and validateMS (root name, plugin, folder, namespace) run
        // first, and writeBodyToXML must come before super.saveMS so that the stored body XML
        // matches the current mBody.
        validateMS();
        writeBodyToXML();
        super.saveMS(context);
    }


    protected void saveSameVersionMS ()
    throws PersistenceManagerException
    {
        // Refreshes the body XML first so that a same-version save, used by the rename observers,
        // stores the transformed body.
        writeBodyToXML();
        super.saveSameVersionMS();
    }


    protected void trSaveMS (VersionedPersistentBean latest, VersionedSaveContext ctx)
    throws PersistenceManagerException
    {
        // After the base save, this writes category links (the last argument is true when this
        // version is its own root), bumps the update count, then loads the complete view to
        // collect component references and plan references into their two separate name-reference
        // tables.
        super.trSaveMS(latest, ctx);

        // persist category info
        PlanToCategoryLinkTable.DEFAULT
                .updateCategoriesMS(getID(),
                    new CategoryUpdateContext(mCategoryIDSet),
                    getID().equals(getRootID()));

        // increment the update count
        incrementUpdateCountInSave();

        // persist refs to components and plans
        ExecutionPlan ep = getCompleteViewMS();
        NameRefSet set = new NameRefSet();
        ep.addComponentRefsMS(set);
        ExecutionPlanToComponentNameRefTable.DEFAULT.addReferences(getID(), set);
        set = new NameRefSet();
        ep.addPlanRefsMS(set);
        ExecutionPlanToExecutionPlanNameRefTable.DEFAULT.addReferences(getID(), set);
    }


    /*=====  Validation  =====*/


    void validate ()
    throws SystemModelParseException, // if bad xml
           PlanDBException
    {
        // Checks the name, then writes the full XML and parses it into a throwaway ExecutionPlan,
        // which applies schema and content validation; any failure is thrown and nothing is kept.
        ExecutionPlan.validateName(getName());
        String xml = writeToXML();
        // try to read the plan and validate the data
        ExecutionPlan temp = new ExecutionPlan();
        temp.readFromXML(xml);
    }


    private void validateMS()
    throws PersistenceManagerException
    {
        try {
            // Both checks may make remote calls; an RPCException from either is turned into a
            // PlanDBException.
            validateName(); // might fail with name mismatch
            validateNamespaceMS();
        } catch (RPCException e) {
            throw PlanDBException.unexpectedRPCError(e);
        }
    }


    /**
     * Validate the plan name.  Exception if name doesn't match plan with same
     * rootID.
     */
    private void validateName()
    throws PersistenceManagerException, RPCException
    {
        // A first version has no root ID and skips the check; any later version must have the same
        // full name (path plus name) as its root plan, so a new version cannot rename or move the
        // plan.
        ExecutionPlanID rootID = getRootID();
        if (rootID != null) {
            SummaryExecutionPlan rootPlan = rootID.getByIDQuery().selectSummaryView();
            String rootName = rootPlan.getFullName();  // fully qualified, includes path
            if (!rootName.equals(getFullName()))
                throw PlanDBException.nameMustMatchRoot(rootName);
        }
    }


    private void validateContent ()
    throws PlanDBException
    {
        // Any exception thrown while visiting this plan is turned by the validator into a
        // PlanDBException.
        PlanVarNStepValidator validator = new PlanVarNStepValidator(toCaller());
        try {
            validator.visit(this);
        }
        catch (Exception e) {
            throw validator.mapException(e);
        }
    }

    public boolean equalsPlanData(ExecutionPlanData otherPlan)
    {
        // Null compares unequal. Params, path and schema version are compared only when the other
        // object is an ExecutionPlan; name, description and body data are always compared, and
        // ObjectUtil.equals lets null names or descriptions match.
        if (otherPlan == null) return false;
        PlanBody body = getBody();
        if (otherPlan instanceof ExecutionPlan) {
            ExecutionPlan otherExecPlan = (ExecutionPlan)otherPlan;
            if (!body.getParams().equals(otherExecPlan.getParams()) ||
                !getPathID().equals(otherExecPlan.getPath()) ||
                !ObjectUtil.equals(getSchemaVersion(), otherExecPlan.getSchemaVersion()))
                return false;
        }
        return ObjectUtil.equals(getName(), otherPlan.getName()) &&
               ObjectUtil.equals(getDescription(), otherPlan.getDescription()) &&
               body.equalsPlanData(otherPlan);
    }


    /*=====  Plugin Support  =====*/


    private PluginID         mPluginID;
    PluginID                 getPluginID() { return mPluginID; }
    private void             setPluginID(PluginID plugin) { mPluginID = plugin; }

    public void addComponentRefsMS(NameRefSet set)
            throws PersistenceManagerException {
        // Walks the plan through the adder's visitor to collect component name references into the
        // set; any failure is mapped to a PersistenceManagerException.
        ComponentNameRefAdder adder = new ComponentNameRefAdder(set, toCaller());
        try {
            adder.getPlanDBVisitor().visit(this);
        } catch (Exception e) {
            throw adder.mapException(e);
        }
    }


    ExecutionPlanImpl updateComponentRefsMS(
                    SummaryComponent sc, String newName, SummaryFolder newPath)
            throws PersistenceManagerException {
        // Returns the plan produced by the transformer, with component references pointing at the
        // new name and path.
        ComponentNameRefUpdater updater = new ComponentNameRefUpdater(sc, toCaller(), newName, newPath);
        try {
            return updater.getPlanDBTransformer().transform(this);
        } catch (Exception e) {
            throw updater.mapException(e);
        }
    }


    void addPlanRefsMS(NameRefSet set)
    throws PersistenceManagerException {
        PlanNameRefAdder adder = new PlanNameRefAdder(set, toCaller());
        try {
            adder.visit(this);
        }
        catch (Exception e) {
            throw adder.mapException(e);
        }
        // After the body's plan references, the plan's own name and full path string are added as
        // well, so the stored references include this plan.
        set.addNameRef(getName(), getPathID().getFullPathString());
    }

    ExecutionPlanImpl updatePlanRefsMS(
                    SummaryExecutionPlan ep, String newName, SummaryFolder newPath)
            throws PersistenceManagerException {
        PlanNameRefUpdater updater = new PlanNameRefUpdater(ep, toCaller(), newName, newPath);
        ExecutionPlanImpl result;
        try {
            // The transformer produces the result; this plan's own name and path are handled
            // separately below.
            result = updater.transform(this);
        } catch (Exception e) {
            throw updater.mapException(e);
        }
        // update the current plan's path and name, if its root matches the passed plan's
        if (getRootID().equals(ep.getRootID())) {
            // Only when this plan shares a root with the renamed plan, so it is a version of that
            // plan, does the result take the new name or path; a null newName or newPath leaves
            // that part unchanged, for example a move between folders that keeps the name.
            if (newName != null) result.setName(newName);
            if (newPath != null) result.setPathID(newPath.getID());
        }
        return result;
    }


    void accept(PlanDBVisitor v)
    throws Exception
    {
        v.visit(getBody());
    }

    ExecutionPlanImpl accept(PlanDBTransformer t)
    throws Exception
    {
        // The transformer's clone receives the transformed body, and this plan's body field is not
        // replaced.
        ExecutionPlanImpl result = t.clone(this);
        result.setBody(t.transform(getBody()));
        return result;
    }

    ExecutionPlanImpl cloneForTransform()
    {
        // Uses clone, so the copy gets its own body and summary view.
        return (ExecutionPlanImpl)clone();
    }


    /*=====  Observer implementation  =====*/


    public void renameComponent (SummaryComponent sc, String name, SummaryFolder path)
            throws PersistenceManagerException, RPCException
    {
        // The updated copy is saved with saveSameVersionMS, so a rename rewrites references
        // without creating a new plan version.
        ExecutionPlanImpl updated = updateComponentRefsMS(sc, name, path);
        updated.saveSameVersionMS();
    }

    public void renamePlan (SummaryExecutionPlan sep, String name, SummaryFolder path)
            throws PersistenceManagerException, RPCException
    {
        ExecutionPlanImpl updated = updatePlanRefsMS(sep, name, path);
        updated.saveSameVersionMS();
    }


    /*=====  Misc  =====*/

    boolean isMoveNeeded (String name, SummaryFolder path)
    {
        // Returns false when nothing would change. With both arguments null, nothing changes. With
        // a null name, the path must differ by full path string. With a name equal to the current
        // one, a null path or the same path means no move. For example, a new name "q" against "p"
        // returns true whatever the path.
        if (name == null) {
            if (path == null) return false;
            else {
                 if (getPathID()!=null &&
                    getPathID().getFullPathString().equals(path.getFullPathString())) return false;
            }
        }
        else { // name != null
            if (getName().equals(name)) {
                if (path == null) return false;
                    else {
                         if (getPathID()!=null &&
                            getPathID().getFullPathString().equals(path.getFullPathString())) return false;
                    }
            }
        }
        return true;
    }


    private Caller toCaller()
    {
        // The caller identity comes from the summary view, so visitors and validators see this
        // plan through its summary.
        return getSummaryView().toCaller();
    }

    private void validateNamespaceMS ()
    throws PersistenceManagerException, RPCException {
        // Order: the plugin must equal the root plan's plugin (two nulls are equal), then the
        // folder is checked, then plans in the autogen folder return early, and only plugin-owned
        // plans go on to the namespace check of the full name, a walk over the body, and the
        // limit-to-host-set check.
        PluginID plid = getPluginID();
        if (getRootID() != null) {
            // the plugin must match that of the root plan
            SummaryExecutionPlan root = getRootID().getByIDQuery().selectSummaryView();
            if (!ObjectUtil.equals(plid, root.getPluginID())) {
                throw PlanDBException.pluginMustMatchRoot();
            }
        }
        SummaryFolder psf =
            getPathID().getByIDQuery().selectSummaryView();
        ExecutionPlanID.verifyFolder(getSummaryView(), psf);
        // Don't validate plans in the autogen folder
        if (isAutoGen()) return;
        if (plid != null) {
            Plugin p = plid.getByIDQuery().select();
            p.validateNamespace(getPluginID(), getFullName(), "executionPlan");
            PlanDBPluginNSValidator nv = new PlanDBPluginNSValidator(p, toCaller());
            try {
                nv.visit(this);
            }
            catch (Exception e) {
                throw nv.mapException(e);
            }
            nv.visitHostSet(getLimitToHostSet());
        }
    }

    private boolean isAutoGen()
        throws PersistenceManagerException, RPCException
    {
        return getPathID().equals(SystemPluginConstants.getInstance().AUTOGEN_FOLDER_ID);
    }

}
