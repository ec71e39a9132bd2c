/*
 * Runs an animated wallpaper. Each engine scales a background to the screen height and shifts it
 * with the launcher offset, then draws moving sprites and a foreground image that shifts twice as
 * far. Calling drawFrame starts a Handler loop that posts drawThread every 150 ms while visible,
 * and each tick moves the sprites and then redraws. Three string preferences decide whether
 * sprites show, which background is used and how many sprites there are. onSharedPreferenceChanged
 * applies them at construction, on every change, and when a surface is recreated.
 */
package com.pridetec.meimei.aimanyan;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

public class LiveWallpaper extends WallpaperService {
	public static final String SHARED_PREFS_NAME = "livewallpapersettings";

	private int mySpeed = R.drawable.bg; // speed

	public LiveWallpaper() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {

		return new WallpaperEngine(getResources());
	}

	public class WallpaperEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {
		private final Handler handler = new Handler();
		private float offsetX = 0.0f;
		private boolean visible;
		private Bitmap bg;
		/**
		 * Parallel per-sprite state: index i in these vectors and in bitmapsLiuXing describes one
		 * sprite, so any resize must grow all six together.
		 */
		private Vector<Integer> vX = new Vector<Integer>();
		private Vector<Integer> vY = new Vector<Integer>();
		private Vector<Integer> vSpeedX = new Vector<Integer>();
		private Vector<Integer> vSpeedY = new Vector<Integer>();
		private Vector<Boolean> vIsLive = new Vector<Boolean>();
		private Random mRandom;

		/**
		 * Replaced by the count preference; since the vectors never shrink, it can be smaller than
		 * they are, and only the first LIUXING_NUM entries are moved or drawn.
		 */
		public int LIUXING_NUM = 60; // 流星个数
		private int liuxingX = 0; // 流星x
		private int liuxingY = 0; // 流星y
		private String showLiuXing; // 流星运动
		private String firstBg; // 背景变化
		Matrix mat = new Matrix();
		Matrix mat1 = new Matrix();
		Integer[] liuxings = { R.drawable.pugongying2, R.drawable.pugongying3 };
		Bitmap[] liuxing = new Bitmap[liuxings.length];
		Bitmap[] bitmapsLiuXing = new Bitmap[LIUXING_NUM];
		private int px_liuxing = 1; // 改变速度
		private int px = 1; // 改变速度
		private Bitmap pugongying; // 蒲公英

		@SuppressWarnings("deprecation")
		public WallpaperEngine(Resources r) {

			// bg is still null during construction, so nothing is recycled here.
			if (bg != null && !bg.isRecycled()) {
				this.bg.recycle();
			}
			// This background is replaced by onSharedPreferenceChanged at the end of the
			// constructor.
			bg = BitmapFactory.decodeResource(r, R.drawable.bg);
			mat.setScale((float) h / bg.getHeight(),
					(float) h / bg.getHeight(), 0, 0);
			bg = Bitmap.createBitmap(bg, 0, 0, bg.getWidth(), bg.getHeight(),
					mat, true);
			mRandom = new Random();
			for (int i = 0; i < liuxing.length; i++) { // 流星初始化
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// inSampleSize 2 decodes at half width and half height.
				opts.inSampleSize = 2;
				liuxing[i] = BitmapFactory.decodeResource(
						LiveWallpaper.this.getResources(), liuxings[i], opts);
			}
			// 流星动画初始化
			for (int i = 0; i < LIUXING_NUM; i++) {
				bitmapsLiuXing[i] = liuxing[mRandom.nextInt(liuxings.length)];
			}
			for (int i = 0; i < LIUXING_NUM; i++) { // 流星的属性初始化
				// Each sprite starts one width left of the screen at a random height from 0 to
				// h-1. Its x speed is 1 to 10 px per tick and its y speed is -2 to 1. About half
				// start dead and respawn on the first move.
				vX.add(-bitmapsLiuXing[i].getWidth());
				vY.add(mRandom.nextInt(h));
				vSpeedX.add(mRandom.nextInt(10) + 1);
				vSpeedY.add(mRandom.nextInt(4) - 2);
				vIsLive.add(mRandom.nextBoolean());
			}

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 2;
			pugongying = BitmapFactory.decodeResource(r,
					R.drawable.pugongying, opts);
			pugongying = Bitmap.createBitmap(pugongying, 0, 0,
					pugongying.getWidth(), pugongying.getHeight());

			mPreferences = LiveWallpaper.this.getSharedPreferences(
					SHARED_PREFS_NAME, MODE_PRIVATE);
			mPreferences.registerOnSharedPreferenceChangeListener(this);
			// The method ignores both arguments and reads mPreferences, so a null key applies
			// every setting.
			onSharedPreferenceChanged(mPreferences, null);
		}

		public void moveLiuXing() {
			// While sprites are hidden their positions freeze and resume from there.
			if (showLiuXing.equals("yes")) {
				for (int i = 0; i < LIUXING_NUM; i++) {
					// A respawning sprite spends this tick being reset and moves from the next
					// tick on.
					if (vIsLive.get(i) == false) { // 流星死亡或未初始化，则重新初始化
						vX.set(i, -bitmapsLiuXing[i].getWidth());
						vY.set(i, mRandom.nextInt(h));
						vSpeedX.set(i, mRandom.nextInt(10) + 1);
						vSpeedY.set(i, mRandom.nextInt(4) - 2);
						vIsLive.set(i, true);
					} else { // 流星存活
						vX.set(i, vX.elementAt(i) + vSpeedX.elementAt(i));
						vY.set(i, vY.elementAt(i) + vSpeedY.elementAt(i));
						// With width 40 and w 1080, x 1121 exceeds 1120 and the sprite dies.
						if (vX.elementAt(i) < -(bitmapsLiuXing[i].getWidth())
								|| vX.elementAt(i) > w
										+ (bitmapsLiuXing[i].getWidth())
								|| vY.elementAt(i) < -(bitmapsLiuXing[i]
										.getHeight())) {
							vIsLive.set(i, false);
						}
					}
				}
			}
		}

