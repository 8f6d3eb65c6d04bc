package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.ObjectNotDeletableException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.rwlock.LockContext;
import com.ellebex.util.rwlock.RWLockException;
import com.ellebex.util.threads.Context;
import com.ellebex.util.threads.RunnableContext;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * The <code>DeleteSession</code> will implement a workflow for object deletion.
 * This <code>Task</code> will first determine the full set of dependent objects
 * from the set of <code>ObjectID</code> handed to it.  Once this is
 * determined, operations like user cancellation and user confirmation can be
 * enabled.  After the user enables deletion, then the actual deletion will
 * occure within a transaction.
 *
 * 
 *
 */
public class DeleteSession extends RunnableContext
{


// -----------------------------------------------------------------------------
// Member Variables
// -----------------------------------------------------------------------------

	/**
	 *  The <code>ObjectID</code> associated with this <code>DeleteSession</code>.
	 */
	private DeleteSessionID		mSessionID;

	/**
	 *  The original <code>ObjectID</code> Set as it was passed into the 
	 *  <code>DeleteSession</code>.  Thus, this set represents the objects
	 *  that the client wants to delete.
	 */
	private IDResolvingTypedSet			mObjects;


			/* --- Progress --- */
	/**
	 *  The number between 0 and 1 that represents the current progress 
	 *  of this <code>DeleteSession</code>.
	 */
	private double					mProgress = 0.0;

	/**
	 *  The maximum value that a subclass can set the progress to be.  If
	 *  it is not set, progress cannot be updated with absolute numbers.
	 */
	private int						mProgressMax;

	/**
	 *  The current status of this <code>DeleteSession</code>.
	 */
	private volatile DeleteSessionStatus		mStatus = 
							DeleteSessionStatus.NOT_STARTED;

	/**
	 *  This <code>Vector</code> will contain the full set of 
	 *  <code>SimpleObject</code> that will be deleted, after each object
	 *  is appropriately transformed into a <code>DeleteSessionCandidate</code>.
	 */
	private Vector					mCandidates = new Vector();

	/**
	 *  A possible <code>CommandException</code> that contains a message
	 *  describing why the object/session could not be deleted.
	 */
	private CommandException		mException;
	/**
	 *  If this is <code>true</code>, the determined objects are deleted
	 *  without waiting for a client confirmation.
	 */
	private boolean					mConfirmedDelete;
	
	private HashSet         mDeletedObjects;
			
	/**
	 * While using a wait/notify pattern, use boolean instead
	 * of merely object.notify because of the possibility that
	 * the notify will be called before someone calls wait and
	 * thus has no lost signals resulting in a forever blocking
	 * operation.
	 */
	private boolean mIsNotified = false;
	
	
	private boolean mIsRemote = false;

	/**
	 * Empty ThreadLocal used to record and determine if deletion locks
	 * are disabled.
	 */
	private static final ThreadLocal sDisableLockContext = new ThreadLocal();


	/**
	 * This field stores the result of whether or not the context of this 
	 * transaction should disable the acquisition of the PM write lock.
	 */
	private final boolean mDisableLock;

// -----------------------------------------------------------------------------
// Specific to confirming DeleteSession
// -----------------------------------------------------------------------------

	/**
	 * Constructs a valid <code>DeleteSession</code>.  Confirmation will 
	 * be automatically done if <code>inConfirmedDelete == true</code>.
	 * 
	 * @param	inSessionID		The <code>DeleteSessionID</code> that can
	 *							be used to retrieve this object.
	 * @param	inObjectsToDelete	The initial list of objects (may not 
	 *							be their final dependencies) to delete.
	 * @param	inDeleteContext	The Context under which this object should 
	 *							be executed.
	 * @param	inConfirmedDelete Whether the objects that are determined
	 *							to be deleted should be deleted automatically.
	 *							No confirmation is required if this is true.
	 */
	public DeleteSession(DeleteSessionID inSessionID, 
						 IDResolvingTypedSet inObjectsToDelete,
						 Context inDeleteContext, boolean inConfirmedDelete, boolean inIsRemote)
	{
		super("DeleteSession(" + inSessionID + ")",
			  inDeleteContext);

		mObjects			= inObjectsToDelete;
		mSessionID      	= inSessionID;
		mConfirmedDelete	= inConfirmedDelete;
		// Lock disabling is read from the constructing thread's marker, not from the thread that
		// later runs the session.
		mDisableLock        = isDisableLockContext();
		mIsRemote			= inIsRemote;
	}


