/*
 * Manages a fixed pool of 256 GameItem slots for comps, items, power-ups, asteroids and mission
 * items in the world. Each Add method claims the first inactive slot, resets it with Init and
 * fills in its kind; when all slots are active it does nothing. Update advances each active object
 * once per call, moving, fading and spinning it, and collects it when the player comes close.
 * Render then draws each object relative to the player. m_Count must equal the number of active
 * slots, because every scan stops once it has visited that many active entries.
 */
package lantaza.android;

class GameItems 
{
  GameItem m_GameItems[];
  /**
   * Number of active slots; each Add method raises it and only Remove lowers it.
   */
  int m_Count;
	
	GameItems()
	{
		m_GameItems = new GameItem[256];
		m_Count = 0;
		for (int i = 0; i < 256; i++)
			m_GameItems[i] = new GameItem();
	}
	
	void Reset()
	{
		int Count, TotalCount;
		Count = 0;
		// The count is captured first because Remove decrements m_Count inside the loop. With 3
		// active items, comparing against the live value would stop after two removals.
		TotalCount = m_Count;
		for (GameItem gameitem: m_GameItems)
		{
			if (Count >= TotalCount) break;
			if (gameitem.m_Active == 0) continue;
			Count++;
			Remove(gameitem);
		}
	}
	
	void AddMissionItem(int ID, int x, int y)
	{
		for (GameItem gameitem: m_GameItems)
		{
			if (gameitem.m_Active == 1) continue;
			gameitem.Init();
			gameitem.m_Active = 1;
			gameitem.m_Type = 5;
			gameitem.m_x = x;
			gameitem.m_y = y;
			// This huge lifetime keeps mission items alive. Fading starts only after half the
			// duration, so in practice they stay fully opaque.
			gameitem.m_Duration = 999999999;
			gameitem.m_ID = ID;
			// The random value, 0 to 63, chooses the icon cell that Render draws for this item.
			gameitem.m_CompType = Globals.gRandomSynced.nextInt(64);
			m_Count++;
			break;
		}
	}
	
	/**
	 * Counts active slots of every kind whose m_ID matches; non-mission slots keep the 0 that Init
	 * sets.
	 */
	int GetIDCount(int ID)
	{
		int Count, TotalCount;
		int ItemCount;
		
		Count = 0;
		ItemCount = 0;
		TotalCount = m_Count;
		
		for (GameItem gameitem: m_GameItems)
		{
			if (Count >= TotalCount) break;
			if (gameitem.m_Active == 0) continue;
			Count++;
			if (gameitem.m_ID == ID) ItemCount++;
		}
		
		return ItemCount;
	}
	
	void AddItem(int Type, int Rarity, int Level, float x, float y, int PickUpDelay, int Duration)
	{
		for (GameItem gameitem: m_GameItems)
		{
			if (gameitem.m_Active == 1) continue;
			gameitem.Init();
			gameitem.m_Active = 1;
			gameitem.m_Type = 2;
			gameitem.m_Item.GenerateItem(Type, Rarity, Level, null);
			gameitem.m_x = x;
			gameitem.m_y = y;
			gameitem.m_Duration = Duration;
			gameitem.m_PickUpDelay = PickUpDelay;
			m_Count++;
			
			// Each add draws a random heading from the shared synced generator, so every drop
			// advances that sequence. Update scales the resulting slope by m_Speed.
			gameitem.m_Slope.ConvertAngle(Globals.gRandomSynced.nextInt(360));		
			gameitem.m_Speed = 3.0f;
			break;
		}
	}
	
	/**
	 * Takes an existing Item through Item.Copy into the slot's preallocated Item rather than
	 * storing src.
	 */
	void AddItem(Item src, float x, float y, int PickUpDelay, int Duration)
	{
		for (GameItem gameitem: m_GameItems)
		{
			if (gameitem.m_Active == 1) continue;
			gameitem.Init();
			gameitem.m_Active = 1;
			gameitem.m_Type = 2;
			gameitem.m_Item.Copy(src);
	
			gameitem.m_x = x;
			gameitem.m_y = y;
			gameitem.m_Duration = Duration;
			gameitem.m_PickUpDelay = PickUpDelay;
			
			gameitem.m_Slope.ConvertAngle(Globals.gRandomSynced.nextInt(360));
			gameitem.m_Speed = 5.0f;
			m_Count++;
			break;
		}
	}
	
