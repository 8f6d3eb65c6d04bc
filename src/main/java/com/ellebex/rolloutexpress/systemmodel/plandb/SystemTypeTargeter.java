/*
 * Finds an installed component by component type name, optional install path and host, and wraps
 * it as an InstalledTarget. The three values come from the public constructor or from the "name",
 * "installPath" and "host" attributes of a parsed element, and populateXML writes them back under
 * the same names. Host and install path are treated as tokens: generate expands them on a clone
 * through a ConfigGenerator, and both accept methods hand them to a visitor or transformer after
 * the base class has run. validateNamespace checks the element name against the plugin that owns
 * the named component type.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentTypeRefQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.util.ObjectUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

public class SystemTypeTargeter
    extends ComponentTargeterBase
    implements InstalledComponentTargeter
{
    /** The XML element name for this tag. */
    public static final String ELEMENT_NAME = "systemType";

    /**
     * These names are shared by the element constructor and populateXML, so changing one changes
     * both the XML that is read and the XML that is written.
     */
    private static final String NAME_ATTR         = "name";
    private static final String INSTALL_PATH_ATTR = "installPath";
    private static final String HOST_ATTR         = "host";


    /**
     * Only the type name is required (setSystemTypeName throws NullPointerException on null);
     * install path and host may be null.
     */
    public SystemTypeTargeter(String systemTypeName,
                              String installPath,
                              String host)
    {
        setSystemTypeName(systemTypeName);
        setInstallPath(installPath);
        setHost(host);
    }


    /**
     * Used by the parser to construct a new object.
     */
    SystemTypeTargeter(Element element) {
        // The name goes through setSystemTypeName, so a null attribute value throws
        // NullPointerException here, while a null path or host is stored as is.
        setSystemTypeName(XMLUtil.getAttribute(element, NAME_ATTR));
        setInstallPath(XMLUtil.getAttribute(element, INSTALL_PATH_ATTR));
        setHost(XMLUtil.getAttribute(element, HOST_ATTR));
    }


    private SystemTypeTargeter() {
    }


    /**
     * Provides a human-readable descriptive name for this targeter
     *
     * @return a description of this targeter
     */
    public String toString() {
        // Only the type name appears in the description, so targeters that differ only in host or
        // path read the same.
        return lookupDesc("pdb.targeter.SYSTEM_TYPE", getSystemTypeName());
    }


    //--------------------------------------------------------------------------
    // instance stuff

    private String mSystemTypeName;
    /**
     * Path and host are the only fields that generate and transform rewrite; the type name stays
     * fixed.
     */
    private String mInstallPath;
    private String mHost;


    public String getSystemTypeName() {
        return mSystemTypeName;
    }


    private void setSystemTypeName(String name) {
        if (name == null)  throw new NullPointerException();

        mSystemTypeName = name;
    }


    public String getInstallPath() {
        return mInstallPath;
    }


    private void setInstallPath(String installPath) {
        mInstallPath = installPath;
    }


    public String getHost() {
        return mHost;
    }


    private void setHost(String host) {
        mHost = host;
    }


    public InstalledTarget getInstalledTarget(TargetedConfigContext ctx,
                                              Caller caller,
                                              InstallDBContext idbCtx)
        throws PersistenceManagerException, RPCException, ConfigGenException
    {
        // The host string may be null or still a token; turning it into a Host is left to
        // TargetedConfigContext.
        Host h = ctx.resolveHost(getHost());
        String name = getSystemTypeName();
        // The declared component comes from the type name alone, not from the installed record
        // found below.
        Component declared = ComponentType.create(name).getComponent();

        // The lookup is keyed by host ID, type name and install path, so two installs of one type
        // on one host are told apart only by path.
        InstalledComponent instComp =
            idbCtx.getInstalledComponent(h.getID(), name, getInstallPath());
        return new InstalledTarget(instComp, declared, h, caller, this);
    }


    protected String getElementName() {
        return ELEMENT_NAME;
    }


    protected void populateXML(XML outXML) {
        // Each attribute is written only when non-null, so an element parsed without a host or
        // path is written back without it.
        XMLUtil.addAttributeIfNotNull(outXML, NAME_ATTR,         getSystemTypeName());
        XMLUtil.addAttributeIfNotNull(outXML, INSTALL_PATH_ATTR, getInstallPath());
        XMLUtil.addAttributeIfNotNull(outXML, HOST_ATTR,         getHost());
    }


    public boolean equals(Object other) {
        if (other == this)         return true;
        if (other == null)         return false;
        if (!(other instanceof SystemTypeTargeter)) return false;

        SystemTypeTargeter targeter = (SystemTypeTargeter) other;

        // All three fields must match, so targeters for one type on different hosts or paths are
        // unequal.
        return ObjectUtil.equals(getSystemTypeName(),
                                 targeter.getSystemTypeName()) &&
               ObjectUtil.equals(getInstallPath(),
                                 targeter.getInstallPath()) &&
               ObjectUtil.equals(getHost(), targeter.getHost());
    }


    public Object generate(ConfigGenerator generator)
        throws ConfigGenException
    {
        // Working on a clone leaves this targeter's unexpanded tokens intact for later
        // generations.
        SystemTypeTargeter copy = (SystemTypeTargeter) clone();

        copy.setHost(generator.generate(copy.getHost()));
        copy.setInstallPath(generator.generate(copy.getInstallPath()));

        return copy;
    }


    void accept(PlanDBVisitor v)
        throws Exception
    {
        super.accept(v);

        // Host and path are the only values offered as tokens; the type name is not visited.
        v.visitToken(getHost());
        v.visitToken(getInstallPath());
    }


    ComponentTargeterBase accept(PlanDBTransformer t)
        throws Exception
    {
        // The cast requires the base accept to return a SystemTypeTargeter; the tokens are then
        // transformed from this instance's values onto that result.
        SystemTypeTargeter result = (SystemTypeTargeter) super.accept(t);

        result.setHost(t.transformToken(getHost()));
        result.setInstallPath(t.transformToken(getInstallPath()));

        return result;
    }


    void validateNamespace(PlanDBPluginNSValidator v)
        throws Exception
    {
        super.validateNamespace(v);

        // The component type ref is read by name as a read-only view only to get its plugin ID for
        // the namespace check.
        ComponentTypeRef ctr =
            SingleComponentTypeRefQuery.byName(getSystemTypeName()).selectReadOnlyView();

        v.getPlugin().validateNamespace(ctr.getPluginID(),
                                        getSystemTypeName(),
                                        getElementName());
    }
}
