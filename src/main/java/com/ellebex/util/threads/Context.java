package com.ellebex.util.threads;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.StringUtil;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Handles flow control context state which is local to
 * the current thread, yet may be referred to by other
 * threads.
 *
 * <p>This class must be thread-safe, as it is accessed
 * by multiple threads, any of which can be happening
 * concurrently with others.  Currently, the design calls
 * for a few methods to be called only by the thread
 * associated with the context (<code>getManager()</code>,
 * <code>suspend()</code>, etc.), but it wouldn't hurt
 * anything if they weren't.</p>
 *
 * <p>The use of the {@link ResourceUser} and {@link ResourceOwner}
 * interfaces in this class is done exclusively to make use
 * of the synchronization of the resource code, and it <em>not</em>
 * a coincidence that Context just happens to implement those
 * interfaces.</p>
 */
public class Context implements ResourceOwner, ResourceUser {
    /**
     * Tells {@link #getQueuePriority getQueuePriority()}
     * to continue looking up the context hierarchy and
     * return the first non-INHERIT_PRIORITY value found.
     */
    public static final int INHERIT_PRIORITY =
        -2;

    /**
     * The default -1 is not INHERIT_PRIORITY. A new context stops the priority walk at itself
     * unless set to inherit explicitly.
     */
    private int mQueuePriority =
        -1;

    /**
     * The name of this context.  The name is not the
     * same as the name of the current thread.
     */
    private String mName;

    /**
     * The parent context, or <code>null</code> for
     * a top-level context.
     */
    private Context mParent;

    /**
     * Tracks the suspend/resume state of this context.
     */
    private Suspender mSuspender = new Suspender();

    /**
     * Tracks the current abort state of this context.
     */
    private Aborter mAborter = new Aborter();

    /**
     * Tracks all resources and owners locked by this context.  Provides
     * the mechanism to make sure released resources are owned by the
     * correct context.
     */
    private ResourceManager mManager =
        new ResourceManager();

    /**
     * A list of all contexts currently executing as
     * children of this context.  Synchronization
     * must be performed directly on the list.
     */
    private LinkedList mRunningChildren =
        new LinkedList();

    /**
     * Initializes this context to be named in a hierarchy.
     */
    protected Context(String name, Context parent) {
        // The parent is fixed for the context's lifetime. The hierarchy walks below depend on
        // that.
        mParent = parent;
        mName = name;
    }

    /**
     * Initializes this context to be a top-level named
     * context.
     */
    public Context(String name) {
        this(name, null);
    }

    /**
     * Finds the resource manager for whichever context
     * has the resource given.
     */
    private ResourceManager findManager(ResourceID ID) {
        //
        // It's safe to walk up the list of resource
        // managers here, as the ID will not be visible
        // in other managers, and only this context or
        // one of its children will be able to acquire
        // this resource or unregister the ID.  A child
        // is still running, so this context can't
        // even be garbage collected.
        //

        //
        // If we have a large hierarchy, this could
        // be expensive!
        //

        for (Context ctx = this; ctx != null; ctx = ctx.getParent()) {
            // Searches from this context toward the root. The nearest manager holding the ID wins,
            // so a child's registration shadows an ancestor's under the same ID.
            ResourceManager m = ctx.getManager();

            if (m.hasResource(ID)) return m;
        }

        PackageInfo.throwUnknownResource(ID);

        // Reached only if throwUnknownResource() returns normally.
        return null;
    }

    ///////////////////////////////////////////////////////
    // Stuff meant only for friend:  RunnableContext //
    ///////////////////////////////////////////////////////

    /**
     * Adds a flow context to the list of children being executed in
     * this context.
     */
    protected void addFlowChild(Context child) {
        // Locks the list itself, as abort() and toString() do when iterating it.
        synchronized (mRunningChildren) {
            mRunningChildren.add(child);
        }
    }

    /**
     * Removes a flow context from the list of children being executed in
     * this context.
     */
    protected void removeFlowChild(Context child) {
        synchronized (mRunningChildren) {
            mRunningChildren.remove(child);
        }
    }

    /**
     * Blocks until this context (and all its parents) are
     * resumed.  This call is only valid when run from the
     * thread that this context is associated with.
     */
    protected void testSuspend()
        throws InterruptedException
    {
        // Nearest context first. A suspended ancestor blocks this thread just as its own
        // suspension would.
        for (Context ctx = this; ctx != null; ctx = ctx.getParent()) {
            ctx.mSuspender.test();
        }
    }

    /**
     * Throws ABORT_REQUESTED if the abort flag has been set in the given
     * context.  This call is only valid when run from the thread that
     * this context is associated with.
     */
    protected void testAbort()
        throws ThreadAbortedException
    {
        // An abort on this context or on any ancestor makes this throw.
        for (Context ctx = this; ctx != null; ctx = ctx.getParent()) {
            ctx.mAborter.test();
        }
    }

