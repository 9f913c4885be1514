/*
 * Builds, tracks and draws a Light Up grid puzzle, a square board of empty cells, blocks that may
 * carry a clue count, and bulbs the player places. GeneratePuzzle sizes and allocates two parallel
 * node grids. GenerateMap then places random blocks, puts bulbs into unlit cells between the
 * blocks of each column, derives clues from the bulbs next to each block, saves that layout in
 * m_SolvedGrid and removes the bulbs from the playing grid. Each frame Render draws every tile,
 * toggles bulbs under released touches through PressTile, and then calls LightTiles, which
 * rebuilds lighting, clue counts and m_Solved from scratch. Both grids are indexed [column][row],
 * and every loop bounds them by TILECOLUMN and TILEROW, so those fields must match the arrays made
 * by the last GeneratePuzzle(Row, Column, CurrentMap) call.
 */
package lantaza.android;

class LightUpPuzzle
{
    /**
     * Playing grid; in m_Tile the code treats 0 as empty, 1 as a block and 2 as a bulb.
     */
    LightUpPuzzleNode[][] m_Grid;
    /**
     * Only m_Tile is copied here by GenerateMap, so this grid keeps the generated bulbs while its
     * other node fields stay at their initial values.
     */
    LightUpPuzzleNode[][] m_SolvedGrid;

    int TILEROW = 5;
    int TILECOLUMN = 5;
    /**
     * The starting 60 is overwritten by (int)(m_Scale * 64) in GeneratePuzzle, so after
     * construction the size is 64.
     */
    int TILESIZE = 60;
    /**
     * A seed of 0 is replaced by 1 in GeneratePuzzle(int) before reseeding.
     */
    int m_Seed;
    int m_Level;
    int m_CurrentMap = 0;
    /**
     * GeneratePuzzle() maps 0 to a 7x7 board and 1 to 10x10; any other value also gives 7x7.
     */
    int m_CurrentSize = 0;
    /**
     * Selects how GeneratePuzzle(int) turns a level into a board size.
     */
    int m_Index;
    /**
     * Kept within 0.5 to 2.0 by ChangeScale.
     */
    float m_Scale = 1.0f;
    /**
     * Set to 1 by LightTiles when the board is complete; while 1, taps are ignored and RenderTile
     * uses the solved sprites.
     */
    int m_Solved = 0;

    static char m_Map7x7[][] =
    {
        {
        },
        {
          9,3,9,5,9,9,9,
          9,9,9,9,9,9,2,
          9,9,9,9,9,9,9,
          1,9,9,9,9,9,5,
          9,9,9,9,9,9,9,
          5,9,9,9,9,9,9,
          9,9,9,5,9,0,9,
        },
        {
          9,0,9,9,9,9,9,
          9,9,9,9,9,9,2,
          9,9,9,5,9,9,9,
          9,9,4,9,2,9,9,
          9,9,9,2,9,9,9,
          0,9,9,9,9,9,9,
          9,9,9,9,9,0,9,
        }
    };
    static char m_Map10x10[][] =
    {
        {
          5,9,9,1,9,9,9,9,9,2,
          9,9,9,2,9,9,9,0,9,9,
          9,3,9,9,5,9,9,9,9,9,
          9,9,9,9,9,9,9,9,5,5,
          9,9,9,9,9,9,9,2,9,9,
          9,9,5,9,9,9,9,9,9,9,
          0,1,9,9,9,9,9,9,9,9,
          9,9,9,9,9,5,9,9,3,9,
          9,9,1,9,9,9,0,9,9,9,
          5,9,9,9,9,9,1,9,9,5,
        },
        {
          9,9,9,1,9,9,9,9,9,9,
          9,9,9,9,9,3,9,1,9,9,
          9,5,0,9,1,9,9,1,9,9,
          9,9,9,9,9,9,9,9,9,5,
          9,0,9,9,9,9,9,0,9,9,
          9,9,1,9,9,9,9,9,5,9,
          2,9,9,9,9,9,9,9,9,9,
          9,9,5,9,9,1,9,5,0,9,
          9,9,5,9,5,9,9,9,9,9,
          9,9,9,9,9,9,2,9,9,9,
        },
        {
          9,9,9,9,1,9,9,0,5,9,
          2,9,9,9,1,9,9,9,9,9,
          5,9,5,9,9,9,9,5,9,9,
          9,9,9,9,9,9,9,9,9,9,
          9,9,9,9,9,9,9,9,2,5,
          1,1,9,9,9,9,9,9,9,9,
          9,9,9,9,9,9,9,9,9,9,
          9,9,5,9,9,9,9,5,9,0,
          9,9,9,9,9,5,9,9,9,0,
          9,1,0,9,9,1,9,9,9,9,
        }
    };

