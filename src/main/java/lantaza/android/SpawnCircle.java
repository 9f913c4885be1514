/*
 * Describes a spawn area by its position, radius, colours, planets and weighted unit-type chances,
 * and picks which unit type or boss appears there.
 */
package lantaza.android;

class SpawnCircle
{
	static final int	MAX_UNITTYPES = 5;
	static final int	MAX_PLANETS = 3;
		
	float		m_x, m_y, m_Radius;
	int			m_Amount, m_Texture, m_StarType;
	int			m_Red, m_Green, m_Blue;
	int			m_BGRed, m_BGGreen, m_BGBlue;
	int			m_BackgroundTexture;
	int			m_Chances[];
	int			m_UnitType[];
	Planet		m_Planets[];

	SpawnCircle()
	{
		m_Chances = new int[MAX_UNITTYPES];
		m_UnitType = new int[MAX_UNITTYPES];
		m_Planets = new Planet[MAX_PLANETS];

		for (int i = 0; i < MAX_PLANETS; i++) m_Planets[i] = new Planet();
		
		Reset();
	}
	
	void Reset()
	{
		m_x = 0;
		m_y = 0;
		m_Radius = 0;
		m_Texture = 0;
		
		for (int i = 0; i < MAX_PLANETS; i++) m_Planets[i].m_Active = 0;
	}
	
	/**
	 * Weighted pick: with chances 50, 30, 20, 0, 0, r falls in 0..99, and r = 65 passes the
	 * running total 50 but lands under 80, so m_UnitType[1] is returned.
	 */
	int GetSpawnType()
	{
		int	i, Total, r;
		
		for (i = Total = 0; i < MAX_UNITTYPES; i++)
			Total += m_Chances[i];
		
		r = Globals.gRandomSynced.nextInt(Total);
		
		for (i = Total = 0; i < MAX_UNITTYPES; i++)
		{ 
			Total += m_Chances[i];
			if (r < Total) return m_UnitType[i];
		}
		
		return -1;
	}
	
	int GetBossType()
	{
		// With m_Texture 2 this gives 600 + 7 + 6 = 613.
		return 600 + (m_Texture - 1) * 7 + 6;			// Boss is the last unit type of each branch
	}
	
}
