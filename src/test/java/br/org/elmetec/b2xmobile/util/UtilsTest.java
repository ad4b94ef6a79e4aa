package br.org.elmetec.b2xmobile.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import br.org.elmetec.b2xmobile.network.RequestManager;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void deleteDirContentsEmptiesTheDownloadsAndTheCacheWithItsFolders() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File downloads = new RequestManager(context).getDownloadDir();
		File apk = new File(downloads, "201.apk");
		File folder = new File(context.getExternalCacheDir(), "images");
		File image = new File(folder, "logo.png");
		assertTrue(apk.createNewFile() && folder.mkdirs() && image.createNewFile());

		Utils.deleteDirContents(downloads, context);

		assertFalse(apk.exists());
		assertFalse(image.exists());
		assertTrue(folder.isDirectory());
	}
}
