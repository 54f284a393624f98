/*
 * Checks the static Cookies helpers against fake servlet objects. For cookies it covers setting,
 * decoding, removal, missing names and duplicate names; for the session it covers string and
 * object values, removal by null, and reads after invalidation. A missing cookie or session value
 * is expected to read as an empty string rather than null.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.Fakes;

import java.util.ArrayList;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

class CookiesTest {
	// CK1
	@Test
	void ck1SetReadAndRemoveCookies() {
		HttpServletResponse response = Fakes.response();
		Cookies.setCookie(response, "smallaccLang", "en");
		Cookie set = Fakes.addedCookies(response).get(0);
		assertEquals("smallaccLang", set.getName());
		assertEquals("en", set.getValue());
		// A set cookie lives 3600 seconds, one hour.
		assertEquals(3600, set.getMaxAge());

		Cookie name = new Cookie("smallaccName", "Anna%20Maria+Lee");
		Cookie form = new Cookie("smallaccForm", "%2541b");
		HttpServletRequest request = Fakes.request(name, form);
		// getCookie URL-decodes once, so both %20 and + become spaces.
		assertEquals("Anna Maria Lee", Cookies.getCookie(request, "smallaccName"));
		// One decode turns %25 into %, leaving "%41b"; getCookieForm decodes a second time, so %41
		// becomes A.
		assertEquals("%41b", Cookies.getCookie(request, "smallaccForm"));
		assertEquals("Ab", Cookies.getCookieForm(request, "smallaccForm"));
		HttpServletRequest percent = Fakes.request(new Cookie("smallaccRate", "50%"), new Cookie("smallaccShare", "50%25"));
		// The lone % is not a complete escape, so the value is returned as it came instead of
		// failing.
		assertEquals("50%", Cookies.getCookie(percent, "smallaccRate"), "an incomplete escape is kept as it came");
		assertEquals("50%", Cookies.getCookieForm(percent, "smallaccShare"));

		// Only the named cookie gets max age 0; the other keeps -1, the Cookie default.
		Cookies.removeCookie(request, "smallaccName");
		assertEquals(0, name.getMaxAge());
		assertEquals(-1, form.getMaxAge());
	}

	@Test
	void ck1MissingCookiesGiveEmptyAndFirstMatchWins() {
		HttpServletRequest none = Fakes.request();
		assertEquals("", Cookies.getCookie(none, "smallaccName"));
		assertEquals("", Cookies.getCookieForm(none, "smallaccName"));
		// Removing a cookie that isn't there must not throw.
		Cookies.removeCookie(none, "smallaccName");

		HttpServletRequest request = Fakes.request(new Cookie("smallaccOther", "x"), new Cookie("smallaccName", "first"), new Cookie("smallaccName", "second"));
		assertEquals("", Cookies.getCookie(request, "smallaccMissing"));
		// Two cookies share the name, and the first in request order wins.
		assertEquals("first", Cookies.getCookie(request, "smallaccName"));
	}

	// CK2
	@Test
	void ck2SetReadAndRemoveSessionValues() {
		HttpSession session = Fakes.session();
		Cookies.setSession(session, "smallaccUser", "anna");
		ArrayList<String> list = new ArrayList<String>();
		list.add("x");
		Cookies.setSessionObject(session, "smallaccList", list);
		assertEquals("anna", Cookies.getSession(session, "smallaccUser"));
		assertSame(list, Cookies.getSessionObject(session, "smallaccList"));
		// A non-string session value is read through its toString, so the list reads as "[x]".
		assertEquals("[x]", Cookies.getSession(session, "smallaccList"));

		Cookies.removeSession(session, "smallaccUser");
		Cookies.removeSession(session, "smallaccList");
		assertEquals("", Cookies.getSession(session, "smallaccUser"));
		assertNull(Cookies.getSessionObject(session, "smallaccList"));
	}

	@Test
	void ck2NullValueRemovesAndInvalidatedSessionGivesEmpty() {
		HttpSession session = Fakes.session();
		Cookies.setSession(session, "smallaccUser", "anna");
		// Setting null removes the value, so it reads back as an empty string.
		Cookies.setSession(session, "smallaccUser", null);
		assertEquals("", Cookies.getSession(session, "smallaccUser"));

		Cookies.setSession(session, "smallaccUser", "anna");
		// Under the servlet API, getAttribute on an invalidated session throws
		// IllegalStateException; the helper is expected to return an empty string instead.
		session.invalidate();
		assertEquals("", Cookies.getSession(session, "smallaccUser"));
	}
}