    ///////////////////////////////////////////////////
    // Basic accessor methods (thread-independent)   //
    ///////////////////////////////////////////////////

    /**
     * Returns the name of this context.  This
     * is intended only for information purposes,
     * and will be the same as the current thread's
     * name only if they were the same when this
     * context was created.
     */
    public String getName() {
        return mName;
    }

    /**
     * Returns the parent context of this context.
     * If there is no parent, <code>null</code> is returned.
     */
    public Context getParent() {
        return mParent;
    }

    /**
     * Retrieves the resource manager for this context.
     */
    public ResourceManager getManager() {
        return mManager;
    }

    /////////////////////////////////////////////////////
    // Context state manipulation                      //
    /////////////////////////////////////////////////////

    /**
     * Suspends this context if it is running, or does
     * nothing if it is suspended.
     */
    public void suspend() {
        mSuspender.suspend();
    }

    /**
     * Resumes this context if it is suspended, or does
     * nothing if it is running.
     */
    public void resume() {
        mSuspender.resume();
    }

    /**
     * Sets the abort flag for this context and resumes it.
     * All of this context's children are then also aborted.
     */
    public void abort() {
        // The flag is set before resuming. A thread released from suspension then already sees the
        // abort when it next tests.
        mAborter.abort();

        //
        // Resume any of the threads suspended in
        // this context.  The current
        // thread should not be suspended!
        //

        resume();

        // Children are aborted recursively, each taking its own list lock while the parent's is
        // held. Locks are therefore always taken parent before child.
        synchronized (mRunningChildren) {
            for (ListIterator i = mRunningChildren.listIterator();
                 i.hasNext(); /**/)
            {
                ((Context) i.next()).abort();
            }
        }
    }

    /////////////////////////////////////////////////////
    // Delegate methods to child ResourceManager       //
    /////////////////////////////////////////////////////

    /**
     * Retrieves a resource from the current context, or from
     * a parent context if the current context does not have
     * it.
     */
    public Resource getResource(ResourceID ID) {
        return findManager(ID).getResource(ID);
    }

    /**
     * Registers the resource as available for all flow contexts,
     * registering the resource as owned by this context (this
     * provides the means to release all resource thread holds
     * when flow context traps).
     */
    public void register(ResourceID ID, Resource resource) {
        // Goes into this context's own manager. findManager() makes it visible to this context and
        // its descendants, not to ancestors.
        getManager().register(ID, resource, this);
    }

    /**
     * Registers a resource with no ID for this context and
     * all children of this context, generating an ID for the
     * resource and returning that ID to the caller.
     */
    public ResourceID register(Resource resource) {
        return getManager().register(resource, this);
    }

    /**
     * Unregisters a resource with this context based on the ID
     * given.
     */
    public void unregister(ResourceID ID)
        throws Exception
    {
        // The ID may belong to an ancestor's manager.
        findManager(ID).unregister(ID);
    }

    /**
     * Attempts the acquire the resource given.  The current
     * operation will block until it can be acquired, or
     * <code>ThreadAbortedException</code> is thrown.
     *
     * @param		ID			The ID of the resource.
     */
    public Object acquire(ResourceID ID)
        throws Exception
    {
        // This context is passed as the user even when the manager belongs to an ancestor, so the
        // hold is recorded against the acquiring context.
        return findManager(ID).acquire(ID, this);
    }

    /**
     * Attempts the acquire the resource given your already holding
     * another resource.  This marks the acquire as nested, and
     * the acquire must be matched by a releaseNested();
     *
     * @param		ID			The ID of the resource.
     *
     * @param		item		The item already held.
     */
    public Object acquireNested(ResourceID ID, Object item)
        throws Exception
    {
        return findManager(ID).acquireNested(ID, this, item);
    }

    /**
     * Attempts the acquire the resource given your already holding
     * another resource.  This marks the acquire as nested, and
     * the acquire must be matched by a releaseNested();
     *
     * @param		ID			The ID of the resource.
     */
    public Object acquireNested(ResourceID ID)
        throws Exception
    {
        return findManager(ID).acquireNested(ID, this);
    }

    /**
     * Releases the resource given from the current context, or
     * from one of the parent contexts.
     *
     * @param		ID			The ID of the resource.
     *
     * @param		item		The item to release.
     */
    public void release(ResourceID ID, Object item)
        throws Exception
    {
        findManager(ID).release(ID, this, item);
    }

    /**
     * Releases a resource that was acquired as nested.
     *
     * @param		ID			The ID of the resource.
     *
     * @param		item		The item to release.
     */
    public void releaseNested(ResourceID ID, Object item)
        throws Exception
    {
        findManager(ID).releaseNested(ID, this, item);
    }

