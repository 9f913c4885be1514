/*
 * Keeps a fixed pool of 256 reusable Effect slots (sprite animations, muzzle flashes, shield
 * splashes and floating text) plus a 64-by-12 table of EffectNode templates that spawn groups of
 * sprites by index. Each Add, AddText or AddMuzzleFlash call claims the first slot whose m_Active
 * is not 1, resets it with Init, fills it and raises m_Count, so nothing is allocated after
 * construction. The scan loops in Update, Render, Reset, ClearTarget and the Find methods copy
 * m_Count first and stop once they have seen that many active slots, so m_Count must equal the
 * number of active slots. Render draws each live effect relative to the player and also steps its
 * animation frame.
 */
package lantaza.android;

class Effects {

	/**
	 * Pool of all effect slots; the 256 here is also the capacity limit checked against m_Count.
	 */
	Effect[] m_Effects = new Effect[256];
	/**
	 * Template table indexed as [list index][entry]; a list's active entries must sit at the
	 * front, because the spawners stop at the first inactive one.
	 */
	EffectNode[][] m_EffectList = new EffectNode[64][12];

	/**
	 * Number of active slots, raised by every spawning method; the scans use it to stop early.
	 */
	int m_Count;

	/**
	 * Preallocates every Effect and EffectNode once, and gives each Effect its slot number as
	 * m_ID.
	 */
	Effects() {
		for (int i = 0; i < 256; i++) {
			m_Effects[i] = new Effect();
			m_Effects[i].m_ID = i;
		}
		for (int i = 0; i < 64; i++)
			for (int j = 0; j < 12; j++)
				m_EffectList[i][j] = new EffectNode();
		m_Count = 0;
	}

	/**
	 * Marks every template entry inactive, so every list spawns nothing until entries are set
	 * active again.
	 */
	void InitEffectList() {
		for (int i = 0; i < 64; i++)
			for (int j = 0; j < 12; j++)
				m_EffectList[i][j].m_Active = 0;
	}

	/**
	 * Spawns one sprite per active entry of list Index at (x, y), each with a random facing from 0
	 * to 359, and drawn at the entry's texture size times its scale. Index 0 means no effect;
	 * Index must be below 64.
	 */
	void AddEffectList(int Index, Unit unit, float x, float y) {
		if (Index == 0)
			return;

		Effect effect;

		for (int i = 0; i < 12; i++) {
			EffectNode ef = m_EffectList[Index][i];
			if (ef.m_Active == 0x00)
				return;
			effect = Add(0, Globals.gRandom.nextInt(360), x, y, ef.m_TexWidth * ef.m_Scale,
					ef.m_TexHeight * ef.m_Scale, ef.m_TexX, ef.m_TexY, ef.m_TexWidth, ef.m_TexHeight, ef.m_AnimFrames,
					ef.m_ScaleRate, ef.m_Duration, ef.m_Spin, ef.m_Fade);
			// Add returns null when the pool is full; the remaining entries are still tried, and
			// each of them also fails.
			if (effect != null) {
				effect.m_UnitTarget = unit;
			}
		}

	}

	/**
	 * Removes every active effect, scanning only until the copied count of active slots has been
	 * reached.
	 */
	void Reset() {
		int Count = 0;
		int TotalCount = m_Count;
		for (Effect effect : m_Effects) {
			if (Count < TotalCount) {
				if (effect.m_Active != 0) {
					Count++;
					effect.Remove();
				}
			} else {
				break;
			}
		}
	}

	/**
	 * Same walk as AddEffectList, but each entry becomes a muzzle flash pointing along (sx, sy)
	 * and attached to Source. Its scale is passed on separately instead of being folded into the
	 * width.
	 */
	void AddMuzzleEffectList(int Index, Unit Source, float sx, float sy) {
		if (Index == 0)
			return;
		for (int i = 0; i < 12; i++) {
			EffectNode ef = m_EffectList[Index][i];
			if (ef.m_Active == 0x00)
				return;
			AddMuzzleFlash(0, Source, sx, sy, ef.m_TexX, ef.m_TexY, ef.m_TexWidth,
					ef.m_TexHeight, ef.m_AnimFrames, ef.m_Scale, ef.m_ScaleRate, ef.m_Duration, ef.m_Spin, ef.m_Fade);
		}
	}

