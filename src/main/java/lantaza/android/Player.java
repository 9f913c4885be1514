/*
 * Player stats: a Unit whose combat values combine the unit table entry in m_UT, item totals in
 * m_Items, level scaling and buffs, mostly from the primary weapon system in slot 0. SetUnitIndex
 * must run before the maximum-based getters, because they read m_UT, and it refills shield, hull
 * and energy from them. AddExp raises the level against the global PlayerTable, and that level
 * feeds the level-scaled maxima and damage. WarpTo moves the ship, stops it, and resets the shared
 * cloud colour and star position globals.
 */
package lantaza.android;

class Player extends Unit
{
	/**
	 * Experience within the current level; each level-up subtracts that level's threshold.
	 */
	int m_Exp;
	
	int m_Credits;
	int m_Influence;

	int m_SectorX;
	int m_SectorY;

	void AddExp( int Exp )
	{
		m_Exp += Exp;
		// The check and the level-up act on Globals.gPlayer. Only one level can be gained per
		// call, and the excess carries over. Example: at level 3 with threshold 100, exp 90 plus
		// 30 gives 120, so exp becomes 20 and the level becomes 4.
		if ( Globals.gPlayer.m_Exp >= Globals.gPlayerTable.m_Exp[Globals.gPlayer.m_Level+1] ) {
			Globals.gPlayer.m_Exp -= Globals.gPlayerTable.m_Exp[Globals.gPlayer.m_Level+1];
			Globals.gPlayer.m_Level++;
		}
	}
	void WarpTo( float x, float y )
	{
		m_x = x;
		m_y = y;
		
		// Current and target speed are both zeroed so the ship arrives at rest.
		m_Speed = 0.0f;
		m_DestSpeed = 0.0f;
		
		Globals.gGraphics.m_LastStarX = m_x;
		Globals.gGraphics.m_LastStarY = m_y;
		
		// Clears the three components of both the current and the target cloud colour.
		for ( int i = 0; i < 3; i++ ) {
			Globals.gCloudColor[i] = 0.0f;
			Globals.gDestCloudColor[i] = 0.0f;
		}

		// Runs after the player's own position has been updated.
		Globals.gUnits.WarpOwned( this );
	}
	
	@Override
	void Reset()
	{
		
	}
	
	int m_InterfaceStatExpandFlag;
	int[] m_InterfaceItemExpandFlag = new int[4];
	
	int m_PuzzleSeed;
	int[] m_PuzzleLevel = new int[5];
	
	Items m_Items = new Items();
	
	/**
	 * Parallel per-slot arrays; SetUnitIndex fills slots 0 to 2 from weapon systems 1 to 3.
	 */
	int [] m_ActivateEffectType = new int[4];
	int [] m_ActivateEffectLevel = new int[4];
	int [] m_ActivateCooldown = new int[4];
	
	int [] m_Comps = new int[64];
	
	int [] m_NPCActive = new int[18];
	int [] m_ResearchInfo = new int[64];
	int [] m_ResearchKills = new int[64];
	int m_MissionCount;
	
	@Override
	int GetBoltRes()
	{
		// Each resistance is capped at 50, whatever the item total.
		return m_Items.m_BoltRes > 50 ? 50 : m_Items.m_BoltRes;
	}
	@Override
	int GetMissileRes()
	{
		return m_Items.m_MissileRes > 50 ? 50 : m_Items.m_MissileRes;
	}
	@Override
	int GetLaserRes()
	{
		return m_Items.m_LaserRes > 50 ? 50 : m_Items.m_LaserRes;
	}
	@Override
	int GetArmorPierce()
	{
		return m_Items.m_ArmorPierce;
	}
	@Override
	int GetCritChance()
	{
		// Crit chance is the primary weapon's value plus the item bonus.
		int CritChance = Globals.gWeaponSystems[GetWeaponSystemType(0)][GetWeaponSystemLevel(0)].m_CritChance;
		return CritChance + m_Items.m_CritChance;
	}
	
	@Override
	float GetExpBonusPercent()
	{
		return m_Items.m_ExpBonusPercent;
	}
	@Override
	float GetCreditBonusPercent()
	{
		return m_Items.m_CreditBonusPercent;
	}
	
	@Override
	float GetCritDamagePercent()
	{
		float CritDamagePercent = Globals.gWeaponSystems[GetWeaponSystemType(0)][GetWeaponSystemLevel(0)].m_CritDamagePercent;

		return CritDamagePercent + m_Items.m_CritDamagePercent;
	}
	
	@Override
	int GetDamageMin()
	{
		// Example: weapon damage 10 at level 5 gives 10+20=30, items add 5 to make 35, and
		// DamagePercent 0.2 adds (int)7, giving 42.
		int Damage = Globals.gWeaponSystems[GetWeaponSystemType(0)][GetWeaponSystemLevel(0)].m_Damage + (int)(m_Level * 4.0f);
		Damage += m_Items.m_Damage;
		Damage = Damage + (int)( Damage * m_Items.m_DamagePercent );
		return Damage;
	}

	@Override
	int GetDamageMax()
	{
		WeaponSystem w = Globals.gWeaponSystems[GetWeaponSystemType(0)][GetWeaponSystemLevel(0)];
		// Uses the same formula as GetDamageMin, with the weapon's DamageRange added before the
		// percent bonus.
		int Damage = w.m_Damage+w.m_DamageRange + (int)(m_Level * 4.0f);
		Damage += m_Items.m_Damage;
		Damage = Damage + (int)( Damage * m_Items.m_DamagePercent );
		return Damage;
	}
	
