/*
 * Abstract base for one host-search criterion: an attribute name supplied by the subclass, a
 * comparison type, and a glob pattern for the value. create picks the subclass from the attribute
 * name. Subclasses turn the criterion into a SQL condition through getConditional and test a Host
 * in memory through matches; both can rely on getComparisonValuePattern, which applies the
 * comparison type to the pattern. saveMS stores a data copy linked to a host search, so this
 * object keeps no search ID.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.util.regex.GlobPattern;
import com.ellebex.util.regex.RegExSyntaxException;

/**
 * A single comparison expression referencing a host attribute.
 *
 */
public abstract class AttributeCriteria
    extends PersistentBean
    implements RPCSerializable, Cloneable {
    ////
    //  Constants

    public static final String ATTR_NAME = "sys.hostName";
    public static final String ATTR_DESCRIPTION = "sys.description";
    public static final String ATTR_HOST_TYPE = "sys.hostType";
    public static final String ATTR_IP_ADDRESS = "sys.ipAddress";
    public static final String ATTR_PARENT = "sys.parent";
    public static final String ATTR_OS_NAME = "sys.OS";
    public static final String ATTR_OS_VERSION = "sys.OSVersion";
    public static final String ATTR_OS_ARCH = "sys.OSArch";

    ////
    //  Object data

    private ComparisonType mComparisonType;

    /**
     * Never null once set, because setValuePattern rejects null.
     */
    private GlobPattern mValuePattern;

    /**
     * Set only on the copy that saveMS persists; the caller's object is left unchanged.
     */
    private HostSearchID mHostSearchID;

    ////
    //  Object implementation

    /**
     * Creates a new uninitialized instance for internal use only.
     */
    AttributeCriteria() {
        // Do nothing.
    }

    /**
     * Creates a new initialized instance for internal use only.
     */
    AttributeCriteria(ComparisonType compType, GlobPattern valuePattern) {
        // Both setters throw NullPointerException on null, so this constructor needs both
        // arguments.
        setComparisonType(compType);
        setValuePattern(valuePattern);
    }

    /**
     * Names are compared exactly and case-sensitively. Any other name, including "sys.os" for
     * "sys.OS", becomes a VarCriteria that keeps the given name. A null attributeName throws
     * NullPointerException.
     */
    public static AttributeCriteria create(String attributeName,
                                           ComparisonType compType,
                                           GlobPattern valuePattern) {
        if (attributeName.equals(ATTR_NAME)) {
            return new NameCriteria(compType, valuePattern);

        } else if (attributeName.equals(ATTR_DESCRIPTION)) {
            return new DescriptionCriteria(compType, valuePattern);

        } else if (attributeName.equals(ATTR_HOST_TYPE)) {
            return new HostTypeCriteria(compType, valuePattern);

        } else if (attributeName.equals(ATTR_IP_ADDRESS)) {
            return new IPAddressCriteria(compType, valuePattern);

        } else if (attributeName.equals(ATTR_PARENT)) {
            return new ParentCriteria(compType, valuePattern);
        } else if (attributeName.equals(ATTR_OS_NAME)) {
            return new OSNameCriteria(compType, valuePattern);

        } else if (attributeName.equals(ATTR_OS_VERSION)) {
            return new OSVersionCriteria(compType, valuePattern);

        } else if (attributeName.equals(ATTR_OS_ARCH)) {
            return new OSArchCriteria(compType, valuePattern);

        } else {
            // variable criteria
            return new VarCriteria(attributeName, compType, valuePattern);
        }
    }


    /**
     * Returns the attribute name for this criteria.
     */
    public abstract String getAttributeName();

    /**
     * Returns the type of comparison used in this criteria.
     */
    public ComparisonType getComparisonType() {
        return mComparisonType;
    }

    /**
     * Changes the type of comparison used in this criteria.
     */
    public void setComparisonType(ComparisonType comparisonType) {
        if (comparisonType == null) {
            throw new NullPointerException();
        }
        mComparisonType = comparisonType;
    }

    /**
     * Returns the value glob pattern used in this criteria.
     */
    public GlobPattern getValuePattern() {
        return mValuePattern;
    }

    /**
     * Changes the value glob pattern used in this criteria.
     */
    public void setValuePattern(GlobPattern valuePattern) {
        if (valuePattern == null) {
            throw new NullPointerException();
        }
        mValuePattern = valuePattern;
    }

    /**
     * Converts between the glob and its string form: parsing on set, toString on get.
     */
    private void setValuePatternString(String pat) {
        setValuePattern(GlobPattern.create(pat));
    }


    private String getValuePatternString() {
        return getValuePattern().toString();
    }


    /**
     * EQUALS returns the pattern unchanged. Any other type is treated as contains and wrapped in
     * stars, e.g. "web" becomes "*web*", so it matches anywhere in the value.
     */
    GlobPattern getComparisonValuePattern() {
        if (ComparisonType.EQUALS.equals(getComparisonType())) {
            return getValuePattern();
        } else {
            // contains
            return GlobPattern.create("*" + getValuePattern() + "*");
        }
    }


    /**
     * SQL pattern form of the comparison pattern, so SQL and in-memory matching use the same rule.
     */
    private String getComparisonValuePatternSQL() {
        return getComparisonValuePattern().toSQLPattern();
    }


    /**
     * The SQL pattern is always derived from the comparison type and the value pattern, so an
     * incoming value is ignored.
     */
    private void setComparisonValuePatternSQL(String sql) {
        // do nothing
    }


    abstract ConditionalExpression getConditional(HostSQLOps hostTable);

    abstract boolean matches(Host h);


    /**
     * The value is lowercased before the regex match, and a pattern that fails to compile counts
     * as no match. A null value throws NullPointerException.
     */
    boolean matches(String value) {
        try {
            value = value.toLowerCase();

            return getComparisonValuePattern().toRegEx().match(value);
        } catch (RegExSyntaxException e) {
            return false;
        }
    }


    public String toString() {
        return toStringBuffer(new StringBuffer()).toString();
    }


    /**
     * Produces text such as: sys.hostName equals "web*".
     */
    public StringBuffer toStringBuffer(StringBuffer buf) {
        buf.append(getAttributeName());
        buf.append(" ");
        buf.append(getComparisonType());
        buf.append(" ");
        quote(buf, getValuePattern().toString());
        return buf;
    }


    /**
     * Wraps str in double quotes and escapes embedded quotes and backslashes with a backslash,
     * e.g. a"b becomes "a\"b".
     */
    private void quote(StringBuffer buf, String str) {
        buf.append("\"");
        int len = str.length();
        for (int i = 0; i < len; ++i) {
            char ch = str.charAt(i);
            switch (ch) {
            case '"':
                buf.append("\\\"");
                break;
            case '\\':
                buf.append("\\\\");
                break;
            default:
                buf.append(ch);
                break;
            }
        }
        buf.append("\"");
    }


    /**
     * Test for equality. Two criteria specifications are considered
     * to be equal if they have the same attribute, comparison type,
     * and value pattern.
     * @param other the other criteria specification to test for equality.
     */
    public boolean equals(Object other) {
        if (other == this) {
            return true;

        } else if (other != null && other instanceof AttributeCriteria) {
            AttributeCriteria otherCriteria = (AttributeCriteria) other;
            // Compares by attribute name, not class, so any two criteria with the same name,
            // comparison type and pattern are equal.
            return
                getAttributeName().equals(otherCriteria.getAttributeName())
                && getComparisonType().equals(otherCriteria.getComparisonType())
                && getValuePattern().equals(otherCriteria.getValuePattern());

        } else {
            return false;
        }
    }


    /**
     * Calculate a hash code value for this object.
     */
    public int hashCode() {
        // Sums the hashes of the same three values equals compares, so equal criteria get equal
        // hash codes.
        return
            getAttributeName().hashCode()
            + getComparisonType().hashCode()
            + getValuePattern().hashCode();
    }


    /**
     * Returns a shallow copy of this object.
     */
    public Object clone() {
        // Shallow: the clone shares the GlobPattern, ComparisonType and search ID objects with
        // this one.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }


    /**
     * Uses the PersistentBean data clone; the cast assumes it returns an AttributeCriteria.
     */
    private AttributeCriteria getDataClone() {
        try {
            return (AttributeCriteria) super.getObjectDataClone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }


    void saveMS(HostSearchID hostSearchID)
        throws PersistenceManagerException {

        // Works on a copy, so setting the search ID does not change this object; the copy is saved
        // with a null PersistContext.
        AttributeCriteria copy = getDataClone();
        copy.setHostSearchID(hostSearchID);
        copy.saveMS((PersistContext) null);
    }


    HostSearchID getHostSearchID() {
        return mHostSearchID;
    }


    private void setHostSearchID(HostSearchID hostSearchID) {
        mHostSearchID = hostSearchID;
    }



}
