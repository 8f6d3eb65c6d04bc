package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.util.Util;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.regex.REUtil;
import com.ellebex.util.regex.RegEx;

/**
 * The FileTyper class is used to determine the "type" of a file
 * based on a list of globs associated with that type and the name
 * of the file.
 */

public class FileTyper {

    //-------------------------------------------------------------------------
    // Constants
    //-------------------------------------------------------------------------

    /**
     * Straight up string must match - the default when no rule matches
     */
    public static final int TYPE_RAW = 1;
    /**
     * Match means "do a string-based comparison"
     */
    public static final int TYPE_TEXT = 2;
    /**
     * Match means "do an oracle-based comparison"
     */
    public static final int TYPE_ORA = 3;
    /**
     * Match means "do an XML-based comparison"
     */
    public static final int TYPE_XML = 4;
    /**
     * Match means "do an apache-based comparison"
     */
    public static final int TYPE_APACHE = 5;
    /**
     * Match means "do a conf-based comparison"
     */
    public static final int TYPE_CONF = 6;
    /**
     * Match means "do a properties-based comparison"
     */
    public static final int TYPE_PROPS = 7;
    /**
     * Match means "do an zip-based comparison"
     */
    public static final int TYPE_ZIP = 8;

    //------------------------------------------------------------------------
    // Members
    //------------------------------------------------------------------------

    /**
     * Our difference engine state
     */
    private DifferenceState mState;
    /**
     * The list of types we can match against
     */
    private Type[] mTypes;

    //------------------------------------------------------------------------
    // Object construction
    //------------------------------------------------------------------------

    /**
     * Construct with the difference state
     */
    FileTyper(DifferenceState state) {
        // mState must be set before the rules are built, since TypeRule reads the ignore-case
        // setting through the outer instance.
        mState = state;

        DifferenceSettings s = mState.getSettings();
        // The order matters on ties: a type replaces the current one only with a strictly longer
        // match, so the earlier entry wins. Each settings array is read for its length, so none
        // may be null.
        mTypes =
                new Type[] {
                    new Type(s.getTextPaths(), TYPE_TEXT),
                    new Type(s.getOraPaths(), TYPE_ORA),
                    new Type(s.getXMLPaths(), TYPE_XML),
                    new Type(s.getApachePaths(), TYPE_APACHE),
                    new Type(s.getConfPaths(), TYPE_CONF),
                    new Type(s.getPropertiesPaths(), TYPE_PROPS),
                    new Type(s.getZipPaths(), TYPE_ZIP),
                };
    }

    //------------------------------------------------------------------------
    // Public functions
    //------------------------------------------------------------------------

    /**
     * Get the type for the difference path
     *
     * @param path the difference path
     */
    public int getType(DifferencePath path) {
        // Separators are normalized the same way as the rule patterns, so both sides are compared
        // in one form.
        String form = Util.convertToNetworkFileSeparators(path.getTyperForm());

        if (mState.getIgnoreCase()) {
            // Need to match based on uppercases, since the rules are
            // done based on the same.
            form = form.toUpperCase();
        }

        // Compare to each type, using the "longest match" - if we
        // match a rule
        int type = TYPE_RAW;
        int maxMatch = -1;
        for (int i = 0; i < mTypes.length; i++) {
            int match = mTypes[i].match(form);
            if (match > maxMatch) {
                type = mTypes[i].getType();
                maxMatch = match;
            }
        }

        // report the type as what we've matched
        if (Logger.isDebugEnabled(this))
            Logger.debug(("Typed '" + path + "' as " + type), this);
        return type;
    }

    //------------------------------------------------------------------------
    // Holds the rules for a "type"
    //------------------------------------------------------------------------

    /**
     * Holds a set of rules associated with an eventual match type
     */
    private class Type {

        //-------------------------------------------------------------------------
        // Members
        //-------------------------------------------------------------------------

        private TypeRule[] mRules;
        private int mType;

        Type(String[] rules, int type) {
            mRules = new TypeRule[rules.length];
            for (int i = 0; i < rules.length; i++) {
                mRules[i] = new TypeRule(rules[i]);
            }
            mType = type;
        }

        int match(String path) {
            // This returns the length of the longest matching rule, or -1 when none match or there
            // are no rules.
            int len = -1;
            for (int i = 0; i < mRules.length; i++) {
                if (mRules[i].match(path)) {
                    int newLen = mRules[i].getLength();
                    if (newLen > len) {
                        len = newLen;
                    }
                }
            }
            return len;
        }

        int getType() {
            return mType;
        }
    }

    //------------------------------------------------------------------------
    // Holds a wildcard rule for a "type"
    //------------------------------------------------------------------------

    /**
     * Holds a particular type rule.
     */
    private class TypeRule {

        //-------------------------------------------------------------------------
        // Members
        //-------------------------------------------------------------------------

        private RegEx mRegEx;
        private int mLength;

        TypeRule(String raw) {
            // The length is taken from the raw pattern before conversion and upper-casing, and
            // counts wildcard characters too.
            mLength = raw.length();
            raw = com.ellebex.util.Util.convertToNetworkFileSeparators(raw);

            // When ignoring case, rules and paths are both upper-cased, so matching is
            // case-insensitive.
            if (mState.getIgnoreCase()) {
                raw = raw.toUpperCase();
            }

            mRegEx = REUtil.compileWildcard(raw);
        }

        boolean match(String path) {
            return mRegEx.match(path);
        }

        int getLength() {
            return mLength;
        }
    }
}
