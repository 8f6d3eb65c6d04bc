package com.ellebex.rolloutexpress.ui.serializers;

import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.Serializer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * An implementation of Serializer that uses an RPC serializer to
 * serialize objects, in conjunction with {@link RPCWrapper}.
 *
 */
public class RPCSerializer implements Serializer {

  private static final String VERSION = "1.0";

  public Object read(InputStream in) throws Exception {
    Object o = Context.getNetSubsystem().getRPC()
                      .deSerializeObject(VERSION, new InputStreamReader(in));
    if (o instanceof RPCWrapper) {
      return ((RPCWrapper)o).getValue();
    } else {
      return o;
    }
  }

  public void write(Object value, OutputStream out) throws Exception {
    OutputStreamWriter writer = new OutputStreamWriter(out);
    RPCManager rpc = Context.getNetSubsystem().getRPC();

    // If the value cannot be serialized directly, wrap it in an
    // RPCWrapper and serialize that instead.
    try {
      rpc.serializeObject(VERSION, value, writer);
    } catch (Exception ex) {
      rpc.serializeObject(VERSION, new RPCWrapper(value), writer);
    }
  }

}
