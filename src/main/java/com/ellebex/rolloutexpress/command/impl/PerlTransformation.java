package com.ellebex.rolloutexpress.command.impl;

import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.systemmodel.plandb.PerlSub;
import com.ellebex.util.file.Perl5Transform;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.xml.sax.InputSource;

/**
 * Helper class for transforming data in files.
 */
class PerlTransformation
    extends Transformation
{

    ////////////////////////////
    //   constructors  //
    ////////////////////////////

    /**
     * Constructor which takes the {@link PerlSub} RDO that specifies instructions for altering a file.
     * This class iterates over the {@link PerlSub} RDO and alters the file as required.
     *
     * @param transforms RDO that specifies edit instructions
     * @param inFile The file to read the data to transform from.
     * @param outFile The file to write the transformed data to.
     *
     */
    PerlTransformation( PerlSub[]        transforms,
                        String    inFile,
                        String    outFile )
        
    {
        // No transformation file is given here; the PerlSub entries supply the substitutions
        // instead.
        super( inFile, outFile , null );
        // The null check comes after super because the superclass call must be the first
        // statement.
        if (transforms == null)
        {
            throw new NullPointerException();
        }
        
        mTransforms = transforms;
    }

    /**
     * Constructor which takes a file containing the transformation instructions.
     *
     * @param transformFile a file which has the transformation instructions in it.
     * @param inFile The file to read the data to transform from.
     * @param outFile The file to write the transformed data to.
     *
     */
    PerlTransformation( String         transformFile,
                        String         inFile,
                        String         outFile )
        
    {
        // The transformation file takes the third slot; mTransforms stays null for this form.
        super( inFile, outFile, transformFile );
        if (transformFile == null)
        {
            throw new NullPointerException();
        }
    }
    
    
    /**
     * Implements actual transformation logic.
     *
     * @param input target of the transformation
     *
     * @param output destination writer for transformed input
     *
     * @param source optional source reader for obtaining the data used
     * to perform the data transformation.  If this is null, then the
     * substitutions given to the constructor are applied.
     *
     **/
    protected void doTransform(Reader input, Writer output, Reader source)
        throws IOException, CommandExecutionErrorException
    {
        // Exactly one of the two branches below builds the transform, chosen by whether a source
        // reader is present.
        Perl5Transform transform = null;

        // if a transformation file was not provided then use the regular expressions specified
        // in the perlsub class.
        if (source == null)
        {
            transform = new Perl5Transform();
            // Substitutions are added in array order, so an earlier PerlSub is registered before a
            // later one.
            for (int i = 0; i < mTransforms.length; i++)
            {
                transform.addSub(new Perl5Transform.Sub(mTransforms[i].getMatch(),
                                                        mTransforms[i].getReplace()));
            }
        }
        else 
        {
            // The source reader is handed over as a SAX InputSource, so it must hold the XML form
            // Perl5Transform parses.
            transform = new Perl5Transform(new InputSource(source));
        }
        
        transform.apply(input, output);
    }

    /**
     * Set only by the PerlSub[] constructor; the null-source branch of doTransform reads it.
     */
    private PerlSub[]    mTransforms = null;
}
