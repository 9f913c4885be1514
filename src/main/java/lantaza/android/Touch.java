/*
 * State of one touch point; it is constructed inactive with m_Active 0.
 */
package lantaza.android;

class Touch
{
	int	m_ID, m_Active, m_DownX, m_DownY, m_CurrentX, m_CurrentY, m_LastCurrentX, m_LastCurrentY, m_State, m_Processed, m_Pinch;
	
	Touch()
	{
		m_Active = 0;
	}
}
