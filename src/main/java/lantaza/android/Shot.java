/*
 * Projectile that Update advances each frame. While m_Timer is below m_Duration, bolts fly along
 * m_Slope, homing shots first steer toward m_Target, and both test for a unit hit every third
 * frame; lasers only wait, and end early if an end is lost. At expiry a laser applies its weapon
 * effect to the target, a point laser destroys m_ShotTarget, and other types show the weapon's
 * impact effect. Every ending path calls Remove, which resets the fields and updates the shared
 * gShots pool.
 */
package lantaza.android;

class Shot
{
	static final int SHOT_BOLT=0;
	static final int SHOT_HOMING=1;
	static final int SHOT_LASER=2;
	static final int SHOT_POINTLASER=3;

	int m_Active;
	int m_Type;
	Point m_Slope = new Point();
	int m_Facing;
	float m_x,m_y;
	float m_Speed;
	int m_Team;
	int m_Duration;
	int m_Timer;
	int m_DestAnimFrame;
	int m_AnimType;//Method of Animation
	int m_CurrentAnimFrame;
	int m_AnimX,m_AnimY;
	float m_Spin;
	int m_TexWidth,m_TexHeight;
	int m_ID;
	int m_WeaponSystemType;
	int m_WeaponSystemLevel;
	int m_MainWeapon;
	Unit m_Source;
	Unit m_Target;
	//Shot targeted by a point laser
	Shot m_ShotTarget;
	
	Shot()
	{
		Init();
	}

	void Init()
	{
		m_Active = 0;
		m_Type = SHOT_BOLT;
		m_Facing = 0;
		m_Speed = 0.0f;
		m_Team = 0;
		m_Duration = 0;
		m_Timer = 0;
		// The default animation steps from frame -1 up to 7, as driven by the m_AnimType switch in
		// Update.
		m_DestAnimFrame = 7;
		m_CurrentAnimFrame = -1;
		m_AnimX = 0;
		m_AnimY = 0;
		m_Spin = 0;//Spin amnt in degrees
		m_TexWidth = 16;
		m_TexHeight = 16;
		m_ID = 0;
		m_WeaponSystemType = 0;
		m_WeaponSystemLevel = 0;
		m_MainWeapon = 0;
		m_Source = null;//Unit that fired the shot
		m_Target = null;
		m_ShotTarget = null;
	}

	/**
	 * Each call decrements gShots.m_Count, so callers return right after it to avoid counting one
	 * shot twice.
	 */
	void Remove()
	{
		Init();
		Globals.gShots.ClearShotTarget(this);//Clear Shot
		Globals.gShots.m_Count--;
	}

	void Update()
	{
		// When the timer reaches the duration, the shot resolves its impact this frame instead of
		// moving.
		if (m_Timer < m_Duration)
		{
			m_Timer++;
		}
		else
		{
			//Add Impact
			switch (m_Type)
			{
			case SHOT_LASER:
				if ((m_Source != null) && (m_Target != null))
				{
					Globals.gWeaponSystems[m_WeaponSystemType][m_WeaponSystemLevel].DoEffect(m_Source,m_Target,m_Target.m_x,m_Target.m_y,m_MainWeapon);
				}
				break;
			case SHOT_POINTLASER:
				if ((m_Source != null) && (m_ShotTarget != null))
				{
					Globals.gEffects.AddImpact(0,Globals.gRandom.nextInt(360),m_ShotTarget.m_x,m_ShotTarget.m_y,512,128,32,32,8,0.1f*Globals.gRandom.nextFloat(),16,0,0);
					m_ShotTarget.Remove();//Point laser destroys the targeted shot
				}
				break;
			default:
				// A bolt or homing shot that expires without a hit plays its weapon's impact
				// effect where it stands.
				Globals.gEffects.AddEffectList(Globals.gWeaponSystems[m_WeaponSystemType][m_WeaponSystemLevel].m_ImpactEffect,null,m_x,m_y);
				break;
			}
			Remove();//Time to Destroy Shot
			return;
		}

		switch (m_Type)
		{
		case SHOT_BOLT:
			m_x += m_Slope.x * m_Speed;
			m_y += m_Slope.y * m_Speed;
			break;
		case SHOT_HOMING:
			if (m_Target == null)
			{
				m_Type = SHOT_BOLT;
				// If the target is lost, the shot flies on as a bolt with half its duration, e.g.
				// 60 becomes 30; if m_Timer is already past that, it expires on the next update.
				m_Duration /= 2;
			}
			else
			{
				float sx = m_Target.m_x - m_x;
				float sy = m_Target.m_y - m_y;

				int DestAngle = Point.GetAngle(sx,sy);//Target Angle

				// The heading is turned from its current angle toward DestAngle through PointAt
				// with 7.0f, and the result is rebuilt into m_Slope.
				m_Slope.ConvertAngle(Point.PointAt(m_Slope.GetAngle(),DestAngle,7.0f));
				if (m_Spin == 0)
					m_Facing = DestAngle;
			}
			m_x += m_Slope.x * m_Speed;
			m_y += m_Slope.y * m_Speed;
			break;
		case SHOT_LASER:
			if ((m_Source == null) || (m_Target == null))
			{
				Remove();
				return;
			}
			break;
		case SHOT_POINTLASER:
			if ((m_Source == null) || (m_ShotTarget == null))
			{
				Remove();
				return;
			}
			break;
		default:
			break;
		}

		if ((m_Type == SHOT_BOLT) || (m_Type == SHOT_HOMING))
		{
			// Adding m_ID spreads searches over frames: for ID 1, the search runs on frames 2, 5,
			// 8 and so on.
			if ((Globals.gFrameNumber+m_ID) % 3 == 0)//Only Search for Targets Every 3 Frames
			{
				int TargetType = Globals.gWeaponSystems[m_WeaponSystemType][m_WeaponSystemLevel].m_Target;
				// The search radius is 16.0f; for team 0, (0+1)%2 gives enemy team 1.
				Unit target = Globals.gUnits.FindUnit(
					m_Source,
					m_x,
					m_y,
					16.0f,
					TargetType == 0 ? (m_Team+1) % 2 : m_Team);//Enemy team or own team depending on the weapon's target type
				if (target != null)
				{
					Globals.gWeaponSystems[m_WeaponSystemType][m_WeaponSystemLevel].DoEffect(m_Source,target,m_x,m_y,m_MainWeapon);//Do Effect
					Remove();
					return;
				}
			}
		}

		switch (m_AnimType)
		{
		case 1:
            if (Globals.gFrameNumber % 2 == 0)//Loop rate
            {
                if (m_CurrentAnimFrame < m_DestAnimFrame)
                {
                    m_CurrentAnimFrame++;
                }
            }
			break;
		case 2:
			// The animation loops every frame: with a destination of 7, it goes -1, 0, ... 7, then
			// back to 0.
			m_CurrentAnimFrame++;
			m_CurrentAnimFrame %= m_DestAnimFrame+1;
			break;
		default:
            if (Globals.gFrameNumber % 2 == 0)//Loop rate
            {
                if (m_CurrentAnimFrame < m_DestAnimFrame)
                {
                    m_CurrentAnimFrame++;
                }
            }
			break;
		}

		if (m_Spin != 0.0f)
		{
			// m_Facing is an int, so the float spin is truncated: 10 + 2.5 gives 12, and 359 + 5
			// wraps to 4.
			m_Facing += m_Spin;
			if (m_Facing > 360)
				m_Facing -= 360;
			if (m_Facing < 0)
				m_Facing += 360;
		}
	}
}
