/*
 * A plan step that asks for a snapshot block to be created. The block name comes from the
 * blockName attribute or from the constructor. Validation checks that the caller's declared
 * component can resolve that block. Two steps are equal when their block names match.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.util.ObjectUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * Step to invoke the creation of a snapshot for this component.
 *
 */
public class CreateSnapshotStep extends ExecStep
    implements InstallBlockStep, TargetVariableStep
{
    public static final String ELEMENT_NAME = "createSnapshot";

    private static final String ATTR_BLOCK_NAME = "blockName";

    /**
     * The name of the snapshot block to create
     */
    private String mBlockName;

    // Default Ctor
    private CreateSnapshotStep () {}

    public CreateSnapshotStep (Element stepElement)
    {
        super(stepElement);

        setBlockName(getAttribute(stepElement, ATTR_BLOCK_NAME));
        // set the block name attribute
    }

    public CreateSnapshotStep(String blockName)
    {
        setBlockName(blockName);
    }

    public String getBlockName()
    {
        return mBlockName;
    }

    private void setBlockName(String name)
    {
        // Unlike the dependency step, a null name is accepted here.
        mBlockName = name;
    }

    /**
     * A null block name leaves the attribute out of the XML.
     */
    protected void populateXML(XML outXML)
    {
        // add the block name attribute
        addAttributeIfNotNull(outXML, ATTR_BLOCK_NAME, getBlockName());
    }

    public void validate(Caller container) throws PlanDBException
    {
        Component comp = container.getDeclaredComponent();

        // Fails both when the caller has no declared component and when the block name does not
        // resolve on it.
        if (comp == null || comp.resolveSnapshotBlock(getBlockName(), null) == null)
        {
            throw PlanDBException.invalidCreateSnapshot(getBlockName());
        }
    }

    public String getElementName()
    {
        return ELEMENT_NAME;
    }

    public boolean equals(ExecStep inStep)
    {
        if (! (inStep instanceof CreateSnapshotStep))
        {
            return false;
        }
        CreateSnapshotStep theStep = (CreateSnapshotStep)inStep;

        // Only the block name is compared; no other step fields are part of equality.
        if (! ObjectUtil.equals(getBlockName(), theStep.getBlockName()))
        {
            return false;
        }
        return true;
    }

    public int getStepType()
    {
        return CREATE_SNAPSHOT_STEP;
    }
}
