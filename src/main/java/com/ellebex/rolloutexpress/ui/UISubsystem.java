package com.ellebex.rolloutexpress.ui;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.DefaultConfiguration;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.ui.commands.CommandRepository;
import com.ellebex.rolloutexpress.ui.commands.ListAuthorizer;
import com.ellebex.rolloutexpress.ui.serializers.JRESerializer;
import com.ellebex.util.DOMElementEnumeration;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.file.XMLUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.reflect.ClassUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessControlException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The UISubsystem loads the UI configuration and executes commands.
 */
public class UISubsystem
extends Subsystem
{
    /**
     * Constants/Translation
     */
    private static final String ELEM_ROOT               = "clui-config";
    private static final String ATTR_VERSION            = "version";
    private static final String ATTR_SERIALIZER         = "serializer";
    private static final String ATTR_DATE_FORMAT        = "dateFormat"; // Overrides the default user-specified date-format.

    private static final String CFG_FILE_VERSION        = "1.0";
    private static final String CFG_PREFIX              = "ui.";
    private static final String CFG_VAR_FILE            = "configFile";
    private static final String CFG_VAR_FILE_VALUE      = "ui_config.xml";


    /**
     * Data Members.
     */
    private Authorizer mAuthorizer;
    private Serializer mSerializer;
    private CommandRepository mRepository;
    private ConverterHandler mHandler;


    public UISubsystem(UIApplication inApplication)
    throws ConfigurationException
    {
        super(inApplication);

        // Kind of a hack, but the UI Framework needs the app set statically.
        Context.setApp( inApplication );

        String              configFileName = getConfigurationAsString(
            CFG_VAR_FILE );
        FileInputStream     input          = null;
        Document            ui_config_doc  = null;

        try
        {
            input = new FileInputStream( configFileName );
        }
        catch( FileNotFoundException e )
        {
            PackageInfo.throwConfigNotFound( configFileName );
        }

        ui_config_doc = XMLUtil.parse( new InputSource(input) );

        Node root = ui_config_doc.getFirstChild();

        // Check that this is a valid version.
        String version      = root.getAttributes().getNamedItem(ATTR_VERSION).getNodeValue();
        if ( !CFG_FILE_VERSION.equals( version ) )
            PackageInfo.throwVersionMismatch( CFG_FILE_VERSION, version );

        // Get the serializer.
        Node node = root.getAttributes().getNamedItem( ATTR_SERIALIZER );
        if ( node == null )
        {
            // Default to JRESerializer.
            mSerializer = new JRESerializer();
        }
        else
        {
            // If there is a serializer given, use it.
            String      serializer  = node.getNodeValue();
            mSerializer             = (Serializer)ClassUtil.createObject(
                serializer, Serializer.class );
        }


        // The date-format may be specified through the 'ui_config.xml' file;
        // if nothing is defined there, null is passed on.
        node = root.getAttributes().getNamedItem( ATTR_DATE_FORMAT );
        String dateFormat = null;
        if ( node != null )
        {
	        dateFormat  = node.getNodeValue();
        }
        
        mHandler = new ExecutorHandler(dateFormat);

        // Load the file.
        DOMElementEnumeration   elements  = new DOMElementEnumeration(root);

        // Process each command wrapper
        mRepository                     = new CommandRepository( elements.nextElement() );
        mAuthorizer                     = new ListAuthorizer( elements.nextElement() );
    }
            
    /**
     * For use when we're trundling to get a minimal ui
     */
    public UISubsystem()
    {
        mHandler = new ExecutorHandler(null);
        mSerializer = new JRESerializer();
        mRepository = new CommandRepository();
        mAuthorizer = new ListAuthorizer();
    }


    // Documentation inherited from Subsystem.
    protected String getConfigurationPropertyPrefix()
    {
        return CFG_PREFIX;
    }


    /**
     * Returns defaults for configuration variables.
     */
    protected DefaultConfiguration[] getDefaultConfiguration()
    {
        if ( mApplication == null )
            return null;

        return new DefaultConfiguration[]
        {
            new DefaultConfiguration(
                CFG_VAR_FILE,
                mApplication.getDataDirAbsPath() + File.separator +
                CFG_VAR_FILE_VALUE,
                "Configuration file" ),
        };
    }


    /**
     * Get the authorizer used by this object.
     *
     * @return the authorizer instance.
     */
    public Authorizer getAuthorizer()
    {
        return mAuthorizer;
    }


    /**
     * Get the serializer used by this subsystem.
     *
     * @return the serializer for commands.
     */
    public Serializer getSerializer()
    {
        return mSerializer;
    }


    /**
     * Get the <code>ConverterHandler</code> instance for converting args.
     *
     * @return  the converter handler for commands.
     */
    public ConverterHandler getConverterHandler()
    {
        return mHandler;
    }


    /**
     * Get a list of command names that match.
     *
     * @param   inRegex     the filter for choosing commands.
     * @return  the list of command names found by the filter.
     */
    public String[] getWrapperNames( String inRegex )
    {
        String[]        rc      = mRepository.getMatchingNames( inRegex );
        Vector          out     = new Vector();

        // The names are tentative, so if they are not authorized, they
        // don't get returned.
        for( int ii = 0; ii < rc.length; ii++ )
        {
            try
            {
                getCommandWrapper( rc[ii] );
                out.addElement( rc[ii] );
            }
            catch( AccessControlException e )
            {
            }
        }

        // Map to an array.
        return (String[])CollectionUtil.mapClass( out, String[].class );
    }


    /**
     * Get a command wrapper.
     *
     * @param   inName          the name of the command.
     *
     * @return  the command wrapper associated with the name.
     */
    public CommandWrapper getCommandWrapper( String inName )
    {
        CommandWrapper      out     = mRepository.getCommandWrapper( inName );
                getAuthorizer().authorize(out);
        return out;
    }


    /**
     * Sets a <code>Command</code>'s arguments.
     *
     * @param   inCommand               command whose arguments should be set.
     * @param   inArgs                  arguments source.
     *
     * @exception   Exception           if anything goes wrong with setting
     *                                  the arguments.
     */
    public void setArguments(
        Command     inCommand,
        Hashtable   inArgs )
    throws Exception
    {
        ArgumentDescriptor[]    aDesc   = inCommand.
            getHelp().
            getArgumentDescriptors();

        Hashtable               args    = (Hashtable)inArgs.clone();
        String                  tag;
        Object                  value;

        if ( aDesc != null )
        {
            for( int ii = 0; ii < aDesc.length; ii++ )
            {
                tag         = aDesc[ii].getTag();
                value       = args.remove( tag );

                if ( Logger.isDebugEnabled( this ) )
                    Logger.debug( "Setting '" + tag + "' from '" + value + "'", this );

                if ( value == null )
                {
                    if ( aDesc[ii].getOptional() == ArgumentDescriptor.REQUIRED )
                        PackageInfo.throwArgumentRequired( tag );
                }
                else
                {
                	if (value instanceof InputStream)
                	{
                		// the stream needs to be parsed into the appropriate object
                		// for setting.
                		value = getSerializer().read((InputStream) value);
                	}
                	
                	
                	// Convert the value to the argument's type.
                    aDesc[ii].set(inCommand, getConverterHandler().convert(value, aDesc[ii].getType()));
                }
            }
        }

        // No more argument should remain.
        if ( args.size() != 0 )
        {
            StringBuffer    buf     = new StringBuffer();

            for( Enumeration e = args.keys(); e.hasMoreElements(); )
            {
                buf.append( e.nextElement() );
                if ( e.hasMoreElements() )
                    buf.append(' ');
            }

            PackageInfo.throwArgumentUnknown( buf.toString() );
        }
    }


    /**
     * Convenience method for executing a 'Command' object rather than
     * a CommandWrapper.
     *
     * @param   inCommand       the command to execute.
     * @param   inArgs          the arguments to the command.
     */
    public Object execute(
        Command     inCommand,
        Hashtable   inArgs )
    throws Exception
    {
        return execute( inCommand, inArgs, null );
    }


    /**
     * Convenience method for executing a 'Command' object rather than
     * a CommandWrapper.  This method also allows the caller to pass in an
     * OutputStream for the command to write to.
     *
     * @param inCommand Command that will be executed
     * @param inArgs The arguments for the specified Command
     * @param inDefaultOutputStream The OutputStream to which the Command should
     * write.  Note that if the specified Command does not implement the
     * OutputCommand interface, this parameter is ignored.  If the Command does 
     * implement OutputCommand, and this parameter is non-null, any OutputStream set on
     * the Command instance prior to executing it via this method will be 
     * overwritten by this parameter.
     */
    public Object execute(
            Command     inCommand,
            Hashtable   inArgs,
            OutputStream inDefaultOutputStream )
        throws Exception
    {
        if ( Logger.isDebugEnabled( this ) )
            Logger.debug( "Executing '" + inCommand + "'", this );

        try
        {
            setArguments( inCommand, inArgs );

            if ( (inDefaultOutputStream != null) 
                    && (inCommand instanceof OutputCommand ))
            {
                ((OutputCommand) inCommand).setOutputStream(
                        inDefaultOutputStream
                        );
            }
            
            inCommand.authorize();
            inCommand.execute();
        }
        finally
        {
            inCommand.cleanup();;
        }

        // Get the result return descriptor out.
        ResultDescriptor    rDesc   = inCommand.getHelp().getResultDescriptor();

        if ( rDesc == null )
            return null;

        return rDesc.get( inCommand );
    }


    /**
     * Execute a command.
     *
     * @param   inName      the name of the command.
     * @param   inArgs      the arguments to the command.
     *
     * @return  the result of the command.
     *
     * @exception   Exception       if anything goes wrong during the execution.
     */
    public Object execute(
        String      inName,
        Hashtable   inArgs )
    throws Exception
    {
        if ( Logger.isDebugEnabled( this ) )
            Logger.debug( "Executing '" + inName + "'", this );

        Command command = getCommandWrapper( inName ).getCommand();
        return execute( command, inArgs );
    }


    /**
     * Execute a command.
     *
     * @param   inName      the name of the command.
     * @param   inArgs      the arguments to the command.
     *
     * @return  the result of the command converted to the specified type
     *
     * @exception   Exception       if anything goes wrong during the execution.
     */
    public Object execute(
        String      inName,
        Hashtable   inArgs,
        Class       inConvertTo)
    throws Exception
    {
        if ( Logger.isDebugEnabled( this ) )
            Logger.debug( "Executing '" + inName + "'", this );

        return getConverterHandler().convert(execute(inName, inArgs), inConvertTo);
    }


    /**
     * Execute a command and then take the output value and format it.
     *
     * @param   inCommand      the wrapper of the command.
     * @param   inArgs          the arguments to the command.
     * @param   inOutFormat     the format for the result.
     * @param   inOut           the stream for the result formatting.
     *
     * @exception   Exception       if anything goes wrong during the execution.
     */
    public void execute(
        CommandWrapper  inCommand,
        Hashtable       inArgs,
        String          inOutFormat,
        OutputStream    inOut )
        throws Exception
    {
        if ( Logger.isDebugEnabled( this ) )
            Logger.debug( "Executing '" + inCommand.getName() + "'", this );
        Command cmd = inCommand.getCommand();
        if (cmd instanceof OutputCommand) {
        	((OutputCommand) cmd).setOutputStream(inOut);
        }
        inCommand.getFormatter( inOutFormat ).write(
            execute( cmd, inArgs ), inOut );
    }

    
    /**
     * Execute a command and then take the output value and format it.
     *
     * @param   inName          the name of the command.
     * @param   inArgs          the arguments to the command.
     * @param   inOutFormat     the format for the result.
     * @param   inOut           the stream for the result formatting.
     *
     * @exception   Exception       if anything goes wrong during the execution.
     */
    public void execute(
        String          inName,
        Hashtable       inArgs,
        String          inOutFormat,
        OutputStream    inOut )
        throws Exception
    {
        if ( Logger.isDebugEnabled( this ) )
            Logger.debug( "Executing '" + inName + "'", this );

        execute(getCommandWrapper( inName ), inArgs, inOutFormat, inOut);
    }


    /**
     * Execute a command and then take the output value and format it.
     *
     * @param   inName          the name of the command.
     * @param   inArgs          the arguments to the command.
     * @param   inOut           the stream for the result formatting.
     *
     * @exception   Exception       if anything goes wrong during the execution.
     */
    public void execute(
        String          inName,
        Hashtable       inArgs,
        OutputStream    inOut )
        throws Exception
    {
        execute( getCommandWrapper(inName), inArgs, null, inOut );
    }
}
