package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.message.Severity;
import com.ellebex.util.Util;

import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * Pairs a ROXMessage with an optional nested Throwable. The wrapping mode decides whose message,
 * type, severity and stack trace are reported.
 */
public class EllebexException extends Exception {
	//
	// We hold onto an exception that caused this one.
	// 
	private transient Throwable mNestedException = null;
	private ROXMessage mMessage;

	/**
	 * PREPEND unless a constructor says otherwise. Only the Throwable-only constructor picks
	 * PASS_THROUGH.
	 */
	private int mWrappingMode = WRAPPING_MODE_PREPEND;
	private boolean mIsInterrupted = false;

	/**
	 * This is the message that we return to instances that get the message from
	 * us to print out if the specified Message is not available or not found.
	 *
	 * <br>We try to remain resilient by proding on despite all of the problems
	 * in the message manager and its associated I/O channels.  Our guiding
	 * light is to give the user as much info about an error as possible.
	 */
	private static final String NO_MESSAGE =
	"The Message Subsystem was not available so the proper message " +
	"cannot be displayed.";

	/**
	 * This is the header put in front of any nested traces included in the
	 * stack traces.
	 */
	public static final String NESTED_HEADER = ":NestedTrace:";

	/**
	 * WRAPPING_MODE_OVERRIDE<P>
	 *<br>Denotes that the exception that this exception is created as
	 *<br>hides information that the nested exception may have.
	 *<br>This value should be set to prevent uninteded consequences
	 *<br>of exposing excpetions.
	 */
	public static final int     WRAPPING_MODE_OVERRIDE      = 0;

	/**
	 * WRAPPING_MODE_PREPEND<P>
	 *<br>Denotes that the nested exception's information and the wrapping
	 *<br>exception's information should all be displayed.
	 */
	public static final int     WRAPPING_MODE_PREPEND       = 1;

	/**
	 * WRAPPING_MODE_PASS_THROUGH<P>
	 *<br>Denotes that this exception will 'pass-through' all nested 
	 *<br>exceptions information, so that you get to effective see
	 *<br>a portion of the stack trace that cause this exception to
	 *<br>be created and thrown.
	 */
	public static final int     WRAPPING_MODE_PASS_THROUGH  = 2;

	/**
	 * LINEBREAK_DELIMITER
	 *<br>Defines the linebreak character that you should use to 
	 *<br>break long exception descriptions up, like this:
     *<br>
     *<br>throw new EllebexException(
     *<br>  EllebexException.LINEBREAK_DELIMITER+ 
     *<br>  "first line" +
     *<br>  EllebexException.LINEBREAK_DELIMITER+ 
     *<br>  "first line");
	 */
	public static final char    LINEBREAK_DELIMITER = 0x0A;

	/**
	 * INVALID_MESSAGE_TYPE
	 *<br>Internally used message type that should never be seen
	 *<br>unless their is a leak.
	 */
	protected static final int  INVALID_MESSAGE_TYPE = -1;

	/**
	 * EllebexException
	 *<br>Constructor
	 *<br>
	 *<br>@param inMessage Message to put on this exception.
	 */
	public EllebexException(ROXMessage inMessage) {
		mMessage = inMessage;
	}

	/**
	 * EllebexException
	 *<br>Constructor
	 *<br>
	 *<br>@param inNestedException The nested Exception.
	 */
	public EllebexException(Throwable inNestedException) {
		// Wrapping a bare Throwable uses pass-through. A nested EllebexException lends its message;
		// any other Throwable leaves the own message null, and its text comes through
		// getMessage().
		this((inNestedException instanceof EllebexException) ?
				((EllebexException) inNestedException).getROXMessage() :
					null, inNestedException,
					WRAPPING_MODE_PASS_THROUGH);
	}

