/*
 * Runs the app's own frame loop on a background thread: run() calls Update() over and over until
 * m_ThreadStopped becomes nonzero, then raises m_ThreadExited. Each Update picks one screen
 * routine from the global gRenderScreen (world, shop or reward, title, save slots, race pages,
 * intro, puzzle, difficulty or story), then sleeps to hold roughly 30 frames a second. The
 * routines share state only through the statically imported Globals. They build a frame while
 * gGraphics.m_Ready shows none is pending, queue sprites and text, then set m_Ready to 1. Touch
 * handling per frame runs GetCurrentDown, SetProcessed, SetLimit, the hit queries, then
 * ClearProcessed.
 */
package lantaza.android;

import static lantaza.android.Globals.*;

import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.util.FloatMath;
import android.view.SurfaceHolder;

/**
 * Subclasses Thread so that run() owns the loop. In this class, the only handshake with the code
 * that consumes the prepared frames is the m_Ready flag on gGraphics, which each screen routine
 * checks before building and sets once the frame is prepared.
 */
class AThread extends Thread {

	/**
	 * Marked volatile so that a write from another thread is seen by the loop in run(). Any
	 * nonzero value ends the loop, but only after the Update in progress, including its sleep, has
	 * returned.
	 */
	volatile int m_ThreadStopped = 0;
	/**
	 * Set to 1 as the last act of run(). It is volatile so that another thread polling it can tell
	 * that the loop has fully finished.
	 */
	volatile int m_ThreadExited = 0;
	/**
	 * Frame counter that grows by one on every Update. Every 100th call (for example at 100, 200
	 * and 300) it re-applies SetRenderScreen with the current screen, if that screen is not the
	 * world view and no ad is showing.
	 */
	int m_Timer = 0;
	/**
	 * Wall-clock milliseconds taken at the end of the previous Update. It starts at 0, so on the
	 * first call the elapsed time is huge, gets clamped to the frame length, and the first sleep
	 * is zero.
	 */
	long m_LastTime;
	
	/**
	 * The constructor ignores all three arguments and sets no fields. All the state the loop needs
	 * comes from Globals, and m_LastTime starts at 0.
	 */
	public AThread(SurfaceHolder surfaceHolder, Context context,
			Handler handler) {
	}
	
	/**
	 * Advances and draws the game world. The simulation steps run in a fixed order (items, units,
	 * shots, effects, missions) and are skipped while gMenuPaused is nonzero. A new frame is built
	 * only when m_Ready is exactly 0. gFrameNumber still advances on every call, even when nothing
	 * is simulated or drawn.
	 */
	void GameUpdate() {
		// While the menu is paused, the world freezes, but the frame below is still rebuilt
		// whenever gGraphics asks for one.
		if (gMenuPaused == 0) {
			gGameItems.Update();
			gUnits.Update();
			gShots.Update();		
			gEffects.Update();
			gMissions.Update();
		}
		
		// The render calls below run in one fixed sequence: clouds, sky, stars and planets, items,
		// shops, units, shots, effects, then the HUD pieces. The existing comments tie this
		// sequence to layering, so reordering them changes what is drawn over what.
		if (gGraphics.m_Ready == 0) {
			
			//place clouds at player position
			gGraphics.m_CloudX = gPlayer.m_x;
			// The cloud sprite that follows scrolls its texture by a sixth of the player position,
			// wrapped at 512. For x = 3600, 3600/6 = 600 and 600 % 512 = 88. The y term is negated
			// and Java's % keeps the sign, so y = 600 gives -100 rather than a positive wrap.
			gGraphics.m_CloudY = gPlayer.m_y;
			
			//render clouds first
			gGraphics.DrawSpriteBuffered(0, 0, 4, 0, 0, 0, 0, gScreenWidth, gScreenHeight, (gPlayer.m_x / 6.0f) % 512.0f,(-(gPlayer.m_y / 6.0f)) % 512.0f, gScreenWidth / 4, gScreenHeight / 4, 
				(int) gCloudColor[0], (int) gCloudColor[1], (int) gCloudColor[2], 255);
			
			//then render sky
			gBackground.Render();
			//render planets and stars
			gUniverse.RenderStarsAndPlanets();
			// Items and shops are drawn after the stars and planets and before units, shots and
			// effects.
			gGameItems.Render();
			gUniverse.RenderShops();
			//render sprites with small sort order
			gUnits.Render();
			gShots.Render();
			gEffects.Render();
			//update coordinates of stars
			gGraphics.UpdateStars(gPlayer.m_x, gPlayer.m_y);					
			
			//render stars
			gGraphics.RenderStarBuffered();
			// HUD pass: the map and player info come first, then RenderTextBuffered handles the
			// text queued so far, and after that the minimap, the shop markers on the minimap, the
			// interface and the mission overlay.
			gUniverse.RenderMap();
			gUnits.RenderPlayerInfo();
			gGraphics.RenderTextBuffered();
			gUnits.DrawMiniMap();
			gUniverse.RenderMiniMapShops();
			gUnits.DrawInterface();
			
			gMissions.Render();
			
			// Both Prepare calls finish before m_Ready becomes 1. Flipping the flag earlier would
			// mark a frame as ready while its buffers are still being prepared.
			gGraphics.PrepareRenderTextBuffered();
			gGraphics.PrepareRenderBuffered();
			gGraphics.m_Ready = 1;		
		}	
		// Counts every call. Update reads this counter to stop method tracing at frame 3600 when
		// profiling mode 2 is on.
		gFrameNumber++;
	}
	
	/**
	 * Has an empty body, so screen 3 never builds a frame and never changes m_Ready.
	 */
	void PlanetUpdate() {
		
	}
	
