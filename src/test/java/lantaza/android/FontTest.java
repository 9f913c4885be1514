/*
 * Checks Font's wrapping, measuring, colour codes, buffer draining and both append families. One
 * end-to-end test starts the app, taps into a puzzle and checks that a wrapped header pushes the
 * grid down by its exact height. Glyphs counts drawn glyphs as the text vertex count divided by 8.
 */
package lantaza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class FontTest
{
	@Before
	public void NoPendingText()
	{
		// The pending text is static, so a test that leaves text behind would add it to the next
		// one.
		Font.m_Text.setLength(0);
	}

	@Test
	public void LongRuleHeaderPushesThePuzzleDownByItsHeight() throws Exception
	{
		Start.Begin();
		Start.Tap(300, 600);	// Free Play
		Start.s_Activity.onOptionsItemSelected(new RoboMenuItem(4));	// Fall Balance
		Start.Frames(2);
		IslandPuzzle p = Globals.gIslandPuzzle[2];
		int Row = p.TILEROW - 1, Column = 0;
		// Picks the first tile in the top row that has no connections.
		while( p.m_Grid[Column][Row].m_Connections > 0 )
			Column++;
		int Tile = p.m_Grid[Column][Row].m_Tile;

		// The title and the rule wrapped to 470 px take 5 lines: the grid's top edge is at
		// 800 - 50 - 5 - 80 - 8 - 64 - 12 = 581, y up, or 219 from the top.
		int x = (480 - p.GetWidth()) / 2 + 64 * Column + 32;
		// 216 is 3 pixels above the top edge at 219 and must not touch the tile, while 222 is 3
		// pixels inside and must change it.
		Start.Tap(x, 216);
		assertEquals(Tile, p.m_Grid[Column][Row].m_Tile);
		Start.Tap(x, 222);
		assertNotEquals(Tile, p.m_Grid[Column][Row].m_Tile);
		Start.End();
	}

	static int Glyphs(String Text, int Wrap)
	{
		Globals.gFullScreenWidth = 480;
		Globals.gFullScreenHeight = 800;
		Globals.gRandom = new Random();
		Globals.gGraphics = new Graphics();
		Font.Append(Text);
		Font.DisplayText(0, 10, 400, 0xffffffff, Wrap);
		return Globals.gGraphics.m_TempTextVertexCount / 8;
	}

	@Test
	public void WrapsAtSpacesOnlyWhenGivenAWidth()
	{
		Font.Append("aaaa bbbb cccc");
		// At 80 pixels the text wraps to two lines (32); with no width it stays on one line (16);
		// an explicit '\n' always splits it.
		assertEquals(32, Font.DisplayText(0, 10, 400, -1, 80));
		Font.Append("aaaa bbbb cccc");
		assertEquals(16, Font.DisplayText(0, 10, 400, -1, 0));
		Font.Append("aaaa\nbbbb");
		assertEquals(32, Font.DisplayText(0, 10, 400, -1, 0));
	}

	@Test
	public void ColourCodesAreNeitherDrawnNorMeasured()
	{
		// Only a, b and c are drawn, at 8 pixels each, 24 in all.
		assertEquals(3, Glyphs("\\a3ab\\a0c", 0));
		Font.Append("\\a3ab\\a0c");
		assertEquals(1, Font.GetLineWidths());
		assertEquals(24, Font.m_LineWidth[0]);
	}

	@Test
	public void DrawingEmptiesThePendingText()
	{
		assertEquals(2, Glyphs("ab", 0));
		assertEquals(0, Font.DisplayText(0, 10, 400, -1, 0));
		assertEquals(0, Font.GetLineWidths());
	}

	@Test
	public void CharAppendsTheCharacterAndIntItsDigits()
	{
		Font.Append('\3');
		Font.Append(-12);
		Font.GetLineWidths();
		// '\3' is a 16-pixel icon and "-12" is three 8-pixel characters, 40 in all.
		assertEquals(16 + 3 * 8, Font.m_LineWidth[0]);
		Font.DisplayText(0, 0, 0, -1, 0);

		char[] Buffer = new char[8];
		// Each append lands after the first '\0', so the buffer holds "ab\n7" with its terminator
		// at index 4.
		Font.Append(Buffer, "ab");
		Font.Append(Buffer, '\n');
		Font.Append(Buffer, 7);
		assertEquals("ab\n7", new String(Buffer, 0, 4));
		assertEquals(0, Buffer[4]);
	}
}
