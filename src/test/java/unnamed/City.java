package unnamed;

import java.lang.reflect.Array;

/** Steps on the city map shared by the city tests: the command column and its entries. */
final class City {

    private City() {
    }

    /** The city map as the game holds it now. */
    static Object map() {
        return Phone.scene("cityScene");
    }

    /** OK at the cursor city, then waits for the command column to arrive. */
    static void column() {
        Phone.press(Phone.FIRE);
        Phone.until("the command column", 5000, new Phone.Check() {
            public boolean ok() {
                return Phone.bool(map(), "troopsArrived");
            }
        });
    }

    /** Moves the column cursor down to the entry with the id held in the named menu field, then OK. */
    static void pick(String menuField) {
        Object city = map();
        int id = Phone.num(city, menuField);
        for (int i = 0; i < 5 && item(city) != id; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    static int item(Object city) {
        return ((Number) Phone.at(Phone.get(city, "menuItems"), Phone.num(city, "menuCursor"))).intValue();
    }

    /** BACK until the column has left and the map takes keys again. */
    static void leaveColumn() {
        Phone.press(Phone.RSK);
        Phone.until("the map", 5000, new Phone.Check() {
            public boolean ok() {
                return !Phone.bool(map(), "deploying");
            }
        });
    }

    /** From the column at the base or the task list: 任务, the main (0) or side (1) quest, and waits for its panel. */
    static Object questPanel(int tab) {
        if (!Phone.bool(map(), "taskOpen")) {
            pick("menuTask");
        }
        if (Phone.num(map(), "taskCursor") != tab) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.until("the quest panel", 5000, new Phone.Check() {
            public boolean ok() {
                Object panel = Phone.get(map(), "questPanel");
                return panel != null && Phone.bool(panel, "open");
            }
        });
        return Phone.get(map(), "questPanel");
    }

    /** BACK on the quest panel until it has slid away, back on the task list. */
    static void closeQuestPanel() {
        Phone.press(Phone.RSK);
        Phone.until("the quest panel to close", 5000, new Phone.Check() {
            public boolean ok() {
                return !Phone.bool(map(), "taskDetailOpen");
            }
        });
    }

    static int state(String field) {
        return Phone.num("GameState", field);
    }

    static int quest(int row, int column) {
        return Phone.at(Phone.get("GameState", "questStates"), row, column);
    }

    /** Writes one GameState array entry, as a battle leaves it. */
    static void put(String field, int i, int value) {
        Array.setInt(Phone.get("GameState", field), i, value);
    }

    static void putQuest(int row, int column, int value) {
        Array.setInt(Phone.at(Phone.get("GameState", "questStates"), row), column, value);
    }
}
