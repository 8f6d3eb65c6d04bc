package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.node.NodeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * This class represents the data of an upgrade JAR on disk, including any
 * parsed manifest data.
 */
public final class UpgradeFileData
{
	private String mSourceVersion;
	private String mTargetVerString;
	private File mFileName;
	private Attributes mAttributes;

	private final static String UPGRADE_APP_ATTRIB_NAME = "Upgrade-App";
	private static final String ALTERNATIVE_SOURCE_VERSIONS =
			"AlternativeSourceVersions";
	private static final String DESUPPORT = "Desupport";
	private static final String PATCHLEVEL = "PatchLevel";

	private static final String NAME_SEPARATOR = "-";

	UpgradeFileData(String sourceVersion, String targetVerString, File fileName)
	{
		mSourceVersion = sourceVersion;
		mTargetVerString = targetVerString;
		mFileName = fileName;
	}

	String getSourceVersion() { return mSourceVersion; }
	String getTargetVerString() { return mTargetVerString; }
	File getFile() { return mFileName; }

	/**
	 * Identity is the file alone. The version strings take no part in equals or hashCode.
	 */
	public int hashCode()
	{
		return mFileName.hashCode();
	}

	public boolean equals(Object obj)
	{
		if ((obj != null)
			&& (obj instanceof UpgradeFileData))
		{
			return mFileName.equals(((UpgradeFileData) obj).mFileName);
		}
		else
		{
			return false;
		}
	}

	String getUpgradeAppMainClassName() throws IOException
	{
		loadJarInfo();
		return mAttributes.getValue(UPGRADE_APP_ATTRIB_NAME);
	}

