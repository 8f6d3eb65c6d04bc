/*
 * Wraps a byte stream in a Reader that, on first use, peeks at the opening bytes and matches them
 * against the signatures in the global EncodingRepository. On a match it skips the signature and
 * decodes with that encoding; otherwise it uses the constructor's encoding or the platform
 * default. Each public call except markSupported and close takes the lock and runs ensureOpen,
 * which builds the delegate reader once.
 */
package com.ellebex.util.unicode;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class UnicodeInputStreamReader extends Reader {
  /**
   * The caller's stream is the lock object, while reading goes through a buffered wrapper whose
   * mark and reset make the signature peek possible.
   */
  public UnicodeInputStreamReader(InputStream stream) {
    super(stream);
    mStream = new BufferedInputStream(stream);
  }

  public UnicodeInputStreamReader(InputStream stream, String encoding) {
    this(stream);
    mEncoding = encoding;
  }

  public String getEncoding() throws IOException {
    synchronized (lock) {
      ensureOpen();
      return mReader.getEncoding();
    }
  }

  public Encoding getSigner() throws IOException {
    synchronized (lock) {
      ensureOpen();
      return mSigner;
    }
  }

  public void close() throws IOException {
    synchronized (lock) {
      if (mStream == null) {
        return;
      }
      if (mReader != null) {
        mReader.close();
      }
      mStream.close();
      mStream = null;
    }
  }

  public boolean ready() throws IOException {
    synchronized (lock) {
      ensureOpen();
      return mReader.ready();
    }
  }

  public int read() throws IOException {
    synchronized (lock) {
      ensureOpen();
      return mReader.read();
    }
  }

  public int read(char[] cbuf, int off, int len) throws IOException {
    synchronized (lock) {
      ensureOpen();
      return mReader.read(cbuf, off, len);
    }
  }

  public int read(char[] cbuf) throws IOException {
    synchronized (lock) {
      ensureOpen();
      return mReader.read(cbuf);
    }
  }

  public long skip(long n) throws IOException {
    synchronized (lock) {
      ensureOpen();
      return mReader.skip(n);
    }
  }

  /**
   * Runs neither ensureOpen nor the lock, so it reports false until another call has created the
   * delegate reader.
   */
  public boolean markSupported() {
    return mReader != null && mReader.markSupported();
  }

  public void mark(int readAheadLimit) throws IOException {
    synchronized (lock) {
      ensureOpen();
      mReader.mark(readAheadLimit);
    }
  }

  public void reset() throws IOException {
    synchronized (lock) {
      ensureOpen();
      mReader.reset();
    }
  }

  private void ensureOpen() throws IOException {
    if (mStream == null) {
      throw new IOException("Stream closed");
    }
    if (mReader != null) {
      return;
    }

    // Peek at the leading bytes to detect a known encoding signature.
    EncodingRepository repository = EncodingRepository.getGlobalInstance();
    byte[] signature = new byte[repository.getLongestSignature()];
    // The mark limit covers both the peek and the later consume, each reading at most the longest
    // signature.
    mStream.mark(signature.length + 1);
    int read = mStream.read(signature);
    mStream.reset();

    if (read != -1) {
      // A short stream returns fewer bytes, so find sees only real bytes; for example, a 2-byte
      // stream checked against a 4-byte longest signature is searched as 2 bytes.
      if (read != signature.length) {
        byte[] trimmed = new byte[read];
        System.arraycopy(signature, 0, trimmed, 0, read);
        signature = trimmed;
      }

      Encoding encoding = repository.find(signature);
      // The stream was reset to its start, so reading exactly the matched signature's length
      // leaves any extra peeked bytes as text; for example, with 4 peeked bytes and a 3-byte
      // signature, the 4th byte is decoded as text.
      if (encoding != null) {
        // Consume the signature so it is not decoded as text.
        mStream.read(signature, 0, encoding.getSignature().length);
        try {
          mReader = new InputStreamReader(mStream, encoding.getName());
          mSigner = encoding;
          return;
        } catch (UnsupportedEncodingException use) {
          // This rewinds to the mark at the stream start, so the signature bytes are decoded as
          // text by the fallback reader.
          mStream.reset();
        }
      }
    }

    // This is reached on an empty stream, an unknown signature or an unsupported detected charset,
    // and mSigner stays null.
    if (mEncoding == null) {
      mReader = new InputStreamReader(mStream);
    } else {
      mReader = new InputStreamReader(mStream, mEncoding);
    }
  }

  private String mEncoding;
  private BufferedInputStream mStream;
  private InputStreamReader mReader;
  private Encoding mSigner;
}
