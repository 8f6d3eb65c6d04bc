package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.command.commandresult.FileSpec;
import com.ellebex.rolloutexpress.command.exceptions.PathDoesNotExistException;
import com.ellebex.rolloutexpress.config.ComponentConfigManager;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MachineInfo;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.util.enum_.NoSuchEnumException;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * Specification of a resource associated with a component for installation
 * purposes.  Just as a {@link Component} is a specification for the installation
 * of a piece of software, a ResourceDefinition is a specification for a "resource" associated with a component,
 * such as a config file.  ResourceDefinitions are owned by a {@link Component}
 * and are defined in the component database
 */
public class ResourceDefinition extends XMLUtil implements RPCSerializable, Cloneable
{

    /**
     * The XML constructor expects an element carrying the attributes below, and writeToXML emits
     * this element name. Both must stay in sync with the attribute constants.
     */
    public static final String ELEMENT_NAME = "installSpec";

    private static final String ATTR_NAME = "name";
    private static final String ATTR_PATH = "path";
    private static final String ATTR_PERMISSIONS = "permissions";
    private static final String ATTR_USER = "user";
    private static final String ATTR_GROUP = "group";
    private static final String ATTR_DEPLOY_MODE = "deployMode";
    private static final String ATTR_DIFF_DEPLOY = "diffDeploy";

    public static final int NO_PERMISSIONS_SET = -1;

    /**
     * Permission strings are parsed base 8, so "644" means 6*64+4*8+4 = 420.
     */
    public static final int PERMISSIONS_RADIX = 8;

    private String mInstallName;
    private String mInstallPath;
    /**
     * Set only by generate(), and only on the returned copy. It is null on definitions read from
     * XML or the database.
     */
    private String mFullTargetPath;
    private String mRAFullTargetPath;
    /**
     * Kept as a raw string because it may hold config-generation tokens until generate() runs.
     */
    private String mInstallPermissions;
    /**
     * This stays NO_PERMISSIONS_SET (-1) until generate() parses a non-blank permission string.
     * Objects that were only constructed or read from XML always report -1.
     */
    private int mInstallPermissionsAsOctalInt = NO_PERMISSIONS_SET;
    private String mInstallUser;
    private String mInstallGroup;
    /**
     * Transient, so it is not serialized and is null on a received copy until it is assigned
     * again.
     */
    private transient Component mDeclaringComp;
    private String mDeployModeStr;
    private DeployMode mDeployMode;
    private String mDiffDeployStr;
    // Wrapped in an array so that "not set" can be told apart from false
    private boolean[] mDiffDeploy;

    /**
     * Construct a new skeletal ResourceDefinition.
     */
    public ResourceDefinition() {
    }

    /**
     * Construct a ResourceDefinition
     */
    public ResourceDefinition(String inInstallName, String inInstallPath,
                              String inInstallPermissions)
    {
        mInstallName = inInstallName;
        mInstallPath = inInstallPath;
        // Only the raw string is stored here. The octal int stays at NO_PERMISSIONS_SET until
        // generate() runs.
        setInstallPermissions(inInstallPermissions);
        // Blank user and group mean the system defaults, and writeToXML omits them.
        mInstallUser = "";
        mInstallGroup = "";
    }

    /**
     * Construct a ResourceDefinition from its XML representation.
     */
    public ResourceDefinition(Element inElement) {
        // Element.getAttribute returns an empty string for a missing attribute, so these fields
        // come out blank, not null, when the attribute is absent. writeToXML drops blank values
        // again, so they round-trip.
        mInstallName = inElement.getAttribute(ATTR_NAME);
        mInstallPath = inElement.getAttribute(ATTR_PATH);
        setInstallPermissions(inElement.getAttribute(ATTR_PERMISSIONS));
        mInstallUser = inElement.getAttribute(ATTR_USER);
        mInstallGroup = inElement.getAttribute(ATTR_GROUP);
        // These two are read with the inherited getAttribute helper, not Element.getAttribute.
        // generate() applies its defaults only when the string is null, and an empty string for
        // diffDeploy is rejected there as invalid.
        setDeployModeString(getAttribute(inElement, ATTR_DEPLOY_MODE));
        setDifferentialDeployString(getAttribute(inElement, ATTR_DIFF_DEPLOY));
    }

    /**
     * Returns the component which declared this installation resource.
     * This value is not persisted in the in DB or over the network.  Once
     * ResourceDefinition is fetched from the DB it is set to the component which contains
     * it.
     */
    public Component getDeclaringComponent() {
        return mDeclaringComp;
    }

