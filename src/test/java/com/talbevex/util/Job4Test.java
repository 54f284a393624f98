/*
 * Exercises Job4's read-side queries: job type and status lookups, the paged job search across
 * live, archive and housekeeping tables, one job's detail, job files and file types, and
 * statistics, scores and recent jobs. rows() builds one account, user, batch, project and language
 * pair, the live job 81201, the archived jobs 81202 and 81204, the housekeeping job 81203, and
 * their files and summaries. cleanup() deletes every row in the 81200-81299 range or with a
 * 'queue-' name. queue() maps named arguments onto getJobQueue's 35 positional parameters, so each
 * test states only the filters it uses.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rows are marked "queue-j4" and use codes and ids 81200-81299. */
class Job4Test {
	/**
	 * Keys returned by TestRows.insert; a is the account as a string, because Job4 takes its
	 * arguments as strings.
	 */
	long acc, user, batch;
	String a;

	@BeforeEach
	void rows() throws Exception {
		acc = TestRows.insert("insert into account (shortname) values ('queue-j4 acc')");
		a = String.valueOf(acc);
		user = TestRows.insert("insert into accountuser (username, accountno) values ('queue-j4 alice',?)", acc);
		batch = TestRows.insert("insert into jobbatch (batchname) values ('queue-j4 batch')");
		TestRows.insert("insert into language (languagecode, language, languageabbreviation) values (81201,'QUEUEish','XA'),(81202,'QUEUEese','XB')");
		TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode) values (81201,81201,81202)");
		// The empty variants match the '' variants on the job rows, so the domain and pair joins
		// in the search find these rows.
		TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, sourcelanguagevariant, targetlanguagevariant) values (81201,'queue-j4 dom',81201,'','')");
		// 81202 is marked disabled, which lets j4_1 test getJobType's enabled and disabled
		// filters.
		TestRows.insert("insert into jobtype (jobtypecode, jobtypename, jobtypedesc, disabled) values (81201,'queue-j4 type','desc',0),(81202,'queue-j4 off','desc',1)");
		TestRows.insert("insert into project (projectno, accountno, foldername, description) values (81201,?,'queue-j4 folder','queue project')", acc);
		// The shared column list and placeholder list; each insert appends its own extra columns.
		// The placeholders are id, status, account, batch, createddate, updateddate and createdby.
		String cols = "(id, jobtypecode, statuscode, priority, accountno, projectno, languagepaircode, domaincode, sourcelanguagevariant, targetlanguagevariant, batchid, createddate, updateddate, createdby";
		String vals = "(?,81201,?,2,?,81201,81201,81201,'','',?,?,?,?";
		// The live job 81201 at status 0 has the latest createddate of the three rows a non-admin
		// sees.
		TestRows.insert("insert into job " + cols + ") values " + vals + ")", 81201, 0, acc, batch, "2026-01-03 00:00:00", "2026-01-03 00:00:00", user);
		// The archived job 81202 at status 2 carries warningcount 3 and its own start and end.
		TestRows.insert("insert into jobarchive " + cols + ", warningcount, startdate, enddate) values " + vals + ",3,'2026-01-05 09:00:00','2026-01-05 10:00:00')", 81202, 2, acc, batch, "2026-01-02 00:00:00", "2026-01-05 00:00:00", user);
		// Archived job 81204 at status 7 is older than the rest and shows up in the search only
		// when isAdmin is "true".
		TestRows.insert("insert into jobarchive " + cols + ") values " + vals + ")", 81204, 7, acc, batch, "2025-01-01 00:00:00", "2025-01-01 00:00:00", user);
		// The housekeeping job keeps its file names and sourcewordscount 50 in its own columns; it
		// has no jobfile or jobsummary rows.
		TestRows.insert("insert into jobhousekeeping " + cols + ", inputfile, outputfile, sourcewordscount) values " + vals + ",'queue-hk.txt','queue-hk.out',50)", 81203, 2, acc, batch, "2026-01-01 00:00:00", "2026-01-01 00:00:00", user);
		// File type 1 is listed as Input and type 2 as Output; 81201's input file carries the
		// description "first".
		TestRows.insert("insert into jobfile (jobid, jobfiletypecode, filename, description) values (81201,1,'queue-in1.txt','first'),(81201,2,'queue-out1.txt',null),(81202,1,'queue-in2.txt',null),(81202,2,'queue-out2.txt',null)");
		// The deleteddate keeps this file out of getJobFiles and checkJobFileExist.
		TestRows.insert("insert into jobfile (jobid, jobfiletypecode, filename, deleteddate) values (81202,2,'queue-gone.txt',now())");
		// These summaries supply the word counts: 10 for 81201 and 120 for 81202.
		TestRows.insert("insert into jobsummary (id, sourcewordscount, tucount, enddate) values (81201,10,1,'2026-01-03 00:00:00'),(81202,120,12,'2026-01-05 10:00:00')");
	}

	@AfterEach
	void cleanup() throws Exception {
		for (String table : new String[] { "job", "jobarchive", "jobhousekeeping", "jobsummary" })
			TestRows.update("delete from " + table + " where id between 81200 and 81299");
		TestRows.update("delete from jobfile where jobid between 81200 and 81299");
		// Only j4_4 inserts a jobfiletype row in the range.
		TestRows.update("delete from jobfiletype where jobfiletypecode between 81200 and 81299");
		TestRows.update("delete from score where jobid between 81200 and 81299");
		TestRows.update("delete from jobbatch where batchname like 'queue-%'");
		TestRows.update("delete from project where projectno between 81200 and 81299");
		TestRows.update("delete from jobtype where jobtypecode between 81200 and 81299");
		TestRows.update("delete from domain where domaincode between 81200 and 81299");
		TestRows.update("delete from languagepair where languagepaircode between 81200 and 81299");
		TestRows.update("delete from language where languagecode between 81200 and 81299");
		TestRows.update("delete from accountuser where username like 'queue-%'");
		TestRows.update("delete from account where shortname like 'queue-%'");
	}

	/**
	 * Lists getJobQueue's parameters in order; queue() finds a name's position here. Slot 4 is
	 * always passed as an empty array.
	 */
	static final List<String> ARGS = Arrays.asList("startDateTimeAdded", "endDateTimeAdded", "statusCode", "jobTypeCode", "accountNoList", "accountNo", "projectNo", "userId", "lpCode", "domainCode",
			"oprWord", "words", "jobId", "inputFile", "outputFile", "batchName", "startRowIndex", "endRowIndex", "startDateTimeUpdated", "endDateTimeUpdated", "reTranslate", "step", "priority",
			"startExpiryDate", "endExpiryDate", "jobFlags", "lastAction", "billable", "filesDeleted", "reTranlsateAvailable", "userName", "orderBy", "orderByType", "isAdmin", "jobTypeFlag");

	/** getJobQueue with the named arguments set (name, value, name, value ...) and every other one blank. */
	private ArrayList<HashMap<String, Object>> queue(String... named) throws Exception {
		// Every unnamed argument is blank. An unknown name makes indexOf return -1 and throws
		// ArrayIndexOutOfBoundsException, and so does an odd-length list on named[i + 1].
		String[] v = new String[ARGS.size()];
		Arrays.fill(v, "");
		for (int i = 0; i < named.length; i += 2) v[ARGS.indexOf(named[i])] = named[i + 1];
		// Each call builds a new Job4, so nothing carries over between searches.
		return new Job4().getJobQueue(v[0], v[1], v[2], v[3], new String[0], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21],
				v[22], v[23], v[24], v[25], v[26], v[27], v[28], v[29], v[30], v[31], v[32], v[33], v[34]);
	}

	private List<Object> ids(ArrayList<HashMap<String, Object>> rows) {
		List<Object> ids = new ArrayList<Object>();
		for (HashMap<String, Object> row : rows) ids.add(row.get("id"));
		return ids;
	}

	@Test
	void j4_1_lookups() throws Exception {
		Job4 job4 = new Job4();
		// "0" lists enabled types only, "1" disabled ones, and "" all of them.
		assertTrue(job4.getJobType("0").stream().anyMatch(r -> r.get("jobtypecode").equals(81201)));
		assertTrue(job4.getJobType("0").stream().noneMatch(r -> r.get("jobtypecode").equals(81202)));
		assertTrue(job4.getJobType("1").stream().anyMatch(r -> r.get("jobtypecode").equals(81202)));
		assertTrue(job4.getJobType("").stream().anyMatch(r -> r.get("jobtypecode").equals(81202)), "no filter");
		// getStatus filters by code or by name; giving a code and a name that disagree returns
		// nothing.
		assertEquals("Completed", job4.getStatus("2", "").get(0).get("statusname"));
		assertEquals(9, job4.getStatus("", "Error").get(0).get("statuscode"));
		assertEquals(0, job4.getStatus("2", "Error").size());
		assertEquals("Output", job4.getJobFileType("2", "", "", "", "", "").get(0).get("jobfiletypename"));
	}

	@Test
	void j4_2_searchAndPageJobsAcrossLiveArchiveAndHousekeeping() throws Exception {
		// The default order is by createddate, newest first; 81204 is hidden without admin rights.
		ArrayList<HashMap<String, Object>> rows = queue("accountNo", a, "isAdmin", "false");
		assertEquals(List.of(81201, 81202, 81203), ids(rows), "newest first, deleted archive job hidden");
		// Each row joins the input and output file names, the "XA-XB" pair name, the domain, the
		// project folder, the batch and an isarchived flag as text.
		HashMap<String, Object> live = rows.get(0), archived = rows.get(1), kept = rows.get(2);
		assertEquals("Queued", live.get("statusname"));
		assertEquals("queue-in1.txt", live.get("fileinput"));
		assertEquals("first", live.get("fileinputdescription"));
		assertEquals("queue-out1.txt", live.get("fileoutput"));
		assertEquals("XA-XB", live.get("languagepairname"));
		assertEquals("queue-j4 dom", live.get("domainname"));
		assertEquals("queue-j4 folder", live.get("projectname"));
		assertEquals("queue-j4 batch", live.get("batchname"));
		assertEquals("false", live.get("isarchived"));
		// The archived word count comes from jobsummary (120); the housekeeping one comes from its
		// own column (50).
		assertEquals(120L, ((Number) archived.get("wordcount")).longValue());
		assertEquals(3L, ((Number) archived.get("warningcount")).longValue());
		assertEquals("queue-hk.txt", kept.get("fileinput"));
		assertEquals("true", kept.get("isarchived"));
		assertEquals(50L, ((Number) kept.get("wordcount")).longValue());

		assertEquals(List.of(81201), ids(queue("accountNo", a, "statusCode", "0", "isAdmin", "false")));
		assertEquals(List.of(81202, 81203), ids(queue("accountNo", a, "statusCode", "2", "isAdmin", "false")));
		assertEquals(List.of(81201, 81202, 81203, 81204), ids(queue("accountNo", a, "isAdmin", "true")), "admins see deleted jobs");
		// Rows 0 to 2 of the default order give the two newest jobs.
		assertEquals(List.of(81201, 81202), ids(queue("accountNo", a, "startRowIndex", "0", "endRowIndex", "2")));
		// inputFile matches part of a file name, so "queue-in1" finds only 81201.
		assertEquals(List.of(81201), ids(queue("accountNo", a, "inputFile", "queue-in1")));
		// Only 81202, with 120 words, passes "> 100"; 81201 has 10 and 81203 has 50.
		assertEquals(List.of(81202), ids(queue("accountNo", a, "oprWord", ">", "words", "100")));
		assertEquals(List.of(81201, 81202, 81203), ids(queue("accountNo", a, "batchName", "queue-j4 batch", "userName", "queue-j4 alice", "jobTypeCode", "81201")));
		// An ascending createddate order reverses the default list.
		assertEquals(List.of(81203, 81202, 81201), ids(queue("accountNo", a, "orderBy", "j.createddate", "orderByType", "asc")));
		assertEquals(List.of(), ids(queue("accountNo", a, "jobId", "81299")));
		// A jobId list holding a non-numeric entry still matches the numeric ids it names.
		assertEquals(List.of(81201, 81203), ids(queue("accountNo", a, "jobId", "81201, 81203, x")), "ids are compared as values");
		assertEquals(List.of(81201), ids(queue("accountNo", a, "statusCode", "0", "jobId", "81201, x")));
		assertEquals(List.of(), ids(queue("accountNo", a, "batchName", "queue-j4 batch\\")), "a value ending in a backslash");
		// With isAdmin "false" and no account, or with account "0" and no admin flag, the search
		// returns nothing.
		assertEquals(List.of(), ids(queue("isAdmin", "false")), "neither an account nor an admin: no job");
		assertEquals(List.of(), ids(queue("accountNo", "0")), "no admin flag and account 0: no job");
		// The total counts the same three non-admin rows that the unfiltered search returns.
		assertEquals(3, new Job4().getJobQueueTotal("", "", "", "", new String[0], a, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "false"));
	}

	@Test
	void j4_3_oneJobInDetailFromWhereverItStands() throws Exception {
		Job4 job4 = new Job4();
		// Looks up the id in whichever of the live, archive or housekeeping tables holds it, and
		// names its status, files, account, project, creator and target language.
		HashMap<String, Object> live = job4.getJobOrJobArchiveDetailById("81201");
		assertEquals("Queued", live.get("jobstatusname"));
		assertEquals("queue-in1.txt", live.get("inputfile"));
		assertEquals("queue-out1.txt", live.get("outputfile"));
		assertEquals("queue-j4 acc", live.get("accountname"));
		assertEquals("queue project", live.get("projectdescription"));
		assertEquals("queue-j4 alice", live.get("createdbyusername"));
		assertEquals("QUEUEese", live.get("targetlanguagename"));
		assertEquals(10, live.get("sourcewordscount"));
		HashMap<String, Object> archived = job4.getJobOrJobArchiveDetailById("81202");
		assertEquals("Completed", archived.get("jobstatusname"));
		assertEquals(3L, ((Number) archived.get("warningcount")).longValue());
		HashMap<String, Object> kept = job4.getJobOrJobArchiveDetailById("81203");
		assertEquals("queue-hk.txt", kept.get("inputfile"));
		// A housekeeping job has no file rows, so its file description comes back as an empty
		// string.
		assertEquals("", kept.get("inputfiledesc"));
		assertEquals(50, kept.get("sourcewordscount"));
		// An unknown id gives an empty map, and getJobArchiveById reads only the archive table.
		assertTrue(job4.getJobOrJobArchiveDetailById("81299").isEmpty());
		assertEquals(3, job4.getJobArchiveById("81202").get("warningcount"));
		assertTrue(job4.getJobArchiveById("81201").isEmpty());
	}

	@Test
	void j4_4_jobFilesAndFileTypes() throws Exception {
		Job4 job4 = new Job4();
		ArrayList<HashMap<String, Object>> files = job4.getJobFiles("81201");
		assertEquals(2, files.size());
		// 81202 has three file rows, but the one with a deleteddate is left out.
		assertEquals(2, job4.getJobFiles("81202").size(), "the deleted file is left out");
		assertEquals("queue-in1.txt Input", files.stream().filter(f -> f.get("jobfiletypecode").equals(1)).map(f -> f.get("filename") + " " + f.get("jobfiletypename")).findFirst().get());
		assertTrue(job4.checkJobFileExist("queue-out2.txt"));
		assertFalse(job4.checkJobFileExist("queue-gone.txt"));

		TestRows.insert("insert into jobfiletype (jobfiletypecode, jobfiletypename, seq) values (81201,'queue-j4 ft',9)");
		// Renames type 81201 and sets its description, default name and sequence 8, and records
		// the user in updatedby.
		job4.updateJobFileType("81201", "queue-j4 renamed", "queue desc", "queue.txt", "1", "8", String.valueOf(user));
		HashMap<String, Object> type = job4.getJobFileType("81201", "", "", "", "", "").get(0);
		assertEquals("queue-j4 renamed", type.get("jobfiletypename"));
		assertEquals("queue desc", type.get("jobfiletypedesc"));
		assertEquals("queue.txt", type.get("defaultname"));
		assertEquals(8, type.get("seq"));
		assertEquals((int) user, type.get("updatedby"));
		// A search by parts of the name, description and default name, with "1" and "8", finds the
		// one renamed type.
		assertEquals(1, job4.getJobFileType("", "j4 ren", "desc", "queue", "1", "8").size());
		// Blank arguments leave the stored values as they were.
		job4.updateJobFileType("81201", "", "", "", "", "", String.valueOf(user));
		assertEquals("queue-j4 renamed", job4.getJobFileType("81201", "", "", "", "", "").get(0).get("jobfiletypename"), "blank values change nothing");
	}

	@Test
	void j4_5_statisticsScoresAndRecentJobs() throws Exception {
		Job4 job4 = new Job4();
		// Counts are returned as strings, and a date range narrows them; a word total with no
		// matching rows is "", not "0".
		assertEquals("2", job4.getJobsProcessed(a, "", ""));
		assertEquals("1", job4.getJobsProcessed(a, "2026-01-04", "2026-01-06"));
		assertEquals("120", job4.getWordsTranslated(a, "2026-01-05", ""));
		assertEquals("", job4.getWordsTranslated(a, "2027-01-01", ""));

		// Two scores for this account: 81201 with 10 words and 81202 with 120.
		TestRows.insert("insert into score (jobid, domaincode, score, accountno, tucount, wordcount, createddate) values (81201,81201,70,?,1,10,'2026-01-03'),(81202,81201,90,?,12,120,'2026-01-05')", a, a);
		// With no sort given, 81202 comes before 81201.
		ArrayList<HashMap<String, Object>> scores = job4.getScore("", a, "", "", "", "", "", "", "", "");
		assertEquals(List.of(81202, 81201), scores.stream().map(s -> s.get("jobid")).toList());
		assertEquals("120", String.valueOf(scores.get(0).get("wordcount")));
		assertEquals(1, job4.getScoreTotal("", a, "81201", "81201", "", "", "", ""));
		assertEquals(1, job4.getScoreTotal("", a, "", "", "", "2026-01-04", "", ""));
		// Sorting by s.jobid and taking rows 0 to 1 gives 81201 alone.
		assertEquals(List.of(81201), job4.getScore("", a, "", "", "", "", "", "s.jobid", "0", "1").stream().map(s -> s.get("jobid")).toList());

		// Takes an account, an optional user and a row limit; the limit "1" for this user gives
		// 81201, and user 81299 matches no job.
		assertEquals(List.of(81201, 81202, 81203), job4.getLastJobs(a, "", "5").stream().map(r -> r.get("jobid")).toList());
		assertEquals(List.of(81201), job4.getLastJobs(a, String.valueOf(user), "1").stream().map(r -> r.get("jobid")).toList());
		assertEquals(0, job4.getLastJobs(a, "81299", "5").size());
	}
}
