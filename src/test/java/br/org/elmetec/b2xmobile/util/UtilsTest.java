/*
 * Runs three app helpers under Robolectric and checks their results. Emptying the download
 * directory also empties the external cache but leaves its subfolders. Dotted version strings
 * compare number by number. A partner list stored after an empty app list goes first, followed by
 * a list in the featured category.
 */
package br.org.elmetec.b2xmobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import br.org.elmetec.b2xmobile.AppDriver;
import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.Application;
import br.org.elmetec.b2xmobile.model.ApplicationList;
import br.org.elmetec.b2xmobile.model.Application.ApplicationVersionStatus;
import br.org.elmetec.b2xmobile.network.RequestManager;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void deleteDirContentsEmptiesTheDownloadsAndTheCacheWithItsFolders() throws Exception {
		File downloads = new RequestManager(context).getDownloadDir();
		File apk = new File(downloads, "201.apk");
		File folder = new File(context.getExternalCacheDir(), "images");
		File image = new File(folder, "logo.png");
		// All three must be new: a file left over from an earlier run makes createNewFile return
		// false and fails the test here.
		assertTrue(apk.createNewFile() && folder.mkdirs() && image.createNewFile());

		Utils.deleteDirContents(downloads, context);

		assertFalse(apk.exists());
		assertFalse(image.exists());
		assertTrue(folder.isDirectory());
	}

	@Test
	public void dottedVersionsCompareNumberByNumber() {
		new AppDriver().installed("br.org.elmetec.stub.sheets", 1, "1.10");

		// The installed version is 1.10. As text, 1.9 would sort after it, but its second number 9
		// is below 10, so the installed app counts as current.
		assertEquals(ApplicationVersionStatus.INSTALLED, Utils.isAppInstalledAndUpToDate(context, sheets("1.9")));
		// 1.11 is above 1.10 by its second number, so the installed copy is reported as old.
		assertEquals(ApplicationVersionStatus.OLD_VERSION, Utils.isAppInstalledAndUpToDate(context, sheets("1.11")));
	}

	@Test
	public void aPartnerListAfterAnEmptyListIsKeptBeforeItsBenefits() {
		ApplicationList partner = new Gson().fromJson("{\"category\": \"Parceiro\", \"applications\": [{\"id\": 201,"
				+ " \"name\": \"Pedidos\", \"version\": \"1\", \"benefit\": {\"id\": 1}}]}", ApplicationList.class);
		// The driver is built only for what its constructor sets up; the instance is not used.
		new AppDriver();
		Repository.setAppList(new ArrayList<ApplicationList>(), context);

		Repository.setAppPartnerList(partner, context);

		List<ApplicationList> lists = Repository.getAppList();
		assertEquals(2, lists.size());
		assertSame(partner, lists.get(0));
		assertEquals(context.getString(R.string.featured), lists.get(1).getCategory());
	}

	private static Application sheets(String version) {
		return new Gson().fromJson("{\"id\": 122, \"packageName\": \"br.org.elmetec.stub.sheets\", \"version\": \""
				+ version + "\"}", Application.class);
	}
}
