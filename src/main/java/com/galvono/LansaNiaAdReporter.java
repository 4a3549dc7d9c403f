/*
 * Collects ad lifecycle events into parameter maps and hands each one to sendEvent. The events are
 * SDK init, config fetch, load start, success and failure, show, finish, click, close and batch
 * completion. sendEvent routes each map either to a registered LansaNia.AdsEventInterface or to
 * JMData.onEvent. Every map starts from buildBaseParams, and ad events add unit id, type, network
 * name, placement id and prices derived from the AdResponse. Static maps keyed by ad unit carry
 * state between calls: reportStartLoadAd must run first so success and failure reports can read
 * its start time, request uuid and waterfall count, and reportFinishPlayAd sets the flag
 * reportClosePlayAd reads. Each report method catches Exception itself, so a failure inside
 * reporting does not reach the caller.
 */
package com.galvono;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.base.device.FingerInfo;
import com.base.log.JMData;
import com.lansania.common.DefaultAdapterClasses;
import com.lansania.common.LansaNia;
import com.lansania.mobileads.LansaNiaError;
import com.lansania.network.AdResponse;
import com.branelin.BranelinAdInfo;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LansaNiaAdReporter {
	/**
	 * Sent as "SdkVersion" in every event map built by buildBaseParams.
	 */
	public static String sdkVersion = "2.8.2";
	/**
	 * Set from setPuid or from a non-empty deviceId in setUpBaseParams; getPuid returns its value
	 * without writing here.
	 */
	public static String puid = "";
	public static String uid = "";
	/**
	 * Held weakly, so getContext can return null once the Context is collected.
	 */
	public static WeakReference<Context> contextRef;
	// app channel
	public static String appChannel;
	// app version
	public static String appVersionName = "1";
	/**
	 * Defaults to "1" until setUpBaseParams fills it from the package manager.
	 */
	public static String appVersionCode = "1";
	public static String packageName;

	/**
	 * Last info built by buildAdInfo; returned again when a later call passes a null response.
	 */
	private static BranelinAdInfo lastAdInfo;
	public static boolean debugEnabled = false;

	/**
	 * Guards AdManager.init in setUpBaseParams so it runs at most once per process.
	 */
	public static Boolean initialized = false;

	/**
	 * Ad type last requested for each ad unit, written on every reportStartLoadAd.
	 */
	public static HashMap<String, String> adTypeByUnit = new HashMap<>();

	/**
	 * Receiver for events when useCallback is true; events are dropped if it is still null then.
	 */
	public static LansaNia.AdsEventInterface eventCallback = null;

	/**
	 * Number of load starts since process start, reported as "adunitNumber" in the batch-finish
	 * event.
	 */
	public static long loadCount = 0;

	/**
	 * Set after the first batch-finish event so reportBatchLoadFinish sends it only once.
	 */
	private static boolean batchFinished = false;

	/**
	 * Request uuid of the current load per ad unit; it links adapter failures and load results to
	 * one load.
	 */
	static HashMap<String, String> requestUuids = new HashMap<String, String>();
	/**
	 * Load start time in milliseconds per ad unit, used by getLoadingTime.
	 */
	static HashMap<String, Long> loadStartTimes = new HashMap<String, Long>();
	/**
	 * Whether the current ad on a unit has finished playing; reset to false on load start and
	 * after close.
	 */
	static HashMap<String, Boolean> playFinishMap = new HashMap<String, Boolean>();
	/**
	 * Count of responses delivered for a unit during its current load, cleared on load start and
	 * reported as waterfallLevel.
	 */
	static HashMap<String, Integer> waterfallCounts = new HashMap<String, Integer>();
	/**
	 * Adapter failure records grouped by request uuid, appended by recordAdapterError and read by
	 * getAdapterErrors.
	 */
	public static HashMap<String, JSONArray> adapterFailures = new HashMap<String, JSONArray>();
	
	//sdk初始化时的全局配置
	public static boolean useCallback = false;
	/**
	 * Log tag for every message written through logError, logInfo and the direct Log calls.
	 */
	public static String TAG ="LManager";
	
	
	/**
	 * Splits content on newlines and then into chunks of at most 4000 characters, logging each
	 * chunk through logInfo, so it prints only when debugEnabled. For example "abc\ndef" logs
	 * "abc" then "def", and one 9000-character line logs 4000, 4000 and 1000 characters.
	 */
	public static void logLong(String content) {
		try {
			int len = content.length();
			int lastLineEndAt = 0;
			while (lastLineEndAt < len) {
				int curLineEndAt = content.indexOf('\n', lastLineEndAt);
				if (curLineEndAt == -1) {
					curLineEndAt = len;
				}
				// 每行按最多4000个字符分段输出
				do {
					// Ends the chunk at the line end or 4000 characters ahead, whichever comes
					// first.
					int printEndAt = Math.min(curLineEndAt, lastLineEndAt + 4000);
					logInfo(content.substring(lastLineEndAt, printEndAt));
					lastLineEndAt = printEndAt;
				} while (lastLineEndAt < curLineEndAt);
				// Steps past the newline so it is not printed at the start of the next line.
				lastLineEndAt++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Get version string
	 *
	 * @param context context object
	 * @return return version.
	 */
	public static String getVersionCode(Context context) {
		// Returned unchanged when the package lookup fails.
		String versionCode = "1";
		// get package manager
		PackageManager packageManager = context.getPackageManager();
		try {
			// get package info with current name
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			// get app version
			versionCode = packageInfo.versionCode + "";
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static void logError(String str) {
		try {
			// Error lines appear only when debugEnabled is set.
			if (debugEnabled) {
				Log.e(TAG, str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void logInfo(String str) {
		try {
			if (debugEnabled) {
				Log.i(TAG, str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * Builds a new map on each call, so callers can add keys without affecting other events. The
	 * AdManager rule, road and model names are added only when non-null, and uid only when
	 * non-empty.
	 */
	private static Map<String, Object> buildBaseParams() {
		Map<String, Object> params = new HashMap<>();

		params.put("SdkVersion", sdkVersion);
		params.put("os", "ANDROID");
		params.put("version", appVersionName);

		
		if (AdManager.ruleName != null) {
			params.put("ruleName", AdManager.ruleName);
		}
		if (AdManager.roadName != null) {
			params.put("roadName", AdManager.roadName);
		}

		if (AdManager.adModelName != null) {
			params.put("adModelName", AdManager.adModelName);
		}
		if (uid != null && uid.length() != 0) {
			// uid
			params.put("uid", uid);
		}
		return params;
	}

	/**
	 * Adds adUnitId and adType to the base map only when they are non-empty, so a null unit or
	 * type leaves the key out.
	 */
	private static Map<String, Object> buildAdParams(String adunit, String adtype) {
		Map<String, Object> params = buildBaseParams();

		// adunit id
		if (adunit != null && adunit.length() > 0) {
			params.put("adUnitId", adunit);
		}

		// ad type
		if (adtype != null && adtype.length() > 0) {
			params.put("adType", adtype);
		}

		return params;
	}
	/**
	 * 获取sdk版本号
	 * @return
	 */
	public static String getSdkVersion() {
		return sdkVersion;
	}

	public static Context getContext() {
		// Returns null both when no Context was ever stored and when the stored one was collected.
		if (contextRef != null) {
			return contextRef.get();
		}
		return null;
	}
	/**
	 * 设置唯一的userId 以便用于统计
	 * @param userId
	 */
	public static void setUid(String userId) {
		// Null or empty ids are ignored, so an earlier uid stays in place.
		if (userId != null && userId.length() > 0) {
			uid = userId;
		}
	}
	
	/**
	 * 获取设备标识
	 * @param context
	 * @return
	 */
	public static String getPuid(Context context) {
		
		// Loads FingerInfo by name, builds it with the Context and calls getUid(Context) through
		// reflection. Any failure along the way, such as a missing class or method, yields the
		// literal "unknow".
		try {
			Class clazz = Class.forName("com.base.device.FingerInfo");
			Class[] args = new Class[1];
			//context
			args[0] = Context.class;
			Constructor constructor = clazz.getConstructor(args);
			Object obj = constructor.newInstance(context);
			Method getUid = clazz.getMethod("getUid", Context.class);
			String puid = (String) getUid.invoke(obj, context);
			Log.e("LManager", "getPuid From base:"+puid);
			return puid;
		} catch (Exception e) {
			Log.e("LManager", "getPuid--ERROR");
			return "unknow";
		}		
	}
	/**
	 * 设置设备ID
	 * @param deviceId
	 */
	public static void setPuid(String deviceId) {
		puid = deviceId;
	}

	// **************************
	// 外发上报部分代码
	// *******//

	/**
	 * 上报初始化
	 */
	public static void initLansania() {
		try {
			Log.i(TAG, "LansaniaInit");
			String eventName = DefaultAdapterClasses.RHub("myhubInit");
			Map<String, Object> params = buildBaseParams();
			sendEvent(eventName, params);
		} catch (Exception e) {
			Log.i(TAG, "LansaniaInit===ERR");
		}
	}

	/**
	 * 初步初始化成功
	 */
	public static void reportInitSuccess() {
		try {

			// The device lookup runs before the event is built; if it throws, the catch below
			// skips the event entirely.
			Log.i(TAG, "LansaniaInitSucc===idfa:" + FingerInfo.getFinger(getContext()).getIdfa());

			String eventName = DefaultAdapterClasses.RHub("myhubInitSucc");
			Map<String, Object> params = buildBaseParams();
			sendEvent(eventName, params);
		} catch (Exception e) {
			Log.i(TAG, "LansaniaInitSucc===ERR");
		}
	}

	/**
	 * Adds the pair only when value is non-null and key and value are both non-empty. value is
	 * checked first, so a null key with a null value is skipped without touching key.
	 */
	private static void putIfNotEmpty(String key, String value, Map dstMap) {
		if (value != null && key.length() > 0 && value.length() > 0) {
			dstMap.put(key, value);
		}
	}

	// 上报开始播放广告事件
	public static void reportStartPlayAd(String adType, String adUnitId, String AdEntrance, AdResponse AdResp) {

		try {
			String entrance = AdEntrance;
			if (adType.equals("reward")) {
				entrance = AdManager.getAdEntrance(adUnitId);
			}
			Map<String, Object> params = buildAdParams(adUnitId, adType);
			String AdSource = getNetworkName(AdResp);
			String placementIdString = getPlacementId(AdResp);
			// Each price is cut out of the response's click-tracking URL by extractClickParam and
			// is null when absent, so putIfNotEmpty omits it.
			String bid_price = extractClickParam(AdResp, "bid_price");
			String charge_price = extractClickParam(AdResp, "charge_price");
			String asc_price = extractClickParam(AdResp, "asc_price");
			putIfNotEmpty("adSource", AdSource, params);
			putIfNotEmpty("adPlacementId", placementIdString, params);
			putIfNotEmpty("bidPrice", bid_price, params);
			putIfNotEmpty("chargePrice", charge_price, params);
			putIfNotEmpty("ascPrice", asc_price, params);
			putIfNotEmpty("AdEntrance", entrance, params);

			try {
				// Placement price and cache status each sit in their own try, so a failure there
				// only drops that key and the event is still sent.
				params.put("placementPrice", AdManager.getPlacementPrice(adUnitId));

			} catch (Exception e) {
				Log.e(TAG, "LansaniaStartPlayAd---ERROR");
				e.printStackTrace();
			}
			putJmopubExtras(AdResp, params);

			try {
				// The original AdEntrance argument is passed here even when a reward entrance
				// replaced it above.
				Map<?, ?> CacheStatus = AdManager.getCacheStatus(adUnitId, AdEntrance, adType);
				params.put("cacheStatus", CacheStatus);
				for (Map.Entry<?, ?> entry : CacheStatus.entrySet()) {
				}
			} catch (Exception e) {
				Log.e(TAG, "LansaniaStartPlayAd---ERROR");
				e.printStackTrace();
			}

			try {
				// The queue update may fail without stopping the event.
				AdManager.modifyAdsQueue(adUnitId, AdStatus.AD_STATUS_SHOWING, getPlacementId(AdResp));
			} catch (Exception e) {
				logError("onRewardedVideoStarted---err---video");
			}
			String eventName = DefaultAdapterClasses.RHub("myhubStartPlayAd");
			sendEvent(eventName, params);
			Log.i(TAG, "LansaniaStartPlayAd-------" + "AdEntrance==" + entrance + "===adType:" + adType + "===adUnit:"
					+ adUnitId + "===adSource:" + getNetworkName(AdResp) + "======adPlacementId:"
					+ getPlacementId(AdResp) + "===chargePrice:" + charge_price);
		} catch (Exception e) {
			Log.i(TAG, "LansaniaStartPlayAd===ERR");
		}
	}

	/**
	 *在使用全局回调的情况下 为上报设置回调 
	 * 
	 * @param eventName
	 * @param params
	 */
	private static void sendEvent(String eventName, Map params) {
		// When useCallback is set, events go only to eventCallback and are dropped if none is
		// registered; otherwise they go to JMData.onEvent.
		try {
			if (useCallback) {
				if (eventCallback != null) {
					eventCallback.onEvent(eventName, params);
				}
			} else {
				JMData.onEvent(eventName, params);
			}
		} catch (Exception e) {
            logError("LManager sendEvent Error");
			e.printStackTrace();
		}
	}

	// 上报完成播放事件
	public static void reportFinishPlayAd(String adType, String adUnitId, AdResponse AdResp) {

		try {
			String AdEntrance = null;
			if (adType.equals("reward")) {
				AdEntrance = AdManager.getAdEntrance(adUnitId);
			}
			try {
				AdManager.modifyAdsQueue(adUnitId, AdStatus.AD_STATUS_READY_TO_CLICK_OR_CLOSE, getPlacementId(AdResp));
			} catch (Exception e) {
				logError("ModifyAdsQueue---Error---onRewardedVideoCompleted");
			}

			// Must run before the close report reads the flag for this unit.
			setPlayFinish(adUnitId, true);
			Map<String, Object> params = buildAdParams(adUnitId, adType);
			String adsource = getNetworkName(AdResp);
			String PlacementId = getPlacementId(AdResp);

			String bid_price = extractClickParam(AdResp, "bid_price");
			String charge_price = extractClickParam(AdResp, "charge_price");
			String asc_price = extractClickParam(AdResp, "asc_price");

			putIfNotEmpty("bidPrice", bid_price, params);
			putIfNotEmpty("chargePrice", charge_price, params);
			putIfNotEmpty("ascPrice", asc_price, params);
			putIfNotEmpty("adSource", adsource, params);
			putIfNotEmpty("adPlacementId", PlacementId, params);
			putIfNotEmpty("MpPrice", null, params);
			putIfNotEmpty("AdEntrance", AdEntrance, params);
			putJmopubExtras(AdResp, params);

			try {
				params.put("placementPrice", AdManager.getPlacementPrice(adUnitId));
			} catch (Exception e) {
				logError("LansaniaFinishPlayAd--get place error");

			}
			String eventName = DefaultAdapterClasses.RHub("myhubFinishPlayAd");
			sendEvent(eventName, params);
			Log.i(TAG,
					"LansaniaFinishPlayAd-------AdEntrance==" + AdEntrance + "===adType:" + adType + "===adUnit:"
							+ adUnitId + "===adSource:" + getNetworkName(AdResp) + "===chargePrice:" + charge_price
							+ "===adPlacementId:" + getPlacementId(AdResp));
		} catch (Exception e) {
			Log.i(TAG, "LansaniaFinishPlayAd===ERR");
		}
	}

	// 上报关闭广告播放页面事件
	public static void reportClosePlayAd(String adType, String adUnitId, String AdEntrance, AdResponse AdResp) {

		try {
			if (adType.equals("reward")) {
				AdEntrance = AdManager.getAdEntrance(adUnitId);
			}
			try {
				AdManager.modifyAdsQueue(adUnitId, AdStatus.AD_STATUS_CLOSE_ADD, getPlacementId(AdResp));
			} catch (Exception e) {
				logError("ModifyAdsQueue---err---video");
			}

			Map<String, Object> params = buildAdParams(adUnitId, adType);

			String adsource = getNetworkName(AdResp);
			String PlacementId = getPlacementId(AdResp);
			// Read before the reset at the end of this method, so it reflects whether finish was
			// reported since the last load or close.
			Boolean isFinishPlay = isPlayFinish(adUnitId);

			String bid_price = extractClickParam(AdResp, "bid_price");
			String charge_price = extractClickParam(AdResp, "charge_price");
			String asc_price = extractClickParam(AdResp, "asc_price");
			putIfNotEmpty("bidPrice", bid_price, params);
			putIfNotEmpty("chargePrice", charge_price, params);
			putIfNotEmpty("ascPrice", asc_price, params);
			putIfNotEmpty("adSource", adsource, params);
			putIfNotEmpty("adPlacementId", PlacementId, params);
			putIfNotEmpty("AdEntrance", AdEntrance, params);
			putIfNotEmpty("MpPrice", null, params);
			params.put("isFinish", isFinishPlay);
			putJmopubExtras(AdResp, params);

			try {
				params.put("placementPrice", AdManager.getPlacementPrice(adUnitId));
			} catch (Exception e) {
				logError("closePlayAd--get place error");

			}
			String eventName = DefaultAdapterClasses.RHub("myhubClosePlayAd");
			sendEvent(eventName, params);
			Log.i(TAG,
					"LansaniaClosePlayAd-------AdEntrance==" + AdEntrance + "===adType:" + adType + "===adUnit:"
							+ adUnitId + "===adSource:" + getNetworkName(AdResp) + "===chargePrice:" + charge_price
							+ "===adPlacementId:" + getPlacementId(AdResp) + "===PlayFinish:" + isFinishPlay);
			// Clears the flag after sending, so the next ad on this unit starts as not finished.
			setPlayFinish(adUnitId, false);
		} catch (Exception e) {
			Log.i(TAG, "closePlayAd===ERR");
		}
	}

	// 上报点击广告事件
	public static void reportClickAd(String adType, String adUnitId, String AdEntrance, AdResponse AdResp) {

		try {
			if (adType.equals("reward")) {
				AdEntrance = AdManager.getAdEntrance(adUnitId);
			}

			try {
				AdManager.modifyAdsQueue(adUnitId, AdStatus.AD_STATUS_READY_TO_CLICK_OR_CLOSE, getPlacementId(AdResp));
			} catch (Exception e) {
				logError("LansaniaClickAd---err---video");
			}
			Map<String, Object> params = buildAdParams(adUnitId, adType);

			String adsource = getNetworkName(AdResp);
			String PlacementId = getPlacementId(AdResp);

			String bid_price = extractClickParam(AdResp, "bid_price");
			String charge_price = extractClickParam(AdResp, "charge_price");
			String asc_price = extractClickParam(AdResp, "asc_price");

			putIfNotEmpty("bidPrice", bid_price, params);
			putIfNotEmpty("chargePrice", charge_price, params);
			putIfNotEmpty("ascPrice", asc_price, params);
			putIfNotEmpty("adSource", adsource, params);
			putIfNotEmpty("MpPrice", null, params);
			putIfNotEmpty("adPlacementId", PlacementId, params);
			putIfNotEmpty("AdEntrance", AdEntrance, params);
			putJmopubExtras(AdResp, params);

			try {
				params.put("placementPrice", AdManager.getPlacementPrice(adUnitId));
			} catch (Exception e) {
				logError("LansaniaClickAd--get place error");
			}
			String eventName = DefaultAdapterClasses.RHub("myhubClickAd");
			sendEvent(eventName, params);
			Log.i(TAG, "LansaniaClickAd-------AdEntrance==" + AdEntrance + "===adType:" + adType + "===adUnit:"
					+ adUnitId + "===adSource:" + getNetworkName(AdResp) + "===chargePrice:" + charge_price
					+ "===adPlacementId:" + getPlacementId(AdResp));
		} catch (Exception e) {
			Log.i(TAG, "LansaniaClickAd===ERR");
		}
	}

	// 上报开始加载广告事件，记录加载开始时间和请求id
	public static void reportStartLoadAd(String adType, String adUnitId, String requestUuId) {
		try {
			try {
				AdManager.modifyAdsQueue(adUnitId, AdStatus.AD_STATUS_LOAD_ING, "");
			} catch (Exception e) {
				logError("LansaniaStartLoadAd---ModifyAdsQueue---err---video");
			}

			// Each map is recreated if null, so this method can run before any other has set up
			// state.
			if (adTypeByUnit == null) {
				adTypeByUnit = new HashMap<String, String>();
			}
			adTypeByUnit.put(adUnitId, adType);
			if (loadStartTimes == null) {
				loadStartTimes = new HashMap<String, Long>();
			}
			// Later getLoadingTime subtracts this value, e.g. a start at 1000 ms and a success at
			// 3500 ms gives 2500.
			loadStartTimes.put(adUnitId, System.currentTimeMillis());

			try {
				if (waterfallCounts != null) {
					// Removing the count makes each new load start at waterfall level 0.
					waterfallCounts.remove(adUnitId);
				}

			} catch (Exception e) {
				Log.i(TAG, "Err-get_count_in_map_water_fall");
			}

			setPlayFinish(adUnitId, false);
			if (requestUuids == null) {
				requestUuids = new HashMap<String, String>();
			}

			// Overwrites any previous uuid for the unit, so adapter failures recorded from now on
			// group under this load.
			requestUuids.put(adUnitId, requestUuId);

			Map<String, Object> params = buildAdParams(adUnitId, adType);
			putIfNotEmpty("adLoadingId", requestUuId, params);
			loadCount += 1;
			String eventName = DefaultAdapterClasses.RHub("myhubStartLoadAd");
			sendEvent(eventName, params);

			Log.i(TAG, String.format("LansaniaStartLoadAd adType:%-15s adUnitId:%-25s adLoadingId%-25s:", adType,
					adUnitId, requestUuId));

		} catch (Exception e) {
			Log.i(TAG, "LansaniaStartLoadAd===ERR");
		}
	}

	// 上报广告加载成功事件
	public static void reportLoadSuccess(String adType, String adUnitId, AdResponse AdResp) {

		try {
			if (AdResp != null) {
				try {
					AdManager.modifyAdsQueue(adUnitId, AdStatus.AD_STATUS_LOAD_SUCCESS, getPlacementId(AdResp));
				} catch (Exception e) {
					logError("LansaniaSuccLoadAd---ModifyAdsQueue---err---video");
				}
				// Loading time is 0 if no start time was recorded for this unit.
				Long loadingTimeLong = getLoadingTime(adUnitId);
				int waterfallLevel = getWaterfallLevel(adUnitId);
				// Joins network and placement with "-", e.g. network "x" and placement "1-2" give
				// "x-1-2".
				String loadingSucc = getNetworkName(AdResp) + "-" + getPlacementId(AdResp);
				String loadingId = getRequestUuid(adUnitId);

				Map<String, Object> params = buildAdParams(adUnitId, adType);
				putIfNotEmpty("adLoadingId", loadingId, params);
				params.put("adSource", getNetworkName(AdResp));
				// Written again unconditionally, so the key is present with a null value even when
				// no uuid was stored.
				params.put("adLoadingId", loadingId);
				params.put("loadingTime", loadingTimeLong);
				params.put("waterfallLevel", waterfallLevel);
				params.put("loadingSucc", loadingSucc);
				putJmopubExtras(AdResp, params);
				try {
					params.put("placementPrice", AdManager.getPlacementPrice(adUnitId));
				} catch (Exception e2) {
					e2.printStackTrace();
				}

				try {
					// Yields an empty array when nothing was recorded for this loading id.
					params.put("adapterFailure", getAdapterErrors(loadingId));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				try {
					if (adType.equals("reward")) {
						params.put("adapterFailure", getAdapterErrors(loadingId));
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				String eventName = DefaultAdapterClasses.RHub("myhubSuccLoadAd");
				sendEvent(eventName, params);

				Log.i(TAG, String.format(
						"LansaniaSuccLoadAd adType:%-15s " + "adSource:%-15s adUnitId:%-15s adLoadingId%-25s:", adType,
						getNetworkName(AdResp), adUnitId, loadingId));

			} else {
				Log.e(TAG, "LansaniaSuccLoadAd------------adUnit:" + adUnitId + "----mAdResponse is null");
				if (adUnitId != null && adUnitId.length() != 0) {
					AdManager.modifyAdsQueue(adUnitId, AdStatus.AD_STATUS_LOAD_FAIL, "");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "LansaniaSuccLoadAd===ERR");
		}
	}

	// 上报广告加载失败事件，code 为出错的步骤
	public static void reportLoadFail(String adType, String adUnitId, LansaNiaError reason, int code) {

		try {
			try {
				AdManager.modifyAdsQueue(adUnitId, AdStatus.AD_STATUS_LOAD_FAIL, "");
			} catch (Exception e) {
				logError("ModifyAdsQueue---err---video");
			}
			Long loadingTimeLong = getLoadingTime(adUnitId);
			int waterfallLevel = getWaterfallLevel(adUnitId);
			String loadingId = getRequestUuid(adUnitId);

			Map<String, Object> params = buildAdParams(adUnitId, adType);

			putIfNotEmpty("adLoadingId", loadingId, params);
			params.put("adLoadingId", loadingId);
			params.put("loadingTime", loadingTimeLong);
			params.put("waterfallLevel", waterfallLevel);
			try {
				// A null reason only drops the "reason" key here; the later log line then throws,
				// but only after the event has been sent.
				params.put("reason", reason.toString());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				params.put("errorStep", code);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				if (adType.equals("reward")) {
					params.put("adapterFailure", getAdapterErrors(loadingId));
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			String eventName = DefaultAdapterClasses.RHub("myhubFailLoadAd");
			sendEvent(eventName, params);
			Log.i(TAG,
					String.format(
							"LansaniaFailLoadAd adType:%-15s adUnitId:%-15s adLoadingId:%-25s loadingTime:%-10d errcode:%-20s",
							adType, adUnitId, loadingId, loadingTimeLong, reason.toString()));
		} catch (Exception e) {
			Log.i(TAG, "LansaniaFailLoadAd===ERR");
		}
	}

	// 本次配置项所有广告加载完毕，只上报一次
	public static void reportBatchLoadFinish() {

		try {
			if (batchFinished)
				return;

			long currentTime = System.currentTimeMillis();
			Map<String, Object> params = buildBaseParams();
			long loadingTime = currentTime - AdManager.batchLoadStartTime;
			params.put("loadingTime", loadingTime);
			params.put("adunitNumber", loadCount);
			String eventName = DefaultAdapterClasses.RHub("myhubBatchLoadFinish");
			sendEvent(eventName, params);
			batchFinished = true;
			Log.e(TAG, "LansaniaBatchLoadFinish----------" + "totalLoad:" + loadCount + "-----loadingTime:"
					+ loadingTime);

		} catch (Exception e) {
			Log.i(TAG, "LansaniaBatchLoadFinish===ERR");
		}
	}

	// 配置失败
	public static void reportConfigFailed(String reason, boolean isCache) {

		try {
			String eventName = DefaultAdapterClasses.RHub("myhubGetConfigFailed");
			Map<String, Object> params = buildBaseParams();
			params.put("reason", reason);
			params.put("useCache", isCache);

			sendEvent(eventName, params);
		} catch (Exception e) {
			Log.e(TAG, "LansaniaGetConfigFailed===ERR");
		}

	}

	// 配置成功
	public static void reportConfigSucc() {

		try {
			String eventName = DefaultAdapterClasses.RHub("myhubGetConfigSucc");
			Map<String, Object> params = buildBaseParams();
			sendEvent(eventName, params);
		} catch (Exception e) {
			Log.e(TAG, "LansaniaGetConfigFailed===ERR");
		}

	}

	/**
	 * 累计广告位在瀑布流中已递送的响应次数
	 *
	 * @param mAdResponse
	 */
	public static void onResponseDelivered(AdResponse mAdResponse) {

		try {
			// A null response throws here and again below; both are caught, so nothing is counted.
			logError("deliverResponse:" + mAdResponse.getNetworkType() + "__adunit id:" + mAdResponse.getAdUnitId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String AdUnit = mAdResponse.getAdUnitId();
			try {
				if (waterfallCounts == null) {
					waterfallCounts = new HashMap<String, Integer>();
				}
				Integer oldVal = waterfallCounts.get(AdUnit);
				// A missing count is treated as 0 before incrementing.
				oldVal = (oldVal == null) ? 0 : oldVal;
				Integer newVal = oldVal + 1;
				waterfallCounts.put(AdUnit, newVal);
			} catch (Exception e) {
				Log.i(TAG, "Err-add_count_to_map_water_fall");
			}
		} catch (Exception e) {
			Log.i(TAG, "deliverResponse===ERR");
		}

	}

	/**
	 * Appends the failure to the list kept under the unit's current request uuid. If
	 * reportStartLoadAd has not stored a uuid for the unit, the failure is logged and discarded.
	 */
	public static void recordAdapterError(String adUnitId, JSONObject mAdapterFailure) {
		try {
			logError("deliverAdapterError___adunitId:" + adUnitId + "___mAdapterFailure:" + mAdapterFailure);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String loadingId = getRequestUuid(adUnitId);
			if (loadingId != null && loadingId.length() > 0) {
				try {
					if (adapterFailures == null) {
						adapterFailures = new HashMap<String, JSONArray>();
					}
					JSONArray failureList;
					// Reuses the existing array so failures from several adapters of one load
					// accumulate in order.
					if (adapterFailures.containsKey(loadingId)) {
						failureList = adapterFailures.get(loadingId);
					} else {
						failureList = new JSONArray();

					}
					failureList.put(mAdapterFailure);
					adapterFailures.put(loadingId, failureList);
				} catch (Exception e) {
					Log.e(TAG, "addAdapterError---Error");
				}

			} else {
				Log.i(TAG, "deliverResponse===ERR---2,null uuid");
			}
		} catch (Exception e) {
			Log.i(TAG, "deliverResponse===ERR");
		}

	}

	/**
	 * 获取应答广告参数对象
	 * 
	 * @param AdResp
	 * @return
	 */
	public static BranelinAdInfo buildAdInfo(AdResponse AdResp) {
		// A null response does not clear the cache; it returns the previous info, or null if none
		// was ever built.
		if (AdResp != null) {
			lastAdInfo = new BranelinAdInfo(getNetworkName(AdResp), getPlacementId(AdResp), AdResp.getAdUnitId());
		}
		return lastAdInfo;
	}

	/**
	 * Reads the network's placement identifiers from the server extras according to
	 * getNetworkName. It returns "adnull" for a null response and "error" when any lookup throws.
	 * Two-part ids are joined with "-", and a missing part becomes the text "null", so "A" and a
	 * missing second part give "A-null". A network with no branch falls back to the custom event
	 * class name.
	 */
	public static String getPlacementId(AdResponse mAdResponse) {
		String placementId = "unknow";
		if (mAdResponse == null) {
			return "adnull";
		}
		try {
			String networkName = getNetworkName(mAdResponse);
			// Within this network two class families store the id under different extra keys; a
			// class name in neither family keeps "unknow".
			if (networkName.equals("admob")) {
				if (mAdResponse.getCustomEventClassName().contains("GooglePlayServicesRewardedVideo")
						|| mAdResponse.getCustomEventClassName().contains("GooglePlayServicesNative")) {
					placementId = mAdResponse.getServerExtras().get("adunit");
				} else if (mAdResponse.getCustomEventClassName().contains("GooglePlayServicesInterstitial")
						|| mAdResponse.getCustomEventClassName().contains("GooglePlayServicesBanner")) {
					placementId = mAdResponse.getServerExtras().get("adUnitID");
				}
			} else if (networkName.equals("toutiao")) {
				placementId = mAdResponse.getServerExtras().get("codeid");
			} else if (networkName.equals("ironsource")) {
				String appKey = mAdResponse.getServerExtras().get("applicationKey");
				String instanceId = mAdResponse.getServerExtras().get("instanceId");
				placementId = appKey + "-" + instanceId;
			} else if (networkName.equals("facebook")) {
				placementId = mAdResponse.getServerExtras().get("placement_id");
			} else if (networkName.equals("applovin")) {
				placementId = mAdResponse.getServerExtras().get("zone_id");
			} else if (networkName.equals("adcolony")) {
				String appId = mAdResponse.getServerExtras().get("appId");
				String zoneId = mAdResponse.getServerExtras().get("zoneId");
				placementId = appId + "-" + zoneId;
			} else if (networkName.equals("vungle")) {
				String appId = mAdResponse.getServerExtras().get("appId");
				String pid = mAdResponse.getServerExtras().get("pid");
				placementId = appId + "-" + pid;
			} else if (networkName.equals("unity")) {
				String gameId = mAdResponse.getServerExtras().get("gameId");
				String zoneId = mAdResponse.getServerExtras().get("zoneId");
				placementId = gameId + "-" + zoneId;
			} else if (networkName.equals("xiaomi")) {
				String codeId = mAdResponse.getServerExtras().get("codeid");
				String appId = mAdResponse.getServerExtras().get("appid");
				placementId = codeId + "-" + appId;
			} else if (networkName.equals("mtg")) {
				String codeId = mAdResponse.getServerExtras().get("codeid");
				String appId = mAdResponse.getServerExtras().get("appid");
				placementId = appId + "-" + codeId;
			} else if (networkName.equals("gdt")) {
				String codeId = mAdResponse.getServerExtras().get("codeid");
				String appId = mAdResponse.getServerExtras().get("appid");
				placementId = codeId + "-" + appId;
			} else if (networkName.equals("baidu")) {
				String codeId = mAdResponse.getServerExtras().get("codeid");
				String appId = mAdResponse.getServerExtras().get("appid");
				placementId = codeId + "-" + appId;
			} else if (networkName.equals("tiktok")) {
				placementId = mAdResponse.getServerExtras().get("codeid");
			} else if (networkName.equals("fyber")) {
				String spotid = mAdResponse.getServerExtras().get("spotid");
				String appid = mAdResponse.getServerExtras().get("appid");
				placementId = appid + "-" + spotid;
			} else if (networkName.equals("jmopub")) {
				placementId = mAdResponse.getServerExtras().get("placementId");
			} else if (networkName.equals("ks")) {
				String appId = mAdResponse.getServerExtras().get("appid");
				String spotid = mAdResponse.getServerExtras().get("codeid");
				placementId = appId + "-" + spotid;
			} else if (networkName.equals("amazon")) {
				String appkey = mAdResponse.getServerExtras().get("appkey");
				placementId = appkey;
			} else {
				placementId = mAdResponse.getCustomEventClassName();
			}
		} catch (Exception e) {
			return "error";
		}
		return placementId;
	}

	/**
	 * Copies the endcard, video and campaign extras into params only for the "jmopub" network,
	 * skipping empty values.
	 */
	private static void putJmopubExtras(AdResponse mAdResponse, Map<String, Object> params) {
		String network = getNetworkName(mAdResponse);
		if (network.equals("jmopub")) {
			try {
				putIfNotEmpty("encardId", mAdResponse.getServerExtras().get("encardId"), params);
				putIfNotEmpty("endcardName", mAdResponse.getServerExtras().get("endcardName"), params);
				putIfNotEmpty("videoId", mAdResponse.getServerExtras().get("videoId"), params);
				putIfNotEmpty("videoName", mAdResponse.getServerExtras().get("videoName"), params);
				putIfNotEmpty("campaignId", mAdResponse.getServerExtras().get("campaignId"), params);
				putIfNotEmpty("campaignName", mAdResponse.getServerExtras().get("campaignName"), params);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Maps a custom event class name to a network tag by case-insensitive substring search,
	 * returning "unknow" when nothing matches. indexOf must be greater than 0, so a name that
	 * starts with a keyword does not match it. Checks run in order and the first match wins, so
	 * the short "ks" keyword is reached only by names no earlier check matched. The LansaNia
	 * classes are matched on the original casing.
	 */
	public static String detectNetwork(String CustomEventClassName) {
		String result = "unknow";
		// LansaNia 自有广告按原始大小写匹配
		String originalName = CustomEventClassName;
		CustomEventClassName = CustomEventClassName.toLowerCase();
		if (CustomEventClassName.indexOf("ironsource") > 0) {
			result = "ironsource";
		} else if (CustomEventClassName.indexOf("facebook") > 0) {
			result = "facebook";
		} else if (CustomEventClassName.indexOf("googleplayservices") > 0) {
			result = "admob";
		} else if (CustomEventClassName.indexOf("vungle") > 0) {
			result = "vungle";
		} else if (CustomEventClassName.indexOf("applovin") > 0) {
			result = "applovin";
		} else if (CustomEventClassName.indexOf("adcolony") > 0) {
			result = "adcolony";
		} else if (CustomEventClassName.indexOf("chuanshanjia") > 0) {
			result = "toutiao";
		} else if (CustomEventClassName.indexOf("unity") > 0) {
			result = "unity";
		} else if (CustomEventClassName.indexOf("mintegral") > 0) {
			result = "mtg";
		} else if (CustomEventClassName.indexOf("xiaomi") > 0) {
			result = "xiaomi";
		} else if (CustomEventClassName.indexOf("gdt") > 0) {
			result = "gdt";
		} else if (CustomEventClassName.indexOf("baidu") > 0) {
			result = "baidu";
		} else if (CustomEventClassName.indexOf("tiktok") > 0) {
			result = "tiktok";
		} else if (CustomEventClassName.indexOf("fyber") > 0) {
			result = "fyber";
		} else if (originalName.indexOf("LansaNiaRewardedVideo") > 0 || originalName.indexOf("LansaNiaInterstitial") > 0) {
			result = "jmopub";
		} else if (CustomEventClassName.indexOf("ks") > 0) {
			result = "ks";
		} else if (CustomEventClassName.indexOf("amazon") > 0) {
			result = "amazon";
		}
		return result;
	}

	/**
	 * Maps the response's network type to a tag. "custom_native" is resolved from the custom event
	 * class name: known class families map to fixed tags, other names are returned as they are,
	 * and an empty name gives "null_custom_native". Unlisted types are returned unchanged, a null
	 * response gives "adnull", and a null network type throws and gives "error".
	 */
	public static String getNetworkName(AdResponse AdResp) {
		if (AdResp == null) {
			return "adnull";
		}
		try {
			String NetworkType = AdResp.getNetworkType();
			String result = null;
			if (NetworkType.equals("custom_native")) {
				result = AdResp.getCustomEventClassName();
				if (result != null && result.length() > 0) {
					if (result.contains("mobileads.GooglePlayServices")) {
						result = "admob";
					} else if (result.equals("com.mopub.mobileads.ChuanshanjiaPicInterstitial")
							|| result.equals("com.mopub.mobileads.ChuanshanjiaInterstitial")
							|| result.equals("com.mopub.mobileads.ChuanshanjiaRewardedVideo")) {
						result = "toutiao";
					} else if (result.equals("com.bytedance.ChuanshanjiaPicInterstitial")
							|| result.equals("com.bytedance.ChuanshanjiaInterstitial")
							|| result.equals("com.bytedance.ChuanshanjiaRewardedVideo")) {
						result = "toutiao";
					}
				} else {
					result = "null_custom_native";
				}
			} else if (NetworkType.equals("admob_native")) {
				result = "admob";
			} else if (NetworkType.equals("adcolony")) {
				result = "adcolony";
			} else if (NetworkType.equals("vungle")) {
				result = "vungle";
			} else if (NetworkType.equals("unity")) {
				result = "unity";
			} else if (NetworkType.equals("applovin_sdk")) {
				result = "applovin";
			} else if (NetworkType.equals("ironsource")) {
				result = "ironsource";
			} else if (NetworkType.equals("facebook")) {
				result = "facebook";
			} else if (NetworkType.equals("marketplace")) {
				result = "marketplace";
			} else if (NetworkType.equals("xiaomi")) {
				result = "xiaomi";
			} else if (NetworkType.equals("mtg")) {
				result = "mtg";
			} else if (NetworkType.equals("gdt")) {
				result = "gdt";
			} else if (NetworkType.equals("baidu")) {
				result = "baidu";
			} else if (NetworkType.equals("tiktok")) {
				result = "tiktok";
			} else if (NetworkType.equals("fyber")) {
				result = "fyber";
			} else if (NetworkType.equals("ks")) {
				result = "ks";
			} else if (NetworkType.equals("amazon")) {
				result = "amazon";
			} else {
				result = AdResp.getNetworkType();
			}
			return result;
		} catch (Exception e) {
			return "error";
		}

	}

	/**
	 * Returns null when the unit has no stored uuid; "" is returned only if the lookup throws.
	 */
	private static String getRequestUuid(String adunit) {
		try {
			if (requestUuids == null) {
				requestUuids = new HashMap<String, String>();
			}
			return requestUuids.get(adunit);

		} catch (Exception e) {
			Log.e(TAG, "getCurrentNetworkRequestUUid--Error");
			e.printStackTrace();
		}
		return "";

	}

	/**
	 * Returns milliseconds since the unit's load start. With no recorded start, unboxing the null
	 * start throws and the result is 0.
	 */
	private static Long getLoadingTime(String adunit) {
		try {
			Long result = 0L;
			Long current = System.currentTimeMillis();
			Long old = loadStartTimes.get(adunit);
			result = current - old;
			return result;
		} catch (Exception e) {

		}
		return 0L;
	}

	private static void setPlayFinish(String adunit, Boolean isFinish) {
		if (playFinishMap == null) {
			playFinishMap = new HashMap<String, Boolean>();
		}
		playFinishMap.put(adunit, isFinish);
	}

	/**
	 * Returns whatever the map holds, so a unit never set yields null rather than false.
	 */
	private static Boolean isPlayFinish(String adunit) {
		Boolean result = false;
		try {
			result = playFinishMap.get(adunit);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Returns the stored failure array for the loading id, or a new empty array when the map is
	 * null, the id is absent or the lookup throws.
	 */
	private static JSONArray getAdapterErrors(String loadingId) {
		try {
			if (adapterFailures != null) {
				if (adapterFailures.containsKey(loadingId)) {

					return adapterFailures.get(loadingId);
				} else {
					return new JSONArray();
				}

			} else {
				return new JSONArray();
			}
		} catch (Exception e) {
			Log.e(TAG, "getAdapterErrString---ERROR");
			e.printStackTrace();
		}
		return new JSONArray();

	}

	/**
	 * Returns the delivered-response count for the unit, or 0 when none was counted or the map is
	 * null.
	 */
	private static int getWaterfallLevel(String adunit) {
		int result = 0;
		try {
			if (waterfallCounts != null) {
				Integer r = waterfallCounts.get(adunit);
				if (r == null) {
					result = 0;
				} else {
					result = r;
				}

			} else {
				Log.i(TAG, "Err-get_count_in_map_water_fall===is null");
			}

		} catch (Exception e) {
			Log.i(TAG, "Err-get_count_in_map_water_fall");
		}
		return result;
	}

	/**
	 * Finds paramName in the click-tracking URL in its URL-encoded form, name%3Dvalue%26, and
	 * returns the text between them. The lazy group stops at the first %26. For
	 * "bid_price%3D1.5%26" the match has length 18 and substring(12, 15) gives "1.5". A null
	 * response, empty URL or no match returns null.
	 */
	private static String extractClickParam(AdResponse adResp, String paramName) {
		try {
			String url = adResp.getClickTrackingUrl();
			if (url != null && url.length() > 0) {
				String patternStr = paramName + "%3D(.*?)%26";
				Pattern pattern = Pattern.compile(patternStr);
				Matcher matcher = pattern.matcher(url);

				if (matcher.find()) {
					String output = matcher.group(0);

					// Skips the name plus the three-character "%3D" and drops the trailing
					// three-character "%26".
					String value = output.substring(paramName.length() + 3, output.length() - 3);
					return value;
				}

				return null;
			} else {
				return null;
			}

		} catch (Exception e) {
			return null;
		}

	}
	/**
	 * Fills the version name and code, the weak context, the channel, a non-empty device id and
	 * the package name, then starts AdManager once per process. initialized is set before
	 * AdManager.init, so an init failure is logged and not retried on later calls.
	 */
	public static void setUpBaseParams(Context context, String deviceId, String AppChannel) {
		try {
			// On lookup failure the previous appVersionName, "1" by default, is kept.
			appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		appVersionCode = getVersionCode(context);

		Log.i(TAG, "setUpBaseParams-puid:" + deviceId);
		if (context == null) {
			logError("setUpBaseParams-mContext:is null");
		} else {
			contextRef = new WeakReference<Context>(context);
			logInfo("setUpBaseParams-mContext:not null");
		}

		appChannel = AppChannel;

		// An empty or null deviceId leaves any earlier puid in place.
		if (deviceId != null && deviceId.length() > 0) {
			puid = deviceId;
		}

		packageName = context.getPackageName();
		if (!initialized) {
			initialized = true;
			try {
				AdManager.init(context);
			} catch (Exception e) {
				logError("classJDAdManager init error");
				e.printStackTrace();
			}

		}

	}

}
