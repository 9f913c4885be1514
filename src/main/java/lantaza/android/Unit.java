package lantaza.android;

import android.util.FloatMath;

class Unit
{
	int m_Active;
	int m_Index;
	int m_ID;
	int m_Boss;

	float m_x, m_y;
	Point m_Slope = new Point();
	Point m_Velocity = new Point();
	int m_Facing;
	int m_MoveFacing;
	int m_DestFacing;
	float m_DestX, m_DestY;
	float m_Speed;
	float m_DestSpeed;
	int m_MissionID;
	int m_AiType;
	int m_AiType2;
	Unit m_Target;
	Unit m_FriendlyTarget;
	Unit m_Owner;

	UnitTable m_UT;

	int m_Type;
	int m_ShopType;
	int m_Shield;
	int m_Hull;
	int m_Energy;

	int m_CurrentAnimSet;
	int m_CurrentAnimFrame;
	float m_FCurrentAnimFrame;
	int m_DestAnimFrame;
	float m_AnimSpeed;

	int[] m_WeaponSystemCoolDown = new int[4];

	int m_Team;
	int m_State;

	int m_Level;

	int m_SpawnCircle;
	float m_SpawnX;
	float m_SpawnY;
	int m_CombatTimer;
	int m_InfoTimer;

	//render variables
	float m_ScaleX;
	float m_ScaleY;
	float m_ColorMultR;
	float m_ColorMultG;
	float m_ColorMultB;
	float m_ColorMultA;

	//Item shop
	Item[] m_ShopItems = new Item[8];
	ItemCost[] m_ItemCost = new ItemCost[8];

	//Buffs/Debuffs
	Buffs m_Buffs = new Buffs();

	//tilt animation based on movement
	int m_TiltFrame;

	int m_NPCChatIndex;
	int m_ChatFlag;

	int m_WarpOutTimer;
	 
	Unit()
	{
		Init();
		
		for (int i=0; i<8; i++)
		{
			m_ShopItems[i] = new Item();
			m_ItemCost[i] = new ItemCost();
		}
	}

	void Init()
	{
		Clear();
	}

	int GetBoltRes()
	{
		return 0;
	}
	int GetMissileRes()
	{
		return 0;
	}
	int GetLaserRes()
	{
		return 0;
	}
	int GetArmorPierce()
	{
		return 0;
	}

	void Reset()
	{
		Clear();
	}

	void Clear()
	{
		m_Active = m_Index = m_Boss = 0;

		m_x = m_y = 0.0f;
		m_Slope.x = 0.0f;
		m_Slope.y = 1.0f;
		m_Facing = m_MoveFacing = m_DestFacing = 0;
		m_DestX = m_DestY = 0.0f;
		m_Speed = 0.0f;
		m_DestSpeed = 0.0f;

		//mission type
		m_MissionID = 0;

		//unit ai type
		m_AiType = 0;
		m_AiType2 = 0;

		//current target
		m_Target = null;
		m_FriendlyTarget = null;

		//owner
		m_Owner = null;

		//unit type
		m_Type = 0;

		m_ShopType = 0;

		//shield/hull/energy remaining
		m_Shield = 100;
		m_Hull = 100;
		m_Energy = 100;

		//animation
		m_CurrentAnimSet = m_CurrentAnimFrame = 0;
		m_FCurrentAnimFrame = 0.0f;
		m_DestAnimFrame = 0;
		m_AnimSpeed = 1.0f;

		for (int i=0; i<4; i++)
			m_WeaponSystemCoolDown[i] = 0;

		//team
		m_Team = 1;

		//state
		m_State = 0;

		//unit level
		m_Level = 0;

		//spawn info
		m_SpawnCircle = -1;

		//combat state timer
		m_CombatTimer = 0;
		m_InfoTimer = 0;

		//render variables
		m_ScaleX = 1.0f;
		m_ScaleY = 1.0f;
		m_ColorMultR = 1.0f;
		m_ColorMultG = 1.0f;
		m_ColorMultB = 1.0f;
		m_ColorMultA = 1.0f;

		//Buffs/Debuffs
		m_Buffs.Init();
		m_Buffs.m_Target = this;

		//tilt frame
		m_TiltFrame = 0;

		m_NPCChatIndex = -1;
		m_ChatFlag = 0;

		m_WarpOutTimer = 0;
	}

	int GetResearchIndex()
	{
		if (m_Index >= 500 && m_Index <= 503)
			return m_Index - 500;
		else if (m_Index >= 600 && m_Index <= 660)
			return m_Index - 600;

		return -1;
	}

	void CheckLimits()
	{
		int v = GetHullMax();
		if (m_Hull > v) m_Hull = v;

		v = GetShieldMax();
		if (m_Shield > v) m_Shield = v;

		v = GetEnergyMax();
		if (m_Energy > v) m_Energy = v;
	}

	void SetUnitIndex(int Index)
	{
		m_UT = Globals.gUnitTable[Index];

		m_Shield = GetShieldMax();
		m_Hull = GetHullMax();
		m_Energy = GetEnergyMax();
	}

	float GetExpBonusPercent()
	{
		return 0.0f;
	}

	float GetCreditBonusPercent()
	{
		return 0.0f;
	}

	int GetCritChance()
	{
		int CritChance = 
			Globals.gWeaponSystems[GetWeaponSystemType(0)][GetWeaponSystemLevel(0)].m_CritChance;
		return CritChance;
	}

	float GetCritDamagePercent()
	{
		float CritDamagePercent = 
			Globals.gWeaponSystems[GetWeaponSystemType(0)][GetWeaponSystemLevel(0)].m_CritDamagePercent;
		return CritDamagePercent;
	}

