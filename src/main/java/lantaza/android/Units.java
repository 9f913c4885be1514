package lantaza.android;

import android.util.FloatMath;

class Units
{
    Unit[] m_Units = new Unit[256];
    int m_Count;
    
    Unit[] m_Targets = new Unit[32];
    int m_TargetCount;
    
    Units()
    {
        m_Count = 0;
        m_Units[0] = new Player();
        for(int i = 1; i < 256; i++)
        {
            m_Units[i] = new Unit();
            m_Units[i].m_ID = i;
            m_Units[i].m_Buffs.m_Target = m_Units[i];
        }
        Globals.gPlayer = (Player)m_Units[0];
        m_Count = 1;
    }
    
    void Reset()
    {
        int Count = 0;
        int TotalCount = m_Count;
        for(Unit unit : m_Units)
        {
            if(Count >= TotalCount) break;
            if(unit.m_Active != 0)
            {
                if(unit.m_Type == 1) continue;
                Count++;
                Remove(unit);
            }
        }
    }
    
    void WarpOwned(Unit u)
    {
        int Count = 0;
        int TotalCount = m_Count;
        for(Unit unit : m_Units)
        {
            if(Count >= TotalCount) break;
            if(unit.m_Active != 0)
            {
                if(unit.m_Owner == u && unit.m_UT.m_MaxSpeed != 0.0f)
                {
                    unit.m_x = (unit.m_Owner.m_x + 1.0f);
                    unit.m_y = (unit.m_Owner.m_y);
                }
                Count++;
            }
        }
    }
    
    public Unit Add(int Index, int Level, float x, float y)
    {
        if(m_Count < 256)
        {
            for(Unit unit : m_Units)
            {
                if(unit.m_Active == 1) continue;
                unit.m_Level = Level;
                unit.m_Index = Index;
                unit.SetUnitIndex(Index);
                unit.m_Active = 1;
                unit.m_x = x;
                unit.m_y = y;
                unit.m_SpawnX = x;
                unit.m_SpawnY = y;
                m_Count++;
                return unit;
            }
        }
        return null;
    }
	
    void RemoveShopType(int Type)
    {
        int Count = 0;
        int TotalCount = m_Count;
        for(Unit unit : m_Units)
        {
            if(Count >= TotalCount) break;
            if(unit.m_Active != 0)
            {
                if(unit.m_ShopType == Type)
                    Remove(unit);
                Count++;
            }
        }
    }
    
    public void Remove(Unit unit)
    {
        ClearTarget(unit);
        Globals.gEffects.ClearTarget(unit);
        Globals.gShots.ClearTarget(unit);
        unit.Init();
        m_Count--;
    }
	
    void RemoveOwned(Unit Owner, int Index, int EffectType)
    {
        int Count = 0;
        int TotalCount = m_Count;
        for(Unit unit : m_Units)
        {
            if(Count >= TotalCount) break;
            if(unit.m_Active != 0)
            {
                Count++;
                if(unit.m_Owner == Owner && unit.m_Index == Index)
                {
                    Globals.gEffects.AddEffectList(EffectType, null, unit.m_x, unit.m_y);
                    Remove(unit);
                }
            }
        }
    }
    
    void RemoveMissionID(int ID)
    {
        int Count = 0;
        int TotalCount = m_Count;
        for(Unit unit : m_Units)
        {
            if(Count >= TotalCount)break;
            if(unit.m_Active != 0)
            {
                if(unit.m_MissionID == ID)
                {
                    Remove(unit);
                }
                Count++;
            }
        }
    }
    
    Unit FindMissionID(int ID)
    {
        int Count = 0;
        int TotalCount = m_Count;
        for(Unit unit : m_Units)
        {
            if(Count >= TotalCount)break;
            if(unit.m_Active != 0)
            {
                Count++;
                if(unit.m_MissionID == ID)
                {
                    return unit;
                }
            }
        }
        
        return null;
    }
    
    Unit FindMissionIDTeam(int ID, int Team)
    {
        int Count = 0;
        int TotalCount = m_Count;
        for(Unit unit : m_Units)
        {
            if(Count >= TotalCount)break;
            if(unit.m_Active != 0)
            {
                if(unit.m_MissionID == ID && unit.m_Team == Team)
                {
                    return unit;
                }
            }
        }
        
        return null;
    }
    
    void ClearTarget(Unit Target)
    {
        int Count = 0;
        int TotalCount = m_Count;
        for(Unit unit : m_Units)
        {
            if(Count >= TotalCount)break;
            if(unit.m_Active != 0)
            {
                Count++;
                if(unit.m_Target == Target)
                    unit.m_Target = null;
                if(unit.m_Owner == Target)
                    Remove(unit);
            }
        }
    }
	
    public int GetSpawnCircleCount(int Index)
    {
        int Count = 0;
        int IndexCount = 0;
        int TotalCount = m_Count;
        for(Unit unit : m_Units)
        {
            if(Count >= TotalCount)
                break;
            if(unit.m_Active != 0)
            {
                Count++;
                if(unit.m_SpawnCircle == Index)
                    IndexCount++;
            }
        }
        return IndexCount;
    }
    
