package com.ellebex.rolloutexpress.resource.packageformat;

import java.io.Serializable;

/**
 * Bean class containing aggregate data describing the underlying data
 * in an stream of Segments and the paths that are contained within that
 * stream.
 */
public class MetaMetaData implements Serializable {

	// Core size and count information about the whole thing...

	public String mResourceTopLevelName;  // name of resource unpacks as
	public boolean mSourceOSIsPosix;      // was packed on POSIX platform?
	public String mSourceOSName;          // name of any OS pack was created on

	public long mPackingTime;        // ms time when this resource was packed
	public long mNumSubFiles;        // total # of original files (inc.'s dirs, links, symlinks etc)
	/**
	 * Size of the biggest single subfile before compression.
	 */
	public long mLargestUncompressedSubfileSize;
	public long mDataSizeSansAnyMeta;
	public long mMetaSizeSansMetaMeta;

	// Extended MetaMeta information on a per-segment basis.

	public long mMetaMetaSize = 0L;

	/**
	 * Holds null until assigned; no constructor fills it.
	 */
	public OneSegMetaMetaData mPerSegMetaMetaDatas[];

}
