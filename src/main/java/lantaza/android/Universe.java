/*
 * Keeps pools of generated star systems (spawn circles, each with orbiting planets) and shops, in
 * up to five slots, and answers position queries and draws them. Generate seeds a shared random
 * generator from a sector's origin, so the same sector always rebuilds the same circles, colours,
 * unit types and planets. RenderMap fills slots 1 to 3 with the three sectors beside the player's
 * corner of their current sector, and only when the sector or corner changes. Slot 0 is the one
 * read by the circle and planet lookups and by the star renderers. All positions are world units,
 * with 100000 units per sector side, and every renderer draws offsets from the player's position
 * scaled into screen or minimap space.
 */
package lantaza.android;

class Universe
{
	final static int MAX_SHOPS = 10;
	final static int MAX_TEMPSECTORS = 5;

	/**
	 * Allocates every pooled object up front. The 100 circles per slot match the cap that Generate
	 * checks before stopping, and later calls only overwrite these objects.
	 */
	Universe()
	{
		m_SpawnCircle	= new SpawnCircle [MAX_TEMPSECTORS] [100];
		m_Count			= new int [MAX_TEMPSECTORS];
		m_Shops			= new Unit [MAX_TEMPSECTORS] [MAX_SHOPS];
		m_ShopCount		= new int [MAX_TEMPSECTORS];

		// The sentinel can never equal a computed quadrant of 0 to 3, so the first RenderMap call
		// is sure to regenerate the neighbouring sectors.
		m_SectorX		= 10000000;
		m_SectorY		= 10000000;
		m_Quadrant		= 10000000;

		for (int j=0; j<MAX_TEMPSECTORS; j++)
		{
			for (int i=0; i<100; i++)
			{
				m_SpawnCircle [j] [i] = new SpawnCircle ();
			}

			m_Count [j] = 0;
		}

		for (int j=0; j<MAX_TEMPSECTORS; j++)
		{
			for (int i=0; i<MAX_SHOPS; i++)
			{
				m_Shops [j] [i] = new Unit ();
				m_ShopCount [j] = 0;
			}
		}
	}

	/**
	 * Resets the pooled objects in place instead of reallocating them, and restores the sentinels
	 * so the next RenderMap call regenerates.
	 */
	void Reset()
	{
		m_SectorX		= 10000000;
		m_SectorY		= 10000000;
		m_Quadrant		= 10000000;

		for (int j=0; j<MAX_TEMPSECTORS; j++)
		{
			for (int i=0; i<100; i++)
			{
				m_SpawnCircle [j] [i].Reset ();
			}

			m_Count [j] = 0;
		}

		for (int j=0; j<MAX_TEMPSECTORS; j++)
		{
			for (int i=0; i<MAX_SHOPS; i++)
			{
				m_Shops [j] [i].Reset ();
				m_ShopCount[j] = 0;
			}
		}
	}

	/**
	 * Fills the next free pooled circle of slot Index and advances that slot's count. The count
	 * must stay below 100, or the array access throws ArrayIndexOutOfBoundsException.
	 */
	public void Add (int Index, float x, float y, float Radius, int Amount, int Texture)
	{
		m_SpawnCircle [Index] [m_Count[Index]].m_x = x;
		m_SpawnCircle [Index] [m_Count[Index]].m_y = y;
		m_SpawnCircle [Index] [m_Count[Index]].m_Radius = Radius;
		m_SpawnCircle [Index] [m_Count[Index]].m_Amount = Amount;
		m_SpawnCircle [Index] [m_Count[Index]].m_Texture = Texture;

		m_Count[Index] ++;
	}

