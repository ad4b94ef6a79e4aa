/*
 * Stand-in for the device's enterprise API (android.app.enterprise): the silent install answers
 * true only for a readable APK file, that is a zip archive holding an AndroidManifest.xml.
 */
package android.app.enterprise;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class ApplicationPolicy {

	public boolean installApplication(String apkFilePath, boolean installOnSDCard) {
		File apk = new File(apkFilePath);
		if (!apk.isFile() || !apk.canRead()) {
			return false;
		}
		try (ZipFile zip = new ZipFile(apk)) {
			return zip.getEntry("AndroidManifest.xml") != null;
		} catch (IOException e) {
			return false;
		}
	}
}
