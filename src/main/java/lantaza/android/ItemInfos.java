/*
 * Table of up to 64 ItemInfo entries indexed by effect id; every entry starts null.
 */
package lantaza.android;

class ItemInfos
{
	static final int MAX_ITEMINFO=64;
    ItemInfo [] m_ItemInfos=new ItemInfo[MAX_ITEMINFO];
    
    ItemInfos()
    {
    	for (int i=0;i<MAX_ITEMINFO;i++) m_ItemInfos[i]=null;
    }
}
