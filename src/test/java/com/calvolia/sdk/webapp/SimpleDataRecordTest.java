/*
 * Walks one record store through its whole life using SimpleDataRecord's static calls. The test
 * opens the database, creates the store notes, adds two records, changes both, deletes one and
 * then drops the store. Each assertion checks the numbering that the step before it left.
 */
package com.calvolia.sdk.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.dcloud.adapter.io.SimpleDataRecord;

/** The web-app runtime's record store (pdr.db): a store is made on open, then written, read, changed and dropped. */
@RunWith(RobolectricTestRunner.class)
public class SimpleDataRecordTest {

	@Test
	public void storeKeepsRecordsUntilDropped() {
		SimpleDataRecord.initDataBase(RuntimeEnvironment.getApplication());
		assertTrue(SimpleDataRecord.isOpened());
		Object store = SimpleDataRecord.openSimpleDataRecord("notes", true);
		assertTrue(SimpleDataRecord.recordExist("notes"));

		// The first record gets 1. After the second record, the count is 2 and the next id is 3.
		assertEquals(1, SimpleDataRecord.addSimpleRecord(store, "first"));
		SimpleDataRecord.addSimpleRecord(store, "second".getBytes(), 0, 6);
		assertEquals(2, SimpleDataRecord.getNumSimpleRecords(store));
		assertEquals("second", SimpleDataRecord.getSimpleRecordAsString(store, 2));
		assertEquals(3, SimpleDataRecord.getNextSimpleRecordID(store));

		SimpleDataRecord.setSimpleRecord(store, 1, "changed");
		assertEquals("changed", SimpleDataRecord.getSimpleRecordAsString(store, 1));
		// Offset 1 with length 6 takes only the bytes between the brackets, so record 2 still
		// reads second.
		SimpleDataRecord.setSimpleRecord(store, 2, "[second]".getBytes(), 1, 6);
		assertEquals("second", SimpleDataRecord.getSimpleRecordAsString(store, 2));
		SimpleDataRecord.deleteSimpleRecord(store, 1);
		assertEquals(1, SimpleDataRecord.getNumSimpleRecords(store));
		// After record 1 is deleted, index 1 reads second, which was record 2.
		assertEquals("second", SimpleDataRecord.getSimpleRecordAsString(store, 1));

		SimpleDataRecord.deleteSimpleDataRecord("notes");
		assertFalse(SimpleDataRecord.recordExist("notes"));
	}
}
