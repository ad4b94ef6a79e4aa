/*
 * Holds the custom permission name string used for C2D messages.
 */
package br.org.elmetec.b2xmobile;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "br.org.elmetec.b2xmobile.permission.C2D_MESSAGE";
	}
}
