/*
 * Keeps a fixed pool of 256 Shot objects that are reused rather than allocated during play, with
 * m_Count holding how many are active. Each Add method claims the first inactive slot, resets it
 * with Init, fills it for one kind of shot and raises m_Count. Types 0 and 1 are moving bolts,
 * type 2 is a beam to a unit and type 3 is a beam to another shot. Update, Render and the search
 * and clearing passes walk the pool in slot order and skip inactive entries. ClearTarget and
 * ClearShotTarget null out the links that active shots hold to a given unit or shot.
 */
package lantaza.android;

import android.util.FloatMath;

class Shots
{
	/**
	 * Slot i holds the Shot whose m_ID is i; the objects are created once here, and this class
	 * only changes their fields afterwards.
	 */
	Shot		m_Shots[];
	/**
	 * Number of active shots; every Add method increments it and adds nothing once it reaches the
	 * pool size of 256.
	 */
	int			m_Count;
	
	Shots()
	{
		m_Shots = new Shot[256];

		for (int i = 0; i < 256; i++)
		{
			m_Shots[i] = new Shot();
			m_Shots[i].m_ID = i;
		}
		
		m_Count = 0;
	}

	void Reset()
	{
		int Index, Count, TotalCount;
		// TotalCount is fixed at the start and the loop stops after visiting that many active
		// shots, so a pass over a sparsely filled pool ends early instead of scanning all 256
		// slots.
		for (Index = Count = 0, TotalCount = m_Count; Index < 256 && Count < TotalCount; Index++)
		{
			Shot Shot = m_Shots[Index];
			
			if (Shot.m_Active == 0) continue;
			
			Count++;
			Shot.Remove();
		}		
	}
	
	
	void Add(int Type, int Team, float x, float y, float sx, float sy, float Speed, int Duration)
	{
		// A full pool drops the new shot without any signal to the caller.
		if (m_Count >= 256) return;
		
		// First fit: the lowest-numbered inactive slot is reused.
		for (Shot Shot : m_Shots)
		{
			if (Shot.m_Active == 1) continue;
			
			Shot.Init();
			Shot.m_Team = Team;
			Shot.m_Active = 1;
			Shot.m_Type = Type;

			Shot.m_x = x;
			Shot.m_y = y;
			Shot.m_Slope.x = sx;
			Shot.m_Slope.y = sy;
			// The direction is normalized and then turned into the integer facing angle used for
			// drawing.
			Shot.m_Slope.SetNormalize();
			Shot.m_Facing = Shot.m_Slope.GetAngle();
			Shot.m_Speed = Speed;
			Shot.m_Duration = Duration;
			
			m_Count++;
			return;
		}
	}
	
