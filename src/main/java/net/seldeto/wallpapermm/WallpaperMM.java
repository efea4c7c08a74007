/*
 * Runs an animated live wallpaper: the engine decodes every character image once, then drawFrame
 * paints a black screen, draws a fixed center character, an optional speech bubble and five
 * characters that bounce around the screen, and schedules itself again every 170 ms while visible.
 * Positions, velocities, facings and the frame counter are instance fields shared by the host
 * callbacks and the timed redraw. Width and height stay 0 until onSurfaceChanged supplies them
 * along with the start positions that the bounce tests rely on. Visibility, surface and offset
 * callbacks each trigger a redraw, and a wallpaper tap delivered through onCommand toggles the
 * bubble.
 */
package net.seldeto.wallpapermm;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.ArrayList;

/**
 * Each call to onCreateEngine builds a separate engine with its own decoded bitmaps and animation
 * state.
 */
public class WallpaperMM extends WallpaperService {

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

	public class WallpaperEngine extends Engine {

		/**
		 * Six frames per character: indices 0–2 and 3–5 are the two facings, and drawFrame plays a
		 * set as 0, 1, 2, 1.
		 */
		ArrayList<Bitmap> char1Ary = new ArrayList<Bitmap>();
		ArrayList<Bitmap> char2Ary = new ArrayList<Bitmap>();
		ArrayList<Bitmap> char3Ary = new ArrayList<Bitmap>();
		ArrayList<Bitmap> char4Ary = new ArrayList<Bitmap>();
		ArrayList<Bitmap> char5Ary = new ArrayList<Bitmap>();
		ArrayList<Bitmap> char6Ary = new ArrayList<Bitmap>();
		/**
		 * Fifteen speech bubble images, indexed 0–14 by randomNum.
		 */
		ArrayList<Bitmap> char7Ary = new ArrayList<Bitmap>();
		
		Bitmap bg1;

		/**
		 * Size of each character's box: the bounce tests keep x within 0..width-charW and y within
		 * 0..height-charH, though a character may step past a limit once before the next frame
		 * reverses it.
		 */
		final int charW = 150;
		final int charH = 225;
		private int width;
		private int height;
		/**
		 * px and py are the position, vx and vy the per-frame step, and ps the facing sign (±1)
		 * that selects which half of the frame list is drawn; suffixes 2–7 repeat this for the
		 * other characters.
		 */
		private int px = 0;
		private int py = 0;
		private int vx = 5;
		private int vy = 3;
		private int ps = -1;
		private int px2;
		private int py2;
		private int vx2 = 4;
		private int vy2 = 4;
		private int ps2 = -1;
		private int px3;
		private int py3;
		private int vx3 = 3;
		private int vy3 = 5;
		private int ps3 = -1;
		private int px4;
		private int py4;
		private int vx4 = 2;
		private int vy4 = 6;
		private int ps4 = -1;
		private int px5;
		private int py5;
		private int vx5 = 6;
		private int vy5 = 2;
		private int ps5 = -1;
		private int px6;
		private int py6;
		/**
		 * Character 6 has zero velocity and is never moved, and ps6 is never changed, so it always
		 * draws from indices 3–5.
		 */
		private int vx6 = 0;
		private int vy6 = 0;
		private int ps6 = 1;
		private int px7;
		private int py7;
		private int bgx;
		private int bgy;
		/**
		 * Animation frame counter, cycling 0, 1, 2, 3 and back to 0 in drawFrame.
		 */
		private int count = 0;
		
		/**
		 * True while the speech bubble is shown; randomNum is its index into char7Ary.
		 */
		private boolean serifFlag = false;
		int randomNum;

