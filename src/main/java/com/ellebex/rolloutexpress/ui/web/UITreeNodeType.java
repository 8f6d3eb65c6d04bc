package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

/**
 * The different types of tree nodes a node can represent.
  */

public class UITreeNodeType extends com.ellebex.util.enum_.Enum {
    // static and final members

    /** Factory which specifies the current allowed values for this enum
        class. */
    public final static Factory FACTORY = new Factory();

    // end static and final members

    //Enum values
    public static final UITreeNodeType LEAF = new UITreeNodeType("leaf");
    public static final UITreeNodeType BRANCH_CLOSED = new UITreeNodeType("branchClosed");
    public static final UITreeNodeType BRANCH_OPEN = new UITreeNodeType("branchOpen");
    public static final UITreeNodeType BRANCH_EMPTY = new UITreeNodeType("branchEmpty");

    private UITreeNodeType() {
    }

    /**
     * Each value registers with FACTORY here, so FACTORY must stay declared above the values.
     * Static fields initialize in textual order, and below them it would still be null.
     */
    private UITreeNodeType(String inName) {
        super(inName, FACTORY);
    }

    /**
    * Used to build a list of enums for a given class.
    */
    public static class Factory extends EnumFactory {
        /** Prevent outside construction. */
        private Factory() {
        }

        /**
         * Looks up by the name given to the constructor, such as "branchOpen". Unknown names throw
         * NoSuchEnumException.
         */
        public UITreeNodeType get(String inName) throws NoSuchEnumException {
            return (UITreeNodeType)getEnum(inName);
        }

        public UITreeNodeType get(int inVal) throws NoSuchEnumException {
            return (UITreeNodeType)getEnum(inVal);
        }

        // gives getAllEnums the array type to return
        private static final UITreeNodeType[] EMPTY_ARR = new UITreeNodeType[0];

        /**
         * EMPTY_ARR only supplies the array type for getAllEnums.
         */
        public UITreeNodeType[] getAll() {
            return (UITreeNodeType[])getAllEnums(EMPTY_ARR);
        }
    }
}