	/**
	 * Draws and runs the puzzle screen for the current gPuzzleDifficulty, where gPuzzleType picks
	 * one of four puzzle arrays. Content is laid out downward from the top: YOffset starts near
	 * gFullScreenHeight and shrinks by each block's height, while OffScreenSpace adds up the same
	 * heights and becomes the vertical scroll limit. Buttons change levels, solve, regenerate or
	 * advance. Advancing on difficulty 0 can jump to a story screen.
	 */
	void PuzzleMasterUpdate() {
		if (gGraphics.m_Ready != 1) {
			gMTouch.GetCurrentDown();
			gMTouch.SetProcessed();
			// Touches start out limited to a rectangle AD_OFFSET shorter than the screen, leaving
			// out the band that the opaque black bar is drawn over later in the frame.
			gMTouch.SetLimit(0, 0, gFullScreenWidth, gFullScreenHeight - AD_OFFSET);
			
			// Enough 128-pixel tiles to cover the screen plus one for the remainder. A width of
			// 480 gives 480/128 + 1 = 4 tiles, or 512 pixels. A width of exactly 512 gives 5
			// tiles, one more than needed.
			int xtiles = gFullScreenWidth / 128 + 1;
			int ytiles = gFullScreenHeight / 128 + 1;
			int i, j;
			// The source x moves 128 per gBGTile value, starting one pixel in. A 126-pixel square
			// of the source is stretched over each 128-pixel tile.
			for (i = 0; i < xtiles; i++)
				for (j = 0; j < ytiles; j++)
				gGraphics.DrawSpriteBuffered(0, 3, 11, 0, 0, i * 128, j * 128, 128, 128, 512 + 1 + gBGTile*128, 257, 126, 126, 0xffffffff);
			
			//DEFAULT SCROLL POSITION AT INFO BOX		
			int cx = 0;
			// Horizontal scroll is applied by negation, so a scroll of 40 shifts the content 40
			// pixels left. The vertical origin is the top of the screen minus the scroll of
			// interface screen 0.
			int XOffset = (int) (-gInterfaceScreenX);
			int YOffset = (int) (gFullScreenHeight - gInterfaceScreenY[0]);
			//subtract extra
			YOffset -= AD_OFFSET + 5;
			//update off screen space
			int OffScreenSpace = 0;
			//add extra off screen
			OffScreenSpace += AD_OFFSET + 5;		
			
			// Cleared when a "Next Puzzle" press jumps to a story screen. The puzzle is then not
			// rendered or checked for this frame.
			boolean CanSolve = true;
						
			int YSize = 0;
			// The header shows the puzzle name and its level plus one, so a stored level of 0
			// reads as "(1)". DisplayText wraps the text to gScreenWidth - 10, and its return
			// value is used as the height of the text block.
			switch (gPuzzleType[gPuzzleDifficulty]) {
			case 0:
				Font.Append("\\a3Spring Bloom \\a0(");
				Font.Append(gPuzzleLevels[gPuzzleDifficulty][0] + 1);
				Font.Append(")\n");
				Font.Append("\\a0Align roots to provide life to all areas.");
				YSize = Font.DisplayText(0, XOffset + 5, YOffset, 0xffffffff, gScreenWidth - 10);
				break;
			case 1:
				Font.Append("\\a3Summer Grove \\a0(");
				Font.Append(gPuzzleLevels[gPuzzleDifficulty][1] + 1);
				Font.Append(")\n");
				Font.Append("\\a0Link trees with beams of light. Each tree requires a certain number of links.");
				YSize = Font.DisplayText(0, XOffset + 5, YOffset, 0xffffffff, gScreenWidth - 10);				
				break;
			case 2:
				Font.Append("\\a3Fall Balance \\a0(");
				Font.Append(gPuzzleLevels[gPuzzleDifficulty][2] + 1);
				Font.Append(")\n");
				Font.Append("\\a0Carve the land to create separate areas for plants and animals to live. Keep the cuts as narrow as possible so that a river may form. All parts of the river must be connected.");
				YSize = Font.DisplayText(0, XOffset + 5, YOffset, 0xffffffff, gScreenWidth - 10);				
				break;
			case 3:
				Font.Append("\\a3Winter Thaw \\a0(");
				Font.Append(gPuzzleLevels[gPuzzleDifficulty][3] + 1);
				Font.Append(")\n");
				Font.Append("\\a0Sprout seedlings to clear away all the winter frost. Seedlings spread out in straight lines. If two sets of seedlings sprout on the same line, they will choke one another. Trees require a certain number of adjacent seedlings.");
				YSize = Font.DisplayText(0, XOffset + 5, YOffset, 0xffffffff, gScreenWidth - 10);				
				break;				
			}
			
			// Translucent backing band behind the header. It is YSize + 10 tall and is placed so
			// that it spans the text block with 5 pixels of padding.
			gGraphics.DrawSpriteBuffered(0, 3, -1, 1, 0, 0, YOffset - YSize - 10 + 5, gFullScreenWidth, YSize + 10, 0, 0, 1.0f, 1.0f, 0x88000000);
			YOffset -= YSize;
			
			OffScreenSpace += YSize;
			
			//subtract extra
			YOffset -= 8;			
			
			// The touch limit is widened to the whole screen so that the buttons below can be hit
			// anywhere, including within the strip excluded earlier.
			gMTouch.SetLimit(0, 0, gFullScreenWidth, gFullScreenHeight);
			
			// Buttons shrink on 240-pixel-wide screens: 90 × 0.75 truncates to 67 and 64 × 0.75
			// gives 48.
			float Mult = 1.0f;
			if (gFullScreenWidth == 240)
				Mult = 0.75f;
			
			// Difficulty 2 is free play with four buttons positioned relative to the screen
			// center. With Mult 1, "New" spans -156 to -66, "<" spans -64 to 0, ">" spans 0 to 64,
			// and "Solve" spans 66 to 156.
			if (gPuzzleDifficulty == 2) {				
				if (RenderButton("Solve", gHalfFullScreenWidth + XOffset + (int) (66 * Mult), YOffset, (int) (90 * Mult), (int) (64 * Mult)) == 1) {
					switch (gPuzzleType[gPuzzleDifficulty]) {
					case 0:
						// Each button dispatches on gPuzzleType to the matching puzzle object. The
						// four case blocks must stay in step with the four puzzle arrays.
						gPowerPuzzle[gPuzzleDifficulty].Solve();
						break;
					case 1:
						gConnectionPuzzle[gPuzzleDifficulty].Solve();
						break;
					case 2:
						gIslandPuzzle[gPuzzleDifficulty].Solve();
						break;
					case 3:
						gLightUpPuzzle[gPuzzleDifficulty].Solve();
						break;
					}						
				}
				
				// "New" regenerates right away at the current level with a fresh seed. It also
				// clears gPuzzleGenerateTimer, so a delayed regeneration left pending by "<" or
				// ">" does not run again afterwards.
				if (RenderButton("New", gHalfFullScreenWidth + XOffset - (int) (156 * Mult), YOffset, (int) (90 * Mult), (int) (64 * Mult)) == 1) {
					gPuzzleGenerateTimer = 0;				
					switch (gPuzzleType[gPuzzleDifficulty]) {
					case 0:
						// The seed is the current time in milliseconds narrowed to int, which
						// keeps only its low 32 bits.
						gPowerPuzzle[gPuzzleDifficulty].SetSeed((int) System.currentTimeMillis());
						gPowerPuzzle[gPuzzleDifficulty].GeneratePuzzle(gPuzzleLevels[gPuzzleDifficulty][0]);
						break;
					case 1:
						gConnectionPuzzle[gPuzzleDifficulty].SetSeed((int) System.currentTimeMillis());
						gConnectionPuzzle[gPuzzleDifficulty].GeneratePuzzle(gPuzzleLevels[gPuzzleDifficulty][1]);
						break;
					case 2:
						gIslandPuzzle[gPuzzleDifficulty].SetSeed((int) System.currentTimeMillis());
						gIslandPuzzle[gPuzzleDifficulty].GeneratePuzzle(gPuzzleLevels[gPuzzleDifficulty][2]);
						break;
					case 3:
						gLightUpPuzzle[gPuzzleDifficulty].SetSeed((int) System.currentTimeMillis());
						gLightUpPuzzle[gPuzzleDifficulty].GeneratePuzzle(gPuzzleLevels[gPuzzleDifficulty][3]);
						break;
					}
					
					// Resetting the completion flag lets the solved sound and flag fire again for
					// the new puzzle.
					gPuzzleComplete[gPuzzleDifficulty][gPuzzleType[gPuzzleDifficulty]] = 0;
				}
				
				// "<" lowers the level but stops at 0. Instead of regenerating at once it arms a
				// 30-frame delay, and every further tap re-arms it. Rapid taps therefore cause a
				// single regeneration about a second (30 frames at 30 fps) after the last one.
				if (RenderButton("<", gHalfFullScreenWidth + XOffset - (int) (64 * Mult), YOffset, (int) (64 * Mult), (int) (64 * Mult)) == 1) {
					gPuzzleGenerateTimer = 30;
					switch (gPuzzleType[gPuzzleDifficulty]) {
					case 0:
						if (gPuzzleLevels[gPuzzleDifficulty][0] != 0)
							gPuzzleLevels[gPuzzleDifficulty][0]--;
						break;
					case 1:
						if (gPuzzleLevels[gPuzzleDifficulty][1] != 0)
							gPuzzleLevels[gPuzzleDifficulty][1]--;
						break;
					case 2:
						if (gPuzzleLevels[gPuzzleDifficulty][2] != 0)
							gPuzzleLevels[gPuzzleDifficulty][2]--;
						break;
					case 3:
						if (gPuzzleLevels[gPuzzleDifficulty][3] != 0)
							gPuzzleLevels[gPuzzleDifficulty][3]--;
						break;
					}
				}
				
				// ">" raises the level with no upper bound in this code, and arms the same
				// 30-frame delayed regeneration.
				if (RenderButton(">", gHalfFullScreenWidth + XOffset, YOffset, (int) (64 * Mult), (int) (64 * Mult)) == 1) {
					gPuzzleGenerateTimer = 30;
					switch (gPuzzleType[gPuzzleDifficulty]) {
					case 0:
						gPuzzleLevels[gPuzzleDifficulty][0]++;
						break;
					case 1:
						gPuzzleLevels[gPuzzleDifficulty][1]++;
						break;
					case 2:
						gPuzzleLevels[gPuzzleDifficulty][2]++;
						break;
					case 3:
						gPuzzleLevels[gPuzzleDifficulty][3]++;
						break;
					}
				}
						
				// The button row takes up 64 × Mult pixels of layout and scroll space.
				YOffset -= (int) (64 * Mult);
				OffScreenSpace += (int) (64 * Mult);
			}
			else {
				// On difficulty 0 a "Solve" button appears only until the current puzzle is
				// completed. On difficulty 1 no "Solve" button is offered.
				if (gPuzzleDifficulty == 0 && gPuzzleComplete[gPuzzleDifficulty][gPuzzleType[gPuzzleDifficulty]] == 0) {
					if (RenderButton("Solve", gHalfFullScreenWidth + XOffset - (int) (64 * Mult), YOffset, (int) (128 * Mult), (int) (64 * Mult)) == 1) {
						switch (gPuzzleType[gPuzzleDifficulty]) {
						case 0:
							gPowerPuzzle[gPuzzleDifficulty].Solve();
							break;
						case 1:
							gConnectionPuzzle[gPuzzleDifficulty].Solve();
							break;
						case 2:
							gIslandPuzzle[gPuzzleDifficulty].Solve();
							break;
						case 3:
							gLightUpPuzzle[gPuzzleDifficulty].Solve();
							break;
						}	
					}
						
					YOffset -= (int) (64 * Mult);
					OffScreenSpace += (int) (64 * Mult);
				}
				// Once the current puzzle is complete, "Next Puzzle" appears in its place.
				// Pressing it advances this type's level, may show a story screen, and moves to
				// the next puzzle type.
				if (gPuzzleDifficulty != 2 && gPuzzleComplete[gPuzzleDifficulty][gPuzzleType[gPuzzleDifficulty]] == 1) {
					if (RenderButton("Next Puzzle", gHalfFullScreenWidth + XOffset - 64, YOffset, 128, (int) (64 * Mult)) == 1) {
						gPuzzleComplete[gPuzzleDifficulty][gPuzzleType[gPuzzleDifficulty]] = 0;
						
						switch (gPuzzleType[gPuzzleDifficulty]) {
						case 0:
							gPuzzleLevels[gPuzzleDifficulty][0]++;
							break;
						case 1:
							gPuzzleLevels[gPuzzleDifficulty][1]++;
							break;
						case 2:
							gPuzzleLevels[gPuzzleDifficulty][2]++;
							break;
						case 3:
							gPuzzleLevels[gPuzzleDifficulty][3]++;
							break;
						}	
										
						// The sum of all four type levels measures progress on difficulty 0. Every
						// four puzzles (sums of 4, 8, 12 and 16) show story screens 2 to 5. At 20,
						// each type has reached level 5 on the normal round-robin path, story
						// screen 6 is shown, and the difficulty-0 progress is wiped.
						int TotalLevels = 0;
						TotalLevels += gPuzzleLevels[gPuzzleDifficulty][0];
						TotalLevels += gPuzzleLevels[gPuzzleDifficulty][1];
						TotalLevels += gPuzzleLevels[gPuzzleDifficulty][2];
						TotalLevels += gPuzzleLevels[gPuzzleDifficulty][3];
						
						if (gPuzzleDifficulty == 0) {
							switch (TotalLevels) {
							case 4:
								gRenderScreen = 102;
								gStoryScreen = 2;
								CanSolve = false;
								break;
							case 8:
								gRenderScreen = 102;
								gStoryScreen = 3;
								CanSolve = false;
								break;
							case 12:
								gRenderScreen = 102;
								gStoryScreen = 4;
								CanSolve = false;
								break;
							case 16:
								gRenderScreen = 102;
								gStoryScreen = 5;
								CanSolve = false;
								break;
							case 20:
								gRenderScreen = 102;
								gStoryScreen = 6;
								CanSolve = false;
								gPuzzleFirstLoad[0] = 0;
								// Setting the type to -1 here means the increment below yields (-1
								// + 1) % 4 = 0, so the wiped run restarts on type 0 at level 0.
								gPuzzleType[0] = -1;
								for (i = 0; i < 4; i++) {
									gPuzzleLevels[0][i] = 0;
									gPuzzleComplete[0][i] = 0;
								}
								break;
							}
						}
					
						// Puzzle types rotate 0 → 1 → 2 → 3 → 0, and the new type's puzzle is
						// regenerated with a fresh seed at its own stored level.
						gPuzzleType[gPuzzleDifficulty] = (gPuzzleType[gPuzzleDifficulty] + 1) % 4;
						
						switch (gPuzzleType[gPuzzleDifficulty]) {
						case 0:
							gPowerPuzzle[gPuzzleDifficulty].SetSeed((int) System.currentTimeMillis());
							gPowerPuzzle[gPuzzleDifficulty].GeneratePuzzle(gPuzzleLevels[gPuzzleDifficulty][0]);
							break;
						case 1:
							gConnectionPuzzle[gPuzzleDifficulty].SetSeed((int) System.currentTimeMillis());
							gConnectionPuzzle[gPuzzleDifficulty].GeneratePuzzle(gPuzzleLevels[gPuzzleDifficulty][1]);
							break;
						case 2:
							gIslandPuzzle[gPuzzleDifficulty].SetSeed((int) System.currentTimeMillis());
							gIslandPuzzle[gPuzzleDifficulty].GeneratePuzzle(gPuzzleLevels[gPuzzleDifficulty][2]);
							break;
						case 3:
							gLightUpPuzzle[gPuzzleDifficulty].SetSeed((int) System.currentTimeMillis());
							gLightUpPuzzle[gPuzzleDifficulty].GeneratePuzzle(gPuzzleLevels[gPuzzleDifficulty][3]);
							break;
						}
					}
					
					YOffset -= (int) (64 * Mult);
					OffScreenSpace += (int) (64 * Mult);
				}
			}
						
			//regenerate the puzzle once the level buttons have been idle
			if (gPuzzleGenerateTimer > 0) {
				// gPuzzleGenerateTimer is set to 30 by "<" and ">". It counts down once per frame,
				// and at the step that reaches 0 the current type is regenerated at its current
				// level with a time-based seed and its completion flag is cleared.
				gPuzzleGenerateTimer--;
				if (gPuzzleGenerateTimer == 0) {
					switch (gPuzzleType[gPuzzleDifficulty]) {
					case 0:
						gPowerPuzzle[gPuzzleDifficulty].SetSeed((int) System.currentTimeMillis());
						gPowerPuzzle[gPuzzleDifficulty].GeneratePuzzle(gPuzzleLevels[gPuzzleDifficulty][0]);
						break;
					case 1:
						gConnectionPuzzle[gPuzzleDifficulty].SetSeed((int) System.currentTimeMillis());
						gConnectionPuzzle[gPuzzleDifficulty].GeneratePuzzle(gPuzzleLevels[gPuzzleDifficulty][1]);
						break;
					case 2:
						gIslandPuzzle[gPuzzleDifficulty].SetSeed((int) System.currentTimeMillis());
						gIslandPuzzle[gPuzzleDifficulty].GeneratePuzzle(gPuzzleLevels[gPuzzleDifficulty][2]);
						break;
					case 3:
						gLightUpPuzzle[gPuzzleDifficulty].SetSeed((int) System.currentTimeMillis());
						gLightUpPuzzle[gPuzzleDifficulty].GeneratePuzzle(gPuzzleLevels[gPuzzleDifficulty][3]);
						break;
					}
					
					gPuzzleComplete[gPuzzleDifficulty][gPuzzleType[gPuzzleDifficulty]] = 0;
				}
			}
			
			// Each case follows the same steps for its puzzle kind. It applies the pinch zoom and
			// centers the puzzle with a margin of at least 7. It renders, latches completion once
			// with a sound, draws the border and adds to the scroll space. It then sets
			// gScrollXLimit, clamped to zero or more. For a 480-wide screen and a 600-wide puzzle,
			// cx = -60 becomes 7 and the limit is 600 + 14 - 480 = 134. A 300-wide puzzle gets cx
			// = 90 and a limit of 0.
			if (CanSolve) {
				switch (gPuzzleType[gPuzzleDifficulty]) {
					case 0:
					{
						gPowerPuzzle[gPuzzleDifficulty].ChangeScale(gMTouch.GetPinchZoom());
						
						cx = (gFullScreenWidth - gPowerPuzzle[gPuzzleDifficulty].GetWidth()) / 2;
						if (cx < 7)
							cx = 7;
						YSize = gPowerPuzzle[gPuzzleDifficulty].Render(XOffset + cx, YOffset - 12);
						
						// The flag check makes this fire on the first frame the puzzle reports
						// solved. Later frames see the flag already set and play no further sound.
						if (gPowerPuzzle[gPuzzleDifficulty].m_Solved == 1 && gPuzzleComplete[gPuzzleDifficulty][gPuzzleType[gPuzzleDifficulty]] == 0) {
							gPuzzleComplete[gPuzzleDifficulty][gPuzzleType[gPuzzleDifficulty]] = 1;
							gSoundManager.playSound(5);
						}
						DrawPuzzleBorder(XOffset + cx, YOffset - 12, gPowerPuzzle[gPuzzleDifficulty].GetWidth(), gPowerPuzzle[gPuzzleDifficulty].GetHeight());
												
						// Adds 28 to the height returned by Render before adding it to the scroll
						// total. This covers the 12-pixel drop used when placing the puzzle, plus
						// extra room below it.
						YSize += 28;
						OffScreenSpace += YSize;
						gScrollXLimit = gPowerPuzzle[gPuzzleDifficulty].GetWidth() + 14 - gFullScreenWidth;
						if (gScrollXLimit < 0)
							gScrollXLimit = 0;
					}
						break;
					// Same steps as case 0, applied to the connection puzzle.
					case 1:
						gConnectionPuzzle[gPuzzleDifficulty].ChangeScale(gMTouch.GetPinchZoom());
						
						cx = (gFullScreenWidth - gConnectionPuzzle[gPuzzleDifficulty].GetWidth()) / 2;
						if (cx < 7)
							cx = 7;
						YSize = gConnectionPuzzle[gPuzzleDifficulty].Render(XOffset + cx, YOffset - 12);
						if (gConnectionPuzzle[gPuzzleDifficulty].m_Solved == 1 && gPuzzleComplete[gPuzzleDifficulty][gPuzzleType[gPuzzleDifficulty]] == 0) {
							gPuzzleComplete[gPuzzleDifficulty][gPuzzleType[gPuzzleDifficulty]] = 1;
							gSoundManager.playSound(5);
						}
						DrawPuzzleBorder(XOffset + cx, YOffset - 12, gConnectionPuzzle[gPuzzleDifficulty].GetWidth(), gConnectionPuzzle[gPuzzleDifficulty].GetHeight());
						
						YSize += 28;
						OffScreenSpace += YSize;
						gScrollXLimit = gConnectionPuzzle[gPuzzleDifficulty].GetWidth() + 14 - gFullScreenWidth;
						if (gScrollXLimit < 0)
							gScrollXLimit = 0;
					
						break;
					// Same steps as case 0, applied to the island puzzle.
					case 2:
						gIslandPuzzle[gPuzzleDifficulty].ChangeScale(gMTouch.GetPinchZoom());
						
						cx = (gFullScreenWidth - gIslandPuzzle[gPuzzleDifficulty].GetWidth()) / 2;
						if (cx < 7)
							cx = 7;
						YSize = gIslandPuzzle[gPuzzleDifficulty].Render(XOffset + cx, YOffset - 12);
						if (gIslandPuzzle[gPuzzleDifficulty].m_Solved == 1 && gPuzzleComplete[gPuzzleDifficulty][gPuzzleType[gPuzzleDifficulty]] == 0) {
							gPuzzleComplete[gPuzzleDifficulty][gPuzzleType[gPuzzleDifficulty]] = 1;
							gSoundManager.playSound(5);
						}
						DrawPuzzleBorder(XOffset + cx, YOffset - 12, gIslandPuzzle[gPuzzleDifficulty].GetWidth(), gIslandPuzzle[gPuzzleDifficulty].GetHeight());
						
						YSize += 28;
						OffScreenSpace += YSize;
						gScrollXLimit = gIslandPuzzle[gPuzzleDifficulty].GetWidth() + 14 - gFullScreenWidth;
						if (gScrollXLimit < 0)
							gScrollXLimit = 0;
						break;
					// Same steps as case 0, applied to the light-up puzzle.
					case 3:
						gLightUpPuzzle[gPuzzleDifficulty].ChangeScale(gMTouch.GetPinchZoom());
						
						cx = (gFullScreenWidth - gLightUpPuzzle[gPuzzleDifficulty].GetWidth()) / 2;
						if (cx < 7)
							cx = 7;
						YSize = gLightUpPuzzle[gPuzzleDifficulty].Render(XOffset + cx, YOffset - 12);
						if (gLightUpPuzzle[gPuzzleDifficulty].m_Solved == 1 && gPuzzleComplete[gPuzzleDifficulty][gPuzzleType[gPuzzleDifficulty]] == 0) {
							gPuzzleComplete[gPuzzleDifficulty][gPuzzleType[gPuzzleDifficulty]] = 1;
							gSoundManager.playSound(5);
						}
						DrawPuzzleBorder(XOffset + cx, YOffset - 12, gLightUpPuzzle[gPuzzleDifficulty].GetWidth(), gLightUpPuzzle[gPuzzleDifficulty].GetHeight());
						
						YSize += 28;
						OffScreenSpace += YSize;
						gScrollXLimit = gLightUpPuzzle[gPuzzleDifficulty].GetWidth() + 14 - gFullScreenWidth;
						if (gScrollXLimit < 0)
							gScrollXLimit = 0;
						break;
				}
			}
			
			// From here on, touches are limited to a rectangle 64 + AD_OFFSET shorter than the
			// screen.
			gMTouch.SetLimit(0, 0, gFullScreenWidth, gFullScreenHeight - 64 - AD_OFFSET);
			
			//render offscreen text
			gGraphics.RenderTextBuffered();
			
			// The opaque black bar is drawn after all the scrolled content, so content that
			// scrolls into the AD_OFFSET strip is covered.
			gGraphics.DrawSpriteBuffered(0, 3, -1, 0, 0, 0, gFullScreenHeight - AD_OFFSET, gFullScreenWidth, AD_OFFSET, 0, 0, 1.0f, 1.0f, 0xff000000);
			gConfirm.Render();
						
			// The total laid-out height becomes the vertical scroll limit that the clamp below
			// uses.
			gScrollYLimit[0] = OffScreenSpace;
			
			for (i = 0; i < 4; i++) {
				// Each scroll position moves 10% of the remaining distance toward its target every
				// frame. From 0 toward -100 it goes -10, -19, -27.1, and so on, easing in without
				// ever overshooting.
				gInterfaceScreenY[i] += (gDestInterfaceScreenY[i] - gInterfaceScreenY[i]) * 0.10f;
			}
			gInterfaceScreenX += (gDestInterfaceScreenX - gInterfaceScreenX) * 0.10f;		
			
			//clamp scrolling while not pinching
			if (gMTouch.CheckPinch() == 0) {		
				// Horizontal scroll is kept within 0..gScrollXLimit. The destination is snapped to
				// the clamped value as well, otherwise the easing would keep pulling the position
				// back past the edge.
				if (gInterfaceScreenX < 0) {
					gInterfaceScreenX = 0;
					gDestInterfaceScreenX = gInterfaceScreenX;
				}
				 
				if (gInterfaceScreenX > gScrollXLimit) {
					gInterfaceScreenX = gScrollXLimit;
					gDestInterfaceScreenX = gInterfaceScreenX;
				}
					
				// The furthest allowed vertical scroll is the content height minus the screen
				// height, with 0 as the minimum, so the position stays within [-limit, 0]. With
				// 1000 pixels of content on an 800-pixel screen it ranges from -200 to 0. Content
				// shorter than the screen cannot scroll.
				int UpScrollLimit = gScrollYLimit[gCurrentInterfaceScreen];
				UpScrollLimit -= gFullScreenHeight;						
				if (UpScrollLimit < 0)
					UpScrollLimit = 0;
				
				if (gInterfaceScreenY[gCurrentInterfaceScreen] < -UpScrollLimit) {
					gInterfaceScreenY[gCurrentInterfaceScreen] = -UpScrollLimit;
					gDestInterfaceScreenY[gCurrentInterfaceScreen] = gInterfaceScreenY[gCurrentInterfaceScreen];
				}
				
				if (gInterfaceScreenY[gCurrentInterfaceScreen] > 0) {
					gInterfaceScreenY[gCurrentInterfaceScreen] = 0;
					gDestInterfaceScreenY[gCurrentInterfaceScreen] = gInterfaceScreenY[gCurrentInterfaceScreen];
				}		
			}
			
			gGraphics.PrepareRenderTextBuffered();
			gGraphics.PrepareRenderBuffered();
			gGraphics.m_Ready = 1;			
			// Closes the touch cycle opened by GetCurrentDown and SetProcessed at the top of the
			// frame.
			gMTouch.ClearProcessed();
		}
	}
	
