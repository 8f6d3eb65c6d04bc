/*
 * Defines, as compile-time string constants, the message keys of the component database: errors,
 * database-constraint violations and progress messages. Every MSG_ key joins one of two prefixes
 * to a quoted suffix. That prefix is "cdb." for the package's own messages and "pm.constraint."
 * for constraint messages, so each key's full text is the prefix plus the suffix. The keys fall
 * loosely into groups: resource and variable-settings errors, service and component-type
 * references, semantic approval checks, and compatibility checks between an old and a new
 * component. Each value is a constant expression, so the compiler inlines it into every class that
 * reads it, and changing a key's text only takes effect in those classes once they are recompiled.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

/**
 * Message keys used by the component database.
 */
public interface Messages {

    /** Prefix of the message keys of this package,
     *  e.g. "cdb.ABSTRACT_MEMBER_NOT_OVERRIDDEN" */
    public static final String PACKAGE_PREFIX = "cdb.";

    /**
     *  The DB constraint prefix.  Message keys describing a
     *  database constraint start with it.
     */
    public final static String CONSTRAINT_PREFIX = "pm.constraint.";

    /** The member description prefix */
    public static final String MEMBER_DESC_PREFIX = "cdb.member.";

    /**
     * Fields declared in an interface are implicitly public, static and final, so the modifiers
     * here only restate that. A class that implements this interface can name the keys without
     * qualification. This key resolves to "cdb.BAD_RES_NAME".
     */
    public static final String MSG_BAD_RES_NAME =
        PACKAGE_PREFIX +"BAD_RES_NAME";
    /**
     * The full key text is "cdb.BAD_RES_PERMS". Only the string value identifies the message;
     * renaming the field alone leaves the key unchanged.
     */
    public static final String MSG_BAD_RES_PERMS =
        PACKAGE_PREFIX +"BAD_RES_PERMS";
    /**
     * Resolves to "cdb.BAD_RES_DEPLOY_MODE". Its suffix differs from the next key's
     * "BAD_RES_DIFF_DEPLOY", so the two are separate keys.
     */
    public static final String MSG_BAD_RES_DEPLOY_MODE =
        PACKAGE_PREFIX +"BAD_RES_DEPLOY_MODE";
    public static final String MSG_BAD_RES_DIFF_DEPLOY =
        PACKAGE_PREFIX +"BAD_RES_DIFF_DEPLOY";
    /**
     * Resolves to "cdb.COMP_ROOT_NAME_ERR". Like its neighbours it uses PACKAGE_PREFIX, so
     * changing that prefix renames every "cdb." key at once.
     */
    public static final String MSG_COMP_ROOT_NAME_ERR =
        PACKAGE_PREFIX +"COMP_ROOT_NAME_ERR";
    /**
     * Resolves to "cdb.BAD_ADD_RES_STEP".
     */
    public static final String MSG_BAD_ADD_RES_STEP =
        PACKAGE_PREFIX +"BAD_ADD_RES_STEP";
    /**
     * The two plugin keys resolve to "cdb.ROOT_PLUGIN_ERR" and, on the next constant,
     * "cdb.PLUGIN_FOLDER_ERR".
     */
    public static final String MSG_ROOT_PLUGIN_ERR =
        PACKAGE_PREFIX +"ROOT_PLUGIN_ERR";
    public static final String MSG_PLUGIN_FOLDER_ERR =
        PACKAGE_PREFIX +"PLUGIN_FOLDER_ERR";
    /**
     * Resolves to "cdb.INVALID_COMP_VARS". It is one of several INVALID_ keys about component
     * variables whose suffixes differ only in their last word, so editing one suffix must keep it
     * distinct from the others.
     */
    public static final String MSG_INVALID_COMP_VARS =
        PACKAGE_PREFIX +"INVALID_COMP_VARS";

    /** Duplicate component name exception message key */
    public static final String MSG_DBCON_COMP_UNIQUE_NAME =
        CONSTRAINT_PREFIX + "c_comp_unique_name";
    /** Component reference category constraint error. */
    public static final String MSG_DBCON_COMP_REF_CAT =
        CONSTRAINT_PREFIX + "c_component_ref_cat";
    /**
     * Variable-settings keys continue here, each with the "cdb." prefix: "cdb.INVALID_VARS_NAME"
     * here, and "cdb.INVALID_VARS_VAR_NAME" on the next constant.
     */
    public static final String MSG_INVALID_VARS_NAME =
        PACKAGE_PREFIX +"INVALID_VARS_NAME";
    public static final String MSG_INVALID_VARS_VAR_NAME =
        PACKAGE_PREFIX +"INVALID_VARS_VAR_NAME";
    /**
     * Resolves to "cdb.UNRESOLVED_VAR_ERR".
     */
    public static final String MSG_UNRESOLVED_VAR_ERR =
        PACKAGE_PREFIX +"UNRESOLVED_VAR_ERR";
    /**
     * This line puts a space after the plus sign where its neighbours do not. Whitespace outside
     * the quotes does not change the key, which is "cdb.COMP_CANT_CONTAIN_VARS".
     */
    public static final String MSG_COMP_CANT_CONTAIN_VARS =
        PACKAGE_PREFIX + "COMP_CANT_CONTAIN_VARS";
    /**
     * Resolves to "cdb.READ_ONLY_VARS_VAR".
     */
    public static final String MSG_READ_ONLY_VARS_VAR =
        PACKAGE_PREFIX +"READ_ONLY_VARS_VAR";
    /**
     * Resolves to "cdb.INVALID_VARS_VARS". This is a separate key from "cdb.INVALID_VARS_VAR_NAME"
     * above, despite the similar field names.
     */
    public static final String MSG_INVALID_VARS_VARS =
        PACKAGE_PREFIX +"INVALID_VARS_VARS";

