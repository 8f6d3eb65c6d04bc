package com.ellebex.util.rwlock;

import com.ellebex.util.message.MessageManager;

import java.util.TreeMap;

/**
 * This class implements a readers/writer lock. This means that
 * the total number of users of this object can be very large, but
 * that they are broken into two groups: writers, and readers.
 * Readers are all treated the same, and writers are further sub-divided
 * into groups; a non-writting thread may not grab the write lock
 * while other threads hold a lock (an RWLockException is thrown
 * instead) but a writting thread may re-grab the write lock.
 *
 * An additional guarantee is as well given: a writer may acquire
 * read locks as if it were a reader, and will not self-block. This is
 * achived by the the writer being able to get a "reader" lock when
 * in fact it should be granted a "writer" lock.
 */
public class RWLock
{
    /**
     * The lock messages that we are used to generate a coherinet
     * error to the UI.
     * It is a tree map to get the ordering right.
     */
    private TreeMap mLockMsgs = new TreeMap();

    /**
     * We distribute IDs in incrementing values. This allows
     * us to have a TreeMap that is ordered.
     */
    private long mLockSeqNum;

    /**
     * The number of readers allready granted the Lock.
     */
    private int mReaderCount;

    /**
     * The number of writers allready granted the Lock.
     */
    private int mWriterCount;


    /**
     * Used to store the ID of the current writter.
     */
    private Long mCurrentWriteLockID;

    /**
     * Used so that individual code segments can run
     * and determine WHICH lock it will be using.
     */
    private ThreadLocal mLocalData = new ThreadLocal();

    /**
     * Basic prefix for all strings found in the messages file.
     */
    public static final String MSG_PREFIX = "util.rwlock";

    /**
     * The message used as a printf fmt.
     */
    public static final String EX_LOCK_MESSAGE = MSG_PREFIX + ".EX_LOCK_MESSAGE";

    /**
     * Creates an instance of this class. By default, no reader or
     * writer locks have been granted.
     */
    public RWLock()
    {
        // The sequence starts at 0 and only grows. Lock keys are therefore unique for the life of
        // this object.
        mLockSeqNum = 0;
        mReaderCount = 0;
        mWriterCount = 0;
        mCurrentWriteLockID = null;
    }

    /* **********************************************
     * Once the main locking and counting is handled
     * the control of the locks is passed back in to the
     * calling function. Thus the LockContext is
     * being used here to get around Java's inability
     * to pass methods into functions:
     *
     * Method [ object ] [ mLocalData ]
     * -------------------------------
     * read       free       null
     *            write-set* varies
     * write      free       varies
     *            write-set* set to caller's value
     *
     * * these states are detected by != null checking.
     * */

    /**
     * This accepts a lock message, plus context. The lock message
     * gets used if an exception must be thrown to notify
     * the user. The context is what is used to execute the code.
     * The result of the context is returned.
     */
    public Object readLock(Object inMsg, LockContext inCtx) throws Exception {
        // Stays null only if the lock is refused. In that case the method throws before the try
        // block, so nothing is released.
        Long msgKey = null;

        // first process getting the lock.
        synchronized(this) {
            // Readers are never counted against each other here. Any number of readers may share
            // the lock while no writer holds it.
            if (mWriterCount == 0)
                // using the lock is long is no other writers excist. At
                // some point this should be tightened, but it fixes
                // many of the problems of locking up.
                msgKey = grantReaderLock(inMsg);
            else {
                // this could be a re-grab of the current write lock,
                // or it could an problem ....
                Long currentThreadLockID = (Long)(mLocalData.get());

                // A null value means this thread has never taken a write lock here. The thread-local
                // belongs to this RWLock alone and is never cleared here. A stale ID
                // from an earlier write is told apart by comparing it with mCurrentWriteLockID.
                // The exception receives mLockMsgs.values(), which is a live TreeMap view, so its
                // contents follow later grants and releases.
                if (currentThreadLockID == null)
                    // safe case; do not ignore ...
                    throw new RWLockException(getExceptionMessage(inMsg), mLockMsgs.values());
                else if (currentThreadLockID.longValue() != mCurrentWriteLockID.longValue())
                    // unsafe case.
                    throw new RWLockException(getExceptionMessage(inMsg), mLockMsgs.values());
                else
                    // grant the lock, it must be derived from write lock ...
                    msgKey = grantReaderLock(inMsg);
            }
        }

        // now we hand the context over ...
        Object result = null;
        // execute() runs outside the monitor. Other threads can be granted or refused locks while
        // it runs.
        try {
            result = inCtx.execute();
        } finally {
            // The release sits in finally so the count and mLockMsgs stay balanced even when
            // execute() throws.
            synchronized(this)
            {
                releaseReaderLock(msgKey);
            }
        }

        return result;
    }