	int GetDamageMin()
	{
		return Globals.gWeaponSystems[GetWeaponSystemType(0)][GetWeaponSystemLevel(0)].m_Damage +
			(int)(m_Level * 4.0f);
	}

	int GetDamageMax()
	{
		WeaponSystem w = Globals.gWeaponSystems[GetWeaponSystemType(0)][GetWeaponSystemLevel(0)];
		return w.m_Damage + w.m_DamageRange + 
			(int)(m_Level * 4.0f);
	}

	int GetShieldMax()
	{
		int Shield = m_UT.m_Shield + (int)(m_Level * 20.0f);

		return Shield;
	}

	int GetHullMax()
	{
		int Hull = m_UT.m_Hull + (int)(m_Level * 20.0f);

		return Hull;
	}

	int GetEnergyMax()
	{
		return m_UT.m_Energy + (int)(m_Level * 20.0f);
	}

	float GetMaxSpeed()
	{
		if (m_Team != 1 && m_MissionID != 0 && m_Owner == null)
			return 3.0f;

		float Speed = m_UT.m_MaxSpeed * (1.0f + m_Buffs.m_SpeedPercent);
		if (Speed < 0.0f) Speed = 0.0f;

		return Speed;
	}

	int GetArmor()
	{
		return m_UT.m_Armor + (int)(m_Level * 0.25f) - m_Buffs.m_ArmorPierce;
	}

	int GetShieldRegen()
	{
		return m_UT.m_ShieldRegen;
	}

	int GetHullRegen()
	{
		return m_UT.m_HullRegen;
	}

	int GetEnergyRegen()
	{
		return m_UT.m_EnergyRegen;
	}

	int GetOShieldRegen()
	{
		float Regen = GetShieldMax() * 0.01f;
		return m_UT.m_OShieldRegen + (int)Regen;
	}

	int GetOHullRegen()
	{
		float Regen = GetHullMax() * 0.01f;
		return m_UT.m_OHullRegen + (int)Regen;
	}

	int GetOEnergyRegen()
	{
		float Regen = GetEnergyMax() * 0.01f;
		return m_UT.m_OEnergyRegen + (int)Regen;
	}

	int GetWeaponSystemType(int Index)
	{
		return m_UT.m_WeaponSystemType[Index];
	}

	int GetWeaponSystemLevel(int Index)
	{
		return m_UT.m_WeaponSystemLevel[Index];
	}

	int GetTurnRate()
	{
		return m_UT.m_TurnRate;
	}

	int GetWeaponSystemCooldownRate(int Index)
	{
		int Cooldown = 
			Globals.gWeaponSystems[GetWeaponSystemType(Index)][GetWeaponSystemLevel(Index)].m_Cooldown;

		if (Index == 0)
		{
			float AttackSpeedPercent = -m_Buffs.m_AttackSpeedPercent;
			if (AttackSpeedPercent > 0.75f) AttackSpeedPercent = 0.75f;
			if (AttackSpeedPercent < -0.75f) AttackSpeedPercent = -0.75f;
			AttackSpeedPercent += 1.0f;

			Cooldown *= AttackSpeedPercent;
			if (Cooldown < 1) Cooldown = 1;
		}

		return Cooldown;
	}

	float GetWeaponSystemRange()
	{
		return Globals.gWeaponSystems[GetWeaponSystemType(0)][GetWeaponSystemLevel(0)].m_Range;
	}

	float GetShieldSteal()
	{
		return 
			Globals.gWeaponSystems[GetWeaponSystemType(0)][GetWeaponSystemLevel(0)].m_ShieldSteal;
	}

	float GetHullSteal()
	{
		return 
			Globals.gWeaponSystems[GetWeaponSystemType(0)][GetWeaponSystemLevel(0)].m_HullSteal;
	}

	float GetEnergySteal()
	{
		return Globals.gWeaponSystems[GetWeaponSystemType(0)][GetWeaponSystemLevel(0)].m_EnergySteal;
	}

