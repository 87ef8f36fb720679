/*
 * Turns a data file bundled in the app's assets into a real file path. The file is copied into the
 * files directory on the first call, and that copy is reused on later calls.
 */
package com.qualerix.utils;

import android.app.Activity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ActivityHelper {

	/**
	 * 数据文件路径：首次使用时从assets拷贝到应用的files目录
	 * @param name 数据名称（assets中的文件名）
	 * @throws FileNotFoundException assets中没有该数据
	 */
	public static String getDataBase(Activity activity, String name) throws FileNotFoundException {
		File file = new File(activity.getFilesDir(), name);
		// An existing file is returned as it is, even if the asset has changed since.
		if (!file.exists()) {
			try {
				InputStream in = activity.getAssets().open(name);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;)
					out.write(buffer, 0, n);
				in.close();
				out.close();
			} catch (IOException e) {
				// Deleting the partial copy makes the next call retry; without it, exists() would
				// be true and a truncated file would be returned.
				file.delete();
				throw new FileNotFoundException(name + ": " + e.getMessage());
			}
		}
		return file.getAbsolutePath();
	}
}
