package com.ellebex.rolloutexpress.command.commandresult;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

public class ExecNativeResult implements RPCSerializable {

    public static final int SUCCESS = 0;
    public static final int ERROR = -1;
    public static final String NO_OUTPUT_STR = "<No Output>";

    private int mExitValue;
    private String mOutput;
    private String mErrorOutput;

    /**
     * Default constructor needed for serialization
     *
     */
    public ExecNativeResult() { }

    /**
     * Constructor
     *
     * @param inExitValue   Process exit value
     * @param inStdout      Stdout output
     * @param inStderr      Stderr output
     */
    public ExecNativeResult (int inExitValue, String inStdout, String inStderr) {

        // The exit value is stored as given. SUCCESS and ERROR are only named values that callers
        // may compare it against.
        mExitValue = inExitValue;
        mOutput = inStdout;
        mErrorOutput = inStderr;
    }

    public int getExitValue() {return mExitValue;}
    public String getOutput() {return mOutput;}
    public String getErrorOutput() {return mErrorOutput;}

    public void setExitValue(int inExitValue) {mExitValue = inExitValue;}
    public void setOutput(String inOutput) {mOutput = inOutput;}
    public void setErrorOutput(String inErrorOutput) {mErrorOutput = inErrorOutput;}

    /**
     * <code>toString</code>
     *
     * Formats the exec output in a pretty string for output.
     *
     * @return The exitValue, stdout and stderr
     */
    public String toString() {

      StringBuffer buf = new StringBuffer();

      // For example, exit 0 with no output gives " exitValue: 0\n  stdout:<No Output>\n
      // stderr:<No Output>\n", with no space after each label's colon.
      buf.append(" exitValue: ");
      buf.append(mExitValue);
      buf.append("\n");

      outputFormatHelper("stdout", mOutput, buf);
      outputFormatHelper("stderr", mErrorOutput, buf);

      return buf.toString();
    }


    /**
     * <code>outputFormatHelper</code>
     *
     * Formats the exec output in a pretty string for output.
     *
     * @param inOutputLabel
     * @param inOutputStr
     * @param inBuf
     */
    private void outputFormatHelper(String inOutputLabel,
                                    String inOutputStr,
                                    StringBuffer inBuf) {

      inBuf.append("  ");
      inBuf.append(inOutputLabel);
      inBuf.append(":");

      // Null and empty output both print as NO_OUTPUT_STR, so the two cannot be told apart in
      // toString.
      if (inOutputStr != null && inOutputStr.length() > 0) {
        inBuf.append(inOutputStr);
      } else {
        inBuf.append(NO_OUTPUT_STR);
      }

      inBuf.append("\n");
    }
}
