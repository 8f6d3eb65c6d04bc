/*
 * Carries one remote call as an RPC-serializable value: the target name, method name, call Context
 * and argument values, built by the marshalling code and returned by unmarshallCommand on the
 * receiving side.
 */
package com.ellebex.rolloutexpress.net.rpc;

import java.util.Arrays;

public class Command
        implements RPCSerializable
{
    private String targetName;
    private String methodName;
    private com.ellebex.rolloutexpress.net.rpc.Context context;
    private Object[] parameterValues;

    public Command(String inTargetName,
                   String inMethodName,
                   com.ellebex.rolloutexpress.net.rpc.Context inContext,
                   Object[] inParameterValues)
    {
        targetName = inTargetName;
        methodName = inMethodName;
        context = inContext;
        // The argument array is stored by reference, so getParameterValues returns the same array
        // the caller passed.
        parameterValues = inParameterValues;
    }

    public String getTargetName()
    {
        return targetName;
    }

    public String getMethodName()
    {
        return methodName;
    }

    public com.ellebex.rolloutexpress.net.rpc.Context getContext()
    {
        return context;
    }

    public Object[] getParameterValues()
    {
        return parameterValues;
    }

    public String toString()
    {
        return "Command:" +
                "target:" + targetName +
                ":method:" + methodName +
                ":context:" + context +
                ":values:" + (parameterValues == null ? null :
                        Arrays.asList(parameterValues).toString());
    }

}
