/*
 * Runs a grid puzzle in which cells with two even indices are numbered nodes and all other cells
 * are links the player toggles. A node is satisfied when the number of links touching it equals
 * its number. GeneratePuzzle seeds the shared random generator, presses random links, stores each
 * node's resulting count as its target and the tile layout as the solution, then clears the tiles.
 * Render draws the board in three passes each frame, turns released touches into PressTile calls,
 * and then reruns CalculateConnections and CheckSolved; any change to m_Grid needs those two calls
 * afterwards.
 */
package lantaza.android;

class ConnectionPuzzle {

	/**
	 * Indexed [column][row]. Holds the player's tiles and, for each node, its target
	 * (m_Connections) and the count from the current tiles.
	 */
	ConnectionPuzzleNode[][] m_Grid;
	/**
	 * Generated layout that Solve copies back; its tiles meet every target, because the targets
	 * were counted from them.
	 */
	ConnectionPuzzleNode[][] m_SolvedGrid;
	/**
	 * 1 once every node's count matches its target, else 0. It is also used as a number to offset
	 * sprite source positions.
	 */
	int m_Solved;
	/**
	 * Chooses how GeneratePuzzle(int) turns a level into a board size; the values tested are 0, 1
	 * and 2.
	 */
	int m_Index;
	int m_Level;
	int TILEROW = 5;
	int TILECOLUMN = 5;
	int TILESIZE = 64;
	/**
	 * A seed of 0 is replaced by 1 before Globals.gRandomSynced is seeded.
	 */
	int m_Seed;
	float m_Scale = 1.0f;

	ConnectionPuzzle() {
		
		GeneratePuzzle(7,7);
	}

	/**
	 * Shrinks the scale by the given fraction of itself, so negative values grow it, then clamps
	 * it to 0.5..2.0 and rescales the 64-pixel tile. Example: scale 1.0 with Scale 0.1 gives 0.9
	 * and TILESIZE 57.
	 */
	void ChangeScale(float Scale) {
		if (Scale != 0)
		{
			m_Scale -= (m_Scale * Scale);
			if (m_Scale < 0.5f)
				m_Scale = 0.5f;
			if (m_Scale > 2.0f)
				m_Scale = 2.0f;
		
		    TILESIZE = (int)(64 * m_Scale);
		}
	}

	/**
	 * Board size in pixels; Render returns the same value as GetHeight.
	 */
	int GetWidth() {
		return TILESIZE * TILECOLUMN;
	}

	int GetHeight() {
		return TILESIZE * TILEROW;
	}

	void SetSeed(int seed) {
		m_Seed = seed;
	}
	
	/**
	 * Seeds the generator and maps a level to an odd square board; m_Level keeps the level as it
	 * was passed. Mode 1 adds 4, mode 0 caps the level at 3, and every mode except 2 halves it,
	 * rounding up. Examples: mode 1 with level 1 gives 5, then 3, so 9x9; mode 0 with level 6
	 * gives 3, then 2, so 7x7; mode 2 with level 2 gives 7x7.
	 */
	void GeneratePuzzle(int Level) {
		/* ================================================================
		 * Function: GeneratePuzzle()
		 * Description: Generates a random puzzle
		 */
		m_Level = Level;
		if (m_Seed == 0)
			m_Seed = 1;
		Globals.gRandomSynced.setSeed(m_Seed);
		if (m_Index == 1)
			Level += 4;
		if (m_Index == 0 && Level > 3)
			Level = 3;
		if (m_Index != 2)
			Level = (Level+1)/2; // (game)levels 1 and 2 = player level 1, 3 and 4 = player level 2, etc
		// With an odd size, indices 0 and rowcol-1 are both even, so every edge of the board is
		// lined with nodes.
		int rowcol = Level * 2 + 3; // odd numbers required  3x3, 5x5, etc
		GeneratePuzzle(rowcol,rowcol);
	}
	
