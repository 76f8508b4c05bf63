package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Enemies against the player in stage 1 (新野) and stage 2 (宛), each started from the loaded city
 * map the way CityScreen starts it (sceneArg, requestedScreen 27).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleEnemyTest {

    @Test
    public void a_anEnemysAttackLowersThePlayersHealthAndShowsItsDamage() {
        newGameToMap();
        // A stronger player (the game's own level-up) to get through the waves.
        call("GameState", "addExp", 1300000);
        Battle.stage(1);
        Battle.endScript();
        final Object player = Battle.player();
        final int max = Battle.health();
        Battle.nextToEnemy();
        until("a hit", 30000, new Check() {
            public boolean ok() {
                return Battle.health() < max;
            }
        });
        assertEquals(max - Battle.health(), num(Battle.screen, "totalDamageTaken"));
        frames(2);
        // BattlePlayer.showDamage wrote the damage into a number sprite; BattleScreen.drawPlayerDamage
        // moves it up from the hit point as it draws it.
        Object[] numbers = (Object[]) get(player, "projectiles");
        boolean shown = false;
        for (int n = 0; n < numbers.length; n++) {
            shown |= num(numbers[n], "value") == num(player, "damageTaken")
                    && num(numbers[n], "y") < num(player, "shotOffsetY");
        }
        assertTrue(shown);
    }

    @Test
    public void b_thePlayersAttackLowersAnEnemysHpAndAKillPaysMoneyAndExperience() {
        Object[] soldiers = Battle.soldiers();
        int gold = num("GameState", "gold");
        int hurt = -1;
        while (num(Battle.screen, "killCount") == 0) {
            Battle.attack(Battle.nearest());
            for (int i = 0; hurt < 0 && i < soldiers.length; i++) {
                if (num(soldiers[i], "life") < num(soldiers[i], "power")) {
                    hurt = i;
                }
            }
        }
        assertTrue(hurt >= 0);
        // Each 藤甲兵 of stage 1 pays 55 gold and 15 experience, the experience at the victory.
        int kills = num(Battle.screen, "killCount");
        assertEquals(gold + 55 * kills, num("GameState", "gold"));
        assertEquals(15 * kills, num(Battle.screen, "expEarned"));
    }

    @Test
    public void c_anEnemyOfEachKindMovesTowardThePlayer() {
        // The last wave holds kinds 1, 2 and 3; kind 0 makes up the first wave.
        while (num(Battle.screen, "waveIndex") < 4) {
            Battle.step();
        }
        final Object[] soldiers = Battle.soldiers();
        // Enemies wait until the player comes near; walk in until every one has woken.
        display().keyPressed(RIGHT);
        until("the wave to wake", 10000, new Check() {
            public boolean ok() {
                for (int i = 0; i < soldiers.length; i++) {
                    if (num(soldiers[i], "stat") == 0) {
                        return false;
                    }
                }
                return true;
            }
        });
        display().keyReleased(RIGHT);
        int[] start = new int[soldiers.length];
        for (int i = 0; i < soldiers.length; i++) {
            start[i] = Math.abs(num(soldiers[i], "fBaseX") - Battle.playerX());
        }
        boolean[] closer = new boolean[soldiers.length];
        int left = soldiers.length;
        long end = System.currentTimeMillis() + 60000;
        while (left > 0 && System.currentTimeMillis() < end) {
            frames(2);
            for (int i = 0; i < soldiers.length; i++) {
                if (!closer[i] && Math.abs(num(soldiers[i], "fBaseX") - Battle.playerX()) < start[i] - 10) {
                    closer[i] = true;
                    left--;
                }
            }
        }
        for (int i = 0; i < soldiers.length; i++) {
            assertTrue("kind " + num(soldiers[i], "kind") + " came closer", closer[i]);
        }
    }

    @Test
    public void d_wansBoss李典HasAHurtBoxTakesHitsAndFalls() {
        Battle.win();
        Battle.leave();
        Battle.stage(2);
        Battle.endScript();
        while (num(Battle.screen, "waveIndex") < 4) {
            Battle.step();
        }
        final Object boss = Battle.soldiers()[0];
        assertEquals(10, num(boss, "type"));
        long end = System.currentTimeMillis() + 60000;
        boolean boxed = false;
        while (num(boss, "life") == num(boss, "power") && System.currentTimeMillis() < end) {
            Battle.attack(0);
            // While he walks or attacks, his hurt box covers where he stands on screen.
            int[] box = (int[]) get(boss, "hurtBox");
            int x = num(boss, "fBaseX") - num(Battle.screen, "scrollX");
            if (num(boss, "stat") == 1 || num(boss, "stat") == 2) {
                assertTrue("李典's hurt box", box[2] > 0 && box[0] <= x && x <= box[0] + box[2]);
                boxed = true;
            }
        }
        assertTrue(boxed);
        assertTrue("李典 was hit", num(boss, "life") < num(boss, "power"));
        Battle.win();
    }
}
