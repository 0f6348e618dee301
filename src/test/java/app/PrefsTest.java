/*
 * Checks Prefs persistence against an in-memory DataStorage backed by a map, which the instance
 * initializer installs for each test. fresh() drops the Prefs singleton and initialises a new one,
 * acting as a restart that reads the stored record. The tests write through setters, restart, and
 * compare what comes back.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.alvazo.mgame.storage.DataStorage;
import com.lorvenor.spinzizzle.LcduiRunner;

@RunWith(LcduiRunner.class)
public class PrefsTest {

	private final Map<String, byte[]> records = new HashMap<>();

	{
		// No reference is kept, so construction alone must install this as the storage Prefs uses;
		// the records map lives as long as the test instance.
		new DataStorage() {
			public byte[] load(String id) {
				return records.get(id);
			}

			public boolean save(String id, byte[] data) {
				records.put(id, data);
				return true;
			}

			public boolean delete(String id) {
				return records.remove(id) != null;
			}

			public boolean dataExists(String id) {
				return records.containsKey(id);
			}
		};
	}

	@After
	public void tearDown() {
		Prefs.shutdown();
	}

	private static Prefs fresh() {
		Prefs.shutdown();
		Prefs prefs = Prefs.getInstance();
		prefs.init();
		return prefs;
	}

	@Test
	public void savedRecordComesBackOnTheNextStart() {
		Prefs prefs = fresh();
		prefs.setSoundEnabled(false);
		prefs.setTapjoyPointSpent();
		prefs.setActionBestScore(6, 700);
		prefs.setStoryBestScore(1234);
		prefs.setPassedPacks(3); // saves

		prefs = fresh();
		assertFalse(prefs.isSoundEnabled());
		assertTrue(prefs.isMusicEnabled());
		assertEquals(3, prefs.getPassedPacks());
		assertTrue(prefs.getTapjoyPointSpent());
		assertEquals(700, prefs.getActionBestScore(6));
		// Best scores are kept per layout, and a layout with no score reads 0.
		assertEquals(0, prefs.getActionBestScore(5));
		assertEquals(1234, prefs.getStoryBestScore());
	}

	@Test
	public void recordOfAnotherVersionIsDiscarded() {
		for (byte version : new byte[] {3, 5}) {
			Prefs prefs = fresh();
			prefs.setSoundEnabled(false);
			prefs.setTapjoyPointSpent();
			prefs.setPassedPacks(2);
			// Overwrites the first byte of the stored record, which this test treats as its
			// version. Both a lower and a higher value make init delete the record and fall back
			// to the defaults.
			records.get("spinit_store")[0] = version;

			prefs = fresh();
			assertNull(records.get("spinit_store"));
			assertTrue(prefs.isSoundEnabled());
			assertEquals(0, prefs.getPassedPacks());
			assertFalse(prefs.getTapjoyPointSpent());
		}
	}
}
