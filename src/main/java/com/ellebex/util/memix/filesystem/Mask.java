package com.ellebex.util.memix.filesystem;

import com.ellebex.util.memix.ProcessContext;

import java.util.StringTokenizer;

/**
 * This is an immutable class that represents file masks
 * like in a unix chmod.
 * <p>
 * The bit structure of this value is enumerated initially,
 * and can simply be either masked or bitwised to produce
 * the desired result.
 * <p>
 * The latter groupping of MASKS such as MASK_A_RWX
 * represent aggregates of others.  Therefore MASK_A_RWX
 * = MASK_U_RWX | MASK_G_RWX | MASK_O_RWX.
 *
 */
public class Mask
{
  // Raw Masks
  public static final int MASK_SET_UID = 1 << 11;
  /**
   * Bits 0 to 11 are used, three per role plus three special bits. For example, MASK_U_RWX is
   * octal 0700 (448).
   */
  public static final int MASK_SET_GID = 1 << 10;
  public static final int MASK_STICKY  = 1 << 9;
  public static final int MASK_U_R     = 1 << 8;
  public static final int MASK_U_W     = 1 << 7;
  public static final int MASK_U_X     = 1 << 6;
  public static final int MASK_G_R     = 1 << 5;
  public static final int MASK_G_W     = 1 << 4;
  public static final int MASK_G_X     = 1 << 3;
  public static final int MASK_O_R     = 1 << 2;
  public static final int MASK_O_W     = 1 << 1;
  public static final int MASK_O_X     = 1 << 0;

  // User
  public static final int MASK_U_RW  = MASK_U_R | MASK_U_W;
  public static final int MASK_U_RWX = MASK_U_RW | MASK_U_X;
  /**
   * The sticky bit counts as a user bit. A "u=" in chmod therefore sets or keeps it together with
   * the user's rwx bits.
   */
  public static final int MASK_U_ALL = MASK_U_RWX | MASK_SET_UID | MASK_STICKY;

  // Group
  public static final int MASK_G_RW  = MASK_G_R | MASK_G_W;
  public static final int MASK_G_RWX = MASK_G_RW | MASK_G_X;
  /**
   * The set-gid bit is grouped with the group role, so a "g=" in chmod replaces it.
   */
  public static final int MASK_G_ALL = MASK_G_RWX | MASK_SET_GID;

  // Other
  public static final int MASK_O_RW  = MASK_O_R  | MASK_O_W;
  public static final int MASK_O_RWX = MASK_O_RW | MASK_O_X;
  public static final int MASK_O_ALL = MASK_O_RWX;

  // All
  public static final int MASK_A_RW  = MASK_U_RW  | MASK_G_RW  | MASK_O_RW;
  public static final int MASK_A_RWX = MASK_U_RWX | MASK_G_RWX | MASK_O_RWX;
  /**
   * This covers all 12 bits, octal 07777 (4095).
   */
  public static final int MASK_A_ALL = MASK_A_RWX | MASK_STICKY |
                                        MASK_SET_UID | MASK_SET_GID;


  // Character constants for toString
  private static final char C_READ          = 'r';
  private static final char C_WRITE         = 'w';
  private static final char C_EXECUTE       = 'x';
  private static final char C_STICKY_EXEC   = 't';
  private static final char C_STICKY_NOEXEC = 'T';
  private static final char C_SET_ID_EXEC   = 's';
  private static final char C_SET_ID_NOEXEC = 'S';
  private static final char C_MISSING       = '-';


  /**
   * This is never reassigned after construction. Every modifier below returns a new Mask instead.
   */
  private int mMask;


  /**
   * Creates the Mask.  The int maskCode value is
   * a valid integer mask as defined below:
   * <p>
   * Permisions Scopes:<br>
   * S = set uID/gID bits ["s", "S"]<br>
   * U = user bits ["r", "w", "x"]<br>
   * G = group bits ["r", "w", "x"]<br>
   * O = other bits ["r", "w", "x"]
   * <p>
   * <pre>
   *  31 ... 12 11  10 9  8  7  6  5  4  3  2  1  0
   * -----------+---+---+--+--+--+--+--+--+--+--+--+
   *  ........ | S | S | S| U| U| U| G| G| G| O| O| O|
   *  ........ | U |   | T| R| W| X| R| W| X| R| W| X|
   * -----------+---+---+--+--+--+--+--+--+--+--+--+
   * </pre>
   * Special Bits:
   * <ul>
   * <li>(U) set uID - When executed, expand to uID &amp; privilage.
   * <li>(G) set gID - When executed, expand to gID &amp; privilage.
   * <li>(S) sticky - Reserved.
   * </ul>
   * @param maskCode The integer mask code.
   */
  public Mask(int maskCode)
  {
    mMask = maskCode;
  }


  /**
   * Constructs a mask from the given octet representation.
   */
  public Mask(String octetInt)
  {
    // The string is parsed as octal, so "755" gives 493 (rwxr-xr-x). An empty string, or a digit 8
    // or 9, throws NumberFormatException.
    mMask = Integer.parseInt(octetInt, 8);
  }


