/*
 * Checks the four puzzle types two ways: by tapping a generated puzzle from new to solved through
 * the running program, and by calling each puzzle's solved check directly on built or altered
 * grids. Play walks Easy's opening, then Main Menu and Free Play, to the puzzle screen.
 * TapToSolved uses Grid, which reads the current puzzle's tile size, placement and solution from
 * Globals to work out where to tap each cell and how often. Sounds are counted on the
 * ShadowSoundPool to prove each tap registers exactly once and the win sound plays once. The
 * Island and LightUp helpers build grids from row strings, so each rule of a solution can be
 * broken on its own.
 */
package lantaza.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTest
{
	// The sounds of ids 1-4 (a tap on Power, Connection, Island, LightUp) and 5 (solved).
	static final int[] SOUND = { R.raw.interface01, R.raw.interface02, R.raw.interface03, R.raw.interface04, R.raw.winning };

	/**
	 * Set only by tests that start the program; End skips Start.End for the direct puzzle tests,
	 * which never call Start.Begin.
	 */
	LantaZa m_Activity;

	@After
	public void End()
	{
		if( m_Activity != null )
			Start.End();
	}

	@Test
	public void SpringBloomTapsFromNewToSolved() throws Exception
	{
		Play(0);
	}

	@Test
	public void SummerGroveTapsFromNewToSolved() throws Exception
	{
		Play(1);
	}

	@Test
	public void FallBalanceTapsFromNewToSolved() throws Exception
	{
		Play(2);
	}

	@Test
	public void WinterThawTapsFromNewToSolved() throws Exception
	{
		Play(3);
	}

	@Test
	public void PowerIsSolvedOnlyWithEveryTilePoweredFromTheStart()
	{
		// These puzzles are built without the activity, so Globals.Init runs first.
		Globals.Init();
		PowerPuzzle p = new PowerPuzzle();
		p.GeneratePuzzle(0);
		// SolveNow must leave the puzzle solved.
		p.SolveNow();
		assertEquals(1, p.m_Solved);

		// Seed 1's 3x3: the path runs from the start (0, 0) to the end (2, 2), then on to (2, 0).
		// Turned across, (2, 0) is cut off while the end keeps its power.
		PowerPuzzleNode n = p.m_Grid[2][0];
		n.m_Tile = 2;
		// CheckPowered runs before CheckSolved, so the solved check reads power values for the
		// changed tile.
		p.CheckPowered();
		p.CheckSolved();
		assertEquals(1, p.m_End.m_Power);
		assertEquals(0, p.m_Solved);

		// In place but still turning, it passes no power either.
		n.m_Tile = 1;
		n.m_Angle = 18;
		p.CheckPowered();
		p.CheckSolved();
		assertEquals(0, p.m_Solved);
	}

	@Test
	public void ConnectionIsSolvedOnlyWithEveryTreeAtItsCount()
	{
		Globals.Init();
		ConnectionPuzzle p = new ConnectionPuzzle();
		p.GeneratePuzzle(0);
		p.Solve();
		assertEquals(1, p.m_Solved);

		// Seed 1's 3x3 is solved by one diagonal, (1, 1) = 4, joining the trees (0, 2) and (2, 0).
		// A link more, or the diagonal the other way (as many links, other trees), is not solved.
		p.m_Grid[0][1].m_Tile = 1;
		// CalculateConnections recounts links before CheckSolved reads them.
		p.CalculateConnections();
		p.CheckSolved();
		assertEquals(0, p.m_Solved);
		p.m_Grid[0][1].m_Tile = 0;
		p.m_Grid[1][1].m_Tile = 3;
		p.CalculateConnections();
		p.CheckSolved();
		assertEquals(0, p.m_Solved);
	}

	@Test
	public void IslandIsSolvedOnlyWithIslandsOfTheirSizeAndOneRiverWithoutPools()
	{
		Globals.Init();
		// Clue-1 islands in the four corners leave a plus-shaped river, connected and with no 2x2
		// block of water.
		assertEquals(1, Island("1.1", "...", "1.1"));
		assertEquals(0, Island("2.1", "...", "1.1"));	// an island short of its clue
		assertEquals(0, Island("3#3", "...", "1.1"));	// two clues on one island of that size
		assertEquals(0, Island("1.1", "...", "1.#"));	// land on no clue's island
		assertEquals(0, Island("1.1", "...", "1.."));	// a 2x2 pool
		assertEquals(0, Island("1.1", ".1.", "1.1"));	// the river in four pieces
	}

	@Test
	public void LightUpIsSolvedOnlyAllLitWithTheNumbersAndNoSeedlingSeeingAnother()
	{
		Globals.Init();
		// Seedlings at opposite corners light every frost cell along their rows and columns, share
		// neither, and the 1 tree touches exactly one seedling.
		assertEquals(1, LightUp("S1.", "..S"));
		assertEquals(1, LightUp("S#.", "..S"));		// a tree without a number takes any count
		assertEquals(0, LightUp("S1.", "..."));		// frost left unlit
		assertEquals(0, LightUp("S2.", "..S"));		// a tree short of its number
		assertEquals(0, LightUp("S1.", "S.S"));		// seedlings seeing each other
	}

	/**
	 * A tap on the corner that cells (i-1, j-1), (i, j-1), (i-1, j) and (i, j) share presses (i, j)
	 * alone, in each puzzle: one tap sound.
	 */
	@Test
	public void ATapOnTheLineBetweenCellsPressesOneCell() throws Exception
	{
		m_Activity = Start.Begin();
		Start.Tap(300, 600);	// Free Play
		ShadowSoundPool Pool = shadowOf(Globals.gSoundManager.m_Pool);
		int[][] Cell = { { 1, 1 }, { 1, 1 }, { 1, 1 }, { 2, 3 } };	// LightUp's (1, 1) is a tree
		for( int Type = 0; Type < 4; Type++ )
		{
			// Menu id 2 + Type switches Free Play to that type.
			shadowOf(m_Activity).clickMenuItem(2 + Type);
			Start.Frames(1);
			// Cleared so only this tap's sound is counted.
			Pool.clearPlayed();
			Grid g = new Grid();
			// Cell[Type] whole tiles from the grid's left and bottom edges lands exactly on the
			// corner shared by four cells; y is turned from the grid's y-up to screen y-down.
			Start.Tap(g.m_Left + Cell[Type][0] * g.m_T, Globals.gRealFullScreenHeight - (g.m_Bottom + Cell[Type][1] * g.m_T));
			assertEquals(1, Pool.getResourcePlaybacks(SOUND[Type]).size());
		}
	}

	/**
	 * From the program's start: Easy, through the two story screens to the puzzle screen, the type
	 * set as the Free Play menu sets it; then Main Menu, Free Play and the type's menu item. Both
	 * times a new puzzle (seed 1, level 0) is tapped to solved.
	 */
	void Play(int Type) throws Exception
	{
		m_Activity = Start.Begin();
		Start.Tap(240, 535);	// Easy
		Start.Tap(240, 400);	// story 0
		Start.Tap(240, 400);	// story 1, then the puzzle screen with type 0
		// Setting Easy's type in Globals chooses which puzzle the Easy puzzle screen shows.
		Globals.gPuzzleType[0] = Type;
		TapToSolved();
		shadowOf(m_Activity).clickMenuItem(1);	// Main Menu
		Start.Tap(300, 600);	// Free Play
		// Menu id 2 + Type opens that type in Free Play.
		shadowOf(m_Activity).clickMenuItem(2 + Type);
		TapToSolved();
	}

	/**
	 * Taps each cell of the puzzle on screen as often as it takes to match the puzzle's solution,
	 * at the cell's centre. Every tap plays the puzzle's sound; the frame that finds the puzzle
	 * solved marks it complete and plays "winning", which a further tap does not repeat.
	 */
	static void TapToSolved()
	{
		// One frame first, so the puzzle and its placement are current before Grid reads them.
		Start.Frames(1);
		int d = Globals.gPuzzleDifficulty;
		int Type = Globals.gPuzzleType[d];
		ShadowSoundPool Pool = shadowOf(Globals.gSoundManager.m_Pool);
		// Earlier sounds are dropped so Taps counts only this puzzle's taps.
		Pool.clearPlayed();
		Grid g = new Grid();
		int Taps = 0, x = 0, y = 0;
		for( int i = 0; i < g.m_Presses.length; i++ )
			for( int j = 0; j < g.m_Presses[i].length; j++ )
				for( int k = 0; k < g.m_Presses[i][j]; k++ )
				{
					// Cell centre: half a tile past the cell's left and bottom edges, with y
					// turned from y-up to screen y-down.
					x = g.m_Left + i * g.m_T + g.m_T / 2;
					y = Globals.gRealFullScreenHeight - (g.m_Bottom + j * g.m_T + g.m_T / 2);
					Start.Tap(x, y);
					// Every tap adds exactly one tap sound, and the complete flag must equal
					// m_Solved after each tap, never marked early or late.
					assertEquals(++Taps, Pool.getResourcePlaybacks(SOUND[Type]).size());
					assertEquals(g.m_Solved.getAsInt(), Globals.gPuzzleComplete[d][Type]);
				}
		// Power rechecks once its tiles have turned.
		for( int f = 0; f < 20 && g.m_Solved.getAsInt() == 0; f++ )
		{
			Start.Frames(1);
			assertEquals(g.m_Solved.getAsInt(), Globals.gPuzzleComplete[d][Type]);
		}
		// After the last tap or the Power rechecks, the puzzle is complete with a single winning
		// sound.
		assertEquals(1, Globals.gPuzzleComplete[d][Type]);
		assertEquals(1, Pool.getResourcePlaybacks(SOUND[4]).size());
		// One more tap on the last cell after solving: m_Solved stays 1, no tap sound is added and
		// no second winning sound plays.
		Start.Tap(x, y);
		assertEquals(1, g.m_Solved.getAsInt());
		assertEquals(Taps, Pool.getResourcePlaybacks(SOUND[Type]).size());
		assertEquals(1, Pool.getResourcePlaybacks(SOUND[4]).size());
	}

	/**
	 * The current puzzle as the last frame placed it, and the presses each cell needs from new to
	 * solved.
	 */
	static class Grid
	{
		/**
		 * Indexed [column][row], the number of presses each cell needs.
		 */
		int[][] m_Presses;
		int m_T;
		/**
		 * m_Left is the screen x of the grid's left edge; m_Bottom is the height of its bottom
		 * edge above the screen bottom, y up, which TapToSolved turns into screen y with
		 * gRealFullScreenHeight.
		 */
		int m_Left;
		int m_Bottom;
		/**
		 * Read through a supplier so each call sees m_Solved as it is after the latest tap.
		 */
		IntSupplier m_Solved;

		Grid()
		{
			int d = Globals.gPuzzleDifficulty;
			switch( Globals.gPuzzleType[d] )
			{
			case 0:
			{
				// A straight turns to its other tile; corners and tees step through four.
				PowerPuzzle p = Globals.gPowerPuzzle[d];
				Size(p.TILECOLUMN, p.TILEROW, p.TILESIZE);
				for( int i = 0; i < p.TILECOLUMN; i++ )
					for( int j = 0; j < p.TILEROW; j++ )
					{
						int Now = p.m_Grid[i][j].m_Tile, Solved = p.m_SolvedGrid[i][j].m_Tile;
						// For example Now 4 and Solved 3 take (3 - 4 + 4) % 4 = 3 presses, while
						// Now 1 and Solved 2 take one.
						m_Presses[i][j] = Now <= 2 ? (Now == Solved ? 0 : 1) : (Solved - Now + 4) % 4;
					}
				m_Solved = () -> p.m_Solved;
				break;
			}
			case 1:
			{
				// A straight link takes one press; diagonals step 0, 3, 4, 5.
				ConnectionPuzzle p = Globals.gConnectionPuzzle[d];
				Size(p.TILECOLUMN, p.TILEROW, p.TILESIZE);
				for( int i = 0; i < p.TILECOLUMN; i++ )
					for( int j = 0; j < p.TILEROW; j++ )
					{
						int Solved = p.m_SolvedGrid[i][j].m_Tile;
						// Only the solution is read, so the count holds for a cell starting at 0:
						// Solved 5 takes 5 - 2 = 3 presses, Solved 1 or 2 takes one.
						m_Presses[i][j] = Solved < 3 ? (Solved == 0 ? 0 : 1) : Solved - 2;
					}
				m_Solved = () -> p.m_Solved;
				break;
			}
			case 2:
			{
				// New is all land: one press makes water.
				IslandPuzzle p = Globals.gIslandPuzzle[d];
				Size(p.TILECOLUMN, p.TILEROW, p.TILESIZE);
				for( int i = 0; i < p.TILECOLUMN; i++ )
					for( int j = 0; j < p.TILEROW; j++ )
						m_Presses[i][j] = 1 - p.m_SolvedGrid[i][j].m_Tile;
				m_Solved = () -> p.m_Solved;
				break;
			}
			case 3:
			{
				// New has no seedling: one press sprouts one.
				LightUpPuzzle p = Globals.gLightUpPuzzle[d];
				Size(p.TILECOLUMN, p.TILEROW, p.TILESIZE);
				for( int i = 0; i < p.TILECOLUMN; i++ )
					for( int j = 0; j < p.TILEROW; j++ )
						m_Presses[i][j] = p.m_SolvedGrid[i][j].m_Tile == 2 ? 1 : 0;
				m_Solved = () -> p.m_Solved;
				break;
			}
			}
		}

		/**
		 * The grid is centred, at least 7 px in. Down from the top the frame stacks a margin, the
		 * header, 8 px, the button row, 12 px, the grid and 16 px, and keeps the height of all but
		 * the 8 px in gScrollYLimit[0]: the grid's bottom edge is at H - scroll - that + 16 - 8 (y up).
		 */
		void Size(int Columns, int Rows, int T)
		{
			m_Presses = new int[Columns][Rows];
			m_T = T;
			// For a 768-px grid on the 480-px screen, (480 - 768) / 2 is -144, so the left edge
			// sits at 7 px less the scroll.
			m_Left = -(int) Globals.gInterfaceScreenX + Math.max(7, (Globals.gFullScreenWidth - Columns * T) / 2);
			m_Bottom = (int) (Globals.gFullScreenHeight - Globals.gInterfaceScreenY[0]) - Globals.gScrollYLimit[0] + 8;
		}
	}

	/**
	 * Island's check on a grid given as rows from the top: '.' water, '#' land, a digit a clue.
	 */
	static int Island(String... Rows)
	{
		IslandPuzzle p = new IslandPuzzle();
		p.InitPuzzle(Rows.length, Rows[0].length());
		for( int i = 0; i < p.TILECOLUMN; i++ )
			for( int j = 0; j < p.TILEROW; j++ )
			{
				// Row strings run from the top down while j counts up from the bottom, hence
				// TILEROW - 1 - j.
				char c = Rows[p.TILEROW - 1 - j].charAt(i);
				p.m_Grid[i][j].m_Tile = c == '.' ? 0 : 1;
				// m_Connections carries the clue; 0 means the cell has no clue.
				p.m_Grid[i][j].m_Connections = Character.isDigit(c) ? c - '0' : 0;
			}
		// m_Solved is read right after CalculateConnections, the only call made on the filled
		// grid.
		p.CalculateConnections();
		return p.m_Solved;
	}

	/**
	 * LightUp's check on a grid given as rows from the top: '.' frost, 'S' a seedling, '#' a tree,
	 * a digit a numbered tree.
	 */
	static int LightUp(String... Rows)
	{
		LightUpPuzzle p = new LightUpPuzzle();
		// The size and grid are set by hand, so the puzzle holds exactly the given cells.
		p.TILEROW = Rows.length;
		p.TILECOLUMN = Rows[0].length();
		p.m_Grid = new LightUpPuzzleNode[p.TILECOLUMN][p.TILEROW];
		for( int i = 0; i < p.TILECOLUMN; i++ )
			for( int j = 0; j < p.TILEROW; j++ )
			{
				char c = Rows[p.TILEROW - 1 - j].charAt(i);
				p.m_Grid[i][j] = new LightUpPuzzleNode();
				// Every tree, numbered or not, is tile 1; the number goes to m_LightAmount, with
				// -1 for no number.
				p.m_Grid[i][j].m_Tile = c == '.' ? 0 : c == 'S' ? 2 : 1;
				p.m_Grid[i][j].m_LightAmount = Character.isDigit(c) ? c - '0' : -1;
			}
		// m_Solved is read right after LightTiles, the only call made on the filled grid.
		p.LightTiles();
		return p.m_Solved;
	}
}
