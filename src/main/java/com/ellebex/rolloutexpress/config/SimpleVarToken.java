package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;

import java.io.IOException;

/**
 * A SimpleVarToken instance records an occurrence of 
 * a simple var token in a configuration template.
 *
 */
 
class SimpleVarToken extends Token {

    /**
     * The name of the simple var referenced by this token.
     */
    private String mVarName;

    /**
     * Create a SimpleVarToken for the given simple var name.
     *
     * @param varName The name of the simple var referenced by this 
     * token.
     */
    public SimpleVarToken(String varName) {
        mVarName = varName;
    }

    /**
     * Get the name of the simple var referenced by this token.
     *
     * @return The name of the simple var referenced by this token.
     */
    public String getVarName() {
        return mVarName;
    }

    String resolveLocal(ConfigGenerator generator,
                        ConfigGenerator callbackScope, 
                        Caller caller) 
        throws ConfigGenException, IOException {
        return generator.resolveLocal(this, callbackScope, caller);
    }

    public void validate(VariableSettingsSource vars,
                         ValidationContext ctx, 
                         Caller container) 
        throws ConfigGenException {
        ctx.checkPermitted(this);
        // Permission is checked first. An undefined name then fails using the token's text, for
        // example :[port].
        if (!vars.containsVarValue(getVarName())) {
            throw ConfigGenException.undefinedVar(toString());
        }
    }

    void toStringBuffer(StringBuffer buf) {
        // Renders as :[NAME], for example :[port].
        buf.append(":[");
        buf.append(getVarName());
        buf.append("]");
    }

    Token cloneForTransform() {
        // Shared for transforms, since nothing but mapNames changes this token.
        return this;
    }

    Token cloneForMapNames() {
        // mapNames rewrites mVarName, so it needs a real copy; sharing here would rename the
        // original token too.
        return super.cloneForTransform();
    }

    public Token mapNames(NameMapper mapper) {
        SimpleVarToken result = (SimpleVarToken)super.mapNames(mapper);

        // Only the copy is renamed; this token keeps its original name.
        result.mVarName = mapper.getNameMap().mapSimpleCompVar(getVarName());

        return result;
    }
}
