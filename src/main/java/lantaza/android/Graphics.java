/*
 * Batches 2D sprites, text glyphs and a parallax star field into native-order direct buffers, then
 * draws them with OpenGL ES 1.0. DrawSpriteBuffered appends quads or triangles to int staging
 * arrays as raw float bits. It groups consecutive sprites that share texture, blend and viewport
 * into up to 100 slots, and RenderStarBuffered and RenderTextBuffered() add marker slots.
 * PrepareRenderBuffered and PrepareRenderTextBuffered copy the staging data into the direct
 * buffers. RenderBuffered then walks the slots, switching viewport, blend and texture and running
 * the star and text passes at their markers, and ClearRenderBuffer and ClearRenderTextBuffered
 * reset the counts for the next frame. DrawSprite instead draws one quad at once through the
 * modelview matrix.
 */
package lantaza.android;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * No method here synchronizes, and every draw call changes shared counters and buffer positions,
 * so queueing, preparing and rendering must run on one thread or in strict sequence.
 */
class Graphics
{
	//*************************************************************
	// background graphics
    int m_BackgroundFlag;
    float m_BackgroundX;
    float m_BackgroundY;
    float m_CloudX;
    float m_CloudY;

    //*************************************************************

    int m_TempTextColorCount;
	int m_TempTextTextureCount;
	/**
	 * m_TempTextVertexCount counts ints in the text staging arrays, 8 per glyph, and
	 * m_TempTextColorCount counts colours, 4 per glyph.
	 */
	int m_TempTextVertexCount;

	// normal vertices
	private float vertices [] =
	{
		-0.5f,0.5f,
		-0.5f, -0.5f,
		0.5f,0.5f,
		0.5f, -0.5f,
	};
	
	// normal texture coordinates 
	private float tvertices [] =
	{
		0,1,
		0,0,
		1,1,
		1,0
	};

	float[] m_TextVertices = new float[8];

	/**
	 * Counts floats, not stars: 200 floats hold 100 x,y pairs, which is why RenderStars draws 100
	 * points.
	 */
	final int MAX_STARS = 200;
	/**
	 * Scratch for DrawSprite; its eight entries are overwritten with raw float bits of u,v on each
	 * textured call.
	 */
	private int[] texturecoords = {
        0,   0,
        0,   1,
        1,   1,
        1,   0
    };
	// triangle vertex order for drawing
	private short[] indices = {0, 1, 2, 1, 2, 3};

	//************************************************************
	final int MAX_POLYGON = 8092;
	/**
	 * Entries of vertex data at 8 per quad (4 corners of x,y), so 64736, which is also the element
	 * capacity of each MAX_POLYGON_VERTS*4-byte direct buffer.
	 */
	final int MAX_POLYGON_VERTS = (MAX_POLYGON * 8);

	/**
	 * Slot tables: slot i covers m_BufferedCount[i] consecutive indices drawn with
	 * m_TextureArray[i], m_BlendArray[i] and m_ViewportArray[i]; slots fill in order from 0 up to
	 * m_CurrentBuffer.
	 */
	public int[] m_BufferedCount = new int[100];

	public int[] m_TextureArray = new int[100];
	
	public int[] m_BlendArray = new int[100];

	public int[] m_ViewportArray = new int[100];
	
	/**
	 * Indexed by the viewport id a sprite passes in; SetupViewports sizes ids 0 to 4, 98 and 99.
	 */
	public Viewport[] m_Viewport = new Viewport[100];


	volatile int m_Ready = 0;
	
	float[] m_Stars = new float[MAX_STARS];
	/**
	 * Raw bit copies of m_Stars, written through m_IntStarBuffer so the float buffer GL reads sees
	 * the new positions.
	 */
	int[] m_IntStars = new int[MAX_STARS];
    float[] m_BGObjects = new float[MAX_STARS];
	
	/**
	 * Staging arrays for batched sprites, holding float bits as ints; m_TempTexture runs parallel
	 * to m_TempVertex entry for entry, and m_TempColor holds one packed RGBA int per vertex.
	 */
	private int[] m_TempVertex 	= new int[MAX_POLYGON_VERTS*4];	// vertex array
	private int[] m_TempTexture = new int[MAX_POLYGON_VERTS*4];
	private int[] m_TempColor = new int[MAX_POLYGON*4];
	
	/**
	 * Same layout as the sprite staging arrays, filled by DrawTextSpriteBuffered.
	 */
	private int[] m_TempTextVertex 	= new int[MAX_POLYGON_VERTS*4];	// text vertex array
	private int[] m_TempTextTexture = new int[MAX_POLYGON_VERTS*4];
	private int[] m_TempTextColor = new int[MAX_POLYGON*4];
	
	/**
	 * Six indices per quad, three per triangle.
	 */
	private short[] m_TempIndex = new short[MAX_POLYGON*6];
	
	/**
	 * Per character code 0 to 127: quad corners relative to the glyph's bottom-left, and the
	 * matching texture coordinates as float bits.
	 */
	float[][] m_TextVertex = new float[128][8];		// text vertex array
	int[][] m_TextTexture = new int[128][8];
	
	int[] m_BGCrop = new int[4];
	/**
	 * Scratch colours for DrawSprite, one per corner.
	 */
	int[] m_FlatTempColor = new int[4];
	final short m_Index2 = 2, m_Index3 = 3;

	/**
	 * Vertex number, not int offset, that the next sprite's first corner will get, used as the
	 * base for its indices; m_TempVertexCount by contrast counts ints, two per vertex.
	 */
	int m_IndexVertexCount;
	
	int m_TempVertexCount;
	int m_TempTextureCount;
	int m_TempColorCount;
	int m_TempIndexCount;
	
	/**
	 * Position passed to the previous UpdateStars call; the stars move by the difference.
	 */
	float m_LastStarX;
	float m_LastStarY;
	
	/**
	 * Texture, blend and viewport of the open slot m_CurrentBuffer; a sprite that differs in any
	 * of them opens the next slot.
	 */
	int m_CurrentTexture;
	int m_CurrentBlend;
	int m_CurrentBuffer;
	int m_CurrentViewport;

	//************************************************************

	private FloatBuffer m_TextVertexBuffer;	// buffer holding the vertices
	/**
	 * Each direct buffer gets a float view that GL reads and an int view over the same bytes that
	 * the code writes raw float bits into; puts through the int view leave the float view's
	 * position at 0.
	 */
	private IntBuffer m_IntTextVertexBuffer;
	private FloatBuffer m_TextTextureBuffer;// buffer holding the texture coordinates
	private IntBuffer m_IntTextTextureBuffer;

	/**
	 * Packed RGBA ints, one per text vertex.
	 */
	private IntBuffer m_TextColorBuffer;

	/**
	 * Fixed buffers for DrawSprite: a unit quad centred on the origin, its texture coordinates,
	 * four colours and six indices.
	 */
	private FloatBuffer FlatVertexBuffer;
	private FloatBuffer FlatTextureBuffer;
	private IntBuffer IntFlatTextureBuffer;
	private IntBuffer FlatColorBuffer;
	private ShortBuffer FlatIndexBuffer;

	/**
	 * Sprite buffers GL reads in RenderBuffered, refilled each frame from the staging arrays by
	 * PrepareRenderBuffered.
	 */
	public FloatBuffer m_VertexBuffer;	// buffer holding the vertices
	public IntBuffer m_IntVertexBuffer;
	public FloatBuffer m_TextureBuffer;// buffer holding the texture coordinates
	public IntBuffer m_IntTextureBuffer;

	private IntBuffer m_ColorBuffer;

	/**
	 * Star positions as 100 x,y pairs, with one RGBA byte quadruple per point in
	 * m_StarColorBuffer.
	 */
	public FloatBuffer m_StarBuffer;
	public IntBuffer m_IntStarBuffer;
	public ByteBuffer m_StarColorBuffer;