    void DoNPCChat()
    {
        float x;
        float y;
        float px;
        float py;
        int FoundFlag = 0;
        int Count = 0;
        int TotalCount;
        
        px = Globals.gPlayer.m_x;
        py = Globals.gPlayer.m_y;
        if((px * px + py * py) > 3000.0f * 3000.0f)
            return;
        Unit u = null;
        TotalCount = m_Count;
        for(Unit unit : m_Units)
        {
            if(Count >= TotalCount)
                break;
            if(unit.m_Active != 0)
            {
                Count++;
                if(unit.m_NPCChatIndex != -1)
                {
                    x = unit.m_x - px;
                    y = unit.m_y - py;
                    if((x * x + y * y) < 80 * 80)
                    {
                        if(FoundFlag == 0)
                            u = unit;
                        if(unit.m_ChatFlag == 1)
                            FoundFlag = 1;
                    }
                    unit.m_ChatFlag = 0;
                }
            }
        }
        if(u != null)
        {
            x = u.m_x - px;
            y = u.m_y - py;
            u.m_DestSpeed = 0.0f;
            u.m_DestFacing = Point.GetAngle(-x, -y);
            u.m_ChatFlag = 1;
            int Index = 0;
            for(int i = 0; i < 64; i++)
            {
                NPCChat nchat = Globals.gNPCChat[u.m_NPCChatIndex][i];
                if(nchat == null)
                    break;
                if(nchat.m_Influence > Globals.gPlayer.m_Influence)
                    break;
                Index = i;
            }
            Globals.gTextBuffer[0] = '\0';
            Font.Append(Globals.gTextBuffer, "\\a4");
            Font.Append(Globals.gTextBuffer, u.m_UT.m_Name);
            Font.Append(Globals.gTextBuffer, ":\\a0  ");
            Font.Append(Globals.gTextBuffer, Globals.gNPCChat[u.m_NPCChatIndex][Index].m_Text);
            Globals.gEffects.AddText(100, Globals.gTextBuffer, u, 30);
        }
    }
    
