/*
 * All the helpers share one controller, activity, view, renderer and stub GL through the statics,
 * so Begin must run before Frames, Tap, Drawn or End. The test thread acts as the GL thread: it
 * calls the renderer itself and then waits in Built until the game loop sets gGraphics.m_Ready.
 * run replays the taps and prints the puzzle state after each one, and End then pauses and tears
 * down the activity.
 */
package lantaza.android;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import gles.GL10Stub;

import java.lang.reflect.Field;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the program under Robolectric and plays the GL thread's part, which Robolectric's
 * GLSurfaceView never does: the surface is created at 480x800 and frames are drawn while the
 * game-loop thread builds them. Taps come from -Dtaps="x,y x,y ..." (screen pixels from the top
 * left). The tests drive the program through the same steps.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	static ActivityController<LantaZa> s_Controller;
	static LantaZa s_Activity;
	static PView s_View;
	static GLSurfaceView.Renderer s_Renderer;
	/**
	 * Created once per class, so the texture names from glGenTextures keep rising across Begin
	 * calls.
	 */
	static GL10 s_GL = GL10Stub.Create();

	@Test
	public void run() throws Exception
	{
		Begin();
		Print("start");
		String Taps = System.getProperty("taps", "").trim();
		// An empty property gives no taps. Splitting "" would yield one empty token, and parseInt
		// would throw on it.
		for( String Tap : Taps.isEmpty() ? new String[0] : Taps.split("\\s+") )
		{
			String[] xy = Tap.split(",");
			Tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
			// Spring Bloom's tiles take 6 frames to turn before power is checked.
			Frames(6);
			Print("tap " + Tap);
		}
		End();
	}

	static void Print(String What)
	{
		int d = Globals.gPuzzleDifficulty;
		// gPuzzleType can be negative, and it is clamped to 0 so it can index gPuzzleLevels and
		// gPuzzleComplete.
		int t = Math.max(Globals.gPuzzleType[d], 0);
		System.out.println(What + ": screen " + Globals.gRenderScreen + ", difficulty " + d + ", type " + t
			+ ", level " + Globals.gPuzzleLevels[d][t] + ", solved " + Globals.gPuzzleComplete[d][t]);
	}

	/**
	 * Builds and resumes a fresh program (the statics set back as a new process has them), makes
	 * the surface and draws the first frame.
	 */
	static LantaZa Begin() throws Exception
	{
		// gGraphics is cleared so that it comes from this activity's setup, because Built reads
		// it.
		Globals.gLoaded = 0;
		Globals.gGraphics = null;
		Globals.gRenderScreen = 101;
		Globals.gPuzzleDifficulty = 0;
		Globals.gBGTile = 0;
		Globals.gInterfaceScreenX = Globals.gDestInterfaceScreenX = 0;
		Globals.gInterfaceScreenY[0] = Globals.gDestInterfaceScreenY[0] = 0;
		s_Controller = Robolectric.buildActivity(LantaZa.class).setup();
		s_Activity = s_Controller.get();
		s_View = (PView) s_Activity.m_FrameLayout.getChildAt(0);
		// GLSurfaceView keeps the renderer in a private field, so it is read by reflection in
		// order to drive it by hand.
		Field f = GLSurfaceView.class.getDeclaredField("mRenderer");
		f.setAccessible(true);
		s_Renderer = (GLSurfaceView.Renderer) f.get(s_View);
		s_Renderer.onSurfaceCreated(s_GL, null);
		s_Renderer.onSurfaceChanged(s_GL, 480, 800);
		// As the first line of onDrawFrame does; the loop then builds its first frame.
		Globals.gRendererReady = 1;
		Built();
		return s_Activity;
	}

	/**
	 * Draws up to Count frames, each one once the game-loop thread has built it. Frames are only
	 * built while gActiveTimer runs, so drawing stops when it is nearly out.
	 */
	static void Frames(int Count)
	{
		// Stops once gActiveTimer is 2 or less, before the wait in Built would have to run out.
		for( int i = 0; i < Count && Globals.gActiveTimer > 2; i++ )
		{
			s_Renderer.onDrawFrame(s_GL);
			Built();
		}
	}

	/**
	 * Waits until the loop has built the next frame, and runs what it posted to the UI thread.
	 */
	static void Built()
	{
		// The two-second cap means a loop that never readies a frame delays the test without
		// hanging it; the test then goes on regardless.
		long End = System.currentTimeMillis() + 2000;
		while( Globals.gGraphics.m_Ready == 0 && Globals.gActiveTimer > 0 && System.currentTimeMillis() < End )
			Thread.yield();
		// Runs the tasks that the loop posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Touches the view at (x, y) from the top left, then draws frames so the tap takes effect.
	 */
	static void Tap(int x, int y)
	{
		Touch(MotionEvent.ACTION_DOWN, x, y);
		Touch(MotionEvent.ACTION_UP, x, y);
		Frames(3);
	}

	static void Touch(int Action, int x, int y)
	{
		long Now = SystemClock.uptimeMillis();
		// The coordinates are view-relative, since the event goes straight to the view; meta state
		// is 0.
		MotionEvent e = MotionEvent.obtain(Now, Now, Action, x, y, 0);
		s_View.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Whether the frame last built draws a quad whose first corner samples (tx, ty) of texture 11. */
	static boolean Drawn(int tx, int ty) throws Exception
	{
		Field f = Graphics.class.getDeclaredField("m_TempTexture");
		f.setAccessible(true);
		int[] Texture = (int[]) f.get(Globals.gGraphics);
		float s = Globals.gTextures.m_ooSize[11];
		// The buffer holds float bits as ints, 8 per quad: four corners of u,v. m_ooSize scales
		// pixels to texture space, so with a 256-pixel texture tx 128 becomes 0.5. The bits must
		// match exactly.
		for( int i = 0; i < Globals.gGraphics.m_TempVertexCount; i += 8 )
			if( Texture[i] == Float.floatToIntBits(tx * s) && Texture[i + 1] == Float.floatToIntBits(ty * s) )
				return true;
		return false;
	}

	/**
	 * Pauses the activity, which stops the loop and saves, then destroys it.
	 */
	static void End()
	{
		s_Controller.pause().stop().destroy();
	}
}
