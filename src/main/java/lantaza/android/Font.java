/*
 * All callers share one static StringBuilder. Each Display call draws everything appended since
 * the previous one and then empties it. Display optionally wraps the text at spaces, uses
 * GetLineWidths to fill m_LineWidth so that lines can be centred, and then walks the text. On that
 * walk it applies colour codes, moves the pen by each character's width and emits one glyph per
 * visible character through Graphics. Only codes below 128 have metrics, so every other character
 * is skipped without moving the pen.
 */
package lantaza.android;

/**
 * Static text drawing from the 16x16 grid of 16-pixel cells in texture slot 5. Text is built up
 * with the one-argument Append overloads and drawn, then emptied, by DisplayText or
 * DisplayTextImmediate. Coordinates are full-screen pixels with y up; a block hangs down from y,
 * one 16-pixel line at a time. "\a" plus one char switches the colour and is never drawn.
 */
class Font
{
	/**
	 * Per-code glyph size for codes 0..127. Graphics() bakes them into its glyph tables, so they
	 * are filled here, before any Graphics exists.
	 */
	static int[] m_CharWidth = new int[128];
	static int[] m_CharHeight = new int[128];

	/**
	 * Pixel width of each line, written by GetLineWidths.
	 */
	static int[] m_LineWidth = new int[32];

	/**
	 * The pending text: the one-argument Append overloads add to it, the Display calls empty it.
	 */
	static StringBuilder m_Text = new StringBuilder(1024);

	/**
	 * Escape colours as 0x00BBGGRR, alpha coming from the caller: index 0 is "\ar", 1..9 are
	 * "\a1".."\a9". "\a0" restores the caller's colour.
	 */
	static final int[] m_Palette =
	{
		GetColor(255, 80, 80, 0),		// r  warning, red
		GetColor(192, 192, 192, 0),		// 1  grey
		GetColor(120, 255, 120, 0),		// 2  status, green
		GetColor(255, 200, 64, 0),		// 3  title, gold
		GetColor(100, 200, 255, 0),		// 4  label, sky blue
		GetColor(210, 220, 235, 0),		// 5  description, pale blue-grey
		GetColor(255, 255, 96, 0),		// 6  money, yellow
		GetColor(255, 150, 50, 0),		// 7  heading, orange
		GetColor(200, 120, 255, 0),		// 8  rarity, violet
		GetColor(64, 160, 255, 0),		// 9  rarity, blue
	};

	static
	{
		// Fixed metrics: 8 wide for space and printable ASCII, 16 for the icons in cells 1-5, and
		// 0 (never drawn) for code 0, '\n' and the other control codes.
		for (int c = 0; c < 128; c++)
		{
			// Codes 0, 6..31 and 127 keep the array's default width of 0. Code c's cell sits at
			// column c%16 and row c/16 of the grid.
			if (c >= 32 && c <= 126)
				m_CharWidth[c] = 8;
			else if (c >= 1 && c <= 5)
				m_CharWidth[c] = 16;
			m_CharHeight[c] = 16;
		}
	}

	/**
	 * Called on the GL thread after the font texture upload. The metrics stay fixed: Graphics has
	 * already baked them into its glyph tables, so changing them here would desync drawn glyphs.
	 */
	static void LoadFontSizes()
	{
	}

	static int GetColor(int r, int g, int b, int a)
	{
		// Red goes in the low byte: GetColor(255, 80, 80, 0) is 0x005050FF.
		return (a<<24) | (b<<16) | (g<<8) | r;
	}

	//*************************************************************
	// pending text
	//*************************************************************
	static void Append(String s)
	{
		m_Text.append(s);
	}

	static void Append(int n)
	{
		m_Text.append(n);
	}

	static void Append(char c)
	{
		m_Text.append(c);
	}

	// copies up to the first '\0' or the array end
	static void Append(char[] s)
	{
		// Stops at the first '\0', so only the used part of a NUL-terminated buffer is added.
		for (int i = 0; i < s.length && s[i] != 0; i++)
			m_Text.append(s[i]);
	}

	//*************************************************************
	// caller's NUL-terminated buffer: appends after its first '\0' and keeps a '\0' inside the
	// array, dropping what does not fit
	//*************************************************************
	static void Append(char[] dst, String s)
	{
		// Finds the existing terminator, then copies while leaving room for a new one. If dst
		// holds no '\0' at all, End equals its length and nothing is written.
		int End = 0;
		while (End < dst.length && dst[End] != 0)
			End++;
		for (int i = 0; i < s.length() && End < dst.length - 1; i++)
			dst[End++] = s.charAt(i);
		if (End < dst.length)
			dst[End] = 0;
	}

	static void Append(char[] dst, int n)
	{
		Append(dst, Integer.toString(n));
	}

	static void Append(char[] dst, char c)
	{
		Append(dst, String.valueOf(c));
	}

	static void Append(char[] dst, char[] s)
	{
		int Length = 0;
		while (Length < s.length && s[Length] != 0)
			Length++;
		Append(dst, new String(s, 0, Length));
	}

	//*************************************************************
	// layout
	//*************************************************************

	// true when a colour code "\a" plus one char starts at i of the pending text
	static boolean IsCode(int i)
	{
		// The bounds check stops a lone trailing backslash from being read as a code.
		return m_Text.charAt(i) == '\\' && i + 1 < m_Text.length() && m_Text.charAt(i + 1) == 'a';
	}

	// chars of 128 and above have no glyph and take no width
	static int Width(char c)
	{
		return (c < 128) ? m_CharWidth[c] : 0;
	}

