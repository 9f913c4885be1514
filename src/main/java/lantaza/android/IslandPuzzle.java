/*
 * Generates and plays a grid puzzle in which each cell is land (m_Tile 1) or water (0).
 * GeneratePuzzle(Level) seeds the shared random generator and sets the grid size.
 * GeneratePuzzle(Row, Column, MapNumber) builds linked nodes, then GenerateMap grows land, carves
 * water, gives each island one clue cell holding its size, saves the answer in m_SolvedGrid and
 * resets the board to all land. Each Render call turns released touches into PressTile toggles,
 * reruns CalculateConnections to update m_Solved and island completion, then picks a sprite for
 * each cell from its neighbour pattern and draws it. Grids are indexed [column][row], and every
 * pass draws from Globals.gRandomSynced in a fixed order, so one seed yields one puzzle.
 */
package lantaza.android;

import java.util.ArrayList;
import java.util.Stack;

class IslandPuzzle {
	/**
	 * Grid height in cells, the second index of m_Grid; GeneratePuzzle and InitPuzzle replace it.
	 */
	int TILEROW = 5;
	/**
	 * Grid width in cells, the first index of m_Grid.
	 */
	int TILECOLUMN = 5;
	/**
	 * Pixel size of one cell on screen; reset to (int)(64 * m_Scale) whenever a grid is built or
	 * the scale changes, so the constructor overwrites this 60.
	 */
	int TILESIZE = 60;
	/**
	 * Live board the player edits, indexed [x][y]; each node links to its four side neighbours
	 * through m_Sides.
	 */
	IslandPuzzleNode m_Grid[][];
	/**
	 * Answer board: only m_Tile is copied in, by GenerateMap before the live board is reset to
	 * land, and Solve copies it back.
	 */
	IslandPuzzleNode m_SolvedGrid[][];
	/**
	 * Scratch ring for GetRenderTile in the order (x,y+1), (x+1,y+1), (x+1,y), (x+1,y-1), (x,y-1),
	 * (x-1,y-1), (x-1,y), (x-1,y+1); even slots are sides, odd slots are corners.
	 */
	int m_TempTiles[] = new int[8];
	// Sprite index for each neighbour pattern in TileRules
	static final int TileRulesIndex[] = 
		{ 
		0,   1,   2,   3,   4,   5,   6,   7,   8,   9, 
		10,  11,  12,  13,  14,  15,  16,  17,  18,  19, 
		20,  21,  22,  23,  24,  25,  26,  27,  28,  29, 
		30,  31,  32,  17,  18,  19,  20,  17,  18,  19, 
		20,  33,  34,  35,  36,  37,  38,  26,  27,  21, 
		22,  23,  24,  25,  26,  27,  28,  29,  30,  31, 
		32,  21,  22,  23,  24,  25,  26,  27,  28,  29, 
		30,  31,  32,  17,  18,  19,  20,  21,  22,  23, 
		24,  39,  40,  41,  42,  43,  44,  45,  46,  31, 
		17,  18,  32,  20,  23,  28,  19,  23,  25,  30, 
		29, 
	}; 

	// Neighbour patterns matched in GetRenderTile
	static final int TileRules[][] = 
		{ 
		{  0,  0,  0,  0,  0,  0,  0,  0, }, 
		{  0,  0,  0,  0,  1,  0,  0,  0, }, 
		{  0,  0,  0,  0,  0,  0,  1,  0, }, 
		{  1,  0,  0,  0,  0,  0,  0,  0, }, 
		{  0,  0,  1,  0,  0,  0,  0,  0, }, 
		{  1,  0,  0,  0,  1,  0,  0,  0, }, 
		{  0,  0,  1,  0,  0,  0,  1,  0, }, 
		{  0,  0,  1,  0,  1,  0,  0,  0, }, 
		{  0,  0,  0,  0,  1,  0,  1,  0, }, 
		{  1,  0,  0,  0,  0,  0,  1,  0, }, 
		{  1,  0,  1,  0,  0,  0,  0,  0, }, 
		{  1,  0,  1,  0,  0,  0,  1,  0, }, 
		{  1,  0,  1,  0,  1,  0,  0,  0, }, 
		{  0,  0,  1,  0,  1,  0,  1,  0, }, 
		{  1,  0,  0,  0,  1,  0,  1,  0, }, 
		{  1,  0,  1,  0,  1,  0,  1,  0, }, 
		{  1,  1,  1,  1,  1,  1,  1,  1, }, 
		{  0,  0,  1,  1,  1,  0,  0,  0, }, 
		{  0,  0,  0,  0,  1,  1,  1,  0, }, 
		{  1,  0,  0,  0,  0,  0,  1,  1, }, 
		{  1,  1,  1,  0,  0,  0,  0,  0, }, 
		{  1,  0,  0,  0,  1,  1,  1,  1, }, 
		{  1,  1,  1,  1,  1,  0,  0,  0, }, 
		{  1,  1,  1,  0,  0,  0,  1,  1, }, 
		{  0,  0,  1,  1,  1,  1,  1,  0, }, 
		{  1,  1,  1,  0,  1,  0,  0,  0, }, 
		{  0,  0,  1,  1,  1,  0,  1,  0, }, 
		{  1,  0,  0,  0,  1,  1,  1,  0, }, 
		{  1,  0,  1,  0,  0,  0,  1,  1, }, 
		{  1,  0,  0,  0,  1,  0,  1,  1, }, 
		{  1,  1,  1,  0,  0,  0,  1,  0, }, 
		{  1,  0,  1,  1,  1,  0,  0,  0, }, 
		{  0,  0,  1,  0,  1,  1,  1,  0, }, 
		{  0,  1,  1,  1,  1,  0,  0,  0, }, 
		{  0,  0,  0,  0,  1,  1,  1,  1, }, 
		{  1,  0,  0,  0,  0,  1,  1,  1, }, 
		{  1,  1,  1,  0,  0,  0,  0,  1, }, 
		{  0,  0,  1,  1,  1,  1,  0,  0, }, 
		{  0,  0,  0,  1,  1,  1,  1,  0, }, 
		{  1,  1,  0,  0,  0,  0,  1,  1, }, 
		{  1,  1,  1,  1,  0,  0,  0,  0, }, 
		{  1,  1,  1,  0,  1,  1,  1,  1, }, 
		{  1,  1,  1,  1,  1,  0,  1,  1, }, 
		{  1,  1,  1,  1,  1,  1,  1,  0, }, 
		{  1,  0,  1,  1,  1,  1,  1,  1, }, 
		{  1,  1,  1,  0,  1,  1,  1,  0, }, 
		{  1,  0,  1,  1,  1,  0,  1,  1, }, 
		{  0,  1,  1,  1,  1,  0,  1,  0, }, 
		{  1,  0,  0,  1,  1,  1,  1,  0, }, 
		{  1,  1,  0,  0,  1,  1,  1,  1, }, 
		{  1,  1,  1,  1,  1,  0,  0,  1, }, 
		{  1,  1,  1,  0,  1,  1,  1,  1, }, 
		{  0,  0,  1,  1,  1,  1,  1,  1, }, 
		{  1,  1,  1,  0,  1,  1,  0,  0, }, 
		{  0,  0,  1,  1,  1,  0,  1,  1, }, 
		{  1,  1,  0,  0,  1,  1,  1,  0, }, 
		{  1,  0,  1,  1,  0,  0,  1,  1, }, 
		{  1,  0,  0,  1,  1,  0,  1,  1, }, 
		{  1,  1,  1,  0,  0,  1,  1,  0, }, 
		{  1,  0,  1,  1,  1,  0,  0,  1, }, 
		{  0,  1,  1,  0,  1,  1,  1,  0, }, 
		{  1,  0,  0,  1,  1,  1,  1,  1, }, 
		{  1,  1,  1,  1,  1,  1,  0,  0, }, 
		{  1,  1,  1,  1,  0,  0,  1,  1, }, 
		{  0,  1,  1,  1,  1,  1,  1,  0, }, 
		{  1,  1,  1,  0,  1,  1,  0,  1, }, 
		{  0,  1,  1,  1,  1,  0,  1,  1, }, 
		{  1,  1,  0,  1,  1,  1,  1,  0, }, 
		{  1,  0,  1,  1,  0,  1,  1,  1, }, 
		{  1,  1,  0,  1,  1,  0,  1,  1, }, 
		{  1,  1,  1,  1,  0,  1,  1,  0, }, 
		{  1,  0,  1,  1,  1,  1,  0,  1, }, 
		{  0,  1,  1,  0,  1,  1,  1,  1, }, 
		{  0,  0,  1,  1,  1,  1,  0,  0, }, 
		{  0,  0,  0,  1,  1,  1,  1,  0, }, 
		{  1,  1,  0,  0,  0,  0,  1,  1, }, 
		{  1,  1,  1,  1,  0,  0,  0,  0, }, 
		{  1,  1,  0,  1,  1,  1,  1,  1, }, 
		{  1,  1,  1,  1,  1,  1,  0,  1, }, 
		{  1,  1,  1,  1,  0,  1,  1,  1, }, 
		{  0,  1,  1,  1,  1,  1,  1,  1, }, 
		{  1,  0,  1,  0,  1,  1,  1,  0, }, 
		{  1,  0,  1,  0,  1,  0,  1,  1, }, 
		{  1,  1,  1,  0,  1,  0,  1,  0, }, 
		{  1,  0,  1,  1,  1,  0,  1,  0, }, 
		{  1,  0,  1,  1,  1,  1,  1,  0, }, 
		{  1,  0,  1,  0,  1,  1,  1,  1, }, 
		{  1,  1,  1,  0,  1,  0,  1,  1, }, 
		{  1,  1,  1,  1,  1,  0,  1,  0, }, 
		{  1,  0,  1,  1,  1,  1,  0,  0, }, 
		{  0,  1,  1,  1,  1,  1,  0,  0, }, 
		{  0,  0,  0,  1,  1,  1,  1,  1, }, 
		{  0,  0,  1,  0,  1,  1,  1,  1, }, 
		{  1,  1,  1,  1,  0,  0,  0,  1, }, 
		{  1,  1,  1,  1,  0,  1,  1,  1, }, 
		{  1,  0,  1,  0,  0,  1,  1,  1, }, 
		{  1,  1,  0,  0,  0,  1,  1,  1, }, 
		{  1,  1,  1,  0,  0,  1,  1,  1, }, 
		{  1,  1,  1,  0,  1,  0,  0,  1, }, 
		{  1,  1,  1,  1,  0,  0,  1,  0, }, 
		{  1,  1,  0,  0,  1,  0,  1,  1, }, 
	}; 


