/*
 * Holds the whole player state in static fields shared by every screen: a 15-slot inventory and a
 * 10-slot storage of [item id, count] pairs in which id 0 marks an empty slot, level and
 * experience, five stats, gold, tokens, quest progress, a shop table and upgrade counters. The
 * static initializer sets starting values, and reset() prepares them for a new game. reset leaves
 * difficulty, energy, levels, counts and counters alone. The count methods treat item ids in 100
 * to 199, 600 to 699 and 700 up as separate groups. Several mutators clamp their results, such as
 * gold to 0..999999 and stacks to 99.
 */
package unnamed;

public final class GameState {

    public static int difficulty = 2;

    /**
     * Each row is [item id, count]. Rows are filled by addStorageSlot with count 0 or by
     * setStorageSlot.
     */
    public static int[][] storage = new int[10][2];
    /**
     * Fifteen [item id, count] rows. addItem caps a stack at 99, and reduceInventory empties a row
     * whose count reaches 0.
     */
    public static int[][] inventory = new int[15][2];
    public static int[] counters = new int[6];
    /**
     * Per-type upgrade level read by getUpgradeCost. counts is the per-type count read by
     * getSellValue. Only entry 0 of each starts at 1.
     */
    public static int[] levels = new int[9];
    public static int[] counts = new int[9];
    /**
     * Three base costs, so getUpgradeCost works for types 0 to 2 and -1. baseValues has four
     * entries, one for each getSellValue type 0 to 3.
     */
    private static int[] baseCosts;
    private static int[] baseValues;

    static {
        baseCosts = new int[]{30, 35, 40};
        baseValues = new int[]{35, 20, 75, 45};
    }

    /**
     * One row per QuestPanel index (0 main quest, 1 bounty). Column 0 is the stage or task index,
     * with -1 meaning no bounty chosen. Column 1 is status 0, 1 or 2, read as accept, abandon or
     * complete. Columns 2 to 5 are filled from the task record on accept, and column 5 picks the
     * reward.
     */
    public static int[][] questStates;
    public static int tokens;
    public static int health;
    public static int energy;
    public static int level;
    public static int exp;
    /**
     * Derived as (level + 1)^2 * 10 up to level 50, so level 1 needs 40.
     */
    public static int expNeeded;
    public static int[] stats;
    /**
     * Three [item id, price] rows, starting with ids 100, 200 and 300 and price 0.
     */
    public static int[][] shopItems;
    public static int[] unlocks;
    public static int turns;
    public static int rounds;
    public static int gold;
    /**
     * Only setMaxEnergy changes it. While it is 0, changeEnergy clamps energy to 0.
     */
    private static int maxEnergy;
    public static byte searchUsed;

    static {
        // Upgrade type 0 starts at level 1 and count 1. With the others at 0, getUpgradeCost(1) is
        // 35*0 - (-1)*15 = 15.
        levels[0] = 1;
        counts[0] = 1;

        // These are the same starting quest values that reset() writes again.
        questStates = new int[2][];

        questStates[0] = new int[6];
        questStates[0][2] = 1000;
        questStates[0][4] = 1;

        questStates[1] = new int[6];
        questStates[1][0] = -1;

        tokens = 0;
        level = 1;
        exp = 0;
        expNeeded = (level + 1) * (level + 1) * 10;
        // Stats start at zero here and health is not set; reset() gives both their playable
        // values.
        stats = new int[5];

        shopItems = new int[3][2];

        shopItems[0][0] = 100;
        shopItems[1][0] = 200;
        shopItems[2][0] = 300;

        unlocks = new int[4];
        unlocks[0] = 1;
        turns = 0;
        rounds = 0;
        gold = 0;
        searchUsed = 0;
    }