	/**
	 * Compares squared distances, so no square root is needed. With range 50, a shop 30 units east
	 * and 40 north gives 2500, which is not below 2500, so that shop is not returned. Only slots 0
	 * to 3 are scanned, and only shops with a nonzero type count.
	 */
	Unit FindShop (float x, float y, float range)
	{
		for (int j=0; j<4; j++)
		{
			for (int i=0; i<m_ShopCount[j]; i++)
			{
				Unit unit = m_Shops [j] [i];

				if (unit.m_ShopType != 0)
				{
					float sx = x - unit.m_x;
					float sy = y - unit.m_y;

					float Mag = sx * sx + sy * sy;

					if (Mag < range * range)
						return unit;
				}
			}
		}

		return null;
	}


	void RenderMiniMapShops()
	{
		float mx = Globals.gMiniMapX;
		float my = Globals.gMiniMapY;

		float px = Globals.gPlayer.m_x;
		float py = Globals.gPlayer.m_y;

		// Evaluates left to right. A minimap size of 100 gives 100/2*100/2 = 2500, the squared
		// minimap radius in pixels.
		float Range = Globals.gMiniMapSize / 2 * Globals.gMiniMapSize / 2;

		for (int j=0; j<4; j++)
		{
			for (int i=0; i<m_ShopCount[j]; i++)
			{
				Unit u = m_Shops [j] [i];

				// Scales world offsets by 0.03, so a shop 1000 units east lands 30 pixels right of
				// the minimap centre. Alpha then fades linearly from 1 at the centre to 0 at the
				// edge.
				float x = (u.m_x - px) * 0.03f;
				float y = (u.m_y - py) * 0.03f;

				float Mag = x * x + y * y;

				float alpha = 1-Mag/Range;

				if (Mag < Range)
				{
					Globals.gGraphics.DrawSpriteBuffered (0, 0, -1, 1, 
						0, x+mx, y+my, 4, 4, 287, 609, 1, 1, 128, 128, 128, (int)(255 * alpha));
				}
			}
		}



	}


	void RenderShops()
	{
		for (int j=0; j<4; j++)
		{
			for (int i=0; i<m_ShopCount[j]; i++)
			{
				m_Shops [j] [i].Render ();
			}
		}

	
	}
	

