/*
 * Runs a lights-out style switch puzzle on a grid of 0/1 tiles. Pressing a tile flips it and its
 * four orthogonal neighbours, and the puzzle is solved when every tile is 1. GeneratePuzzle fills
 * the grid with 1s and scrambles it with random presses. Render then applies released touches as
 * presses and draws the tiles on each call. Grid and tile sizes are static fields, so every
 * instance shares them, and GeneratePuzzle, GetWidth and GetHeight rewrite them.
 */
package lantaza.android;

class SwitchPuzzle
{
	static int	TILEROW = 4, TILECOLUMN = 4, TILESIZE = 64;
	
	int		m_Size, m_Solved;
	/**
	 * Indexed [column][row], matching the x, y order of PressTile.
	 */
	int		m_Grid[][];

	SwitchPuzzle()
	{
		GeneratePuzzle(5,5);
	}
	
	int GetWidth()
	{
		// The tile size fits the columns into the screen width less 16 and is clamped to 48..64: a
		// 480-wide screen with 4 columns gives 464 / 4 = 116, which is clamped to 64, for a width
		// of 256.
		TILESIZE = (Globals.gFullScreenWidth - 16) / TILECOLUMN;
		if (TILESIZE > 64) TILESIZE = 64;
		if (TILESIZE < 48) TILESIZE = 48;
		return TILESIZE * TILECOLUMN;
	}
	
	int GetHeight()
	{
		TILESIZE = (Globals.gFullScreenWidth - 16) / TILECOLUMN;
		if (TILESIZE > 64) TILESIZE = 64;
		if (TILESIZE < 48) TILESIZE = 48;
		return TILESIZE * TILEROW;
	}
	
	/**
	 * Levels 0 and 1 give 3x3 and 4x4 grids; any other level, negative included, gives 5x5.
	 */
	void GeneratePuzzle(int Level)
	{
		switch (Level)
		{
		case 0: GeneratePuzzle(3, 3);
				break;

		case 1: GeneratePuzzle(4, 4);
				break;

		default:
			GeneratePuzzle(5, 5);
			break;
		}
	}
	
	void GeneratePuzzle(int Row, int Column)
	{
		int	i, j;

		m_Solved = 0;
		m_Size = Row;
		TILEROW = Row;
		TILECOLUMN = Column;
		m_Grid = new int[TILECOLUMN][TILEROW];
		
		for (i = 0; i < TILECOLUMN; i++)
			for (j = 0; j < TILEROW; j++)
				m_Grid[i][j] = 1;

		// Scramble from the solved state so the puzzle stays solvable
		for (i = 0; i < Row * Column; i++)
		{
			// Row * Column random presses; a tile pressed twice undoes itself.
			PressTile(Globals.gRandomSynced.nextInt(Row), Globals.gRandomSynced.nextInt(Column));
		}
	}
	
	void CheckSolved()
	{
		int	i, j;

		m_Solved = 1;
		
		for (i = 0; i < TILECOLUMN; i++)
			for (j = 0; j < TILEROW; j++)
				if (m_Grid[i][j] == 0)
				{
					m_Solved = 0;
					return;
				}
	}
	
									 
	/**
	 * Status 0 and 1 pick different atlas tiles, and once the puzzle is solved every tile uses a
	 * third one; each is inset by 1 pixel per side, which leaves a 2-pixel gap.
	 */
	void RenderTile(int x, int y, int Status)
	{
		int	TileSize = TILESIZE;
		
		switch (Status)
		{
		case 0:
			if (m_Solved == 1) 
				Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x + 1, y + 1, TileSize - 2, TileSize - 2, 128.f + 1, 768.f + 1, 62.f, 62.f, -1);
			else
				Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x + 1, y + 1, TileSize - 2, TileSize - 2, 1.f, 768.f + 1, 62.f, 62.f, -1);
			break;

		case 1:
			if (m_Solved == 1) 
				Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x + 1, y + 1, TileSize - 2, TileSize - 2, 128.f + 1, 768.f + 1, 62.f, 62.f, -1);
			else
				Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x + 1, y + 1, TileSize - 2, TileSize - 2, 64.f + 1, 768.f + 1, 62.f, 62.f, -1);
			break;
		}
	}
	/**
	 * Flips each value by (v + 1) % 2, so pressing the same tile twice restores the grid; edge
	 * tiles skip neighbours outside the grid.
	 */
	void PressTile(int x, int y)
	{
		m_Grid[x][y] = (m_Grid[x][y] + 1) % 2;
		
		if (x - 1 >= 0) m_Grid[x - 1][y] = (m_Grid[x - 1][y] + 1) % 2;
		
		if (x + 1 < TILECOLUMN) m_Grid[x + 1][y] = (m_Grid[x + 1][y] + 1) % 2;
		
		if (y - 1 >= 0) m_Grid[x][y - 1] = (m_Grid[x][y - 1] + 1) % 2;
		
		if (y + 1 < TILEROW) m_Grid[x][y + 1] = (m_Grid[x][y + 1] + 1) % 2;
	}
	
	/**
	 * y is the bottom edge: the grid is drawn upward from y - Size, and Size is returned as the
	 * height used. CheckSolved runs before the touches are applied, so a winning press is detected
	 * on the next call, and once the puzzle is solved further touches are ignored.
	 */
	int Render(int x, int y)
	{
		int	i, j, TileSize = TILESIZE, Size;

		if (m_Solved == 0) CheckSolved();

		Size = TileSize * TILEROW;
		for (i = 0; i < TILECOLUMN; i++)
			for (j = 0; j < TILEROW; j++)
			{
				int rx = x + i * TileSize;
				int ry = y - Size + j * TileSize;
				if (Globals.gMTouch.FindCurrentReleased(rx, ry, TileSize, TileSize) != null)
				{
					if (m_Solved == 0)	PressTile(i, j);
				}
			}
		
		for (i = 0; i < TILECOLUMN; i++)
			for (j = 0; j < TILEROW; j++)
			{
				int rx = x + i * TileSize;
				int ry = y - Size + j * TileSize;
				
				RenderTile(rx, ry, m_Grid[i][j]);
			}
			
		return	Size; 
	}
}
