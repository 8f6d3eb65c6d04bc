/*
 * Reads one or more XML mapping documents and turns each ClassMap element into a ClassMap that is
 * registered with the PersistenceManager, then has the manager initialize all maps together. The
 * constructors only store the streams. readFromXML parses them in order with one DOM parser and
 * walks from the root to ClassMapList to ClassMap. For each class map it builds the map from the
 * element's attributes and hands each typed child element to a small helper that creates the
 * matching attribute or association map. The manager is shared state: each class map is added as
 * soon as it is parsed, and initializeClassMaps runs only after every stream has parsed. A main
 * method wraps this in a standalone run that reads the configured mapping file and writes the
 * generated SQL schema to the configured output file.
 */
package com.ellebex.rolloutexpress.persist.map;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.map.attribute.AssociationAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.BooleanAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.DateAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.DoubleAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.EnumAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.FloatAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.IDAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.IntAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.LongAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.StringAttributeMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 
 * The XML reader is used to read the class maps from the XML mapping files.
 *  It builds the class maps and registers them with the persistence manager.
 *
 */

public class MapXMLReader 
{
    /**
     * Receives every parsed class map through addClassMap, and is also handed to the ID and
     * association attribute maps when they are built.
     */
    PersistenceManager mPM;
    /**
     * Holds the streams in the order the constructor received them; readFromXML walks this list
     * once, front to back.
     */
    List   		  mInputStreamList  = Collections.synchronizedList( new ArrayList() );
    Database 		  mDatabase;
    /**
     * Passed unchanged to initializeClassMaps after all streams have been read.
     */
    boolean            mDisableVerficiation;  // Disable class map verification

    /**
     * Element names are compared exactly and case-sensitively, except ClassMapList directly under
     * the root, which is matched ignoring case.
     */
    static final String NODE_NAME_TABLE_MAP_LIST 				= "TableMapList";
    static final String NODE_NAME_TABLE_MAP 	 					= "TableMap";		//NOSTRIP
    static final String NODE_NAME_CLASS_MAP_LIST 				= "ClassMapList";
    static final String NODE_NAME_CLASS_MAP		 				= "ClassMap";		//NOSTRIP
    static final String NODE_NAME_ASSOCIATION_ATTRIBUTE_MAP 	= "AssociationMap";//NOSTRIP
    static final String NODE_NAME_ID_ATTRIBUTE_MAP 			    = "IDMap";		//NOSTRIP
    static final String NODE_NAME_STRING_ATTRIBUTE_MAP 			= "StringMap";		//NOSTRIP
    static final String NODE_NAME_BOOLEAN_ATTRIBUTE_MAP 		= "BooleanMap";	//NOSTRIP
    static final String NODE_NAME_INT_ATTRIBUTE_MAP 			= "IntMap";		//NOSTRIP
    static final String NODE_NAME_LONG_ATTRIBUTE_MAP 			= "LongMap";		//NOSTRIP
    static final String NODE_NAME_FLOAT_ATTRIBUTE_MAP 			= "FloatMap";		//NOSTRIP
    static final String NODE_NAME_DOUBLE_ATTRIBUTE_MAP 			= "DoubleMap";		//NOSTRIP
    static final String NODE_NAME_DATE_ATTRIBUTE_MAP 			= "DateMap";		//NOSTRIP
    static final String NODE_NAME_ENUM_ATTRIBUTE_MAP 			= "EnumMap";		//NOSTRIP
    
    /**
     * Attribute names read from each ClassMap element; per DOM, getAttribute returns an empty
     * string rather than null when the attribute is absent.
     */
    static final String ATTRIBUTE_NAME_NAME						= "name";			//NOSTRIP
    static final String ATTRIBUTE_NAME_CLASS_MAP_CLASS_NAME 		= "className";	//NOSTRIP
    static final String ATTRIBUTE_NAME_CLASS_MAP_ID_FACTORY_CLASS_NAME 	= "idFactoryClassName";	//NOSTRIP
    static final String ATTRIBUTE_NAME_TABLE_MAP_NAME				= "tableMap";		//NOSTRIP
    static final String ATTRIBUTE_NAME_TABLE_NAME 					= "tableName";	//NOSTRIP
    static final String ATTRIBUTE_NAME_PERMISSION_NAME				= "permissionName";	//NOSTRIP
    static final String ATTRIBUTE_NAME_TABLE_BASE_CLASS_NAME		= "tableBaseClass";	//NOSTRIP
    static final String ATTRIBUTE_NAME_TABLE_INTERFACES_NAME		= "tableInterfaces";	//NOSTRIP
    static final String ATTRIBUTE_NAME_DISABLE_LOCKING              = "disableLocking";	//NOSTRIP
    static final String ATTRIBUTE_NAME_PRE_LOCKING 					= "preLocking";	//NOSTRIP
    static final String ATTRIBUTE_NAME_ENABLE_CACHING 				= "enableCaching";	//NOSTRIP
    static final String ATTRIBUTE_NAME_CLONE_CACHE_OBJ 				= "cloneCacheObjects";
    static final String ATTRIBUTE_NAME_ALLOW_REMOTE_SAVE_OBJECT 	= "allowRemoteSaveObject";	//NOSTRIP
    static final String ATTRIBUTE_NAME_ALLOW_REMOTE_DELETE_OBJECT   = "allowRemoteDeleteObject";	//NOSTRIP
    static final String ATTRIBUTE_NAME_ALLOW_SESSION_DELETE 		= "allowSessionDelete";	//NOSTRIP
    
