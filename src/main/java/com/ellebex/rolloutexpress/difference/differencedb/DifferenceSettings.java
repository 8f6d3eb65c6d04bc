/*
 * Holds the settings for one difference run: the style, scope and level codes, the source and
 * destination hosts and directories, XML mini plans for prepare and cleanup steps, and per-format
 * path lists. assertValid checks the codes and required fields as a set, and parses the mini plans
 * through assembleMiniPlanSteps and validateMiniPlan. On save, saveMS runs the superclass save
 * inside a read-lock transaction, and trSaveMS then rewrites the category links and the component
 * name references. Those references are gathered by parsing all four mini plans, and a component
 * rename produces a rewritten clone through the nested observer. Categories are loaded lazily from
 * a link table and cached in the object.
 */
package com.ellebex.rolloutexpress.difference.differencedb;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.DifferenceMessages;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.AcquireReadLockTransaction;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.VersionedPersistentBean;
import com.ellebex.rolloutexpress.persist.VersionedPersistentObject;
import com.ellebex.rolloutexpress.persist.VersionedSaveContext;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.util.NameRefSet;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryUpdateContext;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentNameRefAdder;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentNameRefUpdater;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentObserver;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentReferrer;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.plandb.CallStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecNativeStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plandb.PauseStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.PlanDBException;
import com.ellebex.util.DOMElementEnumeration;
import com.ellebex.util.TimeUtil;
import com.ellebex.util.Validate;
import com.ellebex.util.file.XMLUtil;
import com.ellebex.util.message.MessageManager;
import com.ellebex.util.string.Replace;
import com.ellebex.util.string.StringUtil;
import com.sun.n1.sps.model.difference.Level;
import com.sun.n1.sps.model.difference.Scope;
import com.sun.n1.sps.model.difference.Style;

import java.util.Arrays;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stores settings for a Differencer run.  Settings for both mini-steps
 * and for executing the diff actions themselves are stored.  The
 * categories of these settings are kept in a separate link table.
 */
