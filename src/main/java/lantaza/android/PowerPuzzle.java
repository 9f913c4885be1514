/*
 * Builds and runs a rotate-the-tiles puzzle on a grid of PowerPuzzleNode cells. GeneratePuzzle
 * turns each maze cell from Globals.gMaze into a tile shape, stores it unscrambled in m_SolvedGrid
 * and randomly rotated in m_Grid, and leaves the start and end tiles fixed. Render draws the grid
 * each frame, spins tiles toward their target angle and gives a tapped tile a quarter turn. Once
 * no tile is still turning, CheckPowered floods power from m_Start through matching open sides,
 * and CheckSolved marks the puzzle solved when every cell is powered. Both grids are indexed
 * [column][row], and all randomness comes from Globals.gRandomSynced.
 */
package lantaza.android;

import java.util.Stack;

class PowerPuzzle
{
	/**
	 * The grid the player turns, indexed [x][y] with x below TILECOLUMN and y below TILEROW.
	 */
	PowerPuzzleNode[][] m_Grid;
	/**
	 * The same shapes before scrambling; Solve and SolveNow copy from it.
	 */
	PowerPuzzleNode[][] m_SolvedGrid;
	PowerPuzzleNode m_Start;
	PowerPuzzleNode m_End;
	/**
	 * Level as passed in, before the m_Index adjustment.
	 */
	int m_Level;
    int m_Seed;
    int m_Index;
    /**
     * 1 when every cell of m_Grid is powered; it blocks taps in Render and makes Solve return at
     * once.
     */
    int m_Solved;
    
    /**
     * FindNextNode fills m_Open and keeps reading it while FindOpen checks each neighbour.
     * FindOpen therefore needs its own array, m_NeighbourOpen; sharing one would overwrite the
     * current tile's open sides.
     */
    int[] m_Open;
    int[] m_NeighbourOpen;
    /**
     * Grid size in cells; each GeneratePuzzle(Row, Column) call replaces it.
     */
    int TILEROW = 10;
    int TILECOLUMN = 7;
    /**
     * Render sets this while any tile angle differs from its target, and clears it on the first
     * frame with no turning, which triggers the power recheck.
     */
    int m_Turning;
    float m_Scale;
    final static float TILEMULT = 2.0f;
    /**
     * Pixel size of one tile: 64 at scale 1.
     */
    int TILESIZE = (int)(32.0f*TILEMULT);
    
    PowerPuzzle()
    {
    	m_Open = new int[4];
    	m_NeighbourOpen = new int[4];
    	m_Turning = 0;
    	m_Scale = 1.0f;
    	GeneratePuzzle(10, 7);
    }
    
    void ChangeScale(float Scale)
    {
    	if (Scale != 0)
    	{
    		// Shrinks the scale by the given fraction (a negative value grows it), clamped to
    		// 0.5..2; e.g. 1.0 with Scale 0.1 gives 0.9 and TILESIZE (int)57.6 = 57.
    		m_Scale -= m_Scale*Scale;
    		if (m_Scale < 0.5f){m_Scale = 0.5f;}
    		if (m_Scale > 2.0f){m_Scale = 2.0f;}
    		TILESIZE = (int)(32.0f*TILEMULT*m_Scale);
    	}
    }
    
    void SetScale(float Scale)
    {
    	if (Scale != 0)
    	{
    		m_Scale = Scale;
    		TILESIZE = (int)(32.0f*TILEMULT*m_Scale);
    	}
    }
    
    float GetScale()
    {
    	// Derived from the truncated TILESIZE rather than m_Scale, so after the example above it
    	// returns 57/64 = 0.890625.
    	return TILESIZE/(32.0f*TILEMULT);
    }
    
    int GetWidth(){return TILESIZE*TILECOLUMN;}
    int GetHeight(){return TILESIZE*TILEROW;}
	
	void SetSeed(int seed){m_Seed = seed;}
    