    LightUpPuzzle()
    {
        // m_CurrentMap is still 0 here, and the shared generator is not reseeded, so the first
        // board is 7x7.
        GeneratePuzzle(7,7,m_CurrentMap);
    }

    /**
     * Shrinks the scale by the fraction Scale, and a negative Scale grows it; from 1.0 with Scale
     * 0.1 the scale becomes 0.9 and TILESIZE becomes (int)(0.9 * 64) = 57.
     */
    void ChangeScale(float Scale)
    {
        if(Scale == 0)
            return;
        m_Scale -= m_Scale*Scale;
        if(m_Scale < 0.5f)
            m_Scale = 0.5f;
        if(m_Scale > 2.0f)
            m_Scale = 2.0f;

        // The clamps keep the tile size between 32 and 128 pixels.
        TILESIZE = (int)(m_Scale * 64);
    }

    int GetWidth()
    {
        return (TILESIZE*TILECOLUMN);
    }

    int GetHeight()
    {
        return (TILESIZE*TILEROW);
    }

    /**
     * Rebuilds a board whose size comes from m_CurrentSize, reusing the stored map index.
     */
    void GeneratePuzzle()
    {
        int Size = 7;
        switch(m_CurrentSize)
        {
        case 0: Size = 7; break;
        case 1: Size = 10; break;
        }
        GeneratePuzzle(Size,Size,m_CurrentMap);
    }

    void SetSeed(int seed)
    {
        m_Seed = seed;
    }

    /**
     * Turns a level into a square board size. With m_Index 0 the level is capped at 3 before
     * adding 4, so level 5 gives 7x7. With m_Index 1 it gains 8, so level 2 gives 10x10. Other
     * indices add 4. m_Level keeps the uncapped request.
     */
    void GeneratePuzzle(int Level)
    {
        m_Level = Level;

        if(m_Seed == 0)
        {
            m_Seed = 1;
        }

        // Reseeding here means the draws GenerateMap makes begin from m_Seed.
        Globals.gRandomSynced.setSeed(m_Seed);

        if(m_Index == 1)
            Level += 4;

        if(m_Index == 0 && Level > 3)
            Level = 3;

        Level += 4;

        GeneratePuzzle(Level,Level,0);
    }