	/**
	 * Index pattern for text quads, built once in the constructor so text rendering never rebuilds
	 * indices.
	 */
	private ShortBuffer m_TextIndexBuffer;
	/**
	 * Indices for batched sprites, refilled from m_TempIndex by PrepareRenderBuffered.
	 */
	private ShortBuffer IndexBuffer;		// buffer holding the indices
	
	//**************************************************************
	public Graphics()
	{
        int i;

		// Runs before the star buffer is created below, so m_Stars already holds positions when
		// they are copied in.
		GenerateStars();
		

		//**************************************************************
		
	    for ( i=0; i < 100; i++ ) {

	    	// Every entry is created so any id from 0 to 99 can be looked up without a null check;
	    	// only some get sizes in SetupViewports.
	    	m_Viewport[i] = new Viewport();
    	}

		m_IndexVertexCount = 0;
		
		m_TempVertexCount = 0;
		m_TempTextureCount = 0;
		m_TempColorCount = 0;
		m_TempIndexCount=0;
		m_LastStarX = 0;
		m_LastStarY = 0;
		
		m_Ready = 0;
		m_CurrentTexture = 0;
		m_CurrentBlend = 0;
		m_CurrentBuffer = 0;
		m_CurrentViewport = 0;

		// Font atlas cells are 16x16 pixels in a 16-column grid, and multiplying by 0.00390625
		// divides by 256, turning pixel positions into 0 to 1 texture coordinates. For code 65:
		// column 1, row 4, so x is 16, y is 64 and tx1 is 16/256 = 0.0625.
		for ( i=0; i < 128; i++ ) {

    		m_TextTexture[i] = new int[8];

			int x = (i%16) * 16, y = (i/16)*16;
			int tx1 = Float.floatToIntBits((x) * 0.00390625f);
			int tx2 = Float.floatToIntBits((x + Font.m_CharWidth[i]) * 0.00390625f);
			// The top edge moves up by the amount the glyph is taller than 16, so a glyph of
			// height 20 in a cell at y 64 gives ty1 = 60/256, while ty2 is always the cell bottom
			// at y+16.
			int ty1 = Float.floatToIntBits((y - (Font.m_CharHeight[i]-16)) * (0.00390625f));
			int ty2 = Float.floatToIntBits((y+16) * 0.00390625f);

			// Corner order matches the vertices below: top-left takes (tx1,ty1), bottom-left
			// (tx1,ty2), top-right (tx2,ty1) and bottom-right (tx2,ty2), so larger v is lower on
			// screen.
			m_TextTexture[i][0] = tx1;
			m_TextTexture[i][1] = ty1;
			m_TextTexture[i][2] = tx1;
			m_TextTexture[i][3] = ty2;

			m_TextTexture[i][4] = tx2;
			m_TextTexture[i][5] = ty1;
			m_TextTexture[i][6] = tx2;
			m_TextTexture[i][7] = ty2;

			// tvertices spans 0 to 1, so each glyph quad runs from (0,0) to (width,height) and the
			// x,y passed when drawing is its bottom-left corner.
			m_TextVertex[i][0] = tvertices[0]*(Font.m_CharWidth[i]);
			m_TextVertex[i][1] = tvertices[1]*(Font.m_CharHeight[i]);
			m_TextVertex[i][2] = tvertices[2]*(Font.m_CharWidth[i]);
			m_TextVertex[i][3] = tvertices[3]*(Font.m_CharHeight[i]);
			m_TextVertex[i][4] = tvertices[4]*(Font.m_CharWidth[i]);
			m_TextVertex[i][5] = tvertices[5]*(Font.m_CharHeight[i]);
			m_TextVertex[i][6] = tvertices[6]*(Font.m_CharWidth[i]);
			m_TextVertex[i][7] = tvertices[7]*(Font.m_CharHeight[i]);
    	}
		
		for (i=0; i<8; i++)
		{
			// scale by 16 (srcblock) 
			m_TextVertices[i] = Float.floatToRawIntBits((vertices[i]*16.0f));
		}
		
		//**************************************************************
		// create a new buffer for vertices
		// use direct byte buffer mapped on opengl
		//**************************************************************
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(MAX_POLYGON_VERTS * 4);
		
		// allocate native order
		byteBuf.order(ByteOrder.nativeOrder());

		// Map to Float Buffer
		m_TextVertexBuffer = byteBuf.asFloatBuffer();
		// Int view over the same bytes; DrawTextSpriteBuffered's data reaches the float view
		// through it.
		m_IntTextVertexBuffer = byteBuf.asIntBuffer();
		m_TextVertexBuffer.position(0);
	
		//**************************************************************
		// create a new buffer for tx's
		// use direct byte buffer mapped on opengl
		//**************************************************************
		byteBuf = ByteBuffer.allocateDirect(MAX_POLYGON_VERTS * 4);
		
		// allocate native order
		byteBuf.order(ByteOrder.nativeOrder());

		// Map to Float Buffer
		m_TextTextureBuffer = byteBuf.asFloatBuffer();
		m_IntTextTextureBuffer = byteBuf.asIntBuffer();
		m_TextTextureBuffer.position(0);
	
		// MAX_POLYGON*4*2*2 bytes is MAX_POLYGON*4 ints, one colour per quad corner.
		byteBuf = ByteBuffer.allocateDirect((MAX_POLYGON*4*2*2));
		byteBuf.order(ByteOrder.nativeOrder());

		// Map to Int buffer
		m_TextColorBuffer = byteBuf.asIntBuffer();
		m_TextColorBuffer.position(0);
		
		//************************************************************
		// Flat buffers
		byteBuf = ByteBuffer.allocateDirect(8 * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		FlatVertexBuffer = byteBuf.asFloatBuffer();
		// The unit quad from vertices; DrawSprite scales it with the matrix, so it is written once
		// here.
		FlatVertexBuffer.put(vertices);
		FlatVertexBuffer.position(0);

		byteBuf = ByteBuffer.allocateDirect(8 * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		FlatTextureBuffer = byteBuf.asFloatBuffer();
		IntFlatTextureBuffer = byteBuf.asIntBuffer();
		FlatTextureBuffer.position(0);
		
		byteBuf = ByteBuffer.allocateDirect(4 * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		FlatColorBuffer = byteBuf.asIntBuffer();
		FlatColorBuffer.position(0);
		
		byteBuf = ByteBuffer.allocateDirect(6 * 2);
		byteBuf.order(ByteOrder.nativeOrder());
		FlatIndexBuffer = byteBuf.asShortBuffer();
		FlatIndexBuffer.put(indices);
		FlatIndexBuffer.position(0);

		//**************************************************************
		//**************************************************************
		// clear the batch arrays
		for ( i=0; i < 100; i++ ) {

			m_TextureArray[i] = 0;
			m_BufferedCount[i] = 0;
			m_BlendArray[i] = 0;
			m_ViewportArray[i] = 0;
	    }

		//**************************************************************
		// create a new buffer for vertices
		// use direct byte buffer mapped on opengl
		//**************************************************************
		byteBuf = ByteBuffer.allocateDirect(MAX_POLYGON_VERTS*4);
		
		// allocate native order
		byteBuf.order(ByteOrder.nativeOrder());

		// Map to Float Buffer
		m_VertexBuffer = byteBuf.asFloatBuffer();
		m_IntVertexBuffer = byteBuf.asIntBuffer();
		m_VertexBuffer.position(0);
	
		//**************************************************************
		// create a new buffer for tx's
		// use direct byte buffer mapped on opengl
		//**************************************************************
		byteBuf = ByteBuffer.allocateDirect(MAX_POLYGON_VERTS*4);
		
		// allocate native order
		byteBuf.order(ByteOrder.nativeOrder());

		// Map to Float Buffer
		m_TextureBuffer = byteBuf.asFloatBuffer();
		m_IntTextureBuffer = byteBuf.asIntBuffer();
		m_TextureBuffer.position(0);
	
		byteBuf = ByteBuffer.allocateDirect((MAX_POLYGON*4*2*2));
		byteBuf.order(ByteOrder.nativeOrder());

		// Map to Int buffer
		m_ColorBuffer = byteBuf.asIntBuffer();
		m_ColorBuffer.position(0);
		

		// star buffers
		byteBuf = ByteBuffer.allocateDirect((MAX_STARS*4*2));
		byteBuf.order(ByteOrder.nativeOrder());

		// Map to Float Buffer
		m_StarBuffer = byteBuf.asFloatBuffer();
		m_IntStarBuffer = byteBuf.asIntBuffer();
		// The first copy of m_Stars goes in through the float view; UpdateStars later writes
		// through the int view.
		m_StarBuffer.put(m_Stars);
		m_StarBuffer.position(0);

		// one RGBA color per star entry
		m_StarColorBuffer = ByteBuffer.allocateDirect((MAX_STARS*4));
		m_StarColorBuffer.order(ByteOrder.nativeOrder());
		m_StarColorBuffer.position(0);

		int icolor;
 
		// Brightness falls with index: entry 0 gets 255, and entry 99, the last of the 100 points
		// drawn, gets (1-99/210)*255 = 134. The three shifted ORs copy that byte into all four
		// bytes, so 0x86 becomes 0x86868686; alpha equals the grey level and byte order makes no
		// difference.
		for (i=0 ;i<MAX_STARS; i++)
		{
			icolor = (int)((1.0f-i/(MAX_STARS+10.0f))*255.0f);

			// add in components
			icolor |= (icolor<<24);
			icolor |= (icolor<<16);
			icolor |= (icolor<<8);
			
			m_StarColorBuffer.putInt(icolor);
		}
		
		// Rewinds after the putInt calls advanced the position, so glColorPointer reads from the
		// first colour.
		m_StarColorBuffer.position(0);

		// add index buffers
		byteBuf = ByteBuffer.allocateDirect(MAX_POLYGON*6*2*2);
		byteBuf.order(ByteOrder.nativeOrder());
		m_TextIndexBuffer = byteBuf.asShortBuffer();

		short i32 = 0;
		// Fills the whole pattern up front: quad k uses vertices 4k to 4k+3 as triangles
		// (4k,4k+1,4k+2) and (4k+2,4k+1,4k+3), the same order the glyph corners are written in, so
		// any number of text quads up to MAX_POLYGON draws from the start.
		for ( i32=0; i32 < MAX_POLYGON; i32++ )
		{
			m_TextIndexBuffer.put((short)(i32*4));
			m_TextIndexBuffer.put((short)(i32*4+1));
			m_TextIndexBuffer.put((short)(i32*4+2));
			
			m_TextIndexBuffer.put((short)(i32*4+2));
			m_TextIndexBuffer.put((short)(i32*4+1));
			m_TextIndexBuffer.put((short)(i32*4+3));
		}

		m_TextIndexBuffer.position(0);
	
		byteBuf = ByteBuffer.allocateDirect(MAX_POLYGON*6*2*2);
		byteBuf.order(ByteOrder.nativeOrder());
		// Left empty here; PrepareRenderBuffered fills it each frame.
		IndexBuffer = byteBuf.asShortBuffer();
		IndexBuffer.position(0);
	}

	//**********************************************************
	void GenerateStars()
	{
		// nextFloat lies in [0,1), so every coordinate starts in [-500,500); even entries are x
		// and odd entries are y.
		for (int i=0; i<(MAX_STARS); i++)
		{
			m_Stars[i] = (Globals.gRandom.nextFloat()*1000.0f) - 500.0f;
		}
	}

	/**
	 * Loads a 2D orthographic projection mapping x1..x2 and y1..y2 onto the viewport, then leaves
	 * the modelview matrix current and set to identity, which is the matrix DrawSprite's
	 * transforms then act on.
	 */
	void SetOrtho(GL10 gl, float x1, float x2, float y1, float y2)
	{
		// ortho view mode
		gl.glMatrixMode(GL10.GL_PROJECTION);
	    gl.glLoadIdentity();

		// dont support or worry about near/far Z planes
	    gl.glOrthof(x1, x2, y1, y2, 0.0f, 1.0f);
	    gl.glMatrixMode(GL10.GL_MODELVIEW);

	    gl.glLoadIdentity();
	}

	/**
	 * Reads screen sizes from Globals, so it must run after those are known and before any sprite
	 * is queued, since DrawSpriteBuffered culls against these ranges.
	 */
	void SetupViewports()
	{
		// Viewport 0: game area above the interface band, with the origin at its centre.
		m_Viewport[0].m_x = 0;
		m_Viewport[0].m_y = Globals.gInterfaceSize;
		m_Viewport[0].m_Width = Globals.gScreenWidth;
		m_Viewport[0].m_Height = Globals.gScreenHeight;
		m_Viewport[0].m_OrthoX1 = -Globals.gHalfScreenWidth;
		m_Viewport[0].m_OrthoX2 = Globals.gHalfScreenWidth;
		m_Viewport[0].m_OrthoY1 = -Globals.gHalfScreenHeight;
		m_Viewport[0].m_OrthoY2 = Globals.gHalfScreenHeight;
		
		// Viewport 1: a band from the bottom of the screen, 32 pixels taller than gInterfaceSize.
		// Its ortho range uses integer halves: with gInterfaceSize 80, h is 112 and the range is
		// -56..56, and an odd h such as 113 still gives -56..56.
		int hadd = 32;
		int h = Globals.gInterfaceSize + hadd;

		m_Viewport[1].m_x = 0;
		m_Viewport[1].m_y = 0;
		m_Viewport[1].m_Width = Globals.gScreenWidth;
		m_Viewport[1].m_Height = h;
		m_Viewport[1].m_OrthoX1 = -Globals.gHalfScreenWidth;
		m_Viewport[1].m_OrthoX2 = Globals.gHalfScreenWidth;
		m_Viewport[1].m_OrthoY1 = -h/2;
		m_Viewport[1].m_OrthoY2 = h/2;
			
		// Viewport 2 covers the full screen but keeps the game-area ortho range centred on 0, so
		// game units are stretched to full-screen pixels.
		m_Viewport[2].m_x = 0;
		m_Viewport[2].m_y = 0;
		m_Viewport[2].m_Width = Globals.gFullScreenWidth;
		m_Viewport[2].m_Height = Globals.gFullScreenHeight;
		m_Viewport[2].m_OrthoX1 = -Globals.gScreenWidth/2;
		m_Viewport[2].m_OrthoX2 = Globals.gScreenWidth/2;
		m_Viewport[2].m_OrthoY1 = -Globals.gScreenHeight/2;
		m_Viewport[2].m_OrthoY2 = Globals.gScreenHeight/2;

		// full screen in XY, native in XY
		m_Viewport[3].m_x = 0;
		m_Viewport[3].m_y = 0;
		m_Viewport[3].m_Width = Globals.gFullScreenWidth;
		m_Viewport[3].m_Height = Globals.gFullScreenHeight;
		m_Viewport[3].m_OrthoX1 = 0;
		m_Viewport[3].m_OrthoX2 = Globals.gFullScreenWidth;
		m_Viewport[3].m_OrthoY1 = 0;
		m_Viewport[3].m_OrthoY2 =  Globals.gFullScreenHeight;
			
			
		// game screen above the interface, native in XY
		m_Viewport[4].m_x = 0;
		m_Viewport[4].m_y = Globals.gInterfaceSize;
		m_Viewport[4].m_Width = Globals.gScreenWidth;
		m_Viewport[4].m_Height = Globals.gScreenHeight;
		m_Viewport[4].m_OrthoX1 = 0;
		m_Viewport[4].m_OrthoX2 = Globals.gScreenWidth;
		m_Viewport[4].m_OrthoY1 = 0;
		m_Viewport[4].m_OrthoY2 =  Globals.gScreenHeight;

		// star viewport
		m_Viewport[98].m_x = 0;
		// Same area and range as viewport 0; the distinct id lets RenderBuffered recognise the
		// star marker slot.
		m_Viewport[98].m_y = Globals.gInterfaceSize;
		m_Viewport[98].m_Width = Globals.gScreenWidth;
		m_Viewport[98].m_Height = Globals.gScreenHeight;
		m_Viewport[98].m_OrthoX1 = -Globals.gHalfScreenWidth;
		m_Viewport[98].m_OrthoX2 = Globals.gHalfScreenWidth;
		m_Viewport[98].m_OrthoY1 = -Globals.gHalfScreenHeight;
		m_Viewport[98].m_OrthoY2 = Globals.gHalfScreenHeight;
			
		// text viewport
		m_Viewport[99].m_x = 0;
		// Full screen with the origin at bottom-left in pixels, matching the pixel coordinates
		// DrawTextSpriteBuffered culls against.
		m_Viewport[99].m_y = 0;
		m_Viewport[99].m_Width = Globals.gFullScreenWidth;
		m_Viewport[99].m_Height = Globals.gFullScreenHeight;
		m_Viewport[99].m_OrthoX1 = 0;
		m_Viewport[99].m_OrthoX2 = Globals.gFullScreenWidth;
		m_Viewport[99].m_OrthoY1 = 0;
		m_Viewport[99].m_OrthoY2 =  Globals.gFullScreenHeight;			
	}

	//**************************************************************
	// center -500,-500 to 500,500 inifnitly extends
	//**************************************************************
	public void UpdateStars(float x, float y)
	{
		// generate the delta for the particles
		float dx = m_LastStarX - x;
		// The delta is old minus new, so stars drift opposite to the movement of x,y; the first
		// call measures from 0,0.
		float dy = m_LastStarY - y;
		
		// save current positions
		m_LastStarX = x;
		m_LastStarY = y;

		// Each later pair moves 0.008 less, for parallax: pair 0 moves by the full delta and pair
		// 99 by 1-99*0.008 = 0.208 of it.
		float Mult = 1.0f;
		for (int i=0; i<(MAX_STARS); i+=2)
		{
			// move the star by delta particle movement
			m_Stars[i] += dx*Mult;
			m_Stars[i+1] += dy*Mult;
		
			// reduce movement
			Mult -= 0.008f;

			// rotate around the screen xplane
			if (m_Stars[i] > 500)
				m_Stars[i] -= 1000;
			else if (m_Stars[i] < -500)
				m_Stars[i] += 1000;
		
			// rotate around the screen yplane
			if (m_Stars[i+1] > 500)
				m_Stars[i+1] -= 1000;
			else if (m_Stars[i+1] < -500)
				m_Stars[i+1] += 1000;
			
			// The wrap above adds or subtracts 1000 once per call, so a star pushed from 495 by 10
			// to 505 reappears at -495, while a single step beyond 1000 leaves it outside the
			// range until later calls. The bits go into m_IntStars so one bulk put can update the
			// buffer.
			m_IntStars[i] = Float.floatToIntBits(m_Stars[i]);
			m_IntStars[i+1] = Float.floatToIntBits(m_Stars[i+1]);
		}
		
		// Writes through the int view, which shares bytes with m_StarBuffer; the rewind makes the
		// next put start at 0 again.
		m_IntStarBuffer.put(m_IntStars);
		m_IntStarBuffer.position(0);
	}

	public void RenderBGObjects(GL10 gl)
	{
 	}

	/**
	 * Draws the first 100 x,y pairs as untextured points with their fading colours, under alpha
	 * blending. It turns texturing and the texture coordinate array back on at the end, and leaves
	 * the vertex and colour pointers on the star buffers, which is why RenderBuffered repoints
	 * them after calling it.
	 */
	public void RenderStars(GL10 gl)
	{
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, m_StarBuffer);
	    gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, m_StarColorBuffer);
	
	    gl.glDrawArrays (GL10.GL_POINTS, 0, 100);

	    gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
	
	/**
	 * Appends one glyph quad with its bottom-left corner at x,y in full-screen pixels; c must be
	 * below 128 or the table lookup throws. Components should each be 0 to 255, since larger
	 * values spill into the next byte; r 255, g 128, b 0, a 255 packs to 0xFF0080FF, whose bytes
	 * in little-endian memory read r, g, b, a as glColorPointer expects.
	 */
	public void DrawTextSpriteBuffered(char c, float x, float y, int cr, int cg, int cb, int ca)
	{
		// skip characters outside the full screen
		if ((x + 16 < 0) ||
			(x - 16 > Globals.gFullScreenWidth) ||
			(y + 16 < 0) ||
			(y - 16 > Globals.gFullScreenHeight))
			return;
		
		// The test above allows a 16-pixel margin, the glyph cell size, so partly visible glyphs
		// are still queued.
		int[] uv = m_TextTexture[c];
		float[] Vert = m_TextVertex[c];
		
		// Texture and vertex ints share one counter because both hold two values per corner in the
		// same order; the counter ends 8 higher per glyph.
		m_TempTextTexture[m_TempTextVertexCount  ] = uv[0];	// top left
		m_TempTextVertex[m_TempTextVertexCount++ ] = Float.floatToRawIntBits(Vert[0] + x);
		
		m_TempTextTexture[m_TempTextVertexCount  ] = uv[1];
		m_TempTextVertex[m_TempTextVertexCount++ ] = Float.floatToRawIntBits(Vert[1] + y);

		m_TempTextTexture[m_TempTextVertexCount  ] = uv[2];
		m_TempTextVertex[m_TempTextVertexCount++ ] = Float.floatToRawIntBits(Vert[2] + x);

		m_TempTextTexture[m_TempTextVertexCount  ] = uv[3];
		m_TempTextVertex[m_TempTextVertexCount++ ] = Float.floatToRawIntBits(Vert[3] + y);

		m_TempTextTexture[m_TempTextVertexCount  ] = uv[4];
		m_TempTextVertex[m_TempTextVertexCount++ ] = Float.floatToRawIntBits(Vert[4] + x);

		m_TempTextTexture[m_TempTextVertexCount  ] = uv[5];
		m_TempTextVertex[m_TempTextVertexCount++ ] = Float.floatToRawIntBits(Vert[5] + y);

		m_TempTextTexture[m_TempTextVertexCount  ] = uv[6];
		m_TempTextVertex[m_TempTextVertexCount++ ] = Float.floatToRawIntBits(Vert[6] + x);

		m_TempTextTexture[m_TempTextVertexCount  ] = uv[7];
		m_TempTextVertex[m_TempTextVertexCount++ ] = Float.floatToRawIntBits(Vert[7] + y);

		// add in components
		int col = (ca<<24) | (cb<<16) | (cg<<8) | cr;
		
		// One colour per corner, four per glyph; RenderTextBuffered divides this count by 4 to get
		// the glyph count.
		m_TempTextColor[m_TempTextColorCount++] = col;
		m_TempTextColor[m_TempTextColorCount++] = col;
		m_TempTextColor[m_TempTextColorCount++] = col;
		m_TempTextColor[m_TempTextColorCount++] = col;
	}
	
	/**
	 * Same as the overload above but takes a colour already packed as RGBA bytes.
	 */
	public void DrawTextSpriteBuffered(char c, float x, float y, int Color)
	{
		// skip characters outside the full screen
		if ((x + 16 < 0) ||
			(x - 16 > Globals.gFullScreenWidth) ||
			(y + 16 < 0) ||
			(y - 16 > Globals.gFullScreenHeight))
			return;
		
		int[] uv = m_TextTexture[c];
		float[] Vert = m_TextVertex[c];
		
		m_TempTextTexture[m_TempTextVertexCount  ] = uv[0];	// top left
		m_TempTextVertex[m_TempTextVertexCount++ ] = Float.floatToRawIntBits(Vert[0] + x);
		
		m_TempTextTexture[m_TempTextVertexCount  ] = uv[1];
		m_TempTextVertex[m_TempTextVertexCount++ ] = Float.floatToRawIntBits(Vert[1] + y);

		m_TempTextTexture[m_TempTextVertexCount  ] = uv[2];
		m_TempTextVertex[m_TempTextVertexCount++ ] = Float.floatToRawIntBits(Vert[2] + x);

		m_TempTextTexture[m_TempTextVertexCount  ] = uv[3];
		m_TempTextVertex[m_TempTextVertexCount++ ] = Float.floatToRawIntBits(Vert[3] + y);

		m_TempTextTexture[m_TempTextVertexCount  ] = uv[4];
		m_TempTextVertex[m_TempTextVertexCount++ ] = Float.floatToRawIntBits(Vert[4] + x);

		m_TempTextTexture[m_TempTextVertexCount  ] = uv[5];
		m_TempTextVertex[m_TempTextVertexCount++ ] = Float.floatToRawIntBits(Vert[5] + y);

		m_TempTextTexture[m_TempTextVertexCount  ] = uv[6];
		m_TempTextVertex[m_TempTextVertexCount++ ] = Float.floatToRawIntBits(Vert[6] + x);

		m_TempTextTexture[m_TempTextVertexCount  ] = uv[7];
		m_TempTextVertex[m_TempTextVertexCount++ ] = Float.floatToRawIntBits(Vert[7] + y);

		// add in components
		m_TempTextColor[m_TempTextColorCount++] = Color;
		m_TempTextColor[m_TempTextColorCount++] = Color;
		m_TempTextColor[m_TempTextColorCount++] = Color;
		m_TempTextColor[m_TempTextColorCount++] = Color;
	}
	
	/**
	 * Copies the queued text into the direct buffers through their int views and rewinds them.
	 * Call it after the last glyph is queued and before RenderBuffered reaches the text marker;
	 * glyphs queued later show only after it is called again.
	 */
	public void PrepareRenderTextBuffered()
	{
		m_IntTextVertexBuffer.put(m_TempTextVertex, 0, m_TempTextVertexCount);
		m_IntTextTextureBuffer.put(m_TempTextTexture, 0, m_TempTextVertexCount);
	
		m_TextColorBuffer.put(m_TempTextColor, 0, m_TempTextColorCount);
	
		m_IntTextVertexBuffer.position(0);
		m_IntTextTextureBuffer.position(0);
	
		m_TextColorBuffer.position(0);
	}
	
	/**
	 * Drops the queued glyphs; the direct buffers keep their contents until the next prepare call
	 * overwrites them.
	 */
	public void ClearRenderTextBuffered()
	{
		m_TempTextVertexCount = 0;
		m_TempTextColorCount = 0;
	}
	
	//*************************************************************
	// Render the triangle list using vertex buffers
	//*************************************************************
	public void RenderTextBuffered(GL10 gl)
	{
		IndexBuffer.position(0);

		// Always uses alpha blending and the texture in slot 5 of Globals.gTextures, whatever
		// blend or texture the marker slot recorded.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// bind the prev loaded texture
		gl.glBindTexture(GL10.GL_TEXTURE_2D, Globals.gTextures.m_Textures[5]);
		
		// Update the vertex buffers only (no need to recreate the index list)
		gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, m_TextColorBuffer);
	
	    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, m_TextVertexBuffer);
	    // Six indices per glyph from the prebuilt pattern: 10 glyphs give 40 colours, so (40/4)*6
	    // = 60 indices are drawn.
	    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, m_TextTextureBuffer);

