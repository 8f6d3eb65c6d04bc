/*
 * Parses the text written by AttributeCriteriaList2String back into an AttributeCriteriaList. The
 * input is split into clauses on ';'. Each clause is cut at its first two '-' into an attribute
 * name, a ComparisonType name and a value glob. Everything after the second '-' stays in the
 * value, so values may contain '-'. Each clause becomes one AttributeCriteria, added in input
 * order, and any malformed clause aborts the whole parse with an exception.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.AttributeCriteria;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AttributeCriteriaList;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.ComparisonType;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.String2StringArray;
import com.ellebex.util.enum_.NoSuchEnumException;
import com.ellebex.util.regex.GlobPattern;

import java.text.ParseException;

/**
 * Converts the <code>String</code> representation of constants, into
 * a <code>{@link AttributeCriteriaList}</code>.
 *
 */
public class String2AttributeCriteriaList
    extends AttributeCriteriaListBase
    implements Converter
{
    
    /**
     * Convert an String representation to its AttributeCriteriaList equivalent.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     */
    public static AttributeCriteriaList convert (String src)
        throws ParseException
    {
        //
        // Split into clauses.
        //
        String2StringArray converter = new String2StringArray ();
        converter.setDelimiters (CLAUSE_DELIMITERS);
        // With ';' as the delimiter, 'a-X-b;c-Y-d' yields the two clauses 'a-X-b' and 'c-Y-d'.
        String[] clauses = converter.convert (src);
        
        AttributeCriteriaList result = new AttributeCriteriaList ();
        
        for (int i = 0; i < clauses.length; i ++)
        {
            String clause = clauses[i];
            
            char elemDelim = ELEMENT_DELIMITERS.charAt (0);
            
            int delim1 = clause.indexOf (elemDelim);
            // Without a '-' there is no name boundary; throwWrongElements always throws, so the
            // substring below never receives -1.
            if (delim1 < 0)
            {
                PackageInfo.throwWrongElements (clause);
            }
            String attributeName = clause.substring (0, delim1);
    
            // The search starts just past the first delimiter; for 'size-X-1-2', delim1 is 4 and
            // delim2 is 6.
            int delim2 = clause.indexOf (elemDelim, delim1 + 1);
            if (delim2 < 0)
            {
                PackageInfo.throwWrongElements (clause);
            }
            
            String compTypeStr = clause.substring (delim1 + 1, delim2);
            // The value keeps any later '-', giving '1-2' in that example.
            String valStr = clause.substring (delim2 + 1);
            
            ComparisonType compType = null;
            // compType stays null only when the catch runs, and that path always throws.
            try
            {
                compType = ComparisonType.FACTORY.get (compTypeStr);
            }
            catch (NoSuchEnumException ex)
            {
                // The message names the whole clause, as throwUnknownComparison expects.
                PackageInfo.throwUnknownComparison (clause);
            }
            
            // The value is kept as a glob pattern rather than as plain text.
            GlobPattern value = GlobPattern.create (valStr);
            
            result.add (AttributeCriteria.create (attributeName, compType,
                                                  value));
        }
        
        return result;
    }
}