    /** Duplicate component variable settings name exception key */
    public static final String MSG_DBCON_VARS_UNIQUE_NAME =
        CONSTRAINT_PREFIX + "c_comp_vars_unique_name";

    /** Component name does not match file name error message. */
    public static final String MSG_COMP_FILE_NAME_MISMATCH =
        PACKAGE_PREFIX + "COMP_FILE_NAME_MISMATCH";

    /** Component limit to host set error message */
    public static final String MSG_DBCON_COMP_LIMIT_TO_HOSTSET =
        CONSTRAINT_PREFIX +
        "c_comp_limit_to_hostset";

    /**
     * The duplicate-entry keys "cdb.DUPLICATE_COMP_VAR" and "cdb.DUPLICATE_COMP_REF" use
     * PACKAGE_PREFIX. They therefore sit outside the "pm.constraint." namespace that the
     * MSG_DBCON_ uniqueness keys above use.
     */
    public static final String MSG_DUPLICATE_COMP_VAR =
        PACKAGE_PREFIX +"DUPLICATE_COMP_VAR";
    public static final String MSG_DUPLICATE_COMP_REF =
        PACKAGE_PREFIX +"DUPLICATE_COMP_REF";
    /**
     * From here to the import keys, the suffixes name operations such as MOVING_ and SAVING_
     * rather than rule breaks. This one resolves to "cdb.MOVING_COMPONENTS".
     */
    public static final String MSG_MOVING_COMPONENTS =
        PACKAGE_PREFIX +"MOVING_COMPONENTS";
    /**
     * Resolves to "cdb.NAME_COLLISION".
     */
    public static final String MSG_NAME_COLLISION =
        PACKAGE_PREFIX +"NAME_COLLISION";
    /**
     * The SAVING_ keys differ only in the object named after the prefix. "cdb.SAVING_COMPONENT",
     * "cdb.SAVING_COMPVARSETTINGS", "cdb.SAVING_COMPTYPEREF" and "cdb.SAVING_SYSTEMSERVICEREF"
     * must each stay unique.
     */
    public static final String MSG_SAVING_COMPONENT =
        PACKAGE_PREFIX +"SAVING_COMPONENT";
    public static final String MSG_SAVING_COMPVARSETTINGS =
        PACKAGE_PREFIX +"SAVING_COMPVARSETTINGS";
    public static final String MSG_SAVING_COMPTYPEREF =
        PACKAGE_PREFIX +"SAVING_COMPTYPEREF";
    public static final String MSG_SAVING_SYSTEMSERVICEREF =
        PACKAGE_PREFIX +"SAVING_SYSTEMSERVICEREF";
    /**
     * Resolves to "cdb.IMPORTING_COMPVARSETTINGS". The next constant only adds "_FROM_HASH" to the
     * suffix, so the two are distinct keys.
     */
    public static final String MSG_IMPORTING_COMPVARSETTINGS =
        PACKAGE_PREFIX +"IMPORTING_COMPVARSETTINGS";
    public static final String MSG_IMPORTING_COMPVARSETTINGS_FROM_HASH =
        PACKAGE_PREFIX +"IMPORTING_COMPVARSETTINGS_FROM_HASH";
    /**
     * Resolves to "cdb.INVALID_IMPORTED_COMPVARSETTINGS".
     */
    public static final String MSG_INVALID_IMPORTED_COMPVARSETTINGS =
        PACKAGE_PREFIX +"INVALID_IMPORTED_COMPVARSETTINGS";


    // Service
    /** Duplicate service reference exception message key */
    public static final String MSG_DBCON_SERVICE_REF_UNIQUE_NAME =
        CONSTRAINT_PREFIX +
        "c_service_ref_unique_name";
    /** Duplicate component within service exception message key */
    public static final String MSG_DBCON_SERVICE_REF_UNIQUE_COMP =
        CONSTRAINT_PREFIX +
        "c_service_ref_unique_comp";

    /**
     * Service-reference validation keys use the "cdb." prefix. This one is
     * "cdb.INVALID_SERVICE_REF_NAME", which differs from the constraint key
     * "pm.constraint.c_service_ref_unique_name" above.
     */
    public static final String MSG_INVALID_SERVICE_REF_NAME =
        PACKAGE_PREFIX +"INVALID_SERVICE_REF_NAME";
    public static final String MSG_INVALID_SERVICE_REF_DESC =
        PACKAGE_PREFIX +"INVALID_SERVICE_REF_DESC";
    /**
     * "INVALID_" and "EMPTY_" variants of the component-reference key are distinct strings. This
     * one is "cdb.INVALID_SERVICE_REF_COMPONENT_REF"; the next is
     * "cdb.EMPTY_SERVICE_REF_COMPONENT_REF".
     */
    public static final String MSG_INVALID_SERVICE_REF_COMPONENT_REF =
        PACKAGE_PREFIX +"INVALID_SERVICE_REF_COMPONENT_REF";
    public static final String MSG_EMPTY_SERVICE_REF_COMPONENT_REF =
        PACKAGE_PREFIX +"EMPTY_SERVICE_REF_COMPONENT_REF";
    /**
     * Resolves to "cdb.SERVICE_REF_NO_SYSTEM_SERVICE".
     */
    public static final String MSG_SERVICE_REF_NO_SYSTEM_SERVICE =
        PACKAGE_PREFIX +"SERVICE_REF_NO_SYSTEM_SERVICE";