	/**
	 * Presses Row*Column random cells, so the tiles that result are a valid solution by
	 * construction. Presses on nodes are ignored, and a repeated press toggles or cycles the tile
	 * again.
	 */
	void GeneratePuzzle(int Row, int Column) {
		
		m_Solved = 0;
        TILEROW = Row;
        TILECOLUMN = Column;
		TILESIZE = (int)(64 * m_Scale);
		
		m_Grid = new ConnectionPuzzleNode[TILECOLUMN][TILEROW];
		m_SolvedGrid = new ConnectionPuzzleNode[TILECOLUMN][TILEROW];

		for (int i = 0; i < TILECOLUMN; i++) {
			for (int j = 0; j < TILEROW; j++) {
				m_Grid[i][j] = new ConnectionPuzzleNode();
				m_Grid[i][j].m_Tile = 0;
				m_Grid[i][j].m_Connections = 0;
				m_SolvedGrid[i][j] = new ConnectionPuzzleNode();
				m_SolvedGrid[i][j].m_Tile = 0;
				m_SolvedGrid[i][j].m_Connections = 0;
			}
		}
		int rowcol = Row * Column;
		for (int i = 0; i < rowcol; i++) {
			 // Each press draws two values from the shared generator, so the number of presses
			 // sets how far the random sequence advances.
			 PressTile(Globals.gRandomSynced.nextInt(Row),Globals.gRandomSynced.nextInt(Column));
		}
		CalculateConnections();
		// Save Solved connections
		for (int i = 0; i < TILECOLUMN; i++) {
			for (int j = 0; j < TILEROW; j++) {
				// The counts produced by the random tiles become the targets. Only nodes can get a
				// non-zero count, because CalculateConnections counts nothing for other cells.
				m_Grid[i][j].m_Connections = m_Grid[i][j].m_CurrentConnections;
				m_SolvedGrid[i][j].m_Connections = m_Grid[i][j].m_CurrentConnections;
				m_SolvedGrid[i][j].m_Tile = m_Grid[i][j].m_Tile;
			}
		}
		// Erase Tiles to make puzzle
		for (int i = 0; i < TILECOLUMN; i++) {
			for (int j = 0; j < TILEROW; j++) {
				// Link cells always have a target of 0, and node cells never hold a tile, so this
				// sets every tile back to 0 and leaves only the targets.
				if (m_Grid[i][j].m_Connections == 0)
					m_Grid[i][j].m_Tile = 0;
			}
		}
		CalculateConnections();
		CheckSolved();
		// If every target is 0, the board already counts as solved, so it is built again. The
		// generator is not reseeded, so the retry continues the same random sequence.
		if (m_Solved == 1)
			GeneratePuzzle(Row,Column);
	}

	/**
	 * Copying the stored tiles back produces a match even when the player was working toward a
	 * different layout with the same counts. Once the board is solved, this does nothing.
	 */
	void Solve() {
		/* ================================================================
		 * Function: Solve()
		 * Description: Restores tiles to solved positions
		 */
		if (m_Solved == 1)
			return;
		for (int i = 0; i < TILECOLUMN; i++) {
			for (int j = 0; j < TILEROW; j++) {
				m_Grid[i][j].m_Tile = m_SolvedGrid[i][j].m_Tile;
				m_Grid[i][j].m_Connections = m_SolvedGrid[i][j].m_Connections;
			}
		}
		CalculateConnections();
		CheckSolved();
	}

	/**
	 * Cycles one cell's tile. With x even and y odd it toggles between 0 and 1; with x odd and y
	 * even it toggles between 0 and 2. With both odd it steps 0, 3, 4, 5 and back to 0, and a node
	 * (both even) is left alone. x and y must lie inside the grid.
	 */
	void PressTile(int x, int y) {
		
		if (x % 2 == 0 && y % 2 == 0)
			return;
		else if (x % 2 == 0) {
			if (m_Grid[x][y].m_Tile == 0)
				m_Grid[x][y].m_Tile = 1;
			else
				m_Grid[x][y].m_Tile = 0;
		} else if (y % 2 == 0) {
			if (m_Grid[x][y].m_Tile == 0)
				m_Grid[x][y].m_Tile = 2;
			else
				m_Grid[x][y].m_Tile = 0;
		} else {
			switch (m_Grid[x][y].m_Tile) {
			case 0:
				m_Grid[x][y].m_Tile = 3; // SOUTHWEST-NORTHEAST
				break;
			case 3:
				m_Grid[x][y].m_Tile = 4; // SOUTHEAST-NORTHWEST
				break;
			case 4:
				m_Grid[x][y].m_Tile = 5; // BOTH
				break;
			case 5:
				m_Grid[x][y].m_Tile = 0; // NONE
				break;
			}
		}
	}

