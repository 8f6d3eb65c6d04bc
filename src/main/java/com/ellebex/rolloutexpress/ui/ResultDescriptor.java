package com.ellebex.rolloutexpress.ui;

/**
 * Describes the result of a command.
 */
public interface ResultDescriptor extends CommandElementDescriptor
{
}
