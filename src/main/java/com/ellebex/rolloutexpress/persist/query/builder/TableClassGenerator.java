package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.EllebexShutdownException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.persist.VersionedPersistentBean;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.MapXMLReader;
import com.ellebex.rolloutexpress.persist.map.attribute.AssociationAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.AttributeMap;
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
import com.ellebex.util.logger.Logger;
import com.ellebex.util.regex.REUtil;
import com.ellebex.util.regex.RegEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * This class generates the table classes for the 
 * different ClassMaps mapped within Rollout Express.
 */
public class TableClassGenerator extends Application {

    private static final String T ="\t";
    
    public static final String TABLE_CLASS_SUFFIX = "Table";
    
    public static final String DEFAULT_INSTANCE_NAME = "DEFAULT";
    
    /**
     * The PersistenceManager subsystem from which the different
     * mappings should be read from.
     */
    PersistenceManager pSubsystem;

    /**
     * The directory where to generate the table classes.
     */
    private File directory = null;

    private RegEx mFileMatchPattern = null;
    
    private boolean mGenerateFiles = true;
    private boolean mVerifyFiles = true;
    private boolean mListVerificationErrors = false;
    private boolean mReadSystemMapping = true;
    
    private LinkedList mExtraMappings = new LinkedList();
    
    private NetSubsystem mNetSubsystem = NetSubsystem.createNetSubsystemForTest(this);
            
    /**
     * Map between the AttributeMap classes and the Column classes which represent
     * the attributes.
     */
    private static final Hashtable attrTypeMap;
    static {
        attrTypeMap = new Hashtable();
        attrTypeMap.put(IntAttributeMap.class, IntColumn.class);
        attrTypeMap.put(LongAttributeMap.class, LongColumn.class);
        attrTypeMap.put(FloatAttributeMap.class, FloatColumn.class);
        attrTypeMap.put(DoubleAttributeMap.class, DoubleColumn.class);
        attrTypeMap.put(StringAttributeMap.class, StringColumn.class);
        attrTypeMap.put(BooleanAttributeMap.class, BooleanColumn.class);
        attrTypeMap.put(DateAttributeMap.class, DateColumn.class);
        attrTypeMap.put(AssociationAttributeMap.class, IDColumn.class);
        attrTypeMap.put(IDAttributeMap.class, IDColumn.class);
        attrTypeMap.put(EnumAttributeMap.class, EnumColumn.class);
    }
    
    /**
     * Set of the attribute names which don't need columns.
     */
    private static final HashSet skipColumns;
    private static final HashSet skipVersionColumns;
    static {
        skipColumns = new HashSet();
        skipVersionColumns = new HashSet();
        skipColumns.add("UpdateCount");
        skipColumns.add("Visibility");
        skipVersionColumns.add("RootID");
        skipVersionColumns.add("UserID");
        skipVersionColumns.add("Version");
        skipVersionColumns.add("TimeStamp");
    }

    
    /**
     * This method verifies all the table classes and returns the
     * number of table classes that failed verification.
     */
    public static int verifyAllTableClasses(
            String[] appArgs) 
            throws ConfigurationException, 
            UnsupportedSubsystemException, 
            IOException, 
            IllegalAttributeType {
        TableClassGenerator tGen = new TableClassGenerator(appArgs);
        tGen.mReadSystemMapping = true;
        tGen.mListVerificationErrors = true;
        tGen.mGenerateFiles = false;
        tGen.mVerifyFiles = true;
        tGen.mFileMatchPattern = null;
        tGen.mExtraMappings.add("mapping/typeTest/associationMapping.xml");
        tGen.mExtraMappings.add("mapping/typeTest/booleanMapping.xml");
        tGen.mExtraMappings.add("mapping/typeTest/dateMapping.xml");
        tGen.mExtraMappings.add("mapping/typeTest/doubleMapping.xml");
        tGen.mExtraMappings.add("mapping/typeTest/floatMapping.xml");
        tGen.mExtraMappings.add("mapping/typeTest/idMapping.xml");
        tGen.mExtraMappings.add("mapping/typeTest/intMapping.xml");
        tGen.mExtraMappings.add("mapping/typeTest/longMapping.xml");
        tGen.mExtraMappings.add("mapping/typeTest/stringMapping.xml");
        tGen.mExtraMappings.add("mapping/typeTest/enumMapping.xml");
        tGen.mExtraMappings.add("mapping/correct_mapping.xml");
        tGen.mExtraMappings.add("mapping/permission_mapping.xml");
        tGen.mExtraMappings.add("mapping/version.xml");
        tGen.mExtraMappings.add("mapping/cache_mapping.xml");
        tGen.mExtraMappings.add("mapping/query_builder.xml");
        tGen.mExtraMappings.add("mapping/test_bean_mapping.xml");
        tGen.mExtraMappings.add("mapping/vehicle_mapping.xml");
        tGen.mExtraMappings.add("mapping/catdb.xml");
        tGen.postInit();
        return tGen.generateHelpers();
    }    
    
