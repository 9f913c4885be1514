/*
 * Item holds one equipment piece: active flag, icon, level, type, rarity and up to five pairs of
 * effect id and value. GenerateItem fills it from weighted random draws over the
 * Globals.gItemGeneration rows for its rarity and type. DisplayInfo writes its text through Font
 * and then draws the panel sized to that text. Items sums the values by the effect ids declared
 * here, and Init, Copy and Equals all walk the same set of fields.
 */
package lantaza.android;

class Item
{
	static final int MAX_TOTALITEMATTRIBUTES = 23;
	/**
	 * Effect ids stored in m_AttributeType; 0 marks an empty slot, which Calculate and DisplayInfo
	 * skip.
	 */
	static final int ITEM_HULLMAX			= 1;
	static final int ITEM_SHIELDMAX			= 2;
	static final int ITEM_ENERGYMAX			= 3;
	static final int ITEM_ARMOR				= 4;
	static final int ITEM_SPEEDPERCENT		= 5;
	static final int ITEM_ATTACKSPEEDPERCENT= 6;
	static final int ITEM_SHIELDREGEN		= 7;
	static final int ITEM_HULLREGEN			= 8;
	static final int ITEM_OSHIELDREGEN		= 9;
	static final int ITEM_OHULLREGEN		= 10;
	static final int ITEM_ENERGYREGEN		= 11;
	static final int ITEM_OENERGYREGEN		= 12;
	static final int ITEM_RANGEPERCENT		= 13;
	static final int ITEM_SHIELDSTEAL		= 14;
	static final int ITEM_HULLSTEAL			= 15;
	static final int ITEM_ENERGYSTEAL		= 16;
	static final int ITEM_DAMAGE            = 17;
	static final int ITEM_DAMAGEPERCENT		= 18;
	static final int ITEM_CRITCHANCE		= 19;
	static final int ITEM_CRITDAMAGEPERCENT	= 20;
	static final int ITEM_EXPBONUSPERCENT	= 21;
	static final int ITEM_CREDITBONUSPERCENT= 22;
	static final int ITEM_ARMORPIERCE		= 23;
	static final int ITEM_BOLTRES			= 24;
	static final int ITEM_MISSILERES		= 25;
	static final int ITEM_LASERRES			= 26;
	
    int m_Active;
    int m_Icon;
    int m_Level;
    int m_Type;
    int m_Rarity;
    int [] m_AttributeType=new int [5];
    int [] m_AttributeData=new int [5];

    Item(){
    	Init();
    }

    void Init()
    {
        m_Active=0;
        m_Icon=0;
        m_Level=0;
        m_Type=0;
        m_Rarity=0;
        for (int i=0;i<5;i++) {
            m_AttributeType[i]=0;
            m_AttributeData[i]=0;
        }
    }

    /**
     * Copies element by element into this item's own arrays, so the two items never share
     * attribute storage.
     */
    void Copy(Item item)
    {
        m_Active=item.m_Active;
        m_Icon=item.m_Icon;
        m_Level=item.m_Level;
        m_Type=item.m_Type;
        m_Rarity=item.m_Rarity;
        for (int i=0;i<5;i++) {
            m_AttributeType[i]=item.m_AttributeType[i];
            m_AttributeData[i]=item.m_AttributeData[i];
        }
    }

    /**
     * Price grows by 10 per level: level 0 sells for 10, level 3 for 40.
     */
    int GetSellPrice()
    {
        return (m_Level*10)+10;
    }

    /**
     * Returns 1 only when every field and all five attribute pairs match, otherwise 0.
     */
    int Equals(Item item)
    {
        if (m_Active!=item.m_Active) return 0;
        if (m_Level!=item.m_Level) return 0;
        if (m_Type!=item.m_Type) return 0;
        if (m_Rarity!=item.m_Rarity) return 0;
        if (m_Icon!=item.m_Icon) return 0;

        for (int i=0;i<5;i++) {
            if (m_AttributeType[i]!=item.m_AttributeType[i]) return 0;
            if (m_AttributeData[i]!=item.m_AttributeData[i]) return 0;
        }
        return 1;
    }

