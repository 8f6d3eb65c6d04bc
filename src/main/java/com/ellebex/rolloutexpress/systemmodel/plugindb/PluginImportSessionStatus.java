/*
 * Fixed set of six status values, each created with its display text and registered with FACTORY.
 * done() groups the final states and abortable() groups the states that cancel may interrupt.
 * ABORT_REQUESTED is neither, so a cancelled session stays not-done until safeRun records its
 * final status.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.util.enum_.EnumFactory;

/**
 * Enum for status of a PluginImportSession
 */
public class PluginImportSessionStatus
    extends com.ellebex.util.enum_.Enum
    implements RPCSerializable
{
    /**
     * Declared before the constants, so static initialisation creates it before the constructors
     * below pass it to super.
     */
    public static final Factory FACTORY = new Factory();

    public static class Factory extends EnumFactory {
        private Factory() {
            // The 6 matches the number of constants declared below.
            super(6);
        }
    }

    public static final PluginImportSessionStatus NOT_STARTED =
        new PluginImportSessionStatus("Plugin Import Not Started");
    public static final PluginImportSessionStatus IMPORT_RUNNING =
        new PluginImportSessionStatus("Plugin Import Running");
    public static final PluginImportSessionStatus COMPLETE =
        new PluginImportSessionStatus("Plugin Import Complete");
    public static final PluginImportSessionStatus ABORT_REQUESTED =
        new PluginImportSessionStatus("Plugin Import Abort Requested");
    public static final PluginImportSessionStatus ABORTED =
        new PluginImportSessionStatus("Plugin Import Aborted");
    public static final PluginImportSessionStatus FAILED =
        new PluginImportSessionStatus("Plugin Import Failed");

    private PluginImportSessionStatus(String message) {
        super(message, FACTORY);
    }

    private PluginImportSessionStatus() {
    }

    /**
     * waitUntilDone loops until this is true, so only COMPLETE, ABORTED and FAILED release joining
     * threads.
     */
    public boolean done() {
        return(equals(COMPLETE) || equals(ABORTED) || equals(FAILED));
    }

    /**
     * An import can be aborted only before it starts or while it runs; cancel does nothing for the
     * other statuses.
     */
    public boolean abortable() {
        return( equals(NOT_STARTED) || equals(IMPORT_RUNNING) );
    }
}
