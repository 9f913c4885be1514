/*
 * Items holds one inventory of four types by six slots, plus stat totals derived from it.
 * m_Equipped entries 0 to 3 give the equipped slot per type (-1 for none), and entries 4 to 7 form
 * a separate list of indices kept by ToggleEquip. Every mutator ends with Calculate, which zeroes
 * and rebuilds all totals, so totals never accumulate across calls. Equip and Concatenate use
 * Globals.gItems as scratch storage, and Equip works on Globals.gPlayer's inventory.
 */
package lantaza.android;

class Items
{
	int m_ShieldMax;
	int m_HullMax;
	int m_EnergyMax;
	int m_Armor;
	float m_SpeedPercent;
	float m_AttackSpeedPercent;
	int m_ShieldRegen;
	int m_HullRegen;
	int m_EnergyRegen;
	int m_OShieldRegen;
	int m_OHullRegen;
	int m_OEnergyRegen;
	float m_RangePercent;
	float m_ShieldSteal;
	float m_HullSteal;
	float m_EnergySteal;
	int m_Damage;
	float m_DamagePercent;
	int m_CritChance;
	float m_CritDamagePercent;
	float m_ExpBonusPercent;
	float m_CreditBonusPercent;
	
	int m_ArmorPierce;
	int m_BoltRes;
	int m_MissileRes;
	int m_LaserRes;
	
	int [] m_Equipped =new int[8];
	
	Item [][] m_Items;
	
	Items() {
		m_Items = new Item[4][6];
		for (int j=0;j<4;j++) {
		for (int i=0;i<6;i++) {
			m_Items[j][i] = new Item();
		}}
		Init();
	}
	
	void Init() {
		for (int j=0;j<4;j++) {
		for (int i=0;i<6;i++) {
			m_Items[j][i].Init();
		}}
		
		// Slot 0 of each type starts equipped, while the second group starts empty (-1).
		m_Equipped[0]=0;
		m_Equipped[1]=0;
		m_Equipped[2]=0;
		m_Equipped[3]=0;
		
		m_Equipped[4]=-1;
		m_Equipped[5]=-1;
		m_Equipped[6]=-1;
		m_Equipped[7]=-1;
		
		Calculate();
	}
	
	void SortEquipped(){
	}
	
	int GetCount(int Type) {
		int Count=0;
		for (int i=0;i<6;i++) if (m_Items[Type][i].m_Active==1) ++Count;
		return Count;
	}
	
	int GetEquippedCount() {
		int Count=0;
		// Counts only the ToggleEquip list, not the per-type entries.
		for (int i=4;i<8;i++) if (m_Equipped[i]!=-1) ++Count;
		return Count;
	}
	
	int FindEquipped(int Index) {
		for (int i=4;i<8;i++) if (m_Equipped[i]==Index) return 1;
		return 0;
	}
	
	/**
	 * Removes Index if it is listed, otherwise puts it in the first free entry; when all four
	 * entries are taken, nothing changes.
	 */
	void ToggleEquip(int Index) {
		for (int i=4;i<8;i++) if (m_Equipped[i]==Index) { m_Equipped[i]=-1; Calculate(); return; }
		for (int i=4;i<8;i++) if (m_Equipped[i]==-1) { m_Equipped[i]=Index; Calculate(); return; }
	}
	
	/**
	 * Swaps slot Index with slot 0 of the player's inventory through a scratch item, so a type's
	 * equipped item always sits in slot 0. It then recalculates and calls CheckLimits.
	 */
	void Equip(int Type, int Index) {
		Globals.gPlayer.m_Items.m_Equipped[Type]=0;
		Globals.gItems.m_Items[0][0].Copy(Globals.gPlayer.m_Items.m_Items[Type][Index]);
		Globals.gPlayer.m_Items.m_Items[Type][Index].Copy(Globals.gPlayer.m_Items.m_Items[Type][0]);
		Globals.gPlayer.m_Items.m_Items[Type][0].Copy(Globals.gItems.m_Items[0][0]);
		Calculate();
		Globals.gPlayer.CheckLimits();
	}
	
	void AutoEquip(int Type) {
		int Index = 0;
		// Takes the first active slot, falling back to 0 when none is active.
		for (int i=0;i<6;i++) if (Globals.gPlayer.m_Items.m_Items[Type][i].m_Active==1) { Index=i; break; }
		Equip(Type, Index);
	}
	
	/**
	 * Fills the first inactive slot at or after Index. Returns 1 on success and 0 when the row is
	 * full from Index on. A type with nothing equipped gets slot 0 marked equipped.
	 */
	int Add(Item item, int Index) {
		int Type=item.m_Type;
		for (int i=Index;i<6;i++) {
			if (m_Items[Type][i].m_Active==0) {
				m_Items[Type][i].m_Active=1;
				m_Items[Type][i].Copy(item);
				if (m_Equipped[Type]==-1) m_Equipped[Type]=0;
				Calculate();
				return 1;
			}
		}
		return 0;
	}
	
	void Remove(int Type, int Index) {
		m_Items[Type][Index].m_Active=0;
		if (m_Equipped[Type]==Index) m_Equipped[Type]=-1;
		Concatenate(Type);
		Calculate();
	}
	