	/**
	 * Shows story screens 0 to 7, chosen by gStoryScreen. Each screen draws a translucent text
	 * band plus a 256-pixel picture taken from a grid of cells at x 0, 256, 512 and 768 and y 512
	 * or 768. A release anywhere outside the AD_OFFSET strip moves the story on, either to the
	 * next screen, back to the puzzle screen, or to the difficulty screen.
	 */
	void EasyWinUpdate() {
		if (gGraphics.m_Ready != 1) {
			gMTouch.GetCurrentDown();
			gMTouch.SetProcessed();
			gMTouch.SetLimit(0, 0, gFullScreenWidth, gFullScreenHeight - AD_OFFSET);
			
			int xtiles = gFullScreenWidth / 128 + 1;
			int ytiles = gFullScreenHeight / 128 + 1;

			int i, j;
			for (i = 0; i < xtiles; i++)
				for (j = 0; j < ytiles; j++)
				gGraphics.DrawSpriteBuffered(0, 3, 11, 0, 0, i * 128, j * 128, 128, 128, 512 + 1 + gBGTile*128, 257, 126, 126, 0xffffffff);
			
			//DEFAULT SCROLL POSITION AT INFO BOX		
			int XOffset = (int) (-gInterfaceScreenX);
			int YOffset = (int) (gFullScreenHeight - gInterfaceScreenY[0]);
			//subtract extra
			YOffset -= AD_OFFSET + 5;
			//update off screen space
			int OffScreenSpace = 0;
			//add extra off screen
			OffScreenSpace += AD_OFFSET + 5;		
									
			gMTouch.SetLimit(0, 0, gFullScreenWidth, gFullScreenHeight);
			
			float Mult = 1.0f;
			if (gFullScreenWidth == 240)
				Mult = 0.75f;
			
			int YSize = 0;
		
			// Each story branch lays out its text the same way as the puzzle header, then places
			// its picture directly beneath the text, centered with half its width (128 × Mult) on
			// each side.
			if (gStoryScreen == 0) {
				
				Font.Append("I see it! Follow me!");
				YSize = Font.DisplayText(0, XOffset + 5, YOffset, 0xffffffff, gScreenWidth - 10);
				gGraphics.DrawSpriteBuffered(0, 3, -1, 1, 0, 0, YOffset - YSize - 10 + 5, gFullScreenWidth, YSize + 10, 0, 0, 1.0f, 1.0f, 0x88000000);
				YOffset -= YSize;
				OffScreenSpace += YSize;
				gGraphics.DrawSpriteBuffered(0, 3, 11, 1, 0, gHalfFullScreenWidth - 128 * Mult, YOffset - 256 * Mult, 256 * Mult, 256 * Mult, 0, 512, 256, 256, 0xffffffff);									
			}
			if (gStoryScreen == 1) {
				
				Font.Append("What a beautiful Bloom! The Forest People are watching us. Can you hear them giggling? We shall show them how to care for the Life Force. Start slowly so the young ones can understand.");
				YSize = Font.DisplayText(0, XOffset + 5, YOffset, 0xffffffff, gScreenWidth - 10);
				gGraphics.DrawSpriteBuffered(0, 3, -1, 1, 0, 0, YOffset - YSize - 10 + 5, gFullScreenWidth, YSize + 10, 0, 0, 1.0f, 1.0f, 0x88000000);
				YOffset -= YSize;
				OffScreenSpace += YSize;
				gGraphics.DrawSpriteBuffered(0, 3, 11, 1, 0, gHalfFullScreenWidth - 128 * Mult, YOffset - 256 * Mult, 256 * Mult, 256 * Mult, 256, 512, 256, 256, 0xffffffff);												
				// Only story screen 1 counts its picture in the layout and scroll space. The
				// compound assignment casts the float product back to int, so with Mult 0.75 it
				// subtracts 195.
				YOffset -= 260 * Mult;
				OffScreenSpace += 260 * Mult;
										
			}
			if (gStoryScreen == 2) {
				
				Font.Append("The Forest People learn quickly, and enjoy our craft. To them, our logic is magic. They are so gentle, kind, and helpful... it is a shame their lives are so short.");
				YSize = Font.DisplayText(0, XOffset + 5, YOffset, 0xffffffff, gScreenWidth - 10);
				gGraphics.DrawSpriteBuffered(0, 3, -1, 1, 0, 0, YOffset - YSize - 10 + 5, gFullScreenWidth, YSize + 10, 0, 0, 1.0f, 1.0f, 0x88000000);
				YOffset -= YSize;
				OffScreenSpace += YSize;
				gGraphics.DrawSpriteBuffered(0, 3, 11, 1, 0, gHalfFullScreenWidth - 128 * Mult, YOffset - 256 * Mult, 256 * Mult, 256 * Mult, 512, 512, 256, 256, 0xffffffff);												
								
			}
			if (gStoryScreen == 3) {
				
				Font.Append("Everywhere I look, I find more fascinating creatures. Nothing like the Chaos monsters back home! Life here maintains a balance...");
				YSize = Font.DisplayText(0, XOffset + 5, YOffset, 0xffffffff, gScreenWidth - 10);
				gGraphics.DrawSpriteBuffered(0, 3, -1, 1, 0, 0, YOffset - YSize - 10 + 5, gFullScreenWidth, YSize + 10, 0, 0, 1.0f, 1.0f, 0x88000000);
				YOffset -= YSize;
				OffScreenSpace += YSize;
				gGraphics.DrawSpriteBuffered(0, 3, 11, 1, 0, gHalfFullScreenWidth - 128 * Mult, YOffset - 256 * Mult, 256 * Mult, 256 * Mult, 768, 512, 256, 256, 0xffffffff);												
								
			}
			if (gStoryScreen == 4) {
								
				Font.Append("It amazes me that anyone would fight over this land. Do they think they can steal all the Life Force for themselves? They must learn to share, or they will unleash Chaos upon this world.");
				YSize = Font.DisplayText(0, XOffset + 5, YOffset, 0xffffffff, gScreenWidth - 10);
				gGraphics.DrawSpriteBuffered(0, 3, -1, 1, 0, 0, YOffset - YSize - 10 + 5, gFullScreenWidth, YSize + 10, 0, 0, 1.0f, 1.0f, 0x88000000);
				YOffset -= YSize;
				OffScreenSpace += YSize;
				gGraphics.DrawSpriteBuffered(0, 3, 11, 0, 0, gHalfFullScreenWidth - 128 * Mult, YOffset - 256 * Mult, 256 * Mult, 256 * Mult, 0, 768, 256, 256, 0xffffffff);												
				
			}
			if (gStoryScreen == 5) {
				
				Font.Append("Every time I come to visit you, I am tempted to stay forever.  I would let the Crystal Palace burn if it were not the only thing holding back Chaos...");
				YSize = Font.DisplayText(0, XOffset + 5, YOffset, 0xffffffff, gScreenWidth - 10);
				gGraphics.DrawSpriteBuffered(0, 3, -1, 1, 0, 0, YOffset - YSize - 10 + 5, gFullScreenWidth, YSize + 10, 0, 0, 1.0f, 1.0f, 0x88000000);
				YOffset -= YSize;
				OffScreenSpace += YSize;
				gGraphics.DrawSpriteBuffered(0, 3, 11, 1, 0, gHalfFullScreenWidth - 128 * Mult, YOffset - 256 * Mult, 256 * Mult, 256 * Mult, 256, 768, 256, 256, 0xffffffff);												
				
			}
			if (gStoryScreen == 6) {
				
				Font.Append("My powers are fully replenished.  The time has come for me to depart.  If I am able, I shall return in a year...");
				YSize = Font.DisplayText(0, XOffset + 5, YOffset, 0xffffffff, gScreenWidth - 10);
				gGraphics.DrawSpriteBuffered(0, 3, -1, 1, 0, 0, YOffset - YSize - 10 + 5, gFullScreenWidth, YSize + 10, 0, 0, 1.0f, 1.0f, 0x88000000);
				YOffset -= YSize;
				OffScreenSpace += YSize;
				gGraphics.DrawSpriteBuffered(0, 3, 11, 1, 0, gHalfFullScreenWidth - 128 * Mult, YOffset - 256 * Mult, 256 * Mult, 256 * Mult, 512, 768, 256, 256, 0xffffffff);												
							
			}
			if (gStoryScreen == 7) {
				
				Font.Append("For now, I must leave this world in your capable hands. Let us hope that its people maintain the Balance. If they sow the seeds of love, they will reap an endless bounty.");
				YSize = Font.DisplayText(0, XOffset + 5, YOffset, 0xffffffff, gScreenWidth - 10);
				gGraphics.DrawSpriteBuffered(0, 3, -1, 1, 0, 0, YOffset - YSize - 10 + 5, gFullScreenWidth, YSize + 10, 0, 0, 1.0f, 1.0f, 0x88000000);
				YOffset -= YSize;
				OffScreenSpace += YSize;
				gGraphics.DrawSpriteBuffered(0, 3, 11, 1, 0, gHalfFullScreenWidth - 128 * Mult, YOffset - 256 * Mult, 256 * Mult, 256 * Mult, 768, 768, 256, 256, 0xffffffff);																	
			}

			// Story flow: 0 goes to 1. Screens 1 to 5 return to the puzzle screen on type 0 with
			// that type marked incomplete. 6 goes to 7. 7 goes to the difficulty screen and resets
			// all difficulty-0 progress and the first-load flag.
			if (gMTouch.FindCurrentReleased(0, 0, gFullScreenWidth, gFullScreenHeight - AD_OFFSET) != null) {
				switch (gStoryScreen) {
				case 0:
					gStoryScreen = 1;
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					gRenderScreen = 100;
					gPuzzleType[0] = 0;
					gPuzzleComplete[0][0] = 0;
					break;
				case 6:
					gStoryScreen = 7;
					break;
				case 7:
					gRenderScreen = 101;
					gPuzzleFirstLoad[0] = 0;
					gPuzzleType[0] = 0;
					for (i = 0; i < 4; i++) {
						gPuzzleLevels[0][i] = 0;
						gPuzzleComplete[0][i] = 0;
					}
					break;
				}					
			}
			
			//render offscreen text
			gGraphics.RenderTextBuffered();
			
			gGraphics.DrawSpriteBuffered(0, 3, -1, 0, 0, 0, gFullScreenHeight - AD_OFFSET, gFullScreenWidth, AD_OFFSET, 0, 0, 1.0f, 1.0f, 0xff000000);
			gConfirm.Render();
			
			// The vertical limit is stored, and horizontal scroll is fixed at 0. Update also pins
			// both scroll positions to 0 before calling this routine, and no clamp runs here.
			gScrollYLimit[0] = OffScreenSpace;
			gScrollXLimit = 0;
			
			for (i = 0; i < 4; i++) {
				gInterfaceScreenY[i] += (gDestInterfaceScreenY[i] - gInterfaceScreenY[i]) * 0.10f;
			}
			gInterfaceScreenX += (gDestInterfaceScreenX - gInterfaceScreenX) * 0.10f;		
			
			gGraphics.PrepareRenderTextBuffered();
			gGraphics.PrepareRenderBuffered();
			gGraphics.m_Ready = 1;			
		
			gMTouch.ClearProcessed();
		}
	}
	
