/*
 * Walks the base's search command through one fresh game. It checks the gold, the held items and
 * the search counter after the first search, then that a second search gives nothing. It then
 * accepts a bounty and checks that searching finds that bounty's target and starts its battle. The
 * tests run in name order on the same running game, so b starts from the map that a leaves behind.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 搜索 at the base: gold and perhaps an item once, then nothing; with a bounty, its battle. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchTest {

    /**
     * Adds the countStorage total to the second entry of every inventory row, so one found item
     * gives 1 and nothing found gives 0.
     */
    static int held() {
        int n = ((Number) Phone.call("GameState", "countStorage")).intValue();
        int[][] bag = (int[][]) Phone.get("GameState", "inventory");
        for (int i = 0; i < bag.length; i++) {
            n += bag[i][1];
        }
        return n;
    }

    static void closeResult() {
        // Presses OK until the result panel is closed, giving up after five presses; the map is
        // checked first so the flag is only read while a map is loaded.
        for (int i = 0; i < 5 && City.map() != null && Phone.bool(City.map(), "searchOpen"); i++) {
            Phone.press(Phone.FIRE);
        }
    }

    @Test
    public void a_theFirstSearchFindsGoldAndMaybeAnItemLaterOnesNothing() {
        Phone.newGameToMap();
        City.column();
        City.pick("menuSearch");
        Object city = City.map();
        assertEquals(0, Phone.num(city, "searchResultKind"));
        int gold = City.state("gold");
        assertTrue("1 to 71 gold at level 1: " + gold, gold >= 1 && gold <= 71);
        // A result text of 无 means nothing was found, so held() must then be 0; any other text
        // means 1.
        boolean found = !"无".equals(Phone.get(city, "searchResultText"));
        assertEquals(found ? 1 : 0, held());
        assertEquals(1, City.state("searchUsed"));
        closeResult();
        // A second search reports kind 2 and must leave the gold unchanged.
        City.pick("menuSearch");
        assertEquals(2, Phone.num(City.map(), "searchResultKind"));
        assertEquals(gold, City.state("gold"));
        closeResult();
    }

    @Test
    public void b_withAnAcceptedBountyTheSearchFindsItsTargetAndOpensItsBattle() {
        City.questPanel(1);
        while (City.quest(1, 0) == 3) {
            // 突袭 would go straight to battle: start over as a new game does, and roll again.
            City.closeQuestPanel();
            Phone.call("GameState", "reset");
            City.questPanel(1);
        }
        // The bounty kind, 0 to 2, picks both the expected target name and the stage: bounty 1
        // expects 山贼 and stage 5.
        int bounty = City.quest(1, 0);
        Phone.press(Phone.FIRE);
        City.closeQuestPanel();
        Phone.press(Phone.RSK);
        City.pick("menuSearch");
        assertEquals(1, Phone.num(City.map(), "searchResultKind"));
        assertEquals(new String[] {"黄巾余党", "山贼", "绿林大盗"}[bounty], Phone.get(City.map(), "discoveredName"));
        closeResult();
        Object battle = Phone.screen(27, "battleScene");
        // The canvas argument and the battle's stageId must both equal 4 + bounty.
        assertEquals(4 + bounty, Phone.num("GameCanvasView", "sceneArg"));
        assertEquals(4 + bounty, Phone.num(battle, "stageId"));
    }
}
