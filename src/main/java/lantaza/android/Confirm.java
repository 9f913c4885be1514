/*
 * Holds one pending confirmation prompt and runs the action it guards once the player answers. Add
 * stores the prompt text, its centre point and an integer command with two data values, then marks
 * the prompt active; Render, called each frame, draws it only while active. Commands 5 and 12 show
 * a single Ok button, and every other command shows No and Yes buttons. Pressing Ok or Yes clears
 * the active flag and changes global game state (player, shop, save slots or puzzles) according to
 * the command, while No only closes the prompt.
 */
package lantaza.android;

import static lantaza.android.Globals.*;

import android.content.Context;
import android.os.Vibrator;
import android.util.FloatMath;

class Confirm {
    /**
     * Nonzero while the prompt is shown; Render draws nothing and takes no input when it is 0.
     */
    int m_Active;
    int m_x;
    int m_y;
    String m_Text;
    /**
     * Action code checked in Render; m_CommandData and m_CommandData2 mean different things per
     * code, such as item category and slot for 1 and 4, or a save slot index for 9.
     */
    int m_Command;
    int m_CommandData;
    int m_CommandData2;

    Confirm() {
        m_Active = 0;
        m_x = 0;
        m_y = 0;
    }

    void Reset() {
        m_Active = 0;
    }

    /**
     * Replaces any prompt already showing, since there is only one set of fields.
     */
    void Add(String Text, int x, int y, int Command, int CommandData, int CommandData2) {
        m_Active = 1;
        m_Text = Text;
        m_x = x;
        m_y = y;
        m_Command = Command;
        m_CommandData = CommandData;
        m_CommandData2 = CommandData2;

        Vibrator v = (Vibrator) gActivity.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(20);

        // Touch input is reinitialised and given a delay of 10 each time a prompt opens.
        gMTouch.Init();
        gMTouch.SetDelay(10);
    }

    void Update() {

    }

