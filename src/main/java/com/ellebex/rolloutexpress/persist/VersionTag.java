package com.ellebex.rolloutexpress.persist;

/**
 * this class represents the custom version tag associated with 
 * a version of an object.  the tag is used by clients 
 * to label certain versions of an object for easy retrieval.
 */
public class VersionTag
{
    private String mTag;

    public VersionTag() 
    {
    }

    public VersionTag(String inTag)
    {
        setAsString(inTag);
    }

    String getAsString()
    {
        return mTag;
    }

    void setAsString(String inTag)
    {
        mTag = inTag;
    }

    /**
     * This takes a VersionTag, not an Object, so hash-based collections still compare tags by
     * identity. A null argument or a null tag throws NullPointerException.
     */
    boolean equals(VersionTag inTag)
    {
        return inTag.getAsString().equals(getAsString());
    }
}
