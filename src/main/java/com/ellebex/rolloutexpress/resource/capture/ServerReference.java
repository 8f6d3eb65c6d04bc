package com.ellebex.rolloutexpress.resource.capture;

import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.exception.CaptureException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The <code>ServerReference</code> class refers to a file within a resource
 * stored on the server.
 */
class ServerReference implements Serializable
{
	/**
	 * The various fields in the ServerReference
	 */
	ResourceID mResourceID;
	String mRelPath; 
	long mLength; 
	byte[] mMD5Checksum;

	/**
	 * an internal format tag, written first in the stream and checked
	 * when reading it back.
	 */
	private static final String FORMAT_TAG = "FORMAT_TAG";

	void toStream(ObjectOutputStream inOutStream)
		throws CaptureException
	{		
		// Fixed order of five strings: tag, resource ID, path, length, checksum. The reading
		// constructor depends on these positions.
		String[] theStrings = { FORMAT_TAG, mResourceID.toString(),
			mRelPath, Long.toString(mLength), bytesToString(mMD5Checksum) };
		try {
			inOutStream.writeObject(theStrings);
        } catch (IOException e) {
            throw new CaptureException("rsrc.msg0408", e);
        }
    }

	ServerReference(ObjectInputStream inInStream)
		throws CaptureException
	{
		String[] theStrings = null;
		try {
			theStrings = (String[])inInStream.readObject();
        } catch (ClassNotFoundException e) {
            throw new CaptureException("rsrc.msg0409", e);
        } catch (IOException e) {
            throw new CaptureException("rsrc.msg0410", e);
        }

		// Rejected unless there are exactly five strings and the first is FORMAT_TAG.
		if ((theStrings.length != 5)
			|| (!theStrings[0].equals(FORMAT_TAG)))
		{
			throw new CaptureException("rsrc.msg0411");
		}

		mResourceID = new ResourceID(theStrings[1]);
		mRelPath = theStrings[2];
		// A non-numeric length text throws NumberFormatException here, not CaptureException.
		mLength = Long.valueOf(theStrings[3]).longValue();
		mMD5Checksum = stringToBytes(theStrings[4]);
	}

	/**
	 * The constructor for a ServerReference.
	 *
	 * @param    inResourceID The ID of the resource
	 * @param    inRelPath the relative path the file.
	 * @param    inLength the length of the file.
	 * @param    inMD5Checksum The MD5 checksum for the file.
	 */
	ServerReference(ResourceID inResourceID, String inRelPath, long inLength, byte[] inMD5Checksum)
	{
		mResourceID = inResourceID;
		mRelPath = inRelPath;
		mLength = inLength;
		mMD5Checksum = inMD5Checksum;
	}

	/**
	 *
	 * Converts the bytes to a string.
	 *
	 *
	 * @param  inBytes the array of bytes to convert.
	 * @return  a <code>String</code> representing the byte array.
	 */
	private static String bytesToString(byte[] inBytes)
	{
		StringBuffer theStringBuffer = new StringBuffer(inBytes.length);

		for (int i = 0; i < inBytes.length; i++)
		{
			// The cast sign-extends: byte -1 (0xFF) becomes char 0xFFFF. stringToBytes keeps only
			// the low byte, so it turns back into -1.
			char theChar = (char)inBytes[i];
			theStringBuffer.append(theChar);
		}
		return theStringBuffer.toString();
	}

	/**
	 * converts the string to bytes by keeping the low byte of every
	 * character and dropping the high byte.
	 *
	 * @param  inString the string to be converted
	 * @return    a byte array containing the array values
	 */

	private static byte[] stringToBytes(String inString)
		throws CaptureException
	{
		byte[] theBytes = new byte[inString.length()];
		int theByteIdx = 0;

		for (int i = 0; i < inString.length(); i++)
		{
			char theChar = inString.charAt(i);
			theBytes[i] = (byte)theChar;
		}
		return theBytes;
	}
}