	/**
	 * Cell coordinate pair; GenerateMap keeps one per cell in xyGrid and lists them in
	 * m_Candidates.
	 */
	class xy {
		int x;
		int y;
	};

	/**
	 * The stack, m_Candidates and m_Scale must be set before GeneratePuzzle, which uses all three.
	 */
	IslandPuzzle()
	{
		m_Stack = new Stack<IslandPuzzleNode>();
		m_Candidates = new ArrayList<xy>();
		m_Scale = 1.0f;
		m_Solved = 0;
		// Field initialisers have already set m_CurrentSize and m_CurrentMap to 0, so this first
		// puzzle is 6 by 6.
		GeneratePuzzle();
	}

	void ChangeScale(float Scale)
	{
		// A zero step leaves both the scale and TILESIZE untouched.
		if(Scale != 0.0f)
		{
			// Scale is a relative step: a positive value shrinks and a negative value grows. From
			// 1.0 a step of 0.1 gives 0.9, and TILESIZE becomes (int)57.6 = 57. The clamps keep
			// TILESIZE between 32 and 128.
			m_Scale -= m_Scale * Scale;
			if(m_Scale < 0.5f) m_Scale = 0.5f;
			if(m_Scale > 2.0f) m_Scale = 2.0f;
			TILESIZE = (int)(64*m_Scale);
		}
	}

	/**
	 * Pixel size of the whole board at the current TILESIZE.
	 */
	int GetWidth() { return TILESIZE * TILECOLUMN; }
	int GetHeight() {return TILESIZE * TILEROW; }

	void GeneratePuzzle()
	{
		// m_CurrentSize 0, 1 or 2 picks a 6, 8 or 10 cell square; any other value keeps 6.
		int Size = 6;
		switch(m_CurrentSize)
		{
		case 0: Size = 6; break;
		case 1: Size = 8; break;
		case 2: Size = 10; break;
		}
		GeneratePuzzle(Size, Size, m_CurrentMap);
	}

	/**
	 * Returns 1 if any land lies in the 3 by 3 window around (x,y). A border cell moves the
	 * window's centre one step inward so all nine reads stay on the grid, which needs a grid at
	 * least 3 cells each way. For example, (0,4) on a 6 by 6 grid checks columns 0 to 2 and rows 3
	 * to 5.
	 */
	int CheckTiles(int x, int y)
	{
		if(x == 0) x++;
		if(y == 0) y++;
		if(x==TILECOLUMN-1) x--;
		if(y==TILEROW-1) y--;

		for(int i=-1;i<2;i++)
			for(int j=-1;j<2;j++)
				if(m_Grid[i+x][j+y].m_Tile==1) return 1;
		return 0;
	}

	/**
	 * Returns 1 if (x,y) or any side neighbour is land, skipping the neighbour in direction rdir,
	 * numbered as in m_Sides (0 y+1, 1 x+1, 2 y-1, 3 x-1); the bound checks skip off-grid sides.
	 */
	int CheckIslandTile(int rdir, int x, int y)
	{
		if(m_Grid[x][y].m_Tile==1) return 1;
		if(y+1 < TILEROW && rdir != 0 && m_Grid[x][y+1].m_Tile==1) return 1;
		if(x+1 < TILECOLUMN && rdir != 1 && m_Grid[x+1][y].m_Tile==1) return 1;
		if(y-1 >= 0 && rdir != 2 && m_Grid[x][y-1].m_Tile==1) return 1;
		if(x-1 >= 0 && rdir != 3 && m_Grid[x-1][y].m_Tile==1) return 1;
		return 0;
	}

