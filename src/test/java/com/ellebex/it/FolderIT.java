/*
 * Checks folder commands through the admin client and, for permission checks, through cli signed
 * in as a separate user. Tests add, list, view, modify, move and delete folders, then provoke
 * clashes and bad paths. The last test gives a group write and execute rights on one folder. It
 * then checks that a member can add subfolders there but not elsewhere, and can check in the
 * folder's permissions only after admin has run fdb.f.co for that group.
 */
package com.ellebex.it;

import static com.ellebex.it.Layout.admin;
import static com.ellebex.it.Layout.cli;
import static com.ellebex.it.Layout.fails;
import static com.ellebex.it.Layout.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Folders through cr_cli (fdb.f.*): the jobs, folder ACLs and the errors their code checks for. */
public class FolderIT {

    @Test
    public void addListAndView() {
        ok(admin("fdb.f.add", "-fullname", "/fa", "-desc", "first"));
        // -parents true creates the missing /fa/b on the way.
        ok(admin("fdb.f.add", "-fullname", "/fa/b/c", "-parents", "true"));
        String lo = ok(admin("fdb.f.lo", "-ID", "NM:/fa"));
        assertTrue(lo, lo.contains("Name: /fa/") && lo.contains("Description: first"));
        // The default listing includes nested folders, and -flatView false keeps only direct
        // children; listed names end in a slash.
        String all = ok(admin("fdb.f.la", "-o", "table", "-folderID", "NM:/fa"));
        assertTrue(all, all.contains("/fa/b/ ") && all.contains("/fa/b/c/ "));
        String flat = ok(admin("fdb.f.la", "-folderID", "NM:/fa", "-flatView", "false"));
        assertTrue(flat, flat.contains("/fa/b/ ") && !flat.contains("/fa/b/c/"));
    }

    @Test
    public void modifyMoveAndDelete() {
        ok(admin("fdb.f.add", "-fullname", "/fm"));
        ok(admin("fdb.f.add", "-fullname", "/fm2"));
        assertTrue(ok(admin("fdb.f.mod", "-ID", "NM:/fm", "-desc", "changed")).contains("Description: changed"));
        // After the move /fm2 holds moved and its subfolder, and deleting /fm2 removes the whole
        // tree, as the lookups confirm.
        ok(admin("fdb.f.mv", "-ID", "NM:/fm", "-fullname", "/fm2/moved"));
        ok(admin("fdb.f.add", "-fullname", "/fm2/moved/sub"));
        ok(admin("fdb.f.del", "-ID", "NM:/fm2"));
        String la = ok(admin("fdb.f.la"));
        assertFalse(la, la.contains("/fm"));
        fails(admin("fdb.f.lo", "-ID", "NM:/fm2/moved/sub"), "The folder /fm2/moved/sub does not exist.");
    }

    @Test
    public void collisionsAndBadNames() {
        ok(admin("fdb.f.add", "-fullname", "/fc"));
        ok(admin("fdb.f.add", "-fullname", "/fc2"));
        // Names are shown with a trailing slash, so /fc clashes as /fc/.
        fails(admin("fdb.f.add", "-fullname", "/fc"), "A folder named /fc/ already exists.");
        fails(admin("fdb.f.mv", "-ID", "NM:/fc2", "-fullname", "/fc"), "A folder named /fc/ already exists.");
        fails(admin("fdb.f.add", "-fullname", "fc3"), "must start with a forward slash");
        // A folder cannot move below itself.
        fails(admin("fdb.f.mv", "-ID", "NM:/fc", "-fullname", "/fc/in"), "cannot be moved into itself");
        fails(admin("fdb.f.del", "-ID", "NM:/"), "The root folder cannot be changed.");
        fails(admin("fdb.f.mod", "-ID", "NM:/nofolder", "-desc", "x"), "The folder /nofolder does not exist.");
    }

    @Test
    public void ownerAndPermissionsAreEnforced() {
        ok(admin("udb.g.add", "-n", "fgrp"));
        ok(admin("udb.u.add", "-nu", "fuser", "-np", "fpw", "-ng", "NM:fgrp"));
        ok(admin("fdb.f.add", "-fullname", "/fp"));
        ok(admin("fdb.f.add", "-fullname", "/fq"));
        // The fgrp row shows true in three columns, then allhosts.
        String mp = ok(admin("fdb.f.mp", "-ID", "NM:/fp", "-groupID", "NM:fgrp", "-write", "true",
                             "-execute", "allhosts"));
        assertTrue(mp, mp.matches("(?s).*\\|fgrp +\\|true +\\|true +\\|true +\\|allhosts +\\|.*"));
        // The two lines after the Group Permissions heading must be equally long, so the columns
        // line up.
        String[] rows = mp.substring(mp.indexOf("Group Permissions")).split("\n");
        assertEquals(mp, rows[1].length(), rows[2].length());

        // fuser, through fgrp, may add under /fp but not under /fq, where the group has no rights.
        ok(cli("fdb.f.add", "-u", "fuser", "-p", "fpw", "-fullname", "/fp/mine"));
        fails(cli("fdb.f.add", "-u", "fuser", "-p", "fpw", "-fullname", "/fq/mine"),
              "Unable to save the permissions of folder /fq/mine/.");
        // Without a checkout, fuser's -checkin-current on /fp is refused; after admin runs
        // fdb.f.co for fgrp the same call succeeds.
        fails(cli("fdb.f.mp", "-u", "fuser", "-p", "fpw", "-ID", "NM:/fp", "-groupID", "NM:fgrp",
                  "-checkin-current", "true"), "Unable to save the permissions of folder /fp/.");
        String co = ok(admin("fdb.f.co", "-ID", "NM:/fp", "-groupID", "NM:fgrp"));
        // Only the text before Description: is searched, so fgrp must be in the permissions table.
        assertTrue(co, co.substring(0, co.indexOf("Description:")).contains("|fgrp "));
        ok(cli("fdb.f.mp", "-u", "fuser", "-p", "fpw", "-ID", "NM:/fp", "-groupID", "NM:fgrp",
               "-checkin-current", "true"));

        // -autorun false next to -write true is rejected as invalid arguments.
        fails(admin("fdb.f.mp", "-ID", "NM:/fp", "-groupID", "NM:fgrp", "-write", "true", "-autorun", "false"),
              "The arguments are not valid.");
        fails(admin("fdb.f.co", "-ID", "NM:/fp", "-groupID", "NM:nogroup"), "The group nogroup does not exist.");
        // -write false leaves the group with no row, so the permissions table is empty.
        String none = ok(admin("fdb.f.mp", "-ID", "NM:/fp", "-groupID", "NM:fgrp", "-write", "false"));
        assertTrue(none, none.endsWith("Group Permissions: \n <Table is empty>\n"));
    }
}
