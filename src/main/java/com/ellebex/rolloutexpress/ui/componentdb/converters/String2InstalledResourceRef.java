/*
 * Parses text of the form "resourceID:path" into an InstalledResourceRef.
 */
package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledResourceRef;
import com.ellebex.rolloutexpress.ui.Converter;

import java.util.StringTokenizer;

public class String2InstalledResourceRef
        extends InstalledResourceRefBase implements Converter {
    public static InstalledResourceRef convert(String src) {
        // Empty tokens are skipped and tokens after the second are ignored, so "abc:/opt/x:more"
        // gives the ID "abc" and the path "/opt/x".
        StringTokenizer t = new StringTokenizer (src, ":");

        String ID = null;
        String path = null;

        if (t.hasMoreTokens()) {
            ID = t.nextToken();
        }

        if (t.hasMoreTokens()) {
            path = t.nextToken();
        }

        // For empty input, a null ID goes to ResourceID and the path stays null.
        return new InstalledResourceRef (new ResourceID(ID), path);
    }
}
