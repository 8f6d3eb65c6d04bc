/*
 * Keeps named Formatter instances in a table and hands them out by name, using a settable default
 * name when none is given. Entries come from direct calls to addFormatter(String, Formatter), from
 * formatter elements read out of a DOM node by addFormatters, and from addDefaultFormatters, which
 * skips names already present. The 'xslt' and 'table' types are built as SerialFormatter chains in
 * which each stage's output bytes become the next stage's input. toXML and toString list the
 * registered names and mark the current default.
 */
package com.ellebex.rolloutexpress.ui.formatters;

import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.Formatter;
import com.ellebex.util.DOMElementEnumeration;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.reflect.ClassUtil;
import com.ellebex.util.string.StringUtil;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This is a repository of formatters that is contained
 * in the overall context.  It is used for converting
 * an arbitrary result to a byte stream using one of the
 * formatters.
 *
 */
public class FormatterRepository {

    private static final String ATTR_NAME                = "name";
    private static final String ATTR_TYPE               = "type";
    private static final String VAL_TYPE_SINK           = "sink";
    private static final String VAL_TYPE_RAW            = "raw";
    private static final String VAL_TYPE_SERIALIZED     = "serialized";
    private static final String VAL_TYPE_STRING         = "string";
    private static final String VAL_TYPE_XSLT           = "xslt";
    private static final String VAL_TYPE_TABLE          = "table";
    private static final String VAL_TYPE_CLASS          = "class";
    private static final String ATTR_TRANSFORM          = "transform";
    private static final String ATTR_CLASS              = "class";


    /**
     * Maps formatter name to Formatter; a repeated name replaces the earlier entry, and a null
     * name or formatter makes Hashtable throw NullPointerException.
     */
    private Hashtable mMap = new Hashtable();

    /**
     * The default formatter which unless overridden
     * is "sink"
     */
    private String mDefaultFormatterName = "sink";

    /**
     * Set the default formatter name
     */
    public void setDefaultFormatterName(String name) {
        mDefaultFormatterName = name;
    }

    /**
     * get the default formatter name
     */
    public String getDefaultFormatterName() {
        return mDefaultFormatterName;
    }

    /**
     * Builds one formatter from a single element's type and name attributes and registers it under
     * that name; a type that matches no branch, including 'serialized', registers nothing and
     * raises no error.
     */
    private void addFormatter(Node node) {
        NamedNodeMap attr = node.getAttributes();
        // getNamedItem returns null for an absent attribute, so an element without type or name
        // fails here with NullPointerException.
        String type  = attr.getNamedItem(ATTR_TYPE).getNodeValue();
        String name  = attr.getNamedItem(ATTR_NAME).getNodeValue();
        if (VAL_TYPE_SINK.equals(type)) {
            addFormatter(name, new SinkFormatter());
        } else if (VAL_TYPE_RAW.equals(type)) {
            addFormatter(name, new RawFormatter());
        } else if (VAL_TYPE_STRING.equals(type)) {
            addFormatter(name, new StringFormatter());

        } else if (VAL_TYPE_CLASS.equals(type)) {
            // The class attribute names a class that ClassUtil instantiates, and the result is
            // cast to Formatter.
            String className = attr.getNamedItem(ATTR_CLASS).getNodeValue();
            addFormatter(
                name,
                (Formatter)ClassUtil.createObject(className, Formatter.class));

        } else if (VAL_TYPE_XSLT.equals(type)) {
            // The context serializer writes into a buffer whose bytes become the XSLT stage's
            // input stream, and the XSLT stage writes to the caller's stream. The XSLTFormatter
            // constructor throws IllegalArgumentException when the transform resource is not on
            // the classpath, so a bad entry fails while loading.
            SerialFormatter f = new SerialFormatter();
            f.addFormatter(Context.getSerializer());
            f.addFormatter(new XSLTFormatter(attr.getNamedItem(ATTR_TRANSFORM).getNodeValue()));
            addFormatter(name, f);

        } else if (VAL_TYPE_TABLE.equals(type)) {
            // Same chain as 'xslt' with TableFormatter last, so the stylesheet must emit the XML
            // layout that TableFormatter parses.
            SerialFormatter f = new SerialFormatter();
            f.addFormatter(Context.getSerializer());
            f.addFormatter(new XSLTFormatter(attr.getNamedItem(ATTR_TRANSFORM).getNodeValue()));
            f.addFormatter(new TableFormatter());
            addFormatter(name, f);
        }
        
    }

