/*
 * Represents access to persistent object types as a named permission carrying a bit mask of read
 * and write actions, parsed from a comma-separated action string and turned back into one when
 * asked. Because the write mask includes the read bit, a write permission implies read for the
 * same name, and implies() requires both the base name check and mask containment. The nested
 * collection merges every added permission into one mask per name, starts with a "*" entry, and
 * answers implies() by trying "*", then the exact name, then ever shorter "prefix.*" wildcards. A
 * denial message names the action and, when a class map exists for the name, the plural object
 * name.
 */
package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.systemmodel.userdb.ROXBasicPermissionBase;
import com.ellebex.rolloutexpress.systemmodel.userdb.ROXPermission;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * A PersistPermission is an <code>ROXBasicPermission</code> with an    
 * "actions" field for determining if read or write access is permitted
 * to a persistent object type, as specified by property name.     
 *
 */
public final class PersistPermission extends ROXBasicPermissionBase 
                                     implements ROXPermission, Messages {
    
    /**
     * The actions string is parsed at once, so a null, empty or malformed string makes
     * construction throw IllegalArgumentException.
     */
    public PersistPermission(String name, String actions) {
        super(name);
        
        // get the actions mask from the action names
        setActionsMask(getMaskForActions(actions));
    }
    
    
    /**
     * Because && short-circuits, the cast is reached only after super.implies(p) returns true.
     */
    public boolean implies(Permission p) {
        return super.implies(p) && impliesMask((PersistPermission) p);
    }

    /**
     * True when every bit of the other mask is also set here: a write holder (3) implies read (1)
     * since 3 & 1 == 1, but a read holder does not imply write since 1 & 3 == 1, not 3.
     */
    boolean impliesMask(PersistPermission other) {
        int otherMask = other.getActionsMask();
        return ((getActionsMask() & otherMask) == otherMask);
    }

    /**
     * An exact write mask reports "write", any other mask with the read bit reports "read", and a
     * zero mask leaves the action text empty.
     */
    protected ROXMessage getMessageMS() {
        String perms = "";
        if (getActionsMask() == WRITE_MASK) {
            perms = WRITE_STRING;
        } else if ((getActionsMask() & READ_MASK) > 0) {
            perms = READ_STRING;
        }
        
        // The raw permission name is the fallback when no class map is found for it.
        String objectName = getName();
        ClassMap clsMap = PersistenceManager
                                .getInstance()
                                    .getClassMapForPermission(objectName);
        if (clsMap != null) {
            
            objectName = PersistenceManager
                            .getPluralObjectName(clsMap.getMappedClass())
                                .getMessageString();
        }
        return new ROXMessage("pm.NO_PERMISSION", 
                              new Object[] {perms, objectName});
    }

    
    /**
     * Equal only when the superclass agrees and the masks match, so "read" and "read,write" on the
     * same name differ.
     */
    public boolean equals(Object obj) {
        
        if (!super.equals(obj))
            return (false);
            
        PersistPermission other = (PersistPermission) obj;
        return (getActionsMask() == other.getActionsMask());
    }
    
        
    /**
     * Adding the mask keeps hashCode consistent with equals, which also compares masks.
     */
    public int hashCode() {
        return (super.hashCode() + getActionsMask());
    }
    
    
    /**
     * Get the actions string associated with this permission.
     * @return the actions string.
     */
    public String getActions() {
        // Built from the mask on first use and cached; the text is the normalized form, so a
        // permission built with "WRITE" returns "read,write".
        if (mActions == null)
            mActions = getActionsForMask(getActionsMask());
        return (mActions);
    }
    private String mActions = null;

    
    /**
     * Return the internal action mask used to track the permissions that
     * this {@link PersistPermission} represents.
     */
    private int getActionsMask() {
        return (mActionsMask);
    }
    private void setActionsMask(int actionsMask) {
        mActionsMask = actionsMask;
    }
    /**
     * Set once from the constructor; the values produced are 0, READ_MASK (1) or WRITE_MASK (3).
     */
    private int mActionsMask;
    

    /**
     * Scans from the last character backwards, matching "read" or "write" in any letter case, each
     * with optional surrounding whitespace and separated by single commas, and ORs their masks.
     * Example "read, write": "write" matches first giving 3, skipping the space reaches the comma,
     * then "read" ORs in 1, leaving 3.
     */
    private static int getMaskForActions(String actions) { 
        int i;

        int mask = 0;

        if (actions == null)
            throw invalidActions(actions);
        
        char[] chars = actions.toCharArray();
        
        // count from the end to the beginning
        i = chars.length-1;
        // An empty string has no characters to scan and is rejected.
        if (i < 0)
            throw invalidActions(actions);

        // Each pass consumes one action and the separator before it; the loop exits only when the
        // start of the string is passed right after an action.
        for (;;) { 
            // skip whitespace
            while (i >= 0 && isWhitespace(chars[i]))
                i--;
            int matchLength;

            // check off "read" or "write"
            if ((i >= 3) && 
                (chars[i-3] == 'r' || chars[i-3] == 'R') &&
                (chars[i-2] == 'e' || chars[i-2] == 'E') &&
                (chars[i-1] == 'a' || chars[i-1] == 'A') &&
                (chars[i]   == 'd' || chars[i]   == 'D')) 
            {
                matchLength = 4;
                mask |= READ_MASK;
            } else if ((i >= 4) && 
                       (chars[i-4] == 'w' || chars[i-4] == 'W') &&
                       (chars[i-3] == 'r' || chars[i-3] == 'R') &&
                       (chars[i-2] == 'i' || chars[i-2] == 'I') &&
                       (chars[i-1] == 't' || chars[i-1] == 'T') &&
                       (chars[i]   == 'e' || chars[i]   == 'E')) 
            {
                matchLength = 5;
                mask |= WRITE_MASK;
            } else { 
                // Anything other than one of the two words at this position, such as a
                // whitespace-only string, a trailing comma or an unknown word, is rejected.
                throw invalidActions(actions);
            }

            // point i at the location right before the specified action
            i -= matchLength;

            // skip whitespace before specified action
            while (i >= 0 && isWhitespace(chars[i]))
                i--;

            // Reaching the start right after an action means the whole string was consumed.
            if (i < 0) {
                break;
            } else if (chars[i] != ',') { 
                throw invalidActions(actions);
            } else {
                // Stepping past the comma demands another action before it, so a leading comma as
                // in ",read" fails on the next pass.
                i--;
            }    
        }
        return (mask);
    }
    

    /**
     * Returns rather than throws, so callers write "throw invalidActions(...)" and the compiler
     * sees the branch end.
     */
    private static IllegalArgumentException invalidActions(String actions) {
        return (new IllegalArgumentException(
                    "invalid permission actions: " + actions));
    }

    
    /**
     * Only these five characters count as separators, a narrower set than Character.isWhitespace.
     */
    private static boolean isWhitespace(char c) {
        return (c == ' ' || c == '\r' || c == '\n' || c == '\f' || c == '\t');
    }
    
    
    /**
     * Renders the mask read first: 1 gives "read", 3 gives "read,write" because the write mask
     * contains the read bit, and 0 gives an empty string.
     */
    private static String getActionsForMask(int mask) {
        
        StringBuffer sb = new StringBuffer();
        boolean comma = false;

        if ((mask & READ_MASK) == READ_MASK) {
            comma = true;
            sb.append(READ_STRING);
        }

        if ((mask & WRITE_MASK) == WRITE_MASK) {
            if (comma) sb.append(',');
            else comma = true;
            sb.append(WRITE_STRING);
        }
        
        return (sb.toString());
    }

    
    /**
     * Returns an empty collection whose implies() resolves "*" and "prefix.*" grants against a
     * requested name.
     */
    public PermissionCollection newPermissionCollection() {
        return new Collection();
    }

    
    /**
     * Holds one merged ActionMask per permission name in a Hashtable; a second permission for a
     * name ORs its mask into the existing entry instead of being stored separately.
     */
    private static class Collection extends PermissionCollection {
        
        /**
         * Field initializers run before this body, so mAllObjectActionMask is already set; storing
         * it under "*" makes a "*" grant merge into the object implies() checks first.
         */
        public Collection() {
            mActionMasks = new Hashtable(11);
            
            // put the global action mask in the action masks collection
            // so that it can be used in implies() calculations.
            mActionMasks.put(mAllObjectActionMask.getName(), 
                             mAllObjectActionMask); 
        }
        
        
        /**
         * Rejects other permission types and additions once the collection is read-only, each with
         * a localized message.
         */
        public void add(Permission permission) {
            
            if (!(permission instanceof PersistPermission))
                throw new IllegalArgumentException(
                               (new ROXMessage("pm.permission.INVALID_PERMISSION", 
                                               new String[] 
                                                   {permission.toString()}))
                               .getMessageString());
            
            if (isReadOnly())
                throw new SecurityException(
                               (new ROXMessage("pm.permission.READONLY_PERMISSIONGROUP"))
                               .getMessageString());
           
            PersistPermission pp = (PersistPermission) permission;
            String name = pp.getName();
            ActionMask mask = (ActionMask) mActionMasks.get(name);
            
            if (mask == null) {
                mask = new ActionMask(name);
                mActionMasks.put(name, mask);
            }
            
            // Merging only widens access: adding "read" after "write" for the same name leaves the
            // mask at 3.
            mask.mergeMask(pp.getActionsMask());
        }
        
        
        // a class to represent the merged actions permitted for a given
        // persistent object property name.
        private static class ActionMask {
            
            public ActionMask(String name) {
                setName(name);
            }
            
            
            public String getName() { 
                return (mName);
            }
            
            
            private void setName(String name) {
                mName = name;
            }
            
            
            public int getMask() { 
                return (mMask);
            }
            
            
            /**
             * Dropping the cached permission makes toPermission rebuild it with the widened
             * actions.
             */
            public void mergeMask(int mask) {
                mMask |= mask;
                mPermission = null;
            }

            
            public boolean implies(int mask) { 
                return ((mMask & mask) == mask); 
            }


            /**
             * Returns null while the mask is 0, as for the "*" entry before any "*" grant, which
             * lets elements() skip it.
             */
            public Permission toPermission() {
                if (mPermission == null) {
                    int mask = getMask();
                    if (mask != 0) {
                        String actions = getActionsForMask(mask);
                        mPermission = new PersistPermission(getName(), 
                                                            actions);
                    }
                }
                
                return (mPermission);
            }
            
            
            private PersistPermission mPermission = null;
            private int mMask = 0;
            private String mName;
        }
        
        
        /**
         * Example for "a.b.c" with mask 1: checks "*", then "a.b.c", then "a.b.*", then "a.*",
         * returning true at the first entry whose mask contains 1.
         */
        public boolean implies(Permission p) {
            
            if (!(p instanceof PersistPermission))
                return (false);
            
            PersistPermission pp = (PersistPermission) p;
            
            // check to see if we have a mask which applies to any object
            // and permits the specified mask.
            int mask = pp.getActionsMask();
            if (mAllObjectActionMask.implies(mask))
                return (true);
            
            // get the end of the name to start searching on.
            String path = pp.getName();
            
            // first check for an exact name match
            ActionMask am = (ActionMask) mActionMasks.get(path);
            if (am != null) {
                if (am.implies(mask))
                    return (true);
            }
            
            // check for wildcard paths
            int last;
            // offset bounds each lastIndexOf search so each pass finds the dot before the one used
            // last.
            int offset = path.length() - 1;
            
            while ((last = path.lastIndexOf(".", offset)) != -1) {
                
                // Only the text up to the dot is kept, so earlier dots stay at the same indexes
                // and later passes still find them.
                path = path.substring(0, last+1) + "*";
                
                am = (ActionMask) mActionMasks.get(path);
                if (am != null) {
                    if (am.implies(mask))
                        return (true);
                }
                
                // When the dot used was at index 0, offset becomes -1, lastIndexOf returns -1 and
                // the loop ends; a name with no dot never enters it.
                offset = last - 1;
            }
            
            return (false);
        }

        
        /**
         * Yields one PersistPermission per name with a non-zero mask, rebuilt from the merged mask
         * rather than the objects originally added.
         */
        public Enumeration elements() {
            
            // the enumeration returned needs to be wrapped as our internal
            // enumeration over masks will not be returning permissions
            final Enumeration enumeration = mActionMasks.elements();                
            return (new Enumeration() { 
                Permission mNext = null;
            
                public boolean hasMoreElements() {
                    // Loops because toPermission returns null for an empty mask; such entries are
                    // skipped instead of ending the enumeration.
                    while (mNext == null) {
                        
                        if (!enumeration.hasMoreElements())
                            return (false);
                    
                        ActionMask nextMask = 
                                        (ActionMask) enumeration.nextElement();
                
                        // this will cause mNext to be set to null if there are
                        // no actions in the mask.
                        mNext = nextMask.toPermission();
                    }
                    
                    return (true);
                }
                
                
                // Fills mNext through hasMoreElements, so nextElement works without a prior
                // hasMoreElements call.
                public Object nextElement() {
                    
                    if (!hasMoreElements())
                        throw new NoSuchElementException();
                    
                    Permission result = mNext;
                    // Clearing mNext makes the next hasMoreElements call advance to a new entry.
                    mNext = null;
                    
                    return (result);
                }
            });
        }
        
        
        private Hashtable mActionMasks = null;
        /**
         * Each collection creates its own "*" entry, so "*" grants in one collection do not widen
         * another.
         */
        private ActionMask mAllObjectActionMask = new ActionMask("*");
    }

    
    /**
     * The "read" action string.
     */
    public static final String READ_STRING = "read";
    
    
    /**
     * The "write" action string.
     */
    public static final String WRITE_STRING = "write";
    
    
    /**
     * The "none" action mask value.
     */
    private static final int NONE_MASK = 0;
    
    
    /**
     * The "read" action mask value.
     */
    private static final int READ_MASK = 1;
    
    
    /**
     * The "write" action mask value.
     */
    private static final int WRITE_MASK = 3;    
}
