package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.PersistentObject;
import com.ellebex.util.ObjectUtil;

/**
 * Represents a difference between two directories.
 *
 */
public class Difference extends PersistentObject implements RPCSerializable, HasObjectID {

    /** File is missing */
    public static final int DIFF_FILE_MISSING = 0;
    
    /** Directory is missing */
    public static final int DIFF_DIR_MISSING = 1;
    
    /** File sizes are different */
    public static final int DIFF_FILE_SIZE = 2;
    
    /** Component is missing */
    public static final int DIFF_COMPONENT_MISSING = 3;
    
    /** Component is missing for a path */
    public static final int DIFF_COMPONENT_MISSING_PATH = 4;
    
    /** Component version mismatch */
    public static final int DIFF_COMPONENT_VERSION_MISMATCH = 5;
    
    /** Difference (result of Unix diff) */
    public static final int DIFF_DIFF = 6;

    /** New component */
    public static final int DIFF_NEW_COMPONENT = 7;

    /** Difference (result of Windows fc) */
    public static final int DIFF_FC = 8;
    
    /** A symbolic link was missing */
    public static final int DIFF_LINK_MISSING = 9;
    
    /** The symbolic link's pointer value was different */
    public static final int DIFF_LINK_VALUE = 10;
    
    /** The true class of this difference */
    private String mTrueClass;
    
    /** The type of difference */
    private int mType;
    
    /**
     * The difference identifier.  This field is only used in some differences,
     * and can be null in others.
     */
    private String mIdentifier;
    
    /**
     * The descriptive value of the difference on the 'src' side
     * of the diff.
     */
    private String mSrcVal;

    /**
     * The descriptive value of the difference on the 'dest' side
     * of the diff.
     */
    private String mDstVal;
    
    /** The order of the difference on the 'src' side of the compare in the input */
    private int mSrcOrd;
    
    /** The order of the difference on the 'dest' side of the compare in the input */
    private int mDstOrd;
    
    /**
     * Leaves every field at its default, so the type is 0, which equals DIFF_FILE_MISSING;
     * toString then prints "File absent from source: null".
     */
    public Difference() {
    }
    
    /**
     * Arguments to define a difference.  This constructor is for simple
     * differences.
     *
     * @param type The type of difference.
     */
    public Difference(final int type, final String srcVal, final String dstVal) {
        // The identifier is null and both orders are 0.
        this(type, null, srcVal, dstVal, 0, 0);
    }

    /**
     * Arguments to define a difference.  This constructor is for order-based
     * differences.
     *
     * @param type The type of difference.
     */
    public Difference(final int type, final int srcOrder, final int dstOrder) {
        // The identifier and both values are null.
        this(type, null, null, null, srcOrder, dstOrder);
    }

    /**
     * Arguments to define a difference.
     *
     * @param type The type of difference.
     *
     * @param identifier The difference identifier.
     */
    public Difference(final int type,
                         final String identifier,
                         final String srcVal,
                         final String dstVal,
                         final int srcOrder,
                         final int dstOrder) {
        // No validation is done: any type code is accepted, and an unknown one only fails later in
        // toString.
        mType = type;
        mIdentifier = identifier;
        mSrcVal = srcVal;
        mDstVal = dstVal;
        mSrcOrd = srcOrder;
        mDstOrd = dstOrder;
    }
    
    public boolean equals(final Object o) {
        if (this == o) {
            return(true);
        } else if ((o == null) || !getClass().equals(o.getClass())) {
            // Requires the exact runtime class, so a BinaryDifference never equals a plain
            // Difference with identical fields.
            return(false);
        } else {
            Difference d = (Difference) o;
            
            if (getType() != d.getType()) {
                return(false);
            } else if (!ObjectUtil.equals(getIdentifier(), d.getIdentifier())) {
                return(false);
            } else if (!ObjectUtil.equals(getSourceVal(), d.getSourceVal())) {
                return(false);
            } else if (!ObjectUtil.equals(getDestVal(), d.getDestVal())) {
                return(false);
            } else if (getSourceOrder() != d.getSourceOrder()) {
                return(false);
            } else if (getDestOrder() != d.getDestOrder()) {
                return(false);
            } else {
                return(true);
            }
        }
    }
    
    public int hashCode() {
        // A plain sum of the fields compared in equals, so equal differences hash alike. Unequal
        // ones may collide; for example, orders 1,2 and 2,1 give the same sum.
        return(getType() +
               ObjectUtil.hashCode(getIdentifier()) +
               ObjectUtil.hashCode(getSourceVal()) +
               ObjectUtil.hashCode(getDestVal()) +
               getSourceOrder() +
               getDestOrder());
    }
    
