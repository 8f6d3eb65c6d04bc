package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MachineInfo;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanData;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Base class for the configuration-generation framework. Contains default 
 * definitions for template fragment generation and error handling.
 *
 * <p>ConfigGenerator is the main interface for configuration generation.
 * Instances of this class are associated with a particular generation
 * scope. The default <code>ConfigGenerator</code> is for generation
 * in the global scope. ConfigGenerators can be nested to create local
 * scopes. 
 *
 * @see ConfigTemplate
 */
public class ConfigGenerator {

    /**
     * Its context is null, so anything that goes through getContext(), such as parsing or loading
     * saved settings, cannot be used on it.
     */
    static final ConfigGenerator NO_OP_GENERATOR = new ConfigGenerator((ConfigGenContext)null);
    
    private ConfigGenContext mContext;
    private ConfigGenerator mParentScope;
    
    /**
     * Save name used when a component manager is built without explicit variable settings.
     */
    private static final String DEFAULT_COMP_SAVE_NAME = "default";
    /**
     * Save name always used for component references.
     */
    private static final String COMPREF_COMP_SAVE_NAME = "compRef";
    
    ConfigGenerator(ConfigGenContext inContext) {
        this(inContext, null);
    }
    
    /**
     * A nested scope shares its parent's context and falls back to the parent for unresolved
     * variables.
     */
    ConfigGenerator(ConfigGenerator inParentConfigGen) {
        this(inParentConfigGen.getContext(), inParentConfigGen);
    }
    
    private ConfigGenerator(ConfigGenContext inContext, ConfigGenerator inParentConfigGen) {
        mContext = inContext;
        mParentScope = inParentConfigGen;
    }

    public ConfigParser getConfigParser() {
        return getContext().getConfigParser();
    } 
    
    ConfigGenerator getParentScope() { return mParentScope; }
    
    ConfigGenContext getContext() { return mContext; }
    
    /**
     * Generate the text for a configuration template.
     */
    public String generate(ConfigTemplate inTemplate) throws ConfigGenException {
        // A null template gives null, not an empty string. The Writer overload writes nothing in
        // that case.
        if (inTemplate == null)
            return null;
            
        StringWriter out = new StringWriter();
        generate(inTemplate, out);
        out.flush();
        return out.toString();
    }
    
    /**
     * Write the results of evaluating a template to a Writer.
     */
    public void generate(ConfigTemplate inTemplate, Writer inWriter) throws ConfigGenException {
        try {
            if (inTemplate == null)
                return;
            inTemplate.generate(this, inWriter);
        } catch (IOException ioe) {
            throw ConfigGenException.ioError(ioe);
        }
    }
    
    /**
     * Convenience method: create a ConfigTemplate instance from a String,
     * and generate it.
     */
    public String generate(String inTemplateSource) throws ConfigGenException {
        return generate(getConfigParser().createTemplate(inTemplateSource));
    }
    
    /**
     * Convenience method: create a ConfigTemplate instance from a Reader,
     * and generate it.
     */
    public void generate(Reader inTemplateSource, Writer inWriter) throws ConfigGenException {
        generate(getConfigParser().createTemplate(inTemplateSource), inWriter);
    }
    
    /**
     * Escape any variable references that have already been resolved, to avoid
     * re-interpreting them in lexical text during variable validation.
     * 
     * @param  bareText source text with variable references that may have already been resolved.
     * @return          text with all lexical variable notations fully escaped.
     */
    public static String escapeVarRefs(String bareText) {
        // Doubles the bracket of every ":[" so it is no longer read as a variable start. For
        // example, "p:[v]q:[w]" becomes "p:[[v]q:[[w]". Text without ":[" is returned as the same
        // object.
        String varStartStr = ":[";
        int len = bareText.length();
        int varStartNdx = bareText.indexOf(varStartStr);
        
        if (varStartNdx == -1)
            return bareText;
            
        StringBuffer result = new StringBuffer(len+5);
        int start = 0;
        while (varStartNdx != -1) {
            // Copy up to and including the matched ":[", then add one more "[".
            result.append(bareText.substring(start, varStartNdx+2));
            result.append('[');
            start = varStartNdx+2;
            varStartNdx = bareText.indexOf(varStartStr, start);
        }
        // Append whatever follows the last match.
        if (start < len)
            result.append(bareText.substring(start));
        return result.toString();
    }

