/*
 * Downloads an image, whose path is relative to HttpUtil.IMG_URL, into a local file. It blocks on
 * network and disk, creates the file if absent, and overwrites any earlier content.
 */
package com.mibenia.ko.util;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadPhotoUtils {
	public static void downloadPortrait(String iconPath, File file) {
		downloadFromNet(HttpUtil.IMG_URL+iconPath, file);
	}
	
	private static void downloadFromNet(String urlStr, File file) {
		DataInputStream in = null;
		DataOutputStream out = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			in = new DataInputStream(connection.getInputStream());
			if(!file.exists()) file.createNewFile();
			out = new DataOutputStream(new FileOutputStream(file, false));
			byte[] buffer = new byte[1024*4];
			int count = 0;
			// Copies in 4 KB chunks until read returns -1 at the end of the stream.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} catch (Exception e) {
			// Exceptions are only logged, so the method returns normally whether or not the file
			// was written.
			Log.i("下载异常!", e.getMessage());
		} finally {
			// Each stream is closed only if it was opened; the file stream stays null when the
			// connection fails first.
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	

}