    public void Update()
    {
        Unit Shop;
        Mission m;
        int Index, Level;
        float sx, sy;
        Globals.gRandomSynced.nextInt(1);
        for(Unit unit : m_Units)
        {
            if(unit.m_Active != 0)
            {
                unit.Update();
            }
        }
        DoNPCChat();
        DoGeneration();
        
        Shop = FindShop(Globals.gPlayer.m_x, Globals.gPlayer.m_y, 50);
        if(Shop != null)
        {
            if(Shop.m_ShopType == 8)
            {
            }
            else if(Shop.m_ShopType == 6)
            {
                m = Globals.gMissions.GetCurrentMission();
                if(m != null && m.m_Completed == 0)
                {
                    int r = Globals.gRandomSynced.nextInt(360);
                    sx = Globals.gAngleSlopeTableX[r] * 2000.0f;
                    sy = Globals.gAngleSlopeTableY[r] * 2000.0f;
                    Globals.gPlayer.WarpTo(m.m_x + sx, m.m_y + sy);
                }
            }
            else
            {
                Globals.gShopInterface.m_UnitShop = Shop;
                Globals.SetRenderScreen(1);
                Globals.gInterfaceScreenY[0] = 0;
                Globals.gDestInterfaceScreenY[0] = 0;
                
                if(Shop.m_ShopType == 5)
                {
                    m = Globals.gMissions.GetCurrentMission();
                    if(m != null)
                    {
                        if(m.m_Completed == 1)
                        { 
                            m.GenerateReward();
                        }
                    }
                }
                else if(Shop.m_ShopType == 9)
                {
                    if(Globals.gCurrentAlienTexture != 100)
                    {
                        Globals.gLoadAlienTexture = 100;
                        Globals.gLoadFlag = 2;
                    }
                }
            }
        }
        else
        {
            Shop = Globals.gUniverse.FindShop(Globals.gPlayer.m_x, Globals.gPlayer.m_y, 50);
            if(Shop != null)
            {
                Globals.gShopInterface.m_UnitShop = Shop;
                Globals.SetRenderScreen(1);
                Globals.gInterfaceScreenY[0] = 0;
                Globals.gDestInterfaceScreenY[0] = 0;
            }
        }
        Planet planet;
        planet = Globals.gUniverse.FindPlanetInRange(Globals.gPlayer.m_SpawnCircle, Globals.gPlayer.m_x, Globals.gPlayer.m_y);
        if(planet != null && planet.m_Completed == 0)
        {
            Globals.gPlanetInterface.m_Planet = planet;
            Globals.gInterfaceScreenY[0] = 0;
            Globals.gDestInterfaceScreenY[0] = 0;
            Globals.SetRenderScreen(3);
        }
        if(Point.Magnitude(Globals.gHomePlanet.m_x, Globals.gHomePlanet.m_y, Globals.gPlayer.m_x, Globals.gPlayer.m_y) < 64.0f)
        {
            if(Globals.gHomePlanet.m_Completed == 3)
            { 
                Globals.gHomePlanet.m_Completed = 0;
                Globals.gRandomSynced.setSeed(Globals.gPlayer.m_PuzzleSeed);
                
                Level = 100000;
                Index = 0;
                for(int i = 0; i < 4; i++)
                {
                    if(Globals.gPlayer.m_PuzzleLevel[i] < Level)
                    {
                        Level = Globals.gPlayer.m_PuzzleLevel[i];
                        Index = i;
                    }
                }
                
                Globals.gHomePlanet.m_Class = Globals.gRandomSynced.nextInt(4);
                Globals.gHomePlanet.m_Class = Index;
                Globals.gInterfaceScreenX = 0;
            }
            Globals.gPlanetInterface.m_Planet = Globals.gHomePlanet;
            Globals.gInterfaceScreenY[0] = 0;
            Globals.gDestInterfaceScreenY[0] = 0;
            Globals.SetRenderScreen(3);
        }
        
        int SectorX, SectorY;
        SectorX = (int)(Globals.gPlayer.m_x / 100000.0f);
        SectorY = (int)(Globals.gPlayer.m_y / 100000.0f);
        if(Globals.gPlayer.m_x < 0)
            SectorX--;
        if(Globals.gPlayer.m_y < 0)
            SectorY--;
        if(SectorX != Globals.gPlayer.m_SectorX || SectorY != Globals.gPlayer.m_SectorY)
        {
            Globals.gUniverse.Generate(0, 100000 * SectorX, 100000 * SectorY, 100000, 100000);
            Globals.gPlayer.m_SpawnCircle = -1;
            Globals.gPlayer.m_SectorX = SectorX;
            Globals.gPlayer.m_SectorY = SectorY;
        }
        int Spawn;
        Spawn = Globals.gUniverse.GetSpawnCircle(Globals.gPlayer.m_x, Globals.gPlayer.m_y);
        if(Spawn != -1)
        {
            if(Globals.gPlayer.m_SpawnCircle != Spawn)
            {
                if(Globals.gUniverse.m_SpawnCircle[0][Spawn].m_Texture != 0)
                {
                    if(Globals.gLoadAlienTexture != Globals.gUniverse.m_SpawnCircle[0][Spawn].m_Texture || Globals.gLoadBackgroundTexture != Globals.gUniverse.m_SpawnCircle[0][Spawn].m_BackgroundTexture)
                    {
                        Globals.gLoadAlienTexture = Globals.gUniverse.m_SpawnCircle[0][Spawn].m_Texture;
                        Globals.gLoadBackgroundTexture = Globals.gUniverse.m_SpawnCircle[0][Spawn].m_BackgroundTexture;
                        Globals.gLoadFlag = 2;
                        Globals.gLoadFrameNumber = Globals.gFrameNumber + 40;
                    }
                }
            }
            Globals.gDestCloudColor[0] = Globals.gUniverse.m_SpawnCircle[0][Spawn].m_Red;
            Globals.gDestCloudColor[1] = Globals.gUniverse.m_SpawnCircle[0][Spawn].m_Green;
            Globals.gDestCloudColor[2] = Globals.gUniverse.m_SpawnCircle[0][Spawn].m_Blue;
        }
        else
        {
            Index = (int)(Point.Magnitude(Globals.gPlayer.m_x, Globals.gPlayer.m_y) / 10000.0f);
            if(Globals.gGenericSpaceCount > 0)
                Index %= Globals.gGenericSpaceCount;
            else
                Index = 0;
            Globals.gDestCloudColor[0] = Globals.gGenericSpaceColor[Index][0];
            Globals.gDestCloudColor[1] = Globals.gGenericSpaceColor[Index][1];
            Globals.gDestCloudColor[2] = Globals.gGenericSpaceColor[Index][2];
        }
        Globals.gCloudColor[0] += (Globals.gDestCloudColor[0] - Globals.gCloudColor[0]) * 0.025f;
        Globals.gCloudColor[1] += (Globals.gDestCloudColor[1] - Globals.gCloudColor[1]) * 0.025f;
        Globals.gCloudColor[2] += (Globals.gDestCloudColor[2] - Globals.gCloudColor[2]) * 0.025f;
        Globals.gPlayer.m_SpawnCircle = Spawn;
    }
    
    public void RenderPlayerInfo()
    {
        float Scale = Globals.gScale;
        float w = Globals.gPlayerInfoW;
        float h = Globals.gPlayerInfoH;
        float x = Globals.gPlayerInfoX;
        float y = Globals.gPlayerInfoY;
        Globals.gPlayer.CheckLimits();
        
        Globals.gGraphics.DrawSpriteBuffered(0, 4, 0, 1, 0, x, y, w, h, 129, 385, 122, 29, -1);
        
        UnitTable ut = Globals.gPlayer.m_UT;
        float ShieldPercent;
        if(ut.m_Shield == 0)
            ShieldPercent = 0.0f;
        else
            ShieldPercent = (float)Globals.gPlayer.m_Shield / (float)Globals.gPlayer.GetShieldMax();
        
        float HullPercent;
        if(ut.m_Hull == 0)
            HullPercent = 0.0f;
        else
            HullPercent = (float)Globals.gPlayer.m_Hull / (float)Globals.gPlayer.GetHullMax();
        
        float EnergyPercent;
        if(ut.m_Energy == 0)
            EnergyPercent = 0.0f;
        else
            EnergyPercent = (float)Globals.gPlayer.m_Energy / (float)Globals.gPlayer.GetEnergyMax();
        
        int BarLength, HullWidth, ShieldWidth, EnergyWidth;
        
        BarLength = (int)(116.0f * Scale);
        HullWidth = (int)(BarLength * HullPercent);
        Globals.gGraphics.DrawSpriteBuffered(0, 4, 0, 1, 0, x + 4*Scale, y + 8*Scale, HullWidth, 14*Scale, 257, 401, 116, 14, -1);
        
        BarLength = (int)(110.0f * Scale);
        ShieldWidth = (int)(BarLength * ShieldPercent);
        Globals.gGraphics.DrawSpriteBuffered(0, 4, 0, 1, 0, x + 5*Scale, y + 25*Scale, ShieldWidth, 4*Scale, 257, 385, 110, 4, -1);
        
        BarLength = (int)(94.0f * Scale);
        EnergyWidth = (int)(BarLength * EnergyPercent);
        Globals.gGraphics.DrawSpriteBuffered(0, 4, 0, 1, 0, x + 14*Scale, y + 2*Scale, EnergyWidth, 3*Scale, 258, 394, 94, 3, -1);
    }
	
