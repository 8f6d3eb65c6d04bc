package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.command.exceptions.PathDoesNotExistException;
import com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CallSpec;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentDBException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Modifier;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceDefinition;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.componentdb.TargetRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.VarDecl;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MachineInfo;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.PersistentInstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * The <code>ComponentConfigManager</code> maintains scoped variable settings
 * for a particular component.  Components may declare variables that widen in
 * scope depending upon which component declared the variable.  The objects
 * in this class are only valid for a particular component.
 */
 public class ComponentConfigManager
{
    /**
     * This key is used for the hierarchy level whose extends type name is null. See getKey.
     */
    private static final String ROOT_TYPE_NAME = "$root$";

    /**
     * This separates the level key from the variable name in saved names, as in "$root$:sys.name".
     * Loading splits at the first colon, so a key containing a colon would be split in the wrong
     * place, while variable names may contain colons.
     */
    private static final char   KEY_SEP = ':';

    private static final String PREDEF_NAME = "sys.name";
    private static final String PREDEF_VERSION = "sys.version";
    private static final String PREDEF_DESCRIPTION = "sys.description";
    private static final String PREDEF_LABEL = "sys.label";
    private static final String PREDEF_SOFTWARE_VENDOR = "sys.softwareVendor";
    private static final String PREDEF_AUTHOR = "sys.author";
    private static final String PREDEF_PATH = "sys.path";
    public static final String  PREDEF_RSRC_INSTALL_PATH = "sys.rsrcInstallPath";
    public static final String  PREDEF_TARGET_REF_NAME = "sys.targetRefName";

    /**
     * These names are filled per level by initDefaultCompVars and seeded as empty during
     * validation. sys.rsrcInstallPath and sys.targetRefName are also reserved, but they are set
     * later, so isPredefName checks them separately.
     */
    static final String[]       SYSTEM_COMP_VARS = new String[] {
        PREDEF_NAME,
        PREDEF_VERSION,
        PREDEF_DESCRIPTION,
        PREDEF_LABEL,
        PREDEF_SOFTWARE_VENDOR,
        PREDEF_AUTHOR,
        PREDEF_PATH
    };

    /**
     * This maps getKey(level) to that level's VariableSettingsHolder, with one entry per extension
     * level of the component.
     */
    private Hashtable             mCompVarMap = new Hashtable();
    private ConfigGenerator     mParentScope;
    private GeneratedVariableSettingsID mSaveID;
    private String              mSaveName;


    /**
     * Construct a ComponentConfigManager from GeneratedVariableSettings.
     *
     * @param parentScope a static-chain context for resolving imported
     *                    variables.
     * @param savedVars   the saved variable values to initialize with.
     */
    ComponentConfigManager(ConfigGenerator parentScope,
                             GeneratedVariableSettings savedVars)
        throws ConfigGenException
    {
        setParentScope(parentScope);
        // Keeping the loaded ID makes saveSettings return it without saving again.
        setSaveID(savedVars.getID());

        String[] varNames = savedVars.getVarNames();
        for (int i = 0; i < varNames.length; i++) {
            // Each saved name must have the form "key:var". A single name without a colon fails
            // the whole load.
            int sepNdx = varNames[i].indexOf(KEY_SEP);

            if (sepNdx == -1) {
                throw ConfigGenException.invalidCompGenVarSet();
            }

            String compKey = varNames[i].substring(0, sepNdx);
            String varName = varNames[i].substring(sepNdx + 1);

            // Holders are created on first use, so each distinct key gets exactly one.
            VariableSettingsHolder compVars = (VariableSettingsHolder)mCompVarMap.get(compKey);
            if (compVars == null) {
                compVars = new VariableSettingsHolder();
                mCompVarMap.put(compKey, compVars);
            }
            compVars.setVarValue(varName, savedVars.getVarValue(varNames[i]));
        }
    }


