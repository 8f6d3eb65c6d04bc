/*
 * Holds variable name-value pairs read from and written back to XML whose list element, variable
 * element, and name and value attribute names are set at construction. The parsing constructor
 * fills the settings from the first list element under a parent and rejects repeated names, and
 * writeToXML emits the same layout, so a subclass only supplies its tag and attribute names.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

public class XMLVariableSettings extends VariableSettingsHolder
{
    private String mListElem;
    private String mVarElem;
    private String mNameAttr;
    private String mValueAttr;


    private XMLVariableSettings()
    {
        super(true);
    }


    protected XMLVariableSettings(String listElem, String varElem,
            String nameAttr, String valAttr)
    {
        super(true);
        mListElem = listElem;
        mVarElem = varElem;
        mNameAttr = nameAttr;
        mValueAttr = valAttr;
    }


    public XMLVariableSettings(VariableSettingsSource inVars,
                               String listElem, String varElem,
                               String nameAttr, String valAttr)
    {
        super(inVars, true);
        mListElem = listElem;
        mVarElem = varElem;
        mNameAttr = nameAttr;
        mValueAttr = valAttr;
    }


    /**
     * existingVars names variables already defined elsewhere; null is treated as none.
     */
    public XMLVariableSettings(Element topElement, VariableSettingsSource existingVars,
            String listElem, String varElem, String nameAttr, String valAttr)
            throws SystemModelParseException
    {
        this(listElem, varElem, nameAttr, valAttr);
        
        HashSet existingNames;
        if (existingVars != null)
        {
            existingNames = 
                new HashSet(Arrays.asList(existingVars.getVarNames()));                
        }
        else
        {
            existingNames = new HashSet();
        }
        
        Element[] varListElem = XMLUtil.getChildren(topElement, mListElem);
        // Only the first matching list element is read; further ones are ignored, and with none
        // the settings stay empty.
        if(varListElem.length>0)
        {
            Element[] vars = XMLUtil.getChildren(varListElem[0], mVarElem);

            for (int i = 0; i < vars.length; i++)
            {
                String name = XMLUtil.getAttribute(vars[i], mNameAttr);
                String val = XMLUtil.getAttribute(vars[i], mValueAttr);
                // A variable with no value attribute is stored with an empty value.
                if(val == null) { val = ""; }

                // The own-list check comes first: with a list of b then b, the second b raises
                // pdb.DUP_VAR_ERR, while a name a already in existingVars raises
                // pdb.VAR_DUP_PARAM_ERR at its first occurrence.
                if(this.containsVarValue(name))
                {
                    throw newParseError("pdb.DUP_VAR_ERR", name);
                }
                else if(existingNames.contains(name))
                {
                    throw newParseError("pdb.VAR_DUP_PARAM_ERR", name);
                }
                else
                {
                    setVarValue(name, val);
                }
            }
        }
    }


    public void writeToXML(XML topElem)
    {
        // With no variables nothing is written, not even an empty list element.
        if (this.size() > 0)
        {
            XML varList = new XML(mListElem);
            varList.setPrettyPrint(true);

            String[] names = getVarNames();
            for (int i = 0; i < names.length; ++i)
            {
                String val = getVarValue(names[i]);

                XML var = new XML(mVarElem);
                var.setPrettyPrint(true);
                XMLUtil.addAttributeIfNotNull(var, mNameAttr,
                        names[i]);
                XMLUtil.addAttributeIfNotNull(var, mValueAttr, val);
                varList.addElement(var);
            }

            topElem.addElement(varList);
        }
    }

    /**
     * The offending name is the message's only argument, and the message is marked as a validation
     * error.
     */
    private SystemModelParseException newParseError(String code, String arg)
    {
        ROXMessage message = new ROXMessage(code, new String[]{arg}, ROXMessage.VALIDATION_ERROR);
        return new SystemModelParseException(message);
    }
}
