/*
 * Exercises EventMonitor against a live database. Before each test it seeds an account, a user
 * with a REST key, a process script, two event types and a project. Type 81001 is tied to the
 * script and capped at two running; type 81002 has neither a script nor a cap. Events are queued
 * through insertEventMonitor, then read back through the ordering, claiming, rescheduling and
 * search methods. Each test cleans up by code range and by the "queue-" name prefix. The database
 * is shared, so list assertions go through ids(), which keeps only this test's event types and
 * keeps their order.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rows are marked "queue-" and use codes 81000-81099 (event types 81001 and 81002, archived events 81001-81099). */
class EventMonitorTest {
	/**
	 * Generated keys from rows(), so their values change from run to run; event() and the
	 * assertions read them, and the assertions cast acc and user to int because the columns come
	 * back as Integer.
	 */
	long acc, user, script;

	@BeforeEach
	void rows() throws Exception {
		// The account goes in first because the user row on the next line references its generated
		// number.
		acc = TestRows.insert("insert into account (shortname) values ('queue-em acc')");
		user = TestRows.insert("insert into accountuser (username, accountno, restapikey) values ('queue-em alice',?,'queue-key')", acc);
		script = TestRows.insert("insert into processscript (scriptname, activeversionno) values ('queue-em script',3)");
		// The cap of 2 on 81001 and the null script on 81002 drive the expectations in em2 and
		// em5.
		TestRows.insert("insert into eventtype (eventtypecode, eventtypename, eventdisplayname, eventnamealias, processscriptid, maxrunningprocess) values (81001,'queue-A','queue A','a',?,2),(81002,'queue-B','queue B','b',null,null)", script);
		TestRows.insert("insert into project (projectno, accountno, foldername) values (81001,?,'queue-em folder')", acc);
	}

	@AfterEach
	void cleanup() throws Exception {
		// eventactive rows are found through their event rows, so they must be deleted while those
		// event rows still exist.
		TestRows.update("delete from eventactive where id in (select id from event where eventtypecode between 81000 and 81099)");
		TestRows.update("delete from event where eventtypecode between 81000 and 81099");
		TestRows.update("delete from eventarchive where eventtypecode between 81000 and 81099");
		TestRows.update("delete from eventtype where eventtypecode between 81000 and 81099");
		TestRows.update("delete from project where projectno between 81000 and 81099");
		TestRows.update("delete from processscript where scriptname like 'queue-%'");
		TestRows.update("delete from accountuser where username like 'queue-%'");
		TestRows.update("delete from account where shortname like 'queue-%'");
	}

	private String event(int type, int priority, String args) throws Exception {
		// The positional arguments are type, status "0", priority, args, account, project 81001, a
		// blank data id and the user name; the new id comes back as text so tests can compare it
		// with the ids() output.
		return String.valueOf(new EventMonitor().insertEventMonitor(String.valueOf(type), "0", String.valueOf(priority), args, String.valueOf(acc), "81001", "", "queue-em alice"));
	}

	/** Ids of my events in the order returned. */
	private List<String> ids(ArrayList<HashMap<String, Object>> rows) {
		// Keeps the rows in the order the monitor returned them, so List.of comparisons check
		// ordering as well as membership.
		List<String> ids = new ArrayList<String>();
		for (HashMap<String, Object> row : rows) {
			int type = ((Number) row.get("eventtypecode")).intValue();
			if (type >= 81000 && type < 81100) ids.add(String.valueOf(row.get("id")));
		}
		return ids;
	}

	@Test
	void em1_insertEventMonitorQueuesAnUnclaimedEvent() throws Exception {
		EventMonitor monitor = new EventMonitor();
		String id = event(81001, 4, "&in=queue.txt");
		HashMap<String, Object> row = monitor.getEventInfo(id).get(0);
		assertEquals(81001, row.get("eventtypecode"));
		assertEquals(0, row.get("statuscode"));
		assertEquals(4, row.get("priority"));
		assertEquals("&in=queue.txt", row.get("eventargs"));
		// The assertion pins the stored account to acc, compared as an Integer.
		assertEquals((int) acc, row.get("accountno"));
		assertEquals(81001, row.get("projectno"));
		assertEquals((int) user, row.get("createdby"), "user name looked up in accountuser");
		assertEquals("queue-key", row.get("restapikey"));
		assertNull(row.get("assigneddate"));
		assertEquals(0, row.get("retrycount"));

		// The nine-argument overload puts an engine assembly id before the data id: 81077 and
		// 81078 land in those two columns, and the blank project becomes NULL.
		int other = monitor.insertEventMonitor("81002", "0", "1", "x", String.valueOf(acc), "", "81077", "81078", String.valueOf(user));
		HashMap<String, Object> second = monitor.getEventInfo(String.valueOf(other)).get(0);
		assertEquals(81077, second.get("engineassemblyid"));
		assertEquals(81078, second.get("dataid"));
		assertEquals((int) user, second.get("createdby"), "a numeric user name is the id itself");
		assertNull(second.get("projectno"), "blank values are stored as NULL");
		// With a blank account and an unknown user name, createdby ends up NULL instead of
		// failing.
		assertNull(monitor.getEventInfo(String.valueOf(monitor.insertEventMonitor("81002", "0", "1", "x", "", "", "", "queue-nobody"))).get(0).get("createdby"));
	}