    /**
     * Sets the component which declared this installation resource.
     * This value is not persisted in the in DB or over the network.  Once
     * ResourceDefinition is fetched from the DB it is set to the component which contains
     * it.
     */
    void setDeclaringComponent(Component comp) {
        mDeclaringComp = comp;
    }

    /**
     * The name/identifier of the installation resource
     */
    public String getInstallName() {
        return mInstallName;
    }

    /**
     * The name/identifier of the installation resource
     */
    public void setInstallName(String inValue) {
        mInstallName = inValue;
    }

    /**
     * The directory in which this resource will be installed.  The
     * actual fully qualified path will be a function of this path as well as
     * the system install path and the target id.  As such, this value is the
     * relative portion of the complete path.  This value may be blank.
     */
    public String getInstallPath() {
        return mInstallPath;
    }

    /**
     * The directory in which this resource will be installed.  The
     * actual fully qualified path will be a function of this path as well as
     * the system install path and the target id.  As such, this value is the
     * relative portion of the complete path.  This value may be blank.
     */
    public void setInstallPath(String inValue) {
        mInstallPath = inValue;
    }

    /**
     * <P>The fully qualified target path for the installation resource, based on the
     * contents of the ResourceDefinition, the install path of the component which
     * owns this ResourceDefinition, and the target on which this ResourceDefinition will
     * be installed.</P>
     *
     * <P>This value is generated and is not persisted in the in DB or over the
     * network.</P>
     */
    public String getFullTargetPath() {
        return mFullTargetPath;
    }

    /**
     * <P>Sets the fully qualified target path for the installation resource, based on the
     * contents of the ResourceDefinition, the install path of the component which
     * owns this ResourceDefinition, and the target on which this ResourceDefinition will
     * be installed.</P>
     *
     * <P>This value is generated and is not persisted in the in DB or over the
     * network.</P>
     */
    private void setFullTargetPath(String fullTargetPath) {
        mFullTargetPath = fullTargetPath;
    }
    
    /**
     * <P>The fully qualified target path for the installation resource, based on the
     * contents of the ResourceDefinition, the install path of the component which
     * owns this ResourceDefinition, and the target on which this ResourceDefinition will
     * be installed.</P>
     *
     * <P>For an NFS installation, the full target path will begin with something like 
     * /net or /-net. 
     *  
     * <P>For RA, all full target paths must begin with a shared disk path (RA is only supported
     * with a SAN file system). When installing to an NFS installation path, the full target path is 
     * transformed from the /net (or /-net) form to the package store form. 
     * </P>
     * 
     * <P>This value is generated and is not persisted in the in DB or over the
     * network.</P>
     */
    public String getRAFullTargetPath() {
        return mRAFullTargetPath;
    }

    /**
     * <P>Sets the fully qualified target path for the installation resource, based on the
     * contents of the ResourceDefinition, the install path of the component which
     * owns this ResourceDefinition, and the target on which this ResourceDefinition will
     * be installed.</P>
     *
     * <P>This value is generated and is not persisted in the in DB or over the
     * network.</P>
     */
    private void setRAFullTargetPath(String fullTargetPath) {
        mRAFullTargetPath = fullTargetPath;
    }

    /**
     * The desired file permissions on the file, represented as an octal string (ie,
     * 01644).  This value may be blank, in which case no permissions are specified.
     */
    public String getInstallPermissions() {
        return mInstallPermissions;
    }

    /**
     * The desired file permissions on the file, represented as an octal string (ie,
     * 01644).  This value may be blank, in which case no permissions are specified.
     */
    public void setInstallPermissions(String inValue) {
        // Don't convert the value to an octal int here, because config generation information
        // may have been specified.  Instead, the config generated version of the ResourceDefinition
        // will perform verification and conversion.
        mInstallPermissions = inValue;
    }

    /**
     * The integer value of the permissions string, to make related calculations
     * easier to handle.
     */
    public int getInstallPermissionsAsOctalInt()
    {
        return mInstallPermissionsAsOctalInt;
    }
    
    /**
     * Sets the integer-parsed values of the octal string permissions for purposes
     * of making related calculations easier to handle.
     */
    private void setInstallPermissionsAsInt(int perms)
    {
        mInstallPermissionsAsOctalInt = perms;
    }
    
    /**
     * Blank indicates the default user on the System.
     */
    public String getInstallUser() {
        return mInstallUser;
    }

