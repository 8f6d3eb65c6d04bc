/*
 * A typed list of AttributeCriteria that rejects null elements and hands back AttributeCriteria
 * arrays. clone replaces each element with its own clone, so a list copy does not share criteria
 * objects with the original. saveMS saves each criterion in turn under one host search ID.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.util.collections.TypedList;

import java.util.Collection;
import java.util.Iterator;

/**
 * A list of AttributeCriteria specifications.
 *
 */
public class AttributeCriteriaList
    extends TypedList {

    ////
    //  Object implementation

    public AttributeCriteriaList() {
        super();
    }


    public AttributeCriteriaList(Collection c) {
        super();
        addAll(c);
    }


    public AttributeCriteria getCriteria(int index) {
        return (AttributeCriteria) get(index);
    }


    /**
     * Returns an AttributeCriteria[] rather than a plain Object[], through the typed overload.
     */
    public Object[] toArray() {
        return toCriteriaArray();
    }


    private static final AttributeCriteria[] EMPTY_ARR = new AttributeCriteria[0];


    public AttributeCriteria[] toCriteriaArray() {
        return toCriteriaArray(EMPTY_ARR);
    }


    public AttributeCriteria[] toCriteriaArray(AttributeCriteria[] arr) {
        return (AttributeCriteria[]) super.toArray(arr);
    }


    /**
     * The cast throws ClassCastException for a non-criteria object; null throws
     * NullPointerException.
     */
    protected void checkElement(Object obj) {
        AttributeCriteria v = (AttributeCriteria) obj;
        if (v == null) {
            throw new NullPointerException();
        }
    }


    public Object clone() {
        AttributeCriteriaList result =
            (AttributeCriteriaList) super.clone();
        int size = result.size();
        for (int i = 0; i < size; ++i) {
            AttributeCriteria c = result.getCriteria(i);
            // Each element is itself cloned shallowly, so criteria in both lists still share their
            // pattern objects.
            result.set(i, c.clone());
        }
        return result;
    }


    void saveMS(HostSearchID id) throws PersistenceManagerException {
        // Saves in list order and stops at the first criterion whose save throws.
        Iterator criteriaIter = iterator();
        while(criteriaIter.hasNext()) {
            AttributeCriteria criteria = (AttributeCriteria)criteriaIter.next();
            criteria.saveMS(id);
        }
    }

}
