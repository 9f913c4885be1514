/*
 * Holds one grid cell's tile code, target count and current count.
 */
package lantaza.android;

class ConnectionPuzzleNode
{
	int m_Tile;
	int m_Connections;
	int m_CurrentConnections;
}
