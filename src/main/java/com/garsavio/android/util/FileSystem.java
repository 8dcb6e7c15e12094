package com.garsavio.android.util;

import android.content.Context;

import java.io.File;

public class FileSystem {

	/**
	 * Deletes the app's data folders (cache, files, preferences, databases), all but "lib".
	 */
	public static void clearApplicationData(Context context) {
		File appDir = context.getCacheDir().getParentFile();
		String[] children = (appDir != null) ? appDir.list() : null;
		if (children == null)
			return;
		for (String child : children) {
			if (!child.equals("lib"))
				deleteDir(new File(appDir, child));
		}
	}

	/**
	 * Deletes a file, or a folder with all it holds; true when it is gone.
	 */
	public static boolean deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children)
				deleteDir(child);
		}
		return dir.delete() || !dir.exists();
	}
}
