/*
 * Holds one user's named session variables as a persistent bean, keyed by variable name, plus a
 * hidden marker variable used to notice password changes. Reads go straight to the current
 * Hashtable. Writes go through getModifiableVars, which gives each clone its own copy of the table
 * on the first write and marks the set dirty. encrypt and decrypt return new sets whose secure
 * values have been run through CipherServices. saveMS checks the set, then in a privileged
 * transaction saves the bean, may set the user's detect flag, and rewrites the variable rows.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.exception.ObjectNotSavedQueryException;
import com.ellebex.util.ObjectUtil;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class SessionVariableSet extends PersistentBean
    implements RPCSerializable, Cloneable {

  //============================================================
  // public methods (mostly API calls)

  public SessionVariable getVariable(String inName) {
    // The marker is hidden from callers: asking for it by name gives null, as if it were absent.
    if (DETECT_PASSWD_CHANGE.equals(inName))
      return null;

    return (SessionVariable) getVars().get(inName);
  }

  public boolean contains(String inVarName) {
    return ! DETECT_PASSWD_CHANGE.equals(inVarName) && getVars().containsKey(inVarName);
  }

  public Set getVarNames() {
    // Copies the key set first, so removing the marker does not touch the live table.
    Set set = new HashSet(getVars().keySet());
    set.remove(DETECT_PASSWD_CHANGE);
    return set;
  }

  public Collection getVariables() {
    // Hashtable.clone is shallow, so the read-only view holds the same SessionVariable objects as
    // the stored table, just without the marker.
    Hashtable clone = (Hashtable) getVars().clone();
    clone.remove(DETECT_PASSWD_CHANGE);
    return Collections.unmodifiableCollection(clone.values());
  }

  public SessionVariable add(SessionVariable inVar) {
    if (inVar == null)
      throw new NullPointerException();
    // Returns the variable that was stored under the same name before, or null. Going through
    // getModifiableVars means every add marks the set dirty.
    return (SessionVariable) getModifiableVars().put(inVar.getName(), inVar);
  }

  public SessionVariable remove(String inVarName) {
    return remove(inVarName, false);
  }

  /**
   * The marker can be removed only when removeDetectVar is true. Otherwise a request for it
   * returns null and the table is left as it is.
   */
  public SessionVariable remove(String inVarName, boolean removeDetectVar) {
    if (! removeDetectVar && DETECT_PASSWD_CHANGE.equals(inVarName))
      return null;
    return (SessionVariable) getModifiableVars().remove(inVarName);
  }

  public boolean isDirty() {
    return mIsDirty;
  }

  private void setDirty(boolean dirty) {
    mIsDirty = dirty;
  }

  boolean isEncrypted() {
    return mIsEncrypted;
  }

  private void setEncrypted(boolean encrypted) {
    mIsEncrypted = encrypted;
  }

  /**
   * Scans through getVariables, so the marker does not count here, even though it is created
   * secure.
   */
  public boolean hasSecure() {
    Iterator iter = getVariables().iterator();
    while (iter.hasNext()) {
      if (((SessionVariable) iter.next()).getSecure())
        return true;
    }
    return false;
  }

  public boolean equals(Object obj) {
    if (obj == null || ! (obj instanceof SessionVariableSet))
      return false;
    SessionVariableSet set = (SessionVariableSet) obj;
    // Two sets with the same variables but different dirty or encrypted flags compare unequal.
    // hashCode still uses only the table, which stays consistent because equal sets have equal
    // tables.
    return this.getVars().equals(set.getVars()) &&
        this.mIsDirty == set.mIsDirty &&
        this.mIsEncrypted == set.mIsEncrypted &&
        (this.mUserID == null ? set.mUserID == null : this.mUserID.equals(set.mUserID));
  }

  public int hashCode() {
    return getVars().hashCode();
  }

  UserID getUserID() {
    return mUserID;
  }

  public ObjectID getObjectID() {
    return super.getObjectID();
  }

  //============================================================
  // package methods

  void saveMS() throws UserDBException {
    // Secure variables are never stored in clear text: callers must save the result of encrypt.
    if (hasSecure() && ! isEncrypted()) {
      throw new UserDBException("userdb.VARIABLES_NOT_SECURE");
    }

    // The marker must be present first; ensureCanDetectPasswdChange adds it.
    if (! canDetectPasswdChange()) {
      throw new UserDBException("userdb.VARIABLES_NO_DETECT_PASSWORD");
    }

    try {
      // This is worked out before the transaction starts. canDetectPasswdChange is already known
      // to be true because of the check above.
      final boolean setSessionVarDetect =
          PersistenceManager.getInstance()
              .getApplication().getUserDBSubsystem()
              .getLocalUserDBAdmin().getUserManager()
              .getUser(getUserID()).isClearSessionVarsOnLoginConfigChange() &&
          canDetectPasswdChange();

      // doPrivileged wraps any checked exception thrown by run in a PrivilegedActionException; the
      // last catch below unwraps it through getCause.
      AccessController.doPrivileged(
          new PrivilegedExceptionAction() {
            public Object run() throws PersistenceManagerException {
              transactMS(
                  new Transaction() {
                    public Object execute() throws PersistenceManagerException {
                      trSaveMS(setSessionVarDetect);
                      return null;
                    }
                  });
              return null;
            }
          });

      // The dirty flag is cleared only after the whole transaction returns without an exception.
      setDirty(false);

    } catch (RPCException e) {
      throw new UserDBException("userdb.ERR_SAVE_SESSION", e);

    } catch (UnsupportedSubsystemException e) {
      throw new UserDBException(e);

    } catch (PrivilegedActionException e) {
      // A not-saved query failure is reported with the SESSION_VAR_MODIFIED message instead of the
      // generic save error.
      if (e.getCause() instanceof ObjectNotSavedQueryException) {
        throw new UserDBException(new ROXMessage("userdb.SESSION_VAR_MODIFIED"),
            e.getCause(), 0);
      }
      throw new UserDBException("userdb.ERR_SAVE_SESSION", e.getCause());
    }
  }

  private void trSaveMS(boolean setSessionVarDetect)
      throws PersistenceManagerException {
    SessionVariableSetID id = null;
    // Must be read before super.saveMS. After that call the ID is read back and used as the key
    // for the variable rows.
    boolean isInsert = getObjectID() == null;

    super.saveMS(null);
    // If the user update does not touch exactly one row, this throws and the save fails.
    if (setSessionVarDetect &&
        UserTable.DEFAULT.executeSetSessionVarDetect(getUserID()) != 1) {
      throw new PersistenceManagerException(
          new ROXMessage("userdb.UNABLE_SET_SESSION_VAR_DETECT",
              getUserID().toString()));
    }
    id = (SessionVariableSetID) getObjectID();

    // On an update, all existing rows for this set are deleted and every current variable is
    // inserted again, with no diffing.
    if (! isInsert) {
      SessionVarImplSQLOps.DEFAULT.deleteSet(id);
    }

    // Uses the full table, so the marker row is stored along with the other variables.
    Collection variables = getVars().values();
    SessionVariable[] vars = new SessionVariable[variables.size()];
    vars = (SessionVariable[]) variables.toArray(vars);

    SessionVarImplSQLOps.DEFAULT.insertVars(id, vars);
  }

  /**
   * The flag together with synchronized makes the rows load only once. Entries are put straight
   * into mVars, not through getModifiableVars, so loading does not mark the set dirty.
   */
  synchronized void loadVarValues() throws PersistenceManagerException {
    if (! mVarsLoaded) {
      SessionVariable[] vars =
          SessionVarImplSQLOps.DEFAULT.selectVars((SessionVariableSetID) getObjectID());
      for (int i = 0; i < vars.length; i++) {
        mVars.put(vars[i].getName(), vars[i]);
      }
      mVarsLoaded = true;
    }
  }

  /**
   * Takes over the save result of another set that was actually saved, such as its encrypted copy,
   * and marks this set clean.
   */
  void setSavedInternalData(SessionVariableSet savedSet)
      throws UserDBException {
    try {
      setSaveResult(savedSet.createSaveResult());
      setDirty(false);

    } catch (PersistenceManagerException e) {
      throw new UserDBException("userdb.ERR_SAVE_SESSION", e);
    }
  }

  void setSessionID(SessionID sessionID) {
    mSessionID = sessionID;
  }

  SessionID getSessionID() {
    return mSessionID;
  }

  /**
   * Returns a new set. With no secure variables it is a plain clone that stays flagged as
   * unencrypted, and a null key is an error only when there is something to encrypt.
   */
  SessionVariableSet encrypt(char[] key) throws UserDBException {
    if (isEncrypted())
      throw new IllegalStateException();

    if (hasSecure()) {
      if (key == null) {
        throw new UserDBException("userdb.NO_PASSWORD_FOR_ENCRYPTION");

      } else {
        // hasSecure ignores the marker, but cryptTransform encrypts every secure variable,
        // including the marker.
        SessionVariableSet secure = cryptTransform(new CipherServices(key, true));
        secure.setEncrypted(true);
        return secure;
      }
    } else {
      return (SessionVariableSet) clone();
    }
  }

  SessionVariableSet decrypt(char[] key) throws SessionVarDecryptionException {
    SessionVariableSet set;
    if (hasSecure()) {
      if (key == null) {
        throw new SessionVarDecryptionException();

      } else if (getVars().isEmpty() ||
          (getVars().size() == 1 && canDetectPasswdChange())) {
        set = (SessionVariableSet) clone();
        set.remove(DETECT_PASSWD_CHANGE);

      } else {
        try {
          set = cryptTransform(new CipherServices(key, false));
        } catch (UserDBException e) {
          throw new SessionVarDecryptionException(e);
        }
      }

      // The result keeps this set's dirty state, because decrypting does not count as a change.
      set.setDirty(isDirty());
      set.setEncrypted(false);

      // After decrypting, the marker must read back its fixed value. Any other value means the set
      // was encrypted under a different key, so the call fails instead of returning garbled
      // values.
      if (set.isPasswdChange()) {
        throw new SessionVarDecryptionException();
      }
      return set;

    } else {
      return (SessionVariableSet) clone();
    }
  }

  /**
   * Builds the result on a clone. Each add replaces a secure variable through getModifiableVars,
   * which first copies the shared table, so this set keeps its own values. Example: {a secure, b
   * plain} gives a clone where a holds the cipher output and b is the same object.
   */
  private SessionVariableSet cryptTransform(CipherServices cipher)
      throws UserDBException {
    Iterator iter = getVars().values().iterator();
    SessionVariableSet returnValue = (SessionVariableSet) clone();
    while (iter.hasNext()) {
      SessionVariable var = (SessionVariable) iter.next();
      if (var.getSecure()) {
        returnValue.add(
            SessionVariable.createNoValidation(var.getName(),
                cipher.process(var.getValue()),
                var.getSecure()));
      }
    }
    return returnValue;
  }

  /**
   * Returns a copy that keeps only the variables named by some stored descriptor, plus the marker.
   * This set is left unchanged.
   */
  public SessionVariableSet purgeNonDescriptorVars()
      throws PersistenceManagerException, RPCException {
    SessionVariableSet set = (SessionVariableSet) clone();

    MultiSessionVarDescriptorQuery query = MultiSessionVarDescriptorQuery.all();
    SummarySessionVarDescriptor descriptors[] = query.selectSummaryView();
    Vector varNames = new Vector();

    for (int i = 0; i < descriptors.length; i++) {
      varNames.add(descriptors[i].getName());
    }

    // Keeps the names that are in the set but have no descriptor. Example: set {x, y} with
    // descriptors {x} removes only y.
    HashSet actualSet = new HashSet(set.getVarNames());
    actualSet.removeAll(varNames);
    actualSet.remove(DETECT_PASSWD_CHANGE);

    Iterator iter = actualSet.iterator();
    while (iter.hasNext()) {
      set.remove((String) iter.next());
    }

    return set;
  }

