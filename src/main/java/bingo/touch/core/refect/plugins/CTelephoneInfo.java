/*
 * Reads SIM readiness and per-slot SIM details from a TelephonyManager by reflection, first trying
 * method names ending in "Gemini" and then the plain names, each taking one int slot argument.
 * setCTelephoneInfo fills the two readiness flags on the shared object returned by
 * getCTelephoneInfo, and isDualSim refreshes them before answering. getDualSimInfo builds a
 * two-element JSON array from getSlotIdSimInfo for slots 0 and 1, while getSingleSimInfo builds a
 * one-element array from the ordinary TelephonyManager getters. Every JSON object carries the same
 * five keys: deviceId, operatorName, simCountryIso, subscriberId and simSerialNumber.
 */
package bingo.touch.core.refect.plugins;

import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CTelephoneInfo {

	/**
	 * Shared object, created on the first call to getCTelephoneInfo and returned by every later
	 * call.
	 */
	private static CTelephoneInfo instance;

	private boolean isSIM1Ready;
	private boolean isSIM2Ready;

	private String imeiSIM1;
	private String imeiSIM2;

	private String line1Number;
	private String line2Number;
	private String networkType1;
	private String networkType2;
	private String simSerialNumber1; // iccid1
	private String simSerialNumber2; // iccid2
	private String subscriberId1;
	private String subscriberId2;
	private String simCountryIso1;
	private String simCountryIso2;
	private String deviceSoftwareVersion1;
	private String deviceSoftwareVersion2;
	private String voiceMailAlphaTag1;
	private String voiceMailAlphaTag2;
	private String voiceMailNumber1;
	private String voiceMailNumber2;

	private String iNumeric1;
	private String iNumeric2;
	private String iDataConnected1;
	/**
	 * With "0" here, isDataConnected2 is false until the field changes; iDataConnected1 starts as
	 * null, which also compares unequal to "1" and "2".
	 */
	private String iDataConnected2 = "0";

	/**
	 * Package-private, so code in this package can build separate instances besides the shared
	 * one.
	 */
	CTelephoneInfo() {

	}

	public String getImeiSIM1() {
		return imeiSIM1;
	}

	public String getImeiSIM2() {
		return imeiSIM2;
	}

	public boolean isSIM1Ready() {
		return isSIM1Ready;
	}

	public boolean isSIM2Ready() {
		return isSIM2Ready;
	}

	/**
	 * Both flags are re-read first, so the answer is whether slot 1 is ready right now; a device
	 * whose second slot is empty reports false.
	 */
	public boolean isDualSim(TelephonyManager tm) {
		setCTelephoneInfo(tm);
		return isSIM2Ready;
	}

	public String getLine1Number() {
		return line1Number;
	}

	public String getLine2Number() {
		return line2Number;
	}

	public String getNetworkType1() {
		return networkType1;
	}

	public String getNetworkType2() {
		return networkType2;
	}

	public String getSimSerialNumber1() {
		return simSerialNumber1;
	}

	public String getSimSerialNumber2() {
		return simSerialNumber2;
	}

	public String getSubscriberId1() {
		return subscriberId1;
	}

	public String getSubscriberId2() {
		return subscriberId2;
	}

	/**
	 * Only the strings "1" and "2" count as connected; null or any other value gives false.
	 */
	public boolean isDataConnected1() {
		return TextUtils.equals(iDataConnected1, "2") || TextUtils.equals(iDataConnected1, "1");

	}

	public String getiNumeric1() {
		return iNumeric1;
	}

	public String getiNumeric2() {
		return iNumeric2;
	}

	public String getiDataConnected1() {
		return iDataConnected1;
	}

	public String getiDataConnected2() {
		return iDataConnected2;
	}

	public String getSimCountryIso1() {
		return simCountryIso1;
	}

	public String getSimCountryIso2() {
		return simCountryIso2;
	}

	public String getDeviceSoftwareVersion1() {
		return deviceSoftwareVersion1;
	}

	public String getDeviceSoftwareVersion2() {
		return deviceSoftwareVersion2;
	}

	public String getVoiceMailAlphaTag1() {
		return voiceMailAlphaTag1;
	}

	public String getVoiceMailAlphaTag2() {
		return voiceMailAlphaTag2;
	}

	public String getVoiceMailNumber1() {
		return voiceMailNumber1;
	}

	public String getVoiceMailNumber2() {
		return voiceMailNumber2;
	}

	public static CTelephoneInfo getCTelephoneInfo() {
		if (instance == null) instance = new CTelephoneInfo();
		return instance;
	}

	public boolean isDataConnected2() {
		return TextUtils.equals(iDataConnected2, "2") || TextUtils.equals(iDataConnected2, "1");
	}

	public String getINumeric1() {
		return iNumeric1;
	}

	public String getINumeric2() {
		return iNumeric2;
	}

	/**
	 * When imeiSIM2 is set, the first of iNumeric1 and iNumeric2 longer than one character wins;
	 * otherwise iNumeric1 is returned as is, even if null or short. Example: iNumeric1 "" and
	 * iNumeric2 "46001" with imeiSIM2 set gives "46001".
	 */
	public String getINumeric() {
		if (imeiSIM2 != null) {
			if (iNumeric1 != null && iNumeric1.length() > 1) {
				return iNumeric1;
			} else if (iNumeric2 != null && iNumeric2.length() > 1) {
				return iNumeric2;
			}

		}
		return iNumeric1;
	}

	/**
	 * 双卡信息处理
	 */
	public void setCTelephoneInfo(TelephonyManager tm) {
		// These defaults stand if the reflective reads fail: slot 0 takes the default SIM's state
		// and slot 1 stays not ready.
		isSIM1Ready = tm.getSimState() == TelephonyManager.SIM_STATE_READY;
		isSIM2Ready = false;

		// A throw on either slot moves to the plain method names, which overwrite both flags; if
		// slot 0 succeeds and slot 1 throws, slot 0 keeps its value and slot 1 stays false.
		try {
			isSIM1Ready = getSIMStateBySlot("getSimStateGemini", 0, tm);
			isSIM2Ready = getSIMStateBySlot("getSimStateGemini", 1, tm);
		} catch (GeminiMethodNotFoundException e) {
			e.printStackTrace();
			try {
				isSIM1Ready = getSIMStateBySlot("getSimState", 0, tm);
				isSIM2Ready = getSIMStateBySlot("getSimState", 1, tm);
			} catch (GeminiMethodNotFoundException ie) {
				// When both name sets fail, the flags keep whatever the last successful read, or
				// the defaults above, gave them.
				ie.printStackTrace();

			}
		}
	}

	/** 获取卡1卡2相关信息的方法分析异常 */
	private static class GeminiMethodNotFoundException extends Exception {

		private static final long serialVersionUID = -3241033488141442594L;

		/**
		 * The message is the method name that could not be called.
		 */
		public GeminiMethodNotFoundException(String info) {
			super(info);
		}

	}

	/**
	 * 通过反射机制获取双卡信息
	 */
	private static String getOperatorBySlot(String predictedMethodName, int slotID, TelephonyManager tm)
			throws GeminiMethodNotFoundException {
		// Stays null when the invoked method returns null; any other result is turned into text
		// with toString.
		String value = null;

		try {
			Class<?> telephonyClass = tm.getClass();
			Class<?>[] parameter = new Class[] { int.class };

			// getMethod finds only public methods, including inherited ones, whose single
			// parameter is a primitive int.
			Method method = telephonyClass.getMethod(predictedMethodName, parameter);

			Object[] obParameter = new Object[] { slotID };
			Object result = method.invoke(tm, obParameter);

			if (result != null) {
				value = result.toString();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether the method is missing, inaccessible or throws while running,
			// becomes this one checked exception, so callers treat them all as "try the other
			// name".
			throw new GeminiMethodNotFoundException(predictedMethodName);
		}

		return value;
	}

	/**
	 * Calls the given per-slot SIM state method via reflection; true when the slot is ready.
	 */
	private static boolean getSIMStateBySlot(String predictedMethodName, int slotID, TelephonyManager tm)
			throws GeminiMethodNotFoundException {

		boolean isReady = false;

		try {

			Class<?> telephonyClass = tm.getClass();

			Class<?>[] parameter = new Class[] { int.class };
			Method method = telephonyClass.getMethod(predictedMethodName, parameter);
			Object[] obParameter = new Object[] { slotID };
			Object result = method.invoke(tm, obParameter);

			if (result != null) {
				// The result is parsed from its text form, so a non-numeric result also ends in
				// the exception below; only SIM_STATE_READY counts as ready.
				int simState = Integer.parseInt(result.toString());
				if (simState == TelephonyManager.SIM_STATE_READY) {
					isReady = true;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new GeminiMethodNotFoundException(predictedMethodName);
		}
		return isReady;
	}

	public JSONArray getDualSimInfo(TelephonyManager tm) {
		JSONArray dualSimInfos = new JSONArray();
		// Array index matches slot id: element 0 is slot 0, element 1 is slot 1.
		dualSimInfos.put(getSlotIdSimInfo(0, tm));
		dualSimInfos.put(getSlotIdSimInfo(1, tm));
		return dualSimInfos;
	}

	public JSONObject getSlotIdSimInfo(int slotId, TelephonyManager tm) {

		String deviceId = null; // IMEI
		String operatorName = null;
		String subscriberId = null; // IMSI
		String simCountryIso = null; // 注册地
		String simSerialNumber = null; // iccid1

		// A throw from any call in this group, whatever its position, sends the whole slot to the
		// plain-name group below.
		try {
			deviceId = getOperatorBySlot("getDeviceIdGemini", slotId, tm);
			operatorName = getOperatorBySlot("getSimOperatorGemini", slotId, tm);
			tm.getLine1Number();
			subscriberId = getOperatorBySlot("getSubscriberIdGemini", slotId, tm);
			simSerialNumber = getOperatorBySlot("getSimSerialNumberGemini", slotId, tm);
			getOperatorBySlot("getNetworkTypeGemini", slotId, tm);
			simCountryIso = getOperatorBySlot("getSimCountryIsoGemini", slotId, tm);
			getOperatorBySlot("getDeviceSoftwareVersionGemini", slotId, tm);
			getOperatorBySlot("getVoiceMailAlphaTagGemini", slotId, tm);
			getOperatorBySlot("getVoiceMailNumberGemini", slotId, tm);

		} catch (GeminiMethodNotFoundException e) {
			e.printStackTrace();
			// Each variable is reassigned here in turn, so one keeps its earlier Gemini value only
			// if the fallback throws before reaching it; if both groups fail early, values stay
			// null.
			try {
				deviceId = getOperatorBySlot("getDeviceId", slotId, tm);
				operatorName = getOperatorBySlot("getSimOperator", slotId, tm);
				getOperatorBySlot("getLine1Number", slotId, tm);
				subscriberId = getOperatorBySlot("getSubscriberId", slotId, tm);
				simSerialNumber = getOperatorBySlot("getSimSerialNumber", slotId, tm);
				getOperatorBySlot("getNetworkType", slotId, tm);
				simCountryIso = getOperatorBySlot("getSimCountryIso", slotId, tm);
				getOperatorBySlot("getDeviceSoftwareVersion", slotId, tm);
				getOperatorBySlot("getVoiceMailAlphaTag", slotId, tm);
				getOperatorBySlot("getVoiceMailNumber", slotId, tm);

			} catch (GeminiMethodNotFoundException ie) {
				ie.printStackTrace();

			}
		}
		Map<String, String> simInfoMap = new HashMap<String, String>();
		simInfoMap.put("deviceId", deviceId);
		simInfoMap.put("operatorName", operatorName);
		simInfoMap.put("simCountryIso", simCountryIso);
		simInfoMap.put("subscriberId", subscriberId);
		simInfoMap.put("simSerialNumber", simSerialNumber);

		return new JSONObject(simInfoMap);

	}

	public JSONArray getSingleSimInfo(TelephonyManager tm) {
		JSONArray singleSimInfo = new JSONArray();
		// These are the default-SIM getters with no reflection and no try block, so any exception
		// they raise reaches the caller.
		String deviceId = tm.getDeviceId(); // IMEI

		tm.getLine1Number();
		String operatorName = tm.getSimOperatorName();
		String simCountryIso = tm.getSimCountryIso(); // 注册地
		String simSerialNumber = tm.getSimSerialNumber(); // IccId1
		String subscriberId = tm.getSubscriberId();
		tm.getNetworkType();
		tm.getDeviceSoftwareVersion();
		tm.getVoiceMailAlphaTag();
		tm.getVoiceMailNumber();

		Map<String, String> simInfoMap = new HashMap<String, String>();
		simInfoMap.put("deviceId", deviceId);
		simInfoMap.put("operatorName", operatorName);
		simInfoMap.put("simCountryIso", simCountryIso);
		simInfoMap.put("subscriberId", subscriberId);
		simInfoMap.put("simSerialNumber", simSerialNumber);

		JSONObject simInfo = new JSONObject(simInfoMap);
		singleSimInfo.put(simInfo);
		return singleSimInfo;

	}

}
