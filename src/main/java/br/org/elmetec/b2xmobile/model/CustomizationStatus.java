package br.org.elmetec.b2xmobile.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Status of the customization sent to the server, with the device identity and the status of each
 * application. Gson writes it to the request and to status.json, so it holds no Context.
 */
public class CustomizationStatus {

	private String type;
	private String deviceId;
	/**
	 * One of the codes in SendStatusService, e.g. 1 for a complete configuration.
	 */
	private int status;
	private List<ApplicationStatus> applicationStatus;

	/**
	 * Reads the device identity once, as {@link CrmRegister} does.
	 * 
	 * @param context must represent an execution context.
	 */
	public CustomizationStatus(Context context) {
		DeviceInfo deviceInformation = DeviceInfo.getInstance(context);
		this.type = deviceInformation.getType(context);
		this.deviceId = deviceInformation.getId(context);
		this.applicationStatus = new ArrayList<ApplicationStatus>();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Appends the given statuses to those already held.
	 */
	public void addApplicationStatus(List<ApplicationStatus> statusList) {
		if (applicationStatus == null) {
			applicationStatus = new ArrayList<ApplicationStatus>();
		}
		applicationStatus.addAll(statusList);
	}

	/**
	 * Used in log lines, so it leaves out the device id.
	 */
	@Override
	public String toString() {
		return "CustomizationStatus [status=" + status + ", applications="
				+ ((applicationStatus == null) ? 0 : applicationStatus.size()) + "]";
	}

}
