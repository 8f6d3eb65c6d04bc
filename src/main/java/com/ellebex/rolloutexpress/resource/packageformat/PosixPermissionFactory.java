/*
 * Reads, overrides and applies POSIX mode bits, owner and group for files, either directly on the
 * local file system or through a SessionCommand for preflight runs. createNodePerms and
 * createPreflightNodePerms build a PosixNodePerms snapshot, unless the options carry an override,
 * in which case a copy of the override is returned instead. overrideNodePerms lays
 * resource-descriptor settings over such a snapshot. applyPerms and applyPermsPreflight first
 * resolve the requested owner and group, then compare the requested bits with a fresh snapshot so
 * chmod runs only when the bits differ, and chown or chgrp only when an ID needs changing.
 */
package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.resource.checkInJob.ResourceDescriptor;
import com.ellebex.rolloutexpress.resource.checkInJob.ResourceDescriptorEntry;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceMemixUtils;
import com.ellebex.util.Security;
import com.ellebex.util.file.RecursiveChmod;
import com.ellebex.util.memix.commands.SessionCommand;
import com.ellebex.util.platform.posix.Chown;
import com.ellebex.util.platform.posix.Group;
import com.ellebex.util.platform.posix.Passwd;
import com.ellebex.util.platform.posix.Stat;
import com.ellebex.util.string.StringUtil;

import java.io.File;

public class PosixPermissionFactory extends PlatformPermissionFactory {

    /**
     * @exception ResourceException Thrown if an error occurs
     */
    public NodePerms createDefaultNodePerms()
            throws ResourceException {
        return (new PosixNodePerms());
    }


    public NodePerms createNodePerms( File inFile, PermOptions inOptions )
            throws ResourceException {
        return createNodePerms(inFile, inOptions, false);
    }


    public PosixNodePerms createDescriptorNodePerms( File inFile, PermOptions inOptions )
            throws ResourceException {
        return (PosixNodePerms)createNodePerms(inFile, inOptions, false);
    }


    public NodePerms createNodePerms( File inFile, PermOptions inOptions, 
                                     boolean inResolveLinks )
            throws ResourceException {
        // Suppressed options yield null rather than an empty PosixNodePerms, so callers must
        // handle a null result.
        if (inOptions.suppress()) {
            return null;
        }

        // Options that are not PosixPermOptions are still accepted, but then no override is used
        // and no owner or group is looked up.
        PosixPermOptions options = null;
        if (inOptions instanceof PosixPermOptions) {
            options = (PosixPermOptions)inOptions;
        }

        if (options != null  &&  options.getOverride() != null) {
            return (options.getOverride()).duplicate();
        }

        try {
            Stat theStat = null;
            if (! inResolveLinks) {
                theStat = new Stat(inFile.getAbsolutePath());
            }
            else {
                // Making the path canonical resolves symlinks, so the stat describes the link
                // target rather than the link itself.
                theStat = new Stat(
                    inFile.getAbsoluteFile().getCanonicalFile().getAbsolutePath());
            }
            long statBits = theStat.getMode();

            // Owner and group stay null with ID -1 unless the options ask for them.
            String ownerName = null;
            long ownerID = -1L;
            String groupName = null;
            long groupID = -1L;

            if (options != null  &&  options.getIncludeOwners()) {
                Passwd thePasswd;
                try {
                    thePasswd = new Passwd(theStat.getUID());
                } catch (RuntimeException e) {
                    throw new ResourceException(
                        "rsrc.msg0486", e,
                        new Object[] { inFile });
                }
                ownerName = thePasswd.getName();
                ownerID = thePasswd.getUID();
            }
            if (options != null  &&  options.getIncludeGroups()) {
                Group theGroup;
                try {
                    theGroup = new Group(theStat.getGID());
                } catch (RuntimeException e) {
                    throw new ResourceException(
                        "rsrc.msg0487", e,
                        new Object[] { inFile });
                }
                groupName = theGroup.getName();
                groupID = theGroup.getGID();
            }

            return new PosixNodePerms(statBits, ownerName, ownerID,
                                      groupName, groupID);
        } catch (ResourceException e) {
            throw e;
        } catch (Exception e) {
            throw new ResourceException(e);
        }
    }


