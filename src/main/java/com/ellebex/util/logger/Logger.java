package com.ellebex.util.logger;

import com.ellebex.util.message.MessageManager;

import java.util.Enumeration;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Static class that provides mechanisms to create and log 
 * messages to the default logger. 
 *
 * The default logger is configured to log to the console at the "ERROR" 
 * level. The default logger can be overridden with an external Log4J XML 
 * configuration file.
 * 
 * <p> See <code>{@link #initializeLoggingSystem(java.lang.String, long)}</code> for 
 * details on the initialization parameters.
 *             
 * <p> Alternatively, you can call <code>{@link #initializeLoggingSystem()}</code> 
 * (with no arguments) which configures the logging system to use default 
 * values. The default values configure the logger to log to the console,
 * and only error messages are logged. Additionally messages intialized 
 * by the MessageManager are pre-loaded. 
 *
 * This class also provides static methods to query the logging level of the
 * default logger. 
 *
 */
public class Logger {

    /**
     * Default logger configuration file name. 
     */
    public static final String DEFAULT_LOGGER_FILE_NAME 
        = "logger_config.xml";

    /**
     * Default location of logger configuration file. 
     */
    public static final String DEFAULT_LOGGER_FILE_CLASSPATH_LOCATION 
        = "/config";

    static{
        // Runs when the class is first loaded, so any logging before an explicit initialize call
        // goes to the console at ERROR.
        initializeLoggingSystem();
    }

    /**
     * Initialize logging system with a default configuration.
     *
     * This method configures the logger to use default values which are 
     * contained in the <code>{@link 
     * org.apache.log4j.BasicConfigurator}</code>
     * class. The default configuration sends messages to the console, 
     * and sets the logging level to ERROR. 
     *
     * Calling this method preloads messages initialized for the 
     * <code>{@link com.ellebex.util.message.MessageManager}</code>
     * class. 
     * 
     */
    public static void initializeLoggingSystem(){
         
        // get root logger
        org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
        
        // configure with basic configurator, unless the root logger already has a console
        // appender, so a repeated call does not print every message twice
        boolean hasConsole = false;
        for (Enumeration e = root.getAllAppenders(); e.hasMoreElements();) {
            hasConsole |= e.nextElement() instanceof ConsoleAppender;
        }
        if (!hasConsole) {
            BasicConfigurator.configure();
        }
        
        // set level
        root.setLevel( Level.ERROR );
        
        // preload messages
        preLoadMessages();
    }

    /**
     * Initialize the logging system.  
     *
     * <p> This method uses the <code>{@link 
     * org.apache.log4j.xml.DOMConfigurator}</code> class to configure 
     * the logger. The specified configuration file should be a valid
     * Log4j XML configuration file. If the configuration file cannot be
     * loaded for some reason (e.g. file not found), the logger is 
     * initialized with default values. See <code>{@link 
     * #initializeLoggingSystem()}</code> for default values.
     *
     * <p>The second parameter configures a thread to periodically examine
     * the configuration file and reset the logger configuration if the 
     * file has been modified. See <code>{@link
     *  org.apache.log4j.xml.DOMConfigurator#configureAndWatch(java.lang.String, long)}
     * </code> for details on how this parameter works.
     * 
     * @param configFilePath the full path to a log4j XML configuration file.  
     *
     * @param checkDelay Positive, representing the number of seconds to wait 
     * between checks for configuration file changes. Use 0 to indicate that
     * no checking should be done. <strong>Warning:</strong> If a value
     * > 0 is passed in, a daemon thread is started!
     * 
     * 
     */
    public static void initializeLoggingSystem( String configFilePath, 
        long checkDelay){

        // On failure the configuration already in place stays active; it is not reset to defaults
        // here.
        try{
            
            if ( checkDelay > 0 ){
                // Seconds to milliseconds, e.g. 30 becomes 30000 ms.
                long delayMS = checkDelay * 1000;
                // Starts a watchdog thread that reloads the file whenever it changes.
                DOMConfigurator.configureAndWatch( configFilePath, 
                    delayMS );             

             }else{
                DOMConfigurator.configure( configFilePath );                 
             }
             
        }catch ( Exception ex ){                                       
            // already configured for defaults at startup
            System.err.println( "Warning.  Could not load logger config file: " +
                configFilePath + " using defaults" );
        }

        // preload messages
        preLoadMessages();
    }

    /**
     * Pre-load messages for the logger.
     *
     * This is designed to preload any expected messages from the
     * <code>{@link com.ellebex.util.message.MessageManager}</code> 
     */
    private static void preLoadMessages(){
        
        // Forces this message lookup to happen during initialization rather than on the first
        // logging call.
        MessageManager.messageAsString( "messageNotFound" );
    }

    /**
     * Log a debug message to the logger.
     * 
     * @param msg the message to log
     * 
     * @param inCategory the category or classname in which to log the message. 
     * The category is determined using the following rules:
     * <br>* If the parameter is a <code>String</code>, it is used as the 
     * category.
     * <br>* If the parameter is a <code>Class</code>, the Class' name is
     * used as the category.
     * <br>* Otherwise the parameter is treated as an Object and its class
     * is used to determine the category.
     * <br>* The parameter can be null in which case the empty string is 
     * used as the category.  
     */
    public static void debug( String msg, Object inCategory ){
        
        // Every logging method resolves its category this same way, so each call site may pass a
        // String, a Class or any object.
        Category categ = getCategory( inCategory );        
        categ.debug( msg );        
    }

    /**
     * Log a debug message to the logger.
     *
     * @param msg the message to log
     * 
     * @param t an exception object to log
     *
     * @param inCategory the category in which to log the message. See
     * <code>{@link
     * #debug(java.lang.String, java.lang.Object)} <code> for details on
     * category handling.
     * 
     */
    public static void debug( String msg, Throwable t, Object inCategory ){
        Category categ = getCategory( inCategory );        
        categ.debug( msg, t );        
    }

    /**
     * Log a info message to the logger.
     * 
     * @param msg the message to log
     * 
     * @param inCategory the category or classname in which to log the message.
     * See <code>{@link 
     * #debug(java.lang.String, java.lang.Object)}</code> for details 
     * on category handling. 
     */
    public static void info( String msg, Object inCategory ){
        
        Category categ = getCategory( inCategory );        
        categ.info( msg );        
    }    

    /**
     * Log a info message to the logger.
     *
     * @param msg the message to log
     * 
     * @param t an exception object to log
     * 
     * @param inCategory the category in which to log the message. See
     * <code>{@link #debug(java.lang.String, java.lang.Object)} <code>
     * for details on category binding. 
     */
    public static void info( String msg, Throwable t, Object inCategory ){
        Category categ = getCategory( inCategory );        
        categ.info( msg, t );        
    }    

    /**
     * Log a warn message to the logger.
     * 
     * @param msg the message to log
     * 
     * @param inCategory the category or classname in which to log the message.
     * See <code>{@link 
     * #debug(java.lang.String, java.lang.Object)}</code> for details on 
     * category handling. 
     */
    public static void warn( String msg, Object inCategory ){
        
        Category categ = getCategory( inCategory );        
        categ.warn( msg );                
    }    

    /**
     * Log a warn message to the logger.
     *
     * @param msg the message to log
     * 
     * @param t an exception object to log
     * 
     * @param inCategory the category in which to log the message. See
     * <code>{@link #debug(java.lang.String,
     * java.lang.Object)}</code> for details on category handling.  
     */
    public static void warn( String msg, Throwable t, Object inCategory ){
        
        Category categ = getCategory( inCategory );        
        categ.warn( msg, t );                
    }    

    /**
     * Log an error message to the logger.
     * 
     * @param msg the message to log
     * 
     * @param inCategory the category or classname in which to log the message.
     * See <code>{@link #debug(java.lang.String, java.lang.Object)}</code> for d
     * details on category handling. 
     */
    public static void error( String msg, Object inCategory ){
        
        Category categ = getCategory( inCategory );        
        categ.error( msg );        
    }    

    /**
     * Log an error message to the logger.
     *
     * @param msg the message to log
     * 
     * @param t an exception object to log
     * 
     *  @param inCategory the category in which to log the message. See
     * <code>{@link #debug(java.lang.String, java.lang.Object)} </code> for de
     * tails on category handling. 
     */    
    public static void error( String msg, Throwable t, Object inCategory ){
        
        Category categ = getCategory( inCategory );        
        categ.error( msg, t );        
    }    


    /**
     * Log a message using the specified callerFQCN, Priority, 
     * Message, and Throwable.
     *
     * This format is the most general, and does not imply a Log message 
     * level (debug, info, etc.). Rather, the Priority is specified as 
     * a method parameter. Thus, any Log message is possible.
     */
     public static void log( String callerFQCN, 
                             Priority priority, 
                             String msg, 
                             Throwable t,
                             Object inCategory ){

         Category categ = getCategory( inCategory );
         // log4j uses callerFQCN to skip that class's stack frames when it records location
         // information.
         categ.log( callerFQCN, priority, msg, t );
     }

    /**
     * Log a message using the specified callerFQCN, Priority, 
     * and Message.
     * 
     * This format is similar to {@link #log(String, Priority, String, Throwable, Object)}
     * but without the throwable information. This format is the most general, 
     * and does not imply a Log message level (debug, info, etc.). Rather, the
     * Priority is specified as a method parameter. Thus, any Log message is 
     * possible.
     */
    public static void log( String callerFQCN, 
                            Priority priority, 
                            String msg,
                            Object inCategory ){

        Category categ = getCategory( inCategory );
        // A null Throwable logs the message with no stack trace.
        categ.log( callerFQCN, priority, msg, null );
    }
    
    /**
     * Return a category object for the given object. 
     * 
     * @param inCategory the object for which you want a category. The category is
     * determined using the following rules:
     * <br>* If the parameter is a <code>String</code>, it is used as the 
     * category.
     * <br>* If the parameter is a <code>Class</code>, the Class' name is
     * used as the category.
     * <br>* Otherwise the parameter is treated as an Object and its class
     * is used to determine the category.
     * <br>* The parameter can be null in which case the empty string is 
     * used as the category.  
     *            
     * @return the corresponding category.
     */
    private static Category getCategory( Object inCategory ){

        Category result = null;
        String name = "";

        // Null becomes the empty name, which is then treated as a String below.
        if ( null == inCategory ){
            inCategory = "";
        }

        // String is tested before Class, so a Class argument gives its own name rather than
        // "java.lang.Class".
        if ( inCategory instanceof String ){
            name = (String)inCategory;
        }else
            if ( inCategory instanceof Class ){
                Class cls = (Class)inCategory;
                name = cls.getName();
            }else{
                // The runtime class is used, so a subclass instance logs under the subclass name,
                // not the declaring class.
                name = inCategory.getClass().getName();
            }

        try{        
            result = Category.getInstance( name );
        }catch ( NullPointerException npe ){
            // fall back to the root category
            result = Category.getInstance( "" );
        }

        return result;
    }

    /**
     * Check whether this category is enabled for the DEBUG Level.
     *
     * @param the category to query.
     * @return true if debug is enabled. 
     */
    public static boolean isDebugEnabled( Object inCategory ){
        return getCategory( inCategory ).isDebugEnabled();
    }    

    /**
     * Check whether this category is enabled for the INFO Level.
     *
     * @param the category to query.
     * @return true if info is enabled. 
     */
    public static boolean isInfoEnabled( Object inCategory ){
        return getCategory( inCategory ).isInfoEnabled();
    }    

    /**
     * Check whether this category is enabled for the WARN Level.
     *
     * @param the category to query.
     * @return true if warn is enabled. 
     */
    public static boolean isWarnEnabled( Object inCategory ){
        // Category has no isWarnEnabled method, so the level is checked through isEnabledFor.
        return getCategory( inCategory ).isEnabledFor( Priority.WARN );
    }    

    /**
     * Check whether this category is enabled for the ERROR Level.
     *
     * @param the category to query.
     * @return true if error is enabled. 
     */
    public static boolean isErrorEnabled( Object inCategory ){
        return getCategory( inCategory ).isEnabledFor( Priority.ERROR );
    }        

}