	void GeneratePuzzle(int Level)
    {		
		m_Level = Level;
    	// Seed 0 becomes 1; reseeding here makes this puzzle's random draws repeat for the same
    	// m_Seed.
    	if (m_Seed == 0){m_Seed = 1;}
    	Globals.gRandomSynced.setSeed(m_Seed);
    	// The grid side is Level+3: with m_Index 1, Level 3 becomes 7 and gives a 10x10 grid; with
    	// m_Index 0, Level 8 is capped to 5 and gives 8x8.
    	if (m_Index == 1){Level += 4;}
    	if (m_Index == 0 && Level > 5){Level = 5;}
    	
    	GeneratePuzzle(Level+3, Level+3);
    }
    
    void Solve()
    {
    	if (m_Solved == 1){return;}
    	for (int i = 0; i < TILECOLUMN; i++)
    	{
    		for (int j = 0; j < TILEROW; j++)
    		{
    			// Only the target angle is copied, so Render animates each tile into place; tiles
    			// still turning don't conduct, and Render rechecks power once the turning ends.
    			m_Grid[i][j].m_Tile = m_SolvedGrid[i][j].m_Tile;
    			m_Grid[i][j].m_DestAngle = m_SolvedGrid[i][j].m_Angle;
    		}
    	}
    	CheckPowered();
    	CheckSolved();
    }
    
