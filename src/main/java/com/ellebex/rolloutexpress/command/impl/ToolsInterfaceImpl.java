/*
 * Provides agent-side tool commands: pinging an address through the application's transport
 * control, returning the agent's system user, polling a URL until its content matches a regular
 * expression, and running an external Java step. checkURL derives a number of attempts from the
 * timeout and delay, calls checkURLHelper once per attempt with a sleep between failures, and
 * rethrows the failure of the final attempt. checkURLHelper downloads the whole response into a
 * string before applying the pattern. mApplication is inherited from CommandImpl and supplies the
 * network subsystem, system user and executor context.
 */
package com.ellebex.rolloutexpress.command.impl;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.command.CommandMessages;
import com.ellebex.rolloutexpress.command.CommandUtil;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.command.exceptions.ConnectivityException;
import com.ellebex.rolloutexpress.command.exceptions.PatternMismatchException;
import com.ellebex.rolloutexpress.command.exceptions.URLAccessException;
import com.ellebex.rolloutexpress.command.rpcinterfaces.ExecJavaStepDescriptor;
import com.ellebex.rolloutexpress.command.rpcinterfaces.ToolsInterface;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.HostNotFound;
import com.ellebex.rolloutexpress.net.transport.PingResult;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.plugin.ExecJavaExecutor;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.regex.RegEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * ToolsInterfaceImpl: contains behavior for pinging an address
 *     and checking for the accessibility of URLs.
 *
 */
