/*
 * Represents a host variable reference as a variable name plus an optional host redirect.
 * Validation checks that the token is permitted in the context and then validates the redirect,
 * while resolution hands the token back to the generator's resolveLocal. Transform and visitor
 * passes run the base Token handling and then recurse into the redirect. Name mapping rewrites the
 * variable name through the name map's host-variable mapping. A separator variant holds a single
 * character as its name with a root redirect and prints without the target prefix.
 */
package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;

import java.io.IOException;

/**
 * A {@link Token} representing a host variable reference.
 */

class HostVarToken extends Token {

  /**
   * Set only by the char constructor; when true, toStringBuffer leaves out the "target" prefix and
   * the redirect text.
   */
  private boolean    mIsSeparatorToken = false;

  private String     mVarName;

  private HostRedirectData mTargetRedirect;

  public HostVarToken(String varName, HostRedirectData targetRedirect) {
    mVarName = varName;
    mTargetRedirect = targetRedirect;
  }

  public HostVarToken(char separatorChar) {
    // The separator character becomes the variable name, so '/' gives "/", and the redirect is a
    // fresh one built from null and marked as root.
    this(String.valueOf(separatorChar), getRootRedirect());
    mIsSeparatorToken = true;
  }

  private static HostRedirectData getRootRedirect() {
    HostRedirectData hostRedirect = new HostRedirectData(null);
    hostRedirect.setRootRedirect(true);
    return hostRedirect;
  }

  public String getVarName() {
    return mVarName;
  }

  public HostRedirectData getTargetRedirect() {
    return mTargetRedirect;
  }

  public void validate(VariableSettingsSource vars, ValidationContext ctx,
                       Caller container)
    throws ConfigGenException {

    ctx.checkPermitted(this);

    // A null redirect has nothing to validate beyond the permission check.
    if (getTargetRedirect() != null) {
      getTargetRedirect().validate(vars, ctx, container);
    }
  }

    /**
     * Delegates the local resolve to the given generator.
     */
  String resolveLocal(ConfigGenerator generator,
                      ConfigGenerator callbackScope,
                      Caller          caller)
       throws ConfigGenException, java.io.IOException {

    return generator.resolveLocal(this, callbackScope, caller);
  }

  /**
   * A normal token prints as ":[target<redirect>:name]"; a separator prints only ":[name]", for
   * example ":[/]".
   */
  void toStringBuffer(StringBuffer buf) {
    buf.append(":[");
    if (mIsSeparatorToken == false) {
      buf.append("target");
      InstalledComponentToken.redirectToStrBuf(mTargetRedirect, buf);
      buf.append(":");
    }
    buf.append(getVarName());
    buf.append("]");
  }

  protected Token accept(TokenTransformer t) throws Exception {
    HostVarToken result = (HostVarToken)super.accept(t);

    // The base accept gives back the result token; its redirect is then replaced with the
    // transformer's version.
    result.mTargetRedirect = t.transform(result.getTargetRedirect());

    return result;
  }

  protected void accept(TokenVisitor v) throws Exception {
    super.accept(v);

    v.visit(getTargetRedirect());
  }

  Token cloneForTransform() {
    // With no redirect, accept has nothing to replace, and this instance is returned rather than a
    // copy.
    if (getTargetRedirect() == null) {
      return this;
    } else {
      return super.cloneForTransform();
    }
  }

  public Token mapNames(NameMapper mapper) {
    HostVarToken result = (HostVarToken)super.mapNames(mapper);

    // The name is read from this token and written to the result, which the base mapNames returns.
    result.mVarName = mapper.getNameMap().mapHostVar(mVarName);

    return result;
  }

  /**
   * Unlike cloneForTransform, this always makes a copy, even with no redirect, because mapNames
   * writes a new name onto its result.
   */
  Token cloneForMapNames() {
    return super.cloneForTransform();
  }
}