    /**
     * Construct a ComponentConfigManager from a component and overrides.
     *
     * @param parentScope a static-chain context for resolving imported
     *                    variables.
     * @param comp the component to resolve.
     * @param overrides the override values built from a caller.
     * @param overridesResolved true if the override values need no
     *                          further resolution.
     * @param saveName the name to give when saving the generated settings.
     */
    ComponentConfigManager(ConfigGenerator parentScope,
                             Component comp,
                             VariableSettingsSource overrides,
                             boolean overridesResolved,
                             String saveName,
                             InstalledComponentID containerID,
                             String containerRefName)
        throws ConfigGenException
    {
        setParentScope(parentScope);
        setSaveName(saveName);

        // A null overrides argument acts as empty, so every variable falls back to its declared
        // default.
        if (overrides == null) {
            overrides = new VariableSettingsHolder();
        }

        // The order matters. Per-level holders must exist before resolveCompVars looks them up,
        // and sys.targetRefName must be set before the resource install spec is generated against
        // this manager.
        initDefaultCompVars(comp, comp);
        // This instance gets a fresh ID and is not saved here. It only supplies the
        // installed-component context while values are generated.
        InstalledComponent tmpInstComp = createTempInstComp(comp, containerID, containerRefName);
        resolveCompVars(comp, comp, overrides, overridesResolved, tmpInstComp);
        initTargetRefName(comp);
        initRsrcInstallPath(comp);
    }


    ComponentConfigManager(InstalledComponentBean instComp,
                           ConfigGenerator configGen)
        throws ConfigGenException, PersistenceManagerException, RPCException
    {
        // Saved values are loaded first. resolveCompVars then fills only the declarations that
        // have no saved value, because it skips names that are already present.
        this(configGen, instComp.getGeneratedVariableSettings());

        Component comp =
            instComp.getComponentID().getByIDQuery().select();

        // Empty overrides marked as resolved still yield generated defaults, because a missing
        // override clears isResolved.
        resolveCompVars(comp, comp,
                        new VariableSettingsHolder(), // empty overrides
                        true,
                        instComp.getInstalledComponent());
    }


    /**
     * Create a temporary InstalledComponent that supplies the installed
     * component context while generating settings for a new instance.
     */
    private InstalledComponent createTempInstComp(Component comp,
                                                  InstalledComponentID containerID,
                                                  String containerRefName)
    {
        PersistentInstalledComponent pic = new PersistentInstalledComponent();

        pic.setComponentID(comp.getID());
        pic.setObjectID(InstalledComponentID.generateInstalledComponentID());
        pic.setParentContainerID(containerID);
        pic.setParentContainerRefName(containerRefName);

        return new InstalledComponent(pic);
    }


    /**
     * Validate a variable source against itself.
     *
     * @param current the variable source to validate.
     * @param container the container caller to use when validating.
     */
    public static void validate(VariableSettingsSource current, Caller container)
        throws ConfigGenException
    {
        validate(current, current, container);
    }


    /**
     * Validate the values in current.  Predefined variable names may not
     * be redefined, and each value may only refer to predefined component
     * variables and to variables preceding it in predefs.
     */
    public static void validate(VariableSettingsSource current,
                                 VariableSettingsSource predefs,
                                 Caller container)
        throws ConfigGenException
    {
        // The sys.* names are seeded so that values may refer to them. Their empty content only
        // matters to validation.
        ValidationContext ctx = ValidationContext.COMP_VAR_CTX;
        VariableSettingsHolder vars = new VariableSettingsHolder();

        for (int i = 0; i < SYSTEM_COMP_VARS.length; i++) {
            vars.setVarValue(SYSTEM_COMP_VARS[i], "");
        }

        String[] names = predefs.getVarNames();

        // Predefs are walked in order, and each name is marked only after its own value is
        // checked. A value may therefore refer to earlier names, but not to itself or to later
        // ones.
        for (int i=0; i < names.length; i++) {
            String name = names[i];
            if (current.containsVarValue(name)) {
                if (isPredefName(name)) {
                    throw ConfigGenException.reservedVarNameError(name);
                }

                String val = current.getVarValue(name);
                ConfigParser.VALIDATION_PARSER.createNestedTemplate(val).
                    validate(vars, ctx, container);
            }
            // Names that current lacks are still marked, so later values may refer to them.
            vars.setVarValue(name, "found");
        }
    }


