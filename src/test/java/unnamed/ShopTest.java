/*
 * Exercises the trade panel at a city in one ordered game: buying, learning a strategy, selling,
 * and switching lists. The tests share gold and storage, so each depends on the one before it. In
 * a, the 700 added gold leaves 200 after one 玉面白龙, and a second purchase with those 200 is
 * refused. In b, 6000 more gives 6200, and the book takes 3000, leaving 3200. In c, selling the
 * gear raises that to 3250. In d, two items are stored, one is sold, and the shop is closed so the
 * map is idle again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 交易 at 襄阳: buying gear, learning a strategy from its book, selling gear, switching between the lists. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

    /**
     * The map's trade panel; openShop treats a null here as not yet open.
     */
    static Object shop() {
        return Phone.get(City.map(), "tradePanel");
    }

    static void openShop() {
        City.pick("menuTrade");
        Phone.until("the shop to slide in", 5000, new Phone.Check() {
            public boolean ok() {
                return shop() != null && Phone.bool(shop(), "slideInDone");
            }
        });
    }

    /** OK on the row, returns the result the dialog shows and closes it. */
    static String buy() {
        // The first OK acts on the row, the text is read while the dialog is up, and the second OK
        // dismisses it.
        Phone.press(Phone.FIRE);
        String shown = (String) Phone.get(shop(), "dialogText");
        Phone.press(Phone.FIRE);
        return shown;
    }

    static int storage(int slot) {
        // The first entry of a storage row; 0 is asserted for an empty slot, both after a refused
        // purchase and after a sale.
        return Phone.at(Phone.get("GameState", "storage"), slot, 0);
    }

    @Test
    public void a_buyingGearTakesItsPriceAndStoresItUnlessGoldIsShort() {
        Phone.newGameToMap();
        Phone.call("GameState", "addGold", 700);
        City.column();
        openShop();
        assertEquals("购买玉面白龙1个", buy());
        assertEquals(200, City.state("gold"));
        assertEquals(100, storage(0));
        assertEquals("金钱不够", buy());
        assertEquals(200, City.state("gold"));
        assertEquals(0, storage(1));
    }

    @Test
    public void b_buyingAStrategyBookTeachesItOnceAndChargesOnce() {
        Phone.call("GameState", "addGold", 6000);
        Phone.press(Phone.DOWN, 8);
        // selectedIndex is one ahead of its row in itemNames, so the name is read at selectedIndex
        // - 1.
        assertEquals("天怒", ((String[]) Phone.get(shop(), "itemNames"))[((Number) Phone.call(shop(), "selectedIndex")).intValue() - 1]);
        assertEquals("习得天怒", buy());
        assertEquals(3200, City.state("gold"));
        // counts[1] becomes 1 once 天怒 is learned; a second purchase then reports it as known and
        // charges nothing.
        assertEquals(1, Phone.at(Phone.get("GameState", "counts"), 1));
        assertEquals("已习得技能", buy());
        assertEquals(3200, City.state("gold"));
    }

    @Test
    public void c_sellingGearEmptiesItsSlotForItsSellPrice() {
        Phone.press(Phone.RIGHT);
        Phone.frames(3);
        assertEquals(1, Phone.num(shop(), "mode"));
        // The list of one piece of gear is drawn: the row cursor's nudge moves on each frame.
        int nudge = Phone.num(shop(), "cursorOffset");
        Phone.frames(1);
        assertTrue("the sell list of one item is drawn", nudge != Phone.num(shop(), "cursorOffset"));
        Phone.press(Phone.FIRE);
        assertEquals("玉面白龙", Phone.get(shop(), "dialogText"));
        Phone.press(Phone.FIRE);
        assertEquals("卖出玉面白龙1个", Phone.get(shop(), "dialogText"));
        assertEquals(3250, City.state("gold"));
        assertEquals(0, storage(0));
        Phone.press(Phone.FIRE);
    }

    static String description(int id) {
        // Newlines become spaces so that the table's text can be compared with the panel's
        // description field.
        return ((String) Phone.call(Phone.get(shop(), "itemTable"), "getDescription", id)).replace('\n', ' ');
    }

    @Test
    public void d_switchingListsShowsTheNewRowsDescriptionAndAnOpenConfirmationKeepsItsRow() {
        Phone.call("GameState", "addStorageSlot", 101);
        Phone.call("GameState", "addStorageSlot", 200);
        Phone.press(Phone.LEFT);
        assertEquals(description(100), Phone.get(shop(), "description"));
        Phone.press(Phone.RIGHT);
        assertEquals(description(101), Phone.get(shop(), "description"));
        Phone.press(Phone.FIRE);
        assertEquals("冥孔雀", Phone.get(shop(), "dialogText"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("卖出冥孔雀1个", Phone.get(shop(), "dialogText"));
        // After 冥孔雀 (101) is sold, slot 0 holds 200, the entry stored after it.
        assertEquals(200, storage(0));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RSK);
        // Waits for tradeOpen to drop so the map is idle after the last test.
        Phone.until("the shop to slide out", 5000, new Phone.Check() {
            public boolean ok() {
                return !Phone.bool(City.map(), "tradeOpen");
            }
        });
    }
}
