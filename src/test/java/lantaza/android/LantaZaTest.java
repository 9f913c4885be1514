package lantaza.android;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LantaZaTest
{
	@After
	public void End()
	{
		Start.End();
	}

	@Test
	public void FirstFrameIsTheDifficultyMenuWithItsThreeButtons() throws Exception
	{
		Start.Begin();
		assertEquals(101, Globals.gRenderScreen);
		assertEquals(1, Globals.gGraphics.m_Ready);

		// Each image button is a quad whose first corner samples (768, ty) of titleparts.
		Field f = Graphics.class.getDeclaredField("m_TempTexture");
		f.setAccessible(true);
		int[] Texture = (int[]) f.get(Globals.gGraphics);
		float s = Globals.gTextures.m_ooSize[11];
		int Buttons = 0;
		for( int ty = 0; ty <= 128; ty += 64 )
			for( int i = 0; i < Globals.gGraphics.m_TempVertexCount; i += 8 )
				if( Texture[i] == Float.floatToIntBits(768 * s) && Texture[i + 1] == Float.floatToIntBits(ty * s) )
				{
					Buttons++;
					break;
				}
		assertEquals(3, Buttons);
	}
}
