package unnamed;

public final class MissionData {

    public byte titleColumn = 1;
    public byte descriptionColumn = 2;
    public byte completionColumn = 3;
    public byte rewardColumn = 4;

    // Each row: id, unused slot, money reward, flag for an experience reward, experience reward
    public int[][] rewardTable = {{0, 0, 1000, 1, 1000},
            {1, 0, 1600, 1, 2000},
            {2, 0, 3000, 1, 2400},
            {3, 0, 300, 1, 200},
            {4, 0, 500},
            {5, 0, 300, 1, 500},
            {6, 0, 700, 1, 300}};

    // Items required by the stage missions, looked up by the id in column 0
    public int[][] stageItems = {{0, 1, 1000, 0},
            {1, 1, 1001, 1},
            {2, 1, 1002, 2}};

    // Items required by the other missions, indexed directly by mission number
    public int[][] bountyItems = {{3, 10, 1003, 3},
            {4, 10, 1004, 4},
            {5, 10, 1005, 5},
            {6, 15, 1006, 6}};

    // Each row: id, title, description, completion text, reward text
    public String[][] stageTexts = {{"0",
            "突袭新野",
            "        东吴大军明晨预备突袭新野,如有人能取新野守将乐进的首级,赏白银500,并升为先锋将军.",
            "        小乔与东吴大军一起来到了襄阳,为了早日为夫君雪恨,小乔决意以乐进之首级,换取先锋将军一职……\n奖励:\n金钱:1000钱\n经验值:1000",
            "\n奖励:\n金钱:1000\n经验值:1000"},
            {"1",
                    "卧龙诸葛",
                    "        当上先锋将军的小乔,听说宛的粮草大营是孔明在守,于是便请大将军许其带2000精兵突袭,谁知李典早在那里设下埋伏.",
                    "        杀死宛守将.\n奖励:\n金钱:1600钱\n经验值:2000",
                    "\n奖励:\n金钱:1600\n经验值:2000"},
            {"2",
                    "赵子龙",
                    "        在宛一战,孔明逃至洛阳,小乔一路猛追,终于在洛阳将其截获,谁知,半路杀出个赵云.",
                    "        击败赵子龙.\n奖励:\n金钱:3000钱\n经验值:2400",
                    "\n奖励:\n金钱:3000\n经验值:2400"}};
    // Each row: id, title, description, completion text, reward text and, for most rows, the target's name
    public String[][] bountyTexts = {{"0",
            "讨伐黄巾余党",
            "        搜索城外的黄巾余党,速速将其剿灭.",
            "        搜索城外的黄巾余党,杀死10个黄巾余党\n奖励:\n金钱:300钱\n经验值:200",
            "\n奖励:\n金钱:300\n经验值:200",
            "黄巾余党"},
            {"1",
                    "讨伐山贼",
                    "        附近的山贼使百姓无法安居,将山贼剿灭,记得带10个山贼头巾为证.",
                    "        附近的山贼使百姓无法安居,将山贼剿灭,获得山贼头巾10个\n奖励:\n金钱:500钱",
                    "\n奖励:\n金钱:500",
                    "山贼"},
            {"2",
                    "讨伐绿林大盗",
                    "        树林里该死的强盗非常猖獗,甚至抢夺我军的粮草,去将那帮乌合之众一网打尽.",
                    "        树林里该死的强盗非常猖獗,杀死10个绿林大盗\n奖励:\n金钱:300钱\n经验值:500",
                    "\n奖励:\n金钱:300\n经验值:500",
                    "绿林大盗"},
            {"3",
                    "突袭",
                    "        夜袭敌军边防,杀死敌军所有的百夫长,给敌军造成重创(接受后直接进入战斗).",
                    "     夜袭敌军边防,杀死敌军15名百夫长.\n奖励:\n金钱:700钱\n经验值:300",
                    "\n奖励:\n金钱:700\n经验值:300"}};


    /**
     * Type 0 reads stageTexts and every other type, including negatives, reads bountyTexts.
     */
    public final String getText(int type, int task, int column) {
        // -1 means no selection and yields an empty string.
        if (task == -1) return "";

        String text = "";
        switch (type) {
            case 0:
                // Only the upper bound is checked, so a task below -1 throws
                // ArrayIndexOutOfBoundsException.
                if (task > stageTexts.length - 1) return "";
                text = this.stageTexts[task][column];
                break;

            default:
                if (task > this.bountyTexts.length - 1) return "";
                // Column is not checked; bountyTexts row 3 has five entries, so column 5
                // throws there.
                text = this.bountyTexts[task][column];
                break;
        }

        return text;
    }

    /**
     * Returns the table's own row, not a copy, so writes by the caller change rewardTable. Row 4
     * has only three entries, so indexes 3 and 4 exist only on the other rows.
     */
    public final int[] findReward(int id) {
        int i = 0;
        for (; i < this.rewardTable.length; i++) {
            if (id == this.rewardTable[i][0]) return this.rewardTable[i];
        }

        // Null when no row has this id.
        return null;
    }

    public final int[] findTaskItem(int type, int task) {
        // -1 yields a new zeroed array of length 3, one shorter than the table rows.
        if (task == -1) return new int[3];

        int[] items = null;
        switch (type) {
            case 0:
                for (int i = 0; i < this.stageItems.length; i++) {
                    if (task == this.stageItems[i][0]) {
                        items = this.stageItems[i];
                        return items;
                    }
                }
                // No matching id leaves items null, which is returned.
                System.out.println("找不到任务所需品");
                break;

            case 1:
                // Indexed by position, not by column 0: index 0 holds id 3, so task must be 0 to
                // 3.
                return this.bountyItems[task];
            // Any other type behaves exactly like type 1.
            default:
                return this.bountyItems[task];
        }

        return items;
    }
}
