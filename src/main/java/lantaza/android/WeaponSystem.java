package lantaza.android;

import android.util.FloatMath;

/**
 * One weapon's settings plus working effect values. Init sets every default; Reset clears only the
 * values CalculateEffects fills.
 */
class WeaponSystem
{
	int		m_Number;				// number of projectiles to fire (like in a machine gun)
	int		m_Type;					// sets lookup for what the projectile is made of and its art
	int		m_Level;				// level of this weapons system
	int		m_AnimType;
	int		m_TexX, m_TexY, m_TexWidth, m_TexHeight, m_AnimFrames;			// texture used for a particle if necessary
	int		m_SourceEffect;			// effect that spawns on the source of the weapon
	int		m_ImpactEffect;			// effect that spawns on the target of the weapon when it hits
	
	int		m_WeaponType;
	int		m_WeaponClass;			// selects the physics or laser variant of the weapon type

	int		m_Target;
	int		m_MuzzleFlash;
	
	float	m_Range;
	int		m_EnergyCost;
	int		m_Cooldown;
	int		m_Damage;
	int		m_DamageRange;
	float	m_Speed;
	int		m_Duration;
	int		m_ID;
	int		m_Icon;					// icon cell in the item atlas
	String	m_Name;
	String	m_Info;

	int		m_RadialType;			// defines area of effect
	int		m_Radius;
	
	int		m_SplashDamagePercent;
	
	int		m_BuffID;				// buff look up id
	int		m_BuffTimer;
	int		m_BuffType[] = new int[4];
	int		m_BuffData[] =  new int[4];
	int		m_BuffData2[] =  new int[4];
	float	m_Push;


	// effects
	int		m_WeaponEffect[] = new int[4];
	int		m_WeaponEffectData[][] = new int[4][2];		// two data values per effect
	

	// effect working variables
	float	m_HullSteal;
	float	m_ShieldSteal;
	float	m_EnergySteal;
	int		m_ShieldDamage;					// direct damage
	int		m_HullDamage;
	
	int		m_HealHull;
	int		m_HealShield;
	int		m_HealEnergy;

	float	m_HealShieldPercent;
	float	m_HealHullPercent;
	float	m_HealEnergyPercent;

	int		m_CritChance;
	float	m_CritDamagePercent;
	
	int		m_EnergyDamage;
	int		m_EnergyBurn;
	
	
	WeaponSystem()
	{
		Init();
	}
	
	void Init()
	{
		m_Type = 0;
		m_Level = 0;
		m_AnimType = 0;
		m_TexX = 0;				m_TexY = 0;				m_TexWidth = 0;			m_TexHeight = 0;		m_AnimFrames = 0;
		m_SourceEffect = 0;
		m_ImpactEffect = 0;

		m_Number = 1;			m_WeaponType = 0;		m_WeaponClass = 0;		
		m_Target = 0;			m_MuzzleFlash = 0;		m_Range = 200;				m_EnergyCost = 0;		m_Cooldown = 60;
		m_Damage = 10;			m_Speed = 6;			m_Duration = 50;		m_ID = 0;		m_RadialType = 0;	
		m_Radius = 0;			m_SplashDamagePercent = 0;

		m_BuffID = 0;			m_BuffTimer = 0;
		
		for(int i = 0; i < 4; i++)
		{
			m_BuffType[i] = 0;		m_BuffData[i] = 0;		m_BuffData2[i] = 0;			m_WeaponEffect[i] = 0;
			m_WeaponEffectData[i][0] = 0;
			m_WeaponEffectData[i][1] = 0;		// 2nd effect data used if we need it
		}

		// Reset runs last so the derived effects start from their base values.
		Reset();
	}
	
