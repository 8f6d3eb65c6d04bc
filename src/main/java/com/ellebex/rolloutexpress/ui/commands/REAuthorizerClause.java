package com.ellebex.rolloutexpress.ui.commands;

import com.ellebex.rolloutexpress.ui.CommandWrapper;
import com.ellebex.util.regex.REUtil;
import com.ellebex.util.regex.RegEx;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * REAuthorizerClause
 *
 * This class is an implementation of ListAuthorizerClause for a command
 * that is being authorized using a regular expression pattern.
 *
 * It is possible to authorize in two ways: implementation and shorthand.
 * Implementation matches the pattern against the class name of the
 * command. Shorthand matches it against the command's shorthand and
 * fails for commands that have none.
 */
public class REAuthorizerClause implements ListAuthorizerClause {

   //======================================================================
   // Constants

   private static final String ATTR_SHORTHAND      = "shorthand";
   private static final String ATTR_IMPLEMENTATION = "implementation";

   //======================================================================
   // Instance Data

   private boolean    mShorthand;
   private String     mRawPattern;
   private RegEx      mPattern;

   //======================================================================
   // Constructors

   /**
    * Initialize this clause to the pattern as contained in a DOM tree.
    * Everything will be anchored.
    */
   public REAuthorizerClause( Node node ) {
      NamedNodeMap attr   = node.getAttributes();
      // When the shorthand attribute is present it decides the mode, and any implementation
      // attribute is ignored.
      Node         shorthand = attr.getNamedItem( ATTR_SHORTHAND );
      String       pattern;

      setShorthand( shorthand != null );

      if( getShorthand() ) {
          pattern = shorthand.getNodeValue();
      } else {
          Node implementation = attr.getNamedItem( ATTR_IMPLEMENTATION );
          // Without a shorthand, the implementation attribute is required. If it is absent, this
          // throws NullPointerException.
          pattern = implementation.getNodeValue();
      }

      // Anchoring forces the whole name to match rather than a part of it. For example, "com.x.*"
      // becomes "^com.x.*$", which accepts "com.x.Foo" but not "org.com.x.Foo".
      setPattern( "^" + pattern + "$" );
   }

   /**
    * Initialize this clause to the specified pattern and shorthand.
    * The patterns will not be anchored.
    */
   public REAuthorizerClause(boolean shorthand, String pattern) {
      setShorthand(shorthand);
      // The pattern is used exactly as given, without the anchors the DOM constructor adds.
      setPattern(pattern);
   }

   //======================================================================
   // Public Methods

   //----------------------------------------------------------------------
   // Miscellaneous

   public void setShorthand(boolean shorthand) {
      mShorthand = shorthand;
   }

   public boolean getShorthand() {
      return mShorthand;
   }

   public void setPattern(String pattern) {
      mRawPattern = pattern;
      // The raw text is kept so that getPattern and toString show what was set. Only the compiled
      // form is used for matching.
      mPattern    = REUtil.compilePattern(mRawPattern);
   }

   public String getPattern() {
      return mRawPattern;
   }

   //----------------------------------------------------------------------
   // ListAuthorizerClause Implementation

   public boolean matches(CommandWrapper command) {
      if ( this.getShorthand() ) {
         // In shorthand mode a command without a shorthand never matches, whatever the pattern is.
         if ( command.getShorthand() == null )
            return false;

         return mPattern.match( command.getShorthand() );
         }
      else
         return mPattern.match( command.getName() );
   }

   //----------------------------------------------------------------------
   // Object Implementation

   public String toString() {
      return "Pattern: " + getPattern();
   }
}