	/**
	 * Returns the <code>ObjectID</code> of this <code>DeleteSession</code>,
	 * which can be used to retrieve information about this session.
	 * 
	 *
	 * @return the <code>ObjectID</code>
	 */
	public DeleteSessionID getID()
	{
		return mSessionID;
	}
	
	
	/**
	 * Optionally confirms a deletion session.  It is up to the clients
	 * of this command to make sure this session is in the right state
	 * such that it can be confirmed.  Calling this method will block
	 * the calling client until the deletion has acquired its locks
	 * or failed to do so.
	 * 
	 */
	public void confirm() throws PersistenceManagerException
	{
		checkTaskControlPermission();

		/*
		 * Don't do anything unless this is marked as a legit confirmation.
		 */
		boolean legitConfirm = false;
		synchronized ( this )
		{
			if ( getStatus().equals ( DeleteSessionStatus.AWAITING_CONFIRMATION ) )
			{
				setStatus ( DeleteSessionStatus.CONFIRMED );
				
				notify();
				
				mIsNotified = true;
			
				/*
				 * Legitimate confirm, ensure we wait for it.
				 */
				legitConfirm = true;
			} 
		}

		// Only a confirm that moved the session out of AWAITING_CONFIRMATION waits. It blocks
		// until lockedDelete holds the locks, a lock failure sends the session back to awaiting
		// confirmation, or safeRun finishes.
		if ( legitConfirm )
		{
			/*
			 * A deletion is now in process, so ensure we wait for the locks to complete
			 * before we return.
			 */
			synchronized ( CONFIRM_LOCK )
			{
				try
				{
					// The flag covers the case where the deletion thread signalled before this
					// thread reached wait().
					if ( ! mIsConfirmNotified )
					{
						try
						{
							CONFIRM_LOCK.wait();
						}
						catch ( InterruptedException e )
						{
							throw new PersistenceManagerException ( e );
						}
					}
					
					if ( mConfirmLockFailure != null )
					{
						// fillInStackTrace gives the stored failure this caller's stack before it
						// is thrown here.
						throw (PersistenceManagerException) mConfirmLockFailure.fillInStackTrace();
					}
				}
				finally
				{
					// Both fields are reset even when this call throws, so a later confirm after a
					// retry starts clean.
					mIsConfirmNotified = false;
					mConfirmLockFailure = null;								
				}
			}
		}
	}

	/**
	 * Releases a client blocked in confirm(). A null argument means the deletion locks were
	 * acquired or the session ended. A non-null one is rethrown from confirm(). The failure is
	 * assigned after notify(), but the waiter cannot resume until this monitor is released, so it
	 * always sees the value.
	 */
	private void notifyConfirmLocked ( PMLockException lockingFailure )
	{
		synchronized ( CONFIRM_LOCK )
		{
			mIsConfirmNotified = true;
			CONFIRM_LOCK.notify();
			mConfirmLockFailure = lockingFailure;
		}
	}

	private boolean mIsConfirmNotified = false;
	private final Object CONFIRM_LOCK = new Object();
	private PersistenceManagerException mConfirmLockFailure;

	/**
	 * Requests cancellation of the <code>DeleteSession</code> if its
	 * current status is abortable.
	 * 
	 */
	public void cancel()
	{
		checkTaskControlPermission();

		/*
		 * Don't do anything unless the abort is legitimate.
		 */
		synchronized ( this )
		{
			if ( getStatus().abortable ( ) )
			{
				setStatus ( DeleteSessionStatus.ABORT_REQUESTED );

				notify();
				
				mIsNotified = true;
			} 
		}
	}


	/**
	 * Returns the percentage between 0 and 1.0 of the completion of this
	 * operation.
	 * 
	 *
	 * @return the progress as a percentage
	 */
	public double getProgress()
	{
		return mProgress;
	}




	/**
	 * Returns the set of candidates as their status.
	 * 
	 *
	 * @return the candidates and their status
	 */
	public Vector getCandidates() 
	{
		return mCandidates;
	}





	/**
	 * Returns the current status of this <code>DeleteSession</code>.
	 * This value will be <code>AWAITING_CONFIRMATION</code> if
	 * confirmation is expected.
	 * 
	 *
	 * @return the status of this <code>DeleteSession</code>
	 */
	public DeleteSessionStatus getStatus()
	{
		return mStatus;
	}


