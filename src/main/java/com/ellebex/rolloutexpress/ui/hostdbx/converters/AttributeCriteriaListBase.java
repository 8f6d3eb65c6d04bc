/*
 * Delimiters for attribute criteria text: ';' separates clauses, '-' separates elements.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.converters;

public class AttributeCriteriaListBase
{
    protected static final String CLAUSE_DELIMITERS = ";";
    protected static final String ELEMENT_DELIMITERS = "-";
}
