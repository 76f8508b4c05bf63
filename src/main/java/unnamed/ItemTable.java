/*
 * Holds a fixed table of item rows as strings and answers lookups by numeric item ID. Each getter
 * turns the ID into its decimal text, scans rows from index 1 in order, and returns or parses one
 * column of the first matching row. ID 0 and unknown IDs give a fixed default: 0, -1, "无" or "".
 * Row length depends on the row: consumables have 8 columns, equipment rows 13 (columns 8 to 12
 * hold the stat bonuses), and skill and material rows 9.
 */
package unnamed;

//物品基本信息表
public final class ItemTable {
	
	//ItemID name 使用说明 效果
	public String itemTable[][] = {		
			{"0","-1","金钱","为了生存下去的必需品.",                             "0",   "0",     "1",  "1"},//金钱
			{"1","0","烤串","回复生命50,串上各种肉类的烤串,味道还不错.",            "50",  "0",     "50", "5"},//烤串
			{"2","2","馒头","回复生命200,馒头本名蛮头,蛮地以人头祭神,今讹而为馒头也.","200", "0",     "100","10"},//馒头
			{"3","0","烤肉","回复生命500,选料严格,肉嫩味香,自烤自食,再佐以美酒,独具风味.","500","0","200","20"},//烤肉
			{"4","2","包子","回复生命1000,包子是一种把面粉加水,糖等调匀,制作时加入肉,菜,豆蓉等馅料.","1000","0","500","50"},//包子
			{"5","0","烤鸡","回复最大生命,肉感饱满,酒香和果香在齿间,回味十足.","9999","0","1000","100"},//烤鸡

			{"100","3","玉面白龙","武力+8\n智力+6\n必杀+2%","0","0","500","50","8","6","0","2","0"},
			{"101","3","冥孔雀","武力+10\n智力+8\n体魄+3\n必杀+2%\n反应+1%","0","0","800","80","10","8","3","2","0"},
			{"102","3","离卦扇","武力+12\n智力+10\n体魄+3\n必杀+3%","0","0","1200","120","12","10","3","3","0"},
			{"103","3","冷月宝扇","武力+15\n智力+12\n体魄+2\n必杀+4%\n反应+2%","0","0","1800","180","15","12","2","4","2"},
			{"104","3","燃焰仙扇","武力+20\n智力+15\n体魄+10\n必杀+7%\n反应+5%","0","0","2500","250","20","15","10","7","5"},
			
			//衣
			{"200","4","龙羽仙衣","武力+2\n智力+1\n体魄+1","0","0","200","20","2","1","1","0","0"},
			{"201","4","天清软衣","武力+4\n智力+2\n体魄+3","0","0","500","40","4","2","3","0","0"},
			{"202","4","凌霄霓裳","武力+5\n智力+8\n体魄+4\n反应+1%","0","0","800","80","5","8","4","0","1"},
			{"203","4","灵曦圣袍","武力+8\n智力+7\n体魄+5\n必杀+2%","0","0","1200","120","8","7","5","2","0"},
			{"204","4","灭法宝衣","武力+9\n智力+12\n体魄+7\n必杀+1%\n反应+1%","0","0","2500","150","9","12","7","1","1"},
			
			//鞋
			{"300","5","龙羽仙履","武力+1\n智力+2","0","0","200","20","1","2","0","0","0"},
			{"301","5","天清软靴","武力+2\n智力+1\n体魄+2","0","0","400","40","2","1","2","0","0"},
			{"302","5","凌霄神鞋","武力+4\n智力+6\n体魄+3\n必杀+1%","0","0","800","80","4","6","3","1","0"},
			{"303","5","灵曦圣靴","武力+6\n智力+5\n体魄+4\n反应+2%","0","0","1200","120","6","5","4","0","2"},
			{"304","5","灭法战靴","武力+8\n智力+10\n体魄+6\n反应+2%","0","0","1500","150","8","10","6","0","2"},
			
			
			//技能书
			{"400","7","龙翔","宛如黄龙出山,在天空飞翔,将周围的敌人如灰尘一般击飞.","0","0","5000","50","1"},
			{"401","7","烈风","烈风席卷大地,霎时间整个战场被龙卷风覆盖.","0","0","5500","55","2"},
			{"402","7","潜龙","一道紫电飞旋在战场,横扫三军,所向披靡.","0","0","5500","55","2"},
			{"500","7","雷狱","从天而降的落雷,将整个战场变成地狱.","0","0","3000","30","1"},
			{"501","7","天怒","恢复人物生命值.","0","0","3000","30","1"},//恢复人物生命值
			{"502","7","屠戮","一定时间内无双槽不减.","0","0","5000","50","2"},
			{"503","7","龙炮","后方的几十门龙袍一齐发射,将目标变成一片焦土.","0","0","4000","40","3"},
			
			{"1000","7","消灭新野守将","","0","0","4000","40","3"},
			{"1001","7","杀死宛守将","","0","0","4000","40","3"},
			{"1002","7","击败赵子龙","","0","0","4000","40","3"},
			{"1003","7","黄巾余党","","0","0","4000","40","3"},
			{"1004","7","山贼头巾","","0","0","4000","40","3"},
			{"1005","7","绿林大盗","","0","0","4000","40","3"},
			{"1006","7","百夫长","","0","0","4000","40","3"},
			
			{"600","6","生铁","生铁坚硬,耐磨,铸造性好,但生铁脆,不能锻压.","0","0","200","20","50"},//生铁
			{"601","6","铁块","一种很重的可锻的铁，银白色,但在潮湿空气中容易生锈.","0","0","800","80","100"},//铁块
			{"602","6","天钢","当外力消除之后可恢复其原有形状,极富弹性的一种材料.","0","0","1500","150","300"},//天钢
			{"603","6","青钢","硬度大,可塑性强,色泽光亮,非常适用于铸造各种兵器.","0","0","3000","300","500"},//青钢
			{"604","6","麻钢","不可侵犯的坚硬物质.","0","0","7500","750","800"},//麻钢
			{"700","6","天晶","有提高锻造力之功效.","0","0","10000","1000","5"}//天晶
			
			};	
	
