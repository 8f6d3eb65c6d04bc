/*
 * Shared tokens for AppTypeCriteria2String and String2AppTypeCriteria; the writer joins with '|',
 * the first delimiter character, and the parser receives both.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.converters;

public class AppTypeCriteriaBase
{
    protected static final String INCLUDE_RA = "RA";
    protected static final String INCLUDE_LD = "LD";
    protected static final String INCLUDE_MS = "MS";
    protected static final String INCLUDE_NONE = "NONE";
    protected static final String EMPTY = "EMPTY";
    protected static final String TYPE_DELIMITERS = "|,";
}