	/**
	 * EllebexException
	 *<br>Constructor
	 *<br>
	 *<br>@param inMessage Message to put into this exception.
	 *<br>@param inNestedException The nested Exception.
	 */
	public EllebexException(ROXMessage inMessage, 
			Throwable inNestedException) {
		this(inMessage, inNestedException, WRAPPING_MODE_PREPEND);
	}

	/**
	 * EllebexException
	 *<br>Constructor
	 *<br>
	 *<br>@param inMessage Message to put into this exception.
	 *<br>@param inNestedException The nested Exception.
	 *<br>@param inWrappingMode One of the WRAPPING_MODE_ constants.
	 */
	public EllebexException(ROXMessage inMessage,
			Throwable inNestedException,
			int inWrappingMode) {
		// Also sets the interrupted flag from the nested exception.
		setNestedException(inNestedException);
		this.mMessage       = inMessage;
		mWrappingMode       = inWrappingMode;
	}

	/**
	 * Default construction leaves the message unset.
	 */
	protected EllebexException() {
		// The mode stays PREPEND and the message null, so getMessage() returns the NO_MESSAGE
		// text.
		super();
	}


	/**
	 * Constructs EllebexException using a message key.
	 *
	 */
	public EllebexException(String inKey) {
		super(inKey);

		// The cast assumes the message manager returns a ROXMessage; anything else throws
		// ClassCastException here.
		mMessage = (ROXMessage) ROXMessageManager.message(inKey);
	}

	/**
	 * Constructs EllebexException using a message key and parameters.
	 *
	 */
	public EllebexException(String inKey, Object[] inArguments) {
		super(inKey);

		mMessage = (ROXMessage) ROXMessageManager.message(inKey, inArguments);
	}

	/**
	 * Constructs EllebexException with a nested exception and a message key.
	 *
	 */
	public EllebexException(String inKey, Throwable inNestedException) {
		super(inKey);

		setNestedException(inNestedException);

		mMessage = (ROXMessage) ROXMessageManager.message(inKey);
	}

	/**
	 * Constructs EllebexException with a nested exception and a message key with
	 * parameters.
	 *
	 */
	public EllebexException(String inKey, Throwable inNestedException, 
			Object[] inArguments) {
		super(inKey);

		setNestedException(inNestedException);

		mMessage = (ROXMessage) ROXMessageManager.message(inKey, inArguments);
	}

	/**    
	 * @return Returns the nested exception if one exists.  Otherwise, it
	 * returns null.
	 *
	 */
	public Throwable nestedException() {
		return mNestedException;
	}

	/**    
	 * Sets the nested exception and records whether it was an interruption.
	 */
	private void setNestedException(Throwable t) {
		mNestedException = t;
		// Interruption propagates through wrapping. A nested EllebexException marked interrupted
		// marks this one too, at any depth.
		setIsInterrupted(isInterruptedException(t));
	}

	/**    
	 * @return True if the given throwable is an InterruptedException or
	 * InterruptedIOException, or a EllebexException marked as interrupted.
	 */
	static public boolean isInterruptedException(Throwable t) {
		// && binds tighter than ||, so the last test only requires a EllebexException whose
		// interrupted flag is set.
		return t != null && 
		(t instanceof InterruptedException || 
				t instanceof InterruptedIOException ||
				t instanceof EllebexException && 
				((EllebexException)t).getIsInterrupted());
	}

	/**
	 * The setter for mIsInterrupted.
	 */
	private void setIsInterrupted(boolean inIsInterrupted) {
		mIsInterrupted = inIsInterrupted;

	}

	/**    
	 * @return The loaded error message.  This is loaded with arguments based
	 * on the arguments passed into our constructor.
	 *
	 */
	public ROXMessage getROXMessage() {
		return mMessage;
	}