	void RenderMap()
	{
		if (Globals.gZMapFlag == 0)
			return;

		float px = Globals.gPlayer.m_x;
		float py = Globals.gPlayer.m_y;

		// Mult is the screen height divided by 100000, so one sector spans the screen height. A
		// 480-pixel screen gives 0.0048.
		float Mult = 1.0f / (100000.0f / Globals.gScreenHeight);

		// The background texture scrolls with the player's position wrapped to 1024, with the
		// vertical scroll negated.
		Globals.gGraphics.DrawSpriteBuffered (0, 0, 7, 1, 0,
			0, 0, Globals.gScreenWidth, Globals.gScreenHeight, 
			(px * Mult) % 1024, -(py * Mult) % 1024, Globals.gScreenWidth, Globals.gScreenHeight, 0x88ffffff);


	
		int SectorX = Globals.gPlayer.m_SectorX;
		int SectorY = Globals.gPlayer.m_SectorY;

		int alpha = 128;

		float tx = 256 + 128 + 1;
		float ty = 256 + 128 + 1;
		float tw = 128 - 2;
		float th = 128 - 2;

		// mx and my are the centre of the player's sector. For sector (2, -1) that is (250000,
		// -50000).
		int mx = 100000 * SectorX + 50000;
		int my = 100000 * SectorY + 50000;

		int Quadrant = 0;

		

		// Picks the corner of the sector holding the player. A player exactly on the vertical
		// centre line matches none of these tests and keeps quadrant 0.
		if (px > mx && py > my) Quadrant = 0;
		if (px > mx && py <= my) Quadrant = 1;
		if (px < mx && py <= my) Quadrant = 2;
		if (px < mx && py > my) Quadrant = 3;

		boolean Recalc = false;

		// Regeneration reseeds and rebuilds up to 100 circles, so it runs only when the sector or
		// corner changes, not on every frame.
		if (SectorX != m_SectorX || SectorY != m_SectorY || m_Quadrant != Quadrant)
		{
			m_Quadrant = Quadrant;

			m_SectorX = SectorX;
			m_SectorY = SectorY;

			Recalc = true;
		}

		int j;
		// On each pass, slot j+1 is generated before slot j is drawn. Every regenerated slot is
		// therefore ready by the pass that draws it, and slot 0 is drawn but never regenerated
		// here.
		for (j=0; j<4; j++)
		{
			// Regenerate the three neighbouring sectors facing the player's quadrant
			if (Recalc)
			{
				switch (Quadrant)
				{
					case 0:
					{
						switch (j)
						{
							case 0:
								// In quadrant 0 the player is past the centre on both axes, so the
								// sectors above, diagonally above-right and to the right are
								// built.
								Generate (1, SectorX * 100000, (SectorY + 1) * 100000, 100000, 100000);
								break;
							case 1:
								Generate (2, (SectorX + 1) * 100000, (SectorY + 1) * 100000, 100000, 100000);
								break;
							case 2:
								Generate (3, (SectorX + 1) * 100000, SectorY * 100000, 100000, 100000);
								break;
						}
					} break;

					case 1:
					{
						switch (j)
						{
							case 0:
								Generate (1, (SectorX + 1) * 100000, SectorY * 100000, 100000, 100000);
								break;
							case 1:
								Generate (2, (SectorX + 1) * 100000, (SectorY - 1) * 100000, 100000, 100000);
								break;
							case 2:
								Generate (3, SectorX * 100000, (SectorY - 1) * 100000, 100000, 100000);
								break;
						}
					} break;

					case 2:
					{
						switch (j)
						{
							case 0:
								Generate (1, SectorX * 100000, (SectorY - 1) * 100000, 100000, 100000);
								break;
							case 1:
								Generate (2, (SectorX - 1) * 100000, (SectorY - 1) * 100000, 100000, 100000);
								break;
							case 2:
								Generate (3, (SectorX - 1) * 100000, SectorY * 100000, 100000, 100000);
								break;
						}
					} break;

					case 3:
					{
						switch (j)
						{
							case 0:
								Generate (1, (SectorX - 1) * 100000, SectorY * 100000, 100000, 100000);
								break;
							case 1:
								Generate (2, (SectorX - 1) * 100000, (SectorY + 1) * 100000, 100000, 100000);
								break;
							case 2:
								Generate (3, SectorX * 100000, (SectorY + 1) * 100000, 100000, 100000);
								break;
						}
					} break;
				}

			}


			for (int i=0; i<m_Count[j]; i++)
			{
				SpawnCircle s = m_SpawnCircle [j] [i];

				float sx = (s.m_x - px) * Mult;
				float sy = (s.m_y - py) * Mult;

				// Diameter on screen: a circle of radius 10000 on a 480-pixel screen draws 96
				// pixels wide.
				float r = (s.m_Radius * 2) * Mult;

				Globals.gGraphics.DrawSpriteBuffered (0, 0, 0, 1, 0,
					sx, sy, r, r, tx, ty, tw, th, s.m_Red, s.m_Green, s.m_Blue, alpha);

			}

			for (int i=0; i<m_ShopCount[j]; i++)
			{
				Unit u = m_Shops [j] [i];

				float sx = (u.m_x - px) * Mult;
				float sy = (u.m_y - py) * Mult;

				Globals.gGraphics.DrawSpriteBuffered (0, 0, 0, 1, 0,
					sx, sy, 16.0f, 16.0f, u.m_UT.m_TexX, u.m_UT.m_TexY, u.m_UT.m_TexWidth, u.m_UT.m_TexHeight, 0xffffffff);
			}
		}




		// A second pass draws the star and planet icons of all slots after every circle, so no
		// tinted circle covers an icon from an earlier slot.
		for (j=0; j<4; j++)
		{
			for (int i=0; i<m_Count[j]; i++)
			{
				SpawnCircle s = m_SpawnCircle [j] [i];

				float sx = (s.m_x - px) * Mult;
				float sy = (s.m_y - py) * Mult;

				Globals.gGraphics.DrawSpriteBuffered (0, 0, 0, 2, 0,
					sx, sy, 13.0f, 13.0f, 321 + s.m_StarType * 16, 577, 13, 13, 0xffffffff);


				for (int k=0; k<SpawnCircle.MAX_PLANETS; k++)
				{
					if (s.m_Planets [k].m_Active != 0)
					{
						sx = (s.m_Planets [k].m_x - px) * Mult;
						sy = (s.m_Planets [k].m_y - py) * Mult;

						// Completed and incomplete planets use different texture rows of the same
						// class column.
						if (s.m_Planets [k].m_Completed == 1)
						{
							Globals.gGraphics.DrawSpriteBuffered (0, 0, 0, 2, 0,
								sx, sy, 16.0f, 16.0f, s.m_Planets [k].m_Class * 16 + 320, 624, 16, 16, 0xffffffff);
						}
						else
						{
							Globals.gGraphics.DrawSpriteBuffered (0, 0, 0, 2, 0,
								sx, sy, 16.0f, 16.0f, s.m_Planets [k].m_Class * 16 + 320, 592, 16, 16, 0xffffffff);
						}
					}
				}
			}

		}

		// The mission marker animates over 32 frames: frame % 16 picks one of 16 columns, and
		// frame % 32 / 16 picks row 0 or 1. Frame 21 gives source x 672 and y 432.
		if (Globals.gMissions.m_CurrentMission != -1)
		{
			Mission m = Globals.gMissions.m_Missions [Globals.gMissions.m_CurrentMission];

			if (m.m_Completed == 0)
			{
				float sx = (m.m_x - px) * Mult;
				float sy = (m.m_y - py) * Mult;

				Globals.gGraphics.DrawSpriteBuffered (0, 0, 0, 2, 0,
					sx, sy, 32.0f, 32.0f, (Globals.gFrameNumber % 16) * 32 + 512, (Globals.gFrameNumber % 32 / 16) * 32 + 400, 32, 32, 255, 128, 128, 255);
			}
		}
	
	}