    /**
     * Create a ComponentConfigManager object that generates configuration
     * templates within the scope of a specific saved set of variable 
     * settings.
     *
     * @param inGenVarsID the key for the generated configuration variables
     *                    which form the scope for the new
     *                    ComponentConfigManager.
     */
    public ComponentConfigManager newComponentManager(
                                        GeneratedVariableSettingsID inGenVarsID) throws ConfigGenException, RPCException {
        return new ComponentConfigManager(this,
                                    getGenVars(inGenVarsID));
    }
    
    /**
     * Create a ConfigGenerator that uses a custom set of variables.
     *
     * @param inVars the custom configuration variables which form the 
     *        scope for the new ConfigGenerator.
     */
    public ConfigGenerator newUnresVarScope(
            VariableSettingsSource inVars) throws ConfigGenException {
        return new LocalConfigGenerator(this, inVars, true);
    }

    /**
     * Create a ConfigGenerator that contains the actual parameters
     * of a particular subplan call.
     * 
     * @param formals the list of parameter signature variables defined in the called subplan.
     * @param actuals the list of parameter variables defined in the containing plan.
     */
    public ConfigGenerator newCallScope(VariableSettingsSource formals, VariableSettingsSource actuals) throws ConfigGenException {
        // An actual value wins over the formal's default, even when it is an empty string, because
        // only null falls back. Actual values are copied as they are, while defaults are expanded
        // in this scope.
        VariableSettingsHolder vars = new VariableSettingsHolder();
            //get the names of all of the formal variables; each one <b>must</b>
            //have a defined value
        String[] names = formals.getVarNames();
            //for every formal variable, attempt to get the value from
            //its corresponding actual variable.  If that doesn't exist,
            //use the default value.  If no default value exists, the
            //parameter is missing
        for (int i = 0; i < names.length; i++) {
            String val = actuals.getVarValue(names[i]);
            if (val == null) {
                val = formals.getVarValue(names[i]);
                if (val == null)
                    throw ConfigGenException.missingParamValue(names[i]);
                // The default may itself contain variable references, so it is generated as a
                // nested template before it is stored.
                val = generateNested(val);
            }
            vars.setVarValue(names[i], val);
        }
        return new LocalConfigGenerator(this, vars, false);
    }
    
    /**
     * Create and return a CallerGenerator that contains information
     * about a step-like or link-like caller.
     * 
     * @param  caller  the object to be used for resolution of caller-dependent variables.
     * @return         a generator suitable for caller var resolution, wrapping the scope caller
     *                 context. 
     */
    public ConfigGenerator newCallerScope(Caller caller) {
    	return new CallerConfigGenerator(this, caller);
    }
    
    /**
     * Create a newComponentManager given a Component object, and overriding
     * variable settings.
     */
    public ComponentConfigManager newComponentManager(Component inComponent, ComponentVariableSettings varSettings) throws ConfigGenException, RPCException {
        // With no settings there are no overrides, and the default save name is used.
        VariableSettingsSource varSrc;
        String varsName;
        
        if (varSettings == null) {
            varSrc = null;
            varsName = DEFAULT_COMP_SAVE_NAME;
        } else {
            varSrc = varSettings.getOverrideVariableSettingsSource();
            varsName = varSettings.getName();
        }
        
        return new ComponentConfigManager(this, inComponent, varSrc, false, varsName, null, null);
    }
    
    /**
     * Create a newComponentManager given a Component object, and overriding
     * variable settings.
     */
    public ComponentConfigManager newComponentManager(Component inComponent, GeneratedVariableSettingsID varSettingsID) throws ConfigGenException, RPCException {
        GeneratedVariableSettings genVars;
        String varsName;
        
        // With no ID nothing is loaded, and the default save name is used.
        if (varSettingsID == null) {
            genVars = null;
            varsName = DEFAULT_COMP_SAVE_NAME;
        } else {
            genVars = getGenVars(varSettingsID);
            varsName = genVars.getName();
        }
        
        return new ComponentConfigManager(this, inComponent, genVars, false, varsName, null, null);
    }
    
