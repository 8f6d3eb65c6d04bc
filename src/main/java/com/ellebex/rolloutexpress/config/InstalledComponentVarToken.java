/*
 * Represents a component variable reference as an ordered chain of installed-component tokens
 * followed by a variable name. Validation walks the chain and marks only the first token as
 * primary, and resolution is handed to the generator. Transform passes rebuild the chain from
 * transformed tokens, visitor passes visit each token in order, and name mapping rewrites the
 * variable name through the component-variable mapping.
 */
package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A {@link Token} representing a component variable reference.
 */

class InstalledComponentVarToken extends Token {

  private List     mInstCompTokenList;

  private String   mVarName;

  public InstalledComponentVarToken(List      instCompTokenList,
                                    String    varName) {
    // The stored list is an unmodifiable view, so it still reflects later changes the caller makes
    // to the list passed in.
    mInstCompTokenList   = Collections.unmodifiableList(instCompTokenList);
    mVarName             = varName;
  }

  public Iterator getInstalledComponentTokenList() {
    return mInstCompTokenList.iterator();
  }

  public String getVarName() {
    return mVarName;
  }

  String resolveLocal(ConfigGenerator generator,
                      ConfigGenerator callbackScope,
                      Caller          caller)
    throws ConfigGenException, java.io.IOException {
    return generator.resolveLocal(this, callbackScope, caller);
  }

  /**
   * Each chain token is followed by ":", so tokens A and B with name v give ":[A:B:v]", and an
   * empty chain gives ":[v]".
   */
  void toStringBuffer(StringBuffer buf) {
    buf.append(":[");
    for (Iterator instCompTokens = getInstalledComponentTokenList();
         instCompTokens.hasNext();) {

      InstalledComponentToken ict =
        (InstalledComponentToken)instCompTokens.next();

      ict.toStringBuffer(buf);
      buf.append(":");
    }

    buf.append(getVarName());
    buf.append("]");
  }

  public void validate(VariableSettingsSource vars,
                       ValidationContext ctx,
                       Caller container)
    throws ConfigGenException {

    ctx.checkPermitted(this);

    // Only the first token in the chain is validated as primary; every later token is validated as
    // secondary.
    boolean isPrimary = true;
    for (Iterator instCompTokens = getInstalledComponentTokenList();
          instCompTokens.hasNext();) {

      InstalledComponentToken ict =
        (InstalledComponentToken)instCompTokens.next();
      ict.validate(vars, isPrimary, ctx, container);
      isPrimary = false;
    }
  }

  protected Token accept(TokenTransformer t) throws Exception {
    InstalledComponentVarToken result =
      (InstalledComponentVarToken)super.accept(t);

    Iterator iter = result.getInstalledComponentTokenList();
    // A new list is built so that the result does not share the original token's chain, and it is
    // wrapped again as unmodifiable.
    ArrayList tokens = new ArrayList();
    while (iter.hasNext()) {
      InstalledComponentToken ict =
        (InstalledComponentToken)iter.next();

      tokens.add(t.transform(ict));
    }

    result.mInstCompTokenList = Collections.unmodifiableList(tokens);

    return result;
  }

  protected void accept(TokenVisitor v) throws Exception {
    super.accept(v);

    Iterator iter = getInstalledComponentTokenList();
    while (iter.hasNext()) {
      InstalledComponentToken ict =
        (InstalledComponentToken)iter.next();

      v.visit(ict);
    }
  }

  public Token mapNames(NameMapper mapper) {
    InstalledComponentVarToken result =
      (InstalledComponentVarToken)super.mapNames(mapper);

    // The name is read from this token and written to the result returned by the base mapNames.
    result.mVarName = mapper.getNameMap().mapCompVar(mVarName);

    return result;
  }
}
