package com.ellebex.rolloutexpress.persist.query.builder;

/**
 * Interface for common behavior shared among scalar expression nodes, such
 * as scalar sub-selects, column values, variables, etc.
 *
 */
public interface ScalarExp extends SqlNode {
}
