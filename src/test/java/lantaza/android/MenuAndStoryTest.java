/*
 * Drives the difficulty menu, story screens and puzzle-screen buttons with taps at fixed screen
 * points, then asserts the Globals state those taps leave: render screen, story index, difficulty,
 * levels, completion flags and the options menu's item ids. Each test starts the program and
 * creates the options menu first, and Start.End tears everything down afterwards. Delayed effects
 * such as puzzle rebuilds or a Solve that plays out over time appear only as frames are drawn, so
 * Until draws frames up to a cap while it polls for them. MainMenu returns to screen 101 through
 * menu item 1, which is how one test moves on to another difficulty.
 */
package lantaza.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * The difficulty menu, the story screens and the puzzle screen's buttons, driven by taps on the
 * PView of a started program (480x800, ad strip 50 px along the top).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuAndStoryTest
{
	// Difficulty menu (screen 101): the centres of Easy, Hard and Free Play.
	static final int[] EASY = { 240, 535 }, HARD = { 157, 597 }, FREE = { 321, 597 };
	// Puzzle screen (100) on Spring Bloom, whose two-line header puts the button row at 95..159
	// from the top. Free Play: New, <, >, Solve; Easy and Hard: Solve or Next Puzzle.
	static final int[] NEW = { 129, 127 }, LESS = { 208, 127 }, MORE = { 272, 127 }, SOLVE = { 351, 127 };
	static final int[] SOLVE_OR_NEXT = { 240, 127 };
	// Clear of every button and of the puzzles at their first levels.
	static final int[] BLANK = { 20, 780 };
	/**
	 * STORY is any point below the 50-px ad strip; AD_STRIP lands inside the strip, where a tap
	 * must not advance a story.
	 */
	static final int[] STORY = { 240, 400 }, AD_STRIP = { 240, 25 };

	/**
	 * Filled once in Begin; the activity changes the items of this same menu as screens change, so
	 * MenuIds always reads the current ids.
	 */
	Menu m_Menu;

	@Before
	public void Begin() throws Exception
	{
		Start.Begin();
		// The options menu as the platform makes it when the user first opens it.
		m_Menu = new RoboMenu(Start.s_Activity);
		// Without this call the menu stays empty, and MenuIds and MainMenu's findItem(1) would
		// have nothing to read.
		Start.s_Activity.onCreateOptionsMenu(m_Menu);
	}

	@After
	public void End()
	{
		Start.End();
	}

	static void Tap(int[] p)
	{
		Start.Tap(p[0], p[1]);
	}

	/**
	 * Draws frames until Done holds, at most Count.
	 */
	static boolean Until(int Count, BooleanSupplier Done)
	{
		// The condition is checked before each frame, so one that already holds costs no frame;
		// false comes back only when Count frames pass without Done holding.
		for( int i = 0; i < Count && !Done.getAsBoolean(); i++ )
			Start.Frames(1);
		return Done.getAsBoolean();
	}

	int[] MenuIds()
	{
		// Ids are kept in menu order, so an assert checks both which items exist and their order.
		int[] Ids = new int[m_Menu.size()];
		for( int i = 0; i < Ids.length; i++ )
			Ids[i] = m_Menu.getItem(i).getItemId();
		return Ids;
	}

	void MainMenu()
	{
		// Item 1 is Main Menu, present in every menu once a difficulty is chosen (ids 1, 8, 7 or
		// 1, 3, 4, 5, 8, 7).
		Start.s_Activity.onOptionsItemSelected(m_Menu.findItem(1));
		Start.Frames(1);
	}

	@Test
	public void DifficultyButtonsOpenTheirScreensAndTheMenuFollows()
	{
		// Only ids 6 and 7 exist on the difficulty menu; SaveAndMenuTest's titles show these are
		// Reset Save and Mute.
		assertArrayEquals(new int[] { 6, 7 }, MenuIds());

		// Easy with no Spring Bloom level goes first to story 0 on screen 102, while Hard and Free
		// Play open the puzzle screen at once.
		Tap(EASY);
		assertEquals(102, Globals.gRenderScreen);
		assertEquals(0, Globals.gStoryScreen);
		assertEquals(0, Globals.gPuzzleDifficulty);
		assertArrayEquals(new int[] { 1, 8, 7 }, MenuIds());

		MainMenu();
		Tap(HARD);
		assertEquals(100, Globals.gRenderScreen);
		assertEquals(1, Globals.gPuzzleDifficulty);
		assertArrayEquals(new int[] { 1, 8, 7 }, MenuIds());

		MainMenu();
		Tap(FREE);
		assertEquals(100, Globals.gRenderScreen);
		assertEquals(2, Globals.gPuzzleDifficulty);
		// Free Play's ids 3, 4 and 5 are the type items (id 2 + type) for the three types not on
		// screen, since type 0 is showing.
		assertArrayEquals(new int[] { 1, 3, 4, 5, 8, 7 }, MenuIds());
	}

	@Test
	public void FirstVisitGeneratesLevelZeroAndLaterVisitsKeepThePuzzles()
	{
		// Grids holds references, so assertNotSame shows each of the four Free Play puzzles was
		// generated anew on the first visit.
		Object[] Before = Grids();
		Tap(FREE);
		Object[] First = Grids();
		for( int i = 0; i < 4; i++ )
			assertNotSame(Before[i], First[i]);
		assertArrayEquals(new int[4], new int[] { Globals.gPowerPuzzle[2].m_Level, Globals.gConnectionPuzzle[2].m_Level,
			Globals.gIslandPuzzle[2].m_Level, Globals.gLightUpPuzzle[2].m_Level });

		MainMenu();
		Tap(FREE);
		// Equal grids after a return visit mean Free Play did not generate its puzzles again.
		assertArrayEquals(First, Grids());
	}

	/**
	 * The grids of Free Play's four puzzles: generating a puzzle makes a new one.
	 */
	static Object[] Grids()
	{
		return new Object[] { Globals.gPowerPuzzle[2].m_Grid, Globals.gConnectionPuzzle[2].m_Grid,
			Globals.gIslandPuzzle[2].m_Grid, Globals.gLightUpPuzzle[2].m_Grid };
	}

	@Test
	public void EasyOpensThePuzzleOnceSpringBloomHasALevel()
	{
		// A level already set for Spring Bloom on Easy makes Easy skip the story and open the
		// puzzle screen.
		Globals.gPuzzleLevels[0][0] = 1;
		Tap(EASY);
		assertEquals(100, Globals.gRenderScreen);
		assertEquals(0, Globals.gPuzzleDifficulty);
	}

	@Test
	public void StoryScreensMoveOnWithATapBelowTheAdStrip()
	{
		Tap(EASY);
		Tap(AD_STRIP);
		assertEquals(102, Globals.gRenderScreen);
		assertEquals(0, Globals.gStoryScreen);
		Tap(STORY);
		assertEquals(102, Globals.gRenderScreen);
		assertEquals(1, Globals.gStoryScreen);
		// After story 1 the puzzle screen opens on type 0, Spring Bloom.
		Tap(STORY);
		assertEquals(100, Globals.gRenderScreen);
		assertEquals(0, Globals.gPuzzleType[0]);

		// The last Next Puzzle of the story (total 20) opens story 6.
		Globals.gPuzzleLevels[0][0] = 19;
		Globals.gPuzzleComplete[0][0] = 1;
		Tap(SOLVE_OR_NEXT);
		assertEquals(102, Globals.gRenderScreen);
		assertEquals(6, Globals.gStoryScreen);
		Tap(STORY);
		assertEquals(102, Globals.gRenderScreen);
		assertEquals(7, Globals.gStoryScreen);
		// The tap after story 7 returns to the difficulty menu with Easy's progress cleared:
		// first-load flag, type, levels and completion all back to zero.
		Tap(STORY);
		assertEquals(101, Globals.gRenderScreen);
		assertEquals(0, Globals.gPuzzleFirstLoad[0]);
		assertEquals(0, Globals.gPuzzleType[0]);
		assertArrayEquals(new int[4], Globals.gPuzzleLevels[0]);
		assertArrayEquals(new int[4], Globals.gPuzzleComplete[0]);
	}

	@Test
	public void FreePlayButtonsChangeTheLevelSolveAndRenew()
	{
		Tap(FREE);
		// > raises the level at once, but the puzzle is rebuilt only some frames later, hence
		// Until.
		Tap(MORE);
		assertEquals(1, Globals.gPuzzleLevels[2][0]);
		assertTrue(Until(40, () -> Globals.gPowerPuzzle[2].m_Level == 1));
		assertEquals(4, Globals.gPowerPuzzle[2].TILEROW);

		// Solve plays out over several frames, so the completion flag is polled.
		Tap(SOLVE);
		assertTrue(Until(30, () -> Globals.gPuzzleComplete[2][0] == 1));

		// New keeps level 1 but takes a new seed and clears the solved and complete flags.
		int Seed = Globals.gPowerPuzzle[2].m_Seed;
		Tap(NEW);
		assertEquals(0, Globals.gPuzzleComplete[2][0]);
		assertEquals(0, Globals.gPowerPuzzle[2].m_Solved);
		assertEquals(1, Globals.gPowerPuzzle[2].m_Level);
		assertNotEquals(Seed, Globals.gPowerPuzzle[2].m_Seed);
	}

	@Test
	public void NextPuzzleShowsOnceCompleteOnEasyAndHard()
	{
		// Easy, then two taps through stories 0 and 1 to the puzzle screen.
		Tap(EASY);
		Tap(STORY);
		Tap(STORY);
		// Easy: Solve until complete, then Next Puzzle in its place.
		Tap(SOLVE_OR_NEXT);
		assertTrue(Until(30, () -> Globals.gPuzzleComplete[0][0] == 1));
		assertEquals(0, Globals.gPuzzleLevels[0][0]);
		// Next Puzzle raises Spring Bloom's level and moves Easy on to type 1 with its completion
		// cleared.
		Tap(SOLVE_OR_NEXT);
		assertEquals(1, Globals.gPuzzleLevels[0][0]);
		assertEquals(1, Globals.gPuzzleType[0]);
		assertEquals(0, Globals.gPuzzleComplete[0][0]);

		// Hard: nothing but the puzzle there until the player has completed it.
		MainMenu();
		Tap(HARD);
		Tap(SOLVE_OR_NEXT);
		assertEquals(0, Globals.gPuzzleLevels[1][0]);
		// The flag set by hand is enough to make the centre button act as Next Puzzle.
		Globals.gPuzzleComplete[1][0] = 1;
		Tap(SOLVE_OR_NEXT);
		assertEquals(1, Globals.gPuzzleLevels[1][0]);
		assertEquals(1, Globals.gPuzzleType[1]);
	}

	@Test
	public void EasyTotalsFourToSixteenOpenStoriesTwoToFive()
	{
		// A Spring Bloom level of 1 skips the opening story, so Easy goes straight to the puzzle
		// screen.
		Globals.gPuzzleLevels[0][0] = 1;
		Tap(EASY);
		for( int Story = 2; Story <= 5; Story++ )
		{
			// For story 2 this is 3, so Next Puzzle brings the total to 4; stories 3 to 5 follow
			// at 8, 12 and 16.
			Globals.gPuzzleLevels[0][0] = 4 * (Story - 1) - 1;
			Globals.gPuzzleComplete[0][0] = 1;
			Tap(SOLVE_OR_NEXT);
			assertEquals(102, Globals.gRenderScreen);
			assertEquals(Story, Globals.gStoryScreen);
			Tap(STORY);
			assertEquals(100, Globals.gRenderScreen);
			assertEquals(0, Globals.gPuzzleType[0]);
		}
		// Any other total stays on the puzzle screen.
		Globals.gPuzzleLevels[0][0] = 0;
		Globals.gPuzzleComplete[0][0] = 1;
		Tap(SOLVE_OR_NEXT);
		assertEquals(100, Globals.gRenderScreen);
		assertEquals(1, Globals.gPuzzleType[0]);
	}

	@Test
	public void LessNeverTakesTheLevelBelowZero()
	{
		Tap(FREE);
		Tap(MORE);
		// Two presses from level 1: the second would go below zero and leaves the level at 0.
		Tap(LESS);
		Tap(LESS);
		assertEquals(0, Globals.gPuzzleLevels[2][0]);
	}

	@Test
	public void ArrowsRebuildThePuzzleOnceAfterTheLastPress()
	{
		Tap(FREE);
		Tap(MORE);
		Start.Frames(10);
		// The second press comes 10 frames after the first, so 20 more frames make 30 since the
		// first press; the level-0 puzzle with seed 1 must still be there.
		Tap(MORE);
		// A rebuild 30 updates after the first press would fall within these frames.
		Start.Frames(20);
		assertEquals(1, Globals.gPowerPuzzle[2].m_Seed);
		assertEquals(0, Globals.gPowerPuzzle[2].m_Level);

		// One rebuild then comes for both presses, straight to level 2.
		assertTrue(Until(20, () -> Globals.gPowerPuzzle[2].m_Level == 2));
		int Seed = Globals.gPowerPuzzle[2].m_Seed;
		// A tap on nothing schedules no rebuild: the seed is unchanged 35 frames on.
		Tap(BLANK);
		Start.Frames(35);
		assertEquals(Seed, Globals.gPowerPuzzle[2].m_Seed);
	}

	@Test
	public void ButtonSoundPlaysOnEachPressOnly()
	{
		// A tap off every button plays no button sound, while each real button press adds exactly
		// one.
		Tap(BLANK);
		assertEquals(0, shadowOf(Globals.gSoundManager.m_Pool).getResourcePlaybacks(R.raw.button).size());
		Tap(FREE);
		assertEquals(1, shadowOf(Globals.gSoundManager.m_Pool).getResourcePlaybacks(R.raw.button).size());
		Tap(BLANK);
		Tap(MORE);
		assertEquals(2, shadowOf(Globals.gSoundManager.m_Pool).getResourcePlaybacks(R.raw.button).size());
	}
}
