package com.ellebex.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class reminiscent of Enumeration for use with walking the nodes of
 * a DOM Document.
 */
public class DOMElementEnumeration
{
	private NodeList mNodeList;
	private int mIndex;

	public DOMElementEnumeration(Node node)
	{
		mNodeList = node.getChildNodes();
		mIndex = 0;
	}


	public boolean hasMoreElements()
	{
		// mIndex is advanced past non-element nodes so that nextElement finds an element at
		// mIndex.
		while (mIndex < mNodeList.getLength())
		{
			Node n = mNodeList.item(mIndex);
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return true;
			mIndex++;
		}
		return false;
	}


	public Element nextElement()
	{
		Node n;
		do
		{
			// Call hasMoreElements first. Past the end, item returns null and getNodeType throws.
			n = mNodeList.item(mIndex++);
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return (Element) n;
		}
		while (hasMoreElements());

		return null;
	}

}
