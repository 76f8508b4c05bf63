package unnamed;

import static unnamed.Phone.*;

/**
 * Drives a battle (requestedScreen 27, the BattleScreen held in GameCanvasView.battleScene) with key
 * presses: reaching it, ending the opening taunt, and a simple fighter that walks to the nearest
 * enemy and attacks until the wave is cleared.
 */
final class Battle {

    /** The running BattleScreen. */
    static Object screen;

    private Battle() {
    }

    /**
     * From the loaded city map at 襄阳 through the game's own screens (jobs.md job 21): accept the
     * main quest in the task list, move the map cursor to 新野, attack it and confirm.
     */
    static Object attackXinye() {
        press(FIRE); // the command column
        frames(10);
        press(DOWN, 2);
        press(FIRE); // 任务
        frames(10);
        press(FIRE); // 主线任务
        frames(10);
        press(FIRE); // accept
        frames(10);
        for (int i = 0; i < 3; i++) { // close the result, the list and the column
            press(RSK);
            frames(10);
        }
        press(UP); // 新野
        frames(20);
        press(FIRE);
        frames(10);
        press(DOWN);
        press(FIRE); // 攻打
        frames(10);
        press(FIRE); // 是
        return loaded();
    }

    /** From the loaded city map, starts a stage the way CityScreen does. */
    static Object stage(int stageId) {
        set("GameCanvasView", "sceneArg", Integer.valueOf(stageId));
        set("GameCanvas", "requestedScreen", Byte.valueOf((byte) 27));
        return loaded();
    }

    /** Waits for the battle screen to be built and loaded. */
    static Object loaded() {
        screen = screen(27, "battleScene");
        until("the battle to load", 20000, new Check() {
            public boolean ok() {
                return bool(screen, "loaded");
            }
        });
        return screen;
    }

    static Object player() {
        return get(screen, "player");
    }

    static Object[] soldiers() {
        return (Object[]) get(screen, "soldiers");
    }

    static int health() {
        return num("GameState", "health");
    }

    /** Waits for the walk-in to end in the script, then presses FIRE until the player is free. */
    static void endScript() {
        until("the walk-in", 10000, new Check() {
            public boolean ok() {
                return bool(player(), "scriptMode") || bool(player(), "pinnedLeft");
            }
        });
        for (int i = 0; i < 5 && !bool(player(), "pinnedLeft"); i++) {
            press(FIRE);
        }
    }

    /** The world x of the player. */
    static int playerX() {
        return num(player(), "posX") + num(screen, "scrollX");
    }

    /** Index of the nearest soldier still standing, or -1. */
    static int nearest() {
        Object[] s = soldiers();
        int best = -1;
        for (int i = 0; s != null && i < s.length; i++) {
            if (bool(s[i], "alive") && !bool(s[i], "dead") && (best < 0
                    || Math.abs(num(s[i], "fBaseX") - playerX()) < Math.abs(num(s[best], "fBaseX") - playerX()))) {
                best = i;
            }
        }
        return best;
    }

    /** One step toward soldier i: line up in depth, close in, then turn to it and attack. */
    static void attack(int i) {
        inBattle();
        Object s = soldiers()[i];
        int dx = num(s, "fBaseX") - playerX();
        int dy = num(s, "posY") - num(player(), "posY");
        if (dx > 70 && num(player(), "anchorX") + num(player(), "halfWidth") >= 450) {
            // An archer that keeps its distance past the right wall: draw it back first.
            hold(LEFT, 40);
        } else if (Math.abs(dy) > 8) {
            hold(dy > 0 ? DOWN : UP, Math.max(1, Math.abs(dy) / 3));
        } else if (Math.abs(dx) > 70) {
            hold(dx > 0 ? RIGHT : LEFT, 3);
        } else {
            hold(dx > 0 ? RIGHT : LEFT, 1);
            press(FIRE, 3);
        }
    }

    /** One step toward the nearest enemy; once it is in reach, turns to it and returns it, else null. */
    static Object inReach() {
        int i = nearest();
        if (i < 0) {
            step();
            return null;
        }
        Object s = soldiers()[i];
        if (Math.abs(num(s, "fBaseX") - playerX()) > 70 || Math.abs(num(s, "posY") - num(player(), "posY")) > 8) {
            attack(i);
            return null;
        }
        hold(num(s, "fBaseX") > playerX() ? RIGHT : LEFT, 1);
        return s;
    }

    /** One step of the fight; a cleared wave is walked off to the next one. */
    static void step() {
        inBattle();
        int i = nearest();
        if (i >= 0) {
            attack(i);
        } else if (bool(screen, "waveCleared")) {
            nextWave();
        } else {
            frames(5);
        }
    }

    /** Fails once the battle is over. */
    static void inBattle() {
        if (num("GameCanvas", "requestedScreen") != 27) {
            throw new AssertionError("the battle ended: requestedScreen " + num("GameCanvas", "requestedScreen") + ", health "
                    + health() + ", time " + num(screen, "timeLeft"));
        }
    }

    /** Makes sure the current wave still has enemies standing. */
    static void ensureEnemies() {
        if (bool(screen, "waveCleared")) {
            nextWave();
        }
    }

    /** Walks up to the nearest enemy without attacking. */
    static void nextToEnemy() {
        while (!approach()) {
            inBattle();
        }
    }

    /** One step toward the nearest enemy without attacking, to be hit; true once next to it. */
    static boolean approach() {
        inBattle();
        int i = nearest();
        if (i < 0) {
            frames(5);
            return false;
        }
        Object s = soldiers()[i];
        int dx = num(s, "fBaseX") - playerX();
        int dy = num(s, "posY") - num(player(), "posY");
        if (Math.abs(dy) > 8) {
            hold(dy > 0 ? DOWN : UP, Math.max(1, Math.abs(dy) / 3));
        } else if (Math.abs(dx) > 40) {
            hold(dx > 0 ? RIGHT : LEFT, 2);
        } else {
            frames(5);
            return true;
        }
        return false;
    }

    /** Fights until the wave is cleared or the battle is won. */
    static void fight() {
        long end = System.currentTimeMillis() + 240000;
        while (System.currentTimeMillis() < end) {
            inBattle();
            if (bool(screen, "victory")) {
                return;
            }
            int i = bool(screen, "loaded") && soldiers() != null ? nearest() : -1;
            if (i < 0) {
                if (bool(screen, "waveCleared")) {
                    return;
                }
                frames(5);
            } else {
                attack(i);
            }
        }
        throw new AssertionError("the wave was not cleared");
    }

    /** After a cleared wave, walks off the right edge and waits for the next wave to load. */
    static void nextWave() {
        final int wave = num(screen, "waveIndex");
        // Held into the right wall, the player is taken off the edge at the flashing arrow.
        display().keyPressed(RIGHT);
        until("the walk off the edge", 20000, new Check() {
            public boolean ok() {
                return bool(player(), "freezeRight") || num(screen, "waveIndex") > wave;
            }
        });
        display().keyReleased(RIGHT);
        until("the next wave", 20000, new Check() {
            public boolean ok() {
                return num(screen, "waveIndex") > wave && bool(screen, "loaded");
            }
        });
        endScript();
    }

    /** After a victory, keys through the result panel until the battle is left. */
    static void leave() {
        until("the battle to be left", 30000, new Check() {
            public boolean ok() {
                press(FIRE);
                return num("GameCanvas", "requestedScreen") != 27;
            }
        });
    }

    /** Clears every wave until the stage is won. */
    static void win() {
        fight();
        while (!bool(screen, "victory")) {
            nextWave();
            fight();
        }
    }
}