	public DeleteSessionInfo getSessionInfo()
	{
		return new DeleteSessionInfo(getTaskOwner(),
									 mProgress,
									 mStatus,
									 mSessionID);
	}

	/**
	 * Sets the current status of this <code>DeleteSession</code>.
	 * 
	 *
	 */
	protected void setStatus(DeleteSessionStatus inStatus)
	{
		mStatus = inStatus;	

		if ( Logger.isDebugEnabled ( MSG_DOMAIN ) )
		{
			Logger.debug ( "status is " + mStatus, MSG_DOMAIN );
		}
	}

	protected void setException(CommandException ce)
	{
		mException = ce;
	}
	
	public CommandException getException()
	{
		return mException;
	}	
	


	/**
	 * Sets the session progress in absolute terms.  The logic to do this
	 * is flexible, so many different kinds of progress are allowed.  The
	 * absolute values is turned into a percentage and then set into
	 * {@link #setProgress}.
	 * 
	 *
	 */
	protected void setProgressMax(int inProgressMax)
	{
		mProgressMax = inProgressMax;
	}		

	/**
	 * Returns the <code>mProgressMax</code> field as an indication of
	 * what absolute value should represent 100% complete.
	 * 
	 *
	 * @return the maximum progress value
	 */
	protected int getProgressMax()
	{
		return mProgressMax;
	}

	/**
	 * Reports progress as an absolute value relative to the progress max.
	 * 
	 *
	 * @param	inProgress	the absolute progress value
	 */
	protected void reportProgress(int inProgress)
	{
		// Divides by the current maximum. For example, 2 of 8 gives 0.25. Results outside 0..1 are
		// clamped by setProgress.
		setProgress(((double)inProgress / (double)getProgressMax()));
	}
	
	/**
	 * Sets the session progress in terms of percentage.
	 * 
	 *
	 */
	protected void setProgress(double inProgress)
	{
		if (inProgress < 0)
		{
			mProgress = 0.0;	
		}
		else if (inProgress > 1.0)
		{
			mProgress = 1.0;
		}
		else
		{
			mProgress = inProgress;
		}
	}
	
	
// -----------------------------------------------------------------------------
// Object Deletion
// -----------------------------------------------------------------------------

	protected void generateDependentObjectList()
		throws PersistenceManagerException, InterruptedException
	{
		/*
		 * This callback can possibly filter out some objects in the 
		 * dependency tree that should not be deleted regardless of their
		 * state.  For instance, a client of this object can choose to 
		 * not allow the User#ADMIN_ID to be deleted.  An empty set should
		 * signal that nothing is to be deleted and the session can complete
		 * successfully (with no work).
		 */
		if (beforeConfirmation())
		{
			DiscoveryTransaction context = null;
			
			if ( isDisableLock() )
			{
				context = new DiscoveryTransaction ( mObjects, this );
			}
			else
			{
				context = new LockingDiscoveryTransaction ( mObjects, this );
			}
			
			mCandidates = (Vector) PersistenceManager.getInstance()
											.getTransactionManager()
											.transact(context);
		}
	}
	
	
	protected void deleteCandidates()
		throws InterruptedException, RWLockException
	{
		/*
		 * This callback can have a similar purpose to the
		 * beforeConfirmation method.  In this case, it can allow a client
		 * to do some post processing of the candidate set, like pare
		 * down the objects that should be deleted.
		 */
		if (beforeDeletion(mCandidates))
		{
			if (Logger.isDebugEnabled(MSG_DOMAIN))
			{
				Logger.debug("preparing to delete:\n" + mCandidates,
							 MSG_DOMAIN);
			}
	
			// set up the progres max
			setProgressMax((mCandidates == null)
						   ? 1
						   : mCandidates.size());
	
			setStatus(DeleteSessionStatus.DELETION_RUNNING);

			try
			{
				if ( isDisableLock() )
				{
					lockedDelete();
				}
				else
				{
					// The whole candidate loop runs under the system write lock. Checked
					// exceptions other than InterruptedException and RWLockException are wrapped
					// in RuntimeException. Those two pass through so safeRun can abort or retry.
					PersistenceManager.getInstance().getSystemLockObject().writeLock(MSG_DELETE_LOCK, 
						new LockContext()
						{
							public Object execute()
								throws InterruptedException
							{
								lockedDelete();
								return null;
							}
						}
					);
				}
			}
			catch ( InterruptedException e )
			{
				throw e;
			}
			catch ( RuntimeException e )
			{
				throw e;
			}
			catch ( RWLockException e )
			{
				throw e;
			}
			catch ( Exception e )
			{
				throw new RuntimeException ( e );
			}
		}
	}
	