	void AddBolt(int Type, int WeaponSystemType, int WeaponSystemLevel, int MainWeapon, Unit Source, Unit Target, int MuzzleFlash, float sx, float sy, float Speed, int Duration,
				int AnimType, int AnimX, int AnimY, int TexWidth, int TexHeight, int DestAnimFrame, float Spin)
	{
		if (m_Count >= 256) return;
		
		for (Shot Shot : m_Shots)
		{
			if (Shot.m_Active == 1) continue;
			
			Shot.Init();

			// The bolt starts at the source unit's position and takes its team, which
			// FindNearestTarget later uses to tell friend from foe.
			float x = Source.m_x;
			float y = Source.m_y;
			int Team = Source.m_Team;

			Shot.m_Team = Team;
			Shot.m_AnimType = AnimType;
			Shot.m_AnimX = AnimX;
			Shot.m_AnimY = AnimY;
			Shot.m_TexWidth = TexWidth;
			Shot.m_TexHeight = TexHeight;
			Shot.m_DestAnimFrame = DestAnimFrame;
			// Bolts start on animation frame 2; Render takes the source rectangle at m_AnimX +
			// frame * m_TexWidth.
			Shot.m_CurrentAnimFrame = 2;

			Shot.m_MainWeapon = MainWeapon;
			Shot.m_Active = 1;
			Shot.m_Type = Type;
			Shot.m_x = x;
			Shot.m_y = y;
			Shot.m_Slope.x = sx;
			Shot.m_Slope.y = sy;
			Shot.m_Slope.SetNormalize();
			Shot.m_Facing = Shot.m_Slope.GetAngle();
			Shot.m_Spin = Spin;
			
			// Spread the initial facing a little
			switch (Type)
			{
				// Type 0 spreads the facing by up to 10 degrees either way when the source's
				// m_Type is 1, since nextInt(21) - 10 gives -10..10, and by up to 20 degrees
				// otherwise.
				case 0:
					if (Source.m_Type == 1)
					{
						Shot.m_Facing += (Globals.gRandomSynced.nextInt(21)  - 10);
					}
					else
						Shot.m_Facing += (Globals.gRandomSynced.nextInt(41)  - 20);
					break;
					
				// Type 1 fires in a random direction 0..359 from a unit whose type cannot move,
				// and otherwise within 20 degrees of the unit's own facing instead of the given
				// slope; it also records the target unit.
				case 1:
					if (Source.m_UT.m_MaxSpeed == 0)
						Shot.m_Facing = Globals.gRandomSynced.nextInt(360);
					else
					{
						Shot.m_Facing = Source.m_Facing;
						Shot.m_Facing += (Globals.gRandomSynced.nextInt(41)  - 20);
					}

					Shot.m_Target = Target;
					break;
			}

			// Wraps the spread angle back into range: 350 + 20 = 370 becomes 10, and -5 becomes
			// 355.
			if (Shot.m_Facing < 0) Shot.m_Facing += 360;
			if (Shot.m_Facing > 360) Shot.m_Facing -= 360;
			// The slope is replaced by the table entry for the final facing, so the direction of
			// travel matches the spread angle.
			Shot.m_Slope.x = Globals.gAngleSlopeTableX[Shot.m_Facing];
			Shot.m_Slope.y = Globals.gAngleSlopeTableY[Shot.m_Facing];

			Shot.m_Speed = Speed;
			// Moves the spawn point 16 units along the direction, so the bolt appears ahead of the
			// source's centre.
			Shot.m_x += Shot.m_Slope.x * 16;
			Shot.m_y += Shot.m_Slope.y * 16;
			Shot.m_Duration = Duration;
			
			Shot.m_WeaponSystemType = WeaponSystemType;
			Shot.m_WeaponSystemLevel = WeaponSystemLevel;
			Shot.m_Source = Source;
			
			m_Count++;

			// The muzzle flash uses the final slope after spread, and it is skipped when the
			// weapon system's m_MuzzleFlash is 0.
			WeaponSystem wf = Globals.gWeaponSystems[WeaponSystemType][WeaponSystemLevel];
			if (wf.m_MuzzleFlash != 0)
				Globals.gEffects.AddMuzzleEffectList(wf.m_MuzzleFlash, Source, Shot.m_Slope.x, Shot.m_Slope.y);

			return;
		}
	}

	/**
	 * Beam shots have speed 0 and no position of their own; Render draws them each frame from the
	 * current positions of m_Source and m_Target.
	 */
	void AddLaser(int WeaponSystemType, int WeaponSystemLevel, int MainWeapon, Unit Source, Unit Target, int Duration,
				int AnimType, int AnimX, int AnimY, int TexWidth, int TexHeight, int DestAnimFrame)
	{
		if (m_Count >= 256) return;
		
		for (Shot Shot : m_Shots)
		{
			if (Shot.m_Active == 1) continue;
			
			Shot.Init();

			int Team = Source.m_Team;
			
			Shot.m_Team = Team;
			Shot.m_AnimType = AnimType;
			Shot.m_AnimX = AnimX;
			Shot.m_AnimY = AnimY;
			Shot.m_TexWidth = TexWidth;
			Shot.m_TexHeight = TexHeight;
			Shot.m_DestAnimFrame = DestAnimFrame;

			Shot.m_MainWeapon = MainWeapon;
			Shot.m_Active = 1;
			Shot.m_Type = 2;
			Shot.m_Target = Target;
			
			Shot.m_Source = Source;
			Shot.m_Speed = 0;
			Shot.m_Duration = Duration;
			
			Shot.m_WeaponSystemType = WeaponSystemType;
			Shot.m_WeaponSystemLevel = WeaponSystemLevel;
			Shot.m_Source = Source;
			
			m_Count++;
			return;
		}
	}

