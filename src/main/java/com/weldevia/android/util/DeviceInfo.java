/*
 * Collects device facts for the app: CPU architecture, screen size class, telephony identifiers,
 * battery temperature, OS flavour and the native-library ABIs inside an APK. The three uid getters
 * share one pattern: a static field is checked first, then PrefStore, and only when both are empty
 * is a new value built from ANDROID_ID, serial data or Build-field signatures, encoded by
 * StringEncoder and written back so later launches reuse it. The 64-bit flag and OS type are also
 * cached in static fields after the first probe. Probe failures are caught inside each method and
 * become empty strings, zero or false rather than exceptions.
 */
package com.weldevia.android.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.util.pref.PrefStore;
import com.weldevia.framework.utils.FileReader;
import com.weldevia.framework.utils.StringEncoder;
import com.weldevia.framework.utils.SystemPropertyReader;
import com.weldevia.framework.utils.device.SerialNumberProvider;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.permission.PermissionChecker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 手机一些信息
 *
 */
@SuppressLint("DefaultLocale")
public class DeviceInfo {
	
	/**
	 * Per-process caches for the uid values; empty or null means PrefStore has not yet been read
	 * in this process.
	 */
	private static String cachedUid2;
	private static String cachedUid3;
	private static String cachedUid;
	private static final String LOG_TAG = DeviceInfo.class.getSimpleName() + ":corvin";
	/**
	 * Tri-state cache for is64BitCpu: -1 not yet probed, 0 not 64-bit or probe failed, 1 64-bit.
	 */
	private static int cached64BitFlag = -1;


	private static String cachedOsType;
	/**
	 * 判断手机是否支持x86 CPU
	 */
	public static boolean isX86Cpu() {
		// The primary ABI property counts as x86 when it contains "x86" or "x32"; any throwable
		// while reading or testing it is logged and yields false.
		try {
			String abi = SystemPropertyReader.get("ro.product.cpu.abi");
			if (abi.contains("x86") || abi.contains("x32")) {
				return true;
			}
		}catch (Throwable e){
			Logger2.logWithTag(LOG_TAG, new Object[]{e.getMessage()});
		}
		return false;
	}

	public static String getUid3(){
		// Lookup order is memory, then PrefStore, then generation; the result is persisted under
		// UID3_PREF_KEY, so a random-UUID fallback is not regenerated on later launches unless the
		// stored value is cleared.
		if(TextUtils.isEmpty(cachedUid3)){
			cachedUid3 = PrefStore.getString(UID3_PREF_KEY, "");
			if (TextUtils.isEmpty(cachedUid3)) {
				cachedUid3 = generateUidFromAndroidId();
				PrefStore.putString(UID3_PREF_KEY, cachedUid3);
			}
		}

		return cachedUid3;
	}


	public static String getUid(){
		// Same memory, then PrefStore, then generate order as getUid3, stored under UID_PREF_KEY.
		if(TextUtils.isEmpty(cachedUid)){
			cachedUid = PrefStore.getString(UID_PREF_KEY,"");
			if(TextUtils.isEmpty(cachedUid)){
				cachedUid = generateUid();
				PrefStore.putString(UID_PREF_KEY,cachedUid);
			}
		}
		return cachedUid;
	}
	
	
	
	/**
	 * Mirrors generateUid but uses the 7-digit buildShortSignature instead of the 13-digit
	 * hardware signature, so uid and uid2 differ on the same device.
	 */
	private static String generateUid2(){
		Context context = WeldeViaApplication.getAppContext();
		String androidID = getAndroidId(context);
		String uid2Origin = "";
		if(Build.VERSION.SDK_INT >= 28){
			//版本高时：androidID + 特征信息
			if(TextUtils.isEmpty(androidID)){
				androidID = java.util.UUID.randomUUID().toString();
			}
			uid2Origin = androidID + buildShortSignature();
		}else{
			//早期版本：序列号 + androidID + Build.SERIAL + 特征信息
			String deviceSN = SerialNumberProvider.getSerialNumber();
			if(TextUtils.isEmpty(deviceSN)){
				deviceSN = buildShortSignature();
			}

			if(TextUtils.isEmpty(androidID)){
			    androidID = buildShortSignature();
			}

			uid2Origin = deviceSN+androidID+ Build.SERIAL+buildShortSignature();
		}

		// Only a non-empty source is encoded; the API 28+ branch can never be empty because of the
		// UUID fallback.
		if(!TextUtils.isEmpty(uid2Origin)){
			uid2Origin = StringEncoder.encode(uid2Origin);
		}


		return uid2Origin;
	}
	
