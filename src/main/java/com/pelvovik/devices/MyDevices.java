package com.pelvovik.devices;

import android.content.Context;
import android.text.TextUtils;

import com.selnedor.GETDevices;
import com.selnedor.GetIMEI;
import com.selnedor.MACUtil;
import com.selnedor.PermissionUtils;

/**
 * Builds the semicolon-separated device info string from the fields held in GETDevices.devices and
 * fills gaps with "<ERR=...>" markers.
 */
public class MyDevices {
	public static MyDevices gDevice;
	public static Context context;
	private static String configFlag;

	private static String rmpn = "";
	static String deviceInfo = "";
	public static String version = ExtendedName.version;
	private static Object lock = new Object();

	private MyDevices(Context context) {
		GETDevices.setContext(context);
		MyDevices.context = context;

	}

	/**
	 * Once gDevice is set, the context passed on later calls is not used.
	 */
	public static MyDevices getInstance(Context context) {

		if (gDevice == null) {
			synchronized (lock) {
				gDevice = new MyDevices(context);
			}
		}

		return gDevice;
	}

	public static String getConfigFlag() {
		return configFlag;
	}

	public void uploadPhoneNumber() {
		GETDevices.collectDevices(rmpn);
	}

	public static void setConfigFlag(String config) {
		configFlag = config;
	}

	/**
	 * An empty or null value is stored as "<ERR=-103>", so rmpn is never empty after this call.
	 */
	public static void setRmpn(String paramRmpn) {
		rmpn = paramRmpn;
		if (TextUtils.isEmpty(rmpn)) {
			rmpn = "<ERR=-103>";
		}
	}

