/*
 * Builds 18 upgrade costs from the shared synced random generator, so the order of draws fixes
 * every value.
 */
package lantaza.android;

class UpgradeCosts
{
	UpgradeCost		m_UpgradeCosts[] = new UpgradeCost[18];


	UpgradeCosts()
	{
		// initialize the costs of the upgrades 
		for(int i = 0; i < 18; i++ )
		{
			m_UpgradeCosts[i] = new UpgradeCost();
			
			// nextInt(500) yields 0 to 499, so credits range 500 to 999.
			m_UpgradeCosts[i].m_Credits = 500 + Globals.gRandomSynced.nextInt(500);

			for( int j = 0; j < UpgradeCost.MAX_UPGRADECOMPS; j++)
			{
				// Every slot gets an index from 0 to 23, never -1, and two slots may repeat one
				// component.
				m_UpgradeCosts[i].m_Comp[j] = Globals.gRandomSynced.nextInt(24);
				m_UpgradeCosts[i].m_CompAmt[j] = 5 + Globals.gRandomSynced.nextInt(10);
			}
		}
	}
}
