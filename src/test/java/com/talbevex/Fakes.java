package com.talbevex;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Small fakes of the servlet objects a page hands the library. Requests answer the cookies they
 * were made with, responses record the cookies added to them, sessions keep attributes (and throw
 * as a container does once invalidated), and the ServletContext has no resources, so DB reads the
 * settings from the classpath. Every other method answers null, 0 or false.
 */
public class Fakes {
	private static class Handler implements InvocationHandler {
		final List<Cookie> cookies = new ArrayList<Cookie>();
		final HashMap<String, Object> attributes = new HashMap<String, Object>();
		boolean invalidated = false;

		public Object invoke(Object proxy, Method method, Object[] args) {
			String name = method.getName();
			if (name.equals("equals")) return proxy == args[0];
			if (name.equals("hashCode")) return System.identityHashCode(proxy);
			if (name.equals("toString")) return "Fake " + method.getDeclaringClass().getSimpleName();
			if (proxy instanceof HttpSession) {
				if (invalidated) throw new IllegalStateException(name + ": Session already invalidated");
				if (name.equals("invalidate")) invalidated = true;
			}
			if (name.equals("getCookies")) return cookies.isEmpty() ? null : cookies.toArray(new Cookie[0]);
			if (name.equals("addCookie")) cookies.add((Cookie) args[0]);
			if (name.equals("getAttribute")) return attributes.get(args[0]);
			if (name.equals("setAttribute")) {
				if (args[1] == null) attributes.remove(args[0]);
				else attributes.put((String) args[0], args[1]);
			}
			if (name.equals("removeAttribute")) attributes.remove(args[0]);
			Class<?> type = method.getReturnType();
			if (type == boolean.class) return false;
			if (type == int.class) return 0;
			if (type == long.class) return 0L;
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, Handler handler) {
		return (T) Proxy.newProxyInstance(Fakes.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/** A request carrying these cookies (getCookies answers null when there are none). */
	public static HttpServletRequest request(Cookie... cookies) {
		Handler handler = new Handler();
		for (Cookie cookie : cookies) handler.cookies.add(cookie);
		return fake(HttpServletRequest.class, handler);
	}

	public static HttpServletResponse response() {
		return fake(HttpServletResponse.class, new Handler());
	}

	/** The cookies added to a response made by response(). */
	public static List<Cookie> addedCookies(HttpServletResponse response) {
		return ((Handler) Proxy.getInvocationHandler(response)).cookies;
	}

	public static HttpSession session() {
		return fake(HttpSession.class, new Handler());
	}

	/** A ServletContext without /WEB-INF/db.properties: getResourceAsStream answers null. */
	public static ServletContext servletContext() {
		return fake(ServletContext.class, new Handler());
	}
}
