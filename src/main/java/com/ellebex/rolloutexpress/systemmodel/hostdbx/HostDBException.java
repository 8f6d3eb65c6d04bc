/*
 * Builds the exceptions that the host database code throws. Each static factory chooses a message
 * code, wraps it and its argument in a ROXMessage, and returns the exception for the caller to
 * throw. Most factories go through newValidationError, which marks the message VALIDATION_ERROR.
 * noHostDBSubsystem goes through newSystemError instead, and a few factories build the exception
 * directly. Because the class extends PersistenceManagerException, these exceptions can be thrown
 * from inside transaction code.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * Exception generated from the HostDBSubsystem.
 * HostDBException extends PersistenceManagerException so it can be
 * thrown from transactions.
 */

public class HostDBException extends PersistenceManagerException implements Messages {

    protected HostDBException() { super(); }

    protected HostDBException(ROXMessage msg) { super(msg); }

    /**
     * Wraps a cause with no ROXMessage of its own; unexpectedRPCException uses this to pass an
     * RPCException on unchanged as the cause.
     */
    protected HostDBException(Throwable t) { super(t); }

    /**
     * Passes the message, the cause and a fixed int 1 to the superclass constructor; this file
     * does not use that value anywhere else.
     */
    protected HostDBException(ROXMessage msg, Throwable t) { super(msg, t, 1); }

    // all methods return HostDBExceptions -- These are all potential exceptions
    // from the HostDBSubsystem

    static HostDBException invalidHostTypeName(String hostTypeName) {
        return newValidationError("hostdb.INVALID_HOSTTYPE_NAME", hostTypeName);
    }

    static HostDBException cannotDeleteMSHost() {
        return newValidationError("hostdb.CANNOT_DELETE_MS_HOST");
    }

    static HostDBException invalidHostTypeDescription(String hostDescription) {
        return newValidationError("hostdb.INVALID_HOSTTYPE_DESC", hostDescription);
    }

    static HostDBException reservedVarName(String name) {
        return newValidationError("hostdb.RESERVED_VAR_NAME", name);
    }

    static HostDBException invalidVarName(String name) {
        return newValidationError("hostdb.INVALID_VAR_NAME", name);
    }
    
    static HostDBException invalidVarDefaultValue(String value) {
        return newValidationError("hostdb.INVALID_VAR_DEFAULT", value);
    }

    static HostDBException invalidHostName(String hostname) {
        return newValidationError("hostdb.INVALID_HOST_NAME", hostname);
    }

    static HostDBException invalidHostDescription(String desc) {
        return newValidationError("hostdb.INVALID_HOST_DESC", desc);
    }

    static HostDBException invalidVarOverrideValue(String overrideValue) {
        return newValidationError("hostdb.INVALID_VAR_OVERRIDE", overrideValue);
    }

    /**
     * The int parameter selects the int overload of newValidationError, which boxes the port into
     * an Integer before building the argument array.
     */
    static HostDBException invalidAppSSHPort(int port) {
        return newValidationError("hostdb.INVALID_APP_SSH_PORT", port);
    }

    static HostDBException invalidAppRawPort(int port) {
        return newValidationError("hostdb.INVALID_APP_RAW_PORT", port);
    }

    static HostDBException invalidAppIPAddress(String ip) {
        // Uses a named message constant rather than a string literal; it still gets the
        // VALIDATION_ERROR type like its neighbours.
        return newValidationError(MSG_INVALID_APP_IP, ip);
    }

    static HostDBException emptyAppParentID() {
        return newValidationError("hostdb.EMPTY_APP_PARENT");
    }

    static HostDBException invalidMSAppParentID(AppInstanceID parentID) {
        return newValidationError("hostdb.INVALID_MS_APP_PARENT", parentID);
    }

    static HostDBException invalidMSConnectionType(
            ConnectionType connectionType) {
        return newValidationError("hostdb.INVALID_MS_CONNECTION_TYPE_CONFIG",
                                  connectionType);
    }

    static HostDBException invalidAppParentType() {
        return newValidationError("hostdb.INVALID_APP_PARENT_TYPE");
    }

    static HostDBException noAppParent() {
        return newValidationError("hostdb.NO_APP_PARENT");
    }

    static HostDBException invalidHostSetName(String hostsetName) {
        return newValidationError("hostdb.INVALID_HOSTSET_NAME", hostsetName);
    }

    static HostDBException invalidHostSetDescription(String hostsetDesc) {
        return newValidationError("hostdb.INVALID_HOSTSET_DESC", hostsetDesc);
    }

    static HostDBException hostSetCycle() {
        return newValidationError("hostdb.HOSTSET_CYCLE");
    }

    static HostDBException invalidSearchName(String searchName) {
        return newValidationError("hostdb.INVALID_SEARCH_NAME", searchName);
    }

    static HostDBException invalidSearchDescription(String searchDesc) {
        return newValidationError("hostdb.INVALID_SEARCH_DESC", searchDesc);
    }