	@Test
	void em2_nextEventsComeByPriorityWithAPerTypeCap() throws Exception {
		EventMonitor monitor = new EventMonitor();
		String a3 = event(81001, 3, "a3"), a1 = event(81001, 1, "a1"), a2 = event(81001, 2, "a2"), b5 = event(81002, 5, "b5");
		// There are three 81001 events with priorities 3, 1 and 2, and one 81002 event with
		// priority 5. Lower numbers come first, so a1 and a2 lead, a3 is held back by the cap, and
		// b5 follows. The arguments are the excluded types, the limit and the retry limit.
		assertEquals(List.of(a1, a2, b5), ids(monitor.getNextEvent("", "5", "3")), "type 81001 is held to its maxrunningprocess 2");
		assertEquals(List.of(a1, a2), ids(monitor.getNextEvent("81002", "5", "3")), "excluded type");
		assertEquals(List.of(a1, a2, b5), ids(monitor.getNextEvent("", "", "3")), "without a limit a type without its own cap is not held back");
		// Picks a1 out of the result to check the joined columns: scriptversion comes from the
		// script's activeversionno 3, and username comes from accountuser.
		HashMap<String, Object> first = monitor.getNextEvent("81002", "5", "3").stream().filter(r -> String.valueOf(r.get("id")).equals(a1)).findFirst().get();
		assertEquals(3, first.get("scriptversion"));
		assertEquals("queue-em alice", first.get("username"));

		// The per-type listing applies no running cap, so a third 81001 event shows up once the
		// limit is blank, and a blank type lists all four in priority order.
		assertEquals(List.of(a1, a2), ids(monitor.getNextEventItemByEventType("81001", "2")), "limit bound as a number");
		assertEquals(List.of(a1, a2, a3), ids(monitor.getNextEventItemByEventType("81001", "")));
		assertEquals(List.of(a1, a2, a3, b5), ids(monitor.getNextEventItemByEventType("", "")));
	}

	@Test
	void em2_retriesAreTakenAgainOnceDueAndUnderTheRetryLimit() throws Exception {
		EventMonitor monitor = new EventMonitor();
		String id = event(81002, 1, "r");
		// A negative delay of -60000 ms puts the due time a minute in the past and, as em3 shows,
		// counts one retry while leaving status 0.
		monitor.updateEventAssignedNext(id, "-60000");
		assertEquals(List.of(id), ids(monitor.getNextEvent("", "5", "3")), "retry 1 of 3, due a minute ago");
		assertEquals(List.of(), ids(monitor.getNextEvent("", "5", "0")), "retry limit 0");
		assertEquals(List.of(), ids(monitor.getNextEventItemByEventType("81002", "5")), "claimed events are not unclaimed ones");
	}

	@Test
	void em3_claimRescheduleAndEditAnEvent() throws Exception {
		EventMonitor monitor = new EventMonitor();
		String id = event(81001, 2, "e");
		// Claiming sets status 1, records the step text and stamps assigneddate, so getNextEvent
		// no longer returns the event.
		monitor.updateEventAssigned(id, "1", "queue step");
		HashMap<String, Object> row = monitor.getEventInfo(id).get(0);
		assertEquals(1, row.get("statuscode"));
		assertEquals("queue step", row.get("lastaction"));
		assertNotNull(row.get("assigneddate"));
		assertEquals(List.of(), ids(monitor.getNextEvent("", "5", "3")));

		// A delay of 30000 ms reschedules the event 30 s ahead; the check accepts 20 to 40 s
		// around the database clock.
		monitor.updateEventAssignedNext(id, "30000");
		row = monitor.getEventInfo(id).get(0);
		assertEquals(0, row.get("statuscode"));
		assertEquals(1, row.get("retrycount"));
		// The MySQL comparison yields 1 for true, read as a Number to compare the long value.
		assertEquals(1L, ((Number) TestRows.value("select assigneddate between now() + interval 20 second and now() + interval 40 second from event where id=?", id)).longValue());
		assertEquals(List.of(), ids(monitor.getNextEvent("", "5", "3")), "not due yet");
		monitor.updateEventAssignedNext(id, "");
		assertEquals(1L, ((Number) TestRows.value("select assigneddate > now() + interval 14 minute from event where id=?", id)).longValue(), "15 minutes by default");

		// Only the non-null arguments (type, priority, args and the last argument, the updating
		// user id) change columns.
		monitor.updateEventMonitor(id, "81002", null, "7", "changed", null, null, null, null, String.valueOf(user));
		row = monitor.getEventInfo(id).get(0);
		assertEquals(81002, row.get("eventtypecode"));
		assertEquals(7, row.get("priority"));
		assertEquals("changed", row.get("eventargs"));
		assertEquals(0, row.get("statuscode"), "null leaves a column alone");
		assertEquals((int) acc, row.get("accountno"));
		assertEquals((int) user, row.get("updatedby"));
	}

