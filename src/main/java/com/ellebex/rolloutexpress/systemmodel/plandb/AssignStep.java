/*
 * Plan step that assigns a value to a named variable, kept in the value and varName attributes of
 * an assign element. generate and the transformer path both build the copy through the superclass
 * and then rewrite only the value, so the variable name passes through unchanged. Visitors see the
 * value as a token and the variable name as a mutable variable.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

public class AssignStep
    extends ExecStep
    implements SimplePlanStep, ComponentStep, SnapshotPrepareStep
{
    private String mVarName;
    private String mValue;

    public static final String ELEMENT_NAME = "assign";


    private static final String VALUE_ATTR = "value";
    private static final String VARNAME_ATTR  = "varName";


    public AssignStep (Element inElement)
    {
        super(inElement);
        setValue(inElement.getAttribute(VALUE_ATTR));
        setVarName(inElement.getAttribute(VARNAME_ATTR));
    }


    public AssignStep ()
    {
    }


    public AssignStep (String inVarname, String inValue)
    {
        this();
        setVarName(inVarname);
        setValue(inValue);
    }


    protected void populateXML(XML outXML)
    {
        addAttributeIfNotNull(outXML, VALUE_ATTR, getValue());
        // The variable name is always written, unlike the value, which is omitted when null.
        outXML.addAttribute(VARNAME_ATTR, getVarName());
    }


    public String getElementName()
    {
        return ELEMENT_NAME;
    }


    /**
     * Compares value and variable name with null handled on both sides; two steps whose fields are
     * all null are equal.
     */
    public boolean equals(ExecStep inStep)
    {
        if (inStep instanceof AssignStep == false)
        {
            return false;
        }
        else
        {
            AssignStep rStep = (AssignStep)inStep;

            // Example: if this value is null and the name is "x", the steps are equal only when
            // the other value is null and its name is "x".
            if (this.getValue() == null)
            {
                if (this.getVarName() == null)
                {
                    return (rStep.getValue() == null &&
                            rStep.getVarName() == null);
                }
                else
                {
                    return (rStep.getValue() == null &&
                            this.getVarName().equals(rStep.getVarName()));
                }
            }

            if (this.getVarName() == null)
            {
                return (this.getValue().equals(rStep.getValue()) &&
                        rStep.getVarName() == null);
            }

            return (this.getValue().equals(rStep.getValue())) &&
                    this.getVarName().equals(rStep.getVarName());
        }
    }


    public int getStepType() { return ASSIGN_STEP; }


    public String getValue()
    {
        return mValue;
    }


    public void setValue(String inValue)
    {
        mValue = inValue;
    }


    public String getVarName()
    {
        return mVarName;
    }


    public void setVarName(String inVarName)
    {
        mVarName = inVarName;
    }





    public ExecStep generate(ConfigGenerator generator)
        throws ConfigGenException
    {
        // The superclass returns the copy; only the value is run through the generator, while the
        // variable name is kept as is.
        AssignStep  copy = (AssignStep)super.generate(generator);
        copy.setValue(generator.generate(getValue()));
        return copy ;
    }






    void accept(PlanDBVisitor v)
        throws Exception
    {
        super.accept(v);
        v.visitToken(getValue());
        // The name is reported as a variable written by this step, not as a token to resolve.
        v.visitMutableVar(getVarName());
    }




    ExecStep accept(PlanDBTransformer t)
        throws Exception
    {
        AssignStep  result = (AssignStep)super.accept(t);
        // Mirrors generate: the value is transformed as a token, and the variable name is left as
        // copied.
        result.setValue(t.transformToken(getValue()));
        return result ;
    }

}