public class DifferenceSettings extends VersionedPersistentObject
    implements RPCSerializable, Cloneable, DifferenceMessages, UsingObject,
    ComponentReferrer
{
    //------------------------------------------------------------------------
    // private constants
    //------------------------------------------------------------------------

    private static final String STEPS_TAG = "simpleSteps";

    //------------------------------------------------------------------------
    // public constants
    //------------------------------------------------------------------------

    public static final int INDEFINITE_TIMEOUT = -1;

    /**
     * Style codes. getDiffStyleCode turns them into Style values through Style.FACTORY, except -1,
     * which maps straight to Style.UNDEFINED.
     */
    public static final int DIFF_STYLE_MODEL_MODEL    = 0;
    public static final int DIFF_STYLE_MODEL_INSTALL  = 1;
    public static final int DIFF_STYLE_INSTALL_INSTALL= 2;
    public static final int DIFF_STYLE_UNDEFINED      = -1;

    /**
     * Level codes. getDiffLevelCode turns them into Level values through Level.FACTORY, and -1
     * maps to Level.UNDEFINED without using the factory.
     */
    public static final int DIFF_LEVEL_HOST           = 0;
    public static final int DIFF_LEVEL_DIR            = 1;
    public static final int DIFF_LEVEL_FILE           = 2;
    public static final int DIFF_LEVEL_UNDEFINED      =-1;

    /**
     * Scope codes. These go through the explicit switch in getDiffScopeCode, not a factory. No
     * scope constant has the value 1, so setDiffScope(1) throws IllegalStateException.
     */
    public static final int DIFF_SCOPE_HOSTSET        = 3;
    public static final int DIFF_SCOPE_HOST           = 2;
    public static final int DIFF_SCOPE_COMPONENT      = 0;
    public static final int DIFF_SCOPE_UNDEFINED      =-1;

    /**
     * Aliases with the same int values as the constants above, so either name matches in
     * comparisons and switch cases.
     */
    public static final int DIFF_STYLE_REPO2REPO = DIFF_STYLE_MODEL_MODEL;
    public static final int DIFF_STYLE_REPO2INST = DIFF_STYLE_MODEL_INSTALL;
    public static final int DIFF_STYLE_INST2INST = DIFF_STYLE_INSTALL_INSTALL;
    public static final int DIFF_LOD_DIR_CONTENTS = DIFF_LEVEL_DIR;
    public static final int DIFF_LOD_FILE_CONTENTS = DIFF_LEVEL_FILE;
    public static final int DIFF_SCOPE_HOSTSET_LEVEL = DIFF_SCOPE_HOSTSET;
    public static final int DIFF_SCOPE_HOST_LEVEL = DIFF_SCOPE_HOST;
    public static final int DIFF_SCOPE_COMPONENT_LEVEL = DIFF_SCOPE_COMPONENT;

    //------------------------------------------------------------------------
    // private members
    //------------------------------------------------------------------------

    private String mName = "";
    /**
     * Style, scope and level start as -1. assertValid rejects -1 in its default branches, so each
     * must be set before the settings validate.
     */
    private String mDescription = "";
    private int mStyle = DIFF_STYLE_UNDEFINED;
    private int mLevel = DIFF_LEVEL_UNDEFINED;
    private int mScope = DIFF_SCOPE_UNDEFINED;

    /**
     * Host and host set IDs are plain strings. They become HostID or HostSetID objects only in
     * getAffectedHosts, and their presence is tested with StringUtil.isEmpty.
     */
    private String mSrcHostID;
    private String mDstHostID;
    private String mDstHostSetID;
    private String mSrcDir;
    private String mDstDir;

    /**
     * An empty string means no steps: assembleMiniPlanSteps returns an empty Vector for it, and
     * validateMiniPlan accepts it without parsing.
     */
    private String mSrcPrepare = "";  // XML string (allowed: <prepare/>)
    private String mSrcCleanup = "";  //    "      "  ( "   : <cleanup/>  )
    private String mDstPrepare = "";  //    "      "  ( "   : <prepare/>  )
    private String mDstCleanup = "";  //    "      "  ( "   : <cleanup/>  )
    /**
     * This flag only decides whether assertValid parses the mini plans, and only for the
     * install-to-install style. addComponentRefsMS and updateComponentRefsMS parse all four plans
     * whatever it holds.
     */
    private boolean mUseMiniPlans;
    /**
     * While true, assertValid does not validate mDstPrepare. The same holds for mDstUseSrcC and
     * mDstCleanup.
     */
    private boolean mDstUseSrcP = true;  // destination uses the source prepare steps
    private boolean mDstUseSrcC = true;  // destination uses the source cleanup steps
    private boolean mFollowSymlinks = true;
    /**
     * setIgnorePaths keeps this array sorted and separate from the caller's array.
     */
    private String [] mIgnorePaths = new String[0];

    private InstalledComponentID mInstalledComponentID;
    /**
     * The value -1 skips the timeout check in assertValid, and any other value must pass
     * Validate.assertValidTimeout in seconds.
     */
    private int mTimeoutSecs = INDEFINITE_TIMEOUT;
    private boolean mIncludeSubdirectories;
    /**
     * These arrays are stored and returned exactly as passed in, with no copy and no sorting,
     * unlike mIgnorePaths.
     */
    private String [] mGlobalIgnorePaths = new String[0];
    private String [] mTextPaths = new String[0];
    private String [] mOraPaths  = new String[0];
    private String [] mXMLPaths  = new String[0];
    private String [] mXMLOrderedNames = new String[0];
    private String [] mApachePaths = new String[0];
    private String [] mConfPaths = new String[0];
    private String [] mPropertiesPaths = new String[0];
    private String [] mZipPaths = new String[0];

    //the categories to which these settings belong to,
    //may be loaded lazily
    private CategoryIDSet mCategories;

    //------------------------------------------------------------------------
    // constructors
    //------------------------------------------------------------------------

    public DifferenceSettings()
    {
    }

    /**
     * Copies the fields through s's getters, so the array fields and mCategories refer to the same
     * objects as s. The copy also takes s's object ID.
     */
    public DifferenceSettings(DifferenceSettings s)
    {
        mName = s.getName();
        mDescription = s.getDescription();
        mStyle = s.getDiffStyle();
        mLevel = s.getDiffLevel();
        mScope = s.getDiffScope();

        mSrcHostID = s.getSrcHostID();
        mDstHostID = s.getDstHostID();
        mDstHostSetID = s.getDstHostSetID();
        mSrcDir = s.getSrcDir();
        mDstDir = s.getDstDir();

        mSrcPrepare = s.getSrcPrepare();
        mSrcCleanup = s.getSrcCleanup();
        mDstPrepare = s.getDstPrepare();
        mDstCleanup = s.getDstCleanup();
        mUseMiniPlans = s.getUseMiniPlans();
        mDstUseSrcP = s.getDstUseSrcP();
        mDstUseSrcC = s.getDstUseSrcC();
        mFollowSymlinks = s.getFollowSymlinks();
        mIgnorePaths = s.getIgnorePaths();

        mInstalledComponentID = s.getInstalledComponentID();
        mTimeoutSecs = s.getTimeoutSecs();
        mIncludeSubdirectories = s.getIncludeSubdirectories();
        mGlobalIgnorePaths = s.getGlobalIgnorePaths();
        mTextPaths = s.getTextPaths();
        mOraPaths  = s.getOraPaths();
        mXMLPaths  = s.getXMLPaths();
        mXMLOrderedNames = s.getXMLOrderedNames();
        mApachePaths = s.getApachePaths();
        mConfPaths = s.getConfPaths();
        mPropertiesPaths = s.getPropertiesPaths();
        mZipPaths = s.getZipPaths();

        // Reads the field directly so that copying does not start the lazy category load. If s has
        // not loaded its categories yet, the copy loads its own later.
        mCategories = s.mCategories;

        // The copy keeps the same persistent identity, so getID and the link-table lookups resolve
        // to the same stored settings as s.
        setObjectID(s.getObjectID());
    }

    /**
     * All other fields keep their declared defaults: undefined codes, empty mini plans, a -1
     * timeout and empty path arrays.
     */
    public DifferenceSettings(String name, String description)
    {
        mName = name;
        mDescription = description;
    }

    //Throws a DifferenceDBException if the miniPlan is not valid
    private void validateMiniPlan(boolean prepare, String miniPlan)
        throws DifferenceDBException
    {
        // Empty plans are valid. This check matches the one in assembleMiniPlanSteps, so an empty
        // plan is never parsed.
        if (StringUtil.isEmpty(miniPlan))
        {
            return;
        }


        // The expected root tag name. Below, the same text is the token replaced by the
        // simpleSteps tag when the plan is spliced into a full plan.
        String expecting = prepare ? "prepare" : "cleanup";

        // check the root tag and the steps of the miniplan
        assembleMiniPlanSteps(prepare, miniPlan);

        // assembleMiniPlanSteps has already checked the root tag, its attributes and the step
        // types. This throwaway plan holds one PauseStep, so writeToXML produces a simpleSteps
        // element that can be cut out and replaced.
        ExecutionPlan p = new ExecutionPlan();
        p.setName("miniPlanValidator");
        p.setExecSteps(new ExecStep[] { new PauseStep(0) });

        // The spliced document depends on this output holding the literal "<simpleSteps>" and
        // "</simpleSteps>" tags. If they are missing, indexOf returns -1 and substring throws.
        String base = p.writeToXML();

        // put the miniplan in place of the steps of a plan and parse it
        try
        {
            // Builds the text before the opening simpleSteps tag, then the mini plan with its root
            // tag name changed to simpleSteps, then the text after the closing tag. For example,
            // "<cleanup><call .../></cleanup>" becomes "<simpleSteps><call .../></simpleSteps>".
            // The full plan parser then checks the steps in the context of a real plan.
            p.readFromXML(base.substring(0, base.indexOf("<" + STEPS_TAG + ">")) +
                          Replace.replace(miniPlan, expecting, STEPS_TAG) +
                          base.substring(base.indexOf("</" + STEPS_TAG + ">")
                                         + ("</" + STEPS_TAG + ">").length()));
        }
        catch (PlanDBException ex)
        {
            // Both plan-level parse failures use the same message key as the root checks, so
            // callers see one kind of error for any bad mini plan.
            throw new DifferenceDBException("diff.VALIDATE_INVALID_MINIPLAN", ex);
        }
        catch (SystemModelParseException ex)
        {
            throw new DifferenceDBException("diff.VALIDATE_INVALID_MINIPLAN", ex);
        }
    }


    /**
     * Parses a mini plan into a Vector of ExecStep objects, in document order. validateMiniPlan
     * uses it only for its checks. addComponentRefsMS visits the returned steps, and
     * updateComponentRefsMS transforms them and writes them back through assembleMiniPlan.
     */
    private Vector assembleMiniPlanSteps(boolean prepare, String miniPlan)
        throws DifferenceDBException
    {
        if (StringUtil.isEmpty(miniPlan))
        {
            // With an empty Vector, callers loop zero times. assembleMiniPlan then writes an empty
            // "<prepare></prepare>" or "<cleanup></cleanup>" element, not an empty string.
            return new Vector();
        }


        String expecting = prepare ? "prepare" : "cleanup";

        Node first;

        try
        {
            // Malformed XML comes out of XMLUtil.parse as IllegalArgumentException and is
            // rewrapped with the invalid-mini-plan key.
            first = (XMLUtil.parse(miniPlan)).getFirstChild();
        }
        catch(IllegalArgumentException ex)
        {
            throw new DifferenceDBException("diff.VALIDATE_INVALID_MINIPLAN", ex);
        }


        String rootName = first.getNodeName();

        // A cleanup plan stored in a prepare field fails here, and the message arguments carry
        // both names, for example "prepare" and "cleanup".
        if (!rootName.equals(expecting))
        {
            throw new DifferenceDBException("diff.VALIDATE_INVALID_ROOT_NAME", new Object[] { expecting, rootName });
        }


        // The root must carry no attributes, so "<prepare x='1'>" is rejected even if its steps
        // are valid.
        if (first.getAttributes().getLength() != 0)
        {
            throw new DifferenceDBException("diff.VALIDATE_INVALID_ROOT_ATTR");
        }


        ExecStep testStep;
        Vector steps = new Vector();

        // Walks the child elements of the root and builds each as a step. The first failure ends
        // the whole parse.
        for (DOMElementEnumeration e = new DOMElementEnumeration(first);
             e.hasMoreElements();)
        {
            Element element = e.nextElement();
            String name = element.getTagName();

            // Reset on every pass, so a tag not matched below leaves it null and is reported as
            // unsupported.
            testStep = null;


            try
            {
                // Only execNative and call elements are accepted. Their constructors check the
                // element contents, and an EllebexException from them becomes an invalid-mini-plan
                // error.
                if (name.equals("execNative"))
                {
                    testStep = new ExecNativeStep(element);
                }
                else if (name.equals("call"))
                {
                    testStep = new CallStep(element);
                }
            }
            catch (EllebexException ex)
            {
                throw new DifferenceDBException("diff.VALIDATE_INVALID_MINIPLAN", ex);
            }


            // Any other tag name ends the parse, and the message names the offending tag.
            if (testStep == null)
            {
                throw new DifferenceDBException("diff.VALIDATE_UNSUPPORTED_ELEMENT", new Object[] { name });
            }


            // Steps are kept in document order, which updateComponentRefsMS relies on when it
            // writes the rewritten plan back.
            steps.add(testStep);
        }

        return steps;
    }

    //------------------------------------------------------------------------
    // public instance methods
    //------------------------------------------------------------------------

    public void   setName(String name) { mName = name; }
    public String getName()    { return mName; }
    public void   setDescription(String description) { mDescription = description; }
    public String getDescription() { return mDescription; }

    /**
     * @param style guaranteed to be a style as defined by the Style interface
     */
    public void   setDiffStyle(int style)
    {
        // The field is assigned first and then run through the factory. Any failure to translate
        // the value therefore shows at set time, and the field keeps the new value.
        mStyle = style;
        getDiffStyleCode(); //check to make sure we can translate the style we set
    }

    public int    getDiffStyle()  { return mStyle; }

    /**
     * @return the matching Style, or Style.UNDEFINED if the diff style is undefined.
     */
    public Style getDiffStyleCode()
    {
        // -1 is handled before the factory is used, so an undefined style never reaches
        // Style.FACTORY.
        if (mStyle==DIFF_STYLE_UNDEFINED) return Style.UNDEFINED;
        return Style.FACTORY.get(mStyle);
    }

    /**
     * @param level guaranteed to be a level as defined by the Level interface
     */
    public void   setDiffLevel(int level)
    {
        // Same pattern as setDiffStyle: assign first, then translate to surface a failure right
        // away.
        mLevel = level;
        getDiffLevelCode();//make sure we can translate the level we set
    }

    //lets tests simulate an invalid level
    public void   forTestOnly_setInvalidDiffLevel()
    { mLevel = 7; }

    public int    getDiffLevel()  { return mLevel; }

    /**
     * @return the matching Level, or Level.UNDEFINED if the diff level is undefined.
     */
    public Level getDiffLevelCode()
    {
        // -1 is handled here, and every other value, including values outside the defined codes,
        // goes to Level.FACTORY.
        if (mLevel == DIFF_LEVEL_UNDEFINED) return Level.UNDEFINED;
        return Level.FACTORY.get(mLevel);
    }

    /**
     * @param scope guaranteed to be a scope as defined by the Scope interface
     */
    public void   setDiffScope(int scope)
    {
        // getDiffScopeCode throws IllegalStateException for any value other than 3, 2, 0 or -1.
        // mScope already holds the rejected value when it does.
        mScope = scope;
        getDiffScopeCode();
    }

    public int    getDiffScope()  { return mScope; }

    /**
     * @throws IllegalStateException if the scope is unknown
     */
    public Scope getDiffScopeCode()
    {
        // Maps by explicit case, not through a factory, so only the four scope constants above
        // translate.
        switch (mScope)
        {
         case DIFF_SCOPE_HOSTSET:
             return Scope.HOSTSET;
	 case DIFF_SCOPE_HOST:
             return Scope.HOST;
	 case DIFF_SCOPE_COMPONENT:
             return Scope.COMPONENT;
	 case DIFF_SCOPE_UNDEFINED:
             return Scope.UNDEFINED;
        default:
            // The rejected number is passed as a string argument to the message.
            throw new IllegalStateException(
                MessageManager.messageAsString(
                    "ui.cmp.cnv.EX_UNKNOWN_SCOPE",
                    new Object[] { "" + mScope }));
        }
    }


    public void   setSrcHostID(String srcHostID) { mSrcHostID = srcHostID; }
    public String getSrcHostID() { return mSrcHostID; }

    public void   setDstHostID(String dstHostID) { mDstHostID = dstHostID; }
    public String getDstHostID() { return mDstHostID; }

    public void   setDstHostSetID(String dstHostSetID) { mDstHostSetID = dstHostSetID; }
    public String getDstHostSetID() { return mDstHostSetID; }

    public void   setSrcDir(String srcDir) { mSrcDir = srcDir; }
    public String getSrcDir() { return mSrcDir; }

    public void   setDstDir(String dstDir) { mDstDir = dstDir; }
    public String getDstDir() { return mDstDir; }

    /**
     * Mini plan setters store raw XML without checking it. Errors appear in assertValid, or when
     * the plans are parsed during save or rename.
     */
    public void   setSrcPrepare(String srcPrepare) { mSrcPrepare = srcPrepare; }
    public String getSrcPrepare() { return mSrcPrepare; }

    public void   setSrcCleanup(String srcCleanup) { mSrcCleanup = srcCleanup; }
    public String getSrcCleanup() { return mSrcCleanup; }

    public void   setDstPrepare(String dstPrepare) { mDstPrepare = dstPrepare; }
    public String getDstPrepare() { return mDstPrepare; }

    public void   setDstCleanup(String dstCleanup) { mDstCleanup = dstCleanup; }
    public String getDstCleanup() { return mDstCleanup; }

    /**
     * Returns true if the stored mini plans are to be used.
     */
    public boolean getUseMiniPlans() { return mUseMiniPlans; }

    /**
     * Sets whether the stored mini plans are used for this diff set.
     */
    public void    setUseMiniPlans(boolean useMiniPlans)
    { mUseMiniPlans = useMiniPlans; }


    /**
     * True by default, meaning the destination reuses the source prepare steps and mDstPrepare is
     * not validated.
     */
    public boolean getDstUseSrcP() { return mDstUseSrcP; }
    public void    setDstUseSrcP(boolean duplicateSteps)
    {
        mDstUseSrcP = duplicateSteps;
    }


    public boolean getDstUseSrcC() { return mDstUseSrcC; }
    public void    setDstUseSrcC(boolean duplicateSteps)
    {
        mDstUseSrcC = duplicateSteps;
    }


    public boolean getFollowSymlinks() { return mFollowSymlinks; }
    public void setFollowSymlinks(boolean followSymlinks)
    { mFollowSymlinks = followSymlinks; }

    public void setIgnorePaths(String [] ignorePaths)
    {
        // Cloning before sorting leaves the caller's array unsorted and unshared. For example,
        // {"b","a"} is stored as {"a","b"}. A null argument throws NullPointerException at clone.
        mIgnorePaths = ignorePaths.clone();
        Arrays.sort(mIgnorePaths);
    }

    /**
     * Returns the stored sorted array itself, so changes made through this reference reach the
     * settings.
     */
    public String[] getIgnorePaths()
    { return mIgnorePaths; }

    /**
     * Sets the InstalledComponentID for the diff.
     */
    public void setInstalledComponentID(InstalledComponentID installedComponentID)
    { mInstalledComponentID = installedComponentID; }


    public InstalledComponentID getInstalledComponentID()
    { return mInstalledComponentID; }


    /**
     * Sets a timeout value for the diff plan.  Specifying
     * INDEFINITE_TIMEOUT means that there is no timeout.
     * The remaining values must be positive integers.
     * @param timeoutSecs positive int or DifferenceSettings.INDEFINITE_TIMEOUT
     */
    public void setTimeoutSecs(int timeoutSecs) { mTimeoutSecs = timeoutSecs; }

    /**
     * Returns the timeout value for this diff plan.  If the return value is
     * DifferenceSettings.INDEFINITE_TIMEOUT, then there is no timeout.
     * @return positive int or DifferenceSettings.INDEFINITE_TIMEOUT
     */
    public int getTimeoutSecs()  { return mTimeoutSecs; }


    /**
     * Sets a flag controlling whether Differencer compares sub directories.
     */
    public void setIncludeSubdirectories(boolean includeSubdirectories)
    { mIncludeSubdirectories = includeSubdirectories; }


    /**
     * Returns the setting for whether difference is run recursively.
     */
    public boolean getIncludeSubdirectories()
    { return mIncludeSubdirectories; }


    /**
     * Stored by reference: later changes to the caller's array show up in these settings.
     */
    public void setGlobalIgnorePaths(String [] globalIgnorePaths)
    { mGlobalIgnorePaths = globalIgnorePaths; }
    public String [] getGlobalIgnorePaths()
    { return mGlobalIgnorePaths; }
    public void setTextPaths(String [] textPaths)
    { mTextPaths = textPaths; }
    public String [] getTextPaths()
    { return mTextPaths; }
    public void setOraPaths(String [] oraPaths)
    { mOraPaths = oraPaths; }
    public String [] getOraPaths()
    { return mOraPaths; }
    public void setXMLPaths(String [] xmlPaths)
    { mXMLPaths = xmlPaths; }
    public String [] getXMLPaths()
    { return mXMLPaths; }
    public void setXMLOrderedNames(String [] xmlOrderedNames)
    { mXMLOrderedNames = xmlOrderedNames; }
    public String [] getXMLOrderedNames()
    { return mXMLOrderedNames; }
    public void setApachePaths(String [] apachePaths)
    { mApachePaths = apachePaths; }
    public String [] getApachePaths()
    { return mApachePaths; }
    public void setConfPaths(String [] confPaths)
    { mConfPaths = confPaths; }
    public String [] getConfPaths()
    { return mConfPaths; }
    public void setPropertiesPaths(String [] propertiesPaths)
    { mPropertiesPaths = propertiesPaths; }
    public String [] getPropertiesPaths()
    { return mPropertiesPaths; }
    public void setZipPaths(String [] zipPaths)
    { mZipPaths = zipPaths; }
    public String [] getZipPaths()
    { return mZipPaths; }

    /**
     * Casts the inherited object ID. An ID of any other type throws ClassCastException.
     */
    public DifferenceSettingsID getID()
    { return (DifferenceSettingsID)getObjectID(); }

    /**
     * Hosts are added in order: source, destination, then the host set members. No duplicates are
     * removed, so the same host can appear twice. Any failure while resolving the host set is
     * thrown as an unchecked exception that wraps the cause.
     */
    public Vector getAffectedHosts()
    {
        Vector result = new Vector();

        if(!StringUtil.isEmpty(getSrcHostID()))
            result.add(new HostID(getSrcHostID()));

        if(!StringUtil.isEmpty(getDstHostID()))
            result.add(new HostID(getDstHostID()));

        if(!StringUtil.isEmpty(getDstHostSetID()))
        {
            try
            {
                // The host set is resolved by a query on every call, so the result follows the
                // set's current membership.
                HostSetID hostSetID =  new HostSetID(getDstHostSetID());
                SummaryHost [] hosts =
                    hostSetID.getAllHostsQuery().selectSummaryView();
                for(int i=0; i<hosts.length; i++)
                    result.add(hosts[i].getID());
            }
            catch(Exception e)
            {
                throw new RuntimeException(e);
            }
        }

        return result;
    }


    /**
     * Makes sure these DiffSettings are valid.  Nulls are allowed for some
     * properties, and this method makes sure they are present when necessary.
     *
     * @throws DifferenceDBException if the settings are not valid
     */
    public void assertValid()
        throws DifferenceDBException
    {
        // Checked first, so a bad name is reported before any style, scope or level problem.
        if (!Validate.isValidObjectName(getName(), Validate.MAX_SHORT_NAME_LENGTH))
        {
            throw new DifferenceDBException("diff.VALIDATE_BAD_NAME", new Object[] { getName()});
        }

        // Only -1 skips validation. For example, 0 or -5 go to Validate.assertValidTimeout, and a
        // rejection becomes a DifferenceDBException.
        if (getTimeoutSecs() != INDEFINITE_TIMEOUT)
        {
            try
            {
                Validate.assertValidTimeout(getTimeoutSecs(), TimeUtil.SEC);
            }
            catch (IllegalArgumentException ex)
            {
                throw new DifferenceDBException("diff.VALIDATE_INVALID_TIMEOUT", ex);
            }
        }


        // Three switches run in turn: style-specific rules, then scope rules, then the level
        // range. For example, model-to-model needs scope HOST, level HOST and a source host. The
        // scope switch then also needs a destination host, so both hosts are required.
        switch (getDiffStyle())
        {
        case DIFF_STYLE_MODEL_MODEL:

            if (getDiffScope() != DIFF_SCOPE_HOST)
            {
                throw new DifferenceDBException("diff.VALIDATE_INVALID_SCOPE_MM");
            }
            if (getDiffLevel() != DIFF_LEVEL_HOST)
            {
                throw new DifferenceDBException("diff.VALIDATE_INVALID_LEVEL_MM");
            }
            if (StringUtil.isEmpty(getSrcHostID()))
            {
                throw new DifferenceDBException("diff.VALIDATE_MISSING_SRC_HOST");
            }


            break;

        // Only the level is checked here, so scope COMPONENT or HOSTSET is allowed for this style
        // and the scope switch then requires the matching ID.
        case DIFF_STYLE_MODEL_INSTALL:

            if (getDiffLevel() == DIFF_LEVEL_HOST)
            {
                throw new DifferenceDBException("diff.VALIDATE_INVALID_LEVEL_MI");
            }


            if (StringUtil.isEmpty(getDstHostID()) && StringUtil.isEmpty(getDstHostSetID()))
            {
                throw new DifferenceDBException("diff.VALIDATE_MISSING_TARGET");
            }


            break;

        // Both directories, a source host and scope HOST are required, and the level must not be
        // HOST.
        case DIFF_STYLE_INSTALL_INSTALL:

            if (StringUtil.isEmpty(getSrcDir()) || StringUtil.isEmpty(getDstDir()))
            {
                throw new DifferenceDBException("diff.VALIDATE_MISSING_DIR");
            }


            if (StringUtil.isEmpty(getSrcHostID()))
            {
                throw new DifferenceDBException("diff.VALIDATE_MISSING_SRC_HOST");
            }


            if (getDiffScope() != DIFF_SCOPE_HOST)
            {
                throw new DifferenceDBException("diff.VALIDATE_INVALID_SCOPE_II");
            }

            if (getDiffLevel() == DIFF_LEVEL_HOST)
            {
                throw new DifferenceDBException("diff.VALIDATE_INVALID_LEVEL_II");
            }
            // Mini plans are parsed only when enabled. Each destination plan is checked only when
            // the destination does not reuse the matching source plan.
            if (getUseMiniPlans())
            {
                validateMiniPlan(true, getSrcPrepare());

                if (!getDstUseSrcP())
                {
                    validateMiniPlan(true, getDstPrepare());
                }


                validateMiniPlan(false, getSrcCleanup());

                if (!getDstUseSrcC())
                {
                    validateMiniPlan(false, getDstCleanup());
                }
            }


            break;

        // An undefined style (-1), or any other unknown code, ends validation here.
        default:

            throw new DifferenceDBException("diff.VALIDATE_INVALID_STYLE");
        }//end switch (style)

        // Each scope needs its own target: a destination host, a host set ID, or an installed
        // component.
        switch (getDiffScope())
        {
        case DIFF_SCOPE_HOST:

            //we just need the target host for the diff
            if (StringUtil.isEmpty(getDstHostID()))
            {
                throw new DifferenceDBException("diff.VALIDATE_MISSING_HOST");
            }


            break;

        case DIFF_SCOPE_HOSTSET:

            if (StringUtil.isEmpty(getDstHostSetID()))
            {
                throw new DifferenceDBException("diff.VALIDATE_MISSING_HOSTSET");
            }


            break;

        case DIFF_SCOPE_COMPONENT:

            // The null check comes first, so toString is never called on a null ID.
            if (getInstalledComponentID() == null
                || StringUtil.isEmpty(getInstalledComponentID().toString()))
            {
                throw new DifferenceDBException("diff.VALIDATE_MISSING_COMPONENT");
            }


            break;

        default:

            throw new DifferenceDBException("diff.VALIDATE_INVALID_SCOPE");
        }//end switch (scope)


        // Catches levels that the style checks let through. For example, level 7 with
        // model-to-install passes the "!= DIFF_LEVEL_HOST" test above and fails here.
        switch (getDiffLevel())
        {
        case DIFF_LEVEL_HOST :
        case DIFF_LEVEL_DIR  :
        case DIFF_LEVEL_FILE : break;
        default:

            throw new DifferenceDBException("diff.VALIDATE_INVALID_LEVEL");
        }//end switch (level)
    }

    /**
     * Returns the Categories to which these settings belong to.
     */
    public CategoryIDSet getCategories()
        throws PersistenceManagerException, RPCException
    {
        // Loaded once from the link table using getID, then cached. Later calls and trSaveMS read
        // the cache.
        if(mCategories==null)
            mCategories = DifferenceSettingsToCategoryLinkTable.DEFAULT.getCategories(getID());

        // Returns a clone, so callers cannot change the cached set.
        return (CategoryIDSet)mCategories.clone();
    }

    /**
     * Sets the Categories to which these settings belong to.
     */
    public void setCategories(CategoryIDSet categories)
    {
        // Stores a clone, so later changes to the caller's set do not reach the settings. These
        // categories are written to the link table on the next save.
        mCategories = (CategoryIDSet)categories.clone();
    }

    //------------------------------------------------------------------------
    // protected and package instance methods
    //------------------------------------------------------------------------

    protected void saveMS(final VersionedSaveContext ctx)
      throws PersistenceManagerException
    {
        // The superclass save runs inside a read-lock transaction. The lock description names
        // these settings through the outer instance's getName.
        transactMS(new AcquireReadLockTransaction(){
                public Object execute()
                        throws PersistenceManagerException
                    {
                        executeSaveMS(ctx);
                        return null;
                    }
                public ROXMessage getLockDescription()
                    {
                        return new ROXMessage("diff.SAVING_DIFFSET",
                                              DifferenceSettings.this.getName());
                    }
            });
    }

    /**
     * Forwards to the superclass saveMS for the anonymous transaction above.
     */
    private void executeSaveMS(VersionedSaveContext ctx)
      throws PersistenceManagerException
    {
        super.saveMS(ctx);
    }

    protected void trSaveMS(VersionedPersistentBean latest, VersionedSaveContext ctx)
      throws PersistenceManagerException
    {
        // The superclass save runs first, then category links, the update count and component
        // references, all in the same call. A failure in a later step throws after the earlier
        // ones have run.
        super.trSaveMS(latest, ctx);
        updateCategories();
        incrementUpdateCountInSave();
        updateComponentNameRefs();
    }

    private void updateCategories()
        throws PersistenceManagerException
    {
        try
        {
            // getCategories may load categories from the link table here, and its RPCException is
            // rewrapped. The last argument is true only when this object's ID equals its root ID.
            DifferenceSettingsToCategoryLinkTable.DEFAULT.updateCategoriesMS(
            getID(), new CategoryUpdateContext(getCategories()),
                getID().equals(getRootID()));
        }
        catch(RPCException e)
        {
            throw new PersistenceManagerException(e);
        }
    }

    private void updateComponentNameRefs()
        throws PersistenceManagerException
    {
        // Gathers references from all four mini plans into one set, then records them in the link
        // table under this settings ID.
        NameRefSet set = new NameRefSet();
        addComponentRefsMS(set);
        DifferenceSettingsToComponentNameRefTable.DEFAULT.addReferences(getID(), set);
    }

    /**
     * Adds the component references of the mini plans to the given set.
     */
    public void addComponentRefsMS(NameRefSet set)
        throws PersistenceManagerException
    {
        // A Caller from an empty ExecutionPlan serves as the calling context for resolving
        // component references in the steps.
        Caller real = new ExecutionPlan().toCaller();

        ComponentNameRefAdder v = new ComponentNameRefAdder(set,real);

        try
        {
            // Visits source prepare, destination prepare, source cleanup and destination cleanup
            // in that order, whatever mUseMiniPlans and the reuse flags hold.
            Vector sp = assembleMiniPlanSteps(true, getSrcPrepare());

            for (int i=0; i < sp.size(); i++)
            {
                v.visit((ExecStep)sp.get(i));
            }

            Vector dp = assembleMiniPlanSteps(true, getDstPrepare());

            for (int i=0; i < dp.size(); i++)
            {
                v.visit((ExecStep)dp.get(i));
            }

            Vector sc = assembleMiniPlanSteps(false, getSrcCleanup());

            for (int i=0; i < sc.size(); i++)
            {
                v.visit((ExecStep)sc.get(i));
            }

            Vector dc = assembleMiniPlanSteps(false, getDstCleanup());

            for (int i=0; i < dc.size(); i++)
            {
                v.visit((ExecStep)dc.get(i));
            }

        }
        catch(Exception e)
        {
            // Every failure, including a DifferenceDBException from an unparseable stored plan, is
            // turned into the exception type chosen by the visitor's mapException.
            throw v.mapException(e);
        }
    }

    //Returns a new DifferenceSettings object whose component references
    //to the specified component are changed to refer to the new name
    DifferenceSettings updateComponentRefsMS(SummaryComponent sc, String newName, SummaryFolder newPath)
        throws PersistenceManagerException
    {
        // Each step of each plan is passed through the updater. The results are written into a
        // clone, and this object's own plan strings are left unchanged.
        Caller real = new ExecutionPlan().toCaller();
        ComponentNameRefUpdater t = new ComponentNameRefUpdater(sc,real,newName, newPath);
        try
        {

            DifferenceSettings result = (DifferenceSettings)clone();
            Vector sp = assembleMiniPlanSteps(true, getSrcPrepare());

            for (int i=0; i < sp.size(); i++)
            {
                sp.set(i, t.transform((ExecStep)sp.get(i)));
            }
            // Rebuilds the plan text from the transformed steps. An empty source plan comes back
            // as "<prepare></prepare>", not as an empty string.
            result.setSrcPrepare(assembleMiniPlan(sp, true));

            Vector dp = assembleMiniPlanSteps(true, getDstPrepare());

            for (int i=0; i < dp.size(); i++)
            {
                dp.set(i, t.transform((ExecStep)dp.get(i)));
            }
            result.setDstPrepare(assembleMiniPlan(dp, true));

            Vector ss = assembleMiniPlanSteps(false, getSrcCleanup());
            for (int i=0; i < ss.size(); i++)
            {
                ss.set(i, t.transform((ExecStep)ss.get(i)));
            }
            result.setSrcCleanup(assembleMiniPlan(ss, false));

            Vector dc = assembleMiniPlanSteps(false, getDstCleanup());

            for (int i=0; i < dc.size(); i++)
            {
                dc.set(i, t.transform((ExecStep)dc.get(i)));
            }
            result.setDstCleanup(assembleMiniPlan(dc, false));

            return result;
        }
        catch(CloneNotSupportedException e)
        {
            //shouldn't happen -- we always implement Cloneable
            throw new InternalError();
        }
        catch(DifferenceDBException e)
        {
            // The specific catches must stay before the general Exception catch. Here a parse
            // failure is wrapped directly, not passed to the updater's mapException.
            throw new PersistenceManagerException(e);
        }
        catch(Exception e)
        {
            throw t.mapException(e);
        }
    }

    /**
     * Wraps the toString output of each step, in order, in the root tag that assembleMiniPlanSteps
     * expects, so the result can be parsed again.
     */
    private String assembleMiniPlan(Vector steps, boolean prepare)
    {
        StringBuffer result = new StringBuffer(prepare ? "<prepare>" : "<cleanup>");
        for(int i=0; i<steps.size(); i++)
            result.append(((ExecStep)steps.get(i)).toString());
        result.append(prepare ? "</prepare>" : "</cleanup>");
        return result.toString();
    }

    /**
     * Observes component renames for one settings object. On a rename it swaps in the rewritten
     * clone and saves it without a new version.
     */
    static class DiffSettingsCompObserver implements ComponentObserver, RPCSerializable
    {
        DifferenceSettings mDS;

        private DiffSettingsCompObserver()
        {
        }

        protected DiffSettingsCompObserver(DifferenceSettings ds)
        {
            mDS = ds;
        }

        public void renameComponent(SummaryComponent sc,
                                    String name,
                                    SummaryFolder path)
            throws PersistenceManagerException, RPCException
        {
            // Reassigning mDS makes a later rename start from the already rewritten settings, not
            // from the original plans.
            mDS = mDS.updateComponentRefsMS(sc,name,path);
            mDS.saveSameVersionMS();
        }
    }

    /**
     * Each instance builds its own observer bound to itself when it is constructed.
     */
    private DiffSettingsCompObserver mDscr =
        new DiffSettingsCompObserver(this);

    /**
     * Returns the same observer on every call, so its reassigned mDS carries over between renames.
     */
    DiffSettingsCompObserver getComponentObserver()
    {
        return mDscr;
    }
}
