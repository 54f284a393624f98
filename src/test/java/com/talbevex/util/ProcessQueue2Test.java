/*
 * Tests ProcessQueue2's job queue on a live database: lookups of job types, statuses and language
 * pairs, queueing a translation job with its files, reading job details and files back, changing a
 * job's status, and building the job ticket with absolute paths. rows() adds a source language,
 * two target languages sharing one abbreviation, their pairs, an account with a project and a
 * user, and a domain combination, all coded from 83000 upwards. Most tests then queue one job
 * through submit(). cleanup() deletes the job-file, custom-file and live-lookup rows of the
 * account's jobs before the jobs, then the other rows after those that refer to them.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.talbevex.TestRows;
import com.talbevex.info.DB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** ProcessQueue2 jobs PQ1 .. PQ5, on rows with codes 83000-83099 and names starting with "proc-". */
class ProcessQueue2Test {
	/**
	 * Subquery text spliced into cleanup's deletes, so the child rows of every job queued for
	 * account 83000 go first, whatever ids the queue assigned.
	 */
	static final String Q = "(select id from processqueue where accountno=83000)";
	/**
	 * Key of proc-user from rows(). translation() must record it as addedbymemberid, and it
	 * decides job ownership in pq3.
	 */
	long userId;

	@BeforeEach
	void rows() throws Exception {
		// Both targets share the abbreviation PROCT and differ only in languagevariant, null
		// versus -UK, so only the variant can tell their pairs apart.
		TestRows.insert("insert into language (languagecode, language, languageabbreviation, languagevariant, disabled) values (83000,'proc-Source','PROCS',null,0),(83001,'proc-Target','PROCT',null,0),(83002,'proc-Target UK','PROCT','-UK',0)");
		TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (83000,83000,83001,0),(83001,83000,83002,0)");
		TestRows.insert("insert into account (accountno, shortname) values (83000,'proc-acc')");
		TestRows.insert("insert into project (projectno, accountno, foldername) values (83000,83000,'proc-proj')");
		userId = TestRows.insert("insert into accountuser (username, accountno) values ('proc-user',83000)");
		// Of this row only maxserver 4 is checked, in the job ticket of pq5.
		TestRows.insert("insert into domaincombination (code, domaincombinationname, languagepaircode, truecase, minserver, maxserver, serversegmentsize, reorder, decompound, aoeosao) values (83000,'proc-dc',83000,1,2,4,100,0,1,0)");
	}

	@AfterEach
	void cleanup() throws Exception {
		for (String t : new String[] { "processqueuejobfiles", "processqueuecustomfiles", "processqueuelivelookup" })
			TestRows.update("delete from " + t + " where processqueueid in " + Q);
		TestRows.update("delete from processqueue where accountno=83000");
		TestRows.update("delete from processqueuetype where processqueuetypecode between 83000 and 83099");
		TestRows.update("delete from domaincombination where code between 83000 and 83099");
		TestRows.update("delete from accountuser where username like 'proc-%'");
		TestRows.update("delete from project where projectno between 83000 and 83099");
		TestRows.update("delete from account where accountno between 83000 and 83099");
		TestRows.update("delete from languagepair where languagepaircode between 83000 and 83099");
		TestRows.update("delete from language where languagecode between 83000 and 83099");
	}

	/** Queues a Word job (type 2) of proc-user with two ptc files and one ntt file, saving .tut and .tmx. */
	private String submit(String user) throws Exception {
		// The user goes in as a name. "proc-nobody" makes translation throw "Invalid User Name."
		// and no job row is written, as pq2 checks.
		return new ProcessQueue2().translation("2", "83000", "83000", user, "PROCS", "", "PROCT", null, "83000", "|",
				true, false, "b", "p", true, true, true, false, "in\\a.docx", "out\\a.docx",
				new ArrayList<String>(Arrays.asList("c\\x.ptc", "c\\y.ptc")), new ArrayList<String>(Arrays.asList("c\\z.ntt")),
				new ArrayList<String>(), new ArrayList<String>(), "proc-comment", "5");
	}

	/**
	 * Pulls one column out of every row, keeping row order, so lookups and file lists compare as
	 * lists.
	 */
	private static List<Object> column(ArrayList<HashMap<String, Object>> rows, String key) {
		List<Object> values = new ArrayList<Object>();
		for (HashMap<String, Object> row : rows) values.add(row.get(key));
		return values;
	}

