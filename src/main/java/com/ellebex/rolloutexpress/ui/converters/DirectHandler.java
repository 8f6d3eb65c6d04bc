/*
 * Looks up converters only in the repository, through the base class's search method.
 */
package com.ellebex.rolloutexpress.ui.converters;

//===========================================================================
/**
 * Finds converters only among those already in the repository.
 *
 */
public class DirectHandler
    extends RepositoryHandlerBase
{
    //======================================================================
    // CONSTRUCTORS
    //======================================================================

    public DirectHandler() {
        super();
    }


    //======================================================================
    // PUBLIC METHODS
    //======================================================================

    protected ConverterWrapper find(Class srcClass, Class dstClass){
        // Returns search's result unchanged and never builds a new converter, so a pair that is
        // not already in the repository gives whatever search returns for a miss.
        return search(srcClass, dstClass);
    }

}
