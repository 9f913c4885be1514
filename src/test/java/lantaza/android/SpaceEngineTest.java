/*
 * Each case checks one game rule against globals rebuilt by Make: stats scaled by level, energy
 * taken on a hit, cleanup of effects when a unit is removed, collisions between overlapping units,
 * per-sector universe layouts, weapon crits, distinct item attributes and which NPC a mission
 * picks. Make turns unit table row 1 into the player's ship and slot [0][0] into a default
 * WeaponSystem, and most cases then add units of type 1.
 */
package lantaza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The space engine's rules, on the objects that onCreate makes (Globals.Init and LoadDataFiles).
 * The code gives no table contents, so each case fills the rows it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SpaceEngineTest
{
	UnitTable m_Ship;

	@Before
	public void Make()
	{
		// Globals are static and outlive a single case, so each case sets them back here before
		// Init.
		Globals.gGraphics = null;
		Globals.Init();
		Globals.LoadDataFiles();
		Globals.gPlayer.m_Active = 1;
		m_Ship = new UnitTable();
		m_Ship.m_Shield = 100;
		m_Ship.m_Hull = 200;
		m_Ship.m_Energy = 50;
		m_Ship.m_Size = 32;
		m_Ship.m_WeaponSystemType[0] = 0;
		Globals.gUnitTable[1] = m_Ship;
		Globals.gWeaponSystems[0][0] = new WeaponSystem();
		Globals.gPlayer.SetUnitIndex(1);
		// Each list holds one name, so code that picks from gPlanetNames[k] finds an entry for
		// each of the five indices.
		for( int k = 0; k < 5; k++ )
		{
			Globals.gPlanetNames[k] = new String[] { "Ka" };
			Globals.gPlanetNamesCount[k] = 1;
		}
	}

	@Test
	public void MaximaAndEnergyStealFollowTheLevel()
	{
		// Row 1 has shield 100 and hull 200. At level 2 each maximum is 40 higher, and the new
		// unit starts with its shield full at 140.
		Unit a = Globals.gUnits.Add(1, 2, 0, 0);
		assertEquals(140, a.GetShieldMax());
		assertEquals(240, a.GetHullMax());
		assertEquals(140, a.m_Shield);

		Unit b = Globals.gUnits.Add(1, 0, 500, 0);
		a.m_Energy = 60;
		b.ApplyDamage(a, 20, 0, 0, 0, 0, 0, 1.0f, 0);
		// 80 is a's 60 plus the 20 damage passed to ApplyDamage.
		assertEquals(80, a.m_Energy);
	}

	@Test
	public void ARemovedUnitLeavesNoEffectAimedAtIt()
	{
		Unit u = Globals.gUnits.Add(1, 0, 0, 0);
		for( int i = 0; i < 3; i++ )
			Globals.gEffects.AddText(0, "hit", u, 30);
		// All three texts aim at u, so removing it must deactivate every one and bring the count
		// to zero.
		Globals.gUnits.Remove(u);
		for( Effect e : Globals.gEffects.m_Effects )
			assertFalse(e.m_Active != 0 && e.m_UnitTarget == u);
		assertEquals(0, Globals.gEffects.m_Count);
	}

	@Test
	public void UnitsOnOnePointKeepFiniteVelocities()
	{
		Unit a = Globals.gUnits.Add(1, 0, 100, 100);
		Unit b = Globals.gUnits.Add(1, 0, 100, 100);
		// Both units sit at (100,100), so the vector between them has zero length; any push
		// direction taken from it must not become NaN or infinite.
		Globals.gUnits.ProcessCollision(a);
		assertTrue(Float.isFinite(a.m_Velocity.x) && Float.isFinite(a.m_Velocity.y));
		assertTrue(Float.isFinite(b.m_Velocity.x) && Float.isFinite(b.m_Velocity.y));
	}

	@Test
	public void SectorsInOneColumnGetTheirOwnLayouts()
	{
		// Only the third argument changes between the two calls, so the spawn circle's offset from
		// that coordinate must differ between the sectors.
		Globals.gUniverse.Generate(4, 0, 100000, 100000, 100000);
		float First = Globals.gUniverse.m_SpawnCircle[4][0].m_y - 100000;
		Globals.gUniverse.Generate(4, 0, 200000, 100000, 100000);
		assertNotEquals(First, Globals.gUniverse.m_SpawnCircle[4][0].m_y - 200000, 0.001f);
	}

	@Test
	public void MainWeaponHitCritsAtTheSourcesChanceAndAHitOnTheTargetsPointStaysFinite()
	{
		// A chance of 100 makes the crit certain.
		Globals.gWeaponSystems[0][0].m_CritChance = 100;
		Unit a = Globals.gUnits.Add(1, 0, 0, 0);
		Unit b = Globals.gUnits.Add(1, 0, 300, 300);
		// The hit lands exactly on b's position, the zero-distance case.
		Globals.gWeaponSystems[0][0].DoEffect(a, b, b.m_x, b.m_y, 1);
		// Damage 10, doubled by the certain crit.
		assertEquals(80, b.m_Shield);
		assertTrue(Float.isFinite(b.m_Velocity.x) && Float.isFinite(b.m_Velocity.y));
	}

	@Test
	public void AnItemsAttributesNeverRepeatAnEffect()
	{
		// Row 0 stays null. Rows 1 to 5 carry effects 10 to 14 with equal weights.
		ItemGeneration[] Rows = new ItemGeneration[6];
		for( int i = 1; i < 6; i++ )
		{
			Rows[i] = new ItemGeneration();
			Rows[i].m_ItemEffect = 9 + i;
			Rows[i].m_Chance = 1;
			Rows[i].m_RandomMax = 1;
		}
		Globals.gItemGeneration[0][0] = Rows;
		Globals.gItemGenMax[0][0] = 5;
		Item item = new Item();
		// Fifty rolls give repeats many chances to appear.
		for( int n = 0; n < 50; n++ )
		{
			item.GenerateItem(0, 0, 1, null);
			for( int i = 0; i < 5; i++ )
				for( int j = 0; j < i; j++ )
					assertTrue(item.m_AttributeType[i] == 0 || item.m_AttributeType[i] != item.m_AttributeType[j]);
		}
	}

	@Test
	public void DefendAndEscortTakeAnNpcWhileNoneIsMet()
	{
		// A fresh 700-row table with only rows 72 to 89 filled, of which the assert accepts only
		// 72 to 77.
		Globals.gUnitTable = new UnitTable[700];
		for( int i = 72; i < 90; i++ )
			Globals.gUnitTable[i] = new UnitTable();
		int Seen = 0;
		for( int n = 0; n < 100 && Seen != 3; n++ )
		{
			Globals.gMissions.Generate();
			Mission m = Globals.gMissions.GetCurrentMission();
			if( m.m_Type == 5 || m.m_Type == 6 )
			{
				assertTrue(m.m_UnitType >= 72 && m.m_UnitType < 78);
				// Type 5 sets bit 1 and type 6 sets bit 2, so Seen reaches 3 once both have
				// appeared, which also ends the loop early.
				Seen |= m.m_Type - 4;
			}
			m.m_Completed = 1;
		}
		assertEquals(3, Seen);
	}
}
