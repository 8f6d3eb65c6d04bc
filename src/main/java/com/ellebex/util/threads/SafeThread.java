package com.ellebex.util.threads;

/**
 * A thread that can enter "safe" sections (see {@link Uninterruptible}).
 * An {@link #interruptSafe} fired while the thread is inside a safe section
 * is deferred until the outermost section is left.
 */
public class SafeThread extends Thread {

    private final Object mLock = new Object();
    private int mSafeDepth;
    private boolean mInterruptPending;

    public SafeThread() {
        super();
    }

    public SafeThread(String name) {
        super(name);
    }

    public SafeThread(Runnable target, String name) {
        super(target, name);
    }

    public SafeThread(ThreadGroup group, String name) {
        super(group, name);
    }

    public SafeThread(ThreadGroup group, Runnable target, String name) {
        super(group, target, name);
    }

    /**
     * Interrupts the thread, or, inside a safe section, defers the interrupt
     * until the section is left.
     */
    public void interruptSafe() {
        synchronized (mLock) {
            if (mSafeDepth > 0) {
                mInterruptPending = true;
            } else {
                interrupt();
            }
        }
    }

    /**
     * Interrupts t, honouring safe sections if it is a SafeThread.
     */
    public static void interruptSafe(Thread t) {
        if (t instanceof SafeThread) {
            ((SafeThread)t).interruptSafe();
        } else {
            t.interrupt();
        }
    }

    /**
     * Enters a (possibly nested) safe section.
     */
    public void enterSafe() {
        synchronized (mLock) {
            mSafeDepth++;
        }
    }

    /**
     * Leaves a safe section; leaving the outermost one delivers a deferred
     * interrupt.
     */
    public void leaveSafe() {
        synchronized (mLock) {
            if (mSafeDepth == 0) {
                PackageInfo.throwBadNesting(this);
            }
            mSafeDepth--;
            if (mSafeDepth == 0 && mInterruptPending) {
                mInterruptPending = false;
                interrupt();
            }
        }
    }
}