	@Test
	void em4_searchAndInspectLiveAndArchivedEvents() throws Exception {
		EventMonitor monitor = new EventMonitor();
		String live = event(81001, 2, "&in=queue-live.txt"), other = event(81002, 1, "&in=queue-other.txt");
		// The eventactive row supplies the live startdate that getEventInfo returns below.
		TestRows.insert("insert into eventactive (id, statuscode, startdate) values (?,1,'2026-01-02 10:00:00')", live);
		// The archived event uses id 81001, the same number as the type code, so the cleanup of
		// eventarchive by type code removes it. Its start and end are 45 minutes apart.
		TestRows.insert("insert into eventarchive (id, eventtypecode, statuscode, priority, eventargs, accountno, projectno, dataid, startdate, enddate, createddate, createdby) values (81001,81001,2,1,'&in=queue-old.txt',?,81001,81055,'2026-01-01 10:00:00','2026-01-01 10:45:00','2026-01-01 09:00:00',?)", acc, user);

		// A leading comma in the id list is tolerated and both live events are returned.
		assertEquals(2, monitor.getEventInfo("," + live + "," + other).size());
		// Both events still have status 0, so the status filter "1" matches neither.
		assertEquals(0, monitor.getEventInfo(live + "," + other, "1").size(), "status filter");
		assertEquals(java.sql.Timestamp.valueOf("2026-01-02 10:00:00"), monitor.getEventInfo(live).get(0).get("startdate"));

		// Reaches across the live and archive tables: one live id and one archived id give two
		// rows.
		ArrayList<HashMap<String, Object>> all = monitor.getEventInfoAll(live + ",81001");
		assertEquals(2, all.size());
		HashMap<String, Object> archived = all.stream().filter(r -> r.get("id").equals(81001)).findFirst().get();
		assertEquals("&in=queue-old.txt", archived.get("eventargs"));
		assertNotNull(archived.get("enddate"));

		String accNo = String.valueOf(acc);
		// The filters combine account, project, user name, type, an args fragment and the caller's
		// user id, and the joins add the status, account, project and type display names.
		ArrayList<HashMap<String, Object>> found = monitor.getEventDetail(accNo, "81001", "", "queue-em alice", "", "", "", "81001", "queue-live", "", String.valueOf(user));
		assertEquals(1, found.size());
		assertEquals(Integer.valueOf(live), found.get(0).get("id"));
		assertEquals("Queued", found.get(0).get("statusname"));
		assertEquals("queue-em acc", found.get(0).get("accountname"));
		assertEquals("queue-em folder", found.get(0).get("projectname"));
		assertEquals("queue A", found.get(0).get("eventdisplayname"));
		// Status "2" and the "queue-old" fragment match no live event, so the result comes from
		// eventarchive, with duration 45 for the 10:00 to 10:45 dates.
		found = monitor.getEventDetail(accNo, "", "81001", "", "", "", "2", "", "queue-old", "", "");
		assertEquals(1, found.size(), "nothing live matches: the archive answers");
		assertEquals("Completed", found.get(0).get("statusname"));
		assertEquals(45, ((Number) found.get(0).get("duration")).intValue(), "the archived start and end dates");
		// A start date filter after every seeded date leaves nothing.
		assertEquals(0, monitor.getEventDetail(accNo, "", "", "", "2030-01-01", "", "", "", "", "", "").size());

		HashMap<String, Object> one = monitor.getEvent(live, "0").get(0);
		assertEquals("queue-A", one.get("eventtypename"));
		assertEquals("Queued", one.get("statusname"));
		assertEquals(0, monitor.getEvent(live, "2").size());
		assertEquals("Completed", monitor.getEventArchive("81001").get(0).get("statusname"));
		assertEquals("&in=queue-old.txt", monitor.getEventFiles("81001").get(0).get("eventargs"));
		assertEquals(0, monitor.getEventFiles(live).size(), "files are read from the archive only");
		// Through the eight-argument form the seventh value, 81066, is stored as the data id that
		// getEventByDataId looks up.
		String byData = String.valueOf(monitor.insertEventMonitor("81002", "0", "1", "d", accNo, "", "81066", "queue-em alice"));
		assertEquals(Integer.valueOf(byData), monitor.getEventByDataId("81066").get(0).get("id"));
		assertEquals(0, monitor.getEventByDataId("").size());
	}

	@Test
	void em5_eventTypesByCodeAndByScript() throws Exception {
		EventMonitor monitor = new EventMonitor();
		// With a blank script id the type is found by code alone. Giving the script id keeps
		// 81001, which is linked to it, and drops 81002, which has no script.
		assertEquals("queue-A", monitor.getEventType("81001", "").get(0).get("eventtypename"));
		assertEquals(1, monitor.getEventType("81001", String.valueOf(script)).size());
		assertEquals(0, monitor.getEventType("81002", String.valueOf(script)).size());
		ArrayList<HashMap<String, Object>> byScript = monitor.getEventTypesByProcessScriptId(String.valueOf(script));
		assertEquals(1, byScript.size());
		assertEquals(81001, byScript.get(0).get("eventtypecode"));
	}
}
