/*
 * Checks the base's 任务 panel on a new game: accepting, abandoning and handing in the main quest,
 * then rolling side quests until the raid bounty starts a battle. The tests run in name order in
 * one session; only a_ starts the game, and each later test opens the panel from the task list the
 * previous one left. Quest data is read from GameState.questStates, with row 0 the main quest and
 * row 1 the side quest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 任务 at the base: accepting, abandoning and handing in quests; the 突袭 bounty goes to battle. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestTest {

    @Test
    public void a_acceptingTheMainQuestSetsItsTargetGoalAndReward() {
        Phone.newGameToMap();
        City.column();
        Object panel = City.questPanel(0);
        // A new game's main quest can be accepted; FIRE accepts it.
        assertTrue(Phone.bool(panel, "canAccept"));
        Phone.press(Phone.FIRE);
        // Accepting sets column 1 to 1, column 2 to the target 1000 and column 4 to the count of
        // 1.
        assertEquals(1, City.quest(0, 1));
        assertEquals("target 消灭新野守将", 1000, City.quest(0, 2));
        assertEquals(1, City.quest(0, 4));
        assertEquals(0, City.quest(0, 5));
        City.closeQuestPanel();
    }

    @Test
    public void b_abandoningTheMainQuestKeepsItsStage() {
        Object panel = City.questPanel(0);
        assertTrue(Phone.bool(panel, "canAbandon"));
        Phone.press(Phone.FIRE);
        // Abandoning clears columns 1 and 2 but leaves stage column 0 at 0.
        assertEquals(0, City.quest(0, 1));
        assertEquals(0, City.quest(0, 2));
        assertEquals(0, City.quest(0, 0));
        City.closeQuestPanel();
    }

    @Test
    public void c_handingInAFulfilledQuestPaysItsRewardAndOpensTheNextStage() {
        City.questPanel(0);
        Phone.press(Phone.FIRE);
        City.closeQuestPanel();
        // As a battle leaves the quest once its target has fallen.
        City.putQuest(0, 3, City.quest(0, 4));
        City.putQuest(0, 1, 2);
        int gold = City.state("gold");
        Object panel = City.questPanel(0);
        assertTrue(Phone.bool(panel, "canComplete"));
        Phone.press(Phone.FIRE);
        assertEquals(gold + 1000, City.state("gold"));
        // Handing in pays 1000 gold and 1000 exp, which lift level 1 to 6, and moves the stage
        // from 0 to 1.
        assertEquals("1000 exp from level 1", 6, City.state("level"));
        assertEquals(1, City.quest(0, 0));
        assertEquals(0, City.quest(0, 1));
        City.closeQuestPanel();
        panel = City.questPanel(0);
        // Reopening shows the next stage's quest.
        assertEquals("卧龙诸葛", Phone.get(panel, "questName"));
        City.closeQuestPanel();
    }

    @Test
    public void d_theRaidBountyGoesStraightToItsBattleOthersAreAcceptedAndAbandoned() {
        // Each opening of the side tab rolls a quest into column 0, and 3 is the raid. Any other
        // roll is accepted (goal 10) and abandoned, which sets column 0 to -1 so the next opening
        // rolls again. At most 40 tries are made.
        for (int i = 0; i < 40 && City.quest(1, 0) != 3; i++) {
            City.questPanel(1);
            if (City.quest(1, 0) == 3) {
                break;
            }
            Phone.press(Phone.FIRE);
            assertEquals(1, City.quest(1, 1));
            assertEquals(10, City.quest(1, 4));
            City.closeQuestPanel();
            City.questPanel(1);
            Phone.press(Phone.FIRE);
            assertEquals("abandoned, the next opening rolls again", -1, City.quest(1, 0));
            City.closeQuestPanel();
        }
        // With the raid rolled, the panel is still open, and FIRE goes straight to battle 7, with
        // the goal set to 15.
        Phone.press(Phone.FIRE);
        Object battle = Phone.screen(27, "battleScene");
        assertEquals(7, Phone.num("GameCanvasView", "sceneArg"));
        assertEquals(7, Phone.num(battle, "stageId"));
        assertEquals(15, City.quest(1, 4));
    }
}
