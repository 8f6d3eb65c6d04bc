/*
 * Builds JAXP transformers from stylesheets and runs them, turning each TransformerException into
 * an exception made by PackageInfo and thrown here. getTransformer gives the other methods their
 * transformers, and the two transform methods write either to a caller's StreamResult or to an
 * in-memory string.
 */
package com.ellebex.util.file;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * XSLT helpers.  Failures are reported as IllegalArgumentException.
 */
public final class XSLTUtil {

    private XSLTUtil() {
    }

    /**
     * @return a transformer for the stylesheet, or the identity transformer
     * for a null stylesheet
     */
    static Transformer getTransformer(Source stylesheet) {
        try {
            // A new factory is obtained on every call, so no factory state is kept between
            // transformers.
            TransformerFactory factory = TransformerFactory.newInstance();
            return stylesheet == null ? factory.newTransformer()
                                      : factory.newTransformer(stylesheet);
        } catch (TransformerException e) {
            // With a null stylesheet there is no source to report, so only the cause goes into the
            // config error.
            throw stylesheet == null ? PackageInfo.createBadTransformConfig(e)
                                     : PackageInfo.createBadTransformConfig(stylesheet, e);
        }
    }

    public static Transformer getTransformer(StreamSource stylesheet) {
        // The cast picks the package-private Source overload; without it the call would resolve to
        // this same method and recurse.
        return getTransformer((Source)stylesheet);
    }

    public static void transform(Transformer transformer, StreamSource input,
                                 StreamResult output) {
        try {
            transformer.transform(input, output);
        } catch (TransformerException e) {
            throw PackageInfo.createTransformFailure(input, output, e);
        }
    }

    /**
     * @return the transformed text
     */
    public static String transform(Transformer transformer, String xmlText) {
        StringWriter out = new StringWriter();
        try {
            transformer.transform(new StreamSource(new StringReader(xmlText)),
                                  new StreamResult(out));
        } catch (TransformerException e) {
            throw PackageInfo.createTransformFailure(xmlText, e);
        }
        // The whole result is collected in the StringWriter, so large outputs are held fully in
        // memory.
        return out.toString();
    }
}