    /**
     * Blank indicates the default user on the System.
     */
    public void setInstallUser(String inValue) {
        mInstallUser = inValue;
    }

    /**
     * Blank indicates the default group on the System.
     */
    public String getInstallGroup() {
        return mInstallGroup;
    }

    /**
     * Blank indicates the default group on the System.
     */
    public void setInstallGroup(String inValue) {
        mInstallGroup = inValue;
    }

    /**
     * The string representing the mode in which the resource will be deployed. When
     * the resource is deployed, if the resource already exists at the target location,
     * it will be overwritten, replaced, versioned or moved to a backup location,
     * depending on this value.
     *
     * This value may be generated so it is a string, rather than a reference to an
     * enumerated type.
     */
    public String getDeployModeString() {
        return mDeployModeStr;
    }

    /**
     * The string representing the mode in which the resource will be deployed. When
     * the resource is deployed, if the resource already exists at the target location,
     * it will be overwritten, replaced, versioned or moved to a backup location,
     * depending on this value.
     *
     * This value may be generated so it is a string, rather than a reference to an
     * enumerated type.
     */
    public void setDeployModeString(String deployMode) {
        mDeployModeStr = deployMode;
    }

    /**
     * Returns a reference to an enumerated type representing the mode in which the resource will be deployed. When
     * the resource is deployed, if the resource already exists at the target location,
     * it will be overwritten, replaced, versioned or moved to a backup location,
     * depending on this value.
     */
    public DeployMode getDeployMode() {
        return mDeployMode;
    }

    /**
     * Sets a reference to an enumerated type representing the mode in which the resource will be deployed. When
     * the resource is deployed, if the resource already exists at the target location,
     * it will be overwritten, replaced, versioned or moved to a backup location,
     * depending on this value.
     */
    private void setDeployMode(DeployMode deployMode) {
        mDeployMode = deployMode;
    }

    /**
     * A string value specifying whether differential deployment is to be used for
     * the resource if it is deployed by rpm.  If the string is not set, the
     * the default type of deployment occurs.  Otherwise, the string must be a
     * string representation of a boolean.
     *
     * It is a string instead of a boolean because the value may be generated, so
     * it should not be interpreted until after that generation time.
     */
    public String getDifferentialDeployString() {
        return mDiffDeployStr;
    }

    /**
     * A string value specifying whether differential deployment is to be used for
     * the resource if it is deployed by rpm.  If the string is not set, the
     * the default type of deployment occurs.  Otherwise, the string must be a
     * string representation of a boolean.
     *
     * It is a string instead of a boolean because the value may be generated, so
     * it should not be interpreted until after that generation time.
     */
    public void setDifferentialDeployString(String diffDeploy) {
        mDiffDeployStr = diffDeploy;
    }

    /**
     * Returns a value specifying whether differential deployment is to be used for
     * the resource if it is deployed by rpm.  If the value has not been set, null
     * is returned.
     */
    public Boolean getDifferentialDeploy() {
        // Returns null until generate() has set a value, which only happens on the generated copy.
        return (mDiffDeploy == null ? null : new Boolean(mDiffDeploy[0]));
    }

    /**
     * Sets a value specifying whether differential deployment is to be used for
     * the resource if it is deployed by rpm.
     */
    private void setDifferentialDeploy(boolean diffDeploy) {
        // A new array is assigned instead of writing element 0, because clone() is shallow and a
        // clone shares this array with its source. Replacing it keeps the clone and its source
        // independent.
        mDiffDeploy = new boolean[]{diffDeploy};
    }

    /**
     * Write this ResourceDefinition as its XML representation.
     */
    public void writeToXML(XML outXML) {
        XML thisElement = new XML(ELEMENT_NAME);
        thisElement.setPrettyPrint(true);
        addAttributeIfNotNull(thisElement, ATTR_NAME, mInstallName);

        // For optional string attributes,
        // treat a blank string as a non-existing attribute.
        if (mInstallPath != null && ! mInstallPath.equals(""))
            addAttributeIfNotNull(thisElement, ATTR_PATH, mInstallPath);

        if (mInstallPermissions != null && ! mInstallPermissions.equals(""))
            addAttributeIfNotNull(thisElement, ATTR_PERMISSIONS, mInstallPermissions);

        if (mInstallUser != null && ! mInstallUser.equals(""))
            addAttributeIfNotNull(thisElement, ATTR_USER, mInstallUser);

        if (mInstallGroup != null && ! mInstallGroup.equals(""))
            addAttributeIfNotNull(thisElement, ATTR_GROUP, mInstallGroup);

        // These two are not blank-filtered like the optional attributes above, so an empty string
        // is written out rather than dropped.
        addAttributeIfNotNull(thisElement, ATTR_DEPLOY_MODE, getDeployModeString());
        addAttributeIfNotNull(thisElement, ATTR_DIFF_DEPLOY, getDifferentialDeployString());
        outXML.addElement(thisElement);
    }