	/**
	 * Shows the difficulty choice screen: a black background, two images, and three image buttons
	 * for difficulty 0, 1 and 2. Choosing a difficulty switches to the puzzle screen. The first
	 * time each difficulty is chosen, all four puzzle kinds are generated at level 0. The activity
	 * menu is then updated on the UI thread.
	 */
	void DifficultyUpdate() {
		if (gGraphics.m_Ready != 1) {
			gMTouch.GetCurrentDown();
			gMTouch.SetProcessed();
			gMTouch.SetLimit(0, 0, gFullScreenWidth, gFullScreenHeight - AD_OFFSET);
			
			//DEFAULT SCROLL POSITION AT INFO BOX		
			int XOffset = (int) (-gInterfaceScreenX);
			//update off screen space
			int OffScreenSpace = 0;
			//add extra off screen
			OffScreenSpace += AD_OFFSET + 5;		
			
			int rx, ry;
			
			// Vertical center of the area above the AD_OFFSET strip, used to place the images and
			// buttons.
			int cy = (gFullScreenHeight - AD_OFFSET) / 2;
		
			float Mult = 1.0f;
			// On 240-wide screens everything here is scaled by 0.7, so the 512 image becomes 358.4
			// pixels.
			if (gFullScreenWidth == 240)
				Mult = 0.7f;

			gGraphics.DrawSpriteBuffered(0, 3, -1, 0, 0, 0, 0, gFullScreenWidth, gFullScreenHeight, 0, 0, 1.0f, 1.0f, 0xff000000);
			
			gGraphics.DrawSpriteBuffered(0, 3, 11, 0, 0, gHalfScreenWidth - 256 * Mult, cy - 256 * Mult, 512 * Mult, 512 * Mult, 0, 0, 512, 512, 0xffffffff);												
			gGraphics.DrawSpriteBuffered(0, 3, 11, 1, 0, gHalfScreenWidth - 128 * Mult, cy - 256 * Mult + 170 * Mult, 256 * Mult, 256 * Mult, 512, 0, 256, 256, 0xffffffff);																
			
			gMTouch.SetLimit(0, 0, gFullScreenWidth, gFullScreenHeight);
					
			// Button layout: difficulty 0 is centered on its own row. Difficulties 1 and 2 share a
			// second row 62 × Mult away, 160 × Mult left of center and 4 pixels right of it. With
			// Mult 1 the button for difficulty 0 spans center - 77 to center + 77.
			rx = gHalfFullScreenWidth + XOffset - (int) (154 * Mult) / 2;
			ry = cy - (int) (80 * Mult);
			// RenderButton is given an empty label and a 154×60 source cell in the 768 column, at
			// rows 0, 64 and 128, so each button is drawn from the image instead of text.
			if (RenderButton("", rx, ry, (int) (154 * Mult), (int) (60 * Mult), 768, 0, 154, 60) == 1) {
				gRenderScreen = 100;
				// If difficulty 0 has never advanced its type-0 level, story screen 0 is shown
				// before the first puzzle.
				if (gPuzzleLevels[0][0] == 0) {
					gRenderScreen = 102;
					gStoryScreen = 0;
				}
				gPuzzleDifficulty = 0;
				// gPuzzleFirstLoad keeps puzzles in progress from being replaced when this screen
				// is revisited. The story path that wipes difficulty 0 clears it again.
				if (gPuzzleFirstLoad[gPuzzleDifficulty] == 0) {
					gPowerPuzzle[gPuzzleDifficulty].GeneratePuzzle(0);
					gConnectionPuzzle[gPuzzleDifficulty].GeneratePuzzle(0);
					gIslandPuzzle[gPuzzleDifficulty].GeneratePuzzle(0);
					gLightUpPuzzle[gPuzzleDifficulty].GeneratePuzzle(0);
					gPuzzleFirstLoad[gPuzzleDifficulty] = 1;
				}			
				//update menu
				gActivity.runOnUiThread(new Runnable() {								
					public void run() {
						gActivity.SetMenu(gPuzzleDifficulty);								
					}
				});
			}
			
			rx = gHalfFullScreenWidth + XOffset - (int) (160 * Mult);
			ry = cy - (int) (142 * Mult);
			if (RenderButton("", rx, ry, (int) (154 * Mult), (int) (60 * Mult), 768, 64, 154, 60) == 1) {
				gRenderScreen = 100;
				gPuzzleDifficulty = 1;
				if (gPuzzleFirstLoad[gPuzzleDifficulty] == 0) {
					gPowerPuzzle[gPuzzleDifficulty].GeneratePuzzle(0);
					gConnectionPuzzle[gPuzzleDifficulty].GeneratePuzzle(0);
					gIslandPuzzle[gPuzzleDifficulty].GeneratePuzzle(0);
					gLightUpPuzzle[gPuzzleDifficulty].GeneratePuzzle(0);
					gPuzzleFirstLoad[gPuzzleDifficulty] = 1;
				}			
				//update menu
				gActivity.runOnUiThread(new Runnable() {								
					public void run() {
						gActivity.SetMenu(gPuzzleDifficulty);								
					}
				});
			}
			
			rx = gHalfFullScreenWidth + XOffset + 4;
			ry = cy - (int) (142 * Mult);
			if (RenderButton("", rx, ry, (int) (154 * Mult), (int) (60 * Mult), 768, 128, 154, 60) == 1) {
				gRenderScreen = 100;
				gPuzzleDifficulty = 2;
				if (gPuzzleFirstLoad[gPuzzleDifficulty] == 0) {
					gPowerPuzzle[gPuzzleDifficulty].GeneratePuzzle(0);
					gConnectionPuzzle[gPuzzleDifficulty].GeneratePuzzle(0);
					gIslandPuzzle[gPuzzleDifficulty].GeneratePuzzle(0);
					gLightUpPuzzle[gPuzzleDifficulty].GeneratePuzzle(0);
					gPuzzleFirstLoad[gPuzzleDifficulty] = 1;
				}			
				//update menu
				gActivity.runOnUiThread(new Runnable() {								
					public void run() {
						gActivity.SetMenu(gPuzzleDifficulty);								
					}
				});
			}
			
			gMTouch.SetLimit(0, 0, gFullScreenWidth, gFullScreenHeight - 64 - AD_OFFSET);
			
			//render offscreen text
			gGraphics.RenderTextBuffered();
			
			gGraphics.DrawSpriteBuffered(0, 3, -1, 0, 0, 0, gFullScreenHeight - AD_OFFSET, gFullScreenWidth, AD_OFFSET, 0, 0, 1.0f, 1.0f, 0xff000000);
			gConfirm.Render();
			
			// Only the bottom padding goes into the scroll limit, and horizontal scroll is fixed
			// at 0.
			gScrollYLimit[0] = OffScreenSpace;
			gScrollXLimit = 0;
			
			for (int i = 0; i < 4; i++) {
				gInterfaceScreenY[i] += (gDestInterfaceScreenY[i] - gInterfaceScreenY[i]) * 0.10f;
			}
			gInterfaceScreenX += (gDestInterfaceScreenX - gInterfaceScreenX) * 0.10f;		
			
			gGraphics.PrepareRenderTextBuffered();
			gGraphics.PrepareRenderBuffered();
			gGraphics.m_Ready = 1;			
			gMTouch.ClearProcessed();
			
		}
	}
	
