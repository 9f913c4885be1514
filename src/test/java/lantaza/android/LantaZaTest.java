/*
 * Starts the program under Robolectric and checks that its first frame shows the difficulty menu
 * (screen 101), with graphics ready and each of the three image buttons drawn.
 */
package lantaza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

		// Each image button samples (768, ty) of titleparts.
		assertTrue(Start.Drawn(768, 0));
		assertTrue(Start.Drawn(768, 64));
		assertTrue(Start.Drawn(768, 128));
	}
}
