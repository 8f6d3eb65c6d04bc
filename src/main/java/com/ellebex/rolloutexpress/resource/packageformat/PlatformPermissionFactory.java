package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SystemPluginConstants;
import com.ellebex.util.memix.commands.SessionCommand;
import com.ellebex.util.platform.common.PlatformUtil;

import java.io.File;

/**
 * Factory-generator pattern object through which the platform-specific
 * concrete PermissionFactory instances are acquired and used.
 */
public abstract class PlatformPermissionFactory {
	/**
	 * Generate a blank NodePerms compatible subclass instance where
	 * no fields are set.  Useful for indicating that this is no change
	 * in permissions wanted.
	 */
	public abstract NodePerms createDefaultNodePerms()
	throws ResourceException;
	
	/**
	 * The main, straightforward permissions file-to-instance converter.
	 */
	public abstract NodePerms createNodePerms(File inNode,PermOptions inPermsOptions)
	throws ResourceException;
	
	/**
	 * Permission factory method for creating a NodePerm set out of an
	 * separate external descriptor file, not an actual real file under
	 * deploy.
	 */
	public abstract PosixNodePerms createDescriptorNodePerms(File inNode,PermOptions inPermOptions)
	throws ResourceException;
	
	/**
	 * createNodePerms variant for reading perms out of a MemixSession.
	 */
	public abstract NodePerms createPreflightNodePerms(File inNode,SessionCommand inMemixSession,PermOptions inPermOptions)
	throws ResourceException;
	
	public abstract void applyPerms(NodePerms inPerms,File inNode)
	throws ResourceException;
	
	/**
	 * applyPerms variant for applying perms to a MemixSession.
	 */
	public abstract void applyPermsPreflight(NodePerms inPerms,File inNode,SessionCommand inMemixSession)
	throws ResourceException;

	/**
	 * Call this to be told what the system defaults are for
	 * saving and restoring permissions.
	 */
	public PermOptions getDefaultOptions() {
		// Base default suppresses permission handling; platform subclasses may override this.
		return PermOptions.makeSuppress();
	}
	
	/**
	 * System component version of above.
	 */
	public PermOptions getDefaultSysCompOptions() {
		return PermOptions.makeSuppress();
	}

	/**
	 * Grab whatever the default perms options are for the given platform
	 * specified by the PlatformID of a certain host.
	 */
	public static PermOptions getDefaultOptionsForHostID(HostID inHostID)
	throws ResourceException {
		boolean isWindows;
		try {
			// A host counts as Windows only if its ID is in ALL_WIN_ID; every other host gets
			// POSIX defaults.
			isWindows = SystemPluginConstants.getInstance().ALL_WIN_ID.contains(inHostID);
		} catch (PersistenceManagerException e) {
			// Both lookup failures are wrapped so callers handle a single ResourceException type.
			throw new ResourceException(e);
		} catch (RPCException e) {
			throw new ResourceException(e);
		}
		if (isWindows) {
			return WindowsPermissionFactory.staticGetDefaultOptions();
		} else {
			return PosixPermissionFactory.staticGetDefaultOptions();
		}
	}
	
	/**
	 * Takes the given NodePerms instance and returns PermOptions for
	 * overriding with it; this base version suppresses permissions.
	 */
	public PermOptions createOverrideOptions(NodePerms inOverridePerms) {
		// The base version ignores inOverridePerms and always suppresses.
		return PermOptions.makeSuppress();
	}

	/** the singleton instance */
	private final static PlatformPermissionFactory sInstance =
		(PlatformUtil.isPOSIX() ? (PlatformPermissionFactory)(new PosixPermissionFactory()) : (PlatformPermissionFactory)(new WindowsPermissionFactory()));

	/**
	 * Chosen once at class load from the local platform, not the target host; per-host defaults
	 * come from getDefaultOptionsForHostID.
	 */
	public static PlatformPermissionFactory getInstance() {
		return sInstance;
	}
}
