/*
 * Node with four neighbour slots, grid coordinates, tile values and counters; links start null.
 */
package lantaza.android;

class IslandPuzzleNode {
	IslandPuzzleNode[] m_Sides;
	int m_Connections;
	int m_Counted;
	int m_Tile;
	int m_RenderTile;
	int m_StreamVisited;
	int m_IslandComplete;
	int m_CurrentConnections;
	int m_x;
	int m_y;
	
	IslandPuzzleNode()
	{
		m_Sides = new IslandPuzzleNode[4];
	}
}
