/*
 * Describes an executable Java step in a plan: the class name, class path, timeout, argument list,
 * optional label, and the names of variables that receive output and error. A step is built from
 * an execJava DOM element or from explicit values, and populateXML writes the same attributes and
 * child elements back out. generate and the transformer form of accept both start from a copy made
 * by the base class and then replace fields on that copy, leaving this step unchanged. Arguments
 * live in an ArgList held only by this step, and getArgs hands callers a clone.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.util.ObjectUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

public class ExecJavaStep extends ExecStep
                          implements SimplePlanStep, ComponentStep, LabeledStep {

    //=========================================================================
    // Public Class Data

    /**
     * The name of this element, as it appears in the XML stream.
     */
    public static final String ELEMENT_NAME = "execJava";

    //=========================================================================
    // Private Class Data

    private static final String ATTR_CLASS_NAME    = "className";
    private static final String ATTR_CLASS_PATH    = "classPath";
    private static final String ATTR_TIMEOUT       = "timeout";
    private static final String ATTR_LABEL         = "label";
    private static final String ELEM_ASSIGN_OUTPUT = "assignOutput";
    private static final String ELEM_ASSIGN_ERROR  = "assignError";
    private static final String ATTR_VARNAME       = "varName";

    /**
     * Sentinel meaning no timeout was given; a missing timeout attribute maps to it, and
     * populateXML leaves the attribute out when the value equals it.
     */
    public static final long TIMEOUT_UNSPECIFIED = Long.MIN_VALUE;

    //=========================================================================
    // Private Instance Data

    private String mClassName;
    private String mClassPath;
    private String mLabel;
    private String mAssignOutput;
    private String mAssignError;

    //=========================================================================
    // Default Constructor (Private)

    private ExecJavaStep()
    {
    }

    //=========================================================================
    // Public Constructors

    public ExecJavaStep(Element execJavaElement)
        throws SystemModelParseException
    {
        // The base constructor reads the shared step data from the element before the execJava
        // attributes are read here.
        super(execJavaElement);

        Element[] elements;

        setClassName(getAttribute(execJavaElement, ATTR_CLASS_NAME));
        setClassPath(getAttribute(execJavaElement, ATTR_CLASS_PATH));
        // Parsed with Long.parseLong, so text that is not a number raises NumberFormatException
        // rather than SystemModelParseException.
        setTimeout(getAttribute(execJavaElement, ATTR_TIMEOUT));
        // Passing an ArgList selects the setArgs(ArgList) overload, so this list is stored as it
        // is and not wrapped again.
        setArgs(new ArgList(execJavaElement));

        setLabel(getAttribute(execJavaElement, ATTR_LABEL));

        // Only the first assignOutput child is read; any others are ignored, and the same holds
        // for assignError below.
        elements = getChildren(execJavaElement, ELEM_ASSIGN_OUTPUT);
        if (elements.length > 0) {
            setAssignOutput(getAttribute(elements[0], ATTR_VARNAME));
        }

        elements = getChildren(execJavaElement, ELEM_ASSIGN_ERROR);
        if (elements.length > 0) {
            setAssignError(getAttribute(elements[0], ATTR_VARNAME));
        }
    }

    public ExecJavaStep(String className, String classPath, long timeout,
                        VariableSettingsSource args)
    {
        // Label and both assignment variables default to null, so populateXML writes none of them.
        this(className, classPath, timeout, args, null, null, null);
    }

    /**
     * No super call is made here, so the base no-argument constructor runs; a null args value
     * becomes an empty ArgList.
     */
    public ExecJavaStep(String className, String classPath, long timeout,
                        VariableSettingsSource args,
                        String label, String assignOutputVar,
                        String assignErrorVar)
    {
        setClassName(className);
        setClassPath(classPath);
        setTimeout(timeout);
        setArgs(args);
        setLabel(label);
        setAssignOutput(assignOutputVar);
        setAssignError(assignErrorVar);
    }

    //=========================================================================
    // Public Methods (LabeledStep)

    /**
     * Return the class name.
     *
     * @return java.lang.String
     */
    public String getClassName()
    {
        return mClassName;
    }

    private void setClassName(String className)
    {
        mClassName = className;
    }

    public String getClassPath()
    {
        return mClassPath;
    }

    private void setClassPath(String classPath)
    {
        mClassPath = classPath;
    }

    /**
     * Return the label.
     */
    public String getLabel()
    {
        return mLabel;
    }

    private void setLabel(String inLabel) 
    {
        mLabel = inLabel;
    }

    /**
     * Return the assignOutput.
     */
    public String getAssignOutput()
    {
        return mAssignOutput;
    }

    private void setAssignOutput(String inAssignOutput) 
    {
        mAssignOutput = inAssignOutput;
    }

    /**
     * Return the assignError.
     */
    public String getAssignError()
    {
        return mAssignError;
    }

    private void setAssignError(String inAssignError) 
    {
        mAssignError = inAssignError;
    }

    /**
     * Starts as unspecified, so a step whose timeout is never set still satisfies the sentinel
     * check in populateXML.
     */
    private long mTimeout = TIMEOUT_UNSPECIFIED;
    private ArgList mArgs;

    public long getTimeout()
    {
        return mTimeout;
    }

    private void setTimeout(long timeout)
    {
        mTimeout = timeout;
    }

    /**
     * Example: "30" becomes 30, and a null attribute becomes TIMEOUT_UNSPECIFIED.
     */
    private void setTimeout(String val) {
        if (val == null) {
            setTimeout(ExecJavaStep.TIMEOUT_UNSPECIFIED);
        } else {
            setTimeout(Long.parseLong(val));
        }
    }

    public VariableSettingsSource getArgs()
    {
        // A clone is returned so changes a caller makes cannot reach this step's argument list.
        return (VariableSettingsSource) mArgs.clone();
    }

    /**
     * A null source gives an empty ArgList; any other source is wrapped in a new ArgList through
     * its constructor.
     */
    private void setArgs(VariableSettingsSource args)
    {
        if (args == null) {
            setArgs(new ArgList());
        } else {
            setArgs(new ArgList(args));
        }
    }

    private void setArgs(ArgList args)
    {
        mArgs = args;
    }

    public ExecStep generate(ConfigGenerator generator)
        throws ConfigGenException
    {
        // Casting the result assumes the base generate returns an ExecJavaStep; each setter below
        // then changes that result, not this step.
        ExecJavaStep result = (ExecJavaStep) super.generate(generator);

        // Arguments, class name, class path and label pass through the generator, while timeout
        // and the two assignment variable names are kept as copied.
        result.setArgs(result.mArgs.generate(generator));
        result.setClassName(generator.generate(result.getClassName()));
        result.setClassPath(generator.generate(result.getClassPath()));
        result.setLabel(generator.generate(result.getLabel()));

        return result;
    }


    protected void populateXML(XML outXML) {
        addAttributeIfNotNull(outXML, ATTR_CLASS_NAME, getClassName());
        addAttributeIfNotNull(outXML, ATTR_CLASS_PATH, getClassPath());

        // An unspecified timeout produces no attribute, so reading the XML back restores the
        // sentinel through setTimeout(String).
        if (getTimeout() != ExecJavaStep.TIMEOUT_UNSPECIFIED) {
            addAttributeIfNotNull(outXML, ATTR_TIMEOUT,
                                  String.valueOf(getTimeout()));
        }

        if (getLabel() != null) {
            addAttributeIfNotNull(outXML, ATTR_LABEL, getLabel());
        }

        // Arguments are written after the attributes and before the assignOutput and assignError
        // child elements.
        mArgs.writeToXML(outXML);

        // Each assignment element is created only when its variable name is set, matching the
        // constructor, which reads it only when present.
        if (getAssignOutput() != null) {
            XML assignOutput = new XML(ELEM_ASSIGN_OUTPUT);
            assignOutput.setPrettyPrint(true);
            addAttributeIfNotNull(assignOutput, ATTR_VARNAME, getAssignOutput());
            outXML.addElement(assignOutput);
        }

        if (getAssignError() != null) {
            XML assignError = new XML(ELEM_ASSIGN_ERROR);
            assignError.setPrettyPrint(true);
            addAttributeIfNotNull(assignError, ATTR_VARNAME, getAssignError());
            outXML.addElement(assignError);
        }
    }

    //=========================================================================
    // Public Methods
    /**
     * Override equals.
     */
    public boolean equals(ExecStep inStep){

        //check the step type
        if (! (inStep instanceof ExecJavaStep))
            return false;

        // The method takes an ExecStep parameter, so it overloads rather than overrides
        // Object.equals, and calls through an Object reference do not reach it.
        ExecJavaStep theStep = (ExecJavaStep) inStep;

        // ObjectUtil.equals is used for the nullable string fields.
        if (!ObjectUtil.equals(theStep.getClassName(), this.getClassName()))
            return false;
        if (!ObjectUtil.equals(theStep.getClassPath(), this.getClassPath()))
            return false;
        if (theStep.getTimeout() != this.getTimeout())
            return false;
        // Argument lists are compared through ArgList.equals on the stored lists.
        if (!this.mArgs.equals(theStep.mArgs))
            return false;
        if (!ObjectUtil.equals(theStep.getLabel(), this.getLabel()))
            return false;
        if (!ObjectUtil.equals(theStep.getAssignOutput(), this.getAssignOutput()))
            return false;
        if (!ObjectUtil.equals(theStep.getAssignError(), this.getAssignError()))
            return false;

        return true;
    }

    @Override
    void accept(PlanDBVisitor v) throws Exception
    {
        // The base step is visited first; the label is not passed to the visitor.
        super.accept(v);
        v.visitToken(getClassName());
        v.visitToken(getClassPath());
        v.visit(mArgs);
        // The output and error names are reported as mutable variables even when null.
        v.visitMutableVar(getAssignOutput());
        v.visitMutableVar(getAssignError());
    }

    @Override
    ExecStep accept(PlanDBTransformer t) throws Exception
    {
        // Only class name, class path and arguments are transformed; label, timeout and assignment
        // names stay as the base copy holds them.
        ExecJavaStep result = (ExecJavaStep) super.accept(t);
        result.setClassName(t.transformToken(getClassName()));
        result.setClassPath(t.transformToken(getClassPath()));
        result.mArgs = (ArgList) t.transform(mArgs);
        return result;
    }

    //=========================================================================
    // Abstract Method Impls

    /**
     * Return the integer constant that represents the type of this plan step.
     */
    public int getStepType()
    {
        // The type constant is EXEC_JAVA_STEP, which callers can use instead of instanceof checks.
        return EXEC_JAVA_STEP;
    }

    public String getElementName() {
        // The same name that the constructor expects on the element is used as the XML tag for
        // this step.
        return ELEMENT_NAME;
    }
}