	/**
	 * Returns 1 if the cell's eight neighbours, read in the m_TempTiles ring order, exactly equal
	 * one of rows 0 to 43 of m_ValidTestTable. In each of those rows the 1s form at most one
	 * unbroken run around the ring, wrapping from slot 7 to slot 0, so an accepted land cell
	 * borders land along a single stretch.
	 */
	int CheckValidPlacement(int x, int y)
	{
		int i;
		// 2 marks a slot still to be read; the loop further down fills every such slot, so 2 never
		// reaches the table match.
		for(i=0;i<8;i++) m_ValidTest[i] = 2;

		// Off-grid neighbours count as land (1), so the border joins the land run seen by an edge
		// cell.
		if(x-1 < 0)
		{
			m_ValidTest[5] = 1;
			m_ValidTest[6] = 1;
			m_ValidTest[7] = 1;
		}
		if(x+1 > TILECOLUMN-1)
		{
			m_ValidTest[1] = 1;
			m_ValidTest[2] = 1;
			m_ValidTest[3] = 1;
		}
		if(y-1 < 0)
		{
			m_ValidTest[3] = 1;
			m_ValidTest[4] = 1;
			m_ValidTest[5] = 1;
		}
		if(y+1 > TILEROW-1)
		{
			m_ValidTest[0] = 1;
			m_ValidTest[1] = 1;
			m_ValidTest[7] = 1;
		}

		for(i=0;i<8;i++)
		{
			if(m_ValidTest[i] != 1) 
			{
				switch(i)
				{
				case 0: m_ValidTest[i] = m_Grid[x][y+1].m_Tile; break; 
				case 1: m_ValidTest[i] = m_Grid[x+1][y+1].m_Tile; break;
				case 2: m_ValidTest[i] = m_Grid[x+1][y].m_Tile; break;
				case 3: m_ValidTest[i] = m_Grid[x+1][y-1].m_Tile; break;
				case 4: m_ValidTest[i] = m_Grid[x][y-1].m_Tile; break;
				case 5: m_ValidTest[i] = m_Grid[x-1][y-1].m_Tile; break;
				case 6: m_ValidTest[i] = m_Grid[x-1][y].m_Tile; break;
				case 7: m_ValidTest[i] = m_Grid[x-1][y+1].m_Tile; break;
				}	
			}
		}

		// Only a match on all eight slots accepts. Example: an interior cell with land only at
		// (x+1,y) gives {0,0,1,0,0,0,0,0}, which is row 2.
		for(i=0;i<44;i++)
		{
			int j;
			for(j=0;j < 8;j++)
				if(m_ValidTest[j] != m_ValidTestTable[i][j]) break; 
			if(j==8) return 1;
		}
		return 0;
	}

	/**
	 * Builds the answer in three passes. The first grows land under the neighbour-pattern rule
	 * until enough cells are land and no 2 by 2 block is all water. The second turns land back
	 * into water without forming pools or sealed water cells. The third gives each island one clue
	 * cell holding its size.
	 */
	void GenerateMap()
	{
		int i;
		//Clear all tiles
		for(i=0;i<TILECOLUMN;i++)
			for(int j=0;j<TILEROW;j++)
			{
				// m_Connections must be 0 here so the island pass can walk every island without
				// stopping at a clue.
				m_Grid[i][j].m_Tile = 0;
				m_Grid[i][j].m_Connections = 0;
			}

		// MinCount is the least land count before the first pass may stop: ((n-2)/2+1) squared for
		// an n by n grid, which is 9 for 6, 16 for 8 and 25 for 10.
		int col = ((TILECOLUMN-2) / 2) +1;
		int row = ((TILEROW-2) / 2) +1;
		int MinCount = col * row;

		int Count = 0;
		int rx, ry;

		m_Candidates.clear();

		// rowcol tracks m_Candidates.size() and bounds each random draw.
		int rowcol = TILEROW * TILECOLUMN;
		xy[][] xyGrid = new xy[TILECOLUMN][TILEROW];
		for(i=0;i<TILECOLUMN;i++)
		{
			for(int j=0;j<TILEROW;j++)
			{
				xyGrid[i][j] = new xy();
				xyGrid[i][j].x = i;
				xyGrid[i][j].y = j;
				m_Candidates.add(xyGrid[i][j]);
			}
		}

		int Rejections = 0;
		int index;
		// m_Candidates holds only cells not yet accepted as land, and rowcol is its size, so a cell
		// is never accepted twice. Every draw comes from the shared seeded generator, so the
		// acceptance order decides the puzzle.
		while(true) {
			index = Globals.gRandomSynced.nextInt(rowcol);
			xy cell = m_Candidates.get(index);
			IslandPuzzleNode node = m_Grid[cell.x][cell.y];
			// The cell is made land before testing so the checks see it in place; the rejecting
			// paths set it back to 0.
			node.m_Tile = 1;

			// After 100 rejections in a row, the neighbour-pattern test is relaxed. The cell is
			// accepted if all remaining water stays connected. Rejections then drops to 85, so the
			// relaxed test runs again after 15 more rejections.
			if(Rejections == 100) {
				Rejections = 85;
				if(CheckValidPlacement(cell.x,cell.y)==1) {
					m_Candidates.remove(index);
					rowcol--;
					Count++;
					// The pool check runs only once MinCount is reached; land keeps being added
					// until no all-water 2 by 2 block remains.
					if(Count >= MinCount) {
						if(CheckValidPool() == 1) {
							break;
						}
					}
				}
				else
				{
					// m_Candidates still includes this cell, now land, so rowcol-1 is the number of
					// water cells that must all be reachable.
					if(CheckValidStream(rowcol-1)==0) {
						node.m_Tile = 0;
					}
					else
					{
						m_Candidates.remove(index);
						rowcol--;
						Count++;
						if(Count >= MinCount) {
							if(CheckValidPool() == 1) {
								break;
							}		
						}
					}
				}
			}
			else
			{
				// Normal test: a cell that passes the pattern test is kept and the rejection run
				// resets to 0. Otherwise it reverts to water and stays a candidate for later
				// draws.
				if(CheckValidPlacement(cell.x,cell.y)==1) {
					m_Candidates.remove(index);
					rowcol--;
					Count++;
					Rejections = 0;
					if(Count >= MinCount) {
						if(CheckValidPool() == 1) {
							break;
						}
					}
				}
				else
				{
					node.m_Tile = 0;
					Rejections++;
				}
			}
		}

		// Target water count for the second pass: half the cells plus a fifth of that half, in
		// integer steps. 6 by 6 gives 18 + 3 = 21, 8 by 8 gives 38 and 10 by 10 gives 60.
		int HalfCount = (TILECOLUMN * TILEROW) / 2;
		HalfCount += HalfCount / 5;
		int StreamCount = GetStreamCount();

		// m_Candidates now lists only land cells and reuses the xyGrid objects; a removed entry
		// has turned into water for good.
		m_Candidates.clear();
		for(i=0;i<TILECOLUMN;i++)
			for(int j=0;j<TILEROW;j++)
				if(m_Grid[i][j].m_Tile == 1) {
					xyGrid[i][j].x = i;
					xyGrid[i][j].y = j;
					m_Candidates.add(xyGrid[i][j]);
				}
		Count = 0;
		rowcol = m_Candidates.size();
		// The second pass stops after ten draws per cell even if the water target is not reached.
		int maxloop = TILEROW * TILECOLUMN * 10;
		while(true) {
			Count++;
			if(Count > maxloop) break;
			index = Globals.gRandomSynced.nextInt(rowcol);
			xy cell = m_Candidates.get(index);
			rx = cell.x;
			ry = cell.y;
			// The cell becomes water and is kept only if CheckValidPool(rx,ry) agrees: it needs at
			// least one on-grid water side, and no all-water 2 by 2 block may include it.
			// Otherwise it goes back to land.
			m_Grid[rx][ry].m_Tile = 0;
			if(CheckValidPool(rx,ry)==1) {
				m_Candidates.remove(index);
				rowcol--;
				StreamCount++;
			}
			else
			{
				m_Grid[rx][ry].m_Tile = 1;
			}
			if(StreamCount > HalfCount) {
				break;
			}
		}

		// Third pass: each land cell not yet in a labelled island starts a walk over its island.
		// No cell carries a clue yet, so GetIslandLength counts the whole island into the start's
		// m_CurrentConnections and flags it in m_Counted. CompleteIslandComplete then marks the
		// island and stores that size on one of its cells.
		for(i=0;i<TILECOLUMN;i++)
			for(int j=0;j<TILEROW;j++)
			
				if(m_Grid[i][j].m_Tile ==1 && m_Grid[i][j].m_IslandComplete==0)				
				{	
					GetIslandLength(m_Grid[i][j]);
					CompleteIslandComplete(m_Grid[i][j].m_CurrentConnections);
				}
		
		// Save the answer, then start the player on an all-land board where only the m_Connections
		// clues remain.
		for(i=0;i<TILECOLUMN;i++)
			for(int j=0;j<TILEROW;j++)
				m_SolvedGrid[i][j].m_Tile = m_Grid[i][j].m_Tile;
		
		for(i=0;i<TILECOLUMN;i++)
			for(int j=0;j<TILEROW;j++)
				m_Grid[i][j].m_Tile = 1;

		// Recompute island states for the fresh board so drawing and m_Solved reflect it.
		CalculateConnections();
	}

