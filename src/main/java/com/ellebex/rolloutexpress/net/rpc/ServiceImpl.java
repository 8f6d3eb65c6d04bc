package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.util.logger.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessControlException;
import java.util.Hashtable;

/**
  * Class ServiceImpl.java:
  * Delivers Commands to an RPCInterface implementation by invoking
  * the matching methods within it through reflection.
  */
class ServiceImpl {
    //the object implementing the service interface of interest.
    private final RPCInterface impl;

    //methods of that object referenced by name
    private final Hashtable methodTable;

    /* Method table for storing whether a particular method signature
       needs to validate the session or not.
       Key:Method-signature, Value:Boolean( true if validation needed,
       false otherwise.
     */
    private Hashtable validationReqdMethodTable;

    /**
     * True when the service interface extends AcceptsUpstreamInvocations. It is fixed at
     * construction.
     */
    private final boolean mIsUpstreamInvocable;

    /**
      * constructor ,initialize the ServiceImpl with an interface + impl of interest
      * @param serviceInterface the interface containing the remote methods to invoke
      * @param implementation the implementation for that interface
      */
    ServiceImpl (Class serviceInterface, RPCInterface implementation) {
        validationReqdMethodTable = new Hashtable();
        impl = implementation;
        methodTable = new Hashtable();

        mIsUpstreamInvocable =
            com.ellebex.rolloutexpress.net.AcceptsUpstreamInvocations.class.isAssignableFrom(
                    serviceInterface);

        initMethodTable(serviceInterface);
    }

    /**
      * initialize the method table using reflection
      * @param serviceInterface the interface that contains the names & params of 
      *        the methods to be invoked.
      */
    private void initMethodTable(Class serviceInterface) {
        // These flags are local to each recursion level, so every interface in the hierarchy is
        // judged only by its own direct super-interfaces.
        boolean isSelectiveSessionValidationImpl = false;
        boolean bypassSessionValidationImpl = false;
        String[] methodsNotRequiringValidation = null;
        // Interfaces that do not extend RPCInterface add no methods, and the recursion stops
        // there. RPCInterface itself passes this check.
        if (RPCInterface.class.isAssignableFrom(serviceInterface) ) {
            //check if the interface extends SelectiveSessionValidation or BypassSessionValidation
            Class superIntfs[] = serviceInterface.getInterfaces();
            for(int i=0;i<superIntfs.length;i++) {
                // SelectiveSessionValidation takes precedence. The break ends the scan and bypass
                // is reset, even if BypassSessionValidation was seen earlier in the list.
                if(superIntfs[i].equals(SelectiveSessionValidation.class)) {
                    isSelectiveSessionValidationImpl = true;
                    bypassSessionValidationImpl = false;
                    // This cast throws ClassCastException unless the implementation object itself
                    // implements SelectiveSessionValidation.
                    methodsNotRequiringValidation =
                        ((SelectiveSessionValidation)impl).disableChecksFor();
                    break;
                } else if(superIntfs[i].equals(BypassSessionValidation.class)) {
                    bypassSessionValidationImpl = true;
                }
            }
            // getDeclaredMethods returns only this interface's own methods. Inherited ones are
            // added by the recursion below.
            Method methods[] = serviceInterface.getDeclaredMethods();
            for (int i=0;i<methods.length;i++) {
                    String methodName = methods[i].getName();
                    // Tables are keyed by signature, not bare name, so overloads get separate
                    // entries. invoke and isSessionValidationRequired look up by
                    // Command.getMethodName(), which must use the same signature form.
                    String methodSignature = RPCUtils.getMethodSignature(methods[i]);
                    //make the method accessible so that it can be invoked without doing
                    //any more checks.
                    methods[i].setAccessible(true);
                    if(bypassSessionValidationImpl == true) {
                        /*set a default validation Required value for this particular
                         * method at once.*/
                        validationReqdMethodTable.put(methodSignature,new Boolean(false));
                    } else if(isSelectiveSessionValidationImpl == true) {
                        boolean methodFound = false;
                        // Only listed method names skip validation. An empty list makes every
                        // method of this interface require validation.
                        for(int k=0;k<methodsNotRequiringValidation.length;k++) {
                            if(RPCUtils.isMethodNameSame(methodSignature,methodsNotRequiringValidation[k])
                               == true) {
                                validationReqdMethodTable.put(methodSignature,new Boolean(false));
                                methodFound = true;
                                break;
                            }
                        }
                        if(methodFound == false) {
                            validationReqdMethodTable.put(methodSignature,new Boolean(true));
                        }
                    } else {
                        /*set a default validation Required value for this particular
                         * method at once.*/
                        validationReqdMethodTable.put(methodSignature,new Boolean(true));
                    }
                    // A later put with the same signature replaces the earlier one.
                    // Super-interfaces are processed after their sub-interface, so their Method
                    // and validation flag win.
                    methodTable.put(methodSignature,methods[i]);
            }

            // Recursion runs only after this interface's own methods are stored.
            for(int i=0;i<superIntfs.length;i++) {
                initMethodTable(superIntfs[i]);
            }
        } 
    }

