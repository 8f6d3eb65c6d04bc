/*
 * Encodes a map holding a nested map and a String array to text with MapConverter and decodes it
 * back, checking that both values survive.
 */
package com.ellebex.rolloutexpress.ui.converters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Hashtable;
import java.util.Map;
import org.junit.Test;

/** The encoded map text of MapConverter, read back as it was written. */
public class MapConverterTest {
    /**
     * The anonymous subclass supplies the map type the converter creates, here a Hashtable.
     */
    private static final MapConverter CONVERTER = new MapConverter() {
        protected Map createMap() {
            return new Hashtable();
        }
    };

    @Test
    public void nestedMapsAndArrayElementsWithCommasRoundTrip() {
        Map inner = new Hashtable();
        inner.put("c", "1");
        Map middle = new Hashtable();
        middle.put("b", inner);
        middle.put("d", "2");
        Map map = new Hashtable();
        map.put("a", middle);
        map.put("e", new String[] {"x,y", "z"});

        // The inner call encodes the map and the outer one decodes that result; the overload is
        // chosen by the argument's type.
        Map back = CONVERTER.convert(CONVERTER.convert(map));
        assertEquals(middle, back.get("a"));
        // "x,y" has to come back as one element even though it contains a comma.
        assertArrayEquals(new String[] {"x,y", "z"}, (String[]) back.get("e"));
    }
}
