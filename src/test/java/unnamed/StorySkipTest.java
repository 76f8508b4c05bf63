/*
 * Starts a new game from the title and measures the opening story's upward scroll in four-frame
 * windows. Holding OK or RSK must raise that speed by at least half, and it drops back once the
 * key is released. LSK then requests screen 23 while story text is still left, and the map is
 * loaded. The second test runs on that map: it opens the system menu's settings cell, raises and
 * lowers the volume, then closes the panel and the menu with RSK.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 3: fast-forward and skip the opening story; then the volume panel of the city's system menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StorySkipTest {

    /**
     * Returns how far scrollY changed over the frames: from 100 to 112 in 4 frames gives 12.
     */
    static int rise(Object story, int frames) {
        int from = Phone.num(story, "scrollY");
        Phone.frames(frames);
        return Phone.num(story, "scrollY") - from;
    }

    /** Holding OK (快进) or RSK doubles the rise until released; LSK (跳过) cuts to the city map. */
    @Test
    public void a_holdToFastForwardThenSkipToTheMap() {
        Phone.startToMenu();
        Phone.menuItem(0);
        Object story = Phone.screen(16, "introScene");
        int normal = rise(story, 4);
        int[] keys = {Phone.FIRE, Phone.RSK};
        for (int i = 0; i < keys.length; i++) {
            // keyPressed and keyReleased are used instead of a full press so the key stays down
            // through the measured frames; the frame after each lets the change take effect first.
            Phone.display().keyPressed(keys[i]);
            Phone.frames(1);
            int fast = rise(story, 4);
            Phone.display().keyReleased(keys[i]);
            Phone.frames(1);
            // Integer arithmetic: with a normal rise of 6, a held key must rise at least 9; with
            // 5, at least 7.
            assertTrue("rise " + normal + ", held " + fast, fast >= normal * 3 / 2);
        }
        assertTrue("released, normal speed again", rise(story, 4) < normal * 3 / 2);
        // The distance from the scroll position to the bottom of the last line must exceed three
        // normal windows, so the skip happens while the story still has text to show.
        int left = Phone.num("TextWrap", "maxLineY") + Phone.num("UiDrawer", "lineHeight")
                - Phone.num(story, "scrollY");
        assertTrue("story left to rise " + left, left > 3 * normal);
        Phone.press(Phone.LSK);
        assertEquals(23, Phone.num("GameCanvas", "requestedScreen"));
        Phone.map();
    }

    /** The system menu's 设置 cell: hold ←/→ changes the music volume; RSK closes the panel, RSK the menu. */
    @Test
    public void b_systemMenuVolumePanel() {
        final Object city = Phone.scene("cityScene");
        Phone.press(Phone.LSK);
        Phone.until("the system menu", 5000, new Phone.Check() {
            public boolean ok() {
                return Phone.scene("overlayScene") != null && Phone.bool(Phone.scene("overlayScene"), "opened");
            }
        });
        final Object menu = Phone.scene("overlayScene");
        // From cell 0, one step right and two down reach cell 5 (column 1, row 2), the settings
        // cell in SysMenu's layout.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Phone.until("the volume panel", 5000, new Phone.Check() {
            public boolean ok() {
                return Phone.get(menu, "settingsScreen") != null;
            }
        });
        int before = TitleMenuTest.volume();
        Phone.hold(Phone.RIGHT, 10);
        int raised = TitleMenuTest.volume();
        assertTrue(before + " -> " + raised, raised > before);
        // Holding the 4 key must lower the volume, as ← does.
        Phone.hold('4', 5);
        assertTrue(TitleMenuTest.volume() < raised);
        Phone.press(Phone.RSK);
        Phone.until("the panel to close", 5000, new Phone.Check() {
            public boolean ok() {
                return Phone.get(menu, "settingsScreen") == null;
            }
        });
        // After the panel closes, the menu no longer takes grid keys; the second RSK closes it,
        // and the wait lasts until the map stops leaving.
        assertFalse(Phone.bool(menu, "menuActive"));
        Phone.press(Phone.RSK);
        Phone.until("the map again", 5000, new Phone.Check() {
            public boolean ok() {
                return !Phone.bool(city, "leaving");
            }
        });
    }
}