	private void lockedDelete()
		throws InterruptedException
	{
		/*
		 * The locks are held now, so release a client blocked in confirm
		 * and delete each confirmed candidate in its own transaction.
		 */

		notifyConfirmLocked ( null );
		
		// Each candidate is deleted in its own transaction, so one failure does not undo
		// candidates already deleted.
		Iterator i = mCandidates.iterator();
		int counter = 0;
		
		mDeletedObjects = new HashSet();
		
		while (i.hasNext())
		{
			testFlow();
			
			DeleteSessionCandidate dsc = (DeleteSessionCandidate) i.next();
			
			/*
			 * No deletion occurs if the candidate is confirmed as false.
			 * Thus, a client can run confirmation first and only
			 * confirm a subset of the objects and then choose to
			 * do the actual delete later.
			 */
			if (dsc.getConfirmation())
			{
				dsc.setStatus(DeleteSessionCandidateStatus.DELETION_IN_PROCESS);

				try
				{
					DeleteTransaction context = null;

					if ( isDisableLock() )
					{
						context = new DeleteTransaction ( dsc, this );
					}
					else
					{
						context = new LockingDeleteTransaction ( dsc, this );
					}

					
					PersistenceManager.getInstance().getTransactionManager().
															transact(context);
				}
				catch (PostTransactionException pme)
				{
					if (Logger.isDebugEnabled(MSG_DOMAIN))
					{
						Logger.debug("A post transaction exception " +
									 "was thrown while deleting " +
									 "candidate " +
									 dsc,
									 pme, MSG_DOMAIN);
					}

					dsc.setException(pme);					
					
					// A failure after commit leaves the object deleted, so it is a warning rather
					// than a failure.
					if (pme.isTransactionCommited())
					{
						dsc.setStatus(DeleteSessionCandidateStatus.COMPLETE_WARNING);
					}
					else
					{
						dsc.setStatus(DeleteSessionCandidateStatus.DELETION_FAILED);
					}
				}
				catch(PersistenceManagerException pme)
				{
					if (Logger.isDebugEnabled(MSG_DOMAIN))
					{
						Logger.debug("An exception was thrown while " +
									 "deleting candidate " + dsc,
									 pme, MSG_DOMAIN);
					}
					
					
					dsc.setException(pme);
					dsc.setStatus(DeleteSessionCandidateStatus.DELETION_FAILED);
				}
			}
			else if (dsc.getStatus()
							.equals(DeleteSessionCandidateStatus
									.AWAITING_CONFIRMATION))
			{
				// change the status to NOT_DELETED
				dsc.setStatus(DeleteSessionCandidateStatus
									.NOT_DELETED);
			}
			
			// Every candidate counts toward progress, deleted or not. For example, with 4
			// candidates, progress after the third is 3/4 = 0.75.
			counter ++;
			reportProgress(counter);
		}		
		
	}


	/**
	 * Optional callback that will be run before 
	 * {@link #generateDependentObjectList()}.  This can be used to
	 * run some prerequisite code.
	 *
	 * @return <code>true</code> if dependent objects should be determined.
	 * 
	 */
	protected boolean beforeConfirmation()
	{
		return true;
	}
	
	/**
	 * Optional callback that will be run after the <code>Vector</code> 
	 * of candidate <code>SimpleObject</code>s have been identified
	 * via the {@link #generateDependentObjectList()} call.  Default
	 * implementation does nothing.
	 * 
	 *
	 */
	protected void afterConfirmation(Vector inCandidates)
	{
		// do nothing
	}

	/**
	 * Optional callback that will allow a <code>DeleteSession</code> 
	 * to do some post-processing before the objects are actually
	 * deleted.  The default implementation does nothing.
	 * 
	 *
	 */
	protected boolean beforeDeletion(Vector inCandidates)
	{
		return true;
	}

	/**
	 * Optional callback that will allow a <code>DeleteSession</code> 
	 * to do some post-processing after the objects are actually
	 * deleted.  The default implementation does nothing.
	 * 
	 *
	 */
	protected void afterDeletion(Vector inCandidates)
	{
		// do nothing
	}
	
	
	
	/*
	 * A requested abort is reported as an interrupt.
	 */
	protected void testFlow()
		throws InterruptedException
	{
		// An abort request takes precedence over the base class flow check.
		if (getStatus() == DeleteSessionStatus.ABORT_REQUESTED)
		{
			throw new InterruptedException();
		}
		else
		{
			super.testFlow();
		}
	}