    /**
     * get back a String representation of this class
     * @return String representation of this class,
     */
    public String toString() {
        return "ServiceImpl:" + impl.getClass().getName() + ":methodTable:" + methodTable;
    }

    /**
      * Gets the result of invoking method within comand on the implementation obj
      * for this ServiceImpl object
      * @param Command c the command object specifying method & params to invoke
      * @throws CommandException if the implementation object throws any exception
      */
    Result invoke(Command c) throws CommandException {
        Method m = null;
        Object returnValue = null;
        try {
            if(Logger.isDebugEnabled(this) == true) {
                Logger.debug("ServiceImpl:invoke:call:"+c,this);
            }
            // lookup the method to invoke
            m = (Method)methodTable.get(c.getMethodName());
            // An unknown signature is reported with the requested name and the full command text.
            if (m==null) {
                throw new RPCException(NetMessageCode.RPC_SERV_IMPL_METHOD_NOT_FOUND,
                        new String[] { c.getMethodName(), c.toString() });
            }
            
            
            // verify params
            Object[] suppliedParms = c.getParameterValues();
            // ex:if there are 2 params , 2 Objects
            Class[] neededParms = m.getParameterTypes();
            //2 params : String,String.
            if ( (suppliedParms==null && neededParms.length!=0) ||
                    (suppliedParms!=null && neededParms.length!=suppliedParms.length)) {
                // A null parameter array counts as zero. For example, a 2-parameter method called
                // with 3 values reports "2" and "3".
                throw new RPCException(NetMessageCode.RPC_SERV_IMPL_PARAMETER_CNT_MISMATCH,
                        new String[] { String.valueOf(neededParms.length),
                                String.valueOf(suppliedParms == null ? 0 : suppliedParms.length) });
            }
            
            // all went well, invoke the method
            if(Logger.isDebugEnabled(this) == true) {
                Logger.debug("All went well, invoking the method:" + m, this);
            }
            // Wrong argument types surface as IllegalArgumentException, caught below.
            returnValue = m.invoke(impl,suppliedParms);
            if(Logger.isDebugEnabled(this) == true) {
                Logger.debug("method invocation was successful:returned:" + returnValue, this);
            }

            return (new Result(c.getTargetName(),c.getMethodName(), returnValue));
        } catch (InvocationTargetException ite) {
            // this is the method's thrown exceptions
            Throwable t = ite.getTargetException();
            // CommandException passes through unchanged, and AccessControlException becomes
            // AccessDeniedException. Anything else, including Errors, is wrapped.
            if (t instanceof CommandException) {
                throw (CommandException)t;
            } else if (t instanceof AccessControlException) {
                throw new AccessDeniedException((AccessControlException)t);
            } else {
                throw new UnexpectedException(NetMessageCode.RPC_UNEXPECTED_EXCEPTION, t);
            }
        } catch (IllegalAccessException iae) {
            // if the method was declared without public access
            throw new RPCException(NetMessageCode.RPC_SERV_IMPL_ILLEGAL_ACCESS, iae);
        } catch (IllegalArgumentException e) {
            throw new RPCException(NetMessageCode.RPC_SERV_IMPL_ILLEGAL_ARGS, e);
        }
    }
    

    /**
      * for information purposes
      * @return the implementation class this ServiceImpl object works with
      */
    RPCInterface getImplementation() {
        return impl;
    }

    /**
     * Does this service allow invocations from the Management Server?
     * @return true if upstream invocations from the MS are allowed, false othwiser.
     */
    boolean isUpstreamInvocable() {
        return mIsUpstreamInvocable;
    }

    /**
     * Check whether the given service needs to validate the session or not.Look at 
     * the validationReqdMethodTable Hashtable for the answer.
     * @param command the command object
     * @return true if session validation is needed , false otherwise
     */
    boolean isSessionValidationRequired(Command command) {
        // A method with no entry defaults to requiring session validation.
        if(validationReqdMethodTable.get(command.getMethodName()) != null) {
            return ((Boolean)validationReqdMethodTable.get(command.getMethodName())).booleanValue();
        } else {
            return true;
        }
    }


}
