/*
 * The static helpers here are also shared by WallpaperEngineTest. attach must come first; drawn
 * and nextFrame then read the same engine's surface, and since drawn clears the canvas history
 * each read holds only what was drawn since the last one. The main looper only advances when
 * idleFor is called, so frames appear only when nextFrame or the test asks.
 */
package net.seldeto.wallpapermm;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the wallpaper system's part for WallpaperMM under Robolectric, which stands for Android:
 * binds the service, gives its engine a surface, shows it, passes on two taps and hides it,
 * printing each frame's draw calls. The default test run leaves it out; it starts with
 * mvn -B -q test -Dtest=WallpaperSystemExample -Dsize=480x800 -Dframes=8
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperSystemExample {

	static final String TAP = "android.wallpaper.tap";

	/** Binds WallpaperMM and hands its engine a surface of the given size, laid out but not shown. */
	static WallpaperService.Engine attach(int width, int height) {
		// setupService creates the service and calls its onCreate, as binding would.
		WallpaperMM service = Robolectric.setupService(WallpaperMM.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		// The engine's onCreate must precede the surface callbacks, as in the system's order.
		engine.onCreate(holder);
		// The system allows drawing once it has laid the surface out; Robolectric does not.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		engine.onSurfaceCreated(holder);
		// Laying the surface out at this size draws a first frame, which the first drawn call
		// returns.
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
		return engine;
	}

	/** The draw calls made on the engine's surface since the last call, a line each. */
	static String drawn(WallpaperService.Engine engine) {
		SurfaceHolder holder = engine.getSurfaceHolder();
		Canvas canvas = holder.lockCanvas();
		// Locking and posting the holder's canvas gives access to its shadow, which records the
		// engine's draw calls.
		holder.unlockCanvasAndPost(canvas);
		String description = shadowOf(canvas).getDescription();
		// Clearing the history makes the next read return "" when nothing new was drawn.
		shadowOf(canvas).resetCanvasHistory();
		return description;
	}

	/** Lets the main looper run for one frame's delay, then returns what was drawn. */
	static String nextFrame(WallpaperService.Engine engine) {
		// 170 ms is exactly one frame's delay; 169 would draw nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(170));
		return drawn(engine);
	}

	@Test
	public void run() {
		// "480x800" splits into width 480 and height 800.
		String[] size = System.getProperty("size", "480x800").split("x");
		int width = Integer.parseInt(size[0]);
		int height = Integer.parseInt(size[1]);
		int frames = Integer.parseInt(System.getProperty("frames", "8"));

		WallpaperService.Engine engine = attach(width, height);
		print("surface changed to " + width + "x" + height, drawn(engine));
		engine.onVisibilityChanged(true);
		print("shown", drawn(engine));
		for (int i = 1; i <= frames; i++) {
			String event = "frame " + i;
			// With frames at 8, 8/3 is 2 and 16/3 is 5, so the bubble is shown before frame 2 and
			// hidden again before frame 5.
			if (i == frames / 3 || i == 2 * frames / 3) {
				engine.onCommand(TAP, width / 2, height / 2, 0, null, false);
				event += " after a tap";
			}
			print(event, nextFrame(engine));
		}
		engine.onVisibilityChanged(false);
		// drawn catches anything drawn while hiding, and nextFrame shows that no step follows.
		print("hidden, a frame's time later", drawn(engine) + nextFrame(engine));
	}

	private static void print(String event, String drawCalls) {
		System.out.println("== " + event + "\n" + drawCalls + "\n");
	}
}
