/*
 * Handles gesture-detector callbacks to record long presses and to scroll and fling the interface
 * screens. Each of these handlers does nothing while Globals.gConfirm is active. Scrolls and
 * flings also do nothing while gMTouch reports a pinch. A scroll moves the current horizontal
 * offset and the current screen's vertical offset, then copies them into the destination offsets.
 * A fling changes only the destination offsets, clamped to the same bounds.
 */
package lantaza.android;

import android.view.GestureDetector;
import android.view.MotionEvent;

class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
	/**
	 * Minimum travel in pixels along either axis before a fling counts as a swipe in that
	 * direction.
	 */
	private static final int SWIPE_MIN_DISTANCE = 20;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	/**
	 * Minimum fling speed, compared after both velocities are made positive.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 20;
	private static final int SWIPEY_THRESHOLD_VELOCITY = 100;
	
	@Override
	public boolean onDown(MotionEvent ev){
		// Reports every down event as handled.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent ev){
		
	    if (Globals.gConfirm.m_Active == 1)
	    	return;
	    
	    Globals.gMTouch.m_LongPress.m_CurrentX = (int)ev.getX();
    	// The y value is flipped against gFullScreenHeight so that it counts up from the bottom.
    	Globals.gMTouch.m_LongPress.m_CurrentY = (int)(Globals.gFullScreenHeight - ev.getY());
    	
    	// Down and current positions are set equal, so the long press is queued as a touch that
    	// was released without moving.
    	Globals.gMTouch.m_LongPress.m_DownX = Globals.gMTouch.m_LongPress.m_CurrentX;
	    Globals.gMTouch.m_LongPress.m_DownY = Globals.gMTouch.m_LongPress.m_CurrentY;
	    
	    Globals.gMTouch.AddReleased(Globals.gMTouch.m_LongPress);
	}
	
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return true;
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
	}
	
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
  	  	if (Globals.gConfirm.m_Active == 1)
      	return true;
  	  
  	  	if (Globals.gMTouch.CheckPinch() == 1)
  	  		return true;
  	  
  	  	Globals.gInterfaceScreenX += distanceX;
  	    if (Globals.gInterfaceScreenX < 0)
  	    Globals.gInterfaceScreenX = 0;
  	    if (Globals.gInterfaceScreenX > Globals.gScrollXLimit)
  	    Globals.gInterfaceScreenX = Globals.gScrollXLimit;
  	    
  	    // The destination is overwritten with the clamped current offset, which replaces any
  	    // target an earlier fling set.
  	    Globals.gDestInterfaceScreenX = Globals.gInterfaceScreenX;
  	    
  	    
  	    // The lowest vertical offset is the screen's content height minus the visible height,
  	    // floored at zero. For a limit of 1500 and a height of 800, the offset stays between -700
  	    // and 0, and content shorter than the screen cannot scroll.
  	    int UpScrollLimit = Globals.gScrollYLimit[Globals.gCurrentInterfaceScreen];
  	    UpScrollLimit -= Globals.gFullScreenHeight;
  	    if (UpScrollLimit < 0)
  	    	UpScrollLimit = 0;
  	    
  	    // Dragging the finger up gives a positive distanceY, which lowers the offset.
  	    Globals.gInterfaceScreenY[Globals.gCurrentInterfaceScreen] -= distanceY;
  	  
  	    if (Globals.gInterfaceScreenY[Globals.gCurrentInterfaceScreen] < -UpScrollLimit)
  	    Globals.gInterfaceScreenY[Globals.gCurrentInterfaceScreen] = -UpScrollLimit;
  	    
  	  	if (Globals.gInterfaceScreenY[Globals.gCurrentInterfaceScreen] > 0)
  	  	Globals.gInterfaceScreenY[Globals.gCurrentInterfaceScreen] = 0;
  	    			
  	  	Globals.gDestInterfaceScreenY[Globals.gCurrentInterfaceScreen] = Globals.gInterfaceScreenY[Globals.gCurrentInterfaceScreen];
  	    
  	    return true;
    }

	
	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
  	  if (Globals.gConfirm.m_Active == 1)
      		return true;
  	  
  	  if (Globals.gMTouch.CheckPinch() == 1)
 	  		return true;
  	    
        if (velocityX < 0)
        	velocityX *= -1;
        if (velocityY < 0)
        	velocityY *= -1;
        	
        // A leftward fling, where the start x exceeds the end x, raises the horizontal target by a
        // fifth of the speed, so 1000 pixels per second moves it 200. A rightward fling lowers it
        // by the same amount.
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
  	    		  
  	      Globals.gDestInterfaceScreenX += velocityX/5.0f;
  	      if (Globals.gDestInterfaceScreenX < 0)
  	      Globals.gDestInterfaceScreenX = 0;
  	      if (Globals.gDestInterfaceScreenX > Globals.gScrollXLimit)
  	      Globals.gDestInterfaceScreenX = Globals.gScrollXLimit;
  	      
  	    } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
  	    	Globals.gDestInterfaceScreenX -= velocityX/5.0f;
		      if (Globals.gDestInterfaceScreenX < 0)
		      Globals.gDestInterfaceScreenX = 0;
		      if (Globals.gDestInterfaceScreenX > Globals.gScrollXLimit)
		      Globals.gDestInterfaceScreenX = Globals.gScrollXLimit;
        } 
  	    
  	  	// An upward fling lowers the vertical target by a fifth of the speed, bounded below by the
  	  	// same limit used in onScroll.
  	  	if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
  			  
    	      Globals.gDestInterfaceScreenY[Globals.gCurrentInterfaceScreen] -= velocityY/5.0f;
    	      
    	      int UpScrollLimit = Globals.gScrollYLimit[Globals.gCurrentInterfaceScreen];
      	      UpScrollLimit -= Globals.gFullScreenHeight;
      	      if (UpScrollLimit < 0)
      	    	UpScrollLimit = 0;
      	    
      	    if (Globals.gDestInterfaceScreenY[Globals.gCurrentInterfaceScreen] < -UpScrollLimit)
      	      Globals.gDestInterfaceScreenY[Globals.gCurrentInterfaceScreen] = -UpScrollLimit;
      	    
      	  	if (Globals.gDestInterfaceScreenY[Globals.gCurrentInterfaceScreen] > 0)
      	  	Globals.gDestInterfaceScreenY[Globals.gCurrentInterfaceScreen] = 10;
      	  	
      	  } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
  	      
  	    	// A downward fling raises the vertical target, clamped between the negative limit and
  	    	// 0.
  	    	Globals.gDestInterfaceScreenY[Globals.gCurrentInterfaceScreen] += velocityY/5.0f;
  	    	
  	    	int UpScrollLimit = Globals.gScrollYLimit[Globals.gCurrentInterfaceScreen];
  	    	UpScrollLimit -= Globals.gFullScreenHeight;
  	    	if (UpScrollLimit < 0)
  	    		UpScrollLimit = 0;
  	  	    
  	  	    if (Globals.gDestInterfaceScreenY[Globals.gCurrentInterfaceScreen] < -UpScrollLimit)
  		    Globals.gDestInterfaceScreenY[Globals.gCurrentInterfaceScreen] = -UpScrollLimit;
  		    
  	  	    if (Globals.gDestInterfaceScreenY[Globals.gCurrentInterfaceScreen] > 0)
  	  	    Globals.gDestInterfaceScreenY[Globals.gCurrentInterfaceScreen] = 0;
  	      }
  	  	return true;
  	  }
	
	
}
