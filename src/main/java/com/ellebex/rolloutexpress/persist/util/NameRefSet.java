package com.ellebex.rolloutexpress.persist.util;

import com.ellebex.util.ObjectUtil;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Set of distinct (name, path) pairs; two sets are equal when they hold the same pairs, whatever
 * order they were added in.
 */
public class NameRefSet
{
	private HashSet mNameRefs = new HashSet();


    /**
     * Add a name reference to set.  It is allowable to add root directories,
     * filenames, and file wildcards.  Directory names will come WITHOUT a
     * trailing '/', so the persistence package should append one when storing 
     * the name reference (after checking for root path). The roo path can be 
     * indicated with a null value, it will be converted to a '/'.  
     * @param name Name of referenced object.
     * @param path Path of referenced object.
	 */
	public void addNameRef(String name, String path)
	{

        // The pair constructor normalizes the path first, so "lib" and "lib/" end up as one entry,
        // and a null path becomes "/".
        NameRefPair nrp = new NameRefPair(name, path);
		// duplicates are prevented...no need to create a new one.
		if ( mNameRefs.contains(nrp) )
		    return;

		if ( nrp == null )
		    throw new NullPointerException();
		else
    		mNameRefs.add(nrp);
	}


	public int size()
	{
		return mNameRefs.size();
	}


	public void clear()
	{
		if ( !mNameRefs.isEmpty() )
		    mNameRefs.clear();
	}


    public Iterator iterator()
	{
	    return mNameRefs.iterator();
	}


	public boolean equals( Object o )
	{
		if ( o == null )
		    return false;
		if ( !(o instanceof NameRefSet) )
		    return false;
		return mNameRefs.equals( ((NameRefSet)o).mNameRefs );
	}


    public int hashCode()
	{
		return mNameRefs.hashCode();
	}


    /**
     * A name and path pair. After construction the path always ends with '/': "etc" is stored as
     * "etc/" and null as "/".
     */
    public class NameRefPair
    {
        private String mName;
        private String mPath;

        public NameRefPair(String name, String path)
        {
            mName = name;
            if ( path == null )
                mPath = "/";
            else
            {
                mPath = path;
                if ( !mPath.endsWith("/") )
                    mPath = mPath + "/";
            }
        }
        
        public String getName()
        {
            return mName;
        }

        public String getPath()
        {
            return mPath;
        }

        /**
         * Compares name and path, the same two fields hashCode combines, so set lookups stay
         * consistent.
         */
        public boolean equals(Object o)
        {
    		if ( o == null )
    		    return false;
    		if ( !(o instanceof NameRefPair) )
    		    return false;
    		return ( ObjectUtil.equals(this.getName(), 
    		                           ((NameRefPair)o).getName()) &&
    		         ObjectUtil.equals(this.getPath(), 
    		                           ((NameRefPair)o).getPath()) );
        }

    	public int hashCode()
    	{
    	    int h = getName().hashCode();
    		h += ( (getPath() == null) ? 0 : getPath().hashCode() );
    		return h;
    	}
    }
}
