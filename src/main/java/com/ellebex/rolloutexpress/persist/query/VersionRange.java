package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.Messages;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.util.ObjectUtil;

/**
 * Provides a mechanism for describing a range of version numbers for
 * use in constructing version related queries.
 *
 * A least version and a greatest version can be specified.  If the
 * least specified version has isExact set to true, a match on that
 * version or above will be included in the set of matches.  In
 * other words, if 5 is the least version number and isExact is true,
 * any version numbers greater than 5 or equal to 5 will be returned
 * by queries which utilize this range.
 *
 */
public final class VersionRange
    implements Messages {

    /**
     * The start version number.  Null indicates no start version
     * number.
     */
    private VersionNumber mStart;

    /**
     * Indicates if the start number is an exact match or not.
     */
    private boolean       mStartExact;

    /**
     * The end version number.  Null indicates no end number.
     */
    private VersionNumber mEnd;

    /**
     * Indicates if the end number is an exact match or not.
     */
    private boolean       mEndExact;

    /**
     * String used to separate the start from the end when converting
     * to/from a string.
     */
    private static final char   SEPARATOR_CHAR = '&';

    /** String used for inclusive version range matches in string
     * format. */
    private static final String EQUALS_STR = "=";
    /** String used for finding end value of a range. */
    private static final String LESS_THAN_STR = "<";
    /** String used for finding start value of a range. */
    private static final String GREATER_THAN_STR = ">";

    /**
     * Creates a version range based on the string representation.
     * The string is in the form <operator><version> &
     * <operator><version> where operator is one of ( <, <=, >, >= ).
     *
     * When both parts are given, the start (> or >=) must come first,
     * followed by a '&' and the end (< or <=).
     *
     * A single operator without an ampersand indicates that just the
     * start or the end of the range is specified.  A single '='
     * operator specifies a range with exactly that version.
     */
    public static VersionRange create ( String versionStr )
        throws PersistenceManagerException {

        VersionNumber start = null;
        VersionNumber end = null;
        boolean       startExact = false;
        boolean       endExact = false;

        String  startStr = null;
        String  endStr = null;

        // Only the first '&' splits the string, and everything after it is parsed as the end part.
        int ndx = versionStr.indexOf(SEPARATOR_CHAR);

        // If no separator.
        if ( ndx == -1 ) {
            // If we have the less than sign then we have an end.
            if ( versionStr.startsWith(LESS_THAN_STR) ) {
                // Only the '<' is removed, so "<=7" leaves "=7"; the shared step below turns that
                // leading '=' into an exact end.
                endStr = versionStr.substring(1);
            // Otherwise if we have a >, we have a start.
            } else if ( versionStr.startsWith(GREATER_THAN_STR) ) {
                startStr = versionStr.substring(1);
            } else if ( versionStr.startsWith(EQUALS_STR) ) {
                // If we have a single equals sign, then create a
                // range with both the start and end values set.
                startStr = versionStr;
                // Both halves keep the leading '=', so "=5" becomes a start of 5 and an end of 5,
                // both exact.
                endStr = versionStr;
            } else {
                // otherwise we got a problem on our hands since
                // we don't recognize the expression.
                throw invalidFormat ( versionStr );
            }
        } else {
            // Otherwise, we have a separator, so we must have a
            // start and end.

            // Parse the start string.
            startStr = versionStr.substring( 0, ndx );
            // Make sure the start operator is accurate.
            if ( startStr.startsWith(GREATER_THAN_STR) ) {
                // Only the '>' is removed here; ">=3" leaves "=3", which the shared step below
                // handles the same way as in the single-part form.
                startStr = startStr.substring(1);
            } else {
                // The start must come first, so "<9&>3" is rejected here rather than swapped.
                throw invalidFormat ( versionStr );
            }

            // Parse the end string.
            endStr = versionStr.substring( ndx+1 );
            // Make sure the end operator is accurate.
            if ( endStr.startsWith(LESS_THAN_STR) ) {
                endStr = endStr.substring(1);
            } else {
                // The part after '&' must start with '<', so ">3&>9" fails here.
                throw invalidFormat ( versionStr );
            }
        }

        // If we have a start string then create the version number.
        if ( startStr != null ) {
            // A leading '=' makes the bound inclusive, e.g. ">=3" gives start 3 with startExact
            // true.
            if ( startStr.startsWith(EQUALS_STR) ) {
                startStr = startStr.substring(1);
                startExact = true;
            }
            // Whatever follows the operators goes to VersionNumber unchanged, so that parser
            // decides what to do with an empty or malformed version.
            start = new VersionNumber(startStr);
        }

        // If we have an end string then create the version number.
        if ( endStr != null ) {
            if ( endStr.startsWith(EQUALS_STR) ) {
                endStr = endStr.substring(1);
                endExact = true;
            }

            end = new VersionNumber(endStr);
        }

        // The constructor still checks the ordering, so ">9&<3" fails there even though the syntax
        // is accepted.
        return new VersionRange ( start, startExact, end, endExact );
    }


    /** Helper method to build an InvalidVersionRangeException. */
    private static InvalidVersionRangeException invalidFormat (
        String vString ) {

        // The whole input string, not just the bad part, goes into the message.
        return new InvalidVersionRangeException (
            new ROXMessage( "pm.qe.VER_RANGE_INVALID_FORMAT",
                            new Object[] { vString } ) );
    }


    /**
     *
     * Creates a version range based on the given extents.
     *
     * @param start   the starting version, or null to indicate no starting
     *                version.
     * @param startExact A flag indicating if the starting version
     *                itself is included in the range or not.
     * @param end     the end version, or null to indicate no end version.
     * @param endExact A flag indicating if the ending version
     *                itself is included in the range or not.
     * @throws InvalidVersionRangeException if the end is less than
     *              the start.
     * @throws NullPointerException if both start and end are null.
     */
    public VersionRange ( VersionNumber start, boolean startExact,
                          VersionNumber end, boolean endExact )
        throws InvalidVersionRangeException {

        // A range with neither bound is refused, so every instance has at least one bound;
        // toString, matches and getConditional all rely on that.
        if ( start == null && end == null ) {
            throw new NullPointerException();
        }

        // Ordering is checked only when both bounds exist; a one-sided range is always accepted.
        if ( start != null && end != null ) {
            /*
             *  Determine an invalid condition which is when the
             *  start is greater than the end.
             *
             *  But we allow a start of 33.333.0 and end at
             *  33.333.0 if the exact flag is set on both.  If
             *  either is not exact, then there is no way to match
             *  any version in this range, so we throw an exception.
             */
            if ( startExact && endExact ) {
                // If both are exact we do allow equality.
                if ( !start.isLessThan( end ) && !start.equals( end ) ) {
                    throw new InvalidVersionRangeException (
                        new ROXMessage(
                            "pm.qe.VER_RANGE_START_GT_END",
                            new String[] { start.toString(),
                                           end.toString() } ) );
                }
            } else {
                // With either bound exclusive, equal bounds could match nothing: ">5&<=5" is
                // rejected here, while ">=5&<=5" passes the branch above.
                if ( !start.isLessThan( end ) ) {
                    throw new InvalidVersionRangeException (
                        new ROXMessage(
                            "pm.qe.VER_RANGE_START_GTE_END",
                            new String[] { start.toString(),
                                           end.toString() } ) );
                }
            }
        }

        mStart = start;
        mStartExact = startExact;
        mEnd = end;
        mEndExact = endExact;
    }



    public VersionNumber getRangeStart() {
        return mStart;
    }


    public boolean isRangeStartExact() {
        return mStartExact;
    }



    public VersionNumber getRangeEnd() {
        return mEnd;
    }


    public boolean isRangeEndExact() {
        return mEndExact;
    }



    public boolean equals ( Object other ) {
        if ( other == this ) {
            return true;
        }

        if ( other == null ) {
            return false;
        }

        if ( !(other instanceof VersionRange ) ) {
            return false;
        }

        VersionRange otherRange = (VersionRange) other;

        // Both flags and both bounds must agree; bounds are compared null-safely because either
        // one may be absent.
        return ( otherRange.isRangeStartExact() == isRangeStartExact() &&
                 ObjectUtil.equals( otherRange.getRangeStart(),
                                    getRangeStart() ) &&
                 otherRange.isRangeEndExact() == isRangeEndExact() &&
                 ObjectUtil.equals( otherRange.getRangeEnd(),
                                    getRangeEnd() ) );
    }


    public int hashCode() {
        // Sums the bound hashes and adds 1 per exact flag, so ranges that are equal under equals
        // get the same hash.
        int result = 0;

        if ( getRangeStart() != null ) {
            result += getRangeStart().hashCode();
        }

        if ( isRangeStartExact() ) {
            ++result;
        }

        if ( getRangeEnd() != null ) {
            result += getRangeEnd().hashCode();
        }

        if ( isRangeEndExact() ) {
            ++result;
        }

        return result;
    }



    public String toString() {
        VersionNumber start = getRangeStart();
        VersionNumber end = getRangeEnd();

        String result = null;

        if ( start != null ) {
            // Equal bounds only get past the constructor with both flags exact, so they print as
            // "=5", which create parses back to the same range.
            if ( end != null && start.equals( end ) ) {
                return EQUALS_STR + start.getAsString();
            }
            else if ( isRangeStartExact() ) {
                result = GREATER_THAN_STR + EQUALS_STR +
                    start.getAsString();
            } else {
                result = GREATER_THAN_STR +
                    start.getAsString();
            }
        }

        // Example: start 3 exact with end 9 exclusive gives ">=3&<9"; an end of 9 alone gives
        // "<9".
        if ( end != null ) {
            if ( result != null ) {
                result += SEPARATOR_CHAR;
            } else {
                result = "";
            }
            if ( isRangeEndExact() ) {
                result += LESS_THAN_STR + EQUALS_STR +
                    end.getAsString();
            } else {
                result += LESS_THAN_STR +
                    end.getAsString();
            }
        }

        // Never null here, since the constructor guarantees at least one bound.
        return result;
    }




    /**
     * Determines if the given version meets the range specification.
     *
     * @param version the version to compare.
     *
     * @return true if the given version is included in this range,
     * false otherwise.
     */
    public boolean matches ( VersionNumber version ) {
        // A missing bound puts no limit on that side, so only the other bound is tested.
        if ( getRangeStart() == null ) {
            return matchesEnd( version );
        }

        if ( getRangeEnd() == null ) {
            return matchesStart( version );
        }

        return matchesStart( version ) && matchesEnd( version );
    }

    /** Determines if the given version is less than the end version.
     *  If the exact flag is set, then we also include a match on
     *  equality.
     */
    private boolean matchesEnd ( VersionNumber version ) {
        VersionNumber end = getRangeEnd();
        // Strictly below the end always matches; equality matches only when the end is exact.
        if ( version.isLessThan(end)   ) {
            return true;
        }

        return isRangeEndExact()  &&
            version.equals( end );
    }

    /** Determines if the given version is greater than the start
     *  version.  If the exact flag is set then we also include a
     *  match on equality.
     */
    private boolean matchesStart ( VersionNumber version ) {
        VersionNumber start = getRangeStart();
        // Strictly above the start always matches; equality matches only when the start is exact.
        if ( version.isGreaterThan( start ) ) {
            return true;
        }

        return isRangeStartExact() && version.equals( start );
    }



    /**
     * Returns a ConditionalExpression that matches the conditions
     * implied by the start and end versions.  The conditional
     * utilizes the given column object for the building the
     * appropriate conditional.
     *
     * @param versionColumn the column to use for building the query
     * conditional.
     * @return a conditional expression which can be used in queries
     * to find versions based on this version range.
     */
    public ConditionalExpression getConditional ( IntColumn versionColumn ) {
        // Same one-sided rule as matches: a missing bound adds no condition on that side.
        if ( getRangeStart() == null ) {
            return getEndConditional( versionColumn );
        }

        if ( getRangeEnd() == null ) {
            return getStartConditional( versionColumn );
        }

        // If the start and end are both set, and the exact flags are
        // set, then we do a simple integer compare to see if they are
        // equal rather than a and operation between equal operators.
        if ( getRangeStart().equals( getRangeEnd() ) &&
             isRangeStartExact() && isRangeEndExact() ) {
            // Equal bounds become a single column = n instead of column >= n AND column <= n; the
            // constructor only lets equal bounds through when both are exact.
            int version = getRangeStart().getSingleVersionNumber();
            return QueryBuilder.equals( versionColumn,
                                        version );
        }

        return QueryBuilder.and( getStartConditional( versionColumn ),
                                 getEndConditional( versionColumn ) );
    }


    /** Create a conditional expression based on the start version number. */
    private ConditionalExpression getStartConditional (
        IntColumn versionColumn ) {

        // The version is compared in the column as one integer from getSingleVersionNumber, so the
        // query ordering follows that number.
        int start = getRangeStart().getSingleVersionNumber();
        if ( isRangeStartExact() ) {
            return QueryBuilder.greaterEquals( versionColumn, start );
        } else {
            return QueryBuilder.greaterThan( versionColumn, start );
        }
    }


    /** Create a conditional expression based on the end version number. */
    private ConditionalExpression getEndConditional (
        IntColumn versionColumn ) {

        // An exact end maps to <=, an exclusive end to <, which mirrors matchesEnd.
        int end = getRangeEnd().getSingleVersionNumber();
        if ( isRangeEndExact() ) {
            return QueryBuilder.lessEquals( versionColumn, end );
        } else {
            return QueryBuilder.lessThan( versionColumn, end );
        }
    }

}
