/*
 * Turns one resource declaration from a plugin descriptor into a checked-in resource. The
 * constructor reads the attributes and, for a file, confirms its jar entry exists. generateFromXML
 * later extracts the content into a fresh temporary directory, starts a check-in through the
 * resource subsystem under the plugin's ID, blocks until the job ends and keeps the resulting
 * RsrcInfo. The temporary tree is deleted whether the check-in succeeds or fails, and directory
 * extraction refuses any entry that resolves outside its target folder.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.VersionedSaveContext;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.ResourceSpec;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.resource.checkInJob.RedundancyCheckMode;
import com.ellebex.rolloutexpress.resource.checkInJob.ResourceTypeAndOptions;
import com.ellebex.rolloutexpress.resource.checkInJob.StatusMonitor;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.CheckInStatus;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.Failed;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.Succeeded;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.util.file.CopyUtil;
import com.ellebex.util.file.RecursiveDelete;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Element;

/**
 * The resource embedded in a plugin's component entry:
 * &lt;resource name jarPath type="FILE|DIRECTORY" checkInMode="ADD_TO|REPLACE" config/&gt;.
 * The jar entry (or, for a directory, every entry under jarPath) is checked in from the master
 * server's disk as the named resource, owned by the plugin.
 */
public class ResourceItem extends PluginItem
{
  static final String ELEMENT_NAME = "resource";

  private static final String NAME_ATTR = "name";
  private static final String JAR_PATH_ATTR = "jarPath";
  private static final String TYPE_ATTR = "type";
  private static final String CHECK_IN_MODE_ATTR = "checkInMode";
  private static final String CONFIG_ATTR = "config";

  private String              mName;
  private String              mJarPath;
  private ResourceType        mType;
  private ResourceCheckInMode mCheckInMode;
  private boolean             mConfig;
  /**
   * Set only by a successful generateFromXML; a failed check-in leaves it as it was.
   */
  private RsrcInfo            mResource;

  private ResourceItem()
  {
  }

  ResourceItem(Element element, PluginDescriptor descriptor)
    throws PluginException
  {
    // This must run first because the file check below reads mDescriptor.
    setDescriptor(descriptor);
    mName = XMLUtil.getAttribute(element, NAME_ATTR);
    mJarPath = XMLUtil.getAttribute(element, JAR_PATH_ATTR);
    mType = (ResourceType) XMLUtil.getEnumAttribute(element, TYPE_ATTR,
      ResourceType.FACTORY, ResourceType.FILE_TYPE);
    mCheckInMode = (ResourceCheckInMode) XMLUtil.getEnumAttribute(element, CHECK_IN_MODE_ATTR,
      ResourceCheckInMode.FACTORY, ResourceCheckInMode.REPLACE);
    mConfig = XMLUtil.getBooleanAttribute(element, CONFIG_ATTR, false);

    // A file entry must exist in the jar; a directory is only the prefix of its entries.
    if (ResourceType.FILE_TYPE.equals(mType)) {
      mDescriptor.getJarEntry(mJarPath);
    }
  }

  public String getName()
  {
    return mName;
  }

  /** The checked-in resource, or null before generateFromXML. */
  public RsrcInfo getResource()
  {
    return mResource;
  }