	protected void safeRun()
		throws Exception
	{
		/*
		 * First, run the confirmation code which will mean determining
		 * all the object that are dependent on the objects candidate.
		 */
		try
		{
			setStatus(DeleteSessionStatus.CONFIRMATION_RUNNING);
	
			testFlow();
			
			if (Logger.isDebugEnabled(MSG_DOMAIN))
			{
				Logger.debug("generating object dependencies", MSG_DOMAIN);
			}

			
			generateDependentObjectList();
			
			// A cancel during discovery turns into ABORTED here instead of waiting for
			// confirmation.
			if (getStatus() == DeleteSessionStatus.ABORT_REQUESTED)
			{
				setStatus(DeleteSessionStatus.ABORTED);
			}
			else if (getStatus() != DeleteSessionStatus.FAILED)
			{
				// Set before afterConfirmation, so a client may confirm or cancel while that
				// callback is still running.
				setStatus(DeleteSessionStatus.AWAITING_CONFIRMATION);
			
				/* 
				 * Allow some post work, if the client desires it.  Note that this is
				 * performed *after* the status is AWAITING_CONFIRMATION.
				 */
				afterConfirmation(mCandidates);	
				
				/*
				 * Get the status.  It may have changed inside afterConfirmation
				 */		
				DeleteSessionStatus status = getStatus();		

				/*
				 * If the state is abort requested, go into ABORT mode.
				 */
				if (status == DeleteSessionStatus.ABORT_REQUESTED)
				{
					setStatus(DeleteSessionStatus.ABORTED);
				}
				/*
				 * If the deletion was confirmed up front, then set the state to 
				 * CONFIRMED and proceed with the deletion.
				 */
				else if (mConfirmedDelete)
				{
					// confirm the delete
					setStatus(DeleteSessionStatus.CONFIRMED);	
		
					doDelete();	
				}
				/* 
				 * Else, wait for the client confirmation.  Have
				 * to wrap this in a synchronized block.  
				 */
				else
				{
					// Loops only when taking the write lock failed. The session goes back to
					// AWAITING_CONFIRMATION and the blocked confirmer gets the failure, so the
					// client can confirm again or cancel.
					boolean retryConfirm = false;

					do
					{
						// Wakes threads waiting on the session ID, for instance to learn that
						// confirmation is now awaited.
						synchronized (getID())
						{
							getID().notify();
						}


						synchronized (this)
						{				
							// confirm() or cancel() may already have signalled, including during
							// afterConfirmation, so wait only if no signal was recorded.
							if ( ! mIsNotified )
							{
								wait();
							}
							
							mIsNotified = false;
						}
	
						retryConfirm = false;
						
						// Any other status here, such as ABORT_REQUESTED, ends the loop without
						// deleting. The abort is then finalized below.
						if (getStatus() == DeleteSessionStatus.CONFIRMED)
						{
							// can throw interrupted exception
		
							try
							{
								doDelete();
							}
							catch ( RWLockException e )
							{
								retryConfirm = true;
								
								setStatus(DeleteSessionStatus.AWAITING_CONFIRMATION);

								notifyConfirmLocked ( new PMLockException ( e ) );
							}
						}
					}
					while ( retryConfirm );
				}
		
				if (getStatus() == DeleteSessionStatus.ABORT_REQUESTED)
				{
					setStatus(DeleteSessionStatus.ABORTED);
				}
			}
		}
		/*
		 * If the thread is interrupted, go into ABORT mode.
		 */
		catch (InterruptedException ie)
		{
			// Interrupts and requested aborts both arrive here, because testFlow reports an abort
			// as InterruptedException.
			setStatus(DeleteSessionStatus.ABORTED);
		}
		catch ( RWLockException e )
		{
			/*
			 * If for some reason this fails, let the user know by marking
			 * the session failed and the candidates not deletable.
			 */
			setFailure(new PMLockException(e),
						DeleteSessionStatus.FAILED,
						DeleteSessionCandidateStatus.NOT_DELETABLE);
		}
		catch ( PMLockException e )
		{
			/*
			 * Set up a dummy DeleteSessionCandidate for each requested object
			 * so that the user interface can show these candidates.  This isn't
			 * absolutely thread safe, and is only done to keep the user interface
			 * in sync with the transaction.
			 */
			try
			{
				// Resolves the requested objects again, only so each one appears as a
				// NOT_DELETABLE candidate. A failure here is logged and the session is still
				// marked failed.
				HasObjectID [] objects = mObjects.resolveIDs ().selectObjects ();
				if ( objects != null && objects.length > 0 )
				{
					for ( int i = 0; i < objects.length; ++i )
					{
						DeleteSessionCandidate dummy = new DeleteSessionCandidate ( objects[i] );
						mCandidates.add ( dummy );
					}
				}
			}
			catch ( Exception ex )
			{
				if ( Logger.isWarnEnabled ( this ) )
				{
					Logger.warn ( "Error fetching dummy delete session candidate", ex, this );
				}
			}
			
			setFailure(e, DeleteSessionStatus.FAILED, DeleteSessionCandidateStatus.NOT_DELETABLE);
		}

		finally
		{
			// Always releases a blocked confirmer, even on abort or failure, so confirm() cannot
			// wait forever.
			notifyConfirmLocked ( null );
			
			synchronized (getID())
			{
				/*
				 * Ensure progress is at 100% complete.
				 */
				setProgress(1.0);

				/*
				 * After the deletion is complete, notify waiting
				 * objects.
				 */
				getID().notify();
			}
		}
	}
	
	
	private void doDelete()
		throws InterruptedException, RWLockException
	{
		// Discovery left progress at its own end value, so deletion progress restarts from zero
		// over the candidate count.
		setProgress(0.0);
					
		deleteCandidates();	
		
		setStatus(DeleteSessionStatus.COMPLETE);	
		
		afterDeletion(mCandidates);					
	}

