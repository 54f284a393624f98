/*
 * Tests for ActivityHistory against the test database. Each test first stores two categories, two
 * message templates and one user, all with ids from 74200 up, and removes every row in that range
 * afterwards. The tests write entries through the insert variants and read them back with raw SQL,
 * or through the dashboard, filter, total and category queries.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.Fakes;
import com.talbevex.TestRows;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ActivityHistoryTest {
	/**
	 * A new instance per test, built on a fake servlet context.
	 */
	ActivityHistory history;

	@BeforeEach
	void setUp() throws Exception {
		history = new ActivityHistory(Fakes.servletContext());
		// Category 74200 pairs with template 74200 and type 74290, and category 74201 with
		// template 74201 and type 74291; the filter checks below depend on this pairing.
		TestRows.insert("insert into activitycategory (id, name) values (74200, 'smallacc engines'), (74201, 'smallacc jobs')");
		TestRows.insert("insert into activitymessagetemplate (id, activitycategoryid, activitytype, activitytemplate) values "
				+ "(74200, 74200, 74290, 'Engine {0} created'), (74201, 74201, 74291, 'Job {0} done')");
		// The createdby values in the tests point at this user, so the read queries can join a
		// name as usercreate.
		TestRows.insert("insert into accountuser (id, username) values (74200, 'smallacc user')");
	}

	@AfterEach
	void cleanup() throws Exception {
		// History rows are matched by account number, since the tests write only to accounts 74200
		// and 74201.
		TestRows.update("delete from activityhistory where accountno between 74200 and 74299");
		TestRows.update("delete from activitymessagetemplate where id between 74200 and 74299");
		TestRows.update("delete from activitycategory where id between 74200 and 74299");
		TestRows.update("delete from accountuser where id = 74200");
	}

	/**
	 * Keeps the positional argument order of getActivityHistoryFilter in one place; empty strings
	 * stand for unused criteria.
	 */
	private ArrayList<HashMap<String, Object>> filter(String accountNo, String type, String category, String start, String end, String orderBy, String startIndex, String limit) throws Exception {
		return history.getActivityHistoryFilter(accountNo, type, category, start, end, orderBy, startIndex, limit);
	}

	// AH1
	@Test
	void ah1RecordActivities() throws Exception {
		// Argument order as the checks below show: account, template id, variables, creator. The
		// domain and user variants add a domain code or user id after the account, and the longer
		// overloads put metadata before the creator.
		history.insertActivityHistory("74200", "74200", "plain", "74200");
		history.insertActivityHistory("74200", "74200", "meta", "{\"k\":1}", "74200");
		history.insertActivityHistoryDomain("74200", "74250", "74200", "domain", "74200");
		history.insertActivityHistoryDomain("74200", "74251", "74200", "domainmeta", "m", "74200");
		history.insertActivityHistoryUser("74200", "74260", "74201", "user", "74200");
		// An empty creator is expected to be stored as 0, as the last row check shows.
		history.insertActivityHistoryUser("74200", "74261", "74201", "usermeta", "m", "");

		// Folds one row into a pipe-joined string, writing '-' for null columns and 1 when a
		// creation date was set, so each insert variant is checked with one comparison.
		String row = "select concat_ws('|', ifnull(userid, '-'), ifnull(domaincode, '-'), activitytemplateid, ifnull(activitymetadata, '-'), createdby, createddate is not null) from activityhistory where accountno = 74200 and activityvariables = ?";
		assertEquals("-|-|74200|-|74200|1", TestRows.value(row, "plain"));
		assertEquals("-|-|74200|{\"k\":1}|74200|1", TestRows.value(row, "meta"));
		assertEquals("-|74250|74200|-|74200|1", TestRows.value(row, "domain"));
		assertEquals("-|74251|74200|m|74200|1", TestRows.value(row, "domainmeta"));
		assertEquals("74260|-|74201|-|74200|1", TestRows.value(row, "user"));
		assertEquals("74261|-|74201|m|0|1", TestRows.value(row, "usermeta"));
	}

	// AH2
	@Test
	void ah2ReadActivitiesAndCategories() throws Exception {
		history.insertActivityHistory("74200", "74200", "older", "74200");
		history.insertActivityHistory("74200", "74201", "newer", "74200");
		history.insertActivityHistory("74201", "74201", "other account", "74200");
		// Backdating 'older' makes the ordering by date observable.
		TestRows.update("update activityhistory set createddate = '2020-01-01 10:00:00' where activityvariables = 'older' and accountno = 74200");

		// With a limit of 1, the expected row is the newest one, so the dashboard must order by
		// date descending. Account 74201's row is left out.
		ArrayList<HashMap<String, Object>> dashboard = history.getActivityHistoryDashboard("74200", "1");
		assertEquals(1, dashboard.size());
		assertEquals("newer", dashboard.get(0).get("activityvariables"));
		assertEquals("Job {0} done", dashboard.get(0).get("activitytemplate"));
		assertEquals("smallacc user", dashboard.get(0).get("usercreate"));

		// Type 74291, category 74201 and a window starting in 2021 together exclude the backdated
		// row, which leaves only 'newer'.
		ArrayList<HashMap<String, Object>> jobs = filter("74200", "74291", "74201", "2021-01-01", "2099-01-01", "", "", "");
		assertEquals(1, jobs.size());
		assertEquals("newer", jobs.get(0).get("activityvariables"));
		assertEquals("smallacc jobs", jobs.get(0).get("activitycategory"));
		assertEquals(74291, jobs.get(0).get("activitytype"));
		// Empty criteria give a count of both rows of account 74200, not of the other account.
		assertEquals(2, history.getActivityHistoryFilterTotal("74200", "", "", "", ""));

		// The first argument matches a category id and the second a name fragment; both rows
		// contain 'smallacc'.
		assertEquals("smallacc engines", history.getActivityCategory("74200", "").get(0).get("name"));
		assertEquals(2, history.getActivityCategory("", "smallacc").size());
		assertTrue(history.getActivityCategory().size() >= 2);
	}

	@Test
	void ah2FiltersOrderAndPaging() throws Exception {
		// 'b' goes to account 74201, so account 74200 holds only 'a' and 'c'. Empty creators leave
		// usercreate with no user to join.
		history.insertActivityHistory("74201", "74200", "b", "");
		history.insertActivityHistory("74200", "74201", "a", "");
		history.insertActivityHistory("74200", "74200", "c", "");
		TestRows.update("update activityhistory set createddate = '2020-01-01 10:00:00' where activityvariables = 'c' and accountno = 74200");

		assertEquals(0, filter("74200", "", "", "2099-01-01", "", "", "", "").size());
		// Only 'c', backdated to 2020-01-01, ends before the given end date.
		assertEquals(1, filter("74200", "", "", "", "2020-01-02", "", "", "").size());
		assertEquals(0, history.getActivityHistoryFilterTotal("74299", "", "", "", ""));
		assertEquals(0, history.getActivityCategory("74299", "").size());

		ArrayList<HashMap<String, Object>> sorted = filter("74200", "", "", "", "", "ac.activityvariables", "", "");
		assertEquals("a", sorted.get(0).get("activityvariables"));
		// Extra SQL text in orderBy must not be applied as given: 'c' comes first here, not 'a' as
		// under the valid column ordering.
		ArrayList<HashMap<String, Object>> unsafe = filter("74200", "", "", "", "", "activityvariables; drop table x", "", "");
		assertEquals("c", unsafe.get(0).get("activityvariables"));
		// Sorted rows are a then c, so offset 1 with limit 1 yields c.
		ArrayList<HashMap<String, Object>> page = filter("74200", "", "", "", "", "ac.activityvariables", "1", "1");
		assertEquals(1, page.size());
		assertEquals("c", page.get(0).get("activityvariables"));
		// A start index with no limit returns both rows, so the offset is only applied together
		// with a limit.
		assertEquals(2, filter("74200", "", "", "", "", "", "1", "").size());

		// An empty account reads across accounts; the large limit makes sure the test rows are
		// included.
		ArrayList<HashMap<String, Object>> everyAccount = history.getActivityHistoryDashboard("", "100000");
		assertTrue(everyAccount.stream().anyMatch(r -> "b".equals(r.get("activityvariables"))));
		assertTrue(everyAccount.stream().anyMatch(r -> "a".equals(r.get("activityvariables"))));
		// 'a' was created by "" (stored as 0), which matches no user, so the joined name is null.
		assertNull(everyAccount.stream().filter(r -> "a".equals(r.get("activityvariables"))).findFirst().get().get("usercreate"));
	}
}
