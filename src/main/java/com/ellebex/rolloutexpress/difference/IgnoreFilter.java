/*
 * Compiles the job's ignore patterns, followed by the global ones, into wildcard rules and tests
 * difference paths against them. Both the patterns and the path forms are converted to network
 * separators and, when the state ignores case, upper-cased, so they are compared in the same form.
 * match accepts any rule that matches. matchImpreciseStart and matchImpreciseEnd only consider
 * rules whose wildcard begins or ends imprecisely. The first matching rule decides the result and
 * is logged.
 */
package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.util.Util;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.regex.REUtil;
import com.ellebex.util.regex.RegEx;

public class IgnoreFilter {
    private class Rule {
        private String mRaw;
        private RegEx mRegEx;
        private boolean mStartsImprecise;
        private boolean mEndsImprecise;
        /**
         * mRaw keeps the pattern as given, for log messages. Only the converted copy is compiled
         * and checked for imprecise ends.
         */
        Rule(String raw) {
            mRaw = raw;
            raw = Util.convertToNetworkFileSeparators(mRaw);
            // Reads the outer mState, so the constructor must assign mState before any Rule is
            // created.
            if (mState.getIgnoreCase())
                raw = raw.toUpperCase();
            mRegEx = REUtil.compileWildcard(raw);
            mStartsImprecise = RegEx.wildcardStartsImprecise(raw);
            mEndsImprecise = RegEx.wildcardEndsImprecise(raw);
        }

        String getRaw() {
            return mRaw;
        }

        boolean match(String path) {
            return mRegEx.match(path);
        }

        boolean matchImpreciseStart(String path) {
            return mStartsImprecise && match(path);
        }

        boolean matchImpreciseEnd(String path) {
            return mEndsImprecise && match(path);
        }
    }

    private DifferenceState mState;
    private Rule[] mRules;

    IgnoreFilter(DifferenceState state) {
        mState = state;
        DifferenceSettings s = mState.getSettings();
        String[] jobIgnores = s.getIgnorePaths();
        String[] globalIgnores = s.getGlobalIgnorePaths();
        // A single array holds both lists: job rules first, then global rules, which sets the
        // order in which they are tried.
        mRules = new Rule[jobIgnores.length + globalIgnores.length];
        int j = 0;
        for (int i = 0; i < jobIgnores.length; i++)
            mRules[j++] = new Rule(jobIgnores[i]);
        for (int i = 0; i < globalIgnores.length; i++)
            mRules[j++] = new Rule(globalIgnores[i]);
    }

    /**
     * Puts the path's ignore form into the same separator and case form that the rules were
     * compiled with.
     */
    private String getForm(DifferencePath path) {
        String form = Util
            .convertToNetworkFileSeparators(path.getIgnoreForm());
        return mState.getIgnoreCase() ? form.toUpperCase() : form;
    }

    public boolean match(DifferencePath path) {
        String form = getForm(path);

        for (int i = 0; i < mRules.length; i++)
            if (mRules[i].match(form)) {
                if (Logger.isDebugEnabled(this))
                    Logger.debug("Matched '" + path + "' to '"
                                 + mRules[i].getRaw() + "'", this);
                return true;
            }

        return false;
    }

    public boolean matchImpreciseStart(DifferencePath path) {
        String form = getForm(path);

        for (int i = 0; i < mRules.length; i++)
            if (mRules[i].matchImpreciseStart(form)) {
                if (Logger.isDebugEnabled(this))
                    Logger.debug("Matched imprecise start '" + path + "' to '"
                                 + mRules[i].getRaw() + "'", this);
                return true;
            }

        return false;
    }

    public boolean matchImpreciseEnd(DifferencePath path) {
        String form = getForm(path);

        for (int i = 0; i < mRules.length; i++)
            if (mRules[i].matchImpreciseEnd(form)) {
                if (Logger.isDebugEnabled(this))
                    Logger.debug("Matched imprecise end '" + path + "' to '"
                                 + mRules[i].getRaw() + "'", this);
                return true;
            }

        return false;
    }
}