    public void RenderInfo()
    {
        float x, y;
        float ShieldPercent;
        float HullPercent;
        UnitTable ut;
        float px = Globals.gPlayer.m_x;
        float py = Globals.gPlayer.m_y;
        int HullWidth;
        int ShieldWidth;
        
        int Count = 0;
        int TotalCount = m_Count;
        for(Unit unit : m_Units)
        {
            if(Count >= TotalCount)break;
            if(unit.m_Active != 0)
            {
                Count++;
                if(unit.m_Type == 1)
                    continue;
                if(unit.m_InfoTimer <= 0)
                    continue;
                ut = Globals.gUnitTable[unit.m_Index];
                x = unit.m_x - px;
                y = unit.m_y - py;
                
                if(ut.m_Shield == 0)
                    ShieldPercent = 0.0f;
                else
                    ShieldPercent = (float)unit.m_Shield / (float)unit.GetShieldMax();
                if(ut.m_Hull == 0)
                    HullPercent = 0.0f;
                else
                    HullPercent = (float)unit.m_Hull / (float)unit.GetHullMax();
                
                HullWidth = (int)(32.0f * HullPercent);
                ShieldWidth = (int)(32.0f * ShieldPercent);
                
                Globals.gGraphics.DrawSpriteBuffered(0, 0, 0, 1, 0, x - (16 - ShieldWidth / 2), y + ut.m_Size / 2 + 3, ShieldWidth, 2, 1024 - 6, 2, 1, 1, -1);
                Globals.gGraphics.DrawSpriteBuffered(0, 0, 0, 1, 0, x - (16 - HullWidth / 2), y + ut.m_Size / 2, HullWidth, 2, 1024 - 3, 2, 1, 1, -1);
                
            }
        }
    }
    
    void RenderBossZMap()
    {
        float px = Globals.gPlayer.m_x;
        float py = Globals.gPlayer.m_y;
        
        int Count = 0;
        int TotalCount = Globals.gUnits.m_Count;
        for(Unit unit : Globals.gUnits.m_Units)
        {
            if(Count >= TotalCount)break;
            if(unit.m_Active != 0)
            {
                Count++;
                if(unit.m_Boss != 0)
                {
                    float x = (unit.m_x - px) * 0.006666667f;
                    float y = (unit.m_y - py) * 0.006666667f;
                    Globals.gGraphics.DrawSpriteBuffered(0, 0, 0, 2, 0, x, y, 32, 32, 512 + (Globals.gFrameNumber % 16) * 32, 400 + (Globals.gFrameNumber % 32) / 16 * 32, 32, 32, 255, 128, 128, 255);
                }
            }
        }
    }
    
