/*
 * Converts a value to a collection-like or plain class by working element by element. A
 * non-enumerable source is first turned into Object[] by the element handler. Each element is then
 * converted by the inner ConverterMapper through the same handler, and if the target is not
 * enumerable, the mapped result is converted once more to dstClass.
 */
package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.ConverterHandler;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.collections.Mapper;

public class CollectionHandler
    implements ConverterHandler
{
    private ConverterHandler mElementHandler;

    private class ConverterMapper
        implements Mapper
    {
        private Class mDstClass;

        public void setMappedClass(Class dstClass) {
            mDstClass = dstClass;
        }

        public Object map(Object element)
            throws Exception
        {
            // If no class has been set on the mapper, map returns the element unchanged.
            if (mDstClass == null) {
                return element;

            } else {
                return mElementHandler.convert(element, mDstClass);
            }
        }
    }

    public CollectionHandler(ConverterHandler elementHandler) {
        mElementHandler = elementHandler;
    }

    public Object convert(Object src, Class dstClass)
        throws Exception
    {
        // Wraps a single value by asking the element handler for Object[], so that mapClass always
        // receives something it can enumerate.
        if (!CollectionUtil.isEnumerable(src)) {
            src = mElementHandler.convert(src, Object[].class);
        }

        src = CollectionUtil.mapClass(src, dstClass, new ConverterMapper());

        // For a non-enumerable target, mapClass's result is still a collection, so one more
        // element-handler conversion is needed to reach dstClass.
        if (!CollectionUtil.isEnumerableClass(dstClass)) {
            src = mElementHandler.convert(src, dstClass);
        }

        return src;
    }
}