	void AddComp(int CompType, float x, float y, int PickUpDelay)
	{
		for (GameItem gameitem: m_GameItems)
		{
			if (gameitem.m_Active == 1) continue;
			gameitem.Init();
			gameitem.m_Active = 1;
			gameitem.m_Type = 1;
			gameitem.m_CompType = CompType;
			gameitem.m_x = x;
			gameitem.m_y = y;
			// Comps and power-ups live for 900 updates, so they start fading at 450.
			gameitem.m_Duration = 900;
			gameitem.m_Slope.ConvertAngle(Globals.gRandomSynced.nextInt(360));
			gameitem.m_Speed = 5.0f;
			gameitem.m_PickUpDelay = PickUpDelay;
			m_Count++;
			break;
		}
	}

	void AddPowerUp(int EffectType, int EffectLevel, float x, float y, int PickUpDelay)
	{
		for (GameItem gameitem: m_GameItems)
		{
			if (gameitem.m_Active == 1) continue;
			gameitem.Init();
			gameitem.m_Active = 1;
			gameitem.m_Type = 3;
			gameitem.m_x = x;
			gameitem.m_y = y;
			gameitem.m_Duration = 900;
			gameitem.m_Slope.ConvertAngle(Globals.gRandomSynced.nextInt(360));
			gameitem.m_Speed = 5.0f;
			gameitem.m_PickUpDelay = PickUpDelay;
			gameitem.m_EffectType = EffectType;
			gameitem.m_EffectLevel = EffectLevel;

			m_Count++;
			break;
		}
	}
	
	int AsteroidCount()
	{
		int Count, TotalCount;
		int Asteroids;
		Count = 0;
		Asteroids = 0;
		TotalCount = m_Count;
		for (GameItem gameitem: m_GameItems)
		{
			if (Count >= TotalCount) break;
			if (gameitem.m_Active == 0) continue;
			Count++;
			if (gameitem.m_Type == 4) Asteroids++;
		}
		
		return Asteroids;
	}
	
	void AddAsteroid(float x, float y, int Duration)
	{
		for (GameItem gameitem: m_GameItems)
		{
			if (gameitem.m_Active == 1) continue;
			gameitem.Init();
			gameitem.m_Active = 1;
			// The random value, 0 to 7, selects both the asteroid's sprite column and the comp it
			// yields when collected.
			gameitem.m_CompType = Globals.gRandomSynced.nextInt(8);
			gameitem.m_Type = 4;
			gameitem.m_x = x;
			gameitem.m_y = y;
			gameitem.m_Duration = Duration;
			gameitem.m_Slope.ConvertAngle(Globals.gRandomSynced.nextInt(360));
			gameitem.m_Speed = 5.0f;
			gameitem.m_PickUpDelay = 0;
			// Only asteroids get a nonzero spin, so they are the only kind that Update rotates.
			gameitem.m_Spin = 0.5f;
			m_Count++;
			break;
		}
	}
	
	/**
	 * Call this only on an active slot. It decrements m_Count unconditionally, and every scan
	 * relies on that count matching the active slots.
	 */
	void Remove(GameItem gameitem)
	{
		gameitem.m_Active = 0;
		m_Count--;
	}
	
