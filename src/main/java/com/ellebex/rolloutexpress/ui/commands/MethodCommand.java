/*
 * Wraps a reflected method as a command. Each constructor resolves a Method through setMethod,
 * which also sizes the argument array and builds the matching help object. Callers then set the
 * receiver and each argument by index before calling execute, which invokes the method and stores
 * its return value as the result. Argument slots that are never set stay null and keep their
 * values across executions.
 */
package com.ellebex.rolloutexpress.ui.commands;

import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.util.reflect.ClassUtil;
import com.ellebex.util.reflect.MethodUtil;

import java.lang.reflect.Method;

/**
 * MethodCommand wraps a reflected method as a command.  Executing it
 * invokes the method on the receiver with the set arguments and
 * stores the returned value as the result.
 */
public class
MethodCommand extends CommandBase
{
  //***************************************************************************
  // Variables
  //***************************************************************************
  private Method mMethod;
  private Object mReceiver;
  private Object mArguments[];
  private Object mResult;

  private MethodCommandHelp mHelp;

  //***************************************************************************
  // Internal APIs
  //***************************************************************************
  private void
  setMethod(Method method)
  {
    mMethod = method;

    mHelp = new MethodCommandHelp(mMethod);
    // Creates one slot per parameter, all null at first; a two-parameter method gets slots 0 and
    // 1. The help object is built from the same Method, so its descriptors line up with these
    // slots.
    mArguments = new Object[mMethod.getParameterTypes().length];
  }

  private void
  setMethod(Class clazz, String methodName)
  {
    setMethod(MethodUtil.findMethod(clazz, methodName));
  }

  private void
  setMethod(String clazz, String methodName)
  {
    setMethod(ClassUtil.findClass(clazz), methodName);
  }

  //***************************************************************************
  // Constructors
  //***************************************************************************
  public
  MethodCommand(Method method)
  {
    setMethod(method);
  }

  public
  MethodCommand(Class clazz, String methodName)
  {
    setMethod(clazz, methodName);
  }

  public
  MethodCommand(String clazz, String methodName)
  {
    setMethod(clazz, methodName);
  }

  public
  MethodCommand(String fullMemberName)
  {
    // Splits at the last dot, so "com.x.Foo.run" becomes class "com.x.Foo" and method "run". A
    // name with no dot is passed to PackageInfo.throwMalformedMethodName.
    int dotIdx = fullMemberName.lastIndexOf('.');
    if (dotIdx == -1) {
      PackageInfo.throwMalformedMethodName(fullMemberName);
    }
    setMethod(fullMemberName.substring(0, dotIdx),
              fullMemberName.substring(dotIdx + 1));
  }

  //***************************************************************************
  // Public APIs
  //***************************************************************************
  public void
  setReceiver(Object receiver)
  {
    mReceiver = receiver;
  }

  public Object
  getReceiver()
  {
    return mReceiver;
  }

  public void
  setArgument(int index, Object argument)
  {
    // Valid indexes run from 0 to the parameter count minus one; any other index throws
    // ArrayIndexOutOfBoundsException.
    mArguments[index] = argument;
  }

  public Object
  getArgument(int index)
  {
    return mArguments[index];
  }

  public void
  setResult(Object result)
  {
    mResult = result;
  }

  public Object
  getResult()
  {
    return mResult;
  }

  public CommandHelp
  getHelp()
  {
    return mHelp;
  }

  public void
  execute()
    throws Exception
  {
    // The result is replaced on each run. If the invocation throws, setResult is skipped, so the
    // previous result remains.
    setResult(MethodUtil.invoke(mMethod, mReceiver, mArguments));
  }
}