	void TriggerDeath(Unit Source)
	{
		if (m_NPCChatIndex != -1)
		{
			Globals.gPlayer.m_NPCActive[m_NPCChatIndex] = 1;
		}

		int ResearchIndex = GetResearchIndex();
		if (ResearchIndex != -1)
			Globals.gPlayer.m_ResearchKills[ResearchIndex]++;

		//killed by the player or one of its units
		if (Source != null && (Source.m_Type == 1 || Source.m_Owner == Globals.gPlayer))
		{
			Player gPlayer = Globals.gPlayer;

			//kill a mission target
			if (Globals.gMissions.m_CurrentMission != -1)
			{
				Mission m = Globals.gMissions.m_Missions[Globals.gMissions.m_CurrentMission];

				if (m.m_Completed == 0)
				{
					switch (m.m_Type)
					{
					case 1:
						if (m_MissionID == 1)
							Globals.gMissions.MarkCompleted();
						//also counts as a kill
					case 2:
						{
							if (m_Index == m.m_UnitType &&
								m.m_SpawnCircle == Globals.gPlayer.m_SpawnCircle &&
								m.m_Killed < m.m_Amount)
							{
								m.m_Killed++;
								if (m.m_Killed == m.m_Amount) 
									Globals.gMissions.MarkCompleted();
								else
								{
									Globals.gTextBuffer[0] = '\0';
									Font.Append(Globals.gTextBuffer, m_UT.m_Name);
									Font.Append(Globals.gTextBuffer, " ");
									Font.Append(Globals.gTextBuffer, m.m_Killed);
									Font.Append(Globals.gTextBuffer, "/");
									Font.Append(Globals.gTextBuffer, m.m_Amount);
									Globals.gEffects.AddText(3, Globals.gTextBuffer,
										Globals.gPlayer, 150);
								}
							}
						}
						break;
					case 8:
						{
							m.m_Status = 1;

							Unit u = Globals.gUnits.FindMissionIDTeam(8, 2);
							if (u != null)
							{
								Globals.gMissions.MarkCompleted();

								u.m_Team = 0;
								u.m_SpawnCircle = Globals.gPlayer.m_SpawnCircle;
								u.m_Owner = Globals.gPlayer;
								u.m_Boss = 0;
								u.m_ShopType = 0;
								u.m_SpawnX = u.m_x;
								u.m_SpawnY = u.m_y;

								Globals.gTextBuffer[0] = '\0';
								Font.Append(Globals.gTextBuffer, "\\a4");
								Font.Append(Globals.gTextBuffer, u.m_UT.m_Name);
								Font.Append(Globals.gTextBuffer, ":\\a0  ");

								if (Globals.gUnits.FindMissionID(100) != null)
								{
									Font.Append(Globals.gTextBuffer, 
										"Thanks for your help.  Returning to base.");
									u.m_Owner = null;

									Globals.gPlayer.m_NPCActive[u.m_NPCChatIndex] = 1;

									u.m_WarpOutTimer = 300;
								}
								else
								{
									u.m_MissionID = 100;
									Font.Append(Globals.gTextBuffer, "At your service.");
								}

								Globals.gEffects.AddText(100, Globals.gTextBuffer,
									u, 200);
							}
						}
						break;
					}
				}
			}

			//experience
			int KillExp = GetKillExp(gPlayer.m_Level);
			KillExp = (int)(KillExp * (1.0f + gPlayer.GetExpBonusPercent()));
			gPlayer.AddExp(KillExp);

			int TotalCount = 0;
			int i;
			if (m_UT.m_Loot != 0)
			{
				for (i=0; i<24 && Globals.gLootTable[m_UT.m_Loot][i] != null; i++)
					TotalCount += Globals.gLootTable[m_UT.m_Loot][i].m_Chance;

				if (TotalCount == 0) TotalCount = 1;

				int rnd = Globals.gRandomSynced.nextInt(TotalCount);
				int Count = 0;

				for (i=0; i<24 && Globals.gLootTable[m_UT.m_Loot][i] != null; i++)
				{
					Loot loot = Globals.gLootTable[m_UT.m_Loot][i];
					
					Count += loot.m_Chance;

					if (rnd < Count)
					{
						switch (loot.m_Type)
						{
						case 0:
							Globals.gGameItems.AddItem(loot.m_Data,
								loot.m_Data2, m_Level, m_x, m_y, 30, 900);
							break;
						case 1:
							Globals.gGameItems.AddPowerUp(loot.m_Data, 
								loot.m_Data2, m_x, m_y, 30);
							break;
						case 2:
							Globals.gGameItems.AddComp(Globals.gRandomSynced.nextInt(24), m_x, m_y, 30);
							break;
						}

						break;
					}
				}
			}

			int Credits = (int)(m_UT.m_KillCredit * (1.0f + gPlayer.GetCreditBonusPercent()));
			Globals.gPlayer.m_Credits += Credits;

			Globals.gTextBuffer[0] = '\0';

			if (KillExp > 0)
			{
				Font.Append(Globals.gTextBuffer, '\u0002');
				Font.Append(Globals.gTextBuffer, KillExp);
			}

			if (Credits > 0)
			{
				Font.Append(Globals.gTextBuffer, '\n');
				Font.Append(Globals.gTextBuffer, '\u0003');
				Font.Append(Globals.gTextBuffer, Credits);
			}

			Globals.gEffects.AddText(0, Globals.gTextBuffer, m_x, m_y, 90);
		}

		//on-death weapon effects, skipped when disintegrated
		if (m_Buffs.m_Disintegrate == 0)
		{
			for (int i=0; i<4; i++)
			{
				if (m_UT.m_WeaponSystemType[i] != -1 && m_UT.m_WeaponSystemLevel[i] != -1)
				{
					WeaponSystem w = Globals.gWeaponSystems[GetWeaponSystemType(i)][GetWeaponSystemLevel(i)];

					for (int j=0; j<4; j++)
					{
						if (w.m_WeaponEffect[j] == 17)
						{
							for (int k=0; k<w.m_WeaponEffectData[j][1]; k++)
							{
								Unit u = Globals.gUnits.Add(w.m_WeaponEffectData[j][0], m_Level, 
									m_x, m_y);
								u.m_Team = m_Team;
								u.m_x += m_Slope.x;
								u.m_y += m_Slope.y;
								u.m_Velocity.x = m_Slope.x;
								u.m_Velocity.y = m_Slope.y;
							}
						}
						if (w.m_WeaponEffect[j] == 18)
						{
							WeaponSystem effectWeapon = Globals.gWeaponSystems[w.m_WeaponEffectData[j][0]][w.m_WeaponEffectData[j][1]];
							effectWeapon.Process(this, 0);
						}
					}
				}
			}
		}
	}

