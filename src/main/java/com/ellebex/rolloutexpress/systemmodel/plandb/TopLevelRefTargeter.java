/*
 * Targets the component named by a top-level reference declared in the calling component, either
 * as a repository component or as an installed one. Reference name, host, install path, version
 * comparator and only-compatible flag come from a constructor or from XML attributes, and
 * populateXML writes them back while suppressing the default comparator and flag. Both lookups
 * first resolve the name against the caller with InstallMode.TOPLEVEL; the repository path loads
 * the full component by ID, while the installed path builds an InstalledComponentRef from the
 * reference's summary component plus this targeter's comparator, flag and install path. Host and
 * install path are tokens expanded by generate and rewritten by the transformer.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Comparator;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRefDecl;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstallMode;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.util.ObjectUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

public class TopLevelRefTargeter
    extends ComponentTargeterBase
    implements RepoComponentTargeter, InstalledComponentTargeter
{
    /** The XML element name for this tag. */
    public static final String ELEMENT_NAME = "toplevelRef";

    /**
     * Attribute names shared by the element constructor and populateXML.
     */
    private static final String NAME_ATTR         = "name";
    private static final String HOST_ATTR         = "host";
    private static final String INSTALL_PATH_ATTR = "installPath";
    private static final String VERSION_OP_ATTR   = "versionOp";
    private static final String ONLY_COMPAT_ATTR  = "onlyCompat";

    /**
     * A null comparator here falls back to GREATER_THAN_EQUAL through setVersionComparator.
     */
    public TopLevelRefTargeter(String topLevelRefName,
                               Comparator versionComp,
                               boolean onlyCompat,
                               String installPath,
                               String host)
    {
        this(topLevelRefName, host);
        setVersionComparator(versionComp);
        setOnlyCallCompatible(onlyCompat);
        setInstallPath(installPath);
    }



    /**
     * This form leaves the comparator at GREATER_THAN_EQUAL, the compatibility flag false and the
     * install path null.
     */
    public TopLevelRefTargeter(String topLevelRefName, String host) {
        setTopLevelRefName(topLevelRefName);
        setHost(host);
    }


    /**
     * Used by the parser to construct a new object.
     */
    TopLevelRefTargeter(Element element) {
        setTopLevelRefName(XMLUtil.getAttribute(element, NAME_ATTR));
        setInstallPath(XMLUtil.getAttribute(element, INSTALL_PATH_ATTR));
        setHost(XMLUtil.getAttribute(element, HOST_ATTR));

        // When the enum attribute yields null, setVersionComparator replaces it with the default.
        Comparator comp = (Comparator) XMLUtil.getEnumAttribute(element,
                                                                VERSION_OP_ATTR,
                                                                Comparator.FACTORY);
        setVersionComparator(comp);

        // A missing onlyCompat attribute reads as false, the same as DEFAULT_ONLY_COMPAT.
        boolean onlyCompat = XMLUtil.getBooleanAttribute(element,
                                                         ONLY_COMPAT_ATTR,
                                                         false);
        setOnlyCallCompatible(onlyCompat);
    }


    private TopLevelRefTargeter() {
    }


    /**
     * Provides a human-readable descriptive name for this targeter
     *
     * @return a description of this targeter
     */
    public String toString() {
        // Only the reference name appears in the description.
        return lookupDesc("pdb.targeter.TOPLEVEL_REF", getTopLevelRefName());
    }


    //--------------------------------------------------------------------------
    // instance stuff

    private String mTopLevelRefName;


    public String getTopLevelRefName() {
        return mTopLevelRefName;
    }


    private void setTopLevelRefName(String name) {
        mTopLevelRefName = name;
    }


    /**
     * Used as the field's initial value, as the substitute for null and as the value populateXML
     * leaves out.
     */
    private static final Comparator DEFAULT_COMPARATOR = Comparator.GREATER_THAN_EQUAL;

    private Comparator mVersionComparator = DEFAULT_COMPARATOR;


    public Comparator getVersionComparator() {
        return mVersionComparator;
    }


    private void setVersionComparator(Comparator versionComp) {
        // Because null is replaced and the field starts at the default, getVersionComparator never
        // returns null.
        if (versionComp == null) {
            versionComp = DEFAULT_COMPARATOR;
        }
        mVersionComparator = versionComp;
    }


    /**
     * Default for the compatibility flag, passed to XMLUtil.addAttribute when writing it.
     */
    private static final boolean DEFAULT_ONLY_COMPAT = false;
    private boolean mOnlyCallCompatible = DEFAULT_ONLY_COMPAT;
    private String mInstallPath;
    private String mHost;


    public boolean getOnlyCallCompatible() {
        return mOnlyCallCompatible;
    }


    private void setOnlyCallCompatible(boolean onlyCallCompatible) {
        mOnlyCallCompatible = onlyCallCompatible;
    }


    public String getInstallPath() {
        return mInstallPath;
    }


    private void setInstallPath(String path) {
        mInstallPath = path;
    }


    public String getHost() {
        return mHost;
    }


    private void setHost(String host) {
        mHost = host;
    }


    /**
     * The name is looked up among the caller's declared references as a top-level one; a name that
     * cannot be resolved surfaces as a PlanDBException.
     */
    private ComponentRefDecl resolveRef(Caller caller)
        throws PlanDBException
    {
        return resolveRef(caller, getTopLevelRefName(), InstallMode.TOPLEVEL);
    }


    public RepoTarget getRepoTarget(TargetedConfigContext ctx,
                                    Caller caller,
                                    InstallDBContext installDBContext)
        throws PersistenceManagerException, RPCException, ConfigGenException
    {
        // The host is resolved before the reference, so a bad host fails first.
        Host h = ctx.resolveHost(getHost());

        ComponentRefDecl ref = resolveRef(caller);

        // The reference holds only a summary, so the full component is reloaded through its ID
        // query.
        Component target = ref.getComponent().getID().getByIDQuery().select();

        return new RepoTarget(target,
                              getDeclaredTypeOfRef(ref, caller),
                              h,
                              caller,
                              ref,
                              this);
    }


    public InstalledTarget getInstalledTarget(TargetedConfigContext ctx,
                                              Caller caller,
                                              InstallDBContext installDBContext)
        throws PersistenceManagerException, RPCException, ConfigGenException
    {
        // first resolve the ref to get its FQN
        ComponentRefDecl ref = resolveRef(caller);

        // build an installed component ref from the resolved component
        SummaryComponent target = ref.getComponent();

        // Path, name and version string come from the resolved summary, while comparator,
        // compatibility flag and install path come from this targeter; with the defaults the ref
        // carries GREATER_THAN_EQUAL and false.
        InstalledComponentRef icr =
            new InstalledComponentRef(target.getPath(),
                                      target.getName(),
                                      target.getVersionNumber().getAsString(),
                                      getVersionComparator(),
                                      getOnlyCallCompatible(),
                                      getInstallPath(),
                                      false);

        // Here the host is passed as the raw string, unlike getRepoTarget, which resolves it
        // through the context first.
        return getInstalledTarget(icr,
                                  getDeclaredTypeOfRef(ref, caller),
                                  getHost(),
                                  ctx,
                                  caller,
                                  installDBContext);
    }


    /**
     * The resolved reference is discarded; the call exists so an undeclared name fails at
     * validation time.
     */
    public void validate(Caller container)
        throws PlanDBException
    {
        resolveRef(container);
    }


    protected String getElementName() {
        return ELEMENT_NAME;
    }


    protected void populateXML(XML outXML) {
        XMLUtil.addAttributeIfNotNull(outXML, NAME_ATTR, getTopLevelRefName());

        // suppress default attribute values
        Comparator comp = getVersionComparator();
        // The comparator is written, as its toString form, only when it differs from
        // GREATER_THAN_EQUAL.
        if (!DEFAULT_COMPARATOR.equals(comp)) {
            XMLUtil.addAttributeIfNotNull(outXML,
                                          VERSION_OP_ATTR,
                                          comp.toString());
        }

        // The default is passed with the value, matching the default suppression noted above.
        XMLUtil.addAttribute(outXML,
                             ONLY_COMPAT_ATTR,
                             getOnlyCallCompatible(),
                             DEFAULT_ONLY_COMPAT);

        XMLUtil.addAttributeIfNotNull(outXML, INSTALL_PATH_ATTR, getInstallPath());
        XMLUtil.addAttributeIfNotNull(outXML, HOST_ATTR,         getHost());
    }


    public Object generate(ConfigGenerator generator)
        throws ConfigGenException
    {
        // Only host and install path are expanded on the clone; name, comparator and flag are
        // copied unchanged.
        TopLevelRefTargeter copy = (TopLevelRefTargeter) clone();

        copy.setHost(generator.generate(copy.getHost()));
        copy.setInstallPath(generator.generate(copy.getInstallPath()));

        return copy;
    }


    public boolean equals(Object other) {
        if (other == this)         return true;
        if (other == null)         return false;
        if (!(other instanceof TopLevelRefTargeter)) return false;

        TopLevelRefTargeter targeter = (TopLevelRefTargeter) other;

        // All five fields take part, so targeters that differ only in comparator or compatibility
        // flag are unequal.
        return ObjectUtil.equals(getTopLevelRefName(),
                                 targeter.getTopLevelRefName()) &&
               ObjectUtil.equals(getHost(), targeter.getHost()) &&
               ObjectUtil.equals(getInstallPath(),
                                 targeter.getInstallPath()) &&
               ObjectUtil.equals(getVersionComparator(),
                                 targeter.getVersionComparator()) &&
               getOnlyCallCompatible() == targeter.getOnlyCallCompatible();
    }


    void accept(PlanDBVisitor v)
        throws Exception
    {
        super.accept(v);

        // Host and install path are the only values visited as tokens.
        v.visitToken(getHost());
        v.visitToken(getInstallPath());
    }


    ComponentTargeterBase accept(PlanDBTransformer t)
        throws Exception
    {
        // The cast requires the base accept to return a TopLevelRefTargeter, which then receives
        // tokens transformed from this instance's values.
        TopLevelRefTargeter result = (TopLevelRefTargeter) super.accept(t);

        result.setHost(t.transformToken(getHost()));
        result.setInstallPath(t.transformToken(getInstallPath()));

        return result;
    }
}