  /**
   * Extracts the jar content to a temporary tree and checks it in, waiting for the job to end.
   */
  PluginMember generateFromXML(PluginImpl plugin)
    throws PersistenceManagerException, RPCException
  {
    // The directory name joins the current time and this object's hash code; extract fails if a
    // directory of that name already exists.
    File tmpDir = new File(PluginDBSubsystem.getInstance().getApplication().getTmpDirAbsPath(),
                           "plugin-rsrc-" + System.currentTimeMillis() + "-" + hashCode());
    try {
      File src = extract(tmpDir);
      ResourceTypeAndOptions typeAndOptions =
        ResourceTypeAndOptions.makeCheckIn(mType.getTypeName(), src, Host.MASTER_SERVER_ID, null,
                                           mCheckInMode.getCheckInMode());
      StatusMonitor monitor =
        PluginDBSubsystem.getInstance().getApplication().getResourceSubsystem()
          .beginCheckIn(typeAndOptions, null, mConfig, new ResourceSpec(mName),
                        RedundancyCheckMode.NO_REDUNDANCY_CHECK, new VersionedSaveContext(),
                        null, false, false, plugin.getID());
      // The finally block's deletion happens only after this wait returns or throws.
      CheckInStatus status = monitor.waitWhileInProgress();
      // A Failed status carries the underlying exception, which gets wrapped; any other status
      // that is not Succeeded fails without a cause.
      if (status instanceof Failed) {
        throw PluginException.unexpectedError(((Failed) status).getException());
      }
      if (!(status instanceof Succeeded)) {
        throw PluginException.unexpectedError();
      }
      mResource = ((Succeeded) status).getRsrcInfo();
      return mResource;
    } catch (IOException e) {
      throw PluginException.unexpectedError(e);
    } catch (ResourceException e) {
      throw PluginException.unexpectedError(e);
    } catch (UnsupportedSubsystemException e) {
      throw PluginException.unexpectedError(e);
    } finally {
      RecursiveDelete.delete(tmpDir);
    }
  }

  /**
   * Writes the jar content under tmpDir and returns the file or directory to check in.
   */
  private File extract(File tmpDir)
    throws PluginException, IOException
  {
    // mkdirs also returns false when the directory already exists, so a leftover directory of the
    // same name aborts extraction.
    if (!tmpDir.mkdirs()) {
      throw new IOException("cannot create " + tmpDir);
    }
    // Normalizes to jar-style separators for the name arithmetic below; the entry itself is still
    // looked up with the unchanged mJarPath.
    String path = mJarPath.replace(File.separatorChar, '/');
    if (ResourceType.FILE_TYPE.equals(mType)) {
      // The file keeps only the last path segment: "lib/tool.jar/" becomes "lib/tool.jar" and then
      // "tool.jar"; with no slash, lastIndexOf gives -1 and the whole name is kept.
      String base = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
      File file = new File(tmpDir, base.substring(base.lastIndexOf('/') + 1));
      write(mDescriptor.getEntryInputStream(mJarPath), file);
      return file;
    }
    // For jarPath "conf", the added slash makes substring(prefix.length()) strip exactly "conf/",
    // so entry "conf/a/b.xml" is written to content/a/b.xml.
    final String prefix = path.endsWith("/") ? path : path + "/";
    final File root = new File(tmpDir, "content");
    root.mkdirs();
    mDescriptor.visitAllEntriesUnder(prefix, new EntryVisitor() {
      public void visit(String entryName, InputStream entryStream)
        throws PluginException, IOException
      {
        // Canonical paths resolve ".." segments, so an entry such as "conf/../../x" lands outside
        // root and is rejected before anything is written.
        File target = new File(root, entryName.substring(prefix.length()));
        String rootPath = root.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(rootPath) && !targetPath.startsWith(rootPath + File.separator)) {
          throw new IOException("entry outside resource directory: " + entryName);
        }
        // A null stream is handled as a directory entry and only creates the folder.
        if (entryStream == null) {
          target.mkdirs();
        } else {
          target.getParentFile().mkdirs();
          write(entryStream, target);
        }
      }
    });
    return root;
  }

  /**
   * Closes the output before the input, and closes the input even when opening the output file
   * throws.
   */
  private static void write(InputStream in, File target)
    throws IOException
  {
    try {
      OutputStream out = new FileOutputStream(target);
      try {
        CopyUtil.copyBinary(in, out);
      } finally {
        out.close();
      }
    } finally {
      in.close();
    }
  }

  /**
   * Together with getObjectIdentifier, identifies this item as a "resource" with its resource
   * name.
   */
  String getObjectType()
  {
    return ELEMENT_NAME;
  }

  String getObjectIdentifier()
  {
    return mName;
  }
}
