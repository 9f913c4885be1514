/*
 * Builds a random maze on a grid of MazeNode cells and draws its walls as sprites. GenerateMaze
 * sets every wall to closed (1) or border (2), then runs an iterative depth-first walk from cell
 * 0,0; FindNextNode picks a random unvisited neighbour and opens the wall on both sides, and the
 * stack backtracks on dead ends. Render walks the grid column by column, and RenderTile draws a
 * strip for each side whose wall is not 0.
 */
package lantaza.android;

import java.util.Stack;

class Maze
{
/**
 * Indexed as [column][row], which equals [m_x][m_y] of each node.
 */
MazeNode[][]	m_MazeNodes;
int				TILEROW = 10;
int				TILECOLUMN = 7;

Maze()
{
	GenerateMaze( 10, 7 );
}

// Depth-first backtracking maze generation over a TILECOLUMN x TILEROW grid
void GenerateMaze( int Row, int Column )
{
	TILEROW = Row;
	TILECOLUMN = Column;
	
	m_MazeNodes = new MazeNode[TILECOLUMN][TILEROW];
		
	for( int i = 0; i < TILECOLUMN; ++i )
	for( int j = 0; j < TILEROW; ++j )
	{
		m_MazeNodes[i][j] = new MazeNode();
		m_MazeNodes[i][j].m_x = i;
		m_MazeNodes[i][j].m_y = j;
		if ( i == 0 ) 
		{
			m_MazeNodes[i][j].m_Walls[3] = 2;
		}
		if ( i == TILECOLUMN - 1 )
		{
			m_MazeNodes[i][j].m_Walls[1] = 2;			
		}
		if ( j == 0 ) 
		{
			m_MazeNodes[i][j].m_Walls[2] = 2;			
		}
		if ( j == TILEROW - 1 )
		{
			m_MazeNodes[i][j].m_Walls[0] = 2;
		}
	}	

	// Resets every cell to unvisited with all four walls closed and marks the outer edges as 2, so
	// FindNextNode never steps off the grid.
	for( int i = 0; i < TILECOLUMN; ++i )
	for( int j = 0; j < TILEROW; ++j )
	{
		m_MazeNodes[i][j].m_Visited = 0;
		m_MazeNodes[i][j].m_Walls[0] = 1;
		m_MazeNodes[i][j].m_Walls[1] = 1;
		m_MazeNodes[i][j].m_Walls[2] = 1;
		m_MazeNodes[i][j].m_Walls[3] = 1;
		
		if ( i == 0 ) 
		{
			m_MazeNodes[i][j].m_Walls[3] = 2;
		}
		if ( i == TILECOLUMN - 1 )
		{
			m_MazeNodes[i][j].m_Walls[1] = 2;			
		}
		if ( j == 0 ) 
		{
			m_MazeNodes[i][j].m_Walls[2] = 2;			
		}
		if ( j == TILEROW - 1 )
		{
			m_MazeNodes[i][j].m_Walls[0] = 2;
		}		
	}	
	
	// Stack holds the current path; the loop ends once backtracking empties it, by which point the
	// walk has reached every connected cell.
	Stack<MazeNode> stack = new Stack<MazeNode>();

	MazeNode CurrentNode = m_MazeNodes[0][0];
	CurrentNode.m_Visited = 1;
	stack.push( CurrentNode );
	
	while( true )
	{
		MazeNode n = FindNextNode( CurrentNode );
		if ( n == null )
		{
			// Dead end: drop this cell and resume from the previous one on the path.
			stack.pop();
			if ( stack.empty() )
			{
				break;
			}
			else
			{
				CurrentNode = stack.peek();
			}
		}
		else
		{
			stack.push( n );
			CurrentNode = n;
		}
	}		
}

MazeNode FindNextNode( MazeNode	node )
{
	int			r;
	MazeNode	n;

	// The random value only picks which direction to try first; the loop then tries the other
	// three in turn.
	r = Globals.gRandomSynced.nextInt(1212);
	
	for ( int i = 0; i < 4; ++i )
	{
		// Direction 0 is y+1, 1 is x+1, 2 is y-1, 3 is x-1; the opposite side index is (d + 2) %
		// 4.
		switch( (r + i) % 4 )
		{
			case 0 : 
			{
				// Only a closed wall (1) is passed; open (0) and border (2) walls are skipped,
				// which also keeps the neighbour index in range.
				if ( node.m_Walls[0] == 1 )
				{
					n = m_MazeNodes[node.m_x][node.m_y+1];
					if ( n.m_Visited == 0 )
					{
						// The wall is cleared in both cells so each side sees the passage.
						node.m_Walls[0] = 0;
						n.m_Visited = 1;
						n.m_Walls[2] = 0;					
						return n;
					}
				}
			}
			break;
			case 1 : 
			{
				if ( node.m_Walls[1] == 1 )
				{
					n = m_MazeNodes[node.m_x+1][node.m_y];
					if ( n.m_Visited == 0 )
					{
						node.m_Walls[1] = 0;
						n.m_Visited = 1;
						n.m_Walls[3] = 0;					
						return n;
					}
				}
			}
			break;
			case 2 : 
			{
				if ( node.m_Walls[2] == 1 )
				{
					n = m_MazeNodes[node.m_x][node.m_y-1];
					if ( n.m_Visited == 0 )
					{
						node.m_Walls[2] = 0;
						n.m_Visited = 1;
						n.m_Walls[0] = 0;
						return n;
					}
				}
			}	
			break;
			case 3 : 
			{
				if ( node.m_Walls[3] == 1 )
				{
					n = m_MazeNodes[node.m_x-1][node.m_y];
					if ( n.m_Visited == 0 )
					{
						node.m_Walls[3] = 0;
						n.m_Visited = 1;
						n.m_Walls[1] = 0;
						return n;
					}
				}
			}	
			break;
		}
	}
	
	return null;
}

void RenderTile( int x, int y, MazeNode node )
{
	if ( node.m_Walls[0] != 0 )
	{
		// On a 32-pixel tile, each wall is a 6-pixel strip: side 0 at the bottom, 1 at the right,
		// 2 at the top, 3 at the left.
		Globals.gGraphics.DrawSpriteBuffered( 0, 3, 0xFFFFFFFF, 0, 0, x, y+32-6, 32, 6, 0, 0, 1, 1, 0xFFFFFFFF );		
	}
	
	if ( node.m_Walls[1] != 0 )
	{
		Globals.gGraphics.DrawSpriteBuffered( 0, 3, 0xFFFFFFFF, 0, 0, x+32-6, y, 6, 32, 0, 0, 1, 1, 0xFFFFFFFF );		
	}
	
	if ( node.m_Walls[2] != 0 )
	{
		Globals.gGraphics.DrawSpriteBuffered( 0, 3, 0xFFFFFFFF, 0, 0, x, y, 32, 6, 0, 0, 1, 1, 0xFFFFFFFF );		
	}

	if ( node.m_Walls[3] != 0 )
	{
		Globals.gGraphics.DrawSpriteBuffered( 0, 3, 0xFFFFFFFF, 0, 0, x, y, 6, 32, 0, 0, 1, 1, 0xFFFFFFFF );		
	}
}

int Render( int x, int y )
{	
	// Shifts y up by the maze height, e.g. 10 rows give 320 pixels, so the passed y is the bottom
	// edge; the same height is returned.
	y -= (TILEROW * 32);
	
	for ( int c = 0; c < TILECOLUMN; c++ )
    {
		for( int r = 0; r < TILEROW; r++ )
		{
			RenderTile( (c * 32) + x, (r * 32) + y, m_MazeNodes[c][r] );
		}
    }
    
    return (TILEROW * 32);
}	
}
