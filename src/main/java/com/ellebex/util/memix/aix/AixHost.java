package com.ellebex.util.memix.aix;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.memix.filesystem.Drive;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.posix.PosixHost;
import com.ellebex.util.platform.aix.StatVFS;

import java.util.Hashtable;

/**
 * Models a host using AIX.
 */
public class AixHost extends PosixHost {

	/**
	 * Mount is a holder for mount information.
	 */
	public static class Mount {

		private String mName;
		private FID mID;
		private Drive mDrive;

		public Mount(String name, FID ID, Drive drive) {
			mName  = name;
			mID    = ID;
			mDrive = drive;
		}

		public String getName() {
			return mName;
		}

		public FID getID() {
			return mID;
		}

		public Drive getDrive() {
			return mDrive;
		}
	}

	/**
	 * Maps a Long file system ID to its Mount; df reads this table to list drives.
	 */
	private Hashtable mDriveMap;

	/**
	 * Creates a new AIX host.
	 *
	 * @param name the name of the host.
	 * @param root the root passed on to the host initialisation.
	 */
	public AixHost(String name, String root) {
		// Set before init so createDrive never sees a null map if it is called during setup.
		mDriveMap = new Hashtable();
		init(name, root, "/", new AixFileSystem());
		// Registers df at DfFactory.FILE_ID, so it is only available on AIX hosts.
		getCommands().register(getInitContext(), new DfFactory(), DfFactory.FILE_ID);
	}

	/**
	 * getDriveMap returns the drive mapping table.
	 */
	public Hashtable getDriveMap() {
		return mDriveMap;
	}

	/**
	 * createDrive makes a new drive if possible.
	 */
	public Drive createDrive(String name, FID ID) {

		// Returns null when StatVFS rejects the name, or when the file system ID is already
		// mapped. Each file system is recorded only once, under the first name seen.
		StatVFS s;
		try {
			s = new StatVFS(name);
		}
		catch(IllegalArgumentException ex) {
			if (Logger.isDebugEnabled(this)) {
				Logger.debug((new StringBuffer())
					.append("Status check on '")
					.append(name)
					.append("': ")
					.append(ex.getMessage())
					.toString(), this);
			}
			return null;
		}

		// Keyed by file system ID, so two mount names on one file system map to a single entry.
		Long driveID = new Long(s.getFSID());
		Mount mount = (Mount)getDriveMap().get(driveID);
		if (mount != null) {
			return null;
		}

		// The drive name is S followed by the file system ID; for example, ID 7 gives S7.
		Drive drive = new Drive(
			(new StringBuffer())
				.append("S")
				.append(driveID)
				.toString(),
			s.getFrSize(),
			s.getBlocks(),
			s.getBFree());

		mDriveMap.put(driveID, new Mount(name, ID, drive));

		return drive;
	}
}
