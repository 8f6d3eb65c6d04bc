/*
 * Reads and writes one object per call with Java object serialization, wrapping the caller's raw
 * streams in object streams for that call.
 */
package com.ellebex.rolloutexpress.ui.serializers;

import com.ellebex.rolloutexpress.ui.Serializer;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * An implementation of Serializer that uses Java Object Serialization to
 * serialize objects.
 *
 */
public class JRESerializer implements Serializer {

  public Object read(InputStream in) throws Exception {
    // Each call builds a fresh ObjectInputStream, which expects the header that each write's new
    // ObjectOutputStream emits.
    ObjectInputStream oin = new ObjectInputStream(in);
    return oin.readObject();
  }

  public void write(Object value, OutputStream out) throws Exception {
    ObjectOutputStream oout = new ObjectOutputStream(out);
    oout.writeObject(value);
    // Flushing pushes buffered output into out, which stays open for the caller.
    oout.flush();
  }

}
