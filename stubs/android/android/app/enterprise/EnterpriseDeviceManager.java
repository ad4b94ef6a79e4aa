/*
 * Stand-in for the device's enterprise API (android.app.enterprise), which only the devices that
 * carry it provide: the members the app calls, so that the app builds and its silent install runs.
 */
package android.app.enterprise;

public class EnterpriseDeviceManager {

	private final ApplicationPolicy applicationPolicy;

	public EnterpriseDeviceManager() {
		this(new ApplicationPolicy());
	}

	public EnterpriseDeviceManager(ApplicationPolicy applicationPolicy) {
		this.applicationPolicy = applicationPolicy;
	}

	public ApplicationPolicy getApplicationPolicy() {
		return applicationPolicy;
	}
}
