package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstallMode;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;

/**
 *  Exceptions specific to the PlanDB.
 */
public class PlanDBException extends PersistenceManagerException
        implements Messages {
    //
    // Constructors
    //

    protected PlanDBException() {
    }

    /**
     * Wraps a prepared message with no chained cause.
     */
    public PlanDBException(ROXMessage inMessage) {
        super(inMessage);
    }

    /**
     * Keeps both the message and the underlying cause.
     */
    public PlanDBException(ROXMessage pAppMessage, Throwable pExternalThrowable) {
        super(pAppMessage, pExternalThrowable);
    }

    /**
     * Carries only the cause; no message key is set.
     */
    public PlanDBException(Throwable pExternalThrowable) {
        super(pExternalThrowable);
    }

    //
    // Static method for producing our exceptions
    //

    static PlanDBException configValidationError(ConfigGenException e) {
        // The config exception becomes the cause only, so no pdb message key is attached.
        return new PlanDBException(e);
    }

    static PlanDBException nameMustMatchRoot(String rootName) {
        return newValidationError("pdb.ROOT_NAME_ERR", rootName);
    }

    static PlanDBException unexpectedRPCError(RPCException ex) {
        return new PlanDBException(ex);
    }

    static PlanDBException invalidMatchesPattern(String pat) {
        return newValidationError("pdb.INVALID_MATCHES_PATTERN", pat);
    }

    static PlanDBException invalidPlanName(String name) {
        return newValidationError("pdb.INVALID_PLAN_NAME", name);
    }

    static PlanDBException invalidPlanPath(String path) {
        return newValidationError("pdb.INVALID_PLAN_PATH", path);
    }

    static PlanDBException
    unresolvedInstalledComponent(ComponentTargeterBase targeter) {
        // The targeter's toString() text is the single message argument, so a null targeter fails
        // here with a NullPointerException.
        return newSystemError("pdb.UNRES_INST_COMP", targeter.toString());
    }

    static PlanDBException targetedCompAbstract(ComponentTargeterBase targeter) {
        return newSystemError("pdb.ABSTRACT_TARGET_COMP", targeter.toString());
    }

    static PlanDBException
    targetedCompNotAccessible(ComponentTargeterBase targeter) {
        return newSystemError("pdb.INACCESSIBLE_TARGET_COMP", targeter.toString());
    }

    static PlanDBException
    invalidCompRefInstallMode(SummaryComponent comp,
                              String refName,
                              InstallMode installMode) {
        // NESTED selects the not-nested key; every other mode, null included, selects the
        // not-top-level key.
        String code;
        if (InstallMode.NESTED.equals(installMode)) {
            code = "pdb.COMPREF_NOT_NESTED";
        } else {
            code = "pdb.COMPREF_NOT_TOPLEVEL";
        }
        // Arguments are passed as component name, then reference name.
        return
            newSystemError(code, comp.getName(), refName);
    }

    static PlanDBException noSuchCompRef(SummaryComponent comp, String refName) {
        return newSystemError("pdb.NO_SUCH_COMPREF", comp.getName(), refName);
    }

    static PlanDBException
    compRefAlreadyInstalled(SummaryComponent comp, String refName) {
        return newSystemError("pdb.COMPREF_INSTALLED", comp.getName(), refName);
    }

    static PlanDBException deployRsrcInCompositeComp() {
        return newValidationError("pdb.DEPLOY_RSRC_IN_COMPOSITE_COMP");
    }

    static PlanDBException undeployRsrcInCompositeComp() {
        return newValidationError("pdb.UNDEPLOY_RSRC_IN_COMPOSITE_COMP");
    }

    static PlanDBException captureRsrcInCompositeComp() {
        return newValidationError("pdb.CAPTURE_RSRC_IN_COMPOSITE_COMP");
    }

    static PlanDBException superInNonDerivedComp() {
        return newValidationError("pdb.SUPER_IN_NON_DERIVED_COMP");
    }

    static PlanDBException allNestedRefsInSimpleComp() {
        return newValidationError("pdb.ALL_NESTED_REFS_IN_SIMPLE_COMP");
    }

    static PlanDBException invalidCreateSnapshot(String blockName) {
        return newValidationError("pdb.INVALID_CREATE_SNAPSHOT", blockName);
    }

    static PlanDBException hostNotCreatedByComp(String hostName) {
        return newSystemError("pdb.HOST_NOT_CREATED_BY_COMP", hostName);
    }

    static PlanDBException nameCollision(String oldName,
                                         String newName,
                                         String folderName) {
        // Argument order is old name, new name, folder name, and the message key relies on that
        // order.
        return newValidationError("pdb.NAME_COLLISION",
            new String[]{oldName, newName, folderName});
    }

    static PlanDBException pluginMustMatchRoot() {
        return newValidationError("pdb.ROOT_PLUGIN_ERR");
    }

    static PlanDBException
    pluginMustMatchFolder(SummaryExecutionPlan plan, SummaryFolder path) {
        // Arguments are the plan name, then the folder's full path string.
        return newValidationError("pdb.PLUGIN_FOLDER_ERR",
            new String[]{plan.getName(), path.getFullPathString()});
    }

    /** Return a exception indicating that a step is not
     *  supposed to return a value, but does. */
    static PlanDBException stepShouldNotReturnValue() {
        return newValidationError("pdb.SHOULD_NOT_RETURN_VALUE");
    }

    /** Return a exception indicating that a step is supposed to return a
     *  value, but does not.
     */
    static PlanDBException stepShouldReturnValue() {
        return newValidationError("pdb.SHOULD_RETURN_VALUE");
    }

    /** Return a exception indicating that a step is not reachable because it
     *  occurs after a return statement.
     */
    static PlanDBException unreachableStepAfterReturn() {
        return newValidationError("pdb.UNREACHABLE_STEP_AFTER_RETURN");
    }

    /** Return a exception indicating that a step is not reachable because it
     *  occurs after a raise statement.
     */
    static PlanDBException unreachableStepAfterRaise() {
        return newValidationError("pdb.UNREACHABLE_STEP_AFTER_RAISE");
    }

    /** Return a Plan DB Exception, of level VALIDATION_ERROR, with key.
     */
    static PlanDBException newValidationError(String key) {
        // An empty array rather than null, so the message always has an argument array.
        return newValidationError(key, new String[0]);
    }

    /** Return a Plan DB Exception, of level VALIDATION_ERROR, with key and arg.
     */
    static PlanDBException newValidationError(String key, String arg) {
        return newValidationError(key, new String[]{arg});
    }

    /** Return a Plan DB Exception, of level VALIDATION_ERROR, with key and args.
     */
    static PlanDBException newValidationError(String key, String[] args) {
        // VALIDATION_ERROR is the level every validation error built here carries; the chained
        // overload below passes the same value, so keep the two in step.
        ROXMessage msg = new ROXMessage(key, args, ROXMessage.VALIDATION_ERROR);
        return new PlanDBException(msg);
    }

    /** Return a Plan DB Exception, of level VALIDATION_ERROR, with key and a
     *  chained exception.
     */
    static PlanDBException newValidationError(String key, Throwable chained) {
        return newValidationError(key, new String[0], chained);
    }

    /** Return a Plan DB Exception, of level VALIDATION_ERROR, with key and
     * args and a chained exception.
     */
    static PlanDBException newValidationError(String key,
                                              String[] args,
                                              Throwable chained) {
        // Same level as the unchained builder, plus the cause.
        ROXMessage msg = new ROXMessage(key, args, ROXMessage.VALIDATION_ERROR);
        return new PlanDBException(msg, chained);
    }

    /** Return a Plan DB Exception, of level VALIDATION_ERROR, with key and arg.
     */
    static PlanDBException newSystemError(String key, String arg) {
        return newValidationError(key, new String[]{arg});
    }

    /** Return a Plan DB Exception, of level VALIDATION_ERROR, with key and args.
     */
    static PlanDBException newSystemError(String key, String arg1, String arg2) {
        return newValidationError(key, new String[]{arg1, arg2});
    }

    /** Return a Plan DB Exception, at the message's default level, with key
     *  and args.
     */
    static PlanDBException newSystemError(String key, String[] args) {
        // No level is passed, so ROXMessage applies its own default; this is the only builder here
        // that does so.
        return new PlanDBException(new ROXMessage(key, args));
    }
}
