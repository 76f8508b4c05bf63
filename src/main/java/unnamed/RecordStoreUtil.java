/*
 * Persists bytes, ints and int arrays into MIDP RecordStore records addressed by record ID, and
 * reads them back with a default supplied by the caller. Each method opens the named store, does
 * its work and closes the store in finally. Exceptions are caught and become false or the default
 * on reads, and are ignored on writes. Single values are stored as decimal text and arrays as 4
 * bytes per int, high byte first, so each reader must match the writer used for that record ID.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {
	
	//判断记住一个record中是否存有数据
    public static boolean hasRecords(String recordName) {
		RecordStore record = null;
        try {
			// The store is opened without create, so a missing store throws and yields false
			// rather than leaving an empty store behind.
			record = RecordStore.openRecordStore(recordName, false);
			if(record.getNumRecords()>0) {
				return true;
			}else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}finally {
			// This runs after the return value is chosen, so the store is closed on every path.
			// record stays null if opening failed, and closeStore skips null.
			closeStore(record);
		}
    }
    
	//关闭RecorsStore
    private static void closeStore(RecordStore record) {
		try {
			if(record!=null) {
				record.closeRecordStore();
			}
		} catch (Exception e) {}
    }
    
	//写入一个byte
    public static void writeByte(String recordName,byte value,int recordID) {
    	RecordStore record = null;
		try {
			 record = RecordStore.openRecordStore(recordName, true);
			 // Record IDs start at 1 and are handed out in sequence. When the store holds fewer
			 // records than recordID, empty records pad it to recordID-1 so the next addRecord
			 // gets exactly recordID. For example, with 2 records and recordID 5, two padding
			 // records make 4 and the value lands at 5. This relies on no records ever having been
			 // deleted from the store.
			 if(record.getNumRecords()<recordID){
				 int i = record.getNumRecords();
					while(i<recordID-1) {
						record.addRecord(null, 0, 0);
						i++;
					}
					// The byte is stored as its decimal text, so -3 becomes the two characters
					// "-3", which readByte parses back.
					record.addRecord((value+"").getBytes(), 0, (value+"").getBytes().length);
			 }else{
				 record.setRecord(recordID, (value+"").getBytes(), 0, (value+"").getBytes().length);
			 }
		} catch (Exception e) {
		}finally {
			closeStore(record);
		}
    }
    
	//写入一个int
    public static void writeInt(String recordName,int value,int recordID) {
    	RecordStore record = null;
		try {
			 record = RecordStore.openRecordStore(recordName, true);
			 // Same padding scheme as writeByte; the int is written as decimal text for readInt.
			 if(record.getNumRecords()<recordID){
				 int i = record.getNumRecords();
					while(i<recordID-1) {
						record.addRecord(null, 0, 0);
						i++;
					}
					record.addRecord((value+"").getBytes(), 0, (value+"").getBytes().length);
			 }else{
				 record.setRecord(recordID, (value+"").getBytes(), 0, (value+"").getBytes().length);
			 }
		} catch (Exception e) {
		}finally {
			closeStore(record);
		}
    }
    
	//写入一个intArray [1,2,3,4,5,6]
    public static void writeIntArray(String recordName,int[] value,int recordID) {
    	RecordStore record = null;
    	byte[] byteArray = new byte[value.length*4];
		for(int i =0;i<value.length;i++) {
			for(int j=0;j<4;j++) {
				//高位字节在前
				byteArray[i*4+j] = (byte)(value[i]<<j*8>>>24);
			}
		}
		try {
			 record = RecordStore.openRecordStore(recordName, true);
			 if(record.getNumRecords()<recordID){
				 int i = record.getNumRecords();
					while(i<recordID-1) {
						record.addRecord(null, 0, 0);
						i++;
					}
					record.addRecord(byteArray, 0, byteArray.length);
			 }else{
				 record.setRecord(recordID, byteArray, 0, byteArray.length);
			 }
		} catch (Exception e) {
		}finally {
			closeStore(record);
		}
    }
    
	//连续写入int[][] [[1,2],[3,4],[5,6]]
	public static void writeIntArrays(String recordName,int[][] value,int recordID) {
		RecordStore record = null;
		try {
			record = RecordStore.openRecordStore(recordName, true);
			// Row j goes to record recordID+j, one record per row, so rows may differ in length. A
			// failure partway leaves the earlier rows already written.
			for (int j = 0; j < value.length; j++) {
				byte[] byteArray = new byte[value[j].length*4];
				for(int i =0;i<value[j].length;i++) {
					for(int n=0;n<4;n++) {
						byteArray[i*4+n] = (byte)(value[j][i]<<n*8>>>24);
					}
				}
				if(record.getNumRecords()<recordID+j) {
					 int i = record.getNumRecords();
						while(i<recordID+j-1) {
							record.addRecord(null, 0, 0);
							i++;
						}
						record.addRecord(byteArray, 0, byteArray.length);
				}else {
					record.setRecord(recordID+j, byteArray, 0, byteArray.length);
				}
			}
		} catch (Exception e) {
		}finally {
			closeStore(record);
		}
	}
    
	//读取一个byte,如果不成功,返回默认值
    public static byte readByte(String recordName,byte defValue,int recordID) {
		RecordStore record = null;
		try {
			record = RecordStore.openRecordStore(recordName, false);
			// The store is opened without create. A missing store, a padding record with no data,
			// or non-numeric text all end in the catch and return defValue.
			byte value = Byte.parseByte(new String(record.getRecord(recordID)));
			return value;
		} catch (Exception e) {
			return defValue;
		}finally {
			closeStore(record);
		}
    }
    
	//读取一个int，如果不成功，返回默认值
    public static int readInt(String recordName,int defValue,int recordID) {
		RecordStore record = null;
		try {
			record = RecordStore.openRecordStore(recordName, false);
			int value = Integer.parseInt(new String(record.getRecord(recordID)));
			return value;
		} catch (Exception e) {
			return defValue;
		}finally {
			closeStore(record);
		}
    }

	//读取一个int[],如果不成功,返回默认值
    public static int[] readIntArray(String recordName,int[] defValue,int recordID) {
		RecordStore record = null;
		try {
			record = RecordStore.openRecordStore(recordName, false);
			byte[] byteArray = record.getRecord(recordID);
			// The result is sized from the record but filled for defValue.length ints. A record
			// shorter than defValue throws and returns defValue, while a longer one leaves its
			// extra ints at 0.
			int value[] = new int[byteArray.length/4];
			for(int i =0;i<defValue.length;i++) {
				for(int n=0;n<4;n++) {
					// Masking with 0xff stops sign extension, then byte n is shifted to position
					// 3-n. Bytes 01 02 03 04 rebuild 0x01020304, and FF FF FF FF rebuild -1.
					value[i] |= (0x000000ff&byteArray[i*4+n])<<(4-n-1)*8;
				}
			}
			return value;
		} catch (Exception e) {
			return defValue;
		}finally {
			closeStore(record);
		}
    }
    
	//读取一个int[][],如果不成功，返回默认值
    public static int[][] readIntArrays(String recordName,int[][] defValue,int recordID) {
		RecordStore record = null;
		int value[][] = new int[defValue.length][];
		try {
			record = RecordStore.openRecordStore(recordName, false);
			// Reads defValue.length consecutive records starting at recordID, decoding each as
			// readIntArray does. If any row fails, the rows already read are dropped and defValue
			// is returned whole.
			for(int k = 0;k<value.length;k++) {
				byte[] byteArray = record.getRecord(recordID+k);
				int row[] = new int[byteArray.length/4];
				for(int i =0;i<defValue[k].length;i++) {
					for(int n=0;n<4;n++) {
						row[i] |= (0x000000ff&byteArray[i*4+n])<<(4-n-1)*8;
					}
				}
				value[k] = row;
			}
			return value;
		} catch (Exception e) {
			return defValue;
		}finally {
			closeStore(record);
		}
    }
}
