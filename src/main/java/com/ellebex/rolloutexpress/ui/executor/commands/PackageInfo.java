/*
 * Collects the message keys for plan-executor command errors, plus static helpers that turn each
 * key into text via Context and throw it as an IllegalArgumentException. Each throw method formats
 * its arguments as strings or Integer objects and passes them to Context.getMessageText. The
 * toText overloads are thin wrappers for zero, one or two string parameters. The throw methods are
 * declared void, but each one exits by throwing.
 */
package com.ellebex.rolloutexpress.ui.executor.commands;

import com.ellebex.rolloutexpress.ui.Context;

public final class PackageInfo {
  private PackageInfo() {}

  public static final String NAME   = PackageInfo.class.getPackage().getName();

  /**
   * Every error key below is this prefix plus a suffix, e.g. ui.pe.EX_MISSING_INPUT_PARAMETERS;
   * unlike the help keys in the command classes, these carry no KEY: marker.
   */
  public static final String MSG_PREFIX = "ui.pe";

  public static final String MSG_EX_INDEFINITE_PLAN_TIMEOUT =
      MSG_PREFIX + ".EX_INDEFINITE_PLAN_TIMEOUT";
  public static final String MSG_EX_INDEFINITE_NATIVE_CALL_TIMEOUT =
      MSG_PREFIX + ".EX_INDEFINITE_NATIVE_CALL_TIMEOUT";
  public static final String MSG_EX_INVALID_PROMPT_TARGETS =
          MSG_PREFIX + ".EX_INVALID_PROMPT_TARGETS";
  public static final String MSG_EX_WRONG_NUMBER_OF_COMPONENTS =
          MSG_PREFIX + ".EX_WRONG_NUMBER_OF_COMPONENTS";
  public static final String MSG_EX_WRONG_NUMBER_OF_COMPONENT_ARRAYS =
          MSG_PREFIX + ".EX_WRONG_NUMBER_OF_COMPONENT_ARRAYS";
  public static final String MSG_EX_CANNOT_RESOLVE_COMPONENTS =
      MSG_PREFIX + ".EX_CANNOT_RESOLVE_COMPONENTS";
  public static final String MSG_EX_WRONG_NUMBER_OF_VARSETTINGS =
      MSG_PREFIX + ".EX_WRONG_NUMBER_OF_VARSETTINGS";
  public static final String MSG_EX_WRONG_NUMBER_OF_VARSETTINGS_ARRAYS =
      MSG_PREFIX + ".EX_WRONG_NUMBER_OF_VARSETTINGS_ARRAYS";
  public static final String MSG_EX_CANNOT_RESOLVE_VARSETTINGS =
      MSG_PREFIX + ".EX_CANNOT_RESOLVE_VARSETTINGS";
  public static final String MSG_EX_ILLEGAL_PLAN_VARIABLE =
      MSG_PREFIX + ".EX_ILLEGAL_PLAN_VARIABLE";
  public static final String MSG_EX_MISSING_INPUT_PARAMETERS =
      MSG_PREFIX + ".EX_MISSING_INPUT_PARAMETERS";

  /**
   * Used for an indefinite plan timeout; the message takes no parameters.
   */
  public static void throwIndefinitePlanTimeout() {
    throw new IllegalArgumentException(toText(MSG_EX_INDEFINITE_PLAN_TIMEOUT));
  }

  public static void throwIndefiniteNativeCallTimeout() {
    throw new IllegalArgumentException(
            toText(MSG_EX_INDEFINITE_NATIVE_CALL_TIMEOUT));
  }

  public static void throwInvalidPromptTargets(Object[] source,
                                               Object[] target) {
    // A null source array is reported as zero entries, but the target array's length is read
    // directly, so target must be non-null.
    int sourceCount = 0;

    if (source != null) {
      sourceCount = source.length;
    }

    throw new IllegalArgumentException(
            Context.getMessageText(MSG_EX_INVALID_PROMPT_TARGETS,
                                   new Integer(sourceCount),
                                   new Integer(target.length)));
  }

  public static void throwIllegalNumberOfVarSettings(int componentId,
                                                     int numberOfVarSettings) {
    // A componentId of -1 selects the array-count message, which takes only the count; e.g. (3, 2)
    // reports component 3 with 2 settings, while (-1, 2) reports just 2.
    if (componentId != -1) {
      throw new IllegalArgumentException(
              Context.getMessageText(MSG_EX_WRONG_NUMBER_OF_VARSETTINGS,
                                     Integer.toString(componentId),
                                     Integer.toString(numberOfVarSettings)));
    }
    else {
      throw new IllegalArgumentException(
              Context.getMessageText(
                      MSG_EX_WRONG_NUMBER_OF_VARSETTINGS_ARRAYS,
                      Integer.toString(numberOfVarSettings)));
    }
  }

  public static void throwIllegalNumberOfComponents(int componentId,
                                                    int numberOfComponents) {
    // Same -1 convention as the var-settings case: any other id picks the per-component message
    // with both the id and the count.
    if (componentId != -1) {
      throw new IllegalArgumentException(
              Context.getMessageText(MSG_EX_WRONG_NUMBER_OF_COMPONENTS,
                                     Integer.toString(componentId),
                                     Integer.toString(numberOfComponents)));
    }
    else {
      throw new IllegalArgumentException(
              Context.getMessageText(
                      MSG_EX_WRONG_NUMBER_OF_COMPONENT_ARRAYS,
                      Integer.toString(numberOfComponents)));
    }
  }

  public static void throwCannotResolveComponent(String componentId,
                                                 String componentName) {
    throw new IllegalArgumentException(
            toText(MSG_EX_CANNOT_RESOLVE_COMPONENTS,
                   componentId,
                   componentName));
  }

  public static void throwCannotResolveVarSettings(String componentId,
                                                   String componentName,
                                                   String componentBuild) {

    // Name and build are joined with a colon into a single parameter, so "web" and "12" become
    // "web:12"; a null part appears as the text null.
    throw new IllegalArgumentException(
            toText(MSG_EX_CANNOT_RESOLVE_VARSETTINGS,
                   componentId,
                   new StringBuffer().append(componentName).append(":").
                   append(componentBuild).toString()));
  }

  public static void throwIllegalPlanVariable(String name, String value) {
    throw new IllegalArgumentException(
            toText(MSG_EX_ILLEGAL_PLAN_VARIABLE, name, value));
  }

  /**
   * ExecNativeView calls this when neither of its step inputs is set.
   */
  public static void throwMissingInputParameters() {
    throw new IllegalArgumentException(
            toText(MSG_EX_MISSING_INPUT_PARAMETERS));
  }

  /**
   * Lookup and substitution happen entirely in Context; these helpers add no formatting, and they
   * pass the values in the order given.
   */
  public static String toText(String key) {
    return Context.getMessageText(key);
  }

  public static String toText(String key, String value1) {
    return Context.getMessageText(key, value1);
  }

  public static String toText(String key, String value1, String value2) {
    return Context.getMessageText(key, value1, value2);
  }

}
