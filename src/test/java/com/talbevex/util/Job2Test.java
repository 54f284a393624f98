/*
 * Tests Job2 against a shared database. The outer class covers submission, reruns, cancel, suspend
 * and delete, status, search, files, run-time property maps and server allocation, on rows with
 * codes 82000-82499. The nested Part2 covers domains, language pairs, lookup lists, batches, daily
 * reports, the unknown-word dictionary and queue, and portal passwords, on rows with codes
 * 82500-82999. The outer setup pins the jobid counter to 82000 so submitted jobs get known ids,
 * and cleanup restores the saved value. Under JUnit 5 the outer @BeforeEach and @AfterEach also
 * run around every Part2 test, so those tests see the 82000 rows too. Jobs and files are seeded
 * with raw SQL through job() and file(), then read back through Job2.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.Fakes;
import com.talbevex.TestRows;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.LinkedHashMap;
import org.junit.jupiter.api.Nested;

/**
 * Job2 jobs J2-1 .. J2-8 (translation jobs), on rows with codes and ids 82000-82499 and names
 * starting with "jobs-".
 */
class Job2Test {
	/**
	 * Stored as jobflags. With savetut and savetmx set, a submitted job also gets .tut and .tmx
	 * file rows named after its output path, and the property map reports savetut as "true".
	 */
	static final String LISTS = "savetut=\"true\" savetmx=\"1\"";
	/**
	 * The counter value read before the test, written back by cleanup.
	 */
	Object savedJobCounter;
	String userId;
	Job2 job2;

