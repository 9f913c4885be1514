/*
 * Holds a credit price and five component type and amount pairs; Init marks every component type
 * -1.
 */
package lantaza.android;

class ItemCost
{
	int m_Credits;
	int []m_CompType=new int[5];
	int []m_CompAmt=new int[5];
	
	ItemCost(){
		Init();
	}
	
	void Init()
	{
		m_Credits=0;
		for (int i=0;i<5;i++) {
			m_CompType[i]=-1;
			m_CompAmt[i]=0;
		}
	}
}