	/**
	 * Shows a pending reward: amounts, an item, and up to four components, stacked from the top.
	 * The top-right button credits everything to the player and clears gReward.m_Active, which
	 * makes ShopUpdate show the shop again on the next frame.
	 */
	void RewardUpdate() {
		if (gGraphics.m_Ready != 1) {
			
			gMTouch.GetCurrentDown();
			gMTouch.SetProcessed();
			gMTouch.SetLimit(0, 0, gFullScreenWidth, gFullScreenHeight - 64 - AD_OFFSET);
			
			//DEFAULT SCROLL POSITION AT INFO BOX		
			int XOffset = (int) (-gInterfaceScreenX);
			int YOffset = (int) (gFullScreenHeight - gInterfaceScreenY[0]);
			//subtract extra
			YOffset -= 64 + AD_OFFSET;
			//update off screen space
			int OffScreenSpace = 0;
			//add extra off screen
			OffScreenSpace += AD_OFFSET;		
			
			//render background
			gGraphics.DrawSpriteBuffered(0, 3, -1, 0, 0, 0, 0, gFullScreenWidth, gFullScreenHeight, 0, 0, 1.0f, 1.0f, 0xff222222);

			gShopInterface.m_CurrentOver = -1;
			int YSize = 0;
			int RenderCount = 0;
			int DisplayCount = 0;
			int Color = 0;
			int i;

			// Each positive amount gets a line starting with a one-character code. If all three
			// amounts are 0, nothing is appended and no text block is displayed.
			if (gReward.m_Credits > 0) {
				Font.Append('\3');
				Font.Append(gReward.m_Credits);					
				Font.Append("\n");
				DisplayCount = 1;
			}
			if (gReward.m_Exp > 0) {
				Font.Append('\2');
				Font.Append(gReward.m_Exp);					
				Font.Append("\n");
				DisplayCount = 1;
			}
			if (gReward.m_Influence > 0) {
				Font.Append('\1');
				Font.Append(gReward.m_Influence);					
				DisplayCount = 1;
			}
			
			if (DisplayCount == 1) {
				YSize = Font.DisplayText(0, XOffset + 6, YOffset, 255, 255, 255, 255, 0);
				YOffset -= YSize;
				OffScreenSpace += YSize;		
			}
			
			// The item block appears only when the reward holds an active item.
			if (gReward.m_Item.m_Active == 1) {
				YSize = gReward.m_Item.DisplayInfo(XOffset, YOffset, null, -1, 106, 0, 0, -1);
				YOffset -= YSize;
				OffScreenSpace += YSize;						
			}

			// Rows alternate between two colors. With DisplayColor 3, the color arguments are (9,
			// 36, 57) on even counts and (36, 75, 111) on odd ones. RenderCount only grows for
			// rows that are actually shown.
			for (i = 0; i < 4; i++) {					
				//select color				
				int DisplayColor = 3;
				if (RenderCount%2 == 0) {
					Color = Font.GetColor(3 * DisplayColor, DisplayColor * 12, DisplayColor * 19, 255);
				}
				else {					
					Color = Font.GetColor(12 * DisplayColor, DisplayColor * 25, DisplayColor * 37, 255);
				}
			
				// A component id of -1 marks an empty slot, which is skipped here and when the
				// reward is granted.
				if (gReward.m_Comp[i] != -1) {
					YSize = Comps.DisplayInfoReward(gReward.m_Comp[i], gReward.m_CompAmt[i], XOffset, YOffset, Color, 54);
					YOffset -= YSize;
					OffScreenSpace += YSize;
					RenderCount++;
				}					
			}
			
			// The extra 64 accounts for the top bar, which covers part of the content area.
			gScrollYLimit[0] = OffScreenSpace + 64;
			
			for (i = 0; i < 4; i++) {
				// The easing here is 15% per frame, and this screen applies no clamp.
				gInterfaceScreenY[i] += (gDestInterfaceScreenY[i] - gInterfaceScreenY[i]) * 0.15f;
			}
			
			//render offscreen text
			gGraphics.RenderTextBuffered();
			
			//repaint top bar			
			gGraphics.DrawSpriteBuffered(0, 3, -1, 0, 0, 0, gFullScreenHeight - 64 - AD_OFFSET, gFullScreenWidth, 64, 0, 0, 1.0f, 1.0f, 0, 0, 0, 255);			
			Font.Append("Reward Screen");
			Font.DisplayTextImmediate(1, gHalfFullScreenWidth, gFullScreenHeight - 10 - AD_OFFSET, 0xffffffff, 0);	
			
			gMTouch.SetLimit(0, 0, gFullScreenWidth, gFullScreenHeight);
			
			if (Button.Render2(0, gFullScreenWidth - 64, gFullScreenHeight - 64 - AD_OFFSET, 64, 64, 320, 448, 64, 64, 0xffffffff, 0xffffffff) == 1) {
				// Accepting grants credits, experience through AddExp, influence, mission count
				// and each non-empty component amount.
				gPlayer.m_Credits += gReward.m_Credits;
				gPlayer.AddExp(gReward.m_Exp);
				int OldFraction = gPlayer.m_Influence % 1;
				gPlayer.m_Influence += gReward.m_Influence;				
				if (OldFraction > gPlayer.m_Influence % 1 || gReward.m_Influence >= 1)
					gHomePlanet.m_Completed = 3;
				gPlayer.m_MissionCount += gReward.m_MissionCount;
				for (i = 0; i < 4; i++) {
					if (gReward.m_Comp[i] != -1) {
						gPlayer.m_Comps[gReward.m_Comp[i]] += gReward.m_CompAmt[i];											
					}
				}
				// When Add on the inventory returns 0, the item is spawned into gGameItems at the
				// player's position instead.
				if (gPlayer.m_Items.Add(gReward.m_Item, 0) == 0) {				
					gGameItems.AddItem(gReward.m_Item, gPlayer.m_x, gPlayer.m_y, 30, 9000);
				}
				// Clearing the flag ends the reward view, and ShopUpdate goes back to the shop on
				// the next frame.
				gReward.m_Active = 0;
			}
						
			gConfirm.Render();
			
			gGraphics.PrepareRenderTextBuffered();
			gGraphics.PrepareRenderBuffered();
			gGraphics.m_Ready = 1;			
			gMTouch.ClearProcessed();
		}
	}
	