		/**
		 * drawThread is the single runnable that drawFrame reposts through this handler.
		 */
		private final Handler handler = new Handler();
		private final Runnable drawThread = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}
		};
		/**
		 * Last visibility the host reported, also cleared when the surface is destroyed; drawFrame
		 * reposts itself only while it is true.
		 */
		private boolean visible;

		/**
		 * Decodes every bitmap up front so drawFrame only draws. Character 6 lists the same three
		 * images twice, so both of its facings look alike.
		 */
		public WallpaperEngine(Resources res) {
			super();

			char1Ary.add(BitmapFactory.decodeResource(res, R.drawable.ma01));
			char1Ary.add(BitmapFactory.decodeResource(res, R.drawable.ma02));
			char1Ary.add(BitmapFactory.decodeResource(res, R.drawable.ma03));
			char1Ary.add(BitmapFactory.decodeResource(res, R.drawable.ma01b));
			char1Ary.add(BitmapFactory.decodeResource(res, R.drawable.ma02b));
			char1Ary.add(BitmapFactory.decodeResource(res, R.drawable.ma03b));
			char2Ary.add(BitmapFactory.decodeResource(res, R.drawable.s01));
			char2Ary.add(BitmapFactory.decodeResource(res, R.drawable.s02));
			char2Ary.add(BitmapFactory.decodeResource(res, R.drawable.s03));
			char2Ary.add(BitmapFactory.decodeResource(res, R.drawable.s01b));
			char2Ary.add(BitmapFactory.decodeResource(res, R.drawable.s02b));
			char2Ary.add(BitmapFactory.decodeResource(res, R.drawable.s03b));
			char3Ary.add(BitmapFactory.decodeResource(res, R.drawable.ky01));
			char3Ary.add(BitmapFactory.decodeResource(res, R.drawable.ky02));
			char3Ary.add(BitmapFactory.decodeResource(res, R.drawable.ky03));
			char3Ary.add(BitmapFactory.decodeResource(res, R.drawable.ky01b));
			char3Ary.add(BitmapFactory.decodeResource(res, R.drawable.ky02b));
			char3Ary.add(BitmapFactory.decodeResource(res, R.drawable.ky03b));
			char4Ary.add(BitmapFactory.decodeResource(res, R.drawable.h01));
			char4Ary.add(BitmapFactory.decodeResource(res, R.drawable.h02));
			char4Ary.add(BitmapFactory.decodeResource(res, R.drawable.h03));
			char4Ary.add(BitmapFactory.decodeResource(res, R.drawable.h01b));
			char4Ary.add(BitmapFactory.decodeResource(res, R.drawable.h02b));
			char4Ary.add(BitmapFactory.decodeResource(res, R.drawable.h03b));
			char5Ary.add(BitmapFactory.decodeResource(res, R.drawable.m01));
			char5Ary.add(BitmapFactory.decodeResource(res, R.drawable.m02));
			char5Ary.add(BitmapFactory.decodeResource(res, R.drawable.m03));
			char5Ary.add(BitmapFactory.decodeResource(res, R.drawable.m01b));
			char5Ary.add(BitmapFactory.decodeResource(res, R.drawable.m02b));
			char5Ary.add(BitmapFactory.decodeResource(res, R.drawable.m03b));
			char6Ary.add(BitmapFactory.decodeResource(res, R.drawable.qb01));
			char6Ary.add(BitmapFactory.decodeResource(res, R.drawable.qb02));
			char6Ary.add(BitmapFactory.decodeResource(res, R.drawable.qb03));
			char6Ary.add(BitmapFactory.decodeResource(res, R.drawable.qb01));
			char6Ary.add(BitmapFactory.decodeResource(res, R.drawable.qb02));
			char6Ary.add(BitmapFactory.decodeResource(res, R.drawable.qb03));
			char7Ary.add(BitmapFactory.decodeResource(res, R.drawable.qbs01));
			char7Ary.add(BitmapFactory.decodeResource(res, R.drawable.qbs02));
			char7Ary.add(BitmapFactory.decodeResource(res, R.drawable.qbs03));
			char7Ary.add(BitmapFactory.decodeResource(res, R.drawable.qbs04));
			char7Ary.add(BitmapFactory.decodeResource(res, R.drawable.qbs05));
			char7Ary.add(BitmapFactory.decodeResource(res, R.drawable.qbs06));
			char7Ary.add(BitmapFactory.decodeResource(res, R.drawable.qbs07));
			char7Ary.add(BitmapFactory.decodeResource(res, R.drawable.qbs08));
			char7Ary.add(BitmapFactory.decodeResource(res, R.drawable.qbs09));
			char7Ary.add(BitmapFactory.decodeResource(res, R.drawable.qbs10));
			char7Ary.add(BitmapFactory.decodeResource(res, R.drawable.qbs11));
			char7Ary.add(BitmapFactory.decodeResource(res, R.drawable.qbs12));
			char7Ary.add(BitmapFactory.decodeResource(res, R.drawable.qbs13));
			char7Ary.add(BitmapFactory.decodeResource(res, R.drawable.qbs14));
			char7Ary.add(BitmapFactory.decodeResource(res, R.drawable.qbs15));
		}

		
		/**
		 * Only the tap action changes state; every command, tap included, is still passed to the
		 * superclass and its result returned. Nothing is redrawn here, so the next frame shows the
		 * change.
		 */
		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
			if (action.equals("android.wallpaper.tap")) {
				// A tap toggles the speech bubble; showing it picks a random one
				if(!serifFlag){
					// Math.random() is in [0,1), so this yields 0..14, exactly the indices of
					// char7Ary's 15 images.
					randomNum = (int)(Math.random()*15);
						serifFlag = true;}
				else{
					serifFlag =false;
					// This index is not drawn while serifFlag is false, and the next tap replaces
					// it.
					randomNum = 1;
				}
				
				}
			return super.onCommand(action, x, y, z, extras, resultRequested);

			
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Only onTouchEvent delivery is turned off; taps still arrive through onCommand.
			setTouchEventsEnabled(false);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Removing the pending runnable keeps the loop from drawing after the engine is
			// destroyed.
			handler.removeCallbacks(drawThread);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			// Drawing at once also restarts the 170 ms chain, since drawFrame reposts while
			// visible.
			if (visible) {
				drawFrame();
				
			} else {
				// Stops the chain but keeps all state, so the animation resumes from the same
				// positions when shown again.
				handler.removeCallbacks(drawThread);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.width = width;
			this.height = height;
			// Each start keeps a character's box on screen. px and py are not reset here, so
			// character 1 keeps its place across a resize, moved in to the new edges where they
			// would leave it off screen.
			px = Math.min(px, width - charW);
			py = Math.min(py, height - charH);
			// Characters 2–7 and the background offsets restart from fixed spots on every size
			// change. Example at 1080×1920: px2 = 930*2/3 = 620, py2 = 1695, px6 = 465, py6 = 905,
			// px7 = 390, py7 = 685.
			px2 = (width - charW) * 2 / 3;
			py2 = height - charH;
			px3 = width - charW;
			py3 = height - charH;
			px4 = 0;
			py4 = height - charH;
			px5 = width - charW;
			py5 = 0;
			px6 = (width - charW) / 2;
			py6 = (height - 110) / 2;
			px7 = (width - 300) / 2;
			// py7 is derived from py6, so the bubble keeps a fixed vertical offset from character
			// 6.
			py7 = py6 - 220;
			bgx = (width - 480) / 2;
			bgy = height - 480;
			// Draws the new layout immediately and, if visible, restarts the timed chain.
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing visible means any later drawFrame call will not repost itself until
			// visibility is reported again.
			visible = false;
			handler.removeCallbacks(drawThread);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			// Every offset change draws a frame and so also advances motion and the frame counter
			// by one step.
			drawFrame();
		}

		/**
		 * Draws one frame from the current state, then advances it: the frame counter and every
		 * moving character's position, with bounces. Each call steps the animation, so extra calls
		 * from callbacks speed it up; the removeCallbacks at the end keeps only one timed repeat
		 * pending.
		 */
		private void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();

			Canvas c = holder.lockCanvas();
			// lockCanvas gives null while the surface can't be drawn on; onSurfaceChanged draws again.
			if (c == null) {
				// Returning here also skips the repost at the end, so the timer chain pauses until
				// a callback calls drawFrame again.
				return;
			}
			// Clearing to black each frame erases the previous positions.
			c.drawColor(Color.BLACK);

			// Painting order sets the layering: character 6 first, then the bubble over it, then
			// characters 1–5 on top. Count cases 0, 1, 2, 3 pick frames 0, 1, 2, 1 of a set, a
			// back-and-forth cycle.
			if (ps6 == -1){
				switch (count) {
				case 0:
					c.drawBitmap(char6Ary.get(0), px6, py6, null);
					break;
				case 1:
					c.drawBitmap(char6Ary.get(1), px6, py6, null);
					break;
				case 2:
					c.drawBitmap(char6Ary.get(2), px6, py6, null);
					break;
				case 3:
					c.drawBitmap(char6Ary.get(1), px6, py6, null);
				}
			} else {
				switch (count) {
				case 0:
					c.drawBitmap(char6Ary.get(3), px6, py6, null);
					break;
				case 1:
					c.drawBitmap(char6Ary.get(4), px6, py6, null);
					break;
				case 2:
					c.drawBitmap(char6Ary.get(5), px6, py6, null);
					break;
				case 3:
					c.drawBitmap(char6Ary.get(4), px6, py6, null);
				}
			}
			
			if (serifFlag){
				c.drawBitmap(char7Ary.get(randomNum), px7, py7, null);
			}

			// For characters 1, 3 and 5, ps == -1 selects images 3–5; characters 2 and 4 use the
			// reverse mapping because they move by subtracting their velocity. With the starting
			// values, each shows 0–2 while its x falls and 3–5 while it rises.
			if (ps == -1) {
				switch (count) {
				case 0:
					c.drawBitmap(char1Ary.get(3), px, py, null);
					break;
				case 1:
					c.drawBitmap(char1Ary.get(4), px, py, null);
					break;
				case 2:
					c.drawBitmap(char1Ary.get(5), px, py, null);
					break;
				case 3:
					c.drawBitmap(char1Ary.get(4), px, py, null);
				}
			} else {
				switch (count) {
				case 0:
					c.drawBitmap(char1Ary.get(0), px, py, null);
					break;
				case 1:
					c.drawBitmap(char1Ary.get(1), px, py, null);
					break;
				case 2:
					c.drawBitmap(char1Ary.get(2), px, py, null);
					break;
				case 3:
					c.drawBitmap(char1Ary.get(1), px, py, null);
				}
			}

			if (ps2 == -1) {
				switch (count) {
				case 0:
					c.drawBitmap(char2Ary.get(0), px2, py2, null);
					break;
				case 1:
					c.drawBitmap(char2Ary.get(1), px2, py2, null);
					break;
				case 2:
					c.drawBitmap(char2Ary.get(2), px2, py2, null);
					break;
				case 3:
					c.drawBitmap(char2Ary.get(1), px2, py2, null);
				}
			} else {
				switch (count) {
				case 0:
					c.drawBitmap(char2Ary.get(3), px2, py2, null);
					break;
				case 1:
					c.drawBitmap(char2Ary.get(4), px2, py2, null);
					break;
				case 2:
					c.drawBitmap(char2Ary.get(5), px2, py2, null);
					break;
				case 3:
					c.drawBitmap(char2Ary.get(4), px2, py2, null);
				}
			}

			if (ps3 == -1) {
				switch (count) {
				case 0:
					c.drawBitmap(char3Ary.get(3), px3, py3, null);
					break;
				case 1:
					c.drawBitmap(char3Ary.get(4), px3, py3, null);
					break;
				case 2:
					c.drawBitmap(char3Ary.get(5), px3, py3, null);
					break;
				case 3:
					c.drawBitmap(char3Ary.get(4), px3, py3, null);
				}
			} else {
				switch (count) {
				case 0:
					c.drawBitmap(char3Ary.get(0), px3, py3, null);
					break;
				case 1:
					c.drawBitmap(char3Ary.get(1), px3, py3, null);
					break;
				case 2:
					c.drawBitmap(char3Ary.get(2), px3, py3, null);
					break;
				case 3:
					c.drawBitmap(char3Ary.get(1), px3, py3, null);
				}
			}

			if (ps4 == -1) {
				switch (count) {
				case 0:
					c.drawBitmap(char4Ary.get(0), px4, py4, null);
					break;
				case 1:
					c.drawBitmap(char4Ary.get(1), px4, py4, null);
					break;
				case 2:
					c.drawBitmap(char4Ary.get(2), px4, py4, null);
					break;
				case 3:
					c.drawBitmap(char4Ary.get(1), px4, py4, null);
				}
			} else {
				switch (count) {
				case 0:
					c.drawBitmap(char4Ary.get(3), px4, py4, null);
					break;
				case 1:
					c.drawBitmap(char4Ary.get(4), px4, py4, null);
					break;
				case 2:
					c.drawBitmap(char4Ary.get(5), px4, py4, null);
					break;
				case 3:
					c.drawBitmap(char4Ary.get(4), px4, py4, null);
				}
			}

			if (ps5 == -1) {
				switch (count) {
				case 0:
					c.drawBitmap(char5Ary.get(3), px5, py5, null);
					break;
				case 1:
					c.drawBitmap(char5Ary.get(4), px5, py5, null);
					break;
				case 2:
					c.drawBitmap(char5Ary.get(5), px5, py5, null);
					break;
				case 3:
					c.drawBitmap(char5Ary.get(4), px5, py5, null);
				}
			} else {
				switch (count) {
				case 0:
					c.drawBitmap(char5Ary.get(0), px5, py5, null);
					break;
				case 1:
					c.drawBitmap(char5Ary.get(1), px5, py5, null);
					break;
				case 2:
					c.drawBitmap(char5Ary.get(2), px5, py5, null);
					break;
				case 3:
					c.drawBitmap(char5Ary.get(1), px5, py5, null);
				}
			}

			// Advanced after drawing, so the next call shows the next frame; after 3 it wraps to
			// 0.
			count++;
			if (count > 3) {
				count = 0;
			}
			// Posting before the moves means the frame just shown holds the positions from before
			// this step.
			holder.unlockCanvasAndPost(c);

			// Bounce each character off the screen edges; a horizontal bounce flips its facing
			if (px < 0 || width - charW < px) {
				vx = -vx;
				ps = ps * -1;
			}
			// If height is below charH (or width below charW above) the limit is negative, so the test
			// holds every frame and the character reverses on every step.
			if (py < 0 || height - charH < py) {
				vy = -vy;
			}
			px += vx;
			py += vy;

			// Characters 2 and 4 subtract their velocity, so a positive vx2 moves left; the bounce
			// logic is unchanged because only the sign of the step differs.
			if (px2 < 0 || width - charW < px2) {
				vx2 = -vx2;
				ps2 = ps2 * -1;
			}
			if (py2 < 0 || height - charH < py2) {
				vy2 = -vy2;
			}
			px2 -= vx2;
			py2 -= vy2;
			

			if (px3 < 0 || width - charW < px3) {
				vx3 = -vx3;
				ps3 = ps3 * -1;
			}
			if (py3 < 0 || height - charH < py3) {
				vy3 = -vy3;
			}
			px3 += vx3;
			py3 += vy3;



			if (px4 < 0 || width - charW < px4) {
				vx4 = -vx4;
				ps4 = ps4 * -1;
			}
			if (py4 < 0 || height - charH < py4) {
				vy4 = -vy4;
			}
			px4 -= vx4;
			py4 -= vy4;

			if (px5 < 0 || width - charW < px5) {
				vx5 = -vx5;
				ps5 = ps5 * -1;
			}
			if (py5 < 0 || height - charH < py5) {
				vy5 = -vy5;
			}
			px5 += vx5;
			py5 += vy5;
			
			
			// Dropping any pending post first keeps a single chain; without it each extra
			// drawFrame from a callback would add another repeating timer. A 170 ms delay gives
			// about 5.9 frames a second.
			handler.removeCallbacks(drawThread);
			if (visible) {
				handler.postDelayed(drawThread, 170);
			}
		}
	}
}