	/**
	 * Draws only slot 0 at half scale relative to the player, as 128-pixel sprites, then always
	 * draws the home planet.
	 */
	void RenderStarsAndPlanets()
	{
		float px = Globals.gPlayer.m_x;
		float py = Globals.gPlayer.m_y;

		int Count = m_Count [0];

		for (int i=0; i<Count; i++)
		{
			SpawnCircle s = m_SpawnCircle [0] [i];

			float sx = (s.m_x / 2) - (px / 2);
			float sy = (s.m_y / 2) - (py / 2);

			Globals.gGraphics.DrawSpriteBuffered (0, 0, 0, 2, 0,
				sx, sy, 128, 128, s.m_StarType * 64, 576, 64, 64, 0xffffffff);
		}

		for (int i=0; i<Count; i++)
		{
			SpawnCircle s = m_SpawnCircle [0] [i];

			for (int j=0; j<SpawnCircle.MAX_PLANETS; j++)
			{
				if (s.m_Planets [j].m_Active != 0)
				{
					float sx = (s.m_Planets [j].m_x / 2) - (px / 2);
					float sy = (s.m_Planets [j].m_y / 2) - (py / 2);

					Globals.gGraphics.DrawSpriteBuffered (0, 0, 0, 2, 0,
						sx, sy, 128.0f, 128.0f, 512 + s.m_Planets [j].m_Class * 64, 576, 64, 64, 0xffffffff);
				}
			}
		}


		float sx = (Globals.gHomePlanet.m_x / 2) - (px / 2);
		float sy = (Globals.gHomePlanet.m_y / 2) - (py / 2);

		Globals.gGraphics.DrawSpriteBuffered (0, 0, 0, 2, 0,
			sx, sy, 128, 128, 448, 576, 64, 64, 0xffffffff);



	}