	/**
	 * Shows the shop screen for gShopInterface.m_UnitShop, with a pending reward taking priority.
	 * The shop type picks the body: research (9), command center (5), upgrade (7), or an item shop
	 * for the other types. It then draws a titled top bar and a leave button that returns to the
	 * world and places the player beside the shop.
	 */
	void ShopUpdate() {
		if (gReward.m_Active == 1)
			RewardUpdate();
		else {
			if (gGraphics.m_Ready != 1) {
				gMTouch.GetCurrentDown();
				gMTouch.SetProcessed();
				gMTouch.SetLimit(0, 0, gFullScreenWidth, gFullScreenHeight - 64 - AD_OFFSET);
				
				//render background
				gGraphics.DrawSpriteBuffered(0, 3, -1, 0, 0, 0, 0, gFullScreenWidth, gFullScreenHeight, 0, 0, 1.0f, 1.0f, 0xff222222);
	
				//unit
				gShopInterface.m_CurrentOver = -1;
				Unit unit = gShopInterface.m_UnitShop;
				int YSize = 0;
				int RenderCount = 0;
				int Color = 0;
				int i;
	
				//DEFAULT SCROLL POSITION AT INFO BOX		
				int XOffset = (int) (-gInterfaceScreenX);
				int YOffset = (int) (gFullScreenHeight - gInterfaceScreenY[0]);
				//subtract extra
				YOffset -= 64 + AD_OFFSET;
				//update off screen space
				int OffScreenSpace = 0;
				//add extra off screen
				OffScreenSpace += AD_OFFSET;		
								
				// Setting gActiveTimer to 100 every frame keeps the research center updating
				// without input. Its content waits until gCurrentAlienTexture equals
				// gLoadAlienTexture.
				if (unit.m_ShopType == 9) {
					
					gActiveTimer = 100;
					
					if (gCurrentAlienTexture == gLoadAlienTexture) {
						Mission m = gMissions.GetCurrentMission();
						// A type-4 mission in state 2 is moved to state 1 and unlocks a research
						// entry. Unit types 500 to 503 map to entries 0 to 3, and others map to
						// type - 596, so 600 becomes 4 and 610 becomes 14. The unit with mission
						// id 4 is removed if it exists.
						if (m != null && m.m_Type == 4 && m.m_Completed == 2) {
							m.m_Completed = 1;
							
							if (m.m_UnitType >= 500 && m.m_UnitType <= 503 )
								gPlayer.m_ResearchInfo[m.m_UnitType - 500] = 1;
							else
								gPlayer.m_ResearchInfo[m.m_UnitType - 600 + 4] = 1;
							Unit u = gUnits.FindMissionID(4);
							if (u != null)
								gUnits.Remove(u);
						}
					
						// Lists each of the 60 research entries that has been unlocked, with
						// alternating row colors and that entry's kill count.
						for (i = 0; i < 60; i++) {
							if (gPlayer.m_ResearchInfo[i] != 0) {
								 
								//select color				
								int DisplayColor = 3;
								if (RenderCount%2 == 0) {
									Color = Font.GetColor(3 * DisplayColor, DisplayColor * 12, DisplayColor * 19, 255);
								}
								else {					
									Color = Font.GetColor(12 * DisplayColor, DisplayColor * 25, DisplayColor * 37, 255);
								}

								YSize = gResearchInfo[i].DisplayInfo(XOffset, YOffset, Color, gPlayer.m_ResearchKills[i], 64);
								YOffset -= YSize;
								OffScreenSpace += YSize;
								RenderCount++;
							}
						}
					}					
				}
				else if (unit.m_ShopType == 5) {
					// gMissions.Generate() runs on every frame the command center is shown, before
					// the current mission is read and its info is drawn.
					gMissions.Generate();
					Mission m = gMissions.m_Missions[gMissions.m_CurrentMission];
					
					Font.Append("\\a7Mission ");
					Font.Append(gPlayer.m_MissionCount);
					Font.Append("\n\n");
					
					m.RenderInfo(XOffset, YOffset);
					
					// A fixed 128-pixel translucent box sits behind the mission info, and that
					// height is all the mission view adds to the layout.
					gGraphics.DrawSpriteBuffered(0, 3, -1, 1, 0, XOffset, YOffset - 128, gFullScreenWidth, 128, 0, 0, 1.0f, 1.0f, 0x66884444);
					YOffset -= 128;
					OffScreenSpace += 128;
															
				}
				else if (unit.m_ShopType != 7) {
					// Item shops list four stock slots. Active ones show full info with a buy
					// button, and inactive ones show a placeholder box of the item type. Each
					// row's height plus one is added to the layout.
					for (i = 0; i < 4; i++) {
						Item item = gShopInterface.m_UnitShop.m_ShopItems[i];
										
						RenderCount++;
						
						int Bright = 0;
						
						int DisplayColor = 4;
						if (RenderCount%2 == 0) {
							Color = Font.GetColor(3 * DisplayColor, DisplayColor * 12, DisplayColor * 19, 255);
						}
						else {					
							Color = Font.GetColor(12 * DisplayColor, DisplayColor * 25, DisplayColor * 37, 255);
						}			
						
						Color = 0xffffffff;
						
						// A row is highlighted while the confirm dialog holds command 3 (the one
						// passed with "Buy?") for this slot.
						if (gConfirm.m_Active == 1 && gConfirm.m_Command == 3 && gConfirm.m_CommandData == i)
							Bright = 1;
						
						RenderCount++;
						if (item.m_Active == 1) {
							YSize = item.DisplayInfo(XOffset, YOffset, unit.m_ItemCost[i], Color, 108, 0, Bright, -1);
							
							YSize++;
							//display button
							if (Button.RenderCheck(0, XOffset, YOffset - 32 - 6 - 64, 64, 96, XOffset + 7, YOffset - 32 - 6 - 64, 64, 32, 128, 416, 64, 32, 0xffffffff, 0xffffffff) == 1) {
								if (gPlayer.m_Credits < unit.m_ItemCost[i].m_Credits)
									gConfirm.Add("Insufficient Credits", gFullScreenWidth / 2, gFullScreenHeight / 2, 5, 0, 0);
								else if (gPlayer.m_Items.GetCount(item.m_Type) == 6)
									gConfirm.Add("Inventory Full", gFullScreenWidth / 2, gFullScreenHeight / 2, 5, 0, 0);
								else
									gConfirm.Add("Buy?", gFullScreenWidth / 2, gFullScreenHeight / 2, 3, i, 0);																					
							}
						}
						else {
							YSize = Item.DisplayInfoBox(item.m_Type, XOffset, YOffset, gFullScreenWidth, 108, Color);
							YSize++;
						}

						OffScreenSpace += YSize;
						YOffset -= YSize;
					}
						
					OffScreenSpace += 16;
					YOffset -= 16;
					
					// Only the inventory category equal to the shop type minus one is listed, so
					// shop types 1 to 4 map to categories 0 to 3.
					for (i = 0; i < 4; i++) {
						if (i == unit.m_ShopType - 1) {
							RenderCount = 0;
							int EquipSlot = gPlayer.m_Items.m_Equipped[i];
							int j;
							// Slot 0 is always listed and other slots only when active. Slot 0's
							// row also shows the category item count, and the equipped slot is
							// flagged.
							for (j = 0; j < 6; j++) {
								if (gPlayer.m_Items.m_Items[i][j].m_Active != 0 || j == 0) {									
									RenderCount++;
									
									int Bright = 0;
									
									int DisplayColor = 3;
									if (RenderCount%2 == 0) {
										Color = Font.GetColor(3 * DisplayColor, DisplayColor * 12, DisplayColor * 19, 255);
									}
									else {					
										Color = Font.GetColor(12 * DisplayColor, DisplayColor * 25, DisplayColor * 37, 255);
									}
									
									Color = 0xffffffff;
									
									int Equipped = 0;
									if (EquipSlot == j)
										Equipped = 1;
									
									// A row is highlighted while the confirm dialog holds command
									// 4 (the one passed with "Sell?") for this category and slot.
									if (gConfirm.m_Active == 1 && gConfirm.m_Command == 4 && gConfirm.m_CommandData == i && 
											gConfirm.m_CommandData2 == j)
										Bright = 1;
									
									RenderCount++;
									
									// gItemCost is a single shared object, reused on each row to
									// pass that item's sell price into DisplayInfo.
									gItemCost.m_Credits = gPlayer.m_Items.m_Items[i][j].GetSellPrice();
									
									int inum = -1;
									if (j == 0)
										inum = gPlayer.m_Items.GetCount(i);
									YSize = gPlayer.m_Items.m_Items[i][j].DisplayInfo(XOffset, YOffset, gItemCost, Color, 108, Equipped, Bright, inum);
									YSize++;
									
									// On an active item, pressing the sell button raises a sell
									// confirm. Failing that, a still release anywhere on the row
									// equips that slot.
									if (gPlayer.m_Items.m_Items[i][j].m_Active == 1) {
										//display button
										if (Button.RenderCheck(0, XOffset, YOffset - 32 - 6 - 64, 64, 96, XOffset + 7, YOffset - 32 - 6 - 64, 64, 32, 192, 416, 64, 32, 0xffffffff, 0xffffffff) == 1) {
											gConfirm.Add("Sell?", gFullScreenWidth / 2, gFullScreenHeight / 2, 4, i, j);																					
										}
										else if (gMTouch.FindCurrentReleasedStill(XOffset, YOffset - YSize, gFullScreenWidth, YSize) != null) {
											//set as selected weapon/armor/engine
											gPlayer.m_Items.Equip(i, j);
										}
									}
								
									OffScreenSpace += YSize;
									YOffset -= YSize;																
								}
							}
							// Adds one 32-pixel placeholder box for each inventory slot that is
							// not active.
							for (j = 0; j < 6; j++) {
								if (gPlayer.m_Items.m_Items[i][j].m_Active != 1) {
									int DisplayColor = 3;
									RenderCount = 0;
									if (RenderCount%2 == 0) {
										Color = Font.GetColor(3 * DisplayColor, DisplayColor * 12, DisplayColor * 19, 255);
									}
									else {					
										Color = Font.GetColor(12 * DisplayColor, DisplayColor * 25, DisplayColor * 37, 255);
									}
									
									YSize = Item.DisplayInfoBox(i, XOffset, YOffset, gFullScreenWidth, 32, Color);
																												
									OffScreenSpace += YSize;
									YOffset -= YSize;
								}
							}
						}
					}
				}
				else {
					// The upgrade center offers the player's next ship index. Each race has three
					// ships (race × 3 up to race × 3 + 2), so an index of 2 leads to 3, which is
					// divisible by 3, and nothing is offered. An index of 0 offers ship 1.
					YOffset -= 4;
					
					int Index = gPlayer.m_Index + 1;
					if (Index % 3 != 0) {
						UpgradeCost u = gUpgradeCosts.m_UpgradeCosts[Index];
						
						int i1;
						
						// Icon positions are stored while the text is laid out so that the icons
						// can be drawn afterwards over the spaces the leading blanks leave in the
						// text.
						gIconX[0] = XOffset + 3;
						gIconY[0] = YOffset - 64;
						Font.Append("\\a0        ");
						Font.Append(gUnitTable[Index].m_Name);
										
						Font.Append("\\a0 ");
						Font.Append('\3');
						Font.Append("\\a6");
						Font.Append(u.m_Credits);
						Font.Append("\\a5\n\n\n\n");						
						Font.Append(gUnitTable[Index].m_Info);
						
						YSize = Font.DisplayText(0, XOffset + 6, YOffset, 255, 255, 255, 255, gFullScreenWidth);
						OffScreenSpace += YSize;
						YOffset -= YSize;
						// Weapon slots 1 to 3 are listed only when both type and level are set,
						// that is, not -1.
						for (i1 = 1; i1 < 4; i1++) {
							if (gUnitTable[Index].m_WeaponSystemType[i1] != -1 && gUnitTable[Index].m_WeaponSystemLevel[i1] != - 1) {
								gIconX[i1] = XOffset + 3;
								gIconY[i1] = YOffset - 32;														
								WeaponSystem weapon = gWeaponSystems[gUnitTable[Index].m_WeaponSystemType[i1]][gUnitTable[Index].m_WeaponSystemLevel[i1]];		
								Font.Append("\\a0    ");
								Font.Append(weapon.m_Name);
								Font.Append("\\a5");									
								Font.Append("\n\n");						
								Font.Append(weapon.m_Info);
								YSize = Font.DisplayText(0, XOffset + 6, YOffset, 255, 255, 255, 255, 0);
								OffScreenSpace += YSize;
								YOffset -= YSize;
							}
						}
						
						// The backing box height is the running OffScreenSpace, which includes the
						// initial AD_OFFSET padding as well as every text block above.
						gGraphics.DrawSpriteBuffered(0, 3, -1, 1, 0, XOffset, YOffset, gFullScreenWidth, OffScreenSpace, 0, 0, 1.0f, 1.0f, 0x66884444);
						// The ship icon comes from a grid with 336-pixel columns and 48-pixel
						// rows: index 4 uses source (336, 48).
						gGraphics.DrawSpriteBuffered(0, 3, 0, 0, 0, gIconX[0], gIconY[0], 64, 64, (Index % 3) * 336, (Index / 3) * 48, 48, 48, 0xffffffff);
						
						//render upgrade button
						if (u.CheckReqs() == 0)
							Button.RenderStatic(0, gIconX[0] + gFullScreenWidth - 64 - 9, gIconY[0], 64, 64, 128, 448, 64, 64, 0xff444444);
						else {
							if (Button.Render2(0xffffffff, gIconX[0] + gFullScreenWidth - 64 - 9, gIconY[0], 64, 64, 128, 448, 64, 64, 0xffffffff, 0xffffffff) == 1) {												
								gConfirm.Add("Upgrade Ship?", gFullScreenWidth / 2, gFullScreenHeight / 2, 8, Index, 0);
							}
						}

						int tx, ty;
						// Draws the three weapon-slot icons from fixed source cells at the
						// positions recorded during layout.
						for (i1 = 1; i1 < 4; i1++) {										
							tx = 0;
							ty = 0;
							switch (i1 - 1) {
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
							}																				
							gGraphics.DrawSpriteBuffered(0, 3, 9, 1, 0, gIconX[i1], gIconY[i1], 32, 32, tx, ty, 64, 64, 255, 255, 255, 255);
						}
						
						int DisplayColor = 3;
						// Lists up to five required components, skipping ids of -1, with
						// alternating row colors.
						for (i1 = 0; i1 < 5; i1++) {
							if (u.m_Comp[i1] != -1) {									
								if (RenderCount%2 == 0) {
									Color = Font.GetColor(3 * DisplayColor, DisplayColor * 12, DisplayColor * 19, 255);
								}
								else {					
									Color = Font.GetColor(12 * DisplayColor, DisplayColor * 25, DisplayColor * 37, 255);
								}
								YSize = Comps.DisplayInfoReq(u.m_Comp[i1], u.m_CompAmt[i1], XOffset, YOffset, Color, 54);
								YOffset -= YSize;
								OffScreenSpace += YSize;
								RenderCount++;
							}					
						}						
					}						
				}
										
				gScrollYLimit[0] = OffScreenSpace + 64;
				
				for (i = 0; i < 4; i++) {
					gInterfaceScreenY[i] += (gDestInterfaceScreenY[i] - gInterfaceScreenY[i]) * 0.15f;
				}
				
				//render offscreen text
				gGraphics.RenderTextBuffered();
				
				//repaint top bar			
				gGraphics.DrawSpriteBuffered(0, 3, -1, 0, 0, 0, gFullScreenHeight - 64 - AD_OFFSET, gFullScreenWidth, 64, 0, 0, 1.0f, 1.0f, 0, 0, 0, 255);			
				// Sets the top bar title from the shop type. A type not listed here gets no title
				// text.
				switch (unit.m_ShopType) {
					case 1: 
						Font.Append("Weapon Shop");
						break;
					case 2:
						Font.Append("Armor Shop");
						break;
					case 3:
						Font.Append("Engine Shop");
						break;
					case 4:
						Font.Append("Shield Shop");
						break;
					case 5:
						Font.Append("Command Center");
						break;
					case 7:
						Font.Append("Upgrade Center");
						break;
					case 9:
						Font.Append("Research Center");
						break;
				}
				Font.DisplayTextImmediate(1, gHalfFullScreenWidth, gFullScreenHeight - 10 - AD_OFFSET, 0xffffffff, 0);						
				// The credit balance appears for item shops and the upgrade center. The second
				// DisplayTextImmediate runs even when nothing was appended.
				if (unit.m_ShopType <= 4 || unit.m_ShopType == 7) {
					Font.Append("\\a0");
					Font.Append('\3');
					Font.Append("\\a6");
					Font.Append(gPlayer.m_Credits);
				}						
				Font.DisplayTextImmediate(1, gHalfFullScreenWidth, gFullScreenHeight - 26 - AD_OFFSET, 0xffffffff, 0);								
			
				gMTouch.SetLimit(0, 0, gFullScreenWidth, gFullScreenHeight);
				
				// Leaving returns to the world and places the player 60 units from the shop along
				// the line from the shop to the player. With the player at (130, 100) and the shop
				// at (100, 100), the multiplier is 60/30 = 2 and the player lands at (160, 100)
				// facing +x. If another unit is within 48 of the player, the opposite side is
				// used.
				if (Button.Render2(0, gFullScreenWidth - 64, gFullScreenHeight - 64 - AD_OFFSET, 64, 64, 320, 448, 64, 64, 0xffffffff, 0xffffffff) == 1) {
					SetRenderScreen(0);
					float sx, sy;
					
					sx = gPlayer.m_x - gShopInterface.m_UnitShop.m_x;
					sy = gPlayer.m_y - gShopInterface.m_UnitShop.m_y;
			
					// The command center uses a fixed diagonal instead of the player's direction:
					// 60/√2 ≈ 42.43 along both axes.
					if (unit.m_ShopType == 5) {
						sx = 1.0f;
						sy = 1.0f;
					}
			
					float Mult = 60.0f / FloatMath.sqrt(sx * sx + sy * sy);
			
					if (gUnits.FindUnit(gPlayer, gPlayer.m_x, gPlayer.m_y, 48.0f, 0) != null) {
						gPlayer.m_x = gShopInterface.m_UnitShop.m_x - sx * Mult;
						gPlayer.m_y = gShopInterface.m_UnitShop.m_y - sy * Mult;
						gPlayer.SetFacing(-sx, -sy);
					}
					else {				
						gPlayer.m_x = gShopInterface.m_UnitShop.m_x + sx * Mult;
						gPlayer.m_y = gShopInterface.m_UnitShop.m_y + sy * Mult;					
						gPlayer.SetFacing(sx, sy);
					}
					
					// Stops all motion so that the player does not drift out of the shop position.
					gPlayer.m_DestFacing = gPlayer.m_Facing;
					gPlayer.m_DestSpeed = 0;
					gPlayer.m_Speed = 0;
					gPlayer.m_Velocity.x = 0;
					gPlayer.m_Velocity.y = 0;
				}
																
				// The bottom bar color is given as RGBA components (6, 24, 38, 255).
				gGraphics.DrawSpriteBuffered(0, 3, -1, 0, 0, 0, gFullScreenHeight - AD_OFFSET, gFullScreenWidth, AD_OFFSET, 0, 0, 1.0f, 1.0f, 6, 24, 38, 255);
				
				gConfirm.Render();
				
				gGraphics.PrepareRenderTextBuffered();
				gGraphics.PrepareRenderBuffered();
				gGraphics.m_Ready = 1;			
				gMTouch.ClearProcessed();
			}
		}
	}
	