    /**
     * Convenience form for a single stream: it wraps the stream in a one-element array and
     * delegates to the array constructor.
     */
    public MapXMLReader(	PersistenceManager 	ioPM, 
    						InputStream			inInputStream,
    						boolean				inDisableClassMapVerification)
    {
        this(ioPM, new InputStream[] {inInputStream}, inDisableClassMapVerification);
    }
    
    /**
     * Copies the array into the list element by element; a null array fails at the length check
     * with a NullPointerException.
     */
    public MapXMLReader(	PersistenceManager 		ioPM, 
							InputStream[]			inInputStreams,
							boolean					inDisableClassMapVerification)
    {
        mPM = ioPM;

        for(int x=0; x< inInputStreams.length; x++) {
        	mInputStreamList.add(inInputStreams[x]);
        }
        
        mDisableVerficiation = inDisableClassMapVerification;
    }
    
     
    /**
     * Parses every stored stream, registers each ClassMap found under a ClassMapList with mPM, and
     * then initializes the class maps; the first stream that fails to parse aborts the whole call.
     */
    public void readFromXML()
        throws ClassMapException
    {
        // One parser is reused for all streams; each parse replaces the previous document, so the
        // root element is fetched immediately after each parse.
        DOMParser parser = new DOMParser();
        
        // Turns off DTD validation, namespace processing and the loading of external general and
        // parameter entities; if the parser rejects a feature, the error is swallowed and parsing
        // continues with the parser's defaults.
        try {
      	parser.setFeature("http://xml.org/sax/features/validation", false);
      	parser.setFeature("http://xml.org/sax/features/namespaces", false);
      	parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      	parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (Exception install_error) {/*ignore*/}
      
        Iterator it = mInputStreamList.iterator();
        while(it.hasNext()) {        

        	Element topElement = null;
        	try {
        		// Any parse failure is logged and rethrown as ClassMapException; class maps from
        		// earlier streams stay registered in mPM, but initializeClassMaps is never
        		// reached.
        		parser.parse(new InputSource((InputStream) it.next()));
        		topElement = parser.getDocument().getDocumentElement();
        	} catch(Exception ex) {
	        	if( Logger.isErrorEnabled(this)) {
	    			Logger.error("Error trying to parse mapping files",ex,this);
        		}
        		throw new ClassMapException(
        			new ROXMessage("pm.COULD_NOT_OPEN_MAPPING_FILE"), ex);
        	}
        	
			if( Logger.isDebugEnabled(this) )
        		Logger.debug(topElement.getNodeName(),this);

		     // Only direct element children of the root are checked; text, comments and elements
		     // with other names are skipped, and several ClassMapList elements are all parsed in
		     // document order.
		     NodeList children = topElement.getChildNodes();
		      
		      for (int i=0; i < children.getLength(); i++) {
			  Node child = children.item(i);
			  if (child.getNodeType() == Node.ELEMENT_NODE) {
			      if (child.getNodeName().equalsIgnoreCase(NODE_NAME_CLASS_MAP_LIST))
			      	parseClassMapList((Element) child);
			  }
			}
        }
        // Runs once, after every stream has contributed its class maps, so initialization sees the
        // full set.
        mPM.initializeClassMaps(mDisableVerficiation);
    }
    
    /**
     * Visits the direct children of a ClassMapList and parses each element named exactly ClassMap;
     * other nodes are ignored.
     */
    private void parseClassMapList(Element inClassMapListElement) 
        throws ClassMapException
    {
        NodeList    tableMaps = inClassMapListElement.getChildNodes();
        for (int i=0; i < tableMaps.getLength(); i++) {
			Node child = tableMaps.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
			    if (child.getNodeName().equals(NODE_NAME_CLASS_MAP))
			        parseClassMap((Element) child);
			}
        }
    }
    
