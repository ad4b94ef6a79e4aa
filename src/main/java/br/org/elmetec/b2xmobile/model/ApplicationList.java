package br.org.elmetec.b2xmobile.model;

import java.util.ArrayList;

/**
 * Class used by "Applications" page to group return values from Applications List web service by category.
 */
public class ApplicationList {
	
	private String category;
	private ArrayList<Application> applications;
	private long timestamp;
	
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Named getApplication but returns the whole list given to setApplications. It is null until
	 * that setter is called.
	 */
	public ArrayList<Application> getApplication() {
		return applications;
	}

	public void setApplications(ArrayList<Application> applications) {
		this.applications = applications;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timeStamp) {
		this.timestamp = timeStamp;
	}
	
}