    /**
     * Overrides a <code>NodePerms</code> object with any settings
     * provided by resource descriptors.
     * 
     * @param inNodePerms the <code>NodePerms</code> object to override.
     * @param inEntryName the name of the file or directory we're overriding
     * the permissions for, relative to the resource.
     * @param rd the <code>ResourceDescriptor</code> containing the permissions
     * overrides.
     * 
     * @exception ResourceException Thrown if the conversion of string to
     * bits fail.
     */
    public static void overrideNodePerms(PosixNodePerms inNodePerms,
                                         String inEntryName,
                                         ResourceDescriptor rd)
        throws ResourceException
    {
        // Each of owner, group and permissions is decided on its own: the entry's value wins, and
        // the default entry's value is used only when the entry has none or does not exist.
        ResourceDescriptorEntry rde = rd.getEntry(inEntryName);
        ResourceDescriptorEntry defaultEntry =  rd.getDefaultEntry();

        // user, group and permissions may be null
        String rdeOwner = null;
        String rdeGroup = null;
        String rdePerms = null;
        String defaultOwner = null;
        String defaultGroup = null;
        String defaultPerms = null;

        if (rde != null) {
            rdeOwner = rde.getOwner();
            rdeGroup = rde.getGroup();
            rdePerms = rde.getPermissions();
        }

        if (defaultEntry != null) {
            defaultOwner = defaultEntry.getOwner();
            defaultGroup = defaultEntry.getGroup();
            defaultPerms = defaultEntry.getPermissions();
        }

        // Setting a name, or clearing it with ":NONE:", also resets the ID to -1, so the
        // stat-derived ID cannot disagree with the new name.
        if (rdeOwner != null) {
            if (rdeOwner.equals(":NONE:")) {
                inNodePerms.setOwnerName(null);
            }
            else {
                inNodePerms.setOwnerName(rdeOwner);
            }
            inNodePerms.setOwnerID(-1L);
        }
        else if (defaultOwner != null) {
            if (defaultOwner.equals(":NONE:")) {
                inNodePerms.setOwnerName(null);
            }
            else {
                inNodePerms.setOwnerName(defaultOwner);
            }
            inNodePerms.setOwnerID(-1L);
        }

        if (rdeGroup != null) {
            if (rdeGroup.equals(":NONE:")) {
                inNodePerms.setGroupName(null);
            }
            else {
                inNodePerms.setGroupName(rdeGroup);
            }
            inNodePerms.setGroupID(-1L);
        }
        else if (defaultGroup != null) {
            if (defaultGroup.equals(":NONE:")) {
                inNodePerms.setGroupName(null);
            }
            else {
                inNodePerms.setGroupName(defaultGroup);
            }
            inNodePerms.setGroupID(-1L);
        }

        // Permissions are parsed as octal, so "755" becomes 493 (7*64 + 5*8 + 5); ":NONE:" stores
        // -1 as the bits, and any text that is not octal, such as "rwx", raises a format error
        // that names the entry.
        if (rdePerms != null) {
            if (rdePerms.equals(":NONE:")) {
                inNodePerms.setPermBits(-1L);
            }
            else {
                try {
                    long perms = Long.parseLong(rdePerms, 8);
                    inNodePerms.setPermBits(perms);
                }
                catch (NumberFormatException e) {
                    throw new ResourceException(
                        "rsrc.descriptor.PERMISSIONS_FORMAT_ERROR",
                        new Object [] {rdePerms, inEntryName});
                }
            }
        }
        else if (defaultPerms != null) {
            if (defaultPerms.equals(":NONE:")) {
                inNodePerms.setPermBits(-1L);
            }
            else {
                try {
                    long perms = Long.parseLong(defaultPerms, 8);
                    inNodePerms.setPermBits(perms);
                }
                catch (NumberFormatException e) {
                    throw new ResourceException(
                        "rsrc.descriptor.PERMISSIONS_FORMAT_ERROR_DEFAULT",
                        new Object [] {defaultPerms});
                }
            }
        }
    }


