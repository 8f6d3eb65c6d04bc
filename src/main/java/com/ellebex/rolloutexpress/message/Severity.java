/*
 * Defines the fixed set of severity levels as enum instances on the project's Enum base and
 * exposes them through two factories. FACTORY looks levels up by name or number. DELEGATE_FACTORY
 * adapts those lookups to the com.sun.n1 Severity.Factory interface and keeps its own list of
 * levels for getAll. Each level registers itself with the delegate as it is built, so static field
 * order matters: FACTORY first, then DELEGATE_FACTORY, then the level constants.
 */
package com.ellebex.rolloutexpress.message;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

import java.util.LinkedList;

/**
 * An enum class for logger severity levels.
 */
public class Severity extends com.ellebex.util.enum_.Enum
    implements com.sun.n1.util.message.Severity
{
    private static final long serialVersionUID = -9131767929096073195L;

    public static class Factory extends EnumFactory
    {
        private Factory() { super(5); }

        public Severity get(String str) throws NoSuchEnumException
        {
            return (Severity) getEnum(str);
        }

        public Severity get(int i) throws NoSuchEnumException
        {
            return (Severity) getEnum(i);
        }

        private static final Severity[] EMPTY_ARR = new Severity[0];

        public Severity[] getAll()
        {
            return (Severity[]) getAllEnums(EMPTY_ARR);
        }
    }

    public static final Factory FACTORY = new Factory();

    // careful: must be the next thing after FACTORY, in order to initialize
    // properly.
    public static final com.sun.n1.util.message.Severity.Factory DELEGATE_FACTORY =
         new SeverityFactory(FACTORY);

    private static class SeverityFactory
        implements com.sun.n1.util.message.Severity.Factory
    {
        private SeverityFactory(Factory inDelegate)
        {
            mDelegate = inDelegate;
        }

        /**
         * Collects every constructed level except the one named ALL. As a result, getAll on the
         * delegate yields DEBUG, INFO, WARN and ERROR in declaration order, while its lookups
         * still go to FACTORY.
         */
        void register(Severity inSeverity)
        {
            // this is a hack.  Really ALL should not be a severity in
            // the factory, and the code which creates all instances should
            // create a wrapper.
            if ("ALL".equals(inSeverity.toString()))
            {
                return;
            }
            mValues.add(inSeverity);
        }

        public com.sun.n1.util.message.Severity get(String str)
            throws com.sun.n1.util.enum_.NoSuchEnumException
        {
            return mDelegate.get(str);
        }

        public com.sun.n1.util.message.Severity get(int i)
            throws com.sun.n1.util.enum_.NoSuchEnumException
        {
            return mDelegate.get(i);
        }

        /**
         * Answers from mValues rather than from FACTORY, so the result leaves out ALL.
         */
        public com.sun.n1.util.message.Severity[] getAll()
            throws com.sun.n1.util.enum_.NoSuchEnumException
        {
            return (com.sun.n1.util.message.Severity[]) getAllEnums(EMPTY_ARRAY);
        }

        public com.sun.n1.util.enum_.Enum getEnum(String str)
            throws com.sun.n1.util.enum_.NoSuchEnumException
        {
            return mDelegate.get(str);
        }

        public com.sun.n1.util.enum_.Enum getEnum(int i)
            throws com.sun.n1.util.enum_.NoSuchEnumException
        {
            return mDelegate.get(i);
        }

        public com.sun.n1.util.enum_.Enum[] getAllEnums(com.sun.n1.util.enum_.Enum[] container)
        {
            return (com.sun.n1.util.enum_.Enum[]) mValues.toArray(container);
        }

        private LinkedList mValues = new LinkedList();
        private Factory mDelegate;
        private static final com.sun.n1.util.message.Severity[] EMPTY_ARRAY
            = new com.sun.n1.util.message.Severity[0];
    }

    /**
     * Private and filtered out of the delegate's list; mapEventSeverity turns it into ERROR when a
     * numeric lookup yields it.
     */
    private static final Severity ALL = new Severity("ALL");

    public static final Severity DEBUG = new Severity("DEBUG");
    public static final Severity INFO = new Severity("INFO");
    public static final Severity WARN = new Severity("WARN");
    public static final Severity ERROR = new Severity("ERROR");

    /**
     * Looks a level up by number through FACTORY, so an unknown number raises NoSuchEnumException;
     * a result equal to ALL is reported as ERROR.
     */
    public static Severity mapEventSeverity(int inSeverity)
        throws NoSuchEnumException
    {
        Severity severity = FACTORY.get(inSeverity);
        if (ALL.equals(severity))
        {
            severity = ERROR;
        }

        return severity;
    }

    /**
     * Orders levels by the difference of their toInt values; obj must be a Severity or the cast
     * throws ClassCastException.
     */
    public int compareTo(Object obj)
    {
        return this.toInt() - ((Severity)obj).toInt();
    }

    private Severity() { }
    /**
     * Runs while the constants below DELEGATE_FACTORY are initialized; a constant declared above
     * it would find DELEGATE_FACTORY still null here, and the register call would throw
     * NullPointerException.
     */
    private Severity(String name)
    {
        super(name, FACTORY);
        // ok since the delegate will have properly initialized by this
        // time.  Hack, but it works.
        ((SeverityFactory)DELEGATE_FACTORY).register(this);
    }
}
