package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.systemmodel.componentdb.NamedBlockType;

/**
 *  A step that can call a block, like task steps and calls.
 *
 **/
public interface BlockCallerStep
    extends AggregateStep
{
    /**
     *  Returns the name of the block called
     **/

    public String getBlockName();

    /**
     *  Returns the args to the call or task
     **/

    public VariableSettingsSource getArgs();

    /**
     *  Returns the block type
     **/

    public NamedBlockType getBlockType();

}
