package br.org.elmetec.b2xmobile.network;

/**
 * The "meta" part of a {@link Response}. The code follows HTTP, so 200 means success.
 */
public class Metadata {

	private int code;

	public int getCode() {
		return code;
	}

}
