/*
 * Base class that carries one arbitrary payload object. Its toString wraps the payload in single
 * quotes, for example 'x'.
 */
package com.ellebex.util.graphs;

public abstract class DataCarrier
{
  private Object mData;

  public DataCarrier(Object data)
  {
    setData(data);
  }

  public Object getData()
  {
    return mData;
  }

  public void setData(Object data)
  {
    mData = data;
  }

  public String toString()
  {
    // With no payload, it falls back to Object's default class-and-hash string.
    if (getData() == null)
      return super.toString();
    else
    {
      StringBuffer buffer = new StringBuffer();

      buffer.append('\'');
      buffer.append(getData());
      buffer.append('\'');

      return buffer.toString();
    }
  }
}
