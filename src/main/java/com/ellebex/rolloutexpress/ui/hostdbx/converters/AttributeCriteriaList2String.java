package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.AttributeCriteria;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AttributeCriteriaList;
import com.ellebex.rolloutexpress.ui.Converter;

import java.util.Iterator;

/**
 * Converts an <code>{@link AttributeCriteriaList}</code> into the
 * <code>String</code> representation of its combined constants.
 *
 */
public class AttributeCriteriaList2String
    extends AttributeCriteriaListBase
    implements Converter
{
    
    /**
     * Convert an AttributeCriteriaList to it's String representation.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     */
    public static String convert (AttributeCriteriaList src)
    {
        // Only the first character of each delimiter string is ever written.
        char clauseDelim = CLAUSE_DELIMITERS.charAt (0);
        char elementDelim = ELEMENT_DELIMITERS.charAt (0);
        StringBuffer results = new StringBuffer ();
        int count = 0;
        // Each clause is name, comparison and pattern joined by '-', and clauses are joined by
        // ';'. Example: two criteria give "a-c1-x;b-c2-y". An empty list gives "", and a null list
        // throws a NullPointerException.
        for (Iterator elems = src.iterator (); elems.hasNext (); count++)
        {
            // add the clause delimiter.
            if (count > 0) results.append (clauseDelim);

            // add the criteria elements.
            AttributeCriteria eachCriteria = (AttributeCriteria) elems.next ();
            
            // The parser splits at the first two '-', so the name and the comparison text must not
            // contain '-'. No element may contain ';'.
            results.append (eachCriteria.getAttributeName ());
            
            results.append (elementDelim);
            
            results.append (eachCriteria.getComparisonType ().toString());
        
            results.append (elementDelim);
            
            results.append (eachCriteria.getValuePattern ().toString());
        }
        
        return results.toString ();
    }
}