	/**
	 * Has an empty body, so screen 2 never builds a frame and never changes m_Ready.
	 */
	void ShipScreenUpdate() {
	}
	
	/**
	 * Describes the first ship of gRaceSelected and its weapons, and offers "Normal", "Hardcore"
	 * and "Back". "Normal" fills the current save slot for the race, resets the game state,
	 * assigns the ship and moves to the intro screen. "Hardcore" opens an info dialog with command
	 * 10. "Back" returns to race selection.
	 */
	void RaceInfoScreenUpdate() {
		
		if (gGraphics.m_Ready != 1) {
			gMTouch.GetCurrentDown();
			gMTouch.SetProcessed();
			gMTouch.SetLimit(0, 0, gFullScreenWidth, gFullScreenHeight);
			
			//render background
			gGraphics.DrawSpriteBuffered(0, 3, -1, 0, 0, 0, 0, gFullScreenWidth, gFullScreenHeight, 0, 0, 1.0f, 1.0f, 0xff000000);
			
			//DEFAULT SCROLL POSITION AT INFO BOX		
			int XOffset = (int) (-gInterfaceScreenX);
			int YOffset = (int) (gFullScreenHeight - gInterfaceScreenY[0]);
			//subtract extra
			YOffset -= 4;
			YOffset -= AD_OFFSET;
											
			int YSize = 0;
			int BoxHeight = 0;
			int i;

			// Each race owns three consecutive ship indexes, and this page shows the first one:
			// race 2 uses ship 6.
			int Index = gRaceSelected * 3;
			
			gIconX[0] = XOffset + 3;
			gIconY[0] = YOffset - 64;
			Font.Append("\\a0        ");
			Font.Append(gUnitTable[Index].m_Name);
			Font.Append("\\a5");									
			Font.Append("\n\n\n\n");						
			Font.Append(gUnitTable[Index].m_Info);
			
			YSize = Font.DisplayText(0, XOffset + 6, YOffset, 255, 255, 255, 255, gFullScreenWidth);
			// BoxHeight adds up the text heights and becomes the height of the backing box.
			BoxHeight += YSize;
			YOffset -= YSize;
			
			// Only weapon slots 1 and 2 are considered on this page.
			for (i = 1; i < 3; i++) {
				if (gUnitTable[Index].m_WeaponSystemType[i] != -1 && gUnitTable[Index].m_WeaponSystemLevel[i] != - 1) {
					gIconX[i] = XOffset + 3;
					gIconY[i] = YOffset - 32;														
					WeaponSystem weapon = gWeaponSystems[gUnitTable[Index].m_WeaponSystemType[i]][gUnitTable[Index].m_WeaponSystemLevel[i]];		
					Font.Append("\\a0    ");
					Font.Append(weapon.m_Name);
					Font.Append("\\a5");									
					Font.Append("\n\n");						
					Font.Append(weapon.m_Info);
					YSize = Font.DisplayText(0, XOffset + 6, YOffset, 255, 255, 255, 255, 0);
					BoxHeight += YSize;
					YOffset -= YSize;
				}
			}
			
			gGraphics.DrawSpriteBuffered(0, 3, -1, 1, 0, XOffset, YOffset, gFullScreenWidth, BoxHeight, 0, 0, 1.0f, 1.0f, 0x66884444);
			gGraphics.DrawSpriteBuffered(0, 3, 0, 0, 0, gIconX[0], gIconY[0], 64, 64, (Index % 3) * 336, (Index / 3) * 48, 48, 48, 0xffffffff);
			
			int tx, ty;
			for (i = 1; i < 3; i++) {										
				tx = 0;
				ty = 0;
				switch (i - 1) {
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
				}																				
				gGraphics.DrawSpriteBuffered(0, 3, 9, 1, 0, gIconX[i], gIconY[i], 32, 32, tx, ty, 64, 64, 255, 255, 255, 255);
			}
						
			//draw create button
			int rx = 10;
			int ry = YOffset - 70;
			boolean StartGame = false;
			// StartGame is recorded here but acted on after the buttons have been drawn, so both
			// buttons render normally in the frame in which the press happens.
			if (gMTouch.FindCurrentReleasedMoving(rx, ry, 128, 64) != null) {
				StartGame = true;				
			}
			
			// The pressed look comes from FindCurrentDown, while activation comes from a release
			// reported by FindCurrentReleasedMoving.
			if (gMTouch.FindCurrentDown(rx, ry, 128, 64) != 0)
				SaveSlots.DisplayInfoBox(rx, ry + 64, 128, 64, 1);
			else
				SaveSlots.DisplayInfoBox(rx, ry + 64, 128, 64, 0);								
			Font.Append("Normal");						
			Font.DisplayText(1, rx + 64, ry + 64 - 24, 0xffffffff, 0);
			
			rx = gFullScreenWidth - 128 - 10;
			ry = YOffset - 70;

			if (gMTouch.FindCurrentReleasedMoving(rx, ry, 128, 64) != null) {
				gConfirm.Add("\\ar        Hardcore\\a0\nGain 2x exp, but disable emergency warp. If hull strength reaches zero, the ship is permanently lost.", gHalfFullScreenWidth, gHalfFullScreenHeight, 10, 0, 0);		
			}
			
			if (gMTouch.FindCurrentDown(rx, ry, 128, 64) != 0)
				SaveSlots.DisplayInfoBox(rx, ry + 64, 128, 64, 1);
			else
				SaveSlots.DisplayInfoBox(rx, ry + 64, 128, 64, 0);								
			Font.Append("Hardcore");						
			Font.DisplayText(1, rx + 64, ry + 64 - 24, 0xffffffff, 0);
	
						
			// The slot is marked active with this race, its first ship, level 0, influence 0 and
			// normal mode. The ship index is given to gPlayer after Reset() runs, and gLoadFiles
			// is set to 3.
			if (StartGame == true) {
				SetRenderScreen(8);
				
				gSaveSlots.m_SaveSlots[gSaveSlot].m_Active = 1;
				gSaveSlots.m_SaveSlots[gSaveSlot].m_Race = gRaceSelected;
				gSaveSlots.m_SaveSlots[gSaveSlot].m_Ship = gRaceSelected * 3;
				gSaveSlots.m_SaveSlots[gSaveSlot].m_Level = 0;
				gSaveSlots.m_SaveSlots[gSaveSlot].m_Influence = 0;
				gSaveSlots.m_SaveSlots[gSaveSlot].m_HardCore = 0;
				Reset();			
				gPlayer.m_Index = gSaveSlots.m_SaveSlots[gSaveSlot].m_Ship;
				gPlayer.SetUnitIndex(gPlayer.m_Index);
				
				gLoadFiles = 3;
			}
			
			if (gMTouch.FindCurrentReleasedMoving(gFullScreenWidth - 128, 0, 128, 64) != null) {
				SetRenderScreen(6);				
			}
			
			if (gMTouch.FindCurrentDown(gFullScreenWidth - 128, 0, 128, 64) != 0)
				SaveSlots.DisplayInfoBox(gFullScreenWidth - 128, 64, 128, 64, 1);
			else
				SaveSlots.DisplayInfoBox(gFullScreenWidth - 128, 64, 128, 64, 0);									
			Font.Append("Back");						
			Font.DisplayText(1, gFullScreenWidth - 128 + 64, 40, 0xffffffff, 0);												
					
			//render offscreen text
			gGraphics.RenderTextBuffered();
					
			gConfirm.Render();	
			
			gGraphics.PrepareRenderTextBuffered();
			gGraphics.PrepareRenderBuffered();
			gGraphics.m_Ready = 1;
			
			// A still release anywhere also triggers a garbage-collection request.
			if (gMTouch.FindCurrentReleasedStill(0, 0, gFullScreenWidth, gFullScreenHeight) != null)
				Runtime.getRuntime().gc();
			
			gMTouch.ClearProcessed();
		}		
	}
	
	/**
	 * Lists six races as rows 68 pixels apart, each with an icon and a one-line description. Input
	 * is read in a first pass and drawing happens in a second, so a row pressed this frame is
	 * already drawn highlighted. A release on a row opens that race's info page with its scroll
	 * reset, and "Back" goes to the save slots.
	 */
	void RaceSelectScreenUpdate() {
		
		if (gGraphics.m_Ready != 1) {
			gMTouch.GetCurrentDown();
			gMTouch.SetProcessed();
			gMTouch.SetLimit(0, 0, gFullScreenWidth, gFullScreenHeight);
			
			//render background
			gGraphics.DrawSpriteBuffered(0, 3, -1, 0, 0, 0, 0, gFullScreenWidth, gFullScreenHeight, 0, 0, 1.0f, 1.0f, 0xff000000);
			
			Font.Append("Select Race");			
			Font.DisplayText(1, gHalfFullScreenWidth, gHalfFullScreenHeight + 234 + 32 - AD_OFFSET + 20, 0xffffffff, 0);
			
			int i;
			int rx, ry;
			int ButtonDown = -1;			
			for (i = 0; i < 6; i++) {
				rx = 0;
				// Row i sits 68 × i below a fixed top line of center + 266 - AD_OFFSET. Release
				// hit areas are 70 tall, so neighbors overlap by 2 pixels, while the pressed test
				// uses 68.
				ry = gHalfFullScreenHeight + 234 + 32 - i * 68 - AD_OFFSET;
				if (gMTouch.FindCurrentReleasedMoving(rx, ry - 70, gFullScreenWidth, 70) != null) {
					gRaceSelected = i;
					SetRenderScreen(7);
					gInterfaceScreenY[0] = 0;
					gDestInterfaceScreenY[0] = 0;
					ButtonDown = i;
				}				
				if (gMTouch.FindCurrentDown(rx, ry - 70, gFullScreenWidth, 68) != 0)
					ButtonDown = i;
			}
			
			int Bright = 0;
			int Ship = -1;
			int tx, ty;
			for (i = 0; i < 6; i++) {
				rx = 0;
				ry = gHalfFullScreenHeight + 234 + 32 - i * 68 - AD_OFFSET;
						
				Bright = 0;
				if (ButtonDown == i)
					Bright = 1;
				
				SaveSlots.DisplayInfoBox(0, ry, gFullScreenWidth, 70, Bright);
				
				// The icon shows each race's first ship. Since (i × 3) % 3 is 0, the source x is 0
				// and the source row is i × 48.
				Ship = i * 3;				
				
				tx = 5;
				ty = 5;
				gGraphics.DrawSpriteBuffered(0, 3, 0, 0, 0, rx + tx, ry - 48 - ty, 48, 48, (Ship % 3) * 336, (Ship / 3) * 48, 48, 48, 0xffffffff);
				
				switch (i) {
				case 0:
					Font.Append("Terrans resemble ancient Earth People.");									
					break;
				case 1:
					Font.Append("Vorgans can sense and control energy fields.");
					break;
				case 2:
					Font.Append("Drakken have plant-like adaptations.");
					break;
				case 3:
					Font.Append("Nomads are fierce warriors who are highly resistant to radiation.");
					break;
				case 4:
					Font.Append("The Eldred share a symbiotic bond with an alien insect.");
					break;
				case 5:
					Font.Append("The Scarab Unity is comprised of cyborgs:  half human, half machine.");
					break;
				}
				Font.DisplayText(0, rx + 60 - 3, ry - 4, 0xffffffff, gFullScreenWidth - 70);												
						
			}
			
			if (gMTouch.FindCurrentReleasedMoving(gFullScreenWidth - 128, 0, 128, 64) != null) {
				SetRenderScreen(5);				
			}
			
			if (gMTouch.FindCurrentDown(gFullScreenWidth - 128, 0, 128, 64) != 0)
				SaveSlots.DisplayInfoBox(gFullScreenWidth - 128, 64, 128, 62, 1);
			else
				SaveSlots.DisplayInfoBox(gFullScreenWidth - 128, 64, 128, 62, 0);									
			Font.Append("Back");						
			Font.DisplayText(1, gFullScreenWidth - 128 + 64, 40, 0xffffffff, 0);												
			
			//render offscreen text
			gGraphics.RenderTextBuffered();
			
			//render text			
			gGraphics.PrepareRenderTextBuffered();
			gGraphics.PrepareRenderBuffered();
			gGraphics.m_Ready = 1;			
			
			if (gMTouch.FindCurrentReleasedStill(0, 0, gFullScreenWidth, gFullScreenHeight) != null)
				Runtime.getRuntime().gc();
			
			gMTouch.ClearProcessed();			
		}		
	}	
	