    void GenerateMap()
    {
        int r;
        int y;
        int SolvedTries = 3;
        // Upper bound (exclusive) on blocks drawn per column; for 7 columns it is 4, so each
        // column draws 0 to 3.
        int HalfLight = TILECOLUMN/2+1;

        int t = 0;
        // Redraws every column until the total of draws reaches 3, so a board with fewer block
        // draws is rejected.
        while(t < SolvedTries)
        {
            // t counts draws, not distinct blocks; a repeated row is skipped, so fewer blocks than
            // t can exist.
            t = 0;
            for(int i = 0; i < TILECOLUMN; i++)
            {
                for(int j = 0; j < TILEROW; j++)
                {
                    m_Grid[i][j].m_Tile = 0;
                }
                r = Globals.gRandomSynced.nextInt(HalfLight);
                t += r;
                for(int j = 0; j < r; j++)
                {
                    int ry = Globals.gRandomSynced.nextInt(TILEROW);
                    if(m_Grid[i][ry].m_Tile != 1)
                    {
                        m_Grid[i][ry].m_Tile = 1;
                        // A placeholder; the clue pass further down overwrites LightAmount for
                        // every block.
                        m_Grid[i][ry].m_LightAmount = -1;
                    }
                }
            }
        }

        // For each column, walks the rows and puts at most one bulb in each stretch that ends at a
        // block, then one in the stretch after the last block. Each ApplyLight also lights across
        // rows, so later columns avoid cells already lit.
        for(int i = 0; i < TILECOLUMN; i++)
        {
            // Start row of the current stretch. It is set to the block's own row, not the row
            // after it, so later stretches include that block cell, which the empty test skips.
            int LastBlock = 0;
            for(int j = 0; j < TILEROW; j++)
            {
                // A block at row 0 is skipped because no stretch lies above it.
                if(m_Grid[i][j].m_Tile == 1 && LastBlock != j)
                {
                    // Half the time the bulb goes directly above the block if that cell is empty
                    // and unlit.
                    if(Globals.gRandomSynced.nextInt(100) < 50 && m_Grid[i][j-1].m_Tile == 0 &&
                        m_Grid[i][j-1].m_Lit == 0)
                    {
                        m_Grid[i][j-1].m_Tile = 2;

                        ApplyLight(i,j-1);

                        LastBlock = j;
                        continue;
                    }

                    // Scans the stretch cyclically from a random offset: with LastBlock 0, a block
                    // at row 3 and r = 1, rows 1, 2, 0 are tried in that order.
                    int Amt = j - LastBlock;
                    r = Globals.gRandomSynced.nextInt(Amt);
                    for(int k = 0; k < Amt; k++)
                    {
                        y = LastBlock + ((k+r) % Amt);
                        if(m_Grid[i][y].m_Tile == 0 && m_Grid[i][y].m_Lit == 0)
                        {
                            m_Grid[i][y].m_Tile = 2;

                            ApplyLight(i,y);

                            // If no cell in the stretch qualifies, LastBlock is left unchanged,
                            // and the next stretch reaches back to it.
                            LastBlock = j;
                            break;
                        }
                    }
                }
            }
            // Stretch below the last recorded block down to the bottom edge.
            int Amt = TILEROW - LastBlock;
            if(Amt > 0)
            {
                r = Globals.gRandomSynced.nextInt(Amt);
                for(int k = 0; k < Amt; k++)
                {
                    y = LastBlock + ((k+r) % Amt);
                    if(m_Grid[i][y].m_Tile == 0 && m_Grid[i][y].m_Lit == 0)
                    {
                        m_Grid[i][y].m_Tile = 2;

                        ApplyLight(i,y);
                        break;
                    }
                }
            }
        }
        // Each block's clue is the number of bulbs orthogonally next to it, with bounds checks at
        // the edges.
        for(int i = 0; i < TILECOLUMN; i++)
        {
            for(int j = 0; j < TILEROW; j++)
            {
                if(m_Grid[i][j].m_Tile == 1)
                {
                    m_Grid[i][j].m_LightAmount = 0;
                    if(j+1 < TILEROW && m_Grid[i][j+1].m_Tile == 2)
                        m_Grid[i][j].m_LightAmount++;
                    if(i+1 < TILECOLUMN && m_Grid[i+1][j].m_Tile == 2)
                        m_Grid[i][j].m_LightAmount++;
                    if((j-1) >= 0 && m_Grid[i][j-1].m_Tile == 2)
                        m_Grid[i][j].m_LightAmount++;
                    if((i-1) >= 0 && m_Grid[i-1][j].m_Tile == 2)
                        m_Grid[i][j].m_LightAmount++;
                    // A clue below 3 is hidden (-1) a quarter of the time; clues of 3 or 4 are
                    // always shown.
                    if(Globals.gRandomSynced.nextInt(100) < 25 && m_Grid[i][j].m_LightAmount < 3)
                        m_Grid[i][j].m_LightAmount = -1;
                }
            }
        }

        // Saves the layout with bulbs as the answer before the bulbs are cleared from the playing
        // grid.
        for(int i = 0; i < TILECOLUMN; i++)
        {
            for(int j = 0; j < TILEROW; j++)
            {
                m_SolvedGrid[i][j].m_Tile = m_Grid[i][j].m_Tile;
            }
        }
        for(int i = 0; i < TILECOLUMN; i++)
        {
            for(int j = 0; j < TILEROW; j++)
            {
                if(m_Grid[i][j].m_Tile == 2)
                    m_Grid[i][j].m_Tile = 0;
            }
        }

        // Clears the lit flags ApplyLight set during generation and computes clue counts and
        // m_Solved for the empty board.
        LightTiles();
    }

