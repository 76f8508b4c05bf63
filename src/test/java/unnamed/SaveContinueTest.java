package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Save with the system menu's 保存, return to the title and 前尘旧梦 (continue) in one session: the
 * host's record store lives in memory for the JVM.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveContinueTest {

    /** Every GameState value MainMenu.saveGame writes, in its order. */
    static final String[] SAVED = {"storage", "inventory", "counters", "levels", "counts", "questStates", "tokens",
        "level", "exp", "stats", "shopItems", "unlocks", "turns", "rounds", "gold", "searchUsed"};

    private static boolean hasSave() {
        return ((Boolean) Phone.call("RecordStoreUtil", "hasRecords", new Object[] {"sanguo"})).booleanValue();
    }

    /** A deep copy, as text, of a GameState field. */
    private static String value(String field) {
        Object v = Phone.get("GameState", field);
        if (v instanceof int[][]) {
            return java.util.Arrays.deepToString((int[][]) v);
        }
        if (v instanceof int[]) {
            return java.util.Arrays.toString((int[]) v);
        }
        return String.valueOf(v);
    }

    private static String[] values() {
        String[] v = new String[SAVED.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = SAVED[i] + "=" + value(SAVED[i]);
        }
        return v;
    }

    /** Job 4 without a save: 前尘旧梦 shows 暂不能用 on the title menu, and the next key clears it. */
    @Test
    public void a_continueWithoutSaveStaysOnTitle() {
        Phone.startToMenu();
        assertFalse(hasSave());
        Phone.menuItem(1);
        Phone.frames(10);
        Object menu = Phone.scene("menuScene");
        assertEquals(1, Phone.num("GameCanvas", "requestedScreen"));
        assertEquals(1, Phone.num(menu, "menuIndex"));
        assertTrue(Phone.bool(menu, "notAvailable"));
        Phone.press(Phone.FIRE);
        assertFalse(Phone.bool(menu, "notAvailable"));
        assertEquals(1, Phone.num("GameCanvas", "requestedScreen"));
    }

    /** Jobs 30, 32 and 4: a played new game is saved, left and continued; every saved value returns. */
    @Test
    public void b_saveThenContinueRestoresEverySavedValue() {
        // New game from the open title menu (cursor on 前尘旧梦), skipping the story.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.screen(16, "introScene");
        Phone.press(Phone.LSK);
        Object city = SysMenu.city();

        // Gold, points and experience as battles give them; a fan and food as searches and shops do.
        Phone.call("GameState", "addGold", 1234);
        Phone.call("GameState", "addTokens", 100);
        Phone.call("GameState", "addExp", 500);
        Phone.call("GameState", "addStorageSlot", 102);
        Phone.call("GameState", "addItem", 1, 4);
        // Equip the fan, bind the food to #, raise 龙翔.
        SysMenu.panel(0);
        Phone.press(Phone.FIRE, 3);
        SysMenu.closeAll();
        SysMenu.panel(1);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE, 2);
        SysMenu.closeAll();
        SysMenu.panel(3);
        Phone.press(Phone.FIRE, 2);
        SysMenu.closeAll();
        // A search (searchUsed, maybe gold and an item), then the main quest at 任务.
        SysMenu.column();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE, 3);
        Phone.until("the search result to close", 10000, () -> !Phone.bool(city, "searchOpen"));
        SysMenu.closeColumn();
        SysMenu.column();
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE, 2);
        Phone.until("the quest", 10000, () -> Phone.get(city, "questPanel") != null
                && Phone.bool(Phone.get(city, "questPanel"), "open"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RSK);
        Phone.until("the quest to close", 10000, () -> !Phone.bool(city, "taskDetailOpen"));
        Phone.press(Phone.RSK);
        SysMenu.closeColumn();
        // Then move the map cursor to 新野.
        Phone.press(Phone.UP);
        assertEquals(1, Phone.num("GameState", "turns"));
        assertEquals(1, Phone.num("GameState", "searchUsed"));
        assertEquals(1, ((int[]) Phone.at(Phone.get("GameState", "questStates"), 0))[1]);
        assertEquals(102, ((int[]) Phone.at(Phone.get("GameState", "shopItems"), 0))[0]);
        assertEquals(1, ((int[]) Phone.get("GameState", "counters"))[5]);
        assertEquals(2, ((int[]) Phone.get("GameState", "levels"))[0]);

        // 保存 (cell 7).
        Object menu = SysMenu.open();
        SysMenu.moveTo(7);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.bool(menu, "savedShown"));
        assertTrue(hasSave());
        String[] saved = values();
        int expNeeded = Phone.num("GameState", "expNeeded");
        Phone.press(Phone.FIRE);
        assertFalse(Phone.bool(menu, "savedShown"));
        SysMenu.closeAll();

        // Play on after saving: back to 襄阳 and 龙翔 to level 3.
        Phone.press(Phone.DOWN);
        Phone.call("GameState", "addTokens", 100);
        SysMenu.panel(3);
        Phone.press(Phone.FIRE, 2);
        SysMenu.closeAll();
        assertNotEquals(saved[SAVED.length - 4], "turns=" + value("turns"));
        assertNotEquals(saved[3], "levels=" + value("levels"));

        // 退出 (cell 8), LSK, then 前尘旧梦 from the title.
        SysMenu.open();
        SysMenu.moveTo(8);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LSK);
        Phone.screen(1, "menuScene");
        Phone.startToMenu();
        Phone.menuItem(1);
        SysMenu.city();
        assertArrayEquals(saved, values());
        assertEquals(expNeeded, Phone.num("GameState", "expNeeded"));
    }
}
