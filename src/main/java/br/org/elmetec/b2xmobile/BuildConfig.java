package br.org.elmetec.b2xmobile;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
