/*
 * One generation table row: the effect id, minimum level, weight, level multiplier and random
 * range that GenerateItem reads.
 */
package lantaza.android;

class ItemGeneration
{
    char [] m_Info=new char[64];
    char [] m_Info2=new char[64];
    int m_ItemEffect;
    int m_LevelReq;
    int m_Chance;
    float m_LevelMult;
    int m_RandomMin;
    int m_RandomMax;
    
    ItemGeneration()
    {
    	m_Info[0]=0;
    	m_Info2[0]=0;
    }
}
