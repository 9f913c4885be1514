/*
 * Plain data holder pairing an influence value with a character text buffer.
 */
package lantaza.android;

class NPCChat {

	int m_Influence;
	char m_Text[];
}