	private void setFailure (
		PersistenceManagerException inFailure, 
		DeleteSessionStatus inSessionStatus,
		DeleteSessionCandidateStatus inCandidateStatus )
	{
		Iterator iterator = mCandidates.iterator();

		while (iterator.hasNext())
		{
			DeleteSessionCandidate candidate =
								 (DeleteSessionCandidate) iterator.next();

			// Every candidate gets the same status and exception. The session exception is
			// recorded before the session status changes.
			candidate.setStatus(inCandidateStatus);
			candidate.setException(inFailure);
		}
		
		setException(inFailure);
		setStatus(inSessionStatus);		
	}

	/**
	 * Differs from DiscoveryTransaction only by the AcquireReadLock marker and its lock
	 * description.
	 */
	private static final class LockingDiscoveryTransaction
		extends DiscoveryTransaction
		implements AcquireReadLock
	{
		public LockingDiscoveryTransaction ( IDResolvingTypedSet inObjects, DeleteSession inSession )
		{
			super ( inObjects, inSession );
		}
		
		public ROXMessage getLockDescription ( )
		{
			return new ROXMessage ( "pm.DELETE_DISCOVERY_LOCK" );
		}
	}

	private static class DiscoveryTransaction
		implements Transaction
	{
		private IDResolvingTypedSet mObjects;
		private DeleteSession mSession;
		
		private DiscoveryTransaction (IDResolvingTypedSet inObjects, DeleteSession inSession )
		{
			mObjects = inObjects;
			mSession = inSession;
		}
		
		public Object execute ( )
			throws ClassMapException, SQLException,
					PersistenceManagerException, QueryException
		{
			if (Logger.isDebugEnabled(MSG_DOMAIN))
			{
				Logger.debug("discovering dependencies for\n" + mObjects,
							 MSG_DOMAIN);
			}

			/*
			 * The objects can initially be resolved immediately, and in
			 * bulk.  It is not required to make them resolve one by one.
			 */
			HasObjectID objects[] = null;
		
			try
			{
				objects = mObjects.resolveIDs().selectObjects();
			}
			catch (CommandException ce)
			{
				// An unresolvable request records the exception and FAILED, then discovery returns
				// an empty candidate list.
				mSession.setException(ce);
				mSession.setStatus(DeleteSessionStatus.FAILED);
				objects = null;				
			}

			if (Logger.isDebugEnabled(MSG_DOMAIN))
			{
				Logger.debug("objects(" + (objects == null ? 0 : objects.length) +
							 ") resolved to\n" + objects,
							 MSG_DOMAIN);
			}

			Vector out = new Vector();
		
			if ( objects != null )
			{
				/*
				 * Even though this isn't assured to be a percentage, the underlying
				 * property for the session is.  Thus, it needs to be set here during
				 * the loop, rather than simply do something like
				 * look at the number of proceseed objects every time.
				 */
				mSession.setProgressMax(objects.length);

				/*
				 * Use a deletion session-wide arbiter to order the objects.
				 */
				DeleteSessionArbiter arbiter =
					new DeleteSessionArbiter(objects);

				// Objects are processed in deletion order, so candidateIDsSoFar grows in that
				// order.
				objects = arbiter.arbitrate();
				
				/*
				 * This will be passed to the DeleteSessionContext
				 * for each object.
				 */
				HashSet candidateIDsSoFar = new HashSet();
	
				for (int i = 0; i < objects.length; i++)
				{
					/*
					 * Check the flow.  If an InterruptedException occurs, then
					 * get out of here.
					 */
					try
					{
						mSession.testFlow();
					}
					catch (InterruptedException ie)
					{
						// An interrupted discovery requests an abort and returns the candidates
						// built so far.
						mSession.cancel();										
						
						return out;
					}
							
					HasObjectID obj = objects[i];

					if (Logger.isDebugEnabled(MSG_DOMAIN))
					{
						Logger.debug("examining " + obj,
									 MSG_DOMAIN);
					}
		
					DeleteSessionCandidate dsc =
						new DeleteSessionCandidate(obj);

					dsc.setStatus(
						DeleteSessionCandidateStatus.
							CONFIRMATION_IN_PROCESS);
										
					// Added before the dependency search, so failed objects still appear with
					// their failure status.
					out.add(dsc);
											
	
					try
					{

						/*
						 * we must check to see if this type of object can be deleted as part of a
						 * DeleteSession.  See {@link ClassMap#isDeleteSessionAllowed}
						 * for details on this.
						 */
						if ( mSession.mIsRemote &&
						     ! PersistenceManager.getBeanManager ( ).getClassMap ( obj.getObjectID ( ) ).isDeleteSessionAllowed ( ) )
						{
							throw new ObjectNotDeletableException
						        ( new ROXMessage ( "pm.DELETE_OBJECT_VIA_SESSION_NOT_ALLOWED",
							                       PersistenceManager.getObjectName( obj.getClass() ).toString(),
                                                   PersistenceManager.getPluralObjectName( obj.getClass() ).toString() ) );
						}
						
						/*
						 * Create a DeleteSessionContext that has to be passed
						 * into the findDependentObjects call.
						 */
						DeleteSessionContext dsContext =
							new DeleteSessionContext(objects,
													 obj.getObjectID(),
													 candidateIDsSoFar);
		
						obj.getObjectID().findDependentObjects(dsContext,
															   dsContext.getDependentObjectContainer(),
															   dsContext.getPostDependentObjectContainer());
		
						dsc.setChildren(dsContext.getDependentObjects());
						dsc.setPostChildren(dsContext.getPostDependentObjects());
	
						
						
						dsc.setStatus(
							DeleteSessionCandidateStatus.
								AWAITING_CONFIRMATION);
		
						dsc.setContext(dsContext);
										
						/*
						 * Now that the context has checked all member variables,
						 * add the dependent IDs to the candidate set.  Note that 
						 * this doesn't include the original objects, which is why
						 * the original candidate has to be added with the following
						 * call.
						 */
						dsContext.getDependentObjectContainer().
							addDependentIDsTo(candidateIDsSoFar);
		
		
						/*
						 * Finally, add this top level object to the candidate id set.
						 */
						candidateIDsSoFar.add(obj.getObjectID());
						
						/*
						 * Finally, add the post dependent object IDs to the candidate set.
						 */
						dsContext.getPostDependentObjectContainer().
							addDependentIDsTo(candidateIDsSoFar);

					}
					catch (ObjectNotDeletableException onde)
					{
						/*
						 * If the object can't be deleted, set the confirmation to false.
						 */
						dsc.setConfirmation(false);
						dsc.setStatus(DeleteSessionCandidateStatus.NOT_DELETABLE);
						dsc.setException(onde);

						if (Logger.isDebugEnabled(MSG_DOMAIN))
						{
							Logger.debug("Candidate " +
										 dsc.getParent() + 
										 " not deletable", MSG_DOMAIN);
						}
									
					}
					catch(ObjectInUseException oiue)
					{
						/*
						 * The object is in use.  Set status to "IN_USE".
						 */
						dsc.setConfirmation ( false );
						dsc.setStatus(DeleteSessionCandidateStatus.IN_USE);
						dsc.setException(oiue);
						
						if (Logger.isDebugEnabled(MSG_DOMAIN))
						{
							Logger.debug("Candidate " +
										 dsc.getParent() + 
										 " in use", MSG_DOMAIN);
						}
					}
					catch (PersistenceManagerException pme )
					{
						/*
						 * Set the exception and the status correctly.
						 */
						dsc.setConfirmation ( false );
						dsc.setStatus(DeleteSessionCandidateStatus.DELETION_FAILED);
						dsc.setException(pme);
					}
			
					mSession.reportProgress(i + 1);				
				}
			}
			
			return out;
		}
	}	
	
