package com.ellebex.util.file;

import com.ellebex.util.DOMElementEnumeration;
import com.ellebex.util.logger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A tranformer which applies a set of regular expression
 * substitutions to a text file, line by line.
 *
 * Configuration file:
 *
 * <transform type="PERL">
 *   <sub match="SOURCE PATTERN" replace="SUBSTITUTION"/>
 *   <sub match="SOURCE PATTERN" replace="SUBSTITUTION"/>
 * </transform>
 *
 * Config comparison to perl command line:
 * <sub match="(aa)aa" replace="$1"/> == s/(aa)aa/$1/g
 * <sub match="(aa).*(xx)" replace="$1something$2"/> == s/(aa).*(xx)/$1something$2/g
 */
public class Perl5Transform extends CopyTransform {

  /**
   * Each Sub holds one compiled regex and its replacement. replaceAll rewrites every match in a
   * line, as s///g does.
   */
  public static class Sub {
    private static final String ATTR_PATTERN = "match";
    private static final String ATTR_SUBSTITUTION = "replace";
    private Pattern mPattern;
    private String mSubstitution;

    public Sub(String pattern, String substitution) {
      init(pattern, substitution);
    }

    /**
     * Expects node to have format:
     *
     * <sub match="" replace="">
     */
    Sub(Node config) {
      NamedNodeMap nm = config.getAttributes();
      // Both attributes are required. getNamedItem returns null for a missing one, so the
      // following getNodeValue call throws a NullPointerException.
      init(nm.getNamedItem(ATTR_PATTERN).getNodeValue(),
           nm.getNamedItem(ATTR_SUBSTITUTION).getNodeValue());
    }

    private void init(String pattern, String substitution) {
      try {
        // Syntax errors surface as IllegalArgumentException, with the pattern included in the
        // message.
        mPattern = Pattern.compile(pattern);
      } catch (PatternSyntaxException pse) {
        throw PackageInfo.createMalformedPattern(pattern, pse);
      }
      mSubstitution = substitution;
    }

    private String apply(String input) {
      // The replacement may use $n group references. A literal $ or backslash in it must be
      // escaped.
      return mPattern.matcher(input).replaceAll(mSubstitution);
    }
  }

  /**
   * List of sub elements
   */
  private Vector mSubs = new Vector();


  public Perl5Transform() {
    super();
  }

  /**
   * Expects element to have format of:
   *
   * <transform type="PERL">
   *   <sub match="SOURCE PATTERN" replace="SUBSTITUTION"/>
   *   <sub match="SOURCE PATTERN" replace="SUBSTITUTION"/>
   * </transform>
   */
  public Perl5Transform(Node transform) {
    // Every child element becomes a Sub, and the subs run in document order.
    DOMElementEnumeration elements = new DOMElementEnumeration(transform);
    while(elements.hasMoreElements()) {
      addSub(new Sub(elements.nextElement()));
    }
  }


  public Perl5Transform(InputSource config) {
    // The first child of the parsed document is taken as the transform element.
    this(XMLUtil.parse(config).getFirstChild());
  }


  public void addSub(Sub sub) {
    mSubs.addElement(sub);
  }


  /**
   * Use the substitution patterns to apply a Perl5 style text filter
   * to the stream.  If no substitutions have been added to this
   * transformer, then this.apply() actually functions as
   * CopyTransform.apply().
   */
  public void apply(Reader input, Writer output) throws IOException {
    // With no subs, the input is handed to the plain copy, so lines are not read or re-terminated.
    if (mSubs.size() == 0) {
      super.apply(input, output);
    } else {
      BufferedReader bInput = new BufferedReader(input);
      PrintWriter bOutput = new PrintWriter(output);

      String line;
      while ((line = bInput.readLine()) != null) {
        if (Logger.isDebugEnabled(this))
          Logger.debug("Before: '" + line + "'", this);

        Enumeration e = mSubs.elements();
        while (e.hasMoreElements()) {
          // Each sub sees the output of the previous one. For example, subs a->b then b->c turn
          // "a" into "c".
          line = ((Sub) e.nextElement()).apply(line);
        }

        if (Logger.isDebugEnabled(this))
          Logger.debug("After: '" + line + "'", this);

        // println ends every line with the platform line separator. Original line endings, and a
        // missing final newline, are therefore not preserved.
        bOutput.println(line);
      }
      // The output is flushed but not closed; both streams stay with the caller.
      bOutput.flush();
    }
  }



}
