/*
 * Wraps a byte stream in a Writer that, on first use, looks up its encoding name in the global
 * EncodingRepository and writes that encoding's signature bytes ahead of any text. Each public
 * call except close takes the lock and runs ensureOpen, which creates the OutputStreamWriter once
 * and delegates to it. With no encoding named, the platform default is used and nothing is
 * prefixed.
 */
package com.ellebex.util.unicode;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class UnicodeOutputStreamWriter extends Writer {
  public UnicodeOutputStreamWriter(OutputStream stream) {
    super(stream);
    mStream = stream;
  }

  public UnicodeOutputStreamWriter(OutputStream stream, String encoding) {
    this(stream);
    mEncoding = encoding;
  }

  /**
   * Copies only the name of a signature that a UnicodeInputStreamReader detected, so text read
   * with a signature is written back with the same one. Other readers, or no detected signature,
   * leave the platform default.
   */
  public UnicodeOutputStreamWriter(OutputStream stream, Reader reader)
      throws IOException {
    this(stream);
    if (reader instanceof UnicodeInputStreamReader) {
      Encoding signer = ((UnicodeInputStreamReader) reader).getSigner();
      if (signer != null) {
        mEncoding = signer.getName();
      }
    }
  }

  /**
   * Calling this before any write already writes the signature to the stream.
   */
  public String getEncoding() throws IOException {
    synchronized (lock) {
      ensureOpen();
      return mWriter.getEncoding();
    }
  }

  public Encoding getSigner() throws IOException {
    synchronized (lock) {
      ensureOpen();
      return mSigner;
    }
  }

  /**
   * Setting mStream to null makes a second close a no-op and makes later calls throw.
   */
  public void close() throws IOException {
    synchronized (lock) {
      if (mStream == null) {
        return;
      }
      if (mWriter != null) {
        mWriter.close();
      }
      mStream.close();
      mStream = null;
    }
  }

  public void write(int c) throws IOException {
    synchronized (lock) {
      ensureOpen();
      mWriter.write(c);
    }
  }

  public void write(char[] cbuf, int off, int len) throws IOException {
    synchronized (lock) {
      ensureOpen();
      mWriter.write(cbuf, off, len);
    }
  }

  public void write(char[] cbuf) throws IOException {
    synchronized (lock) {
      ensureOpen();
      mWriter.write(cbuf);
    }
  }

  public void write(String str, int off, int len) throws IOException {
    synchronized (lock) {
      ensureOpen();
      mWriter.write(str, off, len);
    }
  }

  public void write(String str) throws IOException {
    synchronized (lock) {
      ensureOpen();
      mWriter.write(str);
    }
  }

  /**
   * A flush before any text still writes the signature, because ensureOpen runs first.
   */
  public void flush() throws IOException {
    synchronized (lock) {
      ensureOpen();
      mWriter.flush();
    }
  }

  private void ensureOpen() throws IOException {
    if (mStream == null) {
      throw new IOException("Stream closed");
    }
    if (mWriter != null) {
      return;
    }
    // Write the encoding's signature before any text, if it has one.
    Encoding encoding = null;
    if (mEncoding != null) {
      // A name unknown to the repository gets no signature but is still used for encoding below.
      encoding = EncodingRepository.getGlobalInstance().find(mEncoding);
      if (encoding != null) {
        try {
          mStream.write(encoding.getSignature());
          mSigner = encoding;
        } catch (UnsupportedEncodingException use) {}
      }
    }

    if (mEncoding == null) {
      mWriter = new OutputStreamWriter(mStream);
    } else {
      mWriter = new OutputStreamWriter(mStream, mEncoding);
    }
  }

  private String mEncoding;
  private OutputStream mStream;
  private OutputStreamWriter mWriter;
  private Encoding mSigner;
}
