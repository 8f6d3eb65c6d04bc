/*
 * Holds named string arguments as variable settings, parsed from the attributes of an argList
 * child element and written back the same way. Names must be 1 to 512 characters long, start with
 * an ASCII letter or underscore, and continue with letters, digits or underscores. Violations
 * become SystemModelParseException with a validation message. generate returns a copy whose values
 * have each passed through a ConfigGenerator, leaving the original untouched.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.sun.n1.util.vars.VariableSettingsSource;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class ArgList
    extends VariableSettingsHolder
{
    /**
     * Inclusive bound: a 512-character name is accepted, while 513 characters is rejected.
     */
    private static final int MAX_NAME_LEN = 512 ;


    public static final String ELEMENT_NAME = "argList";


    /**
     *  Creates a new, empty <code>ArgList</code>.
     **/

    public ArgList() {  }


    public ArgList(VariableSettingsSource  args) {
        super(args);
    }



    /**
     * Only the first argList child is read and any others are ignored; with no such child the list
     * stays empty, but an argList present with zero attributes is an error.
     */
    public ArgList(Element topElement)
        throws SystemModelParseException
    {
        Element[]  argLists = XMLUtil.getChildren(topElement, ELEMENT_NAME);
        if (argLists.length > 0)  {
            NamedNodeMap  attrs = argLists[0].getAttributes();
            int  numAttrs = attrs.getLength();
            if ( numAttrs == 0)  { throw noArgs(); }
            for (int i = 0 ;  i < numAttrs ;  i++)  {
                Attr  attr = (Attr)attrs.item(i);
                String  name = attr.getName();
                validateName(name);
                String  value = attr.getValue();
                setVarValue(name, value);
            }

        }
    }


    private static void  validateName(String  name)
        throws SystemModelParseException
    {
        // The null check comes first so that length() below cannot throw.
        if (name == null)  { throw invalidName(name); }
        int  len = name.length();
        if (len < 1 || len > MAX_NAME_LEN)  { throw invalidName(name); }

        // Example: "9abc" fails here on its first character, while "_a9" passes both checks.
        if (! isValidNameStart(name.charAt(0)) )  {
            throw invalidName(name);
        }
        for (int i = 1;  i < len;  i++)  {
            if (! isValidNameChar(name.charAt(i)) )  {
                throw invalidName(name);
            }
        }


    }


    /**
     * Only ASCII ranges are accepted, so non-ASCII letters are rejected.
     */
    private static boolean isValidNameStart(char ch)  {
        return ((ch >= 'a' && ch <= 'z') ||
                (ch >= 'A' && ch <= 'Z') ||
                ch == '_');
    }


    private static boolean isValidNameChar(char ch)  {
        return (isValidNameStart(ch) ||
                (ch >= '0' && ch <= '9'));
    }

    
    private static SystemModelParseException  invalidName(String  name)  {
        ROXMessage  message = new ROXMessage ("pdb.INVALID_ARG_NAME", 
                                              new String[] {name},
                                              ROXMessage.VALIDATION_ERROR);
        
        return new SystemModelParseException(message);
    }
    

    private static SystemModelParseException  noArgs()  {
        ROXMessage  message = new ROXMessage ("pdb.NO_ARGS_IN_ARGLIST", 
                                              new String[] {},
                                              ROXMessage.VALIDATION_ERROR);
        
        return new SystemModelParseException(message);
    }
    

    public void  writeToXML(XML  topElem)  {
        // Writes nothing for an empty list, which matches the parser: an absent element reads as
        // empty, while an attribute-less argList would be rejected by noArgs.
        if (this.size() > 0)  {
            XML  varList = new  XML(ELEMENT_NAME);
            varList.setPrettyPrint(true);
            String[] names = getVarNames();
            
            for (int i = 0 ;  i < names.length ;  i++)  {
                String  val = getVarValue(names[i]);
                // A null value produces no attribute, so that name is lost on a write-and-read
                // round trip.
                XMLUtil.addAttributeIfNotNull(varList, names[i], val);
            }

            topElem.addElement(varList);
        }
    }



    public ArgList generate(ConfigGenerator generator)
        throws ConfigGenException
    {
        
        // Works on a clone so this list keeps its unresolved values; names are read from the copy
        // being changed.
        ArgList result = (ArgList)this.clone();
        String[] names = result.getVarNames();
        for (int i = 0;  i < names.length;  i++)  {
            String  val = generator.generate(result.getVarValue(names[i]));
            result.setVarValue(names[i], val);
        }
        
        return result ;
    }

}