	/**
	 * Uses the same 0.03 scale and fading radius as RenderMiniMapShops, and skips anything outside
	 * the minimap circle.
	 */
	void RenderStarsAndPlanetsMiniMap()
	{
		float mx = Globals.gMiniMapX;
		float my = Globals.gMiniMapY;

		float px = Globals.gPlayer.m_x;
		float py = Globals.gPlayer.m_y;

		float Range = Globals.gMiniMapSize / 2 * Globals.gMiniMapSize / 2;

		int Count = m_Count [0];

		for (int i=0; i<Count; i++)
		{
			SpawnCircle s = m_SpawnCircle [0] [i];

			float x = (s.m_x - px) * 0.03f;
			float y = (s.m_y - py) * 0.03f;

			float Mag = x * x + y * y;

			if (Mag < Range)
			{
				float alpha = 1-Mag/Range;

				Globals.gGraphics.DrawSpriteBuffered (0, 0, 0, 2, 0,
					x+mx, y+my, 13, 13, 321 + s.m_StarType * 16, 577, 13, 13, 255, 255, 255, (int)(255 * alpha));
			}
		}

		for (int i=0; i<Count; i++)
		{
			SpawnCircle s = m_SpawnCircle [0] [i];

			for (int j=0; j<SpawnCircle.MAX_PLANETS; j++)
			{
				if (s.m_Planets [j].m_Active != 0)
				{
					float x = (s.m_Planets [j].m_x - px) * 0.03f;
					float y = (s.m_Planets [j].m_y - py) * 0.03f;

					float Mag = x * x + y * y;

					if (Mag < Range)
					{
						float alpha = 1-Mag/Range;

						if (s.m_Planets [j].m_Completed == 1)
						{
							Globals.gGraphics.DrawSpriteBuffered (0, 0, 0, 2, 0,
								x+mx, y+my, 13, 13, s.m_Planets [j].m_Class * 16 + 321, 626, 16, 16, 255, 255, 255, (int)(255 * alpha));
						}
						else
						{
							Globals.gGraphics.DrawSpriteBuffered (0, 0, 0, 2, 0,
								x+mx, y+my, 13, 13, s.m_Planets [j].m_Class * 16 + 321, 593, 13, 13, 255, 255, 255, (int)(255 * alpha));
						}
					}
				}
			}
		}
	}


	/**
	 * Returns the first slot-0 circle that strictly contains the point, or -1 when none does.
	 */
	public int GetSpawnCircle (float x, float y)
	{
		for (int i=0; i<m_Count[0]; i++)
		{
			SpawnCircle s = m_SpawnCircle [0] [i];

			float sx = s.m_x - x;
			float sy = s.m_y - y;

			float Mag = sx * sx + sy * sy;

			if (Mag < s.m_Radius*s.m_Radius)
				return i;
		}

		return -1;
	}

	/**
	 * Index must be a valid slot-0 circle index, not the -1 that GetSpawnCircle can return.
	 */
	public int GetSpawnType (int Index)
	{
		return m_SpawnCircle [0] [Index].GetSpawnType ();
	}

	/**
	 * Returns the first active planet within 100 units of the point. The -1 from GetSpawnCircle
	 * maps to null.
	 */
	public Planet FindPlanetInRange (int Index, float x, float y)
	{
		if (Index == -1)
			return null;

		SpawnCircle spawn = m_SpawnCircle [0] [Index];

		for (int i=0; i<SpawnCircle.MAX_PLANETS; i++)
		{
			if (spawn.m_Planets [i].m_Active != 0)
			{
				float sx = spawn.m_Planets [i].m_x - x;
				float sy = spawn.m_Planets [i].m_y - y;

				if (sx*sx + sy*sy < 100*100)
				{
					return spawn.m_Planets [i];
				}
			}			
		}

		return null;
	}

