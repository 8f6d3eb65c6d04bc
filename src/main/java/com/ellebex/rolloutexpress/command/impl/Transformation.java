package com.ellebex.rolloutexpress.command.impl;

import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.plandb.PerlSub;
import com.ellebex.util.file.CopyUtil;
import com.ellebex.util.iowrappers.AtomicOutput;
import com.ellebex.util.iowrappers.GeneralizedFile;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.unicode.UnicodeFileReader;
import com.ellebex.util.unicode.UnicodeFileWriter;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Performs input filtering and transformation using some simple Transforms
 * chained together.
 */
public abstract class Transformation implements RPCSerializable
{
    /**
     * Creates a transformation that will perform the specified Perl code on
     * a file.
     *
     * @param   transforms BSF perl code that is applied to the input by this
     * transformation.  Each code snippet is applied in succession, where the
     * output from one operation become the input to the following operation
     * (if present).
     * @param   inFile  file to apply the transformation to.  The transform is
     * applied to this in place.  If the outFile parameter is specified then
     * the output is sent to that file instead of overwriting this one.
     * @param   outFile output file, or null if the input file is to be
     * overwritten.
     */
    public static Transformation perlTransform(PerlSub[] transforms, String inFile, String outFile)
    {
        // No non-null check on transforms happens here; only inFile is checked, by the
        // constructor.
        return new PerlTransformation(transforms, inFile, outFile);
    }

    /**
     * Creates a transformation that will perform the specified Perl code on
     * a file.
     *
     * @param   transformFile BSF perl filename that performs  transformation.  The
     * transform is applied to the input file in its entirety.
     * @param   inFile  file to apply the transformation to.  The transform is
     * applied to this in place.  If the outFile parameter is specified then
     * the output is sent to that file instead of overwriting this one.
     * @param   outFile output file, or null if the input file is to be
     * overwritten.
     */
    public static Transformation perlTransform(String transformFile, String inFile, String outFile)
    {
        return new PerlTransformation(transformFile, inFile, outFile);
    }

    /**
     * Creates a transformation that will perform the specified XSL transform on
     * a file.
     *
     * @param   transform XSL contents.  These contents are carried with the
     * transformation itself, so no transform file is needed at the
     * executing machine.
     * @param   inFile  file to apply the transformation to.  The transform is
     * applied to this in place.  If the outFile parameter is specified then
     * the output is sent to that file instead of overwriting this one.
     * @param   outFile output file, or null if the input file is to be
     * overwritten.
     */
    public static Transformation xslTransform(String transform,
                                String inFile, String outFile)
    {
        // A null transform throws NullPointerException here rather than later on the executing
        // machine.
        return XSLTransformation.createTransform(transform, inFile, outFile);
    }

    /**
     * Creates a transformation that will perform the specified xsl transform on
     * a file.
     *
     * @param   transformFile XSL filename.
     * @param   inFile  file to apply the transformation to.  The transform is
     * applied to this in place.  If the outFile parameter is specified then
     * the output is sent to that file instead of overwriting this one.
     * @param   outFile output file, or null if the input file is to be
     * overwritten.
     */
    public static Transformation xslFileTransform(String transformFile,
                                                  String inFile, String outFile)
    {
        // The XSL file name becomes the source file, so transformFile opens it and passes its
        // reader to doTransform.
        return XSLTransformation.createFileTransform(transformFile, inFile,
                                                     outFile);
    }
    
    /**
     * Creates a transformation that is a file copy from one location to another.
     * 
     * @param inFile the input file
     * @param outFile the output file (can be the same as the input file)
     * @return a copy transformation
     */
    public static Transformation copyTransform(String inFile, String outFile)
    {
        return new CopyTransformation(inFile, outFile);
    }
    
    /**
     * Trivial implementation necessary to do a copy
     */
    private static class CopyTransformation extends Transformation
    {
        CopyTransformation(String inFile, String outFile)
        {
            // A copy has no source file, so transformFile always passes a null source to
            // doTransform.
            super(inFile, outFile, null);
        }

        protected void doTransform(Reader input, Writer output, Reader source)
                throws IOException
        {
            // The source argument is ignored; the text goes through the Unicode reader and writer
            // that transformFile opened.
            CopyUtil.copyText(input, output);
        }
    }
    
    /**
     * @param   inFile  the file name to apply the transformation to.  The
     * transform is
     * applied to this in place.  If the outFile parameter is specified then
     * the output is sent to that file instead of overwriting this one.  This
     * must be a valid file name.
     * @param   outFile the file name where the transformation output is
     * written.  If this is
     * null will just be written to the input file.
     * @param   inSourceFile the file name of a serialized instance of the
     * source of the transform.  This may be null if the transform provides
     * its source some other way.
     */
    protected Transformation(String inFile, String outFile,
                             String inSourceFile)
    {
        // inFile is required because transformFile always opens it. Only the private no-arg
        // constructor can leave it null.
        if (inFile == null)
        {
        	throw new NullPointerException();
        }

        mInFile = inFile;
        // A null mOutFile makes transformFile write back over the input file.
        mOutFile = outFile;
        mSourceFile = inSourceFile;
    }

    /**
     * No-arg constructor for serializability.
     */
    private Transformation()
    {
    }