	/**
	 * Packs active items to the front in order: active slots 0, 2 and 5 become 0, 1 and 2, and
	 * slots 3 to 5 end inactive. Each scratch entry is cleared before any later write can reach
	 * it, so the trailing slots copied back are inactive.
	 */
	void Concatenate(int Type) {
		int Count=0;
		for (int i=0;i<6;i++) {
			Item item=m_Items[Type][i];
			Globals.gItems.m_Items[Type][i].m_Active=0;
			if (item.m_Active!=0) {
				Globals.gItems.m_Items[Type][Count++].Copy(item);
			}
		}
		for (int i=0;i<6;i++) {
			Item item=m_Items[Type][i];
			item.Copy(Globals.gItems.m_Items[Type][i]);
		}
	}
	
	void Calculate() {
		//reset values
		m_ShieldMax=0;
		m_HullMax=0;
		m_EnergyMax=0;
		m_Armor=0;
		m_SpeedPercent=0.0f;
		m_AttackSpeedPercent=0.0f;
		m_ShieldRegen=0;
		m_HullRegen=0;
		m_EnergyRegen=0;
		m_OShieldRegen=0;
		m_OHullRegen=0;
		m_OEnergyRegen=0;
		m_RangePercent=0.0f;
		m_ShieldSteal=0.0f;
		m_HullSteal=0.0f;
		m_EnergySteal=0.0f;
		m_Damage=0;
		m_DamagePercent=0.0f;
		m_CritChance=0;
		m_CritDamagePercent=0.0f;
		m_ExpBonusPercent=0.0f;
		m_CreditBonusPercent=0.0f;
		
		m_ArmorPierce=0;
		m_BoltRes=0;
		m_MissileRes=0;
		m_LaserRes=0;
		
		//sum the attributes of the equipped items
		for (int j=0;j<4;j++) {
		if (m_Equipped[j]!=-1) {
			Item item=m_Items[j][m_Equipped[j]];
			if (item.m_Active!=0) {
				for (int i=0;i<5;i++) {
					switch (item.m_AttributeType[i]) {
					case Item.ITEM_HULLMAX: m_HullMax+=item.m_AttributeData[i]; break;
					case Item.ITEM_SHIELDMAX: m_ShieldMax+=item.m_AttributeData[i]; break;
					case Item.ITEM_ENERGYMAX: m_EnergyMax+=item.m_AttributeData[i]; break;
					case Item.ITEM_ARMOR: m_Armor+=item.m_AttributeData[i]; break;
					case Item.ITEM_SPEEDPERCENT: m_SpeedPercent+=item.m_AttributeData[i]*0.01f; break;
					case Item.ITEM_ATTACKSPEEDPERCENT: m_AttackSpeedPercent+=item.m_AttributeData[i]*0.01f; break;
					case Item.ITEM_SHIELDREGEN: m_ShieldRegen+=item.m_AttributeData[i]; break;
					case Item.ITEM_HULLREGEN: m_HullRegen+=item.m_AttributeData[i]; break;
					case Item.ITEM_OSHIELDREGEN: m_OShieldRegen+=item.m_AttributeData[i]; break;
					case Item.ITEM_OHULLREGEN: m_OHullRegen+=item.m_AttributeData[i]; break;
					case Item.ITEM_ENERGYREGEN: m_EnergyRegen+=item.m_AttributeData[i]; break;
					case Item.ITEM_OENERGYREGEN: m_OEnergyRegen+=item.m_AttributeData[i]; break;
					case Item.ITEM_RANGEPERCENT: m_RangePercent+=item.m_AttributeData[i]*0.01f; break;
					case Item.ITEM_SHIELDSTEAL: m_ShieldSteal+=item.m_AttributeData[i]*0.01f; break;
					case Item.ITEM_HULLSTEAL: m_HullSteal+=item.m_AttributeData[i]*0.01f; break;
					case Item.ITEM_ENERGYSTEAL: m_EnergySteal+=item.m_AttributeData[i]*0.01f; break;
					case Item.ITEM_DAMAGE: m_Damage+=item.m_AttributeData[i]; break;
					case Item.ITEM_DAMAGEPERCENT: m_DamagePercent+=item.m_AttributeData[i]*0.01f; break;
					case Item.ITEM_CRITCHANCE: m_CritChance+=item.m_AttributeData[i]; break;
					case Item.ITEM_CRITDAMAGEPERCENT: m_CritDamagePercent+=item.m_AttributeData[i]*0.01f; break;
					case Item.ITEM_EXPBONUSPERCENT: m_ExpBonusPercent+=item.m_AttributeData[i]*0.01f; break;
					case Item.ITEM_CREDITBONUSPERCENT: m_CreditBonusPercent+=item.m_AttributeData[i]*0.01f; break;
					case Item.ITEM_ARMORPIERCE: m_ArmorPierce+=item.m_AttributeData[i]; break;
					case Item.ITEM_BOLTRES: m_BoltRes+=item.m_AttributeData[i]; break;
					case Item.ITEM_MISSILERES: m_MissileRes+=item.m_AttributeData[i]; break;
					case Item.ITEM_LASERRES: m_LaserRes+=item.m_AttributeData[i]; break;
					}
				}
			}
		}}
	}
	
	void Process() {
		Calculate();
	}
}