		/**
		 * drawFrame reposts this runnable, so moving and drawing alternate while visible.
		 */
		private final Runnable drawThread = new Runnable() {
			public void run() {
				moveLiuXing(); // 流星运动
				drawFrame();
			}
		};

		DisplayMetrics metrics = new DisplayMetrics();
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		/**
		 * Read once when the engine is built; spawn heights, the death bound and the background
		 * scale use these, not the size given to onSurfaceChanged.
		 */
		int w = display.getWidth(); // 获得手机屏幕宽度
		int h = display.getHeight(); // 获得手机屏幕高度
		private int width;
		private int height;
		private Bitmap image1;
		private Bitmap imageLiuxing;

		private SharedPreferences mPreferences;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			this.handler.removeCallbacks(this.drawThread);
			mPreferences.unregisterOnSharedPreferenceChangeListener(this);

		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.width = width;
			this.height = height;
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			// The background released with the last surface is loaded again.
			if (bg.isRecycled()) {
				onSharedPreferenceChanged(mPreferences, null);
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			this.visible = false;
			// Cancelling the pending tick keeps the loop from drawing bg after it is recycled
			// below; onSurfaceCreated reloads it.
			this.handler.removeCallbacks(this.drawThread);
			if (bg != null && !bg.isRecycled()) {
				bg.recycle();
			}

		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				drawFrame();
			} else {
				// drawFrame also stops reposting because visible is false.
				this.handler.removeCallbacks(this.drawThread);
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep,
				float yStep, int xPixels, int yPixels) {
			this.offsetX = xOffset;
			drawFrame();
		}

		@SuppressWarnings("deprecation")
		private void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = holder.lockCanvas();
			if (c == null) { // No surface: onSurfaceChanged draws and restarts the loop once it is back.
				return;
			}
			c.drawColor(Color.parseColor("#000000"));
			int x;
			if (firstBg.equals("yes")) {
				// With offsetX 0.5 and a 1000-wide bg, the first background shifts by -200 and the
				// other by -250.
				x = (int) ((offsetX * bg.getWidth() / 2.5) * -1);
			} else {
				x = (int) ((offsetX * bg.getWidth() / 2.0) * -1);
			}
			c.drawBitmap(bg, x, 0, null);
			if (showLiuXing.equals("yes")) {
				for (int i = 0; i < LIUXING_NUM; i++) {
					c.drawBitmap(bitmapsLiuXing[i], vX.elementAt(i),
							vY.elementAt(i), null);
				}
			}
			// Twice the background shift, sitting on the bottom edge of height h.
			c.drawBitmap(pugongying, x * 2, h - pugongying.getHeight(), null);
			holder.unlockCanvasAndPost(c);

			// 恢复动画重复
			this.handler.removeCallbacks(this.drawThread);
			if (this.visible) {
				this.handler.postDelayed(this.drawThread, 150);
			}
		}

		// Settings
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			showLiuXing = mPreferences.getString("livewallpaper_testpattern", "yes");
			if (showLiuXing == null) {
				showLiuXing = "yes";
			}
			firstBg = mPreferences.getString("livewallpaper_testpattern1", "yes");
			if (firstBg == null) {
				firstBg = "yes";
			}
			// Runs on every change, so bg is decoded again even when only another key changed.
			if (bg != null && !bg.isRecycled()) { // 释放资源
				bg.recycle();
			}
			if (firstBg.equals("yes")) {
				bg = BitmapFactory.decodeResource(getResources(),
						R.drawable.bg);
			} else {
				bg = BitmapFactory.decodeResource(getResources(),
						R.drawable.bg1);
			}
			// Uniform scale of h over image height: h 1920 and a 960-high image give 2.0.
			mat.setScale((float) h / bg.getHeight(),
					(float) h / bg.getHeight(), 0, 0);
			bg = Bitmap.createBitmap(bg, 0, 0, bg.getWidth(), bg.getHeight(),
					mat, true); // 设置缩放比例

			String num = mPreferences.getString("livewallpaper_testpattern2", "60");
			if (num == null) {
				num = "60";
			}
			// A value that is not an integer makes parseInt throw NumberFormatException out of
			// this listener.
			LIUXING_NUM = Integer.parseInt(num);
			// More seeds than made so far: the new ones start dead and are respawned on the next move.
			if (LIUXING_NUM > bitmapsLiuXing.length) {
				bitmapsLiuXing = Arrays.copyOf(bitmapsLiuXing, LIUXING_NUM);
			}
			// Starting at vX.size() keeps existing sprites and adds only entries past the largest
			// count seen.
			for (int i = vX.size(); i < LIUXING_NUM; i++) {
				bitmapsLiuXing[i] = liuxing[mRandom.nextInt(liuxings.length)];
				vX.add(-bitmapsLiuXing[i].getWidth());
				vY.add(0);
				vSpeedX.add(0);
				vSpeedY.add(0);
				vIsLive.add(false);
			}
		}
	}

}
