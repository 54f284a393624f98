/*
 * Exercises the scheduled display store end to end: inserting displays, checking for name clashes,
 * updating them and reading them back filtered by type, id and date. Each test builds its displays
 * through one helper with type smallacc and a creator user seeded beforehand, and cleanup deletes
 * by the smallacc name prefix. The tests also pin down how the LSEActiveVersion key affects width
 * and how the read joins in the names of the creator and the editor.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ScheduledDisplaysTest {
	ScheduledDisplays displays;

	@BeforeEach
	void setUp() throws Exception {
		displays = new ScheduledDisplays();
		// Users 74100 and 74101 supply the creator and editor names that reads are expected to
		// join in.
		TestRows.insert("insert into accountuser (id, username) values (74100, 'smallacc creator'), (74101, 'smallacc editor')");
	}

	@AfterEach
	void cleanup() throws Exception {
		TestRows.update("delete from scheduleddisplay where displayname like 'smallacc%'");
		TestRows.update("delete from accountuser where id in (74100, 74101)");
	}

	/**
	 * Builds an insert or update map; a null version leaves LSEActiveVersion out entirely, which
	 * the second test uses to show that width is then neither stored nor changed.
	 */
	private HashMap<String, String> display(String version, String name, String startDate, String endDate) {
		HashMap<String, String> display = new HashMap<String, String>();
		if (version != null) display.put("LSEActiveVersion", version);
		display.put("displaytype", "smallacc");
		display.put("displayname", name);
		display.put("displaytext", "Text of " + name);
		display.put("width", "600");
		display.put("height", "80");
		display.put("startdate", startDate);
		display.put("enddate", endDate);
		display.put("createdby", "74100");
		return display;
	}

	// SD1
	@Test
	void sd1InsertCheckUpdateAndRead() throws Exception {
		// Insert returns the new id as a string, which later calls pass back as the id filter.
		String id = displays.insertScheduledDisplay(display("4", "smallacc notice", "2020-01-01", "2099-12-31"));
		assertTrue(displays.checkScheduledDisplayNameExist(null, "smallacc notice"));
		// Passing the display's own id excludes it from the clash check, as when saving a display
		// without renaming it.
		assertFalse(displays.checkScheduledDisplayNameExist(id, "smallacc notice"));
		assertFalse(displays.checkScheduledDisplayNameExist(null, "smallacc other"));

		HashMap<String, String> edit = display("4", "smallacc notice", "2021-02-03", "2098-01-01");
		edit.put("id", id);
		edit.put("displaytext", "Changed");
		edit.put("width", "700");
		edit.put("updatedby", "74101");
		displays.updateScheduledDisplay(edit);

		// Reading with today's date still finds the row, because the updated period from
		// 2021-02-03 to 2098-01-01 covers it.
		ArrayList<HashMap<String, Object>> rows = displays.getScheduledDisplays("smallacc", id, new Date());
		assertEquals(1, rows.size());
		HashMap<String, Object> row = rows.get(0);
		assertEquals("Changed", row.get("displaytext"));
		// Width comes back as an Integer, though it was written as the string 700.
		assertEquals(700, row.get("width"));
		assertEquals("2021-02-03", row.get("startdate").toString());
		assertEquals("smallacc creator", row.get("usercreate"));
		assertEquals("smallacc editor", row.get("userupdate"));
	}

	@Test
	void sd1DateFilterAndVersionWithoutSize() throws Exception {
		// current has no version and no end date, ended closed in 2020, and future starts in 2099.
		String current = displays.insertScheduledDisplay(display(null, "smallacc current", "2020-01-01", null));
		String ended = displays.insertScheduledDisplay(display("4", "smallacc ended", "2020-01-01", "2020-06-30"));
		String future = displays.insertScheduledDisplay(display("4", "smallacc future", "2099-01-01", "2099-12-31"));

		// On today's date only current qualifies: an open end date counts as still running.
		ArrayList<HashMap<String, Object>> now = displays.getScheduledDisplays("smallacc", null, new Date());
		assertEquals(1, now.size());
		assertEquals(current, now.get(0).get("id").toString());
		assertNull(now.get(0).get("width"));
		// On 2099-06-01 both current and future qualify, while ended still does not.
		Date later = new SimpleDateFormat("yyyy-MM-dd").parse("2099-06-01");
		assertEquals(2, displays.getScheduledDisplays("smallacc", null, later).size(), "the displays of a later day");

		// A null date drops the date filter and an empty id drops the id filter, so all three come
		// back, with future first.
		ArrayList<HashMap<String, Object>> all = displays.getScheduledDisplays("smallacc", "", null);
		assertEquals(3, all.size());
		assertEquals(future, all.get(0).get("id").toString());
		// With an id and no date, a display whose period has ended is still returned.
		assertEquals(1, displays.getScheduledDisplays("smallacc", ended, null).size());

		// An update without a version moves the end date to 2099 so today's read finds the row,
		// yet the width of 1 is ignored and the stored 600 remains; with no updatedby key,
		// userupdate stays null.
		HashMap<String, String> edit = display(null, "smallacc ended", "2020-01-01", "2099-12-31");
		edit.put("id", ended);
		edit.put("width", "1");
		displays.updateScheduledDisplay(edit);
		HashMap<String, Object> row = displays.getScheduledDisplays("smallacc", ended, new Date()).get(0);
		assertEquals(600, row.get("width"));
		assertNull(row.get("userupdate"));
	}
}
