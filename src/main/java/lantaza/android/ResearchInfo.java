/*
 * Draws one info entry: a kill-count line followed by text, a full-width background sized to the
 * text, and an animated icon; returns the entry height.
 */
package lantaza.android;

class ResearchInfo
{
	char[] m_Info;
	int m_TexX, m_TexY;
	int m_Timer = 0;
	
	int DisplayInfo(int x, int y, int Color, int Kills, int MinSize)
	{
		m_Timer++;
		if (m_Timer > 31){m_Timer = 0;}
		
		Font.Append(Kills);
		Font.Append("\n");
		Font.Append(m_Info);
		int ItemSize = Font.DisplayText(0, x+62, y-3, 255, 255, 255, 255, Globals.gFullScreenWidth-55-16);
		ItemSize += 6;
		if (ItemSize < MinSize){ItemSize = MinSize;}
		
		y -= ItemSize;
		Globals.gGraphics.DrawSpriteBuffered(0, 3,-1, 0, 0, x, y, Globals.gFullScreenWidth, ItemSize, 0, 0, 1, 1, Color);
		// m_Timer cycles 0..31, so the icon steps through 16 frames, each held for two calls.
		Globals.gGraphics.DrawSpriteBuffered(0, 3,1, 0, 0, x+10, ItemSize-48+y-3, 48, 48, m_TexX+m_Timer/2*32, m_TexY, 32, 32, 255, 255, 255, 255);
		
		return ItemSize;
	}
}
