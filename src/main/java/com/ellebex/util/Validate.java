package com.ellebex.util;

/**
 * Utility class to validate data.
 *
 */
public class Validate
{

	/**
	 * Maximum length supported for a short object name.
	 */
	public static final int		MAX_SHORT_NAME_LENGTH	= 32;

	/**
	 * Maximum length supported for a long object name.
	 */
	public static final int		MAX_LONG_NAME_LENGTH	= 512;

	/**
	 * Maximum length supported for all descriptions
	 */
	public static final int		MAX_DESCRIPTION_LENGTH	= 1024;
	
    //*************************************************************************
    // Public Methods
    //*************************************************************************

	/**
	 * Confirms whether the specified {@link String} is a properly formatted
	 * IP address.
	 *
	 * @param		ipAddress		to verify
	 *
	 * @return		whether address is valid
	 */
	public static boolean isValidIPAddress( 
			String ipAddress ) 
	{
		// A null address is rejected rather than throwing, so callers can pass raw input.
		if ( ipAddress == null )
		{
			return false;
		}
		
		String[] pieces = Util.splitStringNeighboringDelimitors(ipAddress, ".");
		if( pieces.length != 4 )
		{
			return false;
		}
	
		try
		{
			int x = Integer.parseInt( pieces[0] );
			if( x < 1 || x >= 256 )
			{
				return false;
			}
	
			// Every octet after the first may be 0 to 255.
			for( int i=1; i < pieces.length; i++ )
			{
				int y = Integer.parseInt( pieces[i] );
				if( y < 0 || y >= 256)
				{
					return false;
				}
			}
		}
		catch( NumberFormatException e )
		{
			// A non-numeric or empty piece makes the address invalid instead of propagating the
			// exception.
			return false;
		}
	
		return true;
	}

	/**
	 * Confirms whether the specified port number is valid (within the range 1 to 65535.)
	 * @param port port number to validate
	 * @return validity
	 */
	public static boolean isValidPort( int port )
	{
		if (port <= 0 || port > 65535)
			return (false);
		else
			return (true);
	}


	/**
	 * Confirms whether the port number is an SSH to a tunneled remote host
	 * (within the range 65536 to 131071).
	 *
	 * @param port port number to validate
	 * @return validity
	 */
	public static boolean isValidSSHPort( int port )
	{
		// Valid values run from 65536 to 131071, one full port range above the ordinary ports, so
		// isValidPort and this method never both accept the same number.
		if (port <= 65535 || port > 131071)
			return (false);
		else
			return (true);
	}


	//*************************************************************************
	// Object Name Validation Methods
	//*************************************************************************
	
    /**
     * Determines if a name is valid, given a maximum
     * length.
     * 
     * @param   name    	to test
     * @param	maxLength	of a valid name
     *
     * @return  whether name is valid
     */
    public static boolean isValidObjectName( String name,
    										 int maxLength )
    {
    	if (name == null)
    		return false;
    	// Names must hold at least one character and at most maxLength chars, counted as UTF-16
    	// units.
    	if ( name.length() == 0 || name.length() > maxLength )
            return false;

        // A name may contain digits, but may not start with one, so "1abc" and "-x" are rejected
        // while "_1abc" passes.
        if ( !isValidFirstCharForName( name.charAt( 0 ) ) )
            return false;
            
        if ( !hasValidNameChars( name ) )
            return false;

        return true;
    }
    
	/**
     * Determines whether a description is valid
     * 
     * @param   description  to test
     *
     * @return  whether description is valid
     */
    public static boolean isValidObjectDescription( 
    		String description )
    {
    	if (description == null)
    		return false;
        // Unlike names, an empty description is valid; only the upper bound applies.
        if ( description.length() > MAX_DESCRIPTION_LENGTH )
            return false;
            
        if ( !hasValidDescriptionChars( description ) )
            return false;

        return true;
    }

    /**
     * Determines whether a character is a valid first character for
     * an object name.
     * 
     * @param   ch  character to test
     *
     * @return  whether the character is valid
     */
    public static boolean isValidFirstCharForName( char ch )
    {
        // Character.isLetter also accepts non-ASCII letters.
        if ( !Character.isLetter( ch ) && ch != '_' )
            return false;
        else
            return true;
    }        


    private static boolean hasValidNameChars( String inString )
    {
        if ( inString == null )
            return false;

        for ( int i = 0; i < inString.length(); i++ )
        {
            if ( !isValidNameChar( inString.charAt( i ) ) )
                return false;
        }

        return true;
    }
    
    public static boolean hasValidDescriptionChars( String inString )
    {
        if ( inString == null )
            return false;

        for ( int i = 0; i < inString.length(); i++ )
        {
            if ( !isValidDescriptionChar( inString.charAt( i ) ) )
                return false;
        }

        return true;
    }
    
    public static boolean isValidNameChar( char ch )
    {
        // Besides letters and digits, only hyphen, underscore, period and space are allowed; tabs
        // and other whitespace are not.
        String	validchars = "-_. ";	
        if ( Character.isDigit( ch ) || Character.isLetter( ch ) )
            return true;
        else
            return validchars.indexOf( ch ) != -1;
    }
    
    /**
     * Checks if the timeout is valid. It gets converted into units,
     * and then compared with min and max valid values.
     */
    public static void assertValidTimeout( double value,
										   int units )
    {
	    // Both conversions must pass. A bad timeout is thrown rather than returned as false.
	    if ( ( TimeUtil.convert( value, units, 2 ) < 1 ) ||
			( TimeUtil.convert( value, units, 4 ) > 7 ) )
			throw PackageInfo.createBadTimeout();
    }
 
    private static boolean isValidDescriptionChar( char ch )
    {
        // Space is the only whitespace accepted, so a description containing a tab or newline is
        // invalid.
        String	validchars = "!@#$%^&*()_+-={}[]\\|:;\"`'<>,.?/~ ";
        if ( Character.isDigit( ch ) || Character.isLetter( ch ) )
            return true;
        else
            return validchars.indexOf( ch ) != -1;
    }

}
