/*
 * Targets the nested component references declared by the caller's actual component, in both
 * not-yet-installed (repository) and installed form. resolveAllRefs keeps only references whose
 * install mode is NESTED. getAllRepoTargets makes one RepoTarget per such reference on the
 * context's target host, and fails if any reference already has an installed nested component.
 * getAllInstalledTargets starts from the components installed under the caller and maps each back
 * to its reference by name. The class has no state, so any two instances are equal, and validate
 * allows it only inside a non-simple declared component.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRefDecl;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstallMode;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;

import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Element;

public class AllNestedRefsTargeter
    extends ComponentTargeterBase
    implements RepoComponentTargeter, InstalledComponentTargeter
{
    public static final String ELEMENT_NAME = "allNestedRefs";



    public AllNestedRefsTargeter() {}

    // reads from XML
    AllNestedRefsTargeter(Element xml) {  }


    public String toString()  {
        return lookupDesc("pdb.targeter.ALL_NESTED_REFS");
    }


    public boolean isBulkTargeter()  {
        return true ;
    }


    private ComponentRefDecl[]
        resolveAllRefs(Caller caller)
        throws PersistenceManagerException, RPCException
    {
        // Keeps the declaration order of the component's references, dropping those whose install
        // mode is not NESTED.
        ComponentRefDecl[]  allRefs = caller.getActualComponent().getCompRefList(null);
        Vector  result = new Vector();
        for (int i = 0 ;  i < allRefs.length ;  i++)  {
            // The constant is on the left, so a null install mode counts as not nested instead of
            // throwing.
            if (InstallMode.NESTED.equals(allRefs[i].getInstallMode()))  {
                result.add(allRefs[i]);
            }
        }
        return (ComponentRefDecl[])result.toArray(new ComponentRefDecl[result.size()]);
    }



    private InstalledComponent
        resolveInstComp(TargetedConfigContext   ctx,
                        Caller container, ComponentRefDecl compRef,
                        InstallDBContext installDBContext)
        throws PersistenceManagerException, RPCException
    {
        // Looks up by the container's installed ID and the reference name; callers treat a
        // non-null result as already installed.
        return installDBContext.getNestedComponent(container.getInstalledComponent().getID(),
                                                   compRef.getName());
    }




    public RepoTarget[] getAllRepoTargets(TargetedConfigContext ctx,
                                          Caller caller,
                                          InstallDBContext installDBContext)
        throws PersistenceManagerException, RPCException
    {
        // Read once, so every repository target shares the context's target host, unlike installed
        // targets, which resolve a host per component.
        Host  h = ctx.getTargetHost();

        ComponentRefDecl[] refs = resolveAllRefs(caller);
        RepoTarget[]  result = new RepoTarget[refs.length];
        for (int i = 0 ;  i < result.length ;  i++)  {

            Component  target = refs[i].getComponent()
                .getID().getByIDQuery().select();
            // A single already-installed reference aborts the whole call with an exception, so no
            // partial array is returned.
            if (resolveInstComp(ctx, caller, refs[i], installDBContext) != null)  {
                throw PlanDBException.compRefAlreadyInstalled(caller.getActualComponent(),
                                                              refs[i].getName());
            }

            result[i] =
                new RepoTarget(target, getDeclaredTypeOfRef(refs[i], caller),
                                h, caller, refs[i], this);
        }

        return result ;
    }


    public InstalledTarget[] getAllInstalledTargets(TargetedConfigContext ctx,
                                                    Caller caller,
                                                    InstallDBContext installDBContext)
        throws PersistenceManagerException, RPCException
    {
        ComponentRefDecl[]  refs = resolveAllRefs(caller);
        // Keyed by reference name, so if two references share a name the later one wins.
        HashMap  refMap = new HashMap();
        for (int i = 0 ;  i < refs.length ;  i++)  {
            refMap.put(refs[i].getName(), refs[i]);
        }


        InstalledComponent[] instComps =
            installDBContext.getNestedComponents(caller.getInstalledComponent().getID());


        // Sized by the installed nested components rather than by the references, so the count can
        // differ from the repository case.
        InstalledTarget[]  result = new InstalledTarget[instComps.length];
        for (int i = 0 ;  i < result.length ;  i++)  {
            Host  h = getHost(instComps[i], ctx);

            // Matches the installed component to its declaration by the container reference name
            // it was installed under.
            ComponentRefDecl ref = (ComponentRefDecl)refMap.get(instComps[i].getParentContainerRefName());

            result[i] =
                new InstalledTarget(instComps[i], getDeclaredTypeOfRef(ref, caller),
                                    h, caller, this);
        }

        return result ;
    }


    /**
     * Passes only when the declared component exists and is not simple; a null declared component
     * or a simple one both reach the exception below.
     */
    public void validate (Caller container)
        throws PlanDBException
    {
        Component actualComp = container.getDeclaredComponent();
        if (actualComp != null &&
            !actualComp.isSimpleComponent())  { return ; }


        throw PlanDBException.allNestedRefsInSimpleComp();
    }

    protected String getElementName()  {
        return ELEMENT_NAME ;
    }


    public boolean equals(Object  other)  {
        if (other == this)  { return true ; }
        if (other == null)  { return false ; }

        // Having no fields, any AllNestedRefsTargeter equals any other.
        return other instanceof AllNestedRefsTargeter ;
    }

}
