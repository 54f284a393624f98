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

/**
 * Job2 jobs J2-1 .. J2-8 (translation jobs), on rows with codes and ids 82000-82499 and names
 * starting with "i11-".
 */
class Job2Test {
	static final String LISTS = "savetut=\"true\" savetmx=\"1\"";
	Object savedJobCounter;
	String userId;
	Job2 job2;

	@BeforeEach
	void rows() throws Exception {
		savedJobCounter = TestRows.value("select nextvalue from counterconfig where `key`='jobid'");
		TestRows.update("update counterconfig set nextvalue=82000 where `key`='jobid'");
		TestRows.insert("insert into language (languagecode, language, languageabbreviation) values (82000,'i11-Source','I11S'),(82001,'i11-Target','I11T')");
		TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode) values (82000,82000,82001)");
		TestRows.insert("insert into account (accountno, shortname, alttrans, isv3account) values (82000,'i11-account',1,1)");
		TestRows.insert("insert into project (projectno, accountno, foldername) values (82000,82000,'i11-project')");
		userId = String.valueOf(TestRows.insert("insert into accountuser (username, restapikey, nonbillable) values ('i11-user','i11-key',0)"));
		TestRows.insert("insert into user_ (userId, screenName, password_) values (82000,'i11-user','i11-secret')");
		TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, capitalizecode, locationsite, minserver, maxserver, customizationtype) "
				+ "values (82000,'i11-domain',82000,82001,'i11-tx1,i11-tx2',3,0,0),(82001,'i11-capitalize',82000,0,'i11-cap',0,0,0)");
		TestRows.insert("insert into accountdomain (accountno, domaincode, languagepaircode, overrideminserver, overridemaxserver, billable, retranslateavailable) values (82000,82000,82000,0,6,1,1)");
		job2 = new Job2();
	}

	@AfterEach
	void cleanup() throws Exception {
		for (String table : new String[] { "job", "jobarchive", "jobactive", "jobsummary", "jobhousekeeping" })
			TestRows.update("delete from " + table + " where id between 82000 and 82499");
		TestRows.update("delete from jobfile where jobid between 82000 and 82499");
		TestRows.update("delete from jobbatch where batchname like 'i11-%'");
		TestRows.update("delete from accountdomaindedicated where translateserverid between 82000 and 82499");
		TestRows.update("delete from translateserver where id between 82000 and 82499");
		TestRows.update("delete from accountdomain where accountno=82000");
		TestRows.update("delete from domain where domaincode between 82000 and 82499");
		TestRows.update("delete from languagepair where languagepaircode between 82000 and 82499");
		TestRows.update("delete from language where languagecode between 82000 and 82499");
		TestRows.update("delete from project where projectno between 82000 and 82499");
		TestRows.update("delete from account where accountno between 82000 and 82499");
		TestRows.update("delete from accountuser where username like 'i11-%'");
		TestRows.update("delete from user_ where userId between 82000 and 82499");
		TestRows.update("update counterconfig set nextvalue=? where `key`='jobid'", savedJobCounter);
	}

	/** A stored job of account, project, domain and language pair 82000, made by the test user. */
	private void job(String table, int id, int status) throws Exception {
		TestRows.insert("insert into " + table + " (id, jobtypecode, statuscode, accountno, projectno, languagepaircode, domaincode, priority, jobflags, "
				+ "createdby, createddate, updateddate, billable, retranslateavailable, inputfilename, outputfilename, expirydate, versionno) "
				+ "values (?,2,?,82000,82000,82000,82000,5,?,?,now(),now(),1,1,'i11-in.docx','i11-out.docx',now() + interval 1 day,3)", id, status, LISTS, userId);
	}

	private void file(int jobId, int type, int seq, String name) throws Exception {
		TestRows.insert("insert into jobfile (jobid, jobfiletypecode, fileseq, filename, description, createddate) values (?,?,?,?,'i11-desc',now())", jobId, type, seq, name);
	}

	/** The file names of a job by type code ("6.2" for the second file of type 6). */
	private Map<String, Object> files(String jobId) throws Exception {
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
		values.sort((a, b) -> String.valueOf(a).compareTo(String.valueOf(b)));
		return values;
	}

	private static ArrayList<String> list(String... items) {
		return new ArrayList<String>(List.of(items));
	}

	// J2-1
	@Test
	void j2_1_submitJobs() throws Exception {
		String id = job2.jobTranslate("2", "i11-ref", "i11-meta", "5", LISTS, "82000", "82000", "I11S", "", "I11T", "", "82000",
				"i11-in.docx", "in/i11-in.docx", "i11-out.docx", "out/i11-out.docx", "i11-user", list("lists/a.ptc", "lists/b.ptc"), list(), list(), list(),
				"0", "i11 comment", "", "2099-01-01", "0", "3", "", "3", "82000", userId, "1", "1", "<job/>");
		assertEquals("82000", id);
		assertEquals(82001, TestRows.value("select nextvalue from counterconfig where `key`='jobid'"));
		HashMap<String, Object> job = job2.getJob(id).get(0);
		assertEquals(0, job.get("statuscode"));
		assertEquals("i11-ref", job.get("clientref"));
		assertEquals(Integer.valueOf(userId), job.get("createdby"));
		assertEquals(3, job.get("versionno"));
		assertEquals("<job/>", job.get("jobxml"));
		assertEquals(Map.of("1", "in/i11-in.docx", "2", "out/i11-out.docx", "3", "out/i11-out.docx.tut", "4", "out/i11-out.docx.tmx",
				"6", "lists/a.ptc", "6.2", "lists/b.ptc"), files(id));
		assertEquals("i11 comment", TestRows.value("select description from jobfile where jobid=82000 and jobfiletypecode=1"));

		String submitted = job2.submitJob("82000", "82000", "31", "", "", "in/i11-s.txt", "i11-s.out", "out/i11-s.out", userId, "82000", "", "", "82000", "", "", "<s/>");
		assertEquals("82001", submitted);
		HashMap<String, Object> sjob = job2.getJob(submitted).get(0);
		assertEquals(31, sjob.get("jobtypecode"));
		assertNull(sjob.get("inputfilename"));
		assertEquals("i11-s.out", sjob.get("outputfilename"));
		assertEquals(Map.of("1", "in/i11-s.txt", "2", "out/i11-s.out"), files(submitted));

		Object max = TestRows.value("select max(id) from (select max(id) id from job union select max(id) from jobarchive) m");
		assertEquals(String.valueOf(((Number) max).intValue() + 1), job2.getNextJobID());
		assertEquals(82002, job2.getCounterConfigAndUpdate("jobid"));
		assertEquals(-1, job2.getCounterConfigAndUpdate("i11-no-such-counter"));
	}

	@Test
	void j2_1_withoutAJobCounterNothingIsSubmitted() throws Exception {
		TestRows.update("delete from counterconfig where `key`='jobid'");
		try {
			Exception e = assertThrows(Exception.class, () -> job2.submitJob("82000", "82000", "31", "", "", "in/x", "", "", userId, "82000", "", "", "82000", "", "", ""));
			assertEquals("Cannot get jobid in counter config table", e.getMessage());
		} finally {
			TestRows.insert("insert into counterconfig (`key`, nextvalue) values ('jobid', 82000)");
		}
		assertThrows(Exception.class, () -> job2.submitJob("82000", "82000", "31", "", "", "in/x", "", "", "not-a-user", "82000", "", "", "82000", "", "", ""));
		assertEquals(0L, TestRows.value("select count(*) from job where id between 82000 and 82499"), "a failed submit leaves no job");
	}

	// J2-2
	@Test
	void j2_2_rerunArchivedJobs() throws Exception {
		job("jobarchive", 82100, 2);
		file(82100, 1, 1, "in/i11-parent.docx");
		file(82100, 2, 1, "out/i11-parent.docx");
		assertTrue(job2.isBillable("82100"));
		assertFalse(job2.isJobRetranslating("82100"));

		String id = job2.jobRetranslate("82100", "savexliff=\"true\"", "", userId, "0", "i11-rerun", "", "true", "82000", "82000", "I11S", "", "I11T", "",
				"82000", "", "", "i11-parent-2.docx", "", list(), list(), list("lists/g.glo"), null, "1", "again", "");
		assertEquals("82000", id);
		HashMap<String, Object> job = job2.getJob(id).get(0);
		assertEquals(82100, job.get("retranslateparentid"));
		assertEquals(5, job.get("priority"), "the parent's priority");
		assertEquals("i11-rerun", job.get("clientref"));
		assertEquals(true, job.get("billable"));
		assertEquals(false, job.get("retranslateavailable"));
		assertEquals(Map.of("1", "in/i11-parent.docx", "2", "out/i11-parent.docx", "5", "out/i11-parent.docx.xliff", "8", "lists/g.glo"), files(id));
		assertEquals(1, job2.getJobArchive("82100").get(0).get("retranslatecount"));
		assertTrue(job2.isJobRetranslating("82100"));

		String tool = job2.jobRetranslateTools("82100", userId, "tools", "0", "i11-t.docx", "in/i11-t.docx", "", "");
		assertEquals("82001", tool);
		HashMap<String, Object> toolJob = job2.getJob(tool).get(0);
		assertEquals("i11-t.docx", toolJob.get("inputfilename"));
		assertEquals("i11-out.docx", toolJob.get("outputfilename"));
		assertEquals(LISTS, toolJob.get("jobflags"));
		assertEquals(Map.of("1", "in/i11-t.docx", "2", "out/i11-parent.docx"), files(tool));
		assertEquals(2, job2.getJobArchive("82100").get(0).get("retranslatecount"));
	}

	@Test
	void j2_2_billingAndSuspendedReruns() throws Exception {
		job("jobarchive", 82100, 2);
		job("jobarchive", 82101, 2);
		TestRows.update("update jobarchive set retranslateparentid=82100 where id=82101");
		assertFalse(job2.isBillable("82100"), "an archived billable rerun was already charged");
		String id = job2.jobRetranslate("82100", "", "7", userId, "0", "", "", "true", "82000", "82000", "I11S", "", "I11T", "",
				"82000", "", "", "o", "", null, null, null, null, "0", "", "");
		assertEquals(false, job2.getJob(id).get(0).get("billable"));
		assertEquals(7, job2.getJob(id).get(0).get("priority"));

		job("job", 82102, 8);
		assertEquals("82102", job2.jobRetranslate("82102", "savetut=\"0\"", "", userId, "8", "i11-again", "", "false", "82000", "82000", "I11S", "", "I11T", "",
				"82000", "", "", "o", "", null, null, null, null, "0", "", ""));
		HashMap<String, Object> job = job2.getJob("82102").get(0);
		assertEquals(0, job.get("statuscode"), "a suspended job is queued again in place");
		assertEquals(1, job.get("retranslatecount"));
		assertEquals("i11-again", job.get("clientref"));
		assertEquals(5, job.get("priority"));

		assertThrows(Exception.class, () -> job2.jobRetranslateTools("82199", userId, "", "0", "", "", "", ""), "no archived parent, no rerun");
	}

	// J2-3
	@Test
	void j2_3_cancelSuspendDeleteArchive() throws Exception {
		job("job", 82000, 1);
		job("job", 82001, 1);
		job("job", 82002, 1);
		TestRows.insert("insert into jobactive (id, statuscode, startdate, enddate) values (82000,1,'2026-01-01 10:00:00','2026-01-01 11:30:00')");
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

		job2.jobSuspend("82001", userId, "5", "1", "1", "Parse", "3");
		assertEquals(8, job2.getJob("82001").get(0).get("statuscode"), "a suspended job stays in job");
		assertTrue(job2.getJobArchive("82001").isEmpty());

		job2.jobDelete("82002", userId, "5", "1", "1", "Parse", "3");
		assertEquals(7, job2.getJobArchive("82002").get(0).get("statuscode"));
		job2.updateAndMoveJob("82002", userId, "i11-again", "9");
		assertEquals("i11-again", job2.getJobArchive("82002").get(0).get("lastaction"), "an archived job is updated in jobarchive");
		job2.jobDelete("82001", userId);
		assertEquals(7, job2.getJob("82001").get(0).get("statuscode"));
	}

	@Test
	void j2_3_runningJobsAreNotArchived() throws Exception {
		job("job", 82000, 1);
		job2.InsertJobArchive("82000");
		assertTrue(job2.getJobArchive("82000").isEmpty());
		assertEquals(1, job2.getJob("82000").size());
		assertThrows(Exception.class, () -> job2.jobCancel("82000", "nobody", "5", "1", "1", "x"));
		assertEquals(1, job2.getJob("82000").get(0).get("statuscode"));
	}

	// J2-4
	@Test
	void j2_4_statusAndOwnership() throws Exception {
		job("job", 82000, 1);
		job("jobarchive", 82001, 2);
		TestRows.update("update jobarchive set expirydate=now() - interval 1 day where id=82001");
		TestRows.insert("insert into jobactive (id, statuscode) values (82000,1)");
		TestRows.insert("insert into jobsummary (id, sourcewordscount, tucount, targetwordscount) values (82001,120,10,130)");

		assertEquals(List.of(1), column(job2.getJobStatus("82000,82001"), "statuscode"));
		assertEquals(List.of(82001), column(job2.getJobArchiveStatus("82000,82001", "2"), "id"));
		ArrayList<HashMap<String, Object>> both = job2.getJobAndJobArchiveStatus("82000,82001", "");
		assertEquals(2, both.size());
		for (HashMap<String, Object> row : both)
			assertEquals(row.get("id").equals(82000) ? 1L : 0L, ((Number) row.get("isexpired")).longValue(), "isexpired is expirydate > now()");
		assertTrue(job2.getJobStatus("82000", "2").isEmpty());
		assertEquals(130, job2.getJobSummary("82001").get(0).get("targetwordscount"));

		assertTrue(job2.isJobAlive("82000"));
		assertFalse(job2.isJobAlive("82001"));
		assertTrue(job2.getPermissionOwnerJob(userId, "82000"));
		assertFalse(job2.getPermissionOwnerJob("0", "82000"));
		assertFalse(job2.getPermissionOwnerJob(userId, "82001"), "only a job still in the queue");
	}

	// J2-5
	@Test
	void j2_5_searchAndShowJobs() throws Exception {
		job("job", 82000, 0);
		job("jobarchive", 82001, 2);
		file(82000, 1, 1, "in/i11-a.docx");
		file(82001, 2, 1, "out/i11-b.docx");
		TestRows.insert("insert into jobsummary (id, sourcewordscount) values (82000,50),(82001,500)");
		TestRows.insert("insert into jobbatch (batchid, batchname) values (82000,'i11-batch')");
		TestRows.update("update jobarchive set batchid=82000, warningcount=2 where id=82001");

		ArrayList<HashMap<String, Object>> all = job2.getJobsDetail("82000", "", "", "i11-user", "", "", "", "", "", "", "", "", "", "", "");
		assertEquals(List.of(82000, 82001), sorted(column(all, "jobid")));
		assertEquals("I11S-I11T", all.get(0).get("languagepairname"));
		assertEquals("i11-project", all.get(0).get("projectname"));
		for (HashMap<String, Object> row : all)
			assertEquals(row.get("jobid").equals(82000) ? "Queued" : "Completed", row.get("jobstatusname"));
		assertEquals(List.of(82001), column(job2.getJobsDetail("82000", "", "", "", "", "", "", "", "", "", "100", "", "", "b.docx", ""), "jobid"));

		HashMap<String, Object> current = job2.getJobDetail("82000", "82000", "82000,82001", "", "", "", "", "2", "82000", "82000", "", "", "", "", userId).get(0);
		assertEquals(82000, current.get("jobid"));
		assertEquals("in/i11-a.docx", current.get("inputfile"));
		HashMap<String, Object> archived = job2.getJobDetail("", "", "82001", "", "", "", "2", "", "", "", "", "", "", "", "").get(0);
		assertEquals("i11-batch", archived.get("batchname"));
		assertEquals(2, archived.get("warningcount"));
		assertEquals("msword", archived.get("jobtypename"));
		assertTrue(job2.getJobData("82000", "", "", "", "", "", "", "", "", "", "51", "", "", "", "").isEmpty());

		HashMap<String, Object> ls = job2.getLSJob("82000").get(0);
		assertEquals("i11-key", ls.get("restapikey"));
		assertEquals("I11S", ls.get("sourceabbreviation"));
		assertEquals("82000", job2.getColumnFromJob("accountno", "82001"));
		assertEquals(userId, job2.getColumnFromJob("createdby", "82000"));
		assertEquals("", job2.getColumnFromJob("accountno", "82499"));
		assertThrows(IllegalArgumentException.class, () -> job2.getColumnFromJob("id;drop", "82000"));
	}

	@Test
	void j2_5_housekeptJobsAndJobsByDate() throws Exception {
		TestRows.insert("insert into jobhousekeeping (id, accountno, projectno, createdby, statuscode, jobtypecode, languagepaircode, domaincode, url, inputfile, versionno, capitalizeversionno, createddate) "
				+ "values (82002,82000,82000,?,2,30,82000,82000,'http://i11.test','i11-page',4,2,now())", userId);
		HashMap<String, Object> kept = job2.getJobArchiveData("82000", "", "82002", "", "", "", "", "", "", "", "", "", "", "", "", "3").get(0);
		assertEquals("http://i11.test", kept.get("inputfiledesc"));
		assertEquals(4, kept.get("versionno"));
		assertEquals(2, kept.get("capitalizeversionno"));

		job("job", 82000, 0);
		job("jobarchive", 82001, 2);
		job("jobarchive", 82003, 7);
		TestRows.update("update jobarchive set warningcount=1 where id=82001");
		TestRows.update("update job set updateddate='2026-01-01 10:00:00' where id=82000");
		TestRows.update("update jobarchive set updateddate='2026-01-01 11:00:00' where id between 82001 and 82003");
		String from = "2026-01-01 00:00:00", to = "2026-01-01 23:59:59";
		assertEquals(List.of(82000, 82001), column(job2.getJobByDateAndStatus(from, to, "0,2", "", ""), "id"));
		assertEquals(List.of(82003), column(job2.getJobByDateAndStatus(from, to, "7", "", ""), "id"));
		assertEquals(List.of(82000), column(job2.getJobByDateAndStatus(from, to, "0", "0", "1"), "id"));
		TestRows.update("update jobarchive set warningcount=0 where id=82001");
		assertTrue(job2.getJobByDateAndStatus(from, to, "2", "", "").isEmpty(), "completed jobs are listed only with warnings or errors");
	}

	// J2-6
	@Test
	void j2_6_jobFilesAndDownloads() throws Exception {
		job("jobarchive", 82000, 2);
		job("job", 82001, 2);
		file(82000, 1, 1, "in/i11-a.pdf");
		file(82000, 2, 1, "out/i11-a.docx");
		file(82000, 4, 1, "out/i11-a.tmx");
		file(82001, 2, 1, "out/i11-b.docx");
		TestRows.insert("insert into jobbatch (batchid, batchname) values (82000,'i11-batch')");
		TestRows.update("update job set batchid=82000 where id=82001");

		assertEquals(List.of("in/i11-a.pdf", "out/i11-a.tmx"), sorted(column(job2.getJobFile("82000", true, false, true, false, false, false), "filename")));
		assertEquals(List.of("out/i11-a.tmx"), column(job2.getJobFile("82000", "4", ""), "filename"));
		ArrayList<HashMap<String, Object>> done = job2.getJobFileCompletion("82000,82001", false, true, false, false, false, false, "");
		assertEquals(List.of("out/i11-a.docx", "out/i11-b.docx"), column(done, "filename"));
		assertEquals(List.of(82000, 82000), column(done, "accountno"));
		assertEquals(List.of("out/i11-b.docx"), column(job2.getJobFileCompletion("", false, true, false, false, false, false, "i11-batch"), "filename"));
		assertTrue(job2.getJobFileCompletion(" ", true, true, true, true, true, true, "").isEmpty());

		assertEquals(List.of("i11-out.docx"), column(job2.getJobArchiveDownload("82000,82001", "82000"), "outputfilename"));
		assertTrue(job2.getJobArchiveDownload("82000", "82001").isEmpty());
		job2.updateLastDownloadDate("82000, 82001", userId);
		assertNotNull(job2.getJobArchive("82000").get(0).get("lastdownloaddate"));

		job2.deleteJobFiles("82000", userId, "pdf,tmx");
		assertEquals(true, job2.getJobArchive("82000").get(0).get("filesdeleted"));
		assertEquals(2L, TestRows.value("select count(*) from jobfile where jobid=82000 and deleteddate is not null"));
		assertNull(TestRows.value("select deleteddate from jobfile where jobid=82000 and jobfiletypecode=2"));

		Map<Object, Object> custom = new HashMap<Object, Object>();
		for (HashMap<String, Object> row : job2.getCustomFile("82000")) custom.put(row.get("jobfiletypename"), row.get("filename"));
		assertEquals("out/i11-a.tmx", custom.get("tmx"));
		assertEquals("", custom.get("ptc"));
		List<Object> defaults = column(job2.getCustomFileRealTime(), "jobfiletypename");
		assertTrue(defaults.containsAll(List.of("ptc", "ntt", "glo", "pta")));
		assertFalse(defaults.contains("tmx"), "only types with a default name");
	}

	// J2-7
	@Test
	void j2_7_runMapOfStoredAndRealtimeJobs(@TempDir Path mount) throws Exception {
		Path settings = mount.resolve("db.properties");
		try (InputStream in = Job2Test.class.getResourceAsStream("/db.properties")) {
			Files.write(settings, in.readAllBytes());
		}
		Files.writeString(settings, Files.readString(settings) + "\nGeneral.MountPath=" + mount + "\nTranslationProcessing.MountPath=" + mount + "\n");
		Path project = Files.createDirectories(mount.resolve("accounts/82000/82000"));
		Files.writeString(project.resolve("default.82000.ptc"), "i11");
		String accounts = mount.resolve("accounts").toString();
		job("job", 82000, 0);
		TestRows.update("update job set jobxml='<job><argument name=\"StopAtStep\">4</argument></job>' where id=82000");
		file(82000, 1, 1, "in/i11-a.docx");
		file(82000, 3, 1, "out/i11-a.tut");
		file(82000, 6, 1, "lists/i11.ptc");
		Job2 job = new Job2(Fakes.servletContext(), settings.toString());

		HashMap<String, Object> map = job.getJobProperty("82000").get(0);
		assertEquals(accounts + "/in/i11-a.docx", map.get("inputpath"));
		assertEquals(accounts + "/out/i11-a.tut", map.get("tut"));
		assertEquals(project.resolve("default.82000.ptc") + "|" + accounts + "/lists/i11.ptc", map.get("ptc"), "the default list, then the job's own");
		assertFalse(map.containsKey("ntt"));
		assertEquals(accounts, map.get("accountpath"));
		assertEquals("i11-secret", map.get("password"));
		assertEquals("msword", map.get("documenttype"));
		assertEquals("true", map.get("savetut"));
		assertEquals("4", map.get("stopatstep"));
		assertEquals("3", map.get("minserver"), "the domain's value");
		assertEquals("6", map.get("maxserver"), "the account's override");
		assertEquals("1", map.get("minservernmt"));
		assertEquals("0", map.get("enginetype"));
		assertEquals("true", map.get("alttrans"));
		assertTrue(job.getJobProperty("82499").get(0).isEmpty(), "unknown job");

		TestRows.insert("insert into topleveldomain (id, accountno) values (82000, 1)");
		try {
			TestRows.update("update domain set topleveldomainid=82000 where domaincode=82000");
			assertEquals("2", job.getJobProperty("82000").get(0).get("enginetype"), "an engine of the foundation account");
		} finally {
			TestRows.update("delete from topleveldomain where id=82000");
		}

		HashMap<String, Object> realtime = job.getJobPropertyRealtime("82400", "82000", "82000", "82000", "i11 text", "31", "plaintext", "1", "0", "", "1", userId, "4",
				"", "", "savetmx=\"true\"", "0", "").get(0);
		assertEquals(82400L, ((Number) realtime.get("id")).longValue());
		assertEquals(project.resolve("default.82000.ptc").toString(), realtime.get("ptc"), "realtime jobs get the default lists only");
		assertFalse(realtime.containsKey("tut"));
		assertEquals("true", realtime.get("savetmx"));
		assertEquals("i11 text", realtime.get("inputurl"));
		assertEquals("true", realtime.get("billable"), "the account domain is billable");
		assertEquals("I11T", realtime.get("targetlanguage"));
		assertEquals("6", realtime.get("maxserver"));
		assertEquals("false", job.getJobPropertyRealtime("82400", "82000", "82000", "82000", "", "31", "plaintext", "1", "0", "", "1", userId, "4",
				"", "", "", "1", "").get(0).get("billable"), "a non-billable user");
		assertTrue(job.getJobPropertyRealtime("82400", "82000", "82499", "82000", "", "31", "plaintext", "1", "0", "", "1", userId, "4").get(0).isEmpty(), "unknown domain");
	}

	@Test
	void j2_7_unmountedFolderOrUnknownJob(@TempDir Path dir) throws Exception {
		Path settings = dir.resolve("db.properties");
		try (InputStream in = Job2Test.class.getResourceAsStream("/db.properties")) {
			Files.write(settings, in.readAllBytes());
		}
		Files.writeString(settings, Files.readString(settings) + "\nTranslationProcessing.MountPath=" + dir.resolve("gone") + "\nTranslationProcessing.enable_mount=1\n");
		Job2 job = new Job2(Fakes.servletContext(), settings.toString());
		assertEquals("Mount Path is disconnected.", assertThrows(Exception.class, () -> job.getJobProperty("82000")).getMessage());
	}

	// J2-8
	@Test
	void j2_8_serverAllocation() throws Exception {
		long domainId = ((Number) TestRows.value("select id from accountdomain where accountno=82000")).longValue();
		TestRows.insert("insert into translateserver (id, serverip, servertype, enginetype, allocatedmachine, translationport, managementport, disabled) values "
				+ "(82000,'i11-tx1',1,0,'localhost',5001,5002,0),(82001,'i11-tx1',1,0,'localhost',5011,5012,0),(82002,'i11-off',1,0,'localhost',5001,5002,1),"
				+ "(82003,'i11-v1',2,0,'localhost.realtime',6001,6002,0),(82004,'i11-tx1',0,0,'localhost',7001,7002,0),(82005,'i11-tx2',0,0,'localhost',7101,7102,0),"
				+ "(82006,'i11-tx3',0,0,'localhost',7201,7202,0),(82007,'i11-tx2',0,1,'localhost',7301,7302,0)");
		for (int server = 82000; server <= 82003; server++)
			TestRows.insert("insert into accountdomaindedicated (accountdomainid, translateserverid) values (?,?)", domainId, server);
		Job2 job = new Job2(Fakes.servletContext());

		JSONObject dedicated = new JSONObject(job.getDedicateServer("82000", "0"));
		assertEquals(1, dedicated.length());
		assertEquals(List.of("5001", "5011"), sorted(new ArrayList<Object>(List.of(dedicated.getJSONObject("serverip1").getString("translationport").split(",")))));
		assertEquals(List.of("5002", "5012"), sorted(new ArrayList<Object>(List.of(dedicated.getJSONObject("serverip1").getString("managementport").split(",")))));
		assertEquals("", job.getDedicateServer("82000", "1"));

		JSONObject virtual = new JSONObject(job.getVirtualDedicateServer("82000", "0"));
		assertEquals("i11-v1", virtual.getJSONObject("serverip1").get("serverip"));
		JSONObject generated = new JSONObject(job.getVirtualDedicateServer("82001", "1")).getJSONObject("serverip1");
		assertTrue(generated.getString("serverip").startsWith("server"));
		assertEquals("5001", generated.get("translationport"));

		JSONObject shared = new JSONObject(job.getShareServer("82000", "82000", "0"));
		Map<Object, Object> ports = new HashMap<Object, Object>();
		for (String key : shared.keySet()) ports.put(shared.getJSONObject(key).get("serverip"), shared.getJSONObject(key).get("translationport"));
		assertEquals(Map.of("i11-tx1", "7001", "i11-tx2", "7101"), ports);
		assertEquals("", job.getShareServer("82000", "82499", "0"));
	}
}
