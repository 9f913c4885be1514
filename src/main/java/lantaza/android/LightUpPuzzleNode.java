/*
 * Fields only, with no methods, so callers set every value.
 */
package lantaza.android;

class LightUpPuzzleNode
{
	int m_x, m_y;
	int m_Tile;
	int m_Lit;
	int m_LightAmount, m_CurrentLightAmount;
	int m_LightInvalid;
}