    /**
     * Replaces the player's tiles with the stored answer and relights; it does nothing once the
     * board is already solved.
     */
    void Solve()
    {
        if(m_Solved == 1)
            return;

        for(int i = 0; i < TILECOLUMN; i++)
        {
            for(int j = 0; j < TILEROW; j++)
            {
                m_Grid[i][j].m_Tile = m_SolvedGrid[i][j].m_Tile;
            }
        }

        LightTiles();
    }

    void GeneratePuzzle(int Row, int Column, int CurrentMap)
    {
        TILEROW = Row;
        TILECOLUMN = Column;

        TILESIZE = (int)(m_Scale * 64);

        // Fresh nodes on every call, so no lit, invalid or clue state carries over from the
        // previous board.
        m_Grid = new LightUpPuzzleNode[Column][Row];
        m_SolvedGrid = new LightUpPuzzleNode[Column][Row];

        m_Solved = 0;
        m_CurrentMap = CurrentMap;
        for(int i = 0; i < Column; i++)
        {
            for(int j = 0; j < Row; j++)
            {
                m_Grid[i][j] = new LightUpPuzzleNode();
                m_Grid[i][j].m_Tile = 0;
                m_Grid[i][j].m_Lit = 0;
                m_Grid[i][j].m_x = i;
                m_Grid[i][j].m_y = j;
                m_Grid[i][j].m_LightAmount = 0;
                m_Grid[i][j].m_CurrentLightAmount = 0;

                m_SolvedGrid[i][j] = new LightUpPuzzleNode();
                m_SolvedGrid[i][j].m_Tile = 0;
                m_SolvedGrid[i][j].m_Lit = 0;
                m_SolvedGrid[i][j].m_x = i;
                m_SolvedGrid[i][j].m_y = j;
                m_SolvedGrid[i][j].m_LightAmount = 0;
                m_SolvedGrid[i][j].m_CurrentLightAmount = 0;
            }
        }

        GenerateMap();
    }

    /**
     * Toggles a bulb on an empty cell or removes one; blocks are ignored. Lighting is not
     * refreshed here; Render calls LightTiles afterwards.
     */
    void PressTile(int x, int y)
    {
        if(m_Grid[x][y].m_Tile == 0)
        {
            m_Grid[x][y].m_Tile = 2;
            Globals.gSoundManager.playSound(4);
        }
        else if(m_Grid[x][y].m_Tile == 2)
        {
            Globals.gSoundManager.playSound(4);
            m_Grid[x][y].m_Tile = 0;
        }
    }

