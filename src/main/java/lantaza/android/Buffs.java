/*
 * Keeps up to eight timed buffs per unit in parallel slot arrays, with a timer of 0 marking a free
 * slot. AddBuff fills or replaces a slot, and Process counts the timers down and frees the slots
 * that run out. Both then call Apply, which rebuilds every summary field from scratch, so those
 * fields only ever reflect live slots. Other code should read the summary fields rather than scan
 * the slots.
 */
package lantaza.android;

/**
 * Timed buffs on one unit. A buff has up to four (type, data, data2) effects; the flags below are
 * rebuilt from the live buffs whenever the list changes. Types: 1 speed +data%, 2 attack speed
 * +data%, 3 armour pierce data, 4 cloak, 5 stun, 6 disintegrate, 7/8/9 no shield/hull/energy
 * regen; other types do nothing.
 */
class Buffs
{
	static final int MAX_BUFFS = 8;
	
	Unit	m_Target;					// the unit that owns this list
	
	int		m_ArmorPierce;
	float	m_SpeedPercent;
	float	m_AttackSpeedPercent;
	int		m_Cloaked;
	int		m_Stun;
	int		m_Disintegrate;
	int		m_DisableShieldRegen;
	int		m_DisableHullRegen;
	int		m_DisableEnergyRegen;
	
	Unit	m_Source[] = new Unit[MAX_BUFFS];
	int		m_ID[] = new int[MAX_BUFFS];
	int		m_Timer[] = new int[MAX_BUFFS];	// frames left; 0 = free slot
	int		m_Type[][] = new int[MAX_BUFFS][4];
	int		m_Data[][] = new int[MAX_BUFFS][4];
	int		m_Data2[][] = new int[MAX_BUFFS][4];
	
	Buffs()
	{
		Init();
	}
	
	void Init()
	{
		for (int i = 0; i < MAX_BUFFS; i++)
		{
			m_Timer[i] = 0;
			m_Source[i] = null;
		}
		Apply();
	}
	
	/**
	 * A buff with the same id replaces the old one; with every slot taken the new one is dropped.
	 */
	void AddBuff(Unit source, int id, int timer, int[] type, int[] data, int[] data2)
	{
		// A live slot with the same id wins and ends the search; otherwise the first free slot
		// seen is kept. With slot 0 live as id 5, slot 1 free and slot 2 live as id 9, adding id 9
		// takes slot 2 and adding id 7 takes slot 1.
		int Slot = -1;
		int Used = 0;
		
		// The OR is 0 only when all four types are 0, so an empty buff never takes a slot.
		for (int i = 0; i < 4; i++)
		{
			Used |= type[i];
		}
		if (timer <= 0 || Used == 0)
		{
			return;
		}
		
		for (int i = 0; i < MAX_BUFFS; i++)
		{
			if (m_Timer[i] > 0 && m_ID[i] == id)
			{
				Slot = i;
				break;
			}
			if (m_Timer[i] == 0 && Slot == -1)
			{
				Slot = i;
			}
		}
		if (Slot == -1)
		{
			return;
		}
		
		m_Source[Slot] = source;
		m_ID[Slot] = id;
		m_Timer[Slot] = timer;
		// All four entries are copied, so each array passed in must hold at least four values;
		// m_Data2 is stored but Apply never reads it.
		for (int i = 0; i < 4; i++)
		{
			m_Type[Slot][i] = type[i];
			m_Data[Slot][i] = data[i];
			m_Data2[Slot][i] = data2[i];
		}
		Apply();
	}
	
	void AddBuff(Unit source, int id, int timer, int type, int data, int data2)
	{
		// The three padding entries have type 0, which Apply skips.
		AddBuff(source, id, timer, new int[] {type, 0, 0, 0}, new int[] {data, 0, 0, 0}, new int[] {data2, 0, 0, 0});
	}
	
	/**
	 * Runs every 30 frames per unit, so 30 frames come off each timer.
	 */
	void Process()
	{
		int Changed = 0;
		
		for (int i = 0; i < MAX_BUFFS; i++)
		{
			if (m_Timer[i] > 0)
			{
				// A timer of 45 drops to 15 on the first pass and expires on the second, while 30
				// expires on the first. Clamping to 0 makes the slot read as free.
				m_Timer[i] -= 30;
				if (m_Timer[i] <= 0)
				{
					m_Timer[i] = 0;
					m_Source[i] = null;
					Changed = 1;
				}
			}
		}
		
		// Apply is only needed when a slot has expired, since live slots do not change here.
		if (Changed == 1)
		{
			Apply();
		}
	}
	
	/**
	 * Called each update after the unit's weapons; no buff type acts on firing.
	 */
	void FireWeaponBuffs(Unit source)
	{
	}
	
	void Apply()
	{
		// Everything is zeroed first, so a removed buff stops counting.
		m_ArmorPierce = 0;
		m_SpeedPercent = 0;
		m_AttackSpeedPercent = 0;
		m_Cloaked = 0;
		m_Stun = 0;
		m_Disintegrate = 0;
		m_DisableShieldRegen = 0;
		m_DisableHullRegen = 0;
		m_DisableEnergyRegen = 0;
		
		for (int i = 0; i < MAX_BUFFS; i++)
		{
			if (m_Timer[i] == 0)
			{
				continue;
			}
			
			for (int j = 0; j < 4; j++)
			{
				int Data = m_Data[i][j];
				switch (m_Type[i][j])
				{
				case 1:
					// Percentages add up as fractions across buffs: speed buffs of 20 and 15 give
					// 0.35. The flag types below are set to 1 however many buffs carry them.
					m_SpeedPercent += Data * 0.01f;
					break;
				case 2:
					m_AttackSpeedPercent += Data * 0.01f;
					break;
				case 3:
					m_ArmorPierce += Data;
					break;
				case 4:
					m_Cloaked = 1;
					break;
				case 5:
					m_Stun = 1;
					break;
				case 6:
					m_Disintegrate = 1;
					break;
				case 7:
					m_DisableShieldRegen = 1;
					break;
				case 8:
					m_DisableHullRegen = 1;
					break;
				case 9:
					m_DisableEnergyRegen = 1;
					break;
				default:
					break;
				}
			}
		}
	}
}