  /**
   * Helper method to append a block in string format to
   * a string buffer.
   */
  private static void addBlock(StringBuffer sb,
                               boolean isReadable,
                               boolean isWriteable,
                               boolean isExecutable,
                               boolean isExtra,
                               char     extraExec,
                               char     extraNoExec)
  {
    if (isReadable)
      sb.append(C_READ);
    else
      sb.append(C_MISSING);

    if (isWriteable)
      sb.append(C_WRITE);
    else
      sb.append(C_MISSING);

    // The special bit takes the place of the execute character: the lower-case form when the
    // execute bit is also set, the upper-case form when it is not.
    if (isExtra)
    {
      if (isExecutable)
        sb.append(extraExec);
      else
        sb.append(extraNoExec);
    }
    else
    {
      if (isExecutable)
        sb.append(C_EXECUTE);
      else
        sb.append(C_MISSING);
    }
  }


  /**
   * Constructs a new mask which restricts
   * any bits not contained in the newMask.
   */
  public Mask restrict(int newMask)
  {
    // For example, octal 0755 restricted by 0700 gives 0700.
    return new Mask(mMask & newMask);
  }


  /**
   * Constructs a new mask which restricts
   * only the bits contained in the argument.
   */
  public Mask clear(int newMask)
  {
    // For example, octal 0755 cleared by 0022 gives 0755 & ~0022 = 0755, and 0777 cleared by 0022
    // gives 0755.
    return new Mask(mMask & ~newMask);
  }


  /**
   * Constructs a new mask which augments
   * the bits contained in the argument.
   * <pre>
   * mask   == 111000111
   * newMask == 100100100
   *
   * mask.augment(newMask) == 111 100 111
   * </pre>
   */
  public Mask augment(int newMask)
  {
    return new Mask(mMask | newMask);
  }


  /**
   * chmod is a function for constructing a new
   * mask with the given string, and intelligently
   * considering the mask's current value.
   * This is designed to act and feel like the unix
   * 'chmod' command.  Either an octal number or a comma
   * separated list of:
   * <pre>
   *  [ugoa]*[-+=][rwxst]*
   * </pre>
   */
  public Mask chmod(ProcessContext context, String modeString)
  {
    // Only the first character decides the form. "7u" goes to the octal parser and fails there. An
    // empty mode string throws from charAt.
    if (Character.isDigit(modeString.charAt(0)))
      return new Mask(modeString);

    // Clauses are applied left to right, and each one sees the result of the previous one.
    // "u+x,u-x" therefore ends with the user execute bit cleared.
    Mask newMask = new Mask(getMask());

    StringTokenizer st = new StringTokenizer(modeString, ",");

    // Outer loop for comma separated set of cmds
    while (st.hasMoreTokens())
    {
      String token = st.nextToken();

      // Split On Operator
      char op = 0;
      char ops[] = {'+', '-', '='};
      int opIndex = -1;
      // The operators are tried in the order '+', '-', '='. The first one found in the token
      // splits it, not the leftmost one.
      for (int i=0; i < ops.length && opIndex == -1; i++)
      {
        op = ops[i];
        opIndex = token.indexOf(op);
      }

      // throwBadFormat always throws, so no code below runs with an index of -1.
      if (opIndex == -1)
      {
        PackageInfo.throwBadFormat(token);
      }

      // Modifying Mask
      int modifier = 0;

      // Role
      String roleString = token.substring(0, opIndex);
      boolean uid = false;
      boolean gid = false;
      boolean oid = false;

      // Default == all.
      if (roleString.length() == 0)
      {
        uid = true;
        gid = true;
        oid = true;
      }

      // Iterate over string to mask together
      for (int i=0; i < roleString.length(); i++)
      {
        switch(roleString.charAt(i))
        {
          case 'a':
            uid = true;
            gid = true;
            oid = true;
            break;
          case 'u':
            uid = true;
            break;
          case 'g':
            gid = true;
            break;
          case 'o':
            oid = true;
            break;
          default:
            PackageInfo.throwBadFormat(roleString);
        }
      }

      // Permission
      String permString = token.substring(opIndex+1);
      // An empty permission list leaves the modifier at zero. "u+" changes nothing, "u=" clears
      // every user bit including set-uid and sticky.
      for (int i=0; i < permString.length(); i++)
      {
        switch(permString.charAt(i))
        {
          case 'r':
            if (uid) modifier |= MASK_U_R;
            if (gid) modifier |= MASK_G_R;
            if (oid) modifier |= MASK_O_R;
            break;
          case 'w':
            if (uid) modifier |= MASK_U_W;
            if (gid) modifier |= MASK_G_W;
            if (oid) modifier |= MASK_O_W;
            break;
          case 'x':
            if (uid) modifier |= MASK_U_X;
            if (gid) modifier |= MASK_G_X;
            if (oid) modifier |= MASK_O_X;
            break;
          // 's' has no effect on others, and 't' takes effect only when the user role is selected.
          case 's':
            if (uid) modifier |= MASK_SET_UID;
            if (gid) modifier |= MASK_SET_GID;
            break;
          case 't':
            if (uid) modifier |= MASK_STICKY;
            break;
          default:
            PackageInfo.throwBadFormat(permString);
        }
      }

      // If no role was given, the process mask removes
      // its bits from the modifier, like a umask.
      if (roleString.length() == 0)
      {
        if (context != null)
        {
          int processMask = context.getProcessEntry().getMask().getMask();
          modifier &= ~processMask;
        }
      }

      // Now, produce new Mask
      switch (op)
      {
        case '+': // AUGMENT
          newMask = newMask.augment(modifier);
          break;
        case '-': // CLEAR
          newMask = newMask.clear(modifier);
          break;
        case '=': // SET

          // Roles not named keep their current bits.
          if (!uid)
            modifier |= (newMask.getMask() & MASK_U_ALL);
          if (!gid)
            modifier |= (newMask.getMask() & MASK_G_ALL);
          if (!oid)
            modifier |= (newMask.getMask() & MASK_O_ALL);

          newMask = new Mask(modifier);
          break;
      }
    }

    return newMask;
  }


