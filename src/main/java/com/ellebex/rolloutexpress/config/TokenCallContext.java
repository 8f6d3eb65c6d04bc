package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.RetargetStep;

import java.util.HashSet;
import java.util.Stack;

/**
 * contains the state about the current token scope that is being visited.
 *
 */
public class TokenCallContext {
    //
    // Members
    //

    // Stack of VariableSettings Holders
    private Stack mVSHStack = new Stack();

    // The current caller we are working with
    private Caller mCaller = null;

    // the current validation context
    // This is set to the appropriate context when
    // calling a method with a String that the caller
    // knows the context of.
    private static final ValidationContext DEFAULT_CTX = ValidationContext.CONFIG_VALIDATION_CTX;
    /**
     * Only one level of context is tracked. Each enter call requires the default, and exitContext
     * returns to it, so contexts cannot nest.
     */
    private ValidationContext mCtx;


    // Stack of sets that maintain the mutable variable scope
    private Stack mMutableVarsStack = new Stack();


    //
    // Constructors.
    //
    TokenCallContext(Caller caller) {
        mCaller = caller;
        mCtx = DEFAULT_CTX;
        // The base scope is pushed here. The pop methods refuse to remove it.
        pushVarScope();
    }


    //
    // Context methods.
    //

    /**
     * mark that we have entered the context for handling component vars.
     * @throws IllegalStateException if context is not currently in the
     *         default state
     */
    public void enterComponentVarContext() {
        // Entering a second context without exitContext throws.
        if (mCtx != DEFAULT_CTX) {
            throw new IllegalStateException();
        }
        mCtx = ValidationContext.COMP_VAR_CTX;
    }


    /**
     * mark that we have entered the context for handling block vars
     * @throws IllegalStateException if context is not currently in the
     *         default state
     */
    public void enterBlockVarContext() {
        if (mCtx != DEFAULT_CTX) {
            throw new IllegalStateException();
        }
        mCtx = ValidationContext.BLOCK_VAR_CTX;
    }


    /**
     * mark that we have entered the context for handling plan params
     * @throws IllegalStateException if context is not currently in the
     *         default state
     */
    public void enterPlanParamContext() {
        if (mCtx != DEFAULT_CTX) {
            throw new IllegalStateException();
        }
        mCtx = ValidationContext.PLAN_PARAM_CTX;
    }

    /**
     * mark that we have entered the context for handling simple plan vars
     * @throws IllegalStateException if context is not currently in the
     *         default state
     */
    public void enterSimplePlanVarContext() {
        if (mCtx != DEFAULT_CTX) {
            throw new IllegalStateException();
        }
        mCtx = ValidationContext.SIMPLE_PLAN_VAR_CTX;
    }


    /**
     * mark that we have entered the context for handling composite plan vars
     * @throws IllegalStateException if context is not currently in the
     *         default state
     */
    public void enterCompositePlanVarContext() {
        if (mCtx != DEFAULT_CTX) {
            throw new IllegalStateException();
        }
        mCtx = ValidationContext.COMPOSITE_PLAN_VAR_CTX;
    }

    /**
     * mark that we have entered the context for handling step vars.
     * These can either be a block var or simple plan var context
     * depending on whether the caller has a target component.
     * @throws IllegalStateException if context is not currently in the
     *         default state
     * @see #enterBlockVarContext
     * @see #enterSimplePlanVarContext
     */
    public void enterStepVarContext() {
        // if the caller and the target component are not null then its a target
        if (mCaller == null || mCaller.getActualComponent() == null) {
            // plan var context
            enterSimplePlanVarContext();
        } else {
            // block var context
            enterBlockVarContext();
        }
    }


    /**
     * mark that we are exiting a context.
     * @throws IllegalStateException if already in the default state
     */
    public void exitContext() {
        // exitContext must be paired with exactly one enter call.
        if (mCtx == DEFAULT_CTX) {
            throw new IllegalStateException();
        }
        mCtx = DEFAULT_CTX;
    }


    /**
     * return the current validation context
     */
    ValidationContext getValidationContext() {
        return mCtx;
    }


    /**
     * get the variable settings source for this token context.
     * This is the main interface to work with the nested variable
     * scopes within the variable settings holder.
     */
    VariableSettingsSource getVariableSettingsSource() {
        // Return the top of the stack
        return (VariableSettingsHolder)mVSHStack.peek();
    }


    /**
     * return the current caller context, which may be null.
     */
    Caller getCaller() {
        return mCaller;
    }


    //
    // Var scoping
    //

