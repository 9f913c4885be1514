package lantaza.android;

class MazeNode
{
// Wall states: 0 open, 1 closed, 2 outer border
int[]	m_Walls = new int[4];
int		m_Visited;
int		m_x;
int		m_y;
		
/**
 * Starts fully closed; GenerateMaze opens walls as it carves.
 */
MazeNode()
{
	for ( int i = 0; i < 4; i++ )
	{
		m_Walls[i] = 1;
	}
	m_Visited = 0;
}
}