	// PQ1
	@Test
	void pq1_lookupsListEnabledJobTypesAndStatuses() throws Exception {
		// A disabled type with its own code must be absent from getTranslationJobType, while type
		// 2, which submit uses, must be present.
		TestRows.insert("insert into processqueuetype (processqueuetypecode, processqueuetype, disabled) values (83000,'proc-off',1)");
		ProcessQueue2 queue = new ProcessQueue2();
		List<Object> types = column(queue.getTranslationJobType(), "processqueuetypecode");
		assertTrue(types.contains(2));
		assertFalse(types.contains(83000));

		// getProcessQueueStatus takes a code, a name or neither, and null and "" both count as no
		// filter. With both null every status is listed, among them 0, 7, 8 and 18.
		ArrayList<HashMap<String, Object>> cancelled = queue.getProcessQueueStatus("18", null);
		assertEquals(1, cancelled.size());
		assertEquals("Cancelled", cancelled.get(0).get("processqueuestatusname"));
		assertEquals(8, queue.getProcessQueueStatus("", "Suspended").get(0).get("processqueuestatuscode"));
		assertTrue(column(queue.getProcessQueueStatus(null, null), "processqueuestatuscode").containsAll(Arrays.asList(0, 7, 8, 18)));
	}

	// PQ2
	@Test
	void pq2_translationQueuesTheJobWithItsFiles() throws Exception {
		ProcessQueue2 queue = new ProcessQueue2();
		// A null or empty variant picks the pair whose target has no variant, 83000, and "-UK"
		// picks 83001. "-US" matches no language and throws "Invalid Language Pair.".
		assertEquals("83000", queue.getLanguagePairCode("PROCS", null, "PROCT", ""));
		assertEquals("83001", queue.getLanguagePairCode("PROCS", "", "PROCT", "-UK"));

		String id = submit("proc-user");
		// The next id is one past the job just queued. The new job starts with status 0, which pq3
		// shows as Queued.
		assertEquals(String.valueOf(Integer.parseInt(id) + 1), queue.getNextProcessQueueID());
		assertEquals(83000, TestRows.value("select languagepaircode from processqueue where id=?", id));
		assertEquals((int) userId, TestRows.value("select addedbymemberid from processqueue where id=?", id));
		assertEquals(0, TestRows.value("select processqueuestatuscode from processqueue where id=?", id));
		// The rows of file types 12 and 13 hold the output path with .tut or .tmx appended, so
		// out\a.docx becomes out\a.docx.tut and out\a.docx.tmx.
		assertEquals("out\\a.docx.tut", TestRows.value("select data from processqueuejobfiles where processqueueid=? and filetypeid=12", id));
		assertEquals("out\\a.docx.tmx", TestRows.value("select data from processqueuejobfiles where processqueueid=? and filetypeid=13", id));
		assertEquals(2L, TestRows.value("select count(*) from processqueuecustomfiles where processqueueid=? and filetypeid=3", id));
		assertEquals(1L, TestRows.value("select count(*) from processqueuelivelookup where processqueueid=?", id));
	}

	@Test
	void pq2_nextIdOnAnEmptyQueueIsOne() throws Exception {
		// The expected "1" holds only when the processqueue table has no rows at all, so otherwise
		// the test is skipped rather than failed.
		assumeTrue(((Number) TestRows.value("select count(*) from processqueue")).intValue() == 0);
		assertEquals("1", new ProcessQueue2().getNextProcessQueueID());
	}

	@Test
	void pq2_unknownUserOrLanguagePairQueuesNothing() throws Exception {
		Exception e = assertThrows(Exception.class, () -> submit("proc-nobody"));
		assertEquals("Invalid User Name.", e.getMessage());
		e = assertThrows(Exception.class, () -> new ProcessQueue2().getLanguagePairCode("PROCS", null, "PROCT", "-US"));
		assertEquals("Invalid Language Pair.", e.getMessage());
		assertEquals(0L, TestRows.value("select count(*) from processqueue where accountno=83000"));
	}

	// PQ3
	@Test
	void pq3_jobDetailFilesAndOwnership() throws Exception {
		String id = submit("proc-user");
		ProcessQueue2 queue = new ProcessQueue2();
		// The filled positions carry the account, the user name, status 0, job type 2 and the file
		// name a.docx given in submit. The joined row names the account, project, language pair
		// (as source and target abbreviations), domain combination and status.
		ArrayList<HashMap<String, Object>> detail = queue.getJobDetail("83000", null, null, "proc-user", null, null, "0", "2", null, null, null, null, "a.docx", null, null, null);
		assertEquals(1, detail.size());
		HashMap<String, Object> job = detail.get(0);
		assertEquals(Integer.parseInt(id), job.get("processqueueid"));
		assertEquals("proc-acc", job.get("accountname"));
		assertEquals("proc-proj", job.get("projectname"));
		assertEquals("PROCS-PROCT", job.get("languagepairname"));
		assertEquals("proc-dc", job.get("domaincombinationname"));
		assertEquals("Queued", job.get("processqueuestatusname"));
		assertEquals("out\\a.docx", job.get("outputfile"));
		// The last argument takes a comma-separated id list, and "id, 0" matches only the queued
		// job. Status 18 matches nothing while the job is still queued.
		assertEquals(1, queue.getJobDetail(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, id + ", 0").size());
		assertEquals(0, queue.getJobDetail("83000", null, null, null, null, null, "18", null, null, null, null, null, null, null, null, null).size());

		// getJobFile pairs each input file with its output file in one row. getJobFileV2 gives one
		// row per file, named Input, Output, TUT and TMX in that order.
		ArrayList<HashMap<String, Object>> files = queue.getJobFile(id);
		assertEquals(1, files.size());
		assertEquals("in\\a.docx", files.get(0).get("inputfile"));
		assertEquals("out\\a.docx", files.get(0).get("outputfile"));
		assertEquals(Arrays.asList("Input", "Output", "TUT", "TMX"), column(queue.getJobFileV2(id), "filetypename"));
		assertEquals("proc-comment", queue.getProcessQueueJobFile(id).get(0).get("comment"));
		// With the type 2 job-file row removed, the input still yields a row, now with a null
		// outputfile.
		TestRows.update("delete from processqueuejobfiles where processqueueid=? and filetypeid=2", id);
		files = queue.getJobFile(id);
		assertEquals(1, files.size(), "an input file without its output file");
		assertNull(files.get(0).get("outputfile"));

		// Only the submitting user's id counts as the owner; the next id up does not.
		assertTrue(queue.getPermissionOwnerJob(String.valueOf(userId), id));
		assertFalse(queue.getPermissionOwnerJob(String.valueOf(userId + 1), id));
	}

