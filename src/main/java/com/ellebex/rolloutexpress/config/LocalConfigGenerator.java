package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;

import java.io.IOException;

/**
 * Special {@link ConfigGenerator} that manages local variables and
 * forwards other lookups to its parent {@link ConfigGenerator}.
 */
class LocalConfigGenerator extends ConfigGenerator {

  private VariableSettingsHolder   mLocalVars;
  private boolean                  mIsMutable;

  /**
   * Provide a new {@link ConfigGenerator} that stores local
   * {@link Variable}s.  All other lookups are forwarded on to the
   * parent {@link ConfigGenerator}.  The {@link
   * VariableSettingsHolder} passed in will be stored.
   */
  LocalConfigGenerator(ConfigGenerator       parentScope,
                       VariableSettingsHolder  localVars,
                       boolean mutable) {
    // The holder is kept by reference, so changes made through setVarValue are visible to whoever
    // passed it in.
    super(parentScope);
    mLocalVars = localVars;
    mIsMutable = mutable;
  }

  /**
   * Provide a new {@link ConfigGenerator} that stores local
   * {@link Variable}s.  All other lookups are forwarded on to the
   * parent {@link ConfigGenerator}.  The {@link
   * VariableSettingsSource} passed in will be resolved and copied into
   * a {@link VariableSettingsHolder}.
   */
  LocalConfigGenerator(ConfigGenerator      parentScope,
                       VariableSettingsSource  localVars,
                       boolean                mutable)
       throws ConfigGenException {
    super(parentScope);

    // Values are generated once here. Later changes to localVars are not seen by this generator.
    VariableSettingsHolder   resVars =
      new VariableSettingsHolder();
    mLocalVars = resVars;

    String[] names = localVars.getVarNames();
    for (int i = 0; i < names.length; i++) {
      String resValue = generateNested(localVars.getVarValue(names[i]));
      resVars.setVarValue(names[i], resValue);
    }

    mIsMutable = mutable;
  }

  private boolean isMutable() {
    return mIsMutable;
  }

  private VariableSettingsHolder getLocalVars() {
    return mLocalVars;
  }

  /**
   * @see ConfigGenerator#resolveLocal(SimpleVarToken, ConfigGenerator, Caller)
   */
  String resolveLocal(SimpleVarToken token,
                      ConfigGenerator callbackScope,
                      Caller caller) {
    // Looks only in the local variables and never falls back to the parent scope.
    return getLocalVars().getVarValue(token.getVarName());
  }

  /**
   * @see ConfigGenerator#setVarValue(String, String)
   */
  public void setVarValue(String inName, String inValue)
       throws ConfigGenException, java.io.IOException {

    // Checked before any lookup, so even names belonging to a parent scope cannot be assigned
    // through an immutable generator.
    if (!isMutable()) {
      throw ConfigGenException.variableAssignationNotAllowed(inName);
    }

    VariableSettingsHolder vars = getLocalVars();
    // Only names that already exist locally are updated here. Any other name goes to the parent
    // scope, so no new local variable is ever created.
    if (vars.containsVarValue(inName)) {
      vars.setVarValue(inName, inValue);
    }
    else {
      super.setVarValue(inName, inValue);
    }
  }
}
