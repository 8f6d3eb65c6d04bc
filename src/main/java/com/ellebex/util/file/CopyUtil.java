package com.ellebex.util.file;

import com.ellebex.util.iowrappers.Closer;
import com.ellebex.util.iowrappers.InputStreamWrapper;
import com.ellebex.util.iowrappers.OutputStreamWrapper;
import com.ellebex.util.iowrappers.ReaderWrapper;
import com.ellebex.util.iowrappers.WriterWrapper;
import com.ellebex.util.platform.common.PlatformUtil;
import com.ellebex.util.platform.posix.Chmod;
import com.ellebex.util.platform.posix.Stat;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Utility for copying files. The "copyX" functions expect X to be open
 * streams.
 * 
 * 
 */
public final class CopyUtil {

  private CopyUtil() {
    super();
  }

  /**
   * Copies all bytes from in to out
   */
  public static void copyBinary(InputStream inIn, OutputStream inOut) throws IOException {
    // Reads until end of stream. Neither stream is closed, and only the output is flushed. Empty
    // input writes nothing but still flushes.
    final byte[] buf = new byte[BUFFER_SIZE];
    int count = 0;
    while ((count = inIn.read(buf)) != -1) {
      inOut.write(buf, 0, count);
    }
    inOut.flush();
  }

  /**
   * Copies all characters from in to out
   */
  public static void copyText(Reader inIn, Writer inOut) throws IOException {
    final char[] buf = new char[BUFFER_SIZE];
    int count = 0;
    while ((count = inIn.read(buf)) != -1) {
      inOut.write(buf, 0, count);
    }
    inOut.flush();
  }

  /**
   * Copies all bytes from in (named file) to out (named file)
   */
  public static void copyBinary(String inIn, String inOut) throws IOException {
    // Each wrapper is registered as soon as it is opened, so if opening the output fails, the
    // input is still closed in the finally block.
    final Closer c = new Closer();
    try {
      InputStreamWrapper inWrp = new InputStreamWrapper(inIn);
      c.register(inWrp);
      OutputStreamWrapper outWrp = new OutputStreamWrapper(inOut);
      c.register(outWrp);
      copyBinary(inWrp.getStream(), outWrp.getStream());
    } finally {
      c.closeAll();
    }
  }

  /**
   * Copies all characters from in (named file) to out (named file)
   */
  public static void copyText(String inIn, String inOut) throws IOException {
    final Closer c = new Closer();
    try {
      ReaderWrapper inWrp = new ReaderWrapper(inIn);
      c.register(inWrp);
      WriterWrapper outWrp = new WriterWrapper(inOut);
      c.register(outWrp);
      copyText(inWrp.getReader(), outWrp.getWriter());
    } finally {
      c.closeAll();
    }
  }

