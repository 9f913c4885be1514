/*
 * Defaults: type -1, chance 0 and data 0, while m_Data2 keeps Java's zero default.
 */
package lantaza.android;

class Loot
{
	int m_Type;
	int m_Chance;
	int m_Data;
	int m_Data2;
	
	Loot (){
		m_Type=-1;
		m_Chance=0;
		m_Data=0;
	}
}
