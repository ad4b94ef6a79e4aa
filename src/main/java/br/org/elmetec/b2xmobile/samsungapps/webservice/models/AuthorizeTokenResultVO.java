package br.org.elmetec.b2xmobile.samsungapps.webservice.models;

import br.org.elmetec.b2xmobile.samsungapps.webservice.models.superclass.SSOSuperObject;

/**
 * Parsed result of a token authorization call, printable field by field through SSOSuperObject.
 */
public class AuthorizeTokenResultVO extends SSOSuperObject {

	private static final long serialVersionUID = 3968876072461281480L;
	private static final String AUTHORIZE_CODE_SUCCESS = "LIC_2101";

	private String authorizeCode;
	private String authorizeDesc;
	private String authenticateUserID;

	public AuthorizeTokenResultVO(String authorizeCode, String authorizeDesc,
			String authenticateUserID) {
		this.authorizeCode = authorizeCode;
		this.authorizeDesc = authorizeDesc;
		this.authenticateUserID = authenticateUserID;
	}

	/**
	 * Return true if an authorization was succesfully made
	 * @return true if an authorization was succesfully made
	 */
	public boolean isAuthorized() {
		// A null code counts as not authorized. The comparison ignores case, so "lic_2101" also
		// matches.
		return authorizeCode != null
				&& authorizeCode.equalsIgnoreCase(AUTHORIZE_CODE_SUCCESS);
	}

	/**
	 * @return the authorizeCode
	 */
	public final String getAuthorizeCode() {
		return authorizeCode;
	}

	/**
	 * @param authorizeCode
	 *            the authorizeCode to set
	 */
	public final void setAuthorizeCode(String authorizeCode) {
		this.authorizeCode = authorizeCode;
	}

	/**
	 * @return the authorizeDesc
	 */
	public final String getAuthorizeDesc() {
		return authorizeDesc;
	}

	/**
	 * @param authorizeDesc
	 *            the authorizeDesc to set
	 */
	public final void setAuthorizeDesc(String authorizeDesc) {
		this.authorizeDesc = authorizeDesc;
	}

	/**
	 * @return the authenticateUserID
	 */
	public final String getAuthenticateUserID() {
		return authenticateUserID;
	}

	/**
	 * @param authenticateUserID
	 *            the authenticateUserID to set
	 */
	public final void setAuthenticateUserID(String authenticateUserID) {
		this.authenticateUserID = authenticateUserID;
	}

	@Override
	public final String toString() {
		// Prints the derived authorization state first, then the raw fields. With all fields null
		// this gives "Authorized = false (authorizeCode=null / authorizeDesc=null /
		// authenticateUserID=null)".
		return String.format(
				"Authorized = %s (authorizeCode=%s / authorizeDesc=%s / authenticateUserID=%s)", isAuthorized(), authorizeCode,
				authorizeDesc, authenticateUserID);
	}

}
