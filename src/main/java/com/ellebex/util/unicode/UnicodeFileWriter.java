/*
 * Opens a FileOutputStream on a path, File or FileDescriptor and passes it to
 * UnicodeOutputStreamWriter, which does all the encoding work. The constructors differ only in the
 * target and in how the encoding is chosen: by name, from a reader's detected signature, or left
 * to the platform default.
 */
package com.ellebex.util.unicode;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;

public class UnicodeFileWriter extends UnicodeOutputStreamWriter {
  public UnicodeFileWriter(String path, String encoding)
      throws IOException { super(new FileOutputStream(path), encoding); }

  public UnicodeFileWriter(String path, Reader reader)
      throws IOException { super(new FileOutputStream(path), reader); }

  public UnicodeFileWriter(String path)
      throws IOException { super(new FileOutputStream(path)); }

  public UnicodeFileWriter(File file, String encoding)
      throws IOException { super(new FileOutputStream(file), encoding); }

  public UnicodeFileWriter(File file, Reader reader)
      throws IOException { super(new FileOutputStream(file), reader); }

  public UnicodeFileWriter(File file)
      throws IOException { super(new FileOutputStream(file)); }

  public UnicodeFileWriter(FileDescriptor fd, String encoding)
      { super(new FileOutputStream(fd), encoding); }

  /**
   * Unlike the other descriptor constructors, this one declares IOException because the parent's
   * reader constructor asks the reader for its signer, and that can read from the reader's stream.
   */
  public UnicodeFileWriter(FileDescriptor fd, Reader reader)
      throws IOException { super(new FileOutputStream(fd), reader); }

  public UnicodeFileWriter(FileDescriptor fd)
      { super(new FileOutputStream(fd)); }
}
