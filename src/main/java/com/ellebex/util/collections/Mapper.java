package com.ellebex.util.collections;

/**
 * For use in mapping from one element type to another.
 */
public interface Mapper {
    /**
     * Set the element type of the collection the mapped objects
     * are placed into (<tt>null</tt> if unknown).
     *
     * @see IdentityMapper
     */
    public void setMappedClass(Class mappedClass);

    /**
     * Map the input object into another target object.
     *
     * @param object The object to be mapped.
     *
     * @return The mapped object, or the object itself if no
     * mapping was necessary.
     *
     * @exception java.lang.Exception if an error occurs during the mapping functionality.
     */
    public abstract Object map(Object object) throws Exception;
}