	void ApplyDamage(Unit Source, int Damage, int WeaponType, int DirectShieldDamage, int DirectHullDamage,
		float ShieldSteal, float HullSteal, float EnergySteal, int ArmorPierce)
	{
		int DamageRes = 0;

		switch (WeaponType)
		{
		case 1: DamageRes = GetBoltRes(); break;
		case 2: DamageRes = GetMissileRes(); break;
		case 3: DamageRes = GetLaserRes(); break;
		}

		//calculate total damage
		int TotalDamage = Damage;
		TotalDamage -= (int)(TotalDamage * (DamageRes * 0.01f));

		m_Hull -= DirectHullDamage;
		m_Shield -= DirectShieldDamage;

		//set combat timer
		if (Damage > 0)
			m_CombatTimer = 5;

		//process shield
		if (m_Shield < 0) 
		{
			m_Shield = 0;
		}

		int Armor = GetArmor();
		Armor -= ArmorPierce;

		int ShieldDamage = Damage;
		int HullDamage = 0;

		m_Shield -= Damage;

		if (m_Shield < 0)
		{
			ShieldDamage += m_Shield;
			HullDamage = -m_Shield;

			if (-m_Shield - Armor < 1)
			{
			}

			m_Hull += m_Shield;
			m_Shield = 0;

			if (Globals.gRandom.nextInt(30) == 0)
				Globals.gSound.PlaySound(Globals.gRandom.nextInt(10));
		}

		if (m_Hull < 0)
		{
			if (m_Type == 1) m_Hull = 1;
			else
			{
				m_Hull = 0;

				Globals.gEffects.AddDeathExplosion(this, m_x, m_y, m_UT.m_Size);

				TriggerDeath(Source);

				Globals.gUnits.Remove(this);
			}
		}

		if (Source != null)
		{
			int EnergyDamage = (int)(TotalDamage * EnergySteal);
			if (EnergyDamage > 0)
			{
				m_Energy -= EnergyDamage;
				if (m_Energy < 0)
				{
					EnergyDamage += m_Energy;
					m_Energy = 0;
				}

				Source.m_Energy += EnergyDamage;
				if (Source.m_Energy > Source.GetEnergyMax())
					Source.m_Energy = Source.GetEnergyMax();
			}

			ShieldDamage = (int)(ShieldDamage * ShieldSteal);
			HullDamage = (int)(HullDamage * HullSteal);

			Source.m_Shield += ShieldDamage;
			Source.m_Hull += HullDamage;

			if (Source.m_Shield > Source.GetShieldMax())
				Source.m_Shield = Source.GetShieldMax();

			if (Source.m_Hull > Source.GetHullMax())
				Source.m_Hull = Source.GetHullMax();
		}
	}

	public void SetFacing(int angle)
	{
		m_Facing = angle;
		m_Slope.x = Globals.gAngleSlopeTableX[angle];
		m_Slope.y = Globals.gAngleSlopeTableY[angle];
	}
	
	public void PointAt(float x, float y)
	{
		float Mult = 180.0f / FloatMath.sqrt(x*x + y*y);
		m_DestFacing = Globals.gSlopeAngleTable[(int)(x*Mult) + 180][(int)(y*Mult) + 180];
	}

	public void SetFacing(float x, float y)
	{
		float Mult = 180.0f / FloatMath.sqrt(x*x + y*y);
		m_Facing = Globals.gSlopeAngleTable[(int)(x*Mult) + 180][(int)(y*Mult) + 180];
	}

	void DoAnimation()
	{
		switch (Globals.gUnitTable[m_Index].m_AnimType)
		{
		case 1:
			if (m_CurrentAnimFrame < m_DestAnimFrame)
			{
				m_FCurrentAnimFrame += m_AnimSpeed;
				m_CurrentAnimFrame = (int)m_FCurrentAnimFrame;
			}
			else if (m_CurrentAnimFrame > m_DestAnimFrame)
			{
				m_CurrentAnimFrame -= m_AnimSpeed;
				m_CurrentAnimFrame = (int)m_FCurrentAnimFrame;
			}
			else
			{
				m_CurrentAnimSet = 0;
				m_CurrentAnimFrame = 0;
				m_FCurrentAnimFrame = 0.0f;
				m_DestAnimFrame = 15;
				m_AnimSpeed = 0.5f;
			}

			switch (m_State)
			{
			case 1:
				if (Globals.gRandom.nextInt(30) == 0)
				{
					if (m_CurrentAnimSet == 0)
					{
						m_CurrentAnimSet = 1;
						m_CurrentAnimFrame = 0;
						m_FCurrentAnimFrame = 0.0f;
						m_DestAnimFrame = 15;
						m_State = 0;
						m_AnimSpeed = 0.5f;
					}
				}
				break;
			case 2:
				if (m_Shield == 0)
				{
					if (Globals.gRandom.nextInt(30) == 0)
					{
						if (m_CurrentAnimSet == 0)
						{
							m_CurrentAnimSet = 2;
							m_CurrentAnimFrame = 0;
							m_FCurrentAnimFrame = 0.0f;
							m_DestAnimFrame = 15;
							m_State = 0;
							m_AnimSpeed = 0.5f;
						}
					}
				}
				break;
			}

			break;
		case 2:
			if (m_CurrentAnimFrame < m_DestAnimFrame)
			{
				m_FCurrentAnimFrame += m_AnimSpeed;
				m_CurrentAnimFrame = (int)m_FCurrentAnimFrame;
			}
			else if (m_CurrentAnimFrame > m_DestAnimFrame)
			{
				m_CurrentAnimFrame -= m_AnimSpeed;
				m_CurrentAnimFrame = (int)m_FCurrentAnimFrame;
			}
			else
			{
				m_CurrentAnimSet = 0;
				m_CurrentAnimFrame = 0;
				m_FCurrentAnimFrame = 0.0f;
				m_DestAnimFrame = 15;
				m_AnimSpeed = 0.5f;
			}
			break;
		case 3:
			if (m_CurrentAnimFrame < m_DestAnimFrame)
			{
				m_FCurrentAnimFrame += m_AnimSpeed;
				m_CurrentAnimFrame = (int)m_FCurrentAnimFrame;
			}
			else if (m_CurrentAnimFrame > m_DestAnimFrame)
			{
				m_CurrentAnimFrame -= m_AnimSpeed;
				m_CurrentAnimFrame = (int)m_FCurrentAnimFrame;
			}
			else
			{
				m_CurrentAnimSet = 0;
				m_CurrentAnimFrame = 0;
				m_FCurrentAnimFrame = 0.0f;
				m_DestAnimFrame = 7;
				m_AnimSpeed = 0.5f;
			}
			break;
		}
	}

