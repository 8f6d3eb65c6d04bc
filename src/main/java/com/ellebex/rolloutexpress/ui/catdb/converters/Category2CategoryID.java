/*
 * Maps a Category to its CategoryID by reading the ID the category object carries, with no lookup.
 */
package com.ellebex.rolloutexpress.ui.catdb.converters;

import com.ellebex.rolloutexpress.systemmodel.catdb.Category;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.ui.Converter;

public class Category2CategoryID implements Converter {
    public static CategoryID convert(Category src) {
        return src.getID();
    }
}
