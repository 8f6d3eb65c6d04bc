/*
 * Turns XML from an InputSource or a string into a DOM Document. Each parse call gets a fresh
 * builder from getDocumentBuilder and rethrows parser and I/O errors as unchecked exceptions from
 * PackageInfo, with the input passed along.
 */
package com.ellebex.util.file;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM parsing helpers.  Failures are reported as IllegalArgumentException.
 * Comments are dropped, so a document's first child is its root element.
 */
public final class XMLUtil {

    private XMLUtil() {
    }

    /**
     * @return a new non-validating builder that ignores comments
     */
    public static DocumentBuilder getDocumentBuilder() {
        // A new factory and builder per call means no builder is shared between callers or
        // threads.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setIgnoringComments(true);
        try {
            return factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw PackageInfo.createBadParserConfig(e);
        }
    }

    public static Document parse(InputSource input) {
        try {
            return getDocumentBuilder().parse(input);
        } catch (SAXException e) {
            throw PackageInfo.createParsingFailure(input, e);
        } catch (IOException e) {
            throw PackageInfo.createParsingFailure(input, e);
        }
    }

    public static Document parse(String xmlText) {
        try {
            // The text is read as characters, so any encoding declaration inside it is not used
            // for decoding; a null string fails in StringReader before parsing.
            return getDocumentBuilder().parse(new InputSource(new StringReader(xmlText)));
        } catch (SAXException e) {
            throw PackageInfo.createParsingFailure(xmlText, e);
        } catch (IOException e) {
            throw PackageInfo.createParsingFailure(xmlText, e);
        }
    }
}