	void Reset()
	{
		m_HullSteal = 0;		m_ShieldSteal = 0;		m_EnergySteal = 0;
		m_ShieldDamage  = 0;	m_HullDamage = 0;
		m_HealHull = 0;			m_HealShield = 0;		m_HealEnergy = 0;
		m_HealHullPercent = 0; m_HealShieldPercent = 0; m_HealEnergyPercent = 0;
		// Base crit is a 5 percent chance at double damage. CalculateEffects adds to these, so
		// call Reset before recalculating or bonuses stack.
		m_CritChance = 5;		m_CritDamagePercent = 2.f;
		m_EnergyDamage = 0;		m_EnergyBurn = 0;
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	// Process the weapon, return true if firing
	//
	int Process(Unit Source, int MainWeapon)
	{
		float sx = 0, sy = 0;
		Unit Target = null;
		Shot ShotTarget = null;
		int Fire = 0;

		// team 2 never fires
		if(Source.m_Team != 2)
		{
			// select target based on this :P
			switch(m_Target)
			{
				case 0:		// target
					Target = Source.m_Target;
					break;

				case 1:		// friendly target
					Target = Source.m_FriendlyTarget;
					break;

				case 2:		// source
					Target = Source;
					break;

				case 3:		// standalone shot
					ShotTarget = Globals.gShots.FindNearestTarget(Source, m_Range );		// instead of relying on main target
					break;
					
				case 4:		// radial
					Target = Source;
					break;
			}

			// Type 1 sources may fire without a main target; every other source needs m_Target
			// set, even in friendly, self or radial modes.
			if(Source.m_Type == 1 || Source.m_Target != null )		// do we have a target?
			{
				
				if( (Target == null && ShotTarget == null) || Source.m_Energy < m_EnergyCost )
				{
					// no target or not enough energy
				}
				else
				{
					// Only one of Target and ShotTarget is set by the switch above; its offset
					// becomes the aim direction.
					if( Target != null )
					{
						sx = Target.m_x - Source.m_x;
						sy = Target.m_y - Source.m_y;
					}

					if( ShotTarget != null )
					{
						sx = ShotTarget.m_x - Source.m_x;
						sy = ShotTarget.m_y - Source.m_y;
					}

					float Range = m_Range;

					// main weapon uses weapon systems provided range, not the sub range
					if(MainWeapon == 1)
						Range = Source.GetWeaponSystemRange();
					
					// in range?
					if((sx * sx + sy * sy) <= (Range * Range) )
					{
						// Energy is charged once per volley, not once per projectile in m_Number.
						Source.m_Energy -= m_EnergyCost;

						Globals.gEffects.AddEffectList(m_SourceEffect, Source, Source.m_x, Source.m_y );

						for(int i = 0; i < m_Number; i++)
						{
							switch(m_WeaponType)
							{
								// Instant hit, with no shot object. It needs a unit target, which
								// target mode 3 does not set.
								case 0:		// base hit attack
									// need a muzzle flash?
									if(m_MuzzleFlash != 0)
										Globals.gEffects.AddMuzzleEffectList(m_MuzzleFlash, Source, sx, sy);

									// actual effect
									DoEffect(Source, Target, Target.m_x, Target.m_y, MainWeapon );
									break;

								case 1:		// free bolt
									switch(m_WeaponClass)
									{
										case 0:		// crappy physics
											// The two physics classes differ only in the last
											// argument, 0 or 10. Free bolts get no target, while
											// guided bolts get Target.
											Globals.gShots.AddBolt(Shot.SHOT_BOLT, m_Type, m_Level, MainWeapon, Source, null, m_MuzzleFlash, sx, sy, m_Speed, m_Duration, m_AnimType, m_TexX, m_TexY, m_TexWidth, m_TexHeight,m_AnimFrames, 0);
											break;

										case 1:		// good physics
											Globals.gShots.AddBolt(Shot.SHOT_BOLT, m_Type, m_Level, MainWeapon, Source, null, m_MuzzleFlash, sx, sy, m_Speed, m_Duration, m_AnimType, m_TexX, m_TexY, m_TexWidth, m_TexHeight,m_AnimFrames, 10);
											break;
									}
									break;

								case 2:		// guided bolt
									switch(m_WeaponClass)
									{
										case 0:		// crappy physics
											Globals.gShots.AddBolt(Shot.SHOT_HOMING, m_Type, m_Level, MainWeapon, Source, Target, m_MuzzleFlash, sx, sy, m_Speed, m_Duration, m_AnimType, m_TexX, m_TexY, m_TexWidth, m_TexHeight,m_AnimFrames, 0);
											break;

										case 1:		// good physics
											Globals.gShots.AddBolt(Shot.SHOT_HOMING, m_Type, m_Level, MainWeapon, Source, Target, m_MuzzleFlash, sx, sy, m_Speed, m_Duration, m_AnimType, m_TexX, m_TexY, m_TexWidth, m_TexHeight,m_AnimFrames, 10);
											break;
									}
									break;

								case 3:		// laser
									// need a muzzle flash?
									if(m_MuzzleFlash != 0)
										Globals.gEffects.AddMuzzleEffectList(m_MuzzleFlash, Source, sx, sy);
	
									switch(m_WeaponClass)
									{
										case 0:
											Globals.gShots.AddLaser(m_Type, m_Level, MainWeapon, Source, Target, m_Duration, m_AnimType, m_TexX, m_TexY, m_TexWidth, m_TexHeight,m_AnimFrames);
											break;
	
										case 1:
											// The point laser aims at the shot found by target
											// mode 3, not at a unit.
											Globals.gShots.AddPointLaser(m_Type, m_Level, MainWeapon, Source, ShotTarget, m_Duration, m_AnimType, m_TexX, m_TexY, m_TexWidth, m_TexHeight,m_AnimFrames);
											break;
									}
									break;
							}
						}

						Fire = 1;
					}
				}
			}
		}

		return Fire;
	}
	
	
	////////////////////////////////////////////////////////////////////////////
	// Work out the effect values from the weapon effect data
	//
	void CalculateEffects()
	{
		// Steal and percent data are stored as fractions: data 25 gives 0.25. Codes 7, 8 and 19 to
		// 22 add to the current value, and the rest overwrite it. Data 50 under code 8 turns the
		// base 2.0 multiplier into 2.5. Unlisted codes are ignored.
		for(int i = 0; i < 4; i++)
		{
			switch(m_WeaponEffect[i])
			{
				case 1:	m_ShieldSteal = m_WeaponEffectData[i][0] * 0.01f;		break;
				case 2:	m_HullSteal = m_WeaponEffectData[i][0] * 0.01f;			break;
				case 3:	m_ShieldDamage = m_WeaponEffectData[i][0] ;				break;
				case 4:	m_HullDamage = m_WeaponEffectData[i][0];				break;
				case 5:	m_HealShield = m_WeaponEffectData[i][0];				break;
				case 6:	m_HealHull = m_WeaponEffectData[i][0];					break;

				case 7:	m_CritChance += m_WeaponEffectData[i][0];				break;
				case 8:	m_CritDamagePercent += m_WeaponEffectData[i][0] * 0.01f;				break;
				
				// energy :D
				case 13:m_EnergySteal = m_WeaponEffectData[i][0] * 0.01f;		break;
				case 14:	m_EnergyDamage = m_WeaponEffectData[i][0] ;			break;
				case 15:	m_EnergyBurn = m_WeaponEffectData[i][0] ;			break;

				// percent recover
				case 19: m_HealShieldPercent += m_WeaponEffectData[i][0] * 0.01f;	break;
				case 20: m_HealHullPercent += m_WeaponEffectData[i][0] * 0.01f;		break;
				case 21: m_HealEnergyPercent += m_WeaponEffectData[i][0] * 0.01f;	break;
				case 22: m_HealEnergy += m_WeaponEffectData[i][0];					break;
			}
		}
	}


	//////////////////////////////////////////////////////////////////////////
	// Do any special effects for this weapon system
	//
	void DoEffect(Unit Source, Unit target, float x, float y, int MainWeapon)
	{
		float tx, ty;

		if(target != null)
		{
			Unit Targets[] = Globals.gUnits.m_Targets;
			// This buffer is shared. Nested calls from codes 10 to 12 finish before this call
			// fills it.
			Globals.gUnits.m_TargetCount = 0;
			int Count = 0;

			// first, do a quick check and see wat effects we have that need handling before we do anything
			for(int j = 0; j < 4; j++)
			{
				switch(m_WeaponEffect[j])
				{
					case 9:		// spawn a unit owned by the source
						if(Source != null)
						{
							// reset the amount of this unit owned
							Globals.gUnits.RemoveOwned(Source, m_WeaponEffectData[j][0], m_SourceEffect);
							// The spawn starts one slope step ahead of the source and moves along
							// the slope.
							Unit u = Globals.gUnits.Add(m_WeaponEffectData[j][0], 1, Source.m_x, Source.m_y);
							u.m_Team = Source.m_Team;
							u.m_Owner = Source;

							// give it some forward momentum
							u.m_x += Source.m_Slope.x;
							u.m_y += Source.m_Slope.y;
							
							u.m_Velocity.x = Source.m_Slope.x;
							u.m_Velocity.y = Source.m_Slope.y;
							
							u.m_AiType = 1;		// aggressive
							u.m_ScaleX = 1.f;
							u.m_ScaleY = 1.f;
						}
						
						break;

					case 10:	// teleport ourselves
						if(Source != null && target != null)
						{
							Source.m_x = target.m_x;
							Source.m_y = target.m_y;
							
							// do the effect system from the new position
							x = Source.m_x;
							y = Source.m_y;

							// do other effect now
							if(m_WeaponEffectData[j][0] != -1)
								Globals.gWeaponSystems[m_WeaponEffectData[j][0]][m_WeaponEffectData[j][1]].DoEffect(Source, target, x, y, MainWeapon);
						}
						break;

					case 11:		// swap position with the target
						if(Source != null && target != null)
						{
							tx = target.m_x;
							ty = target.m_y;
							target.m_x = Source.m_x;
							target.m_y = Source.m_y;
							Source.m_x = tx;
							Source.m_y = ty;

							// do the effect system from the new position
							x = Source.m_x;
							y = Source.m_y;

							// do other effects now
							if(m_WeaponEffectData[j][0] != -1)
								Globals.gWeaponSystems[m_WeaponEffectData[j][0]][m_WeaponEffectData[j][1]].DoEffect(Source, target, x, y, MainWeapon);
						}
						break;

					case 12:	// do effect system on ourselves
						if(Source != null && target != null)
						{
							// do other effects now
							if(m_WeaponEffectData[j][0] != -1)
								Globals.gWeaponSystems[m_WeaponEffectData[j][0]][m_WeaponEffectData[j][1]].DoEffect(Source, target, x, y, MainWeapon);
						}
						break;

					case 16:		// charge at the target
						if(Source != null)
						{
							// Moves data[0] slope steps. A slope of (2,0) with data 10 moves 20
							// units along x.
							Source.m_x+=( Source.m_Slope.x * m_WeaponEffectData[j][0] );
							Source.m_y+=( Source.m_Slope.y * m_WeaponEffectData[j][0] );
							
							x = Source.m_x;
							y = Source.m_y;
						}
						break;
				}
			}

			// try to target list of units around the target you hit
			// default to just single target, make sure to include your target
			if(m_RadialType == 0)
			{
				Targets[Count++] = target;
			}
			else if(m_RadialType == 1)
			{
				int Team = target.m_Team;

				// enemy team?
				if(m_Target == 4)
					Team = (((Team)+1)%2);
					
				// Any radial type other than 0 or 1 leaves Count at 0, so nothing is hit.
				Count = Globals.gUnits.FindUnitTargets(x, y, m_Radius, Team);
			}

			
			// now do normal effects
			float HullSteal = m_HullSteal;
			float ShieldSteal = m_ShieldSteal;
			float EnergySteal = m_EnergySteal;
			float CritChance = m_CritChance;
			float CritDamagePercent = m_CritDamagePercent;

			// use effect systems from the source
			if(Source != null )
			{
				// The main weapon uses the source's stats in place of this system's values.
				if(MainWeapon == 1)		// we have a dedicated position
				{
					ShieldSteal = Source.GetShieldSteal();
					HullSteal = Source.GetHullSteal();
					EnergySteal = Source.GetEnergySteal();
					CritChance = Source.GetCritChance();
					CritDamagePercent = Source.GetCritDamagePercent();
				}
			}

			
			for(int i = 0; i < Count; i++)
			{
				// field effect?? call it
				Globals.gEffects.AddEffectList(m_ImpactEffect, null, x, y);
				
				Targets[i].m_State = 2;
				
				float sx = Targets[i].m_x - x;
				float sy = Targets[i].m_y - y;

				// Unit vector from the impact point used for push: (3,4) becomes (0.6,0.8). A target
				// at the impact point itself gets no push.
				float Mult = (sx == 0 && sy == 0) ? 0 : 1.f / FloatMath.sqrt(sx * sx + sy * sy); 
				sx *= Mult;
				sy *= Mult;
				
				// treat it like an impact
				Targets[i].m_Velocity.x += m_Push * sx;
				Targets[i].m_Velocity.y += m_Push * sy;
				
				Targets[i].m_InfoTimer = 5;

				// buffs?
				Targets[i].m_Buffs.AddBuff(Source, m_BuffID, m_BuffTimer, m_BuffType, m_BuffData, m_BuffData2);

					
				// apply any instant stuff first, healing (do this to everyone so we can use it for heal staves and the like)
				Targets[i].m_Shield += m_HealShield;
				Targets[i].m_Hull += m_HealHull;
				
				Targets[i].m_Energy += m_HealEnergy;

				// A 0.25 fraction on a 400 max shield adds 100.
				Targets[i].m_Shield += (int)(Targets[i].GetShieldMax() * m_HealShieldPercent);
				Targets[i].m_Hull += (int)(Targets[i].GetHullMax() * m_HealHullPercent);
				
				Targets[i].m_Energy += (int)(Targets[i].GetEnergyMax() * m_HealEnergyPercent);

				// Only shield and hull are clamped to their maximum here.
				if(Targets[i].m_Shield > Targets[i].GetShieldMax())	Targets[i].m_Shield = Targets[i].GetShieldMax();
				if(Targets[i].m_Hull > Targets[i].GetHullMax())		Targets[i].m_Hull = Targets[i].GetHullMax();

				
				// nextInt(range+1) gives m_Damage..m_Damage+m_DamageRange inclusive: 10 and 5 give
				// 10..15. The range must not be negative.
				int Damage = m_Damage + (Globals.gRandomSynced.nextInt(m_DamageRange+1));
				
				int ArmorPierce = 0;

					
				// use the lookup on the source
				if(Source != null)
				{
					if(MainWeapon == 1)		// we have a dedicated position
					{
						int MinDamage = Source.GetDamageMin();
						int MaxDamage = Source.GetDamageMax();
						
						// Inclusive min..max, so MaxDamage must not be below MinDamage.
						Damage = MinDamage + Globals.gRandomSynced.nextInt(MaxDamage - MinDamage + 1);
						ArmorPierce = Source.GetArmorPierce();
					}
				}
				
				// damage multiplier??
				if((Globals.gRandomSynced.nextInt(100)) < CritChance )
					Damage = (int)(Damage * CritDamagePercent);

				// splash has a percent damage
				if(Targets[i] != target)
					Damage = (int)(Damage * (m_SplashDamagePercent * 0.01f));
					
				
				// Only the shield splash visual depends on Damage here; the damage itself is
				// applied below.
				if(Damage > 0 )
				{
					// show this effect
					if(Targets[i].m_Shield > 0)
					{
						if(m_WeaponType == 3)		// if laser, we have to always use the angle from source to target
						{
							if(Source != null)
								Globals.gEffects.AddShieldSplash(Targets[i], 0, Point.GetAngle(Targets[i].m_x - Source.m_x, Targets[i].m_y - Source.m_y), x, y, 512, 896, 32, 32, 16, 0, 16);
						}
						else
						{
							Globals.gEffects.AddShieldSplash(Targets[i], 0, Point.GetAngle(sx, sy), x, y, 512, 896, 32, 32, 16, 0, 16);
						}
					}
				}

				if(m_EnergyDamage > 0)
				{
					Targets[i].m_Energy-=m_EnergyDamage;
					if(Targets[i].m_Energy < 0) Targets[i].m_Energy = 0;
				}

				// energy burn adds to damage, but only as much energy as they had
				if(m_EnergyBurn > 0)
				{
					// Burn adds at most the energy the target had. Burn 30 against 20 energy
					// leaves -10, adds 20 damage, and then clamps energy to 0.
					Targets[i].m_Energy -= m_EnergyBurn;
					if(Targets[i].m_Energy > 0)
					{
						Damage += m_EnergyBurn;
					}
					else
					{
						Damage += m_EnergyBurn + Targets[i].m_Energy;
					}
					
					if(Targets[i].m_Energy < 0) Targets[i].m_Energy = 0;
				}
				
				// apply the actual damage
				Targets[i].ApplyDamage(Source, Damage, m_WeaponType, m_ShieldDamage, m_HullDamage, ShieldSteal, HullSteal, EnergySteal, ArmorPierce);
			}
		}
	}
}
