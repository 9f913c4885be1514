/*
 * Translates Android touch events into the shared gMTouch tracker, flipping the y axis against the
 * real screen height so zero is at the bottom. Down events add pointers, and up, cancel, outside
 * and pointer-up events release them. Move events update the current position of every pointer the
 * tracker already holds.
 */
package lantaza.android;

import android.view.MotionEvent;

class MultiTouch {

	
	void ProcessMultiTouch(MotionEvent event) {
	
    	int PointerCount = event.getPointerCount();
    	int action = event.getAction();
    	// The mask strips the pointer index bits so that secondary pointer events match their base
    	// action.
    	switch (action & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	        {
	        	int x = (int)event.getX(); 
            	// With a real height of 800, a touch at screen y 100 is stored as 700.
            	int y = (int)(Globals.gRealFullScreenHeight - event.getY());
            	Globals.gMTouch.Add(event.getPointerId(0),x,y);
                break;
	        }
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_OUTSIDE: {
	        	int x = (int)event.getX(); 
            	int y = (int)(Globals.gRealFullScreenHeight - event.getY());
            	Globals.gMTouch.Released(event.getPointerId(0),x,y);
	        	break;
	        }
	        case MotionEvent.ACTION_MOVE: {
	        	// Pointers with no tracker entry are skipped, such as one that went down at index
	        	// 2 or above and so was never added.
	        	for (int i=0;i<PointerCount;i++) {
	                Touch m = Globals.gMTouch.Find(event.getPointerId(i));
	                if (m != null) {
	                	int x = (int)event.getX(i); 
	                	int y = (int)(Globals.gRealFullScreenHeight - event.getY(i));
	                	m.m_CurrentX = x;
	                	m.m_CurrentY = y;
	                	m.m_State = 1;
	                }
	        	}
	        	break;
	        }
	        case MotionEvent.ACTION_POINTER_UP: {
	        	// The index of the pointer that changed is packed into the action bits and
	        	// recovered by masking and shifting.
	        	final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) 
	                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	            // only the first two pointers are tracked
	            if (pointerIndex >= 0 && pointerIndex <= PointerCount - 1 && pointerIndex <= 1) {
	            	final int pointerId = event.getPointerId(pointerIndex);
	            	 int x = (int)event.getX(pointerIndex); 
	            	 int y = (int)(Globals.gRealFullScreenHeight - event.getY(pointerIndex));
	            	 Globals.gMTouch.Released(pointerId, x, y);	
	            }
	        	break;
	        }
	        case MotionEvent.ACTION_POINTER_DOWN: {
	    		final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) 
	                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	            if (pointerIndex >= 0 && pointerIndex <= PointerCount - 1 && pointerIndex <= 1) {
	            	final int pointerId = event.getPointerId(pointerIndex);
	            	int x = (int)event.getX(pointerIndex); 
	            	int y = (int)(Globals.gRealFullScreenHeight - event.getY(pointerIndex));
	            	Globals.gMTouch.Add(pointerId, x, y);
	            }
	        	break;
	        }
    	}
	}
	
}