	void Update()
	{
		int Count, TotalCount;
		int Comp;
		
		float px = Globals.gPlayer.m_x;
		float py = Globals.gPlayer.m_y;
		float sx, sy;
		
		Count = 0;
		// The snapshot is needed because expiry and pickups call Remove in the middle of the loop.
		TotalCount = m_Count;
		
		for (GameItem gameitem: m_GameItems)
		{
			if (Count >= TotalCount) break;
			if (gameitem.m_Active == 0) continue;
			Count++;
			
			if (gameitem.m_PickUpDelay > 0) gameitem.m_PickUpDelay--;
			
			// Expiry is checked before the timer advances. An item added with Duration 0 is
			// therefore removed on its first update, before it moves or can be collected.
			if (gameitem.m_Timer >= gameitem.m_Duration)
			{
				Remove(gameitem);
				continue;
			}

            gameitem.m_Timer++;
	    	gameitem.m_x += (gameitem.m_Slope.x * gameitem.m_Speed);
	    	gameitem.m_y += (gameitem.m_Slope.y * gameitem.m_Speed);
	    	// Speed drops by 5 percent per update and is clamped to zero below 0.1. Starting from
	    	// 5.0, it falls below 0.1 after about 77 updates.
	    	if (gameitem.m_Speed < 0.1f) gameitem.m_Speed = 0;
	    	else gameitem.m_Speed *= 0.95f;

	    	int FadeStart = gameitem.m_Duration / 2;
	    	if (gameitem.m_Timer > FadeStart)
	    	{
	    		// Alpha falls linearly over the second half of the lifetime. With Duration 900,
	    		// FadeStart is 450, and timer 675 gives Percent 0.5 and alpha 127. The clamp keeps
	    		// alpha at 0 or above.
	    		float Percent = (float)(gameitem.m_Timer - FadeStart) / (float)(FadeStart);
	    		if (Percent > 1.0f) Percent = 1.0f;
	    		Percent = (1.0f - Percent);

	    		gameitem.m_ColorA = (int) (255.0f * Percent);
	    	}
	    	else
	    	{
	    		gameitem.m_ColorA = 255;
	    	}
	    	
	    	if (gameitem.m_Spin != 0)
	    	{
	    		// add a spin
	    		gameitem.m_Facing += gameitem.m_Spin;
	    		// One correction per update keeps facing within 0 to 360 as long as the spin per
	    		// update stays under a full turn.
	    		if (gameitem.m_Facing > 360.0f) gameitem.m_Facing -= 360.0f;
	    		if (gameitem.m_Facing < 0.0f) gameitem.m_Facing += 360.0f;
	    		
	    	}
			
			// These are offsets from the player. The squared distance is compared with 4900, so no
			// square root is needed.
			sx = gameitem.m_x - px;
			sy = gameitem.m_y - py;
			
			// pick up when the player is within 70 units
			if (gameitem.m_PickUpDelay == 0 && (sx * sx) + (sy * sy) < (70.0f * 70.0f))
			{
				switch(gameitem.m_Type)
				{
					case 1:
						// The comp type indexes the player's counter array directly and also picks
						// the name shown as floating text.
						Globals.gPlayer.m_Comps[gameitem.m_CompType]++;
						Globals.gTextBuffer[0] = 0;
						Font.Append(Globals.gTextBuffer, Comps.m_Name[gameitem.m_CompType]);
						Globals.gEffects.AddText(0, Globals.gTextBuffer, gameitem.m_x, gameitem.m_y, 90);
						Remove(gameitem);
						break;
					case 2:
						// A return of 1 means the inventory accepted the item. The rarity test
						// picks which of two prefixes goes into the text buffer ahead of the
						// message.
						if  (Globals.gPlayer.m_Items.Add(gameitem.m_Item, 0) == 1)
						{
							Globals.gTextBuffer[0] = 0;
							
							if (gameitem.m_Item.m_Rarity == 0)
							{
								Font.Append(Globals.gTextBuffer, "\\a8");
							}
							else
							{
								Font.Append(Globals.gTextBuffer, "\\a9");
							}
							
							switch(gameitem.m_Item.m_Type)
							{
								case 0:
									Font.Append(Globals.gTextBuffer, "Weapon Acquired");
									break;
								case 1:
									Font.Append(Globals.gTextBuffer, "Armor Acquired");
									break;
								case 2:
									Font.Append(Globals.gTextBuffer, "Engine Acquired");
									break;
								case 3:
									Font.Append(Globals.gTextBuffer, "Shield Acquired");
									break;
							}
							Globals.gEffects.AddText(0, Globals.gTextBuffer, gameitem.m_x, gameitem.m_y, 90);
							Remove(gameitem);
						}
						else
						{
							// On failure the item is not removed. While the player stays in range,
							// this message is added again on every update.
							Globals.gTextBuffer[0] = 0;
							switch(gameitem.m_Item.m_Type)
							{
								case 0:
									Font.Append(Globals.gTextBuffer, "Weapon Full");
									break;
								case 1:
									Font.Append(Globals.gTextBuffer, "Armor Full");
									break;
								case 2:
									Font.Append(Globals.gTextBuffer, "Engine Full");
									break;
								case 3:
									Font.Append(Globals.gTextBuffer, "Shield Full");
									break;
							}
							Globals.gEffects.AddText(1, Globals.gTextBuffer, gameitem.m_x, gameitem.m_y + 32.0f, 90);
						}
						break;
					case 3:
						// Triggers the power-up's weapon system effect at the item's position,
						// passing the player as both arguments.
						Globals.gWeaponSystems[gameitem.m_EffectType][gameitem.m_EffectLevel].DoEffect(Globals.gPlayer, Globals.gPlayer, gameitem.m_x, gameitem.m_y, 0);
						Remove(gameitem);
						break;
					case 4:
						// Maps asteroid types 0 to 7 onto comp indices 5 to 10. Types 0, 1, 2, 3
						// give 5, 6, 7, 5, and types 4, 5, 6, 7 give 9, 10, 8, 9.
						if (gameitem.m_CompType < 4)
						{
							Comp = (gameitem.m_CompType % 3) + 5;
						}
						else
						{
							Comp = (gameitem.m_CompType % 3) + 8;
						}
						Globals.gPlayer.m_Comps[Comp]++;
						Globals.gTextBuffer[0] = 0;
						Font.Append(Globals.gTextBuffer, Comps.m_Name[Comp]);
						Globals.gEffects.AddText(0, Globals.gTextBuffer, gameitem.m_x, gameitem.m_y, 90);
						Remove(gameitem);
						break;
					case 5:
						// Reaching m_Amount marks the mission complete; otherwise an Item k/n
						// message is shown. The item is removed even when no mission is current or
						// its count is already full.
						Mission m = Globals.gMissions.GetCurrentMission();
						if (m != null)
						{
							if (m.m_Killed < m.m_Amount)
							{
								m.m_Killed++;
								if (m.m_Killed == m.m_Amount)
								{
									Globals.gMissions.MarkCompleted();
								}
								else
								{
									Globals.gTextBuffer[0] = 0;
									Font.Append(Globals.gTextBuffer, "Item ");
									Font.Append(Globals.gTextBuffer, m.m_Killed);
									Font.Append(Globals.gTextBuffer, "/");
									Font.Append(Globals.gTextBuffer, m.m_Amount);
									Globals.gEffects.AddText(3, Globals.gTextBuffer, Globals.gPlayer, 150);
								}
							}
						}
						Remove(gameitem);
						
						break;
				}
			}
		}
	}
	