	/**
	 * Breaks the pending text for width pixels, greedily by words, by turning spaces into '\n'. A
	 * single word wider than width keeps its own line. Neither draws nor empties the text.
	 */
	static void WrapText(int width)
	{
		int LineW = 0, WordW = 0, Space = -1;
		for (int i = 0; i < m_Text.length(); i++)
		{
			char c = m_Text.charAt(i);
			// Adding 2 here, plus the loop's increment, steps past all three characters of the
			// code.
			if (IsCode(i))
				i += 2;
			else if (c == '\n' || (c == ' ' && LineW + Width(c) > width))
			{
				// a space that would overflow breaks the line itself
				m_Text.setCharAt(i, '\n');
				// WrapText("aaaa bbbb cccc", 80): the second space brings LineW to 80, which is
				// not over 80, so it stays and Space = 9. The first 'c' pushes LineW to 88, and
				// index 9 becomes '\n'. The result is "aaaa bbbb\ncccc", two lines.
				LineW = 0;
				Space = -1;
			}
			else if (c == ' ')
			{
				LineW += Width(c);
				WordW = 0;
				Space = i;
			}
			else
			{
				LineW += Width(c);
				WordW += Width(c);
				if (LineW > width && Space >= 0)
				{
					// move the current word onto a new line
					m_Text.setCharAt(Space, '\n');
					// Only the moved word is on the new line, so its width becomes the line width.
					LineW = WordW;
					Space = -1;
				}
			}
		}
	}

	/**
	 * Fills m_LineWidth with each line's pixel width and returns the line count: 0 for empty
	 * text, and a trailing '\n' does not start a further line. Keeps the pending text.
	 */
	static int GetLineWidths()
	{
		int Lines = 0, w = 0;
		boolean Open = false;
		for (int i = 0; i < m_Text.length(); i++)
		{
			char c = m_Text.charAt(i);
			// Any character, including a colour code, opens a line, so text that is only a code
			// counts as one line of width 0. "ab\n" counts as one line.
			Open = true;
			if (IsCode(i))
				i += 2;
			else if (c == '\n')
			{
				SetLineWidth(Lines++, w);
				w = 0;
				Open = false;
			}
			else
				w += Width(c);
		}
		if (Open)
			SetLineWidth(Lines++, w);
		return Lines;
	}

	static void SetLineWidth(int Line, int w)
	{
		// The array doubles whenever a line index reaches its end, so more than 32 lines never
		// overflow it.
		if (Line == m_LineWidth.length)
			m_LineWidth = java.util.Arrays.copyOf(m_LineWidth, Line * 2);
		m_LineWidth[Line] = w;
	}

	//*************************************************************
	// drawing
	//*************************************************************

	/**
	 * Draws the pending text into the frame's text batch and empties it. align 0 starts each line
	 * at x, 1 and 3 centre each line on x. The first line's glyphs span y-16..y. wrapWidth > 0
	 * wraps at spaces first. Returns the block height, 16 per line.
	 */
	static int DisplayText(int align, int x, int y, int color, int wrapWidth)
	{
		return Display(align, x, y, color, wrapWidth, false);
	}

	static int DisplayText(int align, int x, int y, int r, int g, int b, int a, int wrapWidth)
	{
		return Display(align, x, y, GetColor(r, g, b, a), wrapWidth, false);
	}

	/**
	 * As DisplayText, but drawn in the sprite stream at this point of the frame, so the glyphs
	 * sit on sprites drawn after the text batch marker.
	 */
	static void DisplayTextImmediate(int align, int x, int y, int color, int wrapWidth)
	{
		Display(align, x, y, color, wrapWidth, true);
	}

	static int Display(int align, int x, int y, int color, int wrapWidth, boolean Immediate)
	{
		if (wrapWidth > 0)
			WrapText(wrapWidth);
		int Lines = GetLineWidths();

		// Any other align value, such as 2, lays out like 0.
		boolean Centre = (align == 1 || align == 3);
		int Line = 0;
		int Color = color;
		// Centring puts a 24-pixel line on x = 100 at px = 88. With empty text this value is never
		// used.
		int px = Centre ? x - m_LineWidth[0] / 2 : x;
		int py = y - 16;
		for (int i = 0; i < m_Text.length(); i++)
		{
			char c = m_Text.charAt(i);
			if (IsCode(i))
			{
				// colour code: keeps the caller's alpha; an unknown code keeps the current colour
				if (i + 2 < m_Text.length())
				{
					char k = m_Text.charAt(i + 2);
					if (k == '0')
						Color = color;
					else if (k == 'r')
						Color = (color & 0xff000000) | m_Palette[0];
					else if (k >= '1' && k <= '9')
						Color = (color & 0xff000000) | m_Palette[k - '0'];
				}
				i += 2;
			}
			else if (c == '\n')
			{
				Line++;
				py -= 16;
				// The check skips the width lookup after a trailing '\n', which opens no line.
				if (Line < Lines)
					px = Centre ? x - m_LineWidth[Line] / 2 : x;
			}
			else if (Width(c) > 0)
			{
				// spaces advance the pen only; code 0 and chars >= 128 have width 0
				if (c != ' ')
				{
					if (Immediate)
					{
						// the same rect the text batch samples: bottom-aligned in the cell
						int w = m_CharWidth[c], h = m_CharHeight[c];
						Globals.gGraphics.DrawSpriteBuffered(0, 3, 5, 1, 0, px, py, w, h,
								16 * (c % 16), 16 * (c / 16) + 16 - h, w, h, Color);
					}
					else
						Globals.gGraphics.DrawTextSpriteBuffered(c, px, py, Color);
				}
				// Spaces are not drawn but still move the pen by 8.
				px += Width(c);
			}
		}

		// The buffer is emptied even when nothing was drawn. The height is 16 per counted line, so
		// two lines return 32.
		m_Text.setLength(0);
		return Lines * 16;
	}
}
