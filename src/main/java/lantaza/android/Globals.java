/*
 * Holds every shared object and setting as statics, so the order of setup matters. Init builds the
 * objects once per process, LoadDataFiles fills the lookup tables, and Reset rewinds progress
 * using the puzzle arrays that Init made. RenderButton and DrawPuzzleBorder draw in viewport 3
 * with y up and (x, y) at the top-left corner. They turn gMTouch queries into press results
 * through Button.Pressed. SetRenderScreen also posts to the UI thread to show or hide the ad
 * banner.
 */
package lantaza.android;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.Menu;

import java.util.Random;

/**
 * The program's shared state: every screen, the game-loop thread, the renderer and the activity
 * reach each other through these statics. Init creates the objects, LoadDataFiles the tables,
 * and Reset puts the progress back to its start.
 */
class Globals
{
	// screen sizes, set by OpenGLRenderer.onSurfaceChanged
	static int AD_OFFSET = 50;
	static int gRealFullScreenWidth, gRealFullScreenHeight;
	static int gFullScreenWidth, gFullScreenHeight;
	static int gHalfFullScreenWidth, gHalfFullScreenHeight;
	static int gScreenWidth, gScreenHeight;
	static int gHalfScreenWidth, gHalfScreenHeight;
	static int gClipScreenWidth, gClipScreenHeight;
	static int gInterfaceSize;
	static int gMiniMapSize;
	static int gMiniMapX, gMiniMapY;
	static int gPlayerInfoX, gPlayerInfoY, gPlayerInfoW, gPlayerInfoH;
	static float gScale;

	// loop and renderer flags; one thread spins on them while another writes them
	static volatile int gPaused;
	static volatile int gRendererReady;
	static volatile int gActiveTimer;
	static int gMenuPaused;
	static int gProfile;
	static int gFrameNumber;
	static long gElapsedTime;
	static int gLoaded;
	static int gLoadFiles;
	static volatile int gLoadFlag;
	static int gLoadAlienTexture, gLoadBackgroundTexture, gCurrentAlienTexture, gCurrentBackgroundTexture, gLoadFrameNumber;
	static int gZMapFlag;
	static int gTiltControl;

	static LantaZa gActivity;
	static Menu gMenu;
	static Resources gResources;
	static Bitmap gBackgroundBitmap;
	static Bitmap gRGBA4444;

	// shared objects
	static Random gRandom;
	static Random gRandomSynced;
	static Random gUniverseRandom;
	static Graphics gGraphics;
	static Textures gTextures;
	static MTouch gMTouch;
	static Confirm gConfirm;
	static Sound gSound;
	static SoundManager gSoundManager;
	static Maze gMaze;

	// puzzle program: one puzzle of each type per difficulty
	static PowerPuzzle[] gPowerPuzzle;
	static ConnectionPuzzle[] gConnectionPuzzle;
	static IslandPuzzle[] gIslandPuzzle;
	static LightUpPuzzle[] gLightUpPuzzle;
	/**
	 * The index is the difficulty 0..2, the same index as the puzzle arrays below.
	 */
	static int[] gPuzzleType = new int[3];
	static int[] gPuzzleFirstLoad = new int[3];
	static int[][] gPuzzleLevels = new int[3][4];
	static int[][] gPuzzleComplete = new int[3][4];
	/**
	 * Starts away from screen 0, so the ad banner shows until the game screen is set.
	 */
	static int gRenderScreen = 101;
	static int gPuzzleDifficulty;
	static int gStoryScreen;
	static int gPuzzleGenerateTimer;
	static int gBGTile;

	// scrolling
	static float gInterfaceScreenX, gDestInterfaceScreenX;
	static float[] gInterfaceScreenY = new float[4];
	static float[] gDestInterfaceScreenY = new float[4];
	static int gScrollXLimit;
	static int[] gScrollYLimit = new int[4];
	static int gCurrentInterfaceScreen;

	// tables
	static float[] gAngleSlopeTableX, gAngleSlopeTableY;
	static int[][] gSlopeAngleTable;

	// the engine's space screens
	static Background gBackground;
	static Units gUnits;
	static Player gPlayer;
	static Effects gEffects;
	static Shots gShots;
	static GameItems gGameItems;
	static Missions gMissions;
	static Universe gUniverse;
	static Items gItems;
	static Planet gHomePlanet;
	static PlanetInterface gPlanetInterface;
	static ShopInterface gShopInterface;
	static Reward gReward;
	static SaveSlots gSaveSlots;
	static ItemCost gItemCost;
	static UpgradeCosts gUpgradeCosts;
	static UnitTable[] gUnitTable;
	static WeaponSystem[][] gWeaponSystems;
	static Loot[][] gLootTable;
	static NPCChat[][] gNPCChat;
	static ItemInfos gItemInfos;
	static ItemGeneration[][][] gItemGeneration;
	static int[][] gItemGenMax;
	static PlayerTable gPlayerTable;
	static ResearchInfo[] gResearchInfo;
	static String[][] gPlanetNames;
	static int[] gPlanetNamesCount = new int[5];
	static int[][] gGenericSpaceColor;
	static int gGenericSpaceCount;
	static Point[] gPlanetCompleted;
	static int gPlanetCompletedCount, gPlanetCompletedIndex;
	static char[] gTextBuffer = new char[1024];
	static int[] gButtonState = new int[4];
	static int[] gIconX = new int[4];
	static int[] gIconY = new int[4];
	static float[] gCloudColor = new float[3];
	static float[] gDestCloudColor = new float[3];
	static int gSaveSlot, gRaceSelected;

