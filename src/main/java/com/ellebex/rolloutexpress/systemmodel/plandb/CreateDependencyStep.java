/*
 * A plan step that records a named dependency from the component being installed to a dependee
 * chosen by a targeter. It is built either from XML (a name attribute plus a child targeter
 * element) or directly from a name and a targeter. The private setters reject null for both, so
 * every instance holds both. The step writes both back to XML and checks itself by validating its
 * targeter. Config generation, visiting and transformation all carry the targeter along with the
 * step.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * Step used to create a dependency between a dependant and dependee
 * installed component.
 *
 */
public class CreateDependencyStep extends ExecStep implements InstallBlockStep
{
    /** Contains the <code>String</code> value of: <em>createDependency</em> */
    public static final String ELEMENT_NAME = "createDependency";

    private static final String NAME_ATTR = "name";

    /** The installed component name that this dependency represents */
    private String mName;

    /** The targeter to our dependee (the component that we need) */
    private InstalledComponentTargeter mTargeter;

    // default ctor.
    private CreateDependencyStep ()
    {
    }

    public CreateDependencyStep(Element stepElement)
    {
        // The base step reads its common fields from the element before this step reads its own.
        super(stepElement);

        // init the name attribute
        setName(getAttribute(stepElement, NAME_ATTR));
        // The targeter comes from the child element of the step element and is resolved as an
        // installed-component targeter.
        setTargeter(ComponentTargeterFactory.getInstalledTargeter(stepElement));
    }

    public CreateDependencyStep(String name, InstalledComponentTargeter targeter)
    {
        setName(name);
        setTargeter(targeter);
    }

    public String getName()
    {
        return mName;
    }

    private void setName(String name)
    {
        // If the name attribute lookup yields null, construction fails here.
        if (name == null) throw new NullPointerException();

        mName = name;
    }

    public InstalledComponentTargeter getTargeter()
    {
        return mTargeter;
    }

    private void setTargeter(InstalledComponentTargeter targeter)
    {
        // targeter can't be null
        if (targeter == null) throw new NullPointerException();

        mTargeter = targeter;
    }

    protected void populateXML(XML outXML)
    {
        // write the name
        addAttributeIfNotNull(outXML, NAME_ATTR, getName());

        // write our targeter
        outXML.addElement(getTargeter().writeToXML());
    }

    /**
     * The step has nothing of its own to check, so validity rests entirely on the targeter.
     */
    public void validate(Caller container) throws PlanDBException
    {
        // validate the targeter
        getTargeter().validate(container);
    }

    public String getElementName()
    {
        return ELEMENT_NAME;
    }

    /**
     * Two steps are equal only if both are CreateDependencyStep instances and their names and
     * targeters are equal.
     */
    public boolean equals(ExecStep inStep)
    {
        if (! (inStep instanceof CreateDependencyStep))
        {
            return false;
        }
        CreateDependencyStep theStep = (CreateDependencyStep)inStep;

        if (! equals(theStep.getName(), getName()))
        {
            return false;
        }

        if (! equals(theStep.getTargeter(), getTargeter()))
        {
            return false;
        }

        return true;
    }

    public int getStepType()
    {
    	return CREATE_DEPENDENCY_STEP;
    }

    public ExecStep generate(ConfigGenerator generator) throws ConfigGenException
    {
        // The base class produces the copy, and its targeter is then replaced by the generated
        // one. With the base generate, that targeter is the same instance.
        CreateDependencyStep copy = (CreateDependencyStep)super.generate(generator);
        copy.setTargeter((InstalledComponentTargeter)copy.mTargeter.generate(generator));
        return copy;
    }

    void accept(PlanDBVisitor V) throws Exception
    {
       // The base step is visited first, then the targeter.
       super.accept(V);

       V.visit(getTargeter());
    }
    ExecStep accept(PlanDBTransformer T) throws Exception
    {
        // The transformed targeter replaces the one in the copied step, so the original step keeps
        // its targeter.
        CreateDependencyStep result = (CreateDependencyStep)super.accept(T);
        result.setTargeter(T.transform(getTargeter()));
        return result;
    }

}