	/**
	 *<br>Returns the message type of this exception, taken from the
	 *<br>nested exception in pass-through mode.
	 */
	public int getMessageType() {
		// Default when no type is found: pass-through without a nested EllebexException, or another
		// mode with a null message.
		int   outType = ROXMessage.SYSTEM_ERROR;

		// Pass-through ignores the own message even when one is set.
		if (mWrappingMode == WRAPPING_MODE_PASS_THROUGH) {
			int nestedType = getNestedType();
			//
			// Did we get a good type...
			//
			if (nestedType != INVALID_MESSAGE_TYPE) {
				outType = nestedType;
			}
		}
		//
		// Atleast we have our message type...
		//
		else if (mMessage != null) {
			outType = mMessage.getMessageType();
		}

		return outType;
	}

	/**
	 *<br>This is a methd used to get the message type of any nested
	 *exceptions.
	 */
	protected int getNestedType() {
		if (nestedException() instanceof EllebexException) {
			return ((EllebexException) nestedException()).getMessageType();
		}
		// This sentinel makes getMessageType() keep its default instead of taking a nested type.
		return INVALID_MESSAGE_TYPE;
	}

	/**
	 *<br>This is a similiar case to message type.  The Severity is used to 
	 *<br>help display correct operational information. 
	 */
	public Severity getSeverity() {
		Severity    severity = null;

		//
		// Get the nested's severity
		//
		if (mWrappingMode == WRAPPING_MODE_PASS_THROUGH) {
			// Pass-through without a nested severity falls to ERROR, never to the own message.
			severity = getNestedSeverity();

			if (severity != null) {
				return severity;
			}
		}
		//
		// Get our severity
		//
		else if (mMessage != null) {
			return mMessage.getSeverity();
		}
		//
		// We really did not get a severity, so on Error
		// will be returned.
		//
		return Severity.ERROR;
	}

	/**
	 *<br>Returns the severity of the nested exception, or null if it is
	 *<br>not a EllebexException.
	 */
	protected Severity getNestedSeverity() {
		if (nestedException() instanceof EllebexException) {
			return ((EllebexException) nestedException()).getSeverity();
		}
		return null;
	}


	/**
	 * toString
	 *<br>toString method.
	 */
	public String toString() {
		// Returns only the message, without the class name that Throwable.toString() adds.
		return getMessage();
	}

	/**
	 * getMessage
	 *<br>Returns the message this exception describes.
	 */
	public String getMessage() {
		return getMessage(null);
	}

	/**
	 * getMessage
	 *<br>Returns the message this exception describes.
	 */
	public String getMessage(Locale inLocale) {
		// Stays NO_MESSAGE when neither the own nor the nested message is available, or when the
		// mode is not one of the three constants.
		String     outMessage = NO_MESSAGE;
		String     nMessage = null;

		//
		// Do our proper pre-pending of the two messages.
		//
		if (mWrappingMode == WRAPPING_MODE_PREPEND) {
			// Get our Message
			//
			if (mMessage != null) {
				// Finally, we got the goodies...
				//
				outMessage = mMessage.getMessageString(inLocale);
			}

			// Check for any nested exceptions
			//
			if ((nMessage = getNestedMessage()) != null) {
				// Did we get a message...use it. If not,
				// our message var may still be blank.
				//
				if (NO_MESSAGE.equals(outMessage)) {
					// With no own message, the result starts with the line break. A nested "disk
					// full" gives "\ndisk full"; with an own "Copy failed" it gives "Copy
					// failed\ndisk full".
					outMessage = "";
				}
				outMessage = outMessage +
				EllebexException.LINEBREAK_DELIMITER +
				((nMessage != null) ? nMessage : "");
			}
		}
		//
		// Single message
		//
		else if (mWrappingMode == WRAPPING_MODE_OVERRIDE) {
			if (mMessage != null) {
				outMessage = mMessage.getMessageString(inLocale);
			}
		} else if (mWrappingMode == WRAPPING_MODE_PASS_THROUGH) {
			// Pass-through with no nested message keeps the NO_MESSAGE text.
			if ((nMessage = getNestedMessage()) != null) {
				outMessage = (nMessage != null) ? nMessage : "";
			}
		}

		return outMessage;
	}

