/*
 * Holds and checks the host page's form input: name, mode, type, the list of host types and a
 * free-text list of IP addresses. validate requires a non-empty name and a raw address string,
 * splits that string on spaces and commas into ipAddresses, and reports an error if no address
 * results. getIPAddresses therefore returns the split list only after validate has run. reset
 * clears every field except mode.
 */
package com.ellebex.rolloutexpress.ui.web;

import java.util.Collection;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Form bean for the host page (a subpage of the Hosts page).
 *
 */


public final class
HostsForm extends ActionForm
    {

    
    // These are either the fields on the form displayed in the
    // jsp or helpers used in validation of them and assignents 
    // to the backing real backend bean.

    
    private String              mode = "create";
    private String              name = null;
	private String[]            ipAddresses = null;
    private String              rawIPAddresses = null;
    private String              type = null;
    private Collection          hostTypes = null;

            
    public
    HostsForm()
        {
        }
        
    //  Getters, setters for web only fields
        
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String
    getMode() {
        return( mode );
    }
 
    public void
    setMode( String mode ) {
        this.mode = mode;
    }

    /**
     * No setter exists for the address array; validate derives it from rawIPAddresses.
     */
    public String[]
    getIPAddresses() {
        return( this.ipAddresses);  
    }
    
    public String
    getRawIPAddresses() {
        return( this.rawIPAddresses );  
    }

    public void
    setRawIPAddresses( String rawIPAddresses ) {
        this.rawIPAddresses = rawIPAddresses;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    
    public Collection getHostTypes() {
        return hostTypes;
    }
    
    public void setHostTypes(Collection hostTypes) {
        this.hostTypes = hostTypes;
    }
    
    public void
    reset( ActionMapping mapping,
		   HttpServletRequest request ) {
           // mode is not cleared here, so it keeps its last value, initially "create".
           this.name = null;
		   this.ipAddresses = null;
		   this.rawIPAddresses = null;
           this.type = null;
           this.hostTypes = null;
        }


    public ActionErrors
    validate( ActionMapping mapping, HttpServletRequest request )
        {
		ActionErrors errors = new ActionErrors();
            
        if ( ( name == null ) || (name.length() < 1) )
            {
            errors.add( "name",
                        new ActionError( "error.name.required" ) );
            }

		if ( rawIPAddresses == null )
			{
			errors.add( "rawIPAddresses",
						new ActionError( "error.rawIPAddresses.required" ) );
			}
		else
			{
			StringTokenizer st = new StringTokenizer(rawIPAddresses," ,");
            
			// countTokens sizes the array exactly, so the loop fills every slot.
			ipAddresses = new String[st.countTokens()];
			int i = 0;
 			 while (st.hasMoreTokens())
				{
				ipAddresses[i] = st.nextToken();
				i++;
				}	
			// At least one address must be given
			if( ipAddresses == null || ipAddresses.length < 1 )
				{
				// An empty result is reported under the ipAddresses key, separate from the
				// missing-string error under rawIPAddresses.
				errors.add( "ipAddresses",
							new ActionError( "error.ipAddresses.format" ) );
				}

			}		

        return( errors );
        }

    }
