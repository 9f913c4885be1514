/*
 * Holds one timed visual effect that Update advances by one tick per call. Each tick fades, moves,
 * scales, follows a unit and spins it until m_Timer reaches m_Duration; the next call then resets
 * it through Remove.
 */
package lantaza.android;

class Effect {

	static final int EFFECT_TEXT = 2;

	Point m_Offset = new Point();
	int m_Active;
	int m_Type;
	int m_ID;
	int m_UID;
	float m_x;
	float m_y;
	float m_Width;
	float m_Height;
	int m_Facing;
	float m_Speed;
	Point m_Slope = new Point();
	int m_Team;
	int m_Duration;
	int m_Timer;
	int m_DestAnimFrame;
	int m_CurrentAnimFrame;
	int m_AnimX;
	int m_AnimY;
	float m_TexWidth;
	float m_TexHeight;
	int m_ColorR;
	int m_ColorG;
	int m_ColorB;
	int m_ColorA;
	float m_Scale;
	float m_ScaleRate;
	Unit m_UnitTarget;
	char[] m_Text = new char[256];
	String m_StringText;
	int m_Fade;
	float m_Spin;

	Effect() {
		Init();
	}

	void Init() {
		m_Active = 0;
		m_Type = 0;
		m_ID = 0;
		m_UID = 0;
		m_x = 0;
		m_y = 0;
		m_Width = 32;
		m_Height = 32;
		m_Facing = 0;
		m_Speed = 0;
		m_Team = 0;
		m_Duration = 0;
		m_Timer = 0;
		m_DestAnimFrame = 0;
		m_CurrentAnimFrame = 0;
		m_AnimX = 0;
		m_AnimY = 0;
		m_TexWidth = 16;
		m_TexHeight = 16;
		m_Scale = 1.0f;
		m_ScaleRate = 0.0f;
		m_UnitTarget = null;
		m_ColorR = 0xff;
		m_ColorG = 0xff;
		m_ColorB = 0xff;
		m_ColorA = 0xff;
		m_Offset.x = 0.0f;
		m_Offset.y = 0.0f;
		m_Fade = 0;
		m_Spin = 0.0f;
	}

	/**
	 * Resets every field and decrements Globals.gEffects.m_Count, so it should run exactly once
	 * for each active effect.
	 */
	void Remove() {

		Init();
		Globals.gEffects.m_Count--;

	}

	void Update() {

		// With a duration of 0, the first call removes the effect.
		if (m_Timer < m_Duration) {
			m_Timer++;
			if (m_Type == EFFECT_TEXT) {
				// Fade out over the whole duration
				m_ColorA = (int) ((1.0f - ((float) m_Timer / (float) m_Duration)) * 255.0f);

			} else {
				if (m_Fade == 1) {
					// Alpha stays at 255 for the first half and then falls linearly; for example,
					// duration 20 at timer 15 gives 0.5 and alpha 127. With duration 1, FadeStart
					// is 0 and the float division gives infinity, which the clamp turns into alpha
					// 0.
					int FadeStart = m_Duration / 2; // Start half-way
					if (m_Timer > FadeStart) {
						float Percent = (float) (m_Timer - FadeStart) / (float) FadeStart;
						if (Percent > 1.0f)
							Percent = 1.0f;
						m_ColorA = (int) ((1.0f - Percent) * 255.0f);
					} else
						m_ColorA = 255;

				}
			}
			// Move
			if (m_Speed > 0) {
				m_x += (m_Slope.x * m_Speed);
				m_y += (m_Slope.y * m_Speed);
			}
			m_Scale += m_ScaleRate;
			// Following a unit overwrites the position that was just moved, so speed has no effect
			// while m_UnitTarget is set.
			if (m_UnitTarget != null) {
				m_x = m_UnitTarget.m_x + m_Offset.x;
				m_y = m_UnitTarget.m_y + m_Offset.y;
			}
			// Spin
			if (m_Spin != 0.0f) {
				// The compound assignment truncates toward zero into the int facing, so a facing
				// of 10 with spin 0.5 stays at 10.
				m_Facing += m_Spin;
				if (m_Facing > 360)
					m_Facing -= 360;
				if (m_Facing < 0)
					m_Facing += 360;
				m_Slope.x = Globals.gAngleSlopeTableX[m_Facing];
				m_Slope.y = Globals.gAngleSlopeTableY[m_Facing];
			}
		} else {
			Remove();
		}

	}

}
