/*
 * Moves RPC calls and replies with standard Java object serialization. marshall either wraps a
 * call in a Command or takes a Result, and writes it to the given stream. The unmarshall methods
 * read the object back through an input stream that applies RPCUtils.CLASS_FILTER and carries the
 * RPCManager stored by initialize. Each write and read runs inside an Uninterruptible, and the
 * marshall and unmarshall methods close their stream when done, with closing errors on the read
 * side logged rather than thrown.
 */
package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.Uninterruptible;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Serialization provider that uses standard Java object serialization
 * for commands and results.
 *
 */
class JavaSerializationProvider extends SerializationProvider
{
    /**
     * Set by initialize and handed to each RPCObjectInputStream; it stays null if unmarshalling
     * starts before initialize.
     */
    private RPCManager rpcManager;

    public void initialize(RPCManager rpcManager) throws RPCException
    {
        this.rpcManager = rpcManager;
    }

    public void validateInterface(Class c) throws RPCException
    {
        RPCUtils.collectBeans(c);
    }

    /**
     * Nothing to register here, because Java serialization resolves classes from the stream
     * itself.
     */
    public void registerClasses(Class[] classes) throws RPCException
    {
    }

    protected void marshall(String interfaceName, String methodName,
                            Class[] pTypes, Object[] pValues, Context ctx, OutputStream os)
            throws IOException
    {

        RPCObjectOutputStream oos = null;

        try
        {
            Command command = new Command(interfaceName, methodName, ctx, pValues);

            // Constructing the ObjectOutputStream writes its header; if that fails, oos stays null
            // and os is not closed here.
            oos = new RPCObjectOutputStream(os);

            oos.writeObjectUninterrupted(command);
        } finally
        {
            if (oos != null)
            {
                // Closing the object stream also closes os, so the caller's stream cannot be
                // reused after marshall.
                oos.close();
            }
        }
    }

    protected void marshall(Result result, OutputStream os) throws IOException
    {
        RPCObjectOutputStream oos = null;

        try
        {
            oos = new RPCObjectOutputStream(os);

            oos.writeObjectUninterrupted(result);
        } finally
        {
            if (oos != null)
            {
                oos.close();
            }
        }
    }

    protected Command unmarshallCommand(InputStream is) throws Exception
    {
        RPCObjectInputStream ois = null;
        try
        {
            ois = new RPCObjectInputStream(rpcManager, is);
            // A stream holding anything other than a Command fails here with ClassCastException.
            return (Command) ois.readObjectUninterrupted();
        } finally
        {
            try
            {
                if (ois != null)
                {
                    ois.close();
                } else
                {
                    // If the object stream could not be built, for instance on a bad header, the
                    // raw stream is still closed.
                    is.close();
                }
            } catch (IOException ioe)
            {
                // Close failures are only logged, so they never replace the returned value or an
                // exception already in flight.
                if (Logger.isErrorEnabled(this))
                {
                    Logger.error("unexpected error closing stream",
                            ioe, this);
                }
            }
        }
    }

    protected Object unmarshallResult(InputStream is) throws RPCException
    {
        RPCObjectInputStream ois = null;
        try
        {
            ois = new RPCObjectInputStream(rpcManager, is);
            Result result = (Result) ois.readObjectUninterrupted();
            // A null Result yields null; otherwise the caller gets the unwrapped value.
            return (result == null ? null : result.getValue());
        } catch (IOException ioe)
        {
            // Both read failures map to the same RPC_SERV_INVOKE_RR_ERROR code, with the cause
            // kept nested.
            throw new RPCException(NetMessageCode.RPC_SERV_INVOKE_RR_ERROR, ioe);
        } catch (ClassNotFoundException cnfe)
        {
            throw new RPCException(NetMessageCode.RPC_SERV_INVOKE_RR_ERROR, cnfe);
        } finally
        {
            try
            {
                if (ois != null)
                {
                    ois.close();
                } else
                {
                    is.close();
                }
            } catch (IOException ioe)
            {
                if (Logger.isErrorEnabled(this))
                {
                    Logger.error("unexpected error closing stream",
                            ioe, this);
                }
            }
        }
    }

    public void serializeObject(String id, Object rpcSerializable, Writer writer)
            throws RPCException
    {
    }

    public Object deSerializeObject(String id, Reader reader)
            throws RPCException
    {
        return null;
    }

    /**
     * Adds a write that runs inside an Uninterruptible; both marshall methods use it.
     */
    static class RPCObjectOutputStream extends ObjectOutputStream
    {
        public RPCObjectOutputStream(OutputStream os) throws IOException
        {
            super(os);
        }

        public void writeObjectUninterrupted(final Object o) throws IOException
        {
            try
            {
                Uninterruptible u = new Uninterruptible()
                {
                    protected Object execute() throws IOException
                    {
                        writeObject(o);
                        return null;
                    }
                };
                u.run();
            } catch (IOException ioe)
            {
                // IOException is rethrown unchanged so callers see the original write error.
                throw ioe;
            } catch (Exception e)
            // only runtime exceptions will get this far, so this cast is safe
            {
                throw (RuntimeException) e;
            }
        }
    }


    static class RPCObjectInputStream extends ObjectInputStream
    {
        private RPCManager rpcManager;

        RPCObjectInputStream(RPCManager inManager, InputStream is) throws IOException
        {
            super(is);
            // The filter must be installed before the first readObject, since the JDK rejects
            // setting it once reading has started.
            setObjectInputFilter(RPCUtils.CLASS_FILTER);
            rpcManager = inManager;
        }

        RPCManager getRPCManager()
        {
            return rpcManager;
        }

        // Reads the next object inside an Uninterruptible so that a thread
        // interrupt does not break the read.
        public Object readObjectUninterrupted() throws ClassNotFoundException, IOException
        {
            try
            {
                Uninterruptible u = new Uninterruptible()
                {
                    protected Object execute() throws IOException, ClassNotFoundException
                    {
                        return readObject();
                    }
                };
                return u.run();
            } catch (ClassNotFoundException e)
            {
                // Checked read failures keep their own types so unmarshallResult can map each one
                // to RPCException.
                throw e;
            } catch (IOException e)
            {
                throw e;
            } catch (Exception e)
            {
                // the read can only throw IOException and ClassNotFoundException,
                // so anything else is a runtime exception
                throw (RuntimeException) e;
            }
        }
    }

}
