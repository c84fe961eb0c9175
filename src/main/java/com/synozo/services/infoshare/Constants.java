/*
 * Shared protocol strings: the broadcast action, the request marker, the separator between message
 * fields, the separator between stored entries, the prefix of per-type file names and the log tag.
 */
package com.synozo.services.infoshare;

public final class Constants
{
    public static final String LOG_TAG = "INFOSHARE";

    public static final String INFOSHAREACTION = "com.synozo.services.infoshare";

    public static final String REQUESTKEY      = "REQUEST";
    public static final String DATASEPARATOR   = "=d=";
    public static final String TYPESEPARATOR   = "=t=";

    public static final String INFOSHAREFILENAME = "INFOSHARE";
}