	/**
	 * Builds a 13-digit string, one decimal digit per Build field, each being that field's length
	 * modulo 10; for example a BOARD of 5 characters and a BRAND of 12 give the leading digits
	 * "52".
	 */
	private static String buildHardwareSignature() {
		StringBuilder stringBuilder = new StringBuilder();
		String CPU_ABI = "armeabi_v7a";
		// When Build.CPU_ABI is non-empty and not an armeabi variant, the fixed "armeabi_v7a" (11
		// characters, digit 1) is used; otherwise the real value, possibly empty, is measured.
		if (!TextUtils.isEmpty(Build.CPU_ABI) && !Build.CPU_ABI.startsWith("armeabi")) { 
			CPU_ABI = "armeabi_v7a";
		}else {
			CPU_ABI = Build.CPU_ABI;
		}

		stringBuilder.append(Build.BOARD.length() % 10)
		.append(Build.BRAND.length() % 10)
		.append(CPU_ABI.length() % 10)
		.append(Build.DEVICE.length() % 10)
		.append(Build.DISPLAY.length() % 10)
		.append(Build.HOST.length() % 10)
		.append(Build.ID.length() % 10)
		.append(Build.MANUFACTURER.length() % 10)
		.append(Build.MODEL.length() % 10)
		.append(Build.PRODUCT.length() % 10)
		.append(Build.TAGS.length() % 10)
		.append(Build.TYPE.length() % 10)
		.append(Build.USER.length() % 10);

		return stringBuilder.toString();
	}