    /**
     * Add a formatter
     */
    public void addFormatter(String name, Formatter formatter) {
        mMap.put(name, formatter);
    }

    /**
     * Add formatters. The formatters are specified in
     * an XML file with the following format:
     *
     * <formatters>
     *   <formatter type="typeName" name="formatterName"/>
     * </formatters>
     */
    public void addFormatters(Node node) {
        // Each node the enumeration yields goes through addFormatter(Node) in order, so a later
        // entry with the same name wins.
        DOMElementEnumeration e = new DOMElementEnumeration(node);
        while (e.hasMoreElements()) {
            addFormatter(e.nextElement());
        }
    }

    /**
     * Add the default formatters
     * This will only add non-existant
     * default formatters.
     */
    public void addDefaultFormatters() {
        // Only absent names are filled, so formatters loaded by addFormatters keep priority
        // whether they were added before this call or after it, since put replaces a default.
        if (mMap.get(VAL_TYPE_SINK) == null) {
            addFormatter(VAL_TYPE_SINK, new SinkFormatter());
        }
        if (mMap.get(VAL_TYPE_RAW)  == null) {
            addFormatter(VAL_TYPE_RAW, new RawFormatter());
        }
        if (mMap.get(VAL_TYPE_STRING)  == null) {
            addFormatter(VAL_TYPE_STRING, new StringFormatter());
        }
        if (mMap.get(VAL_TYPE_SERIALIZED)  == null) {
            addFormatter(VAL_TYPE_SERIALIZED,  Context.getSerializer());
        }
    }

    /**
     * Retrieve a formatter by name. If no name
     * is specified, then the default formatter is
     * returned.
     */
    public Formatter getFormatter(String name) {
        // A null name means the default; with the initial default 'sink' this succeeds only once
        // sink is registered, for example by addDefaultFormatters.
        if (name == null) {
            name = getDefaultFormatterName();
        }
        Formatter f = (Formatter)mMap.get(name);
        if (f != null) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Retrieved formatter '" + name + "'", this);
            }
            return f;
        }

        // throwFormatterNotFound always throws IllegalArgumentException, so the return below is
        // never reached; it is there because Java cannot tell that the call does not return.
        PackageInfo.throwFormatterNotFound(name);
        return null;
    }

    /**
     * Return the XML
     */
    public String toXML() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<formatters>");
        buffer.append(StringUtil.LINE_SEPARATOR);
        Enumeration e = mMap.keys();
        while (e.hasMoreElements()) {
            String name = (String)e.nextElement();
            buffer.append("<formatter default=\"");
            // Entries follow Hashtable key order, not insertion order; with default 'sink' the raw
            // entry becomes <formatter default="false">raw</formatter>.
            buffer.append(name.equals(getDefaultFormatterName()) ? "true" : "false");
            buffer.append("\">");
            buffer.append(name);
            buffer.append("</formatter>");
            buffer.append(StringUtil.LINE_SEPARATOR);
        }
        buffer.append("</formatters>");
        return buffer.toString();
    }

    /**
     * Convert a formatter repository to string
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Formatters:" + StringUtil.LINE_SEPARATOR + " ");
        Enumeration e = mMap.keys();
        while (e.hasMoreElements()) {
            String name = (String)e.nextElement();
            // Example: default sink with raw also registered gives 'Formatters:', a line
            // separator, then ' *sink* raw ' with the names in key order.
            if (name.equals(getDefaultFormatterName())) {
                buffer.append('*');
                buffer.append(name);
                buffer.append('*');
            } else {
                buffer.append(name);
            }
            buffer.append(' ');
        }
        return buffer.toString();
    }
}