    /**
     * Unlike createNodePerms, this ignores the suppress and owner/group settings of the options
     * and uses them only to look for an override.
     */
    public NodePerms createPreflightNodePerms( File inFile, SessionCommand inCommand,
                                              PermOptions inOptions )
            throws ResourceException {

        if (inOptions != null  &&  (inOptions instanceof PosixPermOptions)) {
            PosixNodePerms perms = ((PosixPermOptions)inOptions).getOverride();
            if (perms != null) {
                return perms.duplicate();
            }
        }

        try {
            PosixNodePerms perms = new PosixNodePerms();
            // The snapshot is filled by reading the file through the session command rather than
            // by a local stat.
            ResourceMemixUtils.readPosixPerms(inCommand, inFile, perms);	// Read the current permissions through the session command
            return perms;
        }
        catch (Exception e) {
            throw new ResourceException(e);
        }
    }


    /**
     * The override is wrapped in options so that a later createNodePerms or
     * createPreflightNodePerms call returns a copy of it instead of reading the file.
     */
    public PermOptions createOverrideOptions(NodePerms inOverridePerms) {
        if (inOverridePerms instanceof PosixNodePerms) {
            return (new PosixPermOptions((PosixNodePerms)inOverridePerms));
        }
        else {
            return (super.createOverrideOptions(inOverridePerms));
        }
    }


    public void applyPerms( NodePerms inPerms, File inFile )
            throws ResourceException {
        applyPerms(inPerms, inFile, false);
    }


    public void applyPerms( NodePerms inPerms, File inFile,
                           boolean inResolveLinks )
            throws ResourceException {
        if (! (inPerms instanceof PosixNodePerms)) {
            return;
        }
        PosixNodePerms perms = (PosixNodePerms)inPerms;

        // If the owner specified matches the owner of this process,
        // don't try to set it.
        long theNewOwnerID = -1L;
        if (perms.getOwnerName() != null) {
            // The owner and group are checked before anything is changed, so an unknown user or
            // group fails the call without leaving the file partly modified.
            theNewOwnerID = verifyOwner(perms.getOwnerName());
        }
        long theNewGroupID = -1L;
        if (perms.getGroupName() != null) {
            theNewGroupID = verifyGroup(perms.getGroupName());
        }

        // The existing permissions are read with the same link handling as the change, so the bit
        // comparison looks at the node that chmod would touch.
        PosixNodePerms theExistingPerms =
            (PosixNodePerms)createNodePerms(inFile,
                                            new PosixPermOptions(true, true),
                                            inResolveLinks);

        if (! perms.isNoPerms()  &&
            perms.getPermBits() != theExistingPerms.getPermBits()) {
            try {
                // don't chmod a symlink itself unless we're following symlinks
                if (inResolveLinks ||
                    ! ResourceFileUtils.getSubnodeType(inFile).equals(SubnodeType.SYMLINK)) {
                    RecursiveChmod.change(inFile.getAbsolutePath(),
                                          perms.getPermBits(), false);
                }
            }
            catch (RuntimeException e) {
                throw new ResourceException(
                    "rsrc.msg0365",
                    new Object[] { inFile.getAbsolutePath(), e.getMessage() });
            }
        }

        // When only one of owner or group must change, the other is passed as -1.
        if (theNewOwnerID != -1L  ||
            theNewGroupID != -1L) {
            try {
                // changeFile is used when links are followed; otherwise changeLink is used, which
                // operates on the path itself.
                if (inResolveLinks) {
                    Chown.changeFile(inFile.getAbsolutePath(), theNewOwnerID,
                                     theNewGroupID);
                }
                else {
                    Chown.changeLink(inFile.getAbsolutePath(), theNewOwnerID,
                                     theNewGroupID);
                }
            }
            catch (RuntimeException e) {
                throw new ResourceException(
                    "rsrc.msg0366",
                    new Object[] { inFile.getAbsolutePath(), e.getMessage() });
            }
        }
    }


