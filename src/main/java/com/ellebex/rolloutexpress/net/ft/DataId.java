/*
 * Holds a 16-byte identifier as two longs and converts it to and from a big-endian byte form, with
 * the high byte of id1 first and id2 after it. Equality and hashing use both longs, so instances
 * work as map keys, and the byte form round-trips through getByteArray and the array constructor.
 */
package com.ellebex.rolloutexpress.net.ft;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.util.logger.Logger;

/**
 * A file transfer unique id that helps access the file handler.
 *
 */
public class DataId
    implements RPCSerializable
{
    static final long serialVersionUID = -490599403826421661L;
    
    /**
     * Two longs of 8 bytes each.
     */
    public static final int LENGTH = 16;

    private long id1;
    private long id2;

    //------------------------Constructor---------------------------------------

    public DataId(){}
    
    public DataId(long id1, long id2) {
        this.id1=id1;
        this.id2=id2;
    }

    public DataId(byte[] dataId, int offset) {
        // A short array is only logged here; the reads below still take 16 bytes and throw
        // ArrayIndexOutOfBoundsException once they run past the end.
        if(dataId.length - offset < LENGTH &&
           Logger.isErrorEnabled(this)) {
            Logger.error("Insufficient bytes in the dataId array:"+
                         (dataId.length - offset),this);
        }

        // Each byte is masked with 0xFF before widening, so a negative byte such as 0x80 adds 128
        // in its own slot rather than setting every higher bit through sign extension.
        id1=((long)(dataId[offset++] & 0xFF) << 56 |
             (long)(dataId[offset++] & 0xFF) << 48 |
             (long)(dataId[offset++] & 0xFF) << 40 |
             (long)(dataId[offset++] & 0xFF) << 32 |
             (long)(dataId[offset++] & 0xFF) << 24 |
             (long)(dataId[offset++] & 0xFF) << 16 |
             (long)(dataId[offset++] & 0xFF) << 8  |
             (dataId[offset++] & 0xFF));

        id2=((long)(dataId[offset++] & 0xFF) << 56 |
             (long)(dataId[offset++] & 0xFF) << 48 |
             (long)(dataId[offset++] & 0xFF) << 40 |
             (long)(dataId[offset++] & 0xFF) << 32 |
             (long)(dataId[offset++] & 0xFF) << 24 |
             (long)(dataId[offset++] & 0xFF) << 16 |
             (long)(dataId[offset++] & 0xFF) << 8  |
             (dataId[offset++] & 0xFF));
    }

    //------------------------Public accessors-----------------------------------

    public byte[] getByteArray() {
        byte[] b=new byte[LENGTH];
        writeByteArray(b,0);
        return(b);
    }

    public long getId1() {
        return(id1);
    }

    public long getId2() {
        return(id2);
    }
    //--------------------------Intra Package accessors---------------------------

    void writeByteArray(byte[] b, int offset) {
        // As in the array constructor, too little space is only logged, and the stores below then
        // run past the end of the array.
        if(b.length-offset < LENGTH &&  Logger.isErrorEnabled(this)) {
            Logger.error("Insufficient space in the supplied byte array:"+
                         (b.length-offset), this);
        }
        b[offset++] = (byte)((id1 >> 56) & 0xFF);
        b[offset++] = (byte)((id1 >> 48) & 0xFF);
        b[offset++] = (byte)((id1 >> 40) & 0xFF);
        b[offset++] = (byte)((id1 >> 32) & 0xFF);
        b[offset++] = (byte)((id1 >> 24) & 0xFF);
        b[offset++] = (byte)((id1 >> 16) & 0xFF);
        b[offset++] = (byte)((id1 >> 8) & 0xFF);
        b[offset++] = (byte)(id1 & 0xFF);
        b[offset++] = (byte)((id2 >> 56) & 0xFF);
        b[offset++] = (byte)((id2 >> 48) & 0xFF);
        b[offset++] = (byte)((id2 >> 40) & 0xFF);
        b[offset++] = (byte)((id2 >> 32) & 0xFF);
        b[offset++] = (byte)((id2 >> 24) & 0xFF);
        b[offset++] = (byte)((id2 >> 16) & 0xFF);
        b[offset++] = (byte)((id2 >> 8) & 0xFF);
        b[offset++] = (byte)(id2 & 0xFF);        
    }

    //--------------------------Overriden methods---------------------------------------

    public boolean equals(Object obj) {
        // A null or foreign argument fails instanceof and yields false.
        if(obj instanceof DataId) {
            DataId d=(DataId)obj;
            return((d.id1 == id1) && (d.id2 == id2));
        }
        return(false);
    }

    public int hashCode() {
        // Folds the combined 64 bits into an int by XOR of the upper and lower halves; ids that
        // differ only by swapping id1 and id2 share a hash, and equals still tells them apart.
        long val=(id1 ^ id2);
        return((int) ((val & 0xFFFFFFFF00000000L) >> 32) ^
               (int)(val & 0xFFFFFFFF));
    }

    public String toString() {
        return(getClass().getName()+
               ":id1:"+Long.toHexString(id1)+
               ":id2:"+Long.toHexString(id2));
    }

}
