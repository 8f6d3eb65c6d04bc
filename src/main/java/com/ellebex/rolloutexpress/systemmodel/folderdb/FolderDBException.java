package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * The error subclass for Folder exceptions.
 *
 */
public class FolderDBException extends PersistenceManagerException implements Messages {

    /**
    * Default constructor for the FolderDBException class.
    */
    protected FolderDBException() {
        super();
    }

    /**
    * Message constructor for the FolderDBException class.
    * @param message the message to construct with.
    */
    public FolderDBException(final ROXMessage message) {
        super(message);
    }

    /**
    * Message constructor for the FolderDBException class.
    * @param message the message to construct with.
    * @param t the exception which caused this one.
    */
    public FolderDBException(final ROXMessage message, final Throwable t) {
        super(message, t);
    }

    /**
    * Chained exception constructor for the FolderDBException class.
    * @param t the exception which was thrown.
    */
    public FolderDBException(final Throwable t) {
        super(t);
    }

    // ******************************************************************************
    // Factory methods
    // ******************************************************************************

    static FolderDBException folderPathInvalid(final String path) {
        // Every factory method passes the offending path, name or description as the single
        // message argument.
        return newValidationError("folderdb.INVALID_FOLDER_PATH", path);
    }

    static FolderDBException folderNameInvalid(final String path) {
        return newValidationError("folderdb.INVALID_FOLDER_NAME", path);
    }

    static FolderDBException folderDescInvalid(final String inDesc) {
        return newValidationError("folderdb.INVALID_FOLDER_DESC", inDesc);
    }

    static FolderDBException wrappingTxnNotAllowed(final String inPath) {
        return  newValidationError("folderdb.TXN_NOT_ALLOWED", inPath);
    }

    static FolderDBException nameCollisionOnCreate(final String inPath) {
        // createPathMS retries only on this key, so changing it here or there stops concurrent
        // path creation from being retried.
        return  newValidationError("folderdb.NAME_COLLISION_ON_CREATE", inPath);
    }

    static FolderDBException newValidationError(final String code, final String arg) {
        // Wraps the single argument in a one-element array for the message.
        return newValidationError(code, new String[] {arg});
    }

    static FolderDBException newValidationError(
        final String code, final String[] args) {

        final ROXMessage msg =
                new ROXMessage(code, args, ROXMessage.VALIDATION_ERROR);

        return new FolderDBException(msg);
    }

}