	/**
	 * Same as AddLaser, but the beam is aimed at another shot through m_ShotTarget, m_Target is
	 * cleared and the type is 3.
	 */
	void AddPointLaser(int WeaponSystemType, int WeaponSystemLevel, int MainWeapon, Unit Source, Shot Target, int Duration,
			int AnimType, int AnimX, int AnimY, int TexWidth, int TexHeight, int DestAnimFrame)
	{
		if (m_Count >= 256) return;
		
		for (Shot Shot : m_Shots)
		{
			if (Shot.m_Active == 1) continue;
			
			Shot.Init();

			int Team = Source.m_Team;
			
			Shot.m_Team = Team;
			Shot.m_AnimType = AnimType;
			Shot.m_AnimX = AnimX;
			Shot.m_AnimY = AnimY;
			Shot.m_TexWidth = TexWidth;
			Shot.m_TexHeight = TexHeight;
			Shot.m_DestAnimFrame = DestAnimFrame;
	
			Shot.m_MainWeapon = MainWeapon;
			Shot.m_Active = 1;
			Shot.m_Type = 3;
			Shot.m_Target = null;
			
			Shot.m_Source = Source;
			Shot.m_ShotTarget = Target;
			Shot.m_Speed = 0;
			Shot.m_Duration = Duration;
			
			Shot.m_WeaponSystemType = WeaponSystemType;
			Shot.m_WeaponSystemLevel = WeaponSystemLevel;
			Shot.m_Source = Source;
			
			m_Count++;
			return;
		}
	}

	/**
	 * Returns the closest active enemy bolt (type 0 or 1) within Range of Source, or null if there
	 * is none. Distances stay squared to avoid a square root: with Range 100 the bound is 10000,
	 * and a shot 30, 40 away scores 2500 and becomes the new bound. The test is strict, so a shot
	 * at exactly Range is not picked, and beams are never returned.
	 */
	Shot FindNearestTarget(Unit Source, float Range)
	{
		float	Mag;
		float	sx, sy;

		Shot NearestTarget = null;
		float NearestRange = Range * Range;
		
		int Index, Count, TotalCount;
		for (Index = Count = 0, TotalCount = m_Count; Index < 256 && Count < TotalCount; Index++)
		{
			Shot Shot = m_Shots[Index];
			
			if (Shot.m_Active == 0) continue;

			if (Shot.m_Team == Source.m_Team) continue;
			
			switch (Shot.m_Type)
			{
			case 0:
			case 1:
				sx = Source.m_x - Shot.m_x;
				sy = Source.m_y - Shot.m_y;
				Mag = sx * sx + sy * sy;
				if (Mag < NearestRange)
				{
					NearestRange = Mag;
					NearestTarget = Shot;
				}
				break;
			}
		}
		
		return NearestTarget;
	}
	
	void Remove(int Index)
	{
		m_Shots[Index].Remove();
	}
	
	/**
	 * Drops each active shot's link to the unit as its source or target; Render then skips a beam
	 * whose source or target is null.
	 */
	void ClearTarget(Unit unit)
	{
		int Index, Count, TotalCount;
		for (Index = Count = 0, TotalCount = m_Count; Index < 256 && Count < TotalCount; Index++)
		{
			Shot Shot = m_Shots[Index];
			
			if (Shot.m_Active == 0) continue;
			
			if (Shot.m_Source == unit) Shot.m_Source = null;
			if (Shot.m_Target == unit) Shot.m_Target = null;
		}
	}

	/**
	 * Drops each active shot's m_ShotTarget link to the given shot, which makes Render skip that
	 * type 3 beam.
	 */
	void ClearShotTarget(Shot ShotTarget)
	{
		int Index, Count, TotalCount;
		for (Index = Count = 0, TotalCount = m_Count; Index < 256 && Count < TotalCount; Index++)
		{
			Shot Shot = m_Shots[Index];
			
			if (Shot.m_Active == 0) continue;
			
			if (Shot.m_ShotTarget == ShotTarget) Shot.m_ShotTarget = null;
		}
	}

	

	/**
	 * Advances each active shot by one step through Shot.Update, in slot order.
	 */
	void Update()
	{
		int Index, Count, TotalCount;
		for (Index = Count = 0, TotalCount = m_Count; Index < 256 && Count < TotalCount; Index++)
		{
			Shot Shot = m_Shots[Index];
			
			if (Shot.m_Active == 0) continue;
			
			Count++;
			Shot.Update();
		}
	}
	
