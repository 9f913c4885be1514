/*
 * Turns touch input into game actions on a GLSurfaceView. Each event refreshes
 * Globals.gActiveTimer, feeds the gesture detector, and records touches in Globals.gMTouch,
 * through MultiTouch on SDK 5 and later or the single-touch path before that. On render screen 0,
 * unless paused, menu-paused or a double tap is pending, active touches drive the player info
 * panel, four activation buttons, the mini map toggle and steering. Afterwards, touch state is
 * cleared and the event thread sleeps 16 ms.
 */
package lantaza.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class PView extends GLSurfaceView {
	AThread m_Thread;
	long    m_LastTime;
	MultiTouch m_MultiTouch = null;
	GestureDetector m_GestureDetector;
	Context m_Context;
	
	public PView(Context context) 
	{
		super(context);

		m_Context = context.getApplicationContext();
		m_LastTime = 0;
		m_GestureDetector = new GestureDetector(new MyGestureListener());
	}
	
	
	/**
	 * Tracks one pointer as touch id 1 with y flipped to bottom-up, so on an 800-pixel surface
	 * getY 100 becomes 700; a move updates it only if that touch is already recorded.
	 */
	void ProcessSingleTouch(MotionEvent event)
	{
		int x, y;
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x = (int)event.getX();
			    y = (int)(Globals.gRealFullScreenHeight-event.getY());
				Globals.gMTouch.Add(1, x, y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
				x = (int)event.getX();
				y = (int)(Globals.gRealFullScreenHeight-event.getY());
				Globals.gMTouch.Released(1, x, y);
				break;
			case MotionEvent.ACTION_MOVE:
			{
				Touch t;
				if((t = Globals.gMTouch.Find(1)) != null)
				{
					x = (int)event.getX();
					y = (int)(Globals.gRealFullScreenHeight-event.getY());
					t.m_CurrentX = x;
					t.m_CurrentY = y;
					t.m_State = 1;					
				}
			} break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		Globals.gActiveTimer = 200;
		
		m_GestureDetector.onTouchEvent(event);
		// Build.VERSION.SDK is a string, parsed to choose multi-touch from API level 5; MultiTouch
		// is created on first use.
		if(Integer.parseInt(Build.VERSION.SDK) >= 5) {
			if(m_MultiTouch == null) {
				m_MultiTouch = new MultiTouch();
			}
			m_MultiTouch.ProcessMultiTouch(event);
		} else {
			ProcessSingleTouch(event);
		}
		
		switch(Globals.gRenderScreen) {
		case 0:
			if(Globals.gPaused != 0)
				break;
			if(Globals.gMenuPaused != 0)
				break;
			if(Globals.gMTouch.m_DoubleTap != 0) 
				break;
			// Button highlights are recomputed on each event, so a button stays lit only while a
			// touch is on it.
			for(int z = 0; z < 4; z++) {
				Globals.gButtonState[z] = 0;
			}

			// The panel hit box in full-surface coordinates is shifted up by the bar and extended
			// 32 pixels below the panel; releasing on it opens screen 2 and resets touch tracking.
			if(Globals.gMTouch.FindReleased(Globals.gPlayerInfoX, Globals.gPlayerInfoY+Globals.gInterfaceSize-32, Globals.gPlayerInfoW, Globals.gPlayerInfoH+32) != null) {
				Globals.SetRenderScreen(2);
				Globals.gMTouch.Init();
				Globals.gMTouch.SetDelay(10);
			} else if(Globals.gMTouch.FindDown(Globals.gPlayerInfoX, Globals.gPlayerInfoY+Globals.gInterfaceSize-32, Globals.gPlayerInfoW, Globals.gPlayerInfoH+32) != null) {
				// Touch held on the player info panel: nothing to do until released
			} else {
				for(int q = 0; q < 10; q++) {
					Touch t2 = Globals.gMTouch.m_Touch[q];
					if(t2.m_Active != 1)
						continue;
					// Offset from screen center
					int CurrentX = t2.m_CurrentX - (Globals.gHalfScreenWidth);
					int CurrentY = t2.m_CurrentY - (Globals.gHalfScreenHeight);
					
					// Subtracting the bar height makes the coordinates relative to the game-area
					// centre, matching its projection.
					CurrentY -= Globals.gInterfaceSize;
					int bx1 = 0;
					int by1 = 0;
					int bx2 = 0; 
					int by2 = 0; 
					// Activation buttons along the bottom interface bar
					for(int r = 0; r < 4; r++) {
						// Four bar-sized buttons centred on x = 0 in the bar below the game area;
						// with a 96 bar, button 0 spans x -192..-96 and button 3 spans 96..192.
						bx1 = -Globals.gInterfaceSize*2 + Globals.gInterfaceSize*r;
						bx2 = bx1 + Globals.gInterfaceSize;
						by1 = -Globals.gScreenHeight/2 - Globals.gInterfaceSize;
						by2 = by1 + Globals.gInterfaceSize;
						if(CurrentX >= bx1 && CurrentX <= bx2 && CurrentY >= by1 && CurrentY <= by2) {
							int Type = Globals.gPlayer.m_ActivateEffectType[r];
							int Level = Globals.gPlayer.m_ActivateEffectLevel[r];
							// A button is usable when its slot has an effect type and no cooldown;
							// it is lit while held, and in state 3 it fires and starts the
							// cooldown if Process returns 1.
							if(Type != -1 && Globals.gPlayer.m_ActivateCooldown[r] == 0) {
								Globals.gButtonState[r] = 1;
								if(t2.m_State == 3) {
									Globals.gButtonState[r] = 0;
									if(Globals.gWeaponSystems[Type][Level].Process(Globals.gPlayer, 0) == 1) {
										Globals.gPlayer.m_ActivateCooldown[r] = Globals.gWeaponSystems[Type][Level].m_Cooldown;
									}
								}
							}
						}												
					}
					
					
					int MiniMapDX = CurrentX - Globals.gMiniMapX;
					int MiniMapDY = CurrentY - Globals.gMiniMapY;
					// Squared distances are compared with 64*64 for a 64-pixel radius; both the
					// current and down positions must lie inside, and the condition reuses
					// MiniMapDX/DY for the down offsets.
					float Mag = MiniMapDX*MiniMapDX+MiniMapDY*MiniMapDY;
					int DownX = t2.m_DownX - (Globals.gHalfScreenWidth);
					int DownY = t2.m_DownY - (Globals.gHalfScreenHeight);
					DownY -= Globals.gInterfaceSize;
					// Touch started and is still on the mini map: toggle the zoomed map on release
					if(Mag < (float)(64*64) && (float)((MiniMapDX = DownX - Globals.gMiniMapX)*MiniMapDX+(MiniMapDY = DownY - Globals.gMiniMapY)*MiniMapDY) < (float)(64*64)) 
					{
						if(t2.m_State == 3) {
							Globals.gZMapFlag = (Globals.gZMapFlag+1)%2;
						}
					} else if(CurrentY >= -Globals.gScreenHeight/2 && (Globals.gTiltControl == 0))
	                {
	                	float Dis = FloatMath.sqrt((float)(CurrentX*CurrentX) + (float)(CurrentY*CurrentY));
	                    // Below 40 the player stops; from 40 to 120 max speed is scaled by
	                    // Dis/120, so 60 gives half; beyond 120 it is full speed.
	                    if(Dis < 120) 
	                    {
	                        if (Dis < 40)
	                        {
	                            // Stop the player
	                            Globals.gPlayer.m_DestSpeed = 0.0f;
	                        } 
	                        else 
	                        {
	                        	float Percent = Dis/120.0f;
	                        	Globals.gPlayer.m_DestSpeed = Globals.gPlayer.GetMaxSpeed()*Percent;
	                        	Globals.gPlayer.PointAt(CurrentX, CurrentY);
	                        }
	                    }
	                    else
	                    {
	                    	Globals.gPlayer.m_DestSpeed = Globals.gPlayer.GetMaxSpeed();
	                    	Globals.gPlayer.PointAt(CurrentX, CurrentY);
	                    }
	                }
				}
			}
		break;
		}
		// Runs for every event, and the sleep blocks the event thread for 16 ms each time.
		Globals.gMTouch.Clear();
		try {
			Thread.sleep(16);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return true;
	}
}
