/*
 * Runs cr_cli host database commands as admin through Layout.admin. Each command's exit status is
 * checked with ok or fails, and fragments of its printed tables, XML or error text are asserted.
 * Within a test the steps depend on their order, because later commands refer by "NM:" name to
 * objects that earlier ones created. Names in tables are matched as "|name " so that a longer name
 * starting with the same letters does not match by accident.
 */
package com.ellebex.it;

import static com.ellebex.it.Layout.admin;
import static com.ellebex.it.Layout.fails;
import static com.ellebex.it.Layout.ok;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Host database through cr_cli (hdb.*): host types, hosts, applications, host sets and searches. */
public class HostDBIT {

    /**
     * Passes the whole output as the assertion message, so a failure shows what the command
     * printed; with no texts it passes.
     */
    private static void has(String out, String... texts) {
        for (String t : texts) {
            assertTrue(out, out.contains(t));
        }
    }

    @Test
    public void hostTypesCarryVariablesToHosts() {
        // Attributes are given as name=value pairs separated by ";".
        has(ok(admin("hdb.ht.add", "-name", "itweb", "-desc", "web", "-attr", "port=80;root=/srv")), "|root ");
        ok(admin("hdb.ht.add", "-name", "ittmp", "-attr", "x=1"));
        // The host's own port=81 overrides the type's value, while root is taken from the type.
        has(ok(admin("hdb.h.add", "-name", "ith1", "-tID", "NM:itweb", "-attr", "port=81")), "Virtual: false");
        // -pID makes ith2 a virtual host under ith1, and -hide keeps it out of the plain listing
        // checked at 35.
        has(ok(admin("hdb.h.add", "-name", "ith2", "-tID", "NM:ittmp", "-pID", "NM:ith1", "-hide", "true")),
            "Virtual: true", "|ith1 ");
        has(ok(admin("hdb.ht.mod", "-ID", "NM:itweb", "-desc", "changed", "-attr", "port=8080;root=/srv")),
            "Description: changed");
        String lo = ok(admin("hdb.h.lo", "-ID", "NM:ith1"));
        // Row port holds the type value 8080 and the host's own 81; row root holds /srv and /srv*
        // because the host has no value of its own, the same mark as in "|8080*" at 37.
        assertTrue(lo, lo.matches("(?s).*\\|port +\\|8080 +\\|81 +\\|.*\\|root +\\|/srv +\\|/srv\\* +\\|.*"));
        has(ok(admin("hdb.ht.lo", "-ID", "NM:itweb")), "|port ", "|8080 ");
        // system#crhost is listed although this test never adds it.
        has(ok(admin("hdb.ht.la", "-o", "table")), "|system#crhost ", "|itweb ", "|changed ");
        has(ok(admin("hdb.ht.la", "-o", "xml")), "<name>system#crhost</name>", "<name>ittmp</name>");
        assertFalse(ok(admin("hdb.h.la")).contains("|ith2 "));
        // -sh true shows hidden hosts, so both ith2 and masterserver appear.
        has(ok(admin("hdb.h.la", "-o", "xml", "-sh", "true")), "<name>ith2</name>", "<name>masterserver</name>");
        has(ok(admin("hdb.h.mod", "-ID", "NM:ith2", "-name", "ith3", "-tID", "NM:itweb", "-hide", "false")),
            "Name: ith3", "Hidden: false", "|8080*");
        // The host goes before its type because a type still in use cannot be deleted, as 110
        // shows.
        ok(admin("hdb.h.del", "-ID", "NM:ith3"));
        ok(admin("hdb.ht.del", "-ID", "NM:ittmp"));
        // Both listings include hidden objects, so a deleted hidden object cannot pass merely by
        // being hidden.
        String la = ok(admin("hdb.h.la", "-sh", "true")) + ok(admin("hdb.ht.la", "-sh", "true"));
        assertFalse(la, la.contains("|ith3 ") || la.contains("|ittmp "));
    }