	/**
	 * Returns true only the first time an ID is offered during the current deletion run, so an
	 * object reached through several candidates is cleared once. The set is created in
	 * lockedDelete, so this is valid only after deletion has started.
	 */
	boolean requestDeletionClearance (ObjectID inID){
		return mDeletedObjects.add(inID);		
	}
	
	/**
	 * Differs from DeleteTransaction only by the AcquireWriteLock marker and its lock description.
	 */
	private static final class LockingDeleteTransaction
		extends DeleteTransaction
		implements AcquireWriteLock
	{
		public LockingDeleteTransaction ( DeleteSessionCandidate inCandidate, DeleteSession inSession )
		{
			super ( inCandidate, inSession );
		}
		
		public ROXMessage getLockDescription ( )
		{
			return MSG_DELETE_LOCK;
		}
	}

	private static class DeleteTransaction
		implements Transaction
	{
		private DeleteSessionCandidate mCandidate;
		private DeleteSession mSession;
		
		private DeleteTransaction ( DeleteSessionCandidate inCandidate, DeleteSession inSession )
		{
			mCandidate = inCandidate;
			mSession = inSession;
		}
		
		public Object execute ( )
			throws ClassMapException, SQLException, PersistenceManagerException, QueryException
		{
			if (Logger.isDebugEnabled(MSG_DOMAIN))
			{
				Logger.debug("Deleting candidate " + mCandidate,
							 MSG_DOMAIN);
			}
																 
			mCandidate.executeDelete(mSession);

			if (Logger.isDebugEnabled(MSG_DOMAIN))
			{
				Logger.debug("done deleting candidate", MSG_DOMAIN);
			}			
			
			return null;
		}
	}
	

// -----------------------------------------------------------------------------
// Task and UserInfo Methods
// -----------------------------------------------------------------------------

