/*
 * Runs a text transform over an input stream and writes the result to an output stream, defaulting
 * to System.out when none was set. The caller sets input, type and transform first. Then execute
 * looks the transform up by the type's string form and the transform reader, applies it from the
 * input reader to a Unicode writer, and flushes. Both reader wrappers are registered with a Closer
 * as they are set, so cleanup, called after execute, closes them. The nested help class lists the
 * three required arguments.
 */
package com.ellebex.rolloutexpress.ui.utilities.commands;

import com.ellebex.rolloutexpress.systemmodel.plandb.TransformType;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.OutputCommand;
import com.ellebex.rolloutexpress.ui.commands.CommandBase;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.util.file.TransformFactory;
import com.ellebex.util.iowrappers.Closer;
import com.ellebex.util.iowrappers.ReaderWrapper;
import com.ellebex.util.unicode.UnicodeOutputStreamWriter;

import java.io.OutputStream;
import java.io.Reader;
import java.util.Vector;

public class ApplyTransform extends CommandBase implements OutputCommand {

    private OutputStream mOutput;
    private ReaderWrapper mInput;
    private ReaderWrapper mTransform;
    private TransformType mType;
    /**
     * Collects every reader wrapper passed to setInput or setTransform; a second call to either
     * setter registers the new wrapper as well, leaving both for cleanup to close.
     */
    private Closer mCloser = new Closer();

    public void setOutputStream(OutputStream output) { mOutput = output; }

    public void setInput(ReaderWrapper input) {
        mInput = input;
        mCloser.register(mInput);
    }
    public ReaderWrapper getInput() { return mInput; }

    public void setType(TransformType type) { mType = type; }
    public TransformType getType() { return mType; }

    public void setTransform(ReaderWrapper transform) {
        mTransform = transform;
        mCloser.register(mTransform);
    }
    public ReaderWrapper getTransform() { return mTransform; }

    private static CommandHelp sHelp = new ApplyTransformHelp();
    public CommandHelp getHelp() { return sHelp; }

    /**
     * Throws NullPointerException if input, type or transform was never set, since each getter's
     * result is dereferenced without a check.
     */
    public void execute() throws Exception {
        if (mOutput == null) {
            setOutputStream(System.out);
        }

        Reader in = getInput().getReader();
        UnicodeOutputStreamWriter wr = new UnicodeOutputStreamWriter(mOutput, in);
        TransformFactory.getTransform(
            getType().toString(),
            getTransform().getReader()
        ).apply(
            in,
            wr
        );
        // The output stream is never registered with the closer, so it stays open; the flush
        // pushes buffered text through to it before execute returns.
        wr.flush();
    }

    public void cleanup() {
        super.cleanup();
        mCloser.closeAll();
    }

    protected static class ApplyTransformHelp extends CommandHelpBase {
        ApplyTransformHelp() {
            super(
                ApplyTransform.class,
                MSG_COMMAND_DESC
            );
        }

        /**
         * Yields keys such as "KEY:ui.util.xfm.INPUT_DESC".
         */
        private static final String COMMAND_PREFIX
            = "KEY:" + PackageInfo.MSG_PREFIX + ".xfm";

        private static final String MSG_COMMAND_DESC
            = COMMAND_PREFIX + ".COMMAND_DESC";
        private static final String MSG_INPUT_DESC
            = COMMAND_PREFIX + ".INPUT_DESC";
        private static final String MSG_TYPE_DESC
            = COMMAND_PREFIX + ".TYPE_DESC";
        private static final String MSG_TRANSFORM_DESC
            = COMMAND_PREFIX + ".TRANSFORM_DESC";

        protected Vector getArgumentMap() {
            Vector v = super.getArgumentMap();

            v.addElement(new RequiredArgInfo(
                "input",
                MSG_INPUT_DESC,
                "in"));
            v.addElement(new RequiredArgInfo(
                "type",
                MSG_TYPE_DESC));
            v.addElement(new RequiredArgInfo(
                "transform",
                MSG_TRANSFORM_DESC,
                "xfm"));

            return v;
        }
    }
}