    /**
     * Scans slots in order and acts on whichever comes first: the first slot with the same id,
     * which it stacks onto, or the first empty slot, which it claims. Returns false when no slot
     * fits or when the stack had to be capped at 99; for example, 95 held plus 10 leaves 99 and
     * returns false. The extra units are dropped in both cases.
     */
    public static boolean addItem(int itemId, int count) {
        for (int i = 0; i < inventory.length; i++) {
            if (inventory[i][0] == itemId) {
                inventory[i][1] += count;
                if (inventory[i][1] > 99) {
                    inventory[i][1] = 99;
                    return false;
                }
                return true;
            }
            if (inventory[i][0] == 0) {
                inventory[i][0] = itemId;
                inventory[i][1] += count;
                if (inventory[i][1] > 99) {
                    inventory[i][1] = 99;
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Works in two passes. The first moves filled rows to the front in their order; the second is
     * an exchange sort ascending by id that carries each count with its id. Example: ids 0, 300,
     * 0, 100 become 300, 100, 0, 0 and then 100, 300, 0, 0.
     */
    public static void sortInventory() {
        int i, j;
        // move filled slots to the front
        for (i = 0; i < inventory.length; i++) {
            if (inventory[i][0] == 0) {
                for (j = i + 1; j < inventory.length; j++) {
                    if (inventory[j][0] != 0) {
                        inventory[i][0] = inventory[j][0];
                        inventory[i][1] = inventory[j][1];
                        inventory[j][0] = 0;
                        inventory[j][1] = 0;
                        break;
                    }
                }
            }
        }
        // order by item id, swapping with XOR
        for (i = 0; i < inventory.length; i++) {
            if (inventory[i][0] != 0) {
                for (j = i + 1; j < inventory.length; j++) {
                    if (inventory[j][0] != 0) {
                        if (inventory[i][0] > inventory[j][0]) {
                            // The XOR swap works because j is always greater than i, so the two
                            // cells are never the same one.
                            inventory[i][0] = inventory[i][0] ^ inventory[j][0];
                            inventory[j][0] = inventory[i][0] ^ inventory[j][0];
                            inventory[i][0] = inventory[i][0] ^ inventory[j][0];
                            inventory[i][1] = inventory[i][1] ^ inventory[j][1];
                            inventory[j][1] = inventory[i][1] ^ inventory[j][1];
                            inventory[i][1] = inventory[i][1] ^ inventory[j][1];
                        }
                    }
                }
            }
        }
    }

    /**
     * Same two passes as sortInventory, run over the ten storage rows.
     */
    public static void sortStorage() {
        int i, j;
        // move filled slots to the front
        for (i = 0; i < storage.length; i++) {
            if (storage[i][0] == 0) {
                for (j = i + 1; j < storage.length; j++) {
                    if (storage[j][0] != 0) {
                        storage[i][0] = storage[j][0];
                        storage[i][1] = storage[j][1];
                        storage[j][0] = 0;
                        storage[j][1] = 0;
                        break;
                    }
                }
            }
        }
        // order by item id, swapping with XOR
        for (i = 0; i < storage.length; i++) {
            if (storage[i][0] != 0) {
                for (j = i + 1; j < storage.length; j++) {
                    if (storage[j][0] != 0) {
                        if (storage[i][0] > storage[j][0]) {
                            storage[i][0] = storage[i][0] ^ storage[j][0];
                            storage[j][0] = storage[i][0] ^ storage[j][0];
                            storage[i][0] = storage[i][0] ^ storage[j][0];
                            storage[i][1] = storage[i][1] ^ storage[j][1];
                            storage[j][1] = storage[i][1] ^ storage[j][1];
                            storage[i][1] = storage[i][1] ^ storage[j][1];
                        }
                    }
                }
            }
        }
    }

    /**
     * Claims the first empty row with a count of 0 and returns false when all ten are taken. It
     * does not check for duplicate ids.
     */
    public static boolean addStorageSlot(int itemId) {
        for (int i = 0; i < storage.length; i++) {
            if (storage[i][0] == 0) {
                storage[i][0] = itemId;
                storage[i][1] = 0;
                return true;
            }
        }
        return false;
    }

    public static void reset() {
        searchUsed = 0;
        for (int i = 0; i < storage.length; i++) {
            storage[i][0] = 0;
            storage[i][1] = 0;
        }
        for (int i = 0; i < inventory.length; i++) {
            inventory[i][0] = 0;
            inventory[i][1] = 0;
        }
        gold = 0;
        tokens = 0;

        // All five stats restart at 10, so the getMaxHealth call below yields 10 * 100 = 1000.
        stats[0] = 10;
        stats[1] = 10;
        stats[2] = 10;
        stats[3] = 10;
        stats[4] = 10;

        questStates = new int[2][];
        questStates[0] = new int[6];
        questStates[0][2] = 1000;
        questStates[0][4] = 1;
        questStates[1] = new int[6];
        questStates[1][0] = -1;

        shopItems = new int[3][2];
        shopItems[0][0] = 100;
        shopItems[1][0] = 200;
        shopItems[2][0] = 300;

        // The campaign starts over at 襄阳, or the first main quest could not attack 新野 again.
        unlocks = new int[4];
        unlocks[0] = 1;
        turns = 0;
        rounds = 0;

        level = 1;
        exp = 0;
        // Level 1 needs 40, as in the static block; StatusPanel divides by it.
        expNeeded = (level + 1) * (level + 1) * 10;

        // Must run after stats[2] is set, since getMaxHealth reads it. Energy is not refilled
        // here.
        health = getMaxHealth();
    }

    public static int getHealth() {
        return health;
    }

    public static int getEnergy() {
        return energy;
    }

    public static int getGold() {
        return gold;
    }

    // Levels up repeatedly while enough experience is stored; level is capped at 100.
    private static boolean checkLevelUp() {
        // Past level 50 the multiplier grows by one per level, so level 51 needs 52*52*21 = 56784
        // instead of using the earlier factor of 10.
        if (level <= 50) {
            expNeeded = (level + 1) * (level + 1) * 10;
        } else {
            expNeeded = (level + 1) * (level + 1) * (20 + level - 50);
        }
        if (exp >= expNeeded) {
            if (level < 100) {
                exp -= expNeeded;
                level++;
            } else {
                // At level 100, surplus experience is pinned to expNeeded and true is returned
                // with no stat gain.
                exp = expNeeded;
                return true;
            }
        } else {
            return false;
        }
        // The bands use the level just reached, so the step to level 31 gets the middle band.
        if (level <= 30) {
            stats[0] += 2;
            stats[1]++;
            stats[2] += 5;
        } else if (level > 30 && level <= 60) {
            stats[0] += 4;
            stats[1]++;
            stats[2] += 10;
        } else {
            stats[0] += 6;
            stats[1] += 2;
            stats[2] += 15;
        }
        stats[3] += 5;
        stats[4]++;
        // A level-up refills health and energy to their current maximums.
        health = getMaxHealth();
        energy = getMaxEnergy();
        // The recursive call handles several level-ups from one gain; its result is ignored
        // because this call has already levelled. Example: level 1 with 100 experience pays 40 to
        // reach level 2 with 60 left, which is short of the 90 needed next.
        checkLevelUp();
        return true;
    }

    /**
     * A stats[2] of 100 or more hits the 9999 cap.
     */
    public static int getMaxHealth() {
        int maxHp = stats[2] * 100;
        if (maxHp > 9999) maxHp = 9999;
        return maxHp;
    }

    public static int getMaxEnergy() {
        return maxEnergy;
    }

    public static void setMaxEnergy(int energy) {
        maxEnergy = energy;
    }

    public static int getStrength() {
        return stats[0];
    }

    public static int[][] getShopData() {
        return shopItems;
    }

    public static int getAgility() {
        return stats[3];
    }

    public static int getLuck() {
        return stats[4];
    }

    /**
     * Clamped to 0..getMaxHealth(), so healing at full health does nothing.
     */
    public static void changeHealth(int amount) {
        health += amount;
        if (health > getMaxHealth()) health = getMaxHealth();
        if (health <= 0) health = 0;
    }

    public static void changeEnergy(int amount) {
        energy += amount;
        if (energy > getMaxEnergy()) energy = getMaxEnergy();
        if (energy < 0) energy = 0;
    }

    public static int getLevel() {
        return level;
    }

    /**
     * Clamped to 0..999999, so a loss larger than the balance leaves 0.
     */
    public static void addGold(int amount) {
        gold += amount;
        if (gold > 999999) gold = 999999;
        if (gold < 0) gold = 0;
    }

    /**
     * Returns the same live array as getShopData, so writes by the caller change the shop.
     */
    public static int[][] getShopTable() {
        return shopItems;
    }

    public static int[] getStats() {
        return stats;
    }

    public static void setStorageSlot(int slot, int itemId, int count) {
        storage[slot][0] = itemId;
        storage[slot][1] = count;
    }

    public static void setShopItem(int index, int itemId, int price) {
        shopItems[index][0] = itemId;
        shopItems[index][1] = price;
    }

    public static int getWisdom() {
        return stats[1];
    }

    /**
     * For upgrade level L the cost is base * L - (L - 1) * 15: type 0 costs 30 at level 1 and 45
     * at level 2. Type -1 costs nothing.
     */
    public static int getUpgradeCost(int type) {
        if (type == -1) return 0;
        return baseCosts[type] * levels[type] - (levels[type] - 1) * 15;
    }

    /**
     * Types 0 and 3 use the same stepping as upgrade costs. Type 1 adds 5 and type 2 adds 25 for
     * each count above 1. Type 0 with count 1 sells for 35, and any other type returns 0.
     */
    public static int getSellValue(int type) {
        if (type == -1) return 0;
        switch (type) {
            case 0:
            case 3:
                return baseValues[type] * counts[type] - (counts[type] - 1) * 15;
            case 1:
                return baseValues[type] + (counts[type] - 1) * 5;
            case 2:
                return baseValues[type] + (counts[type] - 1) * 25;
        }
        return 0;
    }

    public static int getTokens() {
        return tokens;
    }

    /**
     * Not clamped, unlike gold.
     */
    public static void addTokens(int amount) {
        tokens += amount;
    }

    public static int countStorage() {
        int count = 0;
        for (int i = 0; i < storage.length; i++) {
            if (storage[i][0] != 0) count++;
        }
        return count;
    }

    /**
     * The expression reduces to base - 15, so each upgrade step costs 15, 20 or 25 more for types
     * 0, 1 and 2, whatever the level.
     */
    public static int getUpgradeIncrease(int type) {
        return baseCosts[type] * (levels[type] + 1) - levels[type] * 15 - (baseCosts[type] * levels[type] - (levels[type] - 1) * 15);
    }

    /**
     * For types 0 and 3 the expression reduces to base - 15, which gives 20 and 30.
     */
    public static int getSellIncrease(int type) {
        switch (type) {
            case 0:
            case 3:
                return baseValues[type] * (counts[type] + 1) - counts[type] * 15 - (baseValues[type] * counts[type] - (counts[type] - 1) * 15);
            case 1:
                return 5;
            case 2:
                return 1;
        }
        return baseValues[type] * (counts[type] + 1) - counts[type] * 15 - (baseValues[type] * counts[type] - (counts[type] - 1) * 15);
    }

    /**
     * Id 0 is refused so empty rows never match. Only the first row with the id is counted.
     */
    public static int getInventoryCount(int itemId) {
        if (itemId == 0) return 0;
        for (int i = 0; i < inventory.length; i++) {
            if (inventory[i][0] == itemId) return inventory[i][1];
        }
        return 0;
    }

    /**
     * Returns true when at least one level was gained, or when the level 100 cap absorbed the
     * experience.
     */
    public static boolean addExp(int amount) {
        exp += amount;
        return checkLevelUp();
    }

    public static void clearStorageSlot(int slot) {
        storage[slot][1] = 0;
        storage[slot][0] = 0;
    }

    /**
     * Takes a row index, not an item id. A count falling to 0 or below empties the row and leaves
     * a gap that sortInventory closes.
     */
    public static void reduceInventory(int slot, int amount) {
        inventory[slot][1] -= amount;
        if (inventory[slot][1] <= 0) {
            inventory[slot][1] = 0;
            inventory[slot][0] = 0;
        }
    }

    /**
     * Counts rows whose id lies in 100..199, not quantities.
     */
    public static int countWeapons() {
        int count = 0;
        for (int i = 0; i < storage.length; i++) {
            if (storage[i][0] >= 100 && storage[i][0] < 200) count++;
        }
        return count;
    }

    /**
     * Counts inventory rows, not units. The 700-and-up range in countMaterials has no upper bound.
     */
    public static int countPills() {
        int count = 0;
        for (int i = 0; i < inventory.length; i++) {
            if (inventory[i][0] >= 600 && inventory[i][0] < 700) count++;
        }
        return count;
    }

    public static int countMaterials() {
        int count = 0;
        for (int i = 0; i < inventory.length; i++) {
            if (inventory[i][0] >= 700) count++;
        }
        return count;
    }

    public static int getExp() {
        return exp;
    }

}
