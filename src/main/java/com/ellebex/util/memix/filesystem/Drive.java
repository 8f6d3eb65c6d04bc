/*
 * Keeps the block accounting for one drive. Byte counts are rounded up to whole blocks, and the
 * free count is changed under the object's lock, as DirectoryNode does through alloc and release
 * when children are added or removed.
 */
package com.ellebex.util.memix.filesystem;

public class Drive
{
	private String                  mName;
	private long                    mBlockSize;
	private long                    mTotalBlocks;
	private long                    mFreeBlocks;


	public Drive ( String name, long blockSize, long totalBlocks,
			long freeBlocks )

	{
		mName = name;
		mBlockSize = blockSize;
		mTotalBlocks = totalBlocks;
		mFreeBlocks = freeBlocks;
	}


	public String getName ()

	{
		return mName;
	}


	public long getBlockSize ()

	{
		return mBlockSize;
	}


	public synchronized long getTotalBlocks ()

	{
		return mTotalBlocks;
	}


	public synchronized long getFreeBlocks ()

	{
		return mFreeBlocks;
	}


	public synchronized long getUsedBlocks ()

	{
		return getTotalBlocks() - getFreeBlocks();
	}


	public long getBlocks ( long bytes )

	{
		// Rounds up: with 512-byte blocks, 0 bytes gives 0 blocks, 1 or 512 bytes give 1, and 513
		// bytes give 2.
		return ((bytes + getBlockSize() - 1) / getBlockSize());
	}


	public synchronized void alloc ( long bytes )

	{
		realloc(0, bytes);
	}


	public synchronized void release ( long bytes )

	{
		realloc(bytes, 0);
	}


	public synchronized void realloc ( long oldBytes, long newBytes )

	{

		// if no total blocks are specified, don't manage anything

		if (mTotalBlocks <= 0) {
			return;
		}
		long                    oldBlocks = getBlocks(oldBytes);
		long                    newBlocks = getBlocks(newBytes);
		long                    change = newBlocks - oldBlocks;

		// if the change is positive, are there enough free blocks?

		if (change > 0) {
			if (mFreeBlocks < change) {
				PackageInfo.throwDriveIsFull(getName());
			}
			mFreeBlocks -= change;
			return;
		}

		// if the change is negative, consistency is being checked

		change = -change;
		// Releasing blocks that would lift the free count above the total means the counts no
		// longer agree; a zero change also ends up here and adds nothing.
		if (mFreeBlocks + change > mTotalBlocks) {
			PackageInfo.throwDriveIsInconsistent(getName());
		}
		mFreeBlocks += change;
	}
}
