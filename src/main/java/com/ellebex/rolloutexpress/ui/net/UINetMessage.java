/*
 * Defines the message keys for network commands in the user interface (ping, traceroute,
 * transport-config generation and result labels) as shared constants. Each constant's key is built
 * with the "ui.net." prefix. The other constructors derive a new message from an existing one:
 * they reuse its key and attach string arguments, a message type, or both. A caller therefore
 * produces a specific message by wrapping one of these constants.
 */
package com.ellebex.rolloutexpress.ui.net;

import com.ellebex.rolloutexpress.message.ROXMessage;

public class UINetMessage extends ROXMessage {
   //
   //  Fields (Static Public Members)
   //

   public final static UINetMessage INVALID_ROXADDRESS_STRING = new UINetMessage
        ("invalid_roxaddress_string");


   public final static UINetMessage CANNOT_WRITE_OBJECT = new UINetMessage
        ("cannot_write_object");

   public final static UINetMessage PING_DESTINATION_DESC = new UINetMessage
        ("ping.desc.destination");

   public final static UINetMessage PING_RESULT_DESC = new UINetMessage
        ("ping.desc.result");

   public final static UINetMessage PING_DESC = new UINetMessage
        ("ping.desc");

   public final static UINetMessage TRACEROUTE_DESTINATION_DESC = new UINetMessage
        ("traceroute.desc.destination");

   public final static UINetMessage TRACEROUTE_RESULT_DESC = new UINetMessage
        ("traceroute.desc.result");

   public final static UINetMessage TRACEROUTE_DESC = new UINetMessage
        ("traceroute.desc");

   public final static UINetMessage GEN_TRANSCONFIG_APPID_DESC = new UINetMessage
        ("genTransConfig.desc.appID");

   public final static UINetMessage GEN_TRANSCONFIG_FILE_DESC = new UINetMessage
        ("genTransConfig.desc.file");

   public final static UINetMessage GEN_TRANSCONFIG_DESC = new UINetMessage
        ("genTransConfig.desc");

   public final static UINetMessage RESULT_SUCCESS = new UINetMessage
        ("result.success");

   public final static UINetMessage RESULT_FAIL = new UINetMessage
        ("result.fail");

   public final static UINetMessage RESULT_RESULT = new UINetMessage
        ("result.result");

   public final static UINetMessage RESULT_NO_RESULT = new UINetMessage
        ("result.no_result");

   public final static UINetMessage PING_RESULT_DEST = new UINetMessage
        ("ping.result.dest");

   public final static UINetMessage PING_RESULT_ROUNDTRIP = new UINetMessage
        ("ping.result.roundtrip");

   public final static UINetMessage PING_RESULT_MS = new UINetMessage
        ("ping.result.ms");

   public final static UINetMessage PING_RESULT_TTL = new UINetMessage
        ("ping.result.ttl");

   public final static UINetMessage PING_RESULT_CAUSE = new UINetMessage
        ("ping.result.cause");

   public final static UINetMessage PING_RESULT_DETAIL = new UINetMessage
        ("ping.result.detail");

   public final static UINetMessage TRACEROUTE_RESULT_DEST = new UINetMessage
        ("traceroute.result.dest");

   public final static UINetMessage TRACEROUTE_RESULT_NODE = new UINetMessage
        ("traceroute.result.node");

   public final static UINetMessage TRACEROUTE_RESULT_STATUS = new UINetMessage
        ("traceroute.result.status");

   public final static UINetMessage TRACEROUTE_RESULT_MS = new UINetMessage
        ("traceroute.result.ms");

   public final static UINetMessage TRACEROUTE_RESULT_SUCCESS = new UINetMessage
        ("traceroute.result.success");

   public final static UINetMessage TRACEROUTE_RESULT_FAILURE = new UINetMessage
        ("traceroute.result.failure");

   public final static UINetMessage TRACEROUTE_RESULT_HOP = new UINetMessage
        ("traceroute.result.hop");

   //
   //  Constructors
   //

   public UINetMessage(String inTokenKey) {
      // Prepends KEY_PREFIX, so "ping.desc" becomes "ui.net.ping.desc". KEY_PREFIX is declared at
      // the bottom of the class, but the constants above still get its value. A static final
      // String set from a literal is a compile-time constant, so its value is inlined.
      super(KEY_PREFIX + inTokenKey);
   }


   public UINetMessage(UINetMessage inMessage,
                         String inArg) {
      // Takes the key of inMessage as is, without adding KEY_PREFIX a second time, and wraps the
      // single argument in a one-element array.
      super(inMessage.getKey(), new String[] {inArg});
   }


   public UINetMessage(UINetMessage inMessage,
                         String inArg1,
                         String inArg2) {
      // Same as the one-argument form, with both arguments kept in the given order.
      super(inMessage.getKey(), new String[] {inArg1, inArg2});
   }


   public UINetMessage(UINetMessage inMessage,
                         String[] inArgs) {
      // The caller's array is handed straight to the superclass constructor.
      super(inMessage.getKey(), inArgs);
   }


   public UINetMessage(UINetMessage inMessage,
                         int inMessageType) {
      // Keeps the key and sets only the message type, passing no arguments.
      super(inMessage.getKey(), inMessageType);
   }


   public UINetMessage(UINetMessage inMessage,
                       String[] inArgs,
                       int inMessageType) {
      super(inMessage.getKey(), inArgs, inMessageType);
   }


   //
   //  Methods (Additional Public)
   //

   public String getKey() {
      // Only delegates to the superclass and adds no behaviour.
      return super.getKey();
   }

   public String getPrefixedKey() {
         // Builds "KEY:" followed by getKey(). For RESULT_FAIL, if getKey returns the key given to
         // the superclass, the result is "KEY:ui.net.result.fail".
         StringBuffer tempBuf = new StringBuffer();

         tempBuf.append("KEY:");
         tempBuf.append(getKey());
         return tempBuf.toString();
      }

   public static void main(String[] args) {

        // Prints one fixed line to standard error and does nothing else.
        System.err.println("In Maine");

    }

   static final String KEY_PREFIX = "ui.net.";

}
