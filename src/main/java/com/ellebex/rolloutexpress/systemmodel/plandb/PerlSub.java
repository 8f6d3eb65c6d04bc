package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.util.ObjectUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * Instances of this class represent a substitution to perform on the script
 * matching the value of this object's {@link #getMatch match pattern} with the
 * value of its {@link #getReplace replace pattern}.
 */
public class PerlSub
	extends XMLUtil
	implements RPCSerializable
{

	//
	// Constants:
	//
		
	public static final String ELEMENT_NAME = "subst";
	
	//
	// Class Data:
	//

	private static final String  ATTR_MATCH = "match";
	private static final String  ATTR_REPLACE = "replace";
	
	//
	// Instance Variables
	//

	private String  mMatch;
	/**
	 * Both fields are set only from the constructors, since the setters are private. A PerlSub
	 * therefore does not change after it is built, which keeps hashCode stable.
	 */
	private String  mReplace;

	//
	// Constructors:
	//
	
	private PerlSub() {
	}

	public PerlSub(String match, String replace) {
		setMatch(match);
		setReplace(replace);
	}
	
	public PerlSub(Element substElem) {
		setMatch(getAttribute(substElem, ATTR_MATCH));
		setReplace(getAttribute(substElem, ATTR_REPLACE));
	}

	//
	// Public Methods:
	//

	/**
	 * Writes the attributes matching the {@link #getMatch} and
	 * {@link #getReplace} values to a {@link #ELEMENT_NAME &quot;subst&quot;}
	 * subelement appended to <tt>topElem</tt>.
	 */ 
	public void writeToXML(XML topElem) {
		XML subst = new XML(ELEMENT_NAME);
		subst.setPrettyPrint(true);
		// A null pattern writes no attribute at all.
		addAttributeIfNotNull(subst, ATTR_MATCH, getMatch());
		addAttributeIfNotNull(subst, ATTR_REPLACE, getReplace());
		topElem.addElement(subst);
	}

	/**
	 * The string pattern to match against the script.  Calls to {@link #equals}
	 * compare this value.
	 */
	public String getMatch() {
		return mMatch;
	}

	private void setMatch(String match) {
		mMatch = match;
	}

	/**
	 * The string that replaces matches of the {@link #getMatch match pattern}.
	 */
	public String getReplace() {
		return mReplace;
	}

	private void setReplace(String replace) {
		mReplace = replace;
	}

	/**
	 * Creates a new <tt>PerlSub</tt> of the same {@link #getMatch match}
	 * and {@link #getReplace replace} patterns as this one, but with
	 * <tt>generator</tt> applied to both,
	 * {@link ConfigGenerator#generate generating} any additional token values
	 * they contain.
	 */
	public PerlSub generate(ConfigGenerator generator)
		throws ConfigGenException
	{
		String match = generator.generate(getMatch());
		String replace = generator.generate(getReplace());
		// Returns a new instance and leaves this one untouched.
		return new PerlSub(match, replace);
	}

	////////////////////////////////////////////////////////////////////////
	/////////////////// Overridden java.lang.Object Methods //////////////////
	////////////////////////////////////////////////////////////////////////
		
	/** The {@link #getMatch match} value plus the {@link #getReplace
	 * replace} value.
	 */
	public int hashCode() {
		String match = getMatch();
		String replace = getReplace();
		// This is the sum of the two string hashes, with null counting as 0, so equal objects hash
		// equal. Swapping match and replace gives the same hash, e.g. ("a","b") and ("b","a"),
		// even though those are not equal.
		return (match == null ? 0 : match.hashCode())
			+ (replace == null ? 0 : replace.hashCode());
	}

	/**
	 * An object equals the receiver iff it is a <tt>PerlSub</tt> with
	 * equal {@link #getMatch match} and {@link #getReplace replace} values.
	 */
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		} else if (other == null || !(other instanceof PerlSub)) {
			return false;
		}
		PerlSub otherSub = (PerlSub)other;
		return ObjectUtil.equals(getMatch(), otherSub.getMatch())
			&& ObjectUtil.equals(getReplace(), otherSub.getReplace());
	}

}
