package com.ellebex.rolloutexpress.difference;

import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.collections.Compare;
import com.ellebex.util.collections.OrderedListener;
import com.ellebex.util.collections.UnorderedListener;
import com.ellebex.util.file.XMLUtil;
import com.ellebex.util.regex.REUtil;
import com.ellebex.util.regex.RegEx;
import com.ellebex.util.string.StringUtil;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * <p>XML differencing code. Performs a difference on two XML files. The
 * difference is somewhat fuzzy in that the order of nodes and attributes is
 * generally ignored, and the list of nodes where order is significant is
 * specified using wildcard patterns.</p>
 */
class XMLDifferencer {
  // fields

  private static final String SEPARATOR       = ":";

  private XMLInfo          mSrc;
  private XMLInfo          mDst;

  private DifferencePath   mPath;

  private DifferenceState  mState;

  /**
   * A node whose element-name path matches one of these patterns has its children compared in
   * order; all others compare unordered.
   */
  private RegEx[]          mPatterns;

  private static class XMLInfo {
    // fields

    /**
     * Top of this XML document.
     */
    private Element        mRoot;

    // methods

    XMLInfo(InputStream doc) {
      // The whole document is parsed here; only the root element is kept.
      mRoot = XMLUtil.parse(new InputSource(doc)).getDocumentElement();
    }

    Element getRoot() {
      return mRoot;
    }
  }

  /**
   * This class simply wraps a node to specify an ordering of the nodes value,
   * name, type, etc.
   */
  private class ComparableNode {
    // fields
    private ComparableNode mParent;

    /**
     * <code>Node</code> to wrap.
     */
    private Node           mNode;

    private String         mNodePath;

    private String         mFullName;

    private boolean        mChildrenOrdered;

    private Hashtable      mAttributesTable;

    private Vector         mAttributesVector;

    private Vector         mChildren;

    // methods

    ComparableNode(ComparableNode parent, Node node) {
      mParent      = parent;
      mNode        = node;

      // The node path is the parent's path joined by ":" with this node's name.
      mNodePath    = StringUtil.extend(getParent().getNodePath(),
                                       SEPARATOR, getName());

      // Under an unordered parent the attribute list is appended to the path, so siblings with the
      // same name can be told apart in reports.
      if ((getType() == Node.ELEMENT_NODE) && !getOrdered()) {
        mNodePath += '[' + CollectionUtil.toString(getAttributes()) + ']';
      }

      // make an extra path elements that only contains element names. This is
      // used to determine whether this node will be ordered.
      mFullName = StringUtil.extend(getParent().getFullName(), SEPARATOR,
                                    getName());

      mChildrenOrdered = false;

      for (int i = 0; i < mPatterns.length; i++) {
        // The full name is upper-cased before matching against the patterns.
        if (mPatterns[i].match(getFullName().toUpperCase())) {
          mChildrenOrdered = true;
          break;
        }
      }
    }

    /**
     * Sentinel parent for the root: empty path, a full name taken from the difference path, and
     * unordered children. As a result, the root's path carries its attributes. The root's
     * equality still needs only matching names, and its attributes are compared in match().
     */
    ComparableNode() {
      mParent          = null;
      mNode            = null;
      mNodePath        = "";
      mFullName        = mPath.toString();
      mChildrenOrdered = false;
    }

    ComparableNode getParent() {
      return mParent;
    }

    String getName() {
      return mNode.getNodeName();
    }

    String getValue() {
      return mNode.getNodeValue();
    }

    short getType() {
      return mNode.getNodeType();
    }

    String getNodePath() {
      return mNodePath;
    }

    String getFullName() {
      return mFullName;
    }

    boolean getChildrenOrdered() {
      return mChildrenOrdered;
    }

    boolean getOrdered() {
      return getParent().getChildrenOrdered();
    }

    /**
     * Maps each attribute name to its value, unlike <code>getAttributes()</code>
     * which holds "name=value" strings.
     */
    Hashtable getAttributeTable() {
      if (mAttributesTable != null) {
        return mAttributesTable;
      }

      mAttributesTable = new Hashtable();

      // Only called for element nodes; match() returns early for anything else, and DOM gives no
      // attribute map for non-elements.
      NamedNodeMap raw = mNode.getAttributes();
      for (int i = 0; i < raw.getLength(); i++) {
        Node n = raw.item(i);
        mAttributesTable.put(n.getNodeName(), n.getNodeValue());
      }

      return mAttributesTable;
    }

