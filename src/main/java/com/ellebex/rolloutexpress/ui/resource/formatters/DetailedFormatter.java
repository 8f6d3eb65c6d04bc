/*
 * Writes a readable, multi-line description of a command result to an output stream. The public
 * write wraps the stream in a PrintWriter. The private write then offers the object to the
 * context's converter handler for each supported type in turn, and passes the first successful
 * conversion to the matching ResourceUtil writer with an empty prefix.
 */
package com.ellebex.rolloutexpress.ui.resource.formatters;

import com.ellebex.rolloutexpress.hierarchies.compexport.CompCheckInInfo;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompStatus;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.ConverterNotFoundException;
import com.ellebex.rolloutexpress.ui.Formatter;
import com.sun.n1.sps.plugin.browse.BrowserInfo;

import java.io.OutputStream;
import java.io.PrintWriter;

public class DetailedFormatter implements Formatter {
  private static final String MSG_NO_RESULT = PackageInfo.PACKAGE_PREFIX + ".NO_RESULT";

  /**
   * Returns null instead of throwing when no converter exists for outClass, so write can fall
   * through to the next type; other exceptions propagate.
   */
  private Object convert(Object in, Class outClass) throws Exception {
    Object out = null;
    try {
      out = Context.getConverterHandler().convert(in, outClass);
    } catch ( ConverterNotFoundException e ) {
      // no converter for this type; the caller tries the next one
    }
    return out;
  }

  private void write(Object object, PrintWriter pwriter) throws Exception {
    Object convertObj;
    // A null result prints the localized no-result text instead of trying any conversion.
    if ( object == null ) {
      pwriter.println(Context.getMessageText(MSG_NO_RESULT));
      return;
    }

    // The order is CompStatus, CompCheckInInfo, CompCheckInInfo[], then BrowserInfo[]; an object
    // convertible to several is written as the earliest.
    convertObj = convert(object, CompStatus.class);
    if ( convertObj != null ) {
      ResourceUtil.write(pwriter, (CompStatus) convertObj, "");
    } else {
      convertObj = convert(object, CompCheckInInfo.class);
      if ( convertObj != null ) {
        ResourceUtil.write(pwriter, (CompCheckInInfo) convertObj, "");
      } else {
        convertObj = convert(object, CompCheckInInfo[].class);
        if ( convertObj != null ) {
          ResourceUtil.write(pwriter, (CompCheckInInfo[]) convertObj, "");
        } else {
          convertObj = convert(object, BrowserInfo[].class);
          if ( convertObj != null ) {
            ResourceUtil.write(pwriter, (BrowserInfo[]) convertObj, "");
          } else {
            PackageInfo.throwCannotWrite(object);
          }
        }
      }
    }
  }

  public void write(Object object, OutputStream stream) throws Exception {
    PrintWriter printWriter = new PrintWriter(stream);
    write(object, printWriter);
    // Flushing pushes the buffered text out; the stream itself is left open for the caller.
    printWriter.flush();
  }
}
