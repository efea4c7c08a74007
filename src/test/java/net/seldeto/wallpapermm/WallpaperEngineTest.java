/*
 * Tests the engine's drawing through the helpers in WallpaperSystemExample: attach binds and lays
 * out an engine, drawn returns and clears what its canvas recorded, and nextFrame lets 170 ms pass
 * before reading. Every assertion compares the shadow canvas's text, so expected strings depend on
 * exact draw order, image names and coordinates. A screen of 480 by 800 is used throughout, which
 * with a 150 by 225 character box puts the right and bottom limits at 330 and 575.
 */
package net.seldeto.wallpapermm;

import static net.seldeto.wallpapermm.WallpaperSystemExample.TAP;
import static net.seldeto.wallpapermm.WallpaperSystemExample.attach;
import static net.seldeto.wallpapermm.WallpaperSystemExample.drawn;
import static net.seldeto.wallpapermm.WallpaperSystemExample.nextFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperEngineTest {

	/** A bubble drawn where a 480 by 800 screen puts it: centred, 220 above the middle character. */
	private static final Pattern BUBBLE = Pattern.compile("drawable/(qbs\\d\\d) at \\(90,125\\)");

	/** A frame as the canvas lists it: black, then each bitmap ("name at (x,y)") in order. */
	private static String frame(String... bitmaps) {
		// For example frame("qb01 at (165,345)") gives two lines: the colour line, then that
		// bitmap's resource line.
		StringBuilder frame = new StringBuilder("draw color -16777216");
		for (String bitmap : bitmaps) {
			frame.append("\nBitmap for resource:net.seldeto.wallpapermm:drawable/").append(bitmap);
		}
		return frame.toString();
	}

	private static WallpaperService.Engine shown() {
		WallpaperService.Engine engine = attach(480, 800);
		engine.onVisibilityChanged(true);
		// Reading once here drops the frames drawn on layout and on showing, so a test's first
		// nextFrame sees only the next step.
		drawn(engine);
		return engine;
	}

	@Test
	public void framesStepEvery170msMoveTheFiveAndTurnThemAtTheSides() {
		WallpaperService.Engine engine = attach(480, 800);
		// Laying out the surface alone already draws the first frame, before the engine is shown.
		assertEquals(frame("qb01 at (165,345)", "ma01b", "s01 at (220,575)", "ky01b at (330,575)",
				"h01 at (0,575)", "m01b at (330,0)"), drawn(engine));

		// Showing draws the next step at once; the moves per step read off these two frames are s
		// (-4,-4), ky (+3,+5), h (-2,-6) and m (+6,+2).
		engine.onVisibilityChanged(true);
		assertEquals(frame("qb02 at (165,345)", "ma02b at (5,3)", "s02 at (216,571)",
				"ky02b at (333,580)", "h02 at (-2,569)", "m02b at (336,2)"), drawn(engine));

		// 169 ms is one short of a frame's delay, so nothing is drawn yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(169));
		assertEquals("", drawn(engine));
		// ky, h and m went one step past a side: each turns and comes back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		// ky reached 333 and 580, past both 330 and 575, so both its directions flip and it steps
		// back to (330,575); its image loses the b suffix while h's gains one.
		assertEquals(frame("qb03 at (165,345)", "ma03b at (10,6)", "s03 at (212,567)",
				"ky03 at (330,575)", "h03b at (0,563)", "m03 at (330,4)"), drawn(engine));
		// The reversed moves carry on: ky (-3,-5), h (+2,-6), m (-6,+2), and the qb and ma images
		// count back down.
		assertEquals(frame("qb02 at (165,345)", "ma02b at (15,9)", "s02 at (208,563)",
				"ky02 at (327,570)", "h02b at (2,557)", "m02 at (324,6)"), nextFrame(engine));
		// Image numbers run 01, 02, 03, 02, 01, so the animation bounces rather than wrapping.
		assertTrue(nextFrame(engine).startsWith(frame("qb01 at (165,345)", "ma01b at (20,12)")));
	}

	@Test
	public void charactersStayWithinOneStepOfTheScreenAcrossRotations() {
		WallpaperService.Engine engine = shown();
		// qb is left out because it stays fixed at the centre; the groups take signed numbers
		// since a character may sit a step past the left or top side.
		Pattern position = Pattern.compile("drawable/(?!qb)\\w+ at \\((-?\\d+),(-?\\d+)\\)");
		// After 150 frames ma is below a landscape screen's bottom, then right of a portrait one's side.
		for (int[] size : new int[][] {{480, 800}, {800, 480}, {480, 800}}) {
			// Changing size mid-animation can leave characters outside the new screen; the bound
			// below checks they come back.
			engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, size[0], size[1]);
			for (int i = 0; i < 150; i++) {
				Matcher m = position.matcher(nextFrame(engine));
				while (m.find()) {
					int x = Integer.parseInt(m.group(1));
					int y = Integer.parseInt(m.group(2));
					// Each step moves at most 6 px, so a character may overshoot a side by up to 6
					// before turning; on a 480 wide screen x must lie in -6 to 336.
					assertTrue(m.group(),
							-6 <= x && x <= size[0] - 150 + 6 && -6 <= y && y <= size[1] - 225 + 6);
				}
			}
		}
	}

	@Test
	public void tapTogglesABubbleAboveTheMiddleCharacterAndOtherCommandsDoNot() {
		WallpaperService.Engine engine = shown();
		// Only the plain tap command toggles the bubble; a secondary tap leaves frames without
		// one.
		engine.onCommand("android.wallpaper.secondaryTap", 240, 400, 0, null, false);
		assertFalse(nextFrame(engine).contains("qbs"));

		engine.onCommand(TAP, 240, 400, 0, null, false);
		String withBubble = nextFrame(engine);
		assertTrue(withBubble, BUBBLE.matcher(withBubble).find());
		// The bubble stays in later frames until another tap.
		assertTrue(nextFrame(engine).contains("qbs"));

		engine.onCommand(TAP, 240, 400, 0, null, false);
		assertFalse(nextFrame(engine).contains("qbs"));
	}

	@Test
	public void tapsShowEachOfTheFifteenBubbles() {
		WallpaperService.Engine engine = shown();
		Set<String> seen = new TreeSet<String>();
		// Each pass shows a bubble and hides it again, so all fifteen names qbs01 to qbs15 must
		// turn up within 300 shows.
		for (int i = 0; i < 300; i++) {
			engine.onCommand(TAP, 240, 400, 0, null, false);
			Matcher m = BUBBLE.matcher(nextFrame(engine));
			assertTrue(m.find());
			seen.add(m.group(1));
			// Without this second tap the next pass's tap would hide the bubble and find() would
			// fail.
			engine.onCommand(TAP, 240, 400, 0, null, false);
		}
		assertEquals(15, seen.size());
		assertTrue(seen.toString(), seen.contains("qbs01") && seen.contains("qbs15"));
	}

	@Test
	public void noFrameFollowsOnceHiddenSurfaceGoneOrDestroyedAndShowingGoesOn() {
		WallpaperService.Engine engine = shown();
		engine.onVisibilityChanged(false);
		// Hiding stops the timer: a frame's delay passes with nothing drawn.
		assertEquals("", nextFrame(engine));
		engine.onVisibilityChanged(true);
		// Showing again draws at once and restarts the 170 ms steps.
		assertFalse(drawn(engine).isEmpty());
		assertFalse(nextFrame(engine).isEmpty());

		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertEquals("", nextFrame(engine));
		// Until the surface can be drawn on, offset and visibility changes draw nothing.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", false);
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -240, 0);
		engine.onVisibilityChanged(true);
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		assertEquals("", nextFrame(engine));
		// A new surface, a size and showing again restart the frames.
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 480, 800);
		engine.onVisibilityChanged(true);
		drawn(engine);
		assertFalse(nextFrame(engine).isEmpty());

		engine.onDestroy();
		// After onDestroy no frame follows.
		assertEquals("", nextFrame(engine));
	}
}
