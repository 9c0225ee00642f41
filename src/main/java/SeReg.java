/*
 * Keeps one string per record store name. Save creates the store if needed and writes the string
 * as record 1; Load reads record 1 back. Load returns the given default when the store cannot be
 * read. Both methods close the store before returning, whether they succeed or hit a store error.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SeReg {
	
/**
 * Save System
 * 
 * @param recordstoreName   - ชื่อ Rms
 * @param Saving            - ค่าที่ต้องการบันทึก
 * @return                  - การประมวลผลเป็น Boolean
 **/
	public static boolean Save(String recordstoreName, String Saving) {
		RecordStore recordstore = null;
		try {
			byte SaveData[] = Saving.getBytes();
			recordstore = RecordStore.openRecordStore(
					recordstoreName, true);
			// A new or empty store gets its first record added, and later saves overwrite record
			// 1, so repeated saves never grow the store.
			if (recordstore.getNumRecords() == 0)
				recordstore.addRecord(SaveData, 0, SaveData.length);
			else
				recordstore.setRecord(1, SaveData, 0, SaveData.length);
			recordstore.closeRecordStore();
			return true;
		} catch (RecordStoreException e) {
			System.out.println(e.getMessage());
			try {
				if (recordstore != null)
					recordstore.closeRecordStore();
			} catch (RecordStoreException ex) {}
		}
		return false;
	}

/***
 * Load System 
 * 
 * @param recordstoreName - ชื่อ Rms
 * @param defaultval      - ค่าเริ่มต้น
 * @return                - ค่าที่อ่านได้ หรือค่าเริ่มต้นเมื่ออ่านไม่ได้
 ***/
	public static String Load(String recordstoreName, String defaultval) {
		RecordStore recordstore = null;
		try {
			// Opening with false throws for a name never saved, which falls through to returning
			// defaultval.
			recordstore = RecordStore.openRecordStore(
					recordstoreName, false);
			// The bytes are decoded with the platform default encoding, matching getBytes in Save.
			String loaderData = new String(recordstore.getRecord(1));
			recordstore.closeRecordStore();
			return loaderData;
		} catch (RecordStoreException e) {
			System.out.println(e.getMessage());
			try {
				if (recordstore != null)
					recordstore.closeRecordStore();
			} catch (RecordStoreException ex) {}
		}
		return defaultval;
	}
}