	void Update()
	{
		float sx = 0, sy = 0;

		boolean pFlag = false;

		m_UT = Globals.gUnitTable[m_Index];

		//warp out
		if (m_WarpOutTimer > 0)
		{
			m_WarpOutTimer--;
			if (m_WarpOutTimer == 0)
				Globals.gUnits.Remove(this);
		}

		if ((Globals.gFrameNumber + m_ID) % 30 == 0) pFlag = true;

		//shield/hull/energy regen
		if (pFlag == true)
		{
			if (m_InfoTimer > 0) m_InfoTimer--;

			if (m_CombatTimer > 0) m_CombatTimer--;

			//process buffs
			m_Buffs.Process();

			if (m_Buffs.m_DisableShieldRegen == 0)
			{
				m_Shield += GetShieldRegen();

				if (m_CombatTimer == 0)
					m_Shield += GetOShieldRegen();
				if (m_Shield > GetShieldMax()) m_Shield = GetShieldMax();
			}

			if (m_Buffs.m_DisableHullRegen == 0)
			{
				m_Hull += GetHullRegen();

				if (m_CombatTimer == 0)
					m_Hull += GetOHullRegen();
				if (m_Hull > GetHullMax()) m_Hull = GetHullMax();
			}

			if (m_Buffs.m_DisableEnergyRegen == 0)
			{
				m_Energy += GetEnergyRegen();
				if (m_CombatTimer == 0)
					m_Energy += GetOEnergyRegen();
				if (m_Energy > GetEnergyMax()) m_Energy = GetEnergyMax();
			}

			//targeting logic
			if (m_Team != 2) 
				Globals.gUnits.AcquireTarget(this);

			//aimless
			if (m_Target == null && m_Type != 1 && m_ChatFlag == 0)
			{
				m_DestFacing = Globals.gRandomSynced.nextInt(360);
			}
		}

		//process player activatables
		if (m_Type == 1)
		{
			Player p = (Player)this;

			for (int i=0; i<4; i++)
			{
				if (p.m_ActivateEffectType[i] != -1)
				{
					if (p.m_ActivateCooldown[i] > 0) 
						p.m_ActivateCooldown[i]--;
				}
			}
		}

		//immobile units
		if (m_UT.m_MaxSpeed == 0) 
		{
			m_Velocity.x = 0; m_Velocity.y = 0;
		}

		//stun
		if (m_Buffs.m_Stun == 1 || m_ShopType != 0)
		{
			if (m_ShopType == 8)
			{
				if (pFlag == true)
				{
					m_DestFacing = Globals.gRandomSynced.nextInt(360);
				}

				SetFacing(Point.PointAt(m_Facing, m_DestFacing, GetTurnRate()));
				DoAnimation();
			}

			m_Speed = 0;
			m_Velocity.x = m_Velocity.y = 0;
		}
		else
		{
			boolean SpawnReturn = false;

			//ai stuff
			if (m_Type != 1) //not player
			{
				if (m_Owner != null)
				{
					//speed
					sx = m_Owner.m_x - m_x;
					sy = m_Owner.m_y - m_y;
					m_DestSpeed = GetMaxSpeed();

					if (sx*sx + sy*sy > 150.0f*150.0f)
					{
						if (pFlag == true)
							PointAt(sx, sy);
					}
					else
					{
						float StopDistance = m_UT.m_StopDistance + m_UT.m_Size;
						if (m_Target != null)
						{
							sx = m_Target.m_x - m_x;
							sy = m_Target.m_y - m_y;
							StopDistance += m_Target.m_UT.m_Size;
						}

						sx += m_DestX;
						sy += m_DestY;

						if (pFlag == true)
							PointAt(sx, sy);

						if (m_AiType == 0)
						{
							if (sx*sx + sy*sy < (StopDistance)*(StopDistance))
								m_DestSpeed = 0.0f;
						}
						else
						if (sx*sx + sy*sy < (StopDistance)*(StopDistance))
						{
							//keep moving but change facing decent amount
							m_DestX = Globals.gRandomSynced.nextInt(300) - 150;
							m_DestY = Globals.gRandomSynced.nextInt(300) - 150;
							PointAt(sx, sy);
						}
					}
				}
				else
				{
					//check if leash needed
					if (m_SpawnCircle != Globals.gPlayer.m_SpawnCircle)
					{
						sx = m_SpawnX - m_x;
						sy = m_SpawnY - m_y;

						if (sx*sx + sy*sy > 500.0f*500.0f) 
							SpawnReturn = true;
					}

					//normal
					if (m_Target != null)
					{
						if (SpawnReturn == false)
						{
							sx = m_SpawnX - m_Target.m_x;
							sy = m_SpawnY - m_Target.m_y;
							if (sx*sx + sy*sy > 2000.0f*2000.0f && m_MissionID != 6)
							{
								sx = m_SpawnX - m_x;
								sy = m_SpawnY - m_y;
							}
							else
							{
								sx = m_Target.m_x - m_x;
								sy = m_Target.m_y - m_y;
							}
						}
						else
						{
							sx = m_SpawnX - m_x;
							sy = m_SpawnY - m_y;
						}

						if (pFlag == true)
							PointAt(sx, sy);

						//speed
						if (sx*sx + sy*sy < m_UT.m_StopDistance * m_UT.m_StopDistance)
							m_DestSpeed = 0.0f;
						else
							m_DestSpeed = GetMaxSpeed();
					}
					else if (SpawnReturn == true)
					{
						//speed
						m_DestSpeed = GetMaxSpeed();

						if (pFlag == true)
							PointAt(sx, sy);
					}
					else if (m_MissionID == 1000)
					{
						//find dest point
						sx = m_SpawnX - m_x;
						sy = m_SpawnY - m_y;

						if (sx*sx + sy*sy > 100*100)
						{
							if (pFlag == true)
								PointAt(sx, sy);
						}

						//speed
						m_DestSpeed = GetMaxSpeed();
					}
					else if (m_AiType2 == 1)
					{
						//find dest point
						sx = m_SpawnX - m_x;
						sy = m_SpawnY - m_y;

						if (sx*sx + sy*sy > 100*100)
						{
							if (pFlag == true)
								PointAt(sx, sy);
						}

						//speed
						m_DestSpeed = GetMaxSpeed();
					}
					else //wander
					{
						//find dest point
						sx = m_SpawnX - m_x;
						sy = m_SpawnY - m_y;

						if (sx*sx + sy*sy > 200*200)
						{
							if (pFlag == true && m_ChatFlag == 0)
								PointAt(sx, sy);
						}

						//speed
						m_DestSpeed = GetMaxSpeed();
					}
				}
			}

			//weapon system
			if (m_Type == 1) //player
			{
				for (int i=0; i<1; i++)
				{
					if (m_UT.m_WeaponSystemType[i] != -1 && m_UT.m_WeaponSystemLevel[i] != -1)
					{
						if (m_WeaponSystemCoolDown[i] > 0)
							m_WeaponSystemCoolDown[i]--;
						else
						{
							WeaponSystem w = 
								Globals.gWeaponSystems[GetWeaponSystemType(i)][GetWeaponSystemLevel(i)];
							if (w.Process(this, i == 0 ? 1 : 0) == 1) 
							{
								m_State = 1;
								m_WeaponSystemCoolDown[i] = GetWeaponSystemCooldownRate(i);
								if (m_Type == 1) Globals.gSound.PlaySound(11);
							}
						}
					}
				}
			}
			else
			{
				for (int i=0; i<4; i++)
				{
					if (m_UT.m_WeaponSystemType[i] != -1 && m_UT.m_WeaponSystemLevel[i] != -1)
					{
						if (m_WeaponSystemCoolDown[i] > 0)
							m_WeaponSystemCoolDown[i]--;
						else
						{
							WeaponSystem w = 
								Globals.gWeaponSystems[GetWeaponSystemType(i)][GetWeaponSystemLevel(i)];
							if (w.Process(this, i == 0 ? 1 : 0) == 1) 
							{
								m_State = 1;
								m_WeaponSystemCoolDown[i] = GetWeaponSystemCooldownRate(i);
								if (m_Type == 1) Globals.gSound.PlaySound(11);
							}
						}
					}
				}
			}

			m_Buffs.FireWeaponBuffs(this);

			int Facing = m_DestFacing;

			//update tilt
			if (m_Type == 1)
			{
				Player p = (Player)this;

				if (Math.abs(m_Facing - Facing) < 1)
				{
					if (p.m_TiltFrame > 0) 
						p.m_TiltFrame--;
					else if (p.m_TiltFrame < 0)
						p.m_TiltFrame++;
				}
				else if (Math.abs(p.m_TiltFrame) < 1 && Math.abs(m_Facing - Facing) < 3)
				{
					if (p.m_TiltFrame > 0) 
						p.m_TiltFrame--;
					else if (p.m_TiltFrame < 0)
						p.m_TiltFrame++;
				}
				else if (m_Facing > Facing)
				{
					if (m_Facing - Facing < 180)
					{
						if (p.m_TiltFrame > -7)
							p.m_TiltFrame--;
					}
					else
					{
						if (p.m_TiltFrame < 7)
							p.m_TiltFrame++;
					}
				}
				else
				{	
					if (Facing - m_Facing < 180)
					{
						if (p.m_TiltFrame < 7)
							p.m_TiltFrame++;
					}
					else
					{
						if (p.m_TiltFrame > -7)
							p.m_TiltFrame--;
					}
				}
			}
			else
			{
				if (Math.abs(m_Facing - Facing) < 1)
				{
					if (m_TiltFrame > 0) 
						m_TiltFrame--;
					else if (m_TiltFrame < 0)
						m_TiltFrame++;
				}
				else if (m_Facing > Facing)
				{
					if (m_Facing - Facing < 180)
					{
						if (m_TiltFrame > -3)
							m_TiltFrame--;
					}
					else
					{
						if (m_TiltFrame < 3)
							m_TiltFrame++;
					}
				}
				else
				{	
					if (Facing - m_Facing < 180)
					{
						if (m_TiltFrame < 3)
							m_TiltFrame++;
					}
					else
					{
						if (m_TiltFrame > -3)
							m_TiltFrame--;
					}
				}
			}

			//movement
			if (m_UT.m_MaxSpeed != 0)
			{
				switch (m_AiType)
				{
				case 0:
					SetFacing(Point.PointAt(m_Facing, m_DestFacing, GetTurnRate()));
					break;
				case 1:
					SetFacing(Point.PointAt(m_Facing, m_DestFacing, GetTurnRate() / 3));
					break;
				case 2: //strafe
					if (m_Target != null)
						m_Facing = 
							Point.PointAt(m_Facing, 
							Point.GetAngle(m_Target.m_x - m_x, m_Target.m_y - m_y), GetTurnRate());
					else if (m_Owner != null)
						m_Facing = 
							Point.PointAt(m_Facing, 
							Point.GetAngle(m_Owner.m_x - m_x, m_Owner.m_y - m_y), GetTurnRate());
					
					m_MoveFacing = Point.PointAt(m_MoveFacing,
						m_DestFacing, GetTurnRate() / 3);

					m_Slope.ConvertAngle(m_MoveFacing);
					break;
				}
			}

			//stop while chatting
			if (m_ChatFlag == 1)
			{
				m_DestSpeed = 0.0f;
				m_TiltFrame = 0;
			}

			//move
			if (m_Speed < m_DestSpeed)
			{
				m_Speed += 0.25f;
				if (m_Speed > m_DestSpeed) m_Speed = m_DestSpeed;
			}
			else if (m_Speed > m_DestSpeed)
			{
				m_Speed -= 0.75f;
				if (m_Speed < m_DestSpeed) m_Speed = m_DestSpeed;
			}

			if (m_Speed > 0.0f)
			{
				m_x += (m_Slope.x * m_Speed);
				m_y += (m_Slope.y * m_Speed);
			}

			//for loading alien units
			if (m_MissionID == 4 && m_Owner == Globals.gPlayer)
			{
				sx = Globals.gPlayer.m_x - Globals.gPlayer.m_Slope.x * 16.0f - m_x;
				sy = Globals.gPlayer.m_y - Globals.gPlayer.m_Slope.y * 16.0f - m_y;

				m_x += (0.25f) * sx;
				m_y += (0.25f) * sy;

				if (!(m_Index >= 500 && m_Index <= 503) && Globals.gLoadAlienTexture != 
					(m_Index-600)/7 + 1)
				{
					Globals.gMissions.m_Missions[Globals.gMissions.m_CurrentMission].m_Completed = 0;
					ApplyDamage(null, 100000, 0, 0, 0, 0, 0, 0, 0);
				}
			}

			if (m_MissionID == 8 && m_Owner != null)
			{
				float SlopeX = m_Owner.m_Slope.x * m_Owner.m_UT.m_Size * 0.35f;
				float SlopeY = m_Owner.m_Slope.y * m_Owner.m_UT.m_Size * 0.35f;

				sx = m_Owner.m_x - SlopeX - m_x;
				sy = m_Owner.m_y - SlopeY - m_y;

				m_x += (0.25f) * sx;
				m_y += (0.25f) * sy;

				m_Owner.m_Velocity.x *= 0.5f;
				m_Owner.m_Velocity.y *= 0.5f;
				m_Speed = 0.0f;
			}

			if (m_Velocity.Mag() > 1.0f)
			{
				m_x += m_Velocity.x;
				m_y += m_Velocity.y;

				m_Velocity.x *= 0.95f;
				m_Velocity.y *= 0.95f;
			}
			else
			{
				m_Velocity.x = 0.0f;
				m_Velocity.y = 0.0f;
			}

			//physics
			if ((Globals.gFrameNumber + m_ID)%5 == 0) Globals.gUnits.ProcessCollision(this);

			//animation
			DoAnimation();
		}
	}