    void SolveNow()
    {
    	for (int i = 0; i < TILECOLUMN; i++)
    	{
    		for (int j = 0; j < TILEROW; j++)
    		{
    			m_Grid[i][j].m_Tile = m_SolvedGrid[i][j].m_Tile;
    			m_Grid[i][j].m_DestAngle = m_SolvedGrid[i][j].m_Angle;
    			// Unlike Solve, the current angle jumps too, so the powered state computed below
    			// is final at once.
    			m_Grid[i][j].m_Angle = m_SolvedGrid[i][j].m_Angle;
    		}
    	}
    	CheckPowered();
    	CheckSolved();
    }
    
	
	void GeneratePuzzle(int Row, int Column)
	{		
		TILEROW = Row;
		TILECOLUMN = Column;
		m_Grid = new PowerPuzzleNode[TILECOLUMN][TILEROW];
		m_SolvedGrid = new PowerPuzzleNode[TILECOLUMN][TILEROW];
		// Every node gets coordinates equal to its indices, which FindNextNode relies on to locate
		// neighbours.
		for (int i = 0; i < TILECOLUMN; i++)
		{
			for (int j = 0; j < TILEROW; j++)
			{
				m_Grid[i][j] = new PowerPuzzleNode();
				m_Grid[i][j].m_x = i;
				m_Grid[i][j].m_y = j;
				m_SolvedGrid[i][j] = new PowerPuzzleNode();
				m_SolvedGrid[i][j].m_x = i;
				m_SolvedGrid[i][j].m_y = j;
			}
		}
		m_Solved = 0;
		Globals.gMaze.GenerateMaze(Row, Column);
		// Chooses which pair of opposite edges holds start and end: 0 puts start on the last row
		// and end on row 0; 1 is mapped to 3, which puts start in column 0 and end in the last
		// column.
		int TileSide = Globals.gRandomSynced.nextInt(2);
		if (TileSide == 1){TileSide = 3;}
		
		switch (TileSide)
		{
		case 0:
		{
			int xPos = Globals.gRandomSynced.nextInt(TILECOLUMN);
			if (xPos > 6){xPos = Globals.gRandomSynced.nextInt(6);}
			m_Start = m_Grid[xPos][TILEROW-1];
			xPos = Globals.gRandomSynced.nextInt(TILECOLUMN);
			m_End = m_Grid[xPos][0];
			break;
		}
		case 1:
		{
			int yPos = Globals.gRandomSynced.nextInt(TILEROW);
			m_Start = m_Grid[TILECOLUMN-1][yPos];
			yPos = Globals.gRandomSynced.nextInt(TILECOLUMN);
			m_End = m_Grid[0][yPos];
			break;
		}
		case 2:
		{
			int xPos = Globals.gRandomSynced.nextInt(TILECOLUMN);
			m_End = m_Grid[xPos][TILEROW-1];
			xPos = Globals.gRandomSynced.nextInt(TILECOLUMN);
			m_Start = m_Grid[xPos][0];
			break;
		}
		case 3:
		{
			int yPos = Globals.gRandomSynced.nextInt(TILEROW);
			if (yPos < TILEROW-6 && yPos >=0){yPos = TILEROW-1-Globals.gRandomSynced.nextInt(6);}
			m_Start = m_Grid[0][yPos];
			yPos = Globals.gRandomSynced.nextInt(TILEROW);
			m_End = m_Grid[TILECOLUMN-1][yPos];
			break;
		}
		}
		int Tile = 0;
		for (int i = 0; i < TILECOLUMN; i++)
		{
			for (int j = 0; j < TILEROW; j++)
			{
				// m_Walls entries of 0 are open sides, numbered as in FindOpen: 0 toward y+1, 1
				// toward x+1, 2 toward y-1, 3 toward x-1. WallCount counts the open sides.
				MazeNode n = Globals.gMaze.m_MazeNodes[i][j];
				int WallCount = 0;
				for (int k = 0; k < 4; k++)
				{
					if (n.m_Walls[k] == 0){WallCount++;}
				}
				if (WallCount == 4)
				{
					Tile = 0;
				}
				if (WallCount == 3)
				{
					// With three open sides the tile is picked by its one closed side; e.g. closed
					// side 0 gives tile 9, which is open on 1, 2 and 3.
					if (n.m_Walls[0] != 0){Tile = 9;}
					else if (n.m_Walls[1] != 0){Tile = 10;}
					else if (n.m_Walls[2] != 0){Tile = 7;}
					else if (n.m_Walls[3] != 0){Tile = 8;}
				}
				if (WallCount == 2)
				{
					// With two open sides, opposite pairs give straights 1 and 2, and adjacent
					// pairs give corners 3 to 6.
					if (n.m_Walls[0] == 0 && n.m_Walls[2] == 0){Tile = 1;}
					else if (n.m_Walls[1] == 0 && n.m_Walls[3] == 0){Tile = 2;}
					else if (n.m_Walls[0] == 0 && n.m_Walls[1] == 0){Tile = 3;}
					else if (n.m_Walls[1] == 0 && n.m_Walls[2] == 0){Tile = 4;}
					else if (n.m_Walls[2] == 0 && n.m_Walls[3] == 0){Tile = 5;}
					else if (n.m_Walls[3] == 0 && n.m_Walls[0] == 0){Tile = 6;}
				}
				if (WallCount == 1)
				{
					// A single opening is drawn as the straight piece running through it.
					if (n.m_Walls[0] != 0 && n.m_Walls[2] != 0){Tile = 2;}
					else {Tile = 1;}
				}
				
				// Random background index 0..15, used by RenderTile.
				m_Grid[i][j].m_Background = Globals.gRandomSynced.nextInt(16);
				m_SolvedGrid[i][j].m_Tile = Tile;
				// Each tile id has a fixed target angle, and ids in one family (1-2, 3-6, 7-10)
				// differ by 90 degrees.
				switch (m_SolvedGrid[i][j].m_Tile)
				{
				case 0: break;
				case 1: m_SolvedGrid[i][j].m_DestAngle = 0; break;
				case 2: m_SolvedGrid[i][j].m_DestAngle = 90; break;
				case 3: m_SolvedGrid[i][j].m_DestAngle = 0; break;
				case 4: m_SolvedGrid[i][j].m_DestAngle = 90; break;
				case 5: m_SolvedGrid[i][j].m_DestAngle = 180; break;
				case 6: m_SolvedGrid[i][j].m_DestAngle = 270; break;
				case 7: m_SolvedGrid[i][j].m_DestAngle = 0; break;
				case 8: m_SolvedGrid[i][j].m_DestAngle = 90; break;
				case 9: m_SolvedGrid[i][j].m_DestAngle = 180; break;
				case 10: m_SolvedGrid[i][j].m_DestAngle = 270; break;
				}
				m_SolvedGrid[i][j].m_Angle = m_SolvedGrid[i][j].m_DestAngle;
				
				// Scramble every tile except the start and end by picking a random rotation of the same shape
				if (m_Grid[i][j] != m_Start && m_Grid[i][j] != m_End)
				{
					switch (Tile)
					{
					// Each draw covers its family's id range: 1..2 for straights, 3..6 for corners
					// and 7..10 for three-way pieces; tile 0 falls through unchanged.
					case 1: Tile = 1+Globals.gRandomSynced.nextInt(2); break;
					case 2: Tile = 1+Globals.gRandomSynced.nextInt(2); break;
					case 3: Tile = 3+Globals.gRandomSynced.nextInt(4); break;
					case 4: Tile = 3+Globals.gRandomSynced.nextInt(4); break;
					case 5: Tile = 3+Globals.gRandomSynced.nextInt(4); break;
					case 6: Tile = 3+Globals.gRandomSynced.nextInt(4); break;
					case 7: Tile = 7+Globals.gRandomSynced.nextInt(4); break;
					case 8: Tile = 7+Globals.gRandomSynced.nextInt(4); break;
					case 9: Tile = 7+Globals.gRandomSynced.nextInt(4); break;
					case 10: Tile = 7+Globals.gRandomSynced.nextInt(4); break;
					}
				}
				m_Grid[i][j].m_Tile = Tile;
				switch (m_Grid[i][j].m_Tile)
				{
				case 0: break;
				case 1: m_Grid[i][j].m_DestAngle = 0; break;
				case 2: m_Grid[i][j].m_DestAngle = 90; break;
				case 3: m_Grid[i][j].m_DestAngle = 0; break;
				case 4: m_Grid[i][j].m_DestAngle = 90; break;
				case 5: m_Grid[i][j].m_DestAngle = 180; break;
				case 6: m_Grid[i][j].m_DestAngle = 270; break;
				case 7: m_Grid[i][j].m_DestAngle = 0; break;
				case 8: m_Grid[i][j].m_DestAngle = 90; break;
				case 9: m_Grid[i][j].m_DestAngle = 180; break;
				case 10: m_Grid[i][j].m_DestAngle = 270; break;
				}
				// Starting at rest means Render shows no turning animation for the initial layout.
				m_Grid[i][j].m_Angle = m_Grid[i][j].m_DestAngle;
			}
		}
		CheckPowered();
		CheckSolved();
		// Regenerate if the scrambled puzzle happens to be solved already
		if (m_Solved == 1){GeneratePuzzle(Row, Column);}
	}
	
