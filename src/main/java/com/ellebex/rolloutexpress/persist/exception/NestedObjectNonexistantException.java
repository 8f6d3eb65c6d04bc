package com.ellebex.rolloutexpress.persist.exception;

/**
 * Instances of this class get thrown for an exception having to do
 * with a nested object not existing.
 *
 */
public class NestedObjectNonexistantException extends PersistenceManagerException
{
}
