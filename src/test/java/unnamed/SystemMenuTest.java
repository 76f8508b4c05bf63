package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The system menu on the city map (LSK): equipment, bag, status, skills, quests, leaving it and
 * quitting to the title, in one new game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemMenuTest {

    @BeforeClass
    public static void newGame() {
        Phone.newGameToMap();
    }

    private static int[] row(String field, int i) {
        return (int[]) Phone.at(Phone.get("GameState", field), i);
    }

    private static int storageCount(int id) {
        int n = 0;
        for (int i = 0; i < 10; i++) {
            n += row("storage", i)[0] == id ? 1 : 0;
        }
        return n;
    }

    /** Job 22: 装备, OK on the weapon slot, OK on the stored fan, OK on 替换. */
    @Test
    public void a_equipSwapsTheWeaponWithTheStoredOne() {
        Phone.call("GameState", "addStorageSlot", 101);
        SysMenu.panel(0);
        Phone.press(Phone.FIRE, 3);
        assertArrayEquals(new int[] {101, 0}, row("shopItems", 0));
        assertEquals(1, storageCount(100));
        assertEquals(0, storageCount(101));
        SysMenu.closeAll();
    }

    /** Job 23 (equipment): 装备, OK, OK, ↓ 丢弃, OK, OK on 是 empties the storage row. */
    @Test
    public void b_discardEquipmentFromStorage() {
        Object panel = SysMenu.panel(0);
        Phone.press(Phone.FIRE, 2);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.bool(panel, "discardMode"));
        Phone.press(Phone.FIRE);
        assertEquals(0, storageCount(100));
        assertEquals(0, ((Integer) Phone.call("GameState", "countStorage")).intValue());
        SysMenu.closeAll();
    }

    /**
     * Job 26 and the ItemTable bonus: 状态 paints (a new game leaves no exp threshold to divide
     * by) and sums columns 8..12 of the worn 冥孔雀, 龙羽仙衣 and 龙羽仙履.
     */
    @Test
    public void c_statusShowsStatsWithTheEquipmentBonus() {
        String before = SysMenu.errors();
        Object panel = SysMenu.panel(2);
        Phone.frames(5);
        assertEquals("", SysMenu.errors().substring(before.length()));
        assertArrayEquals(new int[] {10 + 2 + 1, 8 + 1 + 2, 3 + 1, 2, 0}, (int[]) Phone.get(panel, "bonusTotals"));
        assertArrayEquals(new int[] {10, 10, 10, 10, 10}, (int[]) Phone.get(panel, "values"));
        SysMenu.closeAll();
    }

    /** Job 24: 道具, OK on 馒头, OK on 使用 heals 200 and uses one. */
    @Test
    public void d_useFoodHeals() {
        Phone.call("GameState", "changeHealth", -500);
        Phone.call("GameState", "addItem", 2, 3);
        SysMenu.panel(1);
        Phone.press(Phone.FIRE, 2);
        assertEquals(700, Phone.num("GameState", "health"));
        assertArrayEquals(new int[] {2, 2}, row("inventory", 0));
    }

    /** Job 25: (still in 道具) ↓ 设置, OK, OK stores the food on #; BACK leaves the binding. */
    @Test
    public void e_bindFoodToPoundKey() {
        Object panel = Phone.get(Phone.scene("overlayScene"), "bagScreen");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE, 2);
        assertEquals(2, ((int[]) Phone.get("GameState", "counters"))[5]);
        assertEquals("馒头", ((String[]) Phone.get(panel, "keyLabels"))[0]);
        Phone.press(Phone.RSK);
        assertFalse(Phone.bool(panel, "keyBinding"));
    }

    /**
     * Job 23 (bag): (still in 道具) ↓ 丢弃, OK asks; ← is no answer; '5' on 是 empties the slot.
     * Then with three items, the last row is discarded.
     */
    @Test
    public void f_discardBagItem() {
        Object panel = Phone.get(Phone.scene("overlayScene"), "bagScreen");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.bool(panel, "discardConfirm"));
        Phone.press(Phone.LEFT);
        assertTrue(Phone.bool(panel, "discardConfirm"));
        assertArrayEquals(new int[] {2, 2}, row("inventory", 0));
        Phone.press('5');
        assertFalse(Phone.bool(panel, "discardConfirm"));
        assertArrayEquals(new int[] {0, 0}, row("inventory", 0));
        SysMenu.closeAll();

        // Discarding the last row: the row moves up, the description follows it, the list moves.
        Phone.call("GameState", "addItem", 3, 1);
        Phone.call("GameState", "addItem", 4, 1);
        Phone.call("GameState", "addItem", 5, 1);
        panel = SysMenu.panel(1);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE, 2);
        assertArrayEquals(new int[] {0, 0}, row("inventory", 2));
        assertEquals(1, Phone.num(panel, "selectedRow"));
        assertEquals(Phone.call(Phone.get(panel, "itemData"), "getDescription", 4), Phone.get(panel, "descText"));
        Phone.press(Phone.UP);
        assertEquals(0, Phone.num(panel, "selectedRow"));
        SysMenu.closeAll();
    }

    /** Job 27: 技能, OK on 龙翔, OK on 升级: level 1 costs 45, level 2 costs 40 * 3; too few points do nothing. */
    @Test
    public void g_upgradeWeaponSkillWithSkillPoints() {
        Phone.call("GameState", "addTokens", 100);
        Object panel = SysMenu.panel(3);
        Phone.press(Phone.FIRE, 2);
        assertEquals(2, ((int[]) Phone.get("GameState", "levels"))[0]);
        assertEquals(55, Phone.num("GameState", "tokens"));
        Phone.press(Phone.FIRE, 2);
        assertEquals(2, ((int[]) Phone.get("GameState", "levels"))[0]);
        assertEquals(55, Phone.num("GameState", "tokens"));
        assertTrue(Phone.bool(panel, "detailMode"));
        Phone.call("GameState", "addTokens", 65);
        Phone.press(Phone.FIRE);
        assertEquals(3, ((int[]) Phone.get("GameState", "levels"))[0]);
        assertEquals(0, Phone.num("GameState", "tokens"));
        SysMenu.closeAll();
    }

    /**
     * Job 28: learn 天怒 in the shop, then 技能, → 计策, ↓ 天怒, OK, ↓ 设置, OK, OK. With 龙炮 learned too,
     * the description follows the selection: ↑ from the first entry wraps to 龙炮.
     */
    @Test
    public void h_chooseActiveStrategy() {
        Phone.call("GameState", "addGold", 3000);
        Object city = SysMenu.column();
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        Phone.until("the shop", 10000, () -> Phone.get(city, "tradePanel") != null
                && Phone.bool(Phone.get(city, "tradePanel"), "slideInDone"));
        Phone.press(Phone.DOWN, 8);
        Phone.press(Phone.FIRE, 2);
        assertEquals(1, ((int[]) Phone.get("GameState", "counts"))[1]);
        Phone.press(Phone.RSK);
        Phone.until("the shop to close", 10000, () -> !Phone.bool(city, "tradeOpen"));
        SysMenu.closeColumn();

        ((int[]) Phone.get("GameState", "counts"))[3] = 1;
        Object panel = SysMenu.panel(3);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.UP);
        assertEquals(3, Phone.num(panel, "descIndex"));
        Phone.press(Phone.DOWN, 2);
        assertEquals(1, Phone.num(panel, "descIndex"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.bool(panel, "choosing"));
        Phone.press(Phone.FIRE);
        assertEquals(1, ((int[]) Phone.get("GameState", "counters"))[1]);
        assertEquals(0, ((int[]) Phone.get("GameState", "counters"))[0]);
        SysMenu.closeAll();
    }

    /** Job 29: accept the main quest at 任务 in the city, then the system menu's 任务 lists it. */
    @Test
    public void i_reviewQuests() {
        Object city = SysMenu.column();
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE, 2);
        Phone.until("the quest", 10000, () -> Phone.get(city, "questPanel") != null
                && Phone.bool(Phone.get(city, "questPanel"), "open"));
        Phone.press(Phone.FIRE);
        assertEquals(1, row("questStates", 0)[1]);
        Phone.press(Phone.RSK);
        Phone.until("the quest to close", 10000, () -> !Phone.bool(city, "taskDetailOpen"));
        Phone.press(Phone.RSK);
        SysMenu.closeColumn();

        Object panel = SysMenu.panel(4);
        assertEquals(1, ((int[]) Phone.get(panel, "states"))[0]);
        assertTrue(((String[]) Phone.get(panel, "titles"))[0].length() > 0);
        assertEquals("消灭新野守将", Phone.get(panel, "title"));
        assertArrayEquals(new int[] {0, 1}, (int[]) Phone.get(panel, "counts"));
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.num(panel, "selected"));
        assertEquals("", Phone.get(panel, "description"));
        SysMenu.closeAll();
    }

    /** Job 31: BACK closes the menu, and so does 返回 (cell 6); the map takes keys again. */
    @Test
    public void j_leaveSystemMenu() {
        Object city = SysMenu.city();
        SysMenu.open();
        Phone.press(Phone.RSK);
        Phone.until("the menu to close", 10000, () -> !Phone.bool(city, "leaving") && Phone.scene("overlayScene") == null);
        SysMenu.open();
        SysMenu.moveTo(6);
        Phone.press(Phone.FIRE);
        Phone.until("the menu to close", 10000, () -> !Phone.bool(city, "leaving") && Phone.scene("overlayScene") == null);
        SysMenu.column();
        SysMenu.closeColumn();
    }

    /** Job 32: 退出 (cell 8), OK asks 退出游戏?; BACK cancels; LSK goes to the title menu. */
    @Test
    public void k_quitToTitle() {
        Object menu = SysMenu.open();
        SysMenu.moveTo(8);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.bool(menu, "quitShown"));
        Phone.press(Phone.RSK);
        assertFalse(Phone.bool(menu, "quitShown"));
        assertEquals(23, Phone.num("GameCanvas", "requestedScreen"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LSK);
        Phone.screen(1, "menuScene");
        assertNull(Phone.scene("cityScene"));
        Phone.startToMenu();
    }
}