	void Solve() 
	{
		// Does nothing once solved; otherwise loads the stored answer and recomputes m_Solved,
		// which Render then uses to ignore presses.
		if(m_Solved == 1) return;
		for(int i=0;i<TILECOLUMN;i++)
			for(int j=0;j<TILEROW;j++)
				m_Grid[i][j].m_Tile = m_SolvedGrid[i][j].m_Tile;
		CalculateConnections();
	}

	int GetStreamCount()
	{
		int Count = 0;
		for(int i=0;i<TILECOLUMN;i++)
			for(int j=0;j<TILEROW;j++)
				if(m_Grid[i][j].m_Tile == 0)
					Count++;
		return Count;
	}

	/**
	 * Walks from the first water cell found in column-major order and returns 1 only if the walk
	 * reached exactly Number cells. With no water at all, no walk happens and the comparison uses
	 * m_VisitCount from the previous walk.
	 */
	int CheckValidStream(int Number)
	{
		int StreamChecked = 0;
		for(int i=0;i<TILECOLUMN;i++)
		{
			for(int j=0;j<TILEROW;j++)
				if(m_Grid[i][j].m_Tile==0)
				{
					TraverseStream(m_Grid[i][j]);
					StreamChecked = 1;
					break;
				}
			if(StreamChecked == 1) break;
		}
		return Number == m_VisitCount ? 1 : 0;
	}

	/**
	 * Returns 0 if any 2 by 2 block is all water (its four m_Tile values sum to 0) and 1
	 * otherwise; the loops stop one short of each edge so every block stays on the grid.
	 */
	int CheckValidPool()
	{
		int col = TILECOLUMN-1;
		int row = TILEROW-1;
		int Count;
		for(int i=0;i<col;i++)
			for(int j=0;j<row;j++)
			{
				Count = 0;
				Count += m_Grid[i][j].m_Tile;
				Count += m_Grid[i][j+1].m_Tile;
				Count += m_Grid[i+1][j+1].m_Tile;
				Count += m_Grid[i+1][j].m_Tile;
				if(Count == 0) return 0;
			}
		return 1;
	}

	/**
	 * Checks only the four 2 by 2 blocks that contain (x,y), given by their top-left corners
	 * (x,y), (x-1,y-1), (x-1,y) and (x,y-1), and returns 0 if any is all water. CheckPool returns
	 * 0 for blocks that would cross the right or bottom edge.
	 */
	int CheckValidPoolOnly(int x, int y)
	{
		int XMinusValid;
		int YMinusValid;
		if(x-1 >= 0) XMinusValid = 1; else XMinusValid = 0;
		if(y-1 >= 0) YMinusValid = 1; else YMinusValid = 0;

		if(CheckPool(x,y)==1) return 0;
		if(XMinusValid==1 && YMinusValid==1 && CheckPool(x-1,y-1)==1) return 0;
		if(XMinusValid==1 && CheckPool(x-1,y)==1) return 0;
		if(YMinusValid==1 && CheckPool(x,y-1)==1) return 0;
		
		return 1;
	}

	/**
	 * Used after turning (x,y) into water. Count collects sides that are land or off the grid, and
	 * all four means the new water cell touches no other water. Example: corner (0,0) with land at
	 * (1,0) and (0,1) has two off-grid sides plus two land sides, so Count is 4 and the result is
	 * 0.
	 */
	int CheckValidPool(int x, int y)
	{
		int Count = 0;
		int XPlusValid;
		int XMinusValid;
		int YPlusValid;
		int YMinusValid;
		if(x+1 < TILECOLUMN) XPlusValid = 1; else XPlusValid = 0;
		if(x-1 >= 0) XMinusValid = 1; else XMinusValid = 0;
		if(y+1 < TILEROW) YPlusValid = 1; else YPlusValid = 0;
		if(y-1 >= 0) YMinusValid = 1; else YMinusValid = 0;

		if(YPlusValid == 1)
		{ 
			if(m_Grid[x][y+1].m_Tile ==1) Count++;
		}
		else Count++;

		if(XPlusValid == 1)
		{
			if(m_Grid[x+1][y].m_Tile ==1) Count++;
		}
		else Count++;

		if(YMinusValid == 1)
		{
			if(m_Grid[x][y-1].m_Tile ==1) Count++;
		}
		else Count++;
		
		if(XMinusValid == 1)
		{
			if(m_Grid[x-1][y].m_Tile ==1) Count++;
		}
		else Count++;

		if(Count == 4) return 0;
		// Then the same four-block pool test as CheckValidPoolOnly.
		if(CheckPool(x,y)==1) return 0;

		if(XMinusValid==1 && YMinusValid==1 && CheckPool(x-1,y-1)==1) return 0;
		if(XMinusValid==1 && CheckPool(x-1,y)==1) return 0;
		if(YMinusValid==1 && CheckPool(x,y-1)==1) return 0;	
		return 1;
	}

