/*
 * Holds the state of one pooled world object: position, heading and speed, lifetime counters,
 * power-up effect, tint and spin. The constructor allocates the nested Item and Point once. Init
 * resets every scalar to its default, so a slot can be reused by calling Init and then setting
 * only the fields its kind needs. Copy moves another instance's values into the existing objects
 * without reallocating them.
 */
package lantaza.android;

class GameItem
{
	int m_Active;
	int m_Type;
	int m_CompType;
	Item m_Item;
	float m_x;
	float m_y;
	Point m_Slope;
	float m_Speed;
	int m_Duration;
	int m_PickUpDelay;
	
	int m_EffectType;
	int m_EffectLevel;
	int m_ColorA;
	int m_ColorR;
	int m_ColorG;
	int m_ColorB;
	int m_Timer;
	float m_Spin;
	float m_Facing;
	int m_ID;
	
	GameItem()
	{
		m_Item = new Item();
		m_Slope = new Point();
		
		Init();
	}
	
	void Init() 
	{
		m_Active = 0;
		
		m_Type = 0; // 1 comp, 2 item, 3 powerup, 4 asteroid, 5 mission item
		m_CompType = 0;
		m_x = m_y = 0;
		m_Duration = 0;
		m_Speed = 0.0f;
		m_Slope.x = m_Slope.y = 0.0f;
		m_PickUpDelay = 0;
		m_EffectType = 0;
		m_EffectLevel = 0;
		// Full alpha and full RGB are the defaults; the owning pool lowers m_ColorA during the
		// second half of the object's lifetime.
		m_ColorA = 255;
		m_ColorR = 255;
		m_ColorG = 255;
		m_ColorB = 255;
		m_Timer = 0;
		m_Spin = 0.0f;
		m_Facing = 0.0f;
		m_ID = 0;
	}
	
	void Copy(GameItem src)
	{
		m_Active = src.m_Active;
		m_Type = src.m_Type;
		m_CompType = src.m_CompType;
		m_Item.Copy( src.m_Item );
		m_x = src.m_x;
		m_y = src.m_y;
		m_Slope.x = src.m_Slope.x;
		m_Slope.y = src.m_Slope.y;
		m_Speed = src.m_Speed;
		m_Duration = src.m_Duration;
		m_PickUpDelay = src.m_PickUpDelay;
		m_EffectType = src.m_EffectType;
		m_EffectLevel = src.m_EffectLevel;
		m_ColorA = src.m_ColorA;
		m_ColorR = src.m_ColorR;
		m_ColorG = src.m_ColorG;		
		m_ColorB = src.m_ColorB;
		m_Timer = src.m_Timer;
	}

}