    public void applyPermsPreflight( NodePerms inPerms, File inFile,
                                    SessionCommand inCommand )
            throws ResourceException {
        if (! (inPerms instanceof PosixNodePerms)) {
            return;
        }
        PosixNodePerms perms = (PosixNodePerms)inPerms;

        // If the owner specified matches the owner of this process,
        // don't try to set it.
        long theNewOwnerID = -1L;
        if (perms.getOwnerName() != null) {
            theNewOwnerID = verifyOwner(perms.getOwnerName());
        }
        long theNewGroupID = -1L;
        if (perms.getGroupName() != null) {
            theNewGroupID = verifyGroup(perms.getGroupName());
        }

        // Only the permission bits are compared here, so the existing snapshot is read through the
        // session command with the default system-component options.
        PosixNodePerms theExistingPerms =
            (PosixNodePerms)createPreflightNodePerms(
                inFile, inCommand, new PosixPermOptions(false, false));
        
        if (! perms.isNoPerms()  &&
            perms.getPermBits() != theExistingPerms.getPermBits()) {
            ResourceMemixUtils.chmod(inCommand, inFile, perms.getPermBits());
        }

        // The IDs act only as flags here: the commands receive the names, so chown or chgrp is
        // skipped when verifyOwner found the process already runs as that user.
        if (theNewOwnerID != -1L) {
            ResourceMemixUtils.chown(inCommand, inFile, perms.getOwnerName());
        }
        if (theNewGroupID != -1L) {
            ResourceMemixUtils.chgrp(inCommand, inFile, perms.getGroupName());
        }
    }


	/**
	 * Returns -1 when the requested user is the process owner, meaning no chown is needed.
	 * Otherwise the user must exist and the process must be root or have setuid privileges, and
	 * the result is the UID looked up by name. Each failure is reported as a ResourceException
	 * with its own message key.
	 */
	private long verifyOwner(String userName) throws ResourceException {
		if (! StringUtil.isEmpty(userName)) {
			// If the specified user is not valid, fail
			if (! Security.isUserValid(userName)) {
				throw new ResourceException("rsrc.msg0343",
					new Object[] { userName });
			}
			
			// If the process owner that we're running as matches the
			// requested owner, there is nothing to change.
			if (Security.isProcessOwnerSameAsUser(userName)) {
				return -1L;
			}
	
			// If we're root -- or if we have a setuid wrapper -- then
			// we will attempt to set the requested user.
			if (! Security.isRootOrHasSetuidPrivileges()) {
				throw new ResourceException("rsrc.msg0342");
			}
		}
		
		try {
			// An empty name skips the checks above and goes straight to this lookup, so a failed
			// lookup surfaces as the "rsrc.msg0363" error.
			return new Passwd(userName).getUID();
		} catch (Exception e) {
			throw new ResourceException("rsrc.msg0363",
				new Object[] {userName});
		}
	}


    /**
     * Returns the GID for the group name, or -1 for null; unlike verifyOwner, it does not check
     * privileges or compare the group with the process's own group.
     */
    private long verifyGroup(String groupName) throws ResourceException {
        if (groupName != null) {
            try {
                return new Group(groupName).getGID();
            } catch (Exception e) {
                throw new ResourceException(
                    "rsrc.msg0364",
                    new Object[] {groupName});
            }
        }
        return -1L;
    }


	/**
	 * These are the same option flags that applyPerms uses to read the existing owner and group.
	 */
	static PermOptions staticGetDefaultOptions() {
		return new PosixPermOptions(true, true);
	}
	public PermOptions getDefaultOptions() {
		return staticGetDefaultOptions();
	}

	/**
	 * These are the same option flags that applyPermsPreflight uses, where only the bits are
	 * compared.
	 */
	static PermOptions staticGetDefaultSysCompOptions() {
		return new PosixPermOptions(false, false);
	}
	public PermOptions getDefaultSysCompOptions() {
		return staticGetDefaultSysCompOptions();
	}
}