	private void checkTaskControlPermission ()
	{
		Subsystem.checkTaskPermission ( getTaskOwner ( ) );
	}


	UserID getTaskOwner ( )
	{
		return PersistenceManager.getInstance ( ).getTaskOwner ( getName ( ) );
	}
	
	/**
	 * Returns <code>boolean</code> indiciating whether this transaction 
	 * should disable acquiring the PM write lock.  This is determined when
	 * the session is created, from whether it was created within a call to
	 * {@link #executeDeleteLocksDisabled}.
	 * 
	 *
	 * @return <code>true</code> if the acquisition of the system lock should 
	 *		be disabled
	 */
	private boolean isDisableLock ( )
	{
		return mDisableLock;
	}

	/**
	 *  Executes the specified <code>DisableDeleteLocking</code>.  Delete
	 *  sessions created on this thread during the call do not acquire the
	 *  deletion locks.
	 * 
	 *
	 * @param	inAction	the action to run
	 * @return  the return value of the command
	 * @exception Exception
	 *      If the call itself throws an exception the exception will
	 *      be propgated.
	 */
	public static Object executeDeleteLocksDisabled ( DisableDeleteLocking inAction )
		throws Exception
	{
		// Sessions constructed on this thread during the action skip the deletion locks. The
		// marker is cleared to null on exit even when the action throws, so a nested call clears
		// it for the outer one.
		sDisableLockContext.set ( new Object() );
		
		try
		{
			return inAction.run();
		}
		finally
		{
			sDisableLockContext.set ( null );
		}
	}
	
	private static boolean isDisableLockContext ( )
	{
		// Only presence matters. The stored object carries no value.
		return null != sDisableLockContext.get();
	}
	
	// -----------------------------------------------------------------------------
	// Constants
	// -----------------------------------------------------------------------------
	
	static final ROXMessage MSG_DELETE_LOCK = new ROXMessage ( "pm.DELETE_LOCK" );
	
	public static final String OBJECT_DELETION  ="persist.objectdeletion";

	private static final String MSG_DOMAIN = OBJECT_DELETION;
		
}
