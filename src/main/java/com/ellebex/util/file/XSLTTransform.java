package com.ellebex.util.file;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;

/**
 * A transform which applies an XSLT stylesheet to its input.
 *
 * Configuration element:
 *
 * <transform type="XSLT">
 *   <xsl:stylesheet ...> ... </xsl:stylesheet>
 * </transform>
 */
public class XSLTTransform implements Transform {

    private Transformer mTransformer;

    /**
     * An identity transform, copying its XML input.
     */
    public XSLTTransform() {
        mTransformer = XSLTUtil.getTransformer((Source)null);
    }

    public XSLTTransform(Source stylesheet) {
        mTransformer = XSLTUtil.getTransformer(stylesheet);
    }

    /**
     * Uses the first child element of the transform element as the
     * stylesheet.  It is serialized and read back, so the DOM it came from
     * need not be namespace aware.
     */
    public XSLTTransform(Node config) {
        Node stylesheet = config.getFirstChild();
        while (stylesheet != null && stylesheet.getNodeType() != Node.ELEMENT_NODE) {
            stylesheet = stylesheet.getNextSibling();
        }
        StringWriter text = new StringWriter();
        try {
            XSLTUtil.getTransformer((Source)null).transform(
                new DOMSource(stylesheet == null ? config : stylesheet), new StreamResult(text));
        } catch (TransformerException e) {
            throw PackageInfo.createBadTransformConfig(e);
        }
        mTransformer = XSLTUtil.getTransformer(new StreamSource(new StringReader(text.toString())));
    }

    /**
     * The writer is flushed, but neither reader nor writer is closed here.
     */
    public void apply(Reader input, Writer output) throws IOException {
        StreamSource source = new StreamSource(input);
        StreamResult result = new StreamResult(output);
        try {
            mTransformer.transform(source, result);
        } catch (TransformerException e) {
            throw PackageInfo.createTransformFailure(source, result, e);
        }
        output.flush();
    }
}
