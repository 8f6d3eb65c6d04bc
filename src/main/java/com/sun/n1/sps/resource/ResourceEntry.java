package com.sun.n1.sps.resource;

/**
 * Instances are obtained from a ResourceManifest's getEntry or its entry iterator.
 */
public interface ResourceEntry
{
	/**
	 * Returns the path of this resource entry relative to its resource manifest, using
	 * forward slashes as separators.
	 * 
	 * @return the entry's path
	 */
	public String getRelPathWFwdSlashes();
}
