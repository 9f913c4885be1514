/*
 * Implements the GLSurfaceView renderer. It uploads decoded images into texture slots of
 * Globals.gTextures, lays out the screen when the surface size changes, and draws frames.
 * onSurfaceCreated uploads the base textures under new GL names. onSurfaceChanged derives the game
 * area, interface bar, mini map and player info panel from the surface size, then sets fixed GL
 * state. Each frame first handles load requests signalled through Globals flags, spins until
 * Globals.gGraphics.m_Ready shows a filled render buffer, draws and clears that buffer, and sleeps
 * up to 30 ms to pace rendered frames.
 */
package lantaza.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Debug;
import android.os.Environment;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {

	long m_LastTime2;
	long m_ElapsedTime;
	/**
	 * Time in ms at the end of the last rendered frame; while it is still 0, the first elapsed
	 * value clamps to 30, so no sleep happens.
	 */
	private long m_LastTime;
	
	/**
	 * Decodes an image file and uploads it into texture slot Texture. Generate 1 creates a new GL
	 * name; any other value reuses the handle already stored in that slot. A file that is missing
	 * or does not decode leaves the slot as it was and returns 0.
	 */
	public int LoadTextureFromBitmap(GL10 gl, String file, int ColorType, int Texture, int Generate)
	{
		// A one-element array, because glGenTextures writes names into an array; when Generate is
		// not 1 it just carries the existing handle to the bookkeeping at the end.
		int[] TemporaryTextureHandle = new int[1];
        BitmapFactory.Options Opt = new BitmapFactory.Options();
        // inScaled false keeps the decoded size equal to the file's pixel size rather than scaling
        // it by screen density, so the stored width and height match the image.
        Opt.inScaled = false;
        Bitmap Temporary = BitmapFactory.decodeFile(file,Opt);
        if(Temporary == null)
        	return 0;
        if(Generate == 1) {
        	gl.glGenTextures(1, TemporaryTextureHandle, 0);
        	gl.glBindTexture(GL10.GL_TEXTURE_2D, TemporaryTextureHandle[0]);
        } else {
        	TemporaryTextureHandle[0] = Globals.gTextures.m_Textures[Texture];
        	gl.glBindTexture(GL10.GL_TEXTURE_2D, Globals.gTextures.m_Textures[Texture]);
        }
		// Linear filtering with no mipmaps, applied to whichever texture was bound just above.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        int Height = Temporary.getHeight();
        int Width = Temporary.getWidth();
        
        // TEXTURE_COLOR is set to 0, so the bitmap is uploaded in its decoded format and recycled
        // at once, since GL keeps its own copy of the pixels after texImage2D.
        int TEXTURE_COLOR = 0;
		if(TEXTURE_COLOR == 0)
		{
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, Temporary, 0);
			Temporary.recycle();
		} else if(TEXTURE_COLOR == 1) {
			if(Width == 1024) {
				Globals.gRGBA4444.eraseColor(0);
				new Canvas(Globals.gRGBA4444).drawBitmap(Temporary, 0, 0, null);
				Temporary.recycle();
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, Globals.gRGBA4444, 0);
			} else {
				Bitmap q = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_4444);
	    		new Canvas(q).drawBitmap(Temporary, 0, 0, null);
	    		Temporary.recycle();
	    		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, q, 0);
	    		q.recycle();
	    	}
		}

        // Slot bookkeeping stores the handle, the decoded size and the reciprocal of the width;
        // for example, 512 wide gives m_ooSize 0.001953125.
        Globals.gTextures.m_Textures[Texture] = TemporaryTextureHandle[0];
        Globals.gTextures.m_Width[Texture] = Width;
        Globals.gTextures.m_Height[Texture] = Height;
        Globals.gTextures.m_ooSize[Texture] = 1.0f / Width;
        return TemporaryTextureHandle[0];
	}
	
	/**
	 * Same slot and handle logic as LoadTextureFromBitmap, but decodes a raw resource through the
	 * activity's resources and requests a collection once the bitmap is recycled.
	 */
	public int LoadResourceTextureFromBitmap(GL10 gl, int ID, int ColorType, int Texture, int Generate)
	{
		int[] TemporaryTextureHandle = new int[1];
        BitmapFactory.Options Opt = new BitmapFactory.Options();
        Opt.inScaled = false;
        Bitmap Temporary = BitmapFactory.decodeResource(Globals.gActivity.getResources(), ID, Opt);
	
        if(Generate == 1) {
        	gl.glGenTextures(1, TemporaryTextureHandle, 0);
        	gl.glBindTexture(GL10.GL_TEXTURE_2D, TemporaryTextureHandle[0]);
        } else {
        	TemporaryTextureHandle[0] = Globals.gTextures.m_Textures[Texture];
        	gl.glBindTexture(GL10.GL_TEXTURE_2D, Globals.gTextures.m_Textures[Texture]);
        }
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        int Height = Temporary.getHeight();
        int Width = Temporary.getWidth();
        
        int TEXTURE_COLOR = 0;
		if(TEXTURE_COLOR == 0)
		{
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, Temporary, 0);
			Temporary.recycle();
		} else if(TEXTURE_COLOR == 1) {
			if(Width == 1024) {
				Globals.gRGBA4444.eraseColor(0);
				new Canvas(Globals.gRGBA4444).drawBitmap(Temporary, 0, 0, null);
				Temporary.recycle();
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, Globals.gRGBA4444, 0);
			} else {
				Bitmap q = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_4444);
	    		new Canvas(q).drawBitmap(Temporary, 0, 0, null);
	    		Temporary.recycle();
	    		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, q, 0);
	    		q.recycle();
	    	}
		}

        Globals.gTextures.m_Textures[Texture] = TemporaryTextureHandle[0];
        Globals.gTextures.m_Width[Texture] = Width;
        Globals.gTextures.m_Height[Texture] = Height;
        Globals.gTextures.m_ooSize[Texture] = 1.0f / Width;
        System.gc();
        return TemporaryTextureHandle[0];
	}

	@Override
	public void onDrawFrame(GL10 gl) 
	{
		// gProfile 1 starts method tracing once; moving it to 2 keeps later frames from starting
		// it again.
		if(Globals.gProfile == 1) {
			Debug.startMethodTracing("myapp");
			Globals.gProfile = 2;
		}
		
		// gLoadFiles 1 re-uploads the font and title textures into their existing GL names, and 3
		// re-uploads the player ship into slot 9; each resets the flag so a request runs once.
		if(Globals.gLoadFiles == 1) {
			LoadFiles(gl, 1);
			Globals.gLoadFiles = 0;
		}
		
		if(Globals.gLoadFiles == 3) {
			LoadPlayerShip(gl, 1);
			Globals.gLoadFiles = 0;
		}
		
		// Uploads happen here on the renderer thread because GL calls need the current context.
		LoadAlienTexture(gl, 0);
		
		// Set before the wait and again on each spin; when paused the loop returns, so that frame
		// draws nothing.
		Globals.gRendererReady = 1;
		// Wait for the game thread to fill the render buffer
		while(Globals.gGraphics.m_Ready == 0) {
			Globals.gRendererReady = 1;
			if(Globals.gPaused == 1)
				return;
		}
		
		// Drawing happens only while gActiveTimer is nonzero and the game is not paused; PView
		// sets the timer to 200 on every touch event.
		if(Globals.gActiveTimer != 0 && Globals.gPaused != 1) {
		
			Globals.gGraphics.RenderBuffered(gl, 0);
			Globals.gGraphics.ClearRenderBuffer();
			Globals.gGraphics.ClearRenderTextBuffered();
		
	        long CurrentTime = System.currentTimeMillis();
	        // Time since the previous rendered frame ended, including this frame's drawing.
	        long ElapsedTime = CurrentTime - m_LastTime;
	        
	        // Clearing m_Ready makes the next frame wait in the loop above until the buffer is
	        // filled again.
	        Globals.gGraphics.m_Ready = 0;
	        
	        // The viewport starts gInterfaceSize pixels up so the interface bar stays below the
	        // game area, and the projection puts (0,0) at the game area's centre.
	        gl.glViewport(0, Globals.gInterfaceSize, Globals.gScreenWidth, Globals.gScreenHeight);
	        SetOrtho(gl, -Globals.gScreenWidth/2, Globals.gScreenWidth/2, -Globals.gScreenHeight/2, Globals.gScreenHeight/2);
	        
	        Globals.gElapsedTime = ElapsedTime;
	        // Clamped to 0..30 so the sleep lasts 0..30 ms; for example, 12 ms elapsed sleeps 18.
	        // gElapsedTime keeps the unclamped value.
	        if(ElapsedTime > 30) ElapsedTime = 30;
	        if(ElapsedTime < 0) ElapsedTime = 0;
	        try {
				Thread.sleep(30 - ElapsedTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	        // Taken after the sleep, so the next elapsed value is measured from here.
	        m_LastTime = System.currentTimeMillis();
		}
	}

	/**
	 * Loads an orthographic projection over x1..x2 and y1..y2 with depth 0..1, then switches back
	 * to an identity modelview so later matrix calls apply there.
	 */
	void SetOrtho(GL10 gl, float x1, float x2, float y1, float y2)
	{
		gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(x1, x2, y1, y2, 0, 1.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
	}

    ByteBuffer m_ImageBuffer = null;
    
    int m_TextureLoaded = 0;

    
    // Loads pending alien and background textures from external storage
    void LoadAlienTexture(GL10 gl, int Number)
    {
    	// Acts only when gLoadFlag is 2 and resets it to 0 at the end, so each request is handled
    	// once; gMenuPaused stays 1 while loading.
    	if(Globals.gLoadFlag == 2) {
    		if(Globals.gLoadAlienTexture != 0) {
	    		Globals.gMenuPaused = 1;
		    	
		    	// Two-digit number; for example, gLoadAlienTexture 7 reads <external
		    	// storage>/armada/alien07.png.
		    	String Filename = String.format("%s%s%02d.png", Environment.getExternalStorageDirectory().getPath(), "/armada/alien", Globals.gLoadAlienTexture); 
	        	Bitmap Temporary = BitmapFactory.decodeFile(Filename);
	        	// The shared gRGBA4444 bitmap is cleared and the image is drawn at its top-left,
	        	// so a smaller image leaves the rest transparent; the whole bitmap then replaces
	        	// slot 1's texture.
	        	Globals.gRGBA4444.eraseColor(0);
	        	// A missing or unreadable file leaves it cleared.
	        	if(Temporary != null) {
	        		new Canvas(Globals.gRGBA4444).drawBitmap(Temporary, 0, 0, null);
	        		Temporary.recycle();
	        	}
	    		gl.glBindTexture(GL10.GL_TEXTURE_2D, Globals.gTextures.m_Textures[1]);
	            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, Globals.gRGBA4444, 0);
	    		Globals.gCurrentAlienTexture = Globals.gLoadAlienTexture;  
	    	}
	    	if(Globals.gLoadBackgroundTexture != 0) {
	    		Globals.gMenuPaused = 1;

		    	// Any bitmap left from an earlier load is freed before the next one is decoded.
		    	if(Globals.gBackgroundBitmap != null) {
		    		Globals.gBackgroundBitmap.recycle();
		    		Globals.gBackgroundBitmap = null;
		    	}
		    	// Three-digit number; for example, 12 reads <external storage>/armada/bg012.png.
		    	String Filename = String.format("%s%s%03d.png", Environment.getExternalStorageDirectory().getPath(), "/armada/bg", Globals.gLoadBackgroundTexture); 
	        	Globals.gBackgroundBitmap = BitmapFactory.decodeFile(Filename);
	    		// Backgrounds go to slot 3 at their own decoded size. The bitmap is recycled right
	    		// away. A missing or unreadable file leaves slot 3 as it was.
	    		if(Globals.gBackgroundBitmap != null) {
	    			gl.glBindTexture(GL10.GL_TEXTURE_2D, Globals.gTextures.m_Textures[3]);
	    			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, Globals.gBackgroundBitmap, 0);
	    			Globals.gBackgroundBitmap.recycle();
	    			Globals.gBackgroundBitmap = null;
	    		}
	    		
	    		Globals.gCurrentBackgroundTexture = Globals.gLoadBackgroundTexture;	    		
	    	}
	    	Globals.gMenuPaused = 0;
	        Globals.gLoadFlag = 0;
    	}
    }
    
    void LoadPlayerShip(GL10 gl, int Loaded)
    {
    	// The file number is the player's m_Index plus one, so index 0 loads player01.png into
    	// slot 9; Loaded 1 reuses slot 9's GL name, and any other value generates a new one.
    	String PlayerBitmap = String.format("%s%s%02d.png", Environment.getExternalStorageDirectory().getPath(), "/armada/player", Globals.gPlayer.m_Index+1);
		if(Loaded == 1) {
			LoadTextureFromBitmap(gl, PlayerBitmap, 1, 9, 0);
		} else {
			LoadTextureFromBitmap(gl, PlayerBitmap, 1, 9, 1);
		}
    }
    
    void LoadFiles(GL10 gl, int Loaded)
    {
    	// Spins until another thread moves gLoadFlag off 1 before uploading.
    	while(Globals.gLoadFlag == 1) { }
    	// rflag is 1, so the bundled raw resources are used rather than files on external storage.
    	int rflag = 1;
    	// Loaded 1 re-uploads into the existing GL names of slots 5, 10 and 11; otherwise new
    	// names are generated.
    	if(Loaded == 1) {
    		if(rflag == 0) {
    			LoadTextureFromBitmap(gl, Environment.getExternalStorageDirectory().getPath()+"/armada/font.png", 0, 5, 0);
    			LoadTextureFromBitmap(gl, Environment.getExternalStorageDirectory().getPath()+"/armada/puzzlemaster.png", 1, 10, 0);
    			LoadTextureFromBitmap(gl, Environment.getExternalStorageDirectory().getPath()+"/armada/titleparts.png", 1, 11, 0);
    		} else {
    			LoadResourceTextureFromBitmap(gl, R.raw.font, 0, 5, 0);
    			LoadResourceTextureFromBitmap(gl, R.raw.puzzlemaster, 0, 10, 0);
    			LoadResourceTextureFromBitmap(gl, R.raw.titleparts, 0, 11, 0);
    		}
			Font.LoadFontSizes();
		} else {
			if(rflag == 0) {
				LoadTextureFromBitmap(gl, Environment.getExternalStorageDirectory().getPath()+"/armada/font.png", 0, 5, 1);
				LoadTextureFromBitmap(gl, Environment.getExternalStorageDirectory().getPath()+"/armada/puzzlemaster.png", 1, 10, 1);
				LoadTextureFromBitmap(gl, Environment.getExternalStorageDirectory().getPath()+"/armada/titleparts.png", 1, 11, 1);
			} else {
				LoadResourceTextureFromBitmap(gl, R.raw.font, 0, 5, 1);
				LoadResourceTextureFromBitmap(gl, R.raw.puzzlemaster, 0, 10, 1);
				LoadResourceTextureFromBitmap(gl, R.raw.titleparts, 0, 11, 1);
			}
			Font.LoadFontSizes();
		}
		System.gc();
    	Globals.gLoadFlag = 0;
    } 
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		// A new surface brings a new GL context whose earlier texture names are gone, so the base
		// textures get fresh names.
		LoadFiles(gl, 0);
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		// The full-surface sizes keep the whole height; PView uses gRealFullScreenHeight to flip
		// touch y.
		Globals.gRealFullScreenWidth = width;
		Globals.gRealFullScreenHeight = height;
		Globals.gFullScreenWidth = width;
		Globals.gFullScreenHeight = height;
		Globals.gHalfFullScreenWidth = width/2;
		Globals.gHalfFullScreenHeight = height/2;
		
		// Only widths 320 and 240 set AD_OFFSET; other widths keep its previous value.
		if(width == 320) {
			Globals.AD_OFFSET = 50;
		} else if(width == 240) {
			Globals.AD_OFFSET = 40;
		}
		
		// Surfaces narrower than 480 get a 64-pixel bar, a 96-pixel mini map and 0.75 scale.
		if(width < 480) {
			Globals.gInterfaceSize = 64;
			Globals.gMiniMapSize = 96;
			Globals.gScale = 0.75f;
		} else {
			Globals.gInterfaceSize = 96;
			Globals.gMiniMapSize = 128;
			Globals.gScale = 1.0f;
		}
		
		// The game area excludes the bar; for example, 480x800 gives a 480x704 area above a
		// 96-pixel bar.
		height-=Globals.gInterfaceSize;
		
		Globals.gScreenWidth = width;
		Globals.gScreenHeight = height;
		// Clip bounds reach 128 pixels past each half-extent; for example, 240+128 = 368.
		Globals.gClipScreenWidth = (width/2)+128;
		Globals.gClipScreenHeight = (height/2)+128;
		
		Globals.gHalfScreenWidth = width/2;
		Globals.gHalfScreenHeight = height/2;
		
		// In centre-origin coordinates the mini map sits 5 pixels in from the top-right corner;
		// for 480x704 that gives 240-64-5 = 171 and 352-64-5 = 283.
		Globals.gMiniMapX = Globals.gHalfScreenWidth - Globals.gMiniMapSize/2 - 5;
		Globals.gMiniMapY = Globals.gHalfScreenHeight - Globals.gMiniMapSize/2 - 5;
		
		Globals.gPlayerInfoX = 5;
		// The panel sits near the top-left; at height 704 and scale 1 it gives y = 704-5-29 = 670
		// and a 122 by 29 panel, and at 0.75 the cast truncates it to 91 by 21.
		Globals.gPlayerInfoY = (int) (Globals.gScreenHeight - 5 - 29*Globals.gScale);
		Globals.gPlayerInfoW = (int) (122*Globals.gScale);
		Globals.gPlayerInfoH = (int) (29*Globals.gScale);
		
		Globals.gGraphics.SetupViewports();
		
		// Same viewport and projection that each frame sets in onDrawFrame.
		gl.glViewport(0, Globals.gInterfaceSize, width, height);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(-width/2, width/2, -height/2, height/2, 0, 1.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f); // Black Background
        // Fixed 2D state with depth, dither, scissor and culling off, blending and 2D textures on,
        // and vertex, texture-coordinate and colour arrays enabled.
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_DITHER);
        gl.glDisable(GL10.GL_SCISSOR_TEST);
        
        gl.glFrontFace(GL10.GL_CCW);
        gl.glCullFace(GL10.GL_BACK);
        gl.glDisable(GL10.GL_CULL_FACE);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glEnable(GL10.GL_BLEND);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	}

}
