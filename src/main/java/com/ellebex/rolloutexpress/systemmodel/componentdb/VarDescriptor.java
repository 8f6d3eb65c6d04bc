package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * This is a structure class used to tell clients a little more information
 * about a VarDecl so that it is more useful.
 *
 * This has been augmented with some of the functionality of VarDecl
 * such that one can actually be used concretely to determine or specify
 * a value to use for the variable.  Think of this as a VarUtil
 *
 **/
public class VarDescriptor implements RPCSerializable
{
    /**
     * Create a local VarDescriptor with only a name.
     */
    public VarDescriptor(String name)
    {
        setName(name);
    }

    /**
     * Create a local VarDescriptor with only a name and default value.
     * This will be used if the user didn't specify a var and we need a view
     * representation for them.
     */
    VarDescriptor(String name, String defaultValue)
    {
        this(name);
        setDefaultValue(defaultValue);
    }

    /**
     * This is a local ctor.
     * Takes a VarDecl and generates a descriptor referring to that object
     * in the specified component
     */
    VarDescriptor (VarDecl varDecl, Component comp)
    {
        // Two cases depend on whether comp itself declares varDecl, compared by identity.
        setName(varDecl.getName());

        VarDecl inheritedDecl;
        
        if (varDecl.getDeclaringComponent()==comp)
        {
            // Modifier and access mode are copied only in this branch. Otherwise they stay null
            // and generateVarDecl passes them on as null.
            mModifier = varDecl.getModifier();
            mAccessMode = varDecl.getAccessMode();
            inheritedDecl = varDecl.getOverriddenVarDecl();
            // This runs while mIsReadOnly still has its initial false value, so the read-only
            // check cannot throw here. The declaration's own default and prompt become the
            // overrides.
            setOverrideValue(varDecl.getDefaultValue());
            setOverridePrompt(varDecl.getPrompt());

            setIsReadOnly(false);
        }
        else //definitions for things declared in a different component
        {
            // A variable declared elsewhere is inherited as a whole and starts with no override.
            inheritedDecl = varDecl;
            //final vars declared elsewhere are read-only
            setIsReadOnly(Modifier.FINAL.equals(varDecl.getModifier()));
        }

        // For a variable comp declares itself, this is true only when the declaration overrides
        // another. Default value and prompt then come from the overridden declaration; otherwise
        // they stay null.
        setIsInherited(inheritedDecl!=null);

        if (isInherited())
        {
            setDefaultValue(inheritedDecl.getDefaultValue());
            setDefaultPrompt(inheritedDecl.getPrompt());
        }
    }

//+NO_DERIVE
    
    private VarDescriptor()
    {
    }

    /**
     * true if the var's value cannot be overridden.
     */
    private boolean mIsReadOnly = false;

    public boolean isReadOnly()
    {
        return mIsReadOnly;
    }
    private void setIsReadOnly(boolean isReadOnly)
    {
        mIsReadOnly = isReadOnly;
    }

    /**
     * The interhited nature of the var
     */
    private boolean mIsInherited = false;

    /**
     * The name of the VarDecl
     */
    private String mName;

    /**
     * The default value of the declaration
     */
    private String mDefaultValue;
    
    /**
     * The override value that the user has requested, or null.
     */
    private String mOverrideValue;

    /**
     * The prompt of the declaration
     */
    private String mDefaultPrompt;

    /**
     * The override prompt the user has requested, or null
     */
    private String mOverridePrompt;
    
    /**
     * true if the VarDecl this variable represents has not
     * been overridden and inherited the values defined above
     */
    public boolean isInherited()
    {
        return mIsInherited;
    }

    private void setIsInherited(boolean isInherited)
    {
        mIsInherited = isInherited;
    }

    /**
     * @return the name of the variable declaration
     */
    public String getName()
    {
        return mName;
    }

    private void setName(String name)
    {
        mName = name;
    }
    
    /**
     * @return the default value of the variable declaration
     */
    public String getDefaultValue()
    {
        return mDefaultValue;
    }
    
    private void setDefaultValue(String val)
    {
        mDefaultValue = val;
    }
    
    /**
     * @return the override value the user has requested for this var
     */
    public String getOverrideValue()
    {
        return mOverrideValue;
    }

    /**
     * set the value that the user wants this var overriden to
     *
     * @param value the value, or null if not overriden
     */
    public void setOverrideValue(String value)
    {
        // A read-only variable rejects only non-null values, so an override can still be cleared
        // with null.
        if (isReadOnly() && value!=null)
        {
            throw new IllegalArgumentException("read only var");
        }

        mOverrideValue = value;
    }
    /**
     * @return the prompt of the variable declaration
     */
    public String getDefaultPrompt()
    {
        return mDefaultPrompt;
    }
    
    private void setDefaultPrompt(String prompt)
    {
        mDefaultPrompt = prompt;
    }

    /**
     * @return the override prompt the user wants for the variable
     */
    public String getOverridePrompt()
    {
        return mOverridePrompt;
    }

    /**
     * set the prompt that that the user wants this var overriden to
     *
     * @param prompt the prompt, or null if not overriden
     */
    public void setOverridePrompt(String prompt)
    {
        if (isReadOnly() && prompt!=null)
        {
            throw new IllegalArgumentException("read only var");
        }
        
        mOverridePrompt = prompt;
    }

    /**
     * Returns null when nothing is overridden. Otherwise each missing override falls back to the
     * inherited default. For example, override value "x" with no override prompt gives a VarDecl
     * with value "x" and the default prompt.
     */
    VarDecl generateVarDecl()
    {
        if (getOverrideValue()==null && getOverridePrompt()==null)
        {
            return null;
        }
        if (getOverrideValue()==null)
        {
            // The value may be null if the variable was not inherited.
            return new VarDecl(mAccessMode,
                               mModifier,
                               getName(),
                               getDefaultValue(),
                               getOverridePrompt());
        }
        if (getOverridePrompt()==null)
        {
            return new VarDecl(mAccessMode,
                               mModifier,
                               getName(),
                               getOverrideValue(),
                               getDefaultPrompt());
        }
        return new VarDecl(mAccessMode,
                           mModifier,
                           getName(),
                           getOverrideValue(),
                           getOverridePrompt());
    }
    

//-NO_DERIVE
    //the values that the user has set
    private Modifier mModifier = null;
    private AccessMode mAccessMode = null;
    
}
