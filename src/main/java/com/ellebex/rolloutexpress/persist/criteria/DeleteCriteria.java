/*
 * Declares a criteria type that holds no fields, methods or state.
 */
package com.ellebex.rolloutexpress.persist.criteria;

public class DeleteCriteria {
}
