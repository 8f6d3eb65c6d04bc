/*
 * A typed set of InstalledComponentID values that turns its contents into queries. checkElement
 * casts each element it is given, so an element of another type fails with ClassCastException and
 * null fails with NullPointerException. Every query method takes a snapshot of the set through
 * toIDArray and passes that array to a static factory on MultiInstalledComponentQuery or
 * MultiDependencyQuery.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
 * <code>InstalledComponentIDSet</code>
 *
 */
public class InstalledComponentIDSet extends TypedSet implements IDResolvingTypedSet
{
    public InstalledComponentIDSet()
    {
        super();
    }

    public InstalledComponentIDSet( Collection c )
    {
        this();
        addAll( c );
    }

    /**
     * Overridden so that even the untyped Object[] view comes back as an InstalledComponentID[]
     * array.
     */
    public Object[] toArray()
    {
        return toIDArray();
    }
    
    /**
     * A zero-length template shared by every toIDArray() call; it only tells super.toArray which
     * runtime array type to build.
     */
    private static final InstalledComponentID[] EMPTY_ARR = new InstalledComponentID[0];

    public InstalledComponentID[] toIDArray()
    {
        return toIDArray( EMPTY_ARR );
    }

    public InstalledComponentID[] toIDArray(InstalledComponentID[] arr)
    {
        // The cast holds because toArray(T[]) returns an array of the argument's runtime type,
        // here InstalledComponentID[].
        return (InstalledComponentID[]) super.toArray(arr);
    }

    protected void checkElement(Object obj)
    {
        // The cast comes before the null test, so an element of another type is rejected by
        // ClassCastException, while null passes the cast and is rejected below.
        InstalledComponentID id = (InstalledComponentID) obj;

        if ( id == null )
        {
            throw new NullPointerException();
        }
    }

    /**
     * Builds the same query as getByIDsQuery, but with the return type that IDResolvingTypedSet
     * declares.
     */
    public MultiSelectableObjectQuery resolveIDs()
    {
        return MultiInstalledComponentQuery.byIDs( toIDArray() );
    }

    public MultiInstalledComponentQuery getByIDsQuery()
    {
        return MultiInstalledComponentQuery.byIDs( toIDArray() );
    }

    public MultiDependencyQuery getDependenciesCreatedByQuery()
    {
        return MultiDependencyQuery.byDependenciesCreatedBy( toIDArray() );
    }

    public MultiDependencyQuery getDependantsOfQuery()
    {
        return MultiDependencyQuery.byDependantsOf( toIDArray() );
    }
}
