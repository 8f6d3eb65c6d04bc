package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.util.ObjectUtil;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Vector;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p> This step transforms a file using one of three methods.  Currently
 * the methods are:</p>
 * 
 * <ul>
 *       <li>	copy
 *       <li>	perl regex transforms
 *       <li>	XSLT transforms
 *    </li>
 *  </ul>
 *
 * <p>If 'subst' elements are present the type is "PERL" and the
 * substitutions are kept in order.</p>
 *
 * <p>Otherwise, if a 'source' element is present, the type is taken from
 * its 'type' attribute and the source file from its 'name' attribute.</p>
 *
 * <p>Otherwise, if a child element is present, it must be an XSLT
 * stylesheet and the type is "XSLT".  If none of these is given the type
 * is "COPY".</p>
 *
 * API for child Elements:
 *
 * <ul>
 *     <li>	getPerlTransforms();</li>
 *     <li>	getXSLTTransform();</li>
 *  </ul>
 */
public class TransformStep extends ExecStep implements SimplePlanStep,
    SnapshotPrepareStep {

    /** The element name used for this type */
    public static final String ELEMENT_NAME = "transform";

    /** required local name of the root element of an XSLT transform */
    private static final String STYLESHEET_ELEM = "stylesheet";

    /** attr used to point to the input file */
    private static final String ATTR_INPUT = "input";
    /** attr used to point to the output file */
    private static final String ATTR_OUTPUT = "output";

    /**
     * The transform source, if specified, should appear within a single
     * &lt;source&gt; element with the file name stored in the "name"
     * attribute of the element.
     */
    private static final String ELEM_SOURCE = "source";

    /** attr is used to indicate the source type (copy|XSLT|Perl) */
    private static final String ATTR_TYPE = "type";

    /** attr is used to indicate the source name */
    private static final String ATTR_NAME = "name";

    /** indicates the type of transform */
    private TransformType mTransformType;

    /** the file to transform */
    private String mInputFile;

    /** the file to write the transformed output to */
    private String mOutputFile;

    /** the file named by the 'source' element, if any */
    private String mSourceFile;

    /** the Perl transformations stored in the 'subst' elements */
    private PerlSub[] mPerlTransforms;

    /** the XSLT transformation stored in the xslt stylesheet element */
    private String mXSLTTransform;

    /**
     * Used by the public constructors through this(); every field stays null until its setter
     * runs.
     */
    private TransformStep() { }

    /**
     * Initialize this step from an XML element
     *
     * @param inStepElement the element to parse from.
     *
     * @throws SystemModelParseException if this element contains an invalid
     *         XSLT transform (the stylesheet element).  XSLT transforms are
     *         validated as early as possible to minimize failures at run
     *         time.
     */
    public TransformStep( final Element inStepElement )
        throws SystemModelParseException {

        // The common step state is read from the element before this class reads its own
        // attributes and children.
        super( inStepElement );

        setInputFile( getAttribute( inStepElement, ATTR_INPUT ) );
        setOutputFile( getAttribute( inStepElement, ATTR_OUTPUT ) );

        // Parse the type from the parsed information.  Because we parse
        // in the order perl, source, then XSLT elements, and validate
        // the given XML transform, this will fail fast during parse (while,
        // importing, for example), rather than late during deployment
        // (when the the plan runs and the XSLT parse fails then, for example).
        TransformType type = parseSubstElems( inStepElement );
        // Only the first kind found is parsed: subst beats source, and source beats a bare child
        // element. A step with both subst elements and a stylesheet child is PERL, and its
        // stylesheet is never validated or stored.
        if ( type == null ) {
            type = parseSourceElem( inStepElement );
        }
        if ( type == null ) {
            type = parseTransformElem( inStepElement );
        }
        if ( type == null ) {
            // No subst, no source and no child element means a plain copy; no transform data is
            // stored.
            type = TransformType.COPY;
        }

        setTransformType( type );

        // @todo if type is Copy ensure no transforms are specified?
    }

    /**
     * Extract the Perl substitution transform element, storing it in
     * in {@link #setPerlTransforms(PerlSub[])}
     * if any Perl transforms are specified (has a 'subst' element).
     *
     * @param inStepElement
     * @return the type if a Perl transform element is specified, or null
     *         if no Perl transform is specified.
     *         TransformType#PERL.
     */
    private TransformType parseSubstElems( Element inStepElement ) {

        TransformType result = null;
        // Each subst element becomes one PerlSub in document order, because the substitutions are
        // applied in sequence.
        Element[] substs = getChildren( inStepElement, "subst" );
        // With no subst elements the result stays null, mPerlTransforms stays null and the next
        // parser is tried.
        if ( substs.length > 0 ) {

            Vector children = new Vector();
            for( int i = 0; i < substs.length; i++ ) {
                children.add( new PerlSub( substs[ i ] ) );
            }

            // The setter clones this array, so the array built from the Vector is not kept.
            setPerlTransforms( (PerlSub[])
                children.toArray( new PerlSub[ children.size() ] ) );
            result = TransformType.PERL;
        }

        return result;
    }

    /**
     * Extract the source file if any, through there should only be one,
     * and if so it is stored in {@link #setSourceFile(String)}
     *
     * @param inStepElement
     * @return the type if a source element is specifed, or null if
     *         no source file is specified.  If a source file is
     *         specified, the type is read from its 'type' attribute.
     */
    private TransformType parseSourceElem( Element inStepElement ) {

        TransformType result = null;

        Element[] sources = getChildren( inStepElement, ELEM_SOURCE );
        // Only the first source element is read; any further ones are ignored.
        if ( sources.length > 0 ) {
            setSourceFile( getAttribute( sources[0], ATTR_NAME ) );
            // The type comes from the 'type' attribute through TransformType.FACTORY, so it can be
            // any registered type, COPY included, not only XSLT.
            result = (TransformType)getEnumAttribute(
                sources[0], ATTR_TYPE, TransformType.FACTORY );
        }

        return result;
    }

    /**
     * Extract the transformation element (the stylesheet element)
     * if any and if so store it in {@link #setXSLTTransform(String)}
     *
     * @param inStepElement
     * @return XSLT TransformType if a top level stylesheet element is
     *         specified, or null.
     * @throws SystemModelParseException if the XSLT transform fails as
     *         this point.
     */
    private TransformType parseTransformElem( Element inStepElement )
        throws SystemModelParseException {

        TransformType result = null;

        String xslt = null;
        // The first element child is taken whatever its name; text and comment nodes are skipped.
        // Any other element here is rejected by validateTransform unless its local name is
        // "stylesheet".
        NodeList children = inStepElement.getChildNodes();
        Element transform = null;
        for ( int i = 0; i < children.getLength(); i++ ) {
            Node child = children.item( i );
            if ( child.getNodeType() == Node.ELEMENT_NODE ) {
                transform = (Element)child;
                break;
            }
        }

        if ( transform != null ) {
            xslt = validateTransform( transform );
            setXSLTTransform( xslt );
            result = TransformType.XSLT;
        }

        return result;
    }

    /**
     * Validate the specified XSLT transform for correctness.  Such
     * validation is performed by the XSLT processor.
     *
     * @param outXSLTElem the element containing the XSLT transform
     * @return the transform as a string
     * @throws SystemModelParseException if the transformation fails.
     */
    private String validateTransform( Element outXSLTElem )
        throws SystemModelParseException {

        String result = null;

        String errMsg;
        // Only the local name is compared, so the prefix and namespace are not checked here.
        // getLocalName returns null for elements made by non-namespace-aware DOM calls, and those
        // are rejected too.
        if ( !STYLESHEET_ELEM.equals( outXSLTElem.getLocalName() ) ) {
            ROXMessage msg = new ROXMessage(
                "pdb.ROOT_XSLT_PARSE_ERR", ROXMessage.VALIDATION_ERROR );
            throw new SystemModelParseException( msg );
        }

        // This string is both what gets compiled below and what is stored, so the stored text is
        // exactly the text that passed validation.
        result = toString( outXSLTElem, "pdb." );

        // Compiling the stylesheet now surfaces XSLT errors while the plan is parsed. The compiled
        // Transformer is thrown away; only the text is kept.
        StreamSource xslt = new StreamSource( new StringReader( result ) );
        TransformerFactory tf = TransformerFactory.newInstance();
        try {
            tf.newTransformer( xslt );
        } catch ( TransformerConfigurationException e ) {
            errMsg = e.getMessage();
            ROXMessage msg;
            // getMessage may be null, so a message without detail is used then.
            if ( errMsg == null ) {
                msg = new ROXMessage( "pdb.XSLT_PARSE_ERR", ROXMessage.VALIDATION_ERROR );
            } else {
                msg = new ROXMessage( "pdb.DETAIL_XSLT_PARSE_ERR",
                    new Object[] { errMsg }, ROXMessage.VALIDATION_ERROR );
            }
            throw new SystemModelParseException( msg );
        }

        return result;
    }

    /**
     * Construct a simple copy transform.
     *
     * @param inInputFile the file to transform
     * @param inOutputFile the file to write to
     */
    public TransformStep( final String inInputFile, final String inOutputFile ){

        // Source file, Perl transforms and XSLT stay null for a copy.
        this();
        setInputFile( inInputFile );
        setOutputFile( inOutputFile );
        setTransformType( TransformType.COPY );
    }

    /**
     * Construct a transform of the given type that reads from a source file
     *
     * @param inInputFile the file to transform
     * @param inOutputFile the file to write to
     * @param inTransformType the transform type
     * @param inSourceFile the source file
     */
    public TransformStep( final String inInputFile, final String inOutputFile,
        final TransformType inTransformType, String inSourceFile ) {

        this();
        setInputFile( inInputFile );
        setOutputFile( inOutputFile );
        setTransformType( inTransformType );
        // The source file is not checked against the type. When a source file is set, populateXML
        // writes only the source element.
        setSourceFile( inSourceFile );
    }

    /**
     * Construct a transform using Perl regex's
     * @param inInputFile the file to transform
     * @param inOutputFile the file to write to
     * @param inTransforms the Perl transforms
     */
    public TransformStep( final String inInputFile, final String inOutputFile,
        final PerlSub[] inTransforms ) {

        this();
        setInputFile( inInputFile );
        setOutputFile( inOutputFile );
        setTransformType( TransformType.PERL );
        // The array is cloned, so later changes to the caller's array do not reach this step. The
        // PerlSub objects themselves are shared.
        setPerlTransforms( inTransforms );
    }

    /**
     * Construct a transform using an XSLT stylesheet
     * @param inInputFile the file to transform
     * @param inOutputFile the file to write to
     * @param inStyleSheet the XSLT transformation to apply
     */
    public TransformStep( final String inInputFile, final String inOutputFile,
        final String inStyleSheet ) {

        this();
        setInputFile( inInputFile );
        setOutputFile( inOutputFile );
        setTransformType( TransformType.XSLT );
        // Unlike the element constructor, this stylesheet text is not compiled or checked.
        setXSLTTransform( inStyleSheet );
    }

    /**
     * Get the transform type.
     *
     * @return the transform type
     */
    public TransformType getTransformType() {
        return mTransformType;
    }

    /**
     * Set the type of transform to perform.
     *
     * @param inType the transform type
     */
    private void setTransformType( final TransformType inType ) {
        mTransformType = inType;
    }

    /**
     * Get the file to read as input
     *
     * @return the input file
     */
    public String getInputFile() {
        return mInputFile;
    }

    /**
     * Set the input file to transform
     *
     * @param inInputFile the input file
     */
    private void setInputFile( String inInputFile ) {
        mInputFile = inInputFile;
    }

    /**
     * Get the file to write output to
     *
     * @return the output file
     */
    public String getOutputFile() {
        return mOutputFile;
    }

    /**
     * Set the output file to write to
     *
     * @param inOutputFile the output file
     */
    private void setOutputFile( String inOutputFile ) {
        mOutputFile = inOutputFile;
    }

    /**
     * Get the source file
     *
     * @return the source file
     */
    public String getSourceFile() {
        return mSourceFile;
    }

    /**
     * Set the source file to read transform data from
     *
     * @param inSourceFile the source file
     */
    private void setSourceFile( String inSourceFile ) {
        mSourceFile = inSourceFile;
    }

    /**
     * Get the Perl transformations in the order in which they are to be
     * applied if any ({@link #getTransformType()} = {@link TransformType#PERL}).
     *
     * @return the Perl transformations to be applied in order
     */
    public PerlSub[] getPerlTransforms() {

        // The copy lets callers replace entries without altering this step. Null means no Perl
        // transforms were set.
        return mPerlTransforms == null ? null : mPerlTransforms.clone();
    }

    /**
     * Set the Perl transformations to apply in order.
     *
     * @param inPerlTransforms the transformations
     */
    private void setPerlTransforms( PerlSub[] inPerlTransforms ) {

        // This is a shallow copy of the array; the PerlSub entries are shared with the caller.
        mPerlTransforms = inPerlTransforms.clone();
    }

    /**
     * Get the XSLT transformation to apply, if a XSLT transform is to
     * be applied.
     *
     * @return the XSLT transform to apply to the input file
     */
    public String getXSLTTransform() {
        return mXSLTTransform;
    }

    /**
     * Set the XSLT transform to apply.
     *
     * @param inXSLTTransform the transform to apply
     *
     * @todo validation!
     */
    private void setXSLTTransform( String inXSLTTransform ) {
        mXSLTTransform = inXSLTTransform;
    }

    /**
     * Generate a ExecStep copy, substituting variables using the
     * specified generator.
     *
     * @param inGenerator the generator to use for the transform.
     * @return an potentially parameterized copy of this step.
     *
     * @throws ConfigGenException for any reason, generally it is always
     *         wrapping another exception.
     */
    public ExecStep generate( final ConfigGenerator inGenerator )
        throws ConfigGenException {

        // Each field below is read back from result, so the generator works on whatever
        // super.generate returned.
        TransformStep result = (TransformStep)super.generate( inGenerator );
        result.setInputFile( inGenerator.generate( result.getInputFile() ) );
        result.setOutputFile( inGenerator.generate( result.getOutputFile() ) );
        result.setSourceFile( inGenerator.generate( result.getSourceFile() ) );
        // The stylesheet text also goes through the generator, so variables inside it are
        // substituted. The substituted text is not validated again.
        result.setXSLTTransform( inGenerator.generate( result.getXSLTTransform() ) );
        // getPerlTransforms returns a copy, so replacing entries in subs changes nothing until
        // setPerlTransforms stores it.
        PerlSub[] subs = result.getPerlTransforms();
        if ( subs != null ) {
            for ( int i = 0; i < subs.length; i++ ) {
                subs[i] = subs[i].generate( inGenerator );
            }
            result.setPerlTransforms( subs );
        }

        return result;
    }

    /**
     * Write the step to XML (presumably within a plan)
     *
     * @param outXML the XML object to write to
     */
    protected void populateXML( XML outXML ) {
        addAttributeIfNotNull( outXML, ATTR_INPUT, getInputFile() );
        addAttributeIfNotNull( outXML, ATTR_OUTPUT, getOutputFile() );
        // A set source file wins: only the source element with the type is written, and any Perl
        // or XSLT content is left out. Parsing that back reads the type from the 'type' attribute.
        if ( getSourceFile() != null ) {
            XML source = new XML( ELEM_SOURCE );
            source.setPrettyPrint( true );
            addAttributeIfNotNull( source, ATTR_TYPE, getTransformType().toString() );
            addAttributeIfNotNull( source, ATTR_NAME, getSourceFile() );
            outXML.addElement( source );
        } else if ( TransformType.PERL.equals( getTransformType() ) ) {
            PerlSub[] subs = getPerlTransforms();
            for ( int i = 0; i < subs.length; i++ ) {
                subs[i].writeToXML( outXML );
            }
        } else if ( TransformType.XSLT.equals( getTransformType() ) ) {
            outXML.setTagText( getXSLTTransform() );
        }
    }

    /**
     * Returns the name of this element.
     *
     * @return {@link #ELEMENT_NAME}
     */
    public String getElementName() {
        return ELEMENT_NAME;
    }

    /**
     * Compares a step with this instance, returning 'true'
     * if they are functionally equivalent.
     *
     * @param inStep Step to compare this one with.
     * @return 'true' if the step matches this instance.
     */
    public boolean equals( final ExecStep inStep ) {
        if ( !(inStep instanceof TransformStep) ) {
            return false;
        }
        TransformStep theStep = (TransformStep)inStep;

        // Arrays.equals compares the PerlSubs pairwise in order. Two null arrays are equal, but a
        // null array and an empty one are not. The fields are read directly to skip the getter's
        // clone.
        return ( ObjectUtil.equals( getInputFile(), theStep.getInputFile() ) &&
            ObjectUtil.equals( getOutputFile(), theStep.getOutputFile() ) &&
            ObjectUtil.equals( getTransformType(), theStep.getTransformType() ) &&
            ObjectUtil.equals( getSourceFile(), theStep.getSourceFile() ) &&
            ObjectUtil.equals( getXSLTTransform(), theStep.getXSLTTransform() ) &&
            Arrays.equals( mPerlTransforms, theStep.mPerlTransforms )
        );
    }

    /**
     * Returns the type of this step.
     *
     * @return  the step type code of a transform step.
     */
    public int getStepType() {

        // Fixed code for this step class, the same for every instance.
        return TRANSFORM_STEP;
    }

    /**
     * Visit this step's tokens, including those of any Perl transforms.
     *
     * @param inVisitor the visitor to visit this composite step.
     */
    void accept( PlanDBVisitor inVisitor ) throws Exception {

        // accept any parent state
        super.accept( inVisitor );
        // Every string field is visited whatever the transform type, null values included.
        inVisitor.visitToken( getInputFile() );
        inVisitor.visitToken( getOutputFile() );
        inVisitor.visitToken( getSourceFile() );
        inVisitor.visitToken( getXSLTTransform() );

        // visit any perl transforms
        PerlSub[] subs = getPerlTransforms();
        if ( subs != null ) {
            for ( int i = 0; i < subs.length; i++ ) {
                inVisitor.visitToken( subs[i].getMatch() );
                inVisitor.visitToken( subs[i].getReplace() );
            }
        }
    } // accept( inVisitor )

    /**
     * Transform this step's tokens, including those of any Perl transforms.
     *
     * @param inTransformer the transformer to visit with
     * @return the transformed step
     */
    ExecStep accept( PlanDBTransformer inTransformer ) throws Exception {

        // Tokens are read from this step and written to result.
        TransformStep result = (TransformStep)super.accept( inTransformer );
        result.setInputFile( inTransformer.transformToken( getInputFile() ) );
        result.setOutputFile( inTransformer.transformToken( getOutputFile() ) );
        result.setSourceFile( inTransformer.transformToken( getSourceFile() ) );
        result.setXSLTTransform( inTransformer.transformToken( getXSLTTransform() ) );

        PerlSub[] subs = getPerlTransforms();
        if ( subs != null ) {
            for ( int i = 0; i < subs.length; i++ ) {
                String newMatch =
                    inTransformer.transformToken( subs[i].getMatch() );
                String newReplace =
                    inTransformer.transformToken( subs[i].getReplace() );
                // New PerlSubs are built rather than the existing ones being changed. subs is a
                // copy, so this step's own array is untouched.
                subs[i] = new PerlSub( newMatch, newReplace );
            }
            result.setPerlTransforms( subs );
        }

        return result;
    } // accept( inTransformer )

} // class TransformStep
