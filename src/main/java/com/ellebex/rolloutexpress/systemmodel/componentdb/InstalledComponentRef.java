package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.command.commandresult.FileSpec;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;

/**
 * Representation of a component installed on a system.
 *
 * A given component may be installed in one or more locations
 * within an operating systems file system. This class represents
 * information about 1 of those components on a per- installation
 * path basis.
 */
public class InstalledComponentRef extends ComponentRef {

    private InstalledComponentRef() {}

    /**
     * Creates a new universal InstalledComponentRef in the root folder.
     *
     * @param componentName the name of the component this reference
     * is associated with.
     */
    public InstalledComponentRef(String componentName) {
        // A null comparator becomes GREATER_THAN_EQUAL, and the null install path makes this
        // universal.
        this(FolderID.ROOT_FOLDER_ID, componentName, null, null, false, null, true);
    }

    /**
     * Creates a new InstalledComponentRef in the root folder that matches
     * the given version exactly.
     *
     * @param componentName the component to which this InstalledComponentRef
     * is related.
     * @param componentVersion the version of the component to which this
     * InstalledComponentRef is related.
     * @param installPath the install path of the component to which this
     * InstalledComponentRef is related.
     */
    public InstalledComponentRef(String componentName, String componentVersion, String installPath) {
        // isUniversal is false here, but a null or empty installPath still makes the reference
        // universal.
        this(FolderID.ROOT_FOLDER_ID,
             componentName,
             componentVersion,
             Comparator.EQUAL,
             false,
             installPath,
             false);
    }

    /**
     * Creates a new InstalledComponentRef.
     *
     * @param unresPath the unresolved path of the folder in which the
     * component may be found.
     * @param componentName the component to which this InstalledComponentRef
     * is related.
     * @param componentVersion the version of the component to which this
     * InstalledComponentRef is related.
     * @param versionComparator indicating how to match versions
     * @param onlyCallCompatible true if component references only
     * support calls to compatible components
     * @param installPath the install path of the component to which this
     * InstalledComponentRef is related.
     * @param isUniversal whether the install path is a universal path
     */
    public InstalledComponentRef(String unresPath,
                                 String componentName,
                                 String componentVersion,
                                 Comparator versionComparator,
                                 boolean onlyCallCompatible,
                                 String installPath,
                                 boolean isUniversal) {
        super(unresPath, componentName, componentVersion);

        setVersionComparator(versionComparator);
        setOnlyCallCompatible(onlyCallCompatible);
        setIsUniversal(isUniversal);
        // This must run after setIsUniversal: a null or empty path forces the universal flag to
        // true, and a later setIsUniversal(false) would undo that.
        setInstallPath(installPath);
    }

    /**
     * Creates a new InstalledComponentRef.
     *
     * @param path the folder in which the component may be found.
     * @param componentName the component to which this InstalledComponentRef
     * is related.
     * @param componentVersion the version of the component to which this
     * InstalledComponentRef is related.
     * @param versionComparator indicating how to match versions
     * @param onlyCallCompatible true if component references only
     * support calls to compatible components
     * @param installPath the install path of the component to which this
     * InstalledComponentRef is related.
     * @param isUniversal whether the install path is a universal path
     */
    public InstalledComponentRef(FolderID path,
                                 String componentName,
                                 String componentVersion,
                                 Comparator versionComparator,
                                 boolean onlyCallCompatible,
                                 String installPath,
                                 boolean isUniversal) {
        super(path, componentName, componentVersion);

        setVersionComparator(versionComparator);
        setOnlyCallCompatible(onlyCallCompatible);
        setIsUniversal(isUniversal);
        // Same order as above: the install path is set last so a missing path still marks the
        // reference universal.
        setInstallPath(installPath);

    }

    /**
     * Returns the install path for the referenced component.
     *
     * @return install path for the component
     */
    public String getInstallPath() {
        return mInstallPath;
    }

    /**
     * An empty string is stored as null, and a null path sets the universal flag. A non-null path
     * leaves the flag as it was, so callers that convert a path must set it themselves.
     */
    private void setInstallPath(String installPath) {
        //treat empty-string as null
        if ("".equals(installPath)) {
            installPath = null;
        }

        //if the install path is null then it indicates universal
        if (installPath == null) {
            setIsUniversal(true);
        }

        mInstallPath = installPath;
    }

    /**
     * Returns the version comparator for this reference.
     *
     * @return the version comparator.
     */
    public Comparator getVersionComparator() {
        return mComparator;
    }

    /**
     * A null comparator becomes GREATER_THAN_EQUAL, so getVersionComparator never returns null;
     * hashCode relies on that.
     */
    private void setVersionComparator(Comparator comp) {
        if (comp == null) {
            comp = Comparator.GREATER_THAN_EQUAL;
        }

        mComparator = comp;
    }

