package com.ellebex.util.file;

import java.io.Reader;

import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Gives out Transforms.
 *
 * There are three types of transforms in use: CopyTransform,
 * Perl5Transform, and XSLT file transform.  Every
 * transform method takes a transform type parameter and a config
 * parameter.
 *
 * If you are doing a binary transform, you should use the COPY type.
 *
 * No config information is necessary for this transform type.  You
 * may use null for the config.
 *
 * <transform type="COPY"/>
 *
 * The following should be a tranform def in a file.
 *
 * If you are doing textual transforms, you should be using either the
 * perl or the XSLT transform.
 *
 * Config comparison to perl command line:
 * <sub match="(aa)aa" replace="$1"/> == s/(aa)aa/$1/g
 * <sub match="(aa).*(xx)" replace="$1something$2"/> == s/(aa).*(xx)/$1something$2/g
 *
 * <transform type="PERL">
 *   <sub match="SOURCE PATTERN" replace="SUBSTITUTION"/>
 *   <sub match="SOURCE PATTERN" replace="SUBSTITUTION"/>
 * </transform>
 *
 *
 *
 * <transform type="XSLT">
 *  ...
 * </transform>
 *
 *
 */
public final class TransformFactory {

  /**
   * Use this transform type constant when you only want to directly
   * copy the input stream to the output stream.
   */
  public static final String TYPE_COPY = "COPY";

  /**
   * Use this transform type constant to do line by line transforms of
   * the input file.
   */
  public static final String TYPE_PERL = "PERL";

  /**
   * Use this transform type constant to do XSLT transforms of the
   * input file.
   */
  public static final String TYPE_XSLT = "XSLT";


  /**
   * Static class; no point to instantiate
   */
  private TransformFactory() {
  }


  /**
   * The returned transform is unconfigured. Types match exactly and are case-sensitive, so "perl"
   * or null is rejected.
   */
  public static Transform getEmptyTransform(String transformType) {
    if (TYPE_COPY.equals(transformType)) {
      return new CopyTransform();
    } else if (TYPE_PERL.equals(transformType)) {
      return new Perl5Transform();
    } else if (TYPE_XSLT.equals(transformType)) {
      return new XSLTTransform();
    } else {
      // An unknown or null type throws IllegalArgumentException.
      throw PackageInfo.createBadTransformType(transformType);
    }
  }


  /**
   * Get the desired transform, as defined by transformType constants,
   * and configured by config.
   *
   * For a description of how to format this config stream, see the
   * javadoc for this class.  If you are doing a
   * transform type of COPY, you may use null for the config.
   *
   * @param transformType one of the transform types listed in this class
   * @param config a reader over the text of the config document
   * @return the described transform
   */
  public static Transform getTransform(String transformType, Reader config) {
    if (TYPE_COPY.equals(transformType)) {
      // COPY ignores config, so null is allowed here.
      return new CopyTransform();
    } else if (TYPE_PERL.equals(transformType)) {
      // The reader must hold a whole XML document; the first child of the document is taken as the
      // transform element.
      return new Perl5Transform(new InputSource(config));
    } else if (TYPE_XSLT.equals(transformType)) {
      // For XSLT, config is read as the stylesheet itself.
      return new XSLTTransform(new StreamSource(config));
    } else {
      throw PackageInfo.createBadTransformType(transformType);
    }
  }

  /**
   * For PERL, the node is the transform element, whose child elements are the sub entries.
   */
  public static Transform getTransform(String transformType, Node config) {
    if (TYPE_COPY.equals(transformType)) {
      return new CopyTransform();
    } else if (TYPE_PERL.equals(transformType)) {
      return new Perl5Transform(config);
    } else if (TYPE_XSLT.equals(transformType)) {
      return new XSLTTransform(config);
    } else {
      throw PackageInfo.createBadTransformType(transformType);
    }
  }

}
