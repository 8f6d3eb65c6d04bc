package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleSystemServiceRefQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.util.ObjectUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * Targets a component identified by system service name.
 */

public class SystemServiceTargeter
    extends ComponentTargeterBase
    implements InstalledComponentTargeter
{
    /** The XML element name for this tag. */
    public static final String ELEMENT_NAME = "systemService";

    /**
     * Attribute name shared by the parser constructor and populateXML, so a name written out is
     * read back the same way.
     */
    private static final String NAME_ATTR     = "name";


    /**
     * Creates a new targeter for a system service ref.
     *
     * @param systemServiceName The name of the service to target.
     */
    public SystemServiceTargeter(String systemServiceName) {
        setSystemServiceName(systemServiceName);
    }


    /**
     * Used by the parser to construct a new object.
     */
    SystemServiceTargeter(Element element) {
        setSystemServiceName(XMLUtil.getAttribute(element, NAME_ATTR));
    }


    /**
     * Leaves mServiceName null because it skips the null check in setSystemServiceName.
     */
    private SystemServiceTargeter() {
    }


    /**
     * Provides a human-readable descriptive name for this targeter
     *
     * @return a description of this targeter
     */
    public String toString() {
        return lookupDesc("pdb.targeter.SYSTEM_SERVICE", getSystemServiceName());
    }


    //--------------------------------------------------------------------------
    // instance stuff

    private String mServiceName;


    /**
     * Gets the name of the service identified by this targeter.
     *
     * @return The service name.
     */
    public String getSystemServiceName() {
        return mServiceName;
    }


    /**
     * Sets the system service name.
     */
    private void setSystemServiceName(String name) {
        // The public and parser constructors both pass through here, so objects built by them
        // never hold a null name.
        if (name == null)  throw new NullPointerException();

        mServiceName = name;
    }


    public InstalledTarget getInstalledTarget(TargetedConfigContext ctx,
                                              Caller caller,
                                              InstallDBContext installDBContext)
        throws PersistenceManagerException, RPCException, ConfigGenException
    {
        String name = getSystemServiceName();

        // find ref in CDB, name is unique so singleton lookup is ok.

        SystemServiceRef ssr =
            SingleSystemServiceRefQuery.byName(name).select();

        // look up installed comp using the installed ref, with the
        // path fixed to "/".

        return getInstalledTarget(ssr.getInstalledComponentRef(),
                                  "/",
                                  ctx,
                                  caller,
                                  installDBContext);
    }


    protected String getElementName() {
        return ELEMENT_NAME;
    }


    protected void populateXML(XML outXML) {
        // The name is non-null for objects built by the public or parser constructors, so for them
        // the attribute is always written.
        XMLUtil.addAttributeIfNotNull(outXML, NAME_ATTR, getSystemServiceName());

    }


    /**
     * Two targeters are equal when their service names match; no other state is compared.
     */
    public boolean equals(Object other) {
        if (other == this)         return true;
        if (other == null)         return false;
        if (!(other instanceof SystemServiceTargeter)) return false;

        SystemServiceTargeter targeter = (SystemServiceTargeter) other;

        return ObjectUtil.equals(getSystemServiceName(),
                                 targeter.getSystemServiceName());
    }


    void validateNamespace(PlanDBPluginNSValidator v)
        throws Exception
    {
        // Base checks run before the component database lookup below.
        super.validateNamespace(v);

        // Repeats the singleton lookup from getInstalledTarget. The namespace check uses the ref's
        // plugin ID, not the service name alone.
        SystemServiceRef ssr =
            SingleSystemServiceRefQuery.byName(getSystemServiceName()).select();

        v.getPlugin().validateNamespace(ssr.getPluginID(),
                                        getSystemServiceName(),
                                        getElementName());
    }
}
