/*
 * Holds the service version string used across the code.
 */
package com.garsavio.services.util;

public class GarsavioVersion
{
	public static String VERSION = "2.4.6";
}