	/**
	 * Floating text at a fixed world position. A nonzero UID acts as a key: if any active effect
	 * already has that UID, nothing is added.
	 */
	void AddText(int UID, char[] s, float x, float y, int Duration) {
		if (m_Count < 256) {
			if (UID != 0) {
				if (FindUID(UID) != null) {
					return;
				}
			}
			for (Effect effect : m_Effects) {
				if (effect.m_Active == 1) {
					continue;
				}
				effect.Init();
				effect.m_Active = 1;
				effect.m_UID = UID;
				effect.m_Type = Effect.EFFECT_TEXT;
				effect.m_x = x;
				effect.m_y = y;
				effect.m_Duration = Duration;
				// Copies up to and including the terminating '\0', at most 256 chars; s must hold
				// a '\0' or have at least 256 elements.
				for (int i = 0; i < 256; i++) {
					effect.m_Text[i] = s[i];
					if (s[i] == '\0') {
						break;
					}
				}
				m_Count++;
				break;
			}
		}
	}

	/**
	 * Text attached to a unit. If an effect with the same nonzero UID and the same unit exists, it
	 * is restarted in place with the new text and duration, without touching m_Count, because that
	 * slot is already counted.
	 */
	void AddText(int UID, char[] s, Unit unit, int Duration) {
		Effect effect;
		// This full-pool check also wraps the restart path, so a full pool drops even an update to
		// existing text.
		if (m_Count < 256) {
			if (UID != 0) {
				effect = FindUID(UID, unit);
				if (effect != null) {
					effect.Init();
					effect.m_Active = 1;
					effect.m_UID = UID;
					effect.m_Type = Effect.EFFECT_TEXT;
					effect.m_Duration = Duration;
					effect.m_UnitTarget = unit;
					for (int i = 0; i < 256; i++) {
						effect.m_Text[i] = s[i];
						if (s[i] == '\0') {
							break;
						}
					}
					return;
				}

			}
			for (Effect effect2 : m_Effects) {
				if (effect2.m_Active == 1) {
					continue;
				}
				effect = effect2;
				effect.Init();
				effect.m_Active = 1;
				effect.m_UID = UID;
				effect.m_Type = Effect.EFFECT_TEXT;
				effect.m_Duration = Duration;
				effect.m_UnitTarget = unit;
				for (int i = 0; i < 256; i++) {
					effect.m_Text[i] = s[i];
					if (effect.m_Text[i] == '\0') {
						break;
					}
				}
				m_Count++;
				break;
			}

		}
	}

	/**
	 * String form of the unit-attached AddText, with the same restart-or-claim logic.
	 */
	void AddText(int UID, String string, Unit unit, int Duration) {
		Effect effect;
		if (m_Count < 256) {
			if (UID != 0) {
				effect = FindUID(UID, unit);
				if (effect != null) {
					effect.Init();
					effect.m_Active = 1;
					effect.m_UID = UID;
					effect.m_Type = Effect.EFFECT_TEXT;
					effect.m_Duration = Duration;
					effect.m_UnitTarget = unit;
					// Empties the text buffer before Font.Append writes the new string into it.
					effect.m_Text[0] = '\0';
					Font.Append(effect.m_Text, string);
					return;
				}

			}
			for (Effect effect2 : m_Effects) {
				if (effect2.m_Active == 1) {
					continue;
				}
				effect = effect2;
				effect.Init();
				effect.m_Active = 1;
				effect.m_UID = UID;
				effect.m_Type = Effect.EFFECT_TEXT;
				effect.m_Duration = Duration;
				effect.m_UnitTarget = unit;
				effect.m_Text[0] = '\0';
				Font.Append(effect.m_Text, string);
				m_Count++;
				break;
			}

		}
	}

