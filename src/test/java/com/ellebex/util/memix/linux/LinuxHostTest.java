/*
 * Builds LinuxHost models over a TemporaryFolder and checks them against the real directory tree.
 * The first test compares files, a symlink and the root drive with lstat-style facts and statvfs
 * values. The others run command lines through the host's root session and mount a second host's
 * file system, using FID paths relative to the host's root. Each test builds its own host, so no
 * state is shared between tests.
 */
package com.ellebex.util.memix.linux;

import static org.junit.Assert.*;

import com.ellebex.util.memix.commands.MkDirFactory;
import com.ellebex.util.memix.commands.SessionCommand;
import com.ellebex.util.memix.filesystem.DirectoryNode;
import com.ellebex.util.memix.filesystem.Drive;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.filesystem.FileNode;
import com.ellebex.util.memix.filesystem.FileSystem;
import com.ellebex.util.memix.filesystem.LinkNode;
import com.ellebex.util.memix.filesystem.MountNode;
import com.ellebex.util.memix.filesystem.Node;
import com.ellebex.util.platform.linux.StatVFS;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LinuxHostTest {
    /**
     * Gives each test a fresh directory, removed after the test.
     */
    @Rule public TemporaryFolder mTmp = new TemporaryFolder();

    /** The agent's host model reads a real tree through opendir/lstat/readlink and mounts its root by statvfs. */
    @Test public void readsTreeAndDrives() throws Exception {
        String root = mTmp.getRoot().getPath();
        new File(root, "sub").mkdir();
        // Five zero bytes, so the modeled size must be 5.
        Files.write(new File(root, "f").toPath(), new byte[5]);
        // The link target is an absolute real path, which the host has to map back to its own ID.
        Files.createSymbolicLink(new File(root, "l").toPath(), new File(root, "f").toPath());
        LinuxHost host = new LinuxHost("h", root);
        Map<String, Node> nodes = new HashMap<>();
        // Keyed by the child's file ID string, which for entries of the root is the bare name,
        // e.g. "f".
        for (Node n : host.getFileSystem().getNodes(FID.ID_ROOT)) nodes.put(n.getFileID().toString(), n);
        assertEquals(5, ((FileNode) nodes.get("f")).getSize());
        // The link's source is the host ID that toID gives for the real absolute path of f.
        assertEquals(host.toID(root + "/f"), ((LinkNode) nodes.get("l")).getSource());
        assertTrue(nodes.containsKey("sub"));

        StatVFS vfs = new StatVFS(root);
        Drive drive = host.getFileSystem().getRoot().getDrive();
        // The drive name is "S" followed by the statvfs file system ID of the root folder.
        assertEquals("S" + vfs.getFSID(), drive.getName());
        assertEquals(vfs.getBlocks(), drive.getTotalBlocks());
        assertTrue(vfs.getBlocks() > 0 && vfs.getFrSize() > 0);
        // Only the root drive exists in the map.
        assertEquals(1, host.getDriveMap().size());
        // A path that does not exist yields null rather than an exception.
        assertNull(host.createDrive(root + "/missing", new FID("missing")));
    }

    /** A command list that ends in "; " runs its commands; the empty one after the last ";" is skipped. */
    @Test public void sessionSkipsEmptyCommand() throws Exception {
        LinuxHost host = new LinuxHost("h", mTmp.getRoot().getPath());
        SessionCommand session = host.getRootSession();
        // The trailing "; " leaves an empty command after the last separator, and that command
        // must not make exec fail.
        session.exec("mkdir /d; ");
        assertTrue(host.getFileSystem().getNode(null, new FID("/d"), true) instanceof DirectoryNode);
    }

    /** A relative command runs from the first PATH entry (/bin, before /usr/bin) that holds it. */
    @Test public void sessionTakesFirstPathEntry() throws Exception {
        // Creates bin under the root so the host's model contains /bin.
        new File(mTmp.getRoot(), "bin").mkdir();
        LinuxHost host = new LinuxHost("h", mTmp.getRoot().getPath());
        // The mkdir factory is registered as /bin/touch, so running touch creates a directory,
        // which shows that this entry ran.
        host.getCommands().register(host.getInitContext(), new MkDirFactory(), new FID("/bin/touch"));
        host.getRootSession().exec("touch /d");
        // A directory rather than a plain file at /d shows that the registered /bin/touch was the
        // one run.
        assertTrue(host.getFileSystem().getNode(null, new FID("/d"), true) instanceof DirectoryNode);
    }

    /** A file system mounted below the root is found under the mount point's name. */
    @Test public void mountKeepsMountPointName() throws Exception {
        new File(mTmp.getRoot(), "d").mkdir();
        FileSystem fs = new LinuxHost("h", mTmp.getRoot().getPath()).getFileSystem();
        // The second host's file system, on its own folder, is mounted at /d/m, where nothing
        // named m exists yet under d.
        MountNode m = fs.mount(null, new FID("/d/m"), new LinuxHost("x", mTmp.newFolder().getPath()).getFileSystem());
        // assertSame requires the lookup to return the mount node itself, not a copy or its
        // target.
        assertSame(m, fs.getNode(null, new FID("/d/m"), true));
    }
}
