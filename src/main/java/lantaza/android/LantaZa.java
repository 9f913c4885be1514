/*
 * Runs the game's Android activity: it stacks the GL view (PView with OpenGLRenderer) under an ad
 * banner in a FrameLayout, builds the options menu from shared state in Globals, and stores
 * progress in app-private files. onCreate loads data files, resets Globals and reads the save
 * before registering sounds. onPause stops the worker thread, waits for it to exit and writes the
 * save; onResume replaces the ad view and restarts the thread. The menu, mute flag, puzzle type
 * per difficulty and background tile live in Globals, so menu handlers and save/load act on that
 * shared state. SaveGame and LoadSavedGame must agree exactly on the order of the ints they write
 * and read.
 */
package lantaza.android;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LantaZa extends Activity
{	
	/**
	 * Menu handed to onCreateOptionsMenu, kept so the item handlers and SetMenu can rebuild its
	 * entries later; null until the framework first builds the menu.
	 */
	Menu m_Menu;
	
	private SensorManager m_SensorManager;
	private PView m_AView;
	PowerManager PowerM;
	/**
	 * Worker thread started in onCreate, stopped and set to null in onPause, and recreated in
	 * onResume when null.
	 */
	AThread m_Thread;	
	
	AdView m_AdView;
	/**
	 * Set to 1 by ShowAd and to 0 by HideAd.
	 */
	int m_AdVisible;	
	FrameLayout m_FrameLayout;
	
	/**
	 * Clears and refills the menu on each call: screen 101 gets only Reset Save and the mute
	 * toggle, and every other screen goes through SetMenu with the current difficulty. The menu is
	 * also published to Globals.gMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) 
	{
		super.onCreateOptionsMenu( menu );	

		m_Menu = menu;	
		
		Globals.gMenu = m_Menu;	

		m_Menu.clear();		
		
		if( Globals.gRenderScreen == 101  )				
		{
			m_Menu.add(0, 6, 0, "Reset Save" );
			// The label comes from m_Mute: 1 gives Mute:Off and any other value gives Mute:On, the
			// same mapping every rebuild and the toggle in case 7 use.
			if( Globals.gSoundManager.m_Mute == 1 )
			{				
				m_Menu.add(0, 7, 0, "Mute:Off" );
			}
			else
			{
				m_Menu.add(0, 7, 0, "Mute:On" );
			}
		}
		else
		{
			SetMenu(Globals.gPuzzleDifficulty);		
		}
		
		return true;
	}
	
	/**
	 * Item ids: 1 goes to screen 101, 2 to 5 pick puzzle types 0 to 3 for the current difficulty,
	 * 6 resets the save, 7 toggles mute and 8 cycles the background. Every id returns false.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{			
		// Any menu selection sets gActiveTimer to 200; onResume sets it to 100.
		Globals.gActiveTimer = 200;
		
		switch ( item.getItemId() )
		{
			case 1:
				// Besides switching to screen 101, the menu is rebuilt here with the same two
				// entries onCreateOptionsMenu shows for that screen.
				Globals.gRenderScreen = 101;
				
				if( m_Menu != null )
				{
					m_Menu.clear();			
					m_Menu.add(0, 6, 0, "Reset Save" );
					if( Globals.gSoundManager.m_Mute == 1 )
					{
						m_Menu.add(0, 7, 0, "Mute:Off" );
					}
					else
					{
						m_Menu.add(0, 7, 0, "Mute:On" );
					}
				}
				break;
			case 2:
				// Picking a type resets the interface X position, and the Y position at index 0,
				// together with their destinations, then rebuilds the menu without the entry for
				// the type just chosen.
				Globals.gPuzzleType[Globals.gPuzzleDifficulty] = 0;
				
				Globals.gInterfaceScreenX = 0.0f;
				Globals.gDestInterfaceScreenX = 0.0f;
				Globals.gInterfaceScreenY[0] = 0.0f;
				Globals.gDestInterfaceScreenY[0] = 0.0f;
				
				if( m_Menu != null )
				{
					m_Menu.clear();		
	
					m_Menu.add(0, 1, 0, "Main Menu" );
					// Each puzzle entry appears only when it is not the current type. For example,
					// after Summer Grove (id 3) sets type 1, the menu lists Spring Bloom, Fall
					// Balance and Winter Thaw, but not Summer Grove.
					if( Globals.gPuzzleType[Globals.gPuzzleDifficulty] != 0 )
					m_Menu.add(0, 2, 0, "Spring Bloom" );	
						
					if( Globals.gPuzzleType[Globals.gPuzzleDifficulty] != 1 )
					m_Menu.add(0, 3, 0, "Summer Grove" );					
					
					if( Globals.gPuzzleType[Globals.gPuzzleDifficulty] != 2 )
					m_Menu.add(0, 4, 0, "Fall Balance" );
					
					if( Globals.gPuzzleType[Globals.gPuzzleDifficulty] != 3 )
					m_Menu.add(0, 5, 0, "Winter Thaw" );
					
					m_Menu.add(0, 8, 0, "Change Background" );
					
					if( Globals.gSoundManager.m_Mute == 1 )
					{				
						m_Menu.add(0, 7, 0, "Mute:Off" );
					}
					else
					{
						m_Menu.add(0, 7, 0, "Mute:On" );
					}				
				}
				break;
			case 3:
				Globals.gPuzzleType[Globals.gPuzzleDifficulty] = 1;
				
				Globals.gInterfaceScreenX = 0.0f;
				Globals.gDestInterfaceScreenX = 0.0f;
				Globals.gInterfaceScreenY[0] = 0.0f;
				Globals.gDestInterfaceScreenY[0] = 0.0f;
				
				if( m_Menu != null )
				{
					m_Menu.clear();		
	
					m_Menu.add(0, 1, 0, "Main Menu" );	
					if( Globals.gPuzzleType[Globals.gPuzzleDifficulty] != 0 )
					m_Menu.add(0, 2, 0, "Spring Bloom" );	
						
					if( Globals.gPuzzleType[Globals.gPuzzleDifficulty] != 1 )
					m_Menu.add(0, 3, 0, "Summer Grove" );					
					
					if( Globals.gPuzzleType[Globals.gPuzzleDifficulty] != 2 )
					m_Menu.add(0, 4, 0, "Fall Balance" );
					
					if( Globals.gPuzzleType[Globals.gPuzzleDifficulty] != 3 )
					m_Menu.add(0, 5, 0, "Winter Thaw" );
					
					m_Menu.add(0, 8, 0, "Change Background" );
					
					if( Globals.gSoundManager.m_Mute == 1 )
					{				
						m_Menu.add(0, 7, 0, "Mute:Off" );
					}
					else
					{
						m_Menu.add(0, 7, 0, "Mute:On" );
					}				
				}
				break;		
			case 4:
				Globals.gPuzzleType[Globals.gPuzzleDifficulty] = 2;
				
				Globals.gInterfaceScreenX = 0.0f;
				Globals.gDestInterfaceScreenX = 0.0f;
				Globals.gInterfaceScreenY[0] = 0.0f;
				Globals.gDestInterfaceScreenY[0] = 0.0f;
				
				if( m_Menu != null )
				{
					m_Menu.clear();		
	
					m_Menu.add(0, 1, 0, "Main Menu" );	
					if( Globals.gPuzzleType[Globals.gPuzzleDifficulty] != 0 )
					m_Menu.add(0, 2, 0, "Spring Bloom" );	
						
					if( Globals.gPuzzleType[Globals.gPuzzleDifficulty] != 1 )
					m_Menu.add(0, 3, 0, "Summer Grove" );					
					
					if( Globals.gPuzzleType[Globals.gPuzzleDifficulty] != 2 )
					m_Menu.add(0, 4, 0, "Fall Balance" );
					
					if( Globals.gPuzzleType[Globals.gPuzzleDifficulty] != 3 )
					m_Menu.add(0, 5, 0, "Winter Thaw" );
					
					m_Menu.add(0, 8, 0, "Change Background" );
					
					if( Globals.gSoundManager.m_Mute == 1 )
					{				
						m_Menu.add(0, 7, 0, "Mute:Off" );
					}
					else
					{
						m_Menu.add(0, 7, 0, "Mute:On" );
					}				
				}
				break;
			case 5:
				Globals.gPuzzleType[Globals.gPuzzleDifficulty] = 3;
				
				Globals.gInterfaceScreenX = 0.0f;
				Globals.gDestInterfaceScreenX = 0.0f;
				Globals.gInterfaceScreenY[0] = 0.0f;
				Globals.gDestInterfaceScreenY[0] = 0.0f;
				
				if( m_Menu != null )
				{
					m_Menu.clear();		
	
					m_Menu.add(0, 1, 0, "Main Menu" );	
					if( Globals.gPuzzleType[Globals.gPuzzleDifficulty] != 0 )
					m_Menu.add(0, 2, 0, "Spring Bloom" );	
						
					if( Globals.gPuzzleType[Globals.gPuzzleDifficulty] != 1 )
					m_Menu.add(0, 3, 0, "Summer Grove" );					
					
					if( Globals.gPuzzleType[Globals.gPuzzleDifficulty] != 2 )
					m_Menu.add(0, 4, 0, "Fall Balance" );
					
					if( Globals.gPuzzleType[Globals.gPuzzleDifficulty] != 3 )
					m_Menu.add(0, 5, 0, "Winter Thaw" );
					
					m_Menu.add(0, 8, 0, "Change Background" );
					
					if( Globals.gSoundManager.m_Mute == 1 )
					{				
						m_Menu.add(0, 7, 0, "Mute:Off" );
					}
					else
					{
						m_Menu.add(0, 7, 0, "Mute:On" );
					}				
				}
				break;						
			case 6:
				String SaveName = String.format( "%s.sav", "puzzlemaster" );
				File f = new File( SaveName );
				f.delete();
				// Reset puts Globals back to defaults, and SaveGame then overwrites
				// spiralgardens.sav and the preference file with those defaults, so the reset
				// carries into the next launch.
				Globals.Reset();
				SaveGame();
				break;
			case 7:
				// (m_Mute+1)%2 flips 0 to 1 and 1 to 0. Item 7 is then removed and added again
				// with the label for the new value.
				Globals.gSoundManager.m_Mute = (Globals.gSoundManager.m_Mute+1)%2;
				m_Menu.removeItem( 7 );


				switch( Globals.gSoundManager.m_Mute )
				{
					case 1:
						m_Menu.add( 0, 7, 0, "Mute:Off" );
						break;
					default:
						m_Menu.add( 0, 7, 0, "Mute:On" );
						break;
				}
				break;	
			case 8:
				// Cycles the background tile through 0, 1, 2, 3 and back to 0, since (3+1)%4 = 0.
				// The new value reaches disk only when SaveGame runs SavePref.
				Globals.gBGTile = (Globals.gBGTile+1)%4;
				break;
		}		
		
		return false;
	}	
	

	/**
	 * Globals.gLoaded is set here and never cleared in this class, so a recreated activity in the
	 * same process skips data loading, save reading and sound registration. Inside that block,
	 * Reset runs before LoadSavedGame so that saved values overwrite the defaults.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Clears references left by any earlier activity instance before the new view and this
		// activity are stored.
		Globals.gMenu = null;
		Globals.gActivity = null;

		m_AView = new PView( this );
		Globals.gActivity = this;

		// The fullscreen flag and the no-title feature are set before setContentView at the end of
		// this method, which Android requires for requestWindowFeature.
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN );		
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		
		// The hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
				
		// Asks for an RGB565 surface with no alpha, depth or stencil bits.
		m_AView.setEGLConfigChooser( 5, 6, 5, 0, 0, 0 );
		m_AView.requestFocus();		
		m_AView.setRenderer( new OpenGLRenderer() );
		
		PowerM = (PowerManager) getSystemService(Context.POWER_SERVICE);
		m_Thread = new AThread(null, null, null);
		m_Thread.start();
		
		Globals.Init();
		

		//Load Resources
		if( Globals.gLoaded == 0 )
		{
			Globals.gLoaded = 1;
			Globals.LoadDataFiles();		
			Globals.Reset();
			
			LoadSavedGame();	

			Globals.gSoundManager.initSounds(this);
			Globals.gSoundManager.addSound(1, R.raw.interface01);
			Globals.gSoundManager.addSound(2, R.raw.interface02);
			Globals.gSoundManager.addSound(3, R.raw.interface03);
			Globals.gSoundManager.addSound(4, R.raw.interface04);			
			Globals.gSoundManager.addSound(5, R.raw.winning);
			Globals.gSoundManager.addSound(6, R.raw.button);
		}	
		
		// The banner starts hidden via HideAd below; onResume replaces it and shows it.
		m_AdView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");		
				
		m_FrameLayout = new FrameLayout(this);						
		// The GL view is added first and the ad second, so the FrameLayout draws the banner over
		// the game.
		m_FrameLayout.addView(m_AView);			
		m_FrameLayout.addView(m_AdView);
		
		setContentView(m_FrameLayout);					
				
		HideAd();
				
		System.gc();
	}	
	
	public void ResetAd()
	{		
	}
	
	public void HideAd()
	{
		m_AdView.setVisibility(View.INVISIBLE);
		m_AdVisible = 0;		
	}
	
	/**
	 * Each call makes the banner visible and issues a new AdRequest; onResume calls this every
	 * time the activity returns.
	 */
	public void ShowAd()
	{		
		m_AdView.setVisibility(View.VISIBLE);		
		m_AdView.loadAd(new AdRequest());			
		
		m_AdVisible = 1;
	}
	
	/**
	 * Rendering is switched to on-demand. Then m_ThreadStopped is set, and the loop returns only
	 * once the worker sets m_ThreadExited to nonzero, so the worker has finished before SaveGame
	 * reads Globals. The reference is dropped so onResume creates a new thread.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();		
		m_AView.onPause();		
		Globals.gPaused = 1;
		
		m_AView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		
		Globals.gLoadFlag = 0;
		m_Thread.m_ThreadStopped = 1;
		while( m_Thread.m_ThreadExited == 0 );	
		m_Thread = null;		

		SaveGame();		
		
		HideAd();
		
		System.gc();
	}

	@Override
	protected void onResume() 
	{
		// A new AdView replaces the old one, which is destroyed, on every resume, and ShowAd at
		// the end loads a request into it.
		m_FrameLayout.removeView(m_AdView);
		m_AdView.destroy();
				
		m_AdView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");			
		
		m_FrameLayout.addView(m_AdView);
		
		super.onResume();
		m_AView.onResume();
		
		Globals.gPaused = 0;
		Globals.gRendererReady = 0;
				
		m_AView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		
		// m_Thread is null only after onPause. On the first resume after onCreate, the thread
		// started there is kept.
		if( m_Thread == null )
		{
			m_Thread = new AThread(null, null, null);
			m_Thread.start();
		}		
		
		Globals.gActiveTimer = 100;
		ShowAd();
	}
	
	/**
	 * Difficulties 0 and 1 get no puzzle entries, only Main Menu, background and mute. Difficulty
	 * 2 also lists every puzzle type except the current one, as the handlers for ids 2 to 5 do.
	 * Any other value, or a null m_Menu, leaves the menu unchanged.
	 */
	void SetMenu( int Difficulty )
	{
		if( m_Menu != null )
		{
			switch( Difficulty )
			{
				case 0:
				case 1:
					m_Menu.clear();
					m_Menu.add(0, 1, 0, "Main Menu" );	
					m_Menu.add(0, 8, 0, "Change Background" );
					
					if( Globals.gSoundManager.m_Mute == 1 )
					{				
						m_Menu.add(0, 7, 0, "Mute:Off" );
					}
					else
					{
						m_Menu.add(0, 7, 0, "Mute:On" );
					}
					break;
				case 2:
					m_Menu.clear();		
	
					m_Menu.add(0, 1, 0, "Main Menu" );	
					if( Globals.gPuzzleType[Globals.gPuzzleDifficulty] != 0 )
					m_Menu.add(0, 2, 0, "Spring Bloom" );	
						
					if( Globals.gPuzzleType[Globals.gPuzzleDifficulty] != 1 )
					m_Menu.add(0, 3, 0, "Summer Grove" );					
					
					if( Globals.gPuzzleType[Globals.gPuzzleDifficulty] != 2 )
					m_Menu.add(0, 4, 0, "Fall Balance" );
				
					if( Globals.gPuzzleType[Globals.gPuzzleDifficulty] != 3 )
					m_Menu.add(0, 5, 0, "Winter Thaw" );
					
					m_Menu.add(0, 8, 0, "Change Background" );
					
					if( Globals.gSoundManager.m_Mute == 1 )
					{				
						m_Menu.add(0, 7, 0, "Mute:Off" );
					}
					else
					{
						m_Menu.add(0, 7, 0, "Mute:On" );
					}
					break;
			}
		}	
	}	
	
    /**
     * Unlike onPause, this only sets the stop flag on the worker and does not wait for it to exit.
     */
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        Globals.gResources = null;

        if( m_Thread != null )
        {
        	m_Thread.m_ThreadStopped = 1;
        }
        HideAd();
    }
    
    @Override
    protected void onStop() 
    {
        super.onStop();  
    }     
    
	@Override
	protected void onSaveInstanceState( Bundle outState ) 
	{
		super.onSaveInstanceState( outState );
	}	
	
	/**
	 * Writes six slots of six ints each, in the order Active, Race, Ship, Level, Influence,
	 * HardCore. With DataOutputStream's 4-byte ints that is 6 * 6 * 4 = 144 bytes. LoadSlots reads
	 * the same order, so the two loops must change together.
	 */
	void SaveSlots()
	{
        try 
        {
			FileOutputStream fos = openFileOutput( "slots.sav", Context.MODE_PRIVATE );
			DataOutputStream dos = new DataOutputStream(fos);	

			for( int i = 0; i < 6; i++ )
			{
				dos.writeInt( Globals.gSaveSlots.m_SaveSlots[i].m_Active );
				dos.writeInt( Globals.gSaveSlots.m_SaveSlots[i].m_Race );
				dos.writeInt( Globals.gSaveSlots.m_SaveSlots[i].m_Ship );
				dos.writeInt( Globals.gSaveSlots.m_SaveSlots[i].m_Level );
				dos.writeInt( Globals.gSaveSlots.m_SaveSlots[i].m_Influence );
				dos.writeInt( Globals.gSaveSlots.m_SaveSlots[i].m_HardCore );
			}
			
			dos.flush();
			
			dos.close();
			fos.flush();
			fos.close();

		} 
        catch (FileNotFoundException e) 
        {
			e.printStackTrace();
		} 
        catch (IOException e) 
        {
			e.printStackTrace();
		}
	}
	
	/**
	 * Errors are only printed. A missing file leaves every slot unchanged, and a file that ends
	 * early leaves the earlier slots updated and the later ones untouched.
	 */
	void LoadSlots()
	{
        try 
        {
			FileInputStream fis = openFileInput( "slots.sav");
			DataInputStream dis = new DataInputStream( fis );
			
			for( int i = 0; i < 6; i++ )
			{
				Globals.gSaveSlots.m_SaveSlots[i].m_Active = dis.readInt();
				Globals.gSaveSlots.m_SaveSlots[i].m_Race = dis.readInt();
				Globals.gSaveSlots.m_SaveSlots[i].m_Ship = dis.readInt();
				Globals.gSaveSlots.m_SaveSlots[i].m_Level = dis.readInt();		
				Globals.gSaveSlots.m_SaveSlots[i].m_Influence = dis.readInt();
				Globals.gSaveSlots.m_SaveSlots[i].m_HardCore = dis.readInt();
			}
			
			dis.close();
			fis.close();

		} 
        catch (FileNotFoundException e) 
        {
			e.printStackTrace();
		} 
        catch (IOException e) 
        {
			e.printStackTrace();
		}
	}
	
	/**
	 * spiralgardenspref.sav holds two ints, the version 1 and then gBGTile, 8 bytes in all.
	 */
	void SavePref()
	{
		int Version = 1;
		
        try 
        {
        	String SaveName = String.format( "%s.sav", "spiralgardenspref" );
			FileOutputStream fos = openFileOutput( SaveName, Context.MODE_PRIVATE );
			DataOutputStream dos = new DataOutputStream(fos);

			dos.writeInt( Version );
			dos.writeInt( Globals.gBGTile );
			
			dos.flush();		
			dos.close();
			fos.flush();
			fos.close();

		} 
        catch (FileNotFoundException e) 
        {
			e.printStackTrace();
		} 
        catch (IOException e) 
        {
			e.printStackTrace();
		}
	}
	
	void LoadPref()
	{
        try 
        {
        	String SaveName = String.format( "%s.sav", "spiralgardenspref" );
			FileInputStream fis = openFileInput( SaveName );		
			DataInputStream dis = new DataInputStream( fis );
			
			// Any version other than 1 leads to SaveGame, which rewrites this file through
			// SavePref with the current gBGTile. A missing file is only logged, and the in-memory
			// value stays.
			int Version = dis.readInt();
			
			if( Version != 1 )
			{
				//Create New SaveGame
				dis.close();
				fis.close();
				File f = new File( SaveName );
				f.delete();
				SaveGame();
			}	
			else
			{
				Globals.gBGTile = dis.readInt();
				
				dis.close();
				fis.close();
			}				

		} 
        catch (FileNotFoundException e) 
        {
			e.printStackTrace();
		} 
        catch (IOException e) 
        {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the preference file first, then spiralgardens.sav: a version int, a progress header,
	 * and then three instances each of the power, connection, island and light-up puzzles in that
	 * order. Cells are written with x as the outer loop and y as the inner one. LoadSavedGame
	 * reads fields in this exact order, so any change here must be made there too.
	 */
	void SaveGame()
	{
		SavePref();
		int Version = 1;
		
        try 
        {
        	String SaveName = String.format( "%s.sav", "spiralgardens" );
			FileOutputStream fos = openFileOutput( SaveName, Context.MODE_PRIVATE );
			DataOutputStream dos = new DataOutputStream(fos);

			int i,j,x,y;
			
			
			dos.writeInt( Version );
			
			// Each of the 3 difficulties writes its puzzle type, then a level and a completion
			// flag for each of the 4 kinds: 3 * (1 + 4 * 2) = 27 ints.
			for( i = 0; i < 3; i++ )
			{
				dos.writeInt( Globals.gPuzzleType[i] );
				
				for( j = 0; j < 4; j++ )
				{
					dos.writeInt( Globals.gPuzzleLevels[i][j] );
					dos.writeInt( Globals.gPuzzleComplete[i][j] );
				}
			}
			
			for( i = 0; i < 3; i++ )
			{
				dos.writeInt( Globals.gPowerPuzzle[i].m_Seed );
				dos.writeInt( Globals.gPowerPuzzle[i].m_Level );
				
				
				// Power cells store three ints each (tile, angle, destination angle), so a grid of
				// 5 by 5 cells adds 75 ints after the seed and level.
				for ( x = 0; x < Globals.gPowerPuzzle[i].TILECOLUMN; x++ )
				{
					for( y = 0; y < Globals.gPowerPuzzle[i].TILEROW; y++ )
					{
						dos.writeInt( Globals.gPowerPuzzle[i].m_Grid[x][y].m_Tile );
						dos.writeInt( Globals.gPowerPuzzle[i].m_Grid[x][y].m_Angle );
						dos.writeInt( Globals.gPowerPuzzle[i].m_Grid[x][y].m_DestAngle );
					}
				}					
			}
			
			for( i = 0; i < 3; i++ )
			{
				dos.writeInt( Globals.gConnectionPuzzle[i].m_Seed );
				dos.writeInt( Globals.gConnectionPuzzle[i].m_Level );
				
				for ( x = 0; x < Globals.gConnectionPuzzle[i].TILECOLUMN; x++ )
				{
					for( y = 0; y < Globals.gConnectionPuzzle[i].TILEROW; y++ )
					{
						dos.writeInt( Globals.gConnectionPuzzle[i].m_Grid[x][y].m_Tile );				
					}
				}			
			}
			
			for( i = 0; i < 3; i++ )
			{
				dos.writeInt( Globals.gIslandPuzzle[i].m_Seed );
				dos.writeInt( Globals.gIslandPuzzle[i].m_Level );
		
				// Only the island puzzle stores its column and row counts, because the loader
				// reads them back and passes them to InitPuzzle before reading cells. The other
				// kinds' loaders use the sizes in place after GeneratePuzzle.
				dos.writeInt( Globals.gIslandPuzzle[i].TILECOLUMN );
				dos.writeInt( Globals.gIslandPuzzle[i].TILEROW );
				
				for ( x = 0; x < Globals.gIslandPuzzle[i].TILECOLUMN; x++ )
				{
					for( y = 0; y < Globals.gIslandPuzzle[i].TILEROW; y++ )
					{
						dos.writeInt( Globals.gIslandPuzzle[i].m_Grid[x][y].m_Tile );				
						// Each island cell stores its current tile, its solved-grid tile and its
						// connections, three ints in that order.
						dos.writeInt( Globals.gIslandPuzzle[i].m_SolvedGrid[x][y].m_Tile );				
						dos.writeInt( Globals.gIslandPuzzle[i].m_Grid[x][y].m_Connections );							
					}
				}		
			}
			
			for( i = 0; i < 3; i++ )
			{
				dos.writeInt( Globals.gLightUpPuzzle[i].m_Seed );
				dos.writeInt( Globals.gLightUpPuzzle[i].m_Level );
				
				for ( x = 0; x < Globals.gLightUpPuzzle[i].TILECOLUMN; x++ )
				{
					for( y = 0; y < Globals.gLightUpPuzzle[i].TILEROW; y++ )
					{
						dos.writeInt( Globals.gLightUpPuzzle[i].m_Grid[x][y].m_Tile );				
					}
				}			
			}
			
			dos.flush();
			
			dos.close();
			fos.flush();
			fos.close();
		} 
        catch (FileNotFoundException e) 
        {
			e.printStackTrace();
		} 
        catch (IOException e) 
        {
			e.printStackTrace();
		}
	}
		
	
	/**
	 * Reads the preference file first, then the game file written by SaveGame. When the game file
	 * is missing, the exception is only logged and Globals keeps whatever state the caller set up.
	 */
	void LoadSavedGame()
	{
		LoadPref();
		FileInputStream fis = null;
        try 
        {
        	String SaveName = String.format( "%s.sav", "spiralgardens" );
			fis = openFileInput( SaveName );		
			DataInputStream dis = new DataInputStream( fis );

			// Reset runs before reading. A file that stops early or fails mid-read is closed and
			// Reset again below, so the game starts from the defaults, not half-loaded grids.
			Globals.Reset();
			
			// Only version 1 is understood; any other value falls to the else branch, which
			// rewrites the save from the current defaults.
			if( dis.readInt() == 1 )
			{			
				int i,j,x,y;
				
				for( i = 0; i < 3; i++ )
				{
					Globals.gPuzzleType[i] = dis.readInt();
					
					for( j = 0; j < 4; j++ )
					{
						Globals.gPuzzleLevels[i][j] = dis.readInt();
						Globals.gPuzzleComplete[i][j] = dis.readInt();
					}
				}
				
				for( i = 0; i < 3; i++ )
				{
					// Each of the 3 difficulties gets gPuzzleFirstLoad = 1 once the header has
					// been read.
					Globals.gPuzzleFirstLoad[i] = 1;
				}			
				
				for( i = 0; i < 3; i++ )
				{
					// Each puzzle's seed is set before GeneratePuzzle runs from the saved level.
					// The second index of gPuzzleComplete names the kind: 0 power, 1 connection, 2
					// island, 3 light-up. A set flag solves the puzzle before the saved cells
					// overwrite its grid.
					Globals.gPowerPuzzle[i].m_Seed = dis.readInt();
					Globals.gPowerPuzzle[i].m_Level = dis.readInt();
					Globals.gPowerPuzzle[i].GeneratePuzzle( Globals.gPowerPuzzle[i].m_Level );
					
					if( Globals.gPuzzleComplete[i][0] == 1 )
					{
						Globals.gPowerPuzzle[i].SolveNow();
					}
					
					for ( x = 0; x < Globals.gPowerPuzzle[i].TILECOLUMN; x++ )
					{
						for( y = 0; y < Globals.gPowerPuzzle[i].TILEROW; y++ )
						{
							Globals.gPowerPuzzle[i].m_Grid[x][y].m_Tile = dis.readInt();
							Globals.gPowerPuzzle[i].m_Grid[x][y].m_Angle = dis.readInt();
							Globals.gPowerPuzzle[i].m_Grid[x][y].m_DestAngle = dis.readInt();
						}
					}	
					
					// Powered and solved state are recomputed from the restored tiles.
					Globals.gPowerPuzzle[i].CheckPowered();
					Globals.gPowerPuzzle[i].CheckSolved();
				}
				
				for( i = 0; i < 3; i++ )
				{
					Globals.gConnectionPuzzle[i].m_Seed = dis.readInt();
					Globals.gConnectionPuzzle[i].m_Level = dis.readInt();
					Globals.gConnectionPuzzle[i].GeneratePuzzle( Globals.gConnectionPuzzle[i].m_Level );
					
					if( Globals.gPuzzleComplete[i][1] == 1 )
					{
						Globals.gConnectionPuzzle[i].Solve();
					}
					
					for ( x = 0; x < Globals.gConnectionPuzzle[i].TILECOLUMN; x++ )
					{
						for( y = 0; y < Globals.gConnectionPuzzle[i].TILEROW; y++ )
						{
							Globals.gConnectionPuzzle[i].m_Grid[x][y].m_Tile = dis.readInt();				
						}
					}			
					Globals.gConnectionPuzzle[i].CalculateConnections();
					Globals.gConnectionPuzzle[i].CheckSolved();
				}
				
				for( i = 0; i < 3; i++ )
				{
					Globals.gIslandPuzzle[i].m_Seed = dis.readInt();
					Globals.gIslandPuzzle[i].m_Level = dis.readInt();
					
					// The saved dimensions replace the current ones before InitPuzzle, which takes
					// rows first and then columns, the reverse of the write order.
					Globals.gIslandPuzzle[i].TILECOLUMN = dis.readInt();
					Globals.gIslandPuzzle[i].TILEROW = dis.readInt();
					
					Globals.gIslandPuzzle[i].InitPuzzle(Globals.gIslandPuzzle[i].TILEROW, Globals.gIslandPuzzle[i].TILECOLUMN);
					
					if( Globals.gPuzzleComplete[i][2] == 1 )
					{
						Globals.gIslandPuzzle[i].Solve();
					}
					
					for ( x = 0; x < Globals.gIslandPuzzle[i].TILECOLUMN; x++ )
					{
						for( y = 0; y < Globals.gIslandPuzzle[i].TILEROW; y++ )
						{
							Globals.gIslandPuzzle[i].m_Grid[x][y].m_Tile = dis.readInt();				
							Globals.gIslandPuzzle[i].m_SolvedGrid[x][y].m_Tile = dis.readInt();				
							Globals.gIslandPuzzle[i].m_Grid[x][y].m_Connections = dis.readInt();							
						}
					}			
					
					// Connections are recomputed after the saved per-cell connection values are
					// read.
					Globals.gIslandPuzzle[i].CalculateConnections();
				}
				
				for( i = 0; i < 3; i++ )
				{
					Globals.gLightUpPuzzle[i].m_Seed = dis.readInt();
					Globals.gLightUpPuzzle[i].m_Level = dis.readInt();
					Globals.gLightUpPuzzle[i].GeneratePuzzle( Globals.gLightUpPuzzle[i].m_Level );		
					
					if( Globals.gPuzzleComplete[i][3] == 1 )
					{
						Globals.gLightUpPuzzle[i].Solve();
					}
					
					for ( x = 0; x < Globals.gLightUpPuzzle[i].TILECOLUMN; x++ )
					{
						for( y = 0; y < Globals.gLightUpPuzzle[i].TILEROW; y++ )
						{
							Globals.gLightUpPuzzle[i].m_Grid[x][y].m_Tile = dis.readInt();				
						}
					}			
					
					// Lit state is recomputed from the restored tiles; only tile values are stored
					// for this kind.
					Globals.gLightUpPuzzle[i].LightTiles();				
				}			
				
				dis.close();
				fis.close();
			}
			else
			{
				//Create New SaveGame
				dis.close();
				fis.close();
				File f = new File( SaveName );
				f.delete();
				SaveGame();
			}
		} 
        catch (FileNotFoundException e) 
        {
			e.printStackTrace();
		} 
        catch (IOException e) 
        {
			e.printStackTrace();
			try
			{
				fis.close();
			}
			catch (IOException c)
			{
				c.printStackTrace();
			}
			Globals.Reset();
		}
	}
	
	/**
	 * Turns orientation readings into player movement. values[1] is pitch and values[2] is roll
	 * for TYPE_ORIENTATION; each goes through Point.ConvertAngle, and only the x component is
	 * used.
	 */
	private SensorEventListener listener = new SensorEventListener() {
        

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        
        @Override
        public void onSensorChanged(SensorEvent e) {
        	
        	if( e.sensor.getType() == Sensor.TYPE_ORIENTATION )
        	{
				Point Pitch = new Point();
				Point Roll = new Point();
				Pitch.ConvertAngle( e.values[1] );
				Roll.ConvertAngle( e.values[2] );
				
				// Move only when the device is tilted past a small dead zone
				if( Roll.x*Roll.x + Pitch.x*Pitch.x > 0.010000001f )
				{
					// Speed is all or nothing. For example, Roll.x 0.08 with Pitch.x 0.05 gives
					// 0.0064 + 0.0025 = 0.0089, below the threshold, so the speed target is 0;
					// Roll.x 0.1 gives 0.0125 and the maximum speed. userActivity counts tilting
					// as user activity for the power manager.
					Globals.gPlayer.m_DestSpeed = Globals.gPlayer.GetMaxSpeed();
					PowerM.userActivity(SystemClock.uptimeMillis(), true);
				}
				else
				{
					Globals.gPlayer.m_DestSpeed = 0.0f;
				}
				
				// The direction is updated on every reading, even inside the dead zone, with roll
				// negated for the x axis and pitch used for y.
				Globals.gPlayer.PointAt( -Roll.x, Pitch.x );  
			}
        }        
	};
}