	/**
	 * Returns the first active effect whose m_ID equals ID, or null.
	 */
	Effect FindID(int ID) {
		int Count = 0;
		int TotalCount = m_Count;
		for (Effect effect : m_Effects) {
			if (Count < TotalCount) {
				if (effect.m_Active != 0) {
					Count++;
					if (effect.m_ID == ID) {
						return effect;
					}
				}
			} else {
				break;
			}
		}
		return null;
	}

	/**
	 * Returns the first active effect, in slot order, that matches both UID and unit; AddText uses
	 * it to restart text on the same unit.
	 */
	Effect FindUID(int UID, Unit unit) {
		int Count = 0;
		int TotalCount = m_Count;
		for (Effect effect : m_Effects) {
			if (Count < TotalCount) {
				if (effect.m_Active != 0) {
					Count++;
					if (effect.m_UID == UID) {
						if (effect.m_UnitTarget == unit) {
							return effect;
						}
					}
				}
			} else {
				break;
			}
		}
		return null;
	}

	/**
	 * Matches on UID alone, whatever the unit.
	 */
	Effect FindUID(int UID) {
		int Count = 0;
		int TotalCount = m_Count;
		for (Effect effect : m_Effects) {
			if (Count < TotalCount) {
				if (effect.m_Active != 0) {
					Count++;
					if (effect.m_UID == UID) {
						return effect;
					}
				}
			} else {
				break;
			}
		}
		return null;
	}

	/**
	 * Spawns a sprite whose drawn size equals its texture size. The angle indexes the slope
	 * tables, so it must be within their range; callers here pass 0 to 359.
	 */
	Effect Add(int Type, int angle, float x, float y, int tx, int ty, float tw, float th, int DestAnim,
			float ScaleRate, int Duration, float Spin, int Fade) {
		if (m_Count >= 256) {
			return null;
		}
		for (Effect effect : m_Effects) {
			if (effect.m_Active == 1) {
				continue;
			}
			effect.Init();
			effect.m_Active = 1;
			effect.m_Type = Type;
			effect.m_x = x;
			effect.m_y = y;
			effect.m_Facing = angle;
			effect.m_Slope.x = Globals.gAngleSlopeTableX[effect.m_Facing];
			effect.m_Slope.y = Globals.gAngleSlopeTableY[effect.m_Facing];
			effect.m_AnimX = tx;
			effect.m_AnimY = ty;
			effect.m_TexWidth = tw;
			effect.m_TexHeight = th;
			effect.m_Width = tw;
			effect.m_Height = th;
			effect.m_DestAnimFrame = DestAnim;
			effect.m_ScaleRate = ScaleRate;
			effect.m_Duration = Duration;
			effect.m_Fade = Fade;
			effect.m_Spin = Spin;
			m_Count++;
			return effect;
		}
		return null;
	}

	/**
	 * Same as the 13-argument Add, but the new effect is not returned.
	 */
	void AddImpact(int Type, int angle, float x, float y, int tx, int ty, float tw, float th, int DestAnim,
			float ScaleRate, int Duration, float Spin, int Fade) {
		Add(Type, angle, x, y, tx, ty, tw, th, DestAnim, ScaleRate, Duration, Spin, Fade);
	}

	/**
	 * Like the other Add, but the drawn size (w, h) is given separately from the texture size (tw,
	 * th).
	 */
	Effect Add(int Type, int angle, float x, float y, float w, float h, int tx, int ty, float tw, float th,
			int DestAnim, float ScaleRate, int Duration, float Spin, int Fade) {
		if (m_Count >= 256) {
			return null;
		}
		for (Effect effect : m_Effects) {
			if (effect.m_Active == 1) {
				continue;
			}
			effect.Init();
			effect.m_Active = 1;
			effect.m_Type = Type;
			effect.m_x = x;
			effect.m_y = y;
			effect.m_Facing = angle;
			effect.m_Slope.x = Globals.gAngleSlopeTableX[effect.m_Facing];
			effect.m_Slope.y = Globals.gAngleSlopeTableY[effect.m_Facing];
			effect.m_AnimX = tx;
			effect.m_AnimY = ty;
			effect.m_TexWidth = tw;
			effect.m_TexHeight = th;
			effect.m_Width = w;
			effect.m_Height = h;
			effect.m_DestAnimFrame = DestAnim;
			effect.m_ScaleRate = ScaleRate;
			effect.m_Duration = Duration;
			effect.m_Fade = Fade;
			effect.m_Spin = Spin;
			m_Count++;
			return effect;
		}
		return null;
	}

