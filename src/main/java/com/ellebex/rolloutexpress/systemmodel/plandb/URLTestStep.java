package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.util.ObjectUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * Step used to test a URL, with variables for the
 * target URL, a delay (in seconds) between tests, a
 * timeout (in seconds) for giving up and an optional pattern.
 */
public class URLTestStep extends ExecStep implements SimplePlanStep,
    ComponentStep {
    
    /** The element name used for this type */
    public static final String ELEMENT_NAME = "urlTest";
    
    /** The default 'delay time' we use in case it is not supplied */
    public static final int DEFAULT_DELAY = 1;
    
    /** The default timeout period in the case it is not supplied. */
    public static final int DEFAULT_TIMEOUT = 5;
    
    protected String mURL;
    protected int mDelaySecs;
    protected int mTimeoutSecs;
    protected String mPattern;
    
    
    
    /**
     * Leaves the URL and pattern null and both times at 0, not at the defaults.
     */
    private URLTestStep() { }
    
    /**
     * Construct a URLTest step from a URLTest XML element.
     *
     * @param inURLTestElement the XML element.
     */
    public URLTestStep( final Element inURLTestElement ) {
        super( inURLTestElement );
        // DOM getAttribute returns "" for an absent attribute, so a missing delaySecs or
        // timeoutSecs falls back to the default through the "" check.
        setDelaySecs( inURLTestElement.getAttribute("delaySecs") );
        setTimeoutSecs( inURLTestElement.getAttribute("timeoutSecs") );
        // An absent pattern or URL is stored as "" rather than null, so populateXML writes it back
        // as an empty attribute.
        mPattern = inURLTestElement.getAttribute("pattern");
        mURL = inURLTestElement.getAttribute("URL");
    }
    
    /**
     * Construct a URLTest step from all of the data values.
     *
     * @param inURL URL to perform the tests on.
     * @param inDelay Time to delay between tests.
     * @param inTimeout How long to wait before giving up.
     * @param inPattern Regular expression which must match the URL's return
     *        content in order for the test to succeed.  May be null.
     */
    public URLTestStep( final String inURL, final String inDelay,
        final String inTimeout, final String inPattern ) {
        // This path does not use the element constructor of the superclass; only these four values
        // are set.
        mURL = inURL;
        setDelaySecs( inDelay );
        setTimeoutSecs( inTimeout );
        mPattern = inPattern;
    }
    
    /**
     * Get the URL which will be pinged during this step.
     *
     * @return the URL to ping
     */
    public String getURL() {
        return mURL;
    }
    
    /**
     * Set the URL to ping.
     *
     * @param inValue the url to set
     */
    public void setURL( final String inValue ) {
        mURL = inValue;
    }
    
    /**
     * Get the number of seconds to wait between successive tests.
     *
     * @return the number of seconds between tests.
     */
    public int getDelaySecs() {
        return mDelaySecs;
    }
    
    /**
     * Set the number of seconds to wait.
     *
     * @param inValue number of secs to wait
     */
    public void setDelaySecs( final int inValue ) {
        mDelaySecs = inValue;
    }
    
    /**
     * Convert the delay secs String value to an int.  If inValue is
     * null or blank, default to
     * {@link #DEFAULT_DELAY}.
     *
     * @param inValue the delay value as a String
     *
     * @throws NumberFormatException if the delay cannot be translated to an
     *         integer value
     */
    public void setDelaySecs( final String inValue )
        throws NumberFormatException {
        
        // Null or "" gives DEFAULT_DELAY. Anything else must parse whole: "10" gives 10, "-1"
        // gives -1 with no range check, and " 5" throws NumberFormatException because nothing is
        // trimmed.
        if ( inValue == null || inValue.equals( "" ) ) {
            mDelaySecs = DEFAULT_DELAY;
        } else {
            mDelaySecs = Integer.parseInt( inValue );
        }
    }
    
    /**
     * Get the number of seconds to wait before giving up.
     *
     * @return number of seconds before giving up
     */
    public int getTimeoutSecs() {
        return mTimeoutSecs;
    }
    
    /**
     * Set the number of seconds before giving up.
     *
     * @param inValue number of seconds before giving up
     */
    public void setTimeoutSecs( final int inValue ) {
        mTimeoutSecs = inValue;
    }
    
    /**
     * Convert the given String to a timeout period in seconds.  If the
     * given value is null or blank, default to
     * {@link #DEFAULT_TIMEOUT}.
     *
     * @param inValue the String numeric value
     *
     * @throws NumberFormatException if the delay cannot be translated to an
     *         integer value
     */
    public void setTimeoutSecs( final String inValue )
        throws NumberFormatException {
        
        // Same rule as the delay: null or "" gives DEFAULT_TIMEOUT (5), and other text must parse
        // as a plain int or NumberFormatException is thrown.
        if ( inValue == null || inValue.equals( "" ) ) {
            mTimeoutSecs = DEFAULT_TIMEOUT;
        } else {
            mTimeoutSecs = Integer.parseInt( inValue );
        }
    }
    
    /**
     * Get the pattern to match against.
     *
     * @return the pattern to match against.  May return null.
     */
    public String getPattern() {
        return mPattern;
    }
    
    /**
     * Set the pattern to match against.
     *
     * @param inValue pattern to match against.  May be null.
     */
    public void setPattern( final String inValue ) {
        mPattern = inValue;
    }
    
    /**
     * Writes the attributes of this step to the XML.
     *
     * @param outXML XML will be written to this Element.
     */
    protected void populateXML( XML outXML ) {
        // Both times are always written in decimal, defaults included (delaySecs="1"), so reading
        // the element back yields the same numbers.
        outXML.addAttribute( "delaySecs", "" + mDelaySecs );
        outXML.addAttribute( "timeoutSecs", "" + mTimeoutSecs );
        // A null URL or pattern is left out, but an empty one is written.
        addAttributeIfNotNull( outXML, "URL", mURL );
        addAttributeIfNotNull( outXML, "pattern", mPattern );
    }
    
    /**
     * Returns the name of the XML element for this step.
     *
     * @return the name of the XML element for this step.
     */
    public String getElementName() {
        return ELEMENT_NAME;
    }
    
    /**
     * Compares a step with this one, and returns 'true' if they
     * are equivalent.
     *
     * @return 'true' if the step is equivalent to this one.
     */
    public boolean equals( final ExecStep inStep ) {
        // If not the proper type of step, then return false.
        if ( !( inStep instanceof URLTestStep ) ) {
            return false;
        }
        
        URLTestStep theStep = (URLTestStep)inStep;
        if ( !ObjectUtil.equals( theStep.getURL(), mURL ) ) {
            return false;
        }
        // The times are compared as plain ints, so a default that was filled in equals the same
        // number given explicitly.
        if ( theStep.getDelaySecs() != mDelaySecs ) {
            return false;
        }
        if ( theStep.getTimeoutSecs() != mTimeoutSecs ) {
            return false;
        }
        if ( !ObjectUtil.equals( theStep.getPattern(), mPattern ) ) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns a code indicating which type of step this is.
     *
     * @return  the step type code of a URL test step.
     */
    public int getStepType() {
        // Fixed code for this step class, the same for every instance.
        return URL_TEST_STEP;
    }
    
    /**
     * This step is overriden so that the URL may be parameterized.
     *
     * @param inGenerator The ConfigGenerator to use for the generate phase.
     * @return A parameterized version of the step (may be identical).
     */
    
    public ExecStep generate( final ConfigGenerator inGenerator )
    throws ConfigGenException {
        URLTestStep copy = (URLTestStep)super.generate( inGenerator );
        // Only the URL and pattern pass through the generator; the delay and timeout are ints
        // fixed at parse time.
        copy.setURL( inGenerator.generate( copy.getURL() ) );
        copy.setPattern( inGenerator.generate( copy.getPattern() ) );
        return copy;
    }
    
    /**
     * This step is overriden so that interpolation of variable happens
     * properly.
     *
     * @param inVisitor the visitor to visit this composite step.
     */
    void accept( PlanDBVisitor inVisitor ) throws Exception {
        // super will get called first to handle parents, then it'll
        // fall through to the local handler
        super.accept( inVisitor );
        // Only the string fields are tokens; the two int times are not visited.
        inVisitor.visitToken( getURL() );
        inVisitor.visitToken( getPattern() );
    }
    
    /**
     * Accept the specified <code>PlanDBTransformer</code> allowing the object
     * to transform it self with respect to the transformer's specific
     * implementation.
     *
     * @param inTransformer the transformer to accept.
     *
     * @return a potentially transformed step
     */
    ExecStep accept( PlanDBTransformer inTransformer )
    throws Exception {
        URLTestStep result = (URLTestStep)super.accept( inTransformer );
        
        // Tokens are read from this step and written to result.
        result.setURL( inTransformer.transformToken(
            getURL() ) );
        result.setPattern( inTransformer.transformToken( getPattern() ) );
        
        return result;
    } // accept( inTransformer )
    
}
