/*
 * Describes one mission and turns it into on-screen text and a reward. RenderInfo appends an
 * objective summary to the shared Font buffer and draws it. It picks the text first by completion
 * state and then by mission type. GenerateReward fills the shared Globals.gReward from the mission
 * level and the synced random source. Both methods index the global unit and component tables
 * through m_UnitType and m_CompType, so those fields must hold valid indices.
 */
package lantaza.android;

class Mission {
	
	int m_Active;
	
	int m_Type;
	int m_x, m_y;
	int m_UnitType;
	int m_Amount;
	int m_Killed;
	int m_Level;
	int m_Completed;
	int m_Status;
	int m_SpawnCircle;
	int m_Message1, m_Message2, m_Message3;
	int m_CompType;
	
	void RenderInfo(float x, float y) {
		
		// Each completion state handled here overrides the objective text: 3 shows failure, 2 a
		// follow-up capture step and 1 success, and each returns right after drawing.
		if (m_Completed == 3) {
			Font.Append("Mission failed.\nReturn to Command Center.");
			Font.DisplayText(0, (int)x, (int)y, -1, Globals.gFullScreenWidth);
			return;
		} else if (m_Completed == 2) {
			Font.Append("\\a4Capture:");
			Font.Append("\n\\a0Bring the stunned "); Font.Append(Globals.gUnitTable[m_UnitType].m_Name); Font.Append(" to the Research Center for analysis.");
			Font.DisplayText(0, (int)x, (int)y, -1, Globals.gFullScreenWidth);
			return;
		} else if (m_Completed == 1) {
			Font.Append("Mission completed.\nReturn to Command Center.");
			Font.DisplayText(0, (int)x, (int)y, -1, Globals.gFullScreenWidth);
			return;
		}
		
		switch(m_Type) {
		case 1:
			// Coordinates are shown divided by 100 with integer truncation, so an m_x of 12345
			// reads as 123.
			Font.Append("\\a4Primary Target:\n\\a0Destroy the "); Font.Append(Globals.gUnitTable[m_UnitType].m_Name); Font.Append(" at "); Font.Append(m_x/100); Font.Append(","); Font.Append(m_y/100); Font.Append(".");
			break;
		case 2:
			Font.Append("\\a4Hunt:("); Font.Append(m_Killed); Font.Append("/"); Font.Append(m_Amount); Font.Append(")");
			Font.Append("\n\\a0Destroy "); Font.Append(Globals.gUnitTable[m_UnitType].m_Name); Font.Append("s near "); Font.Append(m_x/100); Font.Append(","); Font.Append(m_y/100); Font.Append(".");
			break;
		case 3:
			Font.Append("\\a4Rescue:");
			Font.Append("\n\\a0Repair damaged ship at ");
			Font.Append(m_x/100); Font.Append(","); Font.Append(m_y/100); Font.Append(".");
			Font.Append("\nRequires "); Font.Append(Comps.m_Name[m_CompType]); Font.Append("\\a0 (");
			// The held count is capped at the required amount, so holding 7 against a need of 5
			// shows 5/5 rather than 7/5.
			int Amt = Globals.gPlayer.m_Comps[m_CompType];
			if (Amt > m_Amount) {
				Amt = m_Amount;
			}
			Font.Append(Amt); Font.Append("/"); Font.Append(m_Amount); Font.Append(")");
			break;
		case 4:
			Font.Append("\\a4Capture:");
			Font.Append("\n\\a0Acquire the stunned "); Font.Append(Globals.gUnitTable[m_UnitType].m_Name); Font.Append(" at "); Font.Append(m_x/100); Font.Append(","); Font.Append(m_y/100); Font.Append(".");
			break;
		case 5:
			Font.Append("\\a4Defend:");
			Font.Append("\n\\a0Draw out and destroy hostile aliens at "); Font.Append(m_x/100); Font.Append(","); Font.Append(m_y/100); Font.Append(".");
			break;
		case 6:
			Font.Append("\\a4Escort:");
			Font.Append("\n\\a0Help escort a ship at "); Font.Append(m_x/100); Font.Append(","); Font.Append(m_y/100); Font.Append(".");
			break;
		case 7:
			Font.Append("\\a4Search:("); Font.Append(m_Killed); Font.Append("/"); Font.Append(m_Amount); Font.Append(")");
			Font.Append("\n\\a0Recover items near "); Font.Append(m_x/100); Font.Append(","); Font.Append(m_y/100); Font.Append(".");
			break;
		case 8:
			Font.Append("\\a4Free:");
			Font.Append("\n\\a0Help free captured ship near "); Font.Append(m_x/100); Font.Append(","); Font.Append(m_y/100); Font.Append(".");
			break;
		}
		// A type outside 1 to 8 appends nothing before this draw.
		Font.DisplayText(0, (int)x, (int)y, -1, Globals.gFullScreenWidth);
	}
	
	void GenerateReward() {
		Globals.gReward.Reset();
		Globals.gReward.m_Active = 1;	
		// Experience and credits grow linearly with level: level 0 gives 100 of each, and level 2
		// gives 300.
		Globals.gReward.m_Exp = (m_Level+1)*100;
		Globals.gReward.m_Credits = (m_Level+1)*100;
		Globals.gReward.m_Influence = 1;
		Globals.gReward.m_MissionCount = 1;
		
		// Between one and four component slots are filled, each with a type from 0 to 23 and an
		// amount from 1 to 3. The draws happen in a fixed order: the count, then type and amount
		// for each slot, then the item argument.
		int rnd = Globals.gRandomSynced.nextInt(4) + 1;
		for (int i=0;i<rnd;i++) {
			Globals.gReward.m_Comp[i] = Globals.gRandomSynced.nextInt(24);
			Globals.gReward.m_CompAmt[i] = Globals.gRandomSynced.nextInt(3) + 1;
		}
		
		Globals.gReward.m_Item.GenerateItem(Globals.gRandomSynced.nextInt(4),0,m_Level, null);
	}
	
	
}
