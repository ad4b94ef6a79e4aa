/*
 * Holds one device's settings as a serializable bean: two mode flags, three tou text fields,
 * partner and logo strings, two status codes, and version, url, mandatory and disclaimer data.
 * Almost every member is a plain getter or setter. The two derived checks read deviceStatus
 * against STATUS_NOT_REGISTERED, and one of them also looks at both flags.
 */
package br.org.elmetec.b2xmobile.model;

import java.io.Serializable;

public class DeviceType implements Serializable {

	private static final long serialVersionUID = -2875149029606395205L;
	
	private boolean B2B = false;
	private boolean B2C = false;
	private String touPT;
	private String touES;
	private String touEN;
    private String partner;
    /**
     * A boxed Boolean that defaults to true. setDisplayTerms accepts null, so hasDisplayTerms can
     * return null, and unboxing that into a boolean throws.
     */
    private Boolean displayTerms = true;
    
    /**
     * Starts at -1, which is outside the 0 to 3 range of the STATUS_ constants. The shown code
     * only stores and returns it.
     */
    private int customizationStatus = -1;
    
    private String logo = null;
    /**
     * Defaults to STATUS_NOT_REGISTERED (0), which is the value both derived checks below compare
     * against.
     */
    private int deviceStatus = 0;
    
    private String version;
    private String url;
    private boolean mandatory;
    private boolean disclaimerToAccept;
    
    public static final int STATUS_NOT_REGISTERED = 0;
    public static final int STATUS_B2B = 1;
    public static final int STATUS_B2C = 2;
    /**
     * 3 equals STATUS_B2B | STATUS_B2C (1 | 2), though nothing shown relies on that.
     */
    public static final int STATUS_B2B_AND_B2C = 3;
    
    public boolean isB2B() {
		return B2B;
	}
    
	public void setB2B(boolean b2b) {
		B2B = b2b;
	}
	
	public boolean isB2C() {
		return B2C;
	}
	
	public void setB2C(boolean b2c) {
		B2C = b2c;
	}
	
	public String getLogoUrl() {
		return logo;
	}
	
	public void setLogoUrl(String url) {
		this.logo = url;
	}
	
	public String getTouPT() {
		return touPT;
	}
	
	public String getTouEN() {
		return touEN;
	}
	
	public String getTouES() {
		return touES;
	}
	
	public void setTouEN(String touEN) {
		this.touEN = touEN;
	}
	
	public void setTouES(String touES) {
		this.touES = touES;
	}
	
	public void setTouPT(String touPT) {
		this.touPT = touPT;
	}
	
	public String getPartner() {
		return partner;
	}
	
	public void setPartner(String partner) {
		this.partner = partner;
	}

	public Boolean hasDisplayTerms() {
		return displayTerms;
	}

	public void setDisplayTerms(Boolean willDisplayTerms) {
		this.displayTerms = willDisplayTerms;
	}

	public int getCustomizationStatus() {
		return customizationStatus;
	}

	public void setCustomizationStatus(int customizationStatus) {
		this.customizationStatus = customizationStatus;
	}
	
	public int getDeviceStatus() {
		return deviceStatus;
	}

	public void setDeviceStatus(int deviceStatus) {
		this.deviceStatus = deviceStatus;
	}
	
	public boolean hasCustomization() {
		// True for any non-zero deviceStatus, including values outside 1 to 3. The B2B and B2C
		// flags are not consulted.
		return deviceStatus != STATUS_NOT_REGISTERED;
	}

	public boolean isRegisteredDeviceAndHasNoCustomization() {
		// Example: deviceStatus 1 with both flags false gives true. With deviceStatus 0 the result
		// is false whatever the flags are.
		return !isB2B() && !isB2C() && deviceStatus != STATUS_NOT_REGISTERED;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isDisclaimerToAccept() {
		return disclaimerToAccept;
	}

	public void setDisclaimerToAccept(boolean disclaimerToAccept) {
		this.disclaimerToAccept = disclaimerToAccept;
	}
}
