package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;

import java.io.IOException;
import java.io.StringReader;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Builds targeters from XML by element name. Repo and installed targeters have separate
 * registries, so the same element can be valid in one and not the other.
 */
public class ComponentTargeterFactory
{
    private static final ElementResolver REPO_TARGETERS = new ElementResolver();

    private static final ElementResolver INSTALLED_TARGETERS = new ElementResolver();

    /**
     * Class references are cached in these fields. Classes registered in both registries are
     * loaded once and reused by the second registration.
     */
    static Class defaultRepoTargeterClass, thisTargeterClass, nestedRefTargeterClass, allNestedRefsTargeterClass,
            topLevelRefTargeterClass, superTargeterClass, defaultInstalledTargeterClass, systemServiceTargeterClass,
            systemTypeTargeterClass, dependeeTargeterClass, allDependantsTargeterClass, targetableComponentTargeterClass;

    /**
     * A missing targeter class fails initialization of this factory with NoClassDefFoundError.
     */
    static
    {
        // Repo targeters: default, this, nested ref, all nested refs, top level ref, super.
        REPO_TARGETERS.register((null == defaultRepoTargeterClass) ? defaultRepoTargeterClass = loadClass("com.ellebex.rolloutexpress.systemmodel.plandb.DefaultRepoTargeter") : defaultRepoTargeterClass);
        REPO_TARGETERS.register((null == thisTargeterClass) ? thisTargeterClass = loadClass("com.ellebex.rolloutexpress.systemmodel.plandb.ThisTargeter") : thisTargeterClass);
        REPO_TARGETERS.register((null == nestedRefTargeterClass) ? nestedRefTargeterClass = loadClass("com.ellebex.rolloutexpress.systemmodel.plandb.NestedRefTargeter") : nestedRefTargeterClass);
        REPO_TARGETERS.register((null == allNestedRefsTargeterClass) ? allNestedRefsTargeterClass = loadClass("com.ellebex.rolloutexpress.systemmodel.plandb.AllNestedRefsTargeter") : allNestedRefsTargeterClass);
        REPO_TARGETERS.register((null == topLevelRefTargeterClass) ? topLevelRefTargeterClass = loadClass("com.ellebex.rolloutexpress.systemmodel.plandb.TopLevelRefTargeter") : topLevelRefTargeterClass);
        REPO_TARGETERS.register((null == superTargeterClass) ? superTargeterClass = loadClass("com.ellebex.rolloutexpress.systemmodel.plandb.SuperTargeter") : superTargeterClass);

        // Installed targeters include the shared ones plus system service, system type, dependee,
        // all dependants and targetable component.
        INSTALLED_TARGETERS.register((null == defaultInstalledTargeterClass) ? defaultInstalledTargeterClass = loadClass("com.ellebex.rolloutexpress.systemmodel.plandb.DefaultInstalledTargeter") : defaultInstalledTargeterClass);
        INSTALLED_TARGETERS.register((null == systemServiceTargeterClass) ? systemServiceTargeterClass = loadClass("com.ellebex.rolloutexpress.systemmodel.plandb.SystemServiceTargeter") : systemServiceTargeterClass);
        INSTALLED_TARGETERS.register((null == thisTargeterClass) ? thisTargeterClass = loadClass("com.ellebex.rolloutexpress.systemmodel.plandb.ThisTargeter") : thisTargeterClass);
        INSTALLED_TARGETERS.register((null == nestedRefTargeterClass) ? nestedRefTargeterClass = loadClass("com.ellebex.rolloutexpress.systemmodel.plandb.NestedRefTargeter") : nestedRefTargeterClass);
        INSTALLED_TARGETERS.register((null == allNestedRefsTargeterClass) ? allNestedRefsTargeterClass = loadClass("com.ellebex.rolloutexpress.systemmodel.plandb.AllNestedRefsTargeter") : allNestedRefsTargeterClass);
        INSTALLED_TARGETERS.register((null == topLevelRefTargeterClass) ? topLevelRefTargeterClass = loadClass("com.ellebex.rolloutexpress.systemmodel.plandb.TopLevelRefTargeter") : topLevelRefTargeterClass);
        INSTALLED_TARGETERS.register((null == superTargeterClass) ? superTargeterClass = loadClass("com.ellebex.rolloutexpress.systemmodel.plandb.SuperTargeter") : superTargeterClass);
        INSTALLED_TARGETERS.register((null == systemTypeTargeterClass) ? systemTypeTargeterClass = loadClass("com.ellebex.rolloutexpress.systemmodel.plandb.SystemTypeTargeter") : systemTypeTargeterClass);
        INSTALLED_TARGETERS.register((null == dependeeTargeterClass) ? dependeeTargeterClass = loadClass("com.ellebex.rolloutexpress.systemmodel.plandb.DependeeTargeter") : dependeeTargeterClass);
        INSTALLED_TARGETERS.register((null == allDependantsTargeterClass) ? allDependantsTargeterClass = loadClass("com.ellebex.rolloutexpress.systemmodel.plandb.AllDependantsTargeter") : allDependantsTargeterClass);
        INSTALLED_TARGETERS.register((null == targetableComponentTargeterClass) ? targetableComponentTargeterClass = loadClass("com.ellebex.rolloutexpress.systemmodel.plandb.TargetableComponentTargeter") : targetableComponentTargeterClass);
    }

    /** Returns a targeter given an XML string. */
    public static RepoComponentTargeter getRepoTargeter(String content)
        throws SystemModelParseException
    {
        // The root element of the parsed string is itself the targeter element.
        return (RepoComponentTargeter) REPO_TARGETERS.resolveElement(parseContent(content));
    }

    /** Returns a targeter given an XML element. */
    public static RepoComponentTargeter getRepoTargeter(Element content)
    {
        // Here the targeter is a child of the given element, e.g. the element of a step that holds
        // its targeter.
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
        InputSource in = new InputSource(new StringReader(content));

        try
        {
            parser.parse(in);
            // Only the document's root element is returned.
            return parser.getDocument().getDocumentElement();
        }
        catch (IOException e)
        {
            // IO and SAX failures are reported the same way, as a SystemModelParseException.
            throw newParseError(e);
        }
        catch (SAXException e)
        {
            throw newParseError(e);
        }
    }

    private static SystemModelParseException newParseError(Exception e)
    {
        return new SystemModelParseException(e, "pdb.");
    }

    /**
     * Load a class, wrapping ClassNotFoundException in a NoClassDefFoundError.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // initCause keeps the ClassNotFoundException as the cause; the cast is needed because
            // initCause returns Throwable.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
