/*
 * Runs the LiveWallpaper engine under Robolectric and checks its drawing pixel by pixel, along
 * with the settings activity and the manifest entry a host reads. ShadowEngine replaces the
 * engine's surface holder so that every lockCanvas draws into one shared Bitmap, which pixel and
 * seedPixels read back. Each drawing test calls start first: it builds the engine, sizes the
 * bitmap from the engine's w and h, then sends onCreate and onSurfaceChanged. Time passes only
 * through frames, which idles the main looper in 150 ms steps. The settings tests change
 * ListPreferences on a real LiveWallpaperSettings and expect the running engine to follow.
 */
package com.pridetec.meimei.aimanyan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.ListPreference;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LiveWallpaperTest.ShadowEngine.class)
public class LiveWallpaperTest {
	/** The host's part: the surface a real host gives the engine, here a Canvas over a Bitmap. */
	@Implements(WallpaperService.Engine.class)
	public static class ShadowEngine {
		/**
		 * Shared by the proxy and the tests, and kept across tests until start replaces it;
		 * setting it to null makes lockCanvas return null, as when the surface is gone.
		 */
		static Bitmap screen;

		@Implementation
		protected SurfaceHolder getSurfaceHolder() {
			// Each lockCanvas gets a fresh Canvas over the same bitmap, so everything the engine
			// draws accumulates there; any other holder call returns null and does nothing.
			return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
					new Class<?>[] { SurfaceHolder.class },
					(proxy, method, args) -> method.getName().equals("lockCanvas") && screen != null ? new Canvas(screen) : null);
		}
	}

	// Placeholder colours: the backgrounds, the foreground and the two seeds.
	static final int BG = 0x141E5A, BG1 = 0x5A143C, FG = 0x96C878, SEED = 0xFFFFFF, SEED1 = 0xFFFA96;
	final Context context = RuntimeEnvironment.getApplication();
	LiveWallpaper.WallpaperEngine engine;

	void start() {
		engine = (LiveWallpaper.WallpaperEngine) Robolectric.setupService(LiveWallpaper.class).onCreateEngine();
		// The bitmap must exist before the next two calls, since the first test expects a full
		// frame right after start, with no looper time.
		ShadowEngine.screen = Bitmap.createBitmap(engine.w, engine.h, Bitmap.Config.ARGB_8888);
		engine.onCreate(null);
		engine.onSurfaceChanged(null, 0, engine.w, engine.h);
	}

	int pixel(int x, int y) {
		// Drops the alpha byte so results compare with the 24-bit constants: an opaque 0xFF141E5A
		// reads as 0x141E5A, which is BG.
		return ShadowEngine.screen.getPixel(x, y) & 0xFFFFFF;
	}

	/**
	 * Counts pixels exactly equal to either seed colour across the whole screen; any other shade
	 * is not counted, so 0 means no seed colour shows anywhere.
	 */
	int seedPixels() {
		int n = 0;
		for (int x = 0; x < engine.w; x++)
			for (int y = 0; y < engine.h; y++)
				n += pixel(x, y) == SEED || pixel(x, y) == SEED1 ? 1 : 0;
		return n;
	}

	void frames(int n) {
		// Runs whatever the engine posted on the main looper that falls due within n times 150 ms;
		// for example, frames(2) advances 300 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150L * n));
	}

	@Test
	public void drawsBackgroundScaledToScreenHeightOnBlackWithForegroundAtBottom() {
		start();
		// The 100x200 background is scaled to 235x470 on the 320x470 screen; the rest is black.
		assertEquals(470, engine.h);
		assertEquals(BG, pixel(0, 0));
		assertEquals(BG, pixel(230, 400));
		assertEquals(0, pixel(240, 0));
		// The 320x60 foreground is decoded at half size, 160x30, on the bottom edge.
		assertEquals(FG, pixel(0, 469));
		// The foreground covers x 0 to 159 and y 440 to 469: (155, 438) lies two rows above it and
		// (165, 469) past its right edge.
		assertEquals(FG, pixel(155, 440));
		assertEquals(BG, pixel(155, 438));
		assertEquals(BG, pixel(165, 469));
		// The seeds start just off the left edge.
		assertEquals(0, seedPixels());
	}

	@Test
	public void visibleWallpaperMovesTheSeedsEvery150msUntilHidden() {
		start();
		engine.onVisibilityChanged(true);
		frames(2);
		assertTrue(seedPixels() > 0);
		// Seeds that leave the screen come back: after a minute some still show.
		frames(400);
		assertTrue(seedPixels() > 0);
		// After hiding, the screen is erased and ten frames pass; a black top-left pixel shows
		// that nothing was drawn once hidden.
		engine.onVisibilityChanged(false);
		ShadowEngine.screen.eraseColor(0);
		frames(10);
		assertEquals(0, pixel(0, 0));
	}

	@Test
	public void wallpaperDrawsAgainWhenItsSurfaceComesBack() {
		start();
		engine.onVisibilityChanged(true);
		engine.onSurfaceDestroyed(null);
		// With no surface lockCanvas gives null: offset and visibility events draw nothing.
		Bitmap screen = ShadowEngine.screen;
		ShadowEngine.screen = null;
		engine.onOffsetsChanged(0.5f, 0, 0, 0, 0, 0);
		engine.onVisibilityChanged(true);
		ShadowEngine.screen = screen;
		screen.eraseColor(0);
		// The two calls arrive in the order a host sends them; as the engine is still visible,
		// drawing and seed movement resume.
		engine.onSurfaceCreated(null);
		engine.onSurfaceChanged(null, 0, engine.w, engine.h);
		frames(2);
		assertEquals(BG, pixel(0, 0));
		assertTrue(seedPixels() > 0);
	}

	@Test
	public void offsetShiftsBackgroundByAFifthOfItsWidthPerHalfPageAndForegroundTwice() {
		start();
		engine.onOffsetsChanged(0.5f, 0, 0, 0, 0, 0);
		// x = -(0.5 * 235 / 2.5) = -47: the background ends at 188, the foreground at 66.
		assertEquals(BG, pixel(185, 0));
		assertEquals(0, pixel(191, 0));
		// The foreground moves twice as far, to x = -94, so its 160 pixels end at 66.
		assertEquals(FG, pixel(63, 469));
		assertEquals(BG, pixel(69, 469));
	}

	@Test
	public void settingsPickedOnTheScreenChangeTheRunningWallpaper() {
		start();
		engine.onVisibilityChanged(true);
		engine.onOffsetsChanged(0.5f, 0, 0, 0, 0, 0);
		// LiveWallpaperSettings points its preferences at LiveWallpaper.SHARED_PREFS_NAME, so the
		// picks below land in the store the engine reads.
		LiveWallpaperSettings screen = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
		pick(screen, "livewallpaper_testpattern", "no");
		pick(screen, "livewallpaper_testpattern1", "no");
		pick(screen, "livewallpaper_testpattern2", "20");
		assertEquals("no", context.getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, 0)
				.getString("livewallpaper_testpattern1", null));
		frames(3);
		// The second background, shifted by half its width per page: x = -(0.5 * 235 / 2.0) = -58.
		assertEquals(BG1, pixel(0, 0));
		assertEquals(BG1, pixel(172, 0));
		assertEquals(0, pixel(180, 0));
		assertEquals(0, seedPixels());
		assertEquals(20, engine.LIUXING_NUM);
		// A stored count above the first 60 seeds is drawn too.
		pick(screen, "livewallpaper_testpattern", "yes");
		// Written straight to the store rather than through the list; commit is synchronous, so
		// the value is saved before the three frames run.
		context.getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, 0).edit()
				.putString("livewallpaper_testpattern2", "80").commit();
		frames(3);
		assertEquals(80, engine.LIUXING_NUM);
		assertTrue(seedPixels() > 0);
	}

	@SuppressWarnings("deprecation")
	void pick(LiveWallpaperSettings screen, String key, String value) {
		((ListPreference) screen.findPreference(key)).setValue(value);
	}

	@SuppressWarnings("deprecation")
	@Test
	public void settingsScreenListsTheThreeSettingsWithDefaults() {
		LiveWallpaperSettings screen = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
		String[] keys = { "livewallpaper_testpattern", "livewallpaper_testpattern1", "livewallpaper_testpattern2" };
		int[] titles = { R.string.livewallpaper_settings_title, R.string.livewallpaper_settings_title1,
				R.string.livewallpaper_settings_title2 };
		int[] values = { R.array.livewallpaper_testpattern_prefix, R.array.livewallpaper_testpattern_prefix1,
				R.array.livewallpaper_testpattern_prefix2 };
		String[] defaults = { "yes", "yes", "60" };
		// The four arrays are parallel: index i gives one preference's key, title, entry values
		// and default.
		for (int i = 0; i < 3; i++) {
			ListPreference p = (ListPreference) screen.findPreference(keys[i]);
			assertEquals(context.getString(titles[i]), p.getTitle());
			assertArrayEquals(context.getResources().getStringArray(values[i]), p.getEntryValues());
			assertEquals(defaults[i], p.getValue());
		}
		assertEquals(LiveWallpaper.SHARED_PREFS_NAME, screen.getPreferenceManager().getSharedPreferencesName());
	}

	@Test
	public void hostListsTheWallpaperWithItsDescriptionThumbnailAndSettings() throws Exception {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> found = pm.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE),
				PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		// WallpaperInfo parses the service's wallpaper meta-data and throws if it is missing or
		// malformed, hence the throws clause.
		WallpaperInfo info = new WallpaperInfo(context, found.get(0));
		assertEquals(LiveWallpaper.class.getName(), info.getServiceName());
		assertEquals(context.getString(R.string.description), info.loadDescription(pm).toString());
		assertNotNull(info.loadThumbnail(pm));
		assertEquals(LiveWallpaperSettings.class.getName(), info.getSettingsActivity());
		// The settings activity must be exported for the host, running in another process, to
		// start it.
		assertTrue(pm.getActivityInfo(new ComponentName(context, LiveWallpaperSettings.class), 0).exported);
	}
}
