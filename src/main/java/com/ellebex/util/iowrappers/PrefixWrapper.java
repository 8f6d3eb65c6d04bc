/*
 * Prints to a PrintWriter with a stack of prefixes, such as nested indentation, written at the
 * start of each line. Every print goes through printPrefixes, which emits all pushed prefixes only
 * when the previous output ended a line. println resets that state, so the next output starts with
 * prefixes again. Prefixes are read only when a line starts, so a push or pop mid-line affects
 * only the following lines.
 */
package com.ellebex.util.iowrappers;

import com.ellebex.util.string.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Stack;

public class PrefixWrapper implements Closable
{
    private PrintWriter mWriter;
    /**
     * Prefix pushed by pushDefault(), fixed at construction.
     */
    private String mDef;
    private Stack mPrefixes = new Stack();
    /**
     * Starts true so the very first output is prefixed.
     */
    private boolean mNewLine = true;

    public
    PrefixWrapper(PrintWriter writer, String def)
    {
        mWriter = writer;
        mDef = def;
    }

    private
    void
    printPrefixes()
    {
        if (!mNewLine)
        {
            return;
        }

        // Stack.elements() runs bottom to top, so the earliest pushed prefix prints first.
        // Example: push(2) then push("> ") gives "  > text".
        Enumeration e = mPrefixes.elements();
        while (e.hasMoreElements())
        {
            mWriter.print(e.nextElement());
        }
        mNewLine = false;
    }

    public
    void
    push(String prefix)
    {
        mPrefixes.push(prefix);
    }

    public
    void
    push(int spaces)
    {
        mPrefixes.push(StringUtil.repeat(" ", spaces));
    }

    public
    void
    pushDefault()
    {
        push(mDef);
    }

    public
    void
    pop()
    {
        // Throws EmptyStackException when nothing is pushed, so every pop must pair with an
        // earlier push.
        mPrefixes.pop();
    }

    public
    void
    print(boolean b)
    {
        printPrefixes();
        mWriter.print(b);
    }

    public
    void
    print(char c)
    {
        printPrefixes();
        mWriter.print(c);
    }

    public
    void
    print(char[] s)
    {
        printPrefixes();
        mWriter.print(s);
    }

    public
    void
    print(double d)
    {
        printPrefixes();
        mWriter.print(d);
    }

    public
    void
    print(float f)
    {
        printPrefixes();
        mWriter.print(f);
    }

    public
    void
    print(int i)
    {
        printPrefixes();
        mWriter.print(i);
    }

    public
    void
    print(long l)
    {
        printPrefixes();
        mWriter.print(l);
    }

    public
    void
    print(Object obj)
    {
        printPrefixes();
        mWriter.print(obj);
    }

    public
    void
    print(String s)
    {
        printPrefixes();
        mWriter.print(s);
    }

    public
    void
    println()
    {
        // Prefixes are printed here too, so an empty line still carries them.
        printPrefixes();
        mWriter.println();
        mNewLine = true;
    }

    public
    void
    println(boolean b)
    {
        // Goes through print() so prefixes come before the value, then ends the line.
        print(b);
        println();
    }

    public
    void
    println(char c)
    {
        print(c);
        println();
    }

    public
    void
    println(char[] s)
    {
        print(s);
        println();
    }

    public
    void
    println(double d)
    {
        print(d);
        println();
    }

    public
    void
    println(float f)
    {
        print(f);
        println();
    }

    public
    void
    println(int i)
    {
        print(i);
        println();
    }

    public
    void
    println(long l)
    {
        print(l);
        println();
    }

    public
    void
    println(Object obj)
    {
        print(obj);
        println();
    }

    public
    void
    println(String s)
    {
        print(s);
        println();
    }

    public synchronized
    void
    close()
        throws IOException
    {
        if (mWriter == null)
        {
            return;
        }

        // Flushes without closing the writer, so the caller can keep using it; nulling marks this
        // wrapper closed.
        mWriter.flush();
        mWriter = null;
    }
}
