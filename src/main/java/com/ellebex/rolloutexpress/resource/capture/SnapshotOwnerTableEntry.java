/*
 * Holds one row of a snapshot owner table: the entry name, the installed component and snapshot
 * the row belongs to, the owned capture's ID and type, and its size in bytes. All six values are
 * set only by the constructor and read back through getters. Two rows are equal when all six
 * values match.
 */
package com.ellebex.rolloutexpress.resource.capture;

import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.SnapshotID;

public class SnapshotOwnerTableEntry {

  private String mEntryName;
  private InstalledComponentID mInstalledComponentID;
  private SnapshotID mSnapshotID;
  private OwnedCaptureID mOwnedCaptureID;
  private OwnedCaptureType mOwnedCaptureType;
  /**
   * Size of the owned capture in bytes; equals compares it exactly.
   */
  private long mByteCount;

  public SnapshotOwnerTableEntry(String inEntryName,
                                 InstalledComponentID inInstalledComponentID,
                                 SnapshotID inSnapshotID,
                                 OwnedCaptureID inOwnedCaptureID,
                                 OwnedCaptureType inOwnedCaptureType,
                                 long inByteCount) {
    mEntryName = inEntryName;
    mInstalledComponentID = inInstalledComponentID;
    mSnapshotID = inSnapshotID;
    mOwnedCaptureID = inOwnedCaptureID;
    mOwnedCaptureType = inOwnedCaptureType;
    mByteCount = inByteCount;
  }

  public String getEntryName() { return mEntryName; }
  public InstalledComponentID getInstalledComponentID() { return mInstalledComponentID; }
  public SnapshotID getSnapshotID() { return mSnapshotID; }
  public OwnedCaptureID getOwnedCaptureID() { return mOwnedCaptureID; }
  public OwnedCaptureType getOwnedCaptureType() { return mOwnedCaptureType; }
  public long getByteCount() { return mByteCount; }

  /**
   * The object fields are compared with their own equals, so a row whose object fields are null
   * throws NullPointerException when it is the receiver. Any type that is not a
   * SnapshotOwnerTableEntry gives false.
   */
  public boolean equals(Object inOther) {
    if(inOther == null || !(inOther instanceof SnapshotOwnerTableEntry)) {
      return false;
    } else {
      SnapshotOwnerTableEntry theOtherEntry = (SnapshotOwnerTableEntry) inOther;

      return mEntryName.equals(theOtherEntry.mEntryName) &&
        mInstalledComponentID.equals(theOtherEntry.mInstalledComponentID) &&
        mSnapshotID.equals(theOtherEntry.mSnapshotID) &&
        mOwnedCaptureID.equals(theOtherEntry.mOwnedCaptureID) &&
        mOwnedCaptureType.equals(theOtherEntry.mOwnedCaptureType) &&
        mByteCount == theOtherEntry.mByteCount;
    }
  }

}
