/*
 * Builds a simulated host in memory: a digest, console writers, command table, process table,
 * group and user tables, a drive and file system, one init process, reserved directories and a
 * link. The order inside init matters. Groups must exist before the root user names its group. The
 * root user and group must exist before they own the file system. The init process must exist
 * before its context creates directories. Root sessions are forked from the init process and then
 * logged in through a command line.
 */
package com.ellebex.util.memix;

import com.ellebex.util.memix.commands.Commands;
import com.ellebex.util.memix.commands.LoginFactory;
import com.ellebex.util.memix.commands.SessionCommand;
import com.ellebex.util.memix.commands.SessionFactory;
import com.ellebex.util.memix.filesystem.DirectoryNode;
import com.ellebex.util.memix.filesystem.Drive;
import com.ellebex.util.memix.filesystem.ExternalFileSystem;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.filesystem.FileSystem;
import com.ellebex.util.memix.filesystem.Mask;
import com.ellebex.util.memix.filesystem.NodePointer;
import com.ellebex.util.memix.groups.ExternalGroups;
import com.ellebex.util.memix.groups.GID;
import com.ellebex.util.memix.groups.Groups;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.Processes;
import com.ellebex.util.memix.users.ExternalUsers;
import com.ellebex.util.memix.users.UID;
import com.ellebex.util.memix.users.Users;

import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

public class Host {

    private static final String DIGEST = "SHA";

    private static final String DRIVE_NAME = "SystemDrive";

    private static final long DRIVE_CAPACITY = 0L;

    private static final long DRIVE_BLOCK_SIZE = 4096L;

    //
    // Reserved Users, Groups, and Environment Variables

    public static final String ROOT_USER_NAME = "root";

    /**
     * Root password, also used by getRootSession to build the login command line.
     */
    public static final String ROOT_USER_PWD = "proot";

    public static final String ROOT_GROUP_NAME = "root";

    public static final String ROOT_GROUP_PWD = "proot";

    public static final String OTHER_GROUP_NAME = "other";

    public static final String OTHER_GROUP_PWD = null;

    public static final String ENV_HOST = "HOST";

    //
    // Reserved Directories

    public static final FID DIR_TMP = FID.ID_ROOT.append("tmp");

    public static final FID DIR_HOME = FID.ID_ROOT.append("home");
    
    public static final FID DIR_USR = FID.ID_ROOT.append("usr");
    
    public static final FID DIR_USR_BIN = DIR_USR.append("bin");
    
    public static final FID DIR_BIN = FID.ID_ROOT.append("bin");

    //
    // Reserved PATH
    
    private static final FID[] PATH_ROOT = {DIR_BIN, DIR_USR_BIN};

    //
    // State

    private String mName;

    private MessageDigest mDigest;

    private PrintWriter mConsoleStdout;

    private PrintWriter mConsoleStderr;
    
    private Commands mCommands;

    private UID mRootUserID;

    private GID mRootGroupID;

    private GID mOtherGroupID;

    private Processes mProcesses;

    private Groups mGroups;

    private Users mUsers;

    private Drive mSystemDrive;

    private FileSystem mFileSystem;

    private ProcessContext mInitContext;

    /**
     * Leaves all fields unset; a subclass must call init itself, which is the route for supplying
     * external users, groups or a file system.
     */
    protected Host() {
    }
    
    public Host(final String name) {
        // Null externals give in-memory user and group tables and a FileSystem built on the system
        // drive.
        init(name, null, null, null);
    }

