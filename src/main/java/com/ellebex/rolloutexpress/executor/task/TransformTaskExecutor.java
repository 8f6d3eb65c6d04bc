/*
 * Runs one plan transform step by building a Transformation from the step and handing it to the
 * virtual agent. doTask casts the generated step and passes it to executeTransform.
 * executeTransform settles the input and output files, picks a perl, XSLT or copy transformation
 * by the step's transform type, and calls transformFile once. Perl and XSLT use the step's source
 * file when one is set, and the transforms held in the step otherwise. An unknown type raises a
 * PlanExecutionException before the agent is contacted.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.command.impl.Transformation;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.PlanExecutorMessages;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.TransformStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.TransformType;

/**
 * A TransformTaskExecutor performs a plan transformation step. <br>
 * See {@link com.ellebex.rolloutexpress.systemmodel.plandb.TransformStep}
 * for specifics on what a transform step contains.
 */
public class TransformTaskExecutor extends TaskExecutor
   implements PlanExecutorMessages
{

   // constructor
   //
   public TransformTaskExecutor( Application inApplication, TransformStep inStep )
   {
      super( inApplication,  inStep );
   }

   protected void doTask(StepInfo currentStep, ExecStep inGeneratedStep, ExecutionState inState, VirtualAgent inVirtualAgent) throws RPCException, PlanExecutionException {
      // The generated step must be a TransformStep, or the cast throws ClassCastException.
      executeTransform( (TransformStep) inGeneratedStep, inVirtualAgent );
   }

   // transform the specified file using the
   // specified perl, xslt or copy transform operation
   //
   private void executeTransform( TransformStep step,
                                   VirtualAgent inVirtualAgent )
         throws PlanExecutionException
   {

      String inputFile = null;
      String outputFile = null;
      Transformation transform = null;

      inputFile = step.getInputFile();
      outputFile = step.getOutputFile();
      if ( inputFile == null )
      {
         // A missing input file means the output file is transformed in place: input null and
         // output conf.xml give conf.xml as both input and output.
         inputFile = outputFile;
      }

      // ==== perl transform ====
      //
      if ( step.getTransformType().equals( TransformType.PERL ) )
      {
         // With no source file the perl transforms carried by the step are used; otherwise the
         // named source file is passed instead.
         if ( step.getSourceFile() == null )
         {
            transform = Transformation.perlTransform( step.getPerlTransforms(),
                                                      inputFile, outputFile );
         }
         else
         {
            transform = Transformation.perlTransform( step.getSourceFile(),
                                                      inputFile, outputFile );
         }
      }

      // ==== xslt transform ====
      //
      else if ( step.getTransformType().equals( TransformType.XSLT ) )
      {
         if ( step.getSourceFile() == null )
         {
            transform = Transformation.xslTransform( step.getXSLTTransform(),
                                                     inputFile, outputFile );
         }
         else
         {
            // A source file selects xslFileTransform, a different factory method from the
            // xslTransform used above.
            transform = Transformation.xslFileTransform( step.getSourceFile(),
                                                      inputFile, outputFile );
         }
      }

      // ==== simple copy transform ====
      //
      else if ( step.getTransformType().equals( TransformType.COPY ) )
      {
          // Copy needs only the two paths; the source file and transform contents are ignored.
          transform = Transformation.copyTransform( inputFile, outputFile );
      }

      // ==== invalid transform type ====
      //
      else
      {
         // Any type other than PERL, XSLT or COPY ends here, so transformFile is never called for
         // it.
         throw new PlanExecutionException(
            new ROXMessage( "pe.TRANSFORM_UNKNOWN",
                            step.getTransformType().toString() ));
      }

      // execute the transformation
      //
      inVirtualAgent.transformFile(transform);
   }

   /**
    * Describes the task this executor is charged with
    * executing.  Intended primarily for use in
    * Plan Execution Preview.
    */
   public String toString()
   {
       // Reads the original step rather than the generated one, and names the input file, falling
       // back to the output file just as executeTransform does.
       String fileName = ((TransformStep)getOriginalStep()).getInputFile();
       if ( fileName == null )
       {
           fileName = ((TransformStep)getOriginalStep()).getOutputFile();
       }
       return ROXMessageManager.messageAsString("pe.step.TRANSFORM",
                                                new String[] { fileName });
   }
}