    @Test
    public void queriesSetsAndSearches() {
        // itq1 overrides tier to front; itq2 takes back from the type, and itq3, a virtual child
        // of itq2, also gets back.
        ok(admin("hdb.ht.add", "-name", "itq", "-attr", "tier=back"));
        ok(admin("hdb.h.add", "-name", "itq1", "-tID", "NM:itq", "-attr", "tier=front"));
        ok(admin("hdb.h.add", "-name", "itq2", "-tID", "NM:itq"));
        ok(admin("hdb.h.add", "-name", "itq3", "-tID", "NM:itq", "-pID", "NM:itq2"));
        // A query has the form attribute-operator-value; "fr*" matches front, so itq1 is listed
        // and itq2, whose tier is back, is not.
        String front = ok(admin("hdb.h.lq", "-query", "tier-equals-fr*"));
        assertTrue(front, front.contains("|itq1 ") && !front.contains("|itq2 "));
        // Only "back" contains "a", and VIRT keeps only virtual hosts, so itq3 qualifies and the
        // physical itq2 does not.
        String virt = ok(admin("hdb.h.lq", "-o", "table", "-query", "tier-contains-a", "-phys", "VIRT"));
        assertTrue(virt, virt.contains("|itq3 ") && !virt.contains("|itq2 "));
        has(ok(admin("hdb.h.lq", "-filt", "MS")), "|masterserver ");

        has(ok(admin("hdb.hr.add", "-name", "itback", "-q", "tier-equals-back")), "tier-equals-back");
        has(ok(admin("hdb.hr.le", "-ID", "NM:itback")), "|itq2 ", "|itq3 ");
        // After PHYS the search keeps only itq2, which is why itq3 is missing from itout at 63.
        has(ok(admin("hdb.hr.mod", "-ID", "NM:itback", "-phys", "PHYS")), "PHYS");
        has(ok(admin("hdb.hs.add", "-name", "itin", "-hIDs", "NM:itq1")), "|itq1 ");
        // itout combines set itin and search itback, so it holds itq1 through itin and itq2
        // through itback.
        has(ok(admin("hdb.hs.add", "-name", "itout", "-sIDs", "NM:itin", "-rIDs", "NM:itback")), "|itin ", "|itback ");
        String le = ok(admin("hdb.hs.le", "-o", "xml", "-ID", "NM:itout"));
        assertTrue(le, le.contains("<name>itq1</name>") && le.contains("<name>itq2</name>") && !le.contains("itq3"));
        has(ok(admin("hdb.hs.lo", "-ID", "NM:itout")), "|itback ");
        // system#any and, at 66, system#all hosts exist without being added here.
        has(ok(admin("hdb.hs.la", "-o", "table")), "|itout ", "|system#any ");
        has(ok(admin("hdb.hr.la", "-o", "xml")), "<name>itback</name>", "<name>system#all hosts</name>");
        has(ok(admin("hdb.hr.lo", "-ID", "NM:itback")), "Name: itback");
        has(ok(admin("hdb.hs.mod", "-ID", "NM:itin", "-name", "itin2", "-hIDs", "NM:itq2")), "|itq2 ");
        // itout already contains itin2, so letting itin2 contain itout would make a cycle.
        fails(admin("hdb.hs.mod", "-ID", "NM:itin2", "-sIDs", "NM:itout"), "The host sets would contain each other.");
        ok(admin("hdb.hr.del", "-ID", "NM:itback"));
        ok(admin("hdb.hs.del", "-ID", "NM:itout"));
        fails(admin("hdb.hs.le", "-ID", "NM:itout"), "No object has this name.");
        fails(admin("hdb.hr.lo", "-ID", "NM:itback"), "No object has this name.");
    }

