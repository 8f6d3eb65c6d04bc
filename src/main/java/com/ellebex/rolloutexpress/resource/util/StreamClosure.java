package com.ellebex.rolloutexpress.resource.util;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Subclasses put their work in innerExec and call exec; every stream registered through the add
 * methods during that run is closed afterwards, whether innerExec returned or threw.
 */
public abstract class StreamClosure
{
  /**
   * Created at the start of exec and set back to null at its end, so streams can only be added
   * while innerExec is running; an add at any other time fails with NullPointerException.
   */
  private Vector mStreams;

  /**
   * Implement to do the work, returns a value or null
   */
  public abstract Object innerExec() throws Exception;

  /**
   * Add an inputstream, all are closed in reverse order after inner exec
   * is complete
   * @returns a file input stream for convenient usage
   */
  public InputStream addInput(File inInputFile)
      throws FileNotFoundException
  {
      FileInputStream theInStream = new FileInputStream(inInputFile);
      this.add(theInStream);
      return theInStream;
  }

  /**
   * Add an outputstream, all are closed in reverse order after inner exec
   * is complete
   * @returns a fileoutput stream for convenient usage
   */
  public OutputStream addOutput(File inOutputFile)
      throws FileNotFoundException
  {
      FileOutputStream theOutStream = new FileOutputStream(inOutputFile);
      this.add(theOutStream);
      return theOutStream;
  }

  /**
   * Add an appending outputstream, all are closed in reverse order after
   * inner exec is complete
   * @returns a fileoutput stream for convenient usage
   */
  public OutputStream addOutputAppended(File inOutputFile)
      throws FileNotFoundException
  {
      FileOutputStream theOutStream = new FileOutputStream(inOutputFile, true);
      this.add(theOutStream);
      return theOutStream;
  }

  /**
   * Add an any inputstream, all are closed in reverse order after inner exec
   * is complete
   */
  public InputStream add(InputStream inStream)
  {
      // Only these two overloads put entries in mStreams, so every entry is either an InputStream
      // or an OutputStream, which the close loop relies on.
      mStreams.add(inStream);
      return inStream;
  }

  /**
   * Add an any outputstream, all are closed in reverse order after inner exec
   * is complete
   */
  public OutputStream add(OutputStream inStream)
  {
      mStreams.add(inStream);
      return inStream;
  }

  public final Object exec()
      throws ResourceException
  {
      // A fresh list on each call keeps one run's streams from being closed by another.
      mStreams = new Vector();
      Object theResult = null;
      boolean success = false;
      try
      {
          theResult = innerExec();
          // no exception thrown
          success = true;
      }
      catch (Throwable t)
      {
          // we need to make sure we close everything
          MiscUtils.resourceThrow(t);
      }
      finally
      {
          // first close all streams, even on error!
          Throwable theFirstCloseErr = null;
          Object theStream;
          // Walks backwards so the last stream added is the first closed.
          for (int i=mStreams.size()-1; i>=0; i--)
          {
              theStream = mStreams.get(i);
              try
              {
                  if (theStream instanceof InputStream)
                      ((InputStream)theStream).close();
                  else
                      ((OutputStream)theStream).close();
              }
              catch (Throwable t)
              {
                  // A failed close does not stop the loop; later streams are still closed, and
                  // only the first failure is kept for rethrowing.
                  theFirstCloseErr = theFirstCloseErr == null ? t : theFirstCloseErr;
                  if (Logger.isErrorEnabled(this))
                  {
                      Logger.error("StreamClosure unable to close stream",t,this);
                  }
              }
          }

          // clear streams
          mStreams = null;

          // did the close really fail? we already threw success error if there was err
          if (success && theFirstCloseErr != null)
          {
              // A close failure is rethrown only when innerExec succeeded, so it never replaces
              // the error from innerExec itself.
              MiscUtils.resourceThrow(theFirstCloseErr);
          }
      }
      return theResult;
  }
}