    /**
     * Transforms the file.
     *
     * @throws  CommandExecutionErrorException if an error occurs during transformation.
     */
    void transformFile()
        throws CommandExecutionErrorException
    {
        UnicodeFileReader source = null;
        UnicodeFileReader reader = null;
        UnicodeFileWriter writer = null;
        AtomicOutput output = null;

        GeneralizedFile inputFile = null;
        GeneralizedFile outputFile = null;

        try
        {
            //load source file contents
            if (mSourceFile != null)
            {
                // The source is opened before the input is checked, so a missing input still
                // leaves a source to close in finally.
                source = new UnicodeFileReader(mSourceFile);
            }

            //open input file
            inputFile = new GeneralizedFile(mInFile);

            // This exception is not an IOException, so the catch below lets it through as
            // ERR_FILE_NOT_FOUND rather than ERR_TRANSFORM.
            if (!inputFile.getExists())
            {
                throw new CommandExecutionErrorException(new ROXMessage("cmd.ERR_FILE_NOT_FOUND", mInFile));
            }

            inputFile.setReadOnly(true);

            reader = new UnicodeFileReader(inputFile.getFile());

            //open output file
            outputFile = new GeneralizedFile(mOutFile == null ? mInFile : mOutFile);

            // Output goes through AtomicOutput. Judging by the close-time message, it is staged in
            // a temporary file and copied to the destination on close. That is what lets the
            // in-place case read and write the same path.
            output = new AtomicOutput(outputFile.getFile(), true);

            writer = new UnicodeFileWriter(output.getOutput(), reader);

            //actually transfer
            doTransform(reader, writer, source);

            // Reached only when doTransform returns normally. On any exception the output is
            // closed without being marked valid.
            output.setValid(true);
        }
        catch (IOException ioe)
        {
            //convert this exception to CommandExecutionErrorException
            throw new CommandExecutionErrorException(new ROXMessage("cmd.ERR_TRANSFORM"), ioe);
        }
        finally
        {
            //shut down everything; errors on the output side are rethrown
            if (source != null)
            {
                // The input side is closed first, and its close errors are only logged. A failure
                // to release a reader should not fail a transform whose output is fine.
                try
                {
                    source.close();
                }
                catch (IOException ioe)
                {
                    if (Logger.isErrorEnabled(this))
                    {
                        Logger.error("Error closing source file", ioe, this);
                    }
                }
            }

            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException ioe)
                {
                    if (Logger.isErrorEnabled(this))
                    {
                        Logger.error("Error closing input file", ioe, this);
                    }
                }
            }

            if (inputFile != null)
            {
                try
                {
                    inputFile.close();
                }
                catch (IOException ioe)
                {
                    if (Logger.isErrorEnabled(this))
                    {
                        Logger.error("Error closing generalized input file", ioe, this);
                    }
                }
            }

            // The writer must close before output so buffered text reaches the AtomicOutput before
            // it is finalized. Close errors from here on are rethrown. A throw from finally
            // replaces any exception already propagating from the try block, and it skips the
            // remaining closes below.
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException ioe)
                {
                    if (Logger.isErrorEnabled(this))
                    {
                        Logger.error("Error closing output", ioe, this);
                    }

                    //convert
                    throw new CommandExecutionErrorException(new ROXMessage("cmd.ERR_TRANSFORM"), ioe);
                }
            }

            if (output != null)
            {
                try
                {
                    // Closing AtomicOutput is where the result reaches its destination, so a
                    // failure here means the transform did not take effect.
                    output.close();
                }
                catch (IOException ioe)
                {
                    if (Logger.isErrorEnabled(this))
                    {
                        Logger.error("Error copying output from temporary file to destination", ioe, this);
                    }
                    //throw out there ...
                    throw new CommandExecutionErrorException(new ROXMessage("cmd.ERR_TRANSFORM"), ioe);
                }
            }

            if (outputFile != null)
            {
                try
                {
                    outputFile.close();
                }
                catch (IOException ioe)
                {
                    if (Logger.isErrorEnabled(this))
                    {
                        Logger.error("Error stuffing output into generalized file", ioe, this);
                    }

                    //throw out there ..
                    throw new CommandExecutionErrorException(new ROXMessage("cmd.ERR_TRANSFORM"), ioe);
                }
            }
        }
    }

    /**
     * @return the input file name as a java File object.  May return null if there
     * is no input file.
     */
    public File getInputFile()
    {
        // The null check only matters for instances built by the private no-arg constructor.
        return (mInFile == null ? null : new File(mInFile));
    }

    /**
     * @return the source file name as a java File object.  May return null if
     * there is no source file.
     *
     * @see #getOutputFile()
     */
    public File getSourceFile()
    {
        // Null for copy transformations and for XSL transforms created from inline contents.
        return (mSourceFile == null ? null : new File(mSourceFile));
    }

    /**
     * @return the output file name as a java File object.  May return null if
     * no output file has been specified.
     *
     * @see #getSourceFile()
     */
    public File getOutputFile()
    {
        return (mOutFile == null ? null : new File(mOutFile));
    }

    /**
     * Do the actual transform with the given source, input, and output.
     *
     * @throws  IOException    On error reading, writing, or transforming.
     * @throws  CommandExecutionErrorException    On other error - such as trying to create input stream.
     */
    protected abstract void doTransform(Reader input, Writer output, Reader source)
        throws IOException, CommandExecutionErrorException;

    /**
     * Holds the input filename.
     */
    private String  mInFile;

    /**
     * Holds the source filename (or null if none).
     */
    private String  mSourceFile;

    /**
     * Holds the output filename where transformed output is written.
     */
    private String  mOutFile;
}
