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

/**
 * Writes a result by trying a fixed list of target types in turn. The first type the converter
 * handler can produce decides the output. Input that matches none of them is rejected.
 */
public class DetailedFormatter implements Formatter {
   /**
    * A missing converter gives null, meaning "try the next type". Any other exception from the
    * handler propagates to the caller.
    */
   private Object convert(Object aSrc, Class aDstClass) throws Exception {
      try {
         return Context.getConverterHandler().convert(aSrc, aDstClass);
      } catch (ConverterNotFoundException e) {
      }
      return null;
   }

   private void write(Object aSrc, PrintWriter aPw) throws Exception {
      if (aSrc == null) {
         aPw.println("No result");
         return;
      }

      Object result;
      // Order matters: a source convertible to several targets is written as the first match here,
      // so single Host comes before Host[]. Each Class is looked up once and then reused from its
      // static field.
      result = convert(aSrc, hostClass == null ? (hostClass = DetailedFormatter.loadClass("com.ellebex.rolloutexpress.systemmodel.hostdbx.Host")) : hostClass);
      if (result != null) {
         HostUtil.write(aPw, (Host) result, "");
         return;
      }

      // Array types must use the "[L<name>;" form, which is what Class.forName expects for arrays.
      result = convert(aSrc, hostArrayClass == null ? (hostArrayClass = DetailedFormatter.loadClass("[Lcom.ellebex.rolloutexpress.systemmodel.hostdbx.Host;")) : hostArrayClass);
      if (result != null) {
         HostUtil.write(aPw, (Host[]) result, "");
         return;
      }
      result = convert(aSrc, hostTypeClass == null ? (hostTypeClass = DetailedFormatter.loadClass("com.ellebex.rolloutexpress.systemmodel.hostdbx.HostType")) : hostTypeClass);
      if (result != null) {
         HostUtil.write(aPw, (HostType) result, "");
         return;
      }

      result = convert(aSrc, hostTypeArrayClass == null ? (hostTypeArrayClass = DetailedFormatter.loadClass("[Lcom.ellebex.rolloutexpress.systemmodel.hostdbx.HostType;")) : hostTypeArrayClass);
      if (result != null) {
         HostUtil.write(aPw, (HostType[]) result, "");
         return;
      }

      result = convert(aSrc, hostSetClass == null ? (hostSetClass = DetailedFormatter.loadClass("com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSet")) : hostSetClass);
      if (result != null) {
         HostUtil.write(aPw, (HostSet) result, "");
         return;
      }

      result = convert(aSrc, hostSetArrayClass == null ? (hostSetArrayClass = DetailedFormatter.loadClass("[Lcom.ellebex.rolloutexpress.systemmodel.hostdbx.HostSet;")) : hostSetArrayClass);
      if (result != null) {
         HostUtil.write(aPw, (HostSet[]) result, "");
         return;
      }

      result = convert(aSrc, hostSearchClass == null ? (hostSearchClass = DetailedFormatter.loadClass("com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearch")) : hostSearchClass);
      if (result != null) {
         HostUtil.write(aPw, (HostSearch) result, "");
         return;
      }

      result = convert(aSrc, hostSearchArrayClass == null ? (hostSearchArrayClass = DetailedFormatter.loadClass("[Lcom.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearch;")) : hostSearchArrayClass);
      if (result != null) {
         HostUtil.write(aPw, (HostSearch[]) result, "");
         return;
      }

      // UIAppInstanceUpdate is checked before AppInstance, so a source convertible to both is
      // written as an update.
      result = convert(aSrc, uiAppInstanceUpdateClass == null ? (uiAppInstanceUpdateClass = DetailedFormatter.loadClass("com.ellebex.rolloutexpress.ui.hostdbx.converters.UIAppInstanceUpdate")) : uiAppInstanceUpdateClass);
      if (result != null) {
         HostUtil.write(aPw, (UIAppInstanceUpdate) result, "");
         return;
      }

      result = convert(aSrc, appInstanceClass == null ? (appInstanceClass = DetailedFormatter.loadClass("com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance")) : appInstanceClass);
      if (result != null) {
         HostUtil.write(aPw, (AppInstance) result, "");
         return;
      }

      result = convert(aSrc, appInstanceArrayClass == null ? (appInstanceArrayClass = DetailedFormatter.loadClass("[Lcom.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;")) : appInstanceArrayClass);
      if (result != null) {
         HostUtil.write(aPw, (AppInstance[]) result, "");
            return;
      }

      // Reached only when every conversion returned null. This always throws
      // IllegalArgumentException.
      PackageInfo.throwCannotWrite(aSrc);
   }

   /**
    * Flushing is required because PrintWriter buffers its output. The stream is left open for the
    * caller to close.
    */
   public void write(Object aSrc, OutputStream aOut) throws Exception {
      PrintWriter pw = new PrintWriter(aOut);
      write(aSrc, pw);
      pw.flush();
   }

   /**
    * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError and keeps the
    * original as its cause.
    */
   static Class loadClass(final String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }


   /**
    * Lazily filled caches used by write(); each stays null until its type is first tried.
    */
   static Class hostClass;
   static Class hostArrayClass;
   static Class hostTypeClass;
   static Class hostTypeArrayClass;
   static Class hostSetClass;
   static Class hostSetArrayClass;
   static Class hostSearchClass;
   static Class hostSearchArrayClass;
   static Class uiAppInstanceUpdateClass;
   static Class appInstanceClass;
   static Class appInstanceArrayClass;
}
