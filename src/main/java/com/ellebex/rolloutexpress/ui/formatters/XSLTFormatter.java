package com.ellebex.rolloutexpress.ui.formatters;

import com.ellebex.rolloutexpress.ui.Formatter;
import com.ellebex.util.file.XSLTUtil;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * (INTERNAL) A Formatter that transforms the data according
 * to an XSLT transform file.
 *
 */
public class XSLTFormatter implements Formatter {

    /**
     * This one transformer is reused for every write. A javax.xml.transform Transformer is not
     * thread-safe.
     */
    private Transformer mTransformer;

    /**
     * XSLT Formatter Constructor
     */
    public XSLTFormatter(Transformer transformer) {
        mTransformer = transformer;
    }

    /**
     * XSLT Formatter Constructor. The transformer is a resource
     * within a JAR, which means it is in CLASSPATH
     */
    public XSLTFormatter(String resourceName) {
        // The leading slash resolves the name from the classpath root, e.g. "x/table.xsl" loads
        // "/x/table.xsl". A missing resource throws before any transformer is built.
        InputStream stream = XSLTFormatter.class.getResourceAsStream("/" + resourceName);
        if (stream == null) {
            PackageInfo.throwTransformerNotFound(resourceName);
        }
        mTransformer = XSLTUtil.getTransformer(new StreamSource(stream));
    }

    /**
     * Write the object to the output stream
     */
    public void write(Object src, OutputStream out) throws Exception {
        // src must be an InputStream, such as the serializer output that SerialFormatter feeds in.
        XSLTUtil.transform(mTransformer, new StreamSource((InputStream)src), new StreamResult(out));
    }

}
