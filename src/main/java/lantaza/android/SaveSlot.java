/*
 * Summary of one saved game; m_Active 0 means the slot is empty.
 */
package lantaza.android;

class SaveSlot
{
	int m_Active;
	int m_HardCore;
	int m_Influence;
	int m_Level;
	int m_Race;
	int m_Ship;

	SaveSlot()
	{
		m_Active = 0;
	}
}
