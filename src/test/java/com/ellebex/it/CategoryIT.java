/*
 * Drives the category commands cat.add, cat.mod, cat.la and cat.del through the admin client and
 * checks both their printed output and the messages they fail with. The first test follows
 * categories through add, rename, XML listing and deletion. The second seeds two names, then
 * provokes name clashes on add and on rename, unknown NM: references and an empty name.
 */
package com.ellebex.it;

import static com.ellebex.it.Layout.admin;
import static com.ellebex.it.Layout.fails;
import static com.ellebex.it.Layout.ok;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Categories through cr_cli (cat.*): the jobs and the errors their code checks for. */
public class CategoryIT {

    @Test
    public void addModifyListAndDelete() {
        assertTrue(ok(admin("cat.add", "-name", "cweb", "-desc", "web tier")).contains("Name: cweb"));
        ok(admin("cat.add", "-name", "cdb", "-desc", "db tier"));
        // Only -name is given to cat.mod, so the old description stays, which the next assertion
        // checks.
        String mod = ok(admin("cat.mod", "-ID", "NM:cweb", "-name", "cweb2"));
        assertTrue(mod, mod.contains("Name: cweb2") && mod.contains("Description: web tier"));
        String xml = ok(admin("cat.la", "-o", "xml"));
        assertTrue(xml, xml.contains("<name>cweb2</name>") && xml.contains("<description>db tier</description>"));
        ok(admin("cat.del", "-ID", "NM:cdb"));
        String la = ok(admin("cat.la"));
        // The leading bar and trailing space match a whole table cell, so a row whose name merely
        // starts with cdb would not count.
        assertTrue(la, la.contains("|cweb2 ") && !la.contains("|cdb "));
    }

    @Test
    public void duplicateUnknownAndInvalidNames() {
        ok(admin("cat.add", "-name", "cdup", "-desc", "d"));
        ok(admin("cat.add", "-name", "cdup2", "-desc", "d"));
        fails(admin("cat.add", "-name", "cdup", "-desc", "again"), "A category with this name already exists.");
        fails(admin("cat.mod", "-ID", "NM:cdup2", "-name", "cdup"), "A category with this name already exists.");
        fails(admin("cat.mod", "-ID", "NM:nocat", "-desc", "x"), "No object has this name.");
        fails(admin("cat.del", "-ID", "NM:nocat"), "No object has this name.");
        fails(admin("cat.add", "-name", "", "-desc", "x"), "is not valid.");
    }
}