	void Render()
	{
		float Alpha = 0.0f;

		float tx = 0.0f;
		float ty = 0.0f;

		float x = m_x - Globals.gPlayer.m_x;
		float y = m_y - Globals.gPlayer.m_y;

		if (m_Type == 1)
		{
			Player p = (Player)this;
			if (p.m_TiltFrame > 0)
			{
				tx = (p.m_TiltFrame % 4) * 48;
				ty = (p.m_TiltFrame / 4) * 48;
			}
			else if (p.m_TiltFrame < 0)
			{
				int frame = p.m_TiltFrame * -1;
				tx = ((frame + 7) % 4) * 48;
				ty = ((frame + 7) / 4) * 48;
			}
			else
			{
				tx = 0.0f;
				ty = 0.0f;
			}

			int frame1 = Globals.gFrameNumber%60;
			Alpha = 1.0f - frame1/60.0f;
			float Size = 1.0f - Alpha;

			switch (m_Index)
			{
			default:
				{
					//glowing circle thingy
					Globals.gRandom.setSeed(Globals.gFrameNumber/60 + 1);
					
					float AlphaMult = 1.0f;
					if (m_Buffs.m_Cloaked == 1) 
						AlphaMult = 0.25f;
					Globals.gGraphics.DrawSpriteBuffered(0, 0, 9, 2, Globals.gRandom.nextInt(360),
						x, y, 112*Size, 112*Size,
						144, 144, 112, 112, 
						255, 255, 255, (int)(255*Alpha));

					//draw trail thing
					if (m_Speed > 3.0f) Alpha = 1.0f;
					else Alpha = m_Speed/3.0f;
					
					float Percent = m_DestSpeed/GetMaxSpeed();
					if (Percent > 1.0f) Percent = 1.0f;

					Globals.gGraphics.DrawSpriteBuffered(0, 0, 2, 2, m_Facing,
						x - m_Slope.x * 20.0f * Percent, y - m_Slope.y * 20.0f * Percent, 32.0f, 32.0f * Percent,
						((m_UT.m_Race % 2) * 512) + (Globals.gFrameNumber % 16) * 32, (m_UT.m_Race / 2) * 32 + 800,
						32.0f, 32.0f,
						255, 255, 255, (int)(Alpha * AlphaMult * 255.0f));

					//draw player ship
					Globals.gGraphics.DrawSpriteBuffered(0, 0, 9, 1, m_Facing, x, y,
						m_UT.m_Size * m_ScaleX, m_UT.m_Size * m_ScaleY,
						tx, ty, 48, 48, 
						(int)(m_UT.m_ColorR * m_ColorMultR), (int)(m_UT.m_ColorG * m_ColorMultG), 
						(int)(m_UT.m_ColorB * m_ColorMultB), (int)(m_UT.m_ColorA * AlphaMult * m_ColorMultA));
				}
				break;
			};
		}
		else
		{
			//animation type
			if (m_UT.m_AnimType != 0)
			{
				switch (m_UT.m_TexDirection)
				{
				case 0:
					tx = m_UT.m_TexX + ((m_CurrentAnimFrame%8) * m_UT.m_TexWidth);
					ty = m_UT.m_TexY + ((m_CurrentAnimFrame/8) * m_UT.m_TexHeight) +
						m_CurrentAnimSet*(m_UT.m_TexHeight*2);
					break;
				case 1:
					tx = m_UT.m_TexX + ((m_CurrentAnimFrame%8) * m_UT.m_TexWidth) +
						m_CurrentAnimSet*(m_UT.m_TexHeight*8);
					ty = m_UT.m_TexY + ((m_CurrentAnimFrame/8) * m_UT.m_TexHeight);
					break;
				case 2:
					tx = m_UT.m_TexX + ((m_CurrentAnimFrame%4) * m_UT.m_TexWidth);
					ty = m_UT.m_TexY + ((m_CurrentAnimFrame/4) * m_UT.m_TexHeight);
					break;
				case 3:
					tx = m_UT.m_TexX + (m_CurrentAnimFrame*m_UT.m_TexWidth);
					ty = m_UT.m_TexY;
					break;
				case 4:
					tx = m_UT.m_TexX + ((m_CurrentAnimFrame%8) * m_UT.m_TexWidth);
					ty = m_UT.m_TexY + ((m_CurrentAnimFrame/8) * m_UT.m_TexHeight);
					break;
				}
			}
			else
			{
				if (m_UT.m_MaxSpeed != 0)
				{
					if (m_TiltFrame > 0)
					{
						tx = (m_TiltFrame)*m_UT.m_TexWidth;
					}
					else if (m_TiltFrame < 0)
					{
						int frame = m_TiltFrame * -1;
						tx = ((frame + 3))*m_UT.m_TexWidth;
					}
				}

				tx += m_UT.m_TexX;
				ty += m_UT.m_TexY;
			}

			if (m_UT.m_Race < 6)
			{
				//draw trail thing
				if (m_Speed > 3.0f) Alpha = 1.0f;
				else Alpha = m_Speed/3.0f;

				Globals.gGraphics.DrawSpriteBuffered(0, 0, 2, 2, m_Facing,
					x - m_Slope.x * 20.0f, y - m_Slope.y * 20.0f, 32.0f, 32.0f,
					((m_UT.m_Race % 2) * 512) + (Globals.gFrameNumber % 16) * 32, (m_UT.m_Race / 2) * 32 + 800,
					32.0f, 32.0f,
					255, 255, 255, (int)(255.0f * Alpha));
			}

			float AlphaMult = 1.0f;
			if (m_Buffs.m_Cloaked == 1) AlphaMult = 0.25f;

			Globals.gGraphics.DrawSpriteBuffered(0, 0, m_UT.m_Texture, 1, m_Facing, x, y,
				m_UT.m_Size * m_ScaleX, m_UT.m_Size * m_ScaleY, tx, ty, m_UT.m_TexWidth, m_UT.m_TexHeight, 
				(int)(m_UT.m_ColorR * m_ColorMultR), (int)(m_UT.m_ColorG * m_ColorMultG), 
				(int)(m_UT.m_ColorB * m_ColorMultB), (int)(m_UT.m_ColorA * AlphaMult * m_ColorMultA));
		}
	}

