/*
 * Runs tests in name order, with a_ to e_ sharing one game: a_ attacks 新野 from the map and reads
 * the main quest in the pause menu, b_ checks the clock and the walk to wave 1, c_ wins and checks
 * the rewards, d_ buys and sets the 屠戮 strategy and casts it in stage 3, and e_ wins that stage to
 * reach the ending and the title. f_ starts a new game and loses on time. The running battle
 * passes between tests through the static Battle.screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A battle's course: attacking 新野 from the city map, its waves and clock, the victory and its
 * rewards, the last stage's ending, and a defeat.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleFlowTest {

    @Test
    public void a_attackingXinyeStartsItsBattleWhosePauseMenuShowsTheMainQuest() {
        newGameToMap();
        // A stronger player (the game's own level-up) to get through the stage.
        call("GameState", "addExp", 1300000);
        // Accepts the main quest from the column, moves the cursor to 新野, attacks and confirms,
        // then waits until the battle screen reports loaded.
        Battle.attackXinye();
        assertEquals(1, num("GameCanvasView", "sceneArg"));
        // Stage 1's first wave is laid out in scene 0 (LevelLayouts.createWaveScenes).
        assertEquals(0, num(get(Battle.screen, "background"), "sceneKind"));
        // The pause menu is opened only once endScript has the player pinned left and free of the
        // taunt.
        Battle.endScript();
        Object screen = Battle.screen;
        press(LSK);
        press(DOWN);
        press(FIRE); // 查看任务
        assertTrue(bool(screen, "questPanelOpen"));
        press(FIRE); // 主线任务
        assertTrue(bool(screen, "questDetailOpen"));
        assertFalse("".equals(get(screen, "questTitle")));
        // The quest text ends in its progress, 0 of 1, because 乐进 is not yet beaten.
        assertTrue((String) get(screen, "questText"), ((String) get(screen, "questText")).endsWith(":0/1"));
        // Two RSK close the detail and the quest panel; the third leaves the pause.
        press(RSK, 2);
        assertFalse(bool(screen, "questPanelOpen"));
        press(RSK);
        assertFalse(bool(screen, "paused"));
    }

    @Test
    public void b_theClockRunsAndWalkingOffTheRightEdgeOfAClearedWaveReachesTheNext() {
        // Continues the battle from a_; each wave's clock starts at 99, so 60 frames must have
        // taken it lower.
        Object screen = Battle.screen;
        frames(60);
        assertTrue(num(screen, "timeLeft") < 99);
        Battle.fight();
        assertTrue(bool(screen, "waveCleared"));
        // Holds RIGHT until the player is frozen at the edge, then waits for the next wave to load
        // and ends its script.
        Battle.nextWave();
        assertEquals(1, num(screen, "waveIndex"));
        assertFalse(bool(screen, "waveCleared"));
        assertEquals(99, num(screen, "timeLeft"));
        assertEquals(1, num(Battle.soldiers()[3], "type")); // the wave's archers
    }

    @Test
    public void c_winningPaysExperienceAndSkillPointsAndTakesTheCity() {
        final Object screen = Battle.screen;
        int exp = num("GameState", "exp");
        int tokens = num("GameState", "tokens");
        Battle.win();
        // Keys during the win banner do not leave before the rewards.
        press(FIRE, 2);
        assertEquals(27, num("GameCanvas", "requestedScreen"));
        until("the result panel", 20000, new Check() {
            public boolean ok() {
                return bool(screen, "resultShown");
            }
        });
        int expEarned = num(screen, "expEarned");
        // The combo bonus grows by 10 for each 5 of maxCombo over 10: maxCombo 25 gives (25 - 10)
        // / 5 * 10 + 10 = 40, and 6 to 14 all give 10 since int division truncates toward zero;
        // that value, 100 and expEarned go to Trig.scaleProportion.
        int bonus = ((Integer) call("Trig", "scaleProportion", new Object[] {
            Integer.valueOf((num(screen, "maxCombo") - 10) / 5 * 10 + 10), Integer.valueOf(100),
            Integer.valueOf(expEarned)})).intValue();
        // The exp read before the win, plus the stage's earned amount, 50 per kill and the combo
        // bonus.
        assertEquals(exp + expEarned + 50 * num(screen, "killCount") + bonus, num("GameState", "exp"));
        assertEquals(tokens + num(screen, "skillPointsEarned"), num("GameState", "tokens"));
        assertTrue(num(screen, "skillPointsEarned") > 0);
        // 新野 becomes the base, 襄阳 a former base; 乐进's defeat fulfils the main quest.
        assertEquals(1, at(get("GameState", "unlocks"), 1));
        assertEquals(2, at(get("GameState", "unlocks"), 0));
        assertEquals(1, num("GameState", "rounds"));
        assertEquals(2, at(get("GameState", "questStates"), 0, 1));
        // leave presses FIRE through the result panel until the battle is left, landing on the
        // city map, 23.
        Battle.leave();
        assertEquals(23, num("GameCanvas", "requestedScreen"));
        assertEquals(0, num("GameState", "searchUsed"));
    }

    @Test
    public void d_theShieldStrategy屠戮LastsItsTimeThenStrategiesCastAgain() {
        // Continues on the city map left by c_; the added gold pays for the book.
        final Object city = map();
        // Learn 屠戮 from its book in 新野's shop, now the base, and choose it as the strategy.
        call("GameState", "addGold", 5000);
        press(FIRE); // the command column
        frames(10);
        press(DOWN, 3);
        press(FIRE); // 交易
        frames(20);
        press(DOWN, 11); // the book 屠戮 (502)
        press(FIRE);
        assertEquals(1, at(get("GameState", "counts"), 2));
        press(FIRE); // the result
        press(RSK);
        frames(20);
        press(RSK); // the column
        frames(10);
        press(LSK); // the system menu
        frames(20);
        press(RIGHT);
        press(FIRE); // 技能
        frames(20);
        press(RIGHT); // 计策
        press(DOWN, 2);
        press(FIRE);
        press(DOWN);
        press(FIRE); // 设置
        press(FIRE);
        assertEquals(2, at(get("GameState", "counters"), 1));
        for (int i = 0; i < 6 && bool(city, "leaving"); i++) {
            press(RSK);
            frames(10);
        }

        Battle.stage(3);
        Battle.endScript();
        final Object player = Battle.player();
        for (int i = 0; i < 10 && !bool(player, "casting"); i++) {
            press('9');
        }
        until("the shield", 20000, new Check() {
            public boolean ok() {
                return bool(player, "shielded");
            }
        });
        // The shield is up while casting has already ended, so it outlasts the cast itself.
        assertFalse(bool(player, "casting"));
        until("the shield to end", 20000, new Check() {
            public boolean ok() {
                return !bool(player, "shielded");
            }
        });
        for (int i = 0; i < 10 && !bool(player, "casting"); i++) {
            press('9');
        }
        assertEquals(2, num(player, "magicUses"));
    }

    @Test
    public void e_winningTheLastStageShowsTheEndingThenTheTitle() {
        // Stage 3 from d_ is the last: after it comes the story scroller, screen 22, and FIRE
        // after its end returns to the title, screen 1.
        Battle.win();
        Battle.leave();
        assertEquals(22, num("GameCanvas", "requestedScreen"));
        final Object story = screen(22, "storyScroller");
        until("the end of the story", 60000, new Check() {
            public boolean ok() {
                return bool(story, "finished");
            }
        });
        press(FIRE);
        screen(1, "menuScene");
    }

    @Test
    public void f_whenTheClockRunsOutThePlayerFallsAndAnyKeyLeavesGameOverForTheTitle() {
        // A fresh game without the extra experience; the player never moves, so the clock ends the
        // battle.
        newGameToMap();
        Battle.stage(1);
        Battle.endScript();
        // Standing at the entry, out of the enemies' sight, until the clock runs out.
        final Object screen = Battle.screen;
        until("the time-up banner", 200000, new Check() {
            public boolean ok() {
                return bool(screen, "timeUpShowing");
            }
        });
        assertTrue(num(screen, "timeLeft") <= 20);
        until("the player's fall", 100000, new Check() {
            public boolean ok() {
                return num("GameCanvas", "requestedScreen") != 27;
            }
        });
        // Running out of time leaves for screen 9 with the clock and health both at zero.
        assertEquals(9, num("GameCanvas", "requestedScreen"));
        assertEquals(0, num(screen, "timeLeft"));
        assertEquals(0, Battle.health());
        screen(9, "gameOverScene");
        press(FIRE);
        screen(1, "menuScene");
    }
}
