/*
 * Builds pingback events and sends them. reportEvent merges fixed fields and device fields from
 * the global DeviceInfo with the caller's pairs, then queues a PingBackTask on a small shared
 * executor, which turns the map into a GET to pixelUrl. reportUmengEvent instead hands the page
 * and pairs to the analytics SDK's onEvent. All callers go through one static instance, and the
 * executor is created on the first send.
 */
package com.evrovan.kan.net.pingback;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.evrovan.kan.KanApplication;
import com.evrovan.kan.constants.DeviceInfo;
import com.evrovan.kan.net.NetChangeReceiver;
import com.evrovan.kan.util.Md5Util;
import com.evrovan.kan.util.log.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class PingBackReporter {

	private static Object lock = new Object();
	
	private static PingBackReporter instance=new PingBackReporter();
	
	private static PingBackExecutor executor;
	
	private static HashSet<Object> trackedExecutors = new HashSet<Object>();

	public static final void log(String msg) {
		Logger.logInfo("WebLog",msg);
	}
	
	String pixelUrl = "http://pingback.example/pv.gif";
	HttpUtils httpUtils=new HttpUtils();
	private PingBackReporter() {
		
	}
	
	/**
	 * Created once under the lock with 2 core threads, at most 3 threads and a 4 ms keep-alive.
	 * The outer null check skips locking after that.
	 */
	private static PingBackExecutor getExecutor() {

		if(executor == null) {
			synchronized (lock) {
				if (executor == null) {
					PingBackExecutor newExecutor = new PingBackExecutor();
					newExecutor.setCorePoolSize(2);
					newExecutor.setKeepAliveMillis(4);
					newExecutor.setMaxPoolSize(3);
					executor = newExecutor;
					trackIfMarker(executor);
				}
			}
		}
		return executor;
	}
	
	/**
	 * Adds the object to trackedExecutors only when it implements PingBackMarker, which
	 * PingBackExecutor does.
	 */
	private static void trackIfMarker(Object o) {
		if(o != null && o instanceof PingBackMarker) {
			trackedExecutors.add(o);
		}
	}

	/**
	 * 
	 * @param page 当前页面
	 * @param event 事件类型
	 * @param params 其他事件参数.参数需要成对提供.
	 */
	public static void reportEvent(String page,String event, String... params) {
		instance.recordEvent(page,event,params);
	}

	/**
	 * 用友盟统计用户行为
	 */
	public static void reportUmengEvent(Context context, String page, String event, String... params) {
		instance.recordUmengEvent(context, page, event, params);
	}

	/**
	 * Params are read as key, value pairs, and an odd trailing key is dropped, so ("a","1","b")
	 * adds only a=1. Caller keys go in after the device fields and overwrite any with the same
	 * name.
	 */
	public void recordEvent(String page,String event, String... params) {
		Map<String, String> map = new HashMap<>();
		addDeviceParams(map);
		map.put("page", page);
		map.put("event", event);

		if(params != null && params.length > 0) {
			for(int i =0; i < params.length ; i += 2) {
				if(i+1 < params.length)
					map.put(params[i], params[i+1]);
			}
		}
		sendAsync(map);
	}

	/**
	 * Does nothing without a context. It sends no device fields, only the page plus params paired
	 * the same way as in recordEvent.
	 */
	public void recordUmengEvent(Context context, String page, String event, String... params) {
		if (context != null) {
			HashMap<String, String> map = new HashMap<>();
			map.put("page", page);
			if (params != null && params.length > 0) {
				for (int i = 0; i < params.length; i += 2) {
					if (i + 1 < params.length) {
						map.put(params[i], params[i + 1]);
					}
				}
			}
			MobclickAgent.onEvent(context, event, map);
		}
	}
	
	private void sendAsync(Map<String, String > map) {
		PingBackExecutor exe = getExecutor();
		exe.execute(new PingBackTask(this, map));
	}
	
	/**
	 * Appends "&key=value" for each entry, with both passed through PingBackEncoder.encode. Entry
	 * order follows HashMap iteration, which is unspecified.
	 */
	void appendParams(StringBuffer stat, Map<String, String> params) {
		for (Map.Entry<String, String> entry : params.entrySet()) {
			stat.append("&").append(PingBackEncoder.encode(entry.getKey())).append("=").append(PingBackEncoder.encode(entry.getValue()));
		}
	}


	// ------------------------------------------------------- device information

	private void addDeviceParams(Map<String, String> map){

		DeviceInfo deviceInfo = KanApplication.getAppConfig();

		map.put("ptype", "examplevideo");
		map.put("pid", "appapk");

		map.put("pcode", deviceInfo.packageName);
		map.put("ssuv", deviceInfo.ssuv);
		map.put("channel", deviceInfo.channel);
		map.put("imei", deviceInfo.imei);
		map.put("version", deviceInfo.currentVersion);
		map.put("versionCode", deviceInfo.versionCode);

		try {
			// If the encoding threw, "os" would be left out of the map and the rest would still be
			// sent.
			map.put("os", URLEncoder.encode(deviceInfo.sdkVersion, "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		map.put("model", deviceInfo.model);
		map.put("manufacturer", deviceInfo.manufacturer);

		map.put("display", deviceInfo.resolution);
		// Fills net on first use if no connectivity broadcast has set it yet, and stores it back
		// in the shared DeviceInfo.
		if (TextUtils.isEmpty(deviceInfo.net)) {
			deviceInfo.net = NetChangeReceiver.getNetworkType(KanApplication.getInstance());
		}
		map.put("net", deviceInfo.net);

		map.put("operator", getOperatorName(KanApplication.getInstance()));
		// check is the MD5 of imei followed by CHANNEL_SECRET, as computed by sign.
		map.put("check", sign(deviceInfo.imei));

		map.put("ua", deviceInfo.ua);

	}

	/**
	 * Maps a few known SIM operator codes to carrier names. Any other code, including an empty
	 * one, gives "NoOperatorInfo".
	 */
	public static String getOperatorName(Context context){
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telephonyManager.getSimOperator();

		if(operator != null){
			if(operator.equals("46000") || operator.equals("46002") || operator.equals("46007")){
				//中国移动
				return "ChinaMobile";
			}else if(operator.equals("46001")){
				//中国联通
				return "ChinaUnicom";
			}else if(operator.equals("46003")){
				//中国电信
				return "ChinaTelecom";
			}
		}
		return "NoOperatorInfo";
	}

	private static final String CHANNEL_SECRET = "YOUR_CHANNEL_SECRET";

	private String sign(String imei) {
		return Md5Util.md5(imei + CHANNEL_SECRET);
	}
}
