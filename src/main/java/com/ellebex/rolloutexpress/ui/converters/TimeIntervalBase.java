/*
 * Shared text markers for parsing and formatting intervals: '@' precedes a date counted from now,
 * '-' means indefinite, and the tags are unit suffixes.
 */
package com.ellebex.rolloutexpress.ui.converters;

public abstract class TimeIntervalBase
{
   public static final String NOW_PREFIX = "@";
   public static final String INDEFINITE = "-";

   public static final String TAG_WEEK = "w";
   public static final String TAG_DAY = "d";
   public static final String TAG_HOUR = "h";
   public static final String TAG_MIN = "m";
   public static final String TAG_SEC = "s";
   public static final String TAG_MSEC = "ms";
}