	void CheckSolved()
	{
		// Assumes the puzzle is solved, then stops at the first unpowered cell.
		m_Solved = 1;
		for (int i = 0; i < TILECOLUMN; i++)
		{
			for (int j = 0; j < TILEROW; j++)
			{
				if (m_Grid[i][j].m_Power == 0)
				{
					m_Solved = 0;
					return;
				}
			}
		}
	}
	
	void CheckPowered()
	{
		for (int i = 0; i < TILECOLUMN; i++)
		{
			for (int j = 0; j < TILEROW; j++)
			{
				// All power is cleared first so that tiles cut off by the last rotation lose it.
				m_Grid[i][j].m_Power = 0;
			}
		}
		
		Stack<PowerPuzzleNode> Stack = new Stack<PowerPuzzleNode>();
		PowerPuzzleNode NextNode;
		PowerPuzzleNode CurrentNode = m_Start;
		// The start is powered whatever its angle. The walk is a depth-first search with an
		// explicit stack: FindNextNode marks and returns one new connected neighbour, or null, in
		// which case the search backs up to the previous node; the loop ends when the start itself
		// is popped.
		CurrentNode.m_Power = 1;
		Stack.push(CurrentNode);
		while (true)
		{
			NextNode = FindNextNode(CurrentNode);
			if (NextNode == null)
			{
				Stack.pop();
				if (Stack.empty()){return;}
				CurrentNode = Stack.peek();
			}
			else
			{
				Stack.push(NextNode);
				CurrentNode = NextNode;
			}
		}
	}
	
