/*
 * Turns targeter XML into targeter objects through two ElementResolver registries, one for
 * repository targeters and one for installed-component targeters. Both registries are filled once
 * in the static initializer. Five classes are registered in both, so the same element can be
 * resolved in either role. String input is first parsed into a DOM document, whose root element is
 * resolved. An Element argument is treated as the container, and its child element is resolved.
 * The result is cast to the targeter interface the caller asked for.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;

import java.io.IOException;
import java.io.StringReader;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ComponentTargeterFactory
{
    private static final ElementResolver REPO_TARGETERS = new ElementResolver();

    private static final ElementResolver INSTALLED_TARGETERS = new ElementResolver();

    /**
     * Registration runs at class load, so every lookup sees the full set: six repository targeters
     * and eleven installed targeters.
     */
    static
    {
        REPO_TARGETERS.register(DefaultRepoTargeter.class);
        REPO_TARGETERS.register(ThisTargeter.class);
        REPO_TARGETERS.register(NestedRefTargeter.class);
        REPO_TARGETERS.register(AllNestedRefsTargeter.class);
        REPO_TARGETERS.register(TopLevelRefTargeter.class);
        REPO_TARGETERS.register(SuperTargeter.class);

        INSTALLED_TARGETERS.register(DefaultInstalledTargeter.class);
        INSTALLED_TARGETERS.register(SystemServiceTargeter.class);
        INSTALLED_TARGETERS.register(ThisTargeter.class);
        INSTALLED_TARGETERS.register(NestedRefTargeter.class);
        INSTALLED_TARGETERS.register(AllNestedRefsTargeter.class);
        INSTALLED_TARGETERS.register(TopLevelRefTargeter.class);
        INSTALLED_TARGETERS.register(SuperTargeter.class);
        INSTALLED_TARGETERS.register(SystemTypeTargeter.class);
        INSTALLED_TARGETERS.register(DependeeTargeter.class);
        INSTALLED_TARGETERS.register(AllDependantsTargeter.class);
        INSTALLED_TARGETERS.register(TargetableComponentTargeter.class);
    }

    /** Returns a targeter given an XML string. */
    public static RepoComponentTargeter getRepoTargeter(String content)
        throws SystemModelParseException
    {
        return (RepoComponentTargeter) REPO_TARGETERS.resolveElement(parseContent(content));
    }

    /** Returns a targeter given an XML element. */
    public static RepoComponentTargeter getRepoTargeter(Element content)
    {
        // The element passed in is the holder, such as a step element, and the targeter is read
        // from its child.
        return (RepoComponentTargeter) REPO_TARGETERS.resolveChildElement(content);
    }

    /** Returns a targeter given an XML string. */
    public static InstalledComponentTargeter getInstalledTargeter(String content)
        throws SystemModelParseException
    {
        return (InstalledComponentTargeter) INSTALLED_TARGETERS.resolveElement(parseContent(content));
    }

    /** Returns a targeter given an XML element. */
    public static InstalledComponentTargeter getInstalledTargeter(Element content)
    {
        return (InstalledComponentTargeter) INSTALLED_TARGETERS.resolveChildElement(content);
    }

    private static Element parseContent(String content)
        throws SystemModelParseException
    {
        DOMParser parser = XMLUtil.obtainParser(false, null, null);
        // The XML text is read from memory through a StringReader, with no file or URL involved.
        InputSource in = new InputSource(new StringReader(content));

        try
        {
            parser.parse(in);
            // Only the root element of the parsed document is handed to the resolver.
            return parser.getDocument().getDocumentElement();
        }
        catch (IOException e)
        {
            // I/O and SAX failures are both wrapped the same way, so callers only have to handle
            // SystemModelParseException.
            throw newParseError(e);
        }
        catch (SAXException e)
        {
            throw newParseError(e);
        }
    }

    private static SystemModelParseException newParseError(Exception e)
    {
        // Wraps the cause together with the "pdb." message prefix.
        return new SystemModelParseException(e, "pdb.");
    }
}