    /**
     * Determine if a variable name is a reserved name.
     */
    public static boolean isPredefName(String name) {
        return (containsName(SYSTEM_COMP_VARS, name) ||
                PREDEF_RSRC_INSTALL_PATH.equals(name) ||
                PREDEF_TARGET_REF_NAME.equals(name));
    }


    private static boolean containsName(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name))
                return true;
        }
        return false;
    }


    /**
     * Initialize default component variables for every level of the
     * component hierarchy, starting at the root.
     *
     * @param current the current component we are resolving.
     * @param actual the actual component we are trying to generate.
     *               For first invocation, this is normally the same
     *               as current.
     */
    private void initDefaultCompVars(Component current, Component actual)
    {
        // The recursion runs first, so the root level is filled first. Every level stores the
        // values of actual, not current, so sys.name and the others name the generated component
        // at all levels.
        if (current.isDerivedComponent()) {
            initDefaultCompVars(current.getExtendsType().getComponent(), actual);
        }

        VariableSettingsHolder compVars = new VariableSettingsHolder();

        add(compVars, PREDEF_PATH, actual.getPath().getFullPathString());
        add(compVars, PREDEF_NAME, actual.getName());
        add(compVars, PREDEF_VERSION, actual.getVersionNumber().getAsString());
        add(compVars, PREDEF_DESCRIPTION, actual.getDescription());
        add(compVars, PREDEF_LABEL, actual.getLabel());

        add(compVars, PREDEF_SOFTWARE_VENDOR, actual.getSoftwareVendor());

        add(compVars, PREDEF_AUTHOR, actual.getAuthor());

        mCompVarMap.put(getKey(current), compVars);
    }


    private void add(VariableSettingsHolder vars,
                     String varName, String varValue)
    {
        vars.setVarValue(varName, ConfigGenerator.toStr(varValue));
    }

    /**
     * A level is keyed by the name of the type it extends, not by its own name, and the base uses
     * ROOT_TYPE_NAME. Two levels with the same extends type name would share one holder.
     */
    private Object getKey(SummaryComponent comp)
    {
        String typeName = comp.getExtendsTypeName();

        if (typeName == null) {
            typeName = ROOT_TYPE_NAME;
        }

        return typeName;
    }


    /**
     * This returns null when the component's key is not in the map. newCallerScope turns that into
     * unrelatedComponentInCallerScope.
     */
    private VariableSettingsHolder getCompVarHolder(SummaryComponent comp)
    {
        return (VariableSettingsHolder)mCompVarMap.get(getKey(comp));
    }


    private ConfigGenerator newScope(Component comp, InstalledComponent instComp)
        throws ConfigGenException
    {
        return newCallerScope(new Caller(instComp, comp));
    }


    /**
     * @param current the current extension level of the type of
     *        the component being resolved.
     * @param initial the component type to generate.
     * @param overrides the source of variable settings.
     * @param overridesResolved true if the given value of
     *        overrides is already resolved and needs no
     *        further resolution.
     */
    private void resolveCompVars(Component current, Component initial,
                                 VariableSettingsSource overrides,
                                 boolean overridesResolved,
                                 InstalledComponent instComp)
        throws ConfigGenException
    {
        // Base levels are resolved first, so values they set are already cascaded before derived
        // levels are resolved.
        if (current.isDerivedComponent()) {
            resolveCompVars(current.getExtendsType().getComponent(),
                            initial, overrides, overridesResolved,
                            instComp);
        }

        CallSpec callSpec = current.getThisCallSpec();
        // The declarations come from initial, viewed through this level's call spec.
        VarDecl[] compVars = initial.getVarList(callSpec);
        VariableSettingsHolder localVars = getCompVarHolder(current);

        for (int i = 0; i < compVars.length; i++) {
            String varName = compVars[i].getName();

            // Names are skipped if already set, either loaded from saved settings or written by
            // add() while an earlier level was resolved.
            if (!localVars.containsVarValue(varName)) {
                boolean isResolved = overridesResolved;
                String val = null;
                Component declaringComp = null;

                // Overrides only apply to a declaration that is not
                // final and is the one initial resolves the name to.
                if (!Modifier.FINAL.equals(compVars[i].getModifier()) &&
                    isSame(initial.resolveVar(varName, null), compVars[i]))
                {
                    val = overrides.getVarValue(varName);
                    declaringComp = initial;
                }

                // A missing override falls back to the default. A default is always generated,
                // even when overridesResolved is true.
                if (val == null) {
                    isResolved = false;
                    val = compVars[i].getDefaultValue();
                    declaringComp = compVars[i].getDeclaringComponent();
                }

                if (!isResolved) {
                    // Generate the value in the scope of the component
                    // the value came from.
                    val = newScope(declaringComp, instComp).generateNested(val);
                }

                add(initial, compVars[i], val);
            }
        }
    }


    /**
     * Two components are the same if they are the same instance or they
     * have the same ID.
     */
    private boolean isSame(Component c1, Component c2)
    {
        // c1 must not be null unless c2 is also null.
        return (c1 == c2 || c1.getID().equals(c2.getID()));
    }


    private boolean isSame(VarDecl v1, VarDecl v2)
    {
        // v1 may be null, as when resolveVar finds nothing, and then the result is false. v2 must
        // not be null.
        return (v1 != null &&
                v1.getName().equals(v2.getName()) &&
                isSame(v1.getDeclaringComponent(), v2.getDeclaringComponent()));
    }


    /**
     * The value is stored at the level where initial resolves the name to decl, and at each level
     * from there up to the level of the original declaration.
     */
    private void add(Component initial, VarDecl decl, String value)
    {
        String varName = decl.getName();

        // decl must be what some level of initial's hierarchy resolves the name to. Otherwise the
        // climb passes the root.
        while (!isSame(initial.resolveVar(varName, null), decl)) {
            initial = initial.getExtendsType().getComponent();
        }

        getCompVarHolder(initial).setVarValue(varName, value);

        // Now that we have found the most derived declaration,
        // we need to cascade the same settings down the hierarchy
        // until the original declaration is reached.
        while (decl != null) {
            Component declarer = decl.getDeclaringComponent();

            while (!isSame(initial, declarer)) {
                initial = initial.getExtendsType().getComponent();
                getCompVarHolder(initial).setVarValue(varName, value);
            }

            decl = decl.getOverriddenVarDecl();
        }
    }


    private void initRsrcInstallPath(Component comp)
        throws ConfigGenException
    {
        try {
            // Only simple components get sys.rsrcInstallPath. For others it is never set.
            if (!comp.isSimpleComponent()) {
                return;
            }

            ResourceDefinition rsrcDef = comp.getResourceInstallSpec();
            rsrcDef = rsrcDef.generate(this, comp, getMachineInfo());

            String rsrcInstallPath = rsrcDef.getRAFullTargetPath();

            // The same path goes into every level's holder, so it is visible from any caller
            // scope.
            Iterator allCompVars = mCompVarMap.values().iterator();
            while (allCompVars.hasNext()) {
                VariableSettingsHolder compVars = (VariableSettingsHolder) allCompVars.next();
                compVars.setVarValue(PREDEF_RSRC_INSTALL_PATH, rsrcInstallPath);
            }
        }
        catch (ComponentDBException e) {
            throw new ConfigGenException(e);
        }
        catch (PathDoesNotExistException e) {
            throw new ConfigGenException(e);
        }
    }


    /**
     * Cascade the targetRefName if the component has a TargetRef.
     * It is called before the initRsrcInstallPath method.
     */
    private void initTargetRefName(Component comp)
        throws ConfigGenException
    {
        // getTargetRef is also non-null when the ref is inherited, so cascadeTargetRefName will
        // find a local ref on some ancestor.
        if (comp == null || comp.getTargetRef() == null) {
            return;
        }
        else {
            cascadeTargetRefName(comp);
        }
    }

    private String cascadeTargetRefName(Component comp)
        throws ConfigGenException
    {
        // This climbs to the nearest level with a local target ref and generates its host name.
        // The name is then stored at that level and at every level back down to comp.
        TargetRef tr = comp.getLocalTargetRef();
        String refName;

        if (tr == null) {
            Component parent = comp.getExtendsType().getComponent();
            refName = cascadeTargetRefName(parent);
        }
        else {
            try {
                TargetRef genTr = tr.generate(this);
                refName = genTr.getHostName();
            }
            catch (ComponentDBException e) {
                throw new ConfigGenException(e);
            }
        }

        VariableSettingsHolder compVars = getCompVarHolder(comp);
        compVars.setVarValue(PREDEF_TARGET_REF_NAME, refName);

        return refName;
    }


    private MachineInfo getMachineInfo()
        throws ConfigGenException
    {
        return getParentScope().getMachineInfo(PREDEF_RSRC_INSTALL_PATH);
    }


    private ConfigGenerator getParentScope()
    {
        return mParentScope;
    }


    private void setParentScope(ConfigGenerator parentScope)
    {
        mParentScope = parentScope;
    }


    private ConfigGenContext getContext()
    {
        return getParentScope().getContext();
    }


    private GeneratedVariableSettingsID getSaveID()
    {
        return mSaveID;
    }


    private void setSaveID(GeneratedVariableSettingsID saveID)
    {
        mSaveID = saveID;
    }


    private String getSaveName()
    {
        return mSaveName;
    }


    private void setSaveName(String saveName)
    {
        mSaveName = saveName;
    }


    /**
     * Save all component variables.  The format is that each entry has
     * two parts separated by a single colon character (:).  The
     * first part of the key is the extension component name or
     * $root$ for the root of the component hierarchy.  The second
     * part is just the variable name.
     */
    public GeneratedVariableSettingsID saveSettings()
        throws RPCException, ConfigGenException
    {
        // Settings are saved at most once. An ID loaded from saved settings, or from an earlier
        // call, is returned as is, so later changes are not saved.
        GeneratedVariableSettingsID saveID = getSaveID();

        if (saveID == null) {
            VariableSettingsManager varManager = getContext().getVarManager();
            VariableSettingsHolder varsToSave = getGeneratedVariables();
            saveID = varManager.saveVariableSettings(getSaveName(), varsToSave);
            setSaveID(saveID);
        }

        return saveID;
    }


    VariableSettingsHolder getGeneratedVariables()
        throws RPCException
    {
        VariableSettingsHolder varsToSave = new VariableSettingsHolder();

        Iterator allCompVars = mCompVarMap.entrySet().iterator();
        while (allCompVars.hasNext()) {
            Map.Entry entry = (Map.Entry) allCompVars.next();

            // For example, key "$root$" and variable "sys.name" give "$root$:sys.name", the form
            // the loading constructor splits.
            String key = entry.getKey().toString() + KEY_SEP;

            VariableSettingsHolder compVars = (VariableSettingsHolder)entry.getValue();
            String[] varNames = compVars.getVarNames();
            for (int i = 0; i < varNames.length; i++) {
                varsToSave.setVarValue(key + varNames[i],
                                       compVars.getVarValue(varNames[i]));
            }
        }

        return varsToSave;
    }


    /**
     * Create a new scope for this component.
     */
    public ConfigGenerator newCallerScope(Caller caller)
        throws ConfigGenException
    {
        if (caller == null) {
            throw ConfigGenException.noCallerScope();
        }

        Component comp = caller.getDeclaredComponent();
        if (comp == null) {
            throw ConfigGenException.noComponentInCallerScope();
        }

        // The caller's declared component must be a level of this hierarchy. That level's holder
        // becomes the local variables of the new scope.
        VariableSettingsHolder vars = getCompVarHolder(comp);
        if (vars == null) {
            throw ConfigGenException.unrelatedComponentInCallerScope();
        }

        return new LocalConfigGenerator(getParentScope(), vars, false).
                    newCallerScope(caller);
    }


    public static VariableSettingsSource getComponentVars(GeneratedVariableSettings vars,
                                                          SummaryComponent comp)
        throws ConfigGenException
    {
        // Only stored values are read, so NO_OP_GENERATOR serves as parent. The result is null if
        // comp's key is not among the saved keys.
        ComponentConfigManager gen = new ComponentConfigManager(ConfigGenerator.NO_OP_GENERATOR,
                                                                vars);
        return gen.getCompVarHolder(comp);
    }
}
