package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;

import java.io.IOException;

/**
 *
 * A SessionVarToken instance records an occurrence of 
 * a session var token in a configuration template.
 *
 */
 
class SessionVarToken extends Token {

    /**
     * The name of the session var referenced by this token.
     */
    private String mVarName;

    /**
     * Create a SessionVarToken for the given session var name.
     *
     * @param varName The name of the session var referenced by this token.
     */
    public SessionVarToken(String varName) {
        mVarName = varName;
    }

    /**
     * Get the name of the session var referenced by this token.
     *
     * @return The name of the session var referenced by this token.
     */
    public String getVarName() {
        return mVarName;
    }

    String resolveLocal(ConfigGenerator generator,
                        ConfigGenerator callbackScope, 
                        Caller caller) 
        throws ConfigGenException, IOException {
        // Passes itself to the generator's resolveLocal overload that takes a SessionVarToken.
        return generator.resolveLocal(this, callbackScope, caller);
    }

    public void validate(VariableSettingsSource vars,
                         ValidationContext ctx, 
                         Caller container) 
        throws ConfigGenException {
        // Unlike SimpleVarToken, nothing is checked against vars here. An undefined session var is
        // reported only when it is resolved.
        ctx.checkPermitted(this);
    }
    
    void toStringBuffer(StringBuffer buf) {
        // Renders as, for example, :[session:dbPassword].
        buf.append(":[");
        buf.append("session");
        buf.append(":");
        buf.append(getVarName());
        buf.append("]");
    }


    Token cloneForTransform() {
        // The token has no nested tokens and is never mutated, so transforms can share this
        // instance.
        return this;
    }

}