    /**
     * add a pushed variable scope, initialized with the variables from the
     * current level. Mutable vars of the current level are carried over in
     * a simple plan or block context, or for a retarget step.
     */
    public void pushVarScope( ExecStep s ) {
        // create a new VSH
        VariableSettingsHolder newVars = new VariableSettingsHolder();

        // if there is at least one current, add its contents
        if (mVSHStack.size() > 0) {
            // grab the current, and get its var names
            VariableSettingsHolder currentScopeVars =
                             (VariableSettingsHolder)mVSHStack.peek();
            // Every variable of the enclosing scope is copied into the new holder. Inner
            // declarations then see outer ones, while values set on the new holder stay in the new
            // holder.
            String[] varNames = currentScopeVars.getVarNames();

            // for each var in the current, add it to the new
            for (int i = 0; i < varNames.length; i++) {
                // get its value from the current
                String value = currentScopeVars.getVarValue(varNames[i]);

                // add it to the current new one
                newVars.setVarValue(varNames[i], value);
            }
        }

        // push the new one on to the stack
        mVSHStack.push(newVars);

        // now do the mutable scope
        pushMutableVarScope( s );
    }

    /**
     * A null step never counts as a retarget, so mutable variables carry over only on the context
     * test.
     */
    public void pushVarScope() {
        pushVarScope(null);
    }


    /**
     * clean out the top variable scope
     */
    public void popVarScope() {
        // A size of 1 means only the base scope remains.
        if (mVSHStack.size() == 1) {
            throw new IllegalStateException();
        }

        // pop it, just as a stack should be popped
        VariableSettingsHolder top = (VariableSettingsHolder)mVSHStack.pop();

        // now do the mutable scope
        popMutableVarScope();
    }

    /**
     * Add the variable (by name) to the current scope
     */
    public void addVarDecl(String varName) {
        // Get the current VSH (top of the stack) and add the var to it
        ((VariableSettingsHolder)mVSHStack.peek()).setVarValue(varName, "");
    }

    /**
     * Each system component variable is declared in the current top scope only.
     */
    public void addSystemCompVars() {
        for (int i = 0; i < ComponentConfigManager.SYSTEM_COMP_VARS.length; i++) {
            addVarDecl(ComponentConfigManager.SYSTEM_COMP_VARS[i]);
        }
    }

    //
    // Mutable Var Scopes
    //

    private void pushMutableVarScope(ExecStep s) {
        // The carry-over test reads mCtx at push time, so the context must be entered before the
        // scope is pushed. In any other case the new mutable scope starts empty.
        HashSet newVars = new HashSet();

        // if there is at least one current, add its contents).
        // if this is a simple plan or plan block, then append vars; and
        // if this is a retarget step, then also append vars
        if (((mCtx == ValidationContext.SIMPLE_PLAN_VAR_CTX) ||
             (mCtx == ValidationContext.BLOCK_VAR_CTX) || ((s != null)
                                    && (s instanceof RetargetStep))) &&
                (mMutableVarsStack.size() > 0)) {
            // grab the current, 
            HashSet currentMutableScopeVars = (HashSet)mMutableVarsStack.peek();

            // and add it to the current new one
            newVars.addAll(currentMutableScopeVars);
        }

        // push the new one on to the stack
        mMutableVarsStack.push(newVars);
    }


    private HashSet popMutableVarScope() {
        // This keeps the base mutable set, which matches the base variable scope.
        if (mMutableVarsStack.size() == 1) {
            throw new IllegalStateException();
        }

        // pop!
        return (HashSet)mMutableVarsStack.pop();
    }


    /**
     * if this is either a block or a simple plan context then add the
     * variable name to the set of mutable variables
     */
    public void addMutableVarDecl(String varName) {
        // In other contexts the declaration is silently ignored.
        if ((mCtx == ValidationContext.BLOCK_VAR_CTX) ||
                (mCtx == ValidationContext.SIMPLE_PLAN_VAR_CTX)) {
            getMutableVarSet().add(varName);
        }
    }

    private HashSet getMutableVarSet() {
        return (HashSet)mMutableVarsStack.peek();
    }


    /**
     * A null name passes. Any other name must be in the top mutable set, which includes outer
     * declarations only where they were carried over on push.
     */
    void validateMutableVar(String inVar)
            throws ConfigGenException {
        // if a mutable var is being used
        if (inVar != null && (!getMutableVarSet().contains(inVar))) {
            // then it better be in scope
            throw ConfigGenException.mutableVarOutOfScope(inVar);
        }

    }
}
