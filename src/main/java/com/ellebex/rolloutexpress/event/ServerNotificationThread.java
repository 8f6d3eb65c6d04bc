package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.ConfigurationException;

/**
 *
 * ServerNotificationThread defines the thread that is used by servers
 * to store and process notifications.  In addition, this thread is a more server
 * specific notification thread.
 *
 */
public class ServerNotificationThread extends NotificationThread
{
	//***************************************************
	//									Constructors
	//***************************************************

	public ServerNotificationThread(NotificationManager inNotificationManager)
		throws ConfigurationException
	{
		super(inNotificationManager);
	}

	/**
	 * Each event persists itself through the notification manager, so any per-event save logic
	 * runs here.
	 */
	protected void	store(ROXEvent anEvent)
		throws NotificationManagerException
	{
		anEvent.save(mNotificationManager);
	}

	protected void beforeNotify(ROXEvent anEvent)
	{
		// Server-side fields are filled before the base class notifies, so listeners see them.
		// Keep this call ahead of super.beforeNotify.
		anEvent.welcomeToTheServer(mNotificationManager);
		super.beforeNotify(anEvent);
	}

}