    /**
     * Create a newComponentManager given a component reference.
     */
    public ComponentConfigManager newComponentRefManager(Component inComponent, VariableSettingsSource varSrc, InstalledComponentID inComponentID, String inName) throws ConfigGenException, RPCException {
        String varsName = COMPREF_COMP_SAVE_NAME;
        
        return new ComponentConfigManager(this, inComponent, varSrc, true, varsName, inComponentID, inName);
    }
    
    /**
     * Create a ConfigGenerator that provides material derived from a 
     * target machine.
     */
    public ConfigGenerator newTargetScope(
                                TargetedConfigContext inCntxt, InstallDBContext inInstallDbCntxt) {
        return new TargetedConfigGenerator(this, inCntxt, inInstallDbCntxt);
    }
    
    /**
     * Create a ConfigGenerator that provides material derived from a 
     * session.
     */
    public ConfigGenerator newSessionScope(
                                SessionManager inSession, boolean inHideSecureValues) throws ConfigGenException {
        return new SessionConfigGenerator(this, inSession, inHideSecureValues);
    }
    
    /**
     * Set the value of a variable. The assignation is done within the
     * generator scope that defines the variable.
     */
    public void setVarValue(String inName, String inValue) throws ConfigGenException, IOException {
        //does this variable resolve anywhere?
        //if not, throw an undefined variable assignation exception
        resolve(new SimpleVarToken(inName), this, null);
    
        //if the parent is null, throw an nomore assignation possible exception
        if (getParentScope() != null)
            getParentScope().setVarValue(inName, inValue);
        else
            throw ConfigGenException.variableAssignationNotAllowed(inName);
    }
    
    /**
     * Wrapper method for getting a configuration variable from the
     * configuration manager given an ID.
     */
    GeneratedVariableSettings getGenVars(GeneratedVariableSettingsID inID) 
    										throws ConfigGenException, RPCException {
        return getContext().getVarManager().getVariableSettings(inID);                                
    }
    
    /**
     * Looks in this scope first, then walks up the parents. inConfigGen stays the generator that
     * started the lookup at every level. A miss at the root throws undefinedVar with the token
     * text.
     */
    String resolve(Token inToken, ConfigGenerator inConfigGen, Caller caller) throws ConfigGenException, IOException {
        //attempt to resolve it locally
        String result = inToken.resolveLocal(this, inConfigGen, caller);
        
        if (result == null) {
            //attempt to resolve it from our parent scope
            if (getParentScope() == null)
                throw ConfigGenException.undefinedVar(inToken.toString());
            
            result = getParentScope().resolve(inToken, inConfigGen, caller);
        }
        
        return result;
    }
    
    /**
     * These base lookups return null, meaning "not defined here", so resolve moves on to the
     * parent scope.
     */
    String resolveLocal(SimpleVarToken inToken, ConfigGenerator inConfigGen, Caller caller) throws ConfigGenException, IOException {
        return null;
    }
    
    String resolveLocal(HostVarToken inToken, ConfigGenerator inConfigGen, Caller caller) throws ConfigGenException, IOException {
        return null;
    }
    
    String resolveLocal(InstalledComponentVarToken inToken, ConfigGenerator inConfigGen, Caller caller) throws ConfigGenException, IOException {
        return null;
    }
    
    String resolveLocal(SessionVarToken inToken, ConfigGenerator inConfigGen, Caller caller) throws ConfigGenException, IOException {
        return null;
    }
    
    /**
     * Maps null to an empty string.
     */
    static String toStr(String s) { return (s == null) ? "" : s; }
    
    /**
     * Walks up to the root scope, which has no machine information and always throws.
     */
    MachineInfo getMachineInfo(String inVarName) throws ConfigGenException {
        if (getParentScope() != null)
            return getParentScope().getMachineInfo(inVarName);
            
        throw ConfigGenException.noMachineInfoOnHostError("unknown", inVarName);
    }
    
    /**
     * Parses src as a nested template and generates it in this scope. A null src yields null.
     */
    String generateNested(String src) throws ConfigGenException {
        return generate(getConfigParser().createNestedTemplate(src));
    }
    