    /**
     * Returns whether or not this component references universally.
     *
     * A reference without an install path is always universal.
     */
    public boolean isUniversal() {
        return mIsUniversal;
    }

    private void setIsUniversal(boolean isUniversal) {
        mIsUniversal = isUniversal;
    }

    /**
     * Returns a new component ref which is universal. The install path of
     * the current component ref is converted to its universal form.
     */
    public InstalledComponentRef toUniversal() {
        if (isUniversal()) {
            // Returns this instance rather than a copy, so callers may share it.
            return this;
        } else {
            InstalledComponentRef result = (InstalledComponentRef) clone();

            // cvt our work dir to uni path
            result.setInstallPath(toUniversalPath(result.getInstallPath()));
            // setInstallPath only sets the flag when the path is null, so a converted path needs
            // the flag set here.
            result.setIsUniversal(true);

            return result;
        }
    }

    /**
     * Returns the CallCompatible boolean
     *
     * @return true if we only call compatible components
     */
    public boolean getOnlyCallCompatible() {
        return mOnlyCallCompatible;
    }

    private void setOnlyCallCompatible(boolean onlyCallCompatible) {
        mOnlyCallCompatible = onlyCallCompatible;
    }

    /**
     * Returns a new component ref which has been generated.
     */
    public InstalledComponentRef generate(ConfigGenerator generator) throws ConfigGenException {
        String installPath = getInstallPath();

        // without an install path there is nothing to generate
        if (installPath == null) {
            // A null path already implies universal, so this is returned as it is.
            return this;
        }

        InstalledComponentRef result = (InstalledComponentRef) clone();
        // Generation happens before conversion, so separators in the generated text are normalized
        // too.
        installPath = generator.generate(installPath);

        // cvt back into universal path
        installPath = toUniversalPath(installPath);
        result.setInstallPath(installPath);
        result.setIsUniversal(true);

        return result;
    }

    /**
     * Converts a path that has the standard path separators for the current OS
     * into a universal path with "/" as a path separator and no trailing
     * path separators except in the case where the path is "/".
     */
    public static String toUniversalPath(String path) {
        if (path != null) {
            path = FileSpec.convertPathSeparatorToUniversal(path);

            // Only one trailing separator is removed, and a lone "/" is kept. For example,
            // "/opt/app/" becomes "/opt/app" and "/opt//" becomes "/opt/". A null path comes back
            // as null.
            if (path.endsWith(FileSpec.UNIVERSAL_FILE_SEPARATOR) && path.length() > 1) {
                path = path.substring(0, path.length() - 1);
            }
        }

        return path;
    }

    public boolean equals(Object other) {
        // super.equals runs first; the instanceof check guards the cast below.
        if (!super.equals(other) || !(other instanceof InstalledComponentRef)) {
            return false;
        } else {
            InstalledComponentRef otherComp = (InstalledComponentRef) other;

            if (!equals(otherComp.getInstallPath(), getInstallPath())) {
                return false;
            }

            if (otherComp.isUniversal() != isUniversal()) {
                return false;
            }

            if (!equals(getVersionComparator(), otherComp.getVersionComparator())) {
                return false;
            }

            if (getOnlyCallCompatible() != otherComp.getOnlyCallCompatible()) {
                return false;
            }

            return true;
        }
    }

    public int hashCode() {
        String installPath = getInstallPath();

        // isUniversal is left out, which still agrees with equals, since equal refs share every
        // field used here. True and false add different constants.
        return super.hashCode()
            + (installPath == null ? 0 : installPath.hashCode())
            + getVersionComparator().hashCode()
            + (getOnlyCallCompatible() ? 7 : 11);
    }

    public String toString() {
        return new StringBuffer().append("component{").append("name=").append(
                getComponentFullName()).append(",version=").append(
                getComponentVersion()).append(",versionOp=").append(
                getVersionComparator()).append(",onlyCompat=").append(
                getOnlyCallCompatible()).append(",installPath=").append(
                getInstallPath()).append("}").toString();
    }

    /**
     * Installation path for the component in question.
     *
     * Null when no install path is set, in which case the reference is
     * universal.
     */
    private String mInstallPath;
    private boolean mOnlyCallCompatible;
    private boolean mIsUniversal = false;
    /**
     * Matches the default that setVersionComparator applies for null.
     */
    private Comparator mComparator = Comparator.GREATER_THAN_EQUAL;

    void accept(CompDBVisitor v) throws Exception {
        super.accept(v);
        // The token may be null when the reference is universal.
        v.visitToken(this.getInstallPath());
    }

    ComponentRef accept(CompDBTransformer t) throws Exception {
        InstalledComponentRef cr = (InstalledComponentRef) super.accept(t);
        // The transformed path goes through setInstallPath, so a null or empty result makes the
        // returned ref universal.
        cr.setInstallPath(t.transformToken(this.getInstallPath()));
        return cr;
    }
}
