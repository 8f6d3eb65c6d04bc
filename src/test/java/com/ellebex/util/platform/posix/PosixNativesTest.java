/*
 * Calls the POSIX native wrappers for stat, links, directories, users, groups, processes and
 * environment variables on files in a TemporaryFolder. It also runs RecursiveChmod and
 * RecursiveChown, which are built on those wrappers. The wrappers report a failed native call as
 * IllegalArgumentException, and assertCallFails checks the errno in brackets when the message
 * catalog is on the classpath. SignalTest uses the same helper.
 */
package com.ellebex.util.platform.posix;

import static org.junit.Assert.*;

import com.ellebex.util.Security;
import com.ellebex.util.file.FileInfo;
import com.ellebex.util.file.RecursiveChmod;
import com.ellebex.util.file.RecursiveChown;
import com.ellebex.util.platform.linux.StatVFS;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The natives of libnative.so through their wrappers and the file/user jobs built on them. */
public class PosixNativesTest {
    /**
     * Gives each test a fresh directory, removed after the test.
     */
    @Rule public TemporaryFolder mTmp = new TemporaryFolder();

    /** Runs r, which must fail the way the wrappers report a native error; checks errno once the catalog is there. */
    static void assertCallFails(int errno, Runnable r) {
        // Any other exception type propagates and fails the test; returning normally reaches the
        // fail below.
        try {
            r.run();
        } catch (IllegalArgumentException e) {
            boolean catalog;
            try {
                catalog = ResourceBundle.getBundle("rolloutexpress_messages").containsKey(PackageInfo.EX_POSIX_CALL_FAILED_1);
            } catch (java.util.MissingResourceException mre) {
                catalog = false;
            }
            // Without the catalog any IllegalArgumentException passes; with it, errno 2 requires
            // "[2]" in the message.
            assertTrue(e.getMessage(), !catalog || e.getMessage().contains("[" + errno + "]"));
            return;
        }
        fail("no IllegalArgumentException");
    }

    @Test public void fileJobs() throws Exception {
        File dir = mTmp.newFolder("d"), file = new File(dir, "f"), link = new File(dir, "l");
        assertTrue(file.createNewFile());
        // The existing file comes first and the new link path second, as readlink on the link then
        // shows.
        Link.creat(file.getPath(), link.getPath());
        assertEquals(file.getPath(), Link.read(link.getPath()));
        RecursiveChmod.change(dir.getPath(), 0777, true, true);
        Stat st = new Stat(dir.getPath());
        assertTrue(st.isDirectory());
        // Masking with 07777 keeps the permission bits plus setuid, setgid and sticky, and drops
        // the file-type bits of the mode.
        assertEquals(0777, st.getMode() & 07777);
        // The file inside the directory also has mode 0777 after the recursive change.
        assertEquals(0777, new Stat(file.getPath()).getMode() & 07777);
        assertEquals(FileInfo.TYPE_PLAIN, new FileInfo(file).getType());
        assertEquals(FileInfo.TYPE_LINK, new FileInfo(link).getType());
        assertEquals(FileInfo.TYPE_NONEXISTENT, new FileInfo(new File(dir, "x")).getType());
        // After the link is deleted, each call below targets a path that no longer exists and must
        // fail with errno 2.
        Link.del(link.getPath());
        assertFalse(new FileInfo(link).exists());
        assertCallFails(2, () -> new Stat(link.getPath()));
        assertCallFails(2, () -> Link.del(link.getPath()));
        assertCallFails(2, () -> Chmod.change(link.getPath(), 0777));
        assertCallFails(2, () -> Chown.changeFile(link.getPath(), Chown.KEEP_SAME, Chown.KEEP_SAME));
        assertCallFails(2, () -> new StatVFS(link.getPath()));
    }

    @Test public void dirReadsRewindsAndCloses() throws Exception {
        mTmp.newFile("a");
        Dir d = new Dir(mTmp.getRoot().getPath());
        // The position before the first read, which seek restores further down.
        long start = d.tell();
        Set<String> names = new HashSet<>();
        // The end of the directory is signalled by an entry that is not valid, not by null.
        for (Dir.DirEnt e = d.read(); e.isValid(); e = d.read()) names.add(e.getName());
        // The fresh temporary root holds only a, plus the . and .. entries.
        assertEquals(new HashSet<>(Arrays.asList(".", "..", "a")), names);
        d.seek(start);
        assertTrue(d.read().isValid());
        d.rewind();
        assertTrue(names.contains(d.read().getName()));
        d.close();
        // The handle is already closed, so a second close must fail with errno 9.
        assertCallFails(9, d::close);
        assertCallFails(2, () -> new Dir(mTmp.getRoot() + "/missing"));
    }

    @Test public void usersGroupsAndProcess() throws Exception {
        long euid = Process.getEffectiveUID();
        // ProcessHandle requires Java 9 or later.
        assertEquals(ProcessHandle.current().pid(), Process.getPID());
        assertEquals(ProcessHandle.current().parent().get().pid(), Process.getParentPID());
        Passwd me = new Passwd(euid);
        assertEquals(euid, new Passwd(me.getName()).getUID());
        // The group is created from the numeric GID string, and looking its name up again must
        // give the same GID.
        assertEquals(me.getGID(), new Group(Security.createGroup(Long.toString(me.getGID())).getName()).getGID());
        assertTrue(Security.isProcessGroupSameAsGroup(new Group(Process.getEffectiveGID()).getName()));
        assertTrue(Security.isProcessOwnerSameAsUser(me.getName()));
        // The expectation is that only an effective UID of 0 counts here.
        assertEquals(euid == 0, Security.isRootOrHasSetuidPrivileges());
        // Expects a group named root with GID 0.
        assertEquals(0, new Group("root").getGID());
        assertFalse(Security.isUserValid("no_such_user_x"));
        assertFalse(Security.isGroupValid("no_such_group_x"));
        assertCallFails(2, () -> new Passwd("no_such_user_x"));
        assertCallFails(2, () -> new Group("no_such_group_x"));

        // as root the tree goes to nobody, else to the caller's own names
        File dir = mTmp.newFolder("c"), link = new File(dir, "l");
        // The link points to a path that does not exist, so only the link itself can be stat'ed
        // and changed.
        Link.creat("/nowhere", link.getPath());
        // Root can give the tree to nobody; a non-root caller can only give files to itself.
        String user = euid == 0 ? "nobody" : me.getName();
        Passwd pw = new Passwd(user);
        // The group is the user's primary group, found by its GID.
        RecursiveChown.change(dir.getPath(), user, new Group(pw.getGID()).getName(), true, false, true);
        Stat st = new Stat(link.getPath());
        // The Stat on the link path reports a link, so it describes the link itself rather than
        // its missing target.
        assertTrue(st.isLink());
        assertEquals(pw.getUID(), st.getUID());
        assertEquals(pw.getGID(), new Stat(dir.getPath()).getGID());
        try {
            // An unknown user name must make the change fail with IllegalArgumentException.
            RecursiveChown.change(dir.getPath(), "no_such_user_x", null, true, false, true);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test public void environ() {
        // The argument takes the NAME=value form.
        Environ.setValue("ELLEBEX_NATIVE_T=v1");
        assertEquals("v1", Environ.getValue("ELLEBEX_NATIVE_T"));
        assertTrue(Arrays.asList(Environ.getEnviron()).contains("ELLEBEX_NATIVE_T=v1"));
        // A variable that is not set reads as null.
        assertNull(Environ.getValue("ELLEBEX_NATIVE_UNSET"));
    }
}
