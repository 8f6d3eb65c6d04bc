/*
 * Defines the fixed set of actions a FolderPermission can carry and the rule for which action
 * covers another. Each constant registers itself with FACTORY through the constructor, so
 * FolderPermission turns an action string into a constant by name lookup, then checks the held
 * action's implies against the requested action.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.util.enum_.EnumFactory;

class FolderPermissionAction extends com.ellebex.util.enum_.Enum {

    /**
     * Declared before the constants because static fields initialize in text order and every
     * constructor passes FACTORY to the base class; placed below them, it would still be null at
     * that point. Sized for the seven constants that follow.
     */
    public static final Factory FACTORY =
        new Factory(7);

    /**
     * Overrides implies to return true, so a "*" permission passes the action check for any
     * requested action.
     */
    public static final FolderPermissionAction ALL =
        new FolderPermissionAction(FolderPermission.ACTION_ALL) {
                public boolean implies(FolderPermissionAction other) {
                    return true;
                }
            };

    public static final FolderPermissionAction AUTORUN =
        new FolderPermissionAction(FolderPermission.ACTION_AUTORUN);
    public static final FolderPermissionAction CHECKIN =
        new FolderPermissionAction(FolderPermission.ACTION_CHECKIN);

    public static final FolderPermissionAction EXECUTE =
        new FolderPermissionAction(FolderPermission.ACTION_EXECUTE);
    public static final FolderPermissionAction DELETE_HISTORY =
        new FolderPermissionAction(FolderPermission.ACTION_DELETE_HISTORY);

    public static final FolderPermissionAction OWNER =
        new FolderPermissionAction(FolderPermission.ACTION_OWNER);

    /**
     * Widens the default rule: WRITE.implies(CHECKIN) fails the integer match, then matches
     * CHECKIN and returns true, while WRITE.implies(EXECUTE) returns false.
     */
    public static final FolderPermissionAction WRITE =
        new FolderPermissionAction(FolderPermission.ACTION_WRITE) {
                public boolean implies(FolderPermissionAction other) {
                    return super.implies(other) ||
                        other.equals(AUTORUN) ||
                        other.equals(CHECKIN);
                }
            };


    private FolderPermissionAction(String name) {
        super(name, FACTORY);
    }

    /**
     * Default rule: an action implies another only when both carry the same integer value from the
     * base enum.
     */
    public boolean implies(FolderPermissionAction other) {
        return toInt() == other.toInt();
    }

    public static class Factory extends EnumFactory {

        public Factory(int expectedSize) {
            super(expectedSize);
        }

        public FolderPermissionAction get(int value) {
            return (FolderPermissionAction) getEnum(value);
        }

        public FolderPermissionAction get(String value) {
            return (FolderPermissionAction) getEnum(value);
        }

        private static final FolderPermissionAction[] EMPTY_ARR =
            new FolderPermissionAction[0];

        public FolderPermissionAction[] getAll() {
            return (FolderPermissionAction[]) getAllEnums(EMPTY_ARR);
        }
    }
}
