/*
 * Holds shared string and character constants for the empty string and common separator tokens.
 */
package com.ibm.lwi.security.jacc;

public class Const {
	public static final String _sccs_id = "@(#)24        1.3  src/lwi/security/com.ibm.lwi.security.authorization.jacc/src/com/ibm/lwi/security/jacc/Const.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:07:36";

	public final static String STR_EMPTY = "";
	public final static String STR_COMMA = ",";
	public final static String STR_SLASH = "/";
	public final static String STR_ASTERISK = "*";

	/**
	 * Character forms of the colon and comma, usable where a single char is needed rather than a
	 * String.
	 */
	public final static char CHR_COLON = ':';
	public final static char CHR_COMMA = ',';
}