	int GetKillExp(int SourceLevel)
	{
		float ExpDiv = 1.0f;
		int LevelDiff = SourceLevel - m_Level;
		switch (LevelDiff)
		{
		case -7: ExpDiv = 3.0f; break;
		case -6: ExpDiv = 2.0f; break;
		case -5: ExpDiv = 1.75f; break;
		case -4: ExpDiv = 1.5f; break;
		case -3: ExpDiv = 1.25f; break;
		case -2: break; case -1: break; case 0: break; case 1: break; case 2: break;
		case 3: ExpDiv = 1.25f; break;
		case 4: ExpDiv = 1.5f; break;
		case 5: ExpDiv = 1.75f; break;
		case 6: ExpDiv = 2.0f; break;
		case 7: ExpDiv = 3.0f; break;
		default:
			if (LevelDiff >= 15) ExpDiv = 8.0f;
			else if (LevelDiff >= 8) ExpDiv = 4.0f;
			if (LevelDiff <= -15) ExpDiv = 20.0f;
			else if (LevelDiff <= -8) ExpDiv = 10.0f;
		};

		float ExpMult = (m_Level/5.0f) + 1.0f;

		int Exp = (int)(Globals.gUnitTable[m_Index].m_KillExp * ExpMult);
		Exp = (int)((Exp + (m_Level*3)) / ExpDiv);
		if (Exp < 1) Exp = 1;

		return Exp;
	}
}
