package com.ellebex.rolloutexpress.resource.util;

import com.ellebex.rolloutexpress.resource.Messages;
import com.ellebex.rolloutexpress.resource.compression.SummedCompressionInputStream;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Miscellaneous utility methods.
 */
public class MiscUtils implements Messages {

  /**
   * Throw a ResourceException for an unrecoverable programmer error.
   *
   * @param inID id of the unrecoverable programmer error
   */
  public static void throwUPE(long inID) throws ResourceException {
    // This always throws. Callers rely on that to stop execution after an invariant check.
    throw new ResourceException( "rsrc.UNRECOVERABLE_PROGRAMMER_ERROR",
                                 new Object[] { inID + ""} );
  }

  /**
   * Wrap the incoming exception in a <code>ResourceException</code> if it is
   * necessary, and then rethrow it.
   *
   * @param inError exception to rethrow
   */
  public static void resourceThrow( Throwable inError )
  throws ResourceException {
    // A null argument makes resourceWrap return null, and throwing null raises a
    // NullPointerException instead.
    throw resourceWrap(inError);
  }

  /**
   * Compress the incoming file and return the md5sum.
   *
   * @param inSrcToCompress file to compress
   * @param inDstCompressed destination compressed file
   */
  public static byte[] compressAndGetMD5( final File inSrcToCompress,
                                          final File inDstCompressed )
  throws ResourceException {

    return (byte[]) new StreamClosure() {
      public Object innerExec()
      throws ResourceException, IOException {

        // compress source with md5 input stream
        InputStream theIS = addInput(inSrcToCompress);
        // The digest comes from this stream, so it is complete only after the write below has read
        // the stream to the end.
        SummedCompressionInputStream theCompressedStream =
          new SummedCompressionInputStream(theIS);

        // get md5sum and write compressed file
        ResourceFileUtils.writeStreamToFile( inDstCompressed,
                                             inSrcToCompress.lastModified(),
                                             theCompressedStream );

        // This is read after the write so that it covers everything the write consumed.
        return theCompressedStream.getDigest();
      }

    }.exec();
  }

  /**
   * Compress the incoming stream and return the md5sum.
   *
   * @param inSrcToCompress stream to compress
   * @param inDstCompressed destination compressed file
   */
  public static byte[] compressAndGetMD5( final InputStream inSrcToCompress,
                                          final File inDstCompressed )
  throws ResourceException {

    return (byte[]) new StreamClosure() {
      public Object innerExec()
      throws ResourceException, IOException {

        // compress source with md5 input stream
        InputStream theIS = add(inSrcToCompress);
        SummedCompressionInputStream theCompressedStream =
          new SummedCompressionInputStream(theIS);

        // get md5sum and write compressed file
        ResourceFileUtils.writeStreamToFile( inDstCompressed,
                                             0,
                                             theCompressedStream );

        return theCompressedStream.getDigest();
      }
    }.exec();
  }

  /**
   * Throw a <code>NullPointerException</code> if the incoming object is
   * <code>null</code>.
   *
   * @param inObject the object to test
   */
  public static void throwNPEIfNull( Object inObject ) {
    if ( inObject == null ) {
      // This is thrown without a message.
      throw new NullPointerException();
    }
  }

  /**
   * Wrap the incoming Throwable in a <code>ResourceException</code> unless it
   * already is a <code>ResourceException</code>.
   *
   * @param t exception to wrap
   */
  public static ResourceException resourceWrap(Throwable t) {
    // Null in gives null out.
    if ( t == null ) {
      return null;
    }
    else if ( t instanceof ResourceException ) {
      // An existing ResourceException is returned unchanged rather than wrapped again.
      return (ResourceException) t;
    }
    else {
      return new ResourceException(t);
    }
  }

  /**
   * Sleep, converting an interrupted exception to a resource exception.
   *
   * @param inMillis millis to sleep
   */
  public static void resourceSleep(long inMillis) throws ResourceException {
    try {
      Thread.sleep(inMillis);
    }
    catch( InterruptedException ex ) {
      // Thread.sleep clears the interrupt status when it throws, and it is not restored here.
      throw new ResourceException(ex);
    }
  }
}