	/**
	 * Recounts the links touching each node. Any non-zero tile among the four straight neighbours
	 * counts. A diagonal neighbour counts only if its line points at the node: 3 or 5 to the
	 * northeast and southwest, 4 or 5 to the southeast and northwest. Counts range from 0 to 8,
	 * and non-node cells get 0.
	 */
	void CalculateConnections() {
		for (int i = 0; i < TILECOLUMN; i++) {
			for (int j = 0; j < TILEROW; j++) {
				m_Grid[i][j].m_CurrentConnections = 0;
				if (i % 2 == 0 && j % 2 == 0) {
					// North
					if (j + 1 < TILEROW && m_Grid[i][j + 1].m_Tile != 0)
						m_Grid[i][j].m_CurrentConnections++;
					// East
					if (i + 1 < TILECOLUMN && m_Grid[i + 1][j].m_Tile != 0)
						m_Grid[i][j].m_CurrentConnections++;
					// South
					if (j - 1 >= 0 && m_Grid[i][j - 1].m_Tile != 0)
						m_Grid[i][j].m_CurrentConnections++;
					// West
					if (i - 1 >= 0 && m_Grid[i - 1][j].m_Tile != 0)
						m_Grid[i][j].m_CurrentConnections++;
					// Northeast
					if (i + 1 < TILECOLUMN && j + 1 < TILEROW
							&& (m_Grid[i + 1][j + 1].m_Tile == 3 || m_Grid[i + 1][j + 1].m_Tile == 5))
						m_Grid[i][j].m_CurrentConnections++;
					// Southeast
					if (i + 1 < TILECOLUMN && j - 1 >= 0
							&& (m_Grid[i + 1][j - 1].m_Tile == 4 || m_Grid[i + 1][j - 1].m_Tile == 5))
						m_Grid[i][j].m_CurrentConnections++;
					// Southwest
					if (i - 1 >= 0 && j - 1 >= 0
							&& (m_Grid[i - 1][j - 1].m_Tile == 3 || m_Grid[i - 1][j - 1].m_Tile == 5))
						m_Grid[i][j].m_CurrentConnections++;
					// Northwest
					if (i - 1 >= 0 && j + 1 < TILEROW
							&& (m_Grid[i - 1][j + 1].m_Tile == 4 || m_Grid[i - 1][j + 1].m_Tile == 5))
						m_Grid[i][j].m_CurrentConnections++;
				}
			}
		}
	}
	
	/**
	 * Only the counts are compared, so any tile layout that gives each node its target is
	 * accepted, not only the stored one.
	 */
	void CheckSolved() {
		
		m_Solved = 1;
		for (int i = 0; i < TILECOLUMN; i++) {
			for (int j = 0; j < TILEROW; j++) {
				if (i % 2 == 0 && j % 2 == 0)
					if (m_Grid[i][j].m_Connections != m_Grid[i][j].m_CurrentConnections)
						m_Solved = 0;
			}
		}
		
	}