    public String toString() {
        StringBuffer result = new StringBuffer();
        // The parent's toString is included, so the whole scope chain appears, ending in "null" at
        // the root.
        result.append(getClass()).append(":").append(mParentScope);
        return result.toString();
    }

    /**
     * Rudimentary validation of the params declared within a plan / subplan.  Each param value
     * is validated on its own; params may not reference one another.
     * 
     * @param plan a plan definition which reflects all params.
     * @throws ConfigGenException thrown by any failed var expression parse; container information
     *                            identifies the failed var token and its contained expression.
     */
    public static void validatePlanParams(ExecutionPlan plan) throws ConfigGenException {
        // canUsePriorVar is false, so a param may reference predefined values only, never another
        // param.
        validate(plan.getParams(), null, false, ValidationContext.PLAN_PARAM_CTX, plan.toCaller(), "config.locator.planParam");
    }
    
    /**
     * Rudimentary validation of the plan locals declared within a plan / subplan is performed.
     * Each var is itself subject to dereferencing, so earlier-declared locals in the plan may be
     * referenced by later var definitions.
     * 
     * @param plan     the plan / subplan that contains the local vars.
     * @param planData the plan data providing the local vars and the plan type.
     * @param predefs  an optional list of built-in params and locals, or other feature-specific
     *                 overrides, that the local vars may reference.
     * @throws ConfigGenException thrown by any failed var expression parse; container information
     *                            identifies the failed var token and its contained expression.
     */
    public static void validatePlanLocalVars(Caller plan, ExecutionPlanData planData,
            VariableSettingsSource predefs) throws ConfigGenException {
        ValidationContext ctx = planData.isSimplePlan() ? ValidationContext.SIMPLE_PLAN_VAR_CTX :
                ValidationContext.COMPOSITE_PLAN_VAR_CTX;
        // canUsePriorVar is true, so a local may reference predefs and locals declared before it.
        validate(planData.getLocalVars(), predefs, true, ctx, plan, "config.locator.planVar");
    }

    /**
     * Validate a set of plan vars for dereference and context rules.  Each var value is parsed
     * as a nested template and validated against the given context
     * (see {@link ValidationContext}).
     * 
     * @param current       a complete list of all explicitly defined plan vars.
     * @param predefs       an optional list of predefined var values that may be referenced.
     * @param canUsePriorVar whether vars can be referenced by later-declared vars in the
     *                      same set.
     * @param ctx           plan context, whether simple/composite type, or plan param.
     * @param container     object which contains local var and callback implementor, e.g. the
     *                      plan/subplan providing locals and params for resolution. 
     * @param locatorCode   message key identifying the kind of var in a validation error.
     * @throws ConfigGenException thrown by any failed var expression parse; container information
     *                            identifies the failed var token and its contained expression.
     */
    private static void validate(VariableSettingsSource current, 
                                 VariableSettingsSource predefs, 
                                 boolean canUsePriorVar,
                                 ValidationContext ctx,
                                 Caller container,
                                 String locatorCode) throws ConfigGenException {
        // Collects the names a value may reference: the predefs first, then each checked var as it
        // is passed.
        VariableSettingsHolder vars = new VariableSettingsHolder();

        //add the predefined variables
        if (predefs != null) {
            String[] predefNames = predefs.getVarNames();
            for (int i = 0; i < predefNames.length; i++) {
                String val = predefs.getVarValue(predefNames[i]);
                // Predefs whose value is null are not made available for reference.
                if (val != null)
                    vars.setVarValue(predefNames[i], val);
            }
        }
        
        String[] names = current.getVarNames();
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            // Names listed without a value are not parsed, but they are still stubbed below.
            if (current.containsVarValue(name)) {
                String val = current.getVarValue(name);
                try {
                    // Uses the shared parser because static validation has no generator context to
                    // take one from.
                    ConfigParser.VALIDATION_PARSER.createNestedTemplate(val).validate(vars, ctx, container);
                } catch (ConfigGenException e) {
                    throw ConfigGenException.invalidVarValue(name, locatorCode, e);
                }
            }
            
            //stub out the variable for reference by subsequently-defined vars
            if (canUsePriorVar) {
                // The value is a placeholder. It is added after the var's own check, so a var can
                // never reference itself or a later var.
                vars.setVarValue(name, "found");
            }
        }
    }
}
