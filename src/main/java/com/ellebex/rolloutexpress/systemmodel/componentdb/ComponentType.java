/*
 * Represents a named component type backed by a persisted ComponentTypeRef and the Component it
 * points to, both fetched as read-only views when created by name. A null name yields the shared
 * ROOT instance, which counts every type as an instance of it and matches only root types itself.
 * Instances from create are flagged read-only. clone deep-copies the component into a mutable
 * copy, while toReadOnlyView makes a copy whose component is a read-only view. XML support reads
 * and writes a single type element that carries the name attribute.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

public class ComponentType implements RPCSerializable, Cloneable {

    public static ComponentType create(String typeName)
        throws PersistenceManagerException,RPCException
    {
        if (typeName == null) {
            return ROOT;
        }

        // Both lookups run under the class-wide LOCK, so concurrent create calls perform their
        // type-ref and component queries one at a time.
        synchronized(LOCK) {

            ComponentTypeRef typeRef = getComponentTypeRef(typeName);
            Component comp = getComponent(typeRef);

            return new ComponentType(typeRef, comp, typeName);
        }
    }

    static ComponentType create(Element elem)
        throws PersistenceManagerException,RPCException
    {
        // Only the first child type element is used; with none, the result is null rather than
        // ROOT.
        Element [] types = XMLUtil.getChildren(elem, ELEMENT_NAME);

        if (types.length > 0) {
            return create(XMLUtil.getAttribute(types[0],NAME_ATTR));
        }

        return null;
    }

    private static ComponentTypeRef getComponentTypeRef(String typeName)
        throws PersistenceManagerException,RPCException
    {
        return SingleComponentTypeRefQuery.byName(typeName)
            .selectReadOnlyView();
    }

    private static Component getComponent(ComponentTypeRef typeRef)
        throws PersistenceManagerException,RPCException
    {
        ComponentRef cr = typeRef.getComponentRef();
        return SingleComponentQuery.byRef(cr).selectReadOnlyView();
    }

    /**
     * This runs after the field initializer sets mIsReadOnly to false, so instances from this
     * constructor, ROOT included, end up read-only.
     */
    private ComponentType(ComponentTypeRef typeRef, Component comp, String typeName)
    {
        setComponentTypeRef(typeRef);
        setComponent(comp);
        setTypeName(typeName);
        setIsReadOnly(true);
    }

    private ComponentType()
    {

    }

    public String getTypeName()
    {
        return mTypeName;
    }

    private void setTypeName(String typeName)
    {
        mTypeName = typeName;
    }

    public ComponentTypeRef getComponentTypeRef()
    {
        return mComponentTypeRef;
    }

    private void setComponentTypeRef(ComponentTypeRef componentTypeRef)
    {
        mComponentTypeRef = componentTypeRef;
    }

    public Component getComponent()
    {
        return mComponent;
    }

    private void setComponent(Component component)
    {
        mComponent = component;
    }

    public String getExporterClassName()
    {
        // Resolves the exporterClassName variable on the component with a null second argument and
        // returns its default value, or null when no such variable resolves.
        VarDecl var = getComponent().resolveVar(EXPORTER_CLASS_NAME,null);
        return (var == null) ? null : var.getDefaultValue();
    }

    public String getExporterClassPath()
    {
        // Same lookup as getExporterClassName, for the exporterClassPath variable.
        VarDecl var = getComponent().resolveVar(EXPORTER_CLASS_PATH,null);
        return (var == null) ? null : var.getDefaultValue();
    }

    /**
     * Makes a copy of this object.  This *will* do a deep copy of the
     * mutable data.
     *
     * @return the copy of this object.
     */
    public Object clone()
    {
        return clone(false);
    }

    private ComponentType clone(boolean readOnly)
    {
        try {
            // Object.clone copies fields shallowly, so the type name and type ref stay shared and
            // only the component is replaced below.
            ComponentType result = (ComponentType) super.clone();
            Component comp = result.getComponent();
            // A null component is kept as null.
            if(comp!=null)
                if (readOnly) {
                    comp = comp.toReadOnlyView();
                } else {
                    comp = (Component) comp.clone();
                }
            result.setComponent(comp);
            // set isReadOnly last.  This is because the clone() method is intended for usage while
            // the object *is still mutable*, if it's readonly, the clone() should be readonly also.
            // by doing this at the end of the clone method, we guarantee readonly will not be true
            // until we're done modifying the object.
            result.setIsReadOnly(readOnly);
            return result;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();  // better not happen.
        }
    }

    private boolean mIsReadOnly = false;

    public boolean isReadOnly()
    {
        return mIsReadOnly;
    }

    private void setIsReadOnly(boolean isReadOnly)
    {
        mIsReadOnly = isReadOnly;
    }

    public ComponentType toReadOnlyView()
    {
        // Objects that are already read-only are returned as they are, so ROOT and anything built
        // by create are never copied here.
        if(isReadOnly())
            return this;
        return clone(true);
    }

    public boolean isInstanceOf(ComponentType otherType)
    {
        // Checks run cheapest first: any type is an instance of ROOT, then of a type with the same
        // name, and otherwise the component's own isInstanceOf decides.
        return otherType.isRoot()
            || getTypeName().equals(otherType.getTypeName())
            || getComponent().isInstanceOf(otherType);
    }

    public boolean isInstanceOf(ComponentID compID)
    {
        return getComponent().isInstanceOf(compID);
    }

    public boolean isRoot()
    {
        return false;
    }

    void writeToXML(XML elem)
    {
        // Appends a child element named type to elem, adding the name attribute only when the type
        // name is non-null.
        XML typeElem = new XML(ELEMENT_NAME);

        typeElem.setPrettyPrint(true);
        XMLUtil.addAttributeIfNotNull(typeElem,NAME_ATTR,getTypeName());
        elem.addElement(typeElem);
    }

    private static final String ELEMENT_NAME = "type";
    private static final String NAME_ATTR    = "name";

    private String        mTypeName;
    private ComponentTypeRef mComponentTypeRef;
    private Component        mComponent;

    public static final String EXPORTER_CLASS_NAME = "exporterClassName";
    public static final String EXPORTER_CLASS_PATH = "exporterClassPath";

    public static final ComponentType ROOT = new RootType();

    private static class RootType extends ComponentType {

        private RootType()
        {
            super(null,null,null);
        }

        public boolean isInstanceOf(ComponentType otherType)
        {
            // ROOT is an instance only of another root type, never of a named type.
            return otherType.isRoot();
        }

        public boolean isInstanceOf(ComponentID compID)
        {
            return false;
        }

        public Object clone()
        {
            // ROOT is a singleton, so cloning hands back the same object.
            return this;
        }

        public boolean isRoot()
        {
            return true;
        }

        /**
         * Writes nothing, so no type element appears for ROOT.
         */
        void writeToXML(XML elem)
        {

        }

    }

    static final Object LOCK = new Object();
}
