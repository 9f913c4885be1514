package lantaza.android;

class Viewport
{
	/**
	 * Screen placement and size; the ortho bounds below may differ.
	 */
	int m_x, m_y;
	int m_Width;
	int m_Height;
	
	int m_OrthoX1;		// sometimes these ortho settings differ from the actual size of viewport, like when a map is smaller than viewport, or in a battle when in free roam mode
	int m_OrthoX2;
	int m_OrthoY1;
	int m_OrthoY2;
};
