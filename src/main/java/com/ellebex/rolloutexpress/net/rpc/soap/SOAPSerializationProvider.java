/*
 * Converts RPC commands, results and single objects to and from SOAP 1.1 envelopes with Apache
 * SOAP's encoding. Each write puts its values, in order, as parameters p0, p1, ... of one body
 * entry, and each read returns them in document order, so the writer and reader for each message
 * kind must agree on positions. A per-envelope Refs context is passed through every serializer:
 * while writing it tracks the beans still open so that a cycle becomes an href, and while reading
 * it maps ids to the objects already built. initialize must run before any read or write, since
 * both use the registry it creates.
 */
package com.ellebex.rolloutexpress.net.rpc.soap;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.rpc.Command;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.Context;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.net.rpc.RPCUtils;
import com.ellebex.rolloutexpress.net.rpc.Result;
import com.ellebex.rolloutexpress.net.rpc.SerializableReference;
import com.ellebex.rolloutexpress.net.rpc.SerializationProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.soap.Body;
import org.apache.soap.Constants;
import org.apache.soap.Envelope;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.SoapEncUtils;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.RPCConstants;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.Bean;
import org.apache.soap.util.xml.DOMUtils;
import org.apache.soap.util.xml.Deserializer;
import org.apache.soap.util.xml.NSStack;
import org.apache.soap.util.xml.QName;
import org.apache.soap.util.xml.Serializer;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;
import org.apache.soap.util.xml.XMLParserUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import sun.reflect.ReflectionFactory;

/**
 * Serialization provider writing SOAP 1.1 envelopes with SOAP encoding (Apache SOAP). The body
 * holds one entry element whose children are SOAP-encoded parameters. Values that Apache SOAP
 * maps itself (strings, primitive wrappers, Date, Vector, Hashtable, arrays, byte[]) use its
 * serializers; RPC beans and exceptions are written field by field (non-static, non-transient
 * fields of the class and its superclasses outside the JDK), typed by their class name. A bean met
 * again inside itself (a cycle) is written, as in SOAP encoding's multi-references, as an empty
 * element href="#idN" to the bean's element, which then carries id="idN".
 */
public class SOAPSerializationProvider extends SerializationProvider {

    /**
     * The namespace of the entry element and of every bean type name; on read, a type in this
     * namespace is loaded as the class named by its local part.
     */
    static final String RPC_NS = "urn:ellebex-rpc";
    private static final String ENC = Constants.NS_URI_SOAP_ENC;
    private static final String ENTRY = "entry";

    /**
     * Both fields are set only by initialize; read calls mRegistry directly, so using the provider
     * before initialize fails with a NullPointerException.
     */
    private RPCManager mRPCManager;
    private SOAPMappingRegistry mRegistry;

    public SOAPSerializationProvider() {
    }

    protected void initialize(RPCManager mgr) throws RPCException {
        mRPCManager = mgr;
        // One registry for the provider's lifetime, so the bean serializer's field cache is kept
        // across messages.
        mRegistry = new Registry();
    }

    protected void validateInterface(Class intf) throws RPCException {
        registerClasses(RPCUtils.collectBeans(intf));
    }

    /**
     * Nothing to record: the registry maps each bean class by its name when first met.
     */
    protected void registerClasses(Class[] classes) throws RPCException {
    }

    protected void marshall(String targetName, String methodName, Class[] parameterTypes,
                            Object[] parameters, Context context, OutputStream os)
        throws IOException {
        // The positions 0 to 3 are what unmarshallCommand casts back; the whole parameter array
        // travels as the single array parameter p3.
        write(null, new Object[] { targetName, methodName, context, parameters },
              new OutputStreamWriter(os, "UTF-8"));
    }

    protected void marshall(Result result, OutputStream os) throws IOException {
        // The value sits at position 2 because unmarshallResult reads only that index and ignores
        // the target and method names.
        write(null, new Object[] { result.getTargetName(), result.getMethodName(),
                                   result.getValue() },
              new OutputStreamWriter(os, "UTF-8"));
    }