    /**
     * Resets the item, then places one to five attributes, rejecting any pick whose effect id is
     * already in a filled slot. When itemcost is given, its credits end at (Level+1)*100, for
     * example 500 at level 4.
     */
    void GenerateItem(int Type, int Rarity, int Level, ItemCost itemcost)
    {
        Init();

        m_Active=1;

        int NumAttribs=Globals.gUniverseRandom.nextInt(5)+1;

        if (itemcost!=null) {
            itemcost.Init();
            itemcost.m_Credits=(Level+1)*10;
        }

        m_Level=Level;
        m_Type=Type;
        m_Rarity=Rarity;
        // Each type owns a block of 16 icons: type 2 draws from 32 to 47.
        m_Icon=Globals.gUniverseRandom.nextInt(16)+(Type*16);

        // Table rows start at index 1, so Attrib 0 can mean no pick; TotalChance sums the weights
        // of rows whose level requirement is met.
        int TotalChance=0;
        for (int i=0;i<Globals.gItemGenMax[Rarity][m_Type];i++) {
            ItemGeneration gen=Globals.gItemGeneration[Rarity][m_Type][i+1];
            if (gen.m_LevelReq<=m_Level) {
                TotalChance+=gen.m_Chance;
            }
        }

        for (int i=0;i<NumAttribs;i++) {
            // weighted pick among the attributes allowed at this level
            int Total=0;
            // Example: allowed weights 10 and 30 give TotalChance 40; a draw of 25 passes the
            // first row (Total 10) and stops at the second (Total 40), so Attrib is 2.
            int Chance=Globals.gUniverseRandom.nextInt(TotalChance);
            int Attrib=0;
            for (int j=0;j<Globals.gItemGenMax[Rarity][m_Type];j++) {
                ItemGeneration gen=Globals.gItemGeneration[Rarity][m_Type][j+1];
                if (gen.m_LevelReq<=m_Level) {
                    Total+=Globals.gItemGeneration[Rarity][m_Type][j+1].m_Chance;
                    if (Chance<Total) {
                        Attrib=j+1;
                        break;
                    }
                }
            }

            // reroll duplicates: the filled slots hold effect ids, so the pick's effect id is compared
            for (int j=0;j<i;j++) {
                if (m_AttributeType[j]==Globals.gItemGeneration[Rarity][m_Type][Attrib].m_ItemEffect) {
                    Attrib=0;
                    break;
                }
            }

            if (Attrib!=0) {
                // The slot briefly holds the table index; just below it is replaced by that row's
                // effect id.
                m_AttributeType[i]=Attrib;
            }else {
                // A rejected pick repeats the same slot.
                i--;
                continue;
            }

            if (m_AttributeType[i]!=0) {
                ItemGeneration gen=Globals.gItemGeneration[Rarity][m_Type][m_AttributeType[i]];
                m_AttributeType[i]=gen.m_ItemEffect;

                int Range;
                float Percent = Globals.gUniverseRandom.nextFloat();
                Range=gen.m_RandomMax-gen.m_RandomMin+1;

                // Value is Base plus a random share of Base, plus RandomMin and a draw below
                // Range. Example: LevelMult 2 at Level 5 gives Base 5.0; Percent 0.5 gives 7.5,
                // truncated to 7; RandomMin 1 and RandomMax 3 then give 8 to 10.
                float Base=((gen.m_LevelMult*Level))/2.0f;

                m_AttributeData[i]=(int)((Base*Percent)+Base)+gen.m_RandomMin+Globals.gUniverseRandom.nextInt(Range);

                if (m_AttributeData[i]==0) m_AttributeData[i]=1;
            }
        }

        if (itemcost!=null) {
            itemcost.m_Credits=(m_Level+1)*100;
        }
    }
    
    /**
     * Draws a frame whose top is y-h and an inner panel inset by 3 pixels, its texture column
     * moving 32 per Type; returns h unchanged.
     */
    static int DisplayInfoBox(int Type, int x, int y, int w, int h, int Color)
    {
    	int by = y-h;
    	Globals.gGraphics.DrawSpriteBuffered(0, 3, -1, 0, 0, x, by, w, h, 0, 0, 1, 1, 			0xFF665544);
		Globals.gGraphics.DrawSpriteBuffered(0, 3, 0, 0, 0, x+3, by+3, w-6, h-6, 513+128+Type*32, 481, 30, 30, 	Color);
		
    	return h;
    }