	/**
	 * Runs on every onCreate. Objects that carry progress are made once per process, so a second
	 * activity shows the puzzles that the first one left.
	 */
	static void Init()
	{
		// gGraphics is null only on the first run in a process; a test sets it to null to force a
		// full rebuild.
		if( gGraphics == null )
		{
			gRandom = new Random();
			// Seeded with 1, so it gives the same sequence on every process start, unlike the two
			// unseeded generators.
			gRandomSynced = new Random(1);
			gUniverseRandom = new Random();
			// Font's static metrics are ready before Graphics reads them.
			gGraphics = new Graphics();
			gTextures = new Textures();
			gMTouch = new MTouch();
			gConfirm = new Confirm();
			gSound = new Sound();
			gSoundManager = new SoundManager();
			gMaze = new Maze();

			gPowerPuzzle = new PowerPuzzle[3];
			gConnectionPuzzle = new ConnectionPuzzle[3];
			gIslandPuzzle = new IslandPuzzle[3];
			gLightUpPuzzle = new LightUpPuzzle[3];
			// m_Index is the difficulty, which sizes the grid; Reset, which follows on the first
			// start, generates level 0 for it.
			for( int i = 0; i < 3; i++ )
			{
				gPowerPuzzle[i] = new PowerPuzzle();
				gPowerPuzzle[i].m_Index = i;
				gConnectionPuzzle[i] = new ConnectionPuzzle();
				gConnectionPuzzle[i].m_Index = i;
				gIslandPuzzle[i] = new IslandPuzzle();
				gIslandPuzzle[i].m_Index = i;
				gLightUpPuzzle[i] = new LightUpPuzzle();
				gLightUpPuzzle[i].m_Index = i;
			}

			gPlanetCompleted = new Point[1000];
			for( int i = 0; i < 1000; i++ )
				gPlanetCompleted[i] = new Point();
			// gPlayer is not made here, which is why Reset checks it for null.
			gBackground = new Background();
			gUnits = new Units();
			gEffects = new Effects();
			gShots = new Shots();
			gGameItems = new GameItems();
			gMissions = new Missions();
			gUniverse = new Universe();
			gItems = new Items();
			gHomePlanet = new Planet();
			gPlanetInterface = new PlanetInterface();
			gShopInterface = new ShopInterface();
			gReward = new Reward();
			gSaveSlots = new SaveSlots();
			gItemCost = new ItemCost();
			gUpgradeCosts = new UpgradeCosts();
		}
	}

	/**
	 * Builds the tables the code reads: the angle tables from Point's own math, and the engine's
	 * table arrays, whose contents the code never gives.
	 */
	static void LoadDataFiles()
	{
		Point p = new Point();
		// 361 entries, so index 360 is valid; a % 360 maps it to angle 0.
		gAngleSlopeTableX = new float[361];
		gAngleSlopeTableY = new float[361];
		for( int a = 0; a < 361; a++ )
		{
			p.ConvertAngle(a % 360);
			gAngleSlopeTableX[a] = p.x;
			gAngleSlopeTableY[a] = p.y;
		}
		// Covers offsets -180..180 on each axis. Entry [x][y] holds the angle of the vector
		// (x-180, y-180), truncated to int, so [190][180] is the angle of (10, 0).
		gSlopeAngleTable = new int[361][361];
		for( int x = 0; x < 361; x++ )
			for( int y = 0; y < 361; y++ )
			{
				p.Set(x - 180, y - 180);
				gSlopeAngleTable[x][y] = (int) p.GetAngleFloat();
			}

		// These arrays are only sized: their elements stay null, gPlanetNames gets five empty
		// rows, and gGenericSpaceColor gets one row of three zeros.
		gUnitTable = new UnitTable[64];
		gWeaponSystems = new WeaponSystem[64][16];
		gLootTable = new Loot[64][24];
		gNPCChat = new NPCChat[64][64];
		gItemInfos = new ItemInfos();
		gItemGeneration = new ItemGeneration[8][16][];
		gItemGenMax = new int[8][16];
		gPlayerTable = new PlayerTable();
		gResearchInfo = new ResearchInfo[60];
		gPlanetNames = new String[5][0];
		gGenericSpaceColor = new int[1][3];
	}

