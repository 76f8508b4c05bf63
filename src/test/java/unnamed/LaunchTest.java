package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The suite loads in the host, shows its splash, then the game canvas reaches the title menu. */
public class LaunchTest {

    @Test
    public void splashThenLogosThenTitleMenu() {
        Phone.start();
        Phone.until("the splash", 5000, new Phone.Check() {
            public boolean ok() {
                return Phone.current() != null && Phone.current().getClass().getName().equals("unnamed.SplashCanvas");
            }
        });
        Phone.until("the logos on the game canvas", 10000, new Phone.Check() {
            public boolean ok() {
                return Phone.canvas() != null && Phone.get(Phone.canvas(), "titleScene") != null;
            }
        });
        Phone.startToMenu();
        assertEquals(1, Phone.num("GameCanvas", "keyAction"));
        // The splash advanced every integrity key the city and battle code compare with.
        assertEquals(Phone.num("CityScreen", "guardA"), ((int[]) Phone.get("SplashCanvas", "keyTable"))[14]);
        assertTrue(Phone.at(Phone.get("SplashCanvas", "keyTable"), 0).equals(Phone.get("BattleScreen", "checkKey0")));
    }
}
