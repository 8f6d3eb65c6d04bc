/*
 * Defines the exception raised by the component export code. Each constructor takes a message, a
 * wrapped cause, or both. The two constructors that wrap a Throwable also record whether that
 * Throwable's direct cause is an interrupted exception, so getIsInterrupted reports an
 * interruption even when it sits one level down. Package-private static factories build each
 * failure as a ROXMessage with a "compexport." key and its arguments, then pass it to the matching
 * constructor.
 */
package com.ellebex.rolloutexpress.hierarchies.compexport;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.CheckInStatus;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.folderdb.Folder;
import com.ellebex.util.logger.Logger;
import com.sun.n1.sps.plugin.export.ComponentToken;

/**
 * The CompExportException represents exceptions thrown by the CompExport
 * package.
 *
 */
public class CompExportException extends CommandException
	implements Messages {

	/**
	 * Protected constructor, to scope use to the package.
	 */
	protected CompExportException() {
	}

	/**
	 * Construct the exception using a ROX message.
	 */
	protected CompExportException(ROXMessage message) {
		super(message);
	}

	/**
	 * Construct the exception wrapping an existing exception.
	 */
	protected CompExportException(Throwable t) {
		super(t);
		// The flag's field initializer runs after super returns but before this body, so a true
		// value set here is not reset to false afterwards.
		checkInterrupted(t);
	}

	/**
	 * Construct the exception on using a ROX message to wrap an existing
	 * exception.
	 */
	protected CompExportException(ROXMessage message, Throwable t) {
		super(message, t, WRAPPING_MODE_PREPEND);
		checkInterrupted(t);
	}

	/**
	 * Determine whether or not this exception was generated based on an
	 * {@link InterruptedException}.
	 */
	public boolean getIsInterrupted() {
		// The superclass decides for its own cause, and the nested flag covers a wrapped exception
		// whose cause was an interruption; either one is enough to return true.
		return super.getIsInterrupted() || mNestedInterrupted;
	}

	/**
	 * Check if the cause of the given exception is an interrupted exception
	 * @param e The exception whose cause is checked
	 */
	private void checkInterrupted(Throwable e) {
		// Only one level is inspected. For t wrapping an exception that wraps an
		// InterruptedException, t.getCause() is the middle exception, so the flag stays false
		// unless isInterruptedException accepts it. A null t leaves the flag false.
		Throwable cause   = (e == null) ? null : e.getCause();
		if (cause != null) {
			if (isInterruptedException(cause)) {
				mNestedInterrupted = true;
			}
		}
	}

	// flag whether the exception was caused by an interrupted exception
	private boolean  mNestedInterrupted = false;


	// ///////////////////////////////////////////////////////////////////////////
	// Following are factory methods used to construct CompExportException
	// objects.  These should be used instead of calling the
	// CompExportException class directly.
	// ///////////////////////////////////////////////////////////////////////////

	static CompExportException resourceNotSaved(Component component) {
		// The component must not be null, because its name is read here to fill the message
		// argument.
		ROXMessage message = new ROXMessage(
			"compexport.RESOURCE_NOT_SAVED", new Object[] { component.getName() });				
		return new CompExportException(message);
	}
	static CompExportException failedToLoadExporter (String inCompTypeName, Exception inException) {
		ROXMessage message = new ROXMessage ("compexport.FAILED_TO_LOAD_EXPORTER", new Object [] {inCompTypeName});
		return new CompExportException (message, inException);
	}
	static CompExportException compExists(String name, Folder folder) {
		// Both the new name and the target folder's name go into the message, so folder must be
		// non-null.
		ROXMessage message = new ROXMessage(
			"compexport.COMP_EXISTS", new Object[] {name, folder.getName()});
		return new CompExportException(message);
	}

	static CompExportException unknownStatus(CheckInStatus checkInStatus){
		// The status object itself is passed as the argument, so the message shows whatever form
		// the message formatting gives it.
		ROXMessage message = new ROXMessage("compexport.UNKNOWN_STATUS",new Object[]{checkInStatus});
		return new CompExportException(message);
	}

	static CompExportException failedToBuildComp (Exception inException) {
		// When debug logging is enabled for this class, the cause's stack trace is logged here
		// before it is wrapped. The returned exception's message key carries no argument that
		// names the cause.
		if (Logger.isDebugEnabled(CompExportException.class)) {
			Logger.debug (
				"failedToBuildComp",
				inException,
				CompExportException.class
				);
		}
			
		ROXMessage message = new ROXMessage("compexport.FAILED_TO_BUILD_COMP");
		return new CompExportException (message, inException);
	}
	
	static CompExportException noSuchCompType (String inCompTypeName, Exception inException) {
		// The type name is passed as the message argument, and the underlying exception is kept as
		// the cause.
		ROXMessage message = new ROXMessage ("compexport.FAILED_TO_BUILD_COMP", new Object [] {inCompTypeName});
		return new CompExportException (message, inException);
	}

	static CompExportException invalidBrowserTypeName (
			String inCompTypeName,
			String inBrowserTypeName){
		// Both the component type name and the rejected browser type name are passed, in that
		// order, as message arguments.
		ROXMessage msg  = new ROXMessage ("compexport.INVALID_BROWSER_TYPE_NAME",
				new Object [] {inCompTypeName, inBrowserTypeName});
		return new CompExportException (msg);
	}
	
	static CompExportException compExportRequiresABrowserType (
			String inCompTypeName){
		ROXMessage msg  = new ROXMessage ("compexport.COMP_EXPORT_REQUIRES_A_BROWSER_TYPE",
				new Object [] {inCompTypeName});
		return new CompExportException (msg);
	}
	
	static CompExportException cannotCheckedInCurrent(String componentName){
		ROXMessage message = new ROXMessage("compexport.COMP_CANNOT_CHECK_IN_CURRENT", new Object[] {componentName});
		return new CompExportException (message);
	}	
	
	/**
	 * The passed platform comes first and the expected platform second, so the message text must
	 * use its arguments in that order.
	 */
	static CompExportException platformNotCompatbile(String passedPlaform, String expectedPlatform){
		ROXMessage message = new ROXMessage("compexport.PLATFORM_NOT_COMPATIBLE", new Object[] {passedPlaform, expectedPlatform});
		return new CompExportException (message);
	}	
	
	static CompExportException hostDoesNotHaveRequiredSystemService(String serviceName){
		ROXMessage message = new ROXMessage("compexport.HOST_DOES_NOT_HAVE_REQUIRED_SYSTEM_SERVICE", new Object[] {serviceName});
		return new CompExportException (message);
	}	
	
	static CompExportException dynamicExportRequiresHostID(String inTypeName){
		ROXMessage msg  = new ROXMessage ("compexport.DYNAMIC_EXPORT_REQUIRES_HOSTID", new Object[] {inTypeName});
		return new CompExportException (msg);
	}
	
	static CompExportException invalidResourceStatus (){
		ROXMessage msg  = new ROXMessage ("compexport.INVALID_RESOURCE_STATUS");
		return new CompExportException (msg);
	}
	
	static CompExportException cannotCreateRemoteFileWithoutHost(){
		ROXMessage msg  = new ROXMessage ("compexport.CREATE_REMOTE_FILE_NO_HOST");
		return new CompExportException (msg);
	}
	
	static CompExportException cannotExportResourceWithoutHost(){
		ROXMessage msg  = new ROXMessage ("compexport.EXPORT_RESOURCE_NO_HOST");
		return new CompExportException (msg);
	}

	static CompExportException resourceTypeUnspecified (String name)
	{
		ROXMessage msg  = new ROXMessage ("compexport.NO_RESOURCE_TYPE", new Object [] {name});
		return new CompExportException (msg);
	}

	static CompExportException failedToGetBrowserList (
		String inCompTypeName, 
		Exception inException) 
	{
		ROXMessage message = new ROXMessage ("compexport.FAILED_TO_GET_BROWSERS", new Object [] {inCompTypeName});
		return new CompExportException (message, inException);
	}

	static CompExportException invalidComponentToken(ComponentToken token){
		// Only the token's class is reported, not the token itself; a null token gives a null
		// argument instead of failing here.
		Class clazz = (token == null) ? null : token.getClass() ;
		ROXMessage msg = new ROXMessage ("compexport.INVALID_COMP_TOKEN", new Object[]{ clazz });
		return new CompExportException (msg);
	}
	
	static CompExportException existingComponent () {
		ROXMessage msg = new ROXMessage ("compexport.EXISTING_COMPONENT");
		return new CompExportException (msg);
	}
}
