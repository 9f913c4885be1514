package lantaza.android;

/**
 * Sky layer of the space screens (Globals.gBackground).
 */
class Background
{
	// Draws nothing: the engine screens are not started and no sky texture is loaded.
	void Render()
	{
	}
}
