/*
 * Exercises the options menu's titles and actions, the two files the program writes to its files
 * dir, and many pause/resume cycles. The helpers go through the activity's own onCreateOptionsMenu
 * and onOptionsItemSelected, and they find the two files by sorting the files dir by size, so no
 * file names are needed. Files are decoded as big-endian ints with DataInputStream and written
 * back the same way to plant a wrong version. State turns every int of the twelve puzzles into one
 * string by reflection, so a whole game can be compared before and after a restart. End stops the
 * program only if a test has not already done so, since tests call Start.End in their own steps
 * too.
 */
package lantaza.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * The options menu, the save written on pause and read on a new start, and pause/resume cycles.
 * A new start is Start.End() then Start.Begin(): the statics set back, the same files dir.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveAndMenuTest
{
	/**
	 * A point on the difficulty menu's Free Play button (MenuAndStoryTest taps its centre at 321,
	 * 597).
	 */
	static final int FREE_PLAY_X = 300, FREE_PLAY_Y = 600;

	/**
	 * Created without an activity; Open fills it, and the activity updates it from then on.
	 */
	RoboMenu m_Menu = new RoboMenu();

	@After
	public void End()
	{
		// A test that ended with Start.End has a destroyed activity, and ending it twice is
		// skipped.
		if( !Start.s_Activity.isDestroyed() )
			Start.End();
	}

	/** Opens the options menu as the platform does: the activity fills the menu. */
	List<String> Open()
	{
		Start.s_Activity.onCreateOptionsMenu(m_Menu);
		return Titles();
	}

	List<String> Titles()
	{
		List<String> t = new ArrayList<String>();
		for( int i = 0; i < m_Menu.size(); i++ )
			t.add(m_Menu.getItem(i).getTitle().toString());
		return t;
	}

	/** Picks the item with this title, which the menu must offer. */
	void Select(String Title)
	{
		// The lookup is by title, so a label that has changed, such as Mute:On to Mute:Off, must
		// be given as it now reads.
		Start.s_Activity.onOptionsItemSelected(m_Menu.findMenuItem(Title));
	}

	@Test
	public void MenuOffersEachScreensItemsAndSwitchesThePuzzleType() throws Exception
	{
		Start.Begin();
		// Open builds the menu once; the later Titles calls read the same menu as the activity
		// changes it per screen.
		assertEquals(Arrays.asList("Reset Save", "Mute:On"), Open());
		Start.Tap(FREE_PLAY_X, FREE_PLAY_Y);
		// Spring Bloom is showing, so only the other three types are offered.
		assertEquals(Arrays.asList("Main Menu", "Summer Grove", "Fall Balance", "Winter Thaw", "Change Background", "Mute:On"), Titles());

		// Scroll is moved away from 0 before the type switch, which must reset both the current
		// and target scroll to 0.
		Globals.gInterfaceScreenX = Globals.gDestInterfaceScreenX = 40;
		Globals.gInterfaceScreenY[0] = Globals.gDestInterfaceScreenY[0] = -90;
		Select("Winter Thaw");
		assertEquals(3, Globals.gPuzzleType[2]);
		assertArrayEquals(new float[4], new float[] { Globals.gInterfaceScreenX, Globals.gDestInterfaceScreenX, Globals.gInterfaceScreenY[0], Globals.gDestInterfaceScreenY[0] }, 0);
		assertEquals(Arrays.asList("Main Menu", "Spring Bloom", "Summer Grove", "Fall Balance", "Change Background", "Mute:On"), Titles());

		Select("Main Menu");
		assertEquals(101, Globals.gRenderScreen);
		assertEquals(Arrays.asList("Reset Save", "Mute:On"), Titles());
	}

	@Test
	public void ChangeBackgroundCyclesTheTileAndThePreferenceFileKeepsIt() throws Exception
	{
		Start.Begin();
		Start.Tap(FREE_PLAY_X, FREE_PLAY_Y);
		Open();
		// Five picks from tile 0 wrap once: 1, 2, 3, 0, 1, and tile 1 is the one a new start must
		// bring back.
		for( int Tile : new int[] { 1, 2, 3, 0, 1 } )
		{
			Select("Change Background");
			Start.Frames(1);
			assertEquals(Tile, Globals.gBGTile);
			assertTrue(Start.Drawn(513 + 128 * Tile, 257));
		}
		Start.End();
		Start.Begin();
		assertEquals(1, Globals.gBGTile);
	}

	@Test
	public void MuteFlipsItsLabelAndSilencesSounds() throws Exception
	{
		Start.Begin();
		Open();
		// While muted, the Free Play tap opens the puzzle screen but plays no button sound.
		Select("Mute:On");
		assertEquals(Arrays.asList("Reset Save", "Mute:Off"), Titles());
		Start.Tap(FREE_PLAY_X, FREE_PLAY_Y);
		assertEquals(100, Globals.gRenderScreen);
		assertFalse(shadowOf(Globals.gSoundManager.m_Pool).wasResourcePlayed(R.raw.button));

		Select("Mute:Off");
		// Id 7 is the mute item; its label is back to Mute:On after unmuting.
		assertEquals("Mute:On", m_Menu.findItem(7).getTitle().toString());
		Select("Main Menu");
		Start.Tap(FREE_PLAY_X, FREE_PLAY_Y);
		assertTrue(shadowOf(Globals.gSoundManager.m_Pool).wasResourcePlayed(R.raw.button));
	}

	@Test
	public void MenusBuiltWhileMutedShowMuteOff() throws Exception
	{
		Start.Begin();
		Open();
		Select("Mute:On");
		// The label must show the mute state on every menu build and every screen change: a new
		// menu, the Free Play items, a type switch, a rebuild and the return to the difficulty
		// menu.
		assertTrue(Open().contains("Mute:Off"));
		Start.Tap(FREE_PLAY_X, FREE_PLAY_Y);
		assertTrue(Titles().contains("Mute:Off"));
		Select("Summer Grove");
		assertTrue(Titles().contains("Mute:Off"));
		assertTrue(Open().contains("Mute:Off"));
		Select("Main Menu");
		assertTrue(Titles().contains("Mute:Off"));
	}

	@Test
	public void ResetSaveStartsEveryDifficultyOverAndWritesThatOverTheSave() throws Exception
	{
		Start.Begin();
		// Every difficulty gets a type, a level, a completion flag, a first-load flag and a
		// level-4 Power puzzle, so the reset has something to clear.
		for( int d = 0; d < 3; d++ )
		{
			Globals.gPuzzleType[d] = d + 1;
			Globals.gPuzzleLevels[d][d] = 4;
			Globals.gPuzzleComplete[d][3] = 1;
			Globals.gPuzzleFirstLoad[d] = 1;
			Globals.gPowerPuzzle[d].GeneratePuzzle(4);
		}
		Start.End();
		Start.Begin();
		// Level 4 surviving the restart shows the progress was saved before the reset.
		assertEquals(4, Globals.gPuzzleLevels[2][2]);

		Open();
		Select("Reset Save");
		// Reset Save writes the file at once: after the version int every saved progress value is
		// 0.
		int[] Saved = SavedProgress();
		for( int i = 1; i < Saved.length; i++ )
			assertEquals(0, Saved[i]);
		Start.End();
		Start.Begin();
		assertEquals("[0, 0, 0][[0, 0, 0, 0], [0, 0, 0, 0], [0, 0, 0, 0]][[0, 0, 0, 0], [0, 0, 0, 0], [0, 0, 0, 0]]",
			Arrays.toString(Globals.gPuzzleType) + Arrays.deepToString(Globals.gPuzzleLevels) + Arrays.deepToString(Globals.gPuzzleComplete));
		// After the reset Free Play builds a level-0 Power puzzle again.
		Start.Tap(FREE_PLAY_X, FREE_PLAY_Y);
		assertEquals(0, Globals.gPowerPuzzle[2].m_Level);
	}

	@Test
	public void PauseSavesAndANewStartShowsTheSamePuzzlesInTheSameState() throws Exception
	{
		Start.Begin();
		Start.Tap(FREE_PLAY_X, FREE_PLAY_Y);
		Open();
		Select("Fall Balance");
		// Free Play's puzzles played a while, Spring Bloom to the end; Easy and Medium never opened.
		Globals.gPowerPuzzle[2].SolveNow();
		Globals.gPuzzleComplete[2][0] = 1;
		Globals.gPuzzleLevels[2][1] = 2;
		Globals.gConnectionPuzzle[2].SetSeed(7);
		Globals.gConnectionPuzzle[2].GeneratePuzzle(2);
		Globals.gConnectionPuzzle[2].PressTile(1, 0);
		Globals.gConnectionPuzzle[2].CalculateConnections();
		Globals.gIslandPuzzle[2].PressTile(1, 0);
		Globals.gIslandPuzzle[2].CalculateConnections();
		Globals.gLightUpPuzzle[2].PressTile(0, 0);
		Globals.gLightUpPuzzle[2].LightTiles();
		// Two frames run before the capture, so the captured state includes what the loop does
		// with the changed puzzles.
		Start.Frames(2);
		String Before = State();
		AThread Loop = Start.s_Activity.m_Thread;
		Start.End();
		// End must also end the loop thread, which has to be gone within 2 s.
		Loop.join(2000);
		assertFalse(Loop.isAlive());

		Start.Begin();
		Start.Tap(FREE_PLAY_X, FREE_PLAY_Y);
		// Every int matches after the restart and Free Play, so the puzzles are restored rather
		// than generated again.
		assertEquals(Before, State());
	}

	@Test
	public void ASaveOfAnotherVersionIsReplacedByANewOne() throws Exception
	{
		Start.Begin();
		Start.End();
		// Saved picks by size, so both files must exist; the Begin and End above write them.
		File Save = Saved(false), Pref = Saved(true);
		int Length = Bytes(Save).length;
		// A save whose first int is 2, not the 1 a new save holds, yields no progress and is
		// rewritten at its full length, while the preference file's version 1 keeps tile 2.
		Write(Save, 2, 3, 5, 5, 5);
		Write(Pref, 1, 2);
		Start.Begin();
		assertEquals(2, Globals.gBGTile);
		assertEquals(0, Globals.gPuzzleType[0] + Globals.gPuzzleLevels[0][0]);
		assertEquals(1, SavedProgress()[0]);
		assertEquals(Length, Bytes(Save).length);
		Start.End();

		// A preference file with version 7 is ignored: the tile falls back to 0 and the file is
		// rewritten with version 1.
		Write(Pref, 7, 3);
		Start.Begin();
		assertEquals(0, Globals.gBGTile);
		assertEquals(1, SavedInts(Saved(true))[0]);
	}

	@Test
	public void WithNoSaveFilesTheGameStartsFromTheBeginningAndPauseWritesThem() throws Exception
	{
		// Values left in Globals before Begin must be cleared when no save exists.
		Globals.gPuzzleLevels[1][1] = 6;
		Globals.gPuzzleFirstLoad[1] = 1;
		Start.Begin();
		assertEquals(0, Globals.gPuzzleLevels[1][1]);
		assertEquals(0, Globals.gPuzzleFirstLoad[1]);
		assertEquals(101, Globals.gRenderScreen);
		Start.End();
		// End writes both files, each starting with version 1.
		assertEquals(1, SavedProgress()[0]);
		assertEquals(1, SavedInts(Saved(true))[0]);
	}

	@Test
	public void PauseAndResumeManyTimesWhileTheLoopAndRendererRun() throws Exception
	{
		Start.Begin();
		final AtomicInteger Frames = new AtomicInteger();
		final AtomicBoolean Stop = new AtomicBoolean();
		// The GL thread's part: frame after frame, as GLSurfaceView draws while resumed.
		Thread GL = new Thread(() -> {
			while( !Stop.get() )
			{
				Start.s_Renderer.onDrawFrame(Start.s_GL);
				Frames.incrementAndGet();
			}
		});
		GL.start();
		try
		{
			// Thirty cycles: each pause must end the loop thread (m_ThreadExited 1), and after
			// each resume the renderer must draw at least two more frames within 2 s.
			for( int i = 0; i < 30; i++ )
			{
				AThread Loop = Start.s_Activity.m_Thread;
				Start.s_Controller.pause();
				assertEquals(1, Loop.m_ThreadExited);
				Start.s_Controller.resume();
				int Seen = Frames.get();
				long End = System.currentTimeMillis() + 2000;
				while( Frames.get() < Seen + 2 && System.currentTimeMillis() < End )
					Thread.yield();
				assertTrue(Frames.get() >= Seen + 2);
			}
		}
		finally
		{
			// The GL thread is stopped in finally, so it does not outlive a failed assertion.
			Stop.set(true);
			Start.End();
			GL.join(2000);
		}
		assertFalse(GL.isAlive());
	}

	/** The version, then per difficulty the type and four level/complete pairs, from the save. */
	static int[] SavedProgress() throws Exception
	{
		// 28 ints: one version, then for each of 3 difficulties a type and 4 level/complete pairs,
		// 1 + 3 × 9 = 28.
		return Arrays.copyOf(SavedInts(Saved(false)), 28);
	}

	/**
	 * The saved game (Pref false) or the preference file (true): the largest or the smallest file
	 * that the game wrote.
	 */
	static File Saved(boolean Pref)
	{
		File[] f = Start.s_Activity.getFilesDir().listFiles();
		// Sorting by length and taking both ends gives the preference file and the save when the
		// dir holds just those two.
		Arrays.sort(f, Comparator.comparingLong(File::length));
		return Pref ? f[0] : f[f.length - 1];
	}

	static int[] SavedInts(File Name) throws Exception
	{
		byte[] b = Bytes(Name);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
		// b.length / 4 ints; trailing bytes short of a whole int are skipped.
		int[] v = new int[b.length / 4];
		for( int i = 0; i < v.length; i++ )
			v[i] = in.readInt();
		return v;
	}

	static byte[] Bytes(File Name) throws Exception
	{
		return Files.readAllBytes(Name.toPath());
	}

	static void Write(File Name, int... Values) throws Exception
	{
		// Overwrites the file with big-endian ints, the form SavedInts reads.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(Name));
		for( int v : Values )
			out.writeInt(v);
		out.close();
	}

	/**
	 * The progress arrays, then every int of the twelve puzzles and of their cells, but for the
	 * island cells' flood-fill marks and counts, which a load recomputes only where they are used.
	 */
	static String State() throws Exception
	{
		StringBuilder s = new StringBuilder(Arrays.toString(Globals.gPuzzleType) + Arrays.deepToString(Globals.gPuzzleLevels) + Arrays.deepToString(Globals.gPuzzleComplete));
		for( Object[] Puzzles : new Object[][] { Globals.gPowerPuzzle, Globals.gConnectionPuzzle, Globals.gIslandPuzzle, Globals.gLightUpPuzzle } )
			for( Object p : Puzzles )
				for( Field f : p.getClass().getDeclaredFields() )
				{
					f.setAccessible(true);
					// Only int fields and arrays of object arrays, the grids, are read; other
					// fields are ignored.
					if( f.getType() == int.class )
						s.append(' ').append(f.getName()).append(f.get(p));
					else if( f.getType().isArray() && Object[].class.isAssignableFrom(f.getType().getComponentType()) )
						for( Object[] Column : (Object[][]) f.get(p) )
							for( Object n : Column )
								for( Field g : n.getClass().getDeclaredFields() )
									if( g.getType() == int.class && !(n instanceof IslandPuzzleNode && g.getName().matches("m_(Counted|StreamVisited|CurrentConnections)")) )
									{
										g.setAccessible(true);
										s.append(',').append(g.get(n));
									}
				}
		return s.toString();
	}
}
