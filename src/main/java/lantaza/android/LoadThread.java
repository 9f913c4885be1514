/*
 * Background poller: every 100 ms it checks Globals.gLoadFlag and, when it is 1, loads the
 * requested alien texture and background image from external storage, then sets the flag to 2. A
 * texture number of 0 skips that image. The loop ends once m_ThreadStopped becomes 1, and the
 * field is volatile so a write from another thread is seen.
 */
package lantaza.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class LoadThread extends Thread
{
    volatile int m_ThreadStopped=0;
    long m_LastTime;
	
    /**
     * The arguments are ignored.
     */
    public LoadThread(SurfaceHolder holder, Context context, Handler handler)
    {
    }

    @Override
    public void run()
    {
       while (m_ThreadStopped!=1)  {
            if (Globals.gLoadFlag==1) {
            	if (Globals.gLoadAlienTexture!=0) {
            		String file;
                    
            		// Two-digit name: alien number 5 reads armada/alien05.png under external
            		// storage.
            		file = String.format("%s%s%02d.png", Environment.getExternalStorageDirectory().getPath(), "/armada/alien", Globals.gLoadAlienTexture);
            		
                    File input = new File( file );
                    FileInputStream is = null;
                    try { 
						is = new FileInputStream(input); 
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} 
                    Bitmap Buffer = BitmapFactory.decodeStream(is);
                    
                    // The shared bitmap is cleared first, so when decoding yields nothing it stays
                    // blank instead of keeping the previous texture.
                    Globals.gRGBA4444.eraseColor(0);
                    if (Buffer!=null) {
        				Canvas canvas = new Canvas(Globals.gRGBA4444);
        				canvas.drawBitmap(Buffer, 0, 0, null);
        				Buffer.recycle();
                    }
        			
        			try {
						if (is!=null) is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
                    
            	}
            	if (Globals.gLoadBackgroundTexture!=0) {
            		String file;
                    
               	    // The old background is recycled and dropped before loading, so it stays null
               	    // when no new image decodes.
               	    if (Globals.gBackgroundBitmap!=null){
               	    	Globals.gBackgroundBitmap.recycle();
               	    	Globals.gBackgroundBitmap=null;
               	    }
               	    
               	    // Three-digit name: background 7 reads bg007.png.
               	    file = String.format("%s%s%03d.png", Environment.getExternalStorageDirectory().getPath(), "/armada/bg", Globals.gLoadBackgroundTexture);
 
                    File input = new File( file );
                    FileInputStream is = null;
                    try { 
						is = new FileInputStream(input); 
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} 
                    
                    
                    Globals.gBackgroundBitmap=BitmapFactory.decodeStream(is);
               	    
               	    try {
						if (is!=null) is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
               	    
            	}

                // Set only after both requests, so the waiting side sees 2 once both loads have
                // run.
                Globals.gLoadFlag=2;
            }
            try {
                sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
    }
}