    /**
     * Built from CONSTRAINT_PREFIX, so the full key is
     * "pm.constraint.c_comp_type_ref_unique_name". It is the only component-type-reference key
     * outside the "cdb." namespace.
     */
    public static final String MSG_DBCON_COMPONENT_TYPE_REF_UNIQUE_NAME =
        CONSTRAINT_PREFIX +
        "c_comp_type_ref_unique_name";

    /**
     * The component-type-reference keys mirror the service-reference keys above, with
     * COMPONENT_TYPE_REF in place of SERVICE_REF. For example, this one resolves to
     * "cdb.INVALID_COMPONENT_TYPE_REF_NAME".
     */
    public static final String MSG_INVALID_COMPONENT_TYPE_REF_NAME =
        PACKAGE_PREFIX +"INVALID_COMPONENT_TYPE_REF_NAME";
    public static final String MSG_INVALID_COMPONENT_TYPE_REF_DESC =
        PACKAGE_PREFIX +"INVALID_COMPONENT_TYPE_REF_DESC";
    /**
     * The GROUP and ORDER keys resolve to "cdb.INVALID_COMPONENT_TYPE_REF_GROUP" and
     * "cdb.INVALID_COMPONENT_TYPE_REF_ORDER". They have no service-reference counterparts.
     */
    public static final String MSG_INVALID_COMPONENT_TYPE_REF_GROUP =
        PACKAGE_PREFIX +"INVALID_COMPONENT_TYPE_REF_GROUP";
    public static final String MSG_INVALID_COMPONENT_TYPE_REF_ORDER =
        PACKAGE_PREFIX +"INVALID_COMPONENT_TYPE_REF_ORDER";
    public static final String MSG_INVALID_COMPONENT_TYPE_REF_COMPONENT_REF =
        PACKAGE_PREFIX +"INVALID_COMPONENT_TYPE_REF_COMPONENT_REF";
    public static final String MSG_EMPTY_COMPONENT_TYPE_REF_COMPONENT_REF =
        PACKAGE_PREFIX +"EMPTY_COMPONENT_TYPE_REF_COMPONENT_REF";
    /**
     * Resolves to "cdb.INVALID_COMPONENT_TYPE_REF_INDENT_LEVEL".
     */
    public static final String MSG_INVALID_COMPONENT_TYPE_REF_INDENT_LEVEL =
        PACKAGE_PREFIX +"INVALID_COMPONENT_TYPE_REF_INDENT_LEVEL";
    /**
     * Resolves to "cdb.COMPONENT_TYPE_REF_NO_COMPONENT_TYPE", matching
     * "cdb.SERVICE_REF_NO_SYSTEM_SERVICE" in form.
     */
    public static final String MSG_COMPONENT_TYPE_REF_NO_COMPONENT_TYPE =
        PACKAGE_PREFIX +"COMPONENT_TYPE_REF_NO_COMPONENT_TYPE";

