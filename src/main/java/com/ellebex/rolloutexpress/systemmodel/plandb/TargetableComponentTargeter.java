/*
 * Targets the installed component that created a given host. getInstalledTarget resolves the host
 * string through the context, reads the host's InstalledComponentID, fails with a PlanDBException
 * when the host has none, then loads that installed component and wraps it. The host string is the
 * only state; it round-trips through the "host" attribute and is the one token that generate, the
 * visitor and the transformer act on.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.util.ObjectUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

public class TargetableComponentTargeter
    extends ComponentTargeterBase
    implements InstalledComponentTargeter
{
    /** The XML element name for this tag. */
    public static final String ELEMENT_NAME = "targetableComponent";

    /**
     * The only attribute this element reads or writes.
     */
    private static final String HOST_ATTR = "host";


    /**
     * The host may be null; its meaning is settled when the context resolves it.
     */
    public TargetableComponentTargeter(String host) {
        setHost(host);
    }


    /**
     * Used by the parser to construct a new object.
     */
    TargetableComponentTargeter(Element element) {
        setHost(XMLUtil.getAttribute(element, HOST_ATTR));
    }


    private TargetableComponentTargeter() {
    }


    /**
     * Provides a human-readable descriptive name for this targeter
     *
     * @return a description of this targeter
     */
    public String toString() {
        // The description carries no host, so every instance describes itself alike.
        return lookupDesc("pdb.targeter.TARGETABLE_COMPONENT");
    }


    //--------------------------------------------------------------------------
    // instance stuff

    private String mHost;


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
        Host h = ctx.resolveHost(getHost());

        InstalledComponentID icid = h.getInstalledComponentID();

        // A host with no creating component cannot be targeted; the error names the resolved host.
        if (icid == null) {
            throw PlanDBException.hostNotCreatedByComp(h.getName());
        }

        InstalledComponent ic = idbCtx.getInstalledComponent(icid);

        // This uses the inherited two-argument getHost on the installed component, not the Host
        // resolved above nor the host string field.
        return new InstalledTarget(ic, getHost(ic, ctx), caller, this);
    }


    protected String getElementName() {
        return ELEMENT_NAME;
    }


    protected void populateXML(XML outXML) {
        // Omitted when null, so a parsed element without a host writes back without one.
        XMLUtil.addAttributeIfNotNull(outXML, HOST_ATTR, getHost());
    }


    public boolean equals(Object other) {
        if (other == this)         return true;
        if (other == null)         return false;
        if (!(other instanceof TargetableComponentTargeter)) return false;

        TargetableComponentTargeter targeter = (TargetableComponentTargeter) other;

        // Equality rests on the host string alone.
        return ObjectUtil.equals(getHost(), targeter.getHost());
    }


    public Object generate(ConfigGenerator generator)
        throws ConfigGenException
    {
        // Expansion happens on a clone so this targeter keeps its original host token.
        TargetableComponentTargeter copy =
            (TargetableComponentTargeter) clone();

        copy.setHost(generator.generate(copy.getHost()));

        return copy;
    }


    void accept(PlanDBVisitor v)
        throws Exception
    {
        super.accept(v);

        v.visitToken(getHost());
    }


    ComponentTargeterBase accept(PlanDBTransformer t)
        throws Exception
    {
        TargetableComponentTargeter result =
            (TargetableComponentTargeter) super.accept(t);

        // The cast result from the base accept receives the transformed host taken from this
        // instance.
        result.setHost(t.transformToken(getHost()));

        return result;
    }
}