	/**
	 * Draws a node's target as a sprite, choosing the source by state: solved, satisfied or not.
	 * For targets 0 to 4 the source x is target*192 + 1, plus 128 when solved or 64 when
	 * satisfied; for example, target 2 gives 385, 449 or 513 on row 705. Targets 5 to 8 use fixed
	 * positions on row 769, and any other value draws nothing.
	 */
	void RenderCenterNumber(int x, int y, int GridX, int GridY, int Tile) {
		int TileSize = TILESIZE;

		if (GridX % 2 == 0 && GridY % 2 == 0) {
			if (m_Solved == 1) {
				switch (m_Grid[GridX][GridY].m_Connections) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x, y,
							TileSize, TileSize,
							(m_Grid[GridX][GridY].m_Connections * 192) + 128
									+ 1, 705, 62, 62, -1);
					break;
				case 5:
					Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x, y,
							TileSize, TileSize, 129, 769, 62, 62, -1);
					break;
				case 6:
					Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x, y,
							TileSize, TileSize, 321, 769, 62, 62, -1);
					break;
				case 7:
					Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x, y,
							TileSize, TileSize, 769, 769, 62, 62, -1);
					break;
				case 8:
					Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x, y,
							TileSize, TileSize, 961, 769, 62, 62, -1);
					break;
				}
			} else {
				if (m_Grid[GridX][GridY].m_CurrentConnections == m_Grid[GridX][GridY].m_Connections) {
					switch (m_Grid[GridX][GridY].m_Connections) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						Globals.gGraphics.DrawSpriteBuffered(
								0,
								3,
								10,
								1,
								0,
								x,
								y,
								TileSize,
								TileSize,
								(m_Grid[GridX][GridY].m_Connections * 192) + 64
										+ 1, 705, 62, 62, -1);
						break;
					case 5:
						Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x,
								y, TileSize, TileSize, 65, 769, 62, 62, -1);
						break;
					case 6:
						Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x,
								y, TileSize, TileSize, 257, 769, 62, 62, -1);
						break;
					case 7:
						Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x,
								y, TileSize, TileSize, 705, 769, 62, 62, -1);
						break;
					case 8:
						Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x,
								y, TileSize, TileSize, 897, 769, 62, 62, -1);
						break;
					}
				} else {
					switch (m_Grid[GridX][GridY].m_Connections) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						Globals.gGraphics.DrawSpriteBuffered(
								0,
								3,
								10,
								1,
								0,
								x,
								y,
								TileSize,
								TileSize,
								(m_Grid[GridX][GridY].m_Connections * 192) + 1,
								705, 62, 62, -1);
						break;
					case 5:
						Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x,
								y, TileSize, TileSize, 1, 769, 62, 62, -1);
						break;
					case 6:
						Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x,
								y, TileSize, TileSize, 193, 769, 62, 62, -1);
						break;
					case 7:
						Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x,
								y, TileSize, TileSize, 641, 769, 62, 62, -1);
						break;
					case 8:
						Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x,
								y, TileSize, TileSize, 833, 769, 62, 62, -1);
						break;
					}
				}
			}
		}

	}

	/**
	 * Draws cell backgrounds. A node gets one sprite when solved or satisfied and another when
	 * not, with its target drawn as text centred in the cell and 8 pixels lower. Link cells all
	 * get the same plain sprite.
	 */
	void RenderCenter(int x, int y, int GridX, int GridY, int Tile) {
		int TileSize = TILESIZE;
		if (GridX % 2 == 0 && GridY % 2 == 0) {
			// Tile
			if (m_Solved == 1) {
				Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x, y, TileSize, TileSize, 449, 769, 62, 62, -1); // Solved
			} else {
				if (m_Grid[GridX][GridY].m_CurrentConnections == m_Grid[GridX][GridY].m_Connections)
					Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x, y, TileSize, TileSize, 449, 769, 62, 62, -1); // Full
				else
					Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x, y, TileSize, TileSize, 385, 769, 62, 62, -1); // Required
			}
			Font.Append(m_Grid[GridX][GridY].m_Connections);
			Font.DisplayText(1, (TileSize / 2) + x, (TileSize / 2) + y + 8, -1,
					0);
		} else {
			Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 1, 0, x, y, TileSize, TileSize, 513, 769, 62, 62, -1); // Normal
		}

	}

	/**
	 * Draws the link in a non-node cell, reaching past the cell so that it meets the nodes at its
	 * ends. Straight links are 2 tiles long starting half a tile up; diagonals are 3 tiles long
	 * starting one tile up. A single strip sprite is used for every shape, with 0, 90, 45 or 135
	 * as the fifth argument, and tile 5 draws both diagonals. m_Solved moves the source x by 32.
	 */
	void RenderTile(int x, int y, int GridX, int GridY, int Tile) {
		int TileSize = TILESIZE;

		if (GridX % 2 == 0 && GridY % 2 == 0) {
			// Render Nothing
		} else {
			switch (Tile) {
			case 1:
				Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 2, 0, x
						+ ((TileSize - 30) / 2), y - (TileSize / 2), 32,
						TileSize * 2, (m_Solved * 32) + 576 + 1, 769, 30, 62,
						-1);
				break;
			case 2:
				Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 2, 90, x
						+ ((TileSize - 30) / 2), y - (TileSize / 2), 32,
						TileSize * 2, (m_Solved * 32) + 576 + 1, 769, 30, 62,
						-1);
				break;
			case 3:
				Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 2, 45, x
						+ ((TileSize - 30) / 2), y - TileSize, 32,
						TileSize * 3, (m_Solved * 32) + 576 + 1, 769, 30, 62,
						-1);
				break;
			case 4:
				Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 2, 135, x
						+ ((TileSize - 30) / 2), y - TileSize, 32,
						TileSize * 3, (m_Solved * 32) + 576 + 1, 769, 30, 62,
						-1);
				break;
			case 5:
				Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 2, 45, x
						+ ((TileSize - 30) / 2), y - TileSize, 32,
						TileSize * 3, (m_Solved * 32) + 576 + 1, 769, 30, 62,
						-1);
				Globals.gGraphics.DrawSpriteBuffered(0, 3, 10, 2, 135, x
						+ ((TileSize - 30) / 2), y - TileSize, 32,
						TileSize * 3, (m_Solved * 32) + 576 + 1, 769, 30, 62,
						-1);
				break;
			}
		}
	}

	/**
	 * Places row j at y - Size + j*TileSize, so the board's last row ends at y, and returns the
	 * board height. Numbers are drawn last so they appear over the links.
	 */
	int Render(int x, int y) {

		int TileSize = TILESIZE;

		int Size = (TileSize * TILEROW);

		// Tiles
		for (int i = 0; i < TILECOLUMN; i++) {
			for (int j = 0; j < TILEROW; j++) {
				int rx = x + (i * TileSize);
				int ry = y - Size + (j * TileSize);
				RenderCenter(rx, ry, i, j, m_Grid[i][j].m_Tile);
			}
		}
		// Touch handler
		int Pressed = 0;
		for (int i = 0; i < TILECOLUMN; i++) {
			for (int j = 0; j < TILEROW; j++) {
				int rx = x + (i * TileSize);
				int ry = y - Size + (j * TileSize);
				RenderTile(rx, ry, i, j, m_Grid[i][j].m_Tile);
				// Touch Handler
				if (Globals.gMTouch.FindCurrentReleased(rx, ry, TileSize-1, TileSize-1) != null) {
					// Touch It
					if (m_Solved == 0) {
						// Only link cells play the sound, because PressTile ignores nodes.
						if (i % 2 != 0 || j % 2 != 0)
							Globals.gSoundManager.playSound(2);
						PressTile(i, j);
					}
					Pressed = 1;
				}
			}
		}
		// Recounts once after all of this frame's presses. It is skipped once the board is solved,
		// which freezes it.
		if (m_Solved == 0 && Pressed == 1) {
			CalculateConnections();
			CheckSolved();
		}
		// Numbers
		for (int i = 0; i < TILECOLUMN; i++) {
			for (int j = 0; j < TILEROW; j++) {
				int rx = x + (i * TileSize);
				int ry = y - Size + (j * TileSize);
				RenderCenterNumber(rx, ry, i, j, m_Grid[i][j].m_Tile);
			}
		}

		return Size;
	}
}
