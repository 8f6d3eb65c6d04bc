package com.ellebex.rolloutexpress.net.rpc;

/**
 * A class for holding the data sent from the remote host.
 */
public class Result
        implements RPCSerializable {

    /**
     * The value may be any object, including null. Whether it can cross the wire depends on the
     * provider that marshalls it.
     */
    private String targetName;
    private String methodName;
    private Object value;

    /**
     * Creates a new <code>Result</code> object, consisting of the issued command's
     * target, method, and the value to return.
     */
    public Result(String inTargetName, String inMethodName, Object inValue) {
        targetName = inTargetName;
        methodName = inMethodName;
        value = inValue;
    }

    /**
     * Get the target name.
     *
     * @return String holding the target name (for logging/debugging).
     */
    public String getTargetName() {
        return targetName;
    }

    /**
     * Get the method name.
     *
     * @return String holding the method name (for logging/debugging).
     */
    public String getMethodName() {
        return methodName;
    }

    /**
     * Get the value to be returned to the remote host.
     *
     * @return Object to be sent back remotely.
     */
    public Object getValue() {
        return value;
    }


    /**
     * Return a description of this result.  This string contains
     * the target, method, and return value.
     *
     * @return String describing the result (for logging/debugging).
     */
    public String toString() {
        // A null field prints as "null" here rather than failing.
        return "Result:target:" + targetName +
                ":method:" + methodName + ":value:" + value;
    }


} // END: class Result
