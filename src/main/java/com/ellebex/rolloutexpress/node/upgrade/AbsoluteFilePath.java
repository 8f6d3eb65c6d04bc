package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

import java.io.File;
import java.util.Vector;

/**
 * <code>AbsoluteFilePath</code> is a portable implementation of an
 * absolute file path.  I.e. specific full path to a resource.
 *
 * @see Object
 * @see Cloneable
 */

public class AbsoluteFilePath
    implements RPCSerializable, Cloneable {

        // Private member to hold the components of the path.
    private Vector pathComponents = new Vector ();

    /**
     * instanciates an FilePath object based on the supplied
     * absolute filesystem path.
     * 
     * @param   file        the path to be turned into a
     *                      portable path.
     * @throws  NullPointerException no path supplied.
     */
    public AbsoluteFilePath (File file) {
        // Only an absolute path is stored, as the whole first component; later components are
        // single names added by extend. A null file throws NullPointerException here.
        if (file.isAbsolute ())
            pathComponents.add (file.getAbsolutePath ());
        else
            throw new IllegalArgumentException
                ("Please specify an absolute path:" + file);
    }
    
    public AbsoluteFilePath (String path) {
        this (new File (path));
    }

    /** 
     * Internal noarg constructor to keep serialization
     * happly.
     */
    private AbsoluteFilePath () {
    }
    
    /**
     * Allows us to extend a file path by adding a 
     * sub element of the path onto the end, thus extending
     * the file path.
     *
     * @param   pathSubElement  a file element.
     */
    public void extend (String pathSubElement) 
    {
        // The element is not checked; toFile resolves it as a child name of everything before it.
        pathComponents.add (pathSubElement);
    }

    /**
     * Allows us to extend a file path by adding an array of
     * file path elements such as those derrived from String.split()
     */
    public void extend (String[] elements)
    {
        String o = null;
        for (int i=0;i<elements.length;i++)
            extend (elements[i]);
    }
    
    /**
     * converts this absolute path into a conventional 
     * {@link File} object.
     *
     * @return  a file object that has the same absolute path
     *          that this object contains.
     */
    public File toFile () {
        // Element 0 is the full root path and each later element is resolved under the file built
        // so far. For example, "/opt" then "lib" and "a.jar" gives /opt/lib/a.jar. An empty
        // component list makes elementAt(0) throw ArrayIndexOutOfBoundsException.
        File file = new File ((String) pathComponents.elementAt (0));
        for (int i = 1; i < pathComponents.size (); i++) {
            file = new File (file, (String) pathComponents.elementAt (i));
        }
        return file;
    }

    /**
     * Overrides default cloning to reconstruct the Vector
     * instance variable.
     *
     * @return  an instance of AbsoluteFilePath with Vector
     *          being its own instance.
     */
    public Object clone () throws CloneNotSupportedException 
    {
        AbsoluteFilePath path = (AbsoluteFilePath) super.clone ();
        // super.clone is shallow, so without this copy both objects would share one Vector and
        // extend on either would change the other. The elements are Strings, so copying the Vector
        // itself is enough.
        path.pathComponents = (Vector) path.pathComponents.clone ();
        return path;
    }
    
}
