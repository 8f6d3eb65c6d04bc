package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * Describes problem encountered looking up an installed component.
 *
 */
public class PEXComponentLookupException extends PlanExecutionException
{
  private String mCompName;
  private String mHostName;

  /**
   * The names are stored as fields as well as message arguments, so callers can read them without
   * parsing the message.
   */
  public PEXComponentLookupException(String inCompName, String inHostName, Throwable inNested)
  {
    super(new ROXMessage("pe.COMPONENT_LOOKUP_FAILED", inCompName, inHostName), inNested);
    mCompName = inCompName;
    mHostName = inHostName;
  }

        /**
         * Returns the component name of the component that wasn't found.
         */
  public String getCompName()
  {
    return mCompName;
  }


        /**
         * Returns the name of the host that the component was checked on.
         */
  public String getHostName()
  {
    return mHostName;
  }


}
