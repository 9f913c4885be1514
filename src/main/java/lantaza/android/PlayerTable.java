/*
 * Per-level experience thresholds; AddExp reads entry Level+1 for the next level-up.
 */
package lantaza.android;

class PlayerTable
{
	int [] m_Exp;
	
	PlayerTable()
	{
		m_Exp = new int[200];
	}
}
