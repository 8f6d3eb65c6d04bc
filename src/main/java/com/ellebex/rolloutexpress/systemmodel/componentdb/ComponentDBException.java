/*
 * Builds the exceptions raised by the component database. Most of them come from package-private
 * static factories that pair a "cdb." message code with string arguments. The factories funnel
 * into newValidationError, which packs the code and arguments into a ROXMessage marked as a
 * validation error and wraps it in a new exception, with a cause in some variants. The newError
 * helpers put a member's name and element description ahead of any extra arguments. The
 * displayName overloads turn components, types, folders, versions and plain values into text,
 * giving "null" for a null value. Four factories attach no message code and only wrap a
 * lower-level exception as the cause.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.systemmodel.plandb.PlanDBException;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParam;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SystemPluginConstants;

/**
 * This class represents an error state with a ComponentDB.
 */
public class ComponentDBException extends PersistenceManagerException
                                  implements Messages
{
    /**
     * Protected, so only code in this package and subclasses can create an exception that has
     * neither a message nor a cause.
     */
    protected ComponentDBException()
    {
    }

    /**
     * Carries only a cause and no message code of its own. The cause-only factories, such as
     * configValidationError and unexpectedRPCError, come through here, so the exception's text is
     * left to the superclass.
     */
    public ComponentDBException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Hands the message, cause and wrap mode to the superclass unchanged. How the wrap mode shapes
     * the result is decided there, not in this class.
     */
    public ComponentDBException(ROXMessage message, Throwable cause,
                                int wrapMode)
    {
        super(message, cause, wrapMode);
    }

    /**
     * Reached by every newValidationError variant that takes a Throwable, so the coded validation
     * message and the underlying failure travel together in one exception.
     */
    public ComponentDBException(ROXMessage message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Reached by the argument-only newValidationError path, so the resulting exception holds the
     * coded message and no cause.
     */
    public ComponentDBException(ROXMessage message)
    {
        super(message);
    }

    /**
     * Wraps a configuration generation failure as the cause only, with no component database
     * message code. invalidCompVars and invalidVarsVars, by contrast, attach a code as well as the
     * cause.
     */
    static ComponentDBException configValidationError(ConfigGenException e)
    {
        return new ComponentDBException(e);
    }

    /**
     * The bad resource name is the single message argument and cause is kept, through the code,
     * argument and Throwable overload of newValidationError.
     */
    static ComponentDBException invalidResourceName(String resName,
                                                    Throwable cause)
    {
        return newValidationError("cdb.BAD_RES_NAME",
                                  resName, cause);
    }

    /**
     * The message arguments are the component's full name followed by the rejected permissions
     * string. comp must be non-null because getFullName is called on it directly, while resPerms
     * may be null.
     */
    static ComponentDBException invalidRsrcPermissions(SummaryComponent comp,
                                                       String resPerms)
    {
        return newValidationError("cdb.BAD_RES_PERMS",
                                  comp.getFullName(), resPerms);
    }

    /**
     * Same shape as invalidRsrcPermissions: the component's full name comes first and the rejected
     * deploy mode string second. comp must be non-null.
     */
    static ComponentDBException invalidRsrcDeployMode(SummaryComponent comp,
                                                      String deployMode)
    {
        return newValidationError("cdb.BAD_RES_DEPLOY_MODE",
                                  comp.getFullName(), deployMode);
    }

    /**
     * The component's full name comes first and the rejected diff deploy value second. comp must
     * be non-null.
     */
    static ComponentDBException invalidRsrcDiffDeploy(SummaryComponent comp,
                                                      String diffDeploy)
    {
        return newValidationError("cdb.BAD_RES_DIFF_DEPLOY",
                                  comp.getFullName(), diffDeploy);
    }

    /**
     * The name is passed unchanged as the single argument. A null name becomes a one-element array
     * holding null, not an empty array.
     */
    static ComponentDBException invalidComponentName(String name)
    {
        return newValidationError("cdb.INVALID_COMP_NAME",
                                  name);
    }

    /**
     * Single-argument validation error holding the rejected path exactly as given.
     */
    static ComponentDBException invalidComponentPath(String path)
    {
        return newValidationError("cdb.INVALID_COMP_PATH",
                                  path);
    }

    /**
     * The arguments are the rejected name followed by the member's element description. member
     * must be non-null, while name may be null.
     */
    static ComponentDBException invalidMemberName(String name,
                                                  ComponentMember member)
    {
        return newValidationError("cdb.INVALID_MEMBER_NAME",
                                  name, member.getElementDescription());
    }

    /**
     * Single-argument error that carries only the root's name.
     */
    static ComponentDBException compNameMustMatchRoot(String rootName)
    {
        return newValidationError("cdb.COMP_ROOT_NAME_ERR",
                                  rootName);
    }

    /**
     * Uses the code-plus-Throwable path, so the message has an empty argument array and any detail
     * about the failure has to come from the cause e.
     */
    static ComponentDBException invalidCompVars(ConfigGenException e)
    {
        return newValidationError("cdb.INVALID_COMP_VARS",
                                  e);
    }

    /**
     * Single-argument error holding the rejected name as given.
     */
    static ComponentDBException invalidVarsName(String name)
    {
        return newValidationError("cdb.INVALID_VARS_NAME",
                                  name);
    }

    /**
     * Single-argument error holding the rejected variable name, under a code separate from
     * invalidVarsName.
     */
    static ComponentDBException invalidVarsVarName(String name)
    {
        return newValidationError("cdb.INVALID_VARS_VAR_NAME",
                                  name);
    }

    /**
     * Reports the component by full name, so comp must be non-null.
     */
    static ComponentDBException invalidVarsComp(SummaryComponent comp)
    {
        return newValidationError("cdb.COMP_CANT_CONTAIN_VARS",
                                  comp.getFullName());
    }
    
    /**
     * Takes no arguments. newValidationError(code) supplies an empty array rather than null.
     */
    static ComponentDBException invalidHashForVarSetImport()
    {
        return newValidationError("cdb.INVALID_IMPORTED_COMPVARSETTINGS");
    }

    /**
     * Single-argument error naming the read-only variable.
     */
    static ComponentDBException readOnlyVarsVar(String name)
    {
        return newValidationError("cdb.READ_ONLY_VARS_VAR",
                                  name);
    }

    /**
     * Same shape as invalidCompVars: no arguments, and the configuration failure is kept as the
     * cause.
     */
    static ComponentDBException invalidVarsVars(ConfigGenException e)
    {
        return newValidationError("cdb.INVALID_VARS_VARS",
                                  e);
    }

    /**
     * Takes no arguments, so the message cannot name the root or plugin involved.
     */
    static ComponentDBException pluginMustMatchRoot()
    {
        return newValidationError("cdb.ROOT_PLUGIN_ERR");
    }

    /**
     * Uses the component's short name from getName rather than its full name, followed by the
     * folder's full path string. Both comp and path must be non-null.
     */
    static ComponentDBException pluginMustMatchFolder(SummaryComponent comp,
                                                      SummaryFolder path)
    {
        return newValidationError("cdb.PLUGIN_FOLDER_ERR",
                                  comp.getName(), path.getFullPathString());
    }

    /**
     * Each null is replaced on its own. For example, a null name with base "b" gives the
     * all-platforms name paired with "b", and two nulls give the all-platforms name twice.
     */
    static ComponentDBException invalidPlatform(String name, String baseName)
    {
        // handle possibly null platforms (report them as all platforms)
        if (name == null)
            name = SystemPluginConstants.ALL_PLATFORMS_NAME;
        if (baseName == null)
            baseName = SystemPluginConstants.ALL_PLATFORMS_NAME;

        // Both arguments are non-null by this point, because the replacements above run before the
        // message is built.
        return newValidationError("cdb.INVALID_PLATFORM",
                                  name, baseName);
    }

    /**
     * Single-argument error holding the unknown platform name.
     */
    static ComponentDBException unknownPlatform(String name)
    {
        return newValidationError("cdb.UNKNOWN_PLATFORM",
                                  name);
    }

    /**
     * Single-argument error holding the base name of the rejected host set limit.
     */
    static ComponentDBException invalidLimitToHostSet(String baseName)
    {
        return newValidationError("cdb.INVALID_LIMIT_TO_HOST_SET",
                                  baseName);
    }

    /**
     * Single-argument error holding the unknown host set name.
     */
    static ComponentDBException unknownLimitToHostSet(String name)
    {
        return newValidationError("cdb.UNKNOWN_LIMIT_TO_HOST_SET",
                                  name);
    }

    /**
     * Single-argument error holding the rejected service reference name.
     */
    static ComponentDBException invalidServiceRefName(String name)
    {
        return newValidationError("cdb.INVALID_SERVICE_REF_NAME", name);
    }

    /**
     * Single-argument error holding the rejected service reference description.
     */
    static ComponentDBException invalidServiceRefDescription(String desc)
    {
        return newValidationError("cdb.INVALID_SERVICE_REF_DESC", desc);
    }

    /**
     * String.valueOf turns the reference into its toString text, or "null" when ref is null, so
     * this factory does not throw on a null reference.
     */
    static ComponentDBException invalidServiceRefComponentRef(
        InstalledComponentRef ref)
    {
        return newValidationError("cdb.INVALID_SERVICE_REF_COMPONENT_REF",
                                  String.valueOf(ref));
    }

    /**
     * Separate from invalidServiceRefComponentRef for the case where no reference is given at all,
     * so it carries no arguments.
     */
    static ComponentDBException emptyServiceRefComponentRef()
    {
        return newValidationError("cdb.EMPTY_SERVICE_REF_COMPONENT_REF");
    }
    
    /**
     * Takes no arguments, so the message cannot identify which reference lacked a system service.
     */
    static ComponentDBException notSystemService()
    {
        return newValidationError("cdb.SERVICE_REF_NO_SYSTEM_SERVICE");
    }

    /**
     * Cause-only wrapper like configValidationError. The RPC exception becomes the cause, and no
     * message code is set here.
     */
    static ComponentDBException unexpectedRPCError(RPCException e)
    {
        return new ComponentDBException(e);
    }

    /**
     * The type name is the single message argument and the configuration failure is the cause.
     */
    static ComponentDBException unresolvedVarError(String typeName,
                                                   ConfigGenException e)
    {
        return newValidationError("cdb.UNRESOLVED_VAR_ERR", typeName, e);
    }

    /**
     * Cause-only wrapper. Because this class itself extends PersistenceManagerException, the
     * wrapped cause may belong to the same exception family as the result.
     */
    static ComponentDBException unexpectedPersistenceManagerError(
        PersistenceManagerException e)
    {
        return new ComponentDBException(e);
    }

    /**
     * Single-argument error naming the duplicated component variable.
     */
    static ComponentDBException duplicateCompVar(String name)
    {
        return newValidationError("cdb.DUPLICATE_COMP_VAR", name);
    }

    /**
     * Single-argument error naming the duplicated component reference.
     */
    static ComponentDBException duplicateCompRef(String name)
    {
        return newValidationError("cdb.DUPLICATE_COMP_REF", name);
    }

    /**
     * Single-argument error holding the rejected type reference name.
     */
    static ComponentDBException invalidComponentTypeRefName(String name)
    {
        return newValidationError("cdb.INVALID_COMPONENT_TYPE_REF_NAME", name);
    }

    /**
     * Single-argument error holding the rejected group value.
     */
    static ComponentDBException invalidComponentTypeRefGroup(String group)
    {
        return newValidationError("cdb.INVALID_COMPONENT_TYPE_REF_GROUP",
                                  group);
    }

    /**
     * Single-argument error holding the order value as a string.
     */
    static ComponentDBException invalidComponentTypeRefOrder(String order)
    {
        return newValidationError("cdb.INVALID_COMPONENT_TYPE_REF_ORDER",
                                  order);
    }

    /**
     * Single-argument error holding the rejected description.
     */
    static ComponentDBException invalidComponentTypeRefDescription(
        String desc)
    {
        return newValidationError("cdb.INVALID_COMPONENT_TYPE_REF_DESC",
                                  desc);
    }

    /**
     * Same null handling as invalidServiceRefComponentRef: String.valueOf yields "null" for a null
     * ref instead of throwing.
     */
    static ComponentDBException invalidComponentTypeRefComponentRef(
        ComponentRef ref)
    {
        return newValidationError(
            "cdb.INVALID_COMPONENT_TYPE_REF_COMPONENT_REF", String.valueOf(ref));
    }

    /**
     * Takes no arguments, for a type reference that has no component reference at all.
     */
    static ComponentDBException emptyComponentTypeRefComponentRef()
    {
        return newValidationError("cdb.EMPTY_COMPONENT_TYPE_REF_COMPONENT_REF");
    }

    /**
     * The int is boxed and turned into text before use, because message arguments are strings
     * only. For example, an indent level of -1 appears as "-1".
     */
    static ComponentDBException invalidComponentTypeRefIndentLevel(
        int indentLevel)
    {
        return newValidationError(
            "cdb.INVALID_COMPONENT_TYPE_REF_INDENT_LEVEL",
            new Integer(indentLevel).toString());
    }

    /**
     * String.valueOf renders the reference, so a null ref appears as "null" in the message.
     */
    static ComponentDBException noComponentType(ComponentRef ref)
    {
        return newValidationError("cdb.COMPONENT_TYPE_REF_NO_COMPONENT_TYPE",
                                  String.valueOf(ref));
    }

    /**
     * Reports the final component by full name, so comp must be non-null.
     */
    static ComponentDBException finalCompType(SummaryComponent comp)
    {
        return newValidationError("cdb.COMP_TYPE_REF_FINAL_COMP",
                                  comp.getFullName());
    }

    /**
     * Takes no arguments. It is paired with noInstallPathInNonDerivedComp, which covers the
     * opposite case.
     */
    static ComponentDBException installPathInDerivedComp()
    {
        return newValidationError("cdb.INSTALL_PATH_IN_DERIVED_COMP");
    }

    /**
     * Takes no arguments.
     */
    static ComponentDBException noInstallPathInNonDerivedComp()
    {
        return newValidationError("cdb.NO_INSTALL_PATH_IN_NON_DERIVED_COMP");
    }

    /**
     * Goes through newError, so the message arguments are the member's name followed by its
     * element description. member must be non-null.
     */
    static ComponentDBException abstractNotOverridden(ComponentMemberBase member)
    {
        return newError("cdb.ABSTRACT_MEMBER_NOT_OVERRIDDEN", member);
    }

    /**
     * Same two-argument newError layout: member name, then element description.
     */
    static ComponentDBException nonAbstractComp(ComponentMemberBase member)
    {
        return newError("cdb.ABSTRACT_MEMBER_NON_ABSTRACT_COMP", member);
    }

    /**
     * Same two-argument newError layout.
     */
    static ComponentDBException privateAbstractMember(ComponentMemberBase member)
    {
        return newError("cdb.PRIVATE_ABSTRACT_MEMBER", member);
    }

    /**
     * Member name and element description only. The overriding member is not identified
     * separately.
     */
    static ComponentDBException finalOverride(ComponentMemberBase member)
    {
        return newError("cdb.FINAL_MEMBER_OVERRIDDEN", member);
    }

    /**
     * Same two-argument newError layout.
     */
    static ComponentDBException moreRestrictiveAccess(
        ComponentMemberBase member)
    {
        return newError("cdb.OVERRIDE_WITH_MORE_RESTRICTIVE_ACCESS", member);
    }

    /**
     * Paired with emptyNonAbstractVar below. Both report only the member's name and element
     * description.
     */
    static ComponentDBException nonEmptyAbstractVar(ComponentMemberBase member)
    {
        return newError("cdb.NON_EMPTY_ABSTRACT_VAR", member);
    }

    /**
     * Same two-argument newError layout.
     */
    static ComponentDBException emptyNonAbstractVar(ComponentMemberBase member)
    {
        return newError("cdb.EMPTY_NON_ABSTRACT_VAR", member);
    }

    /**
     * Takes no arguments. The opposite mismatch is reported by localCompositeBaseSimple.
     */
    static ComponentDBException localSimpleBaseComposite()
    {
        return newValidationError("cdb.LOCAL_SIMPLE_BASE_COMPOSITE");
    }

    static ComponentDBException localCompositeBaseSimple()
    {
        return newValidationError("cdb.LOCAL_COMPOSITE_BASE_SIMPLE");
    }

    /**
     * Takes no arguments. It is paired with noInstallSpecInRootComp.
     */
    static ComponentDBException installSpecInDerivedComp()
    {
        return newValidationError("cdb.INSTALL_SPEC_IN_DERIVED_COMP");
    }

    static ComponentDBException noInstallSpecInRootComp()
    {
        return newValidationError("cdb.NO_INSTALL_SPEC_IN_ROOT_COMP");
    }

    /**
     * The resource reference checks from here to incompatibleCompRefListType all take no
     * arguments, so their messages cannot name the resource or component.
     */
    static ComponentDBException nonEmptyAbstractRsrcRef()
    {
        return newValidationError("cdb.NON_EMPTY_ABSTRACT_RSRC_REF");
    }

    static ComponentDBException emptyNonAbstractRsrcRef()
    {
        return newValidationError("cdb.EMPTY_NON_ABSTRACT_RSRC_REF");
    }

    static ComponentDBException abstractRsrcNonAbstractComp()
    {
        return newValidationError("cdb.ABSTRACT_RSRC_NON_ABSTRACT_COMP");
    }

    static ComponentDBException finalRsrcOverride()
    {
        return newValidationError("cdb.FINAL_RSRC_OVERRIDDEN");
    }

    static ComponentDBException abstractRsrcNotOverridden()
    {
        return newValidationError("cdb.ABSTRACT_RSRC_NOT_OVERRIDDEN");
    }

    /**
     * Takes no arguments.
     */
    static ComponentDBException overrideCompRefListNonFinal()
    {
        return newValidationError("cdb.OVERRIDE_COMP_REF_LIST_NON_FINAL");
    }

    static ComponentDBException incompatibleCompRefListType()
    {
        return newValidationError("cdb.INVALID_COMP_REF_LIST_TYPE");
    }

    /**
     * Uses newError, so the message names the newly added member and its element description.
     */
    static ComponentDBException newLocalCompRefInFinalList(
        ComponentMemberBase member)
    {
        return newError("cdb.FINAL_COMP_REF_LIST_MOD", member);
    }

    /**
     * Same two-argument newError layout.
     */
    static ComponentDBException invalidCompRefInstallModeOverride(
        ComponentMemberBase member)
    {
        return newError("cdb.INVALID_COMP_REF_INSTALL_MODE_OVERRIDE", member);
    }

    /**
     * Same two-argument newError layout.
     */
    static ComponentDBException invalidCompRefTypeOverride(
        ComponentMemberBase member)
    {
        return newError("cdb.INVALID_COMP_REF_TYPE_OVERRIDE", member);
    }

    /**
     * Same two-argument newError layout.
     */
    static ComponentDBException invalidCompRefListTypeOverride(
        ComponentMemberBase member)
    {
        return newError("cdb.INVALID_COMP_REF_LIST_TYPE_OVERRIDE", member);
    }

    /**
     * Same two-argument newError layout.
     */
    static ComponentDBException nonEmptyAbstractCompRef(
        ComponentMemberBase member)
    {
        return newError("cdb.NON_EMPTY_ABSTRACT_COMP_REF", member);
    }

    /**
     * Same two-argument newError layout.
     */
    static ComponentDBException emptyNonAbstractCompRef(
        ComponentMemberBase member)
    {
        return newError("cdb.EMPTY_NON_ABSTRACT_COMP_REF", member);
    }

    /**
     * Same two-argument newError layout.
     */
    static ComponentDBException nonPublicToplevelCompRef(
        ComponentMemberBase member)
    {
        return newError("cdb.NON_PUBLIC_TOPLEVEL_COMP_REF", member);
    }

    /**
     * Same two-argument newError layout.
     */
    static ComponentDBException inaccessibleCompRef(ComponentMemberBase member)
    {
        return newError("cdb.INACCESSIBLE_COMP_REF", member);
    }

    /**
     * Same two-argument newError layout.
     */
    static ComponentDBException abstractCompRef(ComponentMemberBase member)
    {
        return newError("cdb.ABSTRACT_COMP_REF", member);
    }

    /**
     * Same two-argument newError layout.
     */
    static ComponentDBException incompatibleReferencedCompType(
        ComponentMemberBase member)
    {
        return newError("cdb.INCOMPATIBLE_REFERENCED_COMP_TYPE", member);
    }

    /**
     * Reports only the member where the cycle was detected, not the rest of the cycle.
     */
    static ComponentDBException circularCompRef(ComponentMemberBase member)
    {
        return newError("cdb.CIRCULAR_COMP_REF", member);
    }

    /**
     * Same two-argument newError layout.
     */
    static ComponentDBException untypedCompRefOverrideArgs(
        ComponentMemberBase member)
    {
        return newError("cdb.UNTYPED_COMP_REF_OVERRIDE_ARGS", member);
    }

    /**
     * The extra argument goes last. For argName "port", the arguments are the member's name, its
     * element description, then "port", even though argName comes first among this method's
     * parameters.
     */
    static ComponentDBException unknownCompRefOverrideArg(
        String argName, ComponentMemberBase member)
    {
        return newError("cdb.UNKNOWN_COMP_REF_OVERRIDE_ARG", argName,
                        member);
    }

    /**
     * Same three-argument layout as unknownCompRefOverrideArg: member name, element description,
     * argument name.
     */
    static ComponentDBException finalCompRefOverrideArg(
        String argName, ComponentMemberBase member)
    {
        return newError("cdb.FINAL_COMP_REF_OVERRIDE_ARG", argName,
                        member);
    }

    /**
     * Same three-argument layout, with the argument name last.
     */
    static ComponentDBException inaccessibleCompRefOverrideArg(
        String argName, ComponentMemberBase member)
    {
        return newError("cdb.INACCESSIBLE_COMP_REF_OVERRIDE_ARG", argName,
                        member);
    }

    /**
     * Same two-argument newError layout.
     */
    static ComponentDBException baseCompRefIncompatibleReferencedComp(
        ComponentMemberBase member)
    {
        return newError("cdb.BASE_COMP_REF_INCOMPATIBLE_REFERENCED_COMP",
                        member);
    }

    /**
     * Same two-argument newError layout.
     */
    static ComponentDBException baseCompRefIncompatibleDeclaredType(
        ComponentMemberBase member)
    {
        return newError("cdb.BASE_COMP_REF_INCOMPATIBLE_DECLARED_TYPE",
                        member);
    }

    /**
     * Takes no arguments, unlike inaccessibleCompRefType, which names the member.
     */
    static ComponentDBException inaccessibleExtendsType()
    {
        return newValidationError("cdb.INACCESSIBLE_EXTENDS_TYPE");
    }

    /**
     * Takes no arguments.
     */
    static ComponentDBException inaccessibleCompRefListType()
    {
        return newValidationError("cdb.INACCESSIBLE_COMP_REF_LIST_TYPE");
    }

    /**
     * Same two-argument newError layout.
     */
    static ComponentDBException inaccessibleCompRefType(ComponentMemberBase member)
    {
        return newError("cdb.INACCESSIBLE_COMP_REF_TYPE", member);
    }
                
    /**
     * Takes no arguments. It has an uninstall counterpart below.
     */
    static ComponentDBException noAccessibleInstallBlocks()
    {
        return newValidationError("cdb.NO_ACCESSIBLE_INSTALL_BLOCKS");
    }

    /**
     * Takes no arguments.
     */
    static ComponentDBException noAccessibleUninstallBlocks()
    {
        return newValidationError("cdb.NO_ACCESSIBLE_UNINSTALL_BLOCKS");
    }
    
    /**
     * Same two-argument newError layout.
     */
    static ComponentDBException nonEmptyAbstractBlock(
        ComponentMemberBase member)
    {
        return newError("cdb.NON_EMPTY_ABSTRACT_BLOCK", member);
    }

    /**
     * The parameter name comes after the member's name and description, making three arguments in
     * all.
     */
    static ComponentDBException newRequiredParam(
        String paramName, ComponentMemberBase member)
    {
        return newError("cdb.NEW_REQUIRED_PARAM", paramName, member);
    }

    /**
     * Same three-argument layout as newRequiredParam, with a different code.
     */
    static ComponentDBException optionalToRequiredParam(
        String paramName, ComponentMemberBase member)
    {
        return newError("cdb.OPTIONAL_TO_REQUIRED_PARAM", paramName,
                        member);
    }

    /**
     * Same two-argument newError layout.
     */
    static ComponentDBException nonEmptyAbstractSnapshot(
        ComponentMemberBase member)
    {
        return newError("cdb.NON_EMPTY_ABSTRACT_SNAPSHOT", member);
    }

    /**
     * Two arguments, in the order the parameters are declared: the component name, then the type
     * name.
     */
    static ComponentDBException invalidTargetRefOverride(
        String compName, String typeName)
    {
        return newValidationError("cdb.INVALID_TARGET_REF_OVERRIDE", compName,
                                  typeName);
    }

    /**
     * The two names follow the member's name and description, giving four arguments: member name,
     * element description, contName, refdName.
     */
    static ComponentDBException nestedTargetableRef(
        ComponentMemberBase member, String contName, String refdName)
    {
        return newError("cdb.NESTED_TARGETABLE_REF", contName, refdName,
                        member);
    }
    
    /**
     * Three arguments in parameter order: the existing full name, the new name, then the new
     * folder.
     */
    static ComponentDBException nameCollision(String oldFullName,
                                              String newName,
                                              String newFolder)
    {
        return newValidationError("cdb.NAME_COLLISION", oldFullName, newName, newFolder);
    }
    
    /**
     * The host set name comes first and the component name second, both passed as given.
     */
    static ComponentDBException unsupportedHostset(String hsName, 
                                                   String compName)
    {
        return newValidationError("cdb.UNSUPPORTED_HOSTSET", hsName, compName);
    }
    
    /**
     * The component's full name comes first, then the rejected connection type. comp must be
     * non-null.
     */
    static ComponentDBException invalidTgtRefConnType(SummaryComponent comp,
                                                      String connType)
    {
        return newValidationError("cdb.INVALID_TGTREF_CONNTYPE",
                                  comp.getFullName(), connType);
    }
    
    /**
     * The arguments are placed as block type then block name, the reverse of the parameter order.
     * Swapping the call arguments would change which one appears first in the message.
     */
    static ComponentDBException requiredStepsForReturnsAttr(String blockName, String blockType)
    {
        return newValidationError("cdb.REQUIRES_STEPS_FOR_RETURNS", blockType, blockName);
    }
    
    /**
     * Cause-only wrapper for a plan database failure, with no message code.
     */
    static ComponentDBException plandbExecStepError(PlanDBException e)
    {
        return new ComponentDBException(e);
    }

    /**
     * Returns the element's name, or "null" for a null element. This lets the change-report
     * factories below pass possibly absent values without checking for null themselves.
     */
    static String displayName(ElementDescriptor element)
    {
        if (element == null) {
            return String.valueOf(element);
        }
        return element.getName();
    }

    /**
     * A component renders as its full name. Messages built with displayName(component) therefore
     * show the full name, while factories that call component.getName() directly show the short
     * name.
     */
    static String displayName(Component comp)
    {
        if (comp == null) {
            return String.valueOf(comp);
        }
        return comp.getFullName();
    }

    /**
     * Relies on the value's toString text, with "null" for a null value.
     */
    static String displayName(com.ellebex.util.enum_.Enum e)
    {
        return String.valueOf(e);
    }

    /**
     * Turns a null string into "null", so null old or new values in change reports still appear as
     * text.
     */
    static String displayName(String string)
    {
        return String.valueOf(string);
    }

    /**
     * A component type renders as its type name, or "null" when absent.
     */
    static String displayName(ComponentType componentType)
    {
        if (componentType == null) {
            return String.valueOf(componentType);
        }
        return componentType.getTypeName();
    }

    /**
     * A prompt parameter renders as its name.
     */
    static String displayName(PromptParam param)
    {
        if (param == null) {
            return String.valueOf(param);
        }
        return param.getName();
    }

    /**
     * A folder renders as its full path string.
     */
    static String displayName(FolderID folder)
    {
        if (folder == null) {
            return String.valueOf(folder);
        }
        return folder.getFullPathString();
    }

    /**
     * A resource definition renders as its install name.
     */
    static String displayName(ResourceDefinition resourceDefinition)
    {
        if (resourceDefinition == null) {
            return String.valueOf(resourceDefinition);
        }
        return resourceDefinition.getInstallName();
    }

    /**
     * A version number renders through getAsString, with "null" when absent.
     */
    static String displayName(VersionNumber versionNumber)
    {
        if (versionNumber == null) {
            return String.valueOf(versionNumber);
        }
        return versionNumber.getAsString();
    }

    /**
     * All three values pass through displayName, so any of them may be null without causing an
     * exception here.
     */
    static ComponentDBException authorChanged(Component component,
                                              String oldAuthor,
                                              String newAuthor)
    {
        return newValidationError("cdb.AUTHOR_CHANGED",
                                  displayName(component),
                                  displayName(oldAuthor),
                                  displayName(newAuthor));
    }

    /**
     * The arguments are the component, the block's element description, the block's display name
     * and the derived component. addedBlock must be non-null because getElementDescription is
     * called on it directly, while either component may be null.
     */
    static ComponentDBException nonPrivateBlockAdded(ComponentMember addedBlock,
                                                     Component component,
                                                     Component derivedComponent)
    {
        return newValidationError("cdb.NON_PRIVATE_BLOCK_ADDED",
                                  displayName(component),
                                  addedBlock.getElementDescription(),
                                  displayName(addedBlock),
                                  displayName(derivedComponent));
    }

    /**
     * Same four-argument layout as nonPrivateBlockAdded. Only addedBlock has to be non-null.
     */
    static ComponentDBException finalBlockAdded(ComponentMember addedBlock,
                                                Component baseComponent,
                                                Component derivedComponent)
    {
        return newValidationError("cdb.FINAL_BLOCK_ADDED",
                                  displayName(baseComponent),
                                  addedBlock.getElementDescription(),
                                  displayName(addedBlock),
                                  displayName(derivedComponent));
    }

    /**
     * Same four-argument layout, for a block added to the base with an access level the derived
     * component cannot accept.
     */
    static ComponentDBException blockAddedWithInvalidAccess(
        ComponentMember addedBlock,
        Component baseComponent,
        Component derivedComponent)
    {
        return newValidationError("cdb.BLOCK_ADDED_WITH_INVALID_ACCESS",
                                  displayName(baseComponent),
                                  addedBlock.getElementDescription(),
                                  displayName(addedBlock),
                                  displayName(derivedComponent));
    }

    /**
     * Same four-argument layout, with a different code.
     */
    static ComponentDBException abstractBlockAdded(ComponentMember addedBlock,
                                                   Component component,
                                                   Component derivedComponent)
    {
        return newValidationError("cdb.ABSTRACT_BLOCK_ADDED",
                                  displayName(component),
                                  addedBlock.getElementDescription(),
                                  displayName(addedBlock),
                                  displayName(derivedComponent));
    }

    /**
     * Both components render by full name through displayName, so either may be null.
     */
    static ComponentDBException componentNameChanged(Component oldComponent,
                                                     Component newComponent)
    {
        return newValidationError("cdb.COMPONENT_NAME_CHANGED",
                                  displayName(oldComponent),
                                  displayName(newComponent));
    }

    /**
     * The arguments are the component, the reference and the derived component, each through
     * displayName.
     */
    static ComponentDBException componentReferenceAdded(Component component,
                                                        ComponentRefDecl compRef,
                                                        Component derivedComponent)
    {
        return newValidationError("cdb.COMPONENT_REFERENCE_ADDED",
                                  displayName(component),
                                  displayName(compRef),
                                  displayName(derivedComponent));
    }

    /**
     * Same three-argument layout as componentReferenceAdded.
     */
    static ComponentDBException abstractComponentRefAdded(Component component,
                                                           ComponentRefDecl compRef,
                                                           Component derivedComponent)
    {
        return newValidationError("cdb.ABSTRACT_COMPONENT_REF_ADDED",
                                  displayName(component),
                                  displayName(compRef),
                                  displayName(derivedComponent));
    }

    /**
     * Two arguments: the component and the reference that no longer matches.
     */
    static ComponentDBException componentReferenceRemovedOrRenamed(Component component,
                                                                   ComponentRefDecl compRef)
    {
        return newValidationError("cdb.COMPONENT_REFERENCE_REMOVED_OR_RENAMED",
                                  displayName(component),
                                  displayName(compRef));
    }

    /**
     * The old and new descriptions may be null, in which case they appear as "null".
     */
    static ComponentDBException descriptionChanged(Component component,
                                                   String oldDescription,
                                                   String newDescription)
    {
        return newValidationError("cdb.DESCRIPTION_CHANGED",
                                  displayName(component),
                                  displayName(oldDescription),
                                  displayName(newDescription));
    }

    /**
     * extendingObject must be non-null because its description and name are read directly. The old
     * and new types go through displayName and may be null.
     */
    static ComponentDBException extendsTypeChanged(ElementDescriptor extendingObject,
                                                   ComponentType oldType,
                                                   ComponentType newType)
    {
        return newValidationError("cdb.EXTENDS_TYPE_CHANGED",
                                  extendingObject.getElementDescription(),
                                  extendingObject.getName(),
                                  displayName(oldType),
                                  displayName(newType));
    }

    /**
     * The variable comes first and the component second, then the old and new default values.
     */
    static ComponentDBException finalDefaultValueChanged(VarDecl var,
                                                         Component component,
                                                         String oldValue,
                                                         String newValue)
    {
        return newValidationError("cdb.FINAL_DEFAULT_VALUE_CHANGED",
                                  displayName(var),
                                  displayName(component),
                                  displayName(oldValue),
                                  displayName(newValue));
    }

    /**
     * The booleans are boxed and turned into "true" or "false" before use. For example, oldReturns
     * true and newReturns false give "true" and "false" as the last two arguments.
     */
    static ComponentDBException returnsChanged(Component component,
                                               NamedBlock oldBlock,
                                               boolean oldReturns,
                                               boolean newReturns)
    {
        return newValidationError("cdb.RETURNS_CHANGED",
                                  displayName(component),
                                  displayName(oldBlock),
                                  new Boolean(oldReturns).toString(),
                                  new Boolean(newReturns).toString());
    }

    /**
     * The host set strings are passed as given, not through displayName, so a null host set stays
     * null in the argument array.
     */
    static ComponentDBException hostSetChanged(Component component,
                                               String oldHostSet,
                                               String newHostSet)
    {
        return newValidationError("cdb.HOST_SET_CHANGED",
                                  displayName(component),
                                  oldHostSet,
                                  newHostSet);
    }

    /**
     * Four arguments: the reference, the component, then the old and new install modes rendered by
     * displayName.
     */
    static ComponentDBException installModeChanged(ComponentRefDecl compRef,
                                                   Component component,
                                                   InstallMode oldInstallMode,
                                                   InstallMode newInstallMode)
    {
        return newValidationError("cdb.INSTALL_MODE_CHANGED",
                                  displayName(compRef),
                                  displayName(component),
                                  displayName(oldInstallMode),
                                  displayName(newInstallMode));
    }

    /**
     * Same three-argument layout as descriptionChanged, applied to labels.
     */
    static ComponentDBException labelChanged(Component component,
                                             String oldLabel,
                                             String newLabel)
    {
        return newValidationError("cdb.LABEL_CHANGED",
                                  displayName(component),
                                  displayName(oldLabel),
                                  displayName(newLabel));
    }

    /**
     * Uses component.getName(), the short name, unlike factories that use displayName(component).
     * component must be non-null here.
     */
    static ComponentDBException componentModifierChanged(Component component,
        Modifier oldModifier, Modifier newModifier)
    {
        return newValidationError("cdb.COMPONENT_MODIFIER_CHANGED",
            component.getName(), displayName(oldModifier),
            displayName(newModifier));
    }

    /**
     * The reference's short name comes first. componentRef must be non-null, while the modifiers
     * may be null.
     */
    static ComponentDBException componentRefModifierChanged(
        ComponentRefDecl componentRef,
        Modifier oldModifier,
        Modifier newModifier)
    {
        return newValidationError(
            "cdb.COMPONENT_REF_MODIFIER_CHANGED",
            componentRef.getName(),
            displayName(oldModifier), displayName(newModifier));
    }

    /**
     * Same layout as componentModifierChanged, under the list code.
     */
    static ComponentDBException componentRefListModifierChanged(
        Component component,
        Modifier oldModifier,
        Modifier newModifier)
    {
        return newValidationError(
            "cdb.COMPONENT_REF_LIST_MODIFIER_CHANGED",
            component.getName(),
            displayName(oldModifier), displayName(newModifier));
    }

    /**
     * Same layout, using the component's short name.
     */
    static ComponentDBException resourceModifierChanged(
        Component component,
        Modifier oldModifier,
        Modifier newModifier)
    {
        return newValidationError(
            "cdb.RESOURCE_MODIFIER_CHANGED",
            component.getName(),
            displayName(oldModifier), displayName(newModifier));
    }

    /**
     * Four arguments: the block name, the component name, then the old and new modifiers. block
     * and component must be non-null.
     */
    static ComponentDBException blockModifierChanged(CallScopeBlock block,
                                                     Component component,
                                                     Modifier oldModifier,
                                                     Modifier newModifier)
    {
        return newValidationError("cdb.BLOCK_MODIFIER_CHANGED",
                                  block.getName(),
                                  component.getName(),
                                  displayName(oldModifier),
                                  displayName(newModifier));
    }

    /**
     * Same four-argument layout as blockModifierChanged, with the variable name first.
     */
    static ComponentDBException varModifierChanged(VarDecl var,
                                                   Component component,
                                                   Modifier oldModifier,
                                                   Modifier newModifier)
    {
        return newValidationError("cdb.VAR_MODIFIER_CHANGED",
                                  var.getName(),
                                  component.getName(),
                                  displayName(oldModifier),
                                  displayName(newModifier));
    }

    /**
     * Three arguments: the component's short name, then the old and new access modes.
     */
    static ComponentDBException componentAccessChanged(Component component,
                                                        AccessMode oldAccess,
                                                        AccessMode newAccess)
    {
        return newValidationError("cdb.COMPONENT_ACCESS_CHANGED",
                                  component.getName(),
                                  displayName(oldAccess),
                                  displayName(newAccess));
    }

    /**
     * Four arguments, in the same order as blockModifierChanged.
     */
    static ComponentDBException blockAccessChanged(CallScopeBlock block,
                                                   Component component,
                                                   AccessMode oldAccess,
                                                   AccessMode newAccess)
    {
        return newValidationError("cdb.BLOCK_ACCESS_CHANGED",
                                  block.getName(),
                                  component.getName(),
                                  displayName(oldAccess),
                                  displayName(newAccess));
    }

    /**
     * Six arguments: the block's element description, the block name, the component name, the old
     * and new access, and the derived component's name. block, component and derived must all be
     * non-null.
     */
    static ComponentDBException blockAccessChangedMoreAccessibleThanDerived(
        CallScopeBlock block,
        Component component,
        AccessMode oldAccess, AccessMode newAccess,
        Component derived)
    {
        return newValidationError(
            "cdb.BLOCK_ACCESS_CHANGED_MORE_ACCESSIBLE_THAN_DERIVED",
            block.getElementDescription(), block.getName(),
            component.getName(),
            displayName(oldAccess),
            displayName(newAccess), derived.getName());
    }

    /**
     * Same six-argument layout, with a different code.
     */
    static ComponentDBException blockAccessChangedBecameAccessible(
        CallScopeBlock block,
        Component component,
        AccessMode oldAccess, AccessMode newAccess,
        Component derived)
    {
        return newValidationError(
            "cdb.BLOCK_ACCESS_CHANGED_BECAME_ACCESSIBLE",
            block.getElementDescription(), block.getName(),
            component.getName(),
            displayName(oldAccess),
            displayName(newAccess), derived.getName());
    }

    /**
     * Four arguments: the variable name, the component name, then the old and new access.
     */
    static ComponentDBException varAccessChanged(VarDecl var,
                                                 Component component,
                                                 AccessMode oldAccess,
                                                 AccessMode newAccess)
    {
        return newValidationError("cdb.VAR_ACCESS_CHANGED",
                                  var.getName(),
                                  component.getName(),
                                  displayName(oldAccess),
                                  displayName(newAccess));
    }
    
    /**
     * Five arguments ending with the derived component's name. var, component and derived must be
     * non-null.
     */
    static ComponentDBException varAccessChangedBecameAccessible(
        VarDecl var,
        Component component, AccessMode oldAccess,
        AccessMode newAccess, Component derived)
    {
        return newValidationError("cdb.VAR_ACCESS_CHANGED_BECAME_ACCESSIBLE",
                                  var.getName(),
                                  component.getName(),
                                  displayName(oldAccess),
                                  displayName(newAccess),
                                  derived.getName());
    }

    /**
     * Same five-argument layout as varAccessChangedBecameAccessible.
     */
    static ComponentDBException varAccessChangedMoreAccessibleThanDerived(
        VarDecl var,
        Component component,
        AccessMode oldAccess, AccessMode newAccess,
        Component derived)
    {
        return newValidationError(
            "cdb.VAR_ACCESS_CHANGED_MORE_ACCESSIBLE_THAN_DERIVED",
            var.getName(),
            component.getName(),
            displayName(oldAccess),
            displayName(newAccess), derived.getName());
    }

    /**
     * Two arguments: the variable's name and the component's name.
     */
    static ComponentDBException variableOrderChanged(VarDecl var,
                                                     Component component)
    {
        return newValidationError("cdb.VAR_ORDER_CHANGED",
                                  var.getName(),
                                  component.getName());
    }

    /**
     * The element's description and name come first, then the missing type, which may be null.
     */
    static ComponentDBException oldExtendsTypeMissing(ElementDescriptor extendingElement,
                                                      ComponentType oldExtendsType)
    {
        return newValidationError("cdb.OLD_EXTENDS_TYPE_MISSING",
                                  extendingElement.getElementDescription(),
                                  extendingElement.getName(),
                                  displayName(oldExtendsType));
    }

    /**
     * Same layout as oldExtendsTypeMissing, for the new type.
     */
    static ComponentDBException newExtendsTypeMissing(ElementDescriptor extendingElement,
                                                      ComponentType newExtendsType)
    {
        return newValidationError("cdb.NEW_EXTENDS_TYPE_MISSING",
                                  extendingElement.getElementDescription(),
                                  extendingElement.getName(),
                                  displayName(newExtendsType));
    }

    /**
     * The new type comes first, then the element's description and name, then the old type. Only
     * element has to be non-null.
     */
    static ComponentDBException newExtendsTypeNotInstanceOfOld(ComponentType newType,
                                                               ElementDescriptor element,
                                                               ComponentType oldType)
    {
        return newValidationError("cdb.NEW_EXTENDS_TYPE_NOT_INSTANCE_OF_OLD",
                                  displayName(newType),
                                  element.getElementDescription(),
                                  element.getName(),
                                  displayName(oldType));
    }

    /**
     * The new platform comes first, then the component, then the old platform, each through
     * displayName.
     */
    static ComponentDBException newPlatformMoreSpecificThanOld(String newPlatform,
                                                               Component component,
                                                               String oldPlatform)
    {
        return newValidationError("cdb.NEW_PLATFORM_MORE_SPECIFIC_THAN_OLD",
                                  displayName(newPlatform),
                                  displayName(component),
                                  displayName(oldPlatform));
    }

    /**
     * Same three-argument layout as newPlatformMoreSpecificThanOld.
     */
    static ComponentDBException newPlatformUnrelatedToOld(String newPlatform,
                                                          Component component,
                                                          String oldPlatform)
    {
        return newValidationError("cdb.NEW_PLATFORM_UNRELATED_TO_OLD",
                                  displayName(newPlatform),
                                  displayName(component),
                                  displayName(oldPlatform));
    }

    /**
     * The removed block comes first, then the component.
     */
    static ComponentDBException nonPrivateBlockRemoved(ComponentMember removedBlock,
                                                       Component component)
    {
        return newValidationError("cdb.NON_PRIVATE_BLOCK_REMOVED",
                                  displayName(removedBlock),
                                  displayName(component));
    }

    /**
     * The removed variable comes first, then the component.
     */
    static ComponentDBException nonPrivateVariableRemoved(VarDecl removedVariable,
                                                          Component component)
    {
        return newValidationError("cdb.NON_PRIVATE_VARIABLE_REMOVED",
                                  displayName(removedVariable),
                                  displayName(component));
    }

    /**
     * A non-null derived selects the _DERIVED code with five arguments. A null derived selects the
     * other code with four, leaving out the derived slot instead of printing "null".
     */
    static ComponentDBException requiredParameterAdded(PromptParam addedParameter,
                                                       CallScopeBlock block,
                                                       Component base,
                                                       Component derived)
    {
        if(derived != null) {
            return newValidationError("cdb.REQUIRED_PARAMETER_ADDED_DERIVED",
                                      displayName(addedParameter),
                                      block.getElementDescription(),
                                      displayName(block),
                                      displayName(base),
                                      displayName(derived));
        } else {
            // block must be non-null on both paths because getElementDescription is called on it
            // directly.
            return newValidationError("cdb.REQUIRED_PARAMETER_ADDED",
                                      displayName(addedParameter),
                                      block.getElementDescription(),
                                      displayName(block),
                                      displayName(base));
        }
    }

    /**
     * Same branch on derived as requiredParameterAdded: five arguments when derived is present,
     * four when it is null.
     */
    static ComponentDBException parameterChangedFromOptionalToRequired(PromptParam oldParam,
                                                                       CallScopeBlock block,
                                                                       Component base,
                                                                       Component derived)
    {
        if(derived != null) {
            return newValidationError(
                "cdb.PARAMETER_CHANGED_FROM_OPTIONAL_TO_REQUIRED_DERIVED",
                displayName(oldParam), block.getElementDescription(),
                displayName(block),
                displayName(base), displayName(derived));
        } else {
            return newValidationError(
                "cdb.PARAMETER_CHANGED_FROM_OPTIONAL_TO_REQUIRED",
                displayName(oldParam),
                block.getElementDescription(),
                displayName(block),
                displayName(base));
        }
    }

    /**
     * The component comes first, then the old and new folder paths.
     */
    static ComponentDBException pathChanged(Component oldComponent,
                                            FolderID oldPath,
                                            FolderID newPath)
    {
        return newValidationError("cdb.PATH_CHANGED",
                                  displayName(oldComponent),
                                  displayName(oldPath),
                                  displayName(newPath));
    }

    /**
     * The added resource comes first, rendered by install name, then the component.
     */
    static ComponentDBException resourceAdded(ResourceDefinition addedResourceDefinition,
                                              Component component)
    {
        return newValidationError("cdb.RESOURCE_ADDED",
                                  displayName(addedResourceDefinition),
                                  displayName(component));
    }

    /**
     * The resource change reports from here to resourceNameChanged share one layout: the
     * component, then the old and new values, each through displayName.
     */
    static ComponentDBException resourceInstallGroupChanged(Component component,
                                                            String oldInstallGroup,
                                                            String newInstallGroup)
    {
        return newValidationError("cdb.RESOURCE_INSTALL_GROUP_CHANGED",
                                  displayName(component),
                                  displayName(oldInstallGroup),
                                  displayName(newInstallGroup));
    }

    static ComponentDBException resourceInstallNameChanged(Component component,
                                                           String oldInstallName,
                                                           String newInstallName)
    {
        return newValidationError("cdb.RESOURCE_INSTALL_NAME_CHANGED",
                                  displayName(component),
                                  displayName(oldInstallName),
                                  displayName(newInstallName));
    }

    static ComponentDBException resourceInstallPathChanged(Component component,
                                                           String oldInstallPath,
                                                           String newInstallPath)
    {
        return newValidationError("cdb.RESOURCE_INSTALL_PATH_CHANGED",
                                  displayName(component),
                                  displayName(oldInstallPath),
                                  displayName(newInstallPath));
    }

    static ComponentDBException resourceInstallUserChanged(Component component,
                                                           String oldInstallUser,
                                                           String newInstallUser)
    {
        return newValidationError("cdb.RESOURCE_INSTALL_USER_CHANGED",
                                  displayName(component),
                                  displayName(oldInstallUser),
                                  displayName(newInstallUser));
    }

    static ComponentDBException resourceNameChanged(Component component,
                                                    String oldResourceName,
                                                    String newResourceName)
    {
        return newValidationError("cdb.RESOURCE_NAME_CHANGED",
                                  displayName(component),
                                  displayName(oldResourceName),
                                  displayName(newResourceName));
    }

    /**
     * The removed resource comes first, then the component.
     */
    static ComponentDBException resourceRemoved(ResourceDefinition removedResourceDefinition,
                                                Component component)
    {
        return newValidationError("cdb.RESOURCE_REMOVED",
                                  displayName(removedResourceDefinition),
                                  displayName(component));
    }

    /**
     * The versions render through getAsString, so a missing version appears as "null".
     */
    static ComponentDBException resourceVersionChanged(Component component,
                                                       VersionNumber oldResourceVersion,
                                                       VersionNumber newResourceVersion)
    {
        return newValidationError("cdb.RESOURCE_VERSION_CHANGED",
                                  displayName(component),
                                  displayName(oldResourceVersion),
                                  displayName(newResourceVersion));
    }

    /**
     * The component comes first, then the variable, then the derived component.
     */
    static ComponentDBException variableAdded(VarDecl addedVariable,
                                              Component component,
                                              Component derivedComponent)
    {
        return newValidationError("cdb.VARIABLE_ADDED",
                                  displayName(component),
                                  displayName(addedVariable),
                                  displayName(derivedComponent));
    }

    /**
     * Same three-argument layout as variableAdded.
     */
    static ComponentDBException abstractVariableAdded(VarDecl addedVariable,
                                                      Component component,
                                                      Component derivedComponent)
    {
        return newValidationError("cdb.ABSTRACT_VARIABLE_ADDED",
                                  displayName(component),
                                  displayName(addedVariable),
                                  displayName(derivedComponent));
    }

    /**
     * Same component, old value, new value layout as the resource change reports.
     */
    static ComponentDBException softwareVendorChanged(Component component,
                                                      String oldSoftwareVendor,
                                                      String newSoftwareVendor)
    {
        return newValidationError("cdb.SOFTWARE_VENDOR_CHANGED",
                                  displayName(component),
                                  displayName(oldSoftwareVendor),
                                  displayName(newSoftwareVendor));
    }

    /**
     * The argument name comes first, then the reference and the component.
     */
    static ComponentDBException argumentAdded(String argName,
        ComponentRefDecl componentRef, Component component)
    {
        return newValidationError("cdb.ARGUMENT_ADDED",
                                  displayName(argName),
                                  displayName(componentRef),
                                  displayName(component));
    }

    /**
     * Same three-argument layout as argumentAdded.
     */
    static ComponentDBException argumentRemoved(String argName,
        ComponentRefDecl componentRef, Component component)
    {
        return newValidationError("cdb.ARGUMENT_REMOVED",
                                  displayName(argName),
                                  displayName(componentRef),
                                  displayName(component));
    }

    /**
     * Five arguments: the argument name, the reference, the component, then the old and new
     * values.
     */
    static ComponentDBException argumentChanged(String argName,
        ComponentRefDecl componentRef, Component component,
        String oldValue, String newValue)
    {
        return newValidationError("cdb.ARGUMENT_CHANGED",
                                  displayName(argName),
                                  displayName(componentRef),
                                  displayName(component),
                                  displayName(oldValue),
                                  displayName(newValue));
    }

    /**
     * Single argument: the component's full name.
     */
    static ComponentDBException componentChangedFromSimpleToNonSimple(
        Component component)
    {
        return newValidationError(
            "cdb.COMPONENT_CHANGED_FROM_SIMPLE_TO_NON_SIMPLE",
            displayName(component));
    }

    /**
     * Single argument: the component's full name.
     */
    static ComponentDBException componentChangedFromNonSimpleToSimple(
        Component component)
    {
        return newValidationError(
            "cdb.COMPONENT_CHANGED_FROM_NON_SIMPLE_TO_SIMPLE",
            displayName(component));
    }

    /**
     * Four arguments: the reference, the containing component, then the old and new nested
     * components.
     */
    static ComponentDBException nestedComponentChanged(
        ComponentRefDecl compRefDecl, Component component,
        Component oldNestedComponent,
        Component newNestedComponent)
    {
        return newValidationError("cdb.NESTED_COMPONENT_CHANGED",
            displayName(compRefDecl), displayName(component),
            displayName(oldNestedComponent),
            displayName(newNestedComponent));
    }

    /**
     * The target reference changes below each name only the component, through displayName.
     */
    static ComponentDBException targetRefRemoved(Component component)
    {
        return newValidationError("cdb.TARGET_REF_REMOVED",
                                  displayName(component));
    }

    static ComponentDBException targetRefAdded(Component component)
    {
        return newValidationError("cdb.TARGET_REF_ADDED",
                                  displayName(component));
    }

    /**
     * The old and new types are passed as given, so null types stay null in the argument array.
     */
    static ComponentDBException targetRefTypeChanged(Component component,
        String oldType, String newType)
    {
        return newValidationError("cdb.TARGET_REF_TYPE_CHANGED",
                                  displayName(component), oldType,newType);
    }

    static ComponentDBException targetRefAgentRemoved(Component component)
    {
        return newValidationError("cdb.TARGET_REF_AGENT_REMOVED",
                                  displayName(component));
    }

    static ComponentDBException targetRefAgentAdded(Component component)
    {
        return newValidationError("cdb.TARGET_REF_AGENT_ADDED",
                                  displayName(component));
    }

    /**
     * Every newError helper puts the member's name and element description first. This one yields
     * exactly those two arguments.
     */
    static ComponentDBException newError(String code,
                                         ComponentMemberBase member)
    {
        return newValidationError(code,
                                  member.getName(),
                                  member.getElementDescription());
    }

    /**
     * The extra argument goes third, after the member's name and description, whatever its
     * position among this method's parameters.
     */
    static ComponentDBException newError(String code,
                                         String arg,
                                         ComponentMemberBase member)
    {
        return newValidationError(code,
                                  member.getName(),
                                  member.getElementDescription(),
                                  arg);
    }

    /**
     * arg1 and arg2 follow the member's name and description, giving four arguments.
     */
    static ComponentDBException newError(String code,
                                         String arg1,
                                         String arg2,
                                         ComponentMemberBase member)
    {
        return newValidationError(code,
                                  member.getName(),
                                  member.getElementDescription(),
                                  arg1, arg2);
    }

    /**
     * Supplies an empty array, so the message never receives a null argument list.
     */
    static ComponentDBException newValidationError(String code)
    {
        return newValidationError(code, new String[0]);
    }

    /**
     * Wraps the single argument in a one-element array, which holds null when arg is null.
     */
    static ComponentDBException newValidationError(String code, String arg)
    {
        return newValidationError(code, new String[] { arg });
    }

    /**
     * The fixed-count wrappers from here to the six-argument form keep their arguments in the
     * order given.
     */
    static ComponentDBException newValidationError(String code, String arg1,
                                                   String arg2)
    {
        return newValidationError(code, new String[] { arg1, arg2 });
    }

    static ComponentDBException newValidationError(String code, String arg1,
                                                   String arg2,
                                                   String arg3)
    {
        return newValidationError(code, new String[] { arg1, arg2, arg3 });
    }

    static ComponentDBException newValidationError(String code, String arg1,
                                                   String arg2, String arg3,
                                                   String arg4)
    {
        return newValidationError(code,
                                  new String[] { arg1, arg2, arg3, arg4 });
    }

    static ComponentDBException newValidationError(String code,
                                                   String arg1, String arg2,
                                                   String arg3, String arg4,
                                                   String arg5)
    {
        return newValidationError(code, new String[] { arg1, arg2, arg3, arg4,
                                                       arg5 });
    }

    /**
     * Six is the largest fixed count. Longer argument lists must call the array variant directly.
     */
    static ComponentDBException newValidationError(String code,
                                                   String arg1, String arg2,
                                                   String arg3, String arg4,
                                                   String arg5, String arg6)
    {
        return newValidationError(code, new String[] { arg1, arg2, arg3, arg4,
                                                       arg5, arg6 });
    }

    /**
     * Every argument-only overload ends here. The array is passed to ROXMessage as given, with no
     * null or length check in this method.
     */
    static ComponentDBException newValidationError(String code, String[] args)
    {
        // The same constant VALIDATION_ERROR is passed on both the plain path and the path that
        // keeps a cause. Keep the two in step when changing either one.
        ROXMessage msg = new ROXMessage(code, args,
                                        ROXMessage.VALIDATION_ERROR);
        // Uses the message-only constructor, so exceptions built on this path carry no cause.
        return new ComponentDBException(msg);
    }

    /**
     * Wraps the single argument in a one-element array and keeps t as the cause.
     */
    static ComponentDBException newValidationError(String code, String arg,
                                                   Throwable t)
    {
        return newValidationError(code, new String[] { arg }, t);
    }

    /**
     * Supplies an empty argument array while keeping the cause.
     */
    static ComponentDBException newValidationError(String code,
                                                   Throwable t)
    {
        return newValidationError(code, new String[0], t);
    }

    /**
     * Builds the message the same way as the array variant above, but uses the message-and-cause
     * constructor so that t is kept. A null t is passed on as given.
     */
    static ComponentDBException newValidationError(String code, String[] args,
                                                   Throwable t)
    {
        ROXMessage msg = new ROXMessage(code, args,
                                        ROXMessage.VALIDATION_ERROR);
        return new ComponentDBException(msg, t);
    }
}
