package com.sun.n1.sps.model.component;

import com.sun.n1.sps.model.category.CategoryIDSet;
import com.sun.n1.sps.model.resource.RsrcInfo;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Full view of a component. It adds schema version, host-set limit, local variables, categories,
 * resource, target and XML reading and writing to the summary fields of SummaryComponent. Neither
 * XML method declares a checked exception.
 */
public interface Component extends SummaryComponent {
    /**
     * @return The value indicating the schema version
     */
    String getSchemaVersion();

    /**
     * @return the limit to host set
     */
    String getLimitToHostSet();

    /**
     * @return Get the local variables. This array will contain each local
     *         variable's name, the inherited default value and agent flag status.
     */
    VarDecl[] getLocalVarList();

    /**
     * Returns all categories for  this component.
     *
     * @return all the categories.
     */
    CategoryIDSet getCategories();

    /**
     * Get the resource object for this component
     */
    RsrcInfo getResource();

    /**
     * Get the top level agent with which this object is associated.
     */
    TargetRef getTargetRef();

    /**
     * @param inComponentID this component's id
     * @return true if this component is an instance of the component with the given id, false otherwise
     */
    boolean isInstanceOf(ComponentID inComponentID);

    /**
     * Write this component out to xml
     *
     * @param os the outputstream
     */
    void writeToXML(OutputStream os);

    /**
     * Load the component from an xml input stream
     *
     */
    void readFromXML(InputStream is);
}
