package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 2: 初入江湖 resets the hero and the campaign and plays the opening story, which ends on the city map by itself. */
public class NewGameTest {

    @Test
    public void newGameResetsThenTheStoryRisesAndEndsOnTheMap() {
        Phone.startToMenu();
        Phone.call("GameState", "addGold", 500);
        // As a victory at 新野 leaves the map: 新野 is the base, 襄阳 a former base.
        ((int[]) Phone.get("GameState", "unlocks"))[0] = 2;
        ((int[]) Phone.get("GameState", "unlocks"))[1] = 1;
        Phone.set("GameState", "turns", Integer.valueOf(1));
        Phone.set("GameState", "rounds", Integer.valueOf(1));
        Phone.menuItem(0);
        final Object story = Phone.screen(16, "introScene");
        assertEquals(0, Phone.num("GameState", "gold"));
        assertEquals("[1, 0, 0, 0]", java.util.Arrays.toString((int[]) Phone.get("GameState", "unlocks")));
        assertEquals(0, Phone.num("GameState", "turns"));
        assertEquals(0, Phone.num("GameState", "rounds"));
        assertEquals(-1, Phone.at(Phone.get("GameState", "questStates"), 1, 0));
        // The first main quest's target (1000) and count, as at power-on.
        assertEquals("[0, 0, 1000, 0, 1, 0]", java.util.Arrays.toString((int[]) Phone.at(Phone.get("GameState", "questStates"), 0)));
        Phone.until("the story to end", 20000, new Phone.Check() {
            public boolean ok() {
                return Phone.num("GameCanvas", "requestedScreen") != 16;
            }
        });
        assertTrue("the text rose through its area before the end",
                Phone.num(story, "scrollY") >= Phone.num("GameCanvas", "screenHeight") - 40);
        Phone.map();
    }
}
