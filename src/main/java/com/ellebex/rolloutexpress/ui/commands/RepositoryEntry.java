/*
 * Represents one command in the command map, built either from an XML element or from a bare name.
 * The name is tried first as a Command class and, if that fails, as a method for MethodCommand,
 * and each getCommand call creates a new command. Help and the formatter repository come from two
 * DelayedCreator instances. Querying them, including through toXML, toString or getFormatter,
 * therefore creates a command and reads the element's formatters on first use.
 */
package com.ellebex.rolloutexpress.ui.commands;

import com.ellebex.rolloutexpress.ui.Command;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.CommandWrapper;
import com.ellebex.rolloutexpress.ui.Formatter;
import com.ellebex.rolloutexpress.ui.formatters.FormatterRepository;
import com.ellebex.util.DelayedCreator;
import com.ellebex.util.reflect.ClassUtil;
import com.ellebex.util.string.StringUtil;

import org.w3c.dom.Node;

/**
 * This class wraps a command together with its help and its
 * formatters. The help and the formatters are only created when
 * they are actually queried (lazy creation), and are only created
 * once (caching).
 */
public class RepositoryEntry implements CommandWrapper {

   //======================================================================
   // Constants

   private static final String ATTR_IMPLEMENTATION = "implementation";
   private static final String ATTR_SHORTHAND      = "shorthand";
   private static final String ATTR_DEFAULT_OUTPUT = "defaultoutput";

   //======================================================================
   // Instance Data

   private Node                     mNode;
   private HelpCreator              mHelp = new HelpCreator();
   private String                   mName;
   private String                   mShorthand;
   private String                   mDefaultOutput;
   private RepositoryCreator        mRepository = new RepositoryCreator();

   //======================================================================
   // Constructor

   /**
    * A node in the xml representation (dtd) of the commandMap.
    */
   public RepositoryEntry(Node node) {
      // The implementation attribute is required: without it getNamedItem returns null and
      // getNodeValue throws a NullPointerException.
      mName = node.getAttributes().getNamedItem(
         ATTR_IMPLEMENTATION).getNodeValue();

      // The element is kept so RepositoryCreator can read formatter definitions from it later.
      mNode = node;

      final Node shrthand = node.getAttributes().getNamedItem(
         ATTR_SHORTHAND);
      
      if ( shrthand != null )
         mShorthand = shrthand.getNodeValue();

      final Node defOutput = node.getAttributes().getNamedItem(
         ATTR_DEFAULT_OUTPUT);
      
      // A missing shorthand or defaultoutput attribute leaves its field null; toXML and toString
      // then skip the shorthand, and the repository keeps its own default formatter name.
      if ( defOutput != null )
         mDefaultOutput = defOutput.getNodeValue();      
   }

   /**
    * An entry built from a name has no element and no default output, so its repository holds only
    * the default formatters.
    */
   public RepositoryEntry(String name) {
      setName(name);
   }

   //======================================================================
   // Public Methods

   //----------------------------------------------------------------------
   // Setters

   public void setName(String name) {
      mName = name;
   }

   public void setShorthand(String shorthand) {
      mShorthand = shorthand;
   }

   public void setFormatterRepository(FormatterRepository repository) {
      mRepository.setValue(repository);
   }

   public FormatterRepository getFormatterRepository() {
      return (FormatterRepository) mRepository.getValue();
   }
   
   //----------------------------------------------------------------------
   // Getters

   public String getName() {
      return mName;
   }

   public String getShorthand() {
      return mShorthand;
   }

   public CommandHelp getHelp() {
      return (CommandHelp) mHelp.getValue();
   }

   /**
    * Only NoClassDefFoundError triggers the fallback to MethodCommand; anything else thrown by
    * ClassUtil.createObject is not caught here.
    */
   public Command getCommand() {
      try {
         return (Command) ClassUtil.createObject(mName, Command.class);
      } catch (NoClassDefFoundError ex) {
         // Not a command class; try it as a method name.
         try {
            return new MethodCommand(mName);
         } catch (Throwable ex2) {
            // Any failure to build the MethodCommand, errors included, becomes an unknown-command
            // IllegalArgumentException; the null return is never reached and only satisfies the
            // compiler.
            PackageInfo.throwUnknownCommand(mName);
            return null;
         }
      }
   }

   public Formatter getFormatter(String name) {
      return getFormatterRepository().getFormatter(name);
   }
   
   //----------------------------------------------------------------------
   // Other Methods

   public String toXML() {
      StringBuffer buffer = new StringBuffer();

      if (getShorthand() != null) {
         buffer.append("<shorthand>");
         buffer.append(StringUtil.LINE_SEPARATOR);
         buffer.append(getShorthand());
         buffer.append(StringUtil.LINE_SEPARATOR);
         buffer.append("</shorthand>");
         buffer.append(StringUtil.LINE_SEPARATOR);
      }

      // getHelp creates a command instance the first time, so rendering can fail with the same
      // exceptions as getCommand.
      buffer.append(getHelp().toXML());

      buffer.append(StringUtil.LINE_SEPARATOR);
      
      // The formatter repository is built here on first use if nothing has created it yet.
      buffer.append(getFormatterRepository().toXML());

      return buffer.toString();
   }

   public String toString() {
      StringBuffer buffer = new StringBuffer();

      if (getShorthand() != null) {
         buffer.append("Shorthand:");
         buffer.append(StringUtil.LINE_SEPARATOR);
         buffer.append(" ");
         buffer.append(getShorthand());
         buffer.append(StringUtil.LINE_SEPARATOR);
      }

      buffer.append(getHelp());

      buffer.append(StringUtil.LINE_SEPARATOR);

      buffer.append(getFormatterRepository());

      return buffer.toString();
   }
   
   //======================================================================
   // Private Inner Classes

   //----------------------------------------------------------------------
   // HelpCreator

   private class HelpCreator extends DelayedCreator {
      protected Object create() {
         // Creates a command instance only to ask it for its help.
         return getCommand().getHelp();
      }
   }

   //----------------------------------------------------------------------
   // RepositoryCreator

   /**
    * Create the FormatterRepository object given
    * this entry's node (from where the formatter
    * information is stored).
    */
   private class RepositoryCreator extends DelayedCreator {
      protected Object create() {
         FormatterRepository r = new FormatterRepository();

         // The default formatter name from defaultoutput is set first, then the formatters
         // declared under the element are added, and addDefaultFormatters runs last, even for
         // entries built from a name.
         if ( mDefaultOutput != null )
            r.setDefaultFormatterName(mDefaultOutput);
         
         if (mNode != null) {
            r.addFormatters(mNode);
         }

         r.addDefaultFormatters();
         
         return r;
      }
   }
}
