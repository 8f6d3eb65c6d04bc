package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;

import org.w3c.dom.Element;

/**
 * A VarList is a list of simple name-value pairs.
 */
public class VarList extends XMLVariableSettings
{

    // elements
    public static final String
            ELEMENT_NAME = "varList";
    private static final String
            ELEM_VAR = "var";

    // attributes
    private static final String
            ATTR_NAME = "name";
    /**
     * Each variable's value is stored in an attribute named "default".
     */
    private static final String
            ATTR_VALUE = "default";


    /**
     * Creates an empty list.
     */
    public VarList()
    {
        super(ELEMENT_NAME, ELEM_VAR, ATTR_NAME, ATTR_VALUE);
    }


    public VarList(VariableSettingsSource inVars)
    {
        super(inVars, ELEMENT_NAME, ELEM_VAR, ATTR_NAME, ATTR_VALUE);
    }


    /**
     * Initialize this var list from an XML tree.
     *
     * @param topElement The top element for this var list section.
     * @param inReferencedVars Variables already defined; their names may not
     * be declared again in this list.
     */
    public VarList(Element topElement, VariableSettingsSource inReferencedVars)
            throws SystemModelParseException
    {
        // Parsing rejects a name declared twice in the list, or a name already in
        // inReferencedVars.
        super(topElement, inReferencedVars, ELEMENT_NAME, ELEM_VAR, ATTR_NAME, ATTR_VALUE);
    }

}