	/**
	 * Returns 1 when the tile id has an open edge on Side, using the same table as FindNextNode;
	 * e.g. tile 5 is open on 2 and 3, so FindOpen(5, 3) is 1.
	 */
	int FindOpen(int Tile, int Side)
	{
		m_NeighbourOpen[0] = 0;
		m_NeighbourOpen[1] = 0;
		m_NeighbourOpen[2] = 0;
		m_NeighbourOpen[3] = 0;
		switch (Tile)
		{
		case 0: m_NeighbourOpen[0] = 1; m_NeighbourOpen[1] = 1; m_NeighbourOpen[2] = 1; m_NeighbourOpen[3] = 1; break;
		case 1: m_NeighbourOpen[0] = 1; m_NeighbourOpen[2] = 1; break;
		case 2: m_NeighbourOpen[1] = 1; m_NeighbourOpen[3] = 1; break;
		case 3: m_NeighbourOpen[0] = 1; m_NeighbourOpen[1] = 1; break;
		case 4: m_NeighbourOpen[1] = 1; m_NeighbourOpen[2] = 1; break;
		case 5: m_NeighbourOpen[2] = 1; m_NeighbourOpen[3] = 1; break;
		case 6: m_NeighbourOpen[0] = 1; m_NeighbourOpen[3] = 1; break;
		case 7: m_NeighbourOpen[0] = 1; m_NeighbourOpen[1] = 1; m_NeighbourOpen[3] = 1; break;
		case 8: m_NeighbourOpen[0] = 1; m_NeighbourOpen[1] = 1; m_NeighbourOpen[2] = 1; break;
		case 9: m_NeighbourOpen[1] = 1; m_NeighbourOpen[2] = 1; m_NeighbourOpen[3] = 1; break;
		case 10: m_NeighbourOpen[0] = 1; m_NeighbourOpen[2] = 1; m_NeighbourOpen[3] = 1; break;
		}
		if (m_NeighbourOpen[Side] == 1){return 1;}
		return 0;
	}
	
	/**
	 * Checks sides 0..3 in order and returns the first unpowered neighbour that both tiles open
	 * toward and whose angle has reached its target, marking it powered before returning. The
	 * node's own angle is not checked.
	 */
	PowerPuzzleNode FindNextNode(PowerPuzzleNode node)
	{
		m_Open[0] = 0;
		m_Open[1] = 0;
		m_Open[2] = 0;
		m_Open[3] = 0;
		switch (node.m_Tile)
		{
		case 0: m_Open[0] = 1; m_Open[1] = 1; m_Open[2] = 1; m_Open[3] = 1; break;
		case 1: m_Open[0] = 1; m_Open[2] = 1; break;
		case 2: m_Open[1] = 1; m_Open[3] = 1; break;
		case 3: m_Open[0] = 1; m_Open[1] = 1; break;
		case 4: m_Open[1] = 1; m_Open[2] = 1; break;
		case 5: m_Open[2] = 1; m_Open[3] = 1; break;
		case 6: m_Open[0] = 1; m_Open[3] = 1; break;
		case 7: m_Open[0] = 1; m_Open[1] = 1; m_Open[3] = 1; break;
		case 8: m_Open[0] = 1; m_Open[1] = 1; m_Open[2] = 1; break;
		case 9: m_Open[1] = 1; m_Open[2] = 1; m_Open[3] = 1; break;
		case 10: m_Open[0] = 1; m_Open[2] = 1; m_Open[3] = 1; break;
		}
		PowerPuzzleNode n;
		for (int i = 0; i < 4; i++)
		{
			switch (i)
			{
			case 0:
				if (m_Open[0] == 1 && node.m_y+1 < TILEROW)
				{
					n = m_Grid[node.m_x][node.m_y+1];
					if (n.m_Power == 0)
					{
						// The neighbour at y+1 must be open on side 2, the side facing back at
						// node; the other cases pair 1 with 3, 2 with 0 and 3 with 1 the same way.
						if (FindOpen(n.m_Tile, 2) == 1)
						{
							// A tile that is still animating does not conduct.
							if (n.m_Angle == n.m_DestAngle)
							{
								n.m_Power = 1;
								return n;
							}
						}
					}
				}
				break;
			case 1:
				if (m_Open[1] == 1 && node.m_x+1 < TILECOLUMN)
				{
					n = m_Grid[node.m_x+1][node.m_y];
					if (n.m_Power == 0)
					{
						if (FindOpen(n.m_Tile, 3) == 1)
						{
							if (n.m_Angle == n.m_DestAngle)
							{
								n.m_Power = 1;
								return n;
							}
						}
					}
				}
				break;
			case 2:
				if (m_Open[2] == 1 && node.m_y-1 >= 0)
				{
					n = m_Grid[node.m_x][node.m_y-1];
					if (n.m_Power == 0)
					{
						if (FindOpen(n.m_Tile, 0) == 1)
						{
							if (n.m_Angle == n.m_DestAngle)
							{
								n.m_Power = 1;
								return n;
							}
						}
					}
				}
				break;
			case 3:
				if (m_Open[3] == 1 && node.m_x-1 >= 0)
				{
					n = m_Grid[node.m_x-1][node.m_y];
					if (n.m_Power == 0)
					{
						if (FindOpen(n.m_Tile, 1) == 1)
						{
							if (n.m_Angle == n.m_DestAngle)
							{
								n.m_Power = 1;
								return n;
							}
						}
					}
				}
				break;
			}
		}
		
		return null;
	}
	
