/*
 * Checks that attacking from the city column depends on the main quest: without it, OK on the
 * confirm leaves requestedScreen at 23 and RSK closes the confirm; after the quest is accepted,
 * the same attack opens screen 27 at stage 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 攻打: without the main quest for the city only the "no plan" message; with it, its battle stage. */
public class AttackTest {

    @Test
    public void attackNeedsTheAcceptedMainQuestThenOpensTheCitysBattle() {
        Phone.newGameToMap();
        Phone.press(Phone.UP);
        City.column();
        City.pick("menuAttack");
        assertTrue(Phone.bool(City.map(), "attackConfirmOpen"));
        Phone.press(Phone.FIRE);
        assertEquals("no plan: OK does nothing", 23, Phone.num("GameCanvas", "requestedScreen"));
        Phone.press(Phone.RSK);
        assertFalse(Phone.bool(City.map(), "attackConfirmOpen"));
        City.leaveColumn();

        // Accepting the main quest here is what lets the second attack below leave the city for
        // the battle.
        Phone.press(Phone.DOWN);
        City.column();
        City.questPanel(0);
        Phone.press(Phone.FIRE);
        City.closeQuestPanel();
        Phone.press(Phone.RSK);
        City.leaveColumn();

        Phone.press(Phone.UP);
        City.column();
        City.pick("menuAttack");
        Phone.press(Phone.FIRE);
        Object battle = Phone.screen(27, "battleScene");
        assertEquals(1, Phone.num("GameCanvasView", "sceneArg"));
        assertEquals(1, Phone.num(battle, "stageId"));
    }
}
