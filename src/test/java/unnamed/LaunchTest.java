package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The suite loads in the host, shows its splash, then the game canvas reaches the title menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchTest {

    @Test
    public void a_splashThenLogosThenTitleMenu() {
        Phone.start();
        Phone.until("the splash", 5000, new Phone.Check() {
            public boolean ok() {
                return Phone.current() != null && Phone.current().getClass().getName().equals("unnamed.SplashCanvas");
            }
        });
        Phone.until("the logos on the game canvas", 10000, new Phone.Check() {
            public boolean ok() {
                return Phone.canvas() != null && Phone.get(Phone.canvas(), "splashScene") != null;
            }
        });
        Phone.startToMenu();
        assertEquals(1, Phone.num("GameCanvas", "requestedScreen"));
        // The splash advanced every integrity key the city and battle code compare with.
        assertEquals(Phone.num("CityScreen", "guardA"), ((int[]) Phone.get("SplashCanvas", "keyTable"))[14]);
        assertTrue(Phone.at(Phone.get("SplashCanvas", "keyTable"), 0).equals(Phone.get("BattleScreen", "checkKey0")));
    }

    /** One game step per GameCanvas.frameDelay (40 ms): a single render loop drives the canvas. */
    @Test
    public void b_gameStepsOncePerFrameDelay() {
        Phone.startToMenu();
        long t = System.currentTimeMillis();
        Phone.frames(25);
        long ms = System.currentTimeMillis() - t;
        assertTrue("25 frames took " + ms + " ms", ms >= 24 * Phone.num("GameCanvas", "frameDelay") * 9 / 10);
    }

    /** Any key at the prompt slides the menu in on 初入江湖; a key during the slide only finishes it. */
    @Test
    public void c_anyKeyOpensTheMenuOnItsFirstItem() {
        Phone.startToMenu();
        Object menu = Phone.scene("menuScene");
        Phone.press('3');
        assertTrue(Phone.bool(menu, "started"));
        assertTrue(Phone.num(menu, "slideOffset") < Phone.num(menu, "targetY"));
        Phone.press(Phone.FIRE);
        assertEquals(Phone.num(menu, "targetY"), Phone.num(menu, "slideOffset"));
        assertEquals(0, Phone.num(menu, "menuIndex"));
        Phone.frames(5);
        assertEquals("the finishing key picked nothing", 1, Phone.num("GameCanvas", "requestedScreen"));
    }
}
