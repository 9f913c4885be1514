/*
 * Holds a reward's credits, experience, influence, mission count, four component slots and an
 * item, all cleared by Reset.
 */
package lantaza.android;

class Reward
{
	int m_Active;
	int m_Credits;
	int m_Exp;
	int m_Influence;
	int m_MissionCount;
	int[] m_Comp = new int[4];
	int[] m_CompAmt = new int[4];
	Item m_Item = new Item();

	Reward()
	{
		Reset();
	}

	void Reset()
	{
		m_Active = 0;
		m_Credits = 0;
		m_Exp = 0;
		m_Influence = 0;
		m_MissionCount = 0;
		for (int i=0; i < 4; i++)
        {
            // -1 marks an unused component slot.
            m_Comp[i] = -1;
			m_CompAmt[i] = 0;
        }
		m_Item.m_Active = 0;
	}
}