	void Render()
	{
		int Count, TotalCount;
		
		// Every sprite is drawn at its world position minus the player's, so positions are
		// relative to the player.
		float px = Globals.gPlayer.m_x;
		float py = Globals.gPlayer.m_y;
		
		Count = 0;
		TotalCount = m_Count;
		
		for (GameItem gameitem: m_GameItems)
		{
			if (Count >= TotalCount) break;
			if (gameitem.m_Active == 0) continue;
			Count++;
			
			switch(gameitem.m_Type)
			{
				case 1:
					// Comp icons sit in a grid of 32-pixel cells, 32 cells wide, starting at y
					// 512. For example, comp type 40 uses x 256, y 544.
					Globals.gGraphics.DrawSpriteBuffered(0, 0, 0, 1, (int)(gameitem.m_Facing), 
							gameitem.m_x - px, gameitem.m_y - py, 32.0f, 32.0f, ((gameitem.m_CompType % 32)) * 32, 512 + (((gameitem.m_CompType) / 32) * 32), 
								32.0f, 32.0f, 0xFFFFFFFF);
					break;
				case 2:
					Globals.gGraphics.DrawSpriteBuffered(0, 0, 0, 1, (int)(gameitem.m_Facing), 
							gameitem.m_x - px, gameitem.m_y - py, 32.0f, 32.0f, ((gameitem.m_Item.m_Icon % 32)) * 32, 320 + (((gameitem.m_Item.m_Icon) / 32) * 32), 
								32.0f, 32.0f, 0xFFFFFFFF);
					break;
				case 3:
					WeaponSystem ws = Globals.gWeaponSystems[gameitem.m_EffectType][gameitem.m_EffectLevel];
					// Power-ups are drawn at 48 by 48 from a grid shifted to x 768. They are the
					// only kind drawn with the slot's own color, so only they show the fade; the
					// other kinds pass the constant 0xFFFFFFFF.
					Globals.gGraphics.DrawSpriteBuffered(0, 0, 0, 1, (int)(gameitem.m_Facing), 
							gameitem.m_x - px, gameitem.m_y - py, 48.0f, 48.0f, 768 + ((ws.m_Icon % 32)) * 32, 512 + (((ws.m_Icon) / 32) * 32), 
								32.0f, 32.0f
								, gameitem.m_ColorR, gameitem.m_ColorG, gameitem.m_ColorB, gameitem.m_ColorA);
					break;
				case 4:
					// Asteroid sprites use a single row at y 544, with the column set by the 0 to
					// 7 type.
					Globals.gGraphics.DrawSpriteBuffered(0, 0, 0, 1, (int)(gameitem.m_Facing), 
							gameitem.m_x - px, gameitem.m_y - py, 32.0f, 32.0f, gameitem.m_CompType * 32, 544, 
								32.0f, 32.0f, 0xFFFFFFFF);
					break;
				case 5:
					// Mission items use their random 0 to 63 value as a cell in the item icon grid
					// at y 320.
					Globals.gGraphics.DrawSpriteBuffered(0, 0, 0, 1, (int)(gameitem.m_Facing), 
							gameitem.m_x - px, gameitem.m_y - py, 32.0f, 32.0f, ((gameitem.m_CompType % 32)) * 32, 320 + (((gameitem.m_CompType) / 32) * 32), 
								32.0f, 32.0f, 0xFFFFFFFF);
					break;
			}
		}
	}
}
