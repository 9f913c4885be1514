/*
 * Draws one button per call and reports a tap on it. Every variant goes through Draw for the
 * sprite and Pressed for the result. gMTouch is asked two things: whether a touch is held over the
 * rect, which picks the highlight, and whether one was released there this frame, which gives the
 * return value. RenderCheck splits the rect it hit-tests from the rect it draws.
 */
package lantaza.android;

import static lantaza.android.Globals.*;

/**
 * Engine and dialog buttons. (x, y) is the bottom-left corner, viewport 3. Each returns 1 on the
 * frame a tap is released inside its touch rect. The first argument is not used. Render2,
 * RenderCheck and RenderStatic draw from texture slot 0 (the UI atlas); RenderConfirm draws flat
 * (slot -1).
 */
class Button
{
	static int Render2(int unused, int x, int y, int w, int h, int tx, int ty, int tw, int th, int color, int color2)
	{
		// The held and released queries use the same rect, so the highlight and the click always
		// agree.
		Draw(0, x, y, w, h, tx, ty, tw, th, color, color2, gMTouch.FindCurrentDown(x, y, w, h));
		return Pressed(gMTouch.FindCurrentReleased(x, y, w, h));
	}
	
	/**
	 * Touched in the first rect, drawn in the second.
	 */
	static int RenderCheck(int unused, int hitX, int hitY, int hitW, int hitH, int x, int y, int w, int h, int tx, int ty, int tw, int th, int color, int color2)
	{
		Draw(0, x, y, w, h, tx, ty, tw, th, color, color2, gMTouch.FindCurrentDown(hitX, hitY, hitW, hitH));
		return Pressed(gMTouch.FindCurrentReleased(hitX, hitY, hitW, hitH));
	}
	
	static void RenderStatic(int unused, int x, int y, int w, int h, int tx, int ty, int tw, int th, int color)
	{
		// Held is forced to 0 and no touch query is made, so this variant never highlights and
		// never reports a press.
		Draw(0, x, y, w, h, tx, ty, tw, th, color, color, 0);
	}
	
	/**
	 * Uses the confirm queries, which still see taps while gConfirm blocks the others.
	 */
	static int RenderConfirm(int unused, int x, int y, int w, int h, int tx, int ty, int tw, int th, int color, int color2)
	{
		Draw(-1, x, y, w, h, tx, ty, tw, th, color, color2, gMTouch.FindCurrentConfirmDown(x, y, w, h));
		return Pressed(gMTouch.FindCurrentConfirmReleased(x, y, w, h));
	}
	
	/**
	 * Held: drawn in color2 with an additive copy on top, like the bright SaveSlots panels.
	 */
	static void Draw(int Texture, int x, int y, int w, int h, int tx, int ty, int tw, int th, int color, int color2, int Held)
	{
		if (Held == 1)
		{
			gGraphics.DrawSpriteBuffered(0, 3, Texture, 1, 0, x, y, w, h, tx, ty, tw, th, color2);
			gGraphics.DrawSpriteBuffered(0, 3, Texture, 2, 0, x, y, w, h, tx, ty, tw, th, color2);
		}
		else
		{
			gGraphics.DrawSpriteBuffered(0, 3, Texture, 1, 0, x, y, w, h, tx, ty, tw, th, color);
		}
	}
	
	static int Pressed(Touch touch)
	{
		// Null means no release landed in the rect this frame. Otherwise sound 6 plays, so every
		// button clicked through here plays the same sound.
		if (touch == null)
		{
			return 0;
		}
		
		gSoundManager.playSound(6);
		return 1;
	}
}
