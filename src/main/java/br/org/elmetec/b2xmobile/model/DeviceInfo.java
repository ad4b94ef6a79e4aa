package br.org.elmetec.b2xmobile.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import br.org.elmetec.b2xmobile.configuration.Configuration;
import br.org.elmetec.b2xmobile.permissions_util.CheckPermission;
import br.org.elmetec.b2xmobile.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class acquires information that will be added to several HTTP requests
 * as device directly.
 *
 */
public class DeviceInfo {
	
    private static final String TYPE_IMEI = "IMEI";
    private static final String TYPE_SN = "SN";
    private static final String SN_EMPTY = "0";
    private static final String SN_SEPARATOR = ";";
    /**
     * Resolves to "0;0;", the value returned when the system properties cannot be read.
     */
    private static final String SN_ERROR = SN_EMPTY + SN_SEPARATOR + SN_EMPTY + SN_SEPARATOR;
	/**
	 * Created eagerly, so one instance is shared by all callers.
	 */
	private static DeviceInfo instance;
	private TelephonyManager telephonyManager;
	private String password;
	private String gcmId;

	static {
		instance = new DeviceInfo();
	}

	private DeviceInfo() {
		password = null;
	}

	/**
	 * Returns one instance of DeviceInformation.
	 * @return returns instance only. DeviceInformation is a singleton instance
	 */
	public static DeviceInfo getInstance(Context context) {
	    // Each call replaces the shared TelephonyManager with one taken from the caller's context.
	    instance.telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return instance;
	}

	/**
	 * Returns the unique device ID, for GSM phones returns the IMEI, for CDMA
	 * phones returns the MEID.
	 * 
	 * @return deviceIMEI
	 * @param context must represent an execution context.
	 */
	public String getIMEI( Context context ) {
		String deviceIMEI = null;
		try {
			// Without phone-state permission this throws SecurityException. The permission request
			// is then started and null is returned, so getId falls back to the serial number.
			deviceIMEI = telephonyManager.getDeviceId();
		} catch (SecurityException se) {
			CheckPermission.getInstance().verifyAndSetPermissions(context, false);
		}
		return deviceIMEI;
	}

	/**
	 * Returns the SIM operator information.
	 * 
	 * @return SIM operator information.
	 */
	public String getNetworkOperator() {
		return telephonyManager.getSimOperator();
	}

	/**
	 * Returns the current build version of the project
	 * @param context must represent the execution context
	 * @return the current project build version
	 */
	public String getProjectVersionCode(Context context) {
		int vCode = 0;
		try {
			// Returns "0" if the package info cannot be found.
			vCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(e);
		}
		return String.valueOf(vCode);
	}
	
	/**
	 * Returns the serial number of Samsung
	 * 
	 * @return
	 */
	public String getSN() {
		String serialNumber = DeviceInfo.SN_ERROR;
		try {
			// SystemProperties is not public SDK API, so it is reached through reflection. Any
			// reflection failure leaves the "0;0;" value.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);

			String roSerialNumber = (String) get.invoke(c, "ro.serialno");
			String rilSerialNumber = (String) get.invoke(c, "ril.serialnumber");
			String sysSerialNumber = (String) get.invoke(c, "sys.serialnumber");
			String roBootSerialNumber = (String) get.invoke(c, "ro.boot.serialno");
			// Only values that pass verifySerialNumber are kept. If none pass, the result is an
			// empty string, not "0;0;".
			serialNumber = parserSerialNumber(roSerialNumber, rilSerialNumber, sysSerialNumber, roBootSerialNumber);
		} catch (ClassNotFoundException | IllegalArgumentException | IllegalAccessException | InvocationTargetException
				| NoSuchMethodException e) {
		}
		return serialNumber;
	}