    void DrawMiniMap()
    {
        float x, y, mx, my, alpha, Mag;
        float Distance = 0;
        float px = Globals.gPlayer.m_x;
        float py = Globals.gPlayer.m_y;
        float Range = Globals.gMiniMapSize / 2 * Globals.gMiniMapSize / 2;
        float BossRange = Globals.gMiniMapSize * Globals.gMiniMapSize;
        float Alpha;
        mx = Globals.gMiniMapX;
        my = Globals.gMiniMapY;
        Globals.gGraphics.DrawSpriteBuffered(0, 0, 0, 1, 0, mx, my, Globals.gMiniMapSize, Globals.gMiniMapSize, 0, 384, 128, 128, -1);
        
        Font.Append('\u0004');
        Font.Append((int)Globals.gPlayer.m_x / 100);
        Font.Append("\n");
        Font.Append('\u0005');
        Font.Append((int)Globals.gPlayer.m_y / 100);
        
        Font.GetLineWidths();
        int w = Globals.gFullScreenWidth - (int)(Globals.gHalfScreenWidth + mx - 24);
        int dx = 0;
        if(Font.m_LineWidth[0] > w)
            dx = Font.m_LineWidth[0] - w;
        Font.DisplayText(0, (int)(Globals.gHalfScreenWidth + mx - 24 - dx), (int)(Globals.gHalfScreenHeight + my + Globals.gInterfaceSize - Globals.gMiniMapSize / 2), 0xFF, 0xFF, 0xFF, 0xFF, 0);
        
        for(GameItem gameitem : Globals.gGameItems.m_GameItems)
        {
            if(gameitem.m_Active == 0)
                continue;
            if(gameitem.m_ID == 0)
                continue;
            x = gameitem.m_x - px;
            y = gameitem.m_y - py;
            x *= 0.03f;
            y *= 0.03f;
            Distance = x * x + y * y;
            if(Distance < Range)
            {
                alpha = 1.0f - Distance / Range;
                Globals.gGraphics.DrawSpriteBuffered(0, 0, 0, 2, 0, x + mx, y + my, 16, 16, 512 + (Globals.gFrameNumber % 32) * 16, 384, 16, 16, 255, 128, 128, (int)(255 * alpha));
            }
        }
        
        
        int Count = 0;
        int TotalCount = Globals.gUnits.m_Count;
        for(Unit unit : Globals.gUnits.m_Units)
        {
            if(Count >= TotalCount)
                break;
            if(unit.m_Active != 0)
            {
                Count++;
                x = unit.m_x - px;
                y = unit.m_y - py;
                x *= 0.03f;
                y *= 0.03f;
                Mag = x * x + y * y;
                if(unit.m_Boss == 0)
                {
                    alpha = 1.0f - Mag / Range;
                    if(Mag < Range)
                    { 
                        switch(unit.m_Team)
                        {
                            case 0:
                                Globals.gGraphics.DrawSpriteBuffered(0, 0, 0, 2, 0, x + mx, y + my, 2, 2, 287, 609, 1, 1, 128, 128, 255, (int)(255 * alpha));
                                break;
                            case 1:
                                Globals.gGraphics.DrawSpriteBuffered(0, 0, 0, 2, 0, x + mx, y + my, 4, 4, 358, 614, 4, 4, 128, 255, 128, (int)(255 * alpha));
                                break;
                            case 2:
                                if(unit.m_ShopType != 0)
                                {
                                    Globals.gGraphics.DrawSpriteBuffered(0, 0, 0, 2, 0, x + mx, y + my, 12, 12, 437, 613, 6, 6, 128, 128, 128, (int)(255 * alpha));
                                }
                                else
                                    Globals.gGraphics.DrawSpriteBuffered(0, 0, 0, 2, 0, x + mx, y + my, 3, 3, 287, 609, 1, 1, 128, 128, 128, (int)(255 * alpha));
                                break;
                        }
                    }
                }
                else
                {
                    if(Mag < BossRange)
                    {
                        Alpha = 1.0f;
                        Distance = 1.0f;
                        // bosses outside the map radius are pinned to its edge and faded
                        if(Mag > Range)
                        {
                            Distance = FloatMath.sqrt(Mag);
                            Alpha = 1.0f - ((Distance - Globals.gMiniMapSize / 2) / (Globals.gMiniMapSize / 2));
                            Distance = (Globals.gMiniMapSize / 2) / Distance;
                        }
                        
                        
                        if(unit.m_Boss == 1)
                        {
                            Globals.gGraphics.DrawSpriteBuffered(0, 0, 0, 2, 0, x * Distance + mx, y * Distance + my, 16, 16, 512 + (Globals.gFrameNumber % 32) * 16, 384, 16, 16, 255, 128, 128, (int)(255 * Alpha));
                        }
                        else if(unit.m_ShopType != 0)
                            Globals.gGraphics.DrawSpriteBuffered(0, 0, 0, 2, 0, x * Distance + mx, y * Distance + my, 12, 12, 437, 613, 6, 6, 128, 128, 128, (int)(255 * Alpha));
                    }
                }
            }
        }
        Globals.gUniverse.RenderStarsAndPlanetsMiniMap();
    }
    