	void SetSeed(int seed)
	{
		m_Seed = seed;
	}

	/**
	 * Seeds the shared generator before building, so the same m_Seed, m_Index and Level always
	 * give the same board. A seed of 0 is replaced by 1, so seeds 0 and 1 give the same puzzle.
	 */
	void GeneratePuzzle(int Level)
	{
		m_Level = Level;
		if(m_Seed==0) m_Seed = 1;
		Globals.gRandomSynced.setSeed(m_Seed);
		// Side length is Level+4. With m_Index 0 the level is capped at 3, so at most 7 by 7; with
		// m_Index 1 it is raised by 4, so Level 2 gives 10 by 10. m_Level keeps the level as
		// passed.
		if(m_Index==1) Level += 4;
		if(m_Index==0) if(Level > 3) Level = 3;
		GeneratePuzzle(Level + 4, Level + 4, 0);
	}

	void GeneratePuzzle(int Row, int Column, int MapNumber)
	{
		// Builds fresh node arrays of Column by Row, links neighbours and runs GenerateMap; state
		// held in the old nodes is dropped with them.
		TILEROW = Row;
		TILECOLUMN = Column;
		TILESIZE = (int)(m_Scale * 64);
		int i, j;
		m_Solved = 0;

		m_Grid = new IslandPuzzleNode[TILECOLUMN][TILEROW];
		m_SolvedGrid = new IslandPuzzleNode[TILECOLUMN][TILEROW];
		
		int rowmax = TILEROW-1;
		int columnmax = TILECOLUMN-1;
		
		for(i=0;i<TILECOLUMN;i++)
			for(j=0;j<TILEROW;j++)
			{
				m_Grid[i][j] = new IslandPuzzleNode();
				m_Grid[i][j].m_Tile = 0;
				m_Grid[i][j].m_x = i;
				m_Grid[i][j].m_y = j;
				m_Grid[i][j].m_Counted = 0;
				m_Grid[i][j].m_StreamVisited = 0;
				// m_Tile ends as 1 after the earlier 0; GenerateMap clears it again.
				m_Grid[i][j].m_Tile = 1;
				m_SolvedGrid[i][j] = new IslandPuzzleNode();
				m_SolvedGrid[i][j].m_Tile = 0;
				m_SolvedGrid[i][j].m_x = i;
				m_SolvedGrid[i][j].m_y = j;
				m_SolvedGrid[i][j].m_Counted = 0;
				m_SolvedGrid[i][j].m_StreamVisited = 0;
				m_SolvedGrid[i][j].m_Tile = 1;
			}	
		
		for(i=0;i<TILECOLUMN;i++)
			for(j=0;j<TILEROW;j++)
			{			
				// m_Sides order is 0 (x,y+1), 1 (x+1,y), 2 (x,y-1), 3 (x-1,y), matching the even
				// slots of the neighbour ring; null marks the board edge, which the walks skip.
				if(j+1 > rowmax) m_Grid[i][j].m_Sides[0] = null;
				else m_Grid[i][j].m_Sides[0] = m_Grid[i][j+1];
				
				if(i+1 > columnmax) m_Grid[i][j].m_Sides[1] = null;
				else m_Grid[i][j].m_Sides[1] = m_Grid[i+1][j];
				
				if(j-1 < 0) m_Grid[i][j].m_Sides[2] = null;
				else m_Grid[i][j].m_Sides[2] = m_Grid[i][j-1];
				
				if(i-1 < 0) m_Grid[i][j].m_Sides[3] = null;
				else m_Grid[i][j].m_Sides[3] = m_Grid[i-1][j];
			}

		GenerateMap();
	}

	void InitPuzzle(int Row, int Column)
	{
		// Same construction as GeneratePuzzle(Row, Column, MapNumber) but without GenerateMap, so
		// both boards stay all land and no islands or clues are made.
		TILEROW = Row;
		TILECOLUMN = Column;
		TILESIZE = (int)(m_Scale * 64);
		int i, j;
		m_Solved = 0;

		m_Grid = new IslandPuzzleNode[TILECOLUMN][TILEROW];
		m_SolvedGrid = new IslandPuzzleNode[TILECOLUMN][TILEROW];
		
		int rowmax = TILEROW-1;
		int columnmax = TILECOLUMN-1;
		
		for(i=0;i<TILECOLUMN;i++)
			for(j=0;j<TILEROW;j++)
			{
				m_Grid[i][j] = new IslandPuzzleNode();
				m_Grid[i][j].m_Tile = 0;
				m_Grid[i][j].m_x = i;
				m_Grid[i][j].m_y = j;
				m_Grid[i][j].m_Counted = 0;
				m_Grid[i][j].m_StreamVisited = 0;
				m_Grid[i][j].m_Tile = 1;
				m_SolvedGrid[i][j] = new IslandPuzzleNode();
				m_SolvedGrid[i][j].m_Tile = 0;
				m_SolvedGrid[i][j].m_x = i;
				m_SolvedGrid[i][j].m_y = j;
				m_SolvedGrid[i][j].m_Counted = 0;
				m_SolvedGrid[i][j].m_StreamVisited = 0;
				m_SolvedGrid[i][j].m_Tile = 1;
			}	
		
		for(i=0;i<TILECOLUMN;i++)
			for(j=0;j<TILEROW;j++)
			{			
				if(j+1 > rowmax) m_Grid[i][j].m_Sides[0] = null;
				else m_Grid[i][j].m_Sides[0] = m_Grid[i][j+1];
				
				if(i+1 > columnmax) m_Grid[i][j].m_Sides[1] = null;
				else m_Grid[i][j].m_Sides[1] = m_Grid[i+1][j];
				
				if(j-1 < 0) m_Grid[i][j].m_Sides[2] = null;
				else m_Grid[i][j].m_Sides[2] = m_Grid[i][j-1];
				
				if(i-1 < 0) m_Grid[i][j].m_Sides[3] = null;
				else m_Grid[i][j].m_Sides[3] = m_Grid[i-1][j];
			}

	}

	void PressTile(int x, int y)
	{
		// Clue cells (m_Connections not 0) cannot be toggled; any other cell flips 1 to 0 or 0 to
		// 1.
		if(m_Grid[x][y].m_Connections==0)
		{
			Globals.gSoundManager.playSound(3);
			m_Grid[x][y].m_Tile = (m_Grid[x][y].m_Tile + 1) % 2;
		}
	}