	/**
	 * Spawns a splash on a unit, offset half the unit's size opposite its facing. For example,
	 * slope (1, 0) and m_Size 40 give offset (-20, 0).
	 */
	void AddShieldSplash(Unit unit, int Type, int angle, float x, float y, int tx, int ty, float tw, float th,
			int DestAnim, float ScaleRate, int Duration) {
		if (m_Count >= 256) {
			return;
		}
		for (Effect effect : m_Effects) {
			if (effect.m_Active == 1) {
				continue;
			}
			// Picks one of two texture rows at random, 0 or 32 pixels down.
			int yadd = Globals.gRandom.nextInt(2) * 32;
			effect.Init();
			// Race 6 uses rows 64 lower (64 or 96) and draws at scale 2.0 instead of 1.25.
			if (unit.m_UT.m_Race == 6) {
				yadd += 64;
				effect.m_Scale = 2.0f;
			} else {
				effect.m_Scale = 1.25f;
			}
			effect.m_Active = 1;
			effect.m_Type = Type;
			effect.m_x = x;
			effect.m_y = y;
			effect.m_Facing = angle;
			effect.m_Slope.x = Globals.gAngleSlopeTableX[effect.m_Facing];
			effect.m_Slope.y = Globals.gAngleSlopeTableY[effect.m_Facing];
			effect.m_AnimX = tx;
			effect.m_AnimY = ty + yadd;
			effect.m_TexWidth = tw;
			effect.m_TexHeight = th;
			effect.m_Width = tw;
			effect.m_Height = th;
			effect.m_DestAnimFrame = DestAnim;
			effect.m_ScaleRate = ScaleRate;
			effect.m_Duration = Duration;
			effect.m_UnitTarget = unit;
			effect.m_Offset.x = -effect.m_Slope.x * unit.m_UT.m_Size * .5f;
			effect.m_Offset.y = -effect.m_Slope.y * unit.m_UT.m_Size * .5f;
			m_Count++;
			return;
		}
	}

	/**
	 * Spawns a flash tied to Source. The direction (sx, sy) is normalized to give both the facing
	 * and an offset 16 units out along it. No world position is set here; only the offset and
	 * target are.
	 */
	Effect AddMuzzleFlash(int Type, Unit Source, float sx, float sy, int tx, int ty, float tw, float th, int AnimFrames,
			float Scale, float ScaleRate, int Duration, float Spin, int Fade) {
		if (m_Count >= 256) {
			return null;
		}
		for (Effect effect : m_Effects) {
			if (effect.m_Active == 1) {
				continue;
			}
			effect.Init();
			effect.m_Active = 1;
			effect.m_Type = Type;
			effect.m_Slope.x = sx;
			effect.m_Slope.y = sy;
			effect.m_Slope.SetNormalize();
			effect.m_Facing = effect.m_Slope.GetAngle();
			effect.m_AnimX = tx;
			effect.m_AnimY = ty;
			effect.m_TexWidth = tw;
			effect.m_TexHeight = th;
			effect.m_DestAnimFrame = AnimFrames;
			effect.m_ScaleRate = ScaleRate;
			effect.m_Duration = Duration;
			effect.m_UnitTarget = Source;
			effect.m_Scale = Scale;
			effect.m_Spin = Spin;
			effect.m_Fade = Fade;
			effect.m_Offset.x = effect.m_Slope.x * 16.0f;
			effect.m_Offset.y = effect.m_Slope.y * 16.0f;
			effect.m_Width = effect.m_TexWidth;
			effect.m_Height = effect.m_TexHeight;
			m_Count++;
			return effect;
		}
		return null;
	}