//============================================================ 
// *private* methods

  void ensureCanDetectPasswdChange() {
    if (! canDetectPasswdChange()) {
      add(SessionVariable.createNoValidation(DETECT_PASSWD_CHANGE,
          DETECT_PASSWD_CHANGE_VALUE, true));
    }
  }

  boolean canDetectPasswdChange() {
    return getVars().containsKey(DETECT_PASSWD_CHANGE);
  }

  /**
   * True only when the marker exists and its value differs from the fixed value.
   */
  private boolean isPasswdChange() {
    if (canDetectPasswdChange()) {
      SessionVariable var = (SessionVariable) getVars().get(DETECT_PASSWD_CHANGE);
      if (var != null) {
        return ! ObjectUtil.equals(DETECT_PASSWD_CHANGE_VALUE, var.getValue());
      }
    }
    return false;
  }

  /**
   * this method *always* returns the Hashtable itself
   */
  private Hashtable getVars() {
    return mVars;
  }

  /**
   * Double-checked copy. After clone, both sets share one table with the flag false, and the first
   * write on either side copies the table for that set. The set is marked dirty even if the caller
   * then changes nothing.
   */
  private Hashtable getModifiableVars() {
    if (! mIsVarTableCopy) {
      synchronized (this) {
        if (! mIsVarTableCopy) {
          mVars = (Hashtable) mVars.clone();
          mIsVarTableCopy = true;
        }
      }
    }
    setDirty(true);
    return mVars;
  }

  /**
   * a shallow clone; the variable table stays shared until either set
   * is modified
   */
  public Object clone() {
    SessionVariableSet clone = null;
    try {
      clone = (SessionVariableSet) super.clone();
      clone.mIsVarTableCopy = false;
      mIsVarTableCopy = false;
    } catch (CloneNotSupportedException ignored) {
    }
    return clone;
  }

  public String toString() {
    return "SessionVariableSet:" +
        "UserID:" + mUserID + ":" +
        "VarTable:" + mVars + ":" +
        "IsCopy:" + mIsVarTableCopy + ":" +
        "mIsDirty:" + mIsDirty + ":" +
        "id:" + getObjectID() + ":" +
        "updCnt:" + getUpdateCount();
  }

  private SessionVariableSet() {
  }

  SessionVariableSet(UserID userID) {
    if (userID == null)
      throw new NullPointerException();
    mUserID = userID;
  }

  private Hashtable mVars 				= new Hashtable();
  /**
   * Starts true, because a newly built set owns its table.
   */
  private boolean mIsVarTableCopy	= true;
  private boolean mIsEncrypted		= false;
  private boolean mIsDirty				= false;
  private UserID mUserID;
  private SessionID mSessionID;

  private boolean mVarsLoaded		= false;

  /**
   * Reserved variable name used as the marker; it is never exposed by the public getters.
   */
  static final String DETECT_PASSWD_CHANGE = "sys:detectpasschange";
  private static final String DETECT_PASSWD_CHANGE_VALUE = "unchanged";

  static class SessionVariableSetID extends ObjectID {
    SessionVariableSetID(String id) {
      super(id);
    }

    /**
     * The cast holds because ID_FACTORY is an IDFactory, whose newInstance creates this type.
     */
    public static SessionVariableSetID generateID() {
      return (SessionVariableSetID) ID_FACTORY.generateObjectID();
    }

    private static final ObjectIDFactory ID_FACTORY = new IDFactory();

    static class IDFactory extends ObjectIDFactory {
      protected ObjectID newInstance(String inID) {
        return new SessionVariableSetID(inID);
      }
    }
  }
}
