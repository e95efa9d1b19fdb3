package com.drarerio.sof2018.standin;

import com.drarerio.sof2018.standin.StandInServer.Response;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part: the app's servlets (/kas/NAME on any host, and the Atlas API
 * /api/projects/ATLAS_ID/NAME). What the server was given (users, projects, exhibitor staff,
 * registrations) is read from the JSON arrays in the data folder's kas/ at each request; what
 * the app posts is kept in memory, by servlet name, and the answers are made from both, in the
 * format each caller parses. A post the servlet accepts is kept; any other servlet accepts and
 * keeps every post.
 *
 * Given data (each file an array of objects; passwords as the app sends them, SHA-1 hex except
 * for CME): users.json {username, password, client_id?, project{name, title, ...}};
 * projects.json {name, title, location, password (SHA-1 of the access code), zip_size, logo,
 * date_starts, date_ends, client_id?}; cme_users.json {username, password, client, points,
 * restricted_projects[{id, title, client}]}; exhibitor_users.json {project, username, password,
 * exhibitor_id, first_name, last_name, exhibitor_title}; profile_users.json {project, username,
 * password, favorized_event_ids[], ...}; registrations.json {project, id}.
 */
public final class Endpoints {

	private final Path given;
	/** The accepted posts, by servlet name ("AppUserServlet", "pushes/register", ...), in order. */
	public final Map<String, List<Map<String, String>>> posted = new LinkedHashMap<String, List<Map<String, String>>>();

	Endpoints(Path given) {
		this.given = given;
	}

	public synchronized List<Map<String, String>> posted(String servlet) {
		List<Map<String, String>> l = posted.get(servlet);
		return l == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<Map<String, String>>(l);
	}

	synchronized Response answer(String method, String path, Map<String, String> p) throws IOException {
		String name;
		if (path.startsWith("/api/projects/")) {
			String rest = path.substring("/api/projects/".length());
			int slash = rest.indexOf('/');
			p.put("atlas_id", slash < 0 ? rest : rest.substring(0, slash));
			name = slash < 0 ? "" : rest.substring(slash + 1);
		} else {
			name = path.substring("/kas/".length());
		}
		if ("GET".equals(method) || "HEAD".equals(method)) {
			if (name.equals("MessageBoard")) return messageBoard(p.get("project"), p.get("event_id"));
			return Response.text(404, "text/plain", "no stand-in page " + path + "\n");
		}
		Response rsp = post(name, p);
		if (rsp.status >= 200 && rsp.status < 300 && rsp.status != 203) {
			List<Map<String, String>> l = posted.get(name);
			if (l == null) posted.put(name, l = new ArrayList<Map<String, String>>());
			l.add(p);
		}
		return rsp;
	}

