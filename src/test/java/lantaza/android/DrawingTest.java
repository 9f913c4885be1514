/*
 * Records the GL calls through a dynamic proxy. It tracks the 2D modelview as an affine matrix,
 * keeps the last vertex pointer, and counts glDrawElements calls. On glDrawArrays it maps the
 * first four vertices through the matrix into m_Corners. Setup nulls gGraphics so that
 * Globals.Init rebuilds everything, then loads the tables and sizes the renderer.
 */
package lantaza.android;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The drawing code on a GL10 that keeps the modelview transform, the vertex pointer and a count of
 * indexed draws, on the surface that the program's start makes (480x800).
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest
{
	OpenGLRenderer m_Renderer;
	GL10 m_GL;
	int m_Draws;
	/** The 2D modelview: x' = a x + b y + tx, y' = c x + d y + ty, as {a, b, tx, c, d, ty}. */
	float[] m_M;
	FloatBuffer m_Vertices;
	float[] m_Corners = new float[8];

	@Before
	public void Make()
	{
		m_GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) ->
		{
			switch( m.getName() )
			{
			case "glDrawElements": m_Draws++; break;
			case "glLoadIdentity": m_M = new float[] { 1, 0, 0, 0, 1, 0 }; break;
			case "glTranslatef": Apply(1, 0, (Float) a[0], 0, 1, (Float) a[1]); break;
			case "glScalef": Apply((Float) a[0], 0, 0, 0, (Float) a[1], 0); break;
			case "glRotatef":
				// The sign of the axis's z component sets the direction, so a rotation about (0,
				// 0, -1) turns the other way; the other axis components are ignored.
				double r = Math.toRadians((Float) a[0]) * Math.signum((Float) a[3]);
				Apply((float) Math.cos(r), (float) -Math.sin(r), 0, (float) Math.sin(r), (float) Math.cos(r), 0);
				break;
			case "glVertexPointer": m_Vertices = (FloatBuffer) a[3]; break;
			case "glDrawArrays":
				for( int i = 0; i < 8; i += 2 )
				{
					float x = m_Vertices.get(i), y = m_Vertices.get(i + 1);
					m_Corners[i] = m_M[0] * x + m_M[1] * y + m_M[2];
					m_Corners[i + 1] = m_M[3] * x + m_M[4] * y + m_M[5];
				}
				break;
			}
			// Methods returning int or boolean get 0 or false, and all others get null.
			return m.getReturnType() == int.class ? (Object) 0 : m.getReturnType() == boolean.class ? (Object) false : null;
		});
		Globals.gGraphics = null;
		Globals.Init();
		Globals.LoadDataFiles();
		m_Renderer = new OpenGLRenderer();
		m_Renderer.onSurfaceChanged(m_GL, 480, 800);
	}

	/** Post-multiplies the modelview by n, as GL does. */
	void Apply(float a, float b, float tx, float c, float d, float ty)
	{
		float[] m = m_M;
		// Post-multiplying means the call made last acts on the vertex first: after glTranslatef
		// then glScalef, a point is scaled and then moved.
		m_M = new float[] { m[0] * a + m[1] * c, m[0] * b + m[1] * d, m[0] * tx + m[1] * ty + m[2],
			m[3] * a + m[4] * c, m[3] * b + m[4] * d, m[3] * tx + m[4] * ty + m[5] };
	}

	@Test
	public void TextQueuedBeforeAnySpriteIsDrawnWithTheSpriteAfterIt()
	{
		Graphics g = Globals.gGraphics;
		g.ClearRenderBuffer();
		// Text is queued before the sprite, and the test expects exactly two indexed draws.
		g.RenderTextBuffered();
		g.DrawSpriteBuffered(0, 0, 11, 1, 0, 0, 0, 64, 64, 0, 0, 64, 64, 0xffffffff);
		g.PrepareRenderBuffered();
		g.RenderBuffered(m_GL, 0);
		assertEquals(2, m_Draws);
	}

	@Test
	public void ARotatedSpriteStaysARectangleOfItsSize()
	{
		// Corner 1 minus corner 0 and corner 2 minus corner 0 are two edges. A dot product of 0
		// means they are perpendicular, and their lengths must be 40 and 10 whatever the rotation.
		Globals.gGraphics.DrawSprite(m_GL, -1, 30, 100, 50, 40, 10, 0, 0, 16, 16, 255, 255, 255, 255);
		float ex = m_Corners[4] - m_Corners[0], ey = m_Corners[5] - m_Corners[1];
		float fx = m_Corners[2] - m_Corners[0], fy = m_Corners[3] - m_Corners[1];
		assertEquals(0, ex * fx + ey * fy, 0.01f);
		assertEquals(40, Math.hypot(ex, ey), 0.01f);
		assertEquals(10, Math.hypot(fx, fy), 0.01f);
	}

}