    // Semantic Approval Messages
    public static final String MSG_INVALID_COMP_NAME =
        PACKAGE_PREFIX +"INVALID_COMP_NAME";
    /**
     * Resolves to "cdb.INVALID_COMP_PATH". The semantic approval keys continue in "cdb." through
     * the target-reference keys, except for one constraint key further down.
     */
    public static final String MSG_INVALID_COMP_PATH =
        PACKAGE_PREFIX +"INVALID_COMP_PATH";
    public static final String MSG_INVALID_MEMBER_NAME =
        PACKAGE_PREFIX +"INVALID_MEMBER_NAME";
    public static final String MSG_COMP_TYPE_REF_FINAL_COMP =
        PACKAGE_PREFIX +"COMP_TYPE_REF_FINAL_COMP";
    /**
     * The install-path pair covers opposite cases, "cdb.INSTALL_PATH_IN_DERIVED_COMP" and
     * "cdb.NO_INSTALL_PATH_IN_NON_DERIVED_COMP". The install-spec pair below has the same form.
     */
    public static final String MSG_INSTALL_PATH_IN_DERIVED_COMP =
        PACKAGE_PREFIX +"INSTALL_PATH_IN_DERIVED_COMP";
    public static final String MSG_NO_INSTALL_PATH_IN_NON_DERIVED_COMP =
        PACKAGE_PREFIX +"NO_INSTALL_PATH_IN_NON_DERIVED_COMP";
    /**
     * "cdb.INVALID_PLATFORM" and "cdb.UNKNOWN_PLATFORM" are separate keys. The host-set keys that
     * follow split the same way into INVALID_ and UNKNOWN_.
     */
    public static final String MSG_INVALID_PLATFORM =
        PACKAGE_PREFIX +"INVALID_PLATFORM";
    public static final String MSG_UNKNOWN_PLATFORM =
        PACKAGE_PREFIX + "UNKNOWN_PLATFORM";
    public static final String MSG_INVALID_LIMIT_TO_HOST_SET =
        PACKAGE_PREFIX +"INVALID_LIMIT_TO_HOST_SET";
    public static final String MSG_UNKNOWN_LIMIT_TO_HOST_SET =
        PACKAGE_PREFIX +"UNKNOWN_LIMIT_TO_HOST_SET";
    /**
     * The member keys run in pairs with the resource keys below. For example,
     * "cdb.ABSTRACT_MEMBER_NOT_OVERRIDDEN" matches "cdb.ABSTRACT_RSRC_NOT_OVERRIDDEN", and each
     * pair stays two separate keys.
     */
    public static final String MSG_ABSTRACT_MEMBER_NOT_OVERRIDDEN =
        PACKAGE_PREFIX + "ABSTRACT_MEMBER_NOT_OVERRIDDEN";
    public static final String MSG_ABSTRACT_MEMBER_NON_ABSTRACT_COMP =
        PACKAGE_PREFIX + "ABSTRACT_MEMBER_NON_ABSTRACT_COMP";
    public static final String MSG_PRIVATE_ABSTRACT_MEMBER =
        PACKAGE_PREFIX + "PRIVATE_ABSTRACT_MEMBER";
    public static final String MSG_FINAL_MEMBER_OVERRIDDEN =
        PACKAGE_PREFIX + "FINAL_MEMBER_OVERRIDDEN";
    public static final String MSG_OVERRIDE_WITH_MORE_RESTRICTIVE_ACCESS =
        PACKAGE_PREFIX + "OVERRIDE_WITH_MORE_RESTRICTIVE_ACCESS";
    /**
     * Paired opposites: "cdb.NON_EMPTY_ABSTRACT_VAR" here and "cdb.EMPTY_NON_ABSTRACT_VAR" next.
     * The same NON_EMPTY_ABSTRACT / EMPTY_NON_ABSTRACT form repeats for resource and component
     * references.
     */
    public static final String MSG_NON_EMPTY_ABSTRACT_VAR =
        PACKAGE_PREFIX + "NON_EMPTY_ABSTRACT_VAR";
    public static final String MSG_EMPTY_NON_ABSTRACT_VAR =
        PACKAGE_PREFIX + "EMPTY_NON_ABSTRACT_VAR";
    /**
     * Resolves to "cdb.LOCAL_SIMPLE_BASE_COMPOSITE". The next key swaps SIMPLE and COMPOSITE.
     */
    public static final String MSG_LOCAL_SIMPLE_BASE_COMPOSITE =
        PACKAGE_PREFIX + "LOCAL_SIMPLE_BASE_COMPOSITE";
    public static final String MSG_LOCAL_COMPOSITE_BASE_SIMPLE =
        PACKAGE_PREFIX + "LOCAL_COMPOSITE_BASE_SIMPLE";
    public static final String MSG_NON_EMPTY_ABSTRACT_RSRC_REF =
        PACKAGE_PREFIX + "NON_EMPTY_ABSTRACT_RSRC_REF";
    public static final String MSG_EMPTY_NON_ABSTRACT_RSRC_REF =
        PACKAGE_PREFIX + "EMPTY_NON_ABSTRACT_RSRC_REF";
    public static final String MSG_INSTALL_SPEC_IN_DERIVED_COMP =
        PACKAGE_PREFIX + "INSTALL_SPEC_IN_DERIVED_COMP";
    /**
     * Resolves to "cdb.NO_INSTALL_SPEC_IN_ROOT_COMP". It contrasts ROOT with the DERIVED of the
     * key before it.
     */
    public static final String MSG_NO_INSTALL_SPEC_IN_ROOT_COMP =
        PACKAGE_PREFIX + "NO_INSTALL_SPEC_IN_ROOT_COMP";
    public static final String MSG_ABSTRACT_RSRC_NON_ABSTRACT_COMP =
        PACKAGE_PREFIX + "ABSTRACT_RSRC_NON_ABSTRACT_COMP";
    public static final String MSG_FINAL_RSRC_OVERRIDDEN =
        PACKAGE_PREFIX + "FINAL_RSRC_OVERRIDDEN";
    public static final String MSG_ABSTRACT_RSRC_NOT_OVERRIDDEN =
        PACKAGE_PREFIX + "ABSTRACT_RSRC_NOT_OVERRIDDEN";
    /**
     * The component-reference-list keys run to the list-type override key. This one resolves to
     * "cdb.OVERRIDE_COMP_REF_LIST_NON_FINAL".
     */
    public static final String MSG_OVERRIDE_COMP_REF_LIST_NON_FINAL =
        PACKAGE_PREFIX + "OVERRIDE_COMP_REF_LIST_NON_FINAL";
    public static final String MSG_INVALID_COMP_REF_LIST_TYPE =
        PACKAGE_PREFIX + "INVALID_COMP_REF_LIST_TYPE";
    public static final String MSG_FINAL_COMP_REF_LIST_MOD =
        PACKAGE_PREFIX + "FINAL_COMP_REF_LIST_MOD";
    /**
     * The override keys differ in what was overridden: install mode, type or list type. This one
     * is "cdb.INVALID_COMP_REF_INSTALL_MODE_OVERRIDE".
     */
    public static final String MSG_INVALID_COMP_REF_INSTALL_MODE_OVERRIDE =
        PACKAGE_PREFIX + "INVALID_COMP_REF_INSTALL_MODE_OVERRIDE";
    public static final String MSG_INVALID_COMP_REF_TYPE_OVERRIDE =
        PACKAGE_PREFIX + "INVALID_COMP_REF_TYPE_OVERRIDE";
    public static final String MSG_INVALID_COMP_REF_LIST_TYPE_OVERRIDE =
        PACKAGE_PREFIX + "INVALID_COMP_REF_LIST_TYPE_OVERRIDE";
    public static final String MSG_NON_EMPTY_ABSTRACT_COMP_REF =
        PACKAGE_PREFIX + "NON_EMPTY_ABSTRACT_COMP_REF";
    public static final String MSG_EMPTY_NON_ABSTRACT_COMP_REF =
        PACKAGE_PREFIX + "EMPTY_NON_ABSTRACT_COMP_REF";
    /**
     * Resolves to "cdb.NON_PUBLIC_TOPLEVEL_COMP_REF".
     */
    public static final String MSG_NON_PUBLIC_TOPLEVEL_COMP_REF =
        PACKAGE_PREFIX + "NON_PUBLIC_TOPLEVEL_COMP_REF";
    public static final String MSG_INACCESSIBLE_COMP_REF =
        PACKAGE_PREFIX + "INACCESSIBLE_COMP_REF";
    public static final String MSG_ABSTRACT_COMP_REF =
        PACKAGE_PREFIX + "ABSTRACT_COMP_REF";
    public static final String MSG_INCOMPATIBLE_REFERENCED_COMP_TYPE =
        PACKAGE_PREFIX + "INCOMPATIBLE_REFERENCED_COMP_TYPE";
    /**
     * Resolves to "cdb.CIRCULAR_COMP_REF".
     */
    public static final String MSG_CIRCULAR_COMP_REF =
        PACKAGE_PREFIX + "CIRCULAR_COMP_REF";
    /**
     * The four override-argument keys share the "_COMP_REF_OVERRIDE_ARG" tail except the first,
     * "cdb.UNTYPED_COMP_REF_OVERRIDE_ARGS", which ends in the plural ARGS.
     */
    public static final String MSG_UNTYPED_COMP_REF_OVERRIDE_ARGS =
        PACKAGE_PREFIX + "UNTYPED_COMP_REF_OVERRIDE_ARGS";
    public static final String MSG_UNKNOWN_COMP_REF_OVERRIDE_ARG =
        PACKAGE_PREFIX + "UNKNOWN_COMP_REF_OVERRIDE_ARG";
    public static final String MSG_FINAL_COMP_REF_OVERRIDE_ARG =
        PACKAGE_PREFIX + "FINAL_COMP_REF_OVERRIDE_ARG";
    public static final String MSG_INACCESSIBLE_COMP_REF_OVERRIDE_ARG =
        PACKAGE_PREFIX + "INACCESSIBLE_COMP_REF_OVERRIDE_ARG";
    /**
     * The BASE_COMP_REF keys resolve to "cdb.BASE_COMP_REF_INCOMPATIBLE_REFERENCED_COMP" and
     * "cdb.BASE_COMP_REF_INCOMPATIBLE_DECLARED_TYPE". Each is distinct from
     * "cdb.INCOMPATIBLE_REFERENCED_COMP_TYPE" above.
     */
    public static final String MSG_BASE_COMP_REF_INCOMPATIBLE_REFERENCED_COMP =
        PACKAGE_PREFIX + "BASE_COMP_REF_INCOMPATIBLE_REFERENCED_COMP";
    public static final String MSG_BASE_COMP_REF_INCOMPATIBLE_DECLARED_TYPE =
        PACKAGE_PREFIX + "BASE_COMP_REF_INCOMPATIBLE_DECLARED_TYPE";
    /**
     * The INACCESSIBLE_ type keys cover the extends type, the list type and the reference type.
     * This one resolves to "cdb.INACCESSIBLE_EXTENDS_TYPE".
     */
    public static final String MSG_INACCESSIBLE_EXTENDS_TYPE =
        PACKAGE_PREFIX + "INACCESSIBLE_EXTENDS_TYPE";
    public static final String MSG_INACCESSIBLE_COMP_REF_LIST_TYPE =
        PACKAGE_PREFIX + "INACCESSIBLE_COMP_REF_LIST_TYPE";
    public static final String MSG_INACCESSIBLE_COMP_REF_TYPE =
        PACKAGE_PREFIX + "INACCESSIBLE_COMP_REF_TYPE";
    /**
     * The install and uninstall block keys are distinct: "cdb.NO_ACCESSIBLE_INSTALL_BLOCKS" and
     * "cdb.NO_ACCESSIBLE_UNINSTALL_BLOCKS".
     */
    public static final String MSG_NO_ACCESSIBLE_INSTALL_BLOCKS =
        PACKAGE_PREFIX + "NO_ACCESSIBLE_INSTALL_BLOCKS";
    public static final String MSG_NO_ACCESSIBLE_UNINSTALL_BLOCKS =
        PACKAGE_PREFIX + "NO_ACCESSIBLE_UNINSTALL_BLOCKS";
    public static final String MSG_NON_EMPTY_ABSTRACT_BLOCK =
        PACKAGE_PREFIX + "NON_EMPTY_ABSTRACT_BLOCK";
    /**
     * Resolves to "cdb.NEW_REQUIRED_PARAM". This string differs from the compatibility key
     * "cdb.REQUIRED_PARAMETER_ADDED" further down, so each needs its own message text.
     */
    public static final String MSG_NEW_REQUIRED_PARAM =
        PACKAGE_PREFIX + "NEW_REQUIRED_PARAM";
    /**
     * Resolves to "cdb.OPTIONAL_TO_REQUIRED_PARAM". It is separate from
     * "cdb.PARAMETER_CHANGED_FROM_OPTIONAL_TO_REQUIRED" in the compatibility group.
     */
    public static final String MSG_OPTIONAL_TO_REQUIRED_PARAM =
        PACKAGE_PREFIX + "OPTIONAL_TO_REQUIRED_PARAM";
    public static final String MSG_NON_EMPTY_ABSTRACT_SNAPSHOT =
        PACKAGE_PREFIX + "NON_EMPTY_ABSTRACT_SNAPSHOT";
    /**
     * Resolves to "cdb.INVALID_TARGET_REF_OVERRIDE". The nested-targetable key after it uses the
     * same prefix.
     */
    public static final String MSG_INVALID_TARGET_REF_OVERRIDE =
        PACKAGE_PREFIX + "INVALID_TARGET_REF_OVERRIDE";
    public static final String MSG_NESTED_TARGETABLE_REF =
        PACKAGE_PREFIX + "NESTED_TARGETABLE_REF";
    /**
     * Though placed among the "cdb." approval keys, this one uses CONSTRAINT_PREFIX, so its full
     * text is "pm.constraint.c_targetable_comp_host_type".
     */
    public static final String MSG_DBCON_TARGETABLE_COMP_HOST_TYPE =
        CONSTRAINT_PREFIX +
        "c_targetable_comp_host_type";
    /**
     * The keys go back to PACKAGE_PREFIX here: "cdb.UNSUPPORTED_HOSTSET", then
     * "cdb.INVALID_TGTREF_CONNTYPE".
     */
    public static final String MSG_UNSUPPORTED_HOSTSET =
        PACKAGE_PREFIX + "UNSUPPORTED_HOSTSET";
    public static final String MSG_INVALID_TGTREF_CONNTYPE =
        PACKAGE_PREFIX + "INVALID_TGTREF_CONNTYPE";

