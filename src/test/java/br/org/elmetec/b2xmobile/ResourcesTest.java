/*
 * Checks under Robolectric that the app name string resolves through the generated R class and
 * that the application's package name matches the expected value.
 */
package br.org.elmetec.b2xmobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void readsPackedStringThroughR() {
		assertEquals("B2X Mobile", RuntimeEnvironment.getApplication().getString(R.string.app_name));
		// The package name comes from the application Robolectric built for this test.
		assertEquals("br.org.elmetec.b2xmobile", RuntimeEnvironment.getApplication().getPackageName());
	}
}
