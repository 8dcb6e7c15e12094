/*
 * Plain data record for one installed app; GarsavioPort stays -1 until a port is assigned.
 */
package com.garsavio.services.util;

import android.graphics.drawable.Drawable;

public class AppInfo
{
	public String appname = "";
	public String pname = "";
	public String versionName = "";
	public int versionCode = 0;
	public int GarsavioPort = -1;	
	public String RxVersion = "";
	public String LibVersion = "";
	public Drawable icon;
}