    protected Command unmarshallCommand(InputStream is) throws Exception {
        try {
            // A message with fewer than four parameters fails here with an index error; exceptions
            // pass through unwrapped, but the stream is still closed.
            Object[] v = read(new InputStreamReader(is, "UTF-8"));
            return new Command((String) v[0], (String) v[1], (Context) v[2], (Object[]) v[3]);
        } finally {
            is.close();
        }
    }

    protected Object unmarshallResult(InputStream is) throws RPCException {
        try {
            // Any parse or conversion failure is reported as RPC_SERV_INVOKE_RR_ERROR, and a
            // failure while closing is dropped so it cannot replace that error.
            return read(new InputStreamReader(is, "UTF-8"))[2];
        } catch (Exception e) {
            throw new SOAPRPCException(NetMessageCode.RPC_SERV_INVOKE_RR_ERROR, e);
        } finally {
            try {
                is.close();
            } catch (IOException ignore) {
            }
        }
    }

    protected void serializeObject(String name, Object value, Writer os) throws RPCException {
        try {
            // The name only ends up as an attribute of the entry; deSerializeObject never checks
            // it.
            write(name, new Object[] { value }, os);
        } catch (Exception e) {
            throw new SOAPRPCException(NetMessageCode.RPC_SOAP_FAULT, e);
        }
    }

    protected Object deSerializeObject(String name, Reader is) throws RPCException {
        try {
            // Only p0 is returned, matching the single value written by serializeObject.
            return read(is)[0];
        } catch (Exception e) {
            throw new SOAPRPCException(NetMessageCode.RPC_SOAP_FAULT, e);
        }
    }

    /**
     * Writes one envelope whose body entry holds the values as parameters p0, p1, ...; the name,
     * when given, is kept as the entry's name attribute.
     */
    private void write(final String name, final Object[] values, Writer w) throws IOException {
        Envelope env = new Envelope();
        // Setting encodingStyle on the envelope makes SOAP encoding apply to everything inside it.
        env.setAttribute(new QName(Constants.NS_URI_SOAP_ENV, Constants.ATTR_ENCODING_STYLE), ENC);
        Vector entries = new Vector();
        // The envelope calls this serializer when it writes its body, which lets the entry and its
        // parameters be produced directly, outside Apache SOAP's own RPC call format.
        entries.addElement(new Bean(Serializer.class, new Serializer() {
            public void marshall(String enc, Class type, Object src, Object ctx, Writer sink,
                                 NSStack ns, XMLJavaMappingRegistry xjmr, SOAPContext sc)
                throws IOException {
                ns.pushScope();
                // The scope pushed here holds the rpc prefix for the entry's contents and is
                // popped after the closing tag, so the declaration does not outlive the entry.
                ns.addNSDeclaration("rpc", RPC_NS);
                sink.write("<rpc:" + ENTRY + " xmlns:rpc=\"" + RPC_NS + "\"");
                if (name != null) {
                    sink.write(" name=\"" + escape(name) + "\"");
                }
                sink.write(">");
                for (int i = 0; i < values.length; i++) {
                    Object v = values[i];
                    // A null value is declared as Object, which Registry sends to the bean
                    // serializer, and that serializer writes a null structure for it.
                    xjmr.marshall(enc, Parameter.class,
                                  new Parameter("p" + i, (v == null) ? Object.class : v.getClass(), v, null),
                                  null, sink, ns, sc);
                }
                sink.write("</rpc:" + ENTRY + ">");
                ns.popScope();
            }
        }));
        Body body = new Body();
        body.setBodyEntries(entries);
        env.setBody(body);
        // A fresh Refs per envelope means ids restart at id1 for every message, and beans open in
        // one message are never seen by another.
        env.marshall(w, mRegistry, new Refs());
        // The writer may buffer, so it is flushed; the caller's stream is left open.
        w.flush();
    }

    private Object[] read(Reader r) throws Exception {
        Element root = XMLParserUtils.getXMLDocBuilder().parse(new InputSource(r)).getDocumentElement();
        // Only the first body entry is read; any others are ignored.
        Element entry = (Element) Envelope.unmarshall(root).getBody().getBodyEntries().elementAt(0);
        Vector values = new Vector();
        // One context for the whole entry, so an href can point to a bean read earlier in the same
        // message.
        SOAPContext sc = new Refs();
        for (Element e = DOMUtils.getFirstChildElement(entry); e != null;
             e = DOMUtils.getNextSiblingElement(e)) {
            // Each child is decoded as a SOAP parameter, so values come back in the order write
            // produced them.
            Bean b = mRegistry.unmarshall(ENC, RPCConstants.Q_ELEM_PARAMETER, e, sc);
            values.addElement(((Parameter) b.value).getValue());
        }
        return values.toArray();
    }

