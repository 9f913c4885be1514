package lantaza.android;

/**
 * Cost of one upgrade: a credit price plus up to MAX_UPGRADECOMPS component slots, each slot a
 * component id and an amount.
 */
class UpgradeCost
{
	static final int MAX_UPGRADECOMPS = 5;

	int m_Credits;					// how many credits needed to purchase this
	int m_Comp[] = new int[MAX_UPGRADECOMPS];					// what components are used (may be more than one)
	int m_CompAmt[] = new int[MAX_UPGRADECOMPS];				// how many of each component are needed


	//////////////////////////////////////////////////////////////////////////////////////////////
	// Return if the player has enough credits and components to do this upgrade
	//
	int CheckReqs()
	{
		int Reqs = 1;

		// check credits
		if(m_Credits <= Globals.gPlayer.m_Credits)
		{
			// track requirements
			for(int i = 0; i < MAX_UPGRADECOMPS; i++)
			{
				// A slot holding -1 is empty and skipped; any other value indexes the player's
				// component counts.
				if(m_Comp[i] != -1)
				{
					if(Globals.gPlayer.m_Comps[m_Comp[i]] < m_CompAmt[i])
					{
						Reqs = 0;
						// One short component fails the whole check, so the rest are not examined.
						break;
					}
				}
			}

		}
		else
		{
			Reqs = 0;
		}

		return Reqs;
	}


	/////////////////////////////////////////////////////////////////////////////////////////////######
	// Use the components and credits up
	//
	void SpendReqs()
	{
		// take credits and comps
		Globals.gPlayer.m_Credits -= m_Credits;
		// Nothing is checked here, so call CheckReqs first or credits and counts can go negative.
		for(int i = 0; i < MAX_UPGRADECOMPS; i++)
		{
			if(m_Comp[i] != -1)
			{
				Globals.gPlayer.m_Comps[m_Comp[i]] -= m_CompAmt[i];
			}
		}
	}
}
