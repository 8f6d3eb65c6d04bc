/*
 * Bulk targeter that finds every installed component recorded as a dependant of the caller's
 * installed component under one dependency name, and builds one InstalledTarget for each. The name
 * is read from and written to the "name" attribute of the allDependants element, and equality
 * compares that name alone. For each dependency, the declared component is narrowed to the
 * ancestor whose extends type name is recorded on the dependency. The host comes from getHost on
 * the installed component, so targets can span hosts.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.installdb.Dependency;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.util.ObjectUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

public class AllDependantsTargeter
    extends ComponentTargeterBase
    implements InstalledComponentTargeter
{
    public static final String ELEMENT_NAME = "allDependants";
    private static final String NAME_ATTR = "name";

    /**
     * Never null once set through setDependantName, which rejects null; only the private no-arg
     * constructor leaves it unset.
     */
    private String mDependantName ;

    public AllDependantsTargeter(String  dependantName) {
        setDependantName(dependantName);
    }

    // reads from XML
    AllDependantsTargeter(Element xml) {
        // Goes through setDependantName, so a null attribute value fails here with
        // NullPointerException.
        setDependantName(XMLUtil.getAttribute(xml, NAME_ATTR));
    }


    private AllDependantsTargeter()  {  }


    public String toString()  {
        return lookupDesc("pdb.targeter.ALL_DEPENDANTS", getDependantName());
    }


    public String getDependantName()  {
        return mDependantName ;
    }

    private void setDependantName(String  name)  {
        if (name == null)  { throw new NullPointerException(); }
        mDependantName = name ;

    }


    /**
     * Always true: this targeter yields whole arrays of targets through getAllInstalledTargets.
     */
    public boolean isBulkTargeter()  {
        return true ;
    }


    public InstalledTarget[] getAllInstalledTargets(TargetedConfigContext  ctx,
                                                    Caller caller,
                                                    InstallDBContext idbCtx)
        throws PersistenceManagerException, RPCException
    {

        String  name = getDependantName();

        InstalledComponentID  callerInstCompID =
            caller.getInstalledComponent().getID();


        // Keyed on the caller's installed component ID plus the dependency name; each returned
        // Dependency becomes exactly one target, and an empty result gives an empty array.
        Dependency[]  deps =
            idbCtx.queryDependantsOf(callerInstCompID, name);

        InstalledTarget[]  result = new InstalledTarget[deps.length];
        for (int i = 0 ;  i < deps.length ;  i++)  {
            InstalledComponentID  instCompID =
                deps[i].getDependantInstalledComponentID();

            InstalledComponent  instComp =
                idbCtx.getInstalledComponent(instCompID);

            Component  declared =
                instComp.getComponentID().getByIDQuery().select();

            String  typeName = deps[i].getDependantDeclaredComponentExtendsTypeName();

            // Replaces the stored component with the ancestor matching the dependency's recorded
            // type, so the target carries the type the dependant was declared against.
            declared = declared.getAncestorByExtendsTypeName(typeName);

            result[i] =
                new InstalledTarget(instComp, declared,
                                    getHost(instComp, ctx),
                                    caller, this);
        }


        return result ;
    }


    protected String getElementName()  {
        return ELEMENT_NAME ;
    }

    protected void populateXML(XML  outXML)  {
        XMLUtil.addAttributeIfNotNull(outXML, NAME_ATTR, getDependantName());
    }


    public boolean equals(Object  other)  {
        if (other == this)  { return true ; }
        if (other == null)  { return false ; }
        if (! (other instanceof AllDependantsTargeter))  { return false ; }

        AllDependantsTargeter targeter =
            (AllDependantsTargeter)other ;

        // Both names are non-null after normal construction; ObjectUtil.equals still covers the
        // unset case.
        return ObjectUtil.equals(getDependantName(), targeter.getDependantName());
    }

}