    // Compatibility checking error messages
    public static final String MSG_COMPONENT_ACCESS_CHANGED =
        PACKAGE_PREFIX + "COMPONENT_ACCESS_CHANGED";
    /**
     * The compatibility block-access keys add a reason to a shared base. This one is
     * "cdb.BLOCK_ACCESS_CHANGED"; the next two append "_BECAME_ACCESSIBLE" and
     * "_MORE_ACCESSIBLE_THAN_DERIVED".
     */
    public static final String MSG_BLOCK_ACCESS_CHANGED =
        PACKAGE_PREFIX + "BLOCK_ACCESS_CHANGED";
    public static final String MSG_BLOCK_ACCESS_CHANGED_BECAME_ACCESSIBLE =
        PACKAGE_PREFIX + "BLOCK_ACCESS_CHANGED_BECAME_ACCESSIBLE";
    /**
     * The declaration is split over several lines, but the key is still one string,
     * "cdb.BLOCK_ACCESS_CHANGED_MORE_ACCESSIBLE_THAN_DERIVED".
     */
    public static final String
        MSG_BLOCK_ACCESS_CHANGED_MORE_ACCESSIBLE_THAN_DERIVED =
        PACKAGE_PREFIX +
        "BLOCK_ACCESS_CHANGED_MORE_ACCESSIBLE_THAN_DERIVED";
    /**
     * The variable-access keys repeat the block-access form with VAR. They resolve to
     * "cdb.VAR_ACCESS_CHANGED" and its two suffixed variants.
     */
    public static final String MSG_VAR_ACCESS_CHANGED =
        PACKAGE_PREFIX + "VAR_ACCESS_CHANGED";
    public static final String MSG_VAR_ACCESS_CHANGED_BECAME_ACCESSIBLE =
        PACKAGE_PREFIX + "VAR_ACCESS_CHANGED_BECAME_ACCESSIBLE";
    public static final String MSG_VAR_ACCESS_CHANGED_MORE_ACCESSIBLE_THAN_DERIVED =
        PACKAGE_PREFIX +
        "VAR_ACCESS_CHANGED_MORE_ACCESSIBLE_THAN_DERIVED";
    /**
     * Resolves to "cdb.VAR_ORDER_CHANGED".
     */
    public static final String MSG_VAR_ORDER_CHANGED =
        PACKAGE_PREFIX + "VAR_ORDER_CHANGED";
    public static final String MSG_AUTHOR_CHANGED =
        PACKAGE_PREFIX + "AUTHOR_CHANGED";
    /**
     * The block-addition keys depend on the added block's modifiers. This one is
     * "cdb.NON_PRIVATE_BLOCK_ADDED", followed by the FINAL, INVALID_ACCESS and ABSTRACT variants.
     */
    public static final String MSG_NON_PRIVATE_BLOCK_ADDED =
        PACKAGE_PREFIX + "NON_PRIVATE_BLOCK_ADDED";
    public static final String MSG_FINAL_BLOCK_ADDED =
        PACKAGE_PREFIX + "FINAL_BLOCK_ADDED";
    public static final String MSG_BLOCK_ADDED_WITH_INVALID_ACCESS =
        PACKAGE_PREFIX + "BLOCK_ADDED_WITH_INVALID_ACCESS";
    public static final String MSG_ABSTRACT_BLOCK_ADDED =
        PACKAGE_PREFIX + "ABSTRACT_BLOCK_ADDED";
    public static final String MSG_COMPONENT_NAME_CHANGED =
        PACKAGE_PREFIX + "COMPONENT_NAME_CHANGED";
    public static final String MSG_COMPONENT_REFERENCE_ADDED =
        PACKAGE_PREFIX + "COMPONENT_REFERENCE_ADDED";
    /**
     * Resolves to "cdb.ABSTRACT_COMPONENT_REF_ADDED". It is a separate key from
     * "cdb.COMPONENT_REFERENCE_ADDED" above.
     */
    public static final String MSG_ABSTRACT_COMPONENT_REF_ADDED =
        PACKAGE_PREFIX + "ABSTRACT_COMPONENT_REF_ADDED";
    /**
     * Resolves to "cdb.COMPONENT_REFERENCE_REMOVED_OR_RENAMED". One key covers both removal and
     * renaming.
     */
    public static final String
        MSG_COMPONENT_REFERENCE_REMOVED_OR_RENAMED =
        PACKAGE_PREFIX + "COMPONENT_REFERENCE_REMOVED_OR_RENAMED";
    public static final String MSG_DESCRIPTION_CHANGED =
        PACKAGE_PREFIX + "DESCRIPTION_CHANGED";
    public static final String MSG_EXTENDS_TYPE_CHANGED =
        PACKAGE_PREFIX + "EXTENDS_TYPE_CHANGED";
    public static final String MSG_FINAL_DEFAULT_VALUE_CHANGED =
        PACKAGE_PREFIX + "FINAL_DEFAULT_VALUE_CHANGED";
    /**
     * The key text is "cdb.RETURNS_CHANGED", not the field name's "RETURNS_ATTR_CHANGED". Any
     * message text for it must be stored under the string.
     */
    public static final String MSG_RETURNS_ATTR_CHANGED =
        PACKAGE_PREFIX + "RETURNS_CHANGED";
    public static final String MSG_HOST_SET_CHANGED =
        PACKAGE_PREFIX + "HOST_SET_CHANGED";
    public static final String MSG_INSTALL_MODE_CHANGED =
        PACKAGE_PREFIX + "INSTALL_MODE_CHANGED";
    public static final String MSG_LABEL_CHANGED =
        PACKAGE_PREFIX + "LABEL_CHANGED";
    /**
     * The MODIFIER_CHANGED keys each name the changed item: component, component reference,
     * reference list, resource, block or variable. This one is "cdb.COMPONENT_MODIFIER_CHANGED".
     */
    public static final String MSG_COMPONENT_MODIFIER_CHANGED =
        PACKAGE_PREFIX + "COMPONENT_MODIFIER_CHANGED";
    public static final String MSG_COMPONENT_REF_MODIFIER_CHANGED =
        PACKAGE_PREFIX + "COMPONENT_REF_MODIFIER_CHANGED";
    public static final String MSG_COMPONENT_REF_LIST_MODIFIER_CHANGED =
        PACKAGE_PREFIX + "COMPONENT_REF_LIST_MODIFIER_CHANGED";
    public static final String MSG_RESOURCE_MODIFIER_CHANGED =
        PACKAGE_PREFIX + "RESOURCE_MODIFIER_CHANGED";
    public static final String MSG_BLOCK_MODIFIER_CHANGED =
        PACKAGE_PREFIX + "BLOCK_MODIFIER_CHANGED";
    public static final String MSG_VAR_MODIFIER_CHANGED =
        PACKAGE_PREFIX + "VAR_MODIFIER_CHANGED";
    /**
     * Resolves to "cdb.NEW_EXTENDS_TYPE_MISSING". It is paired with "cdb.OLD_EXTENDS_TYPE_MISSING"
     * below.
     */
    public static final String MSG_NEW_EXTENDS_TYPE_MISSING =
        PACKAGE_PREFIX + "NEW_EXTENDS_TYPE_MISSING";
    public static final String
        MSG_NEW_EXTENDS_TYPE_NOT_INSTANCE_OF_OLD =
        PACKAGE_PREFIX +
        "NEW_EXTENDS_TYPE_NOT_INSTANCE_OF_OLD";
    /**
     * The platform keys resolve to "cdb.NEW_PLATFORM_MORE_SPECIFIC_THAN_OLD" and
     * "cdb.NEW_PLATFORM_UNRELATED_TO_OLD".
     */
    public static final String MSG_NEW_PLATFORM_MORE_SPECIFIC_THAN_OLD =
        PACKAGE_PREFIX +
        "NEW_PLATFORM_MORE_SPECIFIC_THAN_OLD";
    public static final String MSG_NEW_PLATFORM_UNRELATED_TO_OLD =
        PACKAGE_PREFIX +
        "NEW_PLATFORM_UNRELATED_TO_OLD";
    public static final String MSG_NON_PRIVATE_VARIABLE_REMOVED =
        PACKAGE_PREFIX + "NON_PRIVATE_VARIABLE_REMOVED";
    public static final String MSG_NON_PRIVATE_BLOCK_REMOVED =
        PACKAGE_PREFIX + "NON_PRIVATE_BLOCK_REMOVED";
    public static final String MSG_OLD_EXTENDS_TYPE_MISSING =
        PACKAGE_PREFIX + "OLD_EXTENDS_TYPE_MISSING";
    /**
     * This key and the next differ only by the "_DERIVED" ending:
     * "cdb.PARAMETER_CHANGED_FROM_OPTIONAL_TO_REQUIRED" and
     * "cdb.PARAMETER_CHANGED_FROM_OPTIONAL_TO_REQUIRED_DERIVED".
     */
    public static final String
        MSG_PARAMETER_CHANGED_FROM_OPTIONAL_TO_REQUIRED =
        PACKAGE_PREFIX + "PARAMETER_CHANGED_FROM_OPTIONAL_TO_REQUIRED";
    public static final String
        MSG_PARAMETER_CHANGED_FROM_OPTIONAL_TO_REQUIRED_DERIVED =
        PACKAGE_PREFIX + "PARAMETER_CHANGED_FROM_OPTIONAL_TO_REQUIRED_DERIVED";

