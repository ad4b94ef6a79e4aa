// Stand-in for the device's account sign-in app (com.osp.app.signin), not the real one: answers the app's token request for the account signed in on the device, with a token of the API servers' stand-in.
package br.org.elmetec.b2xmobile.stub;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * Answers ACTION_REQUEST_ACCESS_TOKEN as the sign-in app's activity would: RESULT_OK with
 * access_token, api_server_url, user_id and email_id; an error code with error_message when its
 * server can't be reached, the client is not allowed or the account is unknown; RESULT_CANCELED
 * when no account is signed in on the device (the user leaves the sign-in screen).
 */
public class AccountApp {
	public static final String PACKAGE = "com.osp.app.signin";
	public static final String ACTION_REQUEST_ACCESS_TOKEN = PACKAGE + ".REQUEST_ACCESS_TOKEN";

	// Its result codes, as the app knows them
	private static final int RESULT_FAILED = 1;
	private static final int RESULT_NETWORK_ERROR = 3;
	private static final int RESULT_INVALID_CLIENT_ID = 4;
	private static final int RESULT_INCORRECT_CLIENT_SECRET = 5;

	private final String email;

	/** The e-mail of the account signed in on the device, null for none. */
	public AccountApp(String email) {
		this.email = email;
	}

	/** The answer to a token request; the server is the API servers' stand-in, null when down. */
	public ActivityResult answer(Intent request, StoreServer server) {
		if (email == null) {
			return new ActivityResult(Activity.RESULT_CANCELED, null);
		}
		if (server == null || !server.isRunning()) {
			return error(RESULT_NETWORK_ERROR, "network error");
		}
		String clientId = request.getStringExtra("client_id");
		JsonObject client = server.client(clientId);
		if (client == null) {
			return error(RESULT_INVALID_CLIENT_ID, "invalid client id");
		}
		if (!client.get("secret").getAsString().equals(request.getStringExtra("client_secret"))) {
			return error(RESULT_INCORRECT_CLIENT_SECRET, "incorrect client secret");
		}
		JsonObject account = server.account(email);
		if (account == null) {
			return error(RESULT_FAILED, "unknown account");
		}
		Intent data = new Intent();
		data.putExtra("access_token", server.issueToken(account, clientId));
		data.putExtra("api_server_url", account.get("apiServer").getAsString());
		data.putExtra("user_id", account.get("userId").getAsString());
		data.putExtra("email_id", email);
		return new ActivityResult(Activity.RESULT_OK, data);
	}

	private static ActivityResult error(int code, String message) {
		return new ActivityResult(code, new Intent().putExtra("error_message", message));
	}
}