    static HostDBException emptySearchCriteria() {
        return newValidationError("hostdb.EMPTY_SEARCH_CRITERIA");
    }

    /**
     * The RPCException becomes the cause, so the message comes from the superclass handling of a
     * bare Throwable, not from a hostdb code.
     */
    static HostDBException unexpectedRPCException(RPCException e) {
        return new HostDBException(e);
    }

    /**
     * Unlike most factories here, this one gets no VALIDATION_ERROR marking, so code that checks
     * the message type will see it differently from the other reservation errors.
     */
    static HostDBException reservationConflict() {
        // Built directly from a ROXMessage, without the VALIDATION_ERROR argument that
        // newValidationError adds.
        return new HostDBException(
                new ROXMessage("hostdb.RESERVATION_CONFLICT"));
    }

    /**
     * Returns a ReservationNotFoundException, which must be a HostDBException subtype to match the
     * declared return type. A caller can catch that subtype on its own to tell a missing
     * reservation apart from the other errors.
     */
    static HostDBException noReservation() {
        return new ReservationNotFoundException(
                new ROXMessage("hostdb.NO_RESERVATION"));
    }

    static HostDBException virtualHostApps() {
        return newValidationError("hostdb.VIRTUAL_HOST_APPS");
    }

    static HostDBException virtualHostCycle() {
        return newValidationError("hostdb.VIRTUAL_HOST_CYCLE");
    }

    static HostDBException noRAOnHost(String hostname) {
        return newValidationError("hostdb.NO_RA_ON_HOST", hostname);
    }

    /**
     * This is the only factory in the file that reports a system error; the rest report validation
     * errors or carry a raw cause.
     */
    static HostDBException noHostDBSubsystem() {
        return newSystemError("hostdb.NO_HOSTDB_SUBSYSTEM");
    }

    static HostDBException duplicateAppIP(String ip) {
        return newValidationError("hostdb.DUPLICATE_APP_IP", ip);
    }

    /**
     * Shares the message code of invalidAppRawPort but takes a String. The argument therefore goes
     * through the Object overload and stays text, so "abc" is passed as "abc" rather than as a
     * number.
     */
    static HostDBException invalidPort(String port) {
        return newValidationError("hostdb.INVALID_APP_RAW_PORT", port);
    }

    static HostDBException invalidTRAddressChange() {
        return newValidationError("hostdb.INVALID_TR_ADDRESS_CHANGE");
    }

    static HostDBException invalidAppParentChange() {
        return newValidationError("hostdb.INVALID_APP_PARENT_CHANGE");
    }

    static HostDBException invalidTRTypeChange() {
        return newValidationError("hostdb.INVALID_TR_TYPE_CHANGE");
    }

    static HostDBException reservationRequired() {
        return newValidationError("hostdb.RESERVATION_REQUIRED");
    }

    static HostDBException reservationForbidden() {
        return newValidationError("hostdb.RESERVATION_NOT_ALLOWED");
    }
   

    // -- generate a HostDBException instance --

    private static HostDBException newValidationError(String code) {
        // An empty array gives the message zero arguments. For example, cannotDeleteMSHost yields
        // code hostdb.CANNOT_DELETE_MS_HOST with no parameters.
        return newValidationError(code, new Object[0]);
    }
    
    private static HostDBException newSystemError(String code) {
        return newSystemError(code, new Object[0]);
    }
    
    /**
     * Wraps a single argument in a one-element array. For invalidHostName("h1") the message gets
     * the argument list ["h1"]; a null argument still gives a one-element array holding null.
     */
    private static HostDBException newValidationError(String code, Object arg) {
        return newValidationError(code, new Object[] { arg });
    }
    
    /**
     * Wraps an int argument in an Integer.
     */
    private static HostDBException newValidationError(String code, int arg) {
        // Boxing here keeps every message argument an Object, so port 0 becomes Integer 0 in a
        // one-element array.
        return newValidationError(code, new Object[] { new Integer(arg) });
    }

    /**
     * Every validation overload ends here, so all of them build their messages in one place with
     * the same type flag.
     */
    private static HostDBException newValidationError(String code,
                                                      Object[] args) {
        ROXMessage msg;
        // Validation errors pass VALIDATION_ERROR and system errors pass SYSTEM_ERROR as the third
        // ROXMessage argument. New factories should use the matching helper.
        msg = new ROXMessage(code, args, ROXMessage.VALIDATION_ERROR);

        return new HostDBException(msg);
    }

    /**
     * Mirrors the validation builder but flags the message SYSTEM_ERROR; both builders end with
     * the same protected message-only constructor.
     */
    private static HostDBException newSystemError(String code,
                                                  Object[] args) {
        ROXMessage msg;
        msg = new ROXMessage(code, args, ROXMessage.SYSTEM_ERROR);

        return new HostDBException(msg);
    }
}