    private static String escape(String s) {
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again; for example a<b becomes a&lt;b.
        return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll("\"", "&quot;");
    }

    /** RPCException's constructors are protected; this subclass gives this package access. */
    private static class SOAPRPCException extends RPCException {
        SOAPRPCException(NetMessageCode inCode, Throwable inCause) {
            super(inCode, inCause);
        }
    }

    /** One envelope's beans being written (bean to its id, once referred to) and ids read. */
    private static class Refs extends SOAPContext {
        /**
         * mOpen maps each bean currently being written to a one-element array that receives its id
         * once a nested reference needs one; identity keys stop two equal but distinct beans from
         * being merged. mRead maps ids read to objects, and mNext counts ids issued.
         */
        final Map mOpen = new IdentityHashMap();
        final Map mRead = new HashMap();
        int mNext;
    }

    /**
     * Apache SOAP's registry, extended so that any class it does not map is written as a bean
     * typed {RPC_NS}className, and char values are written as their code.
     */
    private class Registry extends SOAPMappingRegistry {
        private final BeanSerializer mBeans = new BeanSerializer();

        Registry() {
            CharSerializer chars = new CharSerializer();
            // Character values are written under the rpc char type by CharSerializer, and
            // primitive char gets the serializer only.
            mapTypes(ENC, new QName(RPC_NS, "char"), Character.class, chars, chars);
            mapTypes(ENC, new QName(RPC_NS, "char"), char.class, chars, null);
        }

        protected Serializer querySerializer_(Class type, String enc) {
            // A declared type of Object skips Apache SOAP's lookup, and any type it cannot
            // serialize falls back to the bean serializer.
            Serializer s = (type == Object.class) ? null : super.querySerializer_(type, enc);
            return (s != null) ? s : mBeans;
        }

        protected QName queryElementType_(Class type, String enc) {
            QName q = super.queryElementType_(type, enc);
            // Unmapped classes are typed by their full name, for example
            // {urn:ellebex-rpc}com.example.Foo.
            return (q != null) ? q : new QName(RPC_NS, type.getName());
        }

        protected Deserializer queryDeserializer_(QName q, String enc) {
            Deserializer d = super.queryDeserializer_(q, enc);
            // Only rpc-namespace types fall back to beans; an unknown type in any other namespace
            // stays unmapped.
            return (d != null || !RPC_NS.equals(q.getNamespaceURI())) ? d : mBeans;
        }

