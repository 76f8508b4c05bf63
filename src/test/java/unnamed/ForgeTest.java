/*
 * Checks the base's forge: how the success rate is computed and what success and failure do to the
 * weapon and the material. Test a seeds a new game with ten copies of one weapon and twelve of one
 * material, opens the forge and picks the last weapon and the first material. Test b runs in the
 * same session after it and reuses that open panel, forging until both a success and a failure
 * have been seen. Both tests read the panel's fields by reflection after each key press.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 锻造 at the base: the success rate from ItemTable, then forging until it has both won and failed. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ForgeTest {

    static Object forge() {
        return Phone.get(City.map(), "forgePanel");
    }

    static int num(String field) {
        return Phone.num(forge(), field);
    }

    /** Moves the slot cursor to 武器 (0), 材料一 (1), 材料二 (2) or 开始铸造 (3). */
    static void slot(int row) {
        // At most four presses, so a cursor that never reaches the row cannot hang the test.
        for (int i = 0; i < 4 && num("slotCursor") != row; i++) {
            Phone.press(Phone.DOWN);
        }
    }

    /** Opens the slot's list and takes its first entry. */
    static void pickFirst(int row) {
        slot(row);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
    }

    static int weapons() {
        // Reflection returns an Object, so the boxed count is unwrapped through Number.
        return ((Number) Phone.call("GameState", "countWeapons")).intValue();
    }

    @Test
    public void a_theRateIsTheMaterialsValueOverTheWeaponsPriceFromItemTable() {
        Phone.newGameToMap();
        // Ten copies give a list long enough that nine DOWN presses at 219 reach the last entry
        // and scroll past the top.
        for (int i = 0; i < 10; i++) {
            Phone.call("GameState", "addStorageSlot", 100); // 玉面白龙, price 500 (column 6)
        }
        Phone.call("GameState", "addItem", 602, 12); // 天钢, value 300 (column 8)
        City.column();
        City.pick("menuForge");
        Phone.until("the forge to slide in", 5000, new Phone.Check() {
            public boolean ok() {
                return forge() != null && Phone.bool(forge(), "slideInDone");
            }
        });
        slot(3);
        Phone.press(Phone.FIRE);
        // Forging with an empty weapon slot gives code 2; the next FIRE is pressed on that result
        // before the weapon is chosen.
        assertEquals("材料错误: no weapon", 2, num("resultCode"));
        Phone.press(Phone.FIRE);
        // The last weapon, with the list scrolled; the material list opened next starts at its top.
        slot(0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN, 9);
        assertTrue(num("scrollOffset") > 1);
        Phone.press(Phone.FIRE);
        assertEquals("玉面白龙", ((String[]) Phone.get(forge(), "materialNames"))[0]);
        // A weapon alone, with no material, gives a rate of 0.
        assertEquals(0, num("successRate"));
        pickFirst(1);
        assertEquals("天钢", ((String[]) Phone.get(forge(), "materialNames"))[1]);
        assertEquals("300 * 10000 / ((100 + 0) * 500)", 60, num("successRate"));
    }

    @Test
    public void b_successRaisesTheWeaponFailureLosesItBothUseTheMaterial() {
        boolean won = false;
        boolean lost = false;
        for (int i = 0; i < 12 && !(won && lost); i++) {
            // After a failure the weapon is gone and slot 0 shows an empty name, so a new first
            // weapon is chosen; after a success the raised weapon stays selected.
            if (((String[]) Phone.get(forge(), "materialNames"))[0].equals("")) {
                pickFirst(0);
            }
            // selectedSlots[0][0] is the chosen weapon's storage index, and storage[weapon][1] is
            // its level.
            int weapon = Phone.at(Phone.get(forge(), "selectedSlots"), 0, 0);
            int level = Phone.at(Phone.get("GameState", "storage"), weapon, 1);
            // The first round uses the material chosen in test a; each later round chooses it
            // again because every forging uses one up.
            if (i > 0) {
                pickFirst(1);
            }
            // For example, at level 1: 3,000,000 / (110 * 500) = 3,000,000 / 55,000 = 54 in
            // integer division.
            assertEquals("rate at level " + level, 300 * 10000 / ((100 + 10 * level) * 500), num("successRate"));
            int weaponsBefore = weapons();
            int steel = ((Number) Phone.call("GameState", "getInventoryCount", 602)).intValue();
            slot(3);
            Phone.press(Phone.FIRE);
            // Forging plays longer than a menu step, so the wait is 20 seconds.
            Phone.until("the forging to end", 20000, new Phone.Check() {
                public boolean ok() {
                    return Phone.bool(forge(), "showResult");
                }
            });
            int result = num("resultCode");
            Phone.press(Phone.FIRE);
            // One 天钢 is used up on success and failure alike.
            assertEquals(steel - 1, ((Number) Phone.call("GameState", "getInventoryCount", 602)).intValue());
            if (result == 0) {
                won = true;
                assertEquals(level + 1, Phone.at(Phone.get("GameState", "storage"), weapon, 1));
                assertEquals("玉面白龙+" + (level + 1), ((String[]) Phone.get(forge(), "materialNames"))[0]);
            } else {
                lost = true;
                // Any result other than 0 must be 1, and the failed weapon leaves storage.
                assertEquals(1, result);
                assertEquals(weaponsBefore - 1, weapons());
            }
        }
        assertTrue(won && lost);
        Phone.press(Phone.RSK);
        Phone.until("the forge to close", 5000, new Phone.Check() {
            public boolean ok() {
                return !Phone.bool(City.map(), "forgeOpen");
            }
        });
        // What is left of the gear is listed for sale from the top, with no empty row.
        ShopTest.openShop();
        Phone.press(Phone.RIGHT);
        String[] names = (String[]) Phone.get(ShopTest.shop(), "itemNames");
        // Exactly one sale row per weapon that countWeapons reports.
        assertEquals(weapons(), names.length);
        for (int i = 0; i < names.length; i++) {
            assertTrue(names[i], names[i].startsWith("玉面白龙"));
        }
    }
}