	/**
	 * Used by TraverseStream; GetIslandLength uses its own local stack.
	 */
	Stack<IslandPuzzleNode> m_Stack;
	/**
	 * Cells still open to random picks in GenerateMap.
	 */
	ArrayList<xy> m_Candidates;

	/**
	 * Depth-first walk over side-connected water from Start. All m_StreamVisited flags are cleared
	 * first, and a cell is marked and counted in m_VisitCount when first found, so each water cell
	 * counts once. When the current cell has no new neighbour the walk backs up the stack, and it
	 * ends when the stack empties.
	 */
	void TraverseStream(IslandPuzzleNode Start)
	{
		for(int i=0;i<TILECOLUMN;i++)
			for(int j=0;j<TILEROW;j++)
				m_Grid[i][j].m_StreamVisited = 0;

		m_Stack.clear();
		IslandPuzzleNode CurrentNode = Start;
		CurrentNode.m_StreamVisited = 1;
		m_VisitCount = 1;
		m_Stack.push(CurrentNode);

		while(true)
		{
			IslandPuzzleNode node = FindNextStreamNode(CurrentNode);
			if(node == null)
			{
				m_Stack.pop();
				if(m_Stack.empty()) 
					break;
				else
					CurrentNode = m_Stack.peek();

				continue;
			}
			m_Stack.push(node);
			CurrentNode = node;
		}
	}

	/**
	 * Returns the first unvisited water side neighbour in m_Sides order, marking it and raising
	 * m_VisitCount before returning; null when none is left.
	 */
	IslandPuzzleNode FindNextStreamNode(IslandPuzzleNode node) {
		for(int i=0;i < 4;i++)
		{
			if(node.m_Sides[i] == null) continue;
			IslandPuzzleNode n = node.m_Sides[i];
			if(n == null) continue;
			if(n.m_StreamVisited == 1 || n.m_Tile == 1) continue;
			n.m_StreamVisited = 1;
			m_VisitCount++;
			return n;
		}
		return null;
	}

	/**
	 * Walks the land island of Start and leaves its size in Start.m_CurrentConnections, or 0 if
	 * the walk meets another clue cell. If Start's clue equals the size, every counted cell is
	 * marked complete. Example: clue 3 on a three-cell island ends with count 3 and marks all
	 * three cells, while a four-cell island leaves 4 and marks none. After an early stop only part
	 * of the island has m_Counted set.
	 */
	void GetIslandLength(IslandPuzzleNode Start) {
		int i, j;
		for(i=0;i<TILECOLUMN;i++)
			for(j=0;j<TILEROW;j++)
				m_Grid[i][j].m_Counted = 0;

		Stack<IslandPuzzleNode> stack = new Stack<IslandPuzzleNode>();
		IslandPuzzleNode CurrentNode = Start;
		CurrentNode.m_CurrentConnections = 1;
		CurrentNode.m_Counted = 1;
		stack.push(CurrentNode);
		while(true) {
			IslandPuzzleNode n = FindNextNode(CurrentNode);
			// if node doesn't exist then check if found all connections
			if(n == null) {
				stack.pop();
				if(stack.empty()) {
					if(Start.m_Connections==Start.m_CurrentConnections)
					{
						SetIslandComplete();
					}
					break;
				}
				else
				{
					CurrentNode = stack.peek();
					if(CurrentNode.m_Connections!=0 && CurrentNode != Start)
					{
						Start.m_CurrentConnections = 0;
						break;
					}
				}
				continue;
			}
			// A side neighbour with its own clue means two clues share one island, so the size is
			// reported as 0 and cannot match.
			if(n.m_Connections == 0)
			{
				stack.push(n);
				CurrentNode = n;
				Start.m_CurrentConnections++;
			}
			else
			{
				Start.m_CurrentConnections = 0;
				break;
			}
		}
	}

	/**
	 * Marks every cell flagged by the last GetIslandLength walk.
	 */
	void SetIslandComplete()
	{
		for(int i=0;i<TILECOLUMN;i++)
			for(int j=0;j<TILEROW;j++)
				if(m_Grid[i][j].m_Counted == 1)	m_Grid[i][j].m_IslandComplete = 1;
	}
	/**
	 * Marks the last walked island complete and stores Size as the clue on one of its cells. The
	 * first counted cell is taken, then each later one replaces it with chance 25 in 100, costing
	 * one draw from the seeded sequence per cell after the first. At least one cell must be
	 * counted, or cx stays -1; GetIslandLength always counts its start.
	 */
	void CompleteIslandComplete(int Size) 
	{
		int cx = -1;
		int cy = -1;
		for(int i=0;i<TILECOLUMN;i++)
			for(int j=0;j<TILEROW;j++)
				if(m_Grid[i][j].m_Counted == 1)
				{
					m_Grid[i][j].m_IslandComplete = 1;
					if(cx == -1 || Globals.gRandomSynced.nextInt(100) < 25)
					{
						cx = i;
						cy = j;
					}
				}
		m_Grid[cx][cy].m_Connections = Size;
	}

	/**
	 * Same as FindNextStreamNode but over land, with m_Counted as the visited mark.
	 */
	IslandPuzzleNode FindNextNode(IslandPuzzleNode node) {
		for(int i=0;i < 4;i++)
		{
			if(node.m_Sides[i] == null) continue;
			IslandPuzzleNode n = node.m_Sides[i];
			if(n == null) continue;
			if(n.m_Counted == 1 || n.m_Tile == 0) continue;
			n.m_Counted = 1;
			return n;
		}
		return null;
	}

	/**
	 * Returns 1 if the 2 by 2 block with top-left (x,y) is all water. A block that would cross the
	 * right or bottom edge returns 0 before Count can reach 4.
	 */
	int CheckPool(int x, int y) {
		int Count = 0;
		if(m_Grid[x][y].m_Tile == 0) Count++;
		if(x+1 < TILECOLUMN)
		{
			if(m_Grid[x+1][y].m_Tile == 0) Count++;
			if(y+1 < TILEROW)
			{
				if(m_Grid[x][y+1].m_Tile == 0) Count++;
				if(m_Grid[x+1][y+1].m_Tile == 0) Count++;
				if(Count == 4) return 1;
			}
		}
		return 0;
	}