	void RenderTile(int x, int y, int Type, int Angle, int Powered, int Background)
	{
		// Background%8 picks the column and Background/8 the row of 64-pixel source cells, and a
		// powered cell reads 512 pixels further right; e.g. Background 11 powered gives source
		// 705, 897.
		Globals.gGraphics.DrawSpriteBuffered(0, 3,10,1, 0, x, y, TILESIZE,TILESIZE,
				Background%8*64+Powered*512+1, (Background/8)*64+960-128+1, 62, 62, -1);
		int Color = -1;
		// Each family shares one sprite rotated by Angle; unsolved sprites sit at 0, 64, 128 or
		// 192 plus 256 when powered, while solved ones use a separate column whatever the power.
		switch (Type)
		{
		case 0:
			if (m_Solved == 1){Globals.gGraphics.DrawSpriteBuffered(0, 3,10,1, 0, x, y, TILESIZE,TILESIZE, 769, 961, 62, 62, Color);}
			else {Globals.gGraphics.DrawSpriteBuffered(0, 3,10,1, 0, x, y, TILESIZE,TILESIZE, Powered*256+0+1, 961, 62, 62, Color);}
			break;
		case 1:
		case 2:
			if (m_Solved == 1){Globals.gGraphics.DrawSpriteBuffered(0, 3,10,1, Angle, x, y, TILESIZE,TILESIZE, 833, 961, 62, 62, Color);}
			else {Globals.gGraphics.DrawSpriteBuffered(0, 3,10,1, Angle, x, y, TILESIZE,TILESIZE, Powered*256+64+1, 961, 62, 62, Color);}
			break;
		case 3:
		case 4:
		case 5:
		case 6:
			if (m_Solved == 1){Globals.gGraphics.DrawSpriteBuffered(0, 3,10,1, Angle, x, y, TILESIZE,TILESIZE, 897, 961, 62, 62, Color);}
			else {Globals.gGraphics.DrawSpriteBuffered(0, 3,10,1, Angle, x, y, TILESIZE,TILESIZE, Powered*256+128+1, 961, 62, 62, Color);}
			break;
		case 7:
		case 8:
		case 9:
		case 10:
			if (m_Solved == 1){Globals.gGraphics.DrawSpriteBuffered(0, 3,10,1, Angle, x, y, TILESIZE,TILESIZE, 961, 961, 62, 62, Color);}
			else {Globals.gGraphics.DrawSpriteBuffered(0, 3,10,1, Angle, x, y, TILESIZE,TILESIZE, Powered*256+192+1, 961, 62, 62, Color);}
			break;
		}
	}
	
