package com.ellebex.util.file;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * A transformation implementation that simply copies its input to its output
 * 
 * 
 */
public class CopyTransform implements Transform {
  public CopyTransform() {
    super();
  }

  /**
   * The writer is flushed, but neither reader nor writer is closed here.
   */
  public void apply(Reader inIn,
                    Writer inOut) throws IOException {
    CopyUtil.copyText(inIn, inOut);
  }
}
