/*
 * Writes a small archive holding assets/licenses.csv and adds it to the app's assets with
 * AssetManager.addAssetPath called by reflection. The test then checks how LicenseCtrl reads that
 * file: the header and rows that are too short give no licence, the first blank line ends the
 * reading, and a lookup ignores case and takes the first row that matches.
 */
package es.av.quizPlatform.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.AssetManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import es.av.quizPlatform.AppDriver;
import es.av.quizPlatform.base.License;
import es.av.quizPlatform.ctrl.LicenseCtrl;

@RunWith(RobolectricTestRunner.class)
public class LicenseCtrlTest {

	private final AppDriver app = new AppDriver(null);

	@After
	public void close() {
		app.close();
	}

	@Test
	public void skipsTheHeaderAndShortRowsStopsAtABlankLineAndFindsTheFirstMatchIgnoringCase() throws Exception {
		File apk = File.createTempFile("licenses", ".zip");
		apk.deleteOnExit();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/licenses.csv"));
			// UTF-16 tab-separated text: a header, a two-field row, PL_A with an extra fifth
			// field, a second pl_a row, a blank line, and then pl_c.
			zip.write(("fileName\ttype\tattribution\thtmlInfo\nshort\tCC0\nPL_A\tCC0\tby A\t<p>A</p>\textra\n"
					+ "pl_a\tsecond\tby B\t<p>B</p>\n\npl_c\tCC0\tby C\t<p>C</p>\n").getBytes(StandardCharsets.UTF_16));
		}
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		// The path is added before launch, and the controller is only read after launch.
		assets.getClass().getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
		app.print = false;
		app.launch();
		LicenseCtrl ctrl = LicenseCtrl.getInstance();
		assertNull(ctrl.getLicense("fileName"));
		assertNull(ctrl.getLicense("short"));
		License a = ctrl.getLicense("pl_a");
		// The lower-case lookup finds the earlier PL_A row rather than the second pl_a row, and
		// the fifth field is left out.
		assertEquals("PL_A CC0 by A <p>A</p>", a.getFileName() + " " + a.getType() + " " + a.getAttribution() + " " + a.getHtmlInfo());
		// pl_c comes after the blank line, so it is never read.
		assertNull(ctrl.getLicense("pl_c"));
	}
}
