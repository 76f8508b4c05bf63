/*
 * Keeps a fixed five-row city table in public string arrays and reads it by row index. setFaction
 * rewrites the faction column in place, so later getFaction and getGeneral calls see the change.
 * Every column is stored as a string, numbers included.
 */
package unnamed;

public final class CharacterTable {

    /**
     * setFaction indexes this by the same row index as records; it holds six entries, one more
     * than the five rows.
     */
    public String[] wuGenerals = {"\u7518\u5b81", "\u5468\u6cf0", "\u9ec4\u76d6", "\u51cc\u7edf", "\u592a\u53f2\u6148",
            "\u9646\u900a"};
    /**
     * Columns: [1] city name, [2] faction (set by setFaction), [3] population kept as a string,
     * [4] garrison general, [5] that general's level parsed as an int.
     */
    public String[][] records = {
            {"0", "\u8944\u9633", "\u5434", "300000", "\u7518\u5b81", "5", "", "", "", "", "", "", "",
                    "", "", "", ""},
            {"1", "\u65b0\u91ce", "\u9b4f", "100000", "\u4e50\u8fdb", "10", "", "", "", "", "", "", "",
                    "", "", ""},
            {"2", "\u5b9b", "\u9b4f", "400000", "\u674e\u5178", "15", "", "", "", "", "", "", "",
                    "", "", "", ""},
            {"3", "\u6d1b\u9633", "\u9b4f", "1000000", "\u8d75\u5b50\u9f99", "20", "", "", "", "", "", "", "",
                    "", "", "", ""},
            {"4", "\u957f\u5b89", "\u8700", "300000", "\u5173\u7fbd", "10", "", "", "", "", "", "", "",
                    "", "", "", ""},
    };

    public final String getName(int index) {
        // index must be 0 to 4, as in every getter here; any other value throws
        // ArrayIndexOutOfBoundsException.
        return records[index][1];
    }

    public final String getFaction(int index) {
        return records[index][2];
    }

    /**
     * Only faction 0 also overwrites the general, taking it from wuGenerals; other faction values
     * leave the row unchanged.
     */
    public final void setFaction(int index, int faction) {
        // Faction values other than 0, 1 and 2 match no case and change nothing.
        switch (faction) {
            case 0:
                records[index][2] = "\u5434";
                records[index][4] = wuGenerals[index];
                break;
            case 1:
                records[index][2] = "\u9b4f";
                break;
            case 2:
                records[index][2] = "\u8700";
                break;
        }
    }

    public final String getPopulation(int index) {
        return records[index][3];
    }

    public final String getGeneral(int index) {
        return records[index][4];
    }

    public final int getGeneralLevel(int index) {
        // Parsed on each call, so column 5 must hold a decimal integer or Integer.parseInt throws
        // NumberFormatException; row 3, for example, gives 20.
        return Integer.parseInt(records[index][5]);
    }
}
