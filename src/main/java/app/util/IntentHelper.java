/*
 * Static helpers for an Android app: connectivity checks, package lookups, guarded activity
 * launches, building intents for an invite link or a package link, reading streams, and
 * hex-encoded message digests. The static block fills three string fields and one shared
 * MessageDigest from StringCipher before any method runs. buildInviteIntent and buildPackageIntent
 * first call isNetworkAvailable when asked to, then pin the intent to an activity of targetPackage
 * if one resolves it. The digest helpers all feed the same digest instance and format its result
 * through bytesToHex.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cipher.StringCipher;

import com.lorritia.zdice.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class IntentHelper {

	/**
	 * Package that isTargetAppInstalled checks and that both intent builders try to pin their
	 * intent to; set in the static block.
	 */
	private static String targetPackage = "";
	/**
	 * Start of the invite URI; buildInviteIntent appends the computed parameter to it.
	 */
	public static String inviteUriPrefix = "";
	/**
	 * Start of the package URI; buildPackageIntent appends the requested package name to it.
	 */
	private static String packageUriPrefix = "";

	
	/**
	 * Lowercase nibble lookup for appendHexByte; an index from 0 to 15 gives one hex character.
	 */
	protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	/**
	 * Single digest instance shared by every hashing helper; it stays null if getInstance throws.
	 */
	protected static MessageDigest digest = null;
	static {
		targetPackage = StringCipher.decrypt(new byte[] {}, "");
		inviteUriPrefix = StringCipher.decrypt(new byte[] {}, "");
		packageUriPrefix = StringCipher.decrypt(new byte[] {}, "");
		// NoSuchAlgorithmException is only printed, so loading the class still succeeds with
		// digest left null.
		try {
			digest = MessageDigest.getInstance(StringCipher.decrypt(new byte[] {}, ""));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only if an active network exists and reports itself available, and then, on
	 * Lollipop and later, some network known to ConnectivityManager is CONNECTED and not of VPN
	 * type; before Lollipop any connected entry from getAllNetworkInfo suffices. A null
	 * ConnectivityManager or no active network gives false.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(StringCipher.decrypt(new byte[] {}, ""));

		if (connectivity == null)
			return false;

		NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();

		if (activeNetwork == null)
			return false;

		if (!activeNetwork.isAvailable())
			return false;
		// Example: with Wi-Fi and a VPN both connected, the VPN entry is skipped and the Wi-Fi
		// entry returns true; with only a VPN connected the loop ends and the method returns
		// false.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Network[] allNetworks = connectivity.getAllNetworks();
			for (Network network : allNetworks) {
				NetworkInfo networkInfo = connectivity.getNetworkInfo(network);
				if (networkInfo != null
						&& networkInfo.getType() != ConnectivityManager.TYPE_VPN
						&& networkInfo.getState().equals(
								NetworkInfo.State.CONNECTED))
					return true;
			}
			return false;
		} else {
			NetworkInfo[] infos = connectivity.getAllNetworkInfo();
			if (infos == null)
				return false;
			for (NetworkInfo info : infos)
				if (info.isConnected())
					return true;
		}

		return false;
	}

	/**
	 * Unlike isNetworkAvailable this ignores the active network and VPN type: before Lollipop it
	 * looks only at the Wi-Fi and mobile entries, and later it returns true for the first
	 * connected network of any type.
	 */
	public static boolean hasConnectedNetwork(Context ctx) {

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			ConnectivityManager conn = (ConnectivityManager) ctx
					.getSystemService(StringCipher.decrypt(new byte[] {}, ""));
			if (conn != null) {
				NetworkInfo wifiNetInfo = conn
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobNetInfo = conn
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// The first two tests already return true for every connected case, so the
				// branches after them can only end in false.
				if (wifiNetInfo != null && wifiNetInfo.isConnected())
					return true;
				else if (mobNetInfo != null && mobNetInfo.isConnected())
					return true;
				else if (wifiNetInfo == null || mobNetInfo == null)
					return false;
				else if (wifiNetInfo.isConnected() && mobNetInfo.isConnected())
					return true;
				else if (wifiNetInfo.isConnected()
						&& !mobNetInfo.isConnected())
					return true;
				else if (!wifiNetInfo.isConnected() && mobNetInfo.isConnected())
					return true;
				else if (!wifiNetInfo.isConnected()
						&& !mobNetInfo.isConnected())
					return false;
			}
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager) ctx
					.getSystemService(StringCipher.decrypt(new byte[] {}, ""));
			if (connectivityManager != null) {
				Network[] allNetworks = connectivityManager.getAllNetworks();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < allNetworks.length; i++) {
					NetworkInfo networkInfo = connectivityManager
							.getNetworkInfo(allNetworks[i]);
					if (networkInfo != null && networkInfo.isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public static boolean isTargetAppInstalled(Context context) {
		return isPackageInstalled(context, targetPackage);
	}
	
	/**
	 * Presence is tested by asking PackageManager for the package info with no flags;
	 * NameNotFoundException means absent. A null context or empty name returns false without a
	 * lookup.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			return false;
		}

		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;

		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns null instead of throwing when the package is missing, the context is null or
	 * resources are not found, so callers must check for null.
	 */
	public static Context getPackageContext(Context context, String packageName) {
		Context pkgContext = null;
		try {
			pkgContext = context.createPackageContext(packageName,
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (NullPointerException | PackageManager.NameNotFoundException
				| Resources.NotFoundException e) {

		}
		return pkgContext;
	}
	
	/**
	 * Returns firstInstallTime in milliseconds since the epoch, or 0 when the package is not
	 * found.
	 */
	public static long getFirstInstallTime(Context context, String packageName) {
		PackageInfo pkgInfo;
		try {
			pkgInfo = context.getPackageManager().getPackageInfo(packageName,
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}

		return pkgInfo.firstInstallTime;
	}

	/**
	 * A null intent is ignored and any exception from startActivity, such as no matching activity,
	 * is swallowed, so the caller gets no signal of failure.
	 */
	public static void startActivitySafely(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		try {
			context.startActivity(intent);

		} catch (Exception e) {
		}
	}

	/**
	 * Same guarding as startActivitySafely, but the result comes back to the activity under
	 * requestCode.
	 */
	public static void startActivityForResultSafely(Activity activity,
			Intent intent, int requestCode) {
		if (intent == null) {
			return;
		}

		try {
			activity.startActivityForResult(intent, requestCode);

		} catch (Exception e) {
		}
	}
	
	/**
	 * Always requests the network check, so it returns null when offline.
	 */
	public static Intent getInviteIntent(Context context, String promotionCode) {
		return buildInviteIntent(context, promotionCode, true);
	}

	/**
	 * Builds an intent for packageUriPrefix plus the given package name; if an activity resolving
	 * it belongs to targetPackage, that activity becomes the explicit component, otherwise the
	 * implicit intent is returned for the system to resolve. It returns null only when the network
	 * check is requested and fails.
	 */
	public static Intent buildPackageIntent(Context context,
			String targetAppPackageName, boolean checkNetworkStatus) {

		if (checkNetworkStatus && !isNetworkAvailable(context)) {
			return null; // Returns null for networkError
		}

		Intent intent = new Intent(StringCipher.decrypt(new byte[] {}, ""),
				Uri.parse(packageUriPrefix + targetAppPackageName));
		// NEW_TASK lets a non-Activity context start the intent; CLEAR_TOP and
		// RESET_TASK_IF_NEEDED bring an existing task of the handler back to a fresh state.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfoList = pm
				.queryIntentActivities(intent, 0);

		for (ResolveInfo resolveInfo : resolveInfoList) {
			// The first matching entry in the order queryIntentActivities returns wins.
			if (TextUtils.equals(resolveInfo.activityInfo.applicationInfo.packageName, targetPackage)) {
				ActivityInfo target = resolveInfo.activityInfo;
				intent.setComponent(new ComponentName(
						target.applicationInfo.packageName, target.name));
				return intent;
			}
		}

		return intent;
	}

	/**
	 * 构建邀请好友的 Intent，优先交给目标应用处理
	 * 
	 * @param context
	 * @param promotionCode
	 * @param checkNetworkStatus
	 * @return
	 */
	public static Intent buildInviteIntent(Context context,
			String promotionCode, boolean checkNetworkStatus) {

		if (checkNetworkStatus && !isNetworkAvailable(context)) {
			return null; // Returns null for networkError
		}

		// The own package name loses its first four characters and its dots become underscores,
		// e.g. app.example.game becomes example_game; names of four or fewer characters are kept
		// whole.
		String packageName = context.getPackageName();
		if (packageName.length() > 4) {
			packageName = packageName.substring(4, packageName.length());
		}
		packageName = packageName.replace('.', '_');

		String param;
		// An empty code, or one equal to the own package name, sends the plain package name;
		// otherwise the parameter is the code, a StringCipher string and the shortened name, plus
		// another StringCipher string and App.INVITE_CODE when that is not empty.
		if (TextUtils.isEmpty(promotionCode)
				|| TextUtils.equals(promotionCode, context.getPackageName())) {
			param = context.getPackageName();
		} else {
			param = promotionCode + StringCipher.decrypt(new byte[] {}, "") + packageName;
			String inviteCode = App.INVITE_CODE;
			if (!TextUtils.isEmpty(inviteCode)) {
				param = param + StringCipher.decrypt(new byte[] {}, "") + inviteCode;
			}
		}

		// The URI is inviteUriPrefix plus param, resolved and pinned to targetPackage the same way
		// as in buildPackageIntent.
		Intent intent = new Intent(StringCipher.decrypt(new byte[] {}, ""),
				Uri.parse(inviteUriPrefix + param));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfoList = pm
				.queryIntentActivities(intent, 0);

		for (ResolveInfo resolveInfo : resolveInfoList) {
			if (TextUtils.equals(resolveInfo.activityInfo.applicationInfo.packageName, targetPackage)) {
				ActivityInfo target = resolveInfo.activityInfo;
				intent.setComponent(new ComponentName(
						target.applicationInfo.packageName, target.name));
				return intent;
			}
		}

		return intent;
	}
	
	
	
	
	/**
	 * Reads every character with the default charset in 1024-char chunks and returns null on a
	 * read error; the readers are closed in every case, and empty input gives an empty string.
	 */
	public static String readStream(InputStream in) {
		InputStreamReader reader = new InputStreamReader(in);
		BufferedReader br = new BufferedReader(reader);
		char[] buff = new char[1024];
		int length = 0;
		StringBuilder sb = new StringBuilder("");
		try {
			while ((length = br.read(buff)) > 0) {
				sb.append(buff, 0, length);
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				br.close();
				reader.close();
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}

	// 获取MD5String
	public static String getMD5String(String str) {
		// Encodes the text with String.getBytes, which uses the platform default charset.
		return getMD5String(str.getBytes());
	}

	// 比较字符串的MD5值
	public static boolean checkMD5(String text, String md5Hash) {
		// The comparison is case-sensitive against the lowercase hex from bytesToHex, so an
		// expected value in uppercase never matches.
		if (getMD5String(text).equals(md5Hash)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Streams the file through the shared digest in 1024-byte chunks; the final digest() call
	 * returns the hash and also resets the instance for the next caller.
	 */
	public static String getFileMD5(File file) throws IOException {

		FileInputStream in = new FileInputStream(file);
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = in.read(buffer)) > 0) {
				// 该对象通过使用 update（）方法处理数据
				digest.update(buffer, 0, len);
			}
		} catch (IOException e) {
			// 丢弃已读的部分，下一次计算从头开始
			digest.reset();
			throw e;
		} finally {
			// 关闭流
			in.close();
		}
		// 调用 digest（）方法获得 MD5 hash 值
		return bytesToHex(digest.digest());
	}

	/**
	 * Because digest() resets the shared instance, consecutive calls do not accumulate earlier
	 * input.
	 */
	public static String getMD5String(byte[] bytes) {
		digest.update(bytes);
		return bytesToHex(digest.digest());
	}

	private static String bytesToHex(byte[] bytes) {
		return bytesToHexRange(bytes, 0, bytes.length);
	}

	/**
	 * Capacity is count shifted left by one, since each byte becomes two characters; a 16-byte
	 * digest gives 32 characters.
	 */
	private static String bytesToHexRange(byte[] bytes, int off, int count) {
		StringBuffer buf = new StringBuffer(count << 1);
		int end = off + count;
		for (int i = off; i < end; i++) {
			byte b = bytes[i];
			appendHexByte(b, buf);
		}
		return buf.toString();
	}

	private static void appendHexByte(byte b, StringBuffer buf) {
		// Masking before the shift keeps the index within 0 to 15 despite sign extension; for b =
		// -1 (0xff) both c0 and c1 are 'f'.
		char c0 = hexDigits[(b & 0xf0) >> 4];
		char c1 = hexDigits[b & 0xf];
		buf.append(c0);
		buf.append(c1);
	}
}
