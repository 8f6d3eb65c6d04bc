/*
 * Parses, copies, compares and writes back a native-execution plan step. The constructor reads the
 * element's attributes and children into fields, with an exec child taking priority over a shell
 * child and one of them required. generate and the PlanDBTransformer accept build a copy from
 * super's result, passing each string field through the generator or transformer. The visitor
 * accept reports the same strings as tokens and the three assign targets as mutable variables.
 * populateXML writes the fields back in the layout the constructor reads, and equals compares
 * every field.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.executor.PlanExecutorMessages;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.util.ObjectUtil;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * Plan step written as the "execNative" element: runs a native program on the target, either
 * as an "exec" child (program and "arg" children) or as a "shell" child (shell command line,
 * with the command as the element text).
 */
public class ExecNativeStep extends ExecStep
                            implements SimplePlanStep, ComponentStep {

    public static final String ELEMENT_NAME = "execNative";

    /**
     * Attributes of the step element itself. The ELEM_ names below are child elements, and
     * ATTR_STATUS through ATTR_IGNORE are attributes of the successCriteria child.
     */
    private static final String ATTR_USER_TO_RUN_AS = "userToRunAs";
    private static final String ATTR_DIR            = "dir";
    private static final String ATTR_TIMEOUT        = "timeout";
    private static final String ATTR_BACKGROUND     = "background";
    private static final String ELEM_INPUT_FILE     = "inputFile";
    private static final String ELEM_INPUT_TEXT     = "inputText";
    private static final String ELEM_OUTPUT_FILE    = "outputFile";
    private static final String ELEM_ERROR_FILE     = "errorFile";
    /**
     * Each env child carries a name and a value attribute.
     */
    private static final String ELEM_ENV            = "env";
    private static final String ELEM_CRITERIA       = "successCriteria";
    private static final String ATTR_STATUS         = "status";
    private static final String ATTR_OUTPUT_MATCHES = "outputMatches";
    private static final String ATTR_ERROR_MATCHES  = "errorMatches";
    private static final String ATTR_INVERSE        = "inverse";
    private static final String ATTR_IGNORE         = "ignore";
    /**
     * Each assign child names its target variable in varName.
     */
    private static final String ELEM_ASSIGN_OUTPUT  = "assignOutput";
    private static final String ELEM_ASSIGN_ERROR   = "assignError";
    private static final String ELEM_ASSIGN_STATUS  = "assignStatus";
    private static final String ATTR_VARNAME        = "varName";
    /**
     * The exec child holds the program in cmd and its arguments as arg children; the shell child
     * holds the shell in cmd and the command as its text.
     */
    private static final String ELEM_EXEC           = "exec";
    private static final String ELEM_ARG            = "arg";
    private static final String ELEM_SHELL          = "shell";
    private static final String ATTR_CMD            = "cmd";
    private static final String ATTR_NAME           = "name";
    private static final String ATTR_VALUE          = "value";

    /** Long.MIN_VALUE marks "no timeout given", as in ExecJavaStep. */
    public static final long TIMEOUT_UNSPECIFIED = Long.MIN_VALUE;

    /** Long.MAX_VALUE means the exit status is not checked (see ExecNativeStepDescriptor). */
    public static final long STATUS_UNCHECKED = Long.MAX_VALUE;

    /**
     * After parsing, exactly one of mExec and mShell is set: an exec child stops the shell child
     * from being read, and a step with neither fails.
     */
    private String mExec;
    /**
     * Null without an exec child; an empty array for an exec child with no arg children.
     */
    private String[] mArgs;
    private String mShell;
    /**
     * Text of the shell child, null when no shell child was read.
     */
    private String mCommand;
    private String mDir;
    /**
     * Maps env name to value; null when there are no env children, and after parsing it never
     * holds a null value.
     */
    private Hashtable mEnv;
    private long mTimeout = TIMEOUT_UNSPECIFIED;
    private String mUserToRunAs;
    private boolean mBackground;
    private String mInputFile;
    private String mInputText;
    private String mOutputFile;
    private String mErrorFile;
    /**
     * Zero unless a successCriteria child says otherwise.
     */
    private long mStatus;
    private String mOutputMatches;
    private String mErrorMatches;
    private boolean mInverse;
    private boolean mIgnore;
    private String mAssignOutput;
    private String mAssignError;
    private String mAssignStatus;

    private ExecNativeStep()
    {
    }

    /**
     * Without a successCriteria child the step expects exit status 0. A successCriteria child
     * without a status attribute leaves the exit status unchecked.
     */
    public ExecNativeStep(Element inElement)
        throws SystemModelParseException
    {
        // The base class reads its own attributes first.
        super(inElement);

        mUserToRunAs = getAttribute(inElement, ATTR_USER_TO_RUN_AS);
        mDir = getAttribute(inElement, ATTR_DIR);
        mBackground = getBooleanAttribute(inElement, ATTR_BACKGROUND, false);
        String theTimeout = getAttribute(inElement, ATTR_TIMEOUT);
        // The timeout is parsed only when the attribute is present; otherwise it stays
        // TIMEOUT_UNSPECIFIED.
        if (theTimeout != null) {
            mTimeout = parseLong(theTimeout, Messages.MSG_ENATIVE_INVALID_TIMEOUT);
        }

        mInputFile = getChildAttribute(inElement, ELEM_INPUT_FILE, ATTR_NAME);
        Element[] elements = getChildren(inElement, ELEM_INPUT_TEXT);
        // Only the first inputText child is read.
        if (elements.length > 0) {
            mInputText = getTextContent(elements[0]);
        }
        mOutputFile = getChildAttribute(inElement, ELEM_OUTPUT_FILE, ATTR_NAME);
        mErrorFile = getChildAttribute(inElement, ELEM_ERROR_FILE, ATTR_NAME);

        elements = getChildren(inElement, ELEM_ENV);
        if (elements.length > 0) {
            mEnv = new Hashtable();
            for (int i = 0; i < elements.length; i++) {
                // A missing value is stored as the empty string, and a missing name becomes the
                // empty-string key because the DOM getAttribute returns "" for absent attributes.
                // When a name repeats, the last value wins.
                String theValue = getAttributeEmptyAllowed(elements[i], ATTR_VALUE);
                mEnv.put(elements[i].getAttribute(ATTR_NAME), (theValue == null) ? "" : theValue);
            }
        }

        elements = getChildren(inElement, ELEM_CRITERIA);
        // Only the first successCriteria child counts. For example, outputMatches="ok" with no
        // status gives mStatus STATUS_UNCHECKED, while no successCriteria child at all leaves
        // mStatus 0.
        if (elements.length > 0) {
            String theStatus = getAttribute(elements[0], ATTR_STATUS);
            mStatus = (theStatus == null) ? STATUS_UNCHECKED
                                          : parseLong(theStatus, Messages.MSG_ENATIVE_INVALID_STATUS);
            mOutputMatches = getAttribute(elements[0], ATTR_OUTPUT_MATCHES);
            mErrorMatches = getAttribute(elements[0], ATTR_ERROR_MATCHES);
            mInverse = getBooleanAttribute(elements[0], ATTR_INVERSE, false);
            mIgnore = getBooleanAttribute(elements[0], ATTR_IGNORE, false);
        }

        mAssignOutput = getChildAttribute(inElement, ELEM_ASSIGN_OUTPUT, ATTR_VARNAME);
        mAssignError = getChildAttribute(inElement, ELEM_ASSIGN_ERROR, ATTR_VARNAME);
        mAssignStatus = getChildAttribute(inElement, ELEM_ASSIGN_STATUS, ATTR_VARNAME);

        elements = getChildren(inElement, ELEM_EXEC);
        // An exec child takes precedence, and any shell child is then ignored.
        if (elements.length > 0) {
            mExec = getAttribute(elements[0], ATTR_CMD);
            Element[] theArgs = getChildren(elements[0], ELEM_ARG);
            // A missing arg value becomes "", so no element of mArgs is null.
            mArgs = new String[theArgs.length];
            for (int i = 0; i < theArgs.length; i++) {
                String theValue = getAttributeEmptyAllowed(theArgs[i], ATTR_VALUE);
                mArgs[i] = (theValue == null) ? "" : theValue;
            }
        } else {
            elements = getChildren(inElement, ELEM_SHELL);
            if (elements.length > 0) {
                mShell = getAttribute(elements[0], ATTR_CMD);
                mCommand = getTextContent(elements[0]);
            }
        }
        // Also reached when the exec child exists but has no cmd attribute, since the shell child
        // is not read in that case.
        if ((mExec == null) && (mShell == null)) {
            throw new SystemModelParseException(new ROXMessage(PlanExecutorMessages.MSG_ENATIVE_INVALID_STEP,
                                                               new Object[] { toString() }));
        }
    }

    private static String getChildAttribute(Element inElement, String inChild, String inAttr)
    {
        Element[] elements = getChildren(inElement, inChild);
        // Reads the attribute from the first such child only, and returns null when there is no
        // such child.
        return (elements.length > 0) ? getAttribute(elements[0], inAttr) : null;
    }

    private static long parseLong(String inValue, String inMsgKey)
        throws SystemModelParseException
    {
        try {
            // Surrounding whitespace is trimmed, so " 30 " gives 30. Text that is not a long,
            // including a value past Long.MAX_VALUE, fails with the given message key and the raw
            // text.
            return Long.parseLong(inValue.trim());
        } catch (NumberFormatException e) {
            throw new SystemModelParseException(new ROXMessage(inMsgKey, new Object[] { inValue }), e);
        }
    }

    /**
     * The array and table are returned as held, not copied.
     */
    public String getExec()           { return mExec; }
    public String[] getArgs()         { return mArgs; }
    public String getShell()          { return mShell; }
    public String getCommand()        { return mCommand; }
    public String getDir()            { return mDir; }
    public Hashtable getEnv()         { return mEnv; }
    public long getTimeout()          { return mTimeout; }
    public String getUserToRunAs()    { return mUserToRunAs; }
    public boolean getBackground()    { return mBackground; }
    public String getInputFile()      { return mInputFile; }
    public String getInputText()      { return mInputText; }
    public String getOutputFile()     { return mOutputFile; }
    public String getErrorFile()      { return mErrorFile; }
    public long getStatus()           { return mStatus; }
    public String getOutputMatches()  { return mOutputMatches; }
    public String getErrorMatches()   { return mErrorMatches; }
    public boolean getInverse()       { return mInverse; }
    public boolean getIgnore()        { return mIgnore; }
    public String getAssignOutput()   { return mAssignOutput; }
    public String getAssignError()    { return mAssignError; }
    public String getAssignStatus()   { return mAssignStatus; }

    /**
     * The command as a user would type it: the program and its arguments, or the shell command
     * line followed by the command.
     */
    public String getCommandStringForErrMsg()
    {
        // For exec "tar" with args -xf and a.tar this yields "tar -xf a.tar"; for shell "sh -c"
        // with command "ls" it yields "sh -c ls", and with no command it yields just the shell.
        StringBuffer buf = new StringBuffer();
        if (mExec != null) {
            buf.append(mExec);
            for (int i = 0; (mArgs != null) && (i < mArgs.length); i++) {
                buf.append(' ').append(mArgs[i]);
            }
        } else {
            buf.append(mShell);
            if (mCommand != null) {
                buf.append(' ').append(mCommand);
            }
        }
        return buf.toString();
    }

    public ExecStep generate(ConfigGenerator generator)
        throws ConfigGenException
    {
        // Only string fields pass through the generator. Timeout, background, status, the two
        // flags and the assign variable names are left as super.generate set them on the copy.
        ExecNativeStep result = (ExecNativeStep) super.generate(generator);

        result.mExec = generator.generate(mExec);
        // A fresh array and a fresh table, so the copy never shares them with this step.
        if (mArgs != null) {
            result.mArgs = new String[mArgs.length];
            for (int i = 0; i < mArgs.length; i++) {
                result.mArgs[i] = generator.generate(mArgs[i]);
            }
        }
        result.mShell = generator.generate(mShell);
        result.mCommand = generator.generate(mCommand);
        result.mDir = generator.generate(mDir);
        if (mEnv != null) {
            result.mEnv = new Hashtable();
            // Env names are kept as written; only the values are generated.
            for (Enumeration e = mEnv.keys(); e.hasMoreElements(); ) {
                String theName = (String) e.nextElement();
                result.mEnv.put(theName, generator.generate((String) mEnv.get(theName)));
            }
        }
        result.mUserToRunAs = generator.generate(mUserToRunAs);
        result.mInputFile = generator.generate(mInputFile);
        result.mInputText = generator.generate(mInputText);
        result.mOutputFile = generator.generate(mOutputFile);
        result.mErrorFile = generator.generate(mErrorFile);
        result.mOutputMatches = generator.generate(mOutputMatches);
        result.mErrorMatches = generator.generate(mErrorMatches);
        return result;
    }

    protected void populateXML(XML outXML)
    {
        addAttributeIfNotNull(outXML, ATTR_USER_TO_RUN_AS, mUserToRunAs);
        addAttributeIfNotNull(outXML, ATTR_DIR, mDir);
        // Omitted when unspecified, so reparsing restores TIMEOUT_UNSPECIFIED.
        if (mTimeout != TIMEOUT_UNSPECIFIED) {
            addAttributeIfNotNull(outXML, ATTR_TIMEOUT, String.valueOf(mTimeout));
        }
        addAttribute(outXML, ATTR_BACKGROUND, mBackground, false);

        addChild(outXML, ELEM_INPUT_FILE, ATTR_NAME, mInputFile);
        if (mInputText != null) {
            XML theText = new XML(ELEM_INPUT_TEXT);
            // CDATA keeps markup characters in the text from being parsed as XML.
            theText.setTagText(encloseInCDATA(mInputText));
            outXML.addElement(theText);
        }
        addChild(outXML, ELEM_OUTPUT_FILE, ATTR_NAME, mOutputFile);
        addChild(outXML, ELEM_ERROR_FILE, ATTR_NAME, mErrorFile);
        if (mEnv != null) {
            for (Enumeration e = mEnv.keys(); e.hasMoreElements(); ) {
                String theName = (String) e.nextElement();
                XML theEnv = new XML(ELEM_ENV);
                addAttributeIfNotNull(theEnv, ATTR_NAME, theName);
                addAttributeIfNotNull(theEnv, ATTR_VALUE, (String) mEnv.get(theName));
                outXML.addElement(theEnv);
            }
        }
        // Written only when some criterion differs from what the constructor assumes without the
        // child: status 0, no patterns and both flags false. STATUS_UNCHECKED alone still writes
        // the element but leaves out status, which reparses as unchecked. Status 0 alone writes
        // nothing and reparses as 0.
        if (mStatus != 0 || mOutputMatches != null || mErrorMatches != null || mInverse || mIgnore) {
            XML theCriteria = new XML(ELEM_CRITERIA);
            if (mStatus != STATUS_UNCHECKED) {
                theCriteria.addAttribute(ATTR_STATUS, String.valueOf(mStatus));
            }
            addAttributeIfNotNull(theCriteria, ATTR_OUTPUT_MATCHES, mOutputMatches);
            addAttributeIfNotNull(theCriteria, ATTR_ERROR_MATCHES, mErrorMatches);
            addAttribute(theCriteria, ATTR_INVERSE, mInverse, false);
            addAttribute(theCriteria, ATTR_IGNORE, mIgnore, false);
            outXML.addElement(theCriteria);
        }
        addChild(outXML, ELEM_ASSIGN_OUTPUT, ATTR_VARNAME, mAssignOutput);
        addChild(outXML, ELEM_ASSIGN_ERROR, ATTR_VARNAME, mAssignError);
        addChild(outXML, ELEM_ASSIGN_STATUS, ATTR_VARNAME, mAssignStatus);

        // Exec wins over shell here, as it does in the constructor.
        if (mExec != null) {
            XML theExec = new XML(ELEM_EXEC);
            theExec.setPrettyPrint(true);
            addAttributeIfNotNull(theExec, ATTR_CMD, mExec);
            for (int i = 0; (mArgs != null) && (i < mArgs.length); i++) {
                addChild(theExec, ELEM_ARG, ATTR_VALUE, mArgs[i]);
            }
            outXML.addElement(theExec);
        } else if (mShell != null) {
            XML theShell = new XML(ELEM_SHELL);
            addAttributeIfNotNull(theShell, ATTR_CMD, mShell);
            if (mCommand != null) {
                // The command goes back as CDATA text, the place the constructor reads it from.
                theShell.setTagText(encloseInCDATA(mCommand));
            }
            outXML.addElement(theShell);
        }
    }

    private static void addChild(XML outXML, String inChild, String inAttr, String inValue)
    {
        // A null value writes no child at all. Args are never null after parsing, so each arg
        // still gets a child.
        if (inValue != null) {
            XML theChild = new XML(inChild);
            theChild.setPrettyPrint(true);
            addAttributeIfNotNull(theChild, inAttr, inValue);
            outXML.addElement(theChild);
        }
    }

    /**
     * Takes an ExecStep, so it is not the Object.equals override; it compares every field this
     * class parses, including those generate leaves alone.
     */
    public boolean equals(ExecStep inStep)
    {
        if (!(inStep instanceof ExecNativeStep))
            return false;

        ExecNativeStep theStep = (ExecNativeStep) inStep;

        // Arrays.equals treats two null arrays as equal and compares args in order.
        return ObjectUtil.equals(mExec, theStep.mExec)
            && Arrays.equals(mArgs, theStep.mArgs)
            && ObjectUtil.equals(mShell, theStep.mShell)
            && ObjectUtil.equals(mCommand, theStep.mCommand)
            && ObjectUtil.equals(mDir, theStep.mDir)
            && ObjectUtil.equals(mEnv, theStep.mEnv)
            && mTimeout == theStep.mTimeout
            && ObjectUtil.equals(mUserToRunAs, theStep.mUserToRunAs)
            && mBackground == theStep.mBackground
            && ObjectUtil.equals(mInputFile, theStep.mInputFile)
            && ObjectUtil.equals(mInputText, theStep.mInputText)
            && ObjectUtil.equals(mOutputFile, theStep.mOutputFile)
            && ObjectUtil.equals(mErrorFile, theStep.mErrorFile)
            && mStatus == theStep.mStatus
            && ObjectUtil.equals(mOutputMatches, theStep.mOutputMatches)
            && ObjectUtil.equals(mErrorMatches, theStep.mErrorMatches)
            && mInverse == theStep.mInverse
            && mIgnore == theStep.mIgnore
            && ObjectUtil.equals(mAssignOutput, theStep.mAssignOutput)
            && ObjectUtil.equals(mAssignError, theStep.mAssignError)
            && ObjectUtil.equals(mAssignStatus, theStep.mAssignStatus);
    }

    @Override
    void accept(PlanDBVisitor v) throws Exception
    {
        // The base fields are visited first.
        super.accept(v);
        v.visitToken(mExec);
        for (int i = 0; (mArgs != null) && (i < mArgs.length); i++) {
            v.visitToken(mArgs[i]);
        }
        v.visitToken(mShell);
        v.visitToken(mCommand);
        v.visitToken(mDir);
        if (mEnv != null) {
            // Only env values are visited; the names are not.
            for (Enumeration e = mEnv.elements(); e.hasMoreElements(); ) {
                v.visitToken((String) e.nextElement());
            }
        }
        v.visitToken(mUserToRunAs);
        v.visitToken(mInputFile);
        v.visitToken(mInputText);
        v.visitToken(mOutputFile);
        v.visitToken(mErrorFile);
        v.visitToken(mOutputMatches);
        v.visitToken(mErrorMatches);
        // The three assign targets go to visitMutableVar rather than visitToken.
        v.visitMutableVar(mAssignOutput);
        v.visitMutableVar(mAssignError);
        v.visitMutableVar(mAssignStatus);
    }

    @Override
    ExecStep accept(PlanDBTransformer t) throws Exception
    {
        // Mirrors generate: the copy from super gets a fresh array and table with each string
        // transformed, and env names stay unchanged.
        ExecNativeStep result = (ExecNativeStep) super.accept(t);
        result.mExec = t.transformToken(mExec);
        if (mArgs != null) {
            result.mArgs = new String[mArgs.length];
            for (int i = 0; i < mArgs.length; i++) {
                result.mArgs[i] = t.transformToken(mArgs[i]);
            }
        }
        result.mShell = t.transformToken(mShell);
        result.mCommand = t.transformToken(mCommand);
        result.mDir = t.transformToken(mDir);
        if (mEnv != null) {
            result.mEnv = new Hashtable();
            for (Enumeration e = mEnv.keys(); e.hasMoreElements(); ) {
                String theName = (String) e.nextElement();
                result.mEnv.put(theName, t.transformToken((String) mEnv.get(theName)));
            }
        }
        result.mUserToRunAs = t.transformToken(mUserToRunAs);
        result.mInputFile = t.transformToken(mInputFile);
        result.mInputText = t.transformToken(mInputText);
        result.mOutputFile = t.transformToken(mOutputFile);
        result.mErrorFile = t.transformToken(mErrorFile);
        result.mOutputMatches = t.transformToken(mOutputMatches);
        result.mErrorMatches = t.transformToken(mErrorMatches);
        return result;
    }

    public int getStepType()
    {
        return EXEC_NATIVE_STEP;
    }

    public String getElementName()
    {
        return ELEMENT_NAME;
    }
}
