/*
 * Plays one stage 1 battle through its keys in name order, each test picking up where the previous
 * one left the player. a_ binds two 馒头 to # from the city's system menu before the stage starts,
 * because f_ later eats them; the later tests walk, combo, hit, use the weapon skill and the
 * strategy, eat, pause, change the volume, open help and retreat. Battle's helpers pick the
 * nearest standing soldier, and ensureEnemies first walks on to a new wave when the current one is
 * cleared.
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
 * The player's keys in one battle of stage 1 (新野), started from the loaded city map the way
 * CityScreen starts it (sceneArg 1, requestedScreen 27).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattlePlayerTest {

    @Test
    public void a_anyKeyEndsTheTauntThenArrowsWalkAndChangeLane() {
        Object city = newGameToMap();
        // For f_: two 馒头 in the bag, bound to # through the system menu's bag before the battle.
        call("GameState", "addItem", 2, 2);
        press(LSK);
        frames(10);
        press(DOWN);
        press(FIRE); // 道具
        frames(10);
        press(FIRE); // the first item
        press(DOWN);
        press(FIRE); // 设置
        press(FIRE); // bind to #
        // counters[5] holding 2 shows item 2 bound to the # slot.
        assertEquals(2, at(get("GameState", "counters"), 5));
        // RSK backs out of the menus, at most six times, until the city stops reporting leaving.
        for (int i = 0; i < 6 && bool(city, "leaving"); i++) {
            press(RSK);
            frames(10);
        }
        assertFalse(bool(city, "leaving"));

        Battle.stage(1);
        final Object player = Battle.player();
        until("the taunt", 10000, new Check() {
            public boolean ok() {
                return bool(player, "scriptMode");
            }
        });
        int x = num(player, "anchorX");
        // While scriptMode holds, five frames of RIGHT must leave anchorX unchanged.
        hold(RIGHT, 5);
        assertEquals("the taunt holds the player", x, num(player, "anchorX"));
        // endScript presses FIRE until pinnedLeft, which ends the taunt; two more frames let
        // tauntPending clear.
        Battle.endScript();
        assertTrue(bool(player, "pinnedLeft"));
        frames(2);
        assertFalse(bool(Battle.screen, "tauntPending"));

        hold(RIGHT, 10);
        // Ten frames of RIGHT move the anchor more than 30 and face the player 1; LEFT later turns
        // it to 0.
        assertTrue(num(player, "anchorX") > x + 30);
        assertEquals(1, num(player, "facing"));
        int y = num(player, "posY");
        hold(UP, 6);
        assertTrue(num(player, "posY") < y);
        y = num(player, "posY");
        hold(DOWN, 6);
        assertTrue(num(player, "posY") > y);
        hold(LEFT, 3);
        assertEquals(0, num(player, "facing"));
    }

    @Test
    public void b_repeatedFireChainsTheComboThroughItsStages() {
        Object player = Battle.player();
        int stage = 0;
        long end = System.currentTimeMillis() + 60000;
        while (stage < 2 && System.currentTimeMillis() < end) {
            // inReach returns null after taking a step toward the nearest enemy, so the loop walks
            // until one is in reach.
            Object s = Battle.inReach();
            if (s == null) {
                continue;
            }
            for (int k = 0; k < 8; k++) {
                press(FIRE);
                // comboPos[0] is the combo stage; the highest seen across eight presses is kept.
                stage = Math.max(stage, ((int[]) get(player, "comboPos"))[0]);
            }
        }
        assertTrue("combo stage " + stage, stage >= 2);
        assertTrue(num(Battle.screen, "maxCombo") >= 3);
    }

    @Test
    public void c_aHitLowersTheEnemysHpAndBattleScreenDrawsItsDamageNumber() {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            Object s = Battle.inReach();
            if (s == null) {
                continue;
            }
            int life = num(s, "life");
            // FIRE is held down for up to 12 frames, stopping at the first frame the soldier's
            // life changes.
            display().keyPressed(FIRE);
            for (int k = 0; k < 12 && num(s, "life") == life; k++) {
                frames(1);
            }
            display().keyReleased(FIRE);
            int damage = life - num(s, "life");
            // A miss or a kill starts over after 10 frames; only a living soldier that was hurt is
            // checked for its number.
            if (damage <= 0 || num(s, "life") <= 0) {
                frames(10);
                continue;
            }
            // Soldier.spawnDamageNumber wrote the damage into a number sprite at the hit point;
            // BattleScreen.drawEnemy draws it rising and frees it.
            Object[] numbers = (Object[]) get(s, "skillSprites");
            Object number = null;
            for (int n = 0; n < numbers.length; n++) {
                // The active sprite whose value matches the damage is the number for this hit.
                if (bool(numbers[n], "active") && num(numbers[n], "value") == damage) {
                    number = numbers[n];
                }
            }
            assertTrue("a number of " + damage, number != null);
            int y = num(number, "y");
            frames(2);
            // Two frames later its y is lower, so it rises; the test then waits for it to go
            // inactive.
            assertTrue(num(number, "y") < y);
            final Object shown = number;
            until("the number to go", 5000, new Check() {
                public boolean ok() {
                    return !bool(shown, "active");
                }
            });
            return;
        }
        throw new AssertionError("no hit");
    }

    @Test
    public void d_sevenStartsTheWeaponSkillOnceEnergyIsFullAndDrainsIt() {
        final Object player = Battle.player();
        // Fights on with step until the energy bar is full.
        while (!bool(player, "energyFull")) {
            Battle.step();
        }
        // Hits made meanwhile give energy back, so the drain shows as the lowest energy seen
        // from the press to the end of the skill.
        int energy = num("GameState", "energy");
        // 7 is pressed up to ten times until the shockwave or the skill starts.
        for (int i = 0; i < 10 && !bool(player, "waveActive") && !bool(player, "skillActive"); i++) {
            press('7');
        }
        assertTrue(bool(player, "waveActive") || bool(player, "skillActive"));
        int lowest = num("GameState", "energy");
        boolean skill = false;
        // At most 400 frames are watched; skill records whether skillActive was seen at any point.
        for (int k = 0; k < 400 && (bool(player, "waveActive") || bool(player, "skillActive")); k++) {
            frames(1);
            lowest = Math.min(lowest, num("GameState", "energy"));
            skill |= bool(player, "skillActive");
        }
        assertTrue("the skill followed the shockwave", skill);
        assertFalse(bool(player, "skillActive"));
        assertTrue(lowest < energy);
    }

    @Test
    public void e_nineCastsAStrategyAtMostThreeTimesABattle() {
        final Object player = Battle.player();
        // The second HUD bar width before the casts; it must have shrunk after them.
        int bar = ((int[]) get(Battle.screen, "hudBarWidths"))[1];
        // Four tries at 9: magicUses goes 1, 2, 3 and then stays 3, as min(cast, 3), and the
        // fourth try must not start casting.
        for (int cast = 1; cast <= 4; cast++) {
            for (int i = 0; i < 10 && !bool(player, "casting"); i++) {
                press('9');
            }
            assertEquals(Math.min(cast, 3), num(player, "magicUses"));
            if (cast == 4) {
                assertFalse(bool(player, "casting"));
            } else {
                assertTrue(bool(player, "casting"));
                until("the strategy to end", 30000, new Check() {
                    public boolean ok() {
                        return !bool(player, "casting");
                    }
                });
            }
        }
        assertTrue(((int[]) get(Battle.screen, "hudBarWidths"))[1] < bar);
    }

    @Test
    public void f_poundEatsTheBoundFoodFromTheBag() {
        Battle.ensureEnemies();
        final int max = ((Integer) call("GameState", "getMaxHealth")).intValue();
        // Approaches without attacking until health is more than 250 below the maximum, so the
        // heal has room to show.
        while (Battle.health() > max - 250) {
            Battle.approach();
        }
        assertEquals(2, num(Battle.screen, "itemCount"));
        // A key is taken only while the player is not flinching from a hit.
        int health = Battle.health();
        // health is read before each press, so the comparison uses the value from just before the
        // press that was taken.
        for (int i = 0; i < 10 && num(Battle.screen, "itemCount") == 2; i++) {
            health = Battle.health();
            press(POUND);
        }
        // One 馒头 heals over 100 and leaves one both in the battle count and in the bag.
        assertTrue(Battle.health() > health + 100);
        assertEquals(1, num(Battle.screen, "itemCount"));
        assertEquals(1, ((Integer) call("GameState", "getInventoryCount", 2)).intValue());
        frames(15);
        for (int i = 0; i < 10 && num(Battle.screen, "itemCount") == 1; i++) {
            press(POUND);
        }
        assertEquals(0, num(Battle.screen, "itemCount"));
        assertEquals(0, ((Integer) call("GameState", "getInventoryCount", 2)).intValue());
    }

    @Test
    public void g_leftSoftKeyPausesAndResumes() {
        // Each later test first makes sure enemies stand, moving to the next wave if the last one
        // was cleared.
        Battle.ensureEnemies();
        Object screen = Battle.screen;
        press(LSK);
        assertTrue(bool(screen, "paused"));
        int time = num(screen, "timeLeft");
        Object s = Battle.soldiers()[0];
        int x = num(s, "fBaseX");
        frames(60);
        // Sixty paused frames leave the clock and the first soldier's x unchanged; sixty running
        // frames lower the clock.
        assertEquals(time, num(screen, "timeLeft"));
        assertEquals(x, num(s, "fBaseX"));
        press(FIRE); // 继续游戏
        assertFalse(bool(screen, "paused"));
        frames(60);
        assertTrue(num(screen, "timeLeft") < time);
        press(LSK);
        assertTrue(bool(screen, "paused"));
        press(RSK);
        assertFalse(bool(screen, "paused"));
    }

    @Test
    public void h_pauseMenuSettingsChangeTheVolume() {
        Battle.ensureEnemies();
        Object screen = Battle.screen;
        press(LSK);
        press(DOWN, 2);
        press(FIRE); // 游戏设置
        assertTrue(bool(screen, "soundPanelOpen"));
        int volume = num("MusicPlayer", "volume");
        // Ten frames of RIGHT raise the volume by over 5; twenty of LEFT take it below where it
        // started.
        hold(RIGHT, 10);
        assertTrue(num("MusicPlayer", "volume") > volume + 5);
        hold(LEFT, 20);
        assertTrue(num("MusicPlayer", "volume") < volume);
        press(RSK);
        assertFalse(bool(screen, "soundPanelOpen"));
        assertTrue(bool(screen, "paused"));
        press(RSK);
        assertFalse(bool(screen, "paused"));
    }

    @Test
    public void i_poundInThePauseMenuOpensTheHelp() {
        Battle.ensureEnemies();
        Object screen = Battle.screen;
        press(LSK);
        press(POUND);
        assertTrue(bool(screen, "helpOpen"));
        frames(2);
        assertTrue(get(screen, "helpScreen") != null);
        press(RSK);
        assertFalse(bool(screen, "helpOpen"));
        assertTrue(bool(screen, "paused"));
        press(RSK);
        assertFalse(bool(screen, "paused"));
    }

    @Test
    public void j_retreatLeavesForTheCityMapKeepingTheGold() {
        Battle.ensureEnemies();
        call("GameState", "addGold", 100); // as a kill's coins would
        int gold = num("GameState", "gold");
        press(LSK);
        press(DOWN, 3);
        press(FIRE); // 撤出战役
        assertTrue(bool(Battle.screen, "quitPanelOpen"));
        press(FIRE); // 确定
        // Confirming goes to the city map, screen 23, with the gold unchanged.
        Object city = screen(23, "cityScene");
        assertEquals(gold, num("GameState", "gold"));
    }
}