	private Response post(String name, Map<String, String> p) throws IOException {
		switch (name) {
			case "AppUserServlet": {
				// client_id when the app is a client, project otherwise; a user without one fits all
				String scope = p.containsKey("client_id") ? p.get("client_id") : p.get("project");
				Map<String, Object> u = find("users.json", "username", p.get("username"), "password", p.get("password"));
				if (u == null || !fits(u.get("client_id"), scope)) return Response.text(400, "text/plain", "wrong credentials");
				return json(200, only(u, "username", "password", "project"));
			}
			case "AppProjectServlet": {
				// code is the SHA-1 hex of the project's access code, as the project's "password"
				Map<String, Object> pr = find("projects.json", "password", p.get("code"));
				if (pr == null || !fits(pr.get("client_id"), p.get("client_id"))) return Response.text(203, "text/plain", "wrong code");
				return json(200, only(pr, "name", "title", "location", "password", "zip_size", "logo", "date_starts", "date_ends", "atlas_id"));
			}
			case "CMEAppUser":
				return cme(p);
			case "RegistrationServlet":
				if ("check_registration".equals(p.get("method")))
					return Response.text(200, "text/plain", find("registrations.json", "project", p.get("project"), "id", p.get("id")) != null
							? "already_registered" : "not_registered");
				if ("app_profile_login".equals(p.get("method"))) {
					Map<String, Object> u = find("profile_users.json", "project", p.get("project"), "username", p.get("username"), "password", p.get("password"));
					if (u == null) return Response.text(400, "text/plain", "wrong credentials");
					Map<String, Object> out = new LinkedHashMap<String, Object>(u);
					out.remove("password");
					return json(200, out);
				}
				return Response.text(400, "text/plain", "unknown method");
			case "ExhibitorScanServlet":
				return exhibitorScan(p);
			case "MentometerResultServlet":
				// one vote per phone and event
				return voted(name, p, "project", "id") ? Response.text(409, "text/plain", "already voted") : ok();
			case "audience-response-vote":
				return voted(name, p, "atlas_id", "event_id") ? Response.text(409, "text/plain", "already voted") : ok();
			case "ConferenceReportServlet":
				// the app reads a 400 with a JSON body as a refused e-mail address
				if (p.get("mail") == null || !p.get("mail").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
					return json(400, Collections.<String, Object>singletonMap("error", "invalid_email"));
				return ok();
			case "FormRecieveAnswer":
				// the form's or quiz's answers as one JSON object: what is not JSON is refused, not kept
				if (!(Json.parse(String.valueOf(p.get("answers"))) instanceof Map)) return Response.text(400, "text/plain", "answers not an object");
				return ok();
			default:
				// askmoderatorupload, ContactAuthorServlet, SessionFeedbackUpload,
				// UnconferenceUpload, CategoriesUpload, PushDatabase, pushes/register, ask-moderator-question ...
				return ok();
		}
	}

	private Response cme(Map<String, String> p) throws IOException {
		if (p.containsKey("login")) {
			Map<String, Object> u = find("cme_users.json", "username", p.get("username"), "password", p.get("password"));
			return u == null ? Response.text(400, "text/plain", "wrong credentials") : json(200, only(u, "username", "password", "client"));
		}
		Map<String, Object> u = find("cme_users.json", "username", p.get("username"), "client", p.get("client"));
		if (p.containsKey("get_restricted_projects"))
			return json(200, u != null && u.get("restricted_projects") != null ? u.get("restricted_projects") : new ArrayList<Object>());
		if (p.containsKey("get_cme_points")) {
			if (u == null) return Response.text(400, "text/plain", "no such user");
			return json(200, Collections.<String, Object>singletonMap("points", u.get("points") == null ? 0.0 : u.get("points")));
		}
		if (p.containsKey("get_answers")) {
			// the self tests this user has answered, each once
			List<Object> answers = new ArrayList<Object>();
			List<String> seen = new ArrayList<String>();
			for (Map<String, String> a : posted("CMEAppUser")) {
				if (a.containsKey("insert_answer") && eq(a.get("username"), p.get("username")) && eq(a.get("client"), p.get("client"))
						&& !seen.contains(a.get("self_test_id"))) {
					seen.add(a.get("self_test_id"));
					answers.add(Collections.singletonMap("selfTestId", Double.valueOf(a.get("self_test_id"))));
				}
			}
			return json(200, answers);
		}
		return ok(); // insert_answer
	}

	private Response exhibitorScan(Map<String, String> p) throws IOException {
		if (p.containsKey("login")) {
			Map<String, Object> u = find("exhibitor_users.json", "project", p.get("project"), "username", p.get("username"), "password", p.get("password"));
			return u == null ? Response.text(400, "text/plain", "wrong credentials")
					: json(200, only(u, "username", "exhibitor_id", "first_name", "last_name", "exhibitor_title"));
		}
		if (p.containsKey("get_persons")) {
			// the exhibitor's people as last sent, by person id
			Map<Object, Object> persons = new LinkedHashMap<Object, Object>();
			for (Map<String, String> a : posted("ExhibitorScanServlet")) {
				if (a.get("person") != null && eq(a.get("project"), p.get("project")) && eq(a.get("exhibitor_id"), p.get("exhibitor_id"))) {
					@SuppressWarnings("unchecked")
					Map<String, Object> person = (Map<String, Object>) Json.parse(a.get("person"));
					persons.put(person.get("id"), person);
				}
			}
			return json(200, new ArrayList<Object>(persons.values()));
		}
		if (p.get("person") != null) Json.parse(p.get("person")); // upload_person / edit_person: refuse what is not JSON
		return ok();
	}

	private boolean voted(String servlet, Map<String, String> p, String projectKey, String eventKey) {
		for (Map<String, String> v : posted(servlet))
			if (eq(v.get("phone_id"), p.get("phone_id")) && eq(v.get(projectKey), p.get(projectKey)) && eq(v.get(eventKey), p.get(eventKey)))
				return true;
		return false;
	}

	/** The questions posted to the board's event, oldest first. */
	private Response messageBoard(String project, String eventId) {
		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"></head><body>\n");
		for (Map<String, String> q : posted("askmoderatorupload"))
			if (eq(q.get("project"), project) && eq(q.get("id"), eventId))
				html.append("<p><b>").append(StandInServer.xml(String.valueOf(q.get("username")))).append("</b>: ")
						.append(StandInServer.xml(String.valueOf(q.get("question")))).append("</p>\n");
		return Response.text(200, "text/html", html.append("</body></html>\n").toString());
	}

	/** The first entry of kas/FILE whose keys hold the given values (compared as text). */
	@SuppressWarnings("unchecked")
	private Map<String, Object> find(String file, String... keysAndValues) throws IOException {
		Path f = given.resolve(file);
		if (!Files.isRegularFile(f)) return null;
		for (Object o : (List<Object>) Json.parse(new String(Files.readAllBytes(f), StandardCharsets.UTF_8))) {
			Map<String, Object> m = (Map<String, Object>) o;
			boolean all = true;
			for (int i = 0; i < keysAndValues.length; i += 2)
				all &= keysAndValues[i + 1] != null && keysAndValues[i + 1].equals(text(m.get(keysAndValues[i])));
			if (all) return m;
		}
		return null;
	}

	private static String text(Object o) {
		return o == null || o instanceof String ? (String) o : Json.write(o);
	}

	private static boolean fits(Object scope, String asked) {
		return scope == null || scope.equals(asked);
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private static Map<String, Object> only(Map<String, Object> m, String... keys) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String k : keys) if (m.containsKey(k)) out.put(k, m.get(k));
		return out;
	}

	private static Response ok() {
		return Response.text(200, "text/plain", "OK");
	}

	private static Response json(int status, Object body) {
		return Response.text(status, "application/json", Json.write(body));
	}
}