    public static final String MSG_PATH_CHANGED =
        PACKAGE_PREFIX + "PATH_CHANGED";
    /**
     * Resolves to "cdb.REQUIRED_PARAMETER_ADDED". The "_DERIVED" variant follows the same form as
     * the optional-to-required pair above.
     */
    public static final String MSG_REQUIRED_PARAMETER_ADDED =
        PACKAGE_PREFIX + "REQUIRED_PARAMETER_ADDED";
    public static final String
        MSG_REQUIRED_PARAMETER_ADDED_DERIVED =
        PACKAGE_PREFIX + "REQUIRED_PARAMETER_ADDED_DERIVED";
    /**
     * The resource keys from here cover addition, removal and changes to install group, name,
     * path, user, resource name and version. This one is "cdb.RESOURCE_ADDED".
     */
    public static final String MSG_RESOURCE_ADDED =
        PACKAGE_PREFIX + "RESOURCE_ADDED";
    public static final String MSG_RESOURCE_INSTALL_GROUP_CHANGED =
        PACKAGE_PREFIX + "RESOURCE_INSTALL_GROUP_CHANGED";
    public static final String MSG_RESOURCE_INSTALL_NAME_CHANGED =
        PACKAGE_PREFIX + "RESOURCE_INSTALL_NAME_CHANGED";
    public static final String MSG_RESOURCE_INSTALL_PATH_CHANGED =
        PACKAGE_PREFIX + "RESOURCE_INSTALL_PATH_CHANGED";
    public static final String MSG_RESOURCE_INSTALL_USER_CHANGED =
        PACKAGE_PREFIX + "RESOURCE_INSTALL_USER_CHANGED";
    public static final String MSG_RESOURCE_NAME_CHANGED =
        PACKAGE_PREFIX + "RESOURCE_NAME_CHANGED";
    public static final String MSG_RESOURCE_REMOVED =
        PACKAGE_PREFIX + "RESOURCE_REMOVED";
    public static final String MSG_RESOURCE_VERSION_CHANGED =
        PACKAGE_PREFIX + "RESOURCE_VERSION_CHANGED";
    public static final String MSG_SOFTWARE_VENDOR_CHANGED =
        PACKAGE_PREFIX + "SOFTWARE_VENDOR_CHANGED";
    /**
     * Resolves to "cdb.VARIABLE_ADDED". The abstract variant follows, matching the block and
     * component-reference ABSTRACT_..._ADDED keys.
     */
    public static final String MSG_VARIABLE_ADDED =
        PACKAGE_PREFIX + "VARIABLE_ADDED";
    public static final String MSG_ABSTRACT_VARIABLE_ADDED =
        PACKAGE_PREFIX + "ABSTRACT_VARIABLE_ADDED";
    /**
     * The argument keys resolve to "cdb.ARGUMENT_ADDED", "cdb.ARGUMENT_REMOVED" and
     * "cdb.ARGUMENT_CHANGED".
     */
    public static final String MSG_ARGUMENT_ADDED =
        PACKAGE_PREFIX + "ARGUMENT_ADDED";
    public static final String MSG_ARGUMENT_REMOVED =
        PACKAGE_PREFIX + "ARGUMENT_REMOVED";
    public static final String MSG_ARGUMENT_CHANGED =
        PACKAGE_PREFIX + "ARGUMENT_CHANGED";
    /**
     * The two simple/non-simple keys mirror each other. This one resolves to
     * "cdb.COMPONENT_CHANGED_FROM_SIMPLE_TO_NON_SIMPLE".
     */
    public static final String
        MSG_COMPONENT_CHANGED_FROM_SIMPLE_TO_NON_SIMPLE =
        PACKAGE_PREFIX +
        "COMPONENT_CHANGED_FROM_SIMPLE_TO_NON_SIMPLE";
    public static final String
        MSG_COMPONENT_CHANGED_FROM_NON_SIMPLE_TO_SIMPLE =
        PACKAGE_PREFIX +
        "COMPONENT_CHANGED_FROM_NON_SIMPLE_TO_SIMPLE";
    public static final String MSG_NESTED_COMPONENT_CHANGED =
        PACKAGE_PREFIX + "NESTED_COMPONENT_CHANGED";
    /**
     * Resolves to "cdb.CANNOT_DELETE_INSTALLED_COMPONENT".
     */
    public static final String MSG_CANNOT_DELETE_INSTALLED_COMPONENT =
        PACKAGE_PREFIX +
        "CANNOT_DELETE_INSTALLED_COMPONENT";

