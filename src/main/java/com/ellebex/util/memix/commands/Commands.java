/*
 * Binds command factories to file nodes and runs them by path. register stores a factory on the
 * node under CUSTOM_IMPL, creating a file node if none exists, and adds execute bits.
 * registerInternal does this for every built-in command, and help and exec later find the factory
 * again through the same path and key. exec checks execute permission, records the arguments on
 * the process entry and applies set-UID and set-GID from the file's owner. It then builds the
 * command with the factory and runs it on the calling thread, killing it and rethrowing if it
 * fails.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.exceptions.ExceptionUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.filesystem.FileNode;
import com.ellebex.util.memix.filesystem.FileSystem;
import com.ellebex.util.memix.filesystem.Node;
import com.ellebex.util.memix.filesystem.NodePointer;
import com.ellebex.util.memix.processes.ProcessTableEntry;

public class Commands {

    // custom node key
    public static final String CUSTOM_IMPL = "implementation";

    /**
     * Wire up a command factory to the FID.
     */
    public void register(ProcessContext context,
                         CommandFactory factory,
                         FID ID) {

        // The factory is stored on a node in the host's file system, so it is found by path rather
        // than through a separate table.
        FileSystem f = context.getHost().getFileSystem();

        // The path is split into a pointer (parent directory plus final name), so the same pointer
        // can be tested, fetched or created.
        NodePointer pointer = f.split(context, ID);
        Node node;
        // An existing node is reused, so registering again at the same path replaces the factory
        // stored on it; otherwise a new file node is created there.
        if ( f.exists(context, pointer) ) { 
            node = f.getNode(context, pointer, true);
        } else {
            node = FileSystem.creat(context, pointer);
        }
        // help and exec read the factory back through this key.
        node.setCustom(CUSTOM_IMPL, factory);
        // 73 == 0111: execute bits for user, group and others
        node.setMask(context, node.getMask().augment(73));
    }

    /**
     * Registers each built-in factory at its own FILE_ID; each call also adds execute bits to that
     * node, as register does.
     */
    public void registerInternal(ProcessContext context) {
        register(context, new AddUserFactory(), AddUserFactory.FILE_ID);
        register(context, new CatFactory(), CatFactory.FILE_ID);
        register(context, new CdFactory(), CdFactory.FILE_ID);
        register(context, new ChGrpFactory(), ChGrpFactory.FILE_ID);
        register(context, new ChModFactory(), ChModFactory.FILE_ID);
        register(context, new ChOwnFactory(), ChOwnFactory.FILE_ID);
        register(context, new CpFactory(), CpFactory.FILE_ID);
        register(context, new DuFactory(), DuFactory.FILE_ID);
        register(context, new GroupsFactory(), GroupsFactory.FILE_ID);
        register(context, new IdFactory(), IdFactory.FILE_ID);
        register(context, new KillFactory(), KillFactory.FILE_ID);
        register(context, new LnFactory(), LnFactory.FILE_ID);
        register(context, new LoginFactory(), LoginFactory.FILE_ID);
        register(context, new LogoutFactory(), LogoutFactory.FILE_ID);
        register(context, new LsFactory(), LsFactory.FILE_ID);
        register(context, new MkDirFactory(), MkDirFactory.FILE_ID);
        register(context, new MkGrpFactory(), MkGrpFactory.FILE_ID);
        register(context, new MkUserFactory(), MkUserFactory.FILE_ID);
        register(context, new MvFactory(), MvFactory.FILE_ID);
        register(context, new NewGrpFactory(), NewGrpFactory.FILE_ID);
        register(context, new PsFactory(), PsFactory.FILE_ID);
        register(context, new PwdFactory(), PwdFactory.FILE_ID);
        register(context, new RmFactory(), RmFactory.FILE_ID);
        register(context, new RmDirFactory(), RmDirFactory.FILE_ID);
        register(context, new SessionFactory(), SessionFactory.FILE_ID);
        register(context, new SuFactory(), SuFactory.FILE_ID);
        register(context, new TouchFactory(), TouchFactory.FILE_ID);
        register(context, new UnZipFactory(), UnZipFactory.FILE_ID);

    }

    /**
     * @return usage string, or <code>null</code> if the factory has not been
     * registered.
     */
    public String help(ProcessContext context, FID ID) {

        // Resolves the path to a file node, and requires execute permission before any usage text
        // is returned.
        FileNode node = context.getHost().getFileSystem().getFileNode(context,
                                                                      ID);
        node.assertCanExecute(context);
        CommandFactory factory = (CommandFactory) node.getCustom(CUSTOM_IMPL);
        // A node that exists but carries no factory gives null rather than an error.
        if ( factory == null ) {
            return null;
        }
        return factory.getHelp();
    }
    
    /**
     * @return if a factory is wired to the context, the command that was
     * executed; null otherwise.
     */
    public Command exec(ProcessContext context, String[] args)
        throws Exception {

        // args[0] is the command path, so at least one element is needed.
        if ( args.length < 1 ) {
            PackageInfo.throwBadArgumentCount(args.length);
        }
        if ( Logger.isDebugEnabled(this) ) {
            Logger.debug("Executing '" + args[0] + "'", this);
        }

        FileSystem f = context.getHost().getFileSystem();
        ProcessTableEntry pe = context.getProcessEntry();

        // throw if args[0] doesn't exist, or the file is not Executable

        FileNode node = f.getFileNode(context, new FID(args[0]));
        // Permission is checked before the process entry is changed, so a refused command leaves
        // the arguments and effective IDs as they were.
        node.assertCanExecute(context);

        // note this by initializing the command fields

        pe.setArguments(context, args);
        // Set-UID and set-GID make the process run with the file owner's user and group as its
        // effective IDs; for example, a set-UID file owned by uid 0 gives an effective uid of 0
        // for this run.
        if ( node.getMask().isSetUID() ) {
            pe.setEffectiveUserID(context, node.getUserID());
        }
        if ( node.getMask().isSetGID() ) {
            pe.setEffectiveGroupID(context, node.getGroupID());
        }

        // create the impl if it has been defined

        CommandFactory factory = (CommandFactory) node.getCustom(CUSTOM_IMPL);
        // These changes come before the factory lookup, so a node without a factory still leaves
        // the new arguments and effective IDs on the process entry, and null is returned.
        if ( factory == null ) {
            return null;
        }
        // The command gets this context's process ID and this context's parent, so it runs as the
        // current process and reads the arguments set above.
        Command cmd = 
            factory.getCommand(context.getParent(), context.getProcessID());

        // run the command synchronously

        try {
            // run() executes on the calling thread, so exec returns only after the command
            // finishes.
            cmd.run();
        } catch (Throwable t) {
            // On any failure the command is killed first, and then the original throwable is
            // passed on to the caller.
            cmd.kill();
            ExceptionUtil.rethrow(t);
        }
        return cmd;
    }
}