  /**
   * Reads all bytes from in (stream)
   */
  public static byte[] readBinary(InputStream inIn) throws IOException {
    // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray after close
    // still returns all the bytes.
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      copyBinary(inIn, out);
    } finally {
      out.close();
    }
    return out.toByteArray();
  }

  /**
   * Reads all bytes from in (named file)
   */
  public static byte[] readBinary(String inIn) throws IOException {
    final InputStreamWrapper in = new InputStreamWrapper(inIn);
    try {
      return readBinary(in.getStream());
    } finally {
      in.close();
    }
  }

  /**
   * Reads all characters from in (stream)
   */
  public static char[] readText(Reader inIn) throws IOException {
    final CharArrayWriter out = new CharArrayWriter();
    try {
      copyText(inIn, out);
    } finally {
      out.close();
    }
    return out.toCharArray();
  }

  /**
   * Reads all characters from in (named file)
   */
  public static char[] readText(String inIn) throws IOException {
    final ReaderWrapper in = new ReaderWrapper(inIn);
    try {
      return readText(in.getReader());
    } finally {
      in.close();
    }
  }

  /**
   * Reads all characters from in (named file) that are not newline characters.
   */
  public static char[] readTextSkipNewlines(String inIn) throws IOException {
    final ReaderWrapper in = new ReaderWrapper(inIn);
    try {
      return readTextSkipNewlines(in.getReader());
    } finally {
      in.close();
    }
  }

  /**
   * Reads all characters from in (stream) that are not newline characters.
   */
  public static char[] readTextSkipNewlines(Reader inIn) throws IOException {
    final CharArrayWriter out = new CharArrayWriter();
    // The BufferedReader is never closed here; closing the underlying reader is left to the
    // caller.
    final BufferedReader in = new BufferedReader(inIn);
    try {
      copyTextSkipNewlines(in, out);
    } finally {
      out.close();
    }
    return out.toCharArray();
  }

  /**
   * Copies all characters from in (buffered reader) to out
   * (writer) that are not newline characters.
   */
  public static void copyTextSkipNewlines(BufferedReader in,
                                          Writer out)
    throws IOException
  {
    // readLine strips \n, \r and \r\n, so lines are joined with nothing between them. For example,
    // "ab\ncd\r\n" becomes "abcd".
    String line = "";

    while ((line = in.readLine()) != null) {
      out.write(line, 0, line.length());
    }
    out.flush();
  }

  /**
   * Reads an object from in (stream). The object must be saved
   * using <code>writeObject</code>
   * 
   * @param inIn
   *          stream
   * @return object
   */
  public static Object readObject(InputStream inIn) throws IOException,
                                                           ClassNotFoundException {
    // The ObjectInputStream is not closed, so inIn stays open. Its constructor reads the stream
    // header at once.
    final ObjectInputStream in = new ObjectInputStream(inIn);
    return in.readObject();
  }

  /**
   * Reads an object from in (named file). The object must be saved
   * using <code>writeObject</code>
   * 
   * @param inIn
   *          name
   * @return object
   */
  public static Object readObject(String inIn) throws IOException,
                                                      ClassNotFoundException {
    final InputStreamWrapper in = new InputStreamWrapper(inIn);
    try {
      return readObject(in.getStream());
    } finally {
      in.close();
    }
  }

  /**
   * Writes all given data out to out (named file)
   */
  public static void writeBinary(byte[] inData, String inOut)
                                 throws IOException {
    final OutputStreamWrapper out = new OutputStreamWrapper(inOut);
    try {
      out.getStream().write(inData);
    } finally {
      out.close();
    }
  }

  /**
   * Writes all given data out to out (named file)
   */
  public static void writeText(char[] inData, String inOut)
                               throws IOException {
    final WriterWrapper out = new WriterWrapper(inOut);
    try {
      out.getWriter().write(inData);
    } finally {
      out.close();
    }
  }

  /**
   * Writes an object to out (named file). The object can be read
   * back using <code>readObject</code>
   * 
   * @param inData
   *          object
   * @param inOut
   *          name
   */
  public static void writeObject(Object inData, String inOut)
                                 throws IOException {
    final OutputStreamWrapper out = new OutputStreamWrapper(inOut);
    try {
      writeObject(inData, out.getStream());
    } finally {
      out.close();
    }
  }

  /**
   * Writes an object to out (stream). The object can be read
   * back using <code>readObject</code>
   * 
   * @param inData
   *          object
   * @param inOut
   *          stream
   */
  public static void writeObject(Object inData, OutputStream inOut)
                                 throws IOException {
    // Flushed but not closed, so inOut stays open for the caller.
    final ObjectOutputStream out = new ObjectOutputStream(inOut);
    out.writeObject(inData);
    out.flush();
  }
  
  /**
   * Copy permissions from source file to target.  The target's permissions
   * (except for link status) will be clobbered.
   */
  public static void copyPermissions(File inSource, File inTarget) throws IllegalArgumentException {    
    // On other platforms this method does nothing. The Stat constructor's
    // IllegalArgumentException, raised for a source it cannot read, is passed on to the caller.
    if (PlatformUtil.isPOSIX()) {
      // under posix, we need to update the file's permissions
      Stat stat = new Stat(inSource.getAbsolutePath());
      // Only the bits in RWXU, RWXG and RWXO are copied; every other mode bit of the source is
      // dropped.
      long mask = Stat.RWXU | Stat.RWXG | Stat.RWXO ;
      long mode = stat.getMode() & mask;
      Chmod.change(inTarget.getAbsolutePath(), mode);
    }
  }  
  
  /**
   * The same size is used for byte and char buffers.
   */
  private static final int BUFFER_SIZE = 32768;
}