	// Returns the height of the puzzle in pixels
	int Render(int x, int y)
	{
		int RenderX, RenderY;
		int Size = TILESIZE*TILEROW;
		int Turning = 0;
		
		for (int i = 0; i < TILEROW; i++)
		{
			for (int j = 0; j < TILECOLUMN; j++)
			{
				RenderX = x + j*TILESIZE;
				// y is the bottom edge: row 0 is drawn Size pixels above it and the last row ends
				// at y.
				RenderY = i*TILESIZE+(y-Size);
				RenderTile(RenderX, RenderY, m_Grid[j][i].m_Tile, m_Grid[j][i].m_Angle, m_Grid[j][i].m_Power, m_Grid[j][i].m_Background);

				if (m_Grid[j][i] == m_Start){Globals.gGraphics.DrawSpriteBuffered(0, 3,10,1, 0, RenderX, RenderY, TILESIZE,TILESIZE, 513, 961, 62, 62, -1);}
				// The end marker source shifts 64 pixels right when the end is powered.
				if (m_Grid[j][i] == m_End){Globals.gGraphics.DrawSpriteBuffered(0, 3,10,1, 0, RenderX, RenderY, TILESIZE,TILESIZE, 576+m_Grid[j][i].m_Power*64+1, 961, 62, 62, -1);}
				
				if (m_Grid[j][i].m_Angle != m_Grid[j][i].m_DestAngle)
				{
					// Advances 18 degrees per frame, so a quarter turn takes five frames; the
					// modulo wraps 342+18 to 0 so the angle can meet a target of 0.
					m_Grid[j][i].m_Angle = (m_Grid[j][i].m_Angle+18) % 360;
					m_Turning = 1;
					Turning = 1;
				}
				
				// Taps are ignored once the puzzle is solved and on the start and end tiles, which
				// stay fixed.
				if (Globals.gMTouch.FindCurrentReleased(RenderX, RenderY, TILESIZE-1, TILESIZE-1) != null && m_Solved != 1)
				{
					if (m_Grid[j][i] != m_Start && m_Grid[j][i] != m_End)
					{
						Globals.gSound.PlaySound(0);
						Globals.gSoundManager.playSound(1);
						switch (m_Grid[j][i].m_Tile)
						{
						case 0: break;
						// Straights alternate id but keep adding 90 to the target, so they keep
						// spinning the same way; other families step to the next id and its fixed
						// angle, e.g. 6 to 3 sets target 0 and the turn passes 288..342 on the
						// way.
						case 1: m_Grid[j][i].m_Tile = 2; m_Grid[j][i].m_DestAngle = (m_Grid[j][i].m_DestAngle+90) % 360; break;
						case 2: m_Grid[j][i].m_Tile = 1; m_Grid[j][i].m_DestAngle = (m_Grid[j][i].m_DestAngle+90) % 360; break;
						case 3: m_Grid[j][i].m_Tile = 4; m_Grid[j][i].m_DestAngle = 90; break;
						case 4: m_Grid[j][i].m_Tile = 5; m_Grid[j][i].m_DestAngle = 180; break;
						case 5: m_Grid[j][i].m_Tile = 6; m_Grid[j][i].m_DestAngle = 270; break;
						case 6: m_Grid[j][i].m_Tile = 3; m_Grid[j][i].m_DestAngle = 0; break;
						case 7: m_Grid[j][i].m_Tile = 8; m_Grid[j][i].m_DestAngle = 90; break;
						case 8: m_Grid[j][i].m_Tile = 9; m_Grid[j][i].m_DestAngle = 180; break;
						case 9: m_Grid[j][i].m_Tile = 10; m_Grid[j][i].m_DestAngle = 270; break;
						case 10: m_Grid[j][i].m_Tile = 7; m_Grid[j][i].m_DestAngle = 0; break;
						}
					}
				}
			}
		}
		
		// Power is recomputed only on the first frame after all tiles stop, since FindNextNode
		// rejects tiles in mid-turn.
		if (Turning == 0 && m_Turning == 1)
		{
			m_Turning = 0;
			CheckPowered();
			CheckSolved();
		}
		
		return TILESIZE*TILEROW;
	}
}
