package com.ellebex.util.string;

import java.util.Hashtable;

/**
 * Provide a mechanism to escape a string given a mapping of 
 * characters to other strings
 *
 *
 * @see Escape
 */

public abstract class MapEscape implements Escape {

    public String escape(String str) {
        if (str == null) {
            return null;
        }

        return Replace.replace(str, getEscapeMap());
    }
        
    public String unescape(String str) {
        if (str == null) {
            return null;
        }
                
        return Replace.replace(str, getUnescapeMap());  
    }

    /**
     * Get the escape map
     *
     * @return the escape map
     */
    protected abstract Hashtable getEscapeMap();
    /**
     * Get the unescape map
     *
     * @return the unescape map
     */
    protected abstract Hashtable getUnescapeMap();

}
