/*
 * Runs as a plain program: it builds one banner display row as a string map, stores it through
 * ScheduledDisplays, then reads rows back by type, the returned id and the current time, and
 * prints one line per row with its id, name, text and start and end dates.
 */
package com.talbevex.example;

import com.talbevex.util.ScheduledDisplays;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The README's example: a caller writes a scheduled display message through the library with the
 * shipped settings, reads it back and prints it.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		ScheduledDisplays displays = new ScheduledDisplays();

		HashMap<String, String> display = new HashMap<String, String>();
		display.put("LSEActiveVersion", "4");
		display.put("displaytype", "banner");
		// The millisecond suffix gives each run its own name, and the "Maintenance " prefix is
		// what ExampleTest's cleanup deletes by.
		display.put("displayname", "Maintenance " + System.currentTimeMillis());
		display.put("displaytext", "The service stops on Sunday at 02:00.");
		display.put("width", "600");
		display.put("height", "80");
		display.put("startdate", "2020-01-01");
		display.put("enddate", "2099-12-31");
		// The returned id goes straight into the read below, together with the type set above.
		String id = displays.insertScheduledDisplay(display);

		ArrayList<HashMap<String, Object>> rows = displays.getScheduledDisplays("banner", id, new Date());
		for (HashMap<String, Object> row : rows) {
			System.out.println("scheduled display " + row.get("id") + ": " + row.get("displayname") + " | "
					+ row.get("displaytext") + " | " + row.get("startdate") + " to " + row.get("enddate"));
		}
	}
}