	/**
	 * getNestedMessage
	 *<br>Returns the message of the nested exception, or null if there is
	 *<br>none.  This works for nested exceptions that do not derive from
	 *<br>EllebexException as well.
	 */
	protected String getNestedMessage() {
		if (nestedException() == null) {
			return null;
		}
		// Works for any Throwable. A nested getMessage() that returns null is treated like no
		// nested exception.
		return nestedException().getMessage();
	}

	/**
	 * printStackTrace
	 *<br>
	 *<br>This is a convience method to print the stack trace
	 *<br>to STDERR.  We simply flow control
	 */
	public void printStackTrace() {
		printStackTrace(System.err);
	}

	/**
	 * printStackTrace
	 *<br>
	 *<br>This is an overriding method to print the stack trace
	 *<br>out.  We flow control based upon the wrapping mode.
	 *<br>
	 *<br>@param ps Used to print all of the data out.
	 */
	public void printStackTrace(PrintStream ps) {
		if (mWrappingMode == WRAPPING_MODE_PREPEND) {
			// Prepend prints this trace, then NESTED_HEADER even when there is no nested
			// exception, then the nested trace.
			super.printStackTrace(ps);

			//
			// Time to print out the rest of the exception.
			//
			ps.println(NESTED_HEADER);
			if (nestedException() != null) {
				nestedException().printStackTrace(ps);
			}
		} else if (mWrappingMode == WRAPPING_MODE_OVERRIDE) {
			super.printStackTrace(ps);
		} else if (mWrappingMode == WRAPPING_MODE_PASS_THROUGH) {
			//
			// Show only the nested's stack trace
			//
			if (nestedException() != null) {
				// Pass-through prints nothing of its own. With no nested exception, nothing is
				// printed at all.
				nestedException().printStackTrace(ps);
			}
		}
	}

	/**
	 * printStackTrace
	 *<br>
	 *<br>This is an overriding method to pring the stack trace
	 *<br>out.  We flow control based upon the wrapping mode.
	 *<br>
	 *<br>@param pw Used to print all of the data out.
	 */
	public void printStackTrace(PrintWriter pw) {
		// Same layout as the PrintStream version; change both together.
		if (mWrappingMode == WRAPPING_MODE_PREPEND) {
			super.printStackTrace(pw);

			//
			// Time to print out the rest of the exception.
			//
			pw.println(NESTED_HEADER);
			if (nestedException() != null) {
				nestedException().printStackTrace(pw);
			}
		} else if (mWrappingMode == WRAPPING_MODE_OVERRIDE) {
			super.printStackTrace(pw);
		} else if (mWrappingMode == WRAPPING_MODE_PASS_THROUGH) {
			//
			// Show only the nested's stack trace
			//
			if (nestedException() != null) {
				nestedException().printStackTrace(pw);
			}
		}
	}

	/**
	 * getTopLevelStackTrace
	 *<br>Returns only the top level stack trace.  No nested 
	 *<br>stack traces are included in this output.  This basically
	 *<br>uses the java.lang.Throwable.printStackTrace() method
	 *<br>to get the output
	 */
	public String getTopLevelStackTrace() {
		StringWriter strWriter = new StringWriter(512);
		PrintWriter  writer    = new PrintWriter(strWriter);

		// super bypasses the overrides, so nested traces are left out whatever the wrapping mode.
		super.printStackTrace(writer);

		writer.flush();
		strWriter.flush();

		return strWriter.toString();
	}

	/**
	 * stackTraceToString
	 * <br>This is a shared method that allows someone to take a stack trace
	 * and change it into a string.
	 */
	static public String stackTraceToString(Exception ex) {
		return Util.getStackTrace(ex);
	}

	/**    
	 * @return True if the nested exception was an interruption.
	 *
	 */
	public boolean getIsInterrupted() {
		return mIsInterrupted;
	}
}
