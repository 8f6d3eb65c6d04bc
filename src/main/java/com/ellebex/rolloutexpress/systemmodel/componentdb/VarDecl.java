package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.plandb.PlanDBException;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * A variable declared by a component, with an optional default value and an optional prompt.
 */
public class VarDecl extends ComponentMemberBase {
    /**
     * The component's default value for this variable.
     */
    private String mDefaultValue;
    
    /**
     * The component's default prompt for this variable.
     */
    private String mPrompt;

    /** The name of this variable declaration.  This will be used
     * as part of the XML output.
     */
    public static final String ELEMENT_NAME="var";

    /**
     * The name we use for the list of variables in XML output.
     */
    public static final String LIST_ELEMENT_NAME = "varList";
    
    //XML tags for the attributes.
    /**
     *  The tag for this variable's default value
     */
    private static final String DEFAULT_ATTR="default";
    
    /**
     *  The tag for this variable's prompt
     */
    private static final String PROMPT_ATTR="prompt";

    private VarDecl()
    {
    }
    
    /**
     * Construct a standard VarDecl
     *
     * @param accessMode the new VarDecl's accessMode
     * @param modifier  the new VarDecl's modifier
     * @param name  the name for this variable
     * @param defaultVal the default value, or null if none.
     * @param prompt the prompt for this var.
     *               null means no prompt
     */
    public VarDecl(AccessMode accessMode, Modifier modifier, String name,
                   String defaultVal, String prompt) 
    {
        super(accessMode, modifier, name);
        setDefaultValue(defaultVal);
        setPrompt(prompt);
    }

    /**
     * Construct a standard VarDecl, with no prompt.
     *
     * @param accessMode the new VarDecl's accessMode
     * @param modifier  the new VarDecl's modifier
     * @param name  the name for this variable
     * @param defaultVal the default value, or null if none.
     */
    public VarDecl(AccessMode accessMode, Modifier modifier, String name,
                   String defaultVal) 
    {
        this(accessMode, modifier, name, defaultVal, null);
    }

    /**
     * Construct a standard VarDecl, with no prompt and default modifiers.
     *
     * @param name  the name for this variable
     * @param defaultVal the default value, or null if none
     */
    public VarDecl(String name, String defaultVal) 
    {
        // Passes null as both the access mode and the modifier.
        this(null, null, name, defaultVal);
    }
        
    
    /** Makes a VarDecl from the given DOM Element. 
     * @param element the DOM element
     * @param path ignored
     * @param isInternal ignored
     */
    public VarDecl (Element element, FolderID path, boolean isInternal)
    {
        super(element, null);
        
        // Reads the attribute node so that an absent default stays null. A present but empty
        // attribute is still stored as a default.
        Attr defaultAttr = element.getAttributeNode(DEFAULT_ATTR);

        if (defaultAttr!=null) {
           setDefaultValue(defaultAttr.getValue());
        }

        // The prompt is taken through XMLUtil, and null means no prompt.
        setPrompt(XMLUtil.getAttribute(element,PROMPT_ATTR));
    }
    
    /**
     * @return  the VarDecl that this object overrides, or null
     *          if no VarDecl is overridden
     */
    public VarDecl getOverriddenVarDecl()
    {
        return (VarDecl)getOverriddenMember();

    }
    
    /**
     * Returns the default value for this variable.
     *
     * @return the default value for this variable.
     */
    public String getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * Sets the default value for this variable.
     *
     * @param defaultValue the default value for this variable.
     */
    private void setDefaultValue(String defaultValue) {
        mDefaultValue = defaultValue;
    }

    
    public String getPrompt()
    {
        return mPrompt;
    }
    
    private void setPrompt(String prompt)
    {
        mPrompt = prompt;
    }

    
    /** 
     * Adds the default value and prompt attributes to the xml element.
     * 
     * @param isInternal ignored
     */
    protected void populateXML(XML xml, boolean isInternal)
    {
        // Null default or prompt is omitted, so reading the XML back gives null again.
        XMLUtil.addAttributeIfNotNull(xml, DEFAULT_ATTR, getDefaultValue());
        XMLUtil.addAttributeIfNotNull(xml, PROMPT_ATTR, getPrompt());
    }
        
    /**
     * Will extract variable settings from the given array of VarDecls.
     *
     * @param vars the array of VarDecls to process
     *
     * @return the created VariableSettings object.
     */
    public static VariableSettingsSource
        toVariableSettings(VarDecl [] vars) {
        // Variables with a null default are left out entirely. vars must not be null or contain
        // null entries.
        VariableSettingsHolder result = new VariableSettingsHolder();

        for (int i=0; i<vars.length; i++) 
        {
            String defaultValue = vars[i].getDefaultValue();
            if (defaultValue != null) 
            {
                result.setVarValue(vars[i].getName(), defaultValue);
            }
        }
        
        return result;
    }

    /**
     * This method will turn the array of VarDecls into a VariableSettings
     * object.  We will set the value of any variables whose default
     * values are null to valIfNull.
     *
     * @param vars the array of VarDecls to processes
     * @param valIfNull the value to be used if the variable does not
     * have a specified default value.
     *
     * @return the created VariableSettings object.
     */
    static VariableSettingsSource
        toVariableSettings(VarDecl [] vars, String valIfNull) {
        VariableSettingsHolder result = new VariableSettingsHolder();

        for (int i=0; i<vars.length; i++) {
            String defaultValue = vars[i].getDefaultValue();

            // Every variable gets an entry. valIfNull replaces a missing default and may itself be
            // null.
            if (defaultValue == null) {
                defaultValue = valIfNull;
            }
            
            result.setVarValue(vars[i].getName(), defaultValue);
        }

        return result;
    }
    
    /** 
     * @param declarer the declaring component
     */
    protected void validate(Component declarer)
        throws ComponentDBException, PlanDBException
    {
        super.validate(declarer);

        // An abstract variable must have no default, and any other variable, including one with no
        // modifier, must have one. A variable with a default is rejected with nonEmptyAbstractVar;
        // one without is rejected with emptyNonAbstractVar.
        if (Modifier.ABSTRACT.equals(getModifier()))
        {
            if (getDefaultValue() != null)
            {
                throw ComponentDBException.nonEmptyAbstractVar(this);
            }
        }
        else
        {
            if (getDefaultValue() == null)
            {
                throw ComponentDBException.emptyNonAbstractVar(this);
            }
        }
    }

    protected String getElementName()
    {
        return ELEMENT_NAME;
    }
    
    protected String getListElementName()
    {
        return LIST_ELEMENT_NAME;
    }

    void accept(CompDBVisitor v)
        throws Exception
    {
        super.accept(v);
        
        // Only the default value is visited and transformed. The prompt is left as it is.
        v.visitToken(getDefaultValue());
    }

    ComponentMemberBase accept(CompDBTransformer t)
        throws Exception
    {
        VarDecl result = (VarDecl)super.accept(t);

        result.setDefaultValue(t.transformToken(getDefaultValue()));
    
        return result;
    }
}
