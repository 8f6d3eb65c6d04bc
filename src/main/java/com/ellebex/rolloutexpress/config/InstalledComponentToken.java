/*
 * Base for tokens that resolve to an installed target, and a registry that builds them by name
 * from a reader. A static initializer stores each subclass's (NestedConfigTemplate, Reader)
 * constructor in a primary or secondary map, keyed by that class's TOKEN_NAME. readPrimary and
 * readSecondary look up a name and invoke the stored constructor. Subclasses supply getTarget,
 * validate and toStringBuffer. Shared helpers check the caller, wrap the context for a host
 * redirect, and format redirects and install paths, while the transform, visitor and name-mapping
 * hooks default to cloning or doing nothing.
 */
package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledTarget;
import com.ellebex.util.reflect.ConstructorUtil;
import com.ellebex.util.reflect.FieldUtil;
import com.ellebex.util.string.Replace;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * The base class of all the tokens that resolve to an {@link InstalledTarget}.
 */

abstract class InstalledComponentToken
  implements Cloneable {

    /**
     * Maps a TOKEN_NAME string to its Constructor; both maps are filled only in the static
     * initializer and afterwards only read.
     */
    private static final HashMap PRIMARY_TOKENS = new HashMap();
    private static final HashMap SECONDARY_TOKENS = new HashMap();

    /**
     * Works as long as all the tokens can be created simply by
     * constructing them with two parameters: a parent {@link NestedConfigTemplate},
     * and a {@link Reader}.
     */
    public static InstalledComponentToken readPrimary(String name, NestedConfigTemplate nt, Reader r) throws ConfigGenException, IOException {
        return read(PRIMARY_TOKENS, name, nt, r);
    }

    public static InstalledComponentToken readSecondary(String name, NestedConfigTemplate nt, Reader r) throws ConfigGenException, IOException {
        return read(SECONDARY_TOKENS, name, nt, r);
    }

    private static InstalledComponentToken read(HashMap tokenMap, String name, NestedConfigTemplate nt, Reader r)
        throws ConfigGenException, IOException
    {
        // An unregistered name returns null rather than throwing, so callers must handle a null
        // token.
        Constructor cons = (Constructor) tokenMap.get(name);
        if (cons == null) return null;
        try {
            return (InstalledComponentToken) ConstructorUtil.createObject(cons, nt, r);
        } catch (ConfigGenException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            // ConfigGenException and IOException pass through unchanged above; any other exception
            // from creating the object is wrapped so that callers only see the two declared types.
            throw new ConfigGenException(ex);
        }
    }


    // token constructors may not be accessible, so we setAccessible(true)
    // to let read() invoke them
    private static void register(HashMap tokenMap, Class cls) {
        // The key comes from each class's static TOKEN_NAME field, made accessible so a private
        // field can be read. Registering a second class with the same name in one map replaces the
        // earlier entry.
        Field nameField = FieldUtil.findField(cls, "TOKEN_NAME");
        nameField.setAccessible(true);
        String name = (String) FieldUtil.getStatic(nameField);
        Constructor cons = ConstructorUtil.findConstructor(cls,
            NestedConfigTemplate.class,
                          Reader.class);
        // This runs inside the static initializer, so a class without the two-argument constructor
        // makes initialization of this class fail.
        if (cons == null) throw new IllegalArgumentException("not a token class");
        cons.setAccessible(true);
        tokenMap.put(name, cons);
    }

    static {
        // All eight classes are primary tokens.
        register(PRIMARY_TOKENS,
            DefaultComponentToken.class);
        register(PRIMARY_TOKENS,
            SystemTypeComponentToken.class);
        register(PRIMARY_TOKENS,
            SystemServiceComponentToken.class);
        register(PRIMARY_TOKENS,
            NestedRefComponentToken.class);
        register(PRIMARY_TOKENS,
            TopLevelRefComponentToken.class);
        register(PRIMARY_TOKENS,
            DependeeComponentToken.class);
        register(PRIMARY_TOKENS,
            ContainerComponentToken.class);
        register(PRIMARY_TOKENS,
            TargetableComponentToken.class);

        // Only these four classes go into the secondary map as well, so readSecondary recognises
        // only their names.
        register(SECONDARY_TOKENS,
            NestedRefComponentToken.class);
        register(SECONDARY_TOKENS,
            TopLevelRefComponentToken.class);
        register(SECONDARY_TOKENS,
            DependeeComponentToken.class);
        register(SECONDARY_TOKENS,
            ContainerComponentToken.class);
    }

  public abstract InstalledTarget getTarget(ConfigGenerator generator,
                                            TargetedConfigContext cc,
                                            Caller caller,
                                            InstallDBContext installdb)
       throws ConfigGenException, IOException, PersistenceManagerException, RPCException;

  public abstract void validate(VariableSettingsSource vars,
                                       boolean isPrimary,
                                       ValidationContext ctx,
                                       Caller container)
    throws ConfigGenException;

  protected void verifyComponentCaller(Caller caller, boolean isInstalled)
    throws ConfigGenException {

    // When isInstalled is false, only the actual and declared components are required; when it is
    // true, an installed component is required as well.
    if ((isInstalled && caller.getInstalledComponent() == null) ||
      caller.getActualComponent() == null ||
      caller.getDeclaredComponent() == null) {

      throw ConfigGenException.nonComponentCaller(this);
    }
  }

  protected TargetedConfigContext redirectCurrentHost(HostRedirectData hostRedirect,
                                        ConfigGenerator generator,
                                        TargetedConfigContext cc)
                              throws ConfigGenException,
                                     IOException,
                                     PersistenceManagerException,
                                     RPCException {
    // A null redirect returns the given context unchanged. Otherwise a proxy wraps it and takes
    // its target host from the redirect, so the host change is set on the proxy rather than on cc.
    if (hostRedirect != null){
      ProxyTargetedConfigContext newCC = new ProxyTargetedConfigContext(cc);

      newCC.setTargetHost(newCC.resolveHost(hostRedirect, generator));
      cc = newCC;
    }
    return cc;
  }

  protected static void redirectToStrBuf(HostRedirectData redirect, StringBuffer buf) {
    if (redirect != null) redirect.toStringBuffer(buf);
  }

  protected static void installPathToStrBuf(Token installPathToken, StringBuffer buf) {
    if (installPathToken != null) {
      buf.append("@{");
      int start = buf.length();
      installPathToken.toStringBuffer(buf);
      // Only text-token output has its braces doubled, and only within its own span from start
      // onward. For example, text "a}b" becomes "@{a}}b}", so the closing brace stays unambiguous.
      if (installPathToken instanceof TextToken) {
        Replace.replace(buf, "}", "}}", start, buf.length());
      }
      buf.append("}");
    }
  }

  public String toString() {
    StringBuffer result = new StringBuffer();
    toStringBuffer(result);
    return result.toString();
  }

  abstract void toStringBuffer(StringBuffer result);

  /**
   * By default there is nothing nested to visit; subclasses with inner parts override this.
   */
  void accept(TokenVisitor v) throws Exception {
    // NOP
  }

  InstalledComponentToken accept(TokenTransformer t) throws Exception {
    // By default the transformer's clone of this token is the whole result.
    return t.clone(this);
  }

  InstalledComponentToken cloneForTransform() {
    // Object.clone makes a shallow copy, so the copy shares the field objects of this token.
    return (InstalledComponentToken)clone();
  }

  InstalledComponentToken cloneForMapNames() {
    return cloneForTransform();
  }

  InstalledComponentToken mapNames(NameMapper mapper) {
    InstalledComponentToken result;
    try {
      // Name mapping runs as a transform pass with the mapper. Any failure is turned into the
      // mapper's own exception, which must be unchecked because this method declares none.
      result = accept(mapper);
    }
    catch (Exception e) {
      throw mapper.mapException(e);
    }

    return result;
  }

  void validateNamespace(TokenPluginNSValidator v) throws Exception {
      // Namespace validation runs as a visitor pass over this token.
      accept(v);
  }

  protected Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      // Cannot happen here because the class implements Cloneable.
      throw new InternalError();
    }
  }

}