	/**
	 * Each field that is empty or already holds an "<ERR=" marker is read again; a field with a
	 * real value is kept as it is.
	 */
	public String buildDeviceInfo() {
		if (TextUtils.isEmpty(rmpn)) {
			setRmpn(rmpn);
		}
		// With MACUtil.isEnabled false the three SIM fields get "<ERR=-104>" here, and the checks
		// below see the marker and read them again.
		if (!MACUtil.isEnabled(context)) {
			GETDevices.devices.setIccId("<ERR=-104>");
			GETDevices.devices.setImsi("<ERR=-104>");
			GETDevices.devices.setPhoneNumber("<ERR=-104>");
		}

		// imei
		if (TextUtils.isEmpty(GETDevices.devices.imei)
				|| GETDevices.devices.imei.contains("<ERR=")) {
			// Only a checkPermission result of -1 counts as no permission; any other value lets
			// the read go ahead.
			boolean phonePer = String
					.valueOf(PermissionUtils.checkPermission(context)).equals("-1") ? false
					: true;
			String imei = GetIMEI.getImei(context);
			if (phonePer) {
				if (TextUtils.isEmpty(imei)) {
					imei = "<ERR=-101>";
				} else {
					if (!TextUtils.isEmpty(imei)) {
						imei = imei.toUpperCase();
					}
				}
			} else {
				imei = "<ERR=-100>";
			}

			GETDevices.devices.setImei(imei);
		}

		// LocalIP
		if (TextUtils.isEmpty(GETDevices.devices.ip)) {
			GETDevices.devices.ip = "<ERR=-101>";
		}
		// MAC
		if (TextUtils.isEmpty(GETDevices.devices.mac)) {
			GETDevices.devices.mac = "<ERR=-101>";
		}
		if (TextUtils.isEmpty(GETDevices.devices.iccId)
				|| GETDevices.devices.iccId.contains("<ERR=")) {
			boolean phonePer = String
					.valueOf(PermissionUtils.checkPermission(context)).equals("-1") ? false
					: true;
			boolean simReady = MACUtil.isEnabled(context);
			// ICCID
			String iccId = GETDevices.getIccId(context);
			String iccidStr = "";
			// "<ERR=-100>" for a -1 permission result wins over "<ERR=-104>" for a disabled
			// MACUtil, which wins over "<ERR=-101>" for an empty read.
			if (phonePer) {
				if (simReady) {
					if (!TextUtils.isEmpty(iccId)) {
						iccId = iccId.toUpperCase();
						iccidStr = iccId;
					} else {
						if (TextUtils.isEmpty(iccId)) {
							iccId = "<ERR=-101>";
						}
						iccidStr = iccId;
					}

				} else {
					iccidStr = "<ERR=-104>";
				}
			} else {
				iccidStr = "<ERR=-100>";
			}
			GETDevices.devices.setIccId(iccidStr);
		}
		// OSV Operating system version
		if (TextUtils.isEmpty(GETDevices.devices.osVersion)) {
			GETDevices.devices.osVersion = "<ERR=-101>";
		}

		if (TextUtils.isEmpty(GETDevices.devices.imsi)
				|| GETDevices.devices.imsi.contains("<ERR=")) {

			boolean phonePer = String
					.valueOf(PermissionUtils.checkPermission(context)).equals("-1") ? false
					: true;
			boolean simReady = MACUtil.isEnabled(context);
			// IMSI
			String imsi = GETDevices.getSubscriberId(context);
			String imsiStr = "";
			if (phonePer) {
				if (simReady) {
					if (!TextUtils.isEmpty(imsi)) {
						imsi = imsi.toUpperCase();
						imsiStr = imsi;
					} else {
						if (TextUtils.isEmpty(imsi)) {
							imsi = "<ERR=-101>";
						}
						imsiStr = imsi;
					}

				} else {
					imsiStr = "<ERR=-104>";
				}
			} else {
				imsiStr = "<ERR=-100>";
			}
			GETDevices.devices.setImsi(imsiStr);
		}

		// umpn
		if (TextUtils.isEmpty(GETDevices.devices.phoneNumber)
				|| GETDevices.devices.phoneNumber.contains("<ERR=")) {

			boolean simReady = MACUtil.isEnabled(context);
			boolean phonePer = String.valueOf(PermissionUtils.checkPermission(context)).equals("-1") ? false : true;
			// UMPN
			String phoneNumber = GETDevices.getActivePhoneNumber(context);
			String phoneNumberStr = "";
			if (phonePer) {
				if (simReady) {
					if (!TextUtils.isEmpty(phoneNumber)) {
						phoneNumber = phoneNumber.toUpperCase();
						phoneNumberStr = phoneNumber;
					} else {
						if (TextUtils.isEmpty(phoneNumber)) {
							phoneNumber = "<ERR=-101>";
						}
						phoneNumberStr = phoneNumber;
					}
				} else {
					phoneNumberStr = "<ERR=-104>";
				}
			} else {
				phoneNumberStr = "<ERR=-100>";
			}

			GETDevices.devices.setPhoneNumber(phoneNumberStr);
		}

		// For models containing "MI" or "Redmi", IMSI and UMPN are always read again, even when
		// already filled. UMPN here comes from getPhoneNumberFromTelephony rather than
		// getActivePhoneNumber.
		if (GETDevices.devices.getModel().contains(PhoneModel.MI.name())
				|| GETDevices.devices.getModel().contains(
						PhoneModel.Redmi.name())) {

			// IMSI
			String imsi = "";
			boolean phonePer = String
					.valueOf(PermissionUtils.checkPermission(context)).equals("-1") ? false
					: true;
			boolean simReady = MACUtil.isEnabled(context);
			imsi = GETDevices.getSubscriberId(context);
			String imsiStr = "";
			if (phonePer) {
				if (simReady) {
					if (!TextUtils.isEmpty(imsi)) {
						imsi = imsi.toUpperCase();
						imsiStr = imsi;
					} else {
						if (TextUtils.isEmpty(imsi)) {
							imsi = "<ERR=-101>";
						}
						imsiStr = imsi;
					}

				} else {
					imsiStr = "<ERR=-104>";
				}
			} else {
				imsiStr = "<ERR=-100>";
			}

			GETDevices.devices.setImsi(imsiStr);

			// UMPN
			String phoneNumber = GETDevices.getPhoneNumberFromTelephony(context);
			String phoneNumberStr = "";
			if (phonePer) {
				if (simReady) {
					if (!TextUtils.isEmpty(phoneNumber)) {
						phoneNumber = phoneNumber.toUpperCase();
						phoneNumberStr = phoneNumber;
					} else {
						if (TextUtils.isEmpty(phoneNumber)) {
							phoneNumber = "<ERR=-101>";
						}
						phoneNumberStr = phoneNumber;
					}
				} else {
					phoneNumberStr = "<ERR=-104>";
				}

			} else {
				phoneNumberStr = "<ERR=-100>";
			}
			GETDevices.devices.setPhoneNumber(phoneNumberStr);
		}

		long dateTime = System.currentTimeMillis();
		// A non-null configFlag must parse as an integer, or Integer.parseInt throws
		// NumberFormatException. Only "1" puts the current time in milliseconds in place of the
		// "<UTC>" placeholder.
		if (getConfigFlag() != null && Integer.parseInt(getConfigFlag()) == 1) {

			deviceInfo = "MA;IIP=<IIP>;IPORT=<IPORT>;LIP=" + GETDevices.devices.ip
					+ ";MAC=" + GETDevices.devices.mac + ";IMEI="
					+ GETDevices.devices.imei + ";RMPN=" + rmpn + ";UMPN="
					+ GETDevices.devices.phoneNumber + ";ICCID=" + GETDevices.devices.iccId
					+ ";OSV=" + GETDevices.devices.osVersion + ";IMSI="
					+ GETDevices.devices.imsi + GETDevices.devices.csc + "$"
					+ dateTime + "$" + version;
		} else {
			deviceInfo = "MA;IIP=<IIP>;IPORT=<IPORT>;LIP=" + GETDevices.devices.ip
					+ ";MAC=" + GETDevices.devices.mac + ";IMEI="
					+ GETDevices.devices.imei + ";RMPN=" + rmpn + ";UMPN="
					+ GETDevices.devices.phoneNumber + ";ICCID=" + GETDevices.devices.iccId
					+ ";OSV=" + GETDevices.devices.osVersion + ";IMSI="
					+ GETDevices.devices.imsi + GETDevices.devices.csc + "$<UTC>$"
					+ version;
		}

		return deviceInfo;
	}


}