	/**
	 * Matches the type column (index 1) of the rows with IDs 600 to 700.
	 */
	public byte materialType = 6;
	/**
	 * Matches the type column of the rows with IDs 400 to 503 and 1000 to 1006.
	 */
	public byte skillType = 7;
	/**
	 * No row in the table carries type 8, 9, 10 or 11.
	 */
	public byte reservedType8 = 8;
	public byte reservedType9 = 9;
	public byte reservedType10 = 10;
	public byte reservedType11 = 11;
	
	public int defaultLevel = 8;
	
	//根据ID获取物品名字
	public final String getName(int ID) {
		// ID 0 is answered here, so row 0 (ID "0") is never reached by the scan, which starts at
		// index 1.
		if(ID==0)
			return "无";

		for(int i =1;i<itemTable.length;i++) {
			if(itemTable[i][0].equals(String.valueOf(ID)))
				return itemTable[i][2];
			// This runs after the match test, so the last row can still match. If it does not, the
			// default is returned here, which leaves the final return reachable only when the
			// table has at most one row.
			if(i==itemTable.length-1)
				return "无";
		}
		return "无";
	}
	
	// 0:ID 1:类型 2:名字 3:说明 4:增加的生命 5:增加的内力 8:武力 9:智力 10:体魄 11:必杀 12:反应
	public final int getField(int ID,int column) {
		if(ID==0)
			return 0;

		for(int i =1;i<itemTable.length;i++) {
			if(itemTable[i][0].equals(String.valueOf(ID)))
				return Integer.parseInt(itemTable[i][column]);
			if(i==itemTable.length-1)
				return 0;
		}
		return 0;
	}

	//根据ID获取增加生命值
	public final int getHp(int ID) {
		if(ID==0)
			return 0;

		for(int i =1;i<itemTable.length;i++) {
			if(itemTable[i][0].equals(String.valueOf(ID)))
				return Integer.parseInt(itemTable[i][4]);
			if(i==itemTable.length-1)
				return 0;
		}
		return 0;
	}
	
	//根据ID获取增加内力值
	public final int getExtra(int ID) {
		if(ID==0)
			return 0;

		for(int i =1;i<itemTable.length;i++) {
			if(itemTable[i][0].equals(String.valueOf(ID)))
				return Integer.parseInt(itemTable[i][5]);
			if(i==itemTable.length-1)
				return 0;
		}
		return 0;
	}
	
	//根据ID获取类型
	public final int getType(int ID) {
		// -1 means no item. Row 0 also stores -1 as its type, but the scan never reaches it.
		if(ID==0)
			return -1;

		for(int i =1;i<itemTable.length;i++) {
			if(itemTable[i][0].equals(String.valueOf(ID)))
				return Integer.parseInt(itemTable[i][1]);
			if(i==itemTable.length-1)
				return -1;
		}
		return -1;
	}
	
	//根据ID获取说明
	public final String getDescription(int ID) {
		if(ID==0)
			return "";

		for(int i =1;i<itemTable.length;i++) {
			// Equipment descriptions put \n between stat lines. Rows 1000 to 1006 have an empty
			// description, which looks the same as the not-found result.
			if(itemTable[i][0].equals(String.valueOf(ID)))
				return itemTable[i][3];
			if(i==itemTable.length-1)
				return "";
		}
		return "";
	}

}
