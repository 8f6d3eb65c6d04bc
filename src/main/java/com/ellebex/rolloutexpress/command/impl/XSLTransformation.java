/*
 * Applies an XSLT stylesheet to the input file through XSLTTransform. The two factories pick where
 * the stylesheet comes from. A file path is passed to Transformation as its source file, so
 * transformFile opens it and hands doTransform a reader. Inline text is kept in
 * mSerializedTransform and read when no source reader arrives.
 */
package com.ellebex.rolloutexpress.command.impl;

import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.util.file.XSLTTransform;
import com.ellebex.util.logger.Logger;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

import javax.xml.transform.stream.StreamSource;

/**
 * Used by Transformation: performs input filtering and transformation using
 * XSLT.
 */
class XSLTransformation extends Transformation
{
    static XSLTransformation createFileTransform(String transformFile,
                                                 String inFile,
                                                 String outFile)
    {
        // A null stylesheet path throws here; otherwise the superclass would treat it as having no
        // source and doTransform would fall back to a null mSerializedTransform.
        if (transformFile == null)
        {
            throw new NullPointerException();
        }
        
        return new XSLTransformation(transformFile, inFile, outFile);
    }

    static XSLTransformation createTransform(String transform,
                                             String inFile,
                                             String outFile)
    {
        if (transform == null)
        {
            throw new NullPointerException();
        }

        // A null source file makes transformFile pass a null source reader, which sends
        // doTransform to the stored text.
        XSLTransformation xsl = new XSLTransformation(null, inFile, outFile);
        xsl.mSerializedTransform = transform;

        return xsl;
    }

    private XSLTransformation(String transformFile, String inFile,
                              String outFile)
    {
        super(inFile, outFile, transformFile);
    }

    protected void doTransform(Reader input, Writer output, Reader source)
        throws IOException, CommandExecutionErrorException
    {
        Reader stringSource = null;
        
        try
        {
            // source is null only for instances built by createTransform, whose text is wrapped in
            // a StringReader.
            if (source == null) 
            {
                source = stringSource = 
                    new StringReader(mSerializedTransform);
            }
            
            //create the transform
            final XSLTTransform transform =
                new XSLTTransform(new StreamSource(source));

            //now, apply the whole thing
            transform.apply(input, output);

        }
        finally
        {
            // clean up the string source
            if (stringSource != null) 
            {
                // Only the StringReader made here is closed; a passed-in source reader is closed
                // by transformFile.
                try 
                {
                    stringSource.close();
                }
                catch (IOException ioe)
                {
                    if (Logger.isErrorEnabled(this)) {
                        Logger.error("Error closing string source", ioe, this);
                    }
                }
            }
        }
    }

    /**
     * Inline stylesheet text; stays null for file-based transforms.
     */
    private String  mSerializedTransform = null;
}
