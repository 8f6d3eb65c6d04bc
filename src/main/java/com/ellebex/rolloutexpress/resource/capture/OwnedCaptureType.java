package com.ellebex.rolloutexpress.resource.capture;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

/**
 * This enum represents the type of capture an OwnedCapture object has.
 */
public class OwnedCaptureType extends com.ellebex.util.enum_.Enum
{
  /**
   * This must stay above the constants. Static fields initialize in textual order, and the
   * constructor passes FACTORY, which would still be null if declared later.
   */
  public static final Factory FACTORY = new Factory();
  
  private OwnedCaptureType(String stringValue)
  {
    // Snapshot files store toString() of the type and read it back through FACTORY.get(String), so
    // these value strings must not change.
    super(stringValue, FACTORY);
  }

  /**
   * An enum of type file contents, which will hold data returned from a FileCapture object.
   */
  public static final OwnedCaptureType FILE_CONTENTS = new OwnedCaptureType("fileContents");

  /**
   * An enum of type directory listing, which will hold data returned from a DirectoryCapture object.
   */
  public static final OwnedCaptureType DIR_LISTING = new OwnedCaptureType("dirListing");

  /**
   * An enum of type linkValue, which will hold data returned from a LinkCapture object.
   */
  public static final OwnedCaptureType LINK_VALUE = new OwnedCaptureType("linkValue");
  
  public static class Factory extends EnumFactory
  {
    private Factory()
    {
    }

    public OwnedCaptureType get(String value) throws NoSuchEnumException
    {
      return (OwnedCaptureType)getEnum(value);
    }
    
    public OwnedCaptureType get(int value) throws NoSuchEnumException
    {
      return (OwnedCaptureType)getEnum(value);
    }
    
    /**
     * Typed template for getAllEnums; the cast in getAll relies on the result having this array
     * type.
     */
    private static final OwnedCaptureType[] EMPTY_ARR = new OwnedCaptureType[0];
    
    public OwnedCaptureType[] getAll()
    {
      return (OwnedCaptureType[])getAllEnums(EMPTY_ARR);
    }
  }

  private OwnedCaptureType()
  {
    // Prevent external instantiation.
  }
}
