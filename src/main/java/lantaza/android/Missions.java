/*
 * Holds the player's missions in 32 preallocated slots and tracks one of them as current by index,
 * with -1 meaning none. Generate builds a new mission from the synced random generator, the
 * player's level and a random layer-4 spawn circle in a sector on the edge of a square. It runs
 * only when there is no current mission or the current one has m_Completed 1 or 3. Update
 * re-checks the current mission on each call: it spawns mission units or items once the player is
 * near the target and in the same spawn circle, then uses distances and team counts to end the
 * mission, and several end paths call GenerateHome. Render draws a banner strip with the current
 * mission's info, and Reset returns the slots to their starting state.
 */
package lantaza.android;

class Missions {

    /**
     * Fixed pool of 32 slots filled in the constructor, so no entry is null and Add reuses slots
     * instead of allocating new missions.
     */
    Mission[] m_Missions;
    /**
     * Type-4 lines spoken by the companion unit while the player is still away from the specimen;
     * m_Message1 is drawn from 0..5, which matches these six entries.
     */
    String[] m_Messages1 = {"Lock on to it, and warp it home.",
            "I have stunned it.",
            "Take it, quickly.",
            "It is quite harmless, for now.",
            "I have subdued a prime specimen.",
            "Lock on to the specimen."};
    /**
     * Type-4 lines shown once the player reaches the specimen point, chosen by m_Message2 in 0..5.
     */
    String[] m_Messages2 = {"Excellent.  Take it home.",
            "Warp it home immediately.",
            "It is secure.  You may begin hauling.",
            "Take it to the Research Center.",
            "You have it now.",
            "You may begin transport."};
    /**
     * Grouped as nine lines per race: Generate picks index Race * 9 plus 0..2 for the approach
     * line, 3..5 for the line when the fight starts and 6..8 for the success line. The 54 entries
     * therefore cover races 0 through 5.
     */
    String[] m_DefendMessages = {"Get ready!",
            "Glad you could make it.",
            "Hostiles detected.",
            "Here they come!",
            "Powering weapons.",
            "Stay close!",
            "That went well!",
            "Thanks for the backup.",
            "Nice!",
            "Peculiar readings...",
            "Will they attack?",
            "Scanning area...",
            "Activating beacon.",
            "Fascinating...",
            "Transmitting...",
            "We survived.",
            "That went well.",
            "Why did they gather here?",
            "Rare materials detected.",
            "I tracked them here.",
            "Hey there!",
            "Bring it on!",
            "The hunt is on!",
            "Time to fight!",
            "Pleasure doing business!",
            "A nice haul!",
            "Thanks.  Later!",
            "Prepare for battle!",
            "We make our stand here!",
            "Hostiles in range.",
            "Bring death to the enemy!",
            "Focus fire on my targets!",
            "Hold position!",
            "Glorious!",
            "Well fought!",
            "We are strong!",
            "They gather nearby...",
            "I followed one here.",
            "They grow stronger...",
            "Feast upon their flesh!",
            "Lure them to their doom!",
            "Let the harvest begin!",
            "The Matriarch will be pleased.",
            "You surprise me...",
            "Excellent!",
            "Draw out regional predators.",
            "Multiple threats detected.",
            "Enemy group detected.",
            "Start process.",
            "Threat level high.",
            "Recording...",
            "Analyzing...",
            "Scanning...",
            "Experiment successful."
    };

    /**
     * GetCurrentMission, Update and Render test for -1 before indexing; MarkCompleted and the
     * branches in Generate index with it directly, so they need a mission to be current.
     */
    int m_CurrentMission;

    Missions() {
        m_CurrentMission = -1;
        m_Missions = new Mission[32];

        // Each slot gets its Mission object up front, so later code writes fields without null
        // checks.
        for (int i = 0; i < 32; i++) {
            m_Missions[i] = new Mission();
            m_Missions[i].m_Active = 0;
        }
    }

    void Reset() {
        // Only the active flags and the current index are cleared; the other fields stay as they
        // were until Add overwrites all of them.
        m_CurrentMission = -1;
        for (int i = 0; i < 32; i++) {
            m_Missions[i].m_Active = 0;
        }
    }

    /**
     * Returns null when no mission is current, so callers must test the result before use.
     */
    Mission GetCurrentMission() {
        if (m_CurrentMission == -1)
            return null;

        return m_Missions[m_CurrentMission];
    }