    void DrawInterface()
    {
        int i;
        float alpha;
        int cicon;
        int tx, ty;
        WeaponSystem ws;
        float cx;
        float Percent, Width;
        
        
        Globals.gGraphics.DrawSpriteBuffered(0, 3, 0, 1, 0, 0, 0, Globals.gScreenWidth, Globals.gInterfaceSize, 1024 - 3, 2, 1, 1, 0, 0, 0, 0xFF);
        
        cx = Globals.gHalfScreenWidth;
        
        for(i = 0; i < 3; i++)
        {
            if(Globals.gPlayer.m_ActivateEffectType[i] != -1)
            {
                if(Globals.gButtonState[i] != 1)
                {
                    ws = Globals.gWeaponSystems[Globals.gPlayer.m_ActivateEffectType[i]][Globals.gPlayer.m_ActivateEffectLevel[i]];
                    alpha = (float)Globals.gPlayer.m_ActivateCooldown[i] / ws.m_Cooldown;
                    cicon = (int)((1 - alpha) * 127);
                    switch(i)
                    {
                        case 0:
                            tx = 0;
                            ty = 192;
                            break;
                        case 1:
                            tx = 64;
                            ty = 192;
                            break;
                        case 2:
                            tx = 192;
                            ty = 0;
                            break;
                        default:
                            tx = 0;
                            ty = 0;
                            break;
                    }
                    Globals.gGraphics.DrawSpriteBuffered(0, 3, 9, 1, 0, cx - Globals.gInterfaceSize * 2 + Globals.gInterfaceSize * i, 0, Globals.gInterfaceSize, Globals.gInterfaceSize, tx, ty, 64, 64, 0xFF, 0xFF, 0xFF, 0xFF);
                    if(cicon == 127)
                        continue;
                    Globals.gGraphics.DrawSpriteBuffered(0, 3, 0, 1, 0, cx - Globals.gInterfaceSize * 2 + Globals.gInterfaceSize * i, 0, Globals.gInterfaceSize, Globals.gInterfaceSize, (cicon % 64) * 16, 288 + (cicon % 128) / 64 * 16, 16, 16, 0xFF, 0xFF, 0xFF, 128);
                }
            }
        }
        
        //second pass for active buttons
        for(i = 0; i < 3; i++)
        {
            if(Globals.gPlayer.m_ActivateEffectType[i] != -1)
            {
                if(Globals.gButtonState[i] == 1)
                {
                    ws = Globals.gWeaponSystems[Globals.gPlayer.m_ActivateEffectType[i]][Globals.gPlayer.m_ActivateEffectLevel[i]];
                    alpha = (float)Globals.gPlayer.m_ActivateCooldown[i] / ws.m_Cooldown;
                    cicon = (int)((1 - alpha) * 127);
                    int s = 128;
                    if(Globals.gInterfaceSize == 64)
                        s = 96;
                    float xoffset = (s - Globals.gInterfaceSize);
                    xoffset /= 2.0f;
                    switch(i)
                    {
                        case 0:
                            tx = 0;
                            ty = 192;
                            break;
                        case 1:
                            tx = 64;
                            ty = 192;
                            break;
                        case 2:
                            tx = 192;
                            ty = 0;
                            break;
                        default:
                            tx = 0;
                            ty = 0;
                            break;
                    }
                    Globals.gGraphics.DrawSpriteBuffered(0, 3, 9, 1, 0, cx - xoffset - Globals.gInterfaceSize * 2 + Globals.gInterfaceSize * i, 0, s, s, tx, ty, 64, 64, 0xFF, 0xFF, 0xFF, 0xFF);
                    if(cicon != 127)
                        Globals.gGraphics.DrawSpriteBuffered(0, 3, 0, 1, 0, cx - xoffset - Globals.gInterfaceSize * 2 + Globals.gInterfaceSize * i, 0, Globals.gInterfaceSize, Globals.gInterfaceSize, (cicon % 64) * 16, 288 + (cicon % 128) / 64 * 16, 16, 16, 0xFF, 0xFF, 0xFF, 128);
                }
            }
        }
        
        
        Percent = (float)Globals.gPlayer.m_Exp / Globals.gPlayerTable.m_Exp[Globals.gPlayer.m_Level + 1];
        Width = ((Globals.gFullScreenWidth - 11) * Percent) + 2;
        Globals.gGraphics.DrawSpriteBuffered(0, 3, 0, 1, 0, 0, Globals.gInterfaceSize, Width, 2, 1024 - 6, 2, 1, 1, -1);
        
        Width = ((Globals.gFullScreenWidth - 11) * Percent);
        Globals.gGraphics.DrawSpriteBuffered(0, 3, 5, 1, 0, Width, Globals.gInterfaceSize - 6, 16, 16, 32, 0, 16, 16, -1);
        
    }
    