    @Test
    public void applicationsOnHosts() {
        ok(admin("hdb.h.add", "-name", "itapp", "-tID", "NM:system#crhost"));
        // Applications are addressed as host:type, so NM:masterserver:MS is the master server
        // application and the parent of this one.
        has(ok(admin("hdb.a.add", "-hID", "NM:itapp", "-type", "RA", "-pID", "NM:masterserver:MS",
                     "-ip", "127.0.0.2", "-port", "23999", "-conn", "raw")), "Type: RA", "Port: 23999");
        has(ok(admin("hdb.a.mod", "-ID", "NM:itapp:RA", "-port", "24000", "-param", "p=1")), "Port: 24000");
        has(ok(admin("hdb.a.lo", "-ID", "NM:itapp:RA")), "IP Address: 127.0.0.2", "Parameters: p=1");
        has(ok(admin("hdb.a.la", "-o", "table")), "|RA   |127.0.0.2      |24000 |raw  |p=1 ", "|MS   |");
        // The error shows that clear connects to the stored address with the port changed at 81.
        fails(admin("hdb.a.clear", "-ID", "NM:itapp:RA"), "Unable to connect to 127.0.0.2:24000");
        // Adding an identical RA again still exits 0, yet after the single delete at 87 the host
        // has no RA left, as 88 checks.
        ok(admin("hdb.a.add", "-hID", "NM:itapp", "-type", "RA", "-pID", "NM:masterserver:MS",
                 "-ip", "127.0.0.2", "-port", "24000", "-conn", "raw", "-param", "p=1"));
        ok(admin("hdb.a.del", "-ID", "NM:itapp:RA"));
        fails(admin("hdb.a.lo", "-ID", "NM:itapp:RA"), "Host itapp has no application of type RA.");
    }

    @Test
    public void duplicatesUnknownNamesAndRules() {
        ok(admin("hdb.ht.add", "-name", "itdup", "-attr", "a=1"));
        ok(admin("hdb.h.add", "-name", "itdh", "-tID", "NM:itdup"));
        ok(admin("hdb.h.add", "-name", "itdv", "-tID", "NM:itdup", "-pID", "NM:itdh"));
        ok(admin("hdb.hs.add", "-name", "itds"));
        ok(admin("hdb.hr.add", "-name", "itdr", "-phys", "PHYS"));
        fails(admin("hdb.ht.add", "-name", "itdup", "-attr", "b=1"), "A host type with this name already exists.");
        // Renaming onto an existing name is refused just as adding a duplicate is.
        fails(admin("hdb.h.mod", "-ID", "NM:itdv", "-name", "itdh"), "A host with this name already exists.");
        fails(admin("hdb.hs.add", "-name", "itds"), "A host set with this name already exists.");
        fails(admin("hdb.hr.add", "-name", "itdr", "-phys", "VIRT"), "A host search with this name already exists.");
        fails(admin("hdb.h.lo", "-ID", "NM:nohost"), "The host nohost does not exist.");
        // An unknown type reference gets the generic message, while an unknown host at 102 is
        // named.
        fails(admin("hdb.h.add", "-name", "itx", "-tID", "NM:notype"), "No object has this name.");
        fails(admin("hdb.a.lo", "-ID", "NM:masterserver:LD"), "Host masterserver has no application of type LD.");
        // itdup defines only attribute a, so b cannot be set on its hosts.
        fails(admin("hdb.h.add", "-name", "itx", "-tID", "NM:itdup", "-attr", "b=2"),
              "The attribute b is not defined by the host type.");
        fails(admin("hdb.ht.add", "-name", "itx", "-attr", "c=1;c=2"), "The attribute c is defined more than once.");
        // At 97 -phys alone was accepted as a criterion; a search with none at all is refused.
        fails(admin("hdb.hr.add", "-name", "itx"), "The host search has no criteria.");
        fails(admin("hdb.h.lq", "-query", "a-like-1"), "The comparison operator in a-like-1 is not known.");
        // itdh and itdv still use itdup.
        fails(admin("hdb.ht.del", "-ID", "NM:itdup"), "The object is in use.");
        fails(admin("hdb.a.add", "-hID", "NM:itdv", "-type", "LD", "-pID", "NM:masterserver:MS",
                    "-ip", "127.0.0.3", "-port", "1", "-conn", "raw"), "A virtual host cannot have applications.");
        fails(admin("hdb.a.del", "-ID", "NM:masterserver:MS"), "The Master Server application cannot be removed.");
    }
}
