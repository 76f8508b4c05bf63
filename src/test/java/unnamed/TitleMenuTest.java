package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** The title menu's own pages: settings (volume), help, about, and quitting. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {

    static int volume() {
        return Phone.num("MusicPlayer", "volume");
    }

    /** Job 5: 游戏设置 — hold ←/→ to change the music volume (0..100), RSK slides back to the title. */
    @Test
    public void a_settingsChangesTheMusicVolume() {
        Phone.startToMenu();
        Phone.menuItem(2);
        Phone.screen(5, "settingsScene");
        int before = volume();
        Phone.hold(Phone.LEFT, before + 10);
        assertEquals("held ← stops at 0", 0, volume());
        Phone.hold('6', 8);
        int raised = volume();
        assertTrue("held 6 raised the volume to " + raised, raised > 0);
        Phone.frames(5);
        assertEquals("released, the volume stays", raised, volume());
        Phone.press(Phone.RSK);
        Phone.startToMenu();
        assertEquals(raised, volume());
    }

    /** Job 6: 游戏帮助 — the background and controls page; holding ↓ keeps the text on the page; RSK closes. */
    @Test
    public void b_helpShowsTheControlsAndClosesToTheMenu() {
        Phone.startToMenu();
        Phone.menuItem(3);
        Object help = Phone.screen(6, "helpScene");
        assertTrue(((String) Phone.get(help, "scrollText")).startsWith("游戏背景"));
        Phone.hold(Phone.DOWN, 50);
        int lastLineY = 10 - Phone.num(help, "scrollY")
                + Phone.num("TextWrap", "lineCount") * Phone.num("UiDrawer", "lineHeight");
        assertTrue("last line at y " + lastLineY, lastLineY >= 6);
        Phone.press(Phone.RSK);
        Phone.startToMenu();
    }

    /** Job 7: 游戏关于 — the about page; RSK returns to the title menu. */
    @Test
    public void c_aboutPageClosesToTheMenu() {
        Phone.startToMenu();
        Phone.menuItem(4);
        Object about = Phone.screen(7, "helpScene");
        assertTrue(((String) Phone.get(about, "scrollText")).startsWith("游戏关于"));
        Phone.press(Phone.RSK);
        Phone.startToMenu();
    }

    /** Job 8: 归隐山林 (↑ wraps to it) ends the MIDlet. */
    @Test
    public void d_quitDestroysTheMidlet() {
        Phone.startToMenu();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        assertEquals(5, Phone.num(Phone.scene("menuScene"), "menuIndex"));
        // The game stops painting once it is destroyed, so the last key is not followed by frames.
        DisplayAccess display = Phone.display();
        display.keyPressed(Phone.FIRE);
        Phone.until("the MIDlet to be destroyed", 5000, new Phone.Check() {
            public boolean ok() {
                return !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("main.MainMIDlet");
            }
        });
        display.keyReleased(Phone.FIRE);
    }
}