    /**
     * Builds one ClassMap from the element's attributes, attaches an attribute or association map
     * for each recognized child element, and registers the finished map with mPM.
     */
    private void parseClassMap(Element inClassMap)
        throws ClassMapException
    {
        String className            = inClassMap.getAttribute(ATTRIBUTE_NAME_CLASS_MAP_CLASS_NAME);
		String tableName 			= inClassMap.getAttribute(ATTRIBUTE_NAME_TABLE_NAME);
		String idFactoryClassName	= inClassMap.getAttribute(ATTRIBUTE_NAME_CLASS_MAP_ID_FACTORY_CLASS_NAME);
		String permissionName		= inClassMap.getAttribute(ATTRIBUTE_NAME_PERMISSION_NAME);
		String tableBaseClassName	= inClassMap.getAttribute(ATTRIBUTE_NAME_TABLE_BASE_CLASS_NAME);
		String tableInterfacesNames	= inClassMap.getAttribute(ATTRIBUTE_NAME_TABLE_INTERFACES_NAME);
		String disableLocking		= inClassMap.getAttribute(ATTRIBUTE_NAME_DISABLE_LOCKING);
		String preLocking			= inClassMap.getAttribute(ATTRIBUTE_NAME_PRE_LOCKING);
		String enableCaching        = inClassMap.getAttribute(ATTRIBUTE_NAME_ENABLE_CACHING);
		String cloneCacheObjects    = inClassMap.getAttribute(ATTRIBUTE_NAME_CLONE_CACHE_OBJ);
		String allowRemoteSaveObject= inClassMap.getAttribute(ATTRIBUTE_NAME_ALLOW_REMOTE_SAVE_OBJECT);
		String allowRemoteDeleteObject= inClassMap.getAttribute(ATTRIBUTE_NAME_ALLOW_REMOTE_DELETE_OBJECT);
		String allowSessionDelete   = inClassMap.getAttribute(ATTRIBUTE_NAME_ALLOW_SESSION_DELETE);
		
        
        // The table name is wrapped in a TableMap, which upper-cases it. Boolean.valueOf gives
        // true only for "true" in any case, so disableLocking, preLocking and enableCaching are
        // false when absent. cloneCacheObjects and allowSessionDelete default to true when absent
        // or empty, and both allowRemote flags default to false. An explicit value other than
        // "true" gives false; for example, cloneCacheObjects="yes" turns cloning off.
        ClassMap    theClassMap     = new ClassMap(className, new TableMap(tableName), 
        											idFactoryClassName, 
        											permissionName,
        											tableBaseClassName,  
        											tableInterfacesNames,
        											disableLocking == null ? false :  Boolean.valueOf(disableLocking).booleanValue(),
        											preLocking == null ? false : Boolean.valueOf(preLocking).booleanValue(),
        	                                        enableCaching == null ? false : Boolean.valueOf(enableCaching).booleanValue(),
        	                                        (cloneCacheObjects == null || cloneCacheObjects.length() < 1) ? true : Boolean.valueOf(cloneCacheObjects).booleanValue(),
        	                                        (allowRemoteSaveObject == null || allowRemoteSaveObject.length() < 1) ? false : Boolean.valueOf(allowRemoteSaveObject).booleanValue(),
        	                                        (allowRemoteDeleteObject == null || allowRemoteDeleteObject.length() < 1) ? false : Boolean.valueOf(allowRemoteDeleteObject).booleanValue(),
        	                                        (allowSessionDelete == null || allowSessionDelete.length() < 1) ? true : Boolean.valueOf(allowSessionDelete).booleanValue()        	                                        
        	                                        );

        if( Logger.isDebugEnabled(this) )
        	Logger.debug(new StringBuffer().append("Creating Class Map with ClassName: ").append(className).toString(),this);
        
        // Child element names are matched exactly; unknown names are skipped silently. Each helper
        // passes the element and the owning class map to the attribute-map constructor, which
        // reads its own settings from the element.
        NodeList    attributeMaps    = inClassMap.getChildNodes();
        for (int i=0; i < attributeMaps.getLength(); i++) {
			Node child = attributeMaps.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().equals(NODE_NAME_INT_ATTRIBUTE_MAP))
    				parseIntAttributeMap((Element) child, theClassMap);
				else if (child.getNodeName().equals(NODE_NAME_ASSOCIATION_ATTRIBUTE_MAP))
				    parseAssociationAttributeMap((Element) child, theClassMap);
				else if (child.getNodeName().equals(NODE_NAME_ID_ATTRIBUTE_MAP))
				    parseIDAttributeMap((Element) child, theClassMap);
				else if (child.getNodeName().equals(NODE_NAME_STRING_ATTRIBUTE_MAP))
				    parseStringAttributeMap((Element) child, theClassMap);
				else if (child.getNodeName().equals(NODE_NAME_DATE_ATTRIBUTE_MAP))
				    parseDateAttributeMap((Element) child, theClassMap);
				else if (child.getNodeName().equals(NODE_NAME_BOOLEAN_ATTRIBUTE_MAP))
				    parseBooleanAttributeMap((Element) child, theClassMap);
				else if (child.getNodeName().equals(NODE_NAME_LONG_ATTRIBUTE_MAP))
				    parseLongAttributeMap((Element) child, theClassMap);
				else if (child.getNodeName().equals(NODE_NAME_FLOAT_ATTRIBUTE_MAP))
				    parseFloatAttributeMap((Element) child, theClassMap);
				else if (child.getNodeName().equals(NODE_NAME_DOUBLE_ATTRIBUTE_MAP))
				    parseDoubleAttributeMap((Element) child, theClassMap);
				else if (child.getNodeName().equals(NODE_NAME_ENUM_ATTRIBUTE_MAP))
				    parseEnumAttributeMap((Element) child, theClassMap);
			}
        }
        // Registered only after all children have been attached, so mPM receives the complete map.
        mPM.addClassMap(theClassMap);
    }
   
    private void parseIntAttributeMap(Element inElement, ClassMap inClassMap)
    {
        IntAttributeMap theMap = new IntAttributeMap(inElement, inClassMap);
        inClassMap.addAttributeMap(theMap);
    }
    private void parseAssociationAttributeMap(Element inElement, ClassMap inClassMap)
    {
        // Unlike most attribute maps, the association map is also given the persistence manager.
        AssociationAttributeMap theMap = new AssociationAttributeMap(inElement, inClassMap,mPM);
        //associations are registered apart from the attribute maps
        inClassMap.addAssociationMap(theMap);
    }
    private void parseIDAttributeMap(Element inElement, ClassMap inClassMap)
    {
        // The ID map is also given the persistence manager, in addition to the element and the
        // owning class map.
        IDAttributeMap theMap = new IDAttributeMap(inElement, inClassMap, mPM);
        inClassMap.addAttributeMap(theMap);
    }
    private void parseStringAttributeMap(Element inElement, ClassMap inClassMap)
    {
        StringAttributeMap theMap = new StringAttributeMap(inElement, inClassMap);
        inClassMap.addAttributeMap(theMap);
    }
    
    private void parseDateAttributeMap(Element inElement, ClassMap inClassMap)
    {
        DateAttributeMap theMap = new DateAttributeMap(inElement, inClassMap);
        inClassMap.addAttributeMap(theMap);
    }
    
    private void parseLongAttributeMap(Element inElement, ClassMap inClassMap)
    {
        LongAttributeMap theMap = new LongAttributeMap(inElement, inClassMap);
        inClassMap.addAttributeMap(theMap);
    }

    private void parseFloatAttributeMap(Element inElement, ClassMap inClassMap)
    {
        FloatAttributeMap theMap = new FloatAttributeMap(inElement, inClassMap);
        inClassMap.addAttributeMap(theMap);
    }
    
    private void parseDoubleAttributeMap(Element inElement, ClassMap inClassMap)
    {
        DoubleAttributeMap theMap = new DoubleAttributeMap(inElement, inClassMap);
        inClassMap.addAttributeMap(theMap);
    }
    private void parseBooleanAttributeMap(Element inElement, ClassMap inClassMap)
    {
        BooleanAttributeMap theMap = new BooleanAttributeMap(inElement, inClassMap);
        inClassMap.addAttributeMap(theMap);
    }
    
    private void parseEnumAttributeMap(Element inElement, ClassMap inClassMap)
    {
        EnumAttributeMap theMap     = new EnumAttributeMap(inElement, inClassMap);
        inClassMap.addAttributeMap(theMap);
    }
    
    
    /**
     * Minimal Application used only by main, so that command-line arguments and configuration
     * produce a PersistenceManager without the rest of the application.
     */
    private static class PersistApplication
        extends Application
    { 
        /**
         * Created in the constructor after the base Application has been set up, and handed to
         * main through getPMSubsystem.
         */
        protected PersistenceManager mPM;
        public PersistApplication(String[] inCommandLineArgs) 
            throws ConfigurationException
        {
            super(inCommandLineArgs);
            // The manager is created after super() so that it receives the already-initialized
            // application.
            mPM = new PersistenceManager(this, false, null, false);
        }
        public PersistenceManager getPMSubsystem()
        {
            return mPM;
        }
        public NetSubsystem getNetSubsystem()
        {
            // No network subsystem is created for this run, so callers receive null.
            return null;
        }
        protected String getUsageString()
        {
            return "Usage";
        }
        protected String getVersionString()
        {
            return "$Revision: 1.19 $";
        }
        /**
         * Shutdown failures are logged at error level and not propagated.
         */
        protected void shutdown()
        {
            try {
                mPM.shutdown();
            } catch  (Exception ex) {
            	if (Logger.isErrorEnabled(this)) {
                    Logger.error("Error on shutdown",ex,this);
                }
            }
        }
        /**
         * Overridden to do nothing with the exit code.
         */
        protected void exitProcess(int inExitCode)
        {
        }
        
        /**
         * Adds configuration only for the PersistenceManager subsystem to the table.
         */
        protected void buildConfigurationFilesForSubsystems(Hashtable inTable)
            throws ConfigurationException
        {
            Subsystem.addConfigurationForSubsystem(inTable,PersistenceManager.class);
        }
    }
    
    
     /**
      * Loads the configured mapping file, registers its class maps with verification disabled, and
      * writes the manager's generated create-schema SQL to the configured output file.
      */
     public static void main(String[] args)
     {
     	try {  
     	    PersistApplication theApp 	= new 		PersistApplication(args);
     	    PersistenceManager thePM 	= theApp.getPMSubsystem();

     	    InputStream inStream = null;
     	    try {
     	    	// The mapping file path comes from the manager's configuration; if the file is
     	    	// missing, the failure is logged with the path and rethrown to the outer handler.
     	    	inStream = new FileInputStream(thePM.getConfigDBMappingFile());
     	    } catch(FileNotFoundException fex) {
     	    	if( Logger.isErrorEnabled(MapXMLReader.class.getName()))
     	    		Logger.error("Could not open mapping file: " 
     	    					+ thePM.getConfigDBMappingFile(), MapXMLReader.class.getName());
     	    	throw fex;     	    	
     	    }
     	    try {
     	    
     	    File outputFile = new File(thePM.getConfigDBSqlGenOutputFile());
     	    // Creating the file up front gives a specific logged error, naming the output path,
     	    // when the file cannot be created.
     	    if( !outputFile.exists()) {
     	    	try {
     	    		outputFile.createNewFile();
     	    	} catch(IOException ex) {
     	    		if( Logger.isErrorEnabled(MapXMLReader.class.getName()))
	     	    		Logger.error("Could not open output sql file: " 
	     	    					+ thePM.getConfigDBSqlGenOutputFile(), MapXMLReader.class.getName());
	     	    	throw ex;     	    	
     	    	}
     	    }
     	    // This FileWriter constructor truncates an existing file, so each run replaces the
     	    // previous SQL output instead of appending to it.
     	    FileWriter outputFileWriter = new FileWriter(outputFile);
     	    try {

     	    // Passing true disables class map verification during initializeClassMaps.
     	    MapXMLReader theReader = new MapXMLReader(thePM, inStream, true);
     	    theReader.readFromXML();
     	    // Works only after readFromXML has registered the class maps, since the SQL is
     	    // generated from the maps held by the manager.
     	    String theSQL = thePM.generateSQLCreateSchema(true);
     	    
     	    outputFileWriter.write(theSQL);
					            
	    	} finally {
	    	// The writer is closed first, then the outer finally closes the mapping stream, so
	    	// both are released even when parsing or writing throws.
	    	outputFileWriter.close();
	    	}
	    	} finally {
	    	inStream.close();
	    	}
     	    
			// Reached only when the whole read-and-write sequence finished without an exception.
			if( Logger.isInfoEnabled(MapXMLReader.class.getName()))
				Logger.info("Finishing Writing to SQL file: " + thePM.getConfigDBSqlGenOutputFile(), MapXMLReader.class.getName());
			    	
    	} catch(Exception ex) {
	    	// Every failure in main ends here and is only logged; main returns normally and sets
	    	// no exit status.
	    	if( Logger.isErrorEnabled(MapXMLReader.class.getName())) {
	    		Logger.error("Error Runing SQL Gen", ex, MapXMLReader.class.getName());
    		}
    	}
     }	
}
