package com.ellebex.util.collections;

/**
 * Base implementation of the {@link Mapper} interface.
 * This implementation is "identity", i.e., returns objects unchanged.
 */
public class MapperBase implements Mapper 
{
    /**
     * An identity mapping needs no target element type, so it is ignored.
     */
    public void setMappedClass(Class mappedClass) {
    }

    public Object map(Object object) {
        return (object);
    }
}
