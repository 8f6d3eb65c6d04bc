package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.config.ComponentConfigManager;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.AcquireReadLockTransaction;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.util.NameRefSet;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;

import java.util.Hashtable;

/**
 * Contains a list of overridden variable settings, the name of the vars, and
 * the component that they should be applied to.
 *
 */
class ComponentVariableSettingsImpl
        extends PersistentBean
        implements Cloneable, ComponentObserver {

    /**
     * Name of this settings set; validate rejects it through
     * ComponentVariableSettings.validateName before any save.
     */
    private String mName;
    /**
     * Only the overridden variables live here. clone gives each copy its own holder, so edits to a
     * clone never reach the original.
     */
    private VariableSettingsHolder mOverrides = new VariableSettingsHolder();

    /** only set for views of this class. an in-memory only class */
    private SummaryComponent mComponent;        // ReadOnly is ok
    /**
     * Public variables of the bound component, built in setComponent. It stays null until create
     * or loadExternalDataMS has run, and validate reads it without a null check.
     */
    private VariableSettingsSource mComponentVars;

    /** actual data stored in db */
    private ComponentID mComponentID;

    /**
     * Leaves mComponentID null; every other construction path goes through setComponentID, which
     * rejects null.
     */
    private ComponentVariableSettingsImpl() { }

    /**
     * Create a new instance of this class.
     *
     * @return a new instance of this ComponentVariableSettingsImpl
     */
    static ComponentVariableSettingsImpl create(ComponentID compID)
        throws PersistenceManagerException,
               RPCException
    {
        // Costs a by-ID select of the component, which can throw RPCException, before the settings
        // are usable.
        ComponentVariableSettingsImpl result = new ComponentVariableSettingsImpl(compID);
        result.setComponent(compID.getByIDQuery().select());

        return result;
    }

    /**
     * Create a new instance of this class.
     *
     * @return a new instance of this ComponentVariableSettingsImpl
     */
    static ComponentVariableSettingsImpl create(Component comp)
    {
        // Uses the caller's already loaded component, so no query is issued.
        ComponentVariableSettingsImpl result = new ComponentVariableSettingsImpl(comp.getID());
        result.setComponent(comp);

        return result;
    }

    /**
     * Creates settings bound to the given component id.
     */
    private ComponentVariableSettingsImpl(ComponentID compID)
    {
        setComponentID(compID);
    }

    ComponentVariableSettingsID getID()
    {
        return (ComponentVariableSettingsID)getObjectID();
    }

    // overridden from persistent bean
    protected int getUpdateCount()
    {
        return super.getUpdateCount();
    }

    // overridden from persistent bean
    protected void setUpdateCount(int count)
    {
        super.setUpdateCount(count);
    }

    String getName()
    {
        return mName;
    }

    void setName(String name)
    {
        mName = name;
    }

    private ComponentID getComponentID()
    {
        return mComponentID;
    }

    private void setComponentID(ComponentID componentID)
    {
        // Fails at construction rather than later, when getByIDQuery would be called on a missing
        // ID.
        if (componentID == null)
        {
            throw new NullPointerException();
        }

        mComponentID = componentID;
    }

    String getOverrideVarValue(String varName)
    {
        return mOverrides.getVarValue(varName);
    }

    String[] getOverrideVarNames()
    {
        return mOverrides.getVarNames();
    }

    void setOverrideVarValue(String varName, String value)
    {
        mOverrides.setVarValue(varName, value);
    }

    void removeOverrideVarValue(String varName)
    {
        mOverrides.removeVarValue(varName);
    }

    boolean containsOverrideVarValue(String varName)
    {
        return mOverrides.containsVarValue(varName);
    }

    // gets/sets overrides for persistence
    private String[] getOverrideSettings()
    {
        return mOverrides.getVarSettings();
    }

    private void setOverrideSettings(String[] settings)
    {
        mOverrides.setVarSettings(settings);
    }

    // methods supporting completeView
    // =========================================================================

    /**
     * Returns a more complete view of the component variable settings. This
     * object contains additional information that was retreived from other
     * tables that include the full component list of variables. For best
     * performance, if you are going to get this property, you should make sure
     * that the component is retreived through the query processor.
     *
     * @return a more complete view of the ComponentVariableSettings
     */
    ComponentVariableSettings getCompleteViewMS()
        throws PersistenceManagerException
    {
        // Loads the component at most once per instance, then wraps this object in the complete
        // view.
        loadExternalDataMS();
        return new ComponentVariableSettings(this);
    }

    /**
     * Used as a set: key and value are both the variable name. Only setComponent writes it, and a
     * shallow clone shares it with the original.
     */
    private Hashtable mFinalVarMap = new Hashtable();

    SummaryComponent getComponent()
    {
        return mComponent;
    }

    VariableSettingsSource getComponentVars()
    {
        return mComponentVars;
    }

    private void setComponent(Component component)
    {
        // Keeps only a read-only view; the caller's component object is not retained.
        mComponent = component.toReadOnlyView();

        // Only PUBLIC variables are collected, so validate rejects an override of any non-public
        // variable.
        VarDecl[] vars = component.getVarList(CallSpec.PUBLIC);

        mComponentVars = VarDecl.toVariableSettings(vars);

        // create a map containing all the 'final' vars. do this in this class
        // as opposed to VariableSettingsHolder because this is the only place
        // we know about final modifiers. grody and fragile. sanity check when
        // this gets to big.
        for (int i = 0; i < vars.length; i++)
        {
            // FINAL is the receiver, so a variable with a null modifier counts as not final.
            if (Modifier.FINAL.equals(vars[i].getModifier()))
                mFinalVarMap.put(vars[i].getName(), vars[i].getName());
        }
    }

    /**
     * Returns false for every name until setComponent has filled the final map.
     */
    boolean isReadOnlyVar(String varName)
    {
        return (mFinalVarMap.containsKey(varName));
    }

    private void loadExternalDataMS()
        throws PersistenceManagerException
    {
        // IF THE COMPONENT PROPERTY IS SET, THEN DON'T RELOAD. YOU MAY PAY A 
        // SMALL COST THE FIRST TIME, BUT IT WILL SAVE YOU WHEN YOU USE IT.
        if (mComponent != null)
            return;

        try
        {
            setComponent(getComponentID().getByIDQuery().select());
        }
        catch (RPCException e)
        {
            // The RPC failure is rethrown as a component-db exception so callers only handle
            // persistence errors.
            throw ComponentDBException.unexpectedRPCError(e);
        }
    }

    // Overridden from object.
    // =========================================================================

    protected Object clone()
    {
        try
        {
            // super.clone is shallow: mComponent, mComponentVars and mFinalVarMap stay shared with
            // the original.
            ComponentVariableSettingsImpl result =
                (ComponentVariableSettingsImpl)super.clone();

            // give the clone its own copy of the overrides
            result.mOverrides = (VariableSettingsHolder)result.mOverrides.clone();
            return result;
        }
        // should never happen, we support cloning
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }

    protected Object getObjectDataClone()
    {
        try
        {
            return super.getObjectDataClone();
        }
        // should never happen. we support cloning
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }

    /**
     * validate throws on the first bad name or value, so nothing is saved unless every override
     * passes.
     */
    void save(ComponentVariableSettings vars)
        throws PersistenceManagerException,
        RPCException
    {
        // error check the vars object
        validate(vars);

        // and then save
        saveRPC(null);
    }

    // Overrides from PersistentBean.
    // =========================================================================

    /**
     * @see com.ellebex.rolloutexpress.persist.PersistentBean#saveMS
     */
    protected void saveMS(final PersistContext ctx)
        throws PersistenceManagerException
    {
        // The whole save runs inside one read-lock transaction, whose lock description names this
        // settings set.
        transactMS(
            new AcquireReadLockTransaction()
            {
                public Object execute()
                    throws PersistenceManagerException
                {
                    executeSaveMS(ctx);
                    return null;
                }
                public ROXMessage getLockDescription()
                {
                    return new ROXMessage(
                        "cdb.SAVING_COMPVARSETTINGS",
                        ComponentVariableSettingsImpl.this.getName());
                }
            });
    }

    private void executeSaveMS(final PersistContext ctx)
        throws PersistenceManagerException
    {
        // Lock the component row first, so permissions and references are checked against a
        // component that cannot change mid-save.
        getComponentID().lockForUpdateMS();
        ComponentVariableSettingsID.verifyPerms(getComponent());

        // now save this object to the database.
        super.saveMS(ctx);

        CompVarSettingsToComponentNameRefTable cvst =
            CompVarSettingsToComponentNameRefTable.DEFAULT;

        // remove the old name refs and replace them with updated values
        cvst.removeByParentID(getID());

        NameRefSet set = new NameRefSet();
        addComponentRefsMS(set);
        cvst.addReferences(getID(), set);
    }

    /**
     * Writes the bean alone: no component lock, permission check or name-ref rewrite.
     */
    private void saveOnlyMS()
        throws PersistenceManagerException
    {
        super.saveMS(null);
    }

    void validate(ComponentVariableSettings vars)
        throws PersistenceManagerException,
               RPCException
    {
        // The component is fetched fresh for these checks, while the variable list below comes
        // from the cached copy.
        Component comp = getComponentID().getByIDQuery().select();
        ComponentVariableSettings.validateComponent(comp);

        ComponentVariableSettings.validateName(getName());

        // make sure that the names of each of the var settings is in the
        // list of vars of the component and is not final.
        String[] names = getOverrideVarNames();
        VariableSettingsSource compVars = getComponentVars();

        // Every override must name a public, non-final component variable; the first violation
        // throws.
        for (int i = 0; i < names.length; i++)
        {
            if (!compVars.containsVarValue(names[i]))
                throw ComponentDBException.invalidVarsVarName(names[i]);
            if (isReadOnlyVar(names[i]))
                throw ComponentDBException.readOnlyVarsVar(names[i]);
        }

        // check the override values against the component
        try
        {
            VariableSettingsSource overrideVars =
                vars.getOverrideVariableSettingsSource();

            ComponentConfigManager.validate(overrideVars, vars,
                                            new Caller(null, comp));
        }
        catch (ConfigGenException e)
        {
            throw ComponentDBException.invalidVarsVars(e);
        }
    }

    /**
     * Utility method used to rename the component in all foreign key reference
     * fields and in the name refs table.
     */
    public void renameComponent(SummaryComponent sc,
                                String name,
                                SummaryFolder path)
        throws PersistenceManagerException,
               RPCException
    {
        // The updater's result is stored with saveOnlyMS, so this call neither locks, checks
        // permissions nor rewrites the name-ref table.
        updateComponentRefsMS(sc, name, path).saveOnlyMS();
    }

    void addComponentRefsMS(NameRefSet set)
        throws PersistenceManagerException
    {
        ComponentNameRefAdder adder =
            new ComponentNameRefAdder(set, getCallerMS());
        try
        {
            adder.visit(this);
        }
        catch (Exception e)
        {
            // Any failure, checked or not, is turned into a persistence exception by the adder.
            throw adder.mapException(e);
        }
    }

    ComponentVariableSettingsImpl updateComponentRefsMS(SummaryComponent sc,
                                                        String newName,
                                                        SummaryFolder newPath)
        throws PersistenceManagerException
    {
        ComponentNameRefUpdater updater =
            new ComponentNameRefUpdater(sc, getCallerMS(), newName, newPath);
        try
        {
            return updater.transform(this);
        }
        catch (Exception e)
        {
            throw updater.mapException(e);
        }
    }

    void accept(CompDBVisitor v)
        throws Exception
    {
        // The visitor sees only override values, one token per overridden variable, never the
        // names.
        String[] varNames = getOverrideVarNames();
        for (int i = 0; i < varNames.length; i++)
            v.visitToken(getOverrideVarValue(varNames[i]));
    }

    ComponentVariableSettingsImpl accept(CompDBTransformer t)
        throws Exception
    {
        // The transformer works on a clone whose overrides are a separate copy, so this instance
        // stays unchanged.
        ComponentVariableSettingsImpl cvs = t.clone(this);

        String[] varNames = cvs.getOverrideVarNames();
        for (int i = 0; i < varNames.length; i++)
        {
            String  varValue = cvs.getOverrideVarValue(varNames[i]),
                    ovrValue = t.transformToken(varValue);
            // A null from transformToken means "leave as is", so the existing value is kept.
            if (ovrValue != null)
                cvs.setOverrideVarValue(varNames[i], ovrValue);
        }

        return cvs;
    }

    ComponentVariableSettingsImpl cloneForTransform()
    {
        return (ComponentVariableSettingsImpl)clone();
    }

    private Caller getCallerMS()
        throws PersistenceManagerException
    {
        try
        {
            // Each call reselects the component by ID rather than using the cached view.
            return new Caller(null, getComponentID().getByIDQuery().select());
        }
        catch (RPCException e)
        {
            throw new PersistenceManagerException(e);
        }
    }
}