    /**
     * Needs a current mission, because an index of -1 would throw. Setting m_Completed to 1 makes
     * Update skip this mission and lets Generate replace it.
     */
    void MarkCompleted() {
        m_Missions[m_CurrentMission].m_Completed = 1;
        // Every message in this file starts this way, because gTextBuffer is one buffer shared by
        // all of them.
        Globals.gTextBuffer[0] = 0;
        Font.Append(Globals.gTextBuffer, "Mission Completed");
        Globals.gEffects.AddText(3, Globals.gTextBuffer, Globals.gPlayer, 150);
    }

    /**
     * Leaves an unfinished mission alone: it returns unless there is no current mission or the
     * current one has m_Completed 1 (set by MarkCompleted) or 3 (set by Update's failure paths). A
     * value of 0 or 2 keeps the mission as it is.
     */
    void Generate() {
        if (m_CurrentMission != -1) {
            Mission m = m_Missions[m_CurrentMission];
            if (m.m_Completed != 1)
                if (m.m_Completed != 3)
                    return;
        }

        // Cleared before Add so that, once Add finds a slot, m_CurrentMission names the new
        // mission; each case below reads m_Missions[m_CurrentMission] right after Add.
        m_CurrentMission = -1;

        int Level = Globals.gPlayer.m_Level;
        // side 0..3 selects the edge of the square the sector lies on.
        int side = Globals.gRandomSynced.nextInt(4);
        int SectorX, SectorY;
        int Distance;
        // Before the shift, r is 0..2*Level+1, which spans the 2*Level+2 sectors of one edge.
        int r = Globals.gRandomSynced.nextInt(Level * 2 + 2);
        int UnitType;
        // With Level 2: l = 5, bx = -3 and r, shifted by bx, runs -3..2. The sector is then (r, 2),
        // (2, r), (r, -3) or (-3, r), depending on side.
        int l = Level * 2 + 1;
        int bx = -Level - 1;
        r += bx;
        SectorX = SectorY = 0;

        // Pick a sector on one edge of the square around the player's level
        switch (side) {
            case 0:
                SectorX = r;
                SectorY = bx + l;
                break;
            case 1:
                SectorX = bx + l;
                SectorY = r;
                break;
            case 2:
                SectorX = r;
                SectorY = bx;
                break;
            case 3:
                SectorX = bx;
                SectorY = r;
                break;
            default:
                break;
        }

        // Sector coordinates are scaled by 100000 before layer 4 is generated. With Level 2, side
        // 0 and r = -1, the call gets -100000 and 200000 as its position arguments.
        Globals.gUniverse.Generate(4, 100000 * SectorX, 100000 * SectorY, 100000, 100000);

        // r is reused here as the index of the chosen layer-4 spawn circle. nextInt throws if
        // m_Count[4] is 0, and likewise below if the circle's radius truncates below 1.
        r = Globals.gRandomSynced.nextInt(Globals.gUniverse.m_Count[4]);
        SpawnCircle spawn = Globals.gUniverse.m_SpawnCircle[4][r];
        Distance = (int) spawn.m_Radius;
        UnitType = spawn.GetSpawnType();
        int mx, my;
        // The offset from the circle centre is nextInt(Distance) - Distance/2. With radius 800 it
        // runs -400..399, so the target lies in a square of side Distance around the centre.
        mx = (int) spawn.m_x + Globals.gRandomSynced.nextInt(Distance) - Distance / 2;
        my = (int) spawn.m_y + Globals.gRandomSynced.nextInt(Distance) - Distance / 2;
        // Type is 1..7 and Amount is 5..9; type 4 can still fall back to 1..3 below.
        int Type = Globals.gRandomSynced.nextInt(7) + 1;
        int Amount = Globals.gRandomSynced.nextInt(5) + 5;
        Mission m = null;

        int BossType = spawn.GetBossType();
        int ResearchUnitType = -1;
        // Type 4 looks for a research target not yet marked 1 in m_ResearchInfo. One time in ten
        // it takes the first of unit types 500..503, checked at indices 0..3. Otherwise it takes
        // the first of seven types from BossType - 6 upward, checked at index type - 596: for
        // BossType 606 that is types 600..606 at indices 4..10.
        if (Type == 4) {
            if (Globals.gRandomSynced.nextInt(100) < 10) {
                for (int i = 0; i < 4; i++) {
                    if (Globals.gPlayer.m_ResearchInfo[i] != 1) {
                        ResearchUnitType = i + 500;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < 7; i++) {
                    if (Globals.gPlayer.m_ResearchInfo[BossType - 6 + i - 600 + 4] != 1) {
                        ResearchUnitType = BossType - 6 + i;
                        break;
                    }
                }
            }
            // When every candidate is already 1, the mission becomes a plain type 1..3; otherwise
            // the research type replaces the circle's spawn type.
            if (ResearchUnitType == -1) {
                Type = Globals.gRandomSynced.nextInt(3) + 1;
            } else
                UnitType = ResearchUnitType;
        }

        // This comes after the research lookup, so that lookup sees the undecremented BossType.
        // Below level 10 the boss type is always one lower; from level 10 on it is one lower half
        // the time.
        if (Level < 10)
            BossType--;
        else if (Globals.gRandomSynced.nextInt(2) == 0)
            BossType--;

        switch (Type) {
            case 1:
                Add(1, BossType, mx, my, "");
                m = m_Missions[m_CurrentMission];
                break;
            case 2:
                // Type 2 keeps the spawn circle's unit type and the 5..9 Amount drawn above.
                Add(2, UnitType, mx, my, "");
                m = m_Missions[m_CurrentMission];
                m.m_Amount = Amount;
                break;
            case 3:
                // Type 3: a recruitable NPC asks for 1..3 of one of 12 component kinds.
                Add(3, UnitType, mx, my, "");
                m = m_Missions[m_CurrentMission];
                m.m_Amount = Globals.gRandomSynced.nextInt(3) + 1;
                m.m_CompType = Globals.gRandomSynced.nextInt(12);
                m.m_UnitType = -1;
                // NPC slots 0..17 map to unit types 72..89, and the first slot in state 0 is used.
                // If none is in state 0, a random slot is forced and any live unit of that type is
                // removed, so Update can spawn it fresh for this mission.
                for (int i = 0; i < 18; i++) {
                    if (Globals.gPlayer.m_NPCActive[i] == 0) {
                        m.m_UnitType = i + 72;
                        break;
                    }
                }
                if (m.m_UnitType == -1) {
                    m.m_UnitType = Globals.gRandomSynced.nextInt(18) + 72;
                    Unit u = Globals.gUnits.FindIndex(m.m_UnitType);
                    if (u != null)
                        Globals.gUnits.Remove(u);
                }
                // State 2 ties the NPC to this mission; several end paths in Update set it back to
                // 1.
                Globals.gPlayer.m_NPCActive[m.m_UnitType - 72] = 2;
                break;
            case 4:
                Add(4, UnitType, mx, my, "");
                m = m_Missions[m_CurrentMission];
                m.m_UnitType = UnitType;
                // Both indices fall in 0..5, inside the six entries of m_Messages1 and
                // m_Messages2.
                m.m_Message1 = Globals.gRandomSynced.nextInt(6);
                m.m_Message2 = Globals.gRandomSynced.nextInt(6);
                // Research types 500..503 are moved away from the circle: both coordinates go
                // radius + 1500 past the centre. A centre of (0, 0) with radius 1000 gives (2500,
                // 2500), which lies outside the circle.
                if ((UnitType >= 500) && (UnitType <= 503)) {
                    m.m_SpawnCircle = -1;
                    m.m_x = (int) (spawn.m_x + spawn.m_Radius) + 1500;
                    m.m_y = (int) (spawn.m_y + spawn.m_Radius) + 1500;
                }
                // Slot 11 corresponds to unit type 83 (72 + 11), the companion that Update spawns
                // for type 4; any existing one is removed so Update creates it with mission ID
                // 9999.
                Globals.gPlayer.m_NPCActive[11] = 3;
                Unit u = Globals.gUnits.FindIndex(83);
                if (u != null)
                    Globals.gUnits.Remove(u);
                break;
            case 5:
                Add(5, UnitType, mx, my, "");
                m = m_Missions[m_CurrentMission];
                m.m_UnitType = -1;
                if (m.m_UnitType == -1) {
                    // The scan wraps around the first six slots, starting at rnd: with rnd 4 it
                    // checks 4, 5, 0, 1, 2, 3 and takes the first slot in state 1.
                    int rnd = Globals.gRandomSynced.nextInt(6);
                    for (int i = 0; i < 6; i++) {
                        if (Globals.gPlayer.m_NPCActive[(i + rnd) % 6] == 1) {
                            m.m_UnitType = ((i + rnd) % 6) + 72;
                            break;
                        }
                    }
                    // With none in state 1, the slot the scan started at is taken.
                    if (m.m_UnitType == -1)
                        m.m_UnitType = rnd + 72;
                    u = Globals.gUnits.FindIndex(m.m_UnitType);
                    if (u != null)
                        Globals.gUnits.Remove(u);
                }
                Globals.gPlayer.m_NPCActive[m.m_UnitType - 72] = 2;

                // Sets how many attackers Update spawns when the defence begins.
                m.m_Amount = Globals.gRandomSynced.nextInt(5) + 5;

                // With Race 2 the picks are 18..20, 21..23 and 24..26. Race must be 0..5 for the
                // picks to stay inside the 54 lines.
                int Race = Globals.gUnitTable[m.m_UnitType].m_Race;
                m.m_Message1 = Globals.gRandomSynced.nextInt(3) + Race * 9;
                m.m_Message2 = Globals.gRandomSynced.nextInt(3) + Race * 9 + 3;
                m.m_Message3 = Globals.gRandomSynced.nextInt(3) + Race * 9 + 6;
                break;
            case 6:
                Add(6, UnitType, mx, my, "");
                m = m_Missions[m_CurrentMission];
                m.m_UnitType = -1;
                if (m.m_UnitType == -1) {
                    // Same wrapping scan over slots 0..5 as in type 5.
                    int rnd = Globals.gRandomSynced.nextInt(6);
                    for (int i = 0; i < 6; i++) {
                        if (Globals.gPlayer.m_NPCActive[(i + rnd) % 6] == 1) {
                            m.m_UnitType = ((i + rnd) % 6) + 72;
                            break;
                        }
                    }
                    // With none in state 1, the slot the scan started at is taken.
                    if (m.m_UnitType == -1)
                        m.m_UnitType = rnd + 72;
                    u = Globals.gUnits.FindIndex(m.m_UnitType);
                    if (u != null)
                        Globals.gUnits.Remove(u);
                }
                Globals.gPlayer.m_NPCActive[m.m_UnitType - 72] = 2;
                // Amount here is 2..4.
                m.m_Amount = Globals.gRandomSynced.nextInt(3) + 2;
                break;
            case 7:
                Add(7, UnitType, mx, my, "");
                m = m_Missions[m_CurrentMission];
                // Type 7: Update places 2..4 items around the target.
                m.m_Amount = Globals.gRandomSynced.nextInt(3) + 2;
                break;
            case 8:
                Add(8, UnitType, mx, my, "");
                m = m_Missions[m_CurrentMission];
                // The NPC is chosen as in type 3, from slots 0..17 with a forced random pick when
                // none is in state 0.
                m.m_UnitType = -1;
                for (int i = 0; i < 18; i++) {
                    if (Globals.gPlayer.m_NPCActive[i] == 0) {
                        m.m_UnitType = i + 72;
                        break;
                    }
                }
                if (m.m_UnitType == -1) {
                    m.m_UnitType = Globals.gRandomSynced.nextInt(18) + 72;
                    u = Globals.gUnits.FindIndex(m.m_UnitType);
                    if (u != null)
                        Globals.gUnits.Remove(u);
                }
                Globals.gPlayer.m_NPCActive[m.m_UnitType - 72] = 2;
                break;
            default:
                break;

        }

        if (m != null) {
            // Types 5 and 6 spawn their NPC at this stored level, not at the level of the target
            // location.
            m.m_Level = Level;
            // r holds the layer-4 spawn circle index chosen above, not the sector coordinate
            // picked earlier.
            m.m_SpawnCircle = r;
        }
    }

    /**
     * Takes the first slot whose m_Active is not 1, overwrites every mission field and makes that
     * slot current. If all 32 slots are 1, nothing changes and m_CurrentMission keeps its old
     * value, which Generate has just set to -1.
     */
    void Add(int Type, int UnitType, int x, int y, String Info) {
        for (int i = 0; i < 32; i++) {
            if (m_Missions[i].m_Active == 1)
                continue;

            m_Missions[i].m_Active = 0;
            m_Missions[i].m_Type = Type;
            m_Missions[i].m_UnitType = UnitType;
            m_Missions[i].m_x = x;
            m_Missions[i].m_y = y;

            m_Missions[i].m_Completed = 0;
            m_Missions[i].m_Amount = 0;
            m_Missions[i].m_Killed = 0;
            m_Missions[i].m_SpawnCircle = 0;
            m_Missions[i].m_Status = 0;
            m_Missions[i].m_Message1 = 0;
            m_Missions[i].m_Message2 = 0;
            m_Missions[i].m_Message3 = 0;
            m_CurrentMission = i;
            return;
        }
    }

    /**
     * Does nothing without a current mission or once m_Completed is nonzero, so after a 1, 2 or 3
     * the mission stays idle until Generate replaces it.
     */
    void Update() {
        if (m_CurrentMission == -1)
            return;

        Mission m = m_Missions[m_CurrentMission];

        if (m.m_Completed != 0)
            return;

        float px = Globals.gPlayer.m_x;
        float py = Globals.gPlayer.m_y;
        float Distance;

        switch (m.m_Type) {
            case 1:
                int Level, s;
                Level = Globals.GetLevel(m.m_x, m.m_y);
                // Mission units are created lazily: only within 3000 units of the target, only
                // while no unit with that mission ID exists, and only when the target lies in the
                // player's current spawn circle. Otherwise the check simply repeats on later
                // calls.
                if (Point.Magnitude(Globals.gPlayer.m_x, Globals.gPlayer.m_y, m.m_x, m.m_y) < 3000.0F) {
                    if (Globals.gUnits.FindMissionID(1) == null) {
                        s = Globals.gUniverse.GetSpawnCircle(m.m_x, m.m_y);
                        if (s == Globals.gPlayer.m_SpawnCircle) {
                            // The boss level comes from the target location, not from the stored
                            // m_Level.
                            Unit u = Globals.gUnits.Add(m.m_UnitType, Level, m.m_x, m.m_y);
                            u.m_SpawnCircle = s;
                            u.m_MissionID = 1;
                            u.m_Boss = 1;
                        }
                    }
                }
                break;
            case 3:
                Distance = Point.Magnitude(Globals.gPlayer.m_x, Globals.gPlayer.m_y, m.m_x, m.m_y);
                Unit unit;
                if (Distance < 3000.0F) {
                    unit = Globals.gUnits.FindMissionID(3);
                    if (unit == null) {
                        s = Globals.gUniverse.GetSpawnCircle(m.m_x, m.m_y);
                        if (s == Globals.gPlayer.m_SpawnCircle) {
                            // Spawned at level 0 on team 2 with shop type 8 and the boss flag; all
                            // of these except the level are changed when the delivery succeeds.
                            unit = Globals.gUnits.Add(m.m_UnitType, 0, m.m_x, m.m_y);
                            unit.m_SpawnCircle = s;
                            unit.m_MissionID = 3;
                            unit.m_Team = 2;
                            unit.m_ShopType = 8;
                            unit.m_Boss = 1;
                            unit.m_NPCChatIndex = m.m_UnitType - 72;
                        } else
                            break;
                    }

                    // Within 50 units the delivery is checked, and the components are deducted
                    // only when the player holds at least m_Amount of that kind.
                    if (Distance < 50.0F) {
                        if (Globals.gPlayer.m_Comps[m.m_CompType] >= m.m_Amount) {
                            Globals.gPlayer.m_Comps[m.m_CompType] -= m.m_Amount;
                            MarkCompleted();
                            // On success the NPC moves to team 0, the player's spawn circle and
                            // player ownership, and drops its shop and boss settings.
                            unit.m_Team = 0;
                            unit.m_SpawnCircle = Globals.gPlayer.m_SpawnCircle;
                            unit.m_Owner = Globals.gPlayer;
                            unit.m_Boss = 0;
                            unit.m_ShopType = 0;
                            Globals.gTextBuffer[0] = 0;
                            Font.Append(Globals.gTextBuffer, "\\a4");
                            Font.Append(Globals.gTextBuffer, unit.m_UT.m_Name);
                            Font.Append(Globals.gTextBuffer, ":\\a0  ");
                            // Only one recruited follower at a time; extras go home
                            if (Globals.gUnits.FindMissionID(100) != null) {
                                Font.Append(Globals.gTextBuffer, "Thanks for your help.  Returning to base.");
                                unit.m_Owner = null;
                                Globals.gPlayer.m_NPCActive[unit.m_NPCChatIndex] = 1;
                                unit.m_WarpOutTimer = 300;
                            } else {
                                unit.m_MissionID = 100;
                                Font.Append(Globals.gTextBuffer, "At your service.");
                            }
                            Globals.gEffects.AddText(100, Globals.gTextBuffer, unit, 200);
                        } else {
                            Globals.gTextBuffer[0] = 0;
                            Font.Append(Globals.gTextBuffer, "\\a0Need ");
                            Font.Append(Globals.gTextBuffer, m.m_Amount);
                            Font.Append(Globals.gTextBuffer, "\\a0 ");
                            Font.Append(Globals.gTextBuffer, Comps.m_Name[m.m_CompType]);
                            // The shortfall text sits at the unit's position, offset by its unit
                            // type's size, and the unit keeps calling for help.
                            Globals.gEffects.AddText(1, Globals.gTextBuffer, unit.m_x, unit.m_y + unit.m_UT.m_Size, 90);
                            Globals.gEffects.AddText(100, "Help!", unit, 200);
                        }
                    } else
                        Globals.gEffects.AddText(100, "Help!", unit, 200);
                }
                break;
            case 4:
                Distance = Point.Magnitude(Globals.gPlayer.m_x, Globals.gPlayer.m_y, m.m_x, m.m_y);
                if (Distance < 3000.0F) {
                    unit = Globals.gUnits.FindMissionID(4);
                    if (unit == null) {
                        s = Globals.gUniverse.GetSpawnCircle(m.m_x, m.m_y);
                        if (s == Globals.gPlayer.m_SpawnCircle) {
                            unit = Globals.gUnits.Add(m.m_UnitType, 0, m.m_x, m.m_y);
                            unit.m_SpawnCircle = s;
                            unit.m_MissionID = 4;
                            unit.m_Team = 2;
                            unit.m_ShopType = 8;
                            unit.m_Boss = 1;
                        } else
                            break;
                    }
                    // Companion type 83 is spawned whenever it is absent, on team 2 with chat slot
                    // 11 and mission ID 9999; it speaks the m_Messages lines.
                    Unit unit2 = Globals.gUnits.FindIndex(83);
                    if (unit2 == null) {
                        unit2 = Globals.gUnits.Add(83, 0, m.m_x, m.m_y);
                        unit2.m_Team = 2;
                        unit2.m_Buffs.AddBuff(null, 0, 10000000, 12, 0, 0);
                        unit2.m_NPCChatIndex = 11;
                        unit2.m_MissionID = 9999;
                    }
                    // Distance is measured from the player to the mission point, not to the
                    // specimen unit. Reaching it sets m_Completed to 2 instead of calling
                    // MarkCompleted, and Generate will not replace a mission with that value.
                    if (Distance < 50.0F) {
                        m.m_Completed = 2;
                        unit.m_ShopType = 0;
                        unit.m_Boss = 0;
                        unit.m_Owner = Globals.gPlayer;
                        Globals.gPlayer.m_NPCActive[11] = 1;
                        Globals.gTextBuffer[0] = 0;
                        Font.Append(Globals.gTextBuffer, Globals.gUnitTable[m.m_UnitType].m_Name);
                        Font.Append(Globals.gTextBuffer, " Acquired");
                        Globals.gEffects.AddText(3, Globals.gTextBuffer, Globals.gPlayer, 150);
                        Globals.gTextBuffer[0] = 0;
                        Font.Append(Globals.gTextBuffer, "\\a4");
                        Font.Append(Globals.gTextBuffer, unit2.m_UT.m_Name);
                        Font.Append(Globals.gTextBuffer, ":\\a0  ");
                        Font.Append(Globals.gTextBuffer, m_Messages2[m.m_Message2]);
                        Globals.gEffects.AddText(3, Globals.gTextBuffer, unit2, 240);
                    } else {
                        Globals.gTextBuffer[0] = 0;
                        Font.Append(Globals.gTextBuffer, "\\a4");
                        Font.Append(Globals.gTextBuffer, unit2.m_UT.m_Name);
                        Font.Append(Globals.gTextBuffer, ":\\a0  ");
                        Font.Append(Globals.gTextBuffer, m_Messages1[m.m_Message1]);
                        Globals.gEffects.AddText(3, Globals.gTextBuffer, unit2, 150);
                    }
                }
                break;
            case 5:
                Distance = Point.Magnitude(Globals.gPlayer.m_x, Globals.gPlayer.m_y, m.m_x, m.m_y);
                if (m.m_Status != 0) {
                    // Once the fight has begun, moving more than 2000 units from the mission point
                    // ends the mission with m_Completed 3, frees the NPC and lets Generate run
                    // again.
                    if (Distance > 2000.0F) {
                        m.m_Completed = 3;
                        Globals.gPlayer.m_NPCActive[m.m_UnitType - 72] = 1;
                        Globals.gUnits.RemoveMissionID(101);
                        Globals.GenerateHome();
                        return;
                    }
                    // The ally became team 0 when the fight began. With no team-0 mission-5 unit
                    // left, the mission ends without success.
                    if (Globals.gUnits.FindMissionIDTeam(5, 0) == null) {
                        m.m_Completed = 3;
                        Globals.gPlayer.m_NPCActive[m.m_UnitType - 72] = 1;
                        Globals.gUnits.RemoveMissionID(101);
                        Globals.GenerateHome();
                    } else if (Globals.gUnits.FindMissionIDTeam(5, 1) == null) {
                        MarkCompleted();
                        unit = Globals.gUnits.FindMissionIDTeam(5, 0);
                        unit.m_WarpOutTimer = 300;
                        Globals.gPlayer.m_NPCActive[m.m_UnitType - 72] = 1;
                        Globals.gEffects.AddText(100, m_DefendMessages[m.m_Message3], unit, 200);
                        Globals.gUnits.RemoveMissionID(101);
                        Globals.GenerateHome();
                    }
                } else {
                    if (Distance < 3000.0F) {
                        unit = Globals.gUnits.FindMissionIDTeam(5, 2);
                        if (unit == null) {
                            s = Globals.gUniverse.GetSpawnCircle(m.m_x, m.m_y);
                            if (s == Globals.gPlayer.m_SpawnCircle) {
                                unit = Globals.gUnits.Add(m.m_UnitType, m.m_Level, m.m_x, m.m_y);
                                unit.m_SpawnCircle = s;
                                unit.m_MissionID = 5;
                                unit.m_Team = 2;
                                unit.m_ShopType = 8;
                                unit.m_Boss = 1;
                                unit.m_NPCChatIndex = m.m_UnitType - 72;
                            } else
                                break;
                        }
                        if (Distance < 50.0F) {
                            if (m.m_Status == 0) {
                                // A single random direction r (0..359), read from the angle
                                // tables, puts all m_Amount attackers in one group 1400 units from
                                // the player, each shifted by up to 5 units per axis. A spawn type
                                // of -1 skips that attacker, so fewer may appear.
                                int r = Globals.gRandomSynced.nextInt(360);
                                float sx = Globals.gAngleSlopeTableX[r] * 1400.0F;
                                float sy = Globals.gAngleSlopeTableY[r] * 1400.0F;
                                for (int i = 0; i < m.m_Amount; i++) {
                                    int type = Globals.gUniverse.GetSpawnType(Globals.gPlayer.m_SpawnCircle);
                                    if (type != -1) {
                                        Unit u = Globals.gUnits.Add(type, Globals.GetLevel(px, py),
                                                px + sx + Globals.gRandomSynced.nextFloat() * 10 - 5,
                                                py + sy + Globals.gRandomSynced.nextFloat() * 10 - 5);
                                        u.m_SpawnCircle = Globals.gPlayer.m_SpawnCircle;
                                        u.m_MissionID = 5;
                                        u.m_AiType2 = 1;
                                        u.m_SpawnX = m.m_x;
                                        u.m_SpawnY = m.m_y;
                                    }
                                }
                                Globals.gEffects.AddText(100, m_DefendMessages[m.m_Message2], unit, 200);
                                // Status 1 sends later calls to the fight checks above, and the
                                // ally joins team 0 so that FindMissionIDTeam(5, 0) finds it.
                                m.m_Status = 1;
                                unit.m_ShopType = 0;
                                unit.m_Boss = 0;
                                unit.m_Team = 0;
                            }
                        } else
                            Globals.gEffects.AddText(100, m_DefendMessages[m.m_Message1], unit, 200);
                    }
                }
                break;
            case 6:
                if (m.m_Status != 0) {
                    unit = Globals.gUnits.FindMissionIDTeam(6, 0);
                    if (unit == null) {
                        m.m_Completed = 3;
                        Globals.gPlayer.m_NPCActive[m.m_UnitType - 72] = 1;
                        Globals.gUnits.RemoveMissionID(101);
                        Globals.GenerateHome();
                        return;
                    }
                    // Here the 2000-unit limit is measured to the escort unit itself, not to the
                    // mission point as in type 5.
                    if (Point.Magnitude(Globals.gPlayer.m_x, Globals.gPlayer.m_y, unit.m_x, unit.m_y) > 2000.0F) {
                        m.m_Completed = 3;
                        Globals.gPlayer.m_NPCActive[m.m_UnitType - 72] = 1;
                        Globals.gUnits.RemoveMissionID(101);
                        Globals.GenerateHome();
                        return;
                    }
                    // m_SpawnX/Y hold the escort destination set when the escort began. Arriving
                    // within 200 units of it completes the mission.
                    if (Point.Magnitude(unit.m_SpawnX, unit.m_SpawnY, unit.m_x, unit.m_y) < 200.0F) {
                        MarkCompleted();
                        unit.m_WarpOutTimer = 300;
                        Globals.gPlayer.m_NPCActive[m.m_UnitType - 72] = 1;
                        Globals.gEffects.AddText(100, "Thank you!", unit, 200);
                        Globals.gUnits.RemoveMissionID(101);
                        Globals.GenerateHome();
                    }
                } else {
                    Distance = Point.Magnitude(Globals.gPlayer.m_x, Globals.gPlayer.m_y, m.m_x, m.m_y);
                    if (Distance < 3000.0F) {
                        unit = Globals.gUnits.FindMissionIDTeam(6, 2);
                        if (unit == null) {
                            s = Globals.gUniverse.GetSpawnCircle(m.m_x, m.m_y);
                            if (s == Globals.gPlayer.m_SpawnCircle) {
                                unit = Globals.gUnits.Add(m.m_UnitType, m.m_Level, m.m_x, m.m_y);
                                unit.m_SpawnCircle = s;
                                unit.m_MissionID = 6;
                                unit.m_Team = 2;
                                unit.m_ShopType = 8;
                                unit.m_Boss = 1;
                                unit.m_NPCChatIndex = m.m_UnitType - 72;
                            } else
                                break;
                        }
                        if (Distance < 50.0F) {
                            Globals.gEffects.AddText(100, "Follow me!", unit, 200);
                            m.m_Status = 1;
                            unit.m_ShopType = 0;
                            unit.m_Boss = 0;
                            unit.m_Team = 0;
                            // Escort destination, with enemies placed along the way
                            int r = Globals.gRandomSynced.nextInt(360);
                            int d = Globals.gRandomSynced.nextInt(2000);
                            float sx = Globals.gAngleSlopeTableX[r] * (d + 4000);
                            float sy = Globals.gAngleSlopeTableY[r] * (d + 4000);
                            unit.m_SpawnX = m.m_x + sx;
                            unit.m_SpawnY = m.m_y + sy;
                            sx = Globals.gAngleSlopeTableX[r] * 900.0F;
                            sy = Globals.gAngleSlopeTableY[r] * 900.0F;
                            for (int i = 0; i < 4; i++) {
                                int type = Globals.gUniverse.GetSpawnType(Globals.gPlayer.m_SpawnCircle);
                                if (type != -1) {
                                    Unit u = Globals.gUnits.Add(type, Globals.GetLevel(px, py),
                                            m.m_x + (i + 1) * sx + Globals.gRandomSynced.nextFloat() * 10 - 5,
                                            m.m_y + (i + 1) * sy + Globals.gRandomSynced.nextFloat() * 10 - 5);
                                    // Unlike the type-5 attackers, these get no mission ID, so the
                                    // type-6 team checks never count them.
                                    u.m_SpawnCircle = Globals.gPlayer.m_SpawnCircle;
                                }
                            }
                        } else
                            Globals.gEffects.AddText(100, "Escort me!", unit, 200);
                    }
                }
                break;
            case 7:
                if (Point.Magnitude(Globals.gPlayer.m_x, Globals.gPlayer.m_y, m.m_x, m.m_y) < 3000.0F) {
                    // Whenever no ID-7 items exist and the player is in range, a fresh batch of
                    // m_Amount items is scattered over a 3000-unit square around the point, each
                    // coordinate within -1500..1499 of it.
                    if (Globals.gGameItems.GetIDCount(7) == 0) {
                        for (int i = 0; i < m.m_Amount; i++) {
                            Globals.gGameItems.AddMissionItem(7,
                                    m.m_x + Globals.gRandomSynced.nextInt(3000) - 1500,
                                    m.m_y + Globals.gRandomSynced.nextInt(3000) - 1500);
                        }
                    }
                }
                break;
            case 8:
                if (Point.Magnitude(Globals.gPlayer.m_x, Globals.gPlayer.m_y, m.m_x, m.m_y) < 3000.0F) {
                    if (Globals.gUnits.FindMissionID(8) == null) {
                        s = Globals.gUniverse.GetSpawnCircle(m.m_x, m.m_y);
                        if (s == Globals.gPlayer.m_SpawnCircle) {
                            // The captor's type comes from layer-0 spawn circle s; the NPC of
                            // m_UnitType is then created owned by the captor, on team 2, with the
                            // same mission ID.
                            int SpawnType = Globals.gUniverse.m_SpawnCircle[0][s].GetSpawnType();
                            Unit u = Globals.gUnits.Add(SpawnType, Globals.GetLevel(m.m_x, m.m_y), m.m_x, m.m_y);
                            u.m_SpawnCircle = s;
                            u.m_Boss = 1;
                            u.m_MissionID = 8;
                            Unit u2 = Globals.gUnits.Add(m.m_UnitType, Globals.GetLevel(m.m_x, m.m_y), m.m_x, m.m_y);
                            u2.m_MissionID = 8;
                            u2.m_Owner = u;
                            u2.m_Team = 2;
                            u2.m_NPCChatIndex = m.m_UnitType - 72;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws a strip 64 high across the full screen width at gInterfaceSize, then lets the current
     * mission draw its info just below that strip.
     */
    void Render() {
        if (m_CurrentMission == -1)
            return;

        Mission m = m_Missions[m_CurrentMission];
        Globals.gGraphics.DrawSpriteBuffered(0, 3,
                -1, 1, 0,
                0, Globals.gInterfaceSize, Globals.gFullScreenWidth, 64, 0, 0, 1, 1, 0x66884444);
        m.RenderInfo(0, Globals.gInterfaceSize + 64);
    }
}
