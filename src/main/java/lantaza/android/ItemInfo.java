/*
 * Holds two 64-char texts, both starting empty through a leading zero char.
 */
package lantaza.android;

class ItemInfo
{
    char [] m_Info=new char [64];
    char [] m_Info2=new char [64];
    
    ItemInfo()
    {
    	m_Info[0]=0;
    	m_Info2[0]=0;
    }
}