	/**
	 * Recomputes completion and m_Solved for the live board. m_Solved starts at 1 and is cleared
	 * by any failed rule: a clue whose island size differs, an all-water 2 by 2 block, water in
	 * more than one region, or land outside every complete island. It also refreshes
	 * m_IslandComplete and each clue's m_CurrentConnections, which RenderTile shows.
	 */
	void CalculateConnections() {
		m_Solved = 1;
		int i, j;
		for(i=0;i<TILECOLUMN;i++) 
			for(j=0;j<TILEROW;j++) 
				m_Grid[i][j].m_IslandComplete = 0;

		for(i=0;i<TILECOLUMN;i++) 
			for(j=0;j<TILEROW;j++) 
			{
				if(m_Grid[i][j].m_Connections != 0)
				{
					GetIslandLength(m_Grid[i][j]);
					if(m_Grid[i][j].m_Connections != m_Grid[i][j].m_CurrentConnections)
					{
						m_Solved = 0;
					}
				}
			}

		// On a clue mismatch the method stops here, so the pool and water checks are skipped.
		if(m_Solved == 0) return;

		for(i=0;i<TILECOLUMN;i++) 
		{
			for(j=0;j<TILEROW;j++) 
				if(CheckPool(i,j)==1)
				{
					m_Solved = 0;
					break;
				}
			if(m_Solved == 0) break;
		}

		// Walk from the first water cell; any water left unvisited lies in another region. With no
		// water the walk is skipped and this rule passes.
		int StreamChecked=0;
		for(i=0;i<TILECOLUMN;i++) 
		{
			for(j=0;j<TILEROW;j++) 
				if(m_Grid[i][j].m_Tile==0) 
				{
					TraverseStream(m_Grid[i][j]);								
					StreamChecked = 1;
					break;
				}
			if(StreamChecked == 1) break;
		}

		for(i=0;i<TILECOLUMN;i++) 
			for(j=0;j<TILEROW;j++) 
			{
				if(m_Grid[i][j].m_Tile == 0 && m_Grid[i][j].m_StreamVisited == 0) {
					m_Solved = 0;
				}
			}
		// Land not reached from a matching clue keeps m_IslandComplete 0, so stray land or an
		// island without a clue fails.
		for(i=0;i<TILECOLUMN;i++) 
			for(j=0;j<TILEROW;j++) 
			{
				if(m_Grid[i][j].m_Tile == 1 && m_Grid[i][j].m_IslandComplete == 0)
				{
					m_Solved = 0;
				}
			}
	}

	/**
	 * Caches a sprite index for each cell for the draw pass; it must run after tiles change.
	 */
	void GetRenderTiles()
	{
		for(int i=0;i<TILECOLUMN;i++)
		{
			for(int j=0;j<TILEROW;j++)
			{
				m_Grid[i][j].m_RenderTile = GetRenderTile(i,j);
			}
		}
	}

	/**
	 * Picks a sprite index from the cell's eight neighbours. Values are rewritten so that 1 means
	 * the neighbour has the same type as this cell: a water cell flips the ring, and off-grid
	 * slots end as 0.
	 */
	int GetRenderTile(int x, int y)
	{
		if(y+1 < TILEROW) m_TempTiles[0] = m_Grid[x][y+1].m_Tile; else m_TempTiles[0] = -1;
		if(x+1 < TILECOLUMN && y+1 < TILEROW) m_TempTiles[1] = m_Grid[x+1][y+1].m_Tile; else m_TempTiles[1] = -1;
		if(x+1 < TILECOLUMN) m_TempTiles[2] = m_Grid[x+1][y].m_Tile; else m_TempTiles[2] = -1;
		if(x+1 < TILECOLUMN && y-1 >= 0) m_TempTiles[3] = m_Grid[x+1][y-1].m_Tile; else m_TempTiles[3] = -1;
		if(y-1 >= 0) m_TempTiles[4] = m_Grid[x][y-1].m_Tile; else m_TempTiles[4] = -1;
		if(x-1 >= 0 && y-1 >= 0) m_TempTiles[5] = m_Grid[x-1][y-1].m_Tile; else m_TempTiles[5] = -1;
		if(x-1 >= 0) m_TempTiles[6] = m_Grid[x-1][y].m_Tile; else m_TempTiles[6] = -1;
		if(x-1 >= 0 && y+1 < TILEROW) m_TempTiles[7] = m_Grid[x-1][y+1].m_Tile; else m_TempTiles[7] = -1;

		if(m_Grid[x][y].m_Tile==0)
		{
			for(int i=0;i<8; i++) {
				m_TempTiles[i] = (m_TempTiles[i] + 1) % 2;
			}
		}

		// A corner between two non-matching sides is forced to 0, so a corner counts only when one
		// adjacent side also matches; this also clears an off-grid corner of a land cell.
		if(m_TempTiles[1]!=0 && m_TempTiles[0] == 0 && m_TempTiles[2] == 0) m_TempTiles[1] = 0;
		if(m_TempTiles[3]!=0 && m_TempTiles[2] == 0 && m_TempTiles[4] == 0) m_TempTiles[3] = 0;
		if(m_TempTiles[5]!=0 && m_TempTiles[4] == 0 && m_TempTiles[6] == 0) m_TempTiles[5] = 0;
		if(m_TempTiles[7]!=0 && m_TempTiles[6] == 0 && m_TempTiles[0] == 0) m_TempTiles[7] = 0;

		// Off-grid slots still at -1, which occur only for land cells, become 0, so every slot is
		// now 0 or 1.
		for(int i=0;i<8; i++) 
		{
			if(m_TempTiles[i]==-1) m_TempTiles[i] = 0;
		}

	
		// First pass compares only the four side slots against rows 0 to 15. Those rows cover all
		// 16 side combinations, so this pass always finds a fallback index.
		int FoundTile = -1;
		for(int i=0;i<16;i++)
		{
			int Found = 1;
			for(int j=0;j<8;j+=2)
			{
				if(m_TempTiles[j] != -1 && m_TempTiles[j] != TileRules[i][j])
				{
					Found = 0;
					break;
				}
			}
			if(Found == 1)
			{
				FoundTile = TileRulesIndex[i];
				break;
			}
		}
		
		// Second pass needs all eight slots to match a row from 16 to 100, and the first full
		// match wins. Example: a land cell with land at (x,y+1), (x+1,y+1) and (x+1,y) and water
		// elsewhere gives {1,1,1,0,0,0,0,0}. Pass one matches row 10, pass two matches row 20, so
		// the index is 20.
		for(int i=16;i<101;i++)
		{
			int Found = 1;
			for(int j=0;j<8;j++)
			{
				if(m_TempTiles[j] != -1 && m_TempTiles[j] != TileRules[i][j])
				{
					Found = 0;
					break;
				}
			}
			if(Found == 1)
			{
				FoundTile = TileRulesIndex[i];
				return FoundTile;
			}
		}				
		return FoundTile;
			
	}

