/*
 * Represents a command line as an array of arguments, each built from one or more parts whose
 * string values are joined with no separator. A Builder collects parts for the current argument
 * with addString and addPath, closes that argument with nextElement, and getCommandLine closes any
 * pending argument before building the CommandLine. Path parts keep an AbsoluteFilePath and turn
 * it into a path string only when getCommandLine reads the values.
 */
package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.util.Util;

import java.util.LinkedList;

/**
 * CommandLine is a platform-independant way of 
 * passing a command line.  It breaks it down into
 * chunks based on how the implementation broke up
 * the command line.  Otherwise, all the whiteSpace 
 * and other parsing issues are too platform dependent.
 */
public class CommandLine
    implements RPCSerializable {

        // Private member to hold the command line.
        // this essentially represent the commands and 
        // their arguments.
    private ElementPart[][] mCmdLine;

    /**
     * Builds one string per argument by appending its parts in order. For example, parts "-Dhome="
     * and a path part give "-Dhome=" followed by that path. The buffer is reused and reset to
     * length zero after each argument so text never carries into the next one.
     */
    public String[] getCommandLine () {
        StringBuffer     currentElement = new StringBuffer ();
        String[]         cmdLine = new String[mCmdLine.length];
        for (int i = 0; i < mCmdLine.length; i++) {
            ElementPart[] elementParts = mCmdLine[i];
            for (int j = 0; j < elementParts.length; j++) {
                ElementPart elementPart = elementParts[j];
                currentElement.append (elementPart.getValue ());
            }
            cmdLine[i] = currentElement.toString ();
            currentElement.setLength (0);
        }
        return cmdLine;
    }

    /**
     * Joins the resolved arguments with a single space.
     */
    public String toString() {
        return Util.getStringFromArray (getCommandLine (), " ");
    }
    
    ////////////////////////////////////////////////////////////////////
    //// Implement Builder Pattern ...
    
    public static Builder getBuilder () {
        return new Builder ();
    }
    
    /**
     * Finished arguments go to mCmdLine; parts of the argument still being built go to mElements.
     */
    public static class Builder {

        public void addString (String inString) {
            addElementPart (new StringElementPart (inString));
        }
        
        public void addPath (AbsoluteFilePath inPath) {
            addElementPart (new PathElementPart (inPath));
        }
        
        /**
         * Throws if no part was added since the last call, so every argument has at least one
         * part.
         */
        public void nextElement () {
            if (mElements.isEmpty ())
                throw new IllegalStateException
                    ("Cannot have an empty command line element");
            // Snapshots the current parts as an array, then clears the list to start the next
            // argument.
            mCmdLine.add (mElements.toArray (new ElementPart[mElements.size ()]));
            mElements.clear ();
        }
        
        /**
         * Closes the pending argument only when it has parts, so a trailing nextElement call does
         * not trigger the empty-element exception. mCmdLine is never cleared, so a second call
         * returns the earlier arguments again plus any added since.
         */
        public CommandLine getCommandLine () {
            if (! mElements.isEmpty ())
                nextElement ();
            return new CommandLine 
                ((ElementPart[][]) mCmdLine.toArray 
                 (new ElementPart [mCmdLine.size () ][] ));
        }
        
        private void addElementPart (ElementPart element) {
            mElements.add (element);
        }
        
        private LinkedList mCmdLine = new LinkedList ();
        private transient LinkedList mElements = new LinkedList ();
        
    }
    
    //////////////////////////////////////////////
    //// Private Implementation of the CommandLine ...
    
    CommandLine (ElementPart[][] inCmdLine) {
        // Keeps the given array itself rather than a copy.
        mCmdLine = inCmdLine;
    }
    
    private CommandLine () {
    }
    
    private static interface ElementPart 
        extends RPCSerializable {
        /** 
         * @return the value of this command line element.
         */
        public String getValue ();
    }

    private static class PathElementPart implements ElementPart {
        
        private AbsoluteFilePath mValue;
        
        ////////////////////////////////////////
        //// ElementPart impl ...
        
        public String getValue () {
            // Resolved on every call through File, so the separators are those of the JVM that
            // calls getValue.
            return mValue.toFile ().getPath ();
        }
        
        PathElementPart (AbsoluteFilePath inValue) {
            mValue = inValue;
        }
        
        private PathElementPart () {}

    }
    
    private static class StringElementPart implements ElementPart {
        
        private String mValue;
        
        ////////////////////////////////////////
        //// ElementPart impl ...
        
        public String getValue () {
            return mValue;
        }
        
        StringElementPart (String inValue) {
            mValue = inValue;
        }
        
        public StringElementPart () {}

    }
    
}
