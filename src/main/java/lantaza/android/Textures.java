/*
 * Parallel arrays of 100 slots each hold texture handles, sizes and m_ooSize.
 */
package lantaza.android;

class Textures
{
	int		m_Textures[];
	int		m_Width[];
	int		m_Height[];
	float	m_ooSize[];
	
	Textures()
	{
		m_Textures = new int[100];
		m_Width = new int[100];
		m_Height = new int[100];
		m_ooSize = new float[100];
	}
	
}
