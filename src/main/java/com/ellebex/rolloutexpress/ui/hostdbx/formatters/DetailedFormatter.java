/*
 * Writes a detailed text rendering of a result object to an output stream, or "No result" for
 * null. The public write wraps the stream in a PrintWriter. The private write then tries to
 * convert the source to each supported host-database type in turn, using the context's converter
 * handler. The first conversion that succeeds goes to the matching HostUtil.write overload, with
 * an empty string as the last argument. If no conversion succeeds, PackageInfo raises an error.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.formatters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearch;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostType;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.ConverterNotFoundException;
import com.ellebex.rolloutexpress.ui.Formatter;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.UIAppInstanceUpdate;

import java.io.OutputStream;
import java.io.PrintWriter;

public class DetailedFormatter implements Formatter {
   /**
    * Returns the converted object, or null when the converter handler throws
    * ConverterNotFoundException for this pair of types; any other exception from the handler
    * propagates to the caller.
    */
   private Object convert(Object aSrc, Class aDstClass) throws Exception {
      try {
         return Context.getConverterHandler().convert(aSrc, aDstClass);
      } catch (ConverterNotFoundException e) {
      }
      return null;
   }

   private void write(Object aSrc, PrintWriter aPw) throws Exception {
      // A null source is reported as text rather than as an error, and no conversion is attempted.
      if (aSrc == null) {
         aPw.println("No result");
         return;
      }

      Object result;
      // Order matters: a source convertible to several targets is written as the first match here,
      // so single Host comes before Host[].
      result = convert(aSrc, Host.class);
      // A null result from convert is treated like a missing converter, so control falls through
      // to the next target type.
      if (result != null) {
         HostUtil.write(aPw, (Host) result, "");
         return;
      }

      result = convert(aSrc, Host[].class);
      if (result != null) {
         HostUtil.write(aPw, (Host[]) result, "");
         return;
      }
      result = convert(aSrc, HostType.class);
      if (result != null) {
         HostUtil.write(aPw, (HostType) result, "");
         return;
      }

      result = convert(aSrc, HostType[].class);
      if (result != null) {
         HostUtil.write(aPw, (HostType[]) result, "");
         return;
      }

      result = convert(aSrc, HostSet.class);
      if (result != null) {
         HostUtil.write(aPw, (HostSet) result, "");
         return;
      }

      result = convert(aSrc, HostSet[].class);
      if (result != null) {
         HostUtil.write(aPw, (HostSet[]) result, "");
         return;
      }

      result = convert(aSrc, HostSearch.class);
      if (result != null) {
         HostUtil.write(aPw, (HostSearch) result, "");
         return;
      }

      result = convert(aSrc, HostSearch[].class);
      if (result != null) {
         HostUtil.write(aPw, (HostSearch[]) result, "");
         return;
      }

      // UIAppInstanceUpdate is tried before AppInstance, so a source that converts to both is
      // written as an update.
      result = convert(aSrc, UIAppInstanceUpdate.class);
      if (result != null) {
         HostUtil.write(aPw, (UIAppInstanceUpdate) result, "");
         return;
      }

      result = convert(aSrc, AppInstance.class);
      if (result != null) {
         HostUtil.write(aPw, (AppInstance) result, "");
         return;
      }

      result = convert(aSrc, AppInstance[].class);
      if (result != null) {
         HostUtil.write(aPw, (AppInstance[]) result, "");
            return;
      }

      // Reached only when every conversion above returned null; the IllegalArgumentException
      // carries the message text looked up for the source.
      PackageInfo.throwCannotWrite(aSrc);
   }

   public void write(Object aSrc, OutputStream aOut) throws Exception {
      // The writer is flushed but never closed, so aOut stays open for the caller.
      PrintWriter pw = new PrintWriter(aOut);
      write(aSrc, pw);
      // PrintWriter buffers its output, so without this flush the text might never reach aOut; an
      // exception from write skips the flush.
      pw.flush();
   }
}
