/*
 * Exercises Job3 against a real database through TestRows. Each test inserts job, event and lookup
 * rows, calls Job3's queue, status, archive, recovery, event and score methods, and then reads the
 * tables back with plain SQL to check the effect. Before each test, rows() builds an account, a
 * user, two languages, a pair, two domains, a job type and a per-domain running cap. Afterwards,
 * cleanup() deletes everything in the 81100-81199 range or with a 'queue-' name. The job and event
 * helpers insert fixture rows tied to that account and user, and ids() reduces a result list to
 * its id column so the row order can be asserted.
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

/** Rows are marked "queue-j3" and use codes and ids 81100-81199. */
class Job3Test {
	/**
	 * Hold the keys TestRows.insert returns, so later inserts and assertions refer to this test's
	 * own account and user.
	 */
	long acc, user;

	@BeforeEach
	void rows() throws Exception {
		// The 'queue-' prefix lets cleanup's like pattern find the row; registeredname is what
		// getNextJob later returns as accountname.
		acc = TestRows.insert("insert into account (shortname, registeredname) values ('queue-j3 acc','queue-j3 Reg')");
		user = TestRows.insert("insert into accountuser (username, accountno) values ('queue-j3 alice',?)", acc);
		// 81101 and 81102 become the source and target of pair 81101; the abbreviation XA comes
		// back as sourcelanguageabbreviation.
		TestRows.insert("insert into language (languagecode, language, languageabbreviation) values (81101,'QUEUEish','XA'),(81102,'QUEUEese','XB')");
		TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode) values (81101,81101,81102)");
		// Both domains share one pair, but only 81101 gets an accountdomain row, so j3_1 can show
		// a capped domain next to an uncapped one.
		TestRows.insert("insert into domain (domaincode, domainname, languagepaircode) values (81101,'queue-j3 dom',81101),(81102,'queue-j3 dom2',81101)");
		// processscriptid 81150 is asserted in j3_1, where it comes back only from the getNextJob
		// call with a fifth argument.
		TestRows.insert("insert into jobtype (jobtypecode, jobtypename, jobtypedesc, processscriptid, disabled) values (81101,'queue-j3 type','desc',81150,0)");
		// maxjobrunning 2 is the cap that lets only two queued jobs of domain 81101 through in
		// j3_1.
		TestRows.insert("insert into accountdomain (accountno, domaincode, languagepaircode, maxjobrunning) values (?,81101,81101,2)", acc);
	}

	@AfterEach
	void cleanup() throws Exception {
		// jobfile keys its rows by jobid rather than id, so the where column is chosen per table;
		// the job tables go before the lookups they point at.
		for (String table : new String[] { "job", "jobarchive", "jobactive", "jobsummary", "jobfile", "eventactive", "event", "eventarchive" })
			TestRows.update("delete from " + table + " where " + (table.equals("jobfile") ? "jobid" : "id") + " between 81100 and 81199");
		TestRows.update("delete from score where jobid between 81100 and 81199");
		// Config, user and account rows have no fixed code in the range, so they are matched by
		// their 'queue-' names instead.
		TestRows.update("delete from jobmonitorconfig where configname like 'queue-%'");
		// Event type rows exist only after j3_7 inserts one; the delete is harmless when none are
		// there.
		TestRows.update("delete from eventtype where eventtypecode between 81100 and 81199");
		TestRows.update("delete from accountdomain where domaincode between 81100 and 81199");
		TestRows.update("delete from jobtype where jobtypecode between 81100 and 81199");
		TestRows.update("delete from domain where domaincode between 81100 and 81199");
		TestRows.update("delete from languagepair where languagepaircode between 81100 and 81199");
		TestRows.update("delete from language where languagecode between 81100 and 81199");
		TestRows.update("delete from accountuser where username like 'queue-%'");
		TestRows.update("delete from account where shortname like 'queue-%'");
	}

	/**
	 * Every job gets type 81101, project and pair 81101, retrycount 0, lastaction 'queued', jobxml
	 * '<job/>' and versionno 4; only status, priority and domain vary, so each test can steer
	 * queue order and filters.
	 */
	private void job(int id, int status, int priority, int domain) throws Exception {
		TestRows.insert("insert into job (id, jobtypecode, statuscode, priority, accountno, projectno, languagepaircode, domaincode, createddate, createdby, retrycount, lastaction, jobxml, versionno) values (?,81101,?,?,?,81101,81101,?,now(),?,0,'queued','<job/>',4)", id, status, priority, acc, domain, user);
	}

	/**
	 * Priority 1, args 'queue-args', dataid 81177 and retrycount 2 are fixed so the archive checks
	 * can show these values are carried over unchanged.
	 */
	private void event(int id, int status) throws Exception {
		TestRows.insert("insert into event (id, eventtypecode, statuscode, priority, eventargs, accountno, dataid, createddate, createdby, retrycount) values (?,81101,?,1,'queue-args',?,81177,now(),?,2)", id, status, acc, user);
	}

	/**
	 * Reads one value through TestRows.value; the tests use it to check a single column of a
	 * single row.
	 */
	private Object get(String sql, Object... args) throws Exception {
		return TestRows.value(sql, args);
	}

	/**
	 * Keeps the rows' order, so an assertion on the list checks both which rows came back and in
	 * what order.
	 */
	private List<Object> ids(ArrayList<HashMap<String, Object>> rows) {
		List<Object> ids = new ArrayList<Object>();
		for (HashMap<String, Object> row : rows) ids.add(row.get("id"));
		return ids;
	}

	@Test
	void j3_1_nextJobsComeByPriorityHeldToTheDomainCap() throws Exception {
		Job3 job3 = new Job3();
		job(81103, 0, 3, 81101);
		job(81101, 0, 2, 81101);
		job(81102, 0, 1, 81101);
		job(81104, 0, 5, 81102);
		job(81105, 1, 1, 81101);
		// The except list is account, pair and domain separated by commas; the replace swaps
		// domain 81102 for 81199, which matches no job.
		String except = acc + ",81101,81102";
		// With nothing excluded and a limit of "5", three jobs return, because the cap still holds
		// 81103 back.
		assertEquals(List.of(81102, 81101, 81104), ids(job3.getNextJob("81101", except.replace("81102", "81199"), "5", "3")), "2 of domain 81101 (its maxjobrunning), others up to the limit");
		// Naming domain 81102 removes 81104, the only job in it.
		assertEquals(List.of(81102, 81101), ids(job3.getNextJob("81101", except, "5", "3")), "except account, pair and domain");
		// A limit of "1" keeps only the lowest priority value, 81102; a null and an empty except
		// list behave alike.
		assertEquals(List.of(81102), ids(job3.getNextJob("81101", null, "1", "3")));
		assertEquals(List.of(81102), ids(job3.getNextJob("81101", "", "1", "3")), "an empty except list");
		// The extra "4" argument returns rows joined with the account, language, domain, user and
		// job type names.
		HashMap<String, Object> first = job3.getNextJob("81101", null, "5", "3", "4").get(0);
		assertEquals("queue-j3 Reg", first.get("accountname"));
		assertEquals("XA", first.get("sourcelanguageabbreviation"));
		assertEquals("queue-j3 dom", first.get("domainname"));
		assertEquals("queue-j3 alice", first.get("username"));
		assertEquals(81150, first.get("processscriptid"), "version 4 adds the process script");
		// In the seven-argument form the second argument is an account list; 81199 names no
		// account, so all three jobs return.
		assertEquals(List.of(81102, 81101, 81104), ids(job3.getNextJob("81101", "81199", null, "5", "3", null, "3")), "except another account");
		// A pipe-separated list that includes this test's account excludes every one of its jobs.
		assertEquals(List.of(), ids(job3.getNextJob("81101", acc + "|81199", null, "5", "3", null, "3")));
		// getJobQueue counts the four status-0 jobs and skips 81105 at status 1; excluding domain
		// 81102 leaves 3, and an empty list counts like null.
		assertEquals(4, job3.getJobQueue("81101", null, "3"));
		assertEquals(3, job3.getJobQueue("81101", except, "3"));
		assertEquals(4, job3.getJobQueue("81101", "", "3"));
	}

	@Test
	void j3_2_claimRequeueFailAndResetAJob() throws Exception {
		Job3 job3 = new Job3();
		job(81101, 0, 2, 81101);
		job(81102, 0, 2, 81101);
		// Takes a comma list of ids, a status and a lastaction; both jobs move to status 1 with an
		// assigneddate, so getNextJob no longer offers either of them.
		job3.updateJobAssigned("81101,81102", "1", "queue step");
		assertEquals(1, get("select statuscode from job where id=81102"));
		assertEquals("queue step", get("select lastaction from job where id=81101"));
		assertNotNull(get("select assigneddate from job where id=81101"));
		assertEquals(List.of(), ids(job3.getNextJob("81101", null, "5", "3")));

		// A negative offset puts 81101 back at status 0 with retrycount 1 and makes the retry due
		// at once; a positive offset makes it due later, which hides it again.
		job3.updateJobAssignedNext("81101", "-60000");
		assertEquals(0, get("select statuscode from job where id=81101"));
		assertEquals(1, get("select retrycount from job where id=81101"));
		assertEquals(List.of(81101), ids(job3.getNextJob("81101", null, "5", "3")), "a due retry under the limit");
		// The fourth getNextJob argument bounds retrycount: a count of 1 passes under "3" but not
		// under "0".
		assertEquals(List.of(), ids(job3.getNextJob("81101", null, "5", "0")), "retry limit 0");
		job3.updateJobAssignedNext("81101", "60000");
		assertEquals(List.of(), ids(job3.getNextJob("81101", null, "5", "3")), "not due yet");

		// jobError sets status 9 and writes the user id, passed as a string, into updatedby.
		job3.insertJobActive("81102", "1");
		job3.jobError("81102", String.valueOf(user));
		assertEquals(9, get("select statuscode from job where id=81102"));
		assertEquals((int) user, get("select updatedby from job where id=81102"));
		assertTrue(job3.hasColRetryJobError());
		// getCurrentRetry reads 0 before the reset and 1 after it, and -1 for id 81199, which has
		// no job row.
		assertEquals(0, job3.getCurrentRetry("81102"));
		// The reset removes the jobactive row, returns the job to status 0, clears lastaction and
		// assigneddate, and lowers priority from 2 to 1.
		job3.resetRetryJobError("81102");
		assertEquals(1, job3.getCurrentRetry("81102"));
		assertEquals(0L, get("select count(*) from jobactive where id=81102"), "the active row leaves");
		assertEquals(0, get("select statuscode from job where id=81102"), "and the job stands queued again");
		assertNull(get("select lastaction from job where id=81102"));
		assertNull(get("select assigneddate from job where id=81102"));
		assertEquals(1, get("select priority from job where id=81102"));
		assertEquals(List.of(81102), ids(job3.getNextJob("81101", null, "5", "3", "1", "3")));
		assertEquals(-1, job3.getCurrentRetry("81199"));
	}

	@Test
	void cancelledOrDeletedJobsAreNotReset() throws Exception {
		Job3 job3 = new Job3();
		job(81101, 18, 2, 81101);
		job3.resetRetryJobError("81101");
		assertEquals(18, get("select statuscode from job where id=81101"));
		assertEquals(0, job3.getCurrentRetry("81101"));
	}

	@Test
	void j3_3_recordStartProgressAndStatistics() throws Exception {
		Job3 job3 = new Job3();
		job(81101, 0, 2, 81101);
		// The second call adds no second row, so one open active row remains, and the job itself
		// moves to status 1.
		job3.insertJobActive("81101", "1");
		job3.insertJobActive("81101", "1");
		assertEquals(1L, get("select count(*) from jobactive where id=81101 and statuscode=1 and startdate is not null and enddate is null"));
		assertEquals(1, get("select statuscode from job where id=81101"));

		// While the status stays 1, updateJobTools and updateJobInfo change only lastaction; a
		// backslash in the text is stored unchanged.
		job3.updateJobTools("81101", "1", "", "queue tools");
		assertEquals("queue tools", get("select lastaction from job where id=81101"));
		job3.updateJobInfo("81101", "1", "", "queue running", "1", "2", "3", "4", "5", "6");
		assertEquals("queue running", get("select lastaction from job where id=81101"));
		job3.updateJobInfo("81101", "1", "", "queue in C:\\new", "1", "2", "3", "4", "5", "6");
		assertEquals("queue in C:\\new", get("select lastaction from job where id=81101"));
		// No summary row and no enddate are written until a finishing status arrives.
		assertFalse(job3.jobSummaryExist("81101"));
		assertNull(get("select enddate from jobactive where id=81101"));

		// Status 2 writes jobsummary in argument order (tucount 10, source words 100, target words
		// 90, unknown total 5, unknown unique 3, words per minute 50, resolved 2), closes the
		// active row and sets the job to status 2.
		job3.updateJobInfo("81101", "2", "", "queue done", "10", "100", "90", "5", "3", "50", "2");
		assertTrue(job3.jobSummaryExist("81101"));
		assertEquals("10 100 90 5 3 50 2", get("select concat_ws(' ', tucount, sourcewordscount, targetwordscount, unknownwordscounttotal, unknownwordscountunique, wordsperminute, txuUnknownResolved) from jobsummary where id=81101"));
		assertEquals(2, get("select statuscode from jobactive where id=81101 and enddate is not null"));
		assertEquals(2, get("select statuscode from job where id=81101"));
		assertEquals("queue done", get("select lastaction from job where id=81101"));
		// updateJobSummary overwrites jobinfo; text with quotes or a trailing backslash reads back
		// exactly as given.
		job3.updateJobSummary("81101", "queue 'info'");
		assertEquals("queue 'info'", get("select jobinfo from jobsummary where id=81101"));
		job3.updateJobSummary("81101", "queue in C:\\new\\");
		assertEquals("queue in C:\\new\\", get("select jobinfo from jobsummary where id=81101"), "backslashes are stored as given");

		// Status 9 is written both to the active row and to the job.
		job3.updateJobTools("81101", "9", "", "queue failed");
		assertEquals(9, get("select statuscode from jobactive where id=81101"));
		assertEquals(9, get("select statuscode from job where id=81101"));
	}

	@Test
	void j3_4_finishingAJobMovesItToTheArchive() throws Exception {
		Job3 job3 = new Job3();
		job(81101, 0, 2, 81101);
		// Step "gjp" with status 1 opens the active row and sets lastaction; the count and text
		// arguments are blank.
		job3.updateJobAllStatus("81101", "1", "gjp", "queue started", "", "", "", "", "", "", "", "", 0, "");
		assertEquals(1L, get("select count(*) from jobactive where id=81101 and statuscode=1"), "step gjp opens the active row");
		assertEquals("queue started", get("select lastaction from job where id=81101"));

		// Step "end" with status 2 copies the job, its counts, jobinfo "queue log" and
		// warningcount 4 into jobarchive, then deletes the job and jobactive rows.
		job3.updateJobAllStatus("81101", "2", "end", "queue finished", "10", "100", "90", "5", "3", "50", "1", "queue log", 4, "30");
		assertEquals(0L, get("select count(*) from job where id=81101"), "the job leaves the live table");
		assertEquals(0L, get("select count(*) from jobactive where id=81101"));
		HashMap<String, Object> archived = job3.getJobArchive("81101").get(0);
		assertEquals(2, archived.get("statuscode"));
		assertEquals("Completed", archived.get("statusname"));
		assertEquals("queue finished", archived.get("lastaction"));
		assertEquals("queue log", archived.get("jobinfo"));
		assertEquals(4, archived.get("warningcount"));
		assertEquals("<job/>", archived.get("jobxml"));
		assertEquals(81101, archived.get("domaincode"));
		assertEquals(100, archived.get("sourcewordscount"));
		assertNotNull(archived.get("startdate"));
		assertNotNull(archived.get("enddate"));

		// Overwrites the archived jobinfo, warningcount and hwarningcount with the three values
		// given.
		job3.updateJobArchiveJobInfo("81101", "queue log 2", 5, 6);
		assertEquals("queue log 2 5 6", get("select concat_ws(' ', jobinfo, warningcount, hwarningcount) from jobarchive where id=81101"));
	}

	@Test
	void j3_5_recoveryArchivesEveryEndedJobAndEvent() throws Exception {
		Job3 job3 = new Job3();
		job(81101, 9, 2, 81101);
		job(81102, 2, 2, 81101);
		job(81103, 0, 2, 81101);
		job(81104, 8, 2, 81101);
		TestRows.insert("insert into jobactive (id, statuscode, startdate, enddate) values (81101,9,'2026-01-01 10:00:00','2026-01-01 11:00:00')");
		// Jobs at status 9 and 2 are archived and deleted; jobs at 0 and 8 stay live. For 81101
		// the archive takes its start and end from the jobactive row, which is then removed.
		job3.scriptJobRecovery();
		assertEquals(0L, get("select count(*) from jobactive where id=81101"));
		assertEquals("2026-01-01 10:00:00 2026-01-01 11:00:00 queued", get("select concat_ws(' ', startdate, enddate, lastaction) from jobarchive where id=81101"), "dates read from the active row");
		// getJobInfo("") lists all live jobs; filtering to this test's id range leaves 81103 and
		// 81104.
		assertEquals(List.of(81103, 81104), ids(job3.getJobInfo("")).stream().filter(id -> (Integer) id >= 81100 && (Integer) id < 81200).toList());
		assertEquals(9, job3.getJobArchive("81101").get(0).get("statuscode"), "the ended job stands in the archive");
		// getJob resolves createdby to the user's name as createdbyname.
		assertEquals("queue-j3 alice", job3.getJob("81103").get(0).get("createdbyname"));
		assertEquals(0, job3.getJob("81101").size());
		assertEquals(2, job3.getJobArchive("81102").get(0).get("statuscode"));
		assertEquals(81101, job3.getJobArchive("81102").get(0).get("domaincode"));

		event(81101, 2);
		event(81102, 9);
		event(81103, 1);
		TestRows.insert("insert into eventactive (id, statuscode, startdate, enddate) values (81101,2,'2026-01-01 10:00:00','2026-01-01 11:00:00')");
		// Events at status 2 and 9 move to eventarchive with their active dates, eventargs, dataid
		// and retrycount; the status-1 event stays live.
		job3.scriptEventRecovery();
		assertEquals(0, job3.getEvent("81101").size());
		assertEquals(0L, get("select count(*) from eventactive where id=81101"));
		assertEquals("2026-01-01 10:00:00 2026-01-01 11:00:00 queue-args 81177 2", get("select concat_ws(' ', startdate, enddate, eventargs, dataid, retrycount) from eventarchive where id=81101"));
		assertEquals(9, get("select statuscode from eventarchive where id=81102"));
		assertEquals(1, job3.getEvent("81103").get(0).get("statuscode"), "running events stay");
	}

	@Test
	void j3_6_readJobState() throws Exception {
		Job3 job3 = new Job3();
		job(81101, 1, 2, 81101);
		job(81102, 1, 2, 81101);
		job(81103, 0, 2, 81101);
		job3.insertJobActive("81101", "1");
		TestRows.insert("insert into jobsummary (id, tucount, sourcewordscount) values (81101,7,70)");
		TestRows.insert("insert into jobfile (jobid, jobfiletypecode, filename) values (81101,1,'queue-a.txt'),(81102,1,'queue-realtime.txt')");
		// Joins the status name, the user, jobsummary's word count and the jobactive startdate
		// into one row.
		HashMap<String, Object> info = job3.getJobInfo("81101").get(0);
		assertEquals("Processing", info.get("statusname"));
		assertEquals("queue-j3 alice", info.get("username"));
		assertEquals(70, info.get("sourcewordscount"));
		assertNotNull(info.get("startdate"));
		// With a second argument of "0", the status-1 job 81101 is not returned.
		assertEquals(0, job3.getJobInfo("81101", "0").size());
		assertEquals(1, job3.getJobActive("81101").get(0).get("statuscode"));
		assertEquals(0, job3.getJobActive("81103").size());
		// Takes a comma list of ids and returns the status-1 jobs; 81103 at status 0 is left out.
		assertEquals(List.of(81101, 81102), ids(job3.getJobProcessing("81101,81102,81103")));
		// With false, 81102 drops out; the only fixture difference between the two jobs is its
		// jobfile name 'queue-realtime.txt'.
		assertEquals(List.of(81101), ids(job3.getJobProcessing("81101,81102", false)), "realtime jobs left out");
		assertEquals("<job/>", job3.getJob("81101").get(0).get("jobxml"));
		assertEquals(0, job3.getJobArchive("81101").size());
	}

	@Test
	void j3_7_eventLifecycleFromStartToArchive() throws Exception {
		Job3 job3 = new Job3();
		TestRows.insert("insert into eventtype (eventtypecode, eventdisplayname) values (81101,'queue event')");
		event(81101, 0);
		// Opens an eventactive row and sets the event to status 1; getEventInfo shows the start
		// date with no end date yet.
		job3.insertEventActive("81101", "1");
		HashMap<String, Object> row = job3.getEventInfo("81101").get(0);
		assertEquals(1, row.get("statuscode"));
		assertNotNull(row.get("startdate"));
		assertNull(row.get("enddate"));
		// getEvent joins the event type's display name and the creator's user name.
		assertEquals("queue event", job3.getEvent("81101").get(0).get("eventdisplayname"));
		assertEquals("queue-j3 alice", job3.getEvent("81101").get(0).get("createdbyname"));

		// Takes id, status and lastaction; the two-argument call at status 8 updates the event but
		// keeps the active row open, while status 2 sets its enddate.
		job3.updateEventInfo("81101", "1", "queue working");
		assertEquals("queue working", job3.getEventInfo("81101", "1").get(0).get("lastaction"));
		job3.updateEventInfo("81101", "8");
		assertNull(job3.getEventInfo("81101").get(0).get("enddate"), "status 8 leaves the active row open");
		assertEquals(8, get("select statuscode from event where id=81101"));
		job3.updateEventInfo("81101", "2", "queue done");
		row = job3.getEventInfo("81101", "2").get(0);
		assertNotNull(row.get("enddate"));
		assertEquals("queue done", row.get("lastaction"));

		// Moves the finished event into eventarchive with its status, lastaction, args, dataid,
		// retrycount and both dates, then deletes the event and eventactive rows.
		job3.insertEventArchive("81101");
		assertEquals(0, job3.getEventInfo("81101").size(), "the event leaves the live table");
		assertEquals(0L, get("select count(*) from eventactive where id=81101"));
		assertEquals("2 queue done queue-args 81177 2 1", get("select concat_ws(' ', statuscode, lastaction, eventargs, dataid, retrycount, startdate is not null and enddate is not null) from eventarchive where id=81101"));

		event(81102, 1);
		// An event at status 1 stays in the live table.
		job3.insertEventArchive("81102");
		assertEquals(1, job3.getEvent("81102").size(), "a running event is not archived");
	}

	@Test
	void j3_8_monitorSettingsAndQualityScore() throws Exception {
		Job3 job3 = new Job3();
		TestRows.insert("insert into jobmonitorconfig (jobmonitorconfigtype, configname, configvalue) values (1,'queue-one','a'),(2,'queue-two','b')");
		// Without an argument only type 1 rows are listed; passing "2" lists the type 2 rows.
		assertTrue(job3.getJobMonitorConfig().stream().anyMatch(r -> "queue-one".equals(r.get("configname"))));
		assertTrue(job3.getJobMonitorConfig().stream().noneMatch(r -> "queue-two".equals(r.get("configname"))));
		assertEquals("b", job3.getJobMonitorConfig("2").stream().filter(r -> "queue-two".equals(r.get("configname"))).findFirst().get().get("configvalue"));

		// The four-argument form stores the job, domain, score and user, and the score reads back
		// with four decimals ("87.5000"). The seven-argument form also stores the account, tucount
		// 12 and wordcount 340.
		job3.insertScore("81101", "81101", "87.5", String.valueOf(user));
		job3.insertScore("81102", "81101", "60", String.valueOf(user), String.valueOf(acc), "12", "340");
		assertEquals("81101 87.5000", get("select concat_ws(' ', domaincode, score) from score where jobid=81101"));
		assertEquals(acc + " 12 340", get("select concat_ws(' ', accountno, tucount, wordcount) from score where jobid=81102"));
	}
}