	/**
	 * 屏幕对角线不小于 6.8 英寸时返回 1，否则返回 0
	 */
	public static int getScreenType() {
		WindowManager wm = (WindowManager) WeldeViaApplication.getInstance()
		.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// Diagonal in inches from pixel counts over per-axis dpi; 1080x2340 pixels at 400 dpi on
		// both axes gives sqrt(2.7 squared + 5.85 squared), about 6.44, so the result is 0.
		double inch = Math.sqrt(
		Math.pow(metrics.widthPixels / metrics.xdpi, 2)
		+ Math.pow(metrics.heightPixels / metrics.ydpi, 2));
		if (inch >= 6.80D) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * 获取设备ID
	 * @return
	 */
	public static String getDeviceId() {
		// Without READ_PHONE_STATE the telephony call is skipped; a null manager, a null id or any
		// exception also leaves the empty string.
		if (!PermissionChecker.hasPermission(Manifest.permission.READ_PHONE_STATE))
			return "";
		String result = "";
		try {
			TelephonyManager tm = (TelephonyManager) WeldeViaApplication.getInstance().getSystemService(
					Context.TELEPHONY_SERVICE);
			if (tm != null) {
				String imei = tm.getDeviceId();
				if (imei != null) {
					result = imei;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * uid：ANDROID_ID 与设备特征信息拼接后编码
	 * @return
	 */
	private static String generateUid() {
		String uid = "";
		Context context = WeldeViaApplication.getAppContext();
		String androidID = getAndroidId(context) ;	

		if(Build.VERSION.SDK_INT >= 28){
			//版本高时：androidID + 特征信息
			if(TextUtils.isEmpty(androidID)){
				androidID = java.util.UUID.randomUUID().toString();
			}
			uid = androidID + buildHardwareSignature();
		}else{
			//早期版本：序列号 + androidID + Build.SERIAL + 特征信息
			String deviceSN = SerialNumberProvider.getSerialNumber();
			// An empty serial or ANDROID_ID is each replaced by the hardware signature, so the
			// signature can appear up to three times and the source is never empty before
			// encoding.
			if(TextUtils.isEmpty(deviceSN)){
				deviceSN = buildHardwareSignature();
			}

			if(TextUtils.isEmpty(androidID)){
			    androidID = buildHardwareSignature();
			}

			uid = deviceSN+androidID+ Build.SERIAL+buildHardwareSignature();
		}

		if(!TextUtils.isEmpty(uid)){
			uid = StringEncoder.encode(uid);
		}

		return uid;
	}
	
	/**
	 * 获取手机卡串号
	 * @return
	 */
	public static String getSubscriberId() {
		TelephonyManager tm = (TelephonyManager) WeldeViaApplication.getInstance().getSystemService(
				Context.TELEPHONY_SERVICE);
		String subscriberId = "";
		// No permission check is made first; any exception, including a missing-permission error
		// or a null manager, leaves the empty string, while a null returned by the manager is
		// passed on as null.
		try {
			subscriberId = tm.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subscriberId;
	}

	/**
	 * 获取设备的型号名
	 */
	public static String getDeviceModelName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String result = "";
		// startsWith is case-sensitive: manufacturer "acme" with model "acme X1" gives "Acme X1",
		// and model "X1" gives "Acme X1" by prefixing the capitalized manufacturer.
		if (model.startsWith(manufacturer)) {
			result = capitalize(model);
		} else {
			result = capitalize(manufacturer) + " " + model;
		}
		return result;
	}

	/**
	 * 获取Android版本号
	 * 
	 * @return
	 */
	public static String getReleaseVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 判断是否为华为鸿蒙系统
	 *
	 * @return
	 */
	public static boolean isHuaweiHarmonyOs() {
		boolean result = false;
		try {
			// The vendor class and its getOsBrand method are found by reflection, so where they
			// are absent the lookup throws and the result stays false; true only when the returned
			// object equals HARMONY_OS_NAME.
			Class exClass = Class.forName("com.huawei.system.BuildEx");
			Method method = exClass.getMethod("getOsBrand");
			Object version = method.invoke(exClass);
			result = HARMONY_OS_NAME.equals(version);
		} catch (ClassNotFoundException e) {
			Logger2.logWithTag(LOG_TAG, new Object[]{"occured ClassNotFoundException"});
		} catch (NoSuchMethodException e) {
			Logger2.logWithTag(LOG_TAG, new Object[]{"occured NoSuchMethodException"});
		} catch (Exception e) {
			Logger2.logWithTag(LOG_TAG, new Object[]{"occur other problem"});
		}
		return result;
	}
	
	/**
	 * 获取当前电池温度
	 * 注意：获取不到时返回0，上层需要做相应的处理
	 */
	public static int getBatteryTemperature() {
		int temper = 0;
		// Three sysfs paths are tried in order, moving on only while the text read so far is blank
		// after trimming.
		String batteryTemperature = FileReader.readString("/sys/class/hwmon/hwmon0/device/temp1_input");
		if (batteryTemperature.trim().equals("")) {
			batteryTemperature = FileReader.readString("/sys/class/power_supply/battery/temp");
		}
		if (batteryTemperature.trim().equals("")) {
			batteryTemperature = FileReader.readString("/sys/class/power_supply/battery/batt_temp");
		}
		if (!batteryTemperature.trim().equals("")) {
			try {
				temper = Integer.parseInt(batteryTemperature.trim());
				// Divides by ten until the value is at most 100, so tenths or milli-degree
				// readings become whole degrees: 315 gives 31, 38000 gives 38; a parse failure
				// leaves 0.
				while (temper > 100) {
					temper /= 10;
				}
			} catch (Exception e) {
			}
		}
		return temper;
	}
	
	/**
	 * uid2：androidID 加特征信息字符串后进行编码，结果缓存在偏好中
	 * @return
	 */
	public static String getUid2() {
		// Same memory, then PrefStore, then generate order as getUid3, stored under UID2_PREF_KEY.
		if(TextUtils.isEmpty(cachedUid2)){
			cachedUid2 = PrefStore.getString(UID2_PREF_KEY,"");
			if (TextUtils.isEmpty(cachedUid2)) {
				cachedUid2 = generateUid2();
				PrefStore.putString(UID2_PREF_KEY,cachedUid2);
			}
		}

		return cachedUid2;
	}
	
	public static String getAbiBits() {
		// Decided from the Build.CPU_ABI prefix alone: "armeabi-v7a" gives "32" and any other
		// value, including x86 ones, gives "64".
		String cpuAbi = Build.CPU_ABI;

		if (cpuAbi.startsWith("armeabi"))
			return "32";
		else
			return "64";

	}

	public static boolean is64BitCpu() {
		if (cached64BitFlag == -1) {
			// Set to 0 before probing so a thrown error still caches false and later calls do not
			// probe again.
			cached64BitFlag = 0;

			try {
				String abi = SystemPropertyReader.get("ro.product.cpu.abilist");
				// abi 列表中含 64 位 abi 时返回 true
				if (!TextUtils.isEmpty(abi) && abi.contains("64")) {
					cached64BitFlag = 1;
				} else {
					// Falls back to the single primary ABI when the list is empty or has no 64-bit
					// entry; for example "arm64-v8a" contains "64" and sets the flag.
					abi = SystemPropertyReader.get("ro.product.cpu.abi");
					if (!TextUtils.isEmpty(abi) && abi.contains("64")) {
						cached64BitFlag = 1;
					}
				}
			}catch (Throwable e){
				Logger2.logWithTag(LOG_TAG, new Object[]{e.getMessage()});
			}
		}

		return cached64BitFlag == 1;
	}

	/**
	 * Builds uid3 from ANDROID_ID alone, or a random UUID when it is empty, encoded by
	 * StringEncoder; unlike the other generators no Build fields are mixed in.
	 */
	private static String generateUidFromAndroidId()
	{
		String androidId = getAndroidId(WeldeViaApplication.getAppContext());
		if (TextUtils.isEmpty(androidId)){
			androidId = java.util.UUID.randomUUID().toString();
		}

		if (!TextUtils.isEmpty(androidId)) {
			androidId = StringEncoder.encode(androidId);
		}

		return androidId;
	}

	/**
	 * 获取手机的类型
	 *
	 * @return
	 */
	public static String getOsType() {
		// Both possible values are non-empty, so after the first call the reflective vendor probe
		// is skipped.
		if(TextUtils.isEmpty(cachedOsType))
		{
			if (isHuaweiHarmonyOs()) {
				cachedOsType = HARMONY_OS_NAME;
			} else {
				cachedOsType = "android";
			}
		}

		return cachedOsType;
	}

	/**
	 * 用于生成uid2，将设备的特征处理为短串
	 * @return
	 */
	private static String buildShortSignature(){
		// Same length-modulo-10 digits and CPU_ABI substitution as buildHardwareSignature, but
		// over only seven fields, giving a 7-digit string.
		StringBuilder sb = new StringBuilder();
		String CPU_ABI = "armeabi_v7a";
		if (!TextUtils.isEmpty(Build.CPU_ABI) && !Build.CPU_ABI.startsWith("armeabi"))
			CPU_ABI = "armeabi_v7a";
		else 
			CPU_ABI = Build.CPU_ABI;
		sb.append(Build.BOARD.length() % 10)
		.append(Build.BRAND.length() % 10)
		.append(CPU_ABI.length() % 10)
		.append(Build.DEVICE.length() % 10)
		.append(Build.MANUFACTURER.length() % 10)
		.append(Build.MODEL.length() % 10)
		.append(Build.PRODUCT.length() % 10);

		return sb.toString();
	}

	/**
	 * 获取系统版本，harmony 系统返回鸿蒙版本
	 * @return
	 */
	public static String getSystemVersion() {
		// Relies on getOsType's cached probe, so the vendor version property is read only when
		// that probe matched.
		if(TextUtils.equals(getOsType(),HARMONY_OS_NAME)){
			return SystemPropertyReader.get("hw_sc.build.platform.version");
		}else{
			return  Build.VERSION.RELEASE;
		}
	}
	
	/**
	 * 判断是否支持多点触摸
	 * @return
	 */
	public static boolean hasMultiTouch() {
		boolean hasFeature = false;
		// Any exception from the package manager query is printed and counts as no multi-touch
		// support.
		try {
			PackageManager pm = WeldeViaApplication.getInstance()
			.getPackageManager();
			hasFeature = pm
			.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return hasFeature;
	}

	/**
	 * 返回是否有该传感器
	 * 
	 * @param sensorType
	 * @return
	 */
	public static boolean hasSensor(int sensorType) {
		boolean result = false;
		try {
			SensorManager sensorMgr = (SensorManager)WeldeViaApplication.getInstance()
			.getSystemService(Context.SENSOR_SERVICE);
			Sensor _sensor = sensorMgr.getDefaultSensor(sensorType);
			// Presence means getDefaultSensor returned a non-null sensor for the given type
			// constant.
			result = (_sensor != null);

			// The brand and model override below only turns a missing light sensor into present;
			// it never hides a sensor that was found.
			String BRAND = Build.BRAND;
			String MODEL = Build.MODEL;

			// sony ericsson lt26i 的光线传感器需要特殊处理
			if (result == false && sensorType == Sensor.TYPE_LIGHT
			&& (BRAND.equalsIgnoreCase("semc") || BRAND.equalsIgnoreCase("sony ericsson"))
			&& MODEL.equalsIgnoreCase("lt26i")) {
				result = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取apk的abi信息，分开安装时用
	 * @return 位标志：0代表未知，1代表x86，2代表arm
	 */
	public static int getAppAbiFlags(String sourceDir) {
		// Returns a bit mask from entry names in the APK at sourceDir: a name counts when it
		// contains ".so" and "lib" plus "x86" (bit 1) or "arm" (bit 2), matched anywhere, so
		// lib/x86/a.so and lib/arm64-v8a/a.so give 3.
		int abiflags = 0;
		try {
			ZipFile zip = new ZipFile(sourceDir);
			ArrayList<? extends ZipEntry> fn = Collections.list(zip.entries());

			for (int i = fn.size() - 1; i >= 0; --i) {
				String zipEntryName = fn.get(i).getName();
				if (zipEntryName.contains(".so") && zipEntryName.contains("lib") && zipEntryName.contains("x86")) {
					abiflags = abiflags | 1;
				}
				if (zipEntryName.contains(".so") && zipEntryName.contains("lib") && zipEntryName.contains("arm")) {
					abiflags = abiflags | 2;
				}
			}
			zip.close();
		} catch (Exception ex) {
			// On an exception the flags gathered so far are returned, 0 when the file could not be
			// opened.
			Logger2.log("getAppSysType  Exception:" + ex.toString());
			ex.printStackTrace();
		}
		return abiflags;
	}
	
	/**
	 * 获取 androidID
	 * @param context
	 * @return
	 */
	public static String getAndroidId(Context context) {
		try{
			// Any throwable gives an empty string, which the uid generators treat like a missing
			// ANDROID_ID and replace with a fallback.
			return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}catch (Throwable e){
			return "";
		}
	}
	
	/**
	 * 首字母转大写
	 */
	private static String capitalize(String s) {
		// Uppercases the first letter at the start and after each whitespace, leaving other
		// characters unchanged; a leading non-letter keeps the flag pending, so "1plus x" becomes
		// "1Plus X"; null or empty input is returned as is.
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		char[] cs = s.toCharArray();
		String str = "";
		boolean upper = true;
		for (char c : cs) {
			if (upper && Character.isLetter(c)) {
				c = Character.toUpperCase(c);
				str += c;
				upper = false;
			} else {
				if (Character.isWhitespace(c)) {
					upper = true;
				}
				str += c;
			}
		}
		return str;
	}

	private static final String HARMONY_OS_NAME = "harmony";
	/**
	 * Preference keys under which the three uid values persist; changing a key makes existing
	 * installs generate a new uid.
	 */
	private static final String UID2_PREF_KEY = "pre_uid2";
	private static final String UID3_PREF_KEY = "pre_uid3";
	private static final String UID_PREF_KEY = "pre_uid";
}