    Vector getAttributes() {
      if (mAttributesVector != null) {
        return mAttributesVector;
      }

      mAttributesVector = new Vector();

      NamedNodeMap raw = mNode.getAttributes();
      for (int i = 0; i < raw.getLength(); i++) {
        Node n = raw.item(i);
        mAttributesVector.addElement(n.getNodeName() + "=" + n.getNodeValue());
      }

      return mAttributesVector;
    }

    Vector getChildren() {
      if (mChildren != null) {
        return mChildren;
      }

      mChildren = new Vector();

      NodeList raw = mNode.getChildNodes();
      for (int i = 0; i < raw.getLength(); i++) {
        Node n = raw.item(i);

        // only element children and non-empty text or CDATA children are
        // compared; everything else is skipped.
        if ((n.getNodeType() == Node.ELEMENT_NODE) ||
             (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
             && !StringUtil.isEmpty(n.getNodeValue())) {
          mChildren.addElement(new ComparableNode(this, n));
        }
      }

      return mChildren;
    }

    /**
     * Decides whether two nodes pair as a match or a mismatch. Elements under an ordered parent
     * need only equal names, since their attributes are compared later in match(); so does the
     * root. Under an unordered parent, elements need the same name=value set in any order.
     */
    public boolean equals(Object o) {
      ComparableNode cn;

      cn = (ComparableNode) o;

      if (getType() != cn.getType()) {
        return false;
      }

      if (getType() == Node.TEXT_NODE || getType() == Node.CDATA_SECTION_NODE) {
        return getValue().equals(cn.getValue());
      } else if (getType() == Node.ELEMENT_NODE) {
        if (!getName().equals(cn.getName())) {
          return false;
        }

        return getOrdered() || getParent().getParent() == null ||
                Compare.isPermutation(getAttributes(), cn.getAttributes());
      } else {
        return false;
      }
    }

    /**
     * Used in missing-node reports; text and CDATA nodes add their value in brackets after the
     * path.
     */
    public String toString() {
      StringBuilder b = new StringBuilder();

      b.append(getNodePath());

      if ((getType() == Node.TEXT_NODE) || (getType() == Node.CDATA_SECTION_NODE)) {
        b.append('[');
        b.append(getValue());
        b.append(']');
      }

      return b.toString();
    }
  }

  private class AttributeListener implements UnorderedListener {

    private String    mNodePath;

    private Hashtable mSrcAttr;

    private Hashtable mDstAttr;

    AttributeListener(String    nodePath,
                      Hashtable srcAttr,
                      Hashtable dstAttr) {
      mNodePath = nodePath;
      mSrcAttr  = srcAttr;
      mDstAttr  = dstAttr;
    }

    /**
     * missing1 is an attribute present only on the destination, so the source value is null;
     * mNodePath already ends in ":".
     */
    public void missing1(Object item, int index) {
      mState.getReporter().reportDifference(mPath,
                                            new XMLDifference(XMLDifference.DIFF_ATTRIBUTE_MISSING,
                                                              null, mNodePath + item));
    }

    public void missing2(Object item, int index) {
      mState.getReporter().reportDifference(mPath,
                                            new XMLDifference(XMLDifference.DIFF_ATTRIBUTE_MISSING,
                                                              mNodePath + item, null));
    }

    public void match(Object srcItem, int srcIndex, Object dstItem, int dstIndex) {
      String name = (String) srcItem;

      String srcValue = (String) mSrcAttr.get(name);
      String dstValue = (String) mDstAttr.get(name);

      // Both names came from the key sets, so both values are present; only differing values are
      // reported.
      if (!dstValue.equals(srcValue)) {
        String prefix = mNodePath + name + "=";

        mState.getReporter().reportDifference(mPath,
                                              new XMLDifference(XMLDifference.DIFF_ATTRIBUTE_MISMATCH,
                                                                prefix + srcValue, prefix + dstValue));
      }
    }
  }

  private class NodeListener implements OrderedListener, UnorderedListener {

    public void missing1(Object item, int index) {
      mState.getReporter().reportDifference(mPath,
                                            new XMLDifference(XMLDifference.DIFF_NODE_MISSING,
                                                              null, item.toString()));
    }

    public void missing2(Object item, int index) {
      mState.getReporter().reportDifference(mPath,
                                            new XMLDifference(XMLDifference.DIFF_NODE_MISSING,
                                                              item.toString(), null));
    }

    /**
     * Unordered matches reuse the ordered logic; the indices are not needed.
     */
    public void match(Object srcItem, int srcIndex, Object dstItem, int dstIndex) {
      match(srcItem, dstItem, 0);
    }

