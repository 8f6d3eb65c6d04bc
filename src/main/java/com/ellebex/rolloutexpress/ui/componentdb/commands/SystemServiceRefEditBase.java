package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.Comparator;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

/**
 * Base for commands that configure a SystemServiceRef and save it. Any input left null keeps the
 * target's current value.
 */
public abstract class SystemServiceRefEditBase extends SessionBase {


    // ================= Input Parameters ==============

    private String mName;
    private String mDescription;
    private String mInstCompName;
    private String mInstCompVersion;
    private String mInstCompPath;

    /**
     * Sets the name of the SystemServiceRef.
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * @return the SystemServiceRef name.
     */
    public String getName() {
        return mName;
    }

    /**
     * Sets the description of the SystemServiceRef. (can be null)
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * @return the description of the SystemServiceRef (can be null)
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Sets the InstalledComponent name.
     */
    public void setInstCompName(String instCompName) {
        mInstCompName = instCompName;
    }

    /**
     * Gets the InstalledComponent name.
     */
    public String getInstCompName() {
        return mInstCompName;
    }

    public String getInstCompVersion() {
        return mInstCompVersion;
    }

    public void setInstCompVersion(String instCompVersion) {
        mInstCompVersion = instCompVersion;
    }

    public void setInstCompPath(String instCompPath) {
        mInstCompPath = instCompPath;
    }

    public String getInstCompPath() {
        return mInstCompPath;
    }


    // ================= Response Parameters ==============

    /** The SystemServiceRef that was saved. */
    private SystemServiceRef mResult;

    /**
     * Protected since this is expected to be called only by the server.
     */
    protected void setResult(SystemServiceRef result) {
        mResult = result;
    }

    /**
     * Returns the SystemServiceRef for this command.
     */
    public SystemServiceRef getResult() {
        return mResult;
    }

    // =============== Server-side implementation details ============


    /**
     * Configures the SystemServiceRef based on the current parameters.
     */
    private void setSystemServiceRef(SystemServiceRef ssr) throws Exception {

        // Only non-null inputs overwrite the target, so fields left unset keep what the target
        // already has.
        if (getName() != null) {
            ssr.setSimpleName(getName());
        }
        if (getDescription() != null) {
            ssr.setDescription(getDescription());
        }
        // The installed component ref is rebuilt only when at least one of its three parts was
        // given.
        if (getInstCompName() != null ||
            getInstCompVersion() != null ||
            getInstCompPath() != null)
        {
            String name = null;
            FolderID folderID = null;
            String version = null;
            String installPath = null;

            // Get the currently set ref so we can use the current values if
            // either of the ones specified in this command are null.
            InstalledComponentRef ref = ssr.getInstalledComponentRef();
            // Starts from the existing ref's values so that only the parts given are replaced.
            // With no existing ref, the parts not given stay null.
            if ( ref != null ) {
                folderID = ref.getPath();
                name = ref.getComponentName();
                version = ref.getComponentVersion();
                installPath = ref.getInstallPath();
            }

            if ( getInstCompName() != null) {
                String fullName = getInstCompName();
                // Splits at the last slash. For example, "apps/web/server" gives the folder path
                // "apps/web/", keeping the slash, and the name "server". A name with no slash goes
                // into the root folder.
                int sepNdx = fullName.lastIndexOf("/");
                if ( sepNdx == -1 ) {
                    folderID = FolderID.ROOT_FOLDER_ID;
                    name = fullName;
                } else {
                    // The folder is looked up by its path, including the trailing slash.
                    folderID = SingleFolderQuery.byPath(
                            fullName.substring( 0, sepNdx+1 )
                            ).selectSummaryView().getID();

                    name = fullName.substring( sepNdx+1 );
                }
            }
            if (getInstCompVersion() != null) {
                version = getInstCompVersion();
            }
            if (getInstCompPath() != null) {
                installPath = getInstCompPath();
            }

            // Builds a new ref that always uses Comparator.EQUAL and false for both flags, so
            // those settings of the old ref are not carried over.
            ref = new InstalledComponentRef(
                folderID, name, version, Comparator.EQUAL,
                false, installPath, false);

            ssr.setInstalledComponentRef(ref);
        }

    }

    /**
     * Returns the SystemServiceRef that this command configures and saves.
     */
    public abstract SystemServiceRef getTarget();

    /**
     * Order matters: configure, then save, then publish the result. If save throws, no result is
     * set.
     */
    public void execute() throws Exception {
        SystemServiceRef ssr = getTarget();
        setSystemServiceRef(ssr);

        ssr.save();
        setResult(ssr);
    }
}