    void Render() {
        if (m_Active != 0)
        {
            // The box is 240 by 240 and centred on (m_x, m_y), so its corner is 120 up and left of
            // that point.
            int x1 = m_x - 120;
            int y1 = m_y - 120;

            if (m_Command == 5 || m_Command == 12)
            {
                SaveSlots.DisplayInfoBox(x1, y1+240, 240, 240, 0);
                // The 105-wide Ok button starts 67 in from the box's edge; its label at x1+119
                // lines up with the button's middle.
                if (Button.RenderConfirm(-1, x1+67, y1+10, 105, 105, 0, 0, 1, 1, 0x88888888, 0x88888888) == 1)
                {
                    // Ok on command 12 moves the current difficulty's puzzle type one level on and
                    // regenerates that puzzle from the new level number.
                    if (m_Command == 12)
                    {
                        //Power Puzzle
                        if (gPuzzleType[gPuzzleDifficulty] == 0)
                        {
                            gPuzzleLevels[gPuzzleDifficulty][0]++;
                            gPowerPuzzle[gPuzzleDifficulty].GeneratePuzzle(gPuzzleLevels[gPuzzleDifficulty][0]);
                        }
                        //Connection Puzzle
                        else if (gPuzzleType[gPuzzleDifficulty] == 1)
                        {
                            gPuzzleLevels[gPuzzleDifficulty][1]++;
                            gConnectionPuzzle[gPuzzleDifficulty].GeneratePuzzle(gPuzzleLevels[gPuzzleDifficulty][1]);
                        }
                        //Island Puzzle
                        else if (gPuzzleType[gPuzzleDifficulty] == 2)
                        {
                            gPuzzleLevels[gPuzzleDifficulty][2]++;
                            gIslandPuzzle[gPuzzleDifficulty].GeneratePuzzle(gPuzzleLevels[gPuzzleDifficulty][2]);
                        }
                        //Light Up Puzzle
                        else if (gPuzzleType[gPuzzleDifficulty] == 3)
                        {
                            gPuzzleLevels[gPuzzleDifficulty][3]++;
                            gLightUpPuzzle[gPuzzleDifficulty].GeneratePuzzle(gPuzzleLevels[gPuzzleDifficulty][3]);
                        }


                        // The completion flag is cleared for whichever type is set, even one
                        // outside 0 to 3 that regenerated nothing.
                        gPuzzleComplete[gPuzzleDifficulty][gPuzzleType[gPuzzleDifficulty]] = 0;
                    }
                    m_Active = 0;
                }

                Font.Append("Ok");
                Font.DisplayTextImmediate(1, x1+67+52, y1+10+52+16-8, -1, 0);
                Font.Append(m_Text);
                Font.DisplayTextImmediate(1, x1+120, y1+176, -1, 240);
            }
            else
            {
                SaveSlots.DisplayInfoBox(x1, y1+240, 240, 240, 0);
                // Yes sits on the right at x1+125 and No on the left at x1+10, both 105 square.
                if (Button.RenderConfirm(-1, x1+10+105+10, y1+10, 105, 105, 0, 0, 1, 1, 0xFF888888,  0xFF888888) == 1)
                {
                    // Cleared before the switch, so the prompt closes even when the command
                    // matches no case.
                    m_Active = 0;
                    switch (m_Command)
                    {
                        //DropItem
                        case 1:
                        // The dropped item is spawned from the slot before Remove runs; swapping
                        // these lines would spawn whatever fills the slot afterwards.
                        gGameItems.AddItem(gPlayer.m_Items.m_Items[m_CommandData][m_CommandData2], gPlayer.m_x, gPlayer.m_y, 60, 9000);
                        gPlayer.m_Items.Remove(m_CommandData, m_CommandData2);
                        gPlayer.m_Items.AutoEquip(m_CommandData);
                        gPlayer.CheckLimits();
                        break;
                        //DropComp
                        case 2:
                        gGameItems.AddComp(m_CommandData, gPlayer.m_x, gPlayer.m_y, 60);
                        gPlayer.m_Comps[m_CommandData]--;
                        break;
                        //BuyItem
                        case 3:
                        gPlayer.m_Credits -= gShopInterface.m_UnitShop.m_ItemCost[m_CommandData].m_Credits;
                        gPlayer.m_Items.Add(gShopInterface.m_UnitShop.m_ShopItems[m_CommandData], 0);
                        gShopInterface.m_UnitShop.m_ShopItems[m_CommandData].m_Active = 0;
                        break;
                        //SellItem
                        case 4:
                        // The sell price is read before the item is removed, for the same reason
                        // as the drop case.
                        gPlayer.m_Credits += gPlayer.m_Items.m_Items[m_CommandData][m_CommandData2].GetSellPrice();
                        gPlayer.m_Items.Remove(m_CommandData, m_CommandData2);
                        gPlayer.m_Items.AutoEquip(m_CommandData);
                        gPlayer.m_Items.m_Items[m_CommandData][0].m_Type = m_CommandData;
                        gPlayer.CheckLimits();
                        break;
                        //GetReward
                        case 6:
                        Planet Planet1;
                        Planet1 = gPlanetInterface.m_Planet;
                        Planet1.MarkCompleted();
                        Planet1.GenerateReward();
                        break;
                        //WarpOut
                        case 7:
                        gPlayer.WarpTo(0, 0);
                        Globals.SetRenderScreen(0);
                        break;
                        //ShipUpgrade
                        case 8:
                        gUpgradeCosts.m_UpgradeCosts[m_CommandData].SpendReqs();
                        gPlayer.m_Index = m_CommandData;
                        gPlayer.SetUnitIndex(gPlayer.m_Index);
                        gLoadFiles = 3;

                        //putdown ship next to the docked planet
                        {
                        // Vector from the shop to the player; scaling it by 60 over its length
                        // puts the ship exactly 60 units from the shop in the same direction. With
                        // the player at (130,100) and the shop at (100,100), dx is 30, Mult is 2
                        // and the player ends at (160,100).
                        float dx = gPlayer.m_x - gShopInterface.m_UnitShop.m_x;
                        float dy = gPlayer.m_y - gShopInterface.m_UnitShop.m_y;
                        float Mult = 60/FloatMath.sqrt(dx*dx + dy*dy);
                        gPlayer.m_x = gShopInterface.m_UnitShop.m_x + dx*Mult;
                        gPlayer.m_y = gShopInterface.m_UnitShop.m_y + dy*Mult;
                        }

                        // All motion is zeroed so the new ship starts at rest beside the shop.
                        gPlayer.m_DestSpeed = 0;
                        gPlayer.m_Speed = 0;
                        gPlayer.m_Velocity.x = 0;
                        gPlayer.m_Velocity.y = 0;
                        Globals.SetRenderScreen(0);
                        break;
                        //ClearSave
                        case 9:
                        gSaveSlots.m_SaveSlots[m_CommandData].m_Active = 0;
                        break;
                        //Start Hardcore
                        case 10:
                        // The slot's fields are filled before Globals.Reset runs, and the player's
                        // ship index is read back from the slot after it.
                        Globals.SetRenderScreen(8);
                        gSaveSlots.m_SaveSlots[gSaveSlot].m_Active = 1;
                        gSaveSlots.m_SaveSlots[gSaveSlot].m_Race = gRaceSelected;
                        // Each race's first ship index is three times the race number, so race 2
                        // starts on ship 6.
                        gSaveSlots.m_SaveSlots[gSaveSlot].m_Ship = gRaceSelected*3;
                        gSaveSlots.m_SaveSlots[gSaveSlot].m_Level = 0;
                        gSaveSlots.m_SaveSlots[gSaveSlot].m_Influence = 0;
                        gSaveSlots.m_SaveSlots[gSaveSlot].m_HardCore = 1;
                        Globals.Reset();
                        gPlayer.m_Index = gSaveSlots.m_SaveSlots[gSaveSlot].m_Ship;
                        gPlayer.SetUnitIndex(gPlayer.m_Index);
                        gLoadFiles = 3;
                        break;
                    }
                }
                Font.Append("Yes");
                Font.DisplayTextImmediate(1, x1+10+115+52, y1+10+52+16-8, -1, 0);
                if (Button.RenderConfirm(-1, x1+10, y1+10, 105, 105, 0, 0, 1, 1, 0xFF888888, 0xFF888888) == 1)
                {
                    m_Active = 0;
                }
                Font.Append("No");
                Font.DisplayTextImmediate(1, x1+10+52, y1+10+52+16-8, -1, 0);

                Font.Append(m_Text);
                // Text wraps at 220 pixels, leaving a 10-pixel margin on each side of the 240 box.
                Font.WrapText(220);
                int LineCount = Font.GetLineWidths();
                // Wrapped text starts at the left margin, while a single line is drawn at the
                // box's centre x1+120.
                if(LineCount > 1)
                {
                    // Integer division moves the text down 16 pixels for every two lines, so 3
                    // lines drop it by 16 and 1 line not at all.
                    Font.DisplayTextImmediate(0, x1+10, y1+176+(LineCount/2)*16, -1, 0);
                }
                else
                {
                    Font.DisplayTextImmediate(1, x1+120, y1+176+(LineCount/2)*16, -1, 0);
                }
            }
        }
    }
}
