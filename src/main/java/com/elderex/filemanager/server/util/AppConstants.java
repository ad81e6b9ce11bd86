/*
 * Reads five settings once, when the class is first loaded, from the SystemParameters singleton; a
 * key missing from the XML gives an empty string, not null.
 */
package com.elderex.filemanager.server.util;

public class AppConstants {
	public final static String ROOT_DIR=SystemParameters.getInstance().getSystemParameter("ROOT_DIR");
	public final static String BACK_ROOT_DIR=SystemParameters.getInstance().getSystemParameter("BACK_ROOT_DIR");
	public final static String SORCKET_IP=SystemParameters.getInstance().getSystemParameter("SORCKET_IP");
	public final static String SORCKET_PORT=SystemParameters.getInstance().getSystemParameter("SORCKET_PORT");
	public final static String SORCKET_COUNT=SystemParameters.getInstance().getSystemParameter("SORCKET_COUNT");
}
