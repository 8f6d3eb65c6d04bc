package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeVar;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeVarList;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.HashtableBase;
import com.ellebex.rolloutexpress.ui.converters.String2StringArray;

public class String2HostTypeVarList extends HashtableBase implements Converter {

    /**
     * Convert from String to a HostTypeVarList.
     *
     * @param src The source string that contains the VarList.
     *
     * @return The HostTypeVarList representing the converted VarList.
     */
    public static HostTypeVarList convert(String src) {
        HostTypeVarList result = new HostTypeVarList();

        // Convert the source into a list of name/value strings.
        String2StringArray c = new String2StringArray();
        // Example: "a=1;b" gives (a, "1") and (b, "").
        c.setDelimiters(";");
        String[] pairs = c.convert(src);

        // For each name/value string, find its individual components
        // Then add them to the list.
        for (int i = 0; i < pairs.length; i++) {
            // Only the first '=' splits, so "a=b=c" yields name "a" and value "b=c", and "=x"
            // yields an empty name.
            int s = pairs[i].indexOf("=");

            // An entry without '=' becomes a variable with that name and an empty value.
            if (s == -1) {
                result.add(new HostTypeVar(pairs[i],""));
            } else {
                String name = pairs[i].substring(0, s);
                String value = pairs[i].substring(s + 1);

                result.add(new HostTypeVar(name, value));
            }
        }

        return result;
    }
}