    /**
     * Returns true if the other object represents this object
     */
    public boolean equals(Object other) {
        if (other == this)
            return true;

        if (other == null || !(other instanceof ResourceDefinition))
            return false;

        // The cast selects the typed overload below rather than calling this method again.
        return equals((ResourceDefinition) other);
    }

    /**
     * Returns true if the other ResourceDefinition has the same values as this ResourceDefinition
     */
    public boolean equals(ResourceDefinition inResource)
    {
        // The name is compared without the null-tolerant helper, so this requires a non-null
        // install name. The generated fields are not compared: full target paths, the parsed
        // permissions, the DeployMode, the differential boolean and the declaring component. A
        // generated copy therefore equals its source only when generation left every string
        // unchanged.
        if (!mInstallName.equals(inResource.getInstallName()))
            return false;

        if (!equals(mInstallPath, inResource.getInstallPath()))
            return false;

        if (!equals(mInstallPermissions, inResource.getInstallPermissions()))
            return false;

        if (!equals(mInstallUser, inResource.getInstallUser()))
            return false;

        if (!equals(mInstallGroup, inResource.getInstallGroup()))
            return false;

        if (!equals(getDeployModeString(), inResource.getDeployModeString()))
            return false;

        if (!equals(getDifferentialDeployString(), inResource.getDifferentialDeployString()))
            return false;
        return true;
    }

    /**
     * Returns true if the two objects are equal.  If both are null they are equal,
     * if one is null they are not equal, if neither are null, their equals()
     * methods are used for comparison
     */
    private boolean equals(Object obj1, Object obj2) {
        return (obj1 == null) ? (obj2 == null) : obj1.equals(obj2);
    }