    int DisplayInfo(int x, int y, ItemCost itemcost, int Color, int MinHeight, int Equipped, int Bright, int IFull)
    {
    	// The whole text goes into Font first so that its measured height can size the panel;
    	// rarity 0 and other rarities get different leading codes.
    	if (m_Rarity==0)
    		Font.Append("\\a8");
    	else
    		Font.Append("\\a9");
    	switch (m_Type) {
    	case 0:
    		Font.Append("Weapon");
    		break;
    	case 1:
    		Font.Append("Armor");
    		break;
    	case 2:
    		Font.Append("Engine");
    		break;
    	case 3:
    		Font.Append("Shield");
    		break;
    	case 4:
    		Font.Append("Artifact");
    		break;
    	}
    	if (m_Active==1) {
    		if (itemcost!=null) {
    			Font.Append("\\a0 ");
    			Font.Append((char)3);
    			Font.Append("\\a6");
    			Font.Append(itemcost.m_Credits);
    		}
    		Font.Append("\\a3");
    		Font.Append("\nLevel: ");
    		Font.Append(m_Level);
    		Font.Append("\\a5");
    		for (int i=0;i<5;i++) {
    			if (m_AttributeType[i]!=0) {
    				Font.Append("\n");
    				// Each attribute line is the effect's m_Info text, then the value, then
    				// m_Info2, all looked up by effect id.
    				Font.Append(Globals.gItemInfos.m_ItemInfos[m_AttributeType[i]].m_Info);
    				Font.Append(m_AttributeData[i]);
    				Font.Append(Globals.gItemInfos.m_ItemInfos[m_AttributeType[i]].m_Info2);
    			}
    		}
    	}
    	
    	
    	// DisplayText's return plus 6 becomes the panel height, raised to MinHeight and then to at
    	// least 70: a return of 50 gives 56, which becomes 70.
    	int ItemSize = Font.DisplayText(0, x+68+7, y-3, 0xFFFFFFFF, 0)+6;
		if (ItemSize<MinHeight) ItemSize=MinHeight;
		if (ItemSize<70) ItemSize=70;
		int by = y-ItemSize;
		
		Globals.gGraphics.DrawSpriteBuffered(0, 3, -1, 0, 0, x, by, Globals.gFullScreenWidth, ItemSize, 369, 101, 1, 1, 			0xFF665544);
		// Texture column is 513, plus 128 when Equipped is 0, plus 32 per type: type 2 with
		// Equipped 1 gives 577.
		Globals.gGraphics.DrawSpriteBuffered(0, 3, 0, 0, 0, x+3, by+3, Globals.gFullScreenWidth-6, ItemSize-6, 513+(128-(Equipped*128))+(m_Type*32), 481, 30, 30, 	Color);
		if (Bright==1) {
		Globals.gGraphics.DrawSpriteBuffered(0, 3, 0, 2, 0, x+3, by+3, Globals.gFullScreenWidth-6, ItemSize-6, 513+(128-(Equipped*128))+(m_Type*32), 481, 30, 30, Color);
		Globals.gGraphics.DrawSpriteBuffered(0, 3, 0, 2, 0, x+3, by+3, Globals.gFullScreenWidth-6, ItemSize-6, 513+(128-(Equipped*128))+(m_Type*32), 481, 30, 30, Color);
		}
		if (m_Active==1) {
			// The icon sheet has 32 cells per row starting at y 320: icon 37 comes from x 160, y
			// 352 and is drawn at 64 by 64 near the panel bottom.
			Globals.gGraphics.DrawSpriteBuffered(0, 3, 0, 0, 0, x+7, (ItemSize-64)+by-6, 64, 64, ((m_Icon%32)*32), 320+((m_Icon/32)*32), 32, 32, 255, 255, 255, 255);
		}else {
			Globals.gGraphics.DrawSpriteBuffered(0, 3, 0, 0, 0, x+7, (ItemSize-64)+by-6, 64, 64, (((m_Type*16)%32)*32), 320+(((m_Type*16)/32)*32), 32, 32, 255, 255, 255, 255);
    	}
		
		// IFull of -1 hides the column; otherwise six pips rise 9 pixels apart, the first IFull
		// drawn from one sprite cell and the rest from the next.
		if (IFull!=-1) {
			for (int i=0;i<6;i++) {
				if (i<IFull) Globals.gGraphics.DrawSpriteBuffered(0, 3, 0, 0, 0, x+Globals.gFullScreenWidth-12, (ItemSize-12)+by-(i*9), 8, 8, 	1008+0, 16, 8, 8, 255, 255, 255, 255);
				else Globals.gGraphics.DrawSpriteBuffered(0, 3, 0, 0, 0, x+Globals.gFullScreenWidth-12, (ItemSize-12)+by-(i*9), 8, 8, 	1008+8, 16, 8, 8, 255, 255, 255, 255);
			}
		}
		return ItemSize;
    }
}
