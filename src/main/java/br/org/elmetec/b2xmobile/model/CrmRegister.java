package br.org.elmetec.b2xmobile.model;

import android.content.Context;

import br.org.elmetec.b2xmobile.configuration.Configuration;

import java.io.Serializable;
import java.util.Locale;

/**
 * This class is responsible for identified the device in CRM web service that register this in server.
 *
 */
public class CrmRegister implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String deviceId;
	private String model;
	private String area_code;
	private String email;
	private String lang;

	/**
	 * Instantiates this class and all information requered by web service
	 * is acquired
	 * 
	 * @param context must represent an execution context.
	 */
	public CrmRegister(Context context) {
		// All values are read once at construction. Later changes to the device state or locale
		// are not picked up.
		DeviceInfo deviceInformation = DeviceInfo.getInstance( context );
		this.type = deviceInformation.getType( context );
		this.deviceId = deviceInformation.getId( context );
		this.model = deviceInformation.getModelDevice();
		// The area code is fixed to "BRA" whatever the device locale.
		this.area_code = Configuration.STR_AREA_CODE;
		// getISO3Language gives three-letter codes, e.g. "por" for Portuguese, rather than
		// two-letter ones. Email stays null until setEmail is called.
		this.lang = Locale.getDefault().getISO3Language();
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the deviceId
	 */
	public String getId() {
		return deviceId;
	}

	/**
	 * @return the model
	 */
	public String getModel() {
		return model;
	}

	/**
	 * @return the area code
	 */
	public String getArea_code() {
		return area_code;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the lang
	 */
	public String getLang() {
		return lang;
	}

}