    /**
     * Draws one node at pixel (x, y), picking a 62x62 source cell by tile type and state.
     */
    void RenderTile(int x, int y, LightUpPuzzleNode node)
    {
        int Color = 0xFFFFFFFF;
        switch(node.m_Tile)
        {
        case 0:
            // The solved look overrides the lit or unlit look for empty cells.
            if(m_Solved == 1)
                Globals.gGraphics.DrawSpriteBuffered(0,3,10,1,0,x,y,TILESIZE,TILESIZE,577,1,62,62,Color);
            else
                if(node.m_Lit == 1)
                    Globals.gGraphics.DrawSpriteBuffered(0,3,10,1,0,x,y,TILESIZE,TILESIZE,193,1,62,62,Color);
                else
                    Globals.gGraphics.DrawSpriteBuffered(0,3,10,1,0,x,y,TILESIZE,TILESIZE,129,1,62,62,Color);
            break;
        case 1:
            // A hidden clue (-1) shows the block sprite with no number.
            if(node.m_LightAmount >= 0)
            {
                Font.Append(node.m_LightAmount);
                if(m_Solved == 1)
                {
                    Globals.gGraphics.DrawSpriteBuffered(0,3,10,1,0,x,y,TILESIZE,
                            TILESIZE,769,1,62,62,Color);
                    Font.DisplayText(1,TILESIZE/2 + x,TILESIZE/2 + y + 8,0xFFFF8888,0);
                }
                else
                {
                    // The clue is drawn with a different sprite and text color once its adjacent
                    // bulb count matches.
                    if(node.m_CurrentLightAmount == node.m_LightAmount)
                    {
                        Globals.gGraphics.DrawSpriteBuffered(0,3,10,1,0,x,y,TILESIZE,
                                TILESIZE,449,1,62,62,Color);

                        Font.DisplayText(1,TILESIZE/2 + x,TILESIZE/2 + y + 8,0xFF88FF88,0);
                    }
                    else
                    {
                        Globals.gGraphics.DrawSpriteBuffered(0,3,10,1,0,x,y,TILESIZE,
                                TILESIZE,385,1,62,62,Color);
                        Font.DisplayText(1,TILESIZE/2 + x,TILESIZE/2 + y + 8,-1,0);
                    }
                }
            }
            else
            {
                if(m_Solved == 1)
                    Globals.gGraphics.DrawSpriteBuffered(0,3,10,1,0,x,y,TILESIZE,
                                                         TILESIZE,705,1,62,62,Color);
                else
                    Globals.gGraphics.DrawSpriteBuffered(0,3,10,1,0,x,y,TILESIZE,
                                                         TILESIZE,513,1,62,62,Color);
            }
            break;
        case 2:
            // A clashing bulb is checked before m_Solved, so it keeps its invalid sprite in either
            // state.
            if(node.m_LightInvalid == 1)
            {
                Globals.gGraphics.DrawSpriteBuffered(0,3,10,1,0,x,y,TILESIZE,TILESIZE,321,1,62,62,Color);
            }
            else
            {
                if(m_Solved == 1)
                    Globals.gGraphics.DrawSpriteBuffered(0,3,10,1,0,x,y,TILESIZE,TILESIZE,641,1,62,62,Color);
                else
                    Globals.gGraphics.DrawSpriteBuffered(0,3,10,1,0,x,y,TILESIZE,TILESIZE,257,1,62,62,Color);
            }
            break;
        }
    }

    /**
     * Lights the bulb's cell and casts rays in four directions until a block or the edge. A ray
     * passes through other bulbs but flags both the reached bulb and this one invalid.
     */
    void ApplyLight(int x, int y)
    {
        LightUpPuzzleNode n = m_Grid[x][y];
        n.m_Lit = 1;
        for(int i = y + 1; i < TILEROW; i++)
        {
            if(m_Grid[x][i].m_Tile == 1)
                break;
            if(m_Grid[x][i].m_Tile == 2)
            {
                m_Grid[x][i].m_LightInvalid = 1;
                m_Grid[x][y].m_LightInvalid = 1;
            }
            m_Grid[x][i].m_Lit = 1;
        }
        for(int i = y - 1; i >= 0; i--)
        {
            if(m_Grid[x][i].m_Tile == 1)
                break;
            if(m_Grid[x][i].m_Tile == 2)
            {
                m_Grid[x][i].m_LightInvalid = 1;
                m_Grid[x][y].m_LightInvalid = 1;
            }
            m_Grid[x][i].m_Lit = 1;
        }
        for(int i = x + 1; i < TILECOLUMN; i++)
        {
            if(m_Grid[i][y].m_Tile == 1)
                break;

            if(m_Grid[i][y].m_Tile == 2)
            {
                m_Grid[i][y].m_LightInvalid = 1;
                m_Grid[x][y].m_LightInvalid = 1;
            }
            m_Grid[i][y].m_Lit = 1;
        }
        for(int i = x - 1; i >= 0; i--)
        {
            if(m_Grid[i][y].m_Tile == 1)
                break;

            if(m_Grid[i][y].m_Tile == 2)
            {
                m_Grid[i][y].m_LightInvalid = 1;
                m_Grid[x][y].m_LightInvalid = 1;
            }
            m_Grid[i][y].m_Lit = 1;
        }
    }

