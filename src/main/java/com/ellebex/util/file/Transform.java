package com.ellebex.util.file;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * A generic definition of how transforming a text file with configuration
 * will work.  Does not actually implement the transform; does assume
 * input is text (see documentation for TransformFactory).
 *
 *
 */
public interface Transform {

  /**
   * Reads the input and writes the transformed text to the output.
   */
  public void apply(Reader input, Writer output) throws IOException;

}