	/**
	 * Returns CSC information
	 * 
	 * @return
	 */
	public String getDeviceBuild() {
		String csc = DeviceInfo.SN_ERROR;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get;

			get = c.getMethod("get", String.class);
			// Returns the raw property value, which may be empty. Only reflection failures give
			// "0;0;".
			csc = (String) get.invoke(c, "ro.csc.sales_code");

		} catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException
				| InvocationTargetException e) {
		}
		return csc;
	}

	/**
	 * Returns the device identifier. IMEI value as the first and SN value as
	 * the second value.
	 * @param context must represent an execution context.
	 * @return a string that correspond to the id of the device.
	 */
	public String getId( Context context ) {
		// Prefers the IMEI. A null or empty IMEI, e.g. after a denied permission, falls back to
		// the joined serial numbers.
		String deviceId = getIMEI( context );
		if (!isValid( deviceId )) {
			deviceId = getSN();
		}
		return deviceId;
	}

	/**
	 * Returns the type of device identifier.
	 * @param context must represent an execution context.
	 * @return "IMEI" value to Smartphones and "SN" for tablet devices.
	 */
	public String getType( Context context ) {
		// Must use the same validity test as getId so the reported type matches the id actually
		// sent.
		String deviceId = getIMEI( context );
		return (isValid( deviceId )) ? TYPE_IMEI : TYPE_SN;
	}

	/**
	 * Verifies if the given device id is not null nor empty
	 * @return true if the device id has content
	 */
	private boolean isValid( String deviceId ) {
		return (deviceId != null && !deviceId.isEmpty());
	}

	/**
	 * Returns the Model of the Device
	 * @return Model of device
	 */
	public String getModelDevice() {
		return Build.MODEL;
	}

	/**
	 * Returns the fixed language code
	 * @return language of device
	 */
	public String getLanguage() {
		// Returns the fixed area code, not a language.
		return Configuration.STR_AREA_CODE;
	}

	/**
	 * Returns the user's current api level
	 * @return api level of device
	 */
	public String getApiLevel() {
		return Integer.toString(Build.VERSION.SDK_INT);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Joins the verified serial numbers, each followed by the separator. 
	 * @param roSN
	 * @param rilSN
	 * @param sysSerialNumber
	 * @param roBootSN
	 * @return
	 */
	private String parserSerialNumber(String roSN, String rilSN, String sysSerialNumber, String roBootSN) {
		StringBuilder parserSN = new StringBuilder();
		// The output order is sys, ro, ril, ro.boot, which differs from the parameter order. Equal
		// values from several properties are each appended, e.g. "A1;A1;".
		if (verifySerialNumber( sysSerialNumber )) {
			parserSN.append(sysSerialNumber).append( DeviceInfo.SN_SEPARATOR );
		}
		if (verifySerialNumber( roSN )) {
			parserSN.append(roSN).append( DeviceInfo.SN_SEPARATOR );
		}
		if (verifySerialNumber( rilSN )) {
			parserSN.append(rilSN).append( DeviceInfo.SN_SEPARATOR );
		}
		if (verifySerialNumber( roBootSN )) {
			parserSN.append(roBootSN).append( DeviceInfo.SN_SEPARATOR );
		}
		return parserSN.toString();
	}

	/**
	 * Verify if the number isn't 0000000...
	 * @param serialNumber
	 * @return
	 */
	private boolean verifySerialNumber(String serialNumber) {
		// Rejects null and empty values, and values of two or more zeros only. E.g. "0000" is
		// rejected, while "0A00", "A000" and "0A0B" are accepted.
		boolean valid = true;
		if (serialNumber == null || serialNumber.isEmpty()) {
			return false;
		} else if (serialNumber.contains(DeviceInfo.SN_EMPTY) && serialNumber.contains("00")) {
			int count = 0;
			boolean serialNumberValid = false;
			while (count < serialNumber.length()) {
				if (serialNumber.charAt(count) != '0') {
					serialNumberValid = true;
				}
				valid = serialNumberValid;
				count++;
			}
		}
		return valid;
	}

	/**
	 * Verifies if the device is a phone or not.
	 * 
	 * @return True if the device is a tablet
	 */
	public boolean isWiFiOnly() {
		// Devices that report no phone type are treated as WiFi-only, which also decides getMNC
		// and getCSC.
		return telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Return the Mobile Country Code
	 * @return
	 */
	public String getMCC() {
		String MCC = null;
		// Prefers the registered network operator and falls back to the SIM operator.
		String network = telephonyManager.getNetworkOperator();
		if (network == null || network.isEmpty()) {
			network = telephonyManager.getSimOperator();
		}
		if (network == null || network.isEmpty()) {
			return MCC;
		}
		try {
			// The first three digits are the MCC, e.g. "72405" gives "724". A shorter value logs
			// the error and returns null.
			MCC = network.substring(0, 3);
		} catch (IndexOutOfBoundsException e) {
			Logger.error(e);
		}
		return MCC;
	}

	/**
	 * Return the Mobile Network Code
	 * @return
	 */
	public String getMNC() {
		String MNC = null;
		if (isWiFiOnly()) {
			// WiFi-only devices report "00" without reading the operator.
			MNC = "00";
			return MNC;			
		} else {
			String network = telephonyManager.getNetworkOperator();
			if (network == null || network.isEmpty()) {
				network = telephonyManager.getSimOperator();
			}
			if (network == null || network.isEmpty()) {
				return MNC;
			}
			try {
				// Everything after the first three characters is the MNC, e.g. "72405" gives "05".
				// A value of exactly three characters gives "", and a shorter one logs the error
				// and returns null.
				MNC = network.substring(3);
			} catch (IndexOutOfBoundsException e) {
				Logger.error(e);
			}
			return MNC;
		}
	}

	/**
	 * Return the CustomerServiceCode
	 * @return
	 */
	public String getCSC() {
		if (isWiFiOnly()) {
			return "WiFi";			
		}
		// "WiFi" is also returned when the property is empty or unreadable, so callers cannot tell
		// that case from a WiFi-only device.
		String CSC = "WiFi";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get;

			get = c.getMethod("get", String.class);
			String value = (String) get.invoke(c, "ro.csc.sales_code");
			if (value != null && !value.isEmpty()) {
				CSC = value;
			}
		} catch (ClassNotFoundException e) {
			Logger.error(e);
		} catch (NoSuchMethodException e) {
			Logger.error(e);
		} catch (IllegalArgumentException e) {
			Logger.error(e);
		} catch (IllegalAccessException e) {
			Logger.error(e);
		} catch (InvocationTargetException e) {
			Logger.error(e);
		}
		return CSC;
	}

	/**
	 * Returns the first value of a device id made of several values joined by the separator.
	 * @param context must represent an execution context.
	 * @return a string containing a single device id.
	 */
	public String getFirstId( Context context ) {
		String firstId = getId( context );
		// Only serial-number ids contain the separator, e.g. "A1;B2;" gives "A1". An IMEI is
		// returned unchanged.
		if( firstId.contains( DeviceInfo.SN_SEPARATOR ) ) {
			String[] splittedId = firstId.split(SN_SEPARATOR);
			firstId = splittedId[0];
		}
		return firstId;
	}

	public String getGcmId() {
		return gcmId;
	}

	/**
	 * Sets the google cloud messaging id.
	 * @param gcmId represents the identifier used by the object of this class to be able to call actions
	 * 				in the device this object represents.
	 */
	public void setGcmId( String gcmId ) {
		this.gcmId = gcmId;
	}

}
