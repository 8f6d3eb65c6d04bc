/*
 * Helper context that, when run, copies every byte from an optional input stream to an optional
 * output stream. On release it closes only the streams the caller asked it to own. Each flagged
 * stream is wrapped and registered with a shared Closer for this purpose.
 */
package com.ellebex.util.executor;

import com.ellebex.util.file.CopyUtil;
import com.ellebex.util.iowrappers.Closer;
import com.ellebex.util.iowrappers.InputStreamWrapper;
import com.ellebex.util.iowrappers.OutputStreamWrapper;
import com.ellebex.util.threads.Context;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Abstract binary stream copying thread.
 *
 *
 */
public abstract class StreamContext extends HelperContext {
  public StreamContext(String              inName, 
                       Context             inParent, 
                       InputStream         inInput, 
                       boolean             inCloseInput, 
                       OutputStream        inOutput,
                       boolean             inCloseOutput) {
    super(inName, inParent);
    // A null stream leaves its field null, and safeRun then skips the copy.
    if (inInput != null) {
      mInput = inInput;
      if (inCloseInput) {
        mCloser.register(new InputStreamWrapper(mInput));
      }
    }
    if (inOutput != null) {
      mOutput = inOutput;
      if (inCloseOutput) {
        mCloser.register(new OutputStreamWrapper(mOutput));
      }
    }
  }

  public void release() throws Exception {
    // Streams that were not flagged for closing stay open here and remain owned by the caller.
    super.release();
    mCloser.closeAll();
  }
  
  protected void safeRun() throws Exception {
    // The copy reads until end of stream in 32768-byte chunks and flushes the output afterwards.
    if ((mInput != null) && (mOutput != null)) {
      CopyUtil.copyBinary(mInput, mOutput);
    }
  }
  
  public InputStream getInputStream() {
    return mInput;
  }
  
  public OutputStream getOutputStream() {
    return mOutput;
  }
  
  private InputStream mInput;
  private OutputStream mOutput;
  private Closer mCloser = new Closer();
}
