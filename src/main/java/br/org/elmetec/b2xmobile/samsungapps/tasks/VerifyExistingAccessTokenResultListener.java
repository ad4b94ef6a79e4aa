/*
 * Callbacks VerifyExistingAccessTokenTask uses to report whether the stored token was accepted.
 */
package br.org.elmetec.b2xmobile.samsungapps.tasks;

public interface VerifyExistingAccessTokenResultListener
{
	public void gotValidAccessToken();
	
	public void gotInvalidAccessToken();
}