	/**
	 * Puts the puzzle progress and the engine's player back to their start. The screen and the
	 * background tile stay as they are. Each puzzle is made afresh at level 0, so the save that
	 * follows a Reset brings back level-0 puzzles, not the ones played before.
	 */
	static void Reset()
	{
		for( int i = 0; i < 3; i++ )
		{
			// Needs Init first; the puzzle arrays are null before it runs.
			gPuzzleType[i] = 0;
			gPuzzleFirstLoad[i] = 0;
			gPowerPuzzle[i].GeneratePuzzle(0);
			gConnectionPuzzle[i].GeneratePuzzle(0);
			gIslandPuzzle[i].GeneratePuzzle(0);
			gLightUpPuzzle[i].GeneratePuzzle(0);
			for( int j = 0; j < 4; j++ )
			{
				gPuzzleLevels[i][j] = 0;
				gPuzzleComplete[i][j] = 0;
			}
		}
		gPuzzleGenerateTimer = 0;

		if( gPlayer != null )
		{
			gPlayer.Reset();
			// These three are zeroed explicitly after the player's own Reset.
			gPlayer.m_Exp = 0;
			gPlayer.m_Credits = 0;
			gPlayer.m_Influence = 0;
		}
	}

	/**
	 * The ad banner shows on every screen but the game screen 0.
	 */
	static void SetRenderScreen(int Screen)
	{
		// Written before the post, and the runnable reads it when it runs. If the screen changes
		// again before then, the latest value decides.
		gRenderScreen = Screen;
		if( gActivity != null )
		{
			gActivity.runOnUiThread(new Runnable() {
				public void run() {
					if( gRenderScreen == 0 )
						gActivity.HideAd();
					else
						gActivity.ShowAd();
				}
			});
		}
	}

	/**
	 * A text button with (x, y) its top-left corner, y up. Returns 1 on the frame a tap is
	 * released on it, and plays the button sound then.
	 */
	static int RenderButton(String Label, int x, int y, int w, int h)
	{
		// The label's y is y - h/2 + 8 because a line's glyphs span 16 pixels below the given y,
		// which centres one line in the button.
		SaveSlots.DisplayInfoBox(x, y, w, h, gMTouch.FindCurrentDown(x, y - h, w - 1, h - 1));
		Font.Append(Label);
		Font.DisplayText(1, x + w / 2, y - h / 2 + 8, 0xffffffff, 0);
		return Pressed(x, y, w, h);
	}

	/**
	 * An image button from texture 11, drawn darker while held.
	 */
	static int RenderButton(String Label, int x, int y, int w, int h, int tx, int ty, int tw, int th)
	{
		int Color = 0xffffffff;
		// A held button is tinted to 0xffaaaaaa, about two thirds brightness.
		if( gMTouch.FindCurrentDown(x, y - h, w - 1, h - 1) == 1 )
			Color = 0xffaaaaaa;
		gGraphics.DrawSpriteBuffered(0, 3, 11, 1, 0, x, y - h, w, h, tx, ty, tw, th, Color);
		return Pressed(x, y, w, h);
	}

	/**
	 * For (10, 500) with w 100 and h 40, the rect starts at (10, 460) with extents 99 and 39,
	 * covering x 10..109 and y 460..499.
	 */
	static int Pressed(int x, int y, int w, int h)
	{
		// The rect covers the w x h pixels drawn; FindCurrentReleased's edges are inclusive.
		return Button.Pressed(gMTouch.FindCurrentReleased(x, y - h, w - 1, h - 1));
	}

	/**
	 * A 4-pixel frame around the grid whose top-left corner is (x, y), y up.
	 */
	static void DrawPuzzleBorder(int x, int y, int w, int h)
	{
		int Color = 0xff665544;
		// The top and bottom strips extend 4 pixels past each side, so they fill the corners; the
		// top strip spans y..y+4, above the grid.
		gGraphics.DrawSpriteBuffered(0, 3, -1, 0, 0, x - 4, y, w + 8, 4, 0, 0, 1.0f, 1.0f, Color);
		gGraphics.DrawSpriteBuffered(0, 3, -1, 0, 0, x - 4, y - h - 4, w + 8, 4, 0, 0, 1.0f, 1.0f, Color);
		gGraphics.DrawSpriteBuffered(0, 3, -1, 0, 0, x - 4, y - h, 4, h, 0, 0, 1.0f, 1.0f, Color);
		gGraphics.DrawSpriteBuffered(0, 3, -1, 0, 0, x + w, y - h, 4, h, 0, 0, 1.0f, 1.0f, Color);
	}

	/**
	 * The level of the space at (x, y): one more for every 5000 units from the origin.
	 */
	static int GetLevel(float x, float y)
	{
		// Truncation means distances 0 up to 5000 give level 0.
		return (int) (Point.Magnitude(x, y) / 5000.0f);
	}

	/**
	 * The home area's units, tagged with mission id 101, are not given by the code: nothing is
	 * spawned.
	 */
	static void GenerateHome()
	{
	}
}