    /**
     * Constructor
     */
    public TableClassGenerator(String[] args) throws ConfigurationException {
        // Application would take the tool's own -v (no verification) as its version flag and exit.
        super(withoutVerifyFlag(args));
    }

    private static String[] withoutVerifyFlag(String[] args) {
        LinkedList appArgs = new LinkedList(Arrays.asList(args));
        appArgs.removeAll(Collections.singleton("-v"));
        return (String[]) appArgs.toArray(new String[appArgs.size()]);
    }

    private void parseArguments(String[] args) throws ConfigurationException {
        StringTokenizer extraMappings = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-d")) {
                //directory where we have to generate
                i++;
                if (i < args.length) {
                    directory = new File(args[i]);
                    if (!(directory.exists() && directory.isDirectory()
                          && directory.canWrite())) {
                        throw new ConfigurationException(
                              "Cannot write to :"
                              + directory.getAbsolutePath());
                    }
                }
            } else if (args[i].startsWith("-p")) {
                i++;
                if (i < args.length) {
                    mFileMatchPattern = REUtil.compileWildcard(args[i]);
                }
            } else if (args[i].startsWith("-g")) {
                mGenerateFiles = false;
            } else if (args[i].startsWith("-v")) {
                mVerifyFiles = false;
            } else if (args[i].startsWith("-s")) {
                mReadSystemMapping = false;
            } else if (args[i].startsWith("-e")) {
                mListVerificationErrors = true;
            } else if (args[i].startsWith("-m")) {
                i++;
                if (i < args.length) {
                    extraMappings = new StringTokenizer(args[i],",");
                }
            }
        }
        if (directory == null) {
            throw new ConfigurationException(
                  "Please supply a directory to write the files"
                  + " into as -d <directory>");
        }
        if (extraMappings != null) {
            while(extraMappings.hasMoreTokens()) {
                mExtraMappings.add(extraMappings.nextToken());
            }
        }
    }

    private void postInit() throws ConfigurationException {
        this.pSubsystem =
              PersistenceManager.createPMForTableGen(this,
                                                     mReadSystemMapping);
        try {
            this.pSubsystem.registerRPCInterfaces(this.getNetSubsystem().getRPC());
        }
        catch (RPCException ex) {
            throw new ConfigurationException(
                  "Error registering rpc interface",
                  ex);
        }
        if (mExtraMappings.size() > 0) {
            // Now, we have system wide mappings
            // If there is an extra mapping file which we need to add,
            // read it and construct the ClassMap for it.
            try {
                Iterator mappings = mExtraMappings.iterator();
                while(mappings.hasNext()) {
                    InputStream is = new FileInputStream((String)mappings.next());
                    MapXMLReader reader =
                            new MapXMLReader(pSubsystem, is, true);
                    reader.readFromXML();
                }
            }
            catch (Exception ex) {
                throw new ConfigurationException(
                      "Error adding extra mappings",
                      ex);
            }
        }
    }

    protected String getVersionString() {
        return "Ver 1.0";
    }
    
    /**
     * Returns the NetSubsystem used by this application
     *
     * @return The NetSubsystem
     */
    public NetSubsystem getNetSubsystem() {
        return mNetSubsystem;
    }

    protected void shutdown() throws EllebexShutdownException {
    }
    
    protected void buildConfigurationFilesForSubsystems(Hashtable inTable)
           throws ConfigurationException {
    }

    public PersistenceManager getPMSubsystem()
            throws UnsupportedSubsystemException {
        return pSubsystem;
    }

    public static void main(String[] args) {
        try {
            // Parse command line options
            TableClassGenerator tGen = new TableClassGenerator(args);
            tGen.parseArguments(args);
            tGen.postInit();
            tGen.generateHelpers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method generates the actual .java files that represent the
     * different Table classes, one for each different Class mapped within
     * Rollout Express. Returns the number of table classes that failed
     * verification.
     */
    private int generateHelpers()
            throws UnsupportedSubsystemException, IOException,
            IllegalAttributeType, ConfigurationException {
        
        Enumeration maps = pSubsystem.getClassMaps();
        LinkedList errorList = null;
        int cntTableVerificationFailures = 0;
        while (maps.hasMoreElements()) {
            ClassMap classMap = (ClassMap) maps.nextElement();
            if ((mFileMatchPattern == null)
                || (mFileMatchPattern.match(classMap.getMappedClass().getName()))) {
                if (mVerifyFiles) {
                    verifyClassMapTableParameters(classMap);
                    errorList = verifyTableClass(classMap);
                    if ((errorList != null) && (errorList.size() > 0)) {
                        cntTableVerificationFailures++;
                        if (mListVerificationErrors) {
                            Iterator iter = errorList.iterator();
                            if (Logger.isErrorEnabled(TableClassGenerator.class)) {
                                while(iter.hasNext()) {
                                    Logger.error("VerificationErr:",(Throwable)iter.next(),TableClassGenerator.class);
                                }
                            }
                        }
                    } else {
                        if (Logger.isInfoEnabled(TableClassGenerator.class)) {
                            Logger.info("Verified:"+classMap.getMappedClass().getName(), TableClassGenerator.class);
                        }
                    }
                }
                if (mGenerateFiles
                    && ((mVerifyFiles==false)
                        || ((mVerifyFiles==true)
                            && (errorList.size()>0)))) {
                    generateHelper(classMap, getFileName(classMap, directory));
                }
            }
        }
        return cntTableVerificationFailures;
    }

    /**
     * Returns the file in which the helper class for this class map should
     * be written.
     */
    private File getFileName(ClassMap map, File directory) {
        String name = map.getMappedClass().getName().replace('.', File.separatorChar);
        return new File(directory, name + TABLE_CLASS_SUFFIX + ".java");
    }

    /**
     * This method generates the helper .java file for a given class map.
     */
    private void generateHelper(
            ClassMap inClassMap,
            File fileName)
            throws IOException, IllegalAttributeType, ConfigurationException {
        if (Logger.isInfoEnabled(TableClassGenerator.class)) {
            Logger.info("Generating:"+fileName.getAbsolutePath(), TableClassGenerator.class);
        }
        PrintWriter pw = new PrintWriter(new FileWriter(fileName));
        boolean complete = false;
        try {

        verifyClassMapTableParameters(inClassMap);
        
        Class mappedClass = inClassMap.getMappedClass();
        String baseClass = inClassMap.getTableBaseClassName();
        String interfaceNameList = inClassMap.getTableClassInterfaces();
        pw.println("package " + mappedClass.getPackage().getName() + ";");
        pw.println("/*---------------THIS IS A GENERATED FILE---------*");
        pw.println(" *---------------------DO NOT EDIT----------------*/");
        String clsName = mappedClass.getName();
        clsName = clsName.substring(clsName.lastIndexOf('.') + 1);
        clsName += TABLE_CLASS_SUFFIX;
        pw.print("public class " + clsName + " extends ");
        if ((baseClass != null) && (baseClass.trim().length() > 0)) {
            pw.print(baseClass);
        } else {
            // Determine what the base class should be
            // If this bean extends VersionedPersistentBean, base class is
            // VersionedTable. Otherwise, it's Table.
            if (VersionedPersistentBean.class.isAssignableFrom(mappedClass)) {
                pw.print(VersionedTable.class.getName());
            } else {
                pw.print(Table.class.getName());
            }
        }
        // If this class Extends StandardObject class, add additional interfaces
        if (StandardObject.class.isAssignableFrom(mappedClass)) {
            // Add some more interfaces to implement.
            if ((interfaceNameList != null)
                && (interfaceNameList.trim().length() >= 1)) {
                interfaceNameList = interfaceNameList + ", "
                                    + StandardObjectTable.class.getName();
            } else {
                interfaceNameList = StandardObjectTable.class.getName();
            }
        }
        if ((interfaceNameList != null) && (interfaceNameList.trim().length() > 0)) {
            pw.print(" implements " + interfaceNameList);
        }
        pw.println(" {");
        pw.println(T + "public Class getJavaClass() {");
        pw.println(T + T + "return " + mappedClass.getName() + ".class;");
        pw.println(T + "}");
        // Generate the attributes
        for (Iterator attributes = inClassMap.getAttributeMaps().values().iterator();
            attributes.hasNext();
            ) {
            AttributeMap attrMap = (AttributeMap) attributes.next();
            if (skipColumn(attrMap)) {
                continue;
            }
            Class cls = null;
            if ((cls = (Class)TableClassGenerator.attrTypeMap.get(attrMap.getClass()))
                != null) {
                pw.println(
                    T + "public transient final "
                        + cls.getName()
                        + " "
                        + attrMap.getAttributeName()
                        + " = new "
                        + cls.getName()
                        + "(this,\""
                        + attrMap.getAttributeName()
                        + "\");");
                pw.println(T + "public " + cls.getName() + " c" + attrMap.getAttributeName() + "() {");
                pw.println(T + T + "return " + attrMap.getAttributeName() + ";");
                pw.println(T + "}");
            } else {
                throw new IllegalAttributeType(
                    "Attribute type not supported:" + attrMap);
            }
        }
        // Generate the constructor
        pw.println(T + "public " + clsName + "(String alias) {");
        pw.println(T + T + "super(alias);");
        
        for (Iterator attributes = inClassMap.getAttributeMaps().values().iterator();
            attributes.hasNext();
            ) {
            AttributeMap attrMap = (AttributeMap) attributes.next();
            if (skipColumn(attrMap)) {
                continue;
            }
            Class cls = null;
            if ((cls = (Class)TableClassGenerator.attrTypeMap.get(attrMap.getClass()))
                != null) {
                // This is a known attribute type
                pw.println(T + T + "addColumn(" + attrMap.getAttributeName() + ");");
            }
        }
        
        pw.println(T + "}");
        pw.println(T + "private " + clsName + "() {");
        pw.println(T + T + "this(null);");
        pw.println(T + "}");
        pw.println(T + "public static final " + clsName + 
                        " " + DEFAULT_INSTANCE_NAME + " = new " + clsName + "();");

        // Generate the retrieveObject method
        pw.println(
            T + "public " + mappedClass.getName()
                + " retrieveObject("
                + ResultSet.class.getName()
                + " inRS) throws "+ClassMapException.class.getName()+","
                + SQLException.class.getName() + " {");
        pw.println(
            T + T + "return (" + mappedClass.getName() + ")retrieveObjectFrom(inRS);");
        pw.println(T + "}");
        // Generate the 'instance' method
        pw.println(T + "public "+Table.class.getName()+" instance() {");
        pw.println(T + T + "return " + DEFAULT_INSTANCE_NAME + ";");
        pw.println(T + "}");
        pw.println(T + "public "+Table.class.getName()+" instance(String alias) {");
        pw.println(T + T + "return new " + clsName + "(alias);");
        pw.println(T + "}");
        pw.println("}");
        complete = true;
        } finally {
            pw.close();
            if (!complete) {
                fileName.delete();
            }
        }
    }
    
    private void verifyClassMapTableParameters(
            ClassMap clsMap)
            throws ConfigurationException {
        String baseClass = clsMap.getTableBaseClassName();
        if ((baseClass != null) && (baseClass.trim().length() > 0)) {
            try {
                Class base = Class.forName(baseClass);
                Class objectClass = clsMap.getMappedClass();
                if (!Table.class.isAssignableFrom(base)) {
                    throw new ConfigurationException("The supplied base class:"
                            + base + "should descend from Table");
                }
                if (VersionedPersistentBean.class.isAssignableFrom(objectClass)) {
                    if (!VersionedTable.class.isAssignableFrom(base)) {
                        throw new ConfigurationException("The supplied base class:"
                                + base + "should extend VersionedTable");
                    }
                }
            } catch (ClassNotFoundException cnfe) {
                throw new ConfigurationException(
                    "Specified baseClass not found:" + baseClass,
                    cnfe);
            }
        }
        String interfaces = clsMap.getTableClassInterfaces();
        if ((interfaces != null) && (interfaces.trim().length() > 0)) {
            StringTokenizer strTok = new StringTokenizer(interfaces, ",");
            String name = null;
            try {
                while (strTok.hasMoreTokens()) {
                    name = strTok.nextToken();
                    Class.forName(name);
                }
            } catch (ClassNotFoundException cnfe) {
                throw new ConfigurationException(
                    "Interface:" + name + " not found",
                    cnfe);
            }
        }
    }

    /**
     * Returns whether the given attribute needs to be skipped while
     * generating the column informations.
     */
    private static boolean skipColumn(AttributeMap aMap) {
        if (skipColumns.contains(aMap.getAttributeName())) {
            return true;
        } else if (VersionedPersistentBean.class.isAssignableFrom(aMap.getClassMap().getMappedClass())) {
            return (skipVersionColumns.contains(aMap.getAttributeName()));
        } else {
            return false;
        }
    }
    
    public static String getTableClassName(Class mappedClass) {
        return mappedClass.getName() + TABLE_CLASS_SUFFIX;
    }
    
    /**
     * Verifies the table class against the ClassMap.
     *
     * @param inClassMap The ClassMap which is verified against a table
     * @return the List of errors encountered, empty if everything is ok.
     */
    private LinkedList verifyTableClass(ClassMap inClassMap) {
        LinkedList errorList = new LinkedList();
        try {
            String tableClassName = getTableClassName(inClassMap.getMappedClass());
            Class tableClass = Class.forName(tableClassName);
            String baseClassName = inClassMap.getTableBaseClassName();
            String interfacesList = inClassMap.getTableClassInterfaces();
            
            if ((baseClassName != null) && (baseClassName.trim().length() > 0)) {
                if (!tableClass.getSuperclass().getName().equals(baseClassName)) {
                    throw new ConfigurationException(
                        "Table class doesn't extend the specified base class:"
                            + baseClassName);
                }
            } else {
                // Determine what the base class should be
                // If this bean extends VersionedPersistentBean, base class is
                // VersionedTable. Otherwise, it's Table.
                if (VersionedPersistentBean.class.isAssignableFrom(inClassMap.getMappedClass())) {
                    if (!tableClass.getSuperclass().equals(VersionedTable.class)) {
                        throw new ConfigurationException("Table superclass is not VersionTable:"+tableClassName);
                    }
                } else {
                    if (!tableClass.getSuperclass().equals(Table.class)) {
                        throw new ConfigurationException("Table superclass is not Table:"+tableClassName);
                    }
                }
            }

            HashSet interfaceSet = new HashSet();
            Class[] intfClasses = tableClass.getInterfaces();
            for (int i=0; i<intfClasses.length; i++) {
                interfaceSet.add(intfClasses[i]);
            }

            if ((interfacesList != null) && (interfacesList.trim().length() > 0)) {
                StringTokenizer strTok = new StringTokenizer(interfacesList, ",");
                while (strTok.hasMoreTokens()) {
                    Class cls = Class.forName(strTok.nextToken());
                    if (!interfaceSet.remove(cls)) {
                        throw new ConfigurationException(
                            "tableClass:" + tableClass
                                + " doesn't implement the interface:" + cls);
                    }
                }
            }

            if (StandardObject.class.isAssignableFrom(inClassMap.getMappedClass())) {
                if (!interfaceSet.remove(StandardObjectTable.class)) {
                    throw new ConfigurationException(
                        "Table class doesn't implement StandardObject:" + tableClassName);
                }
            }
            
            if (!interfaceSet.isEmpty()) {
                throw new ConfigurationException("Table class implements extra interfaces:"+interfaceSet);
            }

            Field[] fields = tableClass.getDeclaredFields();
            HashMap fieldMap = new HashMap();
            for (int i=0; i<fields.length; i++) {
                if (!Modifier.isStatic(fields[i].getModifiers())) {
                    fieldMap.put(fields[i].getName(),fields[i]);
                }
            }

            // Verify the attributes
            for (Iterator attributes = inClassMap.getAttributeMaps().values().iterator();
                attributes.hasNext();
                ) {
                try {
                    AttributeMap attrMap = (AttributeMap) attributes.next();
                    if (skipColumn(attrMap)) {
                        continue;
                    }
                    Class cls = null;
                    if ((cls = (Class)TableClassGenerator.attrTypeMap.get(attrMap.getClass()))
                        != null) {
                        // This is a known attribute type
                        // Now verify.
                        Field field = (Field)fieldMap.get(attrMap.getAttributeName());
                        if (field == null) {
                            throw new IllegalAttributeType("No Field defined for attribute:"+attrMap.getAttributeName());
                        }
                        fieldMap.remove(attrMap.getAttributeName());
                        if (!field.getType().equals(cls)) {
                            throw new IllegalAttributeType("Field type mismatch:"+attrMap.getAttributeName());
                        }
                        if (!Modifier.isTransient(field.getModifiers())) {
                            throw new IllegalAttributeType("Field not transient:"+attrMap.getAttributeName());
                        }
                        Method method = null;
                        try {
                            method = tableClass.getDeclaredMethod("c"+attrMap.getAttributeName());
                        } catch (NoSuchMethodException nsme) {
                            throw new IllegalAttributeType("Accessor method not found for attribute:"+attrMap.getAttributeName());
                        }
                        if (!cls.equals(method.getReturnType())) {
                            throw new IllegalAttributeType("Incorrect accesor return type for attribute:"+attrMap.getAttributeName());
                        }
                    } else {
                        throw new IllegalAttributeType(
                            "Attribute type not supported:" + attrMap);
                    }
                } catch (Exception ex) {
                    errorList.add(ex);
                }
            }
            if (fieldMap.size() > 0) {
                throw new IllegalAttributeType("Extra fields in table class:"+fieldMap);
            }
        } catch (Exception e) {
            errorList.add(e);
        }
        catch (LinkageError le) {
            errorList.add(le);
        }
        return errorList;
    }
}