    public void match(Object srcItem, Object dstItem, int index) {
      ComparableNode srcNode = (ComparableNode) srcItem;
      ComparableNode dstNode = (ComparableNode) dstItem;

      // Text and CDATA nodes only match when their values are equal, so there is nothing further
      // to compare.
      if (srcNode.getType() != Node.ELEMENT_NODE) {
        return;
      }

      // Unordered nodes only match when their attribute sets are equal, so attributes need
      // checking only for ordered nodes and the root.
      if (srcNode.getOrdered() || srcNode.getParent().getParent() == null) {
        // compare the attributes
        Hashtable srcAttr = srcNode.getAttributeTable();
        Hashtable dstAttr = dstNode.getAttributeTable();

        Compare.compareUnordered(srcAttr.keySet(), dstAttr.keySet(),
                                        new AttributeListener(srcNode.getNodePath() +
            SEPARATOR, srcAttr,
                                                              dstAttr));
      }

      // compare the children
      Vector srcChild = srcNode.getChildren();
      Vector dstChild = dstNode.getChildren();

      // Recurses with this listener, so each level uses its own node's ordering rule.
      if (srcNode.getChildrenOrdered()) {
        Compare.compareOrdered(srcChild, dstChild, this);
      } else {
        Compare.compareUnordered(srcChild, dstChild, this);
      }
    }

    /**
     * Reports a pair of nodes that are not equal, as handed over by the ordered comparison.
     */
    public void mismatch(Object srcItem, Object dstItem, int index) {
      ComparableNode srcNode = (ComparableNode) srcItem;
      ComparableNode dstNode = (ComparableNode) dstItem;

      String srcPrefix = srcNode.getNodePath();
      String dstPrefix = dstNode.getNodePath();

      // the types can only match if they are both A) Text nodes, or B) Element
      // Nodes.
      if (srcNode.getType() != dstNode.getType()) {
        // The type values are DOM node type codes, e.g. "path:1" for an element against "path:3"
        // for text.
        mState.getReporter().reportDifference(mPath,
            new XMLDifference(XMLDifference.DIFF_NODE_TYPE_MISMATCH,
                              srcPrefix + SEPARATOR + srcNode.getType(),
                              dstPrefix + SEPARATOR + dstNode.getType()));

        return;
      }

      if ((srcNode.getType() == Node.TEXT_NODE) ||
          (srcNode.getType() == Node.CDATA_SECTION_NODE)) {
        mState.getReporter().reportDifference(mPath,
            new XMLDifference(XMLDifference.DIFF_NODE_VALUE_MISMATCH,
                              srcPrefix + SEPARATOR + srcNode.getValue(),
                              dstPrefix + SEPARATOR + dstNode.getValue()));
      } else if (srcNode.getType() == Node.ELEMENT_NODE) {
        // For elements under an ordered parent, equality checks only the name, so a mismatch here
        // is a name difference.
        mState.getReporter().reportDifference(mPath,
                                              new XMLDifference(XMLDifference.DIFF_NODE_NAME_MISMATCH,
                                                                srcPrefix, dstPrefix));
      }
    }
  }

  /**
   * Constructor.
   */
  private XMLDifferencer(XMLInfo src, XMLInfo dst,
                         DifferencePath  path,
                         DifferenceState state) {
    mSrc      = src;
    mDst      = dst;
    mPath     = path;
    mState    = state;
    // The ordered-name wildcards come from the job's settings and are compiled once per
    // differencer.
    mPatterns = REUtil.compileWildcards(mState.getSettings().getXMLOrderedNames(),
                                        true);
  }

  /**
   * Applies this differencer to the info it knows about.
   */
  private void apply() {
    Vector srcChild = new Vector();
    // Each root is wrapped with its own sentinel parent and compared as a one-item ordered list.
    // Differing roots then go to mismatch(), and equal roots recurse through match().
    srcChild.addElement(new ComparableNode(new ComparableNode(), mSrc.getRoot()));

    Vector dstChild = new Vector();
    dstChild.addElement(new ComparableNode(new ComparableNode(), mDst.getRoot()));

    Compare.compareOrdered(srcChild, dstChild, new NodeListener());
  }

  /**
   * Performs a difference on the given files.
   * @param  src content from the source.
   * @param  dst content from the destination.
   * @param  path path to these files.
   * @param state Book keeping object.
   */
  static void apply(InputStream src, InputStream dst,
                    DifferencePath path,
                    DifferenceState state) {
    // Both documents are fully parsed before any comparison or reporting begins.
    new XMLDifferencer(new XMLInfo(src), new XMLInfo(dst), path, state).apply();
  }
}
