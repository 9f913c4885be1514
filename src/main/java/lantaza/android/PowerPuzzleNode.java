/*
 * One grid cell: position, tile shape, current and target rotation, power, background.
 */
package lantaza.android;

class PowerPuzzleNode
{
	int m_x = 0;
	int m_y = 0;
	int m_Angle = 0;
	int m_DestAngle = 0;
	int m_Tile = 0;
	int m_Power = 0;
	int m_Background = 0;
	
	PowerPuzzleNode()
	{
		
	}
}
