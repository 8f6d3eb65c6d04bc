package com.sun.n1.sps.model.category;

/**
 * Represents a category.
 */
public interface Category {
    /**
     * @return The category ID for this category
     */
    CategoryID getID();

    /**
     * @return The name of the category
     */
    String getName();

    /**
     * @return A description of the category
     */
    String getDescription();
}
