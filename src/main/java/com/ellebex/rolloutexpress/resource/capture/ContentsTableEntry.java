package com.ellebex.rolloutexpress.resource.capture;

import com.ellebex.util.ObjectUtil;

/**
 * Holds a single piece of information for a table row in the Contents Table.
 */
public class ContentsTableEntry
{
  /**
   * The "entryName" for a row of information inside a ContentsTableEntry.
   */
  private String mEntryName;

  /**
   * The type of OwnedCapture holder for a row of information inside a ContentsTableEntry.
   */
  private OwnedCaptureType mOwnedCaptureType;

  /**
   * The "displayName" for a row of information inside a ContentsTableEntry.
   */
  private String mDisplayName;

  /**
   * Constructs a new <code>ContentTableEntry</code> for the given name
   * and type.
   * Also sets mDisplayName to <code>null</code>.
   *
   * @param	inEntryName   The name for the entry in the OwnedCapture table.
   * @param	inOwnedCaptureType The type of OwnedCapture.
   */
  public ContentsTableEntry(String inEntryName, OwnedCaptureType inOwnedCaptureType)
  {
    // A null display name is written to the snapshot file as null and read back as null.
    this(inEntryName, inOwnedCaptureType, null);
  }

  /**
   * Constructs a new <code>ContentTableEntry</code> for the given name,
   * type, and optional display name.
   *
   * @param	inEntryName   The name for the entry in the OwnedCapture table.
   * @param	inOwnedCaptureType The type of OwnedCapture.
   * @param	inDisplayName  The displayName of this entry.  May be <code>null</code>.
   */
  public ContentsTableEntry(String inEntryName, OwnedCaptureType inOwnedCaptureType,
                            String inDisplayName)
  {
    // Nothing is checked here; a null entry name only fails later, in equals or when the entry is
    // written.
    mEntryName = inEntryName;
    mOwnedCaptureType = inOwnedCaptureType;
    mDisplayName = inDisplayName;
  }

  /**
   * Returns <code>mEntryName</code> of this <code>ContentsTableEntry</code>.
   *
   * @return	the mEntryName field for this entry.
   */
  public String getEntryName()
  {
    return mEntryName;
  }

  /**
   * Returns <code>mOwnedCaptureType</code> of this <code>ContentsTableEntry</code>.
   *
   * @return	the mOwnedCaptureType field for this entry.
   */
  public OwnedCaptureType getOwnedCaptureType()
  {
    return mOwnedCaptureType;
  }

  /**
   * Returns <code>mDisplayName</code> of this <code>ContentsTableEntry</code>.
   *
   * @return	the mDisplayName field for this entry.
   */
  public String getDisplayName()
  {
    return mDisplayName;
  }

  /**
   * Compares two entries to see if they are equal.
   *
   * @param	inOther we are comparing to.
   *
   * @return	<code>true</code>if they are equal and <code>false</code> if not.
   */
  public boolean equals(ContentsTableEntry inOther)
  {
    // This overloads rather than overrides Object.equals, so collections and equals(Object)
    // callers still compare entries by identity. mEntryName must be non-null here, and the capture
    // type is compared by reference, which relies on each OwnedCaptureType value existing once.
    return (mEntryName.equals(inOther.mEntryName)
        && mOwnedCaptureType == inOther.mOwnedCaptureType
        && ObjectUtil.equals(mDisplayName, inOther.mDisplayName));
  }
}
