/*
 * Serves as the abstract base for user-level events, keeping a user in a UserBean and a host in a
 * HostBean. The user ID, username and host ID go into the persistence factory and are read back
 * from it. Static helpers create login, login-failed and logout events stamped with the current
 * time and a fixed message text. When an event reaches the server, welcomeToTheServer looks up the
 * management server's app instance at the configured address and records its host ID as the
 * event's host. A failed lookup leaves the host unchanged.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.event.query.bean.HostBean;
import com.ellebex.rolloutexpress.event.query.bean.HostInterface;
import com.ellebex.rolloutexpress.event.query.bean.UserBean;
import com.ellebex.rolloutexpress.event.query.bean.UserInterface;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleAppInstanceQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.util.logger.Logger;

import java.util.Date;

/**
 * ROXUserEvent defines a messageType for all user level messages
 */
public abstract class ROXUserEvent extends ROXEvent implements UserInterface, HostInterface {

    /**
     * Holds the user ID and username; all UserInterface methods delegate to it.
     */
    private UserBean mUser = new UserBean();
    /**
     * Holds the host ID; it is set by welcomeToTheServer or reconstitute, not by the constructors.
     */
    private HostBean mHost = new HostBean();


    /**
     * Leaves user and host empty, for subclasses that fill them in afterwards.
     */
    protected ROXUserEvent() {
    }

    /**
     * Sets only the user ID; the username stays null until set or looked up.
     */
    public ROXUserEvent(Date inDate, String inMessage, UserID inUserID) {
        super(inDate, inMessage);

        setUserID(inUserID);
    }

    /**
     * Sets only the username, for cases where no user ID is known.
     */
    public ROXUserEvent(Date inDate, String inMessage, String inUsername) {
        super(inDate, inMessage);

        setUsername(inUsername);
    }


    //***************************************************
    //              UserInterface Implementation
    //***************************************************


    public UserID getUserID() {
        return mUser.getUserID();
    }


    public void setUserID (UserID inUserID) {
        mUser.setUserID(inUserID);
    }


    public String getUsername() {
        return mUser.getUsername();
    }


    public void setUsername (String inUsername) {
        mUser.setUsername(inUsername);
    }

   //***************************************************
   //               HostInterface Implementation
   //***************************************************

    public HostID getHostID() {
        return mHost.getHostID();
    }

    public void setHostID(HostID inHostID) {
        mHost.setHostID(inHostID);
    }

    public SummaryHost getSummaryHost() {
        return mHost.getSummaryHost();
    }

   //***************************************************
   //              Static Constructors
   //***************************************************


	public static  ROXUserLoginEvent  login(UserID inUserID) {

		// Each helper stamps the event with the time of the call and the same fixed message text.
		return  new ROXUserLoginEvent(new Date(),
								      "EXECUTE LOOKUP ON THIS MESSAGE",
									  inUserID);
	}
    
	/**
	 * Overloads differ by user ID versus username and by whether the failing CommandException is
	 * attached.
	 */
	public static  ROXUserLoginFailedEvent	loginFailed(UserID       inUserID,
                                                        CommandException  inException) {

		return  new ROXUserLoginFailedEvent(new Date(),
											"EXECUTE LOOKUP ON THIS MESSAGE",
											inUserID,
                                            inException);
	}
    
	public static  ROXUserLoginFailedEvent	loginFailed(UserID inUserID) {

		return  new ROXUserLoginFailedEvent(new Date(),
											"EXECUTE LOOKUP ON THIS MESSAGE",
											inUserID);
	}

	public static  ROXUserLoginFailedEvent	loginFailed(String   inUsername,
                                                        CommandException  inException) {

		return  new ROXUserLoginFailedEvent(new Date(),
											"EXECUTE LOOKUP ON THIS MESSAGE",
											inUsername,
                                            inException);
	}
    
	public static  ROXUserLoginFailedEvent	loginFailed(String inUsername) {

		return  new ROXUserLoginFailedEvent(new Date(),
											"EXECUTE LOOKUP ON THIS MESSAGE",
											inUsername);
	}
    
	
	public static  ROXUserLogoutEvent  logout(UserID inUserID) {

		return  new ROXUserLogoutEvent(new Date(),
								       "EXECUTE LOOKUP ON THIS MESSAGE",
									   inUserID);
	}


    //***************************************************
    //                INSTANCE METHODS
    //***************************************************

    public void     reconstitute(ROXEventFactory    inFactory) {
        super.reconstitute(inFactory);

        // Fresh beans discard previous values; the username is copied even when the factory holds
        // null.
        mUser = new UserBean();
        String id = inFactory.getUserID();
        if (null != id) {
            setUserID (new UserID(id));
        }
		setUsername(inFactory.getUsername());

        // The host ID is rebuilt only when the factory has one, so a missing ID leaves the host
        // null.
        mHost = new HostBean();
        id = inFactory.getHostID();
        if(null != id) {
            mHost.setHostID(new HostID(id));
        }
    }


    public ROXEventFactory  prepareForPersist() {
        ROXEventFactory ref = super.prepareForPersist();

        ref.setUserID(getUserID());
        ref.setUsername(getUsername());
        // Reads the bean directly, which gives the same value as getHostID().
        ref.setHostID(mHost.getHostID());

        return ref;
    }

    protected String getClassSubsystemName() {
        // Places user events under the user database subsystem's name.
        return UserDBSubsystem.getClassSubsystemName();
    }


    protected void doLookup() {
        // Only the user bean is looked up; the host bean is left as is.
        mUser.doLookup();
    }


    public void welcomeToTheServer(NotificationManager inNotificationManager) {
        // The superclass handling runs first, then the host is resolved.
        super.welcomeToTheServer(inNotificationManager);

        // set the user's host id to the host of this MS.

       Server server = (Server)Server.getApp();

       // Without a running Server app the host is left untouched.
       if (server != null) {
            try {
                HostDBSubsystem hostDB = server.getHostDBSubsystem();
                // The management server's IP and port come from the host database's configuration.
                String msIP = hostDB.getConfigMSIP();
                int msPort = hostDB.getConfigMSPort();
                RoxAddress msAddress = new RoxAddress(msIP, msPort);

                // get the MS app instance at the configured address
                SingleAppInstanceQuery saip = SingleAppInstanceQuery.byAddress(msAddress, AppType.MS);

                AppInstance msApp = saip.select();

                // The event's host becomes the host running that management server instance.
                mHost.setHostID(msApp.getHostID());

                        
            } catch (Exception e) {

                // Any failure is logged only at debug level and swallowed, so the event goes on
                // with its previous host ID.
                if( Logger.isDebugEnabled(this) ) {
                    Logger.debug("Caught an exception while trying to find the MS hostID while user logging in/out", e, this);
                }
            }
        }
    }

}