	/**
	 * Preset muzzle flash: only Type 1 fills in texture, timing and target. Any other Type still
	 * takes a slot and counts toward m_Count, keeping only what Init gives it.
	 */
	Effect AddMuzzleFlash(int Type, Unit Source, float sx, float sy) {
		if (m_Count >= 256) {
			return null;
		}
		for (Effect effect : m_Effects) {
			if (effect.m_Active == 1) {
				continue;
			}
			effect.Init();
			effect.m_Active = 1;
			effect.m_Type = Type;
			effect.m_Slope.x = sx;
			effect.m_Slope.y = sy;
			effect.m_Slope.SetNormalize();
			effect.m_Facing = effect.m_Slope.GetAngle();
			switch (Type) {
			case 1:
				effect.m_AnimX = 0;
				effect.m_AnimY = 0;
				effect.m_TexWidth = 16;
				effect.m_TexHeight = 16;
				effect.m_DestAnimFrame = 2;
				effect.m_ScaleRate = 0.0f;
				effect.m_Duration = 3;
				effect.m_UnitTarget = Source;
				effect.m_Scale = 1.5f;
				effect.m_Offset.x = effect.m_Slope.x * 16.0f;
				effect.m_Offset.y = effect.m_Slope.y * 16.0f;
				break;
			default:
				break;
			}
			effect.m_Width = effect.m_TexWidth;
			effect.m_Height = effect.m_TexHeight;
			m_Count++;
			return effect;
		}
		return null;
	}

