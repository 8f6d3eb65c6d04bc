package com.ellebex.rolloutexpress.command;

import com.ellebex.rolloutexpress.command.exceptions.PatternMismatchException;
import com.ellebex.util.regex.RegEx;
import com.ellebex.util.regex.RegExSyntaxException;

/**
 * Common utility API used to duplicate or share logic amongst
 * the Command classes.
 *
 */
public class CommandUtil {
    /**
     * will create a RegEx instance.
     *
     * @param inPattern String the pattern. wildcard(sh-style) for now.
     * @return RegEx the new instance, or null if the pattern is null.
     * @throws PatternMismatchException if the pattern is bad
     */
    public static RegEx createRegEx(final String inPattern) throws PatternMismatchException {
        try {
            // A null pattern is not an error. It yields null, so callers must check the result for
            // null.
            if (inPattern == null) {
                return null;
            } else {
                // The input is read as an sh-style wildcard and converted by
                // createContainedWildcard, not used as a raw regex.
                return new RegEx(RegEx.createContainedWildcard(inPattern));
            }
        } catch (RegExSyntaxException ex) {
            // Only the pattern text is passed on. The RegExSyntaxException is not chained as a
            // cause.
            throw new PatternMismatchException(inPattern);
        }
    }

}