    /**
     * <P>Returns the counterpart of this ResourceDefinition with all fields evaluated
     * with the provided ConfigMgr and Component.  Use of the provided ConfigMgr
     * be careful to retain any user-imposed callers which need to be maintained.</P>
     *
     * @param configMgr the ConfigMgr to apply for generation
     * @param comp the Component to be used as the installing comp
     *
     * @throws ConfigGenException if config generation fails
     * @throws ComponentDBException exception in determining input data for config
     *      generation
     */
    public ResourceDefinition generate(ComponentConfigManager configMgr, Component comp, MachineInfo mi)
        throws ConfigGenException, ComponentDBException, PathDoesNotExistException
    {
        // We want to set the caller to be the component that declared this resource.
        // If appears that the declaringComponent attribute of this resource was never
        // set, then the declaring component is the current component, which must be
        // the one that is installing the component which contains this resource.
        Component declComp = getDeclaringComponent();
        // A transient declaring component is null after deserialization or if it was never
        // assigned. In that case the installing component is used as the caller scope and is named
        // in permission, deploy-mode and diffDeploy errors.
        if (declComp == null)
            declComp = comp;
        Caller caller = new Caller(null, declComp);

        // Generate the values
        ConfigGenerator generator = configMgr.newCallerScope(caller);
        // Path and permissions are generated from this object before cloning. The later
        // install-name generation reads the clone, which holds the same raw value at that point.
        String installPath = generator.generate(getInstallPath());
        String installPermissions = generator.generate(getInstallPermissions());

        // Create the new resource
        ResourceDefinition result = (ResourceDefinition) clone();
        result.setInstallName(generator.generate(result.getInstallName()));
        result.setInstallPath(installPath);
        result.setInstallPermissions(installPermissions);

        // If permissions are specified, and they are parseable as octal integers, set
        // them as an integer.  If not parseable as octal integers, toss an exception.
        if (installPermissions != null && !installPermissions.equals("")) {
            try {
                // For example, "0644" parses to 420, "01644" to 932 (512+384+32+4), and "0755" to
                // 493. A string with a digit 8 or 9, such as "0789", throws. Blank or null
                // permissions leave the value at NO_PERMISSIONS_SET.
                int intPerms = Integer.parseInt(installPermissions, PERMISSIONS_RADIX);
                result.setInstallPermissionsAsInt(intPerms);
            } catch (NumberFormatException e) {
                // Only the generated permission string is reported, not the raw one with tokens.
                throw ComponentDBException.invalidRsrcPermissions(declComp, installPermissions);
            }
        }

        result.setInstallGroup(generator.generate(getInstallGroup()));
        result.setInstallUser(generator.generate(getInstallUser()));

        // Set the full target path
        String compInstallPath = comp.getInstallPath(configMgr);
        // This must run after the install name, path and permissions have been generated on
        // result, because the generated copy itself is passed in to build the path. The RA path is
        // then derived from this same full path.
        String fullTargetPath = FileSpec.getFullTargetPath(compInstallPath, result, mi);
        result.setFullTargetPath(fullTargetPath);
        result.setRAFullTargetPath(mi.toRAPath(fullTargetPath));

        // If the deploy mode is specified, generate it and verify that it is a valid
        // mode.  If it is not specified, set it to the default mode.
        String deployModeStr = result.getDeployModeString();
        DeployMode deployMode;
        // Only a null string selects the REPLACE default. Any present string, including a blank
        // one, is generated and must name a known DeployMode. The generated string is stored back,
        // so the string and the enum on result always agree.
        if (deployModeStr != null) {
            deployModeStr = generator.generate(deployModeStr);
            result.setDeployModeString(deployModeStr);
            try {
                deployMode = DeployMode.FACTORY.get(deployModeStr);
            } catch (NoSuchEnumException e) {
                throw ComponentDBException.invalidRsrcDeployMode(declComp, deployModeStr);
            }

        } else {
            deployMode = DeployMode.REPLACE;
        }
        result.setDeployMode(deployMode);

        // If differential deployment is specified, generate it and verify that
        // it is one of the allowed true/false values.  If it is not specified,
        // the default resource deployment is used.
        String diffDeployStr = result.getDifferentialDeployString();
        boolean diffDeploy;
        if (diffDeployStr != null) {
            diffDeployStr = generator.generate(diffDeployStr);
            result.setDifferentialDeployString(diffDeployStr);
            // The match ignores case, so "TRUE" and "False" are accepted. Any other present value,
            // including "" or "yes", is rejected. A null string means false. After generate(),
            // getDifferentialDeploy() on the result is never null.
            if ("true".equalsIgnoreCase(diffDeployStr)) {
                diffDeploy = true;
            } else if ("false".equalsIgnoreCase(diffDeployStr)) {
                diffDeploy = false;
            } else {
                throw ComponentDBException.invalidRsrcDiffDeploy(declComp, diffDeployStr);
            }

        } else {
            diffDeploy = false;
        }
        result.setDifferentialDeploy(diffDeploy);

        return result;
    }

    /**
     * Create a clone of this ResourceDefinition.
     */
    public Object clone() {
        try {
            return (ResourceDefinition) super.clone();
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so super.clone() does not throw here.
            throw new InternalError(); // should never happen
        }
    }

    /**
     * Visits every raw, generatable string field in the same order that the transformer below
     * rewrites them. Generated fields are not visited.
     */
    void accept(CompDBVisitor v) throws Exception {
        v.visitToken(getInstallPath());
        v.visitToken(getInstallPermissions());
        v.visitToken(getInstallName());
        v.visitToken(getInstallGroup());
        v.visitToken(getInstallUser());
        v.visitToken(getDeployModeString());
        v.visitToken(getDifferentialDeployString());
    }

    ResourceDefinition accept(CompDBTransformer t) throws Exception {
        // The transformer's copy is modified, and this object's string fields are left as they
        // were.
        ResourceDefinition rd = t.clone(this);
        rd.setInstallPath(t.transformToken(rd.getInstallPath()));
        rd.setInstallPermissions(t.transformToken(rd.getInstallPermissions()));
        rd.setInstallName(t.transformToken(rd.getInstallName()));
        rd.setInstallGroup(t.transformToken(rd.getInstallGroup()));
        rd.setInstallUser(t.transformToken(rd.getInstallUser()));
        rd.setDeployModeString(t.transformToken(rd.getDeployModeString()));
        rd.setDifferentialDeployString(t.transformToken(rd.getDifferentialDeployString()));
        return rd;
    }

    ResourceDefinition cloneForTransform() {
        return (ResourceDefinition) clone();
    }
}
