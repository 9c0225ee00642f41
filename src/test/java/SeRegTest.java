/*
 * Checks the record-store helper on a running phone: a missing store gives the default, and two
 * saves to one store leave a single record holding the second value, counted by opening the store
 * through RMS.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

public class SeRegTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	/** Job 16: a missing store gives the default; saves keep one record, the last one, per store. */
	@Test
	public void savesKeepOneRecordPerStore() throws Exception {
		phone = Phone.start();
		assertEquals("none", SeReg.Load("missing.dat", "none"));
		assertTrue(SeReg.Save("x.dat", "12214813214"));
		assertTrue(SeReg.Save("x.dat", "0"));
		assertEquals("0", SeReg.Load("x.dat", "none"));
		RecordStore store = RecordStore.openRecordStore("x.dat", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
	}
}
