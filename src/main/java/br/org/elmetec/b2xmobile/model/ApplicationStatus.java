/*
 * Pairs an application id with an integer status value in a Serializable holder; getId and setId
 * read and write the applicationId field.
 */
package br.org.elmetec.b2xmobile.model;

import java.io.Serializable;

/**
 * Describes applications status
 */
public class ApplicationStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private long applicationId;
	private int status;

	public ApplicationStatus(long id, int status) {
		super();
		this.applicationId = id;
		this.status = status;
	}

	public long getId() {
		return applicationId;
	}

	public void setId(long id) {
		this.applicationId = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