	@BeforeEach
	void rows() throws Exception {
		savedJobCounter = TestRows.value("select nextvalue from counterconfig where `key`='jobid'");
		// Pins the counter so the first job submitted in a test gets id 82000 and the next one
		// 82001.
		TestRows.update("update counterconfig set nextvalue=82000 where `key`='jobid'");
		TestRows.insert("insert into language (languagecode, language, languageabbreviation) values (82000,'jobs-Source','JOBSS'),(82001,'jobs-Target','JOBST')");
		TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode) values (82000,82000,82001)");
		// alttrans 1 surfaces as alttrans "true" in the j2_7 property map.
		TestRows.insert("insert into account (accountno, shortname, alttrans, isv3account) values (82000,'jobs-account',1,1)");
		TestRows.insert("insert into project (projectno, accountno, foldername) values (82000,82000,'jobs-project')");
		userId = String.valueOf(TestRows.insert("insert into accountuser (username, restapikey, nonbillable) values ('jobs-user','jobs-key',0)"));
		// The portal user row shares the screen name with the account user; the property map takes
		// its password from here.
		TestRows.insert("insert into user_ (userId, screenName, password_) values (82000,'jobs-user','jobs-secret')");
		// Domain 82000 lists jobs-tx1 and jobs-tx2 as its location sites, which j2_8 uses to pick
		// shared servers, and it has minserver 3. Domain 82001 is its capitalize domain.
		TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, capitalizecode, locationsite, minserver, maxserver, customizationtype) "
				+ "values (82000,'jobs-domain',82000,82001,'jobs-tx1,jobs-tx2',3,0,0),(82001,'jobs-capitalize',82000,0,'jobs-cap',0,0,0)");
		// The override of maxserver 6 is what j2_7 expects in place of the domain's 0, and
		// billable 1 makes real-time jobs billable.
		TestRows.insert("insert into accountdomain (accountno, domaincode, languagepaircode, overrideminserver, overridemaxserver, billable, retranslateavailable) values (82000,82000,82000,0,6,1,1)");
		job2 = new Job2();
	}

	@AfterEach
	void cleanup() throws Exception {
		for (String table : new String[] { "job", "jobarchive", "jobactive", "jobsummary", "jobhousekeeping" })
			TestRows.update("delete from " + table + " where id between 82000 and 82499");
		TestRows.update("delete from jobfile where jobid between 82000 and 82499");
		TestRows.update("delete from jobbatch where batchname like 'jobs-%'");
		TestRows.update("delete from accountdomaindedicated where translateserverid between 82000 and 82499");
		TestRows.update("delete from translateserver where id between 82000 and 82499");
		TestRows.update("delete from accountdomain where accountno=82000");
		TestRows.update("delete from domain where domaincode between 82000 and 82499");
		TestRows.update("delete from languagepair where languagepaircode between 82000 and 82499");
		TestRows.update("delete from language where languagecode between 82000 and 82499");
		TestRows.update("delete from project where projectno between 82000 and 82499");
		TestRows.update("delete from account where accountno between 82000 and 82499");
		TestRows.update("delete from accountuser where username like 'jobs-%'");
		TestRows.update("delete from user_ where userId between 82000 and 82499");
		// The counter goes back last, after every row the test touched is gone.
		TestRows.update("update counterconfig set nextvalue=? where `key`='jobid'", savedJobCounter);
	}

	/** A stored job of account, project, domain and language pair 82000, made by the test user. */
	private void job(String table, int id, int status) throws Exception {
		// Seeds either table, job for queued or running jobs or jobarchive for finished ones.
		// Every seeded job has priority 5, flags LISTS, version 3 and an expiry a day ahead.
		TestRows.insert("insert into " + table + " (id, jobtypecode, statuscode, accountno, projectno, languagepaircode, domaincode, priority, jobflags, "
				+ "createdby, createddate, updateddate, billable, retranslateavailable, inputfilename, outputfilename, expirydate, versionno) "
				+ "values (?,2,?,82000,82000,82000,82000,5,?,?,now(),now(),1,1,'jobs-in.docx','jobs-out.docx',now() + interval 1 day,3)", id, status, LISTS, userId);
	}

	private void file(int jobId, int type, int seq, String name) throws Exception {
		// Type codes as the tests use them are 1 input, 2 output, 3 tut, 4 tmx, 5 xliff, 6 ptc
		// list and 8 glo list.
		TestRows.insert("insert into jobfile (jobid, jobfiletypecode, fileseq, filename, description, createddate) values (?,?,?,?,'jobs-desc',now())", jobId, type, seq, name);
	}

	/** The file names of a job by type code ("6.2" for the second file of type 6). */
	private Map<String, Object> files(String jobId) throws Exception {
		// The TreeMap keeps keys sorted, so two results with the same files compare equal whatever
		// order the rows arrived in.
		Map<String, Object> byType = new TreeMap<String, Object>();
		for (HashMap<String, Object> row : job2.getJobFile(jobId, "", ""))
			byType.put(row.get("jobfiletypecode") + (row.get("fileseq").equals(1) ? "" : "." + row.get("fileseq")), row.get("filename"));
		return byType;
	}

	private static List<Object> column(ArrayList<HashMap<String, Object>> rows, String key) {
		List<Object> values = new ArrayList<Object>();
		for (HashMap<String, Object> row : rows) values.add(row.get(key));
		return values;
	}

	private static List<Object> sorted(List<Object> values) {
		// Compares by text so that Integer and String values can be sorted together; it also makes
		// the order independent of the database.
		values.sort((a, b) -> String.valueOf(a).compareTo(String.valueOf(b)));
		return values;
	}

	private static ArrayList<String> list(String... items) {
		// Copies into an ArrayList because List.of is immutable and the Job2 methods take
		// ArrayList.
		return new ArrayList<String>(List.of(items));
	}

	// J2-1
	@Test
	void j2_1_submitJobs() throws Exception {
		// A full submission. The two ptc lists become type 6 files with sequences 1 and 2, and the
		// id is taken from the pinned counter.
		String id = job2.jobTranslate("2", "jobs-ref", "jobs-meta", "5", LISTS, "82000", "82000", "JOBSS", "", "JOBST", "", "82000",
				"jobs-in.docx", "in/jobs-in.docx", "jobs-out.docx", "out/jobs-out.docx", "jobs-user", list("lists/a.ptc", "lists/b.ptc"), list(), list(), list(),
				"0", "jobs comment", "", "2099-01-01", "0", "3", "", "3", "82000", userId, "1", "1", "<job/>");
		assertEquals("82000", id);
		assertEquals(82001, TestRows.value("select nextvalue from counterconfig where `key`='jobid'"));
		HashMap<String, Object> job = job2.getJob(id).get(0);
		assertEquals(0, job.get("statuscode"));
		assertEquals("jobs-ref", job.get("clientref"));
		assertEquals(Integer.valueOf(userId), job.get("createdby"));
		assertEquals(3, job.get("versionno"));
		assertEquals("<job/>", job.get("jobxml"));
		// The .tut and .tmx names are the output path plus an extension, added because LISTS sets
		// savetut and savetmx.
		assertEquals(Map.of("1", "in/jobs-in.docx", "2", "out/jobs-out.docx", "3", "out/jobs-out.docx.tut", "4", "out/jobs-out.docx.tmx",
				"6", "lists/a.ptc", "6.2", "lists/b.ptc"), files(id));
		// The comment argument is kept as the description of the input file row.
		assertEquals("jobs comment", TestRows.value("select description from jobfile where jobid=82000 and jobfiletypecode=1"));

		// submitJob takes the second counter value, 82001. With a blank input file name the job's
		// inputfilename is NULL, though the input path is still stored as a type 1 file.
		String submitted = job2.submitJob("82000", "82000", "31", "", "", "in/jobs-s.txt", "jobs-s.out", "out/jobs-s.out", userId, "82000", "", "", "82000", "", "", "<s/>");
		assertEquals("82001", submitted);
		HashMap<String, Object> sjob = job2.getJob(submitted).get(0);
		assertEquals(31, sjob.get("jobtypecode"));
		assertNull(sjob.get("inputfilename"));
		assertEquals("jobs-s.out", sjob.get("outputfilename"));
		assertEquals(Map.of("1", "in/jobs-s.txt", "2", "out/jobs-s.out"), files(submitted));

		Object max = TestRows.value("select max(id) from (select max(id) id from job union select max(id) from jobarchive) m");
		// getNextJobID is computed from the highest id across job and jobarchive plus one, not
		// from the counter.
		assertEquals(String.valueOf(((Number) max).intValue() + 1), job2.getNextJobID());
		// Two submissions moved the counter to 82002; the call returns that value, and an unknown
		// key returns -1.
		assertEquals(82002, job2.getCounterConfigAndUpdate("jobid"));
		assertEquals(-1, job2.getCounterConfigAndUpdate("jobs-no-such-counter"));
	}

	@Test
	void j2_1_withoutAJobCounterNothingIsSubmitted() throws Exception {
		TestRows.update("delete from counterconfig where `key`='jobid'");
		try {
			// Without a jobid counter row the submission stops with this exact message.
			Exception e = assertThrows(Exception.class, () -> job2.submitJob("82000", "82000", "31", "", "", "in/x", "", "", userId, "82000", "", "", "82000", "", "", ""));
			assertEquals("Cannot get jobid in counter config table", e.getMessage());
		} finally {
			// The counter row is put back even if an assertion fails, so that cleanup has a row to
			// reset.
			TestRows.insert("insert into counterconfig (`key`, nextvalue) values ('jobid', 82000)");
		}
		// A non-numeric user id also makes the submission fail.
		assertThrows(Exception.class, () -> job2.submitJob("82000", "82000", "31", "", "", "in/x", "", "", "not-a-user", "82000", "", "", "82000", "", "", ""));
		// count(*) comes back as a Long. Zero means neither failure left a half-made job.
		assertEquals(0L, TestRows.value("select count(*) from job where id between 82000 and 82499"), "a failed submit leaves no job");
	}

	// J2-2
	@Test
	void j2_2_rerunArchivedJobs() throws Exception {
		job("jobarchive", 82100, 2);
		file(82100, 1, 1, "in/jobs-parent.docx");
		file(82100, 2, 1, "out/jobs-parent.docx");
		// No archived billable rerun of 82100 exists yet, so a rerun is billable, and no rerun is
		// in progress.
		assertTrue(job2.isBillable("82100"));
		assertFalse(job2.isJobRetranslating("82100"));

		// Rerunning archived job 82100 with a blank priority takes the parent's 5. The new job
		// reuses the parent's input and output paths, adds an .xliff file from savexliff, and adds
		// the glo list as type 8.
		String id = job2.jobRetranslate("82100", "savexliff=\"true\"", "", userId, "0", "jobs-rerun", "", "true", "82000", "82000", "JOBSS", "", "JOBST", "",
				"82000", "", "", "jobs-parent-2.docx", "", list(), list(), list("lists/g.glo"), null, "1", "again", "");
		assertEquals("82000", id);
		HashMap<String, Object> job = job2.getJob(id).get(0);
		assertEquals(82100, job.get("retranslateparentid"));
		assertEquals(5, job.get("priority"), "the parent's priority");
		assertEquals("jobs-rerun", job.get("clientref"));
		assertEquals(true, job.get("billable"));
		// The rerun itself is not offered for another rerun.
		assertEquals(false, job.get("retranslateavailable"));
		assertEquals(Map.of("1", "in/jobs-parent.docx", "2", "out/jobs-parent.docx", "5", "out/jobs-parent.docx.xliff", "8", "lists/g.glo"), files(id));
		// The parent's retranslatecount rises with each rerun made from it.
		assertEquals(1, job2.getJobArchive("82100").get(0).get("retranslatecount"));
		assertTrue(job2.isJobRetranslating("82100"));

		// The tools rerun takes a new input file but keeps the parent's output name and flags.
		// Only input and output files are made, without the .tut or .tmx of LISTS.
		String tool = job2.jobRetranslateTools("82100", userId, "tools", "0", "jobs-t.docx", "in/jobs-t.docx", "", "");
		assertEquals("82001", tool);
		HashMap<String, Object> toolJob = job2.getJob(tool).get(0);
		assertEquals("jobs-t.docx", toolJob.get("inputfilename"));
		assertEquals("jobs-out.docx", toolJob.get("outputfilename"));
		assertEquals(LISTS, toolJob.get("jobflags"));
		assertEquals(Map.of("1", "in/jobs-t.docx", "2", "out/jobs-parent.docx"), files(tool));
		assertEquals(2, job2.getJobArchive("82100").get(0).get("retranslatecount"));
	}

	@Test
	void j2_2_billingAndSuspendedReruns() throws Exception {
		job("jobarchive", 82100, 2);
		job("jobarchive", 82101, 2);
		// Makes 82101 an archived rerun of 82100; the next assertion relies on it.
		TestRows.update("update jobarchive set retranslateparentid=82100 where id=82101");
		assertFalse(job2.isBillable("82100"), "an archived billable rerun was already charged");
		// With an explicit priority "7" the rerun uses it instead of the parent's 5.
		String id = job2.jobRetranslate("82100", "", "7", userId, "0", "", "", "true", "82000", "82000", "JOBSS", "", "JOBST", "",
				"82000", "", "", "o", "", null, null, null, null, "0", "", "");
		assertEquals(false, job2.getJob(id).get(0).get("billable"));
		assertEquals(7, job2.getJob(id).get(0).get("priority"));

		// Status 8 marks a suspended job still in the job table.
		job("job", 82102, 8);
		// Rerunning a suspended job returns its own id instead of a new one.
		assertEquals("82102", job2.jobRetranslate("82102", "savetut=\"0\"", "", userId, "8", "jobs-again", "", "false", "82000", "82000", "JOBSS", "", "JOBST", "",
				"82000", "", "", "o", "", null, null, null, null, "0", "", ""));
		HashMap<String, Object> job = job2.getJob("82102").get(0);
		assertEquals(0, job.get("statuscode"), "a suspended job is queued again in place");
		assertEquals(1, job.get("retranslatecount"));
		assertEquals("jobs-again", job.get("clientref"));
		assertEquals(5, job.get("priority"));

		// 82199 has no archived row, so there is no parent to rerun.
		assertThrows(Exception.class, () -> job2.jobRetranslateTools("82199", userId, "", "0", "", "", "", ""), "no archived parent, no rerun");
	}

	// J2-3
	@Test
	void j2_3_cancelSuspendDeleteArchive() throws Exception {
		job("job", 82000, 1);
		job("job", 82001, 1);
		job("job", 82002, 1);
		// The active row's start and end are 90 minutes apart; the cancelled job's archive row
		// must carry them over.
		TestRows.insert("insert into jobactive (id, statuscode, startdate, enddate) values (82000,1,'2026-01-01 10:00:00','2026-01-01 11:30:00')");
		// Cancelling moves the job to jobarchive with status 18, removes both its job and
		// jobactive rows, and records a JSON lastaction holding a message and the last argument as
		// the step title.
		job2.jobCancel("82000", userId, "5", "2", "2", "Translate");
		assertNull(TestRows.value("select id from job where id=82000"));
		assertNull(TestRows.value("select id from jobactive where id=82000"));
		HashMap<String, Object> archived = job2.getJobArchive("82000").get(0);
		assertEquals(18, archived.get("statuscode"));
		assertEquals(Integer.valueOf(userId), archived.get("updatedby"));
		assertEquals(90L, ((Number) TestRows.value("select timestampdiff(minute, startdate, enddate) from jobarchive where id=82000")).longValue());
		JSONObject action = new JSONObject((String) archived.get("lastaction"));
		assertEquals("The job has been successfully cancelled.", action.get("message"));
		assertEquals("Translate", action.get("currentsteptitle"));

		// Suspending sets status 8 and leaves the job where it is.
		job2.jobSuspend("82001", userId, "5", "1", "1", "Parse", "3");
		assertEquals(8, job2.getJob("82001").get(0).get("statuscode"), "a suspended job stays in job");
		assertTrue(job2.getJobArchive("82001").isEmpty());

		// Deleting sets status 7 and archives the job.
		job2.jobDelete("82002", userId, "5", "1", "1", "Parse", "3");
		assertEquals(7, job2.getJobArchive("82002").get(0).get("statuscode"));
		// For an archived id the update lands in jobarchive.
		job2.updateAndMoveJob("82002", userId, "jobs-again", "9");
		assertEquals("jobs-again", job2.getJobArchive("82002").get(0).get("lastaction"), "an archived job is updated in jobarchive");
		// The two-argument delete sets status 7 on the suspended job but leaves it in the job
		// table, as the getJob read shows.
		job2.jobDelete("82001", userId);
		assertEquals(7, job2.getJob("82001").get(0).get("statuscode"));
	}

	@Test
	void j2_3_runningJobsAreNotArchived() throws Exception {
		job("job", 82000, 1);
		// A job with status 1 is not archived: the call leaves it in job.
		job2.InsertJobArchive("82000");
		assertTrue(job2.getJobArchive("82000").isEmpty());
		assertEquals(1, job2.getJob("82000").size());
		// "nobody" is not a numeric user id, so the cancel throws and the status is unchanged.
		assertThrows(Exception.class, () -> job2.jobCancel("82000", "nobody", "5", "1", "1", "x"));
		assertEquals(1, job2.getJob("82000").get(0).get("statuscode"));
	}

	// J2-4
	@Test
	void j2_4_statusAndOwnership() throws Exception {
		job("job", 82000, 1);
		job("jobarchive", 82001, 2);
		// Makes the archived job's expiry a day in the past, against the queued job's expiry a day
		// ahead.
		TestRows.update("update jobarchive set expirydate=now() - interval 1 day where id=82001");
		TestRows.insert("insert into jobactive (id, statuscode) values (82000,1)");
		TestRows.insert("insert into jobsummary (id, sourcewordscount, tucount, targetwordscount) values (82001,120,10,130)");

		// getJobStatus reads only the job table, so of the two ids only 82000, with status 1,
		// comes back.
		assertEquals(List.of(1), column(job2.getJobStatus("82000,82001"), "statuscode"));
		assertEquals(List.of(82001), column(job2.getJobArchiveStatus("82000,82001", "2"), "id"));
		// Reads both tables. isexpired is 1 for the queued job and 0 for the archived one whose
		// date was set back.
		ArrayList<HashMap<String, Object>> both = job2.getJobAndJobArchiveStatus("82000,82001", "");
		assertEquals(2, both.size());
		for (HashMap<String, Object> row : both)
			assertEquals(row.get("id").equals(82000) ? 1L : 0L, ((Number) row.get("isexpired")).longValue(), "isexpired is expirydate > now()");
		// The queued job has status 1, not 2.
		assertTrue(job2.getJobStatus("82000", "2").isEmpty());
		assertEquals(130, job2.getJobSummary("82001").get(0).get("targetwordscount"));

		// A job counts as alive only while it is in the job table.
		assertTrue(job2.isJobAlive("82000"));
		assertFalse(job2.isJobAlive("82001"));
		// Ownership needs the job's creator to be the given user; user "0" does not match.
		assertTrue(job2.getPermissionOwnerJob(userId, "82000"));
		assertFalse(job2.getPermissionOwnerJob("0", "82000"));
		assertFalse(job2.getPermissionOwnerJob(userId, "82001"), "only a job still in the queue");
	}

	// J2-5
	@Test
	void j2_5_searchAndShowJobs() throws Exception {
		job("job", 82000, 0);
		job("jobarchive", 82001, 2);
		file(82000, 1, 1, "in/jobs-a.docx");
		file(82001, 2, 1, "out/jobs-b.docx");
		TestRows.insert("insert into jobsummary (id, sourcewordscount) values (82000,50),(82001,500)");
		TestRows.insert("insert into jobbatch (batchid, batchname) values (82000,'jobs-batch')");
		TestRows.update("update jobarchive set batchid=82000, warningcount=2 where id=82001");

		// Searches both tables by account and user name. The pair name is built from the two
		// language abbreviations, and each status code maps to a name.
		ArrayList<HashMap<String, Object>> all = job2.getJobsDetail("82000", "", "", "jobs-user", "", "", "", "", "", "", "", "", "", "", "");
		assertEquals(List.of(82000, 82001), sorted(column(all, "jobid")));
		assertEquals("JOBSS-JOBST", all.get(0).get("languagepairname"));
		assertEquals("jobs-project", all.get(0).get("projectname"));
		for (HashMap<String, Object> row : all)
			assertEquals(row.get("jobid").equals(82000) ? "Queued" : "Completed", row.get("jobstatusname"));
		// The eleventh argument acts as a lower bound on source words here: 50 is below 100, so
		// 82000 drops out, while 82001 has 500. 82001 also matches the output file fragment
		// "b.docx".
		assertEquals(List.of(82001), column(job2.getJobsDetail("82000", "", "", "", "", "", "", "", "", "", "100", "", "", "b.docx", ""), "jobid"));

		// Matches the queued job; the input file path is joined from its type 1 file row.
		HashMap<String, Object> current = job2.getJobDetail("82000", "82000", "82000,82001", "", "", "", "", "2", "82000", "82000", "", "", "", "", userId).get(0);
		assertEquals(82000, current.get("jobid"));
		assertEquals("in/jobs-a.docx", current.get("inputfile"));
		// Matches the archived job. The batch name comes through its batchid, and jobtypecode 2 is
		// named "msword".
		HashMap<String, Object> archived = job2.getJobDetail("", "", "82001", "", "", "", "2", "", "", "", "", "", "", "", "").get(0);
		assertEquals("jobs-batch", archived.get("batchname"));
		assertEquals(2, archived.get("warningcount"));
		assertEquals("msword", archived.get("jobtypename"));
		// The queued job's 50 source words fall below 51, so nothing matches.
		assertTrue(job2.getJobData("82000", "", "", "", "", "", "", "", "", "", "51", "", "", "", "").isEmpty());

		HashMap<String, Object> ls = job2.getLSJob("82000").get(0);
		assertEquals("jobs-key", ls.get("restapikey"));
		assertEquals("JOBSS", ls.get("sourceabbreviation"));
		// getColumnFromJob also reads archived jobs, returns values as text, returns "" for an
		// unknown job, and rejects a column name that is not a plain identifier with
		// IllegalArgumentException.
		assertEquals("82000", job2.getColumnFromJob("accountno", "82001"));
		assertEquals(userId, job2.getColumnFromJob("createdby", "82000"));
		assertEquals("", job2.getColumnFromJob("accountno", "82499"));
		assertThrows(IllegalArgumentException.class, () -> job2.getColumnFromJob("id;drop", "82000"));
	}

	@Test
	void j2_5_housekeptJobsAndJobsByDate() throws Exception {
		// A housekept job, with its URL in place of an input file and its own version numbers.
		TestRows.insert("insert into jobhousekeeping (id, accountno, projectno, createdby, statuscode, jobtypecode, languagepaircode, domaincode, url, inputfile, versionno, capitalizeversionno, createddate) "
				+ "values (82002,82000,82000,?,2,30,82000,82000,'http://jobs.test','jobs-page',4,2,now())", userId);
		// Housekept jobs come back in the archive search, with the URL as the input file
		// description.
		HashMap<String, Object> kept = job2.getJobArchiveData("82000", "", "82002", "", "", "", "", "", "", "", "", "", "", "", "", "3").get(0);
		assertEquals("http://jobs.test", kept.get("inputfiledesc"));
		assertEquals(4, kept.get("versionno"));
		assertEquals(2, kept.get("capitalizeversionno"));

		job("job", 82000, 0);
		job("jobarchive", 82001, 2);
		job("jobarchive", 82003, 7);
		TestRows.update("update jobarchive set warningcount=1 where id=82001");
		// Both tables' updateddate values fall inside the day that the from and to values bound.
		TestRows.update("update job set updateddate='2026-01-01 10:00:00' where id=82000");
		TestRows.update("update jobarchive set updateddate='2026-01-01 11:00:00' where id between 82001 and 82003");
		String from = "2026-01-01 00:00:00", to = "2026-01-01 23:59:59";
		// Status list "0,2" gives the queued job and the archived job that has a warning; 82003,
		// with status 7, is left out.
		assertEquals(List.of(82000, 82001), column(job2.getJobByDateAndStatus(from, to, "0,2", "", ""), "id"));
		assertEquals(List.of(82003), column(job2.getJobByDateAndStatus(from, to, "7", "", ""), "id"));
		// With the two extra filters "0" and "1" set, only the queued job is left.
		assertEquals(List.of(82000), column(job2.getJobByDateAndStatus(from, to, "0", "0", "1"), "id"));
		TestRows.update("update jobarchive set warningcount=0 where id=82001");
		assertTrue(job2.getJobByDateAndStatus(from, to, "2", "", "").isEmpty(), "completed jobs are listed only with warnings or errors");
	}

	// J2-6
	@Test
	void j2_6_jobFilesAndDownloads() throws Exception {
		job("jobarchive", 82000, 2);
		job("job", 82001, 2);
		file(82000, 1, 1, "in/jobs-a.pdf");
		file(82000, 2, 1, "out/jobs-a.docx");
		file(82000, 4, 1, "out/jobs-a.tmx");
		file(82001, 2, 1, "out/jobs-b.docx");
		TestRows.insert("insert into jobbatch (batchid, batchname) values (82000,'jobs-batch')");
		TestRows.update("update job set batchid=82000 where id=82001");

		// Each flag selects a file type; here the input and tmx rows are chosen and the output row
		// is not.
		assertEquals(List.of("in/jobs-a.pdf", "out/jobs-a.tmx"), sorted(column(job2.getJobFile("82000", true, false, true, false, false, false), "filename")));
		assertEquals(List.of("out/jobs-a.tmx"), column(job2.getJobFile("82000", "4", ""), "filename"));
		// The second flag alone gives the output files, with accountno joined from each job row.
		ArrayList<HashMap<String, Object>> done = job2.getJobFileCompletion("82000,82001", false, true, false, false, false, false, "");
		assertEquals(List.of("out/jobs-a.docx", "out/jobs-b.docx"), column(done, "filename"));
		assertEquals(List.of(82000, 82000), column(done, "accountno"));
		// A batch name instead of ids finds 82001 through its batchid.
		assertEquals(List.of("out/jobs-b.docx"), column(job2.getJobFileCompletion("", false, true, false, false, false, false, "jobs-batch"), "filename"));
		// A blank id list with no batch name returns nothing even with every flag set.
		assertTrue(job2.getJobFileCompletion(" ", true, true, true, true, true, true, "").isEmpty());

		// Downloads are listed only for archived jobs of the given account, so 82001 in the job
		// table is left out. The output file name comes from the job row.
		assertEquals(List.of("jobs-out.docx"), column(job2.getJobArchiveDownload("82000,82001", "82000"), "outputfilename"));
		assertTrue(job2.getJobArchiveDownload("82000", "82001").isEmpty());
		// Ids separated by ", " with a space are accepted.
		job2.updateLastDownloadDate("82000, 82001", userId);
		assertNotNull(job2.getJobArchive("82000").get(0).get("lastdownloaddate"));

		// Deletion goes by file extension: the pdf and tmx rows get a deleteddate, the job is
		// flagged filesdeleted, and the docx output row is kept.
		job2.deleteJobFiles("82000", userId, "pdf,tmx");
		assertEquals(true, job2.getJobArchive("82000").get(0).get("filesdeleted"));
		assertEquals(2L, TestRows.value("select count(*) from jobfile where jobid=82000 and deleteddate is not null"));
		assertNull(TestRows.value("select deleteddate from jobfile where jobid=82000 and jobfiletypecode=2"));

		// getCustomFile gives one row per custom list type, with "" as the file name when the job
		// has none of that type.
		Map<Object, Object> custom = new HashMap<Object, Object>();
		for (HashMap<String, Object> row : job2.getCustomFile("82000")) custom.put(row.get("jobfiletypename"), row.get("filename"));
		assertEquals("out/jobs-a.tmx", custom.get("tmx"));
		assertEquals("", custom.get("ptc"));
		List<Object> defaults = column(job2.getCustomFileRealTime(), "jobfiletypename");
		assertTrue(defaults.containsAll(List.of("ptc", "ntt", "glo", "pta")));
		assertFalse(defaults.contains("tmx"), "only types with a default name");
	}

	// J2-7
	@Test
	void j2_7_runMapOfStoredAndRealtimeJobs(@TempDir Path mount) throws Exception {
		Path settings = mount.resolve("db.properties");
		// Copies the test database settings and appends mount paths that point into the temp
		// folder, so file paths in the map resolve under it.
		try (InputStream in = Job2Test.class.getResourceAsStream("/db.properties")) {
			Files.write(settings, in.readAllBytes());
		}
		Files.writeString(settings, Files.readString(settings) + "\nGeneral.MountPath=" + mount + "\nTranslationProcessing.MountPath=" + mount + "\n");
		// The default ptc list sits in folder accounts/82000/82000 and carries 82000 in its name.
		Path project = Files.createDirectories(mount.resolve("accounts/82000/82000"));
		Files.writeString(project.resolve("default.82000.ptc"), "jobs");
		String accounts = mount.resolve("accounts").toString();
		job("job", 82000, 0);
		// The StopAtStep argument in the job XML comes back as stopatstep "4".
		TestRows.update("update job set jobxml='<job><argument name=\"StopAtStep\">4</argument></job>' where id=82000");
		file(82000, 1, 1, "in/jobs-a.docx");
		file(82000, 3, 1, "out/jobs-a.tut");
		file(82000, 6, 1, "lists/jobs.ptc");
		// Built with a fake servlet context and the temp settings file.
		Job2 job = new Job2(Fakes.servletContext(), settings.toString());

		HashMap<String, Object> map = job.getJobProperty("82000").get(0);
		// Relative jobfile paths are prefixed with the accounts folder.
		assertEquals(accounts + "/in/jobs-a.docx", map.get("inputpath"));
		assertEquals(accounts + "/out/jobs-a.tut", map.get("tut"));
		// The ptc value joins the default list and the job's own list with "|".
		assertEquals(project.resolve("default.82000.ptc") + "|" + accounts + "/lists/jobs.ptc", map.get("ptc"), "the default list, then the job's own");
		// A list type with neither a default nor a job file gets no key at all.
		assertFalse(map.containsKey("ntt"));
		assertEquals(accounts, map.get("accountpath"));
		assertEquals("jobs-secret", map.get("password"));
		assertEquals("msword", map.get("documenttype"));
		assertEquals("true", map.get("savetut"));
		assertEquals("4", map.get("stopatstep"));
		assertEquals("3", map.get("minserver"), "the domain's value");
		assertEquals("6", map.get("maxserver"), "the account's override");
		assertEquals("1", map.get("minservernmt"));
		assertEquals("0", map.get("enginetype"));
		assertEquals("true", map.get("alttrans"));
		// An unknown job gives a list holding one empty map, not an empty list.
		assertTrue(job2.getJobProperty("82499").get(0).isEmpty(), "unknown job, through new Job2()");

		// The outer cleanup does not remove this top-level domain, so finally takes it out even if
		// an assertion fails.
		TestRows.insert("insert into topleveldomain (id, accountno) values (82000, 1)");
		try {
			TestRows.update("update domain set topleveldomainid=82000 where domaincode=82000");
			assertEquals("2", job.getJobProperty("82000").get(0).get("enginetype"), "an engine of the foundation account");
		} finally {
			TestRows.update("delete from topleveldomain where id=82000");
		}

		// A real-time job is described without a stored job row. Id 82400 and the text come from
		// the arguments, the flags add savetmx, and minserver and maxserver come from the domain
		// as for stored jobs.
		HashMap<String, Object> realtime = job.getJobPropertyRealtime("82400", "82000", "82000", "82000", "jobs text", "31", "plaintext", "1", "0", "", "1", userId, "4",
				"", "", "savetmx=\"true\"", "0", "").get(0);
		assertEquals(82400L, ((Number) realtime.get("id")).longValue());
		assertEquals(project.resolve("default.82000.ptc").toString(), realtime.get("ptc"), "realtime jobs get the default lists only");
		assertFalse(realtime.containsKey("tut"));
		assertEquals("true", realtime.get("savetmx"));
		assertEquals("jobs text", realtime.get("inputurl"));
		assertEquals("true", realtime.get("billable"), "the account domain is billable");
		assertEquals("JOBST", realtime.get("targetlanguage"));
		assertEquals("6", realtime.get("maxserver"));
		// Only the seventeenth argument changes, from "0" to "1", and billable turns "false".
		assertEquals("false", job.getJobPropertyRealtime("82400", "82000", "82000", "82000", "", "31", "plaintext", "1", "0", "", "1", userId, "4",
				"", "", "", "1", "").get(0).get("billable"), "a non-billable user");
		// An unknown domain 82499 yields a single empty map.
		assertTrue(job2.getJobPropertyRealtime("82400", "82000", "82499", "82000", "", "31", "plaintext", "1", "0", "", "1", userId, "4").get(0).isEmpty(), "unknown domain");
	}

	@Test
	void j2_7_unmountedFolderOrUnknownJob(@TempDir Path dir) throws Exception {
		Path settings = dir.resolve("db.properties");
		try (InputStream in = Job2Test.class.getResourceAsStream("/db.properties")) {
			Files.write(settings, in.readAllBytes());
		}
		// The mount folder does not exist and enable_mount is on, so building the property map
		// throws.
		Files.writeString(settings, Files.readString(settings) + "\nTranslationProcessing.MountPath=" + dir.resolve("gone") + "\nTranslationProcessing.enable_mount=1\n");
		Job2 job = new Job2(Fakes.servletContext(), settings.toString());
		assertEquals("Mount Path is disconnected.", assertThrows(Exception.class, () -> job.getJobProperty("82000")).getMessage());
	}

	// J2-8
	@Test
	void j2_8_serverAllocation() throws Exception {
		// The account domain's own id, needed to link dedicated servers.
		long domainId = ((Number) TestRows.value("select id from accountdomain where accountno=82000")).longValue();
		// 82000 and 82001 share jobs-tx1 as type 1, 82002 is disabled, and 82003 is type 2 on a
		// realtime machine. 82004 to 82007 are type 0; of these, jobs-tx3 is not one of the
		// domain's sites, and 82007 uses engine type 1.
		TestRows.insert("insert into translateserver (id, serverip, servertype, enginetype, allocatedmachine, translationport, managementport, disabled) values "
				+ "(82000,'jobs-tx1',1,0,'localhost',5001,5002,0),(82001,'jobs-tx1',1,0,'localhost',5011,5012,0),(82002,'jobs-off',1,0,'localhost',5001,5002,1),"
				+ "(82003,'jobs-v1',2,0,'localhost.realtime',6001,6002,0),(82004,'jobs-tx1',0,0,'localhost',7001,7002,0),(82005,'jobs-tx2',0,0,'localhost',7101,7102,0),"
				+ "(82006,'jobs-tx3',0,0,'localhost',7201,7202,0),(82007,'jobs-tx2',0,1,'localhost',7301,7302,0)");
		for (int server = 82000; server <= 82003; server++)
			TestRows.insert("insert into accountdomaindedicated (accountdomainid, translateserverid) values (?,?)", domainId, server);
		Job2 job = new Job2();

		// Servers with the same address merge into one entry, serverip1, with comma-joined ports.
		// The disabled 82002 and the type 2 82003 are left out, and the port order is not fixed,
		// hence the sort.
		JSONObject dedicated = new JSONObject(job.getDedicateServer("82000", "0"));
		assertEquals(1, dedicated.length());
		assertEquals(List.of("5001", "5011"), sorted(new ArrayList<Object>(List.of(dedicated.getJSONObject("serverip1").getString("translationport").split(",")))));
		assertEquals(List.of("5002", "5012"), sorted(new ArrayList<Object>(List.of(dedicated.getJSONObject("serverip1").getString("managementport").split(",")))));
		assertEquals("", job.getDedicateServer("82000", "1"));

		JSONObject virtual = new JSONObject(job.getVirtualDedicateServer("82000", "0"));
		assertEquals("jobs-v1", virtual.getJSONObject("serverip1").get("serverip"));
		// Account 82001 has no dedicated rows, yet with engine type "1" an entry is still made,
		// named "server…" on port 5001.
		JSONObject generated = new JSONObject(job.getVirtualDedicateServer("82001", "1")).getJSONObject("serverip1");
		assertTrue(generated.getString("serverip").startsWith("server"));
		assertEquals("5001", generated.get("translationport"));

		// Shared servers are the type 0, engine 0 servers at the domain's sites jobs-tx1 and
		// jobs-tx2. jobs-tx3 and the engine 1 82007 are left out, and an unknown domain gives "".
		JSONObject shared = new JSONObject(job.getShareServer("82000", "82000", "0"));
		Map<Object, Object> ports = new HashMap<Object, Object>();
		for (String key : shared.keySet()) ports.put(shared.getJSONObject(key).get("serverip"), shared.getJSONObject(key).get("translationport"));
		assertEquals(Map.of("jobs-tx1", "7001", "jobs-tx2", "7101"), ports);
		assertEquals("", job.getShareServer("82000", "82499", "0"));
	}

	/**
	 * Job2 jobs J2-9 .. J2-16 (domains, language pairs, lookups, batches, daily reports, unknown
	 * words, portal password), on rows with codes and ids 82500-82999 and names starting with "words-".
	 */
	@Nested
	class Part2 {
		/**
		 * These shadow the outer fields; the outer setup still runs first and fills its own
		 * copies.
		 */
		String userId;
		Job2 job2;

		@BeforeEach
		void rows() throws Exception {
			TestRows.insert("insert into language (languagecode, language, languageabbreviation) values (82500,'words-Source','WORDSS'),(82501,'words-Target','WORDST')");
			// Pair 82501 is the reverse direction and is disabled, which j2_10 relies on.
			TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (82500,82500,82501,0),(82501,82501,82500,1)");
			TestRows.insert("insert into account (accountno, shortname) values (82500,'words-account'),(82501,'words-other')");
			// The allowed list is stored with a space after the comma, and j2_9 expects it back as
			// is.
			userId = String.valueOf(TestRows.insert("insert into accountuser (username, accountno, alloweddomaincodes, nonbillable) values ('words-user',82500,'82500, 82502',1)"));
			TestRows.insert("insert into topleveldomain (id) values (82500)");
			// 82500 and 82503 translate (engine type 0), 82501 capitalizes (engine type 1)
			TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, enginetype, versionno, capitalizecode, topleveldomainid, googleapikey, readallunknowndictionaries) values "
					+ "(82500,'words-domain',82500,0,3,82501,82500,'words-gkey',1),(82501,'words-capitalize',82500,1,2,0,82500,null,null),(82503,'words-notallowed',82500,0,1,0,82500,null,null)");
			// Status 7 marks a released version; 82500 has released version 3 and version 4 at
			// status 5.
			TestRows.insert("insert into subdomainversion (domaincode, versionno, subdomainversionstatuscode) values (82500,3,7),(82500,4,5),(82501,2,7),(82503,1,7)");
			// The row for account 1 gives domain 82500 to the foundation account, and the two
			// 82500 rows give the defaults of 6 and 2 read in j2_9.
			TestRows.insert("insert into accountdomain (accountno, domaincode, languagepaircode, defaultpriority, changeprioritypermission) values (82500,82500,82500,6,1),(82500,82503,82500,2,0),(1,82500,82500,1,0)");
			job2 = new Job2();
		}

		private List<Object> column(List<HashMap<String, Object>> rows, String key) {
			List<Object> values = new ArrayList<Object>();
			for (HashMap<String, Object> row : rows)
				values.add(row.get(key) == null ? null : String.valueOf(row.get(key)));
			return values;
		}

		@Test
		void j2_9_domainPermissionAndVersions() throws Exception {
			assertEquals("82500, 82502", job2.getAllowedDomainCodes(userId, "82500"));
			assertTrue(job2.checkDomainCanTranslate("82500", "82500", "82500", "", "", userId, false));
			assertTrue(job2.checkAccountDomainExist("82500", "82500", "82500", "", ""));

			// Asks for version 4 with status 5 and engine type 0. The domain's default version 3
			// and its capitalize code come along in the row.
			ArrayList<HashMap<String, Object>> versions = job2.getAccountDomainExist("82500", "82500", "82500", "", "", "4", "5", "0");
			assertEquals(Arrays.asList("4"), column(versions, "versionno"));
			assertEquals("3", String.valueOf(versions.get(0).get("defaultversionno")));
			assertEquals("82501", String.valueOf(versions.get(0).get("capitalizecode")));

			HashMap<String, Object> domain = job2.getDomainVersion("82500", "82500", "", "");
			assertEquals(3, domain.get("versionno"));
			assertEquals(82501, domain.get("capitalizecode"));
			ArrayList<HashMap<String, Object>> capitalize = job2.getCapitalizeVersion("82501", "", "", "", "");
			assertEquals(Arrays.asList("2"), column(capitalize, "versionno"));

			ArrayList<HashMap<String, Object>> priority = job2.getPriorityFromAccountDomain("82500", "82500", "82500");
			assertEquals(1, priority.size());
			assertEquals(6, priority.get(0).get("defaultpriority"));
			// With only the account given, both of its account domains are returned, 6 before 2.
			assertEquals(Arrays.asList("6", "2"), column(job2.getPriorityFromAccountDomain("82500", "", ""), "defaultpriority"));

			Job2 web = new Job2();
			// Lists the account's domains. The foundation listing includes 82500 through the
			// account 1 row.
			assertEquals(Arrays.asList("82500", "82503"), column(web.getAccountDomain("82500"), "domaincode"));
			ArrayList<HashMap<String, Object>> foundation = web.getFoundationDomain();
			HashMap<String, Object> found = null;
			for (HashMap<String, Object> row : foundation)
				if ("82500".equals(String.valueOf(row.get("domaincode")))) found = row;
			assertEquals("words-domain", found.get("domainname"));
			assertEquals("3", String.valueOf(found.get("versionno")));
		}

		@Test
		void domainPermissionIsRefusedOutsideTheAllowedListAndTheAccountDomains() throws Exception {
			assertFalse(job2.checkDomainCanTranslate("82500", "82503", "82500", "", "", userId, false), "82503 is not in the user's allowed list");
			assertFalse(job2.checkDomainCanTranslate("82500", "82502", "82500", "", "", userId, false), "allowed but no account domain");
			assertFalse(job2.checkDomainCanTranslate("82501", "82500", "82500", "", "", userId, false), "another account");
			assertTrue(job2.checkDomainCanTranslate("82501", "82500", "82500", "", "", userId, true), "an admin looks across accounts");
			// No domain of this pair has the "-US" variant.
			assertFalse(job2.checkAccountDomainExist("82500", "82500", "82500", "-US", ""), "another language variant");
			TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, enginetype, sourcelanguagevariant) values (82504,'words-us',82500,0,'-US')");
			TestRows.insert("insert into subdomainversion (domaincode, versionno, subdomainversionstatuscode) values (82504,1,7)");
			TestRows.insert("insert into accountdomain (accountno, domaincode, languagepaircode) values (82500,82504,82500)");
			assertTrue(job2.checkAccountDomainExist("82500", "82504", "82500", "-US", ""));
			assertFalse(job2.checkAccountDomainExist("82500", "82504", "82500", "", ""));
			// Wraps the single map in a list so column can read its code.
			assertEquals(Arrays.asList("82504"), column(Arrays.asList(job2.getDomainVersion("82504", "82500", "-US", "")), "domaincode"));

			TestRows.update("update accountuser set alloweddomaincodes=null where username='words-user'");
			// A NULL allowed list lets every domain through, as long as the account has it.
			assertTrue(job2.checkDomainCanTranslate("82500", "82503", "82500", "", "", userId, false), "no allowed list allows every domain");

			// An end date in the past makes the account domain count as absent.
			TestRows.update("update accountdomain set startdate=now() - interval 2 day, enddate=now() - interval 1 day where accountno=82500 and domaincode=82503");
			assertFalse(job2.checkAccountDomainExist("82500", "82503", "82500", "", ""), "expired account domain");
			TestRows.update("update subdomainversion set subdomainversionstatuscode=5 where domaincode=82500");
			assertFalse(job2.checkAccountDomainExist("82500", "82500", "82500", "", ""), "no released version");
			assertTrue(job2.getAccountDomainExist("82500", "82500", "82500", "", "", "", "", "1").isEmpty(), "engine type 1 only");
			// An unknown domain gives null, not an empty map.
			assertNull(job2.getDomainVersion("82599", "82500", "", ""));
		}

		@Test
		void j2_10_languagePairs() throws Exception {
			assertEquals("82500", job2.getLanguagePairCode("WORDSS", "WORDST"));
			assertEquals("82500", job2.checkLanguagePair("WORDSS", "WORDST"));
			assertEquals(Arrays.asList("82500"), column(job2.getLanguagePair("WORDSS", "WORDST"), "languagepaircode"));

			assertEquals("", job2.checkLanguagePair("WORDST", "WORDSS"), "pair 82501 is disabled");
			assertTrue(job2.getLanguagePair("WORDST", "WORDSS").isEmpty());
			// Unknown abbreviations throw instead of returning "".
			Exception e = assertThrows(Exception.class, () -> job2.getLanguagePairCode("WORDSS", "WORDSX"));
			assertEquals("Invalid Source or Target Language.", e.getMessage());
		}

		@Test
		void j2_11_referenceLists() throws Exception {
			TestRows.insert("insert into jobtype (jobtypecode, jobtypename, jobtypeextension, outputextension, disabled) values (82500,'words-type','wordsx',null,0),(82501,'words-off','wordsx','pdf',1)");
			TestRows.insert("insert into datasettype (datasettypecode, datasettypename) values (82500,'words-set'),(82501,'words-set2')");
			List<Object> codes = column(job2.getJobTypeList(), "jobtypecode");
			assertTrue(codes.contains("82500") && !codes.contains("82501"), "disabled job types are left out");
			ArrayList<HashMap<String, Object>> type = job2.getJobType("", "", "wordsx");
			assertEquals(1, type.size());
			assertEquals("words-type", type.get(0).get("jobtypename"));
			// A NULL output extension comes back as "".
			assertEquals("", type.get(0).get("outputextension"));
			assertEquals(1, job2.getJobType("82500", "words-type", "").size());
			// A disabled type stays hidden even when looked up by code and name.
			assertTrue(job2.getJobType("82500", "words-off", "").isEmpty());

			assertEquals(Arrays.asList("Completed"), column(job2.getStatus("2", ""), "statusname"));
			assertEquals(Arrays.asList("18"), column(job2.getStatus("", "Cancelled"), "statuscode"));

			assertEquals(Arrays.asList("words-set2"), column(job2.getDatasetType("82501"), "datasettypename"));
			// A blank code lists every dataset type, at least the two seeded here.
			assertTrue(job2.getDatasetType("").size() >= 2);

			ArrayList<HashMap<String, Object>> users = job2.getAccountUser("82500");
			assertEquals(Arrays.asList("words-user"), column(users, "username"));
			assertEquals(userId, String.valueOf(users.get(0).get("id")));
			assertEquals(true, users.get(0).get("nonbillable"));
		}

		@Test
		void j2_12_jobBatches() throws Exception {
			assertFalse(job2.jobBatchIsExist("words-batch"));
			assertEquals("", job2.getJobBatchId("words-batch"));
			// The new batch's generated id, read back through the batch name.
			int batchId = job2.insertJobBatch("words-batch", "words-desc", userId);
			assertTrue(batchId > 0);
			assertTrue(job2.jobBatchIsExist("words-batch"));
			assertEquals(String.valueOf(batchId), job2.getJobBatchId("words-batch"));
			// A blank name gives "".
			assertEquals("", job2.getJobBatchId(" "));

			ArrayList<HashMap<String, Object>> batch = job2.getJobBatch(String.valueOf(batchId), "");
			assertEquals(1, batch.size());
			assertEquals("words-desc", batch.get(0).get("batchdesc"));
			assertEquals(Integer.valueOf(userId), batch.get(0).get("createdby"));
			assertEquals(1, job2.getJobBatch("", "words-batch").size());
			// With both an id and a name, both must match.
			assertTrue(job2.getJobBatch(String.valueOf(batchId), "words-other").isEmpty());
		}

		/** Rows of account 82500 as "hour status jobs tucount words" (hour left out when absent). */
		private List<String> summary(ArrayList<HashMap<String, Object>> rows) {
			// Rows of other accounts are skipped; missing summary values print as "null".
			List<String> lines = new ArrayList<String>();
			for (HashMap<String, Object> r : rows)
				if ("82500".equals(String.valueOf(r.get("accountno"))))
					lines.add((r.containsKey("hour") ? r.get("hour") + " " : "") + r.get("jobstatusname") + " " + r.get("totaljobs") + " "
							+ r.get("tucount") + " " + r.get("sourcewordscount"));
			return lines;
		}

		@Test
		void j2_13_dailyReports() throws Exception {
			TestRows.insert("insert into jobtype (jobtypecode, jobtypename, jobtypeflag) values (82500,'words-a','words-flag'),(82501,'words-b','words-other')");
			// The queued job's type carries "words-flag". The archived jobs are 82501 (the other
			// flag), 82502 and 82503, and 82503 falls on the next day, outside the range.
			TestRows.insert("insert into job (id, statuscode, accountno, jobtypecode, createddate) values (82500,1,82500,82500,'2001-02-03 10:15:00')");
			TestRows.insert("insert into jobarchive (id, statuscode, accountno, jobtypecode, createddate) values "
					+ "(82501,2,82500,82501,'2001-02-03 10:20:00'),(82502,2,82500,82500,'2001-02-03 11:05:00'),(82503,2,82500,82500,'2001-02-04 11:05:00')");
			TestRows.insert("insert into jobsummary (id, tucount, sourcewordscount) values (82501,4,40),(82502,1,10),(82503,7,70)");
			String from = "2001-02-03 00:00:00", to = "2001-02-03 23:59:59";

			// Grouped by hour and status, 10:00 holds 82501 completed with 4 TUs and 40 words and
			// 82500 processing with no summary row; 11:00 holds 82502 with 1 and 10.
			assertEquals(Arrays.asList("10 Completed 1 4 40", "10 Processing 1 null null", "11 Completed 1 1 10"), summary(job2.getDailySummary(from, to)));
			assertEquals(Arrays.asList("10 Processing 1 null null", "11 Completed 1 1 10"), summary(job2.getDailySummary(from, to, "words-flag")));

			// Without the hour, completed sums to 2 jobs, 5 TUs and 50 words, and the missing
			// summary counts as 0. The flag filter removes 82501, leaving 1, 1, 10.
			assertEquals(Arrays.asList("Completed 2 5 50", "Processing 1 0 0"), summary(job2.getDailyStatusSummary(from, to)));
			assertEquals(Arrays.asList("Completed 1 1 10", "Processing 1 0 0"), summary(job2.getDailyStatusSummary(from, to, "words-flag")));
			assertTrue(summary(job2.getDailyStatusSummary("2001-01-01", "2001-01-02")).isEmpty());
			// The four stored rows match the two getDailyStatusSummary results in call order, each
			// stamped with the from value.
			assertEquals(Arrays.asList("words-account Completed 2 50 " + from, "words-account Processing 1 0 " + from, "words-account Completed 1 10 " + from,
					"words-account Processing 1 0 " + from), stored("select concat_ws(' ', accountname, statusname, totaljobs, sourcewordscount, startdatetime) "
					+ "from accountjobsummary where accountno=82500 order by id"), "each report is stored per account and status");
		}

		/** The first column of every row of a query, as text. */
		private List<Object> stored(String sql, Object... args) throws Exception {
			List<Object> values = new ArrayList<Object>();
			// Opens its own JDBC connection from the "AOV3" connection string in the
			// "ConnectionStrings" settings. Closing the statement also closes the result set.
			try (Connection con = DriverManager.getConnection(new DB("ConnectionStrings", "AOV3").connectionString);
					PreparedStatement stmt = con.prepareStatement(sql)) {
				for (int i = 0; i < args.length; i++) stmt.setObject(i + 1, args[i]);
				ResultSet rs = stmt.executeQuery();
				while (rs.next()) values.add(rs.getString(1));
			}
			return values;
		}

		@Test
		void j2_16_portalPasswordLookup() throws Exception {
			TestRows.insert("insert into user_ (userId, screenName, password_) values (82500,'words-user','words-secret')");
			assertEquals("words-secret", job2.getPassword("words-user"));
			assertEquals("", job2.getPassword("words-nobody"));
		}

		@SafeVarargs
		private final <K> HashMap<K, String> entries(K[] keys, String... values) {
			// Pairs keys with values by index in insertion order; values needs at least as many
			// entries as keys.
			HashMap<K, String> map = new LinkedHashMap<K, String>();
			for (int i = 0; i < keys.length; i++) map.put(keys[i], values[i]);
			return map;
		}

		private HashMap<String, Object> keyed(Object... keysAndMaps) {
			HashMap<String, Object> map = new LinkedHashMap<String, Object>();
			// Takes alternating keys and values. A repeated key replaces the earlier value.
			for (int i = 0; i < keysAndMaps.length; i += 2) map.put((String) keysAndMaps[i], keysAndMaps[i + 1]);
			return map;
		}

		@Test
		void j2_14_resolvedUnknownWordDictionary() throws Exception {
			// The returned id is the new row's id; it starts with a count of 2.
			int id = job2.insertUnknownWords("82500", "words-hello", "words-bonjour", 2, userId);
			String sid = String.valueOf(id);
			assertEquals(Arrays.asList("words-bonjour"), column(job2.getUnknownWords(sid, "", "", "", ""), "targetwords"));
			// The update replaces the target and adds "3". Later calls add 1 (the default), 4 (the
			// unknown id 82599 is ignored), 5, and 1 and 2 from two keys that differ only in their
			// first part. That gives 2+3+1+4+5+1+2 = 18.
			job2.updateUnknownWords(sid, "", "", "words-salut", "3", userId);
			job2.updateUnknownWordsCount(sid, userId);
			job2.updateUnknownWordsCount(sid + ",82599", "4", userId);
			job2.updateUnknownWordsCount(entries(new Long[] { (long) id }, "5"), userId);
			job2.updateUnknownWordsCount(keyed("82500_82500_" + userId, entries(new Long[] { (long) id }, "1"), "82501_82500_" + userId, entries(new Long[] { (long) id }, "2")));
			ArrayList<HashMap<String, Object>> word = job2.getUnknownWords("82500", "'words-hello','words-none'");
			assertEquals(1, word.size());
			assertEquals("words-salut", word.get(0).get("targetwords"));
			assertEquals(2 + 3 + 1 + 4 + 5 + 1 + 2, word.get(0).get("count"));

			// batches with explicit ids: a skipped entry (empty target, zero count) leaves the others stored
			job2.insertUnknownWords("82500", entries(new Long[] { 82500L, 82501L, 82502L }, "words-a|words-A|1", "words-b||1", "words-c|words-C|2"), userId, "82500");
			// This overload takes no pair, so words-e is stored with a NULL pair, and words-d with
			// count 0 is skipped.
			job2.insertUnknownWords(82501, entries(new Long[] { 82503L, 82504L }, "words-d|words-D|0", "words-e|words-E|1"), userId);
			// Both keys are the same string, so keyed keeps only the second map. 82505 and 82506
			// never reach Job2, and 82507 takes pair 82500 from the key.
			job2.insertUnknownWords(keyed("x_82500_82500_" + userId, entries(new Long[] { 82505L, 82506L }, "words-f|words-F|0", "words-g|words-G|1"),
					"x_82500_82500_" + userId, entries(new Long[] { 82507L }, "words-h|words-H|3")));
			assertEquals(Arrays.asList("82500 82500 words-a words-A 1", "82502 82500 words-c words-C 2", "82504 null words-e words-E 1", "82507 82500 words-h words-H 3"),
					stored("select concat_ws(' ', id, ifnull(languagepaircode,'null'), sourcewords, targetwords, count) from unknownwords where id between 82500 and 82507 order by id"));

			// a word resolved in the dictionary wins over the same word still queued, a queued one has no target
			job2.insertUnknownWordsGoogle("82500", "words-a", 1, userId);
			job2.insertUnknownWordsGoogle("82500", "words-q", 1, userId);
			// Results are keyed by word. The resolved target wins for words-a; words-q, only
			// queued, gets "".
			HashMap<String, Object> service = job2.getUnknownWordsService("82500", "'words-a','words-q','words-none'");
			assertEquals(Arrays.asList("words-a", "words-q"), new ArrayList<String>(new java.util.TreeSet<String>(service.keySet())));
			assertEquals("words-A", ((HashMap<?, ?>) service.get("words-a")).get("targetwords"));
			assertEquals("", ((HashMap<?, ?>) service.get("words-q")).get("targetwords"));
			// With pair 82500 required, only words-a is left.
			assertEquals(1, job2.getUnknownWordsService("82500", "'words-a','words-q'", "82500").size(), "queued words-q has no language pair");
			assertTrue(job2.getUnknownWordsService("82500", " ").isEmpty());
		}

		@Test
		void j2_14_unknownWordContexts() throws Exception {
			// The context's generated id, read back with its job id.
			int ctx = job2.insertUnknownContext("82500", "words-ctx", userId);
			assertEquals(Arrays.asList("82500 words-ctx"), stored("select concat_ws(' ', jobid, context) from unknowncontext where id=?", ctx));

			// The key is the context and the value lists word ids. Empty ids in ",82500,82502" are
			// skipped, the entry with an empty context is not stored, and "1" becomes unknowntype.
			job2.insertUnknownWordsContext("82501", entries(new String[] { "words-ctx A", "" }, ",82500,82502", "82501"), userId, "1");
			// The job id, 82502, is the first part of the key. The empty id between commas is
			// skipped, and the apostrophe in "words-it's B" is stored unchanged.
			job2.insertUnknownWordsContext(keyed("82502_x_" + userId, entries(new String[] { "words-it's B", "words-ctx C" }, "82500,,82505", "82507")), "1");
			assertEquals(Arrays.asList("82501 words-ctx A 82500 1", "82501 words-ctx A 82502 1", "82502 words-it's B 82500 1", "82502 words-it's B 82505 1", "82502 words-ctx C 82507 1"),
					stored("select concat_ws(' ', c.jobid, c.context, w.unknownwordsid, w.unknowntype) from unknownwordscontext w "
							+ "inner join unknowncontext c on c.id=w.unknowncontextid where c.jobid between 82501 and 82502 order by w.id"));

			// Entries are "word id|context" for job 82503.
			job2.insertUnknownWordsContext("82503", "82500", new ArrayList<String>(Arrays.asList("82500|words-ctx D", "82502|words-it's E")), userId);
			// Entries are "source|target". words-x has an empty target and words-nopipe has no
			// separator, so only words-h is stored and linked.
			job2.insertUnknownWords("82504", "82500", "words-ctx F", new ArrayList<String>(Arrays.asList("words-h|words-H", "words-x|", "words-nopipe")), userId);
			assertEquals(Arrays.asList("82503 82500 words-ctx D 1", "82503 82502 words-it's E 1", "82504 words-h words-ctx F 1"),
					stored("select concat_ws(' ', w.jobid, ifnull(u.sourcewords, w.unknownwordsid), w.context, w.unknowntype) from unknownwordscontext w "
							+ "left join unknownwords u on u.id=w.unknownwordsid and w.jobid=82504 where w.jobid between 82503 and 82504 order by w.id"));
			assertEquals(Arrays.asList("words-h"), stored("select sourcewords from unknownwords where domaincode=82500"), "entries without a target are skipped");

			// An empty list is refused with this message.
			Exception e = assertThrows(Exception.class, () -> job2.insertUnknownWords("82504", "82500", "words-ctx", new ArrayList<String>(), userId));
			assertEquals("source and target word not found.", e.getMessage());
		}

		@Test
		void j2_15_unresolvedWordQueue() throws Exception {
			// Queues words-q with count 3 and returns its id.
			int gid = job2.insertUnknownWordsGoogle("82500", "words-q", 3, userId);
			String sgid = String.valueOf(gid);
			assertTrue(job2.checkUnknownWordsGoogleExist("82500", "words-q"));
			assertEquals(sgid, job2.getUnknownWordsGoogleId("82500", "words-q"));
			// Renames the queued word to words-r, which is why words-q is no longer found
			// afterwards.
			job2.updateUnknownWordsGoogle(sgid, "", "words-r", "2", userId);
			job2.updateUnknownWordsGoogleCount(sgid + ",82599", "1", userId);
			job2.updateUnknownWordsGoogleCount(keyed("a_b_" + userId, entries(new Long[] { (long) gid }, "2"), "c_d_" + userId, entries(new Long[] { (long) gid }, "1")));
			// The extra argument 5 goes with both calls; the one with 1 is counted and the one
			// with 6 changes nothing, giving the total of 10 below.
			job2.updateUnknownWordsGoogleCount(entries(new Long[] { (long) gid }, "1"), userId, 5);
			job2.updateUnknownWordsGoogleCount(entries(new Long[] { (long) gid }, "6"), userId, 5);
			assertFalse(job2.checkUnknownWordsGoogleExist("82500", "words-q"));
			assertEquals("10", job2.getUnknownWordsGoogleWithCount("82500").get("words-r"), "3 + 2 + 1 + 3 + 1, the retry over 5 is left out");

			// batches with explicit ids: a skipped entry (zero count, no words) leaves the others stored
			job2.insertUnknownWordsGoogle("82500", entries(new Long[] { 82510L, 82511L, 82512L }, "words-s|2", "words-skip|0", "words-t|1"), userId, "82500");
			// "|1" has no words and is skipped; this overload stores domain 82501 with a NULL
			// pair.
			job2.insertUnknownWordsGoogle(82501, entries(new Long[] { 82513L, 82514L }, "|1", "words-u|1"), userId);
			// The two keys differ, so both maps are passed. The empty pair part of "x__82501_"
			// leaves the pair NULL, and words-skip is skipped again.
			job2.insertUnknownWordsGoogle(keyed("x_82500_82500_" + userId, entries(new Long[] { 82515L, 82516L }, "words-skip|0", "words-v|4"),
					"x__82501_" + userId, entries(new Long[] { 82517L }, "words-w|5")));
			assertEquals(Arrays.asList("82510 82500 82500 words-s 2", "82512 82500 82500 words-t 1", "82514 null 82501 words-u 1", "82516 82500 82500 words-v 4", "82517 null 82501 words-w 5"),
					stored("select concat_ws(' ', id, ifnull(languagepaircode,'null'), domaincode, words, count) from unknownwordsgoogle where id between 82510 and 82517 order by id"));

			job2.insertUnknownWordsGoogle("82500", new ArrayList<String>(Arrays.asList("words-x1", "words-x2")), "7", userId);
			// The empty entry is skipped; these queue contexts get unknowntype 2.
			job2.insertUnknownWordsGoogle("82505", "82500", "words-ctx G", new ArrayList<String>(Arrays.asList("words-y", "")), userId);
			job2.insertUnknownWordsGoogle("82506", "82500", "words-ctx H", "words-z", "2", userId);
			// Links the already-queued 82510 (words-s) to job 82507.
			job2.insertUnknownWordsGoogleContext("82507", "82500", new ArrayList<String>(Arrays.asList("82510|words-ctx I")), userId);
			assertEquals(Arrays.asList("82505 words-y words-ctx G 2", "82506 words-z words-ctx H 2", "82507 words-s words-ctx I 2"),
					stored("select concat_ws(' ', w.jobid, g.words, w.context, w.unknowntype) from unknownwordscontext w "
							+ "inner join unknownwordsgoogle g on g.id=w.unknownwordsid where w.jobid between 82505 and 82507 order by w.jobid"));

			// Domain 82500 now queues words-r, words-s, words-t, words-v, words-x1, words-x2,
			// words-y and words-z, so 8.
			assertEquals(8, job2.countUnknownWordsGoogle("82500"));
			assertEquals(Arrays.asList("words-s", "words-t"), column(job2.getUnknownWordsGoogle("82500", "'words-t','words-s'"), "words").stream().sorted().collect(java.util.stream.Collectors.toList()));
			// With only pair 82500, words-u, which has a NULL pair, is left out.
			assertEquals(Arrays.asList("words-s"), column(job2.getUnknownWordsGoogle("", "'words-s','words-u'", "82500"), "words"));
			assertTrue(job2.getUnknownWordsGoogle("", "'words-s'", "").isEmpty());
			// Takes a page of 3 by domain, with domaincode as text. With null bounds it returns
			// all 8.
			ArrayList<HashMap<String, Object>> page = job2.getUnknownWordsGoogleLimit("82500", 2, 3);
			assertEquals(3, page.size());
			assertEquals("82500", page.get(0).get("domaincode"));
			assertEquals(8, job2.getUnknownWordsGoogleLimit("82500", null, null).size());
			// Each value is "id|count" and is keyed by word.
			assertEquals("82510|2", job2.getUnknownWordsGoogleByDomain("82500").get("words-s"));
			assertEquals("7", job2.getUnknownWordsGoogleWithCount("82500").get("words-x2"));

			// 82509 names domain 82599, which has no row.
			TestRows.insert("insert into job (id, languagepaircode, domaincode, statuscode) values (82508,82500,82500,1),(82509,82500,82599,1)");
			ArrayList<HashMap<String, Object>> info = job2.getJobUnknownInfo("82508");
			assertEquals(1, info.size());
			// The languages come from the pair's abbreviations and the key from the domain; the
			// external key prints empty, and the domain's flag 1 reads "true".
			assertEquals("WORDSS WORDST words-gkey  true", info.get(0).get("sourcelanguage") + " " + info.get(0).get("targetlanguage") + " "
					+ info.get(0).get("googleapikey") + " " + info.get(0).get("externaltranslationkey1") + " " + info.get(0).get("readallunknowndictionaries"));
			// The job row still yields a row, with the flag "false".
			assertEquals("false", job2.getJobUnknownInfo("82509").get(0).get("readallunknowndictionaries"), "no domain row");
			assertTrue(job2.getJobUnknownInfo("82599").isEmpty());
		}

		@Test
		void longListsAreSentInBatchesAndAllStored() throws Exception {
			ArrayList<String> words = new ArrayList<String>(), contexts = new ArrayList<String>();
			// Exact counts of 201 and 101 are checked below, so every entry must be stored,
			// including any in a final partial batch.
			for (int i = 0; i < 201; i++) words.add("words-w" + i);
			for (int i = 0; i < 101; i++) contexts.add((82500 + i) + "|words-c" + i);
			job2.insertUnknownWordsGoogle("82502", words, "1", userId);
			job2.insertUnknownWordsContext("82510", "82502", contexts, userId);
			job2.insertUnknownWordsGoogleContext("82511", "82502", new ArrayList<String>(words.stream()
					.map(w -> "82500|" + w).collect(java.util.stream.Collectors.toList())), userId);
			assertEquals(201, job2.countUnknownWordsGoogle("82502"));
			// Word contexts carry unknowntype 1 and queue contexts 2, so max() tells the two jobs
			// apart.
			assertEquals(Arrays.asList("82510 101 1", "82511 201 2"), stored("select concat_ws(' ', jobid, count(*), max(unknowntype)) from unknownwordscontext "
					+ "where jobid in (82510, 82511) group by jobid order by jobid"));
		}

		@AfterEach
		void cleanup() throws Exception {
			// These subqueries find the word and context ids linked from unknownwordscontext, so
			// the links can be deleted before the rows they point to.
			String ctx = "(select id from unknowncontext where jobid between 82500 and 82999)";
			String words = "(select id from unknownwords where domaincode between 82500 and 82999)";
			String queue = "(select id from unknownwordsgoogle where domaincode between 82500 and 82999)";
			String[] sql = {
				"delete from unknownwordscontext where jobid between 82500 and 82999 or unknowncontextid in " + ctx
						+ " or unknownwordsid in " + words + " or unknownwordsid in " + queue,
				"delete from unknowncontext where jobid between 82500 and 82999",
				"delete from unknownwords where domaincode between 82500 and 82999 or id between 82500 and 82999",
				"delete from unknownwordsgoogle where domaincode between 82500 and 82999 or id between 82500 and 82999",
				"delete from job where id between 82500 and 82999", "delete from jobarchive where id between 82500 and 82999",
				"delete from jobsummary where id between 82500 and 82999",
				"delete from accountjobsummary where accountno between 82500 and 82999",
				"delete from jobtype where jobtypecode between 82500 and 82999",
				"delete from datasettype where datasettypecode between 82500 and 82999",
				"delete from jobbatch where batchname like 'words-%'",
				"delete from accountdomain where domaincode between 82500 and 82999",
				"delete from subdomainversion where domaincode between 82500 and 82999",
				"delete from domain where domaincode between 82500 and 82999",
				"delete from topleveldomain where id between 82500 and 82999",
				"delete from accountuser where username like 'words-%'",
				"delete from account where accountno between 82500 and 82999",
				"delete from languagepair where languagepaircode between 82500 and 82999",
				"delete from language where languagecode between 82500 and 82999",
				"delete from user_ where userId between 82500 and 82999" };
			// Runs in array order: links first, then words, jobs and lookups, then domains,
			// accounts and languages.
			for (String s : sql)
				TestRows.update(s);
		}
	}
}