    /**
     * @return The string representation of this difference.
     */
    public String toString() {
        // Subclass codes such as 300 to 302 and 500 reach the default here unless the subclass
        // overrides toString.
        switch(getType()) {
        case DIFF_FILE_MISSING:
            // A non-null source value decides the side; with both values null it prints the dest
            // side as "null".
            if (getSourceVal() != null) {
                // The difference is from the perspective of the source
                return("File absent from destination: " + getSourceVal());
            } else {
                // The difference is from the perspective of the destination
                return("File absent from source: " + getDestVal());
            }
        case DIFF_DIR_MISSING:
            if (getSourceVal() != null) {
                // The difference is from the perspective of the source
                return("Directory absent from destination: " + getSourceVal());
            } else {
                // The difference is from the perspective of the destination
                return("Directory absent from source: " + getDestVal());
            }
        case DIFF_FILE_SIZE:
            // This type keeps the two sizes in the order fields, not in the values.
            return("File sizes are different: " + getSourceOrder() +
                   " in source, " + getDestOrder() + " in destination");
        case DIFF_COMPONENT_MISSING:
            if (getSourceVal() != null) {
                // The difference is from the perspective of the source
                return("Component absent from destination: " + getSourceVal());
            } else {
                // The difference is from the perspective of the destination
                return("Component absent from source: " + getDestVal());
            }
        case DIFF_COMPONENT_MISSING_PATH:
            if (getSourceVal() != null) {
                // The difference is from the perspective of the source
                return("Component absent at source path in destination: " + getSourceVal());
            } else {
                // The difference is from the perspective of the destination
                return("Component absent at destination path in source: " + getDestVal());
            }
        case DIFF_COMPONENT_VERSION_MISMATCH:
            return("Component version mismatch: " +
                   getSourceVal() + " in source, " +
                   getDestVal() + " in destination");
        case DIFF_DIFF:
            // Only the source value carries the diff text; the dest value is not shown.
            return("Result of UNIX diff: " + getSourceVal());
        case DIFF_NEW_COMPONENT:
            return("Ownership changed from installed component " + getSourceVal() + " in source to " + getDestVal() + " in destination");
        case DIFF_FC:
            return("Result of Windows fc: " + getSourceVal());
        case DIFF_LINK_MISSING:
            if (getSourceVal() != null) {
                // The difference is from the perspective of the source
                return("Symbolic link absent from destination: " + getSourceVal());
            } else {
                // The difference is from the perspective of the destination
                return("Symbolic link absent from source: " + getDestVal());
            }
        case DIFF_LINK_VALUE:
            return("Symbolic links point to different files: " + getSourceVal() + " in source, " + getDestVal() + " in destination");
        default:
            throw(new IllegalArgumentException("Invalid type: " +
                                               getType()));
        }
    }
    
    public void setTrueClass(final String trueClass){
        mTrueClass = trueClass;
    }
    
    /**
     * Only set and read through these accessors; it plays no part in equals, hashCode or toString.
     */
    public String getTrueClass(){
        return(mTrueClass);
    }
    
    /**
     * Sets the type of the difference.
     */
    public void setType(final int type) {
        // Changing the type after the object is placed in a hashed collection changes its hash
        // code and equality.
        mType = type;
    }
    
    /**
     * @return The type of the difference.
     */
    public int getType() {
        return(mType);
    }
    
    /**
     * Sets the identifier of the difference.  This field is only used
     * in a few difference types.  In differences where it is not used,
     * this field will be null.
     *
     * @param identifier The identifier.
     */
    public void setIdentifier(final String identifier) {
        mIdentifier = identifier;
    }
    
    /**
     * Gets the identifier of the difference.
     *
     * @return The identifier.
     */
    public String getIdentifier() {
        return(mIdentifier);
    }
    
    /**
     * Sets the source-value of the difference.  This field is only used
     * in a few difference types.  In differences where it is not used,
     * this field will be null.
     *
     * @param val The value.
     */
    public void setSourceVal(final String val) {
        mSrcVal = val;
    }
    
    /**
     * Gets the source-value of the difference.
     *
     * @return The value.
     */
    public String getSourceVal() {
        return(mSrcVal);
    }

    /**
     * Sets the destination-value of the difference.  This field is only used
     * in a few difference types.  In differences where it is not used,
     * this field will be null.
     *
     * @param val The value.
     */
    public void setDestVal(final String val) {
        mDstVal = val;
    }
    
    /**
     * Gets the destination-value of the difference.
     *
     * @return The value.
     */
    public String getDestVal() {
        return(mDstVal);
    }

    /**
     * Sets the source-order of the difference.  This field is only used
     * in a few difference types.  In differences where it is not used,
     * this field will be zero.
     *
     * @param order The order.
     */
    public void setSourceOrder(final int order) {
        mSrcOrd = order;
    }
    
    /**
     * Gets the source-order of the difference.
     *
     * @return The order.
     */
    public int getSourceOrder() {
        return(mSrcOrd);
    }

    /**
     * Sets the destination-order of the difference.  This field is only used
     * in a few difference types.  In differences where it is not used,
     * this field will be zero.
     *
     * @param order The order.
     */
    public void setDestOrder(final int order) {
        mDstOrd = order;
    }
    
    /**
     * Gets the destination-order of the difference.
     *
     * @return The order.
     */
    public int getDestOrder() {
        return(mDstOrd);
    }

    /**
     * Gets the <code>DifferenceID</code> of this
     * <code>Difference</code>.
     *
     * @return the <code>DifferenceID</code> object identifying
     *     this <code>Difference</code>.
     *
     */
    public DifferenceID getDifferenceID() {
        // The cast throws ClassCastException if the stored object ID is not a DifferenceID.
        return((DifferenceID)getObjectID());
    }

    /**
     * Returns the same ID as getDifferenceID.
     */
    public DifferenceID getID() {
        return(getDifferenceID());
    }
}
