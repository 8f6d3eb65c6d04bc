package com.ellebex.rolloutexpress.plugin;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps only the last mMaxSize bytes written, in a ring buffer, while getTotalSize counts every
 * byte, kept or dropped. Example: with max 4, writing abcdef keeps cdef, and then writing g leaves
 * defg.
 */
public class FixedSizeByteArrayOutputStream extends OutputStream {

	public FixedSizeByteArrayOutputStream(int inMaxSize) {
		mMaxSize = inMaxSize;
		
		// Starts small and grows on demand. inMaxSize must not be negative; zero keeps nothing.
		mBuffer = new byte[(Math.min(inMaxSize, 32))];
	}
	
	public void write(int b) throws IOException {
		byte[] ba = new byte[] { (byte) b };
		write( ba, 0, ba.length);
	}

	public synchronized void write(byte[] b, int off, int len) throws IOException {
		if (b == null) {
		    throw new NullPointerException();
		}
		// (off + len) < 0 catches int overflow of the sum.
		if ((off < 0) || (off > b.length) || (len < 0) ||
		    ((off + len) > b.length) || ((off + len) < 0)) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
		    return;
		}
		mTotalSize += len;
		// keep only the last mMaxSize bytes of a larger write
		if (len > mMaxSize) {
			off += len - mMaxSize; // force offset up
			len = mMaxSize;
		}
		int available = mBuffer.length - mOffset;
		// doesn't wrap around and fits entirely in array...
		if (len <= available) {
			System.arraycopy(b, off, mBuffer, mOffset, len);
			mOffset += len;
		} else {
			// grow the buffer if it is still below the max size
			if (mBuffer.length < mMaxSize) {
				int newBufSz = mBuffer.length;
				// either the write fits below the max size, or the buffer must be the max size
				if (len < (mMaxSize - mOffset)) {
					int spaceNeeded = mOffset + len;
					while (newBufSz < spaceNeeded) {
						newBufSz = newBufSz << 1; // doubling should be enough to start with..
					}
					newBufSz = Math.min(newBufSz, mMaxSize);
				} else {
					newBufSz = mMaxSize;
				}
				// The replacement is always mMaxSize long, so the buffer grows at most once and
				// wrapping only happens at full size.
				byte[] newbuf = new byte[(mMaxSize)];
				System.arraycopy(mBuffer, 0, newbuf, 0, mOffset);
				mBuffer = newbuf;
			}
			available = mBuffer.length - mOffset;
			if (len <= available) {
				System.arraycopy(b, off, mBuffer, mOffset, len);
				mOffset += len;
			} else {
				// first write the end of the memory portion...
				System.arraycopy(b, off, mBuffer, mOffset, available);
				// now write out the remainder
				mOffset = len - available;
				System.arraycopy(b, off + available, mBuffer, 0, mOffset);
				// mOffset now marks the oldest byte. toByteArray reads from there to the end, then
				// from the start.
				mWrapped = true;
			}
		}
	}
	
	public int getTotalSize() {
		return mTotalSize;
	}
	
	public synchronized byte[] toByteArray() {
		byte[] bArray;
		if (mWrapped) {
			bArray = new byte[(mMaxSize)];
			System.arraycopy(mBuffer, mOffset, bArray, 0, mMaxSize - mOffset);
			System.arraycopy(mBuffer, 0, bArray, mMaxSize - mOffset, mOffset);			
		} else {
			bArray = new byte[mOffset];
			System.arraycopy(mBuffer, 0, bArray, 0, mOffset);
		}
		return bArray;
	}

	private int mOffset = 0;
	private int mTotalSize = 0;
	private boolean mWrapped = false;
	private final int mMaxSize;
	private byte[] mBuffer = null;
}
