package com.ellebex.util.memix.groups;

/**
 * Interface of a method for looking up external groups.
 * External groups can be registered in the Groups class
 * to delegate various group lookup operations to someone
 * other than the Groups object. This is useful for linking
 * external groups with internal ones.
 *
 */
public interface ExternalGroups {
	/**
	 * Searches for a group that may exist externally to the
	 * Groups object (perhaps on the host machine). The find
	 * method can return either null or throw IllegalArgument-
	 * Exception if no group could be found. (The best approach
	 * depends on whether multiple external lookups should be
	 * tried.)
	 */
	GID find(String name);
}