  /**
   * Returns the mask integer value itself as
   * defined in the constructor.
   */
  public int getMask()
  {
    return mMask;
  }


  /**
   * Returns <tt>true</tt> if the any-user-with-executable-right
   * should execute as user. Otherwise the user is the user that
   * is executing it.
   */
  public boolean isSetUID()
  {
    return (mMask & MASK_SET_UID) != 0;
  }


  /**
   * Returns <tt>true</tt> if the any-user-with-executable-right
   * should execute as group. Otherwise the group is the group of the
   * user that is executing it.
   */
  public boolean isSetGID()
  {
    return (mMask & MASK_SET_GID) != 0;
  }


  /**
   * Returns <tt>true</tt> if the sticky bit is set.
   */
  public boolean isSticky()
  {
    return (mMask & MASK_STICKY) != 0;
  }


  /**
   * Can the user read the file.
   */
  public boolean isUserReadable()
  {
    return (mMask & MASK_U_R) != 0;
  }


  /**
   * Can the user write to the file.
   */
  public boolean isUserWriteable()
  {
    return (mMask & MASK_U_W) != 0;
  }


  /**
   * Can the user execute the file.
   */
  public boolean isUserExecutable()
  {
    return (mMask & MASK_U_X) != 0;
  }


  /**
   * Can the group read the file.
   */
  public boolean isGroupReadable()
  {
    return (mMask & MASK_G_R) != 0;
  }


  /**
   * Can the group write to the file.
   */
  public boolean isGroupWriteable()
  {
    return (mMask & MASK_G_W) != 0;
  }


  /**
   * Can the group execute the file.
   */
  public boolean isGroupExecutable()
  {
    return (mMask & MASK_G_X) != 0;
  }


  /**
   * Can others read the file.
   */
  public boolean isOthersReadable()
  {
    return (mMask & MASK_O_R) != 0;
  }


  /**
   * Can others write to the file.
   */
  public boolean isOthersWriteable()
  {
    return (mMask & MASK_O_W) != 0;
  }


  /**
   * Can others execute the file.
   */
  public boolean isOthersExecutable()
  {
    return (mMask & MASK_O_X) != 0;
  }


  /**
   * Equality is by mask value.
   */
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;

    // Comparing classes means a subclass instance never equals a plain Mask, which keeps equals
    // symmetric.
    if ((obj == null) || !getClass().equals(obj.getClass()))
      return false;

    return getMask() == ((Mask)obj).getMask();
  }


  /**
   * HashCode is the mask value.
   */
  public int hashCode()
  {
    // Equal masks have equal values, so this hash code agrees with equals.
    return getMask();
  }


  /**
   * A string representation of this mask.
   */
  public String toString()
  {
    // The result is always nine characters. For example, octal 04755 gives "rwsr-xr-x" and 01644
    // gives "rw-r--r-T".
    StringBuffer sb = new StringBuffer();

    // User Access
    addBlock(sb,
             isUserReadable(),
             isUserWriteable(),
             isUserExecutable(),
             isSetUID(),
             C_SET_ID_EXEC,
             C_SET_ID_NOEXEC);

    // Group Access
    addBlock(sb,
             isGroupReadable(),
             isGroupWriteable(),
             isGroupExecutable(),
             isSetGID(),
             C_SET_ID_EXEC,
             C_SET_ID_NOEXEC);

    // Other Access
    addBlock(sb,
             isOthersReadable(),
             isOthersWriteable(),
             isOthersExecutable(),
             isSticky(),
             C_STICKY_EXEC,
             C_STICKY_NOEXEC);

    return sb.toString();
  }


}
