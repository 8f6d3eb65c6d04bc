/*
 * Splits the trimmed input with a String2StringArray, using its default delimiters, and converts
 * each piece through String2StepDescriptionContainer.convert. The results come back in input
 * order. The first piece that fails to parse throws, which ends the whole conversion, and no
 * partial array is returned.
 */
package com.ellebex.rolloutexpress.ui.executor.converters;

import com.ellebex.rolloutexpress.executor.StepDescriptionContainer;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.String2StringArray;
import com.ellebex.util.logger.Logger;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Converts a String to an array of StepDescriptionContainers.
 * The string is split into a list of step descriptions and
 * each one is converted and added to the array.
 *
 */

public class String2StepDescriptionContainerArray implements Converter 
{
  
  public static StepDescriptionContainer[] convert(String str)
    throws PersistenceManagerException, ParseException, RPCException
  {
    ArrayList stepDescContainerArrayList = new ArrayList();
    str = str.trim();
    String2StringArray s2sa = new String2StringArray();
    String labelArray[] = s2sa.convert(str);
    if(Logger.isDebugEnabled(String2StepDescriptionContainerArray.class.getName()))
    {
      Logger.debug("Got ID count :" + labelArray.length, String2StepDescriptionContainerArray.class.getName());
    }

    for(int i=0; i<labelArray.length; i++)
    {
      // Each piece may be either a label form starting with "L:" or a step ID.
      StepDescriptionContainer sdc = String2StepDescriptionContainer.convert(labelArray[i]);
      stepDescContainerArrayList.add(sdc);
    }
    // The zero-length typed array makes toArray return a StepDescriptionContainer[], so the cast
    // holds.
    return (StepDescriptionContainer[])stepDescContainerArrayList.toArray(new StepDescriptionContainer[0]);
  }

}