	@Override
	int GetShieldMax()
	{
		// Each level adds 20 to the shield, hull and energy maxima; level 5 adds 100.
		return m_UT.m_Shield + m_Items.m_ShieldMax + (int)(m_Level * 20.0f);
	}

	@Override
	int GetHullMax()
	{
		return m_UT.m_Hull + m_Items.m_HullMax + (int)(m_Level * 20.0f);
	}

	@Override
	int GetEnergyMax()
	{
		return m_UT.m_Energy + m_Items.m_EnergyMax + (int)(m_Level * 20.0f);
	}

	@Override
	int GetShieldRegen()
	{
		return m_UT.m_ShieldRegen + m_Items.m_ShieldRegen;
	}

	@Override
	int GetHullRegen()
	{
		return m_UT.m_HullRegen + m_Items.m_HullRegen;
	}

	@Override
	int GetEnergyRegen()
	{
		return m_UT.m_EnergyRegen + m_Items.m_EnergyRegen;
	}
	
	@Override
	int GetOShieldRegen()
	{
		return m_UT.m_OShieldRegen + m_Items.m_OShieldRegen;
	}

	@Override
	int GetOHullRegen()
	{
		return m_UT.m_OHullRegen + m_Items.m_OHullRegen;
	}

	@Override
	int GetOEnergyRegen()
	{
		return m_UT.m_OEnergyRegen + m_Items.m_OEnergyRegen;
	}

	@Override
	float GetMaxSpeed()
	{
		// Buff and item percents are summed before multiplying, and the result is clamped at 0.
		// Example: max 10, buff -0.5 and items -0.7 give -2, which returns 0.
		float Speed = m_UT.m_MaxSpeed * (1.0f + m_Buffs.m_SpeedPercent + m_Items.m_SpeedPercent );
		if ( Speed < 0.0f ) 
			return 0.0f;
		return Speed;
	}

	@Override
	int GetArmor()
	{
		// Buff armor pierce is subtracted with no floor, so the result can be negative.
		return m_UT.m_Armor + m_Items.m_Armor - m_Buffs.m_ArmorPierce;
	}
	@Override
	int GetWeaponSystemCooldownRate( int Index )
	{
		int Cooldown = Globals.gWeaponSystems[GetWeaponSystemType(Index)][GetWeaponSystemLevel(Index)].m_Cooldown;
		// Only slot 0 is scaled. Example: cooldown 100, buff 0.3 and items 0.2 give -0.5, then a
		// factor of 0.5, so the cooldown is 50. The factor stays within 0.25 to 1.75, and the
		// result is at least 1.
		if ( Index == 0 ) {
			float AttackSpeedPercent = -(m_Buffs.m_AttackSpeedPercent + m_Items.m_AttackSpeedPercent);
			if ( AttackSpeedPercent > 0.75f ) AttackSpeedPercent = 0.75f;
			if ( AttackSpeedPercent < -0.75f ) AttackSpeedPercent = -0.75f;
			
			AttackSpeedPercent += 1.0f;
			Cooldown = (int)(Cooldown*AttackSpeedPercent);
			if ( Cooldown < 1 ) Cooldown = 1;
		}
		return Cooldown;
	}
	@Override
	float GetWeaponSystemRange()
	{
		float Range = Globals.gWeaponSystems[GetWeaponSystemType(0)][GetWeaponSystemLevel(0)].m_Range;
		// Item RangePercent scales the primary weapon's range, so 0.25 turns 400 into 500.
		return Range * ( 1 + m_Items.m_RangePercent );
	}	

	@Override
	float GetShieldSteal()
	{
		float ShieldSteal = Globals.gWeaponSystems[GetWeaponSystemType(0)][GetWeaponSystemLevel(0)].m_ShieldSteal;
		ShieldSteal = ShieldSteal + m_Items.m_ShieldSteal;
		return ShieldSteal;
	}

	@Override
	float GetHullSteal()
	{
		float HullSteal = Globals.gWeaponSystems[GetWeaponSystemType(0)][GetWeaponSystemLevel(0)].m_HullSteal;
		HullSteal = HullSteal + m_Items.m_HullSteal;
		return HullSteal;
	}

	@Override
	float GetEnergySteal()
	{
		float EnergySteal = Globals.gWeaponSystems[GetWeaponSystemType(0)][GetWeaponSystemLevel(0)].m_EnergySteal;
		EnergySteal = EnergySteal + m_Items.m_EnergySteal;
		return EnergySteal;
	}


	
	@Override
	void SetUnitIndex( int Index )
	{
		m_UT = Globals.gUnitTable[Index];
		// m_UT is assigned first because the Get*Max calls read it; the current stats then start
		// full.
		m_Shield = GetShieldMax();
		m_Hull = GetHullMax();
		m_Energy = GetEnergyMax();
		

		// Weapon systems 1 to 3 shift down into activate slots 0 to 2, with cooldowns cleared;
		// slot 3 is left unchanged.
		for ( int i = 0; i < 3; i++ ) {
			m_ActivateEffectType[i] = m_UT.m_WeaponSystemType[i+1];
			m_ActivateEffectLevel[i] = m_UT.m_WeaponSystemLevel[i+1];
			m_ActivateCooldown[i] = 0;
		}
	}	
}
