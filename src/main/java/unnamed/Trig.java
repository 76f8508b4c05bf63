/*
 * Integer trigonometry in degrees with 1.0 scaled to 1024. sin folds any angle into the 0–90 table
 * using quadrant symmetry, cos reuses sin shifted by 90, and callers shift products right by 10 to
 * get pixels. It also supplies a bounded random helper and multiply-then-divide scaling.
 */
package unnamed;

import java.util.Random;

// 整数三角函数查表工具类
public final class Trig {

	// 随机数对象
	private static Random rng = new Random();
	
	// 正弦表，角度 0-90°，缩放 1024 倍
	public static final int[] sineTable = {
	        /* 0 */		0,    18,   36,   54,   71,   89,  107,  125,  143,  160,
	        /* 10 */	178,  195,  213,  230,  248,  265,  282,  299,  316,  333,
	        /* 20 */	350,  367,  384,  400,  417,  433,  449,  465,  481,  496,
	        /* 30 */	512,  527,  543,  558,  573,  587,  602,  616,  630,  644,
	        /* 40 */	658,  672,  685,  698,  711,  724,  737,  749,  761,  773,
	        /* 50 */	784,  796,  807,  818,  828,  839,  849,  859,  868,  878,
	        /* 60 */	887,  896,  904,  912,  920,  928,  936,  943,  949,  956,
	        /* 70 */	962,  968,  974,  979,  984,  989,  994,  998, 1002, 1005,
	        /* 80 */	1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024,
	        /* 90 */	1024
	};
	
	static {
		// 正切表（1°-45°，缩放 1024 倍），未被使用
		short[] tanTable = {
		        /* 1   */    17,   35,   53,   71,   89,  107,  125,  143, 162,
		        /* 10  */   180,  199,  217,  236,  255,  274,  293,  313,  332, 352,
		        /* 20  */   372,  393,  413,  434,  455,  477,  499,  521,  544, 567,
		        /* 30  */   591,  615,  639,  664,  690,  717,  743,  771,  800, 829,
		        /* 40  */   859,  890,  922,  954,  988, 1024
		};
	}
	
     // 正弦函数，输入角度，返回角度正弦值乘以 1024
	public static final int sin(final int angle) {
		int ang;
		
		 // 归一化到 [0,360)
		if (0 > (ang = angle % 360)) {
			ang += 360;
		}
		
		 // 1st quadrant
		if (ang <= 90) {
			return sineTable[ang];
		}
		
		// 2nd quadrant
		if (ang <= 180) {
			return sineTable[180 - ang];
		}
		
		 // 3rd quadrant
		if (ang <= 270) {
			// For example, 210 reads sineTable[30] = 512 and returns -512.
			return -sineTable[ang - 180];
		}
		
		 // 4th quadrant
		return -sineTable[360 - ang];
	}
	
    // 余弦函数，实现方式为 sin(angle+90)
	public static final int cos(final int angle) {
		// For example, cos(0) = sin(90) = 1024.
		return sin(angle + 90);
	}
	
	// 产生范围随机数，返回 [min, min+range]
	public static final int randomInRange(final int min, final int range) {
		// nextInt() % (range+1) lies between -range and range, so abs yields 0 to range inclusive;
		// range 3 gives min to min+3, and a range of 0 or below returns min.
		return min + (range > 0 ? Math.abs(rng.nextInt() % (range + 1)) : 0);
	}
	
    // 比例缩放计算：(value * factor / divisor)
	public static final int scaleProportion(final int value, final int divisor, final int factor) {
		// Multiplies before dividing to keep precision; a divisor of 0 throws ArithmeticException.
		return value * factor / divisor;
	}
}