	/**
	 * The exact source version is checked first, so the jar is opened only when alternatives must
	 * be read.
	 */
	boolean acceptsSourceVersion(String version)
			throws IOException
	{
		if (mSourceVersion.equals(version))
		{
			return true;
		}

		loadJarInfo();
		String srcVersionsList = mAttributes.getValue(ALTERNATIVE_SOURCE_VERSIONS);

		if (srcVersionsList == null)
		{
			return false;
		}

		// "1.0, 1.1" accepts both versions once trimmed.
		String[] srcVersions = srcVersionsList.split(",");

		for (int x = 0; x < srcVersions.length; x++)
		{
			if (srcVersions[x].trim().equals(version))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Determine if the upgrade jar contains an upgrade
	 * for the JRE for the given platform.  If so, the relative name of the
	 * new JRE directory in the upgrade jar is returned.
	 *
	 * @param platformName node platform name
	 */
	String isPlatformJREUpgradeIncluded(String platformName) throws IOException
	{
		loadJarInfo();
		String nativeSubDirName = NodeUtils.getNativeSubDir(platformName);

		if (nativeSubDirName != null)
		{
			// Maps a native subdir name to the JRE directory found under "jre/<subdir>/". Gives
			// null when the jar has no JRE for it.
			return (String) mJREPlatformDirs.get(nativeSubDirName);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Reads the jar at most once per instance. The flag is set only after the whole scan, so a
	 * failed read is tried again on the next call. Callers share one lock, so no one sees a
	 * half-filled set or map.
	 */
	private synchronized void loadJarInfo() throws IOException
	{
        if (!mIsReadJarInfo)
        {
            JarFile jarFile = new JarFile(getFile());

			try
			{
				// straight lookup of the manifest entries
				Manifest manifest = jarFile.getManifest();

				if (manifest != null)
				{
					mAttributes = manifest.getMainAttributes();
				}

				// collect the JRE platform dirs and the native arch subdirs
				Enumeration entries = jarFile.entries();
				JarEntry jarEntry;
				String entryName;
				int idx;

				while (entries.hasMoreElements())
				{
					jarEntry = (JarEntry) entries.nextElement();
					entryName = jarEntry.getName();

					// "jre/x/y/bin/java" stores x -> y. "jre/x/" and "jre/x/file" store nothing,
					// because both levels must be directory names.
					if (entryName.startsWith("jre/"))
					{
						entryName = entryName.substring("jre/".length());
						idx = entryName.indexOf('/');

						if (idx > 0)
						{
							String platformDirName = entryName.substring(0, idx);
							entryName = entryName.substring(idx + 1);
							idx = entryName.indexOf('/');

							if (idx > 0)
							{
								String platformJREName = entryName.substring(0, idx);
								mJREPlatformDirs.put(platformDirName, platformJREName);
							}
						}
					}
					else
					{
						// For other entries, only top-level directory names that
						// NodeUtils.isArchSubDir accepts are kept.
						idx = entryName.indexOf('/');

						if (idx > 0)
						{
							String dirName = entryName.substring(0, idx);

                            if (NodeUtils.isArchSubDir(dirName))
                            {
                                mArchSubDirs.add(dirName);
                            }
						}
					}
				}

                mIsReadJarInfo = true;
			}
			finally
			{
				jarFile.close();
			}
        }
    }


	/**
	 * Gets the set of patches that should be applied to a node with this server.
	 *
	 * @param services a reference back to the upgrade services running in
	 * the context of the upgrade.
	 *
	 * @return an array of patch ids that must be downloaded & applied to the
	 * node.
	 *
	 * @throws IOException
	 */
	String[] getRequiredPatches(UpgradeServices services)
			throws IOException, RPCException, UpgradeServiceException
	{
		loadJarInfo();

		if (services == null)
		{
			throw new NullPointerException("upgrade services must be non-null");
		}

		// basic idea here is to use the manifest in the upgrade jar to figure
		// out which patches should be applied to a given os/architecture.

		String nodeName = services.getPlatformName();

		// Manifest attribute names can't hold spaces, so a platform "Foo Bar" is looked up as
		// "Foo_Bar".
		nodeName = nodeName.replace(' ', '_');

		// look through the manifest attributes.
		Attributes.Name[] names = mAttributes.keySet().toArray(new Attributes.Name[0]);

		List availableOSVersions = new ArrayList();

		// gets the prefix for statments like
		// PatchLevel-<platform>-<os version>: patch001, patch002
		String attrPrefix = PATCHLEVEL + NAME_SEPARATOR + nodeName + NAME_SEPARATOR;

		// Key set order is not manifest order. If several OS versions match the node, which one
		// wins is not fixed.
		for (int i = 0; i < names.length; i++)
		{
			String name = names[i].toString();

			if (name.startsWith(attrPrefix))
			{
				// extract the os revision from statement
				String osVersion = name.substring(attrPrefix.length(), name.length());

				// "_" is used instead of "." in the attribute name
				osVersion = osVersion.replace('_', '.').trim();

				availableOSVersions.add(osVersion);
			}
		}

		String[] osVersions = (String[]) availableOSVersions.toArray(new String[availableOSVersions.size()]);

		for (int i = 0; i < osVersions.length; i++)
		{
			// for each os revision, check if it matches this node's revision.
			// If so, read the given patch level and return it.
			if (UpgradeTaskUtil.isOSVersion(new String[]{osVersions[i]}, services))
			{
				// patches are specified like so:
				// PatchLevel-<platform>-<os version>: patch001, patch002

				String attrName = attrPrefix + osVersions[i].replace('.', '_');
				String patchList = mAttributes.getValue(attrName);

				// An empty value and no matching version both give an empty array, never null.
				if ((patchList == null) || (patchList.trim().length()) == 0)
				{
					return new String[0];
				}
				else
				{
					// split the comma seperated list into individual names.
					String[] patches = patchList.split(",");

					for (int j = 0; j < patches.length; j++)
					{
						patches[j] = patches[j].trim();
					}

					return patches;
				}
			}
		}

		// nothing found
		return new String[0];
	}

	String[] getDesupportedPlatformVersions(UpgradeServices services)
			throws IOException, RPCException, UpgradeServiceException
	{
		loadJarInfo();

		if (services == null)
		{
			throw new NullPointerException("upgrade services must be non-null");
		}

		String nodeName = services.getPlatformName();

		nodeName = nodeName.replace(' ', '_');

		// For example "Desupport-Foo_Bar".
		String attrName = DESUPPORT + NAME_SEPARATOR + nodeName;

		String versionList = mAttributes.getValue(attrName);

		if ((versionList == null) || (versionList.trim().length() == 0))
		{
			return new String[0];
		}
		else
		{
			// comma seperated list of versions

			String[] versions = versionList.split(",");

			for (int i = 0; i < versions.length; i++)
			{
				versions[i] = versions[i].trim();
			}

			return versions;
		}
	}

    /**
     * Does not load the jar itself. Gives false until another method has triggered loadJarInfo.
     */
    public boolean hasNativeArchSubDir(String dir)
    {
        return mArchSubDirs.contains(dir);
    }

	public String toString()
	{
		return "UpgradeFileData:file:" + mFileName
				+ ":sourceVer:" + mSourceVersion
				+ ":targetVer:" + mTargetVerString;
	}

    private boolean  mIsReadJarInfo = false;
	private HashSet  mArchSubDirs = new HashSet();
	private Hashtable mJREPlatformDirs = new Hashtable();
}
