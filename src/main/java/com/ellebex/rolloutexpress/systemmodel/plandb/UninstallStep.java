package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.NamedBlockType;
import com.ellebex.util.ObjectUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * An uninstall step uninstalls components from target systems.
 */
public class UninstallStep extends ExecStep
    implements SimplePlanStep, UninstallBlockStep, TargetVariableStep, BlockCallerStep, AssigningStep
{
    /**
     * Name of the variable that receives the uninstall result; null means no assign element is
     * written.
     */
    private String mAssignTo;

    // db file attributes
    //
    /** Element name */
    public static final String
        ELEMENT_NAME =  "uninstall";
    
    private static final String 
        ATTR_BLOCK_NAME =  "blockName";

    private static final String ELEMENT_ASSIGN = "assign";
    
    private static final String
        ATTR_VARNAME = "varName";        
    
    // object members
    //
    private InstalledComponentTargeter mTargeter;

    private String                     mBlockName;

    private ArgList                      mArgs;


    private UninstallStep()
    {
        super();
    }
    
    
    /**
     * Initialize this uninstall step from a parsed XML element
     *
     * @param uninstallElement The DB file element defining this uninstall step
     */
    public UninstallStep(Element uninstallElement)
        throws SystemModelParseException
    {
        super(uninstallElement);
                
        // A null targeter here becomes a ThisTargeter in setTargeter.
        setTargeter(ComponentTargeterFactory.getInstalledTargeter(uninstallElement));
        setBlockName(getAttribute(uninstallElement, ATTR_BLOCK_NAME));
            
        mArgs = new ArgList(uninstallElement);
        // Only the first assign child is read; any later ones are ignored.
        Element[] elements = getChildren(uninstallElement, ELEMENT_ASSIGN);
        if(elements.length>0)
        {
            setAssignTo(getAttribute(elements[0], ATTR_VARNAME));
        }
        
    }


    /**
     * Construct an uninstall step.
     *
     * @param targetComp The targets of the uninstall.
     * @param blockName The block to execute during uninstall.
     */    
    public UninstallStep(InstalledComponentTargeter targetComp,
                         String blockName)
    {
        // With no arguments given, the step gets an empty ArgList.
        this(targetComp, blockName, new ArgList());
    }

    /**
     * Construct an uninstall step.
     *
     * @param targetComp The targets of the uninstall.
     * @param blockName The block to execute during uninstall.
     */    
    public UninstallStep(InstalledComponentTargeter targetComp,
                         String          blockName,
                         VariableSettingsSource          args)
    {
        // A null assign name means populateXML writes no assign element.
        this(targetComp, blockName, args, null);
    }

    /**
     * Construct an uninstall step.
     *
     * @param targetComp The targets of the uninstall.
     * @param blockName The block to execute during uninstall.
     * @param inAssignVarName variable name into which result is assiged.
     */    
    public UninstallStep(InstalledComponentTargeter targetComp,
                         String          blockName,
                         VariableSettingsSource          args,
                         String                 inAssignVarName)
    {
        setTargeter(targetComp);
        setBlockName(blockName);
        setArgs(args);
        setAssignTo(inAssignVarName);
    }


    /**
     * Returns the object used to target this step.
     */
    public InstalledComponentTargeter getTargeter()
    {
        return mTargeter;
    }
    
    private void setTargeter(InstalledComponentTargeter targeter)
    {
        // setTargeter never stores null, so every public constructor leaves a usable targeter.
        if(targeter==null)
        {
            targeter = new ThisTargeter();
        }
        
        mTargeter = targeter;
    }
    
    /**
     * Returns the name of the block to execute during uninstall.
     */    
    public String getBlockName()
    {
        return mBlockName;
    }
    
    public void setBlockName(String blockName)
    {
         mBlockName = blockName;
    }


    /**
     * Returns a copy of the argument list to be passed when the uninstall block
     * is executed.
     */    
    public VariableSettingsSource getArgs()
    {
        // Callers get a clone rather than mArgs itself.
        return (VariableSettingsSource)mArgs.clone();
    }
    
    
    private void setArgs(VariableSettingsSource args)
    {
        // Wraps the source in an ArgList, the type that generate, populateXML, equals and the
        // visitors use.
        mArgs = new ArgList(args);
    }


    /**
     * returns the type of the block being called.
     */
    public NamedBlockType getBlockType()
    {
        return NamedBlockType.UNINSTALL;
    }
    
    
    /**
     * Generate a copy of this <code>ExecStep</code> with all the variables fully expanded.
     */
    public ExecStep generate(ConfigGenerator config)
        throws ConfigGenException
    {
        /* Use super.generate to resolve the common step fields.
         * This class tracks a few extra things that also need resolving. */
        UninstallStep result = (UninstallStep) super.generate(config);
        
        /// let the targeter and ArgList resolve it's variable expressions
        result.setTargeter((InstalledComponentTargeter) result.getTargeter().generate(config));
        // Replaces fields on the copy returned by super.generate; this step's own targeter and
        // args are left unexpanded.
        result.mArgs = mArgs.generate(config);
        
        return result;
    }


    /**
      * Write the fields specific to this step.
      */
    protected void populateXML(XML outXML)
    {
        addAttributeIfNotNull(outXML, ATTR_BLOCK_NAME, getBlockName());

        mArgs.writeToXML(outXML);
        
        outXML.addElement(getTargeter().writeToXML());
        
        // Written only when set, matching the parsing constructor, which reads an optional assign
        // child.
        if(getAssignTo() !=null)
        {
            XML el = new XML(ELEMENT_ASSIGN);
            el.setPrettyPrint(true);
            addAttributeIfNotNull(el, ATTR_VARNAME, getAssignTo());
            outXML.addElement(el);
        }
            
    }
    

    /**
     * This method is called to validate the contents of this step
     * relative to the containing step.  An exception is
     * thrown if validation fails.
     * <P>
     * This method should call any
     * validate methods on any steps contained within this step.
     *
     * @param inBlock The class containing this step.
     */
    public void validate(com.ellebex.rolloutexpress.systemmodel.plandb.Caller inBlock)
        throws PlanDBException
    {
        getTargeter().validate(inBlock);
    }


    /**
     * Get a name of this element as it should appear in the plan db file.
     */
    public String getElementName()
    {
        return ELEMENT_NAME;
    }
    
    
    /**
     * Two uninstall steps are equal when targeter, block name, args and assign variable all match.
     */
    public boolean equals(ExecStep inStep)
    {
        if(!(inStep instanceof UninstallStep))
        {
            return false;
        }
        
        UninstallStep theStep = (UninstallStep)inStep;
        
        if(!ObjectUtil.equals(theStep.getTargeter(), getTargeter()))
        {
            return false;
        }
        
        if(!ObjectUtil.equals(getBlockName(), theStep.getBlockName()))
        {
            return false;
        }
        
        if(!mArgs.equals(theStep.mArgs))
        {
            return false;
        }

        if(!ObjectUtil.equals(getAssignTo(), theStep.getAssignTo()))
        {
            return false;
        }

        return true;
    }


    public int getStepType()
    {
        // ValidationState.createValidationState switches on this code; UNINSTALL_STEP matches
        // neither of its special cases, so this step gets a simple state.
        return UNINSTALL_STEP;
    }


    void accept(PlanDBVisitor v)
        throws Exception
    {
        super.accept(v);
        v.visit(getTargeter());
        v.visit(mArgs);
        
        // The assign name may be null here when no assign variable was set.
        v.visitMutableVar(getAssignTo());
    }

    
    ExecStep accept(PlanDBTransformer t)
        throws Exception
    {
        // The transformed copy comes from super.accept; only the targeter and args are replaced on
        // it.
        UninstallStep result = (UninstallStep)super.accept(t);
        result.setTargeter(t.transform(getTargeter()));
        result.mArgs = (ArgList)t.transform(mArgs);
        return result;
    }

    public String getAssignTo()
    {
        return mAssignTo;
    }

    public void setAssignTo(String inVarname)
    {
        this.mAssignTo = inVarname;
    }
}
