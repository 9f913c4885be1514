/*
 * Tracks up to ten touch pointers by ID and answers hit-test queries against them for the rest of
 * the program. Live touches sit in m_Touch: Add claims a free slot, Released sets state 3 and the
 * final position, and Clear moves released non-pinch touches into m_Released and frees their
 * slots. Released records are seen by the FindCurrent*Released and FindCurrentLongPress queries
 * only after SetProcessed, and the next ClearProcessed drops them. Most queries also require a
 * point strictly inside the SetLimit rectangle and return nothing while Globals.gConfirm is
 * active; the Confirm variants skip both checks and wait for m_Delay to reach zero.
 */
package lantaza.android;

class MTouch 
{
	/**
	 * Copies of released touches that queries run against; a slot is free when m_Active is 0.
	 */
	Touch []m_Released = new Touch[10];
	/**
	 * Snapshot filled by GetCurrentDown; only the first m_DownCount entries are meaningful.
	 */
	Touch []m_Down = new Touch[10];
	/**
	 * Live pointers keyed by m_ID; at most ten can be tracked, so further downs are ignored.
	 */
	Touch []m_Touch = new Touch[10];
	/**
	 * Set active with state 4 in the constructor, which is the state FindCurrentLongPress matches
	 * in m_Released.
	 */
	Touch   m_LongPress;
	int 	m_DownCount;
	int 	m_LimitX;
	int 	m_LimitY;
	int 	m_LimitW;
	int 	m_LimitH;
	/**
	 * Frame countdown: while above zero, Add ignores new touches and the Confirm queries report
	 * nothing; ClearProcessed lowers it by one per call.
	 */
	int		m_Delay;
	int     m_DoubleTap;
	int	    m_ReleasedCount;
	
MTouch()
{
	m_LongPress = new Touch();
	m_LongPress.m_Active = 1;
	m_LongPress.m_State = 4;
	
	// All three pools are filled up front so the other methods can read slots without null checks.
	for ( int c = 0; c < 10; ++c )
	{
		m_Touch[c] = new Touch();
		m_Released[c] = new Touch();
		m_Down[c] = new Touch();
	}
	
	m_DownCount = 0;
	
	m_LimitX = 0;
	m_LimitY = 0;
	m_LimitW = 0;
	m_LimitH = 0;
	m_Delay = 0;
	m_DoubleTap = 0;		
}

void Init()
{
	// Frees only the live slots; m_Released and m_Down keep their contents.
	for ( int c = 0; c < 10; c++ )
	{
		m_Touch[c].m_Active = 0;
	}
}

void SetLimit( int x, int y, int w, int h )
{
	// The limit test uses strict bounds, so with the default 0,0,0,0 no X can be both > 0 and < 0,
	// and every limit-checked query finds nothing until this is called.
	m_LimitX = x;
	m_LimitY = y;
	m_LimitW = w;
	m_LimitH = h;	
}

void SetDelay( int Delay )
{
	m_Delay = Delay;
}

int GetCount()
{
		int Count = 0;
		
		for ( int c = 0; c < 10; c++ )
		{
			if ( m_Touch[c].m_Active == 1 )
			{
				Count++;
			}
		}
		
		return Count;	
}

int CheckPinch()
{
	// m_Pinch is set only by GetPinchZoom, so this reports 1 only after a zoom was computed for a
	// touch that is still active.
	for ( int c = 0; c < 10; ++c )
	{
		if ( m_Touch[c].m_Active == 1 &&
		     m_Touch[c].m_Pinch == 1 )
		{ 
			return 1;
		}
	}

	return 0;
}

float GetPinchZoom()
{
	int Count = 0;
	float New;
	float Old;
	Touch p1 = null;
	Touch p2 = null;
	float Zoom = 0;
	
	// Takes the first two active slots in array order; a third or later touch is counted but not
	// used.
	for ( int c = 0; c < 10; ++c )
	{
		if ( m_Touch[c].m_Active == 1 )
		{ 
			if ( Count == 0 )
			{
				p1 = m_Touch[c];
			}
			else if ( Count == 1 )
			{
				p2 = m_Touch[c];
			}
			Count++;
		}
	}
	
	// Exactly two active touches are needed; with one or three the zoom stays 0 and no pinch flag
	// is set.
	if ( Count == 2 )
	{
		p1.m_Pinch = 1;
		p2.m_Pinch = 1;
		
		New = Point.Magnitude( p1.m_CurrentX, p1.m_CurrentY, p2.m_CurrentX, p2.m_CurrentY );
		
		Old = Point.Magnitude( p1.m_LastCurrentX, p1.m_LastCurrentY, p2.m_LastCurrentX, p2.m_LastCurrentY );
		
		// Compares Point.Magnitude of the current positions with that of the positions saved by
		// the last ClearProcessed; e.g. old 100 and new 50 gives 1.0, old 100 and new 200 gives
		// -0.5.
		Zoom = (Old / New) - 1;
	}
	
	return Zoom;
}

void AddReleased( Touch touch )
{
	for ( int c = 0; c < 10; ++c )
	{
		// Uses the first inactive slot; when all ten are taken, the touch is dropped. Last
		// position is set equal to the current one.
		if ( m_Released[c].m_Active == 0 )
		{
			m_Released[c].m_Active = 1;
			m_Released[c].m_State = touch.m_State;
			m_Released[c].m_ID = touch.m_ID;
			m_Released[c].m_DownX = touch.m_DownX;
			m_Released[c].m_DownY = touch.m_DownY;
			m_Released[c].m_CurrentX = touch.m_CurrentX;
			m_Released[c].m_CurrentY = touch.m_CurrentY;
			m_Released[c].m_LastCurrentX = touch.m_CurrentX;
			m_Released[c].m_LastCurrentY = touch.m_CurrentY;
			m_Released[c].m_Processed = 0;
			break;
		}
	}
}

void SetProcessed()
{
	// Marks every pending released record so the FindCurrent*Released queries can see it until the
	// next ClearProcessed.
	for ( int c = 0; c < 10; ++c )
	{
		if ( m_Released[c].m_Active == 1 )
		{
			m_Released[c].m_Processed = 1;
		}
	}
}

void ClearProcessed()
{
	// Each call lowers the delay by one until it reaches zero.
	if ( m_Delay > 0 )
	{
		m_Delay--;
	}
	
	for ( int c = 0; c < 10; ++c )
	{
		if ( m_Touch[c].m_Active == 1 )
		{
			// Saves this frame's positions as the baseline for the next GetPinchZoom.
			m_Touch[c].m_LastCurrentX = m_Touch[c].m_CurrentX;
			m_Touch[c].m_LastCurrentY = m_Touch[c].m_CurrentY;			
		}
		
		if ( m_Released[c].m_Active == 1 &&
			 m_Released[c].m_Processed == 1 )
		{
			m_Released[c].m_Active = 0;
		}
	}	
	
	// The m_Down snapshot is invalidated here, so the Down queries find nothing until
	// GetCurrentDown runs again.
	m_DownCount = 0;
}

Touch FindCurrentReleased( int x, int y, int w, int h )
{
	// While a confirm dialog is active, regular released queries report nothing.
	if ( Globals.gConfirm.m_Active == 1 )
	{
		return null;
	}
	
	for ( int c = 0; c < 10; c++ )
	{
		// Needs a processed state-3 release whose current point is strictly inside the limit and
		// whose down and current points both fall in the inclusive hit rectangle, so a drag that
		// starts outside the button does not count.
		if ( m_Released[c].m_Active == 1 &&
			 m_Released[c].m_Processed == 1 &&
		 	 m_Released[c].m_State == 3 &&
			 m_Released[c].m_CurrentX > m_LimitX && 
			 m_Released[c].m_CurrentX < m_LimitX + m_LimitW &&  
			 m_Released[c].m_CurrentY > m_LimitY && 
			 m_Released[c].m_CurrentY < m_LimitY + m_LimitH &&                         
			 m_Released[c].m_CurrentX >= x && 
			 m_Released[c].m_CurrentX <= x + w && 
		 	 m_Released[c].m_CurrentY >= y && 
		 	 m_Released[c].m_CurrentY <= y + h &&
			 m_Released[c].m_DownX >= x && 
			 m_Released[c].m_DownX <= x + w && 
			 m_Released[c].m_DownY >= y && 
			 m_Released[c].m_DownY <= y + h )
		{
			return m_Released[c];
		}
	}
	return null;
}

Touch FindCurrentReleasedMoving( int x, int y, int w, int h )
{
	if ( Globals.gConfirm.m_Active == 1 )
	{
		return null;
	}
	
	for ( int c = 0; c < 10; c++ )
	{
		// Only the release point is checked, so a touch that started elsewhere and ended in the
		// rectangle still matches.
		if ( m_Released[c].m_Active == 1 &&
			 m_Released[c].m_Processed == 1 &&
		 	 m_Released[c].m_State == 3 &&
			 m_Released[c].m_CurrentX > m_LimitX && 
			 m_Released[c].m_CurrentX < m_LimitX + m_LimitW &&  
			 m_Released[c].m_CurrentY > m_LimitY && 
			 m_Released[c].m_CurrentY < m_LimitY + m_LimitH &&                         	 
			 m_Released[c].m_CurrentX >= x && 
			 m_Released[c].m_CurrentX <= x + w && 
		 	 m_Released[c].m_CurrentY >= y && 
		 	 m_Released[c].m_CurrentY <= y + h )
		{
			return m_Released[c];
		}
	}
	return null;
}

Touch FindCurrentReleasedStill( int x, int y, int w, int h )
{
	if ( Globals.gConfirm.m_Active == 1 )
	{
		return null;
	}
	
	for ( int c = 0; c < 10; c++ )
	{
		// Also requires Point.Magnitude between the down and release points to be below 5,
		// filtering out drags.
		if ( m_Released[c].m_Active == 1 &&
			 m_Released[c].m_Processed == 1 &&
		 	 m_Released[c].m_State == 3 &&
			 m_Released[c].m_CurrentX > m_LimitX && 
			 m_Released[c].m_CurrentX < m_LimitX + m_LimitW &&  
			 m_Released[c].m_CurrentY > m_LimitY && 
			 m_Released[c].m_CurrentY < m_LimitY + m_LimitH &&                       	 
			 m_Released[c].m_CurrentX >= x && 
			 m_Released[c].m_CurrentX <= x + w && 
		 	 m_Released[c].m_CurrentY >= y && 
		 	 m_Released[c].m_CurrentY <= y + h &&
			 Point.Magnitude( m_Released[c].m_DownX, m_Released[c].m_DownY, m_Released[c].m_CurrentX, m_Released[c].m_CurrentY ) < 5 )
		{
			return m_Released[c];
		}
	}
	return null;
}

Touch FindCurrentConfirmReleased( int x, int y, int w, int h )
{
	// Skips the gConfirm and limit checks so confirm buttons work while regular input is blocked;
	// only m_Delay holds it back.
	if ( m_Delay > 0 )
	{
		return null;
	}
	
	for ( int c = 0; c < 10; c++ )
	{
		if ( m_Released[c].m_Active == 1 &&
			 m_Released[c].m_Processed == 1 &&
		 	 m_Released[c].m_State == 3 &&
			 m_Released[c].m_CurrentX >= x && 
			 m_Released[c].m_CurrentX <= x + w && 
		 	 m_Released[c].m_CurrentY >= y && 
		 	 m_Released[c].m_CurrentY <= y + h &&
			 m_Released[c].m_DownX >= x && 
			 m_Released[c].m_DownX <= x + w && 
			 m_Released[c].m_DownY >= y && 
			 m_Released[c].m_DownY <= y + h )
		{
			return m_Released[c];
		}
	}
	
	return null;
}

Touch FindCurrentLongPress( int x, int y, int w, int h )
{	
	// Same test as FindCurrentReleased but for state 4 records, and not blocked by gConfirm.
	for ( int c = 0; c < 10; c++ )
	{
		if ( m_Released[c].m_Active == 1 &&
			 m_Released[c].m_Processed == 1 &&
		 	 m_Released[c].m_State == 4 &&
			 m_Released[c].m_CurrentX > m_LimitX && 
			 m_Released[c].m_CurrentX < m_LimitX + m_LimitW &&  
			 m_Released[c].m_CurrentY > m_LimitY && 
			 m_Released[c].m_CurrentY < m_LimitY + m_LimitH &&                         
			 m_Released[c].m_CurrentX >= x && 
			 m_Released[c].m_CurrentX <= x + w && 
		 	 m_Released[c].m_CurrentY >= y && 
		 	 m_Released[c].m_CurrentY <= y + h &&
			 m_Released[c].m_DownX >= x && 
			 m_Released[c].m_DownX <= x + w && 
			 m_Released[c].m_DownY >= y && 
			 m_Released[c].m_DownY <= y + h )
		{
			return m_Released[c];
		}
	}
	
	return null;
}

void GetCurrentDown()
{
	m_DownCount = 0;
	
	// Copies the first active touch into m_Down[0] and stops, so m_DownCount ends as 0 or 1.
	for ( int c = 0; c < 10; c++ )
	{
		if ( m_Touch[c].m_Active != 1 )
		{
			continue;
		}
		Touch touch = m_Touch[c];
		m_Down[m_DownCount].m_Active = 1;
		m_Down[m_DownCount].m_State = touch.m_State;
		m_Down[m_DownCount].m_ID = touch.m_ID;
		m_Down[m_DownCount].m_DownX = touch.m_DownX;
		m_Down[m_DownCount].m_DownY = touch.m_DownY;
		m_Down[m_DownCount].m_CurrentX = touch.m_CurrentX;
		m_Down[m_DownCount].m_CurrentY = touch.m_CurrentY;
		m_Down[m_DownCount].m_Processed = 0;
				
		++m_DownCount;
		break;
	}		
}

int FindCurrentDownStill( int x, int y, int w, int h )
{
	if ( Globals.gConfirm.m_Active == 1 )
	{
		return 0;
	}
	
	// Returns 1 when a snapshot touch both began and currently lies in the rectangle, else 0.
	for ( int c = 0; c < m_DownCount; c++ )
	{
		if ( m_Down[c].m_CurrentX > m_LimitX && 
			 m_Down[c].m_CurrentX < m_LimitX + m_LimitW &&  
			 m_Down[c].m_CurrentY > m_LimitY && 
			 m_Down[c].m_CurrentY < m_LimitY + m_LimitH &&                         	 
			 m_Down[c].m_CurrentX >= x && 
			 m_Down[c].m_CurrentX <= x + w && 
		 	 m_Down[c].m_CurrentY >= y && 
		 	 m_Down[c].m_CurrentY <= y + h &&
			 m_Down[c].m_DownX >= x &&
			 m_Down[c].m_DownX <= x + w && 
			 m_Down[c].m_DownY >= y && 
			 m_Down[c].m_DownY <= y + h )
		{
			return 1;
		}
	}	
	
	return 0;
}

int FindCurrentDown( int x, int y, int w, int h )
{
	if ( Globals.gConfirm.m_Active == 1 )
	{
		return 0;
	}
	
	// Only the current position is tested, so sliding onto the rectangle counts.
	for ( int c = 0; c < m_DownCount; c++ )
	{
		if ( m_Down[c].m_CurrentX > m_LimitX && 
			 m_Down[c].m_CurrentX < m_LimitX + m_LimitW &&  
			 m_Down[c].m_CurrentY > m_LimitY && 
			 m_Down[c].m_CurrentY < m_LimitY + m_LimitH &&                        	 
			 m_Down[c].m_CurrentX >= x && 
			 m_Down[c].m_CurrentX <= x + w && 
		 	 m_Down[c].m_CurrentY >= y && 
		 	 m_Down[c].m_CurrentY <= y + h )
		{
			return 1;
		}
	}
	
	return 0;	
}

int FindCurrentConfirmDown( int x, int y, int w, int h )
{
	if ( m_Delay > 0 )
	{
		return 0;
	}
	
	// No limit check; gated only by m_Delay.
	for ( int c = 0; c < m_DownCount; c++ )
	{
		if ( m_Down[c].m_CurrentX >= x && 
			 m_Down[c].m_CurrentX <= x + w && 
		 	 m_Down[c].m_CurrentY >= y && 
		 	 m_Down[c].m_CurrentY <= y + h )
		{
			return 1;
		}
	}
	
	return 0;	
}

void Add( int ID, int x, int y )
{
	// New touches are discarded while the delay is running.
	if ( m_Delay > 0 )
	{
		return;
	}
	
	// A repeated down for an ID already tracked keeps the existing record and its down point.
	if ( Find( ID ) != null ) return;
	
	for ( int c = 0; c < 10; ++c )
	{
		if ( m_Touch[c].m_Active == 0 )
		{
			m_Touch[c].m_Active = 1;
			m_Touch[c].m_ID = ID;
			m_Touch[c].m_DownX = x;
			m_Touch[c].m_DownY = y;
			m_Touch[c].m_CurrentX = x;
			m_Touch[c].m_CurrentY = y;
			m_Touch[c].m_LastCurrentX = x;
			m_Touch[c].m_LastCurrentY = y;
			// State 0 marks a fresh touch; Released later sets 3.
			m_Touch[c].m_State = 0;
			m_Touch[c].m_Pinch = 0;
			break;
		}
	}
}

Touch Find( int ID )
{
	for ( int c = 0; c < 10; ++c )
	{
		if ( m_Touch[c].m_Active == 1 &&
			 m_Touch[c].m_ID == ID )
		{
			return m_Touch[c];
		}
	}
	
	return null;
}

/**
 * Returns the first active touch whose current point is in the rectangle, regardless of state or
 * limit.
 */
Touch Find( int x, int y, int w, int h )
{
	for ( int c = 0; c < 10; ++c )
	{
		if ( m_Touch[c].m_Active == 1 && 
			 m_Touch[c].m_CurrentX >= x && 
			 m_Touch[c].m_CurrentX <= x + w && 
		 	 m_Touch[c].m_CurrentY >= y && 
		 	 m_Touch[c].m_CurrentY <= y + h )
		{
			return m_Touch[c];
		}
	}
	
	return null;	
}

Touch FindDown( int x, int y, int w, int h )
{
	for ( int c = 0; c < 10; ++c )
	{
		// Matches touches still held (state not 3) that began and currently lie in the rectangle
		// and inside the limit.
		if ( m_Touch[c].m_Active == 1 &&
			 m_Touch[c].m_State != 3 &&
			 m_Touch[c].m_CurrentX > m_LimitX && 
			 m_Touch[c].m_CurrentX < m_LimitX + m_LimitW &&  
			 m_Touch[c].m_CurrentY > m_LimitY && 
			 m_Touch[c].m_CurrentY < m_LimitY + m_LimitH &&                         	 
			 m_Touch[c].m_CurrentX >= x && 
			 m_Touch[c].m_CurrentX <= x + w && 
		 	 m_Touch[c].m_CurrentY >= y && 
		 	 m_Touch[c].m_CurrentY <= y + h &&
			 m_Touch[c].m_DownX >= x && 
			 m_Touch[c].m_DownX <= x + w && 
			 m_Touch[c].m_DownY >= y && 
			 m_Touch[c].m_DownY <= y + h  )
		{
			return m_Touch[c];
		}		
	}
	
	return null;	
}

Touch FindReleased( int x, int y, int w, int h )
{
	for ( int c = 0; c < 10; ++c )
	{
		// Finds state-3 touches before Clear moves them out of m_Touch.
		if ( m_Touch[c].m_Active == 1 &&									   
			 m_Touch[c].m_State == 3 &&
			 m_Touch[c].m_CurrentX > m_LimitX && 
			 m_Touch[c].m_CurrentX < m_LimitX + m_LimitW &&  
			 m_Touch[c].m_CurrentY > m_LimitY && 
			 m_Touch[c].m_CurrentY < m_LimitY + m_LimitH &&                         	 			 
			 m_Touch[c].m_CurrentX >= x && 
			 m_Touch[c].m_CurrentX <= x + w && 
		 	 m_Touch[c].m_CurrentY >= y && 
		 	 m_Touch[c].m_CurrentY <= y + h &&
			 m_Touch[c].m_DownX >= x && 
			 m_Touch[c].m_DownX <= x + w &&
			 m_Touch[c].m_DownY >= y && 
			 m_Touch[c].m_DownY <= y + h )
		{
			return m_Touch[c];
		}
	}
	
	return null;	
}

void Remove( int ID )
{
	// Frees the slot without creating a released record, unlike the Released and Clear path.
	for ( int c = 0; c < 10; ++c )
	{
		if ( m_Touch[c].m_Active == 1 &&
			 m_Touch[c].m_ID == ID )
		{
			m_Touch[c].m_Active = 0;
			break;			
		}
	}
}

void Released( int ID, int x, int y )
{
	// The slot stays active after this; Clear is what moves it into m_Released.
	for ( int c = 0; c < 10; ++c )
	{
		if ( m_Touch[c].m_Active == 1 &&
			 m_Touch[c].m_ID == ID )
		{
			m_Touch[c].m_State = 3;
			m_Touch[c].m_CurrentX = x;
			m_Touch[c].m_CurrentY = y;
			break;			
		}
	}
}

void Clear()
{
		for ( int c = 0; c < 10; ++c )
		{
			// Finishes each released touch: copies it unless it took part in a pinch, then frees
			// the slot.
			if ( m_Touch[c].m_Active == 1 &&
			   	 m_Touch[c].m_State == 3 )
		    {
				if ( m_Touch[c].m_Pinch == 0 )
				{
					AddReleased( m_Touch[c] );
				}
		    	m_Touch[c].m_Active = 0;
				m_Touch[c].m_Pinch = 0;			
		    }  
		}
	m_DoubleTap = 0;
}

}
