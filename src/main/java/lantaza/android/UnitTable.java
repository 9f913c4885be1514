/*
 * Holds one unit type's stats, texture placement, colour and up to four weapon system slots.
 */
package lantaza.android;

class UnitTable
{
	int	m_AnimType, m_Energy, m_EnergyRegen, m_Hull, m_HullRegen, m_Armor, m_Shield, m_ShieldRegen, m_KillCredit, m_KillExp, m_Loot;
	int	m_TexX, m_TexY, m_TexWidth, m_TexHeight, m_Size, m_TexDirection, m_Texture;
	int	m_ColorR, m_ColorG, m_ColorB, m_ColorA, m_Race;
	int	m_MaxSpeed, m_TurnRate, m_StopDistance, m_TargetRange, m_Index;
	int	m_OEnergyRegen, m_OHullRegen, m_OShieldRegen;
	
	int	m_WeaponSystemType[];
	int	m_WeaponSystemLevel[];
	
	String		m_Name, m_Info;
	
	UnitTable()
	{
		m_WeaponSystemType = new int[4];
		m_WeaponSystemLevel = new int[4];
		
		for (int i = 0; i < 4; i++)
		{
			// All four slots start with weapon system type -1 and level 0 until the table is
			// filled.
			m_WeaponSystemType[i] = -1;
			m_WeaponSystemLevel[i] = 0;
		}
		
	}
}