    void DoGeneration()
    {
        int Spawn, AsteroidCount, Type;
        int Texture, SCount, Amount, Number, Level;
        float r, Range;
        
        float sx, sy;
        float px = Globals.gPlayer.m_x;
        float py = Globals.gPlayer.m_y;
        
        if((px * px + py * py) < 2000.0f * 2000.0f)
        {
            if(FindMissionID(101) == null)
            {
                Globals.GenerateHome();
            }
        }
        else
        {
            if(FindMissionID(101) != null)
            {
                Globals.gUnits.RemoveMissionID(101);
            }
        }
        if((Globals.gFrameNumber % 30) == 0)
        {
            int Count = 0;
            int TotalCount = 0;
            
            if((Globals.gFrameNumber % 900) == 0)
            {
                if(Globals.gPlayer.m_SpawnCircle != -1)
                {
                    r = Globals.gRandomSynced.nextInt(360);
                    sx = Globals.gAngleSlopeTableX[(int)r] * (Globals.gRandomSynced.nextInt(1500) + 1500);
                    sy = Globals.gAngleSlopeTableY[(int)r] * (Globals.gRandomSynced.nextInt(1500) + 1500);
                    AsteroidCount = Globals.gGameItems.AsteroidCount();
                    if(AsteroidCount < 10)
                        Globals.gGameItems.AddAsteroid(sx * 0.5f + px, sy * 0.5f + py, 5400);
                }
            }
            TotalCount = m_Count;
            for(Unit unit : m_Units)
            {
                if(Count >= TotalCount)
                    break;
                if(unit.m_Active != 0)
                {
                    if(unit.m_MissionID == 1000)
                        continue;
                    Count++;
                    sx = unit.m_x - px;
                    sy = unit.m_y - py;
                    r = (sx * sx + sy * sy);
                    if(unit.m_Boss == 1 || unit.m_ShopType != 0 || unit.m_MissionID == 6)
                        Range = 4000.0f * 4000.0f;
                    else
                        Range = 2000.0f * 2000.0f;
                    
                    if(r > Range)
                    {
                        if(unit.m_Owner != null && unit.m_UT.m_MaxSpeed != 0.0f)
                        {
                            unit.m_x = unit.m_Owner.m_x + Globals.gRandomSynced.nextFloat();
                            unit.m_y = unit.m_Owner.m_y + Globals.gRandomSynced.nextFloat();
                        }
                        else
                            Remove(unit);
                    }
                    else
                    {
                        float TargetRange = Globals.gUnitTable[unit.m_Index].m_TargetRange;
                        if(r > TargetRange * TargetRange)
                            unit.m_Target = null;
                    }
                }
            }
            
            if(m_Count < 100)
            {
                r = Globals.gRandomSynced.nextInt(360);
                
                if(Globals.gProfile == 0)
                {
                    sx = Globals.gAngleSlopeTableX[(int)r] * 1990.0f;
                    sy = Globals.gAngleSlopeTableY[(int)r] * 1990.0f;
                }
                else
                {
                    sx = Globals.gAngleSlopeTableX[(int)r] * 100;
                    sy = Globals.gAngleSlopeTableY[(int)r] * 100;
                }
                Level = Globals.GetLevel(Globals.gPlayer.m_x, Globals.gPlayer.m_y);
                Spawn = Globals.gUniverse.InSpawnCircle(Globals.gPlayer.m_SpawnCircle, px + sx, py + sy);
                if(Point.Magnitude(Globals.gPlayer.m_x,Globals.gPlayer.m_y) < 3000)
                    Spawn = 0;
                if(Globals.gPlayer.m_SpawnCircle != -1)
                {
                    if(Spawn == 1)
                    {
                        Texture = Globals.gUniverse.m_SpawnCircle[0][Globals.gPlayer.m_SpawnCircle].m_Texture;
                        if(Texture != 0)
                        {
                            if(Globals.gCurrentAlienTexture != Texture)
                                return;
                        }
                        SCount = Globals.gUnits.GetSpawnCircleCount(Globals.gPlayer.m_SpawnCircle);
                        Amount = Globals.gUniverse.m_SpawnCircle[0][Globals.gPlayer.m_SpawnCircle].m_Amount;
                        if(SCount < Amount)
                        {
                            Number = Amount - SCount;
                            if(Number > 5)
                                Number = 5;
                            Number = Globals.gRandomSynced.nextInt(Number) + 1;
                            
                            for(int i = 0; i < Number; i++)
                            {
                                Type = Globals.gUniverse.GetSpawnType(Globals.gPlayer.m_SpawnCircle);
                                if(Type == -1)
                                    continue;
                                Unit u = Add(Type, Level, px + sx + Globals.gRandomSynced.nextFloat() * 10.0f - 5.0f, py + sy + Globals.gRandomSynced.nextFloat() * 10.0f - 5.0f);
                                u.m_SpawnCircle = Globals.gPlayer.m_SpawnCircle;
                            }
                            return;
                        }
                    }
                }
                else
                {
                    if(Spawn == 1)
                        Add(500 + Globals.gRandomSynced.nextInt(4), Level, px + sx, py + sy);
                }
            }
        }
    }
    
    public void Render()
    {
        int Count = 0;
        int TotalCount = m_Count;
        for(Unit unit : m_Units)
        {
            if(Count >= TotalCount)
                break;
            if(unit.m_Active != 0)
            {
                Count++;
                if(unit.m_UT.m_Texture == 0)
                {
                    unit.Render();
                }
            }
        }
        Count = 0;
        for(Unit unit : m_Units)
        {
            if(Count >= TotalCount)
                break;
            if(unit.m_Active != 0)
            {
                Count++;
                if(unit.m_UT.m_Texture == 1)
                {
                    unit.Render();
                }
            }
        }
        RenderInfo();
    }
    
    Unit FindUnit(Unit Source, float x, float y, float range, int team)
    {
        float sx, sy, Mag;
        float size;
        
        int Count = 0;
        int TotalCount = m_Count;
        for(Unit unit : m_Units)
        {
            if(Count >= TotalCount)break;
            if(unit.m_Active != 0)
            {
                Count++;
                if(unit.m_Team != team)
                    continue;
                if(unit == Source)
                    continue;
                sx = x - unit.m_x;
                sy = y - unit.m_y;
                Mag = sx * sx + sy * sy;
                size = unit.m_UT.m_Size * 0.5f + range;
                if(Mag < size * size)
                {
                    return unit;
                }
            }
        }
        return null;
    }
    
    Unit FindShop(float x, float y, float range)
    {
        float sx, sy, Mag;
        
        int Count = 0;
        int TotalCount = m_Count;
        for(Unit unit : m_Units)
        {
            if(Count >= TotalCount)break;
            if(unit.m_Active != 0)
            {
                Count++;
                if(unit.m_ShopType == 0)
                    continue;
                sx = x - unit.m_x;
                sy = y - unit.m_y;
                Mag = sx * sx + sy * sy;
                if(Mag < range * range)
                {
                    return unit;
                }
            }
        }
        return null;
    }
    
