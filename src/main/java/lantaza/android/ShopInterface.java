/*
 * Shop state: the shop unit, the hovered entry (-1 for none) and the selected entries.
 */
package lantaza.android;

class ShopInterface
{
	Unit m_UnitShop;
	int m_CurrentOver;
	int m_Selected;
	int m_LastSelected;

	ShopInterface()
	{
		m_UnitShop = null;
		m_CurrentOver = -1;
		m_Selected = 0;
		m_LastSelected = 0;//Last Shop Selected
	}
}
