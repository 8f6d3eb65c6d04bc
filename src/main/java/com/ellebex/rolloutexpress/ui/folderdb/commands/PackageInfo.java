/*
 * Holds the package name, the message-key prefix its commands use for help text, and two helpers
 * that turn error keys into localized IllegalArgumentExceptions.
 */
package com.ellebex.rolloutexpress.ui.folderdb.commands;

import com.ellebex.rolloutexpress.ui.Context;

public final class PackageInfo 
{
	public static final String NAME = PackageInfo.class.getPackage().getName();
	public static final String MSG_PREFIX = "ui.fdb";

	public static final String EX_INVALID_ARGUMENT        = MSG_PREFIX + ".EX_INVALID_ARGUMENT";
	public static final String EX_FWD_SLASH_REQUIRED      = MSG_PREFIX + ".EX_FWD_SLASH_REQUIRED";

	private PackageInfo() {}

	/**
	 * This returns the exception instead of throwing it, so callers write throw themselves, as
	 * FolderModifyPermissions does.
	 */
	public static IllegalArgumentException createInvalidArgument() 
	{
		return new IllegalArgumentException(Context.getMessageText(EX_INVALID_ARGUMENT));
	}

	/**
	 * Unlike createInvalidArgument, this throws the exception itself.
	 */
	public static void throwFwdSlashRequired() 
	{
		throw new IllegalArgumentException(Context.getMessageText(EX_FWD_SLASH_REQUIRED));
	}
}
