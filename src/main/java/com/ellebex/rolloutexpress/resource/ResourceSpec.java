package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.command.commandresult.FileSpec;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.resource.exception.ResourceSpecException;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;
import com.ellebex.util.Validate;

/**
 * Specification for a Resource, unique within a plugin.
 *
 */
public class ResourceSpec
  implements RPCSerializable
{
  /**
   * Pattern to check for double node separators.
   */
  private static final String sDoubleFileSeparators = "//";

  /**
   * Holds the name with universal separators. It stays null after the no-arg constructor until
   * setName runs. equals and hashCode dereference it, so a name must be set before either is used.
   */
  private String mName = null;

  /**
   * Null means the spec is not custom.
   */
  private ResourceID mCustomParentID = null;

  /**
   * This is not the real dummy ID but a temporary one, which is used to identify that
   * some object in processing so that we dont go into infinite stack loops.
   */
  private static final ResourceID sDummyParentID = new ResourceID("DummyID");


  public ResourceSpec()
  {
  }

  /**
   * Validates the name and stores it with universal path separators.
   */
  void setName(String inName)
    throws ResourceSpecException
  {
    //convert all path separators to platform independent ones.
    inName = FileSpec.convertPathSeparatorToUniversal(inName);
    // Separators are converted first, so the double-separator and trailing-separator checks apply
    // to the universal form: "a//b" and "a/" are both rejected.
    if (inName.indexOf(sDoubleFileSeparators) != -1){
      throw new ResourceSpecException("rsrc.msg0212",
                                      new Object[] {inName});
    } else if (ResourceStringUtils.endsInSeparator(inName)) {
      throw new ResourceSpecException("rsrc.msg0213",
                                      new Object[] {inName});
    } else if (inName.length() == 0) {
        throw new ResourceSpecException("rsrc.msg0214");
    }

    // The error reports only the first offending character, not the whole name.
    int theInvalidIdx = indexOfInvalidChar(inName);
    if (theInvalidIdx != -1) {
      throw new ResourceSpecException("rsrc.msg0242",
				      new Object[] {
                                        inName.substring(theInvalidIdx,  theInvalidIdx+1)
				      });
    }

    //they are universal separators
    mName =inName;
  }

  /**
   * Determines whether a string is valid or not.  Returns the index of the first
   * invalid character.
   */
  public static int indexOfInvalidChar(String inName) {
    // A null name throws rather than returning -1.
    if (inName == null) {
      throw new NullPointerException("ValidatePath must receive a non-null string");
    }
    for (int i = 0; i < inName.length(); i++) {
      char theChar = inName.charAt(i);
      // "/" is accepted alongside the valid name characters, so path names such as "a/b" pass.
      if (!Validate.isValidNameChar(theChar) &&
        theChar != "/".charAt(0)){
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the name with universal path separators.
   */
  public String getName() {
    return mName;
  }
  String getLocalName() {
    // Converted to platform separators on every call; the stored name keeps universal ones.
    return FileSpec.convertPathSeparatorToLocal(mName);
  }

  public ResourceSpec(String inName)
    throws ResourceSpecException
  {
      setName(inName);
  }

  /**
   * Creates a resource spec with the given name and custom parent resource id.
   */
  public ResourceSpec(String inName,
                      ResourceID inCustomParentID)
    throws ResourceSpecException
  {
    setName(inName);

    // The parent ID is not checked; null gives a non-custom spec.
    mCustomParentID = inCustomParentID;
  }

  public ResourceSpec makeCustomSpec(ResourceID inCustomParentID)
    throws ResourceSpecException
  {
    // Keeps the name but runs it through setName again, then sets the given parent.
    return new ResourceSpec(mName, inCustomParentID);
  }

  public ResourceID getCustomParentID()
  {
    return mCustomParentID;
  }

  void setCustomParentID(ResourceID inResourceID)
  {
    mCustomParentID = inResourceID;
  }

  /**
   * Returns the name, marked as custom when a custom parent id is set.
   */
  public String toString(){
    // For example "lib/a.jar" with a custom parent prints as "lib/a.jar (custom)".
    return mName + ((mCustomParentID != null)? " (custom)" : "");
  }

  /**
   * Compare for equality against another resource spec object.
   */
  public boolean equals(Object inObj)
  {
    if ((inObj == null) || !(inObj instanceof ResourceSpec)){
      return false;

    } else {

      ResourceSpec theOther = (ResourceSpec)inObj;

      if (!mName.equals(theOther.mName))
        return false;

      //they have to both custom null or not custom null!
      if (((mCustomParentID == null) != (theOther.mCustomParentID == null)))
        return false;

      // Both parents are non-null here, since the check above made them agree.
      if (mCustomParentID != null)
      {
        if (!mCustomParentID.equals(theOther.mCustomParentID))
          return false;
      }
    }

    return true;
  }

  /**
   * Combines the hash codes of the name and the custom parent id.
   */
  public int hashCode()
  {
    // Matches equals: a null parent adds 0, so equal specs always hash alike.
    return mName.hashCode() +(mCustomParentID == null? 0:mCustomParentID.hashCode());
    }
}
