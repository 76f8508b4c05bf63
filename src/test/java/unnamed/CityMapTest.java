/*
 * Checks moving the cursor between cities and two entries of the command column on a new game's
 * city map. The tests run in name order in one emulator session: only a_ starts the game, and b_
 * and c_ go on from the map it leaves. The cursor's city is read from GameState.turns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The city map of a new game: moving between cities, observing, relocating the base, attacking. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CityMapTest {

    @Test
    public void a_upStepsToTheNextCityOnlyFromAHeldCityAndDownStepsBack() {
        // Every later test in this class relies on this game staying on the map.
        Phone.newGameToMap();
        assertEquals(0, City.state("turns"));
        // 襄阳 is index 0 and 新野 index 1 in turns.
        Phone.press(Phone.UP);
        assertEquals("襄阳 is held, so up steps to 新野", 1, City.state("turns"));
        Phone.press(Phone.UP);
        assertEquals("新野 is the enemy's, so up stays", 1, City.state("turns"));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.RIGHT);
        assertEquals(1, City.state("turns"));
        Phone.press(Phone.DOWN);
        assertEquals(0, City.state("turns"));
    }

    @Test
    public void b_observeOpensTheCityPanelAndBackClosesIt() {
        City.column();
        // The column at the held base lists five entries; pick presses DOWN until the entry under
        // the cursor matches the id in menuObserve.
        assertEquals(5, ((int[]) Phone.get(City.map(), "menuItems")).length);
        City.pick("menuObserve");
        assertTrue(Phone.bool(City.map(), "infoOpen"));
        assertTrue(Phone.bool(City.map(), "panelOpen"));
        Phone.frames(2);
        // The two frames before RSK let the panel settle, and BACK closes only the info panel;
        // leaveColumn then closes the column itself.
        Phone.press(Phone.RSK);
        assertFalse(Phone.bool(City.map(), "infoOpen"));
        City.leaveColumn();
    }

    @Test
    public void c_moveMakesTheFormerBaseUnderTheCursorTheBaseAgain() {
        // As a victory at 新野 leaves the map: 新野 is the base, 襄阳 a former base.
        City.put("unlocks", 1, 1);
        // With the cursor left on 新野 by test a, the column there holds just two entries, one of
        // them 移动.
        City.put("unlocks", 0, 2);
        Phone.set("GameState", "rounds", Integer.valueOf(1));
        City.column();
        assertEquals(2, ((int[]) Phone.get(City.map(), "menuItems")).length);
        City.pick("menuMove");
        // Moving swaps the two unlocks values, 2 and 1, and resets rounds from 1 to 0.
        assertEquals(0, City.state("rounds"));
        assertEquals(1, Phone.at(Phone.get("GameState", "unlocks"), 0));
        assertEquals(2, Phone.at(Phone.get("GameState", "unlocks"), 1));
        Phone.until("the column to leave", 5000, new Phone.Check() {
            public boolean ok() {
                return !Phone.bool(City.map(), "deploying");
            }
        });
    }
}