	/**
	 * Stacks six sprites: a large flash, a core, three puffs jittered up to 13 units around (x,
	 * y), and a long slow-growing one. Non-race-6 units double Size first, so Size 20 gives a
	 * 120-by-120 flash and 40-by-40 puffs. Race 6 uses the texture columns from 512 on.
	 */
	void AddDeathExplosion(Unit unit, float x, float y, int Size) {
		int mx, my;
		if (unit.m_UT.m_Race != 6) {
			mx = 128;
			my = 8 * 84;
			Size = Size * 2;
			// nextInt(1) is always 0, so this flash always lasts exactly 10.
			Globals.gEffects.Add(0, Globals.gRandom.nextInt(360), x, y, Size * 3, Size * 3, 0, 8 * 84,
					16 * 8, 16 * 8, 0, 0.1f, Globals.gRandom.nextInt(1) + 10, 0, 1);

			Globals.gEffects.Add(0, Globals.gRandom.nextInt(360), x, y, Size, Size, mx, my, 16 * 8,
					16 * 8, 0, 0.1f, Globals.gRandom.nextInt(12) + 20, 0, 1);

			mx = 256;

			Globals.gEffects.Add(0, Globals.gRandom.nextInt(360),
					Globals.gRandom.nextFloat() * 26 + x - 13, Globals.gRandom.nextFloat() * 26 + y - 13, Size, Size, mx,
					my, 16 * 8, 16 * 8, 0, Globals.gRandom.nextFloat() * .1f, Globals.gRandom.nextInt(12) + 24, 0, 1);

			Globals.gEffects.Add(0, Globals.gRandom.nextInt(360),
					Globals.gRandom.nextFloat() * 26 + x - 13, Globals.gRandom.nextFloat() * 26 + y - 13, Size, Size, mx,
					my, 16 * 8, 16 * 8, 0, Globals.gRandom.nextFloat() * .1f, Globals.gRandom.nextInt(12) + 24, 0, 1);

			Globals.gEffects.Add(0, Globals.gRandom.nextInt(360),
					Globals.gRandom.nextFloat() * 26 + x - 13, Globals.gRandom.nextFloat() * 26 + y - 13, Size, Size, mx,
					my, 16 * 8, 16 * 8, 0, Globals.gRandom.nextFloat() * .1f, Globals.gRandom.nextInt(12) + 24, 0, 1);

			mx = 384;

			// The last piece lasts 75 to 86 with a growth rate of 0.01, outliving the others.
			Globals.gEffects.Add(0, Globals.gRandom.nextInt(360), x, y, Size * 1.25f, Size * 1.25f, mx,
					my, 128, 128, 0, 0.01f, Globals.gRandom.nextInt(12) + 75, 0, 1);
		} else {
			mx = 512;
			my = 8 * 84;

			Globals.gEffects.Add(0, Globals.gRandom.nextInt(360), x, y, Size * 3, Size * 3, mx, my,
					16 * 8, 16 * 8, 0, 0.1f, Globals.gRandom.nextInt(1) + 10, 0, 1);

			Globals.gEffects.Add(0, Globals.gRandom.nextInt(360), x, y, Size, Size, mx + 128, my,
					16 * 8, 16 * 8, 0, 0.1f, Globals.gRandom.nextInt(12) + 20, 0, 1);

			mx = 256 * 3;

			Globals.gEffects.Add(0, Globals.gRandom.nextInt(360),
					Globals.gRandom.nextFloat() * 26 + x - 13, Globals.gRandom.nextFloat() * 26 + y - 13, Size, Size, mx,
					my, 16 * 8, 16 * 8, 0, Globals.gRandom.nextFloat() * .1f, Globals.gRandom.nextInt(12) + 24, 0, 1);

			Globals.gEffects.Add(0, Globals.gRandom.nextInt(360),
					Globals.gRandom.nextFloat() * 26 + x - 13, Globals.gRandom.nextFloat() * 26 + y - 13, Size, Size, mx,
					my, 16 * 8, 16 * 8, 0, Globals.gRandom.nextFloat() * .1f, Globals.gRandom.nextInt(12) + 24, 0, 1);

			Globals.gEffects.Add(0, Globals.gRandom.nextInt(360),
					Globals.gRandom.nextFloat() * 26 + x - 13, Globals.gRandom.nextFloat() * 26 + y - 13, Size, Size, mx,
					my, 16 * 8, 16 * 8, 0, Globals.gRandom.nextFloat() * .1f, Globals.gRandom.nextInt(12) + 24, 0, 1);

			mx = 896;

			Globals.gEffects.Add(0, Globals.gRandom.nextInt(360), x, y, Size * 1.25f, Size * 1.25f, mx,
					my, 128, 128, 0, 0.01f, Globals.gRandom.nextInt(12) + 75, 0, 1);
		}
	}

	/**
	 * Index must be 0 to 255; the slot's own Remove does the work.
	 */
	void Remove(int Index) {
		m_Effects[Index].Remove();
	}

	/**
	 * Removes every active effect whose target is unit, so none keeps pointing at it.
	 */
	void ClearTarget(Unit unit) {
		int Count = 0;
		int TotalCount = m_Count;
		for (Effect effect : m_Effects) {
			// As in Reset, the bound is copied before the loop, since each Remove lowers m_Count.
			if (Count < TotalCount) {
				if (effect.m_Active != 0) {
					Count++;
					if (effect.m_UnitTarget == unit) {
						effect.Remove();
					}
				}
			} else {
				break;
			}
		}
	}

	/**
	 * Advances each active effect once, in slot order.
	 */
	void Update() {
		int Count = 0;
		int TotalCount = m_Count;
		for (Effect effect : m_Effects) {
			if (Count < TotalCount) {
				if (effect.m_Active != 0) {
					Count++;
					effect.Update();
				}
			} else {
				break;
			}
		}
	}

