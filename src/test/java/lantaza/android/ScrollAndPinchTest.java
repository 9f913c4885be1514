/*
 * Checks drag, fling and pinch on a puzzle larger than the screen by building MotionEvents by
 * hand, dispatching them to the view and reading scroll positions, scroll limits and puzzle size
 * from Globals. Every test starts from BigPuzzle, which fixes the limits at 302 px across and 147
 * px down. Send keeps the DOWN time in s_Down and stamps each later event with an offset from it,
 * so the speed at a release follows from the Time values given. Border reads the last frame's
 * colour and vertex buffers by reflection to prove the drawing moved with the scroll.
 */
package lantaza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Drags, flings and pinches on the puzzle screen, sent to the PView as MotionEvents while the
 * loop draws its frames. Scroll positions are those of gInterfaceScreenX and gInterfaceScreenY[0].
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollAndPinchTest
{
	/**
	 * Uptime of the current gesture's DOWN; every later event's time is s_Down + Time.
	 */
	static long s_Down;

	/**
	 * Starts Free Play and presses ">" nine times, so the loop rebuilds the Power puzzle at 12 x 12
	 * tiles (768 px), wider and taller than the 480 x 800 screen.
	 */
	@Before
	public void BigPuzzle() throws Exception
	{
		Start.Begin();
		Start.Tap(300, 600);
		// From the top: ad strip, header, 8 px, then the 64-px button row, where ">" starts at the
		// centre. gScrollYLimit[0] adds up the strip, header, row, puzzle and 28 px.
		int y = Globals.gScrollYLimit[0] - Globals.gPowerPuzzle[2].GetHeight() - 28 - 64 + 8 + 32;
		for( int i = 0; i < 9; i++ )
			Start.Tap(Globals.gHalfFullScreenWidth + 32, y);
		// Thirty frames give the loop time to rebuild once after the last press.
		Start.Frames(30);
		assertEquals(768, Globals.gPowerPuzzle[2].GetWidth());
		// Each limit asserted here matches width + 14 - 480, floored at 0: 302 at 768 px, 14 at
		// 480 and 0 at 384.
		assertEquals(302, Globals.gScrollXLimit);
		assertEquals(800 + 147, Globals.gScrollYLimit[0]);
	}

	@After
	public void End()
	{
		Start.End();
	}

	@Test
	public void DragMovesTheScreenAgainstTheFingerAndTheFlingOnReleaseEasesFurther() throws Exception
	{
		float[] Before = Border();
		// Finger from (300, 500) to (240, 440) in ten moves 30 ms apart: 60 px left and 60 up,
		// which the scroll follows at once as x 60 and y -60.
		Move(300, 500, 240, 440, 30);
		assertEquals(60, Globals.gInterfaceScreenX, 0);
		assertEquals(-60, Globals.gInterfaceScreenY[0], 0);
		// Nothing eases the scroll while the finger is still down.
		Start.Frames(2);
		assertEquals(60, Globals.gInterfaceScreenX, 0);
		assertEquals(-60, Globals.gInterfaceScreenY[0], 0);
		// The frame draws the puzzle 60 px further left and up (y up), as the finger went.
		float[] After = Border();
		assertEquals(Before[0] - 60, After[0], 0.5f);
		assertEquals(Before[1] + 60, After[1], 0.5f);

		// Released while moving at 200 px/s: the targets go further the same way.
		Send(MotionEvent.ACTION_UP, 300, new int[] { 0, 240, 440 });
		float x = Globals.gDestInterfaceScreenX, y = Globals.gDestInterfaceScreenY[0];
		assertTrue(x > 60 && x < 302 && y < -60 && y > -147);
		Start.Frames(1);
		// Each frame moves the position a tenth of the way to its target: from 60, one frame gives
		// 60 + (x - 60) * 0.1.
		assertEquals(60 + (x - 60) * 0.1f, Globals.gInterfaceScreenX, 0.01f);
		assertEquals(-60 + (y + 60) * 0.1f, Globals.gInterfaceScreenY[0], 0.01f);
		Start.Frames(40);
		assertEquals(x, Globals.gInterfaceScreenX, 1);
		assertEquals(y, Globals.gInterfaceScreenY[0], 1);
	}

	@Test
	public void PinchScalesThePuzzleWhileScrollIsNeitherClampedNorDragged()
	{
		// From the right and bottom edges.
		Drag(450, 700, 50, 100);
		Start.Frames(1);
		Send(MotionEvent.ACTION_DOWN, 0, new int[] { 0, 90, 400 });
		// The second finger goes down 300 px from the first.
		Send(PointerDown(1), 10, new int[] { 0, 90, 400 }, new int[] { 1, 390, 400 });
		Start.Frames(1);
		// Fingers 300 px apart come to 240, then 150: the puzzle shrinks to half and fits.
		Send(MotionEvent.ACTION_MOVE, 40, new int[] { 0, 120, 400 }, new int[] { 1, 360, 400 });
		Start.Frames(1);
		// The widths asserted here are 12 tiles of 48, 32 and 40 px, against 64 before.
		assertEquals(576, Globals.gPowerPuzzle[2].GetWidth());
		Send(MotionEvent.ACTION_MOVE, 70, new int[] { 0, 165, 400 }, new int[] { 1, 315, 400 });
		Start.Frames(1);
		assertEquals(384, Globals.gPowerPuzzle[2].GetWidth());
		// At 384 px the puzzle fits the 480-px width, so there is no horizontal scroll.
		assertEquals(0, Globals.gScrollXLimit);
		// Both fingers move together 100 px: no drag, and the view stays past the new limits.
		Send(MotionEvent.ACTION_MOVE, 100, new int[] { 0, 65, 300 }, new int[] { 1, 215, 300 });
		Start.Frames(2);
		assertEquals(302, Globals.gInterfaceScreenX, 0);
		assertEquals(-147, Globals.gInterfaceScreenY[0], 0);
		// Spread from 150 to 200 px: the puzzle grows to 480 px.
		Send(MotionEvent.ACTION_MOVE, 130, new int[] { 0, 40, 300 }, new int[] { 1, 240, 300 });
		Start.Frames(1);
		assertEquals(480, Globals.gPowerPuzzle[2].GetWidth());
		// 480 + 14 - 480 = 14.
		assertEquals(14, Globals.gScrollXLimit);

		// Lifted: the view comes back within the limits.
		Send(PointerUp(1), 160, new int[] { 0, 40, 300 }, new int[] { 1, 240, 300 });
		Send(MotionEvent.ACTION_UP, 190, new int[] { 0, 40, 300 });
		Start.Frames(1);
		// On release x clamps to the new limit 14 and y to 0.
		assertEquals(14, Globals.gInterfaceScreenX, 0);
		assertEquals(0, Globals.gInterfaceScreenY[0], 0);
	}

	@Test
	public void DragsAndFlingsStopAtEachEdge()
	{
		// Finger up and left: the view goes right and down, to the limits.
		Drag(450, 700, 50, 100);
		// A fling past the edges: position and target both stop at the limits on release, and
		// later frames do not move them.
		assertEquals(302, Globals.gInterfaceScreenX, 0);
		assertEquals(302, Globals.gDestInterfaceScreenX, 0);
		assertEquals(-147, Globals.gInterfaceScreenY[0], 0);
		assertEquals(-147, Globals.gDestInterfaceScreenY[0], 0);
		Start.Frames(3);
		assertEquals(302, Globals.gInterfaceScreenX, 0);
		assertEquals(-147, Globals.gInterfaceScreenY[0], 0);

		// Back down and right: left and top edges.
		Drag(50, 100, 450, 700);
		assertEquals(0, Globals.gInterfaceScreenX, 0);
		assertEquals(0, Globals.gDestInterfaceScreenX, 0);
		assertEquals(0, Globals.gInterfaceScreenY[0], 0);
		assertEquals(0, Globals.gDestInterfaceScreenY[0], 0);
		Start.Frames(3);
		assertEquals(0, Globals.gInterfaceScreenX, 0);
		assertEquals(0, Globals.gInterfaceScreenY[0], 0);
	}

	/**
	 * The bottom left corner of the puzzle border's top bar in the last frame built: the first
	 * quad in DrawPuzzleBorder's colour (which buttons share) as wide as the 768-px puzzle plus 8.
	 */
	static float[] Border() throws Exception
	{
		Field f = Graphics.class.getDeclaredField("m_TempColor");
		f.setAccessible(true);
		int[] Color = (int[]) f.get(Globals.gGraphics);
		f = Graphics.class.getDeclaredField("m_TempVertex");
		f.setAccessible(true);
		int[] Vertex = (int[]) f.get(Globals.gGraphics);
		// Each quad takes 4 colour ints and 8 vertex ints (x and y of 4 corners, as float bits);
		// corner 2's x minus corner 1's x is its width, 768 + 8 = 776.
		int q = 0;
		while( Color[q * 4] != 0xff665544
			|| Math.abs(Float.intBitsToFloat(Vertex[q * 8 + 4]) - Float.intBitsToFloat(Vertex[q * 8 + 2]) - 776) > 0.5f )
			q++;
		// Vertex 1 of a quad is its bottom left corner.
		return new float[] { Float.intBitsToFloat(Vertex[q * 8 + 2]), Float.intBitsToFloat(Vertex[q * 8 + 3]) };
	}

	/**
	 * One finger from (x0, y0) to (x1, y1) in ten moves Step ms apart, left down.
	 */
	static void Move(int x0, int y0, int x1, int y1, int Step)
	{
		Send(MotionEvent.ACTION_DOWN, 0, new int[] { 0, x0, y0 });
		// Integer steps of (x1 - x0) * i / 10, so the tenth move lands exactly on (x1, y1).
		for( int i = 1; i <= 10; i++ )
			Send(MotionEvent.ACTION_MOVE, i * Step, new int[] { 0, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10 });
	}

	/**
	 * A fast drag, released at its end: a fling.
	 */
	static void Drag(int x0, int y0, int x1, int y1)
	{
		Move(x0, y0, x1, y1, 10);
		// Up at the last move's time and place, after moves only 10 ms apart, makes a fast
		// release.
		Send(MotionEvent.ACTION_UP, 100, new int[] { 0, x1, y1 });
	}

	static int PointerDown(int Index)
	{
		// The pointer index goes into the action's index bits, which tell the view which pointer
		// went down.
		return MotionEvent.ACTION_POINTER_DOWN | (Index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	static int PointerUp(int Index)
	{
		return MotionEvent.ACTION_POINTER_UP | (Index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	/**
	 * Sends one event, Time ms after the gesture's DOWN, with the pointers given as { id, x, y } in
	 * screen pixels from the top left.
	 */
	static void Send(int Action, int Time, int[]... Pointers)
	{
		if( Action == MotionEvent.ACTION_DOWN )
			s_Down = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] Props = new MotionEvent.PointerProperties[Pointers.length];
		MotionEvent.PointerCoords[] Coords = new MotionEvent.PointerCoords[Pointers.length];
		for( int i = 0; i < Pointers.length; i++ )
		{
			Props[i] = new MotionEvent.PointerProperties();
			Props[i].id = Pointers[i][0];
			Props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			Coords[i] = new MotionEvent.PointerCoords();
			Coords[i].x = Pointers[i][1];
			Coords[i].y = Pointers[i][2];
			Coords[i].pressure = 1;
			Coords[i].size = 1;
		}
		// Down time s_Down and event time s_Down + Time; the values after the coordinates are meta
		// state, button state, x and y precision, device, edge flags, source and flags.
		MotionEvent e = MotionEvent.obtain(s_Down, s_Down + Time, Action, Pointers.length, Props, Coords, 0, 0, 1, 1, 0, 0, 0, 0);
		Start.s_View.dispatchTouchEvent(e);
		// The event goes back to the pool once the view has handled it.
		e.recycle();
	}
}
