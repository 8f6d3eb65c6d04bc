package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.util.enum_.EnumFactory;

/**
 * FACTORY must be declared above the constants. Static fields start in text order, and each
 * constructor passes FACTORY to the superclass, so it would get null if FACTORY came later.
 */
public class FileType extends com.ellebex.util.enum_.Enum {
    /**
     * Gets the singleton instance of the enum factory.
     */
    public static final Factory FACTORY = new Factory();

    /** Indicates a file */
    public static final FileType FILE = new FileType("file");

    /** Indicates a directory */
    public static final FileType DIRECTORY = new FileType("directory");

    /** Indicates a symbolic link */
    public static final FileType SYM_LINK = new FileType("symlink");

    private FileType(final String val) {
        super(val, FACTORY);
    }

    /**
     * FileType Enum factory.
     */
    public static class Factory extends EnumFactory {
        Factory() {
            super(2);
        }

      /**
       * Gets a type given its string id
       */
      public FileType get(String id) {
         return (FileType) super.getEnum(id);
      }

      /**
       * Gets a type given its integer enum id.
       */
      public FileType get(int id) {
         return (FileType) super.getEnum(id);
      }

      /**
       * The empty array gives getAll its FileType[] runtime type.
       */
      private static final FileType[] EMPTY_ARR = new FileType[0];

      /** Returns all file types. */
      public FileType[] getAll() {
        return (FileType[]) super.getAllEnums(EMPTY_ARR);
      }
    }
}
