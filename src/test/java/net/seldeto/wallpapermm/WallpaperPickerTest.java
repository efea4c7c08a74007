/*
 * Queries the package manager as a wallpaper picker would, for services handling the wallpaper
 * service interface with their metadata, and checks that exactly one is found: WallpaperMM,
 * guarded by the bind-wallpaper permission.
 */
package net.seldeto.wallpapermm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperPickerTest {

	@Test
	public void pickerFindsTheServiceWithItsLabelDescriptionAndThumbnail() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> found = pm.queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);

		assertEquals(1, found.size());
		assertEquals(WallpaperMM.class.getName(), found.get(0).serviceInfo.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
		// The constructor parses the service's wallpaper metadata and throws if it cannot, which
		// is why the test declares throws Exception.
		WallpaperInfo info = new WallpaperInfo(context, found.get(0));
		assertEquals("WallpaperMM", info.loadLabel(pm).toString());
		// The description must match the app's own string resource, not a literal.
		assertEquals(context.getString(R.string.description), info.loadDescription(pm).toString());
		assertNotNull(info.loadThumbnail(pm));
	}
}