    protected void init(final String name,
                        final ExternalUsers externalUsers,
                        final ExternalGroups externalGroups,
                        final ExternalFileSystem externalFileSystem) {
        
        mName = name;
        
        try {
            mDigest = MessageDigest.getInstance(DIGEST);
        } catch (final NoSuchAlgorithmException ex) {
            // never occurs since our algorithm is fixed.
        }
        
        // A PrintWriter built on a stream does not flush automatically, so console output appears
        // only after a flush.
        mConsoleStdout = new PrintWriter(System.out);
        mConsoleStderr = new PrintWriter(System.err);
        
        mCommands = new Commands();
        
        mProcesses = new Processes();
        
        // The externals may be null here; both tables receive the same digest instance.
        mGroups = new Groups(getDigest(), externalGroups);
        mUsers = new Users(getDigest(), externalUsers);

        //
        // Create the root group

        mRootGroupID = getGroups().create(null,
                                          ROOT_GROUP_NAME,
                                          ROOT_GROUP_PWD);

        //
        // Create "other" group

        mOtherGroupID = getGroups().create(null,
                                           OTHER_GROUP_NAME,
                                           OTHER_GROUP_PWD);

        //
        // Create the root user

        final Hashtable userEnv = new Hashtable();
        // PATH holds an FID array, DIR_BIN before DIR_USR_BIN, rather than a string.
        userEnv.put("PATH", PATH_ROOT);
        
        // The root user gets FID.ID_ROOT and the root group, which must already exist, so group
        // creation has to come first.
        mRootUserID = getUsers().create(null,
                                        ROOT_USER_NAME,
                                        ROOT_USER_PWD,
                                        FID.ID_ROOT,
                                        getPrivilegedGroupID(),
                                        userEnv);

        // Root's membership in the root group is what makes ProcessContext.isPrivileged true for
        // processes running as root, since it checks membership rather than comparing group IDs.
        getGroups().getEntry(getPrivilegedGroupID()).addUser(null, getPrivilegedUserID());
        
        // Block size is 4096; this drive goes into the FileSystem only when no external file
        // system is given.
        mSystemDrive = new Drive(DRIVE_NAME,
                                 DRIVE_BLOCK_SIZE,
                                 DRIVE_CAPACITY,
                                 0L);
        
        //
        // Create the initial file system

        if (externalFileSystem == null) {
            // 0755 is an octal Java literal, decimal 493; the root directory is owned by the root
            // user and group.
            mFileSystem = new FileSystem(new Mask(0755),
                                         getPrivilegedUserID(),
                                         getPrivilegedGroupID(),
                                         mSystemDrive);
        } else {
            // The external file system is initialised with this host before mInitContext is set,
            // so getInitContext still returns null during that call.
            externalFileSystem.init(this);
            mFileSystem = new FileSystem(externalFileSystem);
        }
        
        // Create initial process.

        final Hashtable env = new Hashtable();
        // HOST carries the host name into the init process environment.
        env.put(ENV_HOST, getName());

        // All four identity arguments are the root user and group IDs, argv is the single word
        // init, output goes to the console writers, with Mask(0) and FID.ID_ROOT.
        final PID initID
        = getProcesses().create(getPrivilegedUserID(),
                                getPrivilegedUserID(),
                                getPrivilegedGroupID(),
                                getPrivilegedGroupID(),
                                new String[] {"init"},
                                getConsoleStdout(),
                                getConsoleStderr(),
                                new Mask(0),
                                FID.ID_ROOT,
                                env);

        // This context has no parent, so getParent returns null for it and getParentID would throw
        // NullPointerException.
        mInitContext = new ProcessContext(this, initID);
          
        // Create initial directories.

        mkdirIfNew(DIR_TMP, "1777");
        // Existing directories keep their current masks, so an external file system that already
        // has them is not altered.
        mkdirIfNew(DIR_HOME, "555");
        mkdirIfNew(DIR_USR, "755");
        mkdirIfNew(DIR_USR_BIN, "755");
        
        // Create initial links
        
        lnIfNew(DIR_BIN, DIR_USR_BIN);
        
        // Register the internal commands last
        
        getCommands().registerInternal(getInitContext());
        
        
    }

    /**
     * Runs as the init process: splits the FID into a pointer, and only when nothing exists there
     * creates a directory and applies the mask parsed from the string.
     */
    private void mkdirIfNew(final FID ID, final String mask) {
        final ProcessContext c = getInitContext();
        final FileSystem f = getFileSystem();

        final NodePointer pointer = f.split(c, ID);
        if (!f.exists(c, pointer)) {
            final DirectoryNode node = FileSystem.mkdir(c, pointer);
            node.setMask(c, new Mask(mask));
        }
    }

    /**
     * Creates a link at ID referring to source, unless an entry already exists at ID.
     */
    private void lnIfNew(final FID ID, final FID source) {
        final ProcessContext c = getInitContext();
        final FileSystem f = getFileSystem();

        final NodePointer pointer = f.split(c, ID);
        if (!f.exists(c, pointer)) {
            FileSystem.ln(c, pointer, source);
        }
    }

    //
    // Accessors

	public String getName() {
		return mName;
	}

	public MessageDigest getDigest() {
		return mDigest;
	}

	public PrintWriter getConsoleStdout() {
		return mConsoleStdout;
	}

	public PrintWriter getConsoleStderr() {
		return mConsoleStderr;
	}

	public Commands getCommands() {
        return mCommands;
    }
    
	public Users getUsers() {
		return mUsers;
	}

	public Groups getGroups() {
		return mGroups;
	}

	public Processes getProcesses() {
		return mProcesses;
	}

    public Drive getSystemDrive() {
        return mSystemDrive;
    }

    public FileSystem getFileSystem() {
        return mFileSystem;
    }

    public UID getPrivilegedUserID() {
        return mRootUserID;
    }

    public GID getPrivilegedGroupID() {
        return mRootGroupID;
    }

    public GID getOtherGroupID() {
        return mOtherGroupID;
    }
    
    public ProcessContext getInitContext()
    {
        return mInitContext;
    }

    /**
     * Forks the init process, wraps the child PID in a context whose parent is the init context,
     * executes the named shell there and logs it in as root.
     */
    public SessionCommand getRootSession(final String shell) throws Exception {
        final PID sessionID = getProcesses().fork(getInitContext().getProcessID());
        final ProcessContext context = new ProcessContext(getInitContext(), sessionID);
        SessionCommand session = null;
        
        // The shell command must yield a SessionCommand, otherwise this cast throws
        // ClassCastException.
        session = (SessionCommand) getCommands().exec(context, new String[] {shell});
        
        // Login runs inside the session as one command line: the login command's file ID, the root
        // user name and the root password, separated by single spaces.
        session.exec(LoginFactory.FILE_ID.toString() + " " + Host.ROOT_USER_NAME + " " + Host.ROOT_USER_PWD);
        return session;
    }
    
    public SessionCommand getRootSession() throws Exception {
        return getRootSession(SessionFactory.FILE_ID.toString());
    }
    
    
}
