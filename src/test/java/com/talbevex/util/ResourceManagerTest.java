/*
 * Seeds a small translation setup in the database before each test and removes it afterwards, then
 * checks what the resource manager reads back from it. The fixture holds one language pair, a
 * translate domain and a capitalize domain, four servers on one machine (one of them disabled),
 * two account domains dedicated to the same server (one with a past period) and one job. The tests
 * cover the dedicated and shared server lists with their machine, engine and date filters, the
 * expansion of wildcard server entries, the domain and location rows, and the process queue row
 * for a job.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;
import com.talbevex.util.ResourceManager.EngineType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ResourceManagerTest {
	@BeforeEach
	void rows() throws Exception {
		// All fixture keys sit between 77000 and 77999 because cleanup deletes by that range; a
		// row outside it would be left behind between tests.
		TestRows.insert("insert into language (languagecode, language, languageabbreviation, disabled) values (77001,'dlrmish','DQ',0),(77002,'dlrmese','DR',0)");
		TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (77001,77001,77002,0)");
		// Domain 77001 lists a wildcard entry plus a plain host in locationsite, while 77002
		// leaves sourcelanguagevariant, decodertype and v2domaincode null so the handling of empty
		// values in the location rows can be seen.
		TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, capitalizecode, locationsite, sourcelanguagevariant, versionno, decodertype, v2domaincode, enginetype, disabled) values "
				+ "(77001,'dlrm-translate',77001,77002,'dlrm-10.1.*,dlrm-host-b','dlrm-us',3,2,77501,0,0),"
				+ "(77002,'dlrm-capitalize',77001,0,'dlrm-host-c',null,1,null,null,1,0)");
		// Servers .1 to .3 are enabled and on machine dlrm-m1; .3 has enginetype 1 and .4 is
		// disabled, so .4 should surface in no list.
		TestRows.insert("insert into translateserver (id, serverip, servermemory, servertype, enginetype, decodertype, allocatedmachine, disabled) values "
				+ "(77001,'dlrm-10.1.0.1',64,1,0,1,'dlrm-m1',0),"
				+ "(77002,'dlrm-10.1.0.2',32,0,0,1,'dlrm-m1',0),"
				+ "(77003,'dlrm-10.1.0.3',32,0,1,1,'dlrm-m1',0),"
				+ "(77004,'dlrm-10.1.0.4',32,0,0,1,'dlrm-m1',1)");
		// Account domain 77002 runs through 2000 only, so its period is over; 77001 has no dates
		// at all.
		TestRows.insert("insert into accountdomain (id, accountno, domaincode, overrideminserver, overridemaxserver, startdate, enddate, disabled) values "
				+ "(77001,77001,77001,1,2,null,null,0),"
				+ "(77002,77002,77001,1,2,'2000-01-01','2000-12-31',0)");
		// Both account domains point at server 77001, so the period filter alone decides how many
		// dedicated rows that server yields.
		TestRows.insert("insert into accountdomaindedicated (accountdomainid, translateserverid) values (77001,77001),(77002,77001)");
		TestRows.insert("insert into job (id, domaincode) values (77001,77001)");
	}

	@AfterEach
	void cleanup() throws Exception {
		// Deletes run opposite to the insert order, taking rows that refer to others before the
		// rows they refer to.
		TestRows.update("delete from job where id between 77000 and 77999");
		TestRows.update("delete from accountdomaindedicated where accountdomainid between 77000 and 77999");
		TestRows.update("delete from accountdomain where id between 77000 and 77999");
		TestRows.update("delete from translateserver where id between 77000 and 77999");
		TestRows.update("delete from domain where domaincode between 77000 and 77999");
		TestRows.update("delete from languagepair where languagepaircode between 77000 and 77999");
		TestRows.update("delete from language where languagecode between 77000 and 77999");
	}

	/**
	 * Collects one column over all rows into a set, so the assertions ignore row order and
	 * duplicates.
	 */
	private static HashSet<Object> values(ArrayList<HashMap<String, Object>> rows, String column) {
		HashSet<Object> set = new HashSet<Object>();
		for (HashMap<String, Object> row : rows) set.add(row.get(column));
		return set;
	}

	// RM1
	@Test
	void rm1ListsDedicatedAndSharedServers() throws Exception {
		ResourceManager rm = new ResourceManager();
		ArrayList<HashMap<String, Object>> rows = rm.getAllDedicatedServers("dlrm-m1", EngineType.Translate);
		assertEquals(1, rows.size(), "the expired account domain is left out");
		assertEquals(77001, rows.get(0).get("accountno"));
		assertEquals("dlrm-10.1.0.1", rows.get(0).get("serverip"));
		assertEquals("DQ", rows.get(0).get("sourcelanguage"));
		// The value 2 comes from domain 77001; every server has decodertype 1, so this shows the
		// domain's column is the one returned under this name.
		assertEquals(2, rows.get(0).get("domaindecodertype"));

		// Server .1 has servertype 1 and dedicated links and is not expected among shared servers;
		// the engine type then splits .2 (engine 0) from .3 (engine 1).
		assertEquals(new HashSet<Object>(Arrays.asList("dlrm-10.1.0.2")), values(rm.getAllSharedServers("dlrm-m1", EngineType.Translate), "serverip"));
		assertEquals(new HashSet<Object>(Arrays.asList("dlrm-10.1.0.3")), values(rm.getAllSharedServers("dlrm-m1", EngineType.Capitalize), "serverip"));
		assertEquals(2, rm.getAllSharedServers("dlrm-m1", null).size(), "no engine type gives both engines, disabled left out");

		// The pattern is expected to match serverip by prefix, returning the enabled servers in
		// ascending address order and leaving out disabled .4.
		assertEquals(Arrays.asList("dlrm-10.1.0.1", "dlrm-10.1.0.2", "dlrm-10.1.0.3"), rm.getTranslateServer("dlrm-10.1.*"));
	}

	// RM1: filters and empty results
	@Test
	void serverListsFilterOnMachineEngineAndDates() throws Exception {
		ResourceManager rm = new ResourceManager();
		assertTrue(rm.getAllDedicatedServers("dlrm-m1", EngineType.Capitalize).isEmpty());
		assertTrue(rm.getAllDedicatedServers("dlrm-none", null).isEmpty());
		// Moving the period of 77002 to span today makes it current, so both account domains now
		// list server 77001.
		TestRows.update("update accountdomain set startdate='2000-01-01', enddate='2999-12-31' where id=77002");
		assertEquals(2, rm.getAllDedicatedServers("dlrm-m1", null).size(), "a current period is included");
		// With startdate set but enddate null the row is dropped again: only both dates null or a
		// current range counts.
		TestRows.update("update accountdomain set enddate=null where id=77002");
		assertEquals(1, rm.getAllDedicatedServers("dlrm-m1", null).size(), "only one date set is left out");
		assertTrue(rm.getTranslateServer("dlrm-99.*").isEmpty());
	}

	// RM2
	@Test
	void rm2ReadsDomainLocationsAndJob() throws Exception {
		ResourceManager rm = new ResourceManager();
		ArrayList<HashMap<String, Object>> rows = rm.getDomain(77001);
		assertEquals(1, rows.size());
		assertEquals("dlrm-translate", rows.get(0).get("domainname"));
		assertTrue(rm.getDomain(77999).isEmpty());

		// Domain codes are passed as strings; the rows for domain 77001 come first, and the single
		// row for 77002 comes last, at index 4.
		rows = rm.getDomainLocationsite(new ArrayList<String>(Arrays.asList("77001", "77002")));
		assertEquals(5, rows.size(), "the * entry expands to the three enabled servers");
		assertEquals(new HashSet<Object>(Arrays.asList("dlrm-10.1.0.1", "dlrm-10.1.0.2", "dlrm-10.1.0.3", "dlrm-host-b", "dlrm-host-c")), values(rows, "locationsite"));
		HashMap<String, Object> last = rows.get(4);
		// Values in these rows are expected as strings, and a null column such as the v2domaincode
		// of 77002 is given as an empty string.
		assertEquals("77002", last.get("domaincode"));
		assertEquals("1", last.get("enginetype"));
		assertEquals("DQ", last.get("sourcelanguage"));
		assertEquals("", last.get("v2domaincode"));
		assertEquals("77501", rows.get(0).get("v2domaincode"));

		// Three rows from the wildcard of 77001, plus none from 77002, gives 4.
		TestRows.update("update domain set locationsite='dlrm-99.*' where domaincode=77002");
		assertEquals(4, rm.getDomainLocationsite(new ArrayList<String>(Arrays.asList("77001", "77002"))).size(), "an entry matching no server gives no row");

		// Unlike the location rows, the process queue row keeps numeric columns as integers.
		rows = rm.getProcessQueue("77001");
		assertEquals(1, rows.size());
		assertEquals(77002, rows.get(0).get("capitalizecode"));
		assertEquals(77001, rows.get(0).get("domaincode"));
		assertTrue(rm.getProcessQueue("77999").isEmpty());
	}
}
