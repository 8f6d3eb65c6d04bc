package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.PhysicalCriteria;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.String2StringArray;

/**
 * Converter for a {@link PhysicalCriteria}.
 *
 */
public class String2PhysicalCriteria
    extends PhysicalCriteriaBase
    implements Converter
{
    /**
     * Convert from String to a PhysicalCriteria.
     *
     * @param src The source string that contains the PhysicalCriteria.
     *
     * @return The PhysicalCriteria representing the converted PhysicalCriteria.
     *
     * @throws IllegalArgumentException if source is not in proper format.
     */
    public static PhysicalCriteria convert(String src)
        throws IllegalArgumentException {

        String2StringArray c = new String2StringArray();
        // Both '|' and ',' separate tokens, so "PHYS|VIRT" and "PHYS,VIRT" are equivalent.
        c.setDelimiters("|,");
        String[] types = c.convert(src);

        PhysicalCriteria criteria = new PhysicalCriteria();
        criteria.reset();

        // "EMPTY" is only special as the sole token. Mixed with others, as in "EMPTY,PHYS", it is
        // rejected as unknown.
        if (types.length == 1 && types[0].equals("EMPTY")) {
            return criteria;
        }

        for (int i = 0; i < types.length; i++) {
            // Tokens are case-sensitive and repeats are harmless, since each one only turns a flag
            // on.
            if (types[i].equals("PHYS")) {
                criteria.setIncludePhysical(true);
            } else if (types[i].equals("VIRT")) {
                criteria.setIncludeVirtual(true);
            } else {
                PackageInfo.throwUnknownPhysicalCriteria(types[i]);
            }
        }

        return criteria;
    }
}
