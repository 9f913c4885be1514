/*
 * Builds one list row by appending coloured text to Font's pending buffer. DisplayRow then draws
 * that text with a full-width backing strip and returns the height, which the caller uses to step
 * down to the next row.
 */
package lantaza.android;

import static lantaza.android.Globals.*;

/**
 * Component names and the list rows of the reward and upgrade screens, for ids 0..23.
 */
class Comps
{
	static String[] m_Name = new String[24];

	static
	{
		// The code gives no names: each component is shown by its id.
		for (int i = 0; i < 24; i++)
		{
			m_Name[i] = "Component " + i;
		}
	}
	
	/**
	 * One row: name and amount received. y is the row top; returns the row height.
	 */
	static int DisplayInfoReward(int comp, int amount, int x, int y, int color, int minHeight)
	{
		Font.Append("\\a4");
		Font.Append(m_Name[comp]);
		Font.Append("\\a0\nAmount: ");
		Font.Append(amount);
		return DisplayRow(x, y, color, minHeight);
	}
	
	/**
	 * One row: name and held / required amount, the count in the warning colour while short.
	 */
	static int DisplayInfoReq(int comp, int amount, int x, int y, int color, int minHeight)
	{
		// Reads gPlayer, so a player must exist before this is called; comp must be 0..23 to index
		// m_Name.
		int Held = gPlayer.m_Comps[comp];
		
		Font.Append("\\a4");
		Font.Append(m_Name[comp]);
		Font.Append("\\a0\nRequires ");
		// No "\a0" follows, so the warning colour also covers the "/" and the required amount.
		if (Held < amount)
		{
			Font.Append("\\ar");
		}
		Font.Append(Held);
		Font.Append("/");
		Font.Append(amount);
		return DisplayRow(x, y, color, minHeight);
	}
	
	static int DisplayRow(int x, int y, int color, int minHeight)
	{
		// The height is the text height plus 6, raised to minHeight. Two lines give 32 + 6 = 38,
		// and with minHeight 40 the row is 40 tall.
		int ItemSize = Font.DisplayText(0, x+10, y-3, 0xFFFFFFFF, gFullScreenWidth-20) + 6;
		if (ItemSize < minHeight)
		{
			ItemSize = minHeight;
		}
		
		// A flat strip (texture -1) across the full screen width, from y-ItemSize up to y, behind
		// the text block.
		gGraphics.DrawSpriteBuffered(0, 3, -1, 0, 0, x, y-ItemSize, gFullScreenWidth, ItemSize, 0, 0, 1, 1, color);
		
		return ItemSize;
	}
}
