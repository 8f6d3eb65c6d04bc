/*
 * Decides which kinds of token may appear in a given validation setting. Each checkPermitted
 * overload handles one token type. The base class accepts every type by returning silently, while
 * None rejects every type by throwing ConfigGenException.notPermitted. Each shared constant is
 * either a ValidationContext that forbids a few types or a None that allows a few, so each works
 * as a fixed deny list or allow list. Instances hold no fields, so the constants can be shared
 * freely.
 */
package com.ellebex.rolloutexpress.config;

class ValidationContext {

    /**
     * Rejects every token type by default. Subclasses of None re-open single types by overriding
     * that overload with an empty body, which is how PLAN_PARAM_CTX, CONFIG_VALIDATION_CTX and
     * COMPOSITE_PLAN_VAR_CTX build their allow lists.
     */
    static class None extends ValidationContext {
        public void checkPermitted(DefaultComponentToken t)
            throws ConfigGenException {
            throw ConfigGenException.notPermitted(t);
        }

        public void checkPermitted(DependeeComponentToken t)
            throws ConfigGenException {
            throw ConfigGenException.notPermitted(t);
        }

        public void checkPermitted(HostVarToken t)
            throws ConfigGenException {
            throw ConfigGenException.notPermitted(t);
        }

        public void checkPermitted(InstalledComponentToken t)
            throws ConfigGenException {
            throw ConfigGenException.notPermitted(t);
        }

        public void checkPermitted(InstalledComponentVarToken t)
            throws ConfigGenException {
            throw ConfigGenException.notPermitted(t);
        }

        public void checkPermitted(NestedRefComponentToken t)
            throws ConfigGenException {
            throw ConfigGenException.notPermitted(t);
        }

        public void checkPermitted(SessionVarToken t)
            throws ConfigGenException {
            throw ConfigGenException.notPermitted(t);
        }

        public void checkPermitted(SimpleVarToken t)
            throws ConfigGenException {
            throw ConfigGenException.notPermitted(t);
        }

        public void checkPermitted(SystemServiceComponentToken t)
            throws ConfigGenException {
            throw ConfigGenException.notPermitted(t);
        }

        public void checkPermitted(SystemTypeComponentToken t)
            throws ConfigGenException {
            throw ConfigGenException.notPermitted(t);
        }

        public void checkPermitted(TopLevelRefComponentToken t)
            throws ConfigGenException {
            throw ConfigGenException.notPermitted(t);
        }

        public void checkPermitted(ContainerComponentToken t)
            throws ConfigGenException {
            throw ConfigGenException.notPermitted(t);
        }

        public void checkPermitted(TargetableComponentToken t)
            throws ConfigGenException {
            throw ConfigGenException.notPermitted(t);
        }
    }

    /**
     * The base overloads are empty, so a context permits a token unless a subclass overrides that
     * token's overload to throw. BLOCK_VAR_CTX uses these bodies unchanged.
     */
    public void checkPermitted(DefaultComponentToken t)
        throws ConfigGenException {}

    public void checkPermitted(DependeeComponentToken t)
        throws ConfigGenException {}

    public void checkPermitted(HostVarToken t)
        throws ConfigGenException {}

    public void checkPermitted(InstalledComponentVarToken t)
        throws ConfigGenException {}

    public void checkPermitted(NestedRefComponentToken t)
        throws ConfigGenException {}

    public void checkPermitted(SessionVarToken t)
        throws ConfigGenException {}

    public void checkPermitted(SimpleVarToken t)
        throws ConfigGenException {}

    public void checkPermitted(SystemServiceComponentToken t)
        throws ConfigGenException {}

    public void checkPermitted(SystemTypeComponentToken t)
        throws ConfigGenException {}

    public void checkPermitted(TopLevelRefComponentToken t)
        throws ConfigGenException {}

    public void checkPermitted(ContainerComponentToken t)
        throws ConfigGenException {}

    public void checkPermitted(TargetableComponentToken t)
        throws ConfigGenException {}

    /**
     * Deny list that permits every token type except nested-reference and dependee component
     * tokens.
     */
    public static final ValidationContext COMP_VAR_CTX =
    new ValidationContext() {
        public void checkPermitted(NestedRefComponentToken t)
            throws ConfigGenException {
            throw ConfigGenException.notPermitted(t);
        }

        public void checkPermitted(DependeeComponentToken t)
            throws ConfigGenException {
            throw ConfigGenException.notPermitted(t);
        }
    };

    /**
     * Allow list built on None: only session variables pass, so for example a SimpleVarToken in a
     * plan parameter throws.
     */
    public static final ValidationContext PLAN_PARAM_CTX =
    new None() {
        // The throws clause is left off; an override may declare fewer checked exceptions, and
        // this body throws nothing.
        public void checkPermitted(SessionVarToken t) {}
    };

    /**
     * Deny list of four component token kinds: nested ref, top-level ref, dependee and container.
     * Variable tokens and the other component tokens pass.
     */
    public static final ValidationContext SIMPLE_PLAN_VAR_CTX =
    new ValidationContext() {
        public void checkPermitted(NestedRefComponentToken t)
            throws ConfigGenException {
            throw ConfigGenException.notPermitted(t);
        }

        public void checkPermitted(TopLevelRefComponentToken t)
            throws ConfigGenException {
            throw ConfigGenException.notPermitted(t);
        }

        public void checkPermitted(DependeeComponentToken t)
            throws ConfigGenException {
            throw ConfigGenException.notPermitted(t);
        }

        public void checkPermitted(ContainerComponentToken t)
            throws ConfigGenException {
            throw ConfigGenException.notPermitted(t);
        }
    };

    /**
     * Allow list where only simple variables pass. Session, host and component tokens all throw.
     */
    public static final ValidationContext CONFIG_VALIDATION_CTX =
    new None() {
        public void checkPermitted(SimpleVarToken t) {}
    };

    /**
     * Allow list where session and simple variables pass. Every other overload, such as those for
     * host variables and component tokens, still throws from None.
     */
    public static final ValidationContext COMPOSITE_PLAN_VAR_CTX =
    new None() {
        public void checkPermitted(SessionVarToken t) {}

        public void checkPermitted(SimpleVarToken t) {}
    };

    /**
     * A plain base instance with no overrides, so every token type is permitted.
     */
    public static final ValidationContext BLOCK_VAR_CTX =
    new ValidationContext();
}
