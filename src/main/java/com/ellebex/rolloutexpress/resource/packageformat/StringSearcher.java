package com.ellebex.rolloutexpress.resource.packageformat;

/**
 * Tool for doing string searches.  They use a binary search, but are
 * optimized to take advantage of a data set that may duplicate many
 * values into consecutive slots.  Derived classes supply a data set
 * that is the target of the searches, by overriding the get method.
 * The searches return NOT_FOUND when a value was not found in the data
 * set.
 */
public abstract class StringSearcher {

    ////////////////////////////
    //// Symbolic Constants
    ////////////////////////////

    public static final int NOT_FOUND = -1;

    /////////////////////////////////////////////////////////////////////////
    ////////////////////////////
    //// Public Methods
    ////////////////////////////

    /**
     * Returns the number of string elements in the data set.
     */
    abstract public int getNumStrings();

    /**
     * Returns the string at the specified index.  The index will be
     * in the range [0, numStrings).
     */
    abstract public String get(int inIdx);

    /**
     * Compares inStr1 and inStr2.  Returns a negative value if
     * inStr1 < inStr2, 0 if they're equal or a positive value if
     * inStr1 > inStr2.
     */
    abstract public int compare(String inStr1, String inStr2);

    /**
     * Returns true if inStr1 <= inStr2.
     */
    public final boolean isLTE(String inStr1, String inStr2) {
        return compare(inStr1, inStr2) <= 0;
    }

    /**
     * Return the first (leftmost) max index that has a value less than
     * or equal to the specified string.  If no fitting string is found,
     * return NOT_FOUND.
     */
    public int getFirstMaxIdxLTE(String inSoughtString) {
        int theHighIdx = getNumStrings();

        // theHighIdx is an exclusive upper bound.
        if (theHighIdx == 0) return NOT_FOUND;

        // If even index 0 is greater, nothing qualifies. Otherwise index 0 qualifies, so theLowIdx
        // = 0 is always a valid answer.
        if (!isLTE(get(0), inSoughtString)) return NOT_FOUND;

        int theLowIdx = 0;
        int theMidIdx = (theLowIdx + theHighIdx) >> 1;
        // Would like 0 to be a reasonable invalid value here, but it's a
        // valid index value.
        int thePrevMidIdx = NOT_FOUND;

        // Loop until our search converges.
        while (thePrevMidIdx != theMidIdx) {
            thePrevMidIdx = theMidIdx;
            int theComp = compare(get(theMidIdx), inSoughtString);
            // Compare the value we found to the value we're looking
            // for.  If it's less, we've narrowed our range.
            if (theComp < 0) {
                theLowIdx = theMidIdx;
            }
            // Otherwise, if it's the same, step back to the first
            // equal value; if it's greater, we've narrowed our range.
            else {
                // Values less than the sought string were handled above, so this branch is reached
                // only on an exact match.
                if (theComp <= 0) {
                    return backstepToFirst(theMidIdx);
                }
                theHighIdx = theMidIdx;
            }
            theMidIdx = (theLowIdx + theHighIdx) >> 1;
        }
        return theMidIdx;
    }

    /**
     * The given index should have a valid index that has the same string
     * in its search data set.  This method backsteps from the given index
     * by a power of two until the value is no longer the same as the
     * string found at the index.  When a value is encountered that is
     * different, the step is halved.  This continues until the step is 1,
     * which ensures that the first value is found, given the assumptions.
     */
    private int backstepToFirst(int inIdx) {
        int theResult = inIdx;
        String theString = get(theResult);
        // Start with a step of 8 and halve it each round.
        for (int theStep = 8; theStep > 0; theStep >>= 1) {
            // As long as the string is the same...
            while (true) {
                int theCandidate = theResult - theStep;
                // If we're at the start of the array or the string isn't the same...
                if (theCandidate < 0 || compare(get(theCandidate), theString) != 0) break;
                theResult = theCandidate;
            }
        }
        return theResult;
    }

    /**
     * Returns the first (leftmost) max index that has a value equal to the
     * specified string.  If no fitting string is found, return NOT_FOUND.
     */
    public int getFirstExactMatch(String inRelPath) {
        int theResult = getFirstMaxIdxLTE(inRelPath);
        if (theResult == NOT_FOUND) {
            return NOT_FOUND;
        }
        // Checked with equals, so a compare match whose text differs is rejected.
        if (get(theResult).equals(inRelPath)) {
            return theResult;
        }
        return NOT_FOUND;
    }

} // End class StringSearcher