		// indexed drawing
	    gl.glDrawElements(GL10.GL_TRIANGLES, (m_TempTextColorCount/4)*6, GL10.GL_UNSIGNED_SHORT, m_TextIndexBuffer);
	}

	/**
	 * Queues a text marker slot after the current batch, or in the current slot while that is
	 * still empty. Setting m_CurrentViewport to 99 makes the next sprite differ from it and open a
	 * new slot. The count of 1 keeps RenderBuffered from stopping at the marker.
	 */
	void RenderTextBuffered()
	{
		if (m_BufferedCount[m_CurrentBuffer] != 0)
			m_CurrentBuffer++;

		m_CurrentViewport = 99;
		
		m_TextureArray[m_CurrentBuffer] = m_CurrentTexture;
		m_BlendArray[m_CurrentBuffer] = m_CurrentBlend;
		m_ViewportArray[m_CurrentBuffer] = m_CurrentViewport;
		m_BufferedCount[m_CurrentBuffer] = 1;
	}

	/**
	 * Queues the star marker the same way RenderTextBuffered() queues the text one, with viewport
	 * id 98 so RenderBuffered calls RenderStars at that point.
	 */
	void RenderStarBuffered()
	{
		if (m_BufferedCount[m_CurrentBuffer] != 0)
			m_CurrentBuffer++;

		m_CurrentViewport = 98;
		
		m_TextureArray[m_CurrentBuffer] = m_CurrentTexture;
		m_BlendArray[m_CurrentBuffer] = m_CurrentBlend;
		m_ViewportArray[m_CurrentBuffer] = m_CurrentViewport;
		m_BufferedCount[m_CurrentBuffer] = 1;
	}

	/**
	 * Packs the four 0 to 255 components as RGBA bytes with red in the low byte and forwards to
	 * the main overload.
	 */
	public void DrawSpriteBuffered(int Triangle, int Viewport,
			int Texture, int Blend,
			int angle, float x, float y, 
			float w, float h,
			float tx, float ty, float tw, float th,
			int cr, int cg, int cb, int ca)
	{
		DrawSpriteBuffered(Triangle, Viewport, Texture, Blend, angle, x, y, w, h, tx, ty, tw, th, (ca<<24) | (cb<<16) | (cg<<8) | cr);

	}
	
	//**********************************************************
	// buffer up for triangle render, batched render
	// buffers based on texture, blend and viewport used
	//**********************************************************
	public void DrawSpriteBuffered(int Triangle, int viewport,
			int Texture, int Blend,
			int angle, float x, float y, 
			float w, float h,
			float tx, float ty, float tw, float th,
			int Color)
	{
		// Triangle 1 asks for a triangle in the default case; viewports 3 and 4 always draw quads.
		// angle indexes the Globals slope tables, so it must lie within their range.
		float hw = w*0.5f;
		float hh = h*0.5f;
		float nx=0, ny=0, ax, ay;

		// The sprite is culled against the ortho range of the viewport it names, in that
		// viewport's units.
		Viewport v = m_Viewport[viewport];
		
		// calc the vertices of the sprite
	    // upper left tex coordinate in pixels
	    // height/width of region in pixels
		// x,y is center of point to draw from

		// only draw the triangles that are actually visible
		if (angle != 0)
		{
			// Rotated sprites get an extra width of margin on the low-x side; both tests keep
			// anything whose x,y lies within one width or height of the range.
			if (((x + w + w < v.m_OrthoX1) ||
				(x - w > v.m_OrthoX2) ||
				(y + h < v.m_OrthoY1) ||
				(y - h > v.m_OrthoY2)))
				return;
		}
		else
		{
			if (((x + w < v.m_OrthoX1) ||
				(x - w > v.m_OrthoX2) ||
				(y + h < v.m_OrthoY1) ||
				(y - h > v.m_OrthoY2)))
				return;
		}
		
		// don't buffer more than MAX_POLYGON_VERTS
		if ((m_TempVertexCount + 8 > MAX_POLYGON_VERTS) ||
			(m_CurrentBuffer == 99))
			return;
		
		// if new buffer, set the values
		if (m_BufferedCount[m_CurrentBuffer] == 0)
		{
			// The capacity check above counts ints, matching the direct buffer's capacity, leaves
			// room for a whole quad, and runs before any slot change, so a refused sprite never
			// opens a slot. An empty slot takes the sprite's texture, blend and viewport; otherwise
			// a change in any of the three starts a new slot.
			m_CurrentTexture = Texture;
			m_CurrentBlend = Blend;
			m_CurrentViewport = viewport;
			
			// only need to do this once
			m_BlendArray[m_CurrentBuffer] = Blend;
			m_TextureArray[m_CurrentBuffer] = m_CurrentTexture;
			m_ViewportArray[m_CurrentBuffer] = m_CurrentViewport;
		}
		else
		{
			// unchanged, so nothing here!
			if ((m_CurrentTexture == Texture) &&
				(m_CurrentBlend == Blend) &&
				(m_CurrentViewport == viewport))
			{
			}
			else
			{
				// changed, so go onto next buffer!
				m_CurrentTexture = Texture;
				m_CurrentBlend = Blend;
				m_CurrentViewport = viewport;

				// ClearRenderBuffer zeroes every slot used in the previous frame, so the new
				// slot's count starts at 0.
				m_CurrentBuffer++;

				m_TextureArray[m_CurrentBuffer] = m_CurrentTexture;
				m_BlendArray[m_CurrentBuffer] = m_CurrentBlend;
				m_ViewportArray[m_CurrentBuffer] = m_CurrentViewport;
			}
		}
		
		// get opposite angle
		int perpAngle;
		
		// perpAngle is a quarter turn ahead of angle in the same units, wrapping past 270: angle 0
		// gives 90 and angle 300 gives 30.
		if (angle > 270)
			perpAngle = angle - 270;
		else
			perpAngle = angle + 90;

		// The viewport id also picks the anchor: 3 treats x,y as a corner offset by half the size,
		// 4 as a corner with full-size offsets, and any other id as the centre.
		switch(viewport)
		{
			// x,y is the corner, centre is offset by half the size
			case 3:
			{
				nx = x + hw;
				ny = y + hh;

	 			//**********************************************************
				// here is what the texcoords look like for quad
				//
				// before roatation 	rotated		ordering
				// (0,tv)				0,0			0 - 3		0 1
				// (0,0)				0,h			1 - 0	
	 			// (tv,tv)				w,0			2 - 1		2 3
	 			// (tv,0)				w,h			3 - 2	
				//**********************************************************
				ax = (w*0.5f)*Globals.gAngleSlopeTableX[perpAngle];
				// ax,ay run half the width along perpAngle and cx,cy half the height along angle;
				// the corners are the centre plus or minus each, in the order top-left,
				// bottom-left, top-right, bottom-right, matching indices 0,1,2 and 2,1,3.
				ay = (w*0.5f)*Globals.gAngleSlopeTableY[perpAngle];
				float cx = (h*0.5f)*Globals.gAngleSlopeTableX[angle];
				float cy = (h*0.5f)*Globals.gAngleSlopeTableY[angle];

				// m_CurrentTexture equals Texture here. With -1 no texture coordinates are written
				// and those m_TempTexture entries keep earlier values, which RenderBuffered never
				// samples because it disables texturing for that slot.
				if (m_CurrentTexture != -1)
				{
					// m_ooSize[Texture] is the per-texture factor that turns the pixel span
					// tx..tx+tw, ty..ty+th into texture coordinates; a factor of 0.00390625 with
					// tx 32 and tw 64 gives 0.125 and 0.375.
					float s = Globals.gTextures.m_ooSize[Texture];

					int u1 = Float.floatToIntBits(tx*s);
					int u2 = Float.floatToIntBits((tx+tw)*s);
					int v1 = Float.floatToIntBits(ty*s);
					int v2 = Float.floatToIntBits((ty+th)*s);

					m_TempTexture[m_TempVertexCount  ] = u1;
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(nx + cx - ax);

					m_TempTexture[m_TempVertexCount  ] = v1;
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(ny + cy - ay);

					m_TempTexture[m_TempVertexCount  ] = u1;
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(nx - cx - ax);

					m_TempTexture[m_TempVertexCount  ] = v2;
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(ny - cy - ay);

					m_TempTexture[m_TempVertexCount  ] = u2;
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(nx + cx + ax);

					m_TempTexture[m_TempVertexCount  ] = v1;
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(ny + cy + ay);

					m_TempTexture[m_TempVertexCount  ] = u2;
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(nx - cx + ax);

					m_TempTexture[m_TempVertexCount  ] = v2;
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(ny - cy + ay);
				}
				else
				{
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(nx + cx - ax);
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(ny + cy - ay);
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(nx - cx - ax);
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(ny - cy - ay);
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(nx + cx + ax);
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(ny + cy + ay);
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(nx - cx + ax);
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(ny - cy + ay);
				}
					
				// still using short indexes...
				m_TempIndex[m_TempIndexCount++] = (short)m_IndexVertexCount;
				m_TempIndex[m_TempIndexCount++] = (short)(m_IndexVertexCount+1);
				m_TempIndex[m_TempIndexCount++] = (short)(m_IndexVertexCount+2);
				m_TempIndex[m_TempIndexCount++] = (short)(m_IndexVertexCount+2);
				m_TempIndex[m_TempIndexCount++] = (short)(m_IndexVertexCount+1);
				m_TempIndex[m_TempIndexCount++] = (short)(m_IndexVertexCount+3);

				// add in components
				m_TempColor[m_TempColorCount++] = Color;
				m_TempColor[m_TempColorCount++] = Color;
				m_TempColor[m_TempColorCount++] = Color;
				m_TempColor[m_TempColorCount++] = Color;
				
				// Vertex numbering advances by 4 while the slot count advances by 6, the number of
				// indices RenderBuffered draws for the quad.
				m_IndexVertexCount+=4;
				m_BufferedCount[m_CurrentBuffer]+=6;
			}
	    	break;

			// x,y is the bottom left corner, full width/height
			case 4:
			{
				//**********************************************************
				// here is what the texcoords look like for quad
				//
				// before roatation 	rotated		ordering
				// (0,tv)				0,0			0 - 3		0 1
				// (0,0)				0,h			1 - 0	
				// (tv,tv)				w,0			2 - 1		2 3
				// (tv,0)				w,h			3 - 2	
				//**********************************************************
				hh = h;
				// nx,ny is x,y moved the full height along angle and ax,ay the full width along
				// perpAngle, so x,y is the corner taken by the bottom-left vertex with v2.
				hw = w;
				nx = x + (hh)*Globals.gAngleSlopeTableX[angle];
				ny = y + (hh)*Globals.gAngleSlopeTableY[angle];
				ax = (hw)*Globals.gAngleSlopeTableX[perpAngle];
				ay = (hw)*Globals.gAngleSlopeTableY[perpAngle];
				
				if (m_CurrentTexture != -1)
				{
					float s = Globals.gTextures.m_ooSize[Texture];
					
					int u1 = Float.floatToIntBits(tx*s);
					int u2 = Float.floatToIntBits((tx+tw)*s);
					int v1 = Float.floatToIntBits(ty*s);
					int v2 = Float.floatToIntBits((ty+th)*s);

					m_TempTexture[m_TempVertexCount  ] = u1;
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(nx);

					m_TempTexture[m_TempVertexCount  ] = v1;
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(ny);

					m_TempTexture[m_TempVertexCount  ] = u1;
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(x);

					m_TempTexture[m_TempVertexCount  ] = v2;
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(y);

					m_TempTexture[m_TempVertexCount  ] = u2;
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(nx+ax);

					m_TempTexture[m_TempVertexCount  ] = v1;
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(ny+ay);

					m_TempTexture[m_TempVertexCount  ] = u2;
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(x+ax);

					m_TempTexture[m_TempVertexCount  ] = v2;
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(y+ay);
				}
				else
				{
					// other - top left
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(nx);
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(ny);

					// bottom left
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(x);
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(y);

					// top right
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(nx+ax);
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(ny+ay);

					// bot right						
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(x+ax);
					m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(y+ay);
				}

					// still using short indexes...
				m_TempIndex[m_TempIndexCount++] = (short)m_IndexVertexCount;
				m_TempIndex[m_TempIndexCount++] = (short)(m_IndexVertexCount+1);
				m_TempIndex[m_TempIndexCount++] = (short)(m_IndexVertexCount+2);
				m_TempIndex[m_TempIndexCount++] = (short)(m_IndexVertexCount+2);
				m_TempIndex[m_TempIndexCount++] = (short)(m_IndexVertexCount+1);
				m_TempIndex[m_TempIndexCount++] = (short)(m_IndexVertexCount+3);

				// add in components
				m_TempColor[m_TempColorCount++] = Color;
				m_TempColor[m_TempColorCount++] = Color;
				m_TempColor[m_TempColorCount++] = Color;
				m_TempColor[m_TempColorCount++] = Color;

				m_IndexVertexCount+=4;
				m_BufferedCount[m_CurrentBuffer]+=6;
	
			}
			break;
			
			// x,y is the centre
			default:
			{
				// A triangle: the apex lies half the height ahead of x,y along angle and the base
				// half the height behind, spread by w/2 each way along perpAngle; the apex samples
				// the middle of the top texture edge.
				if (Triangle == 1)
				{
					//**********************************************************
					// here is what the texcoords look like for triangle
					//
					// before roatation 	rotated		ordering
					// (0.5tv,ty)			0,0			0				0
					// (tx,ty+th)			w,0			1 -    1 -   2
					// (tx+tw,ty+th)		w,h			2 - 0				
					//**********************************************************
					hw = w*0.5f;
					ax = Globals.gAngleSlopeTableX[angle]*h;
					ay = Globals.gAngleSlopeTableY[angle]*h;
					float ax2 = Globals.gAngleSlopeTableX[perpAngle]*hw;
					float ay2 = Globals.gAngleSlopeTableY[perpAngle]*hw;
					float cx = ax*0.5f;
					float cy = ay*0.5f;
				
					if (m_CurrentTexture != -1)
					{
						float s = Globals.gTextures.m_ooSize[Texture];
						
						int u1 = Float.floatToIntBits((tx+tw*0.5f)*s);
						int u2 = Float.floatToIntBits((tx)*s);
						int u3 = Float.floatToIntBits((tx+tw)*s);
						int v1 = Float.floatToIntBits(ty*s);
						int v2 = Float.floatToIntBits((ty+th)*s);
						
						// middle top
						m_TempTexture[m_TempVertexCount  ] = u1;
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(x+ax-cx);

						m_TempTexture[m_TempVertexCount  ] = v1;
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(y+ay-cy);

						// left
						m_TempTexture[m_TempVertexCount  ] = u2;
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(x-ax2-cx);

						m_TempTexture[m_TempVertexCount  ] = v2;
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(y-ay2-cy);

						// right
						m_TempTexture[m_TempVertexCount  ] = u3;
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(x+ax2-cx);

						m_TempTexture[m_TempVertexCount  ] = v2;
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(y+ay2-cy);
					}
					else
					{
						// middle top
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(x+ax-cx);
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(y+ay-cy);

						// left
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(x-ax2-cx);
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(y-ay2-cy);

						// right
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(x+ax2-cx);
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(y+ay2-cy);
					}
					
						// still using short indexes...
					m_TempIndex[m_TempIndexCount++] = (short)m_IndexVertexCount;
					m_TempIndex[m_TempIndexCount++] = (short)(m_IndexVertexCount+1);
					m_TempIndex[m_TempIndexCount++] = (short)(m_IndexVertexCount+2);

					// add in components
					m_TempColor[m_TempColorCount++] = Color;
					m_TempColor[m_TempColorCount++] = Color;
					m_TempColor[m_TempColorCount++] = Color;
					
					// Three vertices and three indices, so triangles and quads can share a slot
					// without breaking the numbering.
					m_IndexVertexCount+=3;
					m_BufferedCount[m_CurrentBuffer]+=3;
				}
				else
				{
				// Centred on x,y: each corner is x,y plus or minus half the height along angle and
				// plus or minus half the width along perpAngle.
				hw = w*0.5f;
				hh = h*0.5f;
				
					//**********************************************************
					// here is what the texcoords look like for quad
					//
					// before roatation 	rotated		ordering
					// (0,tv)				0,0			0 - 3		0 1
					// (0,0)				0,h			1 - 0	
					// (tv,tv)				w,0			2 - 1		2 3
					// (tv,0)				w,h			3 - 2	
					//**********************************************************
					ax = (h*0.5f)*Globals.gAngleSlopeTableX[angle];
					ay = (h*0.5f)*Globals.gAngleSlopeTableY[angle];
					float ax2 = (w*0.5f)*Globals.gAngleSlopeTableX[perpAngle];
					float ay2 = (w*0.5f)*Globals.gAngleSlopeTableY[perpAngle];
						
					if (m_CurrentTexture != -1)
					{
						float s = Globals.gTextures.m_ooSize[Texture];

						int u1 = Float.floatToIntBits(tx*s);
						int u2 = Float.floatToIntBits((tx+tw)*s);
						int v1 = Float.floatToIntBits(ty*s);
						int v2 = Float.floatToIntBits((ty+th)*s);

						m_TempTexture[m_TempVertexCount  ] = u1;
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(x+ax-ax2);

						m_TempTexture[m_TempVertexCount  ] = v1;
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(y+ay-ay2);

						m_TempTexture[m_TempVertexCount  ] = u1;
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(x-ax-ax2);

						m_TempTexture[m_TempVertexCount  ] = v2;
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(y-ay-ay2);

						m_TempTexture[m_TempVertexCount  ] = u2;
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(x+ax+ax2);

						m_TempTexture[m_TempVertexCount  ] = v1;
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(y+ay+ay2);

						m_TempTexture[m_TempVertexCount  ] = u2;
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(x-ax+ax2);

						m_TempTexture[m_TempVertexCount  ] = v2;
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(y-ay+ay2);
					}
					else
					{
						// top left
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(x+ax-ax2);
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(y+ay-ay2);

						// bottom left
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(x-ax-ax2);
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(y-ay-ay2);

						// top right
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(x+ax+ax2);
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(y+ay+ay2);

						// bot right						
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(x-ax+ax2);
						m_TempVertex[  m_TempVertexCount++ ] = Float.floatToRawIntBits(y-ay+ay2);
					}

						// still using short indexes...
					m_TempIndex[m_TempIndexCount++] = (short)m_IndexVertexCount;
					m_TempIndex[m_TempIndexCount++] = (short)(m_IndexVertexCount+1);
					m_TempIndex[m_TempIndexCount++] = (short)(m_IndexVertexCount+2);
					m_TempIndex[m_TempIndexCount++] = (short)(m_IndexVertexCount+2);
					m_TempIndex[m_TempIndexCount++] = (short)(m_IndexVertexCount+1);
					m_TempIndex[m_TempIndexCount++] = (short)(m_IndexVertexCount+3);

					// add in components
					m_TempColor[m_TempColorCount++] = Color;
					m_TempColor[m_TempColorCount++] = Color;
					m_TempColor[m_TempColorCount++] = Color;
					m_TempColor[m_TempColorCount++] = Color;
					
					m_IndexVertexCount+=4;
					m_BufferedCount[m_CurrentBuffer]+=6;
				}
			}
			break;
		}
	}
		
	//*************************************************************
	// clear all the buffers, m_CurrentBuffer, temp vertex/index/color counts	
	void ClearRenderBuffer()
	{
		// reset the buffer positions to 0
		m_IntVertexBuffer.position(0);
		m_IntTextureBuffer.position(0);
		m_ColorBuffer.position(0);
		IndexBuffer.position(0);

		// Only slots up to m_CurrentBuffer were touched this frame, so only they need zeroing.
		// With slot 0 empty, the next DrawSpriteBuffered adopts its own texture, blend and
		// viewport whatever m_CurrentTexture still holds.
		for (int i=0; i<m_CurrentBuffer+1; i++)
		{
			m_BufferedCount[i] = 0;
			m_TextureArray[i] = 0;
			m_BlendArray[i] = 0;
			m_ViewportArray[i] = 0;
		}

		m_TempVertexCount = 0;
		m_TempColorCount = 0;
		m_TempIndexCount = 0;
		m_CurrentBuffer = 0;
		m_IndexVertexCount = 0;
	}

	/**
	 * Copies the frame's staged sprites into the direct buffers and rewinds them; texture entries
	 * are copied by m_TempVertexCount because they run parallel to the vertex ints. Call it once
	 * after all sprites are queued and before RenderBuffered.
	 */
	public void PrepareRenderBuffered()
	{
		m_IntVertexBuffer.put(m_TempVertex, 0, m_TempVertexCount);
		m_IntTextureBuffer.put(m_TempTexture, 0, m_TempVertexCount);
		
		m_ColorBuffer.put(m_TempColor, 0, m_TempColorCount);// copy it
		IndexBuffer.put(m_TempIndex, 0, m_TempIndexCount);

		m_IntVertexBuffer.position(0);
		m_IntTextureBuffer.position(0);
		
		m_ColorBuffer.position(0);	// reset the buffer position
		IndexBuffer.position(0);
	}
	
	//*************************************************************
	// Render the triangle list using vertex buffers
	//*************************************************************
	public void RenderBuffered(GL10 gl, int Direction )
	{
		// Direction 0 draws normally; any other value swaps both ortho ranges, turning the picture
		// half a turn, and puts the viewport's bottom at half the real screen height.
		int i;
		int Count=0;
		// -1 matches no viewport id, so the first slot always sets viewport and projection.
		int CurrentViewport = -1;

		// streaming vertex data
		gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, m_ColorBuffer);
	
	    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, m_VertexBuffer);
	    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, m_TextureBuffer);

		// process the batches until the first empty one
		for (i=0; i<m_CurrentBuffer+1; i++)
		{
			// Stops at the first slot with a zero count. A marker never follows an empty slot, as
			// it takes that slot itself.
			if (m_BufferedCount[i] == 0)
				break;

			// change viewports
			if (m_ViewportArray[i] != CurrentViewport)
			{
				// Viewport and projection change only when the id differs from the previous
				// slot's; SetOrtho also resets the modelview matrix.
				CurrentViewport = m_ViewportArray[i];

				Viewport v = m_Viewport[m_ViewportArray[i]];

				// flip x/y when Direction is non-zero
		    	if(Direction == 0)
		    	{
					gl.glViewport(v.m_x, v.m_y, v.m_Width, v.m_Height);
					SetOrtho(gl, v.m_OrthoX1, v.m_OrthoX2, v.m_OrthoY1, v.m_OrthoY2);
		    	}
		    	else
		    	{
	    			gl.glViewport(v.m_x, Globals.gRealFullScreenHeight/2, v.m_Width, v.m_Height);
					SetOrtho(gl, v.m_OrthoX2, v.m_OrthoX1, v.m_OrthoY2, v.m_OrthoY1);
		    	}
			}

			switch(m_ViewportArray[i])
			{
				case 98:
					// Marker slots run their pass and skip the code below, so their count of 1
					// never advances Count and the next slot still starts at the right index
					// offset.
					Globals.gGraphics.RenderStars(gl);
					
					// switch back to usual data
					gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, m_ColorBuffer);
				
				    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, m_VertexBuffer);
				    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, m_TextureBuffer);
					
					continue;
					
				case 99:
					Globals.gGraphics.RenderTextBuffered(gl);
					
					// switch back to usual data
					gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, m_ColorBuffer);
				
				    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, m_VertexBuffer);
				    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, m_TextureBuffer);
				    continue;
			}

			// Blend 0 turns blending off for this slot and back on after it; 1 is alpha blending
			// and 2 additive, while other values keep whatever function was set last.
			switch(m_BlendArray[i])
			{
				case 0:
					gl.glDisable(GL10.GL_BLEND);
					break;
					
				case 1:
					// PTODO - can use this one for all, just add in colors!
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
					break;

				case 2:
					// PTODO - else use this one - could use a different set of color arrays...
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
					break;
				
				default:
					break;
			}

			// Texture -1 disables texturing for the slot and re-enables it afterwards; other
			// values index Globals.gTextures.m_Textures.
			if (m_TextureArray[i] != -1)
			{
				// bind the prev loaded texture
				gl.glBindTexture(GL10.GL_TEXTURE_2D, Globals.gTextures.m_Textures[m_TextureArray[i]]);
			}
			else
				gl.glDisable(GL10.GL_TEXTURE_2D);

			// vertex buffers (6 is for 2 triangles!)
			IndexBuffer.position(Count);
			
			// Count is the running index offset: after slots of 6 and 12 indices, the third slot
			// starts at index 18.
			Count += m_BufferedCount[i];

			// indexed drawing
		    gl.glDrawElements(GL10.GL_TRIANGLES, m_BufferedCount[i], GL10.GL_UNSIGNED_SHORT, IndexBuffer);

			switch(m_BlendArray[i])
			{
				case 0:
					gl.glEnable(GL10.GL_BLEND);
					break;
					
				default:
					break;
			}

			if (m_TextureArray[i] == -1)
				gl.glEnable(GL10.GL_TEXTURE_2D);
		}
	}

	//*********************************************************
	// disable texture if TextureID = -1
	//*********************************************************
	public void DrawSprite(GL10 gl, int Texture,
			int angle, float x, float y, 
			float w, float h,
			float tx, float ty, float tw, float th,
			int cr, int cg, int cb, int ca )
	{
		// Draws one quad at once instead of batching. The unit quad is scaled to w,h, rotated and
		// translated to x,y, so x,y is the centre. Texture -1 draws untextured and re-enables
		// texturing afterwards.
		if (Texture != -1)
		{
			// bind the prev loaded texture
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Globals.gTextures.m_Textures[Texture]);

			// Unlike the batched path, the flat texture coordinates are rewritten on every call.
			float s = Globals.gTextures.m_ooSize[Texture];
				
			int u1 = Float.floatToRawIntBits(tx*s);
			int u2 = Float.floatToRawIntBits((tx+tw)*s);
			int v1 = Float.floatToRawIntBits(ty*s);
			int v2 = Float.floatToRawIntBits((ty+th)*s);
			
			texturecoords[0] = u1;
			texturecoords[1] = v1;
			texturecoords[2] = u1;
			texturecoords[3] = v2;
			texturecoords[4] = u2;
			texturecoords[5] = v1;
			texturecoords[6] = u2;
			texturecoords[7] = v2;

			IntFlatTextureBuffer.put(texturecoords);
			IntFlatTextureBuffer.position(0);
		}
		else
		{
			gl.glDisable(GL10.GL_TEXTURE_2D);
			// With Texture -1 the previous coordinates are passed again; texturing is off, so they
			// are not sampled.
			IntFlatTextureBuffer.put(texturecoords);
			IntFlatTextureBuffer.position(0);
		}

	    // Replaces the current matrix, which SetOrtho leaves as the modelview one, so any
	    // transform set before this call is lost.
	    gl.glLoadIdentity();
	    gl.glTranslatef(x, y, 0);
		
	    // Rotation is about -z, so a positive angle turns clockwise under a y-up ortho projection.
	    // It follows the translation and precedes the scale, so the scaled quad turns whole.
	    gl.glRotatef(angle, 0, 0, -1);
	    gl.glScalef(w, h, 0);

	    // add in components
	    int col = (ca<<24) | (cb<<16) | (cg<<8) | cr;
	    // Same packing as the batched overloads: one RGBA value for all four corners.
	    m_FlatTempColor[0] = col;
	    m_FlatTempColor[1] = col;
	    m_FlatTempColor[2] = col;
	    m_FlatTempColor[3] = col;

		FlatColorBuffer.put(m_FlatTempColor);
		FlatColorBuffer.position(0);

		gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, FlatColorBuffer);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, FlatVertexBuffer);
	    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, FlatTextureBuffer);

	    // The unit quad's corners (-0.5,0.5), (-0.5,-0.5), (0.5,0.5), (0.5,-0.5) form two
	    // triangles as a strip, so no index buffer is needed.
	    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

	    if (Texture == -1)
	    	gl.glEnable(GL10.GL_TEXTURE_2D);
	    
		// Resets the matrix so later batched drawing, which writes final positions into its
		// buffers, is not transformed by this sprite's scale and rotation.
		gl.glLoadIdentity();
	}
}
