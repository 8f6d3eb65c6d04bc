package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.reflect.ConstructorUtil;
import com.ellebex.util.reflect.FieldUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A helper class used to map XML elements to resolver elements.
 */
class ElementResolver {

  // state --------------------------------------------------------------------

  // the map of elements to resolve
  private Map       mElementMap = new HashMap();

  // methods ------------------------------------------------------------------

  /**
   * Return the object corresponding to the first resolvable xml
   * element found as a child of the passed in element.
   */
  public Object resolveChildElement( Element parentElem ) {
    // Children with no registered name are skipped; the first child that yields an object wins,
    // and null means none did.
    Element[] children = XMLUtil.getChildren( parentElem );

    for ( int i = 0; i < children.length; i++ ) {
      Object result = resolveElement( children[i] );

      if ( result != null )
        return result;
    }

    // nothing found
    return null;
  }

  /**
   * Resolve the correct object for the given xml <code>elem</code>.
   *
   * @param elem the xml element for which to get the object
   * @return the resulting object or null if the object could not be created
   */
  public Object resolveElement( Element elem ) {

    // get the element name
    String nodeName = elem.getNodeName();

    // get the constructor
    Constructor c = (Constructor) mElementMap.get( nodeName );

    // An unregistered element name gives null without logging.
    if ( c == null )
      return null;

    try {

      // return the new object
      return ConstructorUtil.createObject( c, elem );
    }
    catch ( Exception e ) {
      // Construction failures are logged and also reported as null, the same as an unknown name.
      if ( Logger.isErrorEnabled( this ) )
        Logger.error( "unable to create element", e, this );
    }

    // no object was returned, so return null
    return null;
  }

  /**
   * Register the given class, and gets the constructor which
   * accepts a single Element argument.
   */
  public void register( Class cls ) {
    // Each registered class must declare a static String ELEMENT_NAME, which becomes the lookup
    // key.
    Field f = FieldUtil.findField( cls, "ELEMENT_NAME" );
    String elementName = (String) FieldUtil.getStatic( f );
    Constructor c = ConstructorUtil.findConstructor( cls, Element.class );

    // Access checks are turned off below because the Element constructors may be package-private.
    // Registering a second class under the same name replaces the first.
    if ( c == null )
      throw new IllegalArgumentException( "not an element class" );

    // turn off access checks
    c.setAccessible( true );

    // save
    mElementMap.put( elementName, c );
  }

}
