package com.ellebex.rolloutexpress.persist.exception;

/**
 * Represents transaction exceptions thrown by the Persistence Manager System.
 */

public class TransactionNonExistentException extends PersistenceManagerException
{
}