	void RenderTile(int x, int y, int GridX, int GridY, int Tile)
	{
		// Draws cell (GridX, GridY) at screen (x,y). Tile selects a 64 pixel cell of the sheet at
		// column Tile%16 and row Tile/16, sampled 62 pixels wide with a 1 pixel inset. Water
		// source rows move by 192 when m_Solved is 1, and land rows move by 192 when the island is
		// complete. A Tile of -1 draws a plain square inset by one pixel.
		int TileSize = TILESIZE;
		int Color = -1;

		switch(m_Grid[GridX][GridY].m_Tile)
		{
		case 0:
			if(Tile!=-1)
				Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x, y, TileSize, TileSize, ((Tile%16) * 64) + 1, (((Tile/16) * 64) + 1) + 384 + 64 + m_Solved * 192, 62.0f, 62.0f, -1);
			else
				Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x+1, y+1, TileSize-2, TileSize-2, 1.0f, 1.0f, 62.0f, 62.0f, 0xff222222);
			break;
		case 1:
			if(Tile!=-1)
				Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x, y, TileSize, TileSize, ((Tile%16) * 64) + 1, (((Tile/16) * 64) + 1) + 64 + m_Grid[GridX][GridY].m_IslandComplete * 192, 62.0f, 62.0f, -1);
			else
				Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x+1, y+1, TileSize-2, TileSize-2, 1.0f, 1.0f, 62.0f, 62.0f, -1);
			break;
		}

		// Clue cells get a badge and their number; the colour changes when the island size
		// matches, and the solved colour overrides it.
		if(m_Grid[GridX][GridY].m_Connections > 0)
		{
			Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x, y, TileSize, TileSize, (m_Grid[GridX][GridY].m_IslandComplete * 64) + 0 + 1, 1.0f, 62.0f, 62.0f, -1);
			Font.Append(m_Grid[GridX][GridY].m_Connections);
			if(m_Grid[GridX][GridY].m_Connections == m_Grid[GridX][GridY].m_CurrentConnections) Color = 0xff88ff88;
			if(m_Solved == 1) Color = 0xffff8888;
			Font.DisplayText(1,TileSize / 2 + x, TileSize / 2 + y + 8, Color,0);
		}		
	}

	int Render(int x, int y)
	{
		// Handles input and draws the board with (x,y) as its bottom-left corner, so row 0 sits
		// Size pixels above y. Returns the board height in pixels.
		int TileSize = TILESIZE;
		int Size = TileSize * TILEROW;
		int Pressed = 0;

		for(int i=0;i<TILECOLUMN;i++)
			for(int j=0;j<TILEROW;j++)
			{
				int rx = x + i*TileSize;
				int ry = y - Size + j*TileSize;
				// Each cell whose rectangle had a touch released this frame is toggled while the
				// board is unsolved; presses on a solved board change nothing.
				if(Globals.gMTouch.FindCurrentReleased(rx,ry,TileSize-1,TileSize-1) != null)
				{
					if(m_Solved==0) PressTile(i,j);
					Pressed = 1;
				}
			}

			// Checks rerun only after a press on an unsolved board, which keeps m_Solved and the
			// island marks current for drawing.
			if(m_Solved == 0 && Pressed == 1)
			{
				CalculateConnections();
			}

			// Sprites are chosen after the presses so this frame shows the new tiles.
			GetRenderTiles();
			
			for(int i=0;i<TILECOLUMN;i++)
				for(int j=0;j<TILEROW;j++)
				{
					int rx = x + i*TileSize;
					int ry = y - Size + j*TileSize;
					RenderTile(rx, ry, i, j, m_Grid[i][j].m_RenderTile);
				}

			return Size;
	}

	/**
	 * Passed as MapNumber by the no-argument GeneratePuzzle.
	 */
	int m_CurrentMap = 0;
	int m_CurrentSize = 0;
	/**
	 * Water cells reached by the last TraverseStream.
	 */
	int m_VisitCount;
	/**
	 * Neighbour ring filled by CheckValidPlacement, in the same slot order as m_TempTiles.
	 */
	int m_ValidTest[] = new int[8];
	/**
	 * Neighbour rings that CheckValidPlacement accepts; only rows 0 to 43 are compared.
	 */
	int m_ValidTestTable[][] = 
		{
		{0, 0, 0, 0, 0, 0, 0, 0, },
		{1, 0, 0, 0, 0, 0, 0, 0, },
		{0, 0, 1, 0, 0, 0, 0, 0, },
		{0, 0, 0, 0, 1, 0, 0, 0, },
		{0, 0, 0, 0, 0, 0, 1, 0, },
		{1, 1, 0, 0, 0, 0, 0, 0, },
		{1, 1, 1, 0, 0, 0, 0, 0, },
		{1, 1, 1, 1, 0, 0, 0, 0, },
		{1, 1, 1, 1, 1, 0, 0, 0, },
		{1, 1, 1, 1, 1, 1, 0, 0, },
		{0, 1, 1, 0, 0, 0, 0, 0, },
		{0, 1, 1, 1, 0, 0, 0, 0, },
		{0, 1, 1, 1, 1, 0, 0, 0, },
		{0, 1, 1, 1, 1, 1, 0, 0, },
		{0, 1, 1, 1, 1, 1, 1, 0, },
		{0, 0, 1, 1, 0, 0, 0, 0, },
		{0, 0, 1, 1, 1, 0, 0, 0, },
		{0, 0, 1, 1, 1, 1, 0, 0, },
		{0, 0, 1, 1, 1, 1, 1, 0, },
		{0, 0, 1, 1, 1, 1, 1, 1, },
		{0, 0, 0, 1, 1, 0, 0, 0, },
		{0, 0, 0, 1, 1, 1, 0, 0, },
		{0, 0, 0, 1, 1, 1, 1, 0, },
		{0, 0, 0, 1, 1, 1, 1, 1, },
		{1, 0, 0, 1, 1, 1, 1, 1, },
		{0, 0, 0, 1, 1, 0, 0, 0, },
		{0, 0, 0, 1, 1, 1, 0, 0, },
		{0, 0, 0, 1, 1, 1, 1, 0, },
		{0, 0, 0, 1, 1, 1, 1, 1, },
		{1, 0, 0, 1, 1, 1, 1, 1, },
		{0, 0, 0, 0, 1, 1, 0, 0, },
		{0, 0, 0, 0, 1, 1, 1, 0, },
		{0, 0, 0, 0, 1, 1, 1, 1, },
		{1, 0, 0, 0, 1, 1, 1, 1, },
		{1, 1, 0, 0, 1, 1, 1, 1, },
		{0, 0, 0, 0, 0, 1, 1, 0, },
		{0, 0, 0, 0, 0, 1, 1, 1, },
		{1, 0, 0, 0, 0, 1, 1, 1, },
		{1, 1, 0, 0, 0, 1, 1, 1, },
		{1, 1, 1, 0, 0, 1, 1, 1, },
		{0, 0, 0, 0, 0, 0, 1, 1, },
		{1, 0, 0, 0, 0, 0, 1, 1, },
		{1, 1, 0, 0, 0, 0, 1, 1, },
		{1, 1, 1, 0, 0, 0, 1, 1, },
		{1, 1, 1, 1, 0, 0, 1, 1, },
	};
	/**
	 * Seed used by GeneratePuzzle(Level); set through SetSeed.
	 */
	int m_Seed;
	/**
	 * Selects how GeneratePuzzle(Level) maps a level to a grid size.
	 */
	int m_Index;
	int m_Level;
	/**
	 * Display scale, kept between 0.5 and 2.0 by ChangeScale.
	 */
	float m_Scale;
	/**
	 * 1 when the board meets every rule; presses and Solve are ignored while it is 1.
	 */
	int m_Solved;
}
