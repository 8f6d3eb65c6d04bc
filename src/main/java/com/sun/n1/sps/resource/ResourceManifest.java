package com.sun.n1.sps.resource;

import java.io.InputStream;

/**
 * A resource manifest collates a series of resource entries.  Entries are
 * addressed by paths relative to the manifest root, using forward slashes
 * as path separators.
 */
public interface ResourceManifest
{
	/**
	 * Return the resource iterator that will traverse the contents of this manifest.
	 * 
	 * @return the resource iterator
	 * @throws ResourceException 
	 */
	public ResourceEntryIterator getEntryIterator() throws ResourceException;
	
	/**
	 * Return the manifest entry with the given relative path under this manifest.  The
	 * path uses forward slashes.
	 * 
	 * @param relPathWFwdSlashes the path of the entry
	 * @return the manifest entry with the given path
	 * @throws ResourceException 
	 */
	public ResourceEntry getEntry(String relPathWFwdSlashes) throws ResourceException;
	
	/**
	 * Return the number of entries in this manifest.
	 * 
	 * @return the number of entries in this manifest
	 * @throws ResourceException 
	 */
	public long getEntryCount() throws ResourceException;
	
	/**
	 * Return the number of entries in this manifest as an int.
	 * 
	 * @return the number of entries in this manifest
	 * @throws ResourceException 
	 */
	public int getNumEntries() throws ResourceException;
	
	/**
	 * Returns an inputstream to the resource entry within this manifest.
	 * 
	 * @param resourceEntry
	 * @return an inputstream to the resource entry
	 * @throws ResourceException in the event of an error
	 */
	public InputStream getInputStream(ResourceEntry resourceEntry) throws ResourceException;
}