	/**
	 * Answers whether the point is still in the same state as Index. With -1 it returns 1 while
	 * the point stays outside every circle; otherwise it returns 1 while the point stays inside
	 * circle Index.
	 */
	public int InSpawnCircle (int Index, float x, float y)
	{
		if (Index == -1)
			return GetSpawnCircle (x, y) == -1 ? 1 : 0;

		SpawnCircle s = m_SpawnCircle [0] [Index];

		float sx = s.m_x - x;
		float sy = s.m_y - y;

		float Mag = sx * sx + sy * sy;

		return Mag < s.m_Radius*s.m_Radius ? 1 : 0;
	}

	/**
	 * Treats the query as a circle of the given radius and returns the first circle in slot Index
	 * that overlaps it, or -1.
	 */
	int Find (int Index, float x, float y, float Radius)
	{
		SpawnCircle [] Spawn = m_SpawnCircle [Index];

		int TotalCount = m_Count [Index];

		for (int i=0; i<TotalCount; i++)
		{
			float sx = Spawn [i].m_x - x;
			float sy = Spawn [i].m_y - y;

			float Size = Radius + Spawn [i].m_Radius;

			if (sx*sx + sy*sy < Size*Size)
			{
				return i;
			}
		}

		return -1;
	}

	void Generate (int Index, int x, int y, int w, int h)
	{
		SpawnCircle [] Spawn = m_SpawnCircle [Index];

		// Clearing the count first means Find only checks circles placed during this call.
		m_Count [Index] = 0;

		int SectorX = x / 100000;
		int SectorY = y / 100000;

		int Level = Globals.GetLevel (x+1,y+1);

		// x fills the upper 32 bits and y is added, so each sector origin gives its own fixed seed
		// and the same sequence of draws.
		long seed = ((long)x << 32) + (long)y;

		Globals.gUniverseRandom.setSeed (seed);

		// Draws 100 to 299 placement attempts. Overlapping attempts are dropped, and the loop
		// stops once 100 circles exist.
		int NumCircles = Globals.gUniverseRandom.nextInt(200) + 100;

		for (int i=0; i<NumCircles; i++)
		{
			float Radius = Globals.gUniverseRandom.nextFloat() * 10000 + 5000;

			// Keeps a circle's centre a radius in from both edges, shifted by 500. With x 0, width
			// 100000 and radius 10000, the centre lies between 10500 and 90500.
			float x1 = x + Radius + 500;
			float x2 = x + w - Radius + 500;
			float y1 = y + Radius + 500;
			float y2 = y + h - Radius + 500;

			float nw = x2 - x1;
			float nh = y2 - y1;

			float nx = x1 + Globals.gUniverseRandom.nextFloat() * nw;
			float ny = y1 + Globals.gUniverseRandom.nextFloat() * nh;

			// Padding the radius by 1000 keeps at least 1000 units between the edges of circles in
			// the same slot.
			if (Find (Index, nx, ny, 1000 + Radius) == -1)
			{
				SpawnCircle s = Spawn [m_Count[Index]];

				s.m_x = nx;
				s.m_y = ny;
				s.m_Radius = Radius;

				// Level must be 0 or more, or nextInt throws. Level 0 always gives 10, and any
				// result above 40 is capped.
				s.m_Amount = Globals.gUniverseRandom.nextInt(Level+1) + 10;

				if (s.m_Amount > 40)
					s.m_Amount = 40;

				// These draws still advance the seeded generator, so removing them would change
				// every later value in each regenerated sector.
				s.m_BGRed		= Globals.gUniverseRandom.nextInt(255);
				s.m_BGGreen		= Globals.gUniverseRandom.nextInt(255);
				s.m_BGBlue		= Globals.gUniverseRandom.nextInt(255);

				s.m_BGRed		= 255;
				s.m_BGGreen		= 255;
				s.m_BGBlue		= 255;

				s.m_Red			= Globals.gUniverseRandom.nextInt(224) + 32;
				s.m_Green		= Globals.gUniverseRandom.nextInt(224) + 32;
				s.m_Blue		= Globals.gUniverseRandom.nextInt(224) + 32;

				s.m_BackgroundTexture = Globals.gUniverseRandom.nextInt(8)+1;

				// One chance in 100 gives texture 7. Otherwise the range of textures widens with
				// distance from the origin: sector (13, 0) picks 1 to 3, and sectors beyond 21
				// pick 1 to 6.
				if (Globals.gUniverseRandom.nextInt(100) == 99)
				{
					s.m_Texture = 7;
				}
				else if (SectorX <= 1 && SectorX >= -2 &&
					     SectorY <= 1 && SectorY >= -2)
				{
					s.m_Texture = 1;
				}
				
				else if (SectorX <= 11 && SectorX >= -12 &&
					     SectorY <= 11 && SectorY >= -12)
				{
					s.m_Texture = Globals.gUniverseRandom.nextInt(2)+1;
				}

				else if (SectorX <= 14 && SectorX >= -15 &&
					     SectorY <= 14 && SectorY >= -15)
				{
					s.m_Texture = Globals.gUniverseRandom.nextInt(3)+1;
				}

				else if (SectorX <= 16 && SectorX >= -17 &&
					     SectorY <= 16 && SectorY >= -17)
				{
					s.m_Texture = Globals.gUniverseRandom.nextInt(4)+1;
				}

				else if (SectorX <= 20 && SectorX >= -21 &&
					     SectorY <= 20 && SectorY >= -21)
				{
					s.m_Texture = Globals.gUniverseRandom.nextInt(5)+1;
				}
				
				else 
				{
					s.m_Texture = Globals.gUniverseRandom.nextInt(6)+1;
				}

				

				s.m_StarType = Globals.gUniverseRandom.nextInt(5);

				// Unused entries get chance 0 and type 600. The 3 to 5 entries filled below must
				// fit within MAX_UNITTYPES.
				for (int j=0; j<SpawnCircle.MAX_UNITTYPES; j++)
				{
					s.m_Chances [j] = 0;
					s.m_UnitType [j] = 600;
				}

				int snum = Globals.gUniverseRandom.nextInt(3) + 3;

				for (int j=0; j<snum; j++)
				{
					s.m_Chances [j] = Globals.gUniverseRandom.nextInt(80) + 21;

					if (SectorX <= 9 && SectorX >= -10 &&
					    SectorY <= 9 && SectorY >= -10)
					{
						// Each texture owns a block of 7 unit types from 600. Texture 3 near the
						// origin gives types 614 to 617; farther out, 614 to 618.
						s.m_UnitType [j] = 600 + (s.m_Texture - 1) * 7 + Globals.gUniverseRandom.nextInt(4);
					}
					
					else
					{
						s.m_UnitType [j] = 600 + (s.m_Texture - 1) * 7 + Globals.gUniverseRandom.nextInt(5);
					}
				}

				m_Count [Index] ++;

				// Gives 0 to 3 planets, which must fit within MAX_PLANETS.
				int rnd = Globals.gUniverseRandom.nextInt(4);
		

				for (int j=0; j<SpawnCircle.MAX_PLANETS; j++)
				{
					s.m_Planets [j].m_Active = 0;
				}


				for (int j=0; j<rnd; j++)
				{
					s.m_Planets [j].m_Active = 1;

					int Angle = Globals.gUniverseRandom.nextInt(360);

					// Planets sit on rings a quarter radius apart. A radius of 8000 puts them at
					// 2000, 4000 and 6000 units, at an angle in degrees that indexes the 360-entry
					// slope tables.
					float Distance = s.m_Radius * 0.25f * (j+1);

					s.m_Planets [j].m_x = Globals.gAngleSlopeTableX [Angle] * Distance + s.m_x; 
					s.m_Planets [j].m_y = Globals.gAngleSlopeTableY [Angle] * Distance + s.m_y; 

					s.m_Planets [j].GenerateName ();

					s.m_Planets [j].m_Class		= Globals.gUniverseRandom.nextInt(8);
					s.m_Planets [j].m_Type		= Globals.gUniverseRandom.nextInt(3);
					s.m_Planets [j].m_Level		= Globals.GetLevel (s.m_Planets [j].m_x, s.m_Planets [j].m_y);

					switch (s.m_Planets [j].m_Class)
					{
						case 0: s.m_Planets [j].m_Life = Globals.gUniverseRandom.nextInt(4); break;
						case 1: s.m_Planets [j].m_Life = Globals.gUniverseRandom.nextInt(14); break;
						case 2: s.m_Planets [j].m_Life = Globals.gUniverseRandom.nextInt(22); break;
						case 3: s.m_Planets [j].m_Life = Globals.gUniverseRandom.nextInt(33); break;
						// Class 4 ranges 40 to 98, class 5 ranges 30 to 87, and class 7 ranges 88
						// to 100.
						case 4: s.m_Planets [j].m_Life = Globals.gUniverseRandom.nextInt(59) + 40; break;
						case 5: s.m_Planets [j].m_Life = Globals.gUniverseRandom.nextInt(58) + 30; break;
						case 6: s.m_Planets [j].m_Life = Globals.gUniverseRandom.nextInt(67); break;
						case 7: s.m_Planets [j].m_Life = Globals.gUniverseRandom.nextInt(13)+88; break;
					}


					s.m_Planets [j].m_Completed = 0;



					float px = s.m_Planets[j].m_x;
					float py = s.m_Planets[j].m_y;

	
					int rreq = Globals.gUniverseRandom.nextInt (Planet.MAX_COMPREQ) + 1;

					for (int k=0; k<Planet.MAX_COMPREQ; k++)
					{
						s.m_Planets [j].m_CompReq [k] = -1;
					}


					// Pick distinct component types for the planet's requirements
					for (int k=0; k<rreq; k++)
					{
						int CompType = -1;

						// Retries until the draw is not already used. It only ends if MAX_COMPREQ
						// is 24 or less.
						while (CompType == -1)
						{
							CompType = Globals.gUniverseRandom.nextInt (24);

							for (int l=0; l<k; l++)
							{
								if (s.m_Planets [j].m_CompReq [l] == CompType)
									CompType = -1;
							}
						}

						s.m_Planets [j].m_CompReq [k] = CompType;
						s.m_Planets [j].m_CompReqAmt [k] = Globals.gUniverseRandom.nextInt (10)+1;
					}

					// Completion is restored by exact coordinate match, which works because a
					// regenerated sector reproduces the same planet positions.
					for (int k=0; k<Globals.gPlanetCompletedCount; k++)
					{
						if (px == Globals.gPlanetCompleted [k].x &&
							py == Globals.gPlanetCompleted [k].y)
						{
							s.m_Planets [j].m_Completed = 1;
							break;
						}
					}


				}

				// Stops at the pool size of 100 circles per slot.
				if (m_Count [Index] >= 100)
					return;


			}
		}
	}

	/**
	 * Indexed by slot, then by circle. Only the first m_Count entries of each slot are live.
	 */
	public SpawnCircle [][] m_SpawnCircle;

	int [] m_Count;

	Unit [] [] m_Shops;
	int [] m_ShopCount;

	/**
	 * The sector and quadrant last used for regeneration, compared in RenderMap to detect
	 * movement.
	 */
	int m_SectorX;
	int m_SectorY;

	int m_Quadrant;
}