    /**
     * The target-reference keys cover removal, addition, type change, and agent removal or
     * addition. This one resolves to "cdb.TARGET_REF_REMOVED".
     */
    public static final String MSG_TARGET_REF_REMOVED =
        PACKAGE_PREFIX +
        "TARGET_REF_REMOVED";
    public static final String MSG_TARGET_REF_ADDED =
        PACKAGE_PREFIX + "TARGET_REF_ADDED";
    public static final String MSG_TARGET_REF_TYPE_CHANGED =
        PACKAGE_PREFIX + "TARGET_REF_TYPE_CHANGED";
    public static final String MSG_TARGET_REF_AGENT_REMOVED =
        PACKAGE_PREFIX +
        "TARGET_REF_AGENT_REMOVED";
    public static final String MSG_TARGET_REF_AGENT_ADDED =
        PACKAGE_PREFIX + "TARGET_REF_AGENT_ADDED";
    /**
     * The key text is "cdb.REQUIRES_STEPS_FOR_RETURNS", with REQUIRES rather than the field name's
     * REQUIRED.
     */
    public static final String MSG_REQUIRED_STEPS_FOR_RETURNS =
        PACKAGE_PREFIX + "REQUIRES_STEPS_FOR_RETURNS";
    /**
     * Resolves to "cdb.SHOULD_RETURN_VALUE".
     */
    public static final String MSG_SHOULD_RETURN_VALUE =
        PACKAGE_PREFIX + "SHOULD_RETURN_VALUE";
}