	/**
	 * Draws each active shot offset by the player's position. Types 2 and 3 stretch one sprite
	 * between two endpoints: it is placed at their midpoint, rotated to the source-to-target angle
	 * and given the distance as its length, so a 200-unit beam is centred 100 units from each end.
	 */
	void Render()
	{
		int Count = 0, TotalCount = m_Count;
		float	px = Globals.gPlayer.m_x;
		float py = Globals.gPlayer.m_y;
		float	x, y;
		for (Shot Shot : m_Shots)
		{
			if (Count >= TotalCount) break;
			
			if (Shot.m_Active == 0) continue;
			
			Count++;
			
			switch (Shot.m_Type)
			{
			case 2:
				if (Shot.m_Source == null || Shot.m_Target == null) break;
				float SourceX = Shot.m_Source.m_x;
				float SourceY = Shot.m_Source.m_y;
				float TargetX = Shot.m_Target.m_x;
				float TargetY = Shot.m_Target.m_y;
				float sx = TargetX - SourceX;
				float sy = TargetY - SourceY;
				float Mult = 1.0f / FloatMath.sqrt(sx * sx + sy * sy);
				sx *= Mult;
				sy *= Mult;
				// Half the target's size: for a shielded target of size 40 the beam ends 20 units
				// short of its centre, and the shield impact sprite is drawn there.
				float Size = Shot.m_Target.m_UT.m_Size * 0.5f;
				// Stop the beam at the edge of a shielded target
				if (Shot.m_Target.m_Shield != 0)
				{
					TargetX -= (sx * Size);
					TargetY -= (sy * Size);
				}

				float	Dis = Point.Magnitude(SourceX, SourceY, TargetX, TargetY);
				int	Angle = Point.GetAngle(sx, sy);
				x = (SourceX + TargetX) * 0.5f - px;
				y = (SourceY + TargetY) * 0.5f - py;
				Globals.gGraphics.DrawSpriteBuffered(0, 0, 2, 2, Angle, x, y, Shot.m_TexWidth, Dis,
								 Shot.m_AnimX + Shot.m_CurrentAnimFrame * Shot.m_TexWidth, Shot.m_AnimY, Shot.m_TexWidth, Shot.m_TexHeight, -1);
				if (Shot.m_Target.m_Shield != 0)
				{
					// Race 6 targets get a 64-unit impact sprite from atlas row 960, and others
					// get a 40-unit one from row 896; m_Timer % 16 steps through 16 frames spaced
					// 32 pixels apart, starting at x 512.
					if (Shot.m_Target.m_UT.m_Race == 6)
					{
						Globals.gGraphics.DrawSpriteBuffered(0, 0, 2, 2, Angle, TargetX - px, TargetY - py, 64, 64,
										 512 + (Shot.m_Timer % 16) * 32, 960, 32, 32, -1);
					}
					else
					{
						Globals.gGraphics.DrawSpriteBuffered(0, 0, 2, 2, Angle, TargetX - px, TargetY - py, 40, 40,
										 512 + (Shot.m_Timer % 16) * 32, 896, 32, 32, -1);
					}
				}
				break;

			case 3:
				// Point-laser beams have no shield offset and run to the centre of the target
				// shot.
				if (Shot.m_Source == null || Shot.m_ShotTarget == null) break;

				SourceX = Shot.m_Source.m_x;
				SourceY = Shot.m_Source.m_y;
				TargetX = Shot.m_ShotTarget.m_x;
				TargetY = Shot.m_ShotTarget.m_y;

				Dis = Point.Magnitude(SourceX, SourceY, TargetX, TargetY);
				Angle = Point.GetAngle(TargetX - SourceX, TargetY - SourceY);
				x = (SourceX + TargetX) * 0.5f - px;
				y = (SourceY + TargetY) * 0.5f - py;
				Globals.gGraphics.DrawSpriteBuffered(0, 0, 2, 2, Angle, x, y, Shot.m_TexWidth, Dis,
								 Shot.m_AnimX + Shot.m_CurrentAnimFrame * Shot.m_TexWidth, Shot.m_AnimY, Shot.m_TexWidth, Shot.m_TexHeight, -1);
				break;
				
			// Moving shots draw one frame rotated by their facing at their own position.
			default:
				x = Shot.m_x - px;
				y = Shot.m_y - py;
				Globals.gGraphics.DrawSpriteBuffered(0, 0, 2, 2, Shot.m_Facing, x, y, Shot.m_TexWidth, Shot.m_TexHeight,
								 Shot.m_AnimX + Shot.m_CurrentAnimFrame * Shot.m_TexWidth, Shot.m_AnimY, Shot.m_TexWidth, Shot.m_TexHeight, -1);
				break;
			}
		}
	}
}