	/**
	 * Lists six save slots 64 pixels apart. A long press on an active slot asks to delete it
	 * (command 9). Otherwise a release selects the slot, loading an active one into the world or
	 * starting race selection for an empty one.
	 */
	void SaveSlotScreenUpdate() {
		if (gGraphics.m_Ready != 1) {
			gMTouch.GetCurrentDown();
			gMTouch.SetProcessed();			
			gMTouch.SetLimit(0, 0, gFullScreenWidth, gFullScreenHeight);
			
			//render background
			gGraphics.DrawSpriteBuffered(0, 3, -1, 0, 0, 0, 0, gFullScreenWidth, gFullScreenHeight, 0, 0, 1.0f, 1.0f, 0xff000000);
			
			Font.Append("Select Save Slot");			
			Font.DisplayText(1, gHalfFullScreenWidth, gHalfFullScreenHeight + 192 + 32 - AD_OFFSET + 20, 0xffffffff, 0);
			
			int i;
			int rx, ry;
			int ButtonDown = -1;			
			for (i = 0; i < 6; i++) {
				rx = 0;
				ry = gHalfFullScreenHeight + 192 + 32 - i * 64 - AD_OFFSET;
				// With else-if, a long press on an active slot raises the delete dialog without
				// also selecting the slot.
				if (gSaveSlots.m_SaveSlots[i].m_Active == 1 && gMTouch.FindCurrentLongPress(rx, ry - 64, gFullScreenWidth, 64) != null) {
					gConfirm.Add("Delete Slot?", gFullScreenWidth / 2, gFullScreenHeight / 2, 9, i, 0);					
				}				
				else if (gMTouch.FindCurrentReleasedMoving(rx, ry - 64, gFullScreenWidth, 64) != null) {
					gSaveSlot = i;
					
					// Loading goes straight to the world view, resets the game state, and sets
					// gLoadFiles to 3.
					if (gSaveSlots.m_SaveSlots[i].m_Active == 1) {
						//ship already exists, load up
						SetRenderScreen(0);		
						Reset();		
						gLoadFiles = 3;
					}
					else {
						//create a new ship
						SetRenderScreen(6);
					}					
				}
				if (gMTouch.FindCurrentDown(rx, ry - 64, gFullScreenWidth, 64) != 0)
					ButtonDown = i;
			}
			
			for (i = 0; i < 6; i++) {
				rx = gHalfFullScreenWidth - 64;
				ry = gHalfFullScreenHeight + 192 + 32 - i * 64 - AD_OFFSET;
						
				int Bright = 0;				
				// A slot is highlighted while the delete dialog targets it or while it is being
				// pressed.
				if (gConfirm.m_Active == 1 && gConfirm.m_Command == 9 && gConfirm.m_CommandData == i)
					Bright = 1;
				
				if (ButtonDown == i)
					Bright = 1;
				
				gSaveSlots.DisplaySlot(i, 0, ry, gFullScreenWidth, 64, Bright);								
			}
			
			//render offscreen text
			gGraphics.RenderTextBuffered();		
			
			gConfirm.Render();						
			
			//render text			
			gGraphics.PrepareRenderTextBuffered();
			gGraphics.PrepareRenderBuffered();
			gGraphics.m_Ready = 1;
			
			if (gMTouch.FindCurrentReleasedStill(0, 0, gFullScreenWidth, gFullScreenHeight) != null)
				Runtime.getRuntime().gc();
			
			gMTouch.ClearProcessed();
			
		}
	}
	
	/**
	 * Shows the title image centered on a black screen. A release anywhere goes to the save-slot
	 * screen and requests garbage collection. The frame is prepared before the input check, so the
	 * switch takes effect on the next frame.
	 */
	void TitleScreenUpdate() {
		if (gGraphics.m_Ready != 1) {
			gMTouch.GetCurrentDown();
			gMTouch.SetProcessed();
			gMTouch.SetLimit(0, 0, gFullScreenWidth, gFullScreenHeight);
			
			// The integer division happens before conversion to float, so an odd width drops its
			// half pixel.
			float cx = gFullScreenWidth / 2;
			float cy = gFullScreenHeight / 2;
			
			//render background
			gGraphics.DrawSpriteBuffered(0, 3, -1, 0, 0, 0, 0, gFullScreenWidth, gFullScreenHeight, 0, 0, 1.0f, 1.0f, 0xff000000);
			
			//render title
			gGraphics.DrawSpriteBuffered(0, 3, 6, 0, 0, cx - 256, cy - 256, 512, 512, 0, 0, 512, 512, 0xffffffff);
			
			//render offscreen text
			gGraphics.RenderTextBuffered();		
						
			//render text			
			gGraphics.PrepareRenderTextBuffered();
			gGraphics.PrepareRenderBuffered();
			gGraphics.m_Ready = 1;			
			
			if (gMTouch.FindCurrentReleased(0, 0, gFullScreenWidth, gFullScreenHeight) != null) {
				//trigger transition
				SetRenderScreen(5);
				
				Runtime.getRuntime().gc();
			}
			
			gMTouch.ClearProcessed();			
		}
	}
	
	/**
	 * Works like the title screen with a different image, but a release leads into the world view.
	 */
	void IntroScreenUpdate() {
		if (gGraphics.m_Ready != 1) {
			gMTouch.GetCurrentDown();
			gMTouch.SetProcessed();
			gMTouch.SetLimit(0, 0, gFullScreenWidth, gFullScreenHeight);
			
			float cx = gFullScreenWidth / 2;
			float cy = gFullScreenHeight / 2;
			
			//render background
			gGraphics.DrawSpriteBuffered(0, 3, -1, 0, 0, 0, 0, gFullScreenWidth, gFullScreenHeight, 0, 0, 1.0f, 1.0f, 0xff000000);
			
			//render title
			gGraphics.DrawSpriteBuffered(0, 3, 11, 0, 0, cx - 256, cy - 256, 512, 512, 0, 0, 512, 512, 0xffffffff);												
			
			//render offscreen text
			gGraphics.RenderTextBuffered();		
						
			//render text			
			gGraphics.PrepareRenderTextBuffered();
			gGraphics.PrepareRenderBuffered();
			gGraphics.m_Ready = 1;			
			
			if (gMTouch.FindCurrentReleased(0, 0, gFullScreenWidth, gFullScreenHeight) != null) {
				//trigger transition
				SetRenderScreen(0);
				
				Runtime.getRuntime().gc();
			}
			
			gMTouch.ClearProcessed();			
		}
	}

	/**
	 * One iteration of the loop: optional profiling stop, periodic screen refresh, an activity
	 * gate, dispatch on gRenderScreen, then a sleep that pads the iteration to about 33 ms.
	 */
	void Update() {	
		
		// In profiling mode 2, method tracing stops at frame 3600 (about two minutes at 30 fps)
		// and the menu is paused.
		if (gProfile == 2 && gFrameNumber == 3600) {
			Debug.stopMethodTracing();
			gMenuPaused = 1;
		}				
		
		m_Timer++;
		// Every 100 iterations, SetRenderScreen is re-applied for any screen other than the world
		// view, unless an ad is visible.
		if (m_Timer % 100 == 0 && gRenderScreen != 0 && gActivity.m_AdVisible == 0)
			SetRenderScreen(gRenderScreen);
		
		// gActiveTimer gates all screen updates: each iteration uses one tick, and nothing runs
		// once it reaches 0. In this file it is refilled to 100 while the renderer is not ready,
		// on every world-view frame, and while the research center is shown.
		if (gRendererReady == 0)
			gActiveTimer = 100;
		
		boolean ActiveFlag = true;
		if (gActiveTimer > 0) {
			gActiveTimer--;
		}
		else
			ActiveFlag = false;
		
		if (gPaused == 0 && gRendererReady == 1 && ActiveFlag == true) {
			// Most menu screens force horizontal scroll to 0 every frame. Screens 101 and 102 also
			// pin both scroll targets and vertical scroll 0 to 0. The world view does its own
			// touch cycle here because GameUpdate does not.
			switch (gRenderScreen) {
			case 0:
				gActiveTimer = 100;
				gMTouch.GetCurrentDown();
				gMTouch.SetProcessed();
				gMTouch.SetLimit(0, 0, gFullScreenWidth, gFullScreenHeight);
				GameUpdate();
				gMTouch.ClearProcessed();
				break;
			case 1:
				gInterfaceScreenX = 0;
				ShopUpdate();
				break;
			case 2:
				gInterfaceScreenX = 0;
				ShipScreenUpdate();
				break;
			case 3:
				PlanetUpdate();
				break;
			case 4:
				gInterfaceScreenX = 0;				
				TitleScreenUpdate();
				break;
			case 5:
				gInterfaceScreenX = 0;
				SaveSlotScreenUpdate();
				break;
			case 6:
				gInterfaceScreenX = 0;				
				RaceSelectScreenUpdate();
				break;
			case 7:
				gInterfaceScreenX = 0;				
				RaceInfoScreenUpdate();
				break;
			case 8:
				gInterfaceScreenX = 0;
				IntroScreenUpdate();
				break;
			case 100:
				PuzzleMasterUpdate();
				break;
			case 101:
				gInterfaceScreenX = 0;
				gDestInterfaceScreenX = 0;
				gInterfaceScreenY[0] = 0;
				gDestInterfaceScreenY[0] = 0;				
				DifficultyUpdate();
				break;
			case 102:
				gInterfaceScreenX = 0;
				gDestInterfaceScreenX = 0;
				gInterfaceScreenY[0] = 0;
				gDestInterfaceScreenY[0] = 0;				
				EasyWinUpdate();
				break;
			}
		}
		
		// Frame pacing: the frame lasts 1000/30 = 33 ms in integer math. Elapsed time runs from
		// the end of the previous sleep to now and is clamped to 0..33, then the thread sleeps for
		// the rest. Work of 20 ms leads to a 13 ms sleep, and 50 ms leads to no sleep. A clock
		// that went backwards gives a full 33 ms sleep.
		long CurrentTime = System.currentTimeMillis();
		long ElapsedTime = CurrentTime - m_LastTime;
		long SleepTime = 1000 / 30;	

		if (ElapsedTime > SleepTime)
			ElapsedTime = SleepTime;
		if (ElapsedTime < 0)
			ElapsedTime = 0;

		try {
			sleep(SleepTime - ElapsedTime);
		} catch (InterruptedException e) {
			// An interrupt is printed and otherwise ignored. The timestamp below is still taken
			// and the loop keeps running until m_ThreadStopped is set.
			e.printStackTrace();
		}			

		// The timestamp is taken after the sleep so that the next frame's elapsed time measures
		// only that frame's work.
		m_LastTime = System.currentTimeMillis();
	}
	
	/**
	 * The stop flag is checked once per Update, so stopping can wait up to one full update plus
	 * its sleep. m_ThreadExited is set only after the loop has left.
	 */
	@Override
	public void run() {
		//custom activity loop
		while (m_ThreadStopped == 0) {
			Update();
		}	
		
		//flag that the active thread has exited
		m_ThreadExited = 1;
	}

}