    Unit FindBoss()
    {
        
        int Count = 0;
        int TotalCount = m_Count;
        for(Unit unit : m_Units)
        {
            if(Count >= TotalCount)
                break;
            if(unit.m_Active != 0)
            {
                Count++;
                if(unit.m_Boss == 1)
                {
                    return unit;
                }
            }
        }
        return null;
    }
    
    Unit FindIndex(int Index)
    {
        
        int Count = 0;
        int TotalCount = m_Count;
        for(Unit unit : m_Units)
        {
            if(Count >= TotalCount)
                break;
            if(unit.m_Active != 0)
            {
                Count++;
                if(unit.m_Index == Index)
                    return unit;
            }
        }
        return null;
    }
    
    void AcquireTarget(Unit Source)
    {
        float x, y, sx, sy, Mag, range;
        Unit NearestEnemyUnit;
        Unit NearestFriendlyUnit;
        float EnemyDistance, FriendlyDistance;
        int team;
        
        NearestEnemyUnit = null;
        NearestFriendlyUnit = null;
        x = Source.m_x;
        y = Source.m_y;
        range = Source.m_UT.m_TargetRange;
        if(Source.m_Type == 1)
            range = 1000;
        EnemyDistance = FriendlyDistance = range *= range;
        team = Source.m_Team;
        
        int Count = 0;
        int TotalCount = m_Count;
        for(Unit unit : m_Units)
        {
            if(Count >= TotalCount)break;
            if(unit.m_Active != 0)
            {
                Count++;
                if(unit == Source)
                    continue;
                if(unit.m_Team == 2)
                    continue;
                if(unit.m_Buffs.m_Cloaked == 1)
                    continue;
                sx = x - unit.m_x;
                sy = y - unit.m_y;
                Mag = sx * sx + sy * sy;
                if(unit.m_Team != team)
                {
                    if(Mag < EnemyDistance)
                    {
                        EnemyDistance = Mag;
                        NearestEnemyUnit = unit;
                    }
                }
                else
                {
                    if(Mag < FriendlyDistance)
                    {
                        FriendlyDistance = Mag;
                        NearestFriendlyUnit = unit;
                    }
                }
            }
        }
        Source.m_Target = NearestEnemyUnit;
        Source.m_FriendlyTarget = NearestFriendlyUnit;
    }
    
    int FindUnitTargets(float x, float y, float range, int team)
    {
        float sx, sy;
        float r;
        
        int Count = 0;
        m_TargetCount = 0;
        r = range * range;
        
        int TotalCount = m_Count;
        for(Unit unit : m_Units)
        {
            if(Count >= TotalCount)break;
            if(unit.m_Active != 0)
            {
                Count++;
                if(unit.m_Team != team)
                    continue;
                sx = x - unit.m_x;
                sy = y - unit.m_y;
                if((sx * sx + sy * sy) < r)
                {
                    m_Targets[m_TargetCount++] = unit;
                    if(m_TargetCount >= 30)
                        break;
                }
            }
        }
        return m_TargetCount;
    }
    
    void ProcessCollision(Unit u)
    {
        float sx, sy, Mag, Mult;
        float x, y;
        
        x = u.m_x;
        y = u.m_y;
        float Size = u.m_UT.m_Size;
        int Count = 0;
        int TotalCount = m_Count;
        if(u.m_Type == 1)
        {
            for(Unit unit : m_Units)
            {
                if(Count >= TotalCount)
                    break;
                if(unit.m_Active != 0)
                {
                    Count++;
                    if(u == unit)
                        continue;
                    if(unit.m_Team != 1 && unit.m_UT.m_MaxSpeed != 0 && unit.m_ShopType == 0)
                        continue;
                    sx = x - unit.m_x;
                    sy = y - unit.m_y;
                    Mag = sx * sx + sy * sy;
                    float MaxDis = (unit.m_UT.m_Size + Size) * 0.5f;
                    if(Mag < MaxDis * MaxDis && Mag > 0)
                    {
                        Mult = 1.5f / FloatMath.sqrt(Mag);
                        sx *= Mult;
                        sy *= Mult;
                        u.m_Velocity.x += sx;
                        u.m_Velocity.y += sy;
                        unit.m_Velocity.x -= 0.5f * sx;
                        unit.m_Velocity.y -= 0.5f * sy;
                        return;
                    }
                }
            }
            return;
        }
        for(Unit unit : m_Units)
        {
            if(Count >= TotalCount)
                break;
            if(unit.m_Active != 0)
            {
                Count++;
                if(u == unit)
                    continue;
                sx = x - unit.m_x;
                sy = y - unit.m_y;
                Mag = sx * sx + sy * sy;
                float MaxDis = (unit.m_UT.m_Size + Size) * 0.5f;
                if(Mag < MaxDis * MaxDis && Mag > 0)
                {
                    Mult = 1.5f / FloatMath.sqrt(Mag);
                    sx *= Mult;
                    sy *= Mult;
                    u.m_Velocity.x += sx;
                    u.m_Velocity.y += sy;
                    unit.m_Velocity.x -= 0.5f * sx;
                    unit.m_Velocity.y -= 0.5f * sy;
                    return;
                }
            }
        }
    }
}
