package br.org.elmetec.b2xmobile.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Holds information about a named group of {@link ApplicationPermission}.
 */
public class ApplicationPermissionGroup implements Comparable<ApplicationPermissionGroup> {

	private String name;
	private List<ApplicationPermission> permissions;
	
	// String = Permission Descriptions
	private Map<String, List<Application>> permissionDescriptionsAndApplications;

	/**
	 * The name is the group's identity: equals, hashCode and compareTo all depend on it alone.
	 */
	public ApplicationPermissionGroup(String name) {
		this.name = name;
		this.permissions = new ArrayList<ApplicationPermission>();
	}

	/**
	 * Used to access the name of the permission group.
	 * @return the {@link #name} of the permission group.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Used to add a new permission to the list of permissions of the permission group.
	 * @param permission the {@link ApplicationPermission} to be added into the
	 * 					 {@link #permissions} list, unless it is already there.
	 */
	public void addPermission(ApplicationPermission permission) {
		// Duplicates are detected through ApplicationPermission.equals, using a linear scan of the
		// list.
		if (!permissions.contains(permission)) {
			permissions.add(permission);
		}
	}

	/**
	 * Used to retrieve a permission using its name as main key.
	 * @param name the {@link #name} of an {@link ApplicationPermission}.
	 * @return the retrieved {@link ApplicationPermission}.
	 */
	public ApplicationPermission getPermission(String name) {
		// Returns the first permission with that name, or null when none matches.
		ApplicationPermission result = null;
		for (ApplicationPermission permission : permissions) {
			if (permission.getName().equals(name)) {
				result = permission;
				break;
			}
		}
		return result;
	}

	/**
	 * Used to access the permissions in the {@link #permissions} field.
	 * @return the list of permissions in the {@link #permissions} field.
	 */
	public List<ApplicationPermission> getPermissions() {
		return permissions;
	}

	/**
	 * Used to build the descriptions and applications necessary to show the permissions in the application
	 * details screen.
	 * @return a map in which the Keys are the descriptions of the permissions that are common between a
	 * 		   list of applications and the values are the list of applications that have the same set of
	 * 		   permissions.
	 */
	public Map<String, List<Application>> buildPermissionDescriptionsAndApplications() {
		// Built once and cached. Permissions added after the first call are not reflected in later
		// results.
		if (permissionDescriptionsAndApplications == null) {
			permissionDescriptionsAndApplications = new HashMap<String, List<Application>>();

			Map<Long, Application> appMap = new HashMap<Long, Application>();
			Map<String, List<ApplicationPermission>> map = new HashMap<String, List<ApplicationPermission>>();

			// Groups permissions by the exact list of apps that use them. The key is the app ids
			// in list order joined by "_", e.g. apps 12 then 7 give "12_7". The same apps in
			// another order give a different key.
			StringBuilder key = new StringBuilder();
			for (ApplicationPermission permission : this.permissions) {
				List<Application> applications = permission.getApplications();

				key.setLength(0);
				Iterator<Application> it = applications.iterator();
				while( it.hasNext() ) {
					Application application = it.next();
					key.append(application.getId());
					if( it.hasNext() ) {
						key.append("_");
					}

					// Keeps each app by id so the key can be turned back into Application objects
					// later. A later app with the same id replaces the earlier one.
					appMap.put(application.getId(), application);
				}

				List<ApplicationPermission> list = map.get( key.toString() );
				if(list == null) {
					list = createApplicationPermissionList();
					map.put(key.toString(), list);
				}

				list.add( permission );
			}

			StringBuilder permissionDescriptions = new StringBuilder();
			for (Map.Entry<String, List<ApplicationPermission>> entry : map.entrySet()) {
				permissionDescriptions.setLength(0);

				List<ApplicationPermission> list = entry.getValue();
				// Sorts the grouped list in place, so the list stored in map is reordered too.
				// Names are then joined with ", ", e.g. "camera, location".
				Collections.sort(list);

				Iterator<ApplicationPermission> it = list.iterator();
				while (it.hasNext()) {
					permissionDescriptions.append(it.next().getName());
					if (it.hasNext()) {
						permissionDescriptions.append(", ");
					}
				}

				// Rebuilds the apps from the key in key order, then sorts them. A permission with
				// no apps gives key "" and an empty list.
				List<Application> apps = createApplicationList(entry, appMap, "_");
				Collections.sort(apps);
				String descriptions = permissionDescriptions.toString();
				// Only the first character is upper-cased, using the default locale, e.g. "camera,
				// location" becomes "Camera, location". An empty description is kept as is.
				if (descriptions.length() > 0) {
					descriptions = descriptions.substring( 0, 1).toUpperCase(Locale.getDefault())
										+ descriptions.substring(1, descriptions.length());
				}
				permissionDescriptionsAndApplications.put(descriptions, apps);
			}
		}

		return permissionDescriptionsAndApplications;
	}

	/**
	 * Creates an empty list of {@link ApplicationPermission}.
	 * @return an empty list of application permissions.
	 */
	private ArrayList<ApplicationPermission> createApplicationPermissionList() {
		return new ArrayList<ApplicationPermission>();
	}

	/**
	 * Used to create a list of application based on a map of strings retrieved in {@link
	 * #buildPermissionDescriptionsAndApplications()}.
	 * @param entry an entry of {@link Map}, in which the String holds the ids of the applications
	 * 				joined by the delimiter.
	 * @param appMap a map of app ids and applications.
	 * @param delimiter the delimiter used to separate ids contained in the entry key.
	 * @return the list of applications related to the entry key.
	 */
	private List<Application> createApplicationList( Map.Entry<String, List<ApplicationPermission>> entry,
														Map<Long, Application> appMap,
														String delimiter) {
		// StringTokenizer skips empty tokens, so an empty key yields an empty list. Every token
		// must parse as a long.
		StringTokenizer st = new StringTokenizer(entry.getKey(), delimiter);
		List<Application> apps = new ArrayList<Application>();
		while (st.hasMoreTokens()) {
			apps.add(appMap.get(Long.valueOf(st.nextToken())));
		}
		return apps;
	}

	@Override
	public int compareTo(ApplicationPermissionGroup another) {
		// Orders groups by name. A null name on this group throws NullPointerException.
		return this.name.compareTo( another.getName() );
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
		ApplicationPermissionGroup other = (ApplicationPermissionGroup) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

}
