/*
 * Turns command-line text into an UpgradeTaskID. It trims surrounding whitespace and then drops
 * one leading "ID:" if present.
 */
package com.ellebex.rolloutexpress.ui.node.converters;

import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskID;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

public class String2UpgradeTaskID implements Converter, Prefixes {

    public static UpgradeTaskID convert(String src) {
        src = src.trim();
        // For example, "  ID:42 " is trimmed to "ID:42" and then becomes "42". The match is
        // case-sensitive, so "id:42" is kept whole.
        if (src.startsWith("ID:")) {
            src = src.substring("ID:".length());
        }
        return new UpgradeTaskID(src);
    }

}