    /**
     * Releases an acquired resource owned by this context or by one of its
     * parents.
     *
     * <p><strong>NOTE</strong>  This <em>will</em> throw if the resource
     * was acquire as nested, but this method does not tell you who this
     * method should throw <em>to</em> in that case.  You can find that
     * out by looking at the LockResult the resource returned
     * from acquire().</p>
     */
    public void release(ResourceID ID)
        throws Exception
    {
        findManager(ID).release(ID, this);
    }

    /**
     * Releases a resource that was acquired as nested.
     */
    public void releaseNested(ResourceID ID)
        throws Exception
    {
        findManager(ID).releaseNested(ID, this);
    }

    /**
     * Releases all resources acquired by this context or by a parent of this
     * context (except, of course, the flow context released from <code>release()
     * </code> itself).
     */
    public void release()
        throws Exception
    {
        // Every manager up to the root is asked to release, but always with this context as owner.
        // Only entries recorded for this context are affected.
        for (Context ctx = this; ctx != null; ctx = ctx.getParent()) {
            ctx.getManager().release(this);
        }
    }

    /////////////////////////////////////////////////////
    // Queue priority methods                          //
    /////////////////////////////////////////////////////

    /**
     * Sets the priority for this context.
     * The priority is entirely dependent
     * on the current context, NOT on the current
     * thread.
     *
     * @param		queuePriority		The priority of
     *						this flow
     *						context.
     */
    public void setStaticQueuePriority( int queuePriority ) {
        // Passing INHERIT_PRIORITY defers to the parent's value.
        mQueuePriority = queuePriority;
    }

    /**
     * Returns the statically-assigned queue priority
     * for this context, which may be
     * <code>INHERIT_PRIORITY</code>.
     * This value could be the same as
     * <code>getQueuePriority()</code>, or it could be
     * <code>INHERIT_PRIORITY</code>.
     */
    public int getStaticQueuePriority() {
        return mQueuePriority;
    }

    /**
     * Returns the real priority of this context, when the
     * queue priorities are walked up the context hierarchy.
     * If they are all <code>INHERIT_PRIORITY</code>, then
     * -1 is returned.
     */
    public int getQueuePriority() {
        // If a child is INHERIT_PRIORITY and its parent is 5, the result is 5. If every level
        // inherits, the result is -1.
        for (Context ctx = this; ctx != null; ctx = ctx.getParent()) {
            int p = ctx.getStaticQueuePriority();

            if (p != INHERIT_PRIORITY) return p;
        }

        return -1;
    }

    /////////////////////////////////////////////////////
    // ResourceOwner/User methods                      //
    /////////////////////////////////////////////////////

    /**
     * This method notifies the resource user that a resource
     * was just acquired by <code>manager</code> in this context,
     * with the given ID.
     */
    public void acquired(ResourceManager manager, ResourceID ID, Object item) {
        if (Logger.isDebugEnabled(this))
            Logger.debug( "Acquired: name '" + getName() +
                          "'; ID '" + ID + "'; item '" + item + "'", this );
    }

    /**
     * This method notifies the user that a resource
     * was just released by <code>manager</code> in this
     * context, with the given ID.
     */
    public void released(ResourceManager manager, ResourceID ID, Object item) {
        if (Logger.isDebugEnabled(this))
            Logger.debug( "Released: name '" + getName() +
                          "'; ID '" + ID + "'; item '" + item + "'", this );
    }

    public void registered(ResourceManager manager, ResourceID ID) {
        if (Logger.isDebugEnabled(this))
            Logger.debug( "Registered: name '" + getName() + "'; ID '" + ID + "'", this );
    }

    public void unregistered(ResourceManager manager, ResourceID ID) {
        if (Logger.isDebugEnabled(this))
            Logger.debug( "Unregistered: name '" + getName() + "'; ID '" + ID + "'", this );
    }

    public String toString() {
        StringBuffer buffer =
            new StringBuffer();

        buffer.append("Name: ");
        {
            StringBuffer fullName =
                new StringBuffer();

            Context ctx =
                this;

            // Builds the path root first. With root "a", parent "b" and this "c", the result is
            // "a:b:c". A colon is inserted only when another ancestor follows.
            while (ctx != null) {
                fullName.insert(0, ctx.getName());
                ctx = ctx.getParent();
                if (ctx != null) fullName.insert(0, ':');
            }

            buffer.append(fullName);
        }
        buffer.append(StringUtil.LINE_SEPARATOR);

        buffer.append("Children: ");
        // Iterates under the list lock, so concurrent add or remove of children cannot break the
        // iteration.
        synchronized (mRunningChildren) {
            for (ListIterator i = mRunningChildren.listIterator(); i.hasNext(); /**/) {
                buffer.append(((Context) i.next()).getName());

                // Commas go between names only, with none trailing.
                if (i.hasNext()) buffer.append(',');
            }
        }
        buffer.append(StringUtil.LINE_SEPARATOR);

        buffer.append("Resource manager:");
        buffer.append(StringUtil.LINE_SEPARATOR);
        buffer.append(getManager());

        return buffer.toString();
    }

}
