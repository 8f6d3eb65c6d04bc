package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.util.NameRefSet;
import com.ellebex.util.Validate;

/**
 * Wraps a ComponentVariableSettingsImpl with copy-on-write. While mVarsIsCopy is false, mVars may
 * be shared and is cloned before the first write.
 */
public class ComponentVariableSettings implements RPCSerializable,
        VariableSettingsSource, Cloneable, ComponentReferrer {

    ////////// factory methods (minimal business logic) //////////

    /**
     * Default constuctor required by RPCSerializable
     */
    private ComponentVariableSettings() { /* nothing to do */ }

    /**
     * Shares the given impl, so the first write clones it.
     */
    ComponentVariableSettings(ComponentVariableSettingsImpl vars) {
        setVars(vars);
        mVarsIsCopy = false;
    }

    public ComponentVariableSettings(ComponentID compID)
         throws PersistenceManagerException, RPCException {
        // A freshly created impl belongs to this object, so writes go straight to it.
        setVars(ComponentVariableSettingsImpl.create(compID));
        mVarsIsCopy = true;
    }

    /**
    * Creates a new ComponentVariableSettings for the provided Component,
    * copying the name and overridden variable settings of previous
    * ComponentVariableSettings.
    *
    * @param comp the new component the ComponentVariableSettings are
    * bound to.
    *
    * @param varSets the old ComponentVariableSettings that will be used
    * to determine default values of the new ComponentVariableSettings.
    */
    ComponentVariableSettings(Component comp,
            ComponentVariableSettings varSets) {
        setVars(ComponentVariableSettingsImpl.create(comp));
        mVarsIsCopy = true;
        setName(varSets.getName());

        //set the overriding variables on the component vars;
        String[] names = varSets.getOverrideVarNames();

        for (int i = 0; i < names.length; i++) {
            String name = names[i];

            // Copies an override only if the new component still has the variable and it is
            // writable. All other old overrides are dropped without error.
            if (containsVarValue(name) && !isReadOnlyVar(name)) {
                setOverrideVarValue(name, varSets.getOverrideVarValue(name));
            }
        }
    }



    ComponentVariableSettingsImpl getVars() {
        return mVars;
    }

    private void setVars(ComponentVariableSettingsImpl vars) {
        mVars = vars;
    }


    /**
     * Copy-on-write gate. Every mutator must go through here, not getVars(), or a shared impl
     * would be changed.
     */
    private ComponentVariableSettingsImpl getMutableVars() {
        if (!mVarsIsCopy) {
            setVars((ComponentVariableSettingsImpl) ((getVars()).clone()));
            mVarsIsCopy = true;
        }
        return getVars();
    }

    ///////// accessor (read/write) methods /////////

    public SummaryComponent getComponent() {
        return (getVars()).getComponent();
    }

    private VariableSettingsSource getComponentVars() {
        return (getVars()).getComponentVars();
    }

    public ComponentVariableSettingsID getID() {
        return (getVars()).getID();
    }

    public String getName() {
        return (getVars()).getName();
    }

    public void setName(String name) {
        (getMutableVars()).setName(name);
    }

    public String getOverrideVarValue(String varName) {
        return (getVars()).getOverrideVarValue(varName);
    }

    public void setOverrideVarValue(String varName, String value) {
        (getMutableVars()).setOverrideVarValue(varName, value);
    }

    public void removeOverrideVarValue(String varName) {
        (getMutableVars()).removeOverrideVarValue(varName);
    }

    public String[] getOverrideVarNames() {
        return (getVars()).getOverrideVarNames();
    }

    public boolean containsOverrideVarValue(String varName) {
        return (getVars()).containsOverrideVarValue(varName);
    }

    /**
    * Returns a VariableSettingsSource that can be used for resolving
    * only the overriding variable values held by this ComponentVariableSettings.
    */
    public VariableSettingsSource getOverrideVariableSettingsSource() {
        // A live view that reads this object on each call, so later override changes show through.
        return new  VariableSettingsSource() {
            public String getVarValue(String varName) {
                return ComponentVariableSettings.this.
                        getOverrideVarValue(varName);
            }

            public String[] getVarNames() {
                return ComponentVariableSettings.this.
                        getOverrideVarNames();
            }

            public boolean containsVarValue(String varName) {
                return ComponentVariableSettings.this.
                        containsOverrideVarValue(varName);
            }
        };
    }

    /////// ObjectData related methods /////

    public String getVarValue(String varName) {
        // An override wins, and null falls back to the component's own value.
        String result = getOverrideVarValue(varName);

        if (result == null) {
            result = getComponentVars().getVarValue(varName);
        }
        return result;
    }

    /**
     * Names come only from the component, so an override whose name the component lacks is not
     * listed.
     */
    public String[] getVarNames() {
        return getComponentVars().getVarNames();
    }

    public boolean containsVarValue(String varName) {
        return (getComponentVars()).containsVarValue(varName);
    }

    public boolean isReadOnlyVar(String varName) {
        return (getVars()).isReadOnlyVar(varName);
    }

    public int getUpdateCount() {
        return (getVars()).getUpdateCount();
    }

    public void setUpdateCount(int updateCount) {
        (getMutableVars()).setUpdateCount(updateCount);
    }


    ///////// copy/clone methods /////////

    public ComponentVariableSettings getDataClone() {
        ComponentVariableSettingsImpl
                vars = (ComponentVariableSettingsImpl)
                (getVars()).getObjectDataClone();

        // The wrapper starts as not owning vars, so its first write clones the data clone again.
        return new ComponentVariableSettings(vars);
    }

    public Object clone() {
        ComponentVariableSettingsImpl vars;

        // An owned impl is cloned so the two objects don't share it. An unowned one is shared, and
        // each side clones on its own first write.
        if (mVarsIsCopy) {
            vars = (ComponentVariableSettingsImpl) (getVars()).clone();
        } else {
            vars = getVars();
        }
        return new ComponentVariableSettings(vars);
    }


    ///////// ComponentVariableSettings persistence methods /////////

    public void save() throws PersistenceManagerException,
            RPCException {
        (getMutableVars()).save(this);
    }

    void saveMS() throws PersistenceManagerException,
            RPCException {
        // Validation runs before the impl is saved.
        validate();
        (getMutableVars()).saveMS(null);
    }

    public void validate() throws PersistenceManagerException,
            RPCException {
        (getVars()).validate(this);
    }

    /**
     * Validates the name of ComponentVariableSettings.  This is a static
     * method validation to be used by UIs without a refernce to instance of
     * a ComponentVariableSettings object.
     */
    public static void validateName(String name) throws ComponentDBException {
        if (name == null) {
            throw ComponentDBException.invalidVarsName(name);
        }

        // A valid name has 1 to 32 characters.
        int len = name.length();

        //length shouldnt be 0 and is limited to 32
        if ((len == 0) || (len > 32)) {
            throw ComponentDBException.invalidVarsName(name);
        }

        // The first character must pass the stricter first-character rule. The loop checks it
        // again with the general rule.
        if (!Validate.isValidFirstCharForName(name.charAt(0))) {
            throw ComponentDBException.invalidVarsName(name);
        }
        for (int i = 0; i < len; i++) {
            if (!isValidNameChar(name.charAt(i))) {
                throw ComponentDBException.invalidVarsName(name);
            }
        }
    }

    private static boolean isValidNameChar(char ch) {
        // Adds parentheses to the characters Validate allows. For example, "web(prod)" passes if
        // its other characters do.
        return Validate.isValidNameChar(ch) || (ch == '(') || (ch == ')');
    }

    /**
     * Validates that the component is non-abstract and public.  This is a
     * static method validation to be used by UIs without a refernce to
     * instance of a ComponentVariableSettings object.
     */
    public static void validateComponent(SummaryComponent comp)
            throws ComponentDBException {

        // Both abstract and non-public components are rejected.
        if (Modifier.ABSTRACT.equals(comp.getModifier())) {
            throw ComponentDBException.invalidVarsComp(comp);
        }

        if (AccessMode.PUBLIC.equals(comp.getAccessMode()) == false)
            throw ComponentDBException.invalidVarsComp( comp );
    }

    public void addComponentRefsMS(NameRefSet set)
            throws PersistenceManagerException {
        (getVars()).addComponentRefsMS(set);
    }

    ////////// data //////////

    private ComponentVariableSettingsImpl mVars;
    /**
     * True when mVars belongs to this object and may be changed in place.
     */
    private boolean mVarsIsCopy;
}