	/**
	 * Draws every active effect at its offset from the player's position, then steps its animation
	 * frame on even frame numbers only.
	 */
	void Render() {
		int Count = 0;
		int fn2 = Globals.gFrameNumber % 2;
		int TotalCount = m_Count;
		float px = Globals.gPlayer.m_x;
		float py = Globals.gPlayer.m_y;
		for (Effect effect : m_Effects) {
			if (Count < TotalCount) {
				if (effect.m_Active != 0) {
					Count++;

					float x = effect.m_x - px;
					float y = effect.m_y - py;

					// Text follows its unit when it has one, placed half the unit's size plus 10
					// away on y.
					if (effect.m_Type == Effect.EFFECT_TEXT) {
						if (effect.m_UnitTarget != null) {
							x = effect.m_UnitTarget.m_x - px;
							y = (effect.m_UnitTarget.m_y - py) + (effect.m_UnitTarget.m_UT.m_Size / 2) + 10;
						}
						// Font is used in order: Append the text, wrap it at width 220, count
						// lines, then find the widest line for the backdrop.
						Font.Append(effect.m_Text);
						Font.WrapText(220);
						int LineCount = Font.GetLineWidths();
						// With 2 lines, y moves by 32. The backdrop is drawn at y - 16 with size
						// (widest + 8) by 40, at 40 percent of the text's alpha.
						y = y + LineCount * 16;

						int LongestLineWidth = 0;
						for (int i = 0; i < LineCount; i++) {
							if (Font.m_LineWidth[i] > LongestLineWidth) {
								LongestLineWidth = Font.m_LineWidth[i];
							}
						}

						Globals.gGraphics.DrawSpriteBuffered(0, 0, -1, 2, 0, x,
								y - (LineCount * 16) / 2, LongestLineWidth + 8, LineCount * 16 + 8, 0, 0, 1, 1, 88,
								88, 128, (int) (effect.m_ColorA * .4f));

						if (effect.m_UnitTarget != null) {
							if (effect.m_UnitTarget.m_NPCChatIndex != -1) {
								// Chat icon: a 32-by-32 cell chosen by m_NPCChatIndex from column
								// 256, set left of the backdrop's edge.
								Globals.gGraphics.DrawSpriteBuffered(0, 0, 0, 1, 0, x - 24 - (LongestLineWidth / 2),
										y - (LineCount * 8), 32, 32, 256 + 32 * effect.m_UnitTarget.m_NPCChatIndex,
										544, 32, 32, 255, 255, 255, effect.m_ColorA);
							}
						}

						// Screen position is the camera-relative spot plus half the screen and
						// gInterfaceSize. When gZMapFlag is 1 the text alpha is cut to a quarter.
						if (Globals.gZMapFlag == 1) {
							Font.DisplayText(3, (int) x + Globals.gHalfScreenWidth,
									(int) y + Globals.gHalfScreenHeight + Globals.gInterfaceSize, effect.m_ColorR,
									effect.m_ColorG, effect.m_ColorB, effect.m_ColorA / 4, 0);
						} else {
							Font.DisplayText(3, (int) x + Globals.gHalfScreenWidth,
									(int) y + Globals.gHalfScreenHeight + Globals.gInterfaceSize, effect.m_ColorR,
									effect.m_ColorG, effect.m_ColorB, effect.m_ColorA, 0);
						}
					} else {
						// Frames sit side by side in the texture, so frame n starts at m_AnimX + n
						// * m_TexWidth.
						Globals.gGraphics.DrawSpriteBuffered(0, 0, 2, 2, effect.m_Facing, x, y,
								effect.m_Width * effect.m_Scale, effect.m_Height * effect.m_Scale,
								effect.m_AnimX + (effect.m_CurrentAnimFrame * effect.m_TexWidth), effect.m_AnimY,
								effect.m_TexWidth, effect.m_TexHeight, effect.m_ColorR, effect.m_ColorG,
								effect.m_ColorB, effect.m_ColorA);
					}

					// The frame advances every second render and stops at m_DestAnimFrame - 1. For
					// example, with DestAnim 4 it steps 0, 1, 2, 3 and holds; with DestAnim 0 or 1
					// it never moves.
					if (fn2 == 0) {
						if (effect.m_CurrentAnimFrame < effect.m_DestAnimFrame - 1) {
							effect.m_CurrentAnimFrame++;
						}
					}
				}
			} else {
				break;
			}
		}
	}

}