    /**
     * This accepts a lock message, plus context. The lock message
     * gets used if an exception must be thrown to notify
     * the user. The context is what is used to execute the code.
     * The result of the context is returned.
     */
    public Object writeLock(Object inMsg, LockContext inCtx) throws Exception
    {
        Long msgKey = null;

        // first process getting the lock.
        synchronized(this)
        {
            // Any reader blocks a writer, including the calling thread itself. A thread holding a
            // read lock that calls writeLock gets an RWLockException rather than an upgrade.
            if (mReaderCount != 0)
                // this branch denotes is that we cannot get the lock
                // right now...it essentially takes out the gambling
                throw new RWLockException(getExceptionMessage(inMsg), mLockMsgs.values());
            else if (mWriterCount == 0)
            {
                // if here, we are the first one here....lock it up !
                msgKey = grantWriterLock(inMsg);

                // we now can record that this is the current writter
                // AND we record that for the current contents of
                // hand-off to be the key
                mCurrentWriteLockID = msgKey;
                // Records the outermost writer's key for this thread. A nested writeLock gets its
                // own message key but leaves mCurrentWriteLockID and the thread-local on the outer
                // key.
                mLocalData.set(msgKey);
            }
            else
            {
                // this could be a re-grab of the current write lock,
                // or it could an problem ....
                Long currentThreadLockID = (Long)(mLocalData.get());

                // Same check as in readLock: only the thread that holds the current write lock may
                // take it again.
                if (currentThreadLockID == null)
                    // safe case; do not ignore ...
                    throw new RWLockException(getExceptionMessage(inMsg), mLockMsgs.values());
                else if (currentThreadLockID.longValue() != mCurrentWriteLockID.longValue())
                    // unsafe case.
                    throw new RWLockException(getExceptionMessage(inMsg), mLockMsgs.values());
                else
                    // grant the lock, it must be derived from write lock ...
                    msgKey = grantWriterLock(inMsg);
            }
        }

        // now we hand the context over ...
        Object result = null;
        try
        {
            result = inCtx.execute();
        }
        finally
        {
            // must release the lock here, and must do it in a safe manner.
            synchronized(this)
            {
                releaseWriterLock(msgKey);
            }
        }

        return result;
    }

    /* **********************************************
     * These methods provide the non-thread safe acquisition
     * of the locks. The assupption is that every lock:
     *
     *    (acquire) ... (line of code) ... (release)
     *
     * will occur even in the case of an exception.
     * This is controlled though the Context object as
     * seen above.
     * */

    /**
     * This issues the next lock ID and records the lock message
     * for a reader.
     *
     * This can only be given away to readers if no writers are
     * currently working.
     */
    private Long grantReaderLock(Object inMsg)
    {
        // create a new ID number and grab the next
        // ID in sequence.
        Long tmp = new Long(mLockSeqNum++);
        // Keys come from an increasing counter, so TreeMap order is grant order.
        // getExceptionMessage relies on lastKey() being the newest grant.
        mLockMsgs.put(tmp, inMsg);

        // bump the count, inform it.
        mReaderCount++;

        // The caller must hand this exact key back on release, so that only this grant's message
        // is removed.
        return tmp;
    }

    /**
     * This methods assumes that it is only called when no readers are
     * active.
     * This issues the next lock ID and records the lock message
     * for a writer.
     */
    private Long grantWriterLock(Object inMsg)
    {
        // create a new ID number and grab the next
        // ID in sequence.
        Long tmp = new Long(mLockSeqNum++);
        mLockMsgs.put(tmp, inMsg);

        // bump the count and return the next one.
        mWriterCount++;

        return tmp;
    }

    /**
     * This handles the freeing of an invocation of a READER's lock.
     */
    private void releaseReaderLock(Long lockID)
    {
        // Removes only this grant's entry. mCurrentWriteLockID is left as it is and gets
        // overwritten by the next first writer.
        mLockMsgs.remove(lockID);
        mReaderCount--;
    }

    /**
     * This handles the freeing of an invocation of a writter's lock.
     */
    private void releaseWriterLock(Long lockID)
    {
        // When the count returns to 0, mCurrentWriteLockID still holds the old key. Every check
        // reads it only while mWriterCount is non-zero.
        mLockMsgs.remove(lockID);
        mWriterCount--;
    }

    /**
     * This returns what the exception message should be in
     * the case required.
     */
    private String getExceptionMessage(Object inMsg)
    {
        // the blocking lock is taken to be the most recently
        // granted one (known by mLockMsgs.lastKey()).
        Object blockingLock = mLockMsgs.get(mLockMsgs.lastKey());

        // This is called only on refusal, when at least one lock is held, so lastKey() finds an
        // entry. The caller's message and the stored message must both be non-null, or toString
        // throws NullPointerException.
        return MessageManager.messageAsString(EX_LOCK_MESSAGE,
            new Object[] { inMsg.toString(), blockingLock.toString() });
    }
}
