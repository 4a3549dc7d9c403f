/*
 * Reports whether the device looks rooted through three checks in order, stopping at the first
 * hit: Build.TAGS containing a StringCipher string, the existence of any of ten file paths from
 * StringCipher, and a command whose output is at least one line. runCommand starts the process,
 * collects its standard output line by line, then destroys it.
 */
package app.util;

import android.os.Build;

import cipher.StringCipher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class RootChecker {

	public static boolean isRooted() {
		// static boolean isRooted() returns true if the device is rooted
		String buildTags = android.os.Build.TAGS;
		if (buildTags != null
				&& buildTags.contains(StringCipher.decrypt(new byte[] {}, ""))) {
			return true;
		}
		String[] paths = {
				StringCipher.decrypt(new byte[] {}, ""),
				StringCipher.decrypt(new byte[] {}, ""),
				StringCipher.decrypt(new byte[] {}, ""),
				StringCipher.decrypt(new byte[] {}, ""),
				StringCipher.decrypt(new byte[] {}, ""),
				StringCipher.decrypt(new byte[] {}, ""),
				StringCipher.decrypt(new byte[] {}, ""),
				StringCipher.decrypt(new byte[] {}, ""),
				StringCipher.decrypt(new byte[] {}, ""),
				StringCipher.decrypt(new byte[] {}, "") };
		// An exception during the file checks is printed and the command check still runs.
		try {
			for (String path : paths) {
				File file = new File(path);
				if (file.exists()) {
					return true;
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Any output at all counts as rooted; a failed exec yields null and counts as not rooted.
		ArrayList<String> res = runCommand(new String[] {
				StringCipher.decrypt(new byte[] {}, ""),
				StringCipher.decrypt(new byte[] {}, "") });
		if (res != null && res.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null only when exec throws; a read error keeps the lines gathered so far, and
	 * destroy in the finally block ends the process even if it is still running.
	 */
	private static ArrayList<String> runCommand(String[] command) {
		ArrayList<String> result = new ArrayList<String>();
		Process p;
		try {
			p = Runtime.getRuntime().exec(command);
		} catch (Exception ex) {
			return null;
		}
		BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(
				p.getOutputStream()));
		BufferedReader in = new BufferedReader(new InputStreamReader(
				p.getInputStream()));
		try {
			String line = in.readLine();
			while (line != null) {
				result.add(line);
				line = in.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				wr.close();
				in.close();
			} catch (Exception e) {
			}
			p.destroy();
		}
		return result;
	}
}
