package com.ellebex.rolloutexpress.persist.exception;

/**
 * Instances of this class get thrown for an exception having to do
 * with an attribute not existing.
 *
 */
public class AttributeNonexistantException extends PersistenceManagerException
{
}
