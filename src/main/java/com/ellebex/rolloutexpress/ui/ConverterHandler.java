package com.ellebex.rolloutexpress.ui;

/**
 * Applies conversions to objects.
 */
public interface ConverterHandler {

    /**
     * Possibly convert the incoming object to the required outgoing
     * type.
     *
     * @param src the source object
     * @param dstCls the output class
     *
     * @return the possibly converted object
     */
    Object convert(Object src,
                   Class dstCls) throws Exception ;
}
