package br.org.elmetec.b2xmobile.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A permission, named by its description, and the applications that request it. The name is its
 * identity: equals, hashCode and compareTo depend on it alone, as {@link ApplicationPermissionGroup}
 * expects.
 */
public class ApplicationPermission implements Comparable<ApplicationPermission> {

	private String name;
	private List<Application> applications;

	public ApplicationPermission(String name) {
		this.name = name;
		this.applications = new ArrayList<Application>();
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the applications in the order they were added.
	 */
	public List<Application> getApplications() {
		return applications;
	}

	/**
	 * Adds an application unless an equal one (same id) is already there.
	 */
	public void addApplication(Application application) {
		if (!applications.contains(application)) {
			applications.add(application);
		}
	}

	@Override
	public int compareTo(ApplicationPermission another) {
		// Orders by name. A null name on this permission throws NullPointerException.
		return this.name.compareTo(another.getName());
	}

	@Override
	public int hashCode() {
		return (name == null) ? 0 : name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ApplicationPermission other = (ApplicationPermission) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

}
