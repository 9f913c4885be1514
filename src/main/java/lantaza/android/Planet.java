/*
 * Holds one planet's position, level, name and up to five component requirements. It checks
 * whether the player holds those components, logs the completed position in a global list, deducts
 * the components and builds the reward in Globals.gReward.
 */
package lantaza.android;

class Planet {
	float m_x;
	float m_y;

	int m_Type;
	int m_Level;
	int m_Class;

	static int MAX_COMPREQ = 5;
	
	int[] m_CompReq   = new int[MAX_COMPREQ];
	int[] m_CompReqAmt   = new int[MAX_COMPREQ];
	int m_Life;

	char[] m_Name = new char[64];
	int m_Active = 0;
	int m_Completed;
	
	void GenerateName()
	{
		// Three to five name parts, with part k drawn from table k; the leading '\0' empties
		// m_Name first.
		int nrnd = Globals.gUniverseRandom.nextInt(3)+3;
		m_Name[0] = '\0';
		for(int k = 0; k < nrnd; k++) {
			int num = Globals.gUniverseRandom.nextInt(Globals.gPlanetNamesCount[k]);
			Font.Append(m_Name, Globals.gPlanetNames[k][num]);
		}
	}
	
	void MarkCompleted()
	{
		m_Completed = 1;
		if(Globals.gPlanetCompletedCount == 1000) {
			// List is full: overwrite entries in ring order
			if(Globals.gPlanetCompletedIndex == 1000) {
				Globals.gPlanetCompletedIndex = 0;
			}
			Globals.gPlanetCompleted[Globals.gPlanetCompletedIndex].x = m_x;
			Globals.gPlanetCompleted[Globals.gPlanetCompletedIndex].y = m_y;
			Globals.gPlanetCompletedIndex++;
		} else {
			Globals.gPlanetCompleted[Globals.gPlanetCompletedCount].x = m_x;
			Globals.gPlanetCompleted[Globals.gPlanetCompletedCount].y = m_y;			
			Globals.gPlanetCompletedCount++;
		}
		// Remove requirements
		for(int i = 0; i < MAX_COMPREQ; i++) { 
			// -1 marks an unused requirement slot.
			if(m_CompReq[i] != -1) {
				Globals.gPlayer.m_Comps[m_CompReq[i]] -= m_CompReqAmt[i];
			}
		}
		return;
	}
	
	// Builds the reward for completing this planet
	void GenerateReward()
	{		
		Globals.gReward.Reset();
		Globals.gReward.m_Active = 1;
		// For example, level 2 gives 300 experience and 300 credits.
		Globals.gReward.m_Exp = (m_Level+1)*100;
		Globals.gReward.m_Credits = (m_Level+1)*100;
		Globals.gReward.m_Influence = 1;
		if(Globals.gHomePlanet == this) {
			Globals.gReward.m_Influence = 0;
		}
		// One to four component rewards, with types 0..23 and amounts 1..3.
		int rnd = Globals.gRandomSynced.nextInt(4)+1;
		for(int i = 0; i < rnd; i++) {
			Globals.gReward.m_Comp[i] = Globals.gRandomSynced.nextInt(24);
			Globals.gReward.m_CompAmt[i] = Globals.gRandomSynced.nextInt(3)+1;
		}
		Globals.gReward.m_Item.GenerateItem(Globals.gRandomSynced.nextInt(4), 0, m_Level, null);
		return;
	}
	
	int CheckReqs() 
	{
		// Returns 0 at the first short requirement, and 1 if all requirements are met or none are
		// set.
		for(int r = 0; r < MAX_COMPREQ; r++) { 
			if(m_CompReq[r] != -1) {
				if(Globals.gPlayer.m_Comps[m_CompReq[r]] < m_CompReqAmt[r]) {
					return 0;
				}
			}
		}
		return 1;
	}
}
