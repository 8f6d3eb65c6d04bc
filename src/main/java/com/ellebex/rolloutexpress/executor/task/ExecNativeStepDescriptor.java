/*
 * Describes one native command step of a plan and runs it. The constructor turns the step into a
 * base command array (a program plus its arguments, or a parsed shell plus one command string) and
 * picks a stdin source and stdout/stderr destinations: user-named files, byte-counting sinks or
 * lazily created temp files. A subsystem must be supplied through preflightInit or init before
 * anything resolves the default working directory. When a process is created, the environment is
 * built first (current variables merged with ${...}-expanded step variables), and then the command
 * is wrapped with the run-as-user and background helpers when needed. After the run, postProcess
 * checks the regex and exit-status criteria, and cleanUp snapshots the output into an
 * ExecNativeOutput, reports completion and closes temp files.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.command.NativePlatformIntegration;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.command.impl.ExecNativeDescriptor;
import com.ellebex.rolloutexpress.executor.PlanExecutorMessages;
import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecNativeStep;
import com.ellebex.util.Util;
import com.ellebex.util.file.CopyUtil;
import com.ellebex.util.iowrappers.TempFile;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.PlatformUtil;
import com.ellebex.util.platform.posix.Environ;
import com.ellebex.util.platform.windows.WindowsServices;
import com.ellebex.util.platform.windows.WindowsServicesException;
import com.ellebex.util.regex.RegEx;
import com.ellebex.util.regex.RegExSyntaxException;
import com.ellebex.util.unicode.CachedMultibyteOutputStreamFilter;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

/**
 * A description of a native command to execute.
 */
