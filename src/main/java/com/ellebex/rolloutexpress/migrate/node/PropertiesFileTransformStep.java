/*
 * Reads one property from a source properties file, passes its value through the caller's
 * Transform, and writes a copy of the source to the destination with that property's line replaced
 * by the new value. Both files are found through FileResolver objects, which default to the
 * application home directory. A start message is logged before any reading, and an end message
 * only after a copy is written. I/O failures become NodeUpgradeStepFailureException.
 */
package com.ellebex.rolloutexpress.migrate.node;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.util.file.Perl5Transform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

public class PropertiesFileTransformStep extends NodeUpgradeStep {
  private UpgradeTransformStep.FileResolver mSrcFileResolver;
  private UpgradeTransformStep.FileResolver mDestFileResolver;
  private String mSrcFileName;
  private String mDestFileName;
  private String mProperty;
  private Transform mTransform;

  public PropertiesFileTransformStep(StepConstraint inStepConstraint, String inProperty,
      Transform inTransform, String inSrcFileName, String inDestFileName) {
    this(inStepConstraint, inProperty, inTransform, inSrcFileName, inDestFileName, null, null);
  }

  public PropertiesFileTransformStep(StepConstraint inStepConstraint, String inProperty,
      Transform inTransform, String inSrcFileName, String inDestFileName,
      UpgradeTransformStep.FileResolver inSrcFileResolver, UpgradeTransformStep.FileResolver inDestFileResolver) {
    super(inStepConstraint);

    if(inProperty == null) {
      throw new IllegalArgumentException("property argument cannot be null");
    }

    if(inTransform == null) {
      throw new IllegalArgumentException("transform argument cannot be null");
    }

    mProperty = inProperty;
    mTransform = inTransform;
    mDestFileName = inDestFileName;
    mSrcFileName = inSrcFileName;
    // A null resolver falls back to ApplicationHome, for the source and for the destination alike.
    mSrcFileResolver = inSrcFileResolver != null ? inSrcFileResolver : UpgradeTransformStep.FileResolver.ApplicationHome;
    mDestFileResolver = inDestFileResolver != null ? inDestFileResolver : UpgradeTransformStep.FileResolver.ApplicationHome;
  }

  public interface Transform {
    public String transform(String oldValue) throws IOException;
  }

  public void executeStep(NodeUpgradeContext ctx) throws NodeUpgradeStepFailureException {
    File srcFile = mSrcFileResolver.resolveFile(ctx, mSrcFileName);
    File destFile = mDestFileResolver.resolveFile(ctx, mDestFileName);

    ctx.logMessage(new ROXMessage(
        "node.upgrade.app.PROPERTIES_FILE_START", srcFile.toString(), destFile.toString(), mProperty));

    String propValue = null;
    try {
      Properties props = new Properties();
      InputStream in = new FileInputStream(srcFile);
      props.load(in);
      // Properties.load stores only String values, so the cast holds; get returns null when the
      // key is absent.
      propValue = (String)props.get(mProperty);
      in.close();

      // if the property value is not set, then no work to do
      if(propValue == null) {
        return;
      }
    } catch (IOException e) {
      throw new NodeUpgradeStepFailureException(new ROXMessage("node.upgrade.app.PROPERTIES_FILE_FAIL_LOAD",
          srcFile.toString()), e);
    }

    Reader reader = null;
    Writer writer = null;
    try {
      String tranformedValue = mTransform.transform(propValue);
      Perl5Transform t = new Perl5Transform();
      // The pattern is anchored at the start and needs the name followed at once by '=', so lines
      // such as "key = value" or "key: value" do not match. The name goes into the pattern
      // unescaped. For example, property port with a value of 8080 turned into 9090 makes
      // "port=8080" become "port=9090".
      t.addSub(new Perl5Transform.Sub("^" + mProperty + "=.*",
          mProperty + "=" + tranformedValue));

      reader = new FileReader(srcFile);
      // FileWriter creates the destination, or truncates it if it already exists.
      writer = new FileWriter(destFile);
      t.apply(reader, writer);
    } catch(IOException e) {
      throw new NodeUpgradeStepFailureException(new ROXMessage("node.upgrade.app.PROPERTIES_FILE_FAIL_TRANSFORM",
          destFile.toString(), mProperty), e);
    } finally {
      try {
        if (reader != null) {
          reader.close();
        }
      } catch (IOException e) {
        // we will ignore this error
      }

      try {
        if (writer != null) {
          writer.close();
        }
      } catch (IOException e) {
        // A failed writer close is fatal because closing flushes buffered output, so the
        // destination may be incomplete.
        throw new NodeUpgradeStepFailureException(new ROXMessage("node.upgrade.app.PROPERTIES_FILE_FAIL_TRANSFORM",
            destFile.toString(), mProperty), e);
      }
    }

    ctx.logMessage(new ROXMessage(
        "node.upgrade.app.PROPERTIES_FILE_END", srcFile.toString(), destFile.toString(), mProperty));
  }

  public ROXMessage getStepDescription() {
    // Uses the unresolved file names, so no upgrade context is needed to describe the step.
    return new ROXMessage("node.upgrade.app.PROPERTIES_FILE_STEP",
        mSrcFileName, mDestFileName, mProperty);
  }
}