    /**
     * Recomputes all derived state from m_Tile alone: clears flags, relights from every bulb,
     * counts bulbs next to each block and evaluates the win.
     */
    void LightTiles()
    {
        for(int i = 0; i < TILECOLUMN; i++)
            for(int j = 0; j < TILEROW; j++)
            {
                // Without this reset, lighting from removed bulbs and stale clashes would persist.
                m_Grid[i][j].m_Lit = 0;
                m_Grid[i][j].m_LightInvalid = 0;
            }
        for(int i = 0; i < TILECOLUMN; i++)
        {
            for(int j = 0; j < TILEROW; j++)
            {
                if(m_Grid[i][j].m_Tile == 2)
                {
                    ApplyLight(i,j);
                }
            }
        }

        for(int i = 0; i < TILECOLUMN; i++)
        {
            for(int j = 0; j < TILEROW; j++)
            {
                if(m_Grid[i][j].m_Tile == 1)
                {
                    int Count = 0;
                    if(j+1 < TILEROW && m_Grid[i][j+1].m_Tile == 2)
                        Count++;
                    if(i+1 < TILECOLUMN && m_Grid[i+1][j].m_Tile == 2)
                        Count++;
                    if((j-1) >= 0 && m_Grid[i][j-1].m_Tile == 2)
                        Count++;
                    if((i-1) >= 0 && m_Grid[i-1][j].m_Tile == 2)
                        Count++;

                    m_Grid[i][j].m_CurrentLightAmount = Count;
                }
            }
        }

        // Check for win
        m_Solved = 1;
        // A break only leaves the inner loop, but m_Solved is never set back to 1, so one unlit
        // non-block cell is enough to fail.
        for(int i = 0; i < TILECOLUMN; i++)
        {
            for(int j = 0; j < TILEROW; j++)
            {
                if(m_Grid[i][j].m_Tile != 1)
                {
                    if(m_Grid[i][j].m_Lit == 0)
                    {
                        m_Solved = 0;
                        break;
                    }
                }
            }
        }

        // Hidden clues (-1) accept any number of neighbouring bulbs.
        for(int i = 0; i < TILECOLUMN; i++)
        {
            for(int j = 0; j < TILEROW; j++)
            {
                if(m_Grid[i][j].m_Tile == 1)
                {
                    if(m_Grid[i][j].m_LightAmount != -1 &&
                       m_Grid[i][j].m_CurrentLightAmount != m_Grid[i][j].m_LightAmount)
                    {
                        m_Solved = 0;
                        break;
                    }
                }
            }
        }

        // Any pair of bulbs that see each other fails the board.
        for(int i = 0; i < TILECOLUMN; i++)
        {
            for(int j = 0; j < TILEROW; j++)
            {
                if(m_Grid[i][j].m_LightInvalid == 1)
                {
                    m_Solved = 0;
                    break;
                }
            }
        }
    }

    /**
     * Draws the board with y as its bottom edge and returns its pixel height. A tap toggles a tile
     * only while unsolved.
     */
    int Render(int x, int y)
    {
        int TileSize = TILESIZE;
        int Size = TILEROW*TileSize;
        boolean Pressed = false;
        for(int i = 0; i < TILECOLUMN; i++)
        {
            for(int j = 0; j < TILEROW; j++)
            {
                int rx = i*TileSize + x;
                // Rows are drawn upward from y: row 0 starts at y - Size.
                int ry = j*TileSize + y - Size ;
                
                RenderTile(rx,ry,m_Grid[i][j]);
                // The tile is drawn before its tap is handled, so a toggle shows on the next
                // frame.
                if(Globals.gMTouch.FindCurrentReleased(rx,ry,TileSize-1,TileSize-1) != null)
                {
                    if(m_Solved == 0)
                        PressTile(i,j);
                    Pressed = true;
                }
            }
        }
        // Lighting is rebuilt once per frame after all taps, and only when something was pressed
        // on an unsolved board.
        if(m_Solved == 0 && Pressed == true)
            LightTiles();
        return Size;
    }
}