        protected Class queryJavaType_(QName q, String enc) {
            Class c = super.queryJavaType_(q, enc);
            if (c == null && RPC_NS.equals(q.getNamespaceURI())) {
                try {
                    // The class is looked up without being initialized, so its static initializer
                    // does not run just because its name appears in a message.
                    c = Class.forName(q.getLocalPart(), false, SOAPSerializationProvider.class.getClassLoader());
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e.toString());
                }
                // Any class named in the rpc namespace must implement RPCSerializable before an
                // instance of it is created from a message.
                if (!com.sun.n1.util.RPCSerializable.class.isAssignableFrom(c)) {
                    throw new IllegalArgumentException("Not an RPC type " + q.getLocalPart());
                }
            }
            return c;
        }
    }

    private static class CharSerializer implements Serializer, Deserializer {
        public void marshall(String enc, Class type, Object src, Object ctx, Writer sink,
                             NSStack ns, XMLJavaMappingRegistry xjmr, SOAPContext sc)
            throws IOException {
            ns.pushScope();
            SoapEncUtils.generateStructureHeader(enc, Character.class, ctx, sink, ns, xjmr);
            // The char is written as its numeric code: 'A' becomes 65, followed by the closing tag
            // of the element named by ctx.
            sink.write((int) ((Character) src).charValue() + "</" + ctx + ">");
            ns.popScope();
        }

        public Bean unmarshall(String enc, QName type, Node src, XMLJavaMappingRegistry xjmr,
                               SOAPContext sc) {
            String text = DOMUtils.getChildCharacterData((Element) src).trim();
            // The reverse of marshall: the text "65" becomes 'A'; text that is not a number fails
            // with NumberFormatException.
            return new Bean(Character.class, Character.valueOf((char) Integer.parseInt(text)));
        }
    }

    /**
     * Field-by-field serializer for RPC beans, exceptions and Java enums.
     */
    private class BeanSerializer implements Serializer, Deserializer {
        private final Map mFields = new HashMap();

        public void marshall(String enc, Class type, Object src, Object ctx, Writer sink,
                             NSStack ns, XMLJavaMappingRegistry xjmr, SOAPContext sc)
            throws IOException {
            if (src == null) {
                ns.pushScope();
                SoapEncUtils.generateNullStructure(enc, type, ctx, sink, ns, xjmr);
                ns.popScope();
                return;
            }
            // When the declared type differs from the runtime class, for example a field typed as
            // an interface, the value is dispatched again by its real class so that its type
            // attribute names the concrete class.
            if (src.getClass() != type) {
                // declared as Object, an interface or a superclass: write the actual class
                xjmr.marshall(enc, src.getClass(), src, ctx, sink, ns, sc);
                return;
            }
            if (src instanceof CommandException) {
                readyToSerialize((CommandException) src);
            }
            Refs refs = (Refs) sc;
            // A non-null entry means this bean is still being written further up the tree, which
            // makes this occurrence a cycle.
            String[] id = (String[]) refs.mOpen.get(src);
            ns.pushScope();
            // Output is buffered because the opening tag may still need an id attribute, and that
            // is only known once all nested values have been written.
            StringWriter out = new StringWriter();
            SoapEncUtils.generateStructureHeader(enc, type, ctx, out, ns, xjmr);
            if (id != null) {
                // The first back-reference assigns the id, for example id1, and later ones reuse
                // it; the header's final > is replaced, so the element becomes empty with an href.
                id[0] = (id[0] != null) ? id[0] : "id" + ++refs.mNext;
                sink.write(out.toString().replaceFirst(">$", " href=\"#" + id[0] + "\"/>"));
                ns.popScope();
                return;
            }
            // The bean is marked open before its fields are written, so a path that leads back to
            // it is detected.
            refs.mOpen.put(src, id = new String[1]);
            if (type.isEnum()) {
                // An enum is written as its constant name only, with no fields.
                out.write(escape(((Enum) src).name()));
            } else {
                Field[] fields = getFields(type);
                try {
                    for (int i = 0; i < fields.length; i++) {
                        Object v = fields[i].get(src);
                        // a prefix that a field's element declares is not in scope for its siblings
                        ns.pushScope();
                        if (v == null) {
                            // Apache SOAP's own serializers do not all accept null
                            SoapEncUtils.generateNullStructure(enc, fields[i].getType(),
                                                               fields[i].getName(), out, ns, xjmr);
                        } else {
                            // Each field becomes a child element named after the field and is
                            // typed by its value's runtime class.
                            xjmr.marshall(enc, v.getClass(), v, fields[i].getName(), out, ns, sc);
                        }
                        ns.popScope();
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(e.toString());
                }
            }
            // Removing the bean once it is written means a bean reached twice along separate paths
            // is written out in full both times; only a reference from inside its own subtree
            // becomes an href.
            refs.mOpen.remove(src);
            out.write("</" + ctx + ">");
            // If a nested reference assigned an id, it is added to the first tag in the buffer,
            // which is this bean's opening tag.
            sink.write((id[0] == null) ? out.toString()
                       : out.toString().replaceFirst(">", " id=\"" + id[0] + "\">"));
            ns.popScope();
        }

        public Bean unmarshall(String enc, QName type, Node src, XMLJavaMappingRegistry xjmr,
                               SOAPContext sc) {
            Element elem = (Element) src;
            Class cls = xjmr.queryJavaType(type, enc);
            if (SoapEncUtils.isNull(elem)) {
                return new Bean(cls, null);
            }
            Map read = ((Refs) sc).mRead;
            // An href to an id that has not been read yet yields null, because ids are recorded
            // only as their elements are read.
            if (elem.getAttribute("href").startsWith("#")) {
                return new Bean(cls, read.get(elem.getAttribute("href").substring(1)));
            }
            try {
                if (cls.isEnum()) {
                    return new Bean(cls, Enum.valueOf(cls, DOMUtils.getChildCharacterData(elem).trim()));
                }
                Constructor ctor;
                try {
                    // A no-argument constructor is used even when it is private, since it is made
                    // accessible below.
                    ctor = cls.getDeclaredConstructor(new Class[0]);
                } catch (NoSuchMethodException e) {
                    // none without arguments: made as Java serialization makes it, without one of its own
                    ctor = ReflectionFactory.getReflectionFactory().newConstructorForSerialization(cls);
                }
                ctor.setAccessible(true);
                Object obj = ctor.newInstance(new Object[0]);
                // The id is recorded before the fields are read, so a reference back from a
                // descendant gets this partly filled object.
                if (elem.hasAttribute("id")) {
                    read.put(elem.getAttribute("id"), obj);
                }
                Field[] fields = getFields(cls);
                for (Element e = DOMUtils.getFirstChildElement(elem); e != null;
                     e = DOMUtils.getNextSiblingElement(e)) {
                    // Elements with no matching field are skipped, and fields with no element keep
                    // the values set by the constructor.
                    Field f = findField(fields, e.getTagName());
                    if (f == null) {
                        continue;
                    }
                    Object v = null;
                    if (!SoapEncUtils.isNull(e)) {
                        QName t = SoapEncUtils.getTypeQName(e);
                        // Without an xsi:type, the value is decoded as the element type registered
                        // for the field's declared type.
                        if (t == null) {
                            t = xjmr.queryElementType(f.getType(), enc);
                        }
                        v = xjmr.unmarshall(enc, t, e, sc).value;
                    }
                    // A null is not stored into a primitive field, because Field.set rejects that;
                    // the field keeps its default value instead.
                    if (v != null || !f.getType().isPrimitive()) {
                        f.set(obj, v);
                    }
                }
                if (obj instanceof SerializableReference) {
                    // References are attached to this provider's RPCManager once their fields are
                    // filled.
                    initSerializableRef((SerializableReference) obj, mRPCManager);
                }
                return new Bean(cls, resolve(obj));
            } catch (IllegalArgumentException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalArgumentException("Unable to deserialize " + cls.getName() + ": " + e);
            }
        }

        /** Like Java serialization, a readResolve method may replace the object read. */
        private Object resolve(Object obj) throws Exception {
            // The search starts at the object's own class, and the first readResolve found with no
            // parameters is invoked, with its result replacing the object.
            for (Class c = obj.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Method m = c.getDeclaredMethod("readResolve", new Class[0]);
                    m.setAccessible(true);
                    return m.invoke(obj, new Object[0]);
                } catch (NoSuchMethodException e) {
                    // look in the superclass
                }
            }
            return obj;
        }

        /**
         * Fields are listed from the subclass upward, so when a subclass and a superclass both
         * declare a field with the same name, the subclass field wins.
         */
        private Field findField(Field[] fields, String name) {
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getName().equals(name)) {
                    return fields[i];
                }
            }
            return null;
        }

        /**
         * Synchronized because the cache is a plain HashMap; each class's field list is built once
         * and then reused.
         */
        private synchronized Field[] getFields(Class type) {
            Field[] result = (Field[]) mFields.get(type);
            if (result == null) {
                Vector v = new Vector();
                // The walk stops at the first class named java.* or in a named module, so JDK
                // superclass fields, such as Throwable's, are neither written nor read.
                for (Class c = type; c != null && !c.getName().startsWith("java.") && !c.getModule().isNamed();
                     c = c.getSuperclass()) {
                    Field[] fields = c.getDeclaredFields();
                    for (int i = 0; i < fields.length; i++) {
                        int mod = fields[i].getModifiers();
                        // Static and transient fields are left out, following Java serialization.
                        if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
                            fields[i].setAccessible(true);
                            v.addElement(fields[i]);
                        }
                    }
                }
                result = (Field[]) v.toArray(new Field[v.size()]);
                mFields.put(type, result);
            }
            return result;
        }
    }
}
