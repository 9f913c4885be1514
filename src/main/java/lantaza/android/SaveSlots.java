package lantaza.android;

class SaveSlots
{
	SaveSlot[] m_SaveSlots = new SaveSlot[6];

	SaveSlots()
	{
		for (int i=0; i < 6; i++)
		{
			m_SaveSlots[i] = new SaveSlot();
		}
	}

	int DisplaySlot(int Index, int x, int y, int w, int h, int Bright/*=0*/)
	{
		int top = y-h;

		int Color = 0xFFFFFFFF;
		if (m_SaveSlots[Index].m_Active == 0)
		{
			Globals.gGraphics.DrawSpriteBuffered(0,3,-1,0,0,x,top,w,h,0,0,1,1,0xFF665544);
			Globals.gGraphics.DrawSpriteBuffered(0,3,0,0,0,x+3,top+3,w-6,h-6,513+32+128,481,30,30,Color);
			if (Bright == 1)
			{
				Globals.gGraphics.DrawSpriteBuffered(0,3,0,2,0,x+3,top+3,w-6,h-6,513+32+128,481,30,30,Color);
				Globals.gGraphics.DrawSpriteBuffered(0,3,0,2,0,x+3,top+3,w-6,h-6,513+32+128,481,30,30,Color);
			}
			Font.Append("-Empty-");
			Font.DisplayText(1,Globals.gHalfFullScreenWidth,top+h-22,-1,0);
		}
		else
		{
			Globals.gGraphics.DrawSpriteBuffered(0,3,-1,0,0,x,top,w,h,0,0,1,1,0xFF665544);
			Globals.gGraphics.DrawSpriteBuffered(0,3,0,0,0,x+3,top+3,w-6,h-6,513+32+128,481,30,30,Color);
			Globals.gGraphics.DrawSpriteBuffered(0,3,0,2,0,x+3,top+3,w-6,h-6,513+32+128,481,30,30,Color);
			if (Bright == 1)
			{
				Globals.gGraphics.DrawSpriteBuffered(0,3,0,2,0,x+3,top+3,w-6,h-6,513+32+128,481,30,30,Color);
			}

			int Ship = m_SaveSlots[Index].m_Ship;
			Globals.gGraphics.DrawSpriteBuffered(0,3,0,0,0,x+5,top+h-48-5,48,48,(Ship%3)*48*7,(Ship/3)*48,48,48,0xFFFFFFFF);

			if (m_SaveSlots[Index].m_HardCore == 1)
				Font.Append("\\ar");
			else
				Font.Append("\\a2");
			switch (m_SaveSlots[Index].m_Race)
			{
			case 0:
				Font.Append("Terran");
				break;
			case 1:
				Font.Append("Vorgan");
				break;
			case 2:
				Font.Append("Drakken");
				break;
			case 3:
				Font.Append("Nomad");
				break;
			case 4:
				Font.Append("Eldred");
				break;
			case 5:
				Font.Append("Scarab");
				break;
			default:
				break;
			}
			Font.Append("\\a0");
			
			Font.Append("\nLevel ");
			Font.Append(m_SaveSlots[Index].m_Level+1);

			
			
			Font.Append("\n");
			Font.Append('\u0001');//Influence symbol
			Font.Append(m_SaveSlots[Index].m_Influence);
			Font.DisplayText(0,x+64,top+h-5,-1,0);//Display the text in the height given
		}
		
		return h;
	}

	static int DisplayInfoBox(int x, int y, int w, int h, int Bright/*=0*/)
	{
		int top = y-h;

		Globals.gGraphics.DrawSpriteBuffered(0,3,-1,0,0,x,top,w,h,0,0,1,1,0xFF665544);
		Globals.gGraphics.DrawSpriteBuffered(0,3,10,0,0,x+3,top+3,w-6,h-6,993,193,30,30,0xFFFFFFFF);
		if (Bright == 1)
		{
			Globals.gGraphics.DrawSpriteBuffered(0,3,10,2,0,x+3,top+3,w-6,h-6,993,193,30,30,0xFFFFFFFF);
			Globals.gGraphics.DrawSpriteBuffered(0,3,10,2,0,x+3,top+3,w-6,h-6,993,193,30,30,0xFFFFFFFF);
		}

		return h;
	}
}
