package com.ellebex.rolloutexpress.persist.criteria;

/**
 * Subclasses supply the full WHERE clause text for a retrieval.
 */
public abstract class RetrieveCriteria {

    /**
     * Returns the generated WHERE clause for this criteria.
     *
     * @return the complete and generated WHERE clause.
     */
    public abstract String generateWhereClause();

}