public class
ExecNativeStepDescriptor
  extends ExecNativeDescriptor
  implements PlanExecutorMessages, OutputGeneratorStep
{
  //---------------------------------HELPER CLASSES-------------------------------------

  private static class
  ByteStreamCreator implements InputStreamCreator
  {
    /**
     * Supplies stdin from a fixed byte array; every getStream call returns a new stream positioned
     * at the first byte, and the execution directory is ignored.
     */
    ByteStreamCreator(byte[] inBytes)
    {
      mBytes = inBytes;
    }

    /**
     * Holds the whole input in memory, either the step's inline input text or an empty array.
     */
    private byte[] mBytes;

    public InputStream getStream(File executionDir)
      throws IOException
    {
      return new ByteArrayInputStream(mBytes);
    }

    /**
     * No-argument constructor that leaves mBytes unset; the type is serializable through
     * InputStreamCreator, which extends RPCSerializable.
     */
    private ByteStreamCreator() { }
  }

  /**
   * Should never be directly accessed.
   */
  private static class
  FileInputStreamCreator implements InputStreamCreator, RPCSerializable
  {
    /**
     * Keeps only the file name, so a relative name is resolved against whatever execution
     * directory is passed in at the moment the stream is opened.
     */
    FileInputStreamCreator(String fileName)
    {
      mFileName = fileName;
    }

    private String mFileName;

    public InputStream getStream(File executionDir)
    throws IOException
    {
      // Opening fails with an IOException when the resolved file does not exist or cannot be read,
      // and getInput turns that into a CommandExecutionErrorException.
      return new FileInputStream(getFile(executionDir));
    }

    /**
     * Also used by getFileForReadPermCheck, so the permission check and the real open resolve to
     * the same path.
     */
    public File getFile(File executionDir)
    {
      return resolveFileIntoWorkingDir(mFileName, executionDir);
    }

    /**
     * Private constructor needed for serialization.
     */
    private FileInputStreamCreator() {}
  }

  /**
   * Should never be directly accessed.
   */
  private abstract static class
  AbstractFileOutputStreamHandler implements OutputStreamHandler
  {
    /**
     * Every operation goes through getFile, so a subclass only decides which file backs the
     * stream; FileOutputStream truncates an existing file when it opens it.
     */
    public OutputStream getOutputStream(File executionDir)
    throws IOException
    {
      return new FileOutputStream(getFile(executionDir));
    }

    public InputStream getInputStream(File executionDir)  throws IOException
    {
      return new FileInputStream(getFile(executionDir));
    }

    public long length(File executionDir)
      throws IOException
    {
      // File.length returns 0 for a file that does not exist, so snapshotStreams treats a
      // never-written file the same as an empty one.
      return getFile(executionDir).length();
    }

    abstract public File getFile(File executionDir)
      throws IOException;
  }

  /**
   * Should never be directly accessed.
   */
  private static class
  FileOutputStreamHandler extends AbstractFileOutputStreamHandler
  {
    /**
     * Writes to a file the step names; a relative name resolves against the execution directory
     * each time getFile is called.
     */
    FileOutputStreamHandler(String name)
    {
      mFileName = name;
    }

    private String mFileName;

    public File getFile(File executionDir)
    {
      return resolveFileIntoWorkingDir(mFileName, executionDir);
    }

    /** for deserialization */
    private FileOutputStreamHandler() { }
  }

  /**
   * Discards output, only counting the bytes written.  Should
   * never be directly accessed.
   */
  private static class
  NullOutputStreamHandler implements OutputStreamHandler, RPCSerializable
  {
    /**
     * Bytes written so far; the count is never reset, so several streams from the same handler add
     * into one total.
     */
    private long mNumBytes;

    public OutputStream getOutputStream(File executionDir)
    throws IOException
    {
      // Each write only adds to the count and drops the data, so nothing of the output can be read
      // back later.
      return new OutputStream()
      {
        public void write(byte[] b)
        {
          mNumBytes += b.length;
        }

        public void write(byte[] b, int off, int len)
        {
          mNumBytes += len;
        }

        public void write(int b)
        {
          mNumBytes++;
        }
      };
    }

    public InputStream getInputStream(File executionDir)
    throws IOException
    {
      // Reading back always gives an empty stream; the init methods choose this handler only when
      // the step has no regex to match against that stream.
      return new ByteArrayInputStream(new byte[0]);      
    }

    public long length(File executionDir)
    {
      // A count above zero lets snapshotStreams report output as present even though none was
      // kept.
      return mNumBytes;
    }
  }

  //-------------------------------PUBLIC INTERFACE---------------------------

  private ExecNativeStepDescriptor() { }

  /**
   * Creates an <code>ExecNativeStepDescriptor</code> for the given
   * step, using the given default timeout which is in seconds.
   */
  public
  ExecNativeStepDescriptor(ExecNativeStep step,
                           long defaultTimeout,
                           String inUserToRunAs)
  {
    // Passes 0 as the snapshot size, which turns off the in-memory snapshot and lets unused output
    // be discarded.
    this(step, defaultTimeout, inUserToRunAs, 0);
  }

  /**
   * Creates an <code>ExecNativeStepDescriptor</code> for the given
   * step, using the given default timeout which is in seconds.
   *
   * @param inMaxOutputSnapshotBytes The approximate maximum amount of stdout and
   * stderr to retain in memory.  The actual amount retained may be longer by a
   * few characters.
   */
  public
  ExecNativeStepDescriptor(ExecNativeStep step,
                           long defaultTimeout,
                           String inUserToRunAs,
                           int inMaxOutputSnapshotBytes)
  {
    // Starts with the default timeout; the step's own timeout replaces it unless the step holds
    // Long.MIN_VALUE, which stands for no timeout set.
    super(defaultTimeout);

    // mStep and mMaxOutputSnapshotBytes must be set before the init methods below run, because
    // those methods read both fields (getBackground reads mStep).
    mStep = step;
    mDir = step.getDir();
    mUserToRunAs = inUserToRunAs;
    mMaxOutputSnapshotBytes = inMaxOutputSnapshotBytes;

    if (step.getTimeout() != Long.MIN_VALUE)
    {
      setTimeoutSecs(step.getTimeout());
    }

    // The three handlers are fixed here for the life of the descriptor; getOutput, getError and
    // getInput open streams through them later.
    mOutputFile = initOutputFile();
    mErrorFile = initErrorFile();
    mInput     = initInputFile();

    // Exec form: for example exec "ls" with args ["-l", "/tmp"] gives ["ls", "-l", "/tmp"]; an
    // empty or null args array gives ["ls"].
    if (step.getExec() != null)
    {
      // The following handles the exec-args descriptor:
      if (step.getArgs() != null && step.getArgs().length != 0)
      {
        mCmdArray = new String[step.getArgs().length+1];
        mCmdArray[0] = step.getExec();
        System.arraycopy(step.getArgs(), 0, mCmdArray, 1, step.getArgs().length);
      }
      else
      {
        mCmdArray = new String[] { step.getExec() };
      }
    }
    else
    {
      // The following handles the shell-command descriptor:
      String[] shellCmd = Util.parseCommandLine(step.getShell());
      // Shell form: the shell string is split into words and the whole command is appended as one
      // final argument; if the shell parses to ["/bin/sh", "-c"] and the command is "echo hi", the
      // array is ["/bin/sh", "-c", "echo hi"].
      mCmdArray = new String[shellCmd.length+1];
      System.arraycopy(shellCmd, 0, mCmdArray, 0, shellCmd.length);
      mCmdArray[mCmdArray.length-1] = step.getCommand();
    }
  }

  /**
   * An input file takes precedence over inline text; a background step always gets empty stdin
   * here, because getCmdArray hands its input file or text to the background helper instead.
   */
  private InputStreamCreator initInputFile()
  {
    if (!getBackground())
    {
      if (mStep.getInputFile() != null)
      {
        return new FileInputStreamCreator(mStep.getInputFile());
      }
      else if (mStep.getInputText() != null)
      {
        // getBytes encodes with the platform default charset.
        return new ByteStreamCreator(mStep.getInputText().getBytes());
      }
    }

    // Default: this will be an empty input.
    return new ByteStreamCreator(new byte[0]);
  }

  /**
   * Order of choice: a named error file first; then a discarding counter when there is no error
   * regex to check and snapshots are off (limit below 1); otherwise a temp file, which is also
   * what a background step always gets.
   */
  private OutputStreamHandler initErrorFile()
  {
    if (!getBackground())
    {
      if (mStep.getErrorFile() != null)
      {
        return new FileOutputStreamHandler(mStep.getErrorFile());
      }
      else if (mStep.getErrorMatches() == null && mMaxOutputSnapshotBytes < 1)
      {
        return new NullOutputStreamHandler();
      }
    }
    return createTempFile();
  }

  /**
   * Same choice for stdout: a named output file, else a discarding counter when there is no output
   * regex and no snapshot, else a temp file, and always a temp file for a background step.
   */
  private OutputStreamHandler initOutputFile()
  {
    if (!getBackground())
    {
      if (mStep.getOutputFile() != null)
      {
        return new FileOutputStreamHandler(mStep.getOutputFile());
      }
      else if (mStep.getOutputMatches() == null && mMaxOutputSnapshotBytes < 1)
      {
        return new NullOutputStreamHandler();
      }
    }
    return createTempFile();
  }

  /**
   * Stores the subsystem without reporting the step as started (init does both), so that
   * permission checks can resolve the default working directory ahead of the run.
   */
  public void preflightInit(NativePlatformIntegration inSubsystem)
  {
    mSubsystem = inSubsystem;
  }

  /**
   * Returns the stdin file to check for read access, or null when stdin comes from inline text or
   * is empty. A background step's mInput is always empty bytes, so its input file is taken from
   * the step directly.
   */
  public File getFileForReadPermCheck()
    throws ConfigurationException
  {
    if (getBackground() && mStep.getInputFile() != null)
    {
      return resolveFileIntoWorkingDir(mStep.getInputFile(), getExecutionDir());
    }
    else if (mInput instanceof FileInputStreamCreator)
    {
      return ((FileInputStreamCreator)mInput).getFile(getExecutionDir());
    }
    else
    {
      return null;
    }
  }

  /**
   * Lists the files the command will write: for a background step the step's output and error file
   * names, otherwise only handlers backed by user-named files; discarding counters and temp files
   * are left out.
   */
  public File[] getFilesForWritePermCheck()
    throws ConfigurationException
  {
    Vector files = new Vector();
    File dir = getExecutionDir();

    if (getBackground())
    {
      files.add(resolveFileIntoWorkingDir(mStep.getOutputFile(), getExecutionDir()));
      files.add(resolveFileIntoWorkingDir(mStep.getErrorFile(), getExecutionDir()));
    }
    else 
    {
      if (mOutputFile instanceof FileOutputStreamHandler)
      {
        files.add(((FileOutputStreamHandler)mOutputFile).getFile(dir));
      }
      if (mErrorFile instanceof FileOutputStreamHandler)
      {
        files.add(((FileOutputStreamHandler)mErrorFile).getFile(dir));
      }
    }

    return (File[])files.toArray(new File[files.size()]);
  }


  /**
   * The first element is the program for the exec form or the first shell word for the shell form.
   */
  public String getCommandNameForPermCheck()
  {
    return mCmdArray[0];
  }

  /**
   * An explicit override set through setCommandStringForErrMsg wins; otherwise the base command
   * words are joined with single spaces, and an empty string is used when there is no array.
   */
  public String getCommandStringForErrMsg()
  {
    if (mCmdStringForErrMsg != null)
    {
      return mCmdStringForErrMsg;
    }

    return (mCmdArray != null)
      ? Util.getStringFromArray(mCmdArray, " ")
      : "";
  }

  void setCommandStringForErrMsg(String inCmdString)
  {
    mCmdStringForErrMsg = inCmdString;
  }

  /**
   * Uses the step's directory when one is set; otherwise it asks the subsystem for the configured
   * working directory, which throws IllegalStateException if neither preflightInit nor init has
   * run.
   */
  public File getExecutionDir()
    throws ConfigurationException
  {
    return new File(mDir == null
                    ? getSubsystem().getConfigWorkingDirOnAgent()
                    : mDir);
  }

  public String getUserToRunAs()
  {
    return mUserToRunAs;
  }

  /**
   * If the given file name is not absolute, resolve it against the given working directory.
   */
  private static File
  resolveFileIntoWorkingDir(String fileName, File workingDir)
  {
    // For example "out.txt" with working directory /work gives /work/out.txt, while "/var/log/x"
    // is returned unchanged.
    File file = new File(fileName);

    if (file.isAbsolute())
    {
      return file;
    }
    else
    {
      return new File(workingDir, fileName);
    }
  }


  //---------------------------------RUN-SPECIFIC METHODS-----------------------

  protected void
  timedOut(CommandExecutionErrorException timeoutError)
  {
    // Records the timeout in the same slot that postProcess uses, so cleanUp attaches it to the
    // result as the step failure.
    mFailedStep = timeoutError;
  }

  /**
   * Catches the criteria failure instead of letting it propagate, so the run can finish; cleanUp
   * then puts the stored error into the result.
   */
  protected void
  postProcess()
    throws CommandExecutionErrorException
  {
    try
    {
      checkSuccessCriteria();
    }
    catch (CommandExecutionErrorException ceee)
    {
      // Store the failed step but allow inheriting method to finish it's work.
      mFailedStep = ceee;
    }
  }

  /**
   * Checks in a fixed order (output regex, error regex, exit status) and throws on the first one
   * that fails; the ignore flag skips all of them. The Double argument in each message is 1 for a
   * normal check and 0 for an inverted one.
   */
  protected final void
  checkSuccessCriteria()
    throws CommandExecutionErrorException
  {
    try
    {
      if (Logger.isDebugEnabled(this))
      {
        Logger.debug("i:"+getInverseCriteria()+":o:"+getOutputMatches()+":e:"+getErrorMatches()+":s:"+getExpectedStatus(),
                     this);
      }

      if (getIgnoreCriteria())
      {
        return;
      }

      if (getOutputMatches() != null)
      {
        // XOR with the inverse flag flips the test: with inverse false the check passes only if
        // the regex matches, and with inverse true a match gives true ^ true = false, so the step
        // fails.
        if (!(getInverseCriteria() ^ matchStream(mOutputFile.getInputStream(getExecutionDir()),
                                                 getOutputMatches())))
        {
          throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_OUTPUT_COND_FAILED",
                                                                  new Object[] { getOutputMatches(),
                                                                                 new Double(getInverseCriteria() ? 0 : 1),
                                                                                 getCommandStringForErrMsg() }));
        }
      }

      if (getErrorMatches() != null)
      {
        // Reads stderr back through the error handler, which is a temp file or the named error
        // file whenever an error regex is set.
        if (!(getInverseCriteria() ^ matchStream(mErrorFile.getInputStream(getExecutionDir()),
                                                 getErrorMatches())))
        {
          throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_ERROR_COND_FAILED",
                                                                  new Object[] { getErrorMatches(),
                                                                                 new Double(getInverseCriteria() ? 0 : 1),
                                                                                 getCommandStringForErrMsg() }));
        }
      }

      // Long.MAX_VALUE from the step means no expected exit status, so the status check is
      // skipped.
      if (getExpectedStatus() != java.lang.Long.MAX_VALUE)
      {
        if (Logger.isDebugEnabled(this))
        {
          Logger.debug("Exit status:"+getExitStatus(),
                       this);
        }

        // == binds tighter than ^, so this is inverse ^ (status == expected); for example expected
        // 0 and actual 1 fails with inverse false (false ^ false) and passes with inverse true.
        if (!(getInverseCriteria() ^ getExitStatus() == getExpectedStatus()))
        {
          throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_EXIT_COND_FAILED",
                                                                  new Object[] { String.valueOf(getExitStatus()),
                                                                                 String.valueOf(getExpectedStatus()),
                                                                                 new Double(getInverseCriteria() ? 0 : 1),
                                                                                 getCommandStringForErrMsg() }));
        }
      }
    }
    catch (IOException ioe)
    {
      // Failures to read the captured output or to resolve the working directory are reported as
      // an evaluation error; a bad pattern gets its own message below.
      throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_COND_EVAL_ERROR",
                                                              getCommandStringForErrMsg()),
                                               ioe);
    }
    catch (RegExSyntaxException rse)
    {
      throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_RE_MATCH_FAILURE",
                                                              getCommandStringForErrMsg()),
                                               rse);
    }
    catch (ConfigurationException ce)
    {
      throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_COND_EVAL_ERROR",
                                                              getCommandStringForErrMsg()),
                                               ce);
    }
  }

  /** should re-use outputhandler input stream method... */
  private static boolean
  matchStream(InputStream is, String pattern)
    throws RegExSyntaxException, IOException
  {
    try
    {
      // The pattern is compiled on every call, so a syntax error shows up only when the criteria
      // are checked, after the command has run.
      RegEx regex = new RegEx(pattern);
      return regex.match(is);
    }
    finally
    {
      try
      {
        // The stream is closed on both success and failure, and a failed close is ignored so it
        // cannot hide the match result.
        is.close();
      }
      catch (IOException ioe)
      {
      }
    }
  }

  protected Process
  createProcess()
    throws CommandExecutionErrorException
  {
    try
    {
      if (Logger.isDebugEnabled(this))
      {
        Logger.debug("Starting:"+getCommandStringForErrMsg(),
                     this);
      }

      // File(dir, ".") checks that the directory exists before the exec; otherwise a missing
      // directory would surface as a generic exec IOException.
      File dir = getExecutionDir();
      File tmp = new File(dir,".");
      if (!tmp.exists())
      {
        throw new CommandExecutionErrorException(new ROXMessage(
          "pe.ENATIVE_WDIR_NOT_FOUND", dir.toString(), getCommandStringForErrMsg()));
      }

      // The environment must be built before the command line, because getEnvVars sets the
      // substitute library path that getCmdArray reads.
      String[] envVars = getEnvVars();
      String[] cmdArray = getCmdArray(dir);

      if (Logger.isDebugEnabled(this))
      {
        Logger.debug("Executing:"+Util.getStringFromArray(cmdArray," "),this);
      }

      // Passing an environment array gives the child exactly these variables, which is why
      // getEnvVars starts from a copy of the current environment.
      return Runtime.getRuntime().exec(cmdArray,
                                       envVars,
                                       dir);
    }
    catch (IOException ioe)
    {
      // Exec failures, a missing working-directory setting and errors reading the Windows
      // environment all map to the same exec-process message.
      throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_EXEC_PROCESS",
                                                              getCommandStringForErrMsg()),
                                               ioe);
    }
    catch (ConfigurationException ce)
    {
      throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_EXEC_PROCESS",
                                                              getCommandStringForErrMsg()),
                                               ce);
    }
    catch (WindowsServicesException wse)
    {
      throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_EXEC_PROCESS",
                                                              getCommandStringForErrMsg()),
                                               wse);
    }
  }

  protected OutputStream
  getOutput()
    throws CommandExecutionErrorException
  {
    try
    {
      // Wraps the handler's stream in a caching filter limited to the snapshot size and keeps the
      // wrapper, so snapshotStreams can flush it and read the cached text; each call opens a new
      // stream and replaces the field.
      return mOutputStream =
        (new CachedMultibyteOutputStreamFilter(mOutputFile.getOutputStream(getExecutionDir()),
                                               getMaxOutputSnapshotBytes()
                                              ));
    }
    catch (IOException ioe)
    {
      throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_ERR_OUTPUT",
                                                              getCommandStringForErrMsg()),
                                               ioe);

    }
    catch (ConfigurationException ce)
    {
      throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_ERR_OUTPUT",
                                                              getCommandStringForErrMsg()),
                                               ce);
    }
  }

  protected InputStream
  getInput()
    throws CommandExecutionErrorException
  {
    try
    {
      // Opens a new stdin stream on each call, from the named file or a fresh byte stream.
      return mInput.getStream(getExecutionDir());
    }
    catch (IOException ioe)
    {
      throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_ERR_INPUT",
                                                              getCommandStringForErrMsg()),
                                               ioe);
    }
    catch (ConfigurationException ce)
    {
      throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_ERR_INPUT",
                                                              getCommandStringForErrMsg()),
                                               ce);
    }
  }

  protected OutputStream
  getError()
    throws CommandExecutionErrorException
  {
    try
    {
      // Same as getOutput for stderr; the wrapper is kept in mErrorStream for the snapshot.
      return mErrorStream =
        (new CachedMultibyteOutputStreamFilter(mErrorFile.getOutputStream(getExecutionDir()),
                                               getMaxOutputSnapshotBytes()
                                              ));
    }
    catch (IOException ioe)
    {
      throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_ERR_ERROR",
                                                              getCommandStringForErrMsg()),
                                               ioe);

    }
    catch (ConfigurationException ce)
    {
      throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_ERR_ERROR",
                                                              getCommandStringForErrMsg()),
                                               ce);
    }
  }

  /**
   * Identifiers are set after construction and copied into the ExecNativeOutput built by
   * snapshotStreams.
   */
  void setTaskID(TaskID inTaskID)
  {
    mTaskID = inTaskID;
  }

  public TaskID getTaskID()
  {
    return mTaskID;
  }

  void setStepID(StepID inStepID)
  {
    mStepID = inStepID;
  }

  void setTargetID(TargetID inTargetID)
  {
    mTargetID = inTargetID;
  }

  public StepID getStepID()
  {
    return mStepID;
  }

  public int getMaxOutputSnapshotBytes()
  {
    return mMaxOutputSnapshotBytes;
  }

  /**
   * Reading and replacing mDir changes the directory that getExecutionDir and every later file
   * resolution use.
   */
  protected String getWorkingDir()
  {
    return mDir;
  }

  protected void setWorkingDir(String inDir)
  {
    mDir = inDir;
  }

  /**
   * These getters read the step live, so the criteria always follow the step object's current
   * values.
   */
  private Hashtable getEnv()
  {
    return mStep.getEnv();
  }

  private String getOutputMatches()
  {
    return mStep.getOutputMatches();
  }

  private String getErrorMatches()
  {
    return mStep.getErrorMatches();
  }

  private long getExpectedStatus()
  {
    return mStep.getStatus();
  }

  private boolean getInverseCriteria()
  {
    return mStep.getInverse();
  }

  private boolean getIgnoreCriteria()
  {
    return mStep.getIgnore();
  }

  public boolean getBackground()
  {
    return mStep.getBackground();
  }

  /**
   * A null value means the subsystem's configured working directory is used.
   */
  private String   mDir;

  /**
   * A value below 1 disables text snapshots and lets stdout or stderr be discarded when no regex
   * needs them.
   */
  private int mMaxOutputSnapshotBytes = 0;

  private OutputStreamHandler mOutputFile;
  private OutputStreamHandler mErrorFile;
  private InputStreamCreator  mInput;

  /**
   * The base command before any run-as-user or background wrapping; getCmdArray builds the wrapped
   * form on each call.
   */
  private String[] mCmdArray;
  private String   mUserToRunAs;
  /**
   * Set by setCommandStringForErrMsg to replace the joined command words in messages.
   */
  private String   mCmdStringForErrMsg;

  private TaskID mTaskID;
  private TargetID mTargetID;
  private StepID mStepID;

  /**
   * Run-time state, transient so it is not serialized: the last failure recorded by timedOut or
   * postProcess, and the result built by cleanUp.
   */
  private transient CommandExecutionErrorException mFailedStep = null;
  private transient ExecNativeOutput mResult = null;
  /**
   * Must be set again by preflightInit or init after deserialization before getSubsystem can be
   * used.
   */
  private transient NativePlatformIntegration mSubsystem;

  /**
   * Returns the base array when there is no other user and the step is not in the background.
   * Otherwise it wraps it by pushing items onto the front, so the final order is the reverse of
   * the addFirst calls.
   */
  private String[]
  getCmdArray(File executionDir)
    throws CommandExecutionErrorException
  {
    if (getUserToRunAs() == null && !getBackground())
    {
      return mCmdArray;
    }

    LinkedList cmdLine = new LinkedList();
    // "-c" goes directly in front of the base command words.
    cmdLine.add("-c");
    for (int i=0; i<mCmdArray.length; i++)
    {
      cmdLine.add(mCmdArray[i]);
    }

    //
    // When running as a different user or in the background on Linux,
    // the step's library path is not put into the environment array
    // (see getEnvVars); it is passed here with -l instead.
    //

    if (getSubstituteLibraryPath() != null)
    {
      // Pushing the path and then "-l" yields "-l", path ahead of "-c".
      cmdLine.addFirst(getSubstituteLibraryPath());
      cmdLine.addFirst("-l");
    }

    if (getUserToRunAs() != null)
    {
      try
      {
        // For user bob with library path /opt/lib this yields [execUserPath, "bob", "-l",
        // "/opt/lib", "-c", cmd...].
        cmdLine.addFirst(getUserToRunAs());
        cmdLine.addFirst(getSubsystem().getConfigExecUserPathOnAgent());
      }
      catch (ConfigurationException ce)
      {
        throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_EXEC_USER_NOT_FOUND",
                                                                getCommandStringForErrMsg()),
                                                 ce);
      }
    }

    if (getBackground())
    {
      try
      {
        if (getUserToRunAs() != null)
        {
          // In background mode with another user, a second "-c" separates the background helper's
          // options from the run-as helper's command line.
          cmdLine.addFirst("-c");
        }

        // The output and error files are checked before they are handed to the helper, since this
        // process does not open them itself.
        File errorFile = resolveFileIntoWorkingDir(mStep.getErrorFile(), executionDir);
        if (!canWriteOrCreate(errorFile))
        {
          throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_ERR_ERROR",
                                                                  getCommandStringForErrMsg()));
        }

        cmdLine.addFirst(errorFile.getAbsolutePath());
        cmdLine.addFirst("-e");

        File outputFile = resolveFileIntoWorkingDir(mStep.getOutputFile(), executionDir);
        if (!canWriteOrCreate(outputFile))
        {
          throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_ERR_OUTPUT",
                                                                  getCommandStringForErrMsg()));
        }

        // The final layout is [bkgPath, "-i" or "-t" input, "-o" out, "-e" err, "-c", ...], with
        // absolute paths so the working directory does not matter.
        cmdLine.addFirst(outputFile.getAbsolutePath());
        cmdLine.addFirst("-o");

        if (mStep.getInputFile() != null)
        {
          File inputFile = resolveFileIntoWorkingDir(mStep.getInputFile(), executionDir);
          if (!inputFile.canRead())
          {
            throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_ERR_INPUT",
                                                                    getCommandStringForErrMsg()));
          }

          cmdLine.addFirst(inputFile.getAbsolutePath());
          cmdLine.addFirst("-i");
        }
        else if (mStep.getInputText() != null)
        {
          // Inline input text is written to a new temp file in the default temp directory, and its
          // path is passed with "-t".
          File tempFile = File.createTempFile("CR_", "enative");
          CopyUtil.writeText(mStep.getInputText().toCharArray(), tempFile.getAbsolutePath());
          cmdLine.addFirst(tempFile.getAbsolutePath());
          cmdLine.addFirst("-t");
        }

        cmdLine.addFirst(getSubsystem().getConfigExecBkgPathOnAgent());
      }
      catch (IOException e)
      {
        // An IOException here comes from writing the inline input file, and a
        // ConfigurationException from a missing background or run-as helper path.
        throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_EXEC_BKG_WRITE_INPUT",
                                                                getCommandStringForErrMsg()),
                                                 e);
      }
      catch (ConfigurationException e)
      {
        throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_EXEC_BKG_NOT_FOUND",
                                                                getCommandStringForErrMsg()),
                                                 e);
      }
    }

    return (String[]) cmdLine.toArray(new String[cmdLine.size()]);
  }

  /**
   * True for an existing writable file, or for a missing file whose parent directory is writable;
   * a missing file with no parent directory gives false.
   */
  private boolean canWriteOrCreate(File file)
  {
    if (file.exists())
    {
      if (file.canWrite())
      {
        return true;
      }
    }
    else
    {
      if (file.getParentFile() != null)
      {
        if (file.getParentFile().canWrite())
        {
          return true;
        }
      }
    }

    return false;
  }

  //returns environment vars
  private String[]
  getEnvVars()
    throws CommandExecutionErrorException,
           WindowsServicesException
  {
    // Copies the current environment and lays the step's variables over the copy, each expanded
    // against the unmodified original. For example PATH=/usr/bin with step value ${PATH}:/opt/bin
    // gives /usr/bin:/opt/bin, and one step variable cannot refer to another step variable.
    Hashtable envTable;
    try
    {
      envTable = getCurrentEnvVars();
    }
    catch (InterruptedException ie)
    {
      throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_ERR_GET_ENV",
                                                              getCommandStringForErrMsg()),
                                               ie);
    }

    // Cloning keeps envTable unchanged, so an expansion never sees values the step has already
    // replaced.
    Hashtable newEnvTable = (Hashtable) (envTable.clone());
    Hashtable stepEnv = getEnv();
    if ((stepEnv != null) && (! stepEnv.isEmpty()))
    {
      Iterator entries = getEnv().entrySet().iterator();
      while (entries.hasNext())
      {
        Map.Entry entry = (Map.Entry) entries.next();

        // 
        // See getCmdArray for how this value is passed on

        if (PlatformUtil.isLinux() &&
            entry.getKey().equals(PlatformUtil.getPlatformLibraryPathIndentifier()) &&
            (getUserToRunAs() != null || getBackground()))
        {
          // On Linux the library path variable for a run-as-user or background step is kept out of
          // the environment and passed to the helper with -l.
          setSubstituteLibraryPath(expandEnvVar((String)entry.getValue(), 
                                                envTable));
        }
        else
        {
          newEnvTable.put(entry.getKey(), 
                          expandEnvVar((String)entry.getValue(), 
                                       envTable));
        }
      }
    }

    // Flattens the table into name=value strings; the order follows Hashtable iteration and
    // carries no meaning.
    String[] returnValue = new String[newEnvTable.size()];
    Iterator iter = newEnvTable.entrySet().iterator();
    StringBuffer buffer = new StringBuffer();
    int i = 0;
    while (iter.hasNext())
    {
      Map.Entry entry = (Map.Entry) iter.next();
      buffer.setLength(0);
      buffer.append(entry.getKey().toString()).append("=").append(entry.getValue().toString());
      returnValue[i++] = buffer.toString();
    }

    return returnValue;
  }

  /**
   * Searches the given value for variable references in the form of
   * ${name}, which are replaced with the value in the given env table
   * for a variable whose name is 'name'.  ${{name} is an escape and
   * yields the literal text ${name}.
   */
  public static String
  expandEnvVar(String value, Hashtable envTable)
  {
    // For example "a${X}b" with X=1 gives "a1b"; an unknown or blank name is removed ("${Y}" gives
    // ""); a name is trimmed ("${ X }" looks up X); and text after a "${" with no closing "}" is
    // copied as it is.
    char CALL_SIGN = '$';
    String ID_LEFT_DELIM = (CALL_SIGN + "{");
    String ID_RIGHT_DELIM = "}";

    StringBuffer buffer = new StringBuffer();
    int start = 0;
    int lastEndIndex = 0;
    int end = 0;
    while (start <  value.length())
    {
      start = value.indexOf(ID_LEFT_DELIM, start);
      if (start < 0)
      {
        break;
      }

      // For "${{X}" the text up to "${" is copied, the second brace is skipped and the scan
      // continues, so the output is "${X}".
      if (start+2 < value.length() && value.charAt(start+2) == '{')
      {
        start += 2;
        // Escaped reference: drop the extra brace
        buffer.append(value.substring(lastEndIndex, start));
        lastEndIndex = start +1;
        continue;
      }

      end = value.indexOf(ID_RIGHT_DELIM, start);
      if (end < 0)
      {
        break;
      }

      String varName = value.substring(start+2, end);

      String varValue;
      // A blank name is never looked up, so "${ }" expands to nothing.
      if (varName.trim().length() > 0)
      {
        varValue = (String)envTable.get(varName.trim());
      }
      else
      {
        varValue = null;
      }

      buffer.append(value.substring(lastEndIndex, start));
      lastEndIndex = end +1;
      // A substituted value is appended as it is and is not scanned again for further references.
      if (varValue != null)
      {
        buffer.append(varValue);
      }

      // The next search starts just past the "}" just handled.
      start = lastEndIndex;
    }

    // Copies everything after the last handled reference, or the whole value when there was none.
    buffer.append(value.substring(lastEndIndex, value.length()));
    return buffer.toString();
  }

  /**
   * returns the current environment variables as a hashtable.
   */
  private static Hashtable
  getCurrentEnvVars()
    throws InterruptedException,
           WindowsServicesException
  {
    // Reads the raw variable list from the POSIX environment or from the Windows services layer,
    // depending on the platform.
    String[] vars;
    if (PlatformUtil.isPOSIX())
    {
      vars = Environ.getEnviron();
    }
    else
    {
      vars = WindowsServices.getInstance().getEnvironInfo();
    }

    Hashtable varTable = new Hashtable();
    int i,k;
    for(i=0; i<vars.length; i++)
    {
      // Splits at the first '=', so "A=b=c" stores A as "b=c"; entries with no '=' or with an
      // empty name (k <= 0) are skipped.
      k = vars[i].indexOf('=');
      if(k>0)
      {
        varTable.put(vars[i].substring(0,k),
                     vars[i].substring(k+1));
      }
    }

    return varTable;
  }

  /**
   * Registers this step as started with the subsystem's step manager
   * and checks that the execution directory is absolute.
   *
   * @param inSubsystem The platform-specific subsystem the step runs in.
   */
  protected void
  init(NativePlatformIntegration inSubsystem) throws CommandExecutionErrorException
  {
    // The step is reported as started before the directory check, so the step manager sees it even
    // when init then throws.
    mSubsystem = inSubsystem;
    mSubsystem.getOGStepManager().stepStarted(this);

    try
    {
      // FIXME...may want to go back to a refined message
      File dir = getExecutionDir();
      // A relative working directory is rejected here before any process is created.
      if (!dir.isAbsolute())
      {
        throw new CommandExecutionErrorException(new ROXMessage(
          "cmd.ENATIVE_WDIR_NOT_ABSOLUTE", dir.toString(), getCommandStringForErrMsg()));
      }
    }
    catch (ConfigurationException e)
    {
      throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_EXEC_PROCESS",
                                                              getCommandStringForErrMsg()),
                                               e);
    }
  }

  private NativePlatformIntegration
  getSubsystem()
  {
    // Guards against use before preflightInit or init has supplied the subsystem.
    if (mSubsystem == null)
    {
      throw new IllegalStateException();
    }

    return mSubsystem;
  }

  protected void
  cleanUp()
    throws CommandExecutionErrorException
  {
    try
    {
      // The snapshot is taken before the temp files are closed, because closing drops the temp
      // file that holds the output.
      mResult = snapshotStreams();
      mResult.setStepFailed(mFailedStep);

      // FIXME...below can leave resources, but should be ok.
    }
    finally
    {
      // Runs even if the snapshot throws, in which case mResult is not set; closing a temp handler
      // whose file was never created fails inside closeTempFile and is ignored there.
      mSubsystem.getOGStepManager().stepCompleted(this);

      Enumeration e = mTempFileCreators.elements();
      while (e.hasMoreElements())
      {
        ((TempOutputStreamHandler)e.nextElement()).closeTempFile();
      }
    }
  }

  public ExecNativeOutput
  snapshotStreams()
    throws CommandExecutionErrorException
  {
    // Uses the snapshot limit from construction.
    return snapshotStreams(getMaxOutputSnapshotBytes());
  }

  /**
   * Flushes both caching filters, ignoring errors, then builds the result. With a positive limit
   * the cached text is used, and a placeholder message plus an empty flag replace missing text.
   * Otherwise both texts are the suppressed message, and a handler length of 0 marks the stream
   * empty.
   */
  ExecNativeOutput
  snapshotStreams(int maxLength)
    throws CommandExecutionErrorException
  {
    if (mOutputStream != null)
    {
      try
      {
        mOutputStream.flush();
      }
      catch (IOException ioe)
      {
      }
    }

    if (mErrorStream != null)
    {
      try
      {
        mErrorStream.flush();
      }
      catch (IOException ioe)
      {
      }
    }    

    try
    {
      String outputStream = null;
      String errorStream = null;
      int outCharsTruncated = 0;
      int errCharsTruncated = 0;
      boolean outputEmpty = false;
      boolean errorEmpty = false;

      // mOutputStream and mErrorStream stay null if getOutput or getError never ran, so that
      // stream is reported as empty.
      if (maxLength > 0)
      {
        if (null != mOutputStream)
        {
          outputStream = ((CachedMultibyteOutputStreamFilter)mOutputStream).toString();
          outCharsTruncated = ((CachedMultibyteOutputStreamFilter)mOutputStream).getCharsTruncated();
        }
        if (null != mErrorStream)
        {
          errorStream = ((CachedMultibyteOutputStreamFilter)mErrorStream).toString();
          errCharsTruncated = ((CachedMultibyteOutputStreamFilter)mErrorStream).getCharsTruncated();
        }
        if ((outputStream == null) || (outputStream.length() == 0))
        {
          outputEmpty = true;
          outputStream = (new ROXMessage("pe.ENATIVE_NO_STDOUT")).getMessageString();
        }
        if ((errorStream == null) || (errorStream.length() == 0))
        {
          errorEmpty = true;
          errorStream = (new ROXMessage("pe.ENATIVE_NO_STDERR")).getMessageString();
        }
      }
      else
      {
        outputStream = (new ROXMessage("pe.ENATIVE_OUTPUT_SUPPRESSED")).getMessageString();
        errorStream = outputStream;

        // If the output and/or error is 0 bytes,
        // treat them as empty.
        //
        if (mOutputFile instanceof OutputStreamHandler)
        {
          // For example with snapshots off, a discarding counter that saw 42 bytes keeps the
          // suppressed message with outputEmpty false, while one that saw 0 bytes reports no
          // stdout.
          if (mOutputFile.length(getExecutionDir()) == 0)
          {
            outputEmpty = true;
            outputStream = (new ROXMessage("pe.ENATIVE_NO_STDOUT")).getMessageString();
          }
        }
        if (mErrorFile instanceof OutputStreamHandler)
        {
          if (mErrorFile.length(getExecutionDir()) == 0)
          {
            errorEmpty = true;
            errorStream = (new ROXMessage("pe.ENATIVE_NO_STDERR")).getMessageString();
          }
        }
      }

      // Long.MAX_VALUE as the exit status becomes null in the result.
      String exitStatus = (getExitStatus() == java.lang.Long.MAX_VALUE)
        ? null
        : String.valueOf(getExitStatus());

      ExecNativeOutput returnValue =
        (new ExecNativeOutput(mTaskID,
                              mTargetID,
                              mStepID,
                              outputStream,
                              outCharsTruncated,
                              errorStream,
                              errCharsTruncated,
                              exitStatus,
                              outputEmpty,
                              errorEmpty));

      if (Logger.isDebugEnabled(this))
      {
        Logger.debug("OutputSnapshot:"+returnValue,
                     this);
      }

      return returnValue;
    }
    catch (IOException ioe)
    {
      throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_ERR_GRAB_SNAPSHOT",
                                                              new Object[] { getCommandStringForErrMsg() }),
                                               ioe);
    }
    catch (ConfigurationException ce)
    {
      throw new CommandExecutionErrorException(new ROXMessage("pe.ENATIVE_ERR_GRAB_SNAPSHOT",
                                                              new Object[] { getCommandStringForErrMsg() }),
                                               ce);
    }
  }

  /**
   * Reads up to nBytes starting at byte offset start and decodes them with the default charset. On
   * a short file the unread tail of the buffer stays zero. Any other failure, including a negative
   * count or a missing file, returns "" when no buffer was allocated.
   */
  public static String
  grabBytesFromFile(File file, long start, int nBytes)
    throws IOException
  {
    RandomAccessFile stream = null;
    byte[] buffer = null;
    try
    {
      stream = new RandomAccessFile(file, "r");
      if (start != 0)
      {
        stream.seek(start);
      }

      buffer = new byte[nBytes];
      stream.readFully(buffer);
    }
    catch (EOFException ignore)
    {
      // The file may hold fewer bytes than requested; whatever
      // was read is still returned.
      return (buffer != null)
        ? new String(buffer)
        : "";
    }
    catch (Throwable e)
    {
    }
    finally
    {
      if (stream != null)
      {
        try
        {
          stream.close();
        }
        catch (IOException ioe)
        {
        }
      }
    }

    return (buffer != null)
      ? new String(buffer)
      : "";
  }

  public String toString()
  {
    // Uses the same command string as the error messages.
    return ("ExecNative:Cmd:"+getCommandStringForErrMsg())
      +":TaskID:"+mTaskID+":TargetID:"+mTargetID;
  }


  /**
   * Takes the execution directory at call time, so a relative input name resolves to the directory
   * current when the stream is opened.
   */
  private interface InputStreamCreator extends RPCSerializable
  {
    InputStream getStream(File executionDir)
      throws IOException;
  }


  /**
   * Supplies the stream a command's output is written to and a way
   * to read it back.
   */
  private interface OutputStreamHandler extends RPCSerializable
  {
    OutputStream getOutputStream(File executionDir)
      throws IOException;

    InputStream getInputStream(File executionDir)
      throws IOException;

    /**
     * Reports how much output exists, which snapshotStreams compares with 0 to flag an empty
     * stream.
     */
    long length(File executionDir)
      throws IOException;
  }

  /**
   * Caching filters set by getOutput and getError; snapshotStreams casts them back to read the
   * cached text.
   */
  private transient OutputStream mOutputStream = null;
  private transient OutputStream mErrorStream = null;

  private TempOutputStreamHandler
  createTempFile()
  {
    // Every temp handler is recorded so cleanUp can close its file.
    TempOutputStreamHandler creator = new TempOutputStreamHandler();
    mTempFileCreators.add(creator);
    return creator;
  }

  private static class
  TempOutputStreamHandler extends AbstractFileOutputStreamHandler
  {
    TempOutputStreamHandler()
    {
    }

    private transient TempFile mTempFile;

    /**
     * Creates the TempFile on first use and ignores execDir; synchronized so concurrent first
     * calls share one file, which is both written and read back.
     */
    public synchronized File getFile(File execDir)
      throws IOException
    {
      if (mTempFile == null)
      {
        mTempFile = new TempFile();
      }
      return mTempFile.getFile();
    }

    void closeTempFile()
    {
      try
      {
        // Closing the TempFile releases it; the field is reset afterwards so a later getFile makes
        // a new one.
        mTempFile.close();
      }
      catch (Exception e)
      {
      }
      finally
      {
        mTempFile = null;
      }
    }
  }

  /**
   * Holds every TempOutputStreamHandler made by createTempFile; cleanUp walks it to close their
   * files.
   */
  private Vector mTempFileCreators = new Vector();

  protected RPCSerializable
  getResult()
  {
    // Null until cleanUp has built the snapshot.
    return mResult;
  }

  /**
   * Set by getEnvVars and read by getCmdArray, which is why createProcess calls them in that
   * order.
   */
  private String mSubstituteLibraryPath = null;

  private String getSubstituteLibraryPath()
  {
    return mSubstituteLibraryPath;
  }

  private void setSubstituteLibraryPath(String inPath)
  {
    mSubstituteLibraryPath = inPath;
  }

  /**
   * Source of every file name, criterion, timeout and background flag this descriptor uses.
   */
  private ExecNativeStep mStep;
}