public abstract class ToolsInterfaceImpl
    extends CommandImpl
    implements ToolsInterface, CommandMessages
{
    /**
     * Converts the delay in seconds to the milliseconds Thread.sleep expects.
     */
    private static final int  MILLIS_SEC = 1000;


    protected ToolsInterfaceImpl(Application inApp)
    {
        super(inApp);
    }

    /**
     * Returns the ping result's success flag; TransportException and HostNotFound are both logged
     * and rethrown as ConnectivityException under the same message key.
     */
    public boolean checkConnectivity(RoxAddress inTargetAddr)
        throws ConnectivityException, RPCException
    {
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Pinging destination:" + inTargetAddr, this);
        }

        try
        {
            final RoxAddress destAddress = inTargetAddr;
            final PingResult pr =
                mApplication.getNetSubsystem().getTransport().getControl().ping(destAddress);

            if (Logger.isDebugEnabled(this))
            {
                Logger.debug("Pinged with result:" + pr, this);
            }

            return pr.isSuccess();
        }
        catch (TransportException ex)
        {
            if (Logger.isErrorEnabled(this))
            {
                Logger.error("Transport error while pinging", ex, this);
            }
            throw new ConnectivityException(
                    new ROXMessage("cmd.DFLT_PROVIDER_PING_ERR"), ex);
        }
        catch (HostNotFound hnf)
        {
            if (Logger.isErrorEnabled(this))
            {
                Logger.error("Transport error while pinging", hnf, this);
            }
            throw new ConnectivityException(
                new ROXMessage("cmd.DFLT_PROVIDER_PING_ERR"), hnf);
        }

    }

    public String getAgentUser()
    {
        return mApplication.getSystemUser();
    }

    public void checkURL(String inSourceURL,
                         String inSafeURL,
                         String inPattern,
                         int inDelaySecs,
                         int inTimeoutSecs)
        throws URLAccessException,
               PatternMismatchException,
               RPCException
    {
        //calculate the number of tries to make based on the interval
        //between them
        int nTriesLeft = (0 == inDelaySecs) ? 1 : inTimeoutSecs/inDelaySecs;
        // Examples: delay 0 gives 1 try; timeout 30 with delay 10 gives 3; timeout 5 with delay 10
        // divides to 0 and is raised to 1 here.
        if (0 == nTriesLeft)
        {
            nTriesLeft = 1;
        }
        // The pattern is compiled once and reused by every attempt.
        RegEx patternRE = CommandUtil.createRegEx(inPattern);
        Exception lastFailure = null;

        try
        {
            // Only inSafeURL appears in logs and errors; inSourceURL is used solely to build this
            // URL, and a malformed one is reported through the outer catch.
            URL url = new URL(inSourceURL);

            for(int attempt = 0; attempt < nTriesLeft; attempt++)
            {
                try
                {
                    if (Logger.isDebugEnabled(this))
                    {
                        Logger.debug("checkURL attempt: " + attempt, this);
                    }
                    // Success returns at once; failures sleep between attempts but not after the
                    // last, so timeout 30 with delay 10 gives 3 fetches and 2 sleeps, plus
                    // whatever time the fetches take.
                    checkURLHelper(url, inSafeURL, patternRE);

                    if (Logger.isDebugEnabled(this))
                    {
                        Logger.debug("found pattern " + inPattern + " at url " + inSafeURL, this);
                    }
                    return;
                }
                catch(URLAccessException ex)
                {
                    lastFailure = ex;
                    // Earlier failures are kept and retried after the sleep; the final attempt
                    // rethrows its own exception.
                    if (attempt == (nTriesLeft-1))
                    {
                        throw ex;
                    }
                }
                catch(PatternMismatchException ex)
                {
                   lastFailure = ex;
                   if (attempt == (nTriesLeft-1))
                   {
                       throw ex;
                   }
                }

                try
                {
                    Thread.currentThread().sleep(inDelaySecs*MILLIS_SEC);
                }
                catch(InterruptedException ex)
                {
                    if (Logger.isDebugEnabled(this))
                    {
                        Logger.debug("Interrupted while waiting in checkURL", this);
                    }
                    // On interrupt, the last failure is thrown and no further attempts are
                    // made.
                    Thread.currentThread().interrupt();
                    // lastFailure is never null here, because the sleep is reached only after an
                    // attempt has failed with one of the two caught types.
                    if (lastFailure instanceof PatternMismatchException)
                    {
                        throw (PatternMismatchException) lastFailure;
                    }
                    throw (URLAccessException) lastFailure;
                }
            }
        }
        catch(MalformedURLException muex)
        {
            if (Logger.isErrorEnabled(this))
            {
                Logger.error("Malformed URL: " + inSafeURL , this);
            }
            throw new URLAccessException("cmd.ERR_INAVLID_URL", inSafeURL);
        }
    }

    /**
     * Reads the response in 2048-byte chunks into memory, closes the stream in a finally block,
     * then matches the pattern; IOException from opening, reading or closing becomes
     * URLAccessException, while a mismatch is thrown as PatternMismatchException, which that catch
     * does not intercept.
     */
    private void checkURLHelper(URL url,
                                String inSafeURL,
                                RegEx inPatternRE)
        throws URLAccessException, PatternMismatchException
    {
        try
        {
            if (Logger.isDebugEnabled(this))
            {
                Logger.debug("Checking url " + inSafeURL + " for pattern " + inPatternRE.toString(), this);
            }
            InputStream theInputStream = url.openStream();
            String thePageStr=null;
            try
            {
                byte[] buf = new byte[2048];
                ByteArrayOutputStream thePage = new ByteArrayOutputStream();
                while(true)
                {
                    int len = theInputStream.read(buf);
                    if (len == -1)
                    {
                        break;
                    }
                    // The whole page is decoded at once with the platform default charset.
                    thePage.write(buf, 0, len);
                }
                thePageStr = new String(thePage.toByteArray());
            }
            finally
            {
                theInputStream.close();
            }

            // A mismatch is reported with the safe URL and the pattern's string form.
            if(!inPatternRE.match(thePageStr))
            {
                if (Logger.isDebugEnabled(this))
                {
                    Logger.debug("regex not found", this);
                }
                throw new PatternMismatchException("cmd.URL_PATTERN_NO_MATCH",
                                                     inSafeURL,
                                                     inPatternRE.toString()
                                                     );
            }
        }
        catch (IOException ioex)
        {
            if (Logger.isErrorEnabled(this))
            {
                Logger.error("Unable to successfully check URL: " , ioex , this);
            }
            throw new URLAccessException("cmd.ERR_CHECK_URL",
                                         ioex,
                                         new Object[]{ inSafeURL,
                                                       inPatternRE.toString()
                                       });
        }
    }

    /**
     * Executes an external java class or jar file using
     * the ExecJavaExecutor.
     */
    public ExecNativeOutput execJava(ExecJavaStepDescriptor inJava)
                 throws CommandExecutionErrorException, RPCException
    {
        // Runs the step synchronously: execute completes before the executor's final output is
        // returned.
        ExecJavaExecutor eje = new ExecJavaExecutor(mApplication,inJava);
        eje.execute();
        return eje.getFinalOutput();
    }
}