	// PQ4
	@Test
	void pq4_cancelSuspendDeleteRerunAndDeleteFiles() throws Exception {
		String id = submit("proc-user");
		ProcessQueue2 queue = new ProcessQueue2();
		String status = "select processqueuestatuscode from processqueue where id=?";
		// Each action writes its code whatever the current status, so a cancelled job can be
		// suspended and a suspended one deleted, giving 18, 8 and then 7.
		queue.jobCancel(id);
		assertEquals(18, TestRows.value(status, id));
		queue.jobSuspend(id);
		assertEquals(8, TestRows.value(status, id));
		queue.jobDelete(id);
		assertEquals(7, TestRows.value(status, id));

		// Filling in a word count, an error and an assigned time first shows that jobRerun clears
		// all three, as well as setting status 0 and retranslate 1.
		TestRows.update("update processqueuelivelookup set wordcount=50, errormessage='proc-failed' where processqueueid=?", id);
		TestRows.update("update processqueue set datetimeassigned=now() where id=?", id);
		queue.jobRerun(id);
		assertEquals(0, TestRows.value(status, id));
		assertEquals(1, TestRows.value("select retranslate from processqueue where id=?", id));
		assertNull(TestRows.value("select datetimeassigned from processqueue where id=?", id));
		assertNull(TestRows.value("select wordcount from processqueuelivelookup where processqueueid=?", id));
		assertNull(TestRows.value("select errormessage from processqueuelivelookup where processqueueid=?", id));

		// With a null second argument getJobFileV2 afterwards lists nothing, yet
		// getProcessQueueJobFile still returns four rows.
		queue.deleteProcessQueueJobFiles(id, null);
		assertEquals(0, queue.getJobFileV2(id).size());
		assertEquals(4, queue.getProcessQueueJobFile(id).size());
	}

	// PQ5
	@Test
	void pq5_jobTicketHasAbsolutePathsUnderTheAccountFolder() throws Exception {
		// The expected folder is the registry's MountPath combined with AccountPath by DB.combine,
		// with backslashes turned to slashes, as the ticket's paths are.
		String id = submit("proc-user");
		Registry registry = new Registry();
		String folder = new DB("ConnectionStrings", "AOV3").combine(registry.getLookupDataRegistry("General", "MountPath"),
				registry.getLookupDataRegistry("AccountPath", null, null)).replace("\\", "/");
		// This constructor takes a servlet context from the test fakes. getCustomFile lists the
		// three custom files submit gave, two ptc and one ntt.
		ProcessQueue2 queue = new ProcessQueue2(com.talbevex.Fakes.servletContext());
		assertEquals(3, queue.getCustomFile(id).size());

		ArrayList<HashMap<String, Object>> ticket = queue.getQueueJobProperty(id);
		assertEquals(1, ticket.size());
		HashMap<String, Object> job = ticket.get(0);
		// Each relative path from submit is placed under the folder with its backslashes turned to
		// slashes, so in\a.docx becomes the folder plus /in/a.docx.
		assertEquals(folder + "/in/a.docx", job.get("inputpath"));
		assertEquals(folder + "/out/a.docx", job.get("outputpath"));
		assertEquals("msword", job.get("documenttype"));
		assertEquals("PROCS", job.get("sourcelanguage"));
		assertEquals(4, job.get("maxserver"));
		// The two ptc paths are joined by "|" in submit's order. rtg comes out as an empty string,
		// not null.
		assertEquals(folder + "/c/x.ptc|" + folder + "/c/y.ptc", job.get("ptc"));
		assertEquals(folder + "/c/z.ntt", job.get("ntt"));
		assertEquals("", job.get("rtg"));
		// An id with no job gives an empty ticket list rather than an error.
		assertEquals(0, queue.getQueueJobProperty("-83000").size());
	}
}
