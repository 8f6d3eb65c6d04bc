package com.ellebex.util.threads;

/**
 * A class which indicates that a particular execution is "sacred."  This
 * is a form of non-blocking synchronization, where a caller of a particular
 * method can start that section of code, having any number of interrupts 
 * fired against it, but ensuring that the critical section of code is not
 * actually interrupted.  The {@link #run} method will check for the 
 * {@link SafeThread} and issue special calls to it when we are about to execute
 * the critical code.  In such cases, should the thread actually be interrupted,
 * the {@link Thread#interrupt} call will be delayed until the safe
 * execution is complete.<p>
 *
 * A possible use of this might look like this:
 * <pre>
 *   class Foo {
 *      ...
 *      private boolean more() { ... }
 *      ...
 *      public void customAddRow() {
 *          Rows r = ...;
 *          while (more()) {
 *              Uninterruptible u = new Uninterruptible() {
 *                  protected Object execute() {
 *                      // add row to 'r' :)
 *                      return null;
 *                  }
 *              };
 *              u.run();
 *          }
 *      }
 *   }
 * </pre>
 *
 * @see SafeThread
 *
 */
public abstract class Uninterruptible {

    /**
     * Called to actually execute a critical section that is protected from
     * externally firing interrupts.  <i>Do not</i> call this method
     * directly; callers use the {@link #run} method.  Your implementer
     * <b>must</b>
     * declare that this method throws any kinds of exceptions that your
     * uninterruptible section wants to throw to its own callers.  <p>
     *
     * Ordinarily, 'safe' means something very particular to the code and
     * to the resources that it understands.  In this case, we are not
     * responsible for that safety.
     * 
     * @return any object you wish to return to the caller of the
     * {@link #run} method.
     * @exception Exception any exception at all.
     */
    protected abstract Object execute()
        throws Exception;

    /**
     * Checks the current thread's capabilities restrictions.  If it's a
     * {@link SafeThread} then this will be protected and any externally
     * fired {@link Thread#interrupt} calls are delayed until 'after' this
     * critical section.
     */
    public final Object run()
        throws Exception {

        // Only a SafeThread gets protection; any other thread runs the section directly and
        // receives interrupts as usual.
        Thread t = Thread.currentThread();
        if (!(t instanceof SafeThread)) {
            return execute();
        } else {
            SafeThread st = (SafeThread)t;
            // enterSafe comes before the try so leaveSafe only runs for a section that was
            // entered; the finally closes it even when execute throws, and the exception reaches
            // the caller unchanged.
            st.enterSafe();
            try {
                return execute();
            } finally {
                st.leaveSafe();
            }
        }
    }
}
