/*
 * Stand-in for the content servers the app names, served through HttpStandIn (the app's HTTP
 * proxy): reader.example (the bootstrap getServiceUrl.atom and the Atom services it lists: login
 * with the PRIS digest, subscriptions, category tree, sources and articles, search and
 * suggestions, comments, related sources, favorites, user info, fonts, reports, short URLs,
 * article templates zipped from stubs/data/templates), books.example (the
 * book service; billing answers unpaid), feedback.example (log upload and feedback form),
 * short.example and update.host.example (the update description and the package it names,
 * resumable). It keeps accounts, the service's messages,
 * subscriptions, favorites, comments, user info and feedback in memory and answers from the data
 * set stubs/data/content.txt, computed from each request.
 */
package com.netease.standin;

import com.netease.standin.HttpStandIn.Request;
import com.netease.standin.HttpStandIn.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's HTTP requests for the hosts that install routes here, working from in-memory
 * state. The constructor fills that state from a tab-separated data file, skipping blank and #
 * lines; chapter and template lines must come after the item they name. Later requests and the
 * public test methods change it. The synchronized handle dispatches first on host, then on path,
 * and most answers are Atom XML strings built by hand through sourceEntries, articleEntry and
 * bookEntry and wrapped by feed or xml. A request's user is taken from a PRIS digest answer
 * checked against the stored password, else from the PRIS_SESSION cookie a login set, else the
 * anonymous user, and that name keys every per-user map. Lists are paged through page(), two items
 * a page unless a category path asks for ?size=n, with next and previous links only where such a
 * page exists. Book files, tables of contents and template archives are zipped anew on each
 * request.
 */
public class ContentStandIn implements HttpStandIn.Handler {
	public static final String HOST = "reader.example";
	public static final String BOOKS = "books.example";
	public static final String FEEDBACK = "feedback.example";
	public static final String SHORT = "short.example";
	public static final String UPDATE = "update.host.example";
	/** The image host of the articles' pictures. */
	public static final String IMAGES = "images.example";
	public static final String REALM = "reader";
	public static final String ANONYMOUS = "anonymous";
	/** The picture every /images/ path answers: a 1 x 1 PNG. */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";
	/** Items on one page of a list. */
	public static final int PAGE = 2;

	static final String BASE = "http://" + HOST;

	/** The service rels of the bootstrap and the path each is served under. */
	static final String[][] SERVICES = {
		{"pris_login", "/login.atom"}, {"pris_coverImage", "/cover.atom"},
		{"pris_userGet", "/user/get.atom"}, {"pris_userModifyInfo", "/user/modify.atom"},
		{"pris_userModifyIcon", "/user/icon.atom"}, {"pris_userModifyPassword", "/user/password.atom"},
		{"pris_subList", "/sub/list.atom"}, {"pris_subRecommend", "/sub/recommend.atom"},
		{"pris_subGet", "/sub/get.atom"}, {"pris_subAdd", "/sub/add.atom"},
		{"pris_subDel", "/sub/del.atom"}, {"pris_subGetSummary", "/sub/summary.atom"},
		{"pris_subRefresh", "/sub/refresh.atom"}, {"pris_SaveSubSequence", "/sub/sequence.atom"},
		{"pris_illegalReport", "/report.atom"}, {"pris_favoriteAdd", "/favorite/add.atom"},
		{"pris_favoriteDel", "/favorite/del.atom"}, {"pris_favoriteGet", "/favorite/get.atom"},
		{"pris_statisticsReport", "/stat.atom"}, {"pris_infoGet", "/info.atom"},
		{"pris_font", "/font.atom"}, {"pris_searchEngine", "/search.atom?q={searchTerms}&page={startPage?}"},
		{"pris_errReport", "/error.atom"}, {"pris_shortUrl", "/short.atom"},
		{"pris_youdaoReaderAuth", "/youdao.atom"}, {"pris_subNodeList", "/nodes.json"},
		{"pris_snsSync", "/sns.atom"}, {"pris_bookCapability", "/capability.atom"},
		{"pris_addBookToCart", "/cart.atom"}, {"pris_extra", "/extra.atom"},
	};

	static class Item {
		String kind, id, parent, tree, title, text, author, content;
		int price;
		/** A paid book's fee type: 2 sold whole, 1 sold by chapter. */
		int fee = 2;
		/** The category a book's pris:book names (the store's type line), or null. */
		String bookCategory;
		/** A category's node type in nodes.json (1 when the line gives none), its extype and url path. */
		int nodeType = 1;
		String extype, url;
		/** A book's chapters from "chapter" lines (title, paragraphs); a magazine's pages are pictures. */
		List<String[]> chapters = new ArrayList<String[]>();
		boolean magazine;
		/** A source's article template ("template" lines): a directory under stubs/data/templates. */
		String template;
	}

	final Map<String, String> passwords = new LinkedHashMap<String, String>();
	final Map<String, String> nicknames = new LinkedHashMap<String, String>();
	final Map<String, Item> items = new LinkedHashMap<String, Item>();
	/** The items a category lists besides its own ("member" lines). */
	final Map<String, List<String>> members = new LinkedHashMap<String, List<String>>();
	final Map<String, LinkedHashSet<String>> subscriptions = new LinkedHashMap<String, LinkedHashSet<String>>();
	final Map<String, LinkedHashSet<String>> favorites = new LinkedHashMap<String, LinkedHashSet<String>>();
	final Map<String, List<String[]>> comments = new LinkedHashMap<String, List<String[]>>();
	final Map<String, Map<String, String>> userInfo = new LinkedHashMap<String, Map<String, String>>();
	final Map<String, String> sessions = new LinkedHashMap<String, String>();
	public final List<String> feedback = new ArrayList<String>();
	public final List<String> uploads = new ArrayList<String>();
	/** The ratings posted: source id, user, value. */
	public final List<String[]> ratings = new ArrayList<String[]>();
	/** The ids of the articles praised, once for each praise. */
	public final List<String> praises = new ArrayList<String>();
	/** The service's messages (id, title, summary, popup, href), listed in the notification feed. */
	final List<String[]> messages = new ArrayList<String[]>();
	/** Billing: books the account has paid for. Only a test's own call adds one. */
	public final LinkedHashSet<String> paid = new LinkedHashSet<String>();
	int serial;
	/** The update record of the data set: version, size, new functions. */
	String[] update;
	/** The article templates' directories (stubs/data/templates), one a template. */
	File templates;

	public ContentStandIn() throws IOException {
		this(dataFile());
	}

	public ContentStandIn(File data) throws IOException {
		templates = new File(data.getParentFile(), "templates");
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(data), "utf-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t");
				if (f[0].equals("update")) {
					update = f;
					continue;
				}
				if (f[0].equals("member")) {
					if (!members.containsKey(f[1])) {
						members.put(f[1], new ArrayList<String>());
					}
					members.get(f[1]).add(f[2]);
					continue;
				}
				if (f[0].equals("chapter")) {
					items.get(f[1]).chapters.add(new String[] {f[2], f[3]});
					continue;
				}
				if (f[0].equals("comment")) {
					// a reader's comment, listed with those posted later
					comment(f[1], f[2], f[3]);
					continue;
				}
				if (f[0].equals("template")) {
					items.get(f[2]).template = f[1];
					continue;
				}
				if (f[0].equals("account")) {
					passwords.put(f[1], f[2]);
					nicknames.put(f[1], f[3]);
					continue;
				}
				Item it = new Item();
				// a magazine is a book whose pages are pictures
				it.magazine = f[0].equals("magazine");
				it.kind = it.magazine ? "book" : f[0];
				it.id = f[1];
				it.parent = f[2];
				if (it.kind.equals("category")) {
					it.tree = f[3];
					it.title = f[4];
					if (f.length > 5) {
						it.nodeType = Integer.parseInt(f[5]);
					}
					if (f.length > 6 && !f[6].equals("-")) {
						it.extype = f[6];
					}
					if (f.length > 7) {
						it.url = f[7];
					}
				} else if (it.kind.equals("source")) {
					it.title = f[3];
					it.text = f[4];
				} else if (it.kind.equals("article")) {
					it.title = f[3];
					it.author = f[4];
					it.content = f[5];
				} else if (it.kind.equals("search")) {
					it.title = f[3];
					it.text = f[4];
				} else if (it.kind.equals("book")) {
					it.title = f[3];
					it.author = f[4];
					it.price = Integer.parseInt(f[5]);
					if (f.length > 6) {
						it.fee = Integer.parseInt(f[6]);
					}
					if (f.length > 7) {
						it.bookCategory = f[7];
					}
				}
				items.put(it.id, it);
			}
		} finally {
			in.close();
		}
	}

	/** stubs/data/content.txt, found from the working directory or its parents. */
	static File dataFile() {
		File dir = new File(".").getAbsoluteFile();
		while (dir != null) {
			File f = new File(dir, "stubs/data/content.txt");
			if (f.exists()) {
				return f;
			}
			dir = dir.getParentFile();
		}
		return new File("stubs/data/content.txt");
	}

	public void install(HttpStandIn server) {
		server.route(HOST, this);
		server.route(BOOKS, this);
		server.route(FEEDBACK, this);
		server.route(SHORT, this);
		server.route(UPDATE, this);
		server.route(IMAGES, this);
	}

	/** Starts the stand-in as the proxy of this JVM and prints its port, e.g. for the README's start. */
	public static HttpStandIn start() throws IOException {
		HttpStandIn server = new HttpStandIn();
		new ContentStandIn().install(server);
		server.useAsProxy();
		return server;
	}

	public static void main(String[] args) throws Exception {
		HttpStandIn server = start();
		System.out.println("content stand-in on 127.0.0.1:" + server.getPort());
		Thread.sleep(Long.MAX_VALUE);
	}

	// ---------------------------------------------------------------- state as tests read it

	/** Subscribes a user to a source on the server side, as another device of the user would. */
	public synchronized void subscribe(String user, String sourceId) {
		set(subscriptions, user).add(sourceId);
	}

	/** Adds an article to a user's favorites on the server side, as another device of the user would. */
	public synchronized void favorite(String user, String articleId) {
		set(favorites, user).add(articleId);
	}

	public synchronized List<String> subscriptionsOf(String user) {
		return new ArrayList<String>(set(subscriptions, user));
	}

	public synchronized List<String> favoritesOf(String user) {
		return new ArrayList<String>(set(favorites, user));
	}

	/** Adds a user's comment on an article on the server side, as that user's own device would. */
	public synchronized void comment(String articleId, String user, String text) {
		if (!comments.containsKey(articleId)) {
			comments.put(articleId, new ArrayList<String[]>());
		}
		comments.get(articleId).add(new String[] {"c" + (++serial), user, text});
	}

	public synchronized List<String[]> commentsOf(String articleId) {
		List<String[]> list = comments.get(articleId);
		return list == null ? new ArrayList<String[]>() : new ArrayList<String[]>(list);
	}

	public synchronized Map<String, String> userInfoOf(String user) {
		return info(user);
	}

	static LinkedHashSet<String> set(Map<String, LinkedHashSet<String>> map, String user) {
		LinkedHashSet<String> s = map.get(user);
		if (s == null) {
			s = new LinkedHashSet<String>();
			map.put(user, s);
		}
		return s;
	}

	Map<String, String> info(String user) {
		Map<String, String> m = userInfo.get(user);
		if (m == null) {
			m = new LinkedHashMap<String, String>();
			m.put("name", nicknames.containsKey(user) ? nicknames.get(user) : user);
			m.put("introduction", "");
			m.put("gender", "");
			userInfo.put(user, m);
		}
		return m;
	}

	// ---------------------------------------------------------------- dispatch

	@Override
	public synchronized Response handle(Request r) throws IOException {
		if (r.host.equals(FEEDBACK)) {
			return feedback(r);
		}
		if (r.host.equals(SHORT)) {
			return xml("<shortUrl>http://" + SHORT + "/" + Integer.toHexString(String.valueOf(r.param("q")).hashCode())
					+ "</shortUrl>");
		}
		if (r.host.equals(BOOKS)) {
			return books(r);
		}
		if (r.host.equals(UPDATE) && update != null && r.path.equals("/au/m/reader-" + update[1] + ".apk")) {
			return updatePackage(r);
		}
		if (r.host.equals(UPDATE)) {
			return r.path.equals("/au/m/update.xml") && update != null ? updateDescription() : null;
		}
		String p = r.path;
		if (p.equals("/getServiceUrl.atom")) {
			return serviceUrls();
		}
		if (p.equals("/login.atom")) {
			return login(r);
		}
		String user = user(r);
		if (p.equals("/sub/refresh.atom") && !ids(r.body).isEmpty()) {
			// a refresh of posted entries (a book opened from the store) answers those entries
			return feed(sourceEntries(ids(r.body), false, user), null);
		}
		if (p.equals("/sub/refresh.atom") && !set(subscriptions, user).containsAll(ids(r.body))) {
			// a source's details page refreshes a source the user has not subscribed
			return feed(sourceEntries(ids(r.body), false, user), null);
		}
		if (p.startsWith("/rate/")) {
			ratings.add(new String[] {strip(p, "/rate/", ".atom"), user, field(new String(r.body, "utf-8"), "value")});
			return feed("<pris:ok><pris:id>" + esc(strip(p, "/rate/", ".atom")) + "</pris:id></pris:ok>", null);
		}
		if (p.equals("/sub/list.atom") || p.equals("/sub/refresh.atom") || p.equals("/sub/get.atom")) {
			return feed(sourceEntries(set(subscriptions, user), true, user), null);
		}
		if (p.equals("/sub/summary.atom")) {
			return summary(user);
		}
		if (p.equals("/sub/recommend.atom")) {
			List<String> ids = idsOf("source");
			return feed(sourceEntries(ids.subList(0, Math.min(3, ids.size())), false, user), null);
		}
		if (p.equals("/sub/add.atom") || p.equals("/sub/del.atom")) {
			List<String> ids = ids(r.body);
			StringBuilder oks = new StringBuilder();
			StringBuilder errors = new StringBuilder();
			for (String id : ids) {
				if (!items.containsKey(id) || !items.get(id).kind.equals("source") && !items.get(id).kind.equals("book")) {
					errors.append(prisError(id, 102, "no such source"));
				} else {
					if (p.equals("/sub/add.atom")) {
						set(subscriptions, user).add(id);
					} else {
						set(subscriptions, user).remove(id);
					}
					oks.append("<pris:ok><pris:id>").append(esc(id)).append("</pris:id></pris:ok>");
				}
			}
			return feed(oks + sourceEntries(p.equals("/sub/add.atom") ? ids : new ArrayList<String>(), true, user),
					errors.toString());
		}
		if (p.equals("/sub/sequence.atom")) {
			LinkedHashSet<String> order = new LinkedHashSet<String>();
			for (String id : ids(r.body)) {
				if (set(subscriptions, user).contains(id)) {
					order.add(id);
				}
			}
			order.addAll(set(subscriptions, user));
			subscriptions.put(user, order);
			return feed("<pris:ok><pris:id>sequence</pris:id></pris:ok>", null);
		}
		if (p.equals("/nodes.json")) {
			return nodes(r.param("type"));
		}
		if (p.startsWith("/category/")) {
			String id = strip(p, "/category/", ".atom");
			List<String> ids = new ArrayList<String>();
			for (Item it : items.values()) {
				if ((it.kind.equals("source") || it.kind.equals("book") || it.kind.equals("search")) && it.parent.equals(id)) {
					ids.add(it.id);
				}
			}
			if (members.containsKey(id)) {
				ids.addAll(members.get(id));
			}
			// a list may ask for a page size of its own (?size=n in the node's url)
			String size = r.param("size");
			return page(ids, page(r), BASE + p + (size != null ? "?size=" + size : ""), user,
					size != null ? Integer.parseInt(size) : PAGE);
		}
		if (p.startsWith("/related/") && items.containsKey(strip(p, "/related/", ".atom"))) {
			// the other sources listed with a source: in its category and in the lists that name it
			String id = strip(p, "/related/", ".atom");
			LinkedHashSet<String> ids = new LinkedHashSet<String>();
			for (Item it : items.values()) {
				if (it.kind.equals("source") && it.parent.equals(items.get(id).parent)) {
					ids.add(it.id);
				}
			}
			for (List<String> list : members.values()) {
				for (String m : list.contains(id) ? list : new ArrayList<String>()) {
					if (items.containsKey(m) && items.get(m).kind.equals("source")) {
						ids.add(m);
					}
				}
			}
			ids.remove(id);
			return page(new ArrayList<String>(ids), page(r), BASE + p, user);
		}
		if (p.startsWith("/templates/")) {
			return template(strip(p, "/templates/", ".zip"));
		}
		if (p.startsWith("/source/")) {
			return articles(strip(p, "/source/", ".atom"), page(r), user);
		}
		if (p.startsWith("/article/")) {
			Item a = items.get(strip(p, "/article/", ".atom"));
			return a == null ? error(404, 0, "no such article") : xml(articleEntry(a, user, true));
		}
		if (p.startsWith("/extra/")) {
			Item a = items.get(strip(p, "/extra/", ".atom"));
			return a == null ? error(404, 0, "no such article") : xml(extraEntry(a, user));
		}
		if (r.host.equals(IMAGES) || p.startsWith("/images/")) {
			Response res = new Response();
			res.contentType = "image/png";
			res.body = java.util.Base64.getDecoder().decode(PNG);
			return res;
		}
		if (p.equals("/bump.atom")) {
			List<String> ids = ids(r.body);
			praises.addAll(ids);
			return feed("<pris:ok><pris:id>" + esc(ids.isEmpty() ? "" : ids.get(0)) + "</pris:id></pris:ok>", null);
		}
		if (p.startsWith("/comments/")) {
			return comments(r, strip(p, "/comments/", ".atom"), user);
		}
		if (p.equals("/search.atom")) {
			return search(r, user);
		}
		if (p.equals("/suggest.xml")) {
			StringBuilder s = new StringBuilder("<s>");
			String q = String.valueOf(r.param("q")).toLowerCase();
			for (Item it : items.values()) {
				if (it.kind.equals("source") && it.title.toLowerCase().startsWith(q)) {
					s.append("<w>").append(esc(it.title)).append("</w>");
				}
			}
			return xml(s.append("</s>").toString());
		}
		if (p.startsWith("/favorite/")) {
			return favorites(r, p, user);
		}
		if (p.startsWith("/user/")) {
			return user(r, p, user);
		}
		if (p.equals("/font.atom")) {
			// ResourceFile reads each field from a child element
			String file = "<length>4</length><url>" + BASE + "/fonts/serif.ttf</url><md5>" + md5Hex("font") + "</md5></font>";
			return xml("<fonts><font><name>Serif</name><desc>A serif face</desc>" + file
					+ "<font><name>Black font</name><desc>A black face</desc>" + file + "</fonts>");
		}
		if (p.equals("/fonts/serif.ttf")) {
			return Response.text(200, "application/octet-stream", "font");
		}
		if (p.equals("/short.atom")) {
			String url = r.param("url");
			String code = Integer.toHexString(String.valueOf(url != null ? url : r.param("articleid")).hashCode());
			return xml("<feed><nurl>http://" + SHORT + "/n" + code + "</nurl><ourl>http://" + SHORT + "/o" + code
					+ "</ourl></feed>");
		}
		if (p.equals("/info.atom") && r.param("msgid") == null) {
			StringBuilder apps = new StringBuilder("<pris:notification><pris:app_recommend>");
			for (Item it : items.values()) {
				if (it.kind.equals("book")) {
					apps.append("<pris:app title=\"").append(esc(it.title)).append("\" img=\"").append(BASE)
							.append("/images/").append(esc(it.id)).append(".png\" href=\"http://").append(BOOKS)
							.append("/detail/").append(esc(it.id)).append(".atom\"/>");
				}
			}
			apps.append("</pris:app_recommend><pris:messages>");
			for (String[] m : messages) {
				apps.append("<pris:message id=\"").append(esc(m[0])).append("\" title=\"").append(esc(m[1]))
						.append("\" summary=\"").append(esc(m[2])).append("\" popup=\"").append(m[3])
						.append("\" href=\"").append(esc(m[4])).append("\" type=\"text\">").append(esc(m[2]))
						.append("</pris:message>");
			}
			return feed(apps.append("</pris:messages></pris:notification>").toString(), null);
		}
		if (p.equals("/info.atom")) {
			// a message's detail: the posted message in the notification form, its page as xhtml
			for (String[] m : messages) {
				if (m[0].equals(r.param("msgid"))) {
					return feed("<pris:notification><pris:messages><pris:message id=\"" + esc(m[0]) + "\" title=\""
							+ esc(m[1]) + "\" summary=\"" + esc(m[2]) + "\" type=\"html\"><xhtml>"
							+ esc("<h1>" + esc(m[1]) + "</h1><p>" + esc(m[2]) + "</p>")
							+ "</xhtml></pris:message></pris:messages></pris:notification>", null);
				}
			}
			return error(404, 404, "No such message");
		}
		if (p.equals("/report.atom") || p.equals("/stat.atom") || p.equals("/error.atom") || p.equals("/cover.atom")
				|| p.equals("/sns.atom") || p.equals("/extra.atom") || p.equals("/cart.atom")) {
			return feed("<pris:ok><pris:id>" + (++serial) + "</pris:id></pris:ok>", null);
		}
		if (p.equals("/capability.atom")) {
			return Response.text(200, "text/plain", "epub,pdf");
		}
		return null;
	}

	// ---------------------------------------------------------------- answers

	/** The update description the update check reads: the data set's version and what is new. */
	Response updateDescription() {
		StringBuilder b = new StringBuilder("<update><id>reader-hd</id><name>Reader HD</name><version>")
				.append(esc(update[1])).append("</version><os>Android</os><phone>*</phone><lang>*</lang>")
				.append("<forcemode>0</forcemode><install>0</install><location>http://").append(UPDATE)
				.append("/au/m/reader-").append(esc(update[1])).append(".apk</location><md5>")
				.append(md5Hex(update[1])).append("</md5><size>").append(esc(update[2]))
				.append("</size><ptime>2026-01-01</ptime><function>");
		for (String item : update[3].split("\\|")) {
			b.append("<brief>").append(esc(item)).append("</brief>");
		}
		return Response.text(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ b.append("</function></update>").toString());
	}

	Response serviceUrls() {
		StringBuilder b = new StringBuilder();
		b.append("<id>services</id><title>services</title>");
		for (String[] s : SERVICES) {
			b.append("<link rel=\"").append(s[0]).append("\" href=\"").append(esc(BASE + s[1])).append("\"/>");
		}
		b.append("<link rel=\"pris_book\" href=\"http://").append(BOOKS).append("\"/>");
		b.append("<pris:statcontrol wifionly=\"1\"><c k=\"1\" v=\"1\"/><c k=\"2\" v=\"1\"/><c k=\"3\" v=\"0\"/>"
				+ "<c k=\"4\" v=\"0\"/><c k=\"5\" v=\"1\"/></pris:statcontrol>");
		return feed(b.toString(), null);
	}

	/** PRIS digest: a request without a valid answer gets the challenge, a wrong password an error. */
	Response login(Request r) {
		String auth = r.headers.get("pris-authorization");
		if (auth == null) {
			String basic = r.headers.get("authorization");
			if (basic != null && basic.startsWith("Basic ")) {
				String pair = new String(java.util.Base64.getDecoder().decode(basic.substring(6).trim()));
				int colon = pair.indexOf(':');
				return loggedIn(pair.substring(0, colon), pair.substring(colon + 1));
			}
			return challenge();
		}
		String name = field(auth, "username");
		String nonce = field(auth, "nonce");
		String answer = field(auth, "response");
		String password = passwords.get(name);
		if (password == null || nonce == null || !digestMatches(name, nonce, password, answer)) {
			return error(403, 401, "wrong account or password");
		}
		return loggedIn(name, password);
	}

	Response loggedIn(String name, String password) {
		if (!password.equals(passwords.get(name))) {
			return error(403, 401, "wrong account or password");
		}
		String session = "s" + (++serial);
		sessions.put(session, name);
		Response res = feed("<pris:urs id=\"" + esc(name) + "\"/><pris:ok><pris:id>" + esc(name)
				+ "</pris:id></pris:ok>", null);
		res.headers.add(new String[] {"Set-Cookie", "PRIS_SESSION=" + session + "; Path=/"});
		return res;
	}

	Response challenge() {
		Response res = Response.text(401, "text/plain", "authentication required");
		res.headers.add(new String[] {"PRIS-WWW-Authenticate",
				"Digest realm=\"" + REALM + "\", nonce=\"n" + (++serial) + "\""});
		return res;
	}

	/**
	 * The package the update description names: its bytes are the version text, whose md5 the
	 * description gives. A "Range: bytes=N-" request gets the rest from N (206, Content-Range).
	 */
	Response updatePackage(Request r) throws IOException {
		byte[] all = update[1].getBytes("utf-8");
		String range = r.headers.get("range");
		int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
		Response res = new Response();
		res.contentType = "application/vnd.android.package-archive";
		res.body = java.util.Arrays.copyOfRange(all, Math.min(from, all.length), all.length);
		if (range != null) {
			res.status = 206;
			res.headers.add(new String[] {"Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length});
		}
		return res;
	}

	/** md5(user:realm:nonce) XOR md5(password), compared in hex or Base64. */
	static boolean digestMatches(String name, String nonce, String password, String answer) {
		if (answer == null) {
			return false;
		}
		byte[] a = md5((name + ":" + REALM + ":" + nonce).getBytes());
		byte[] b = md5(password.getBytes());
		byte[] m = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			m[i] = (byte) (a[i] ^ b[i]);
		}
		return answer.equalsIgnoreCase(hex(m)) || answer.equals(java.util.Base64.getEncoder().encodeToString(m));
	}

	/** The user of a request: a digest answer, the session of a login, else the anonymous user. */
	String user(Request r) {
		String auth = r.headers.get("pris-authorization");
		if (auth != null) {
			String name = field(auth, "username");
			String password = passwords.get(name);
			if (password != null && digestMatches(name, field(auth, "nonce"), password, field(auth, "response"))) {
				return name;
			}
		}
		String cookie = r.headers.get("cookie");
		if (cookie != null) {
			Matcher m = Pattern.compile("PRIS_SESSION=([^;\\s]+)").matcher(cookie);
			if (m.find() && sessions.containsKey(m.group(1))) {
				return sessions.get(m.group(1));
			}
		}
		return ANONYMOUS;
	}

	Response summary(String user) {
		Map<String, String> m = info(user);
		StringBuilder b = new StringBuilder("<usrsubsummary xmlns=\"http://www.w3.org/2005/Atom\" xmlns:pris=\"http://www.163.com/pris/1.0\">");
		b.append("<pris:userinfo>").append(userFields(m)).append("</pris:userinfo>");
		b.append(sourceEntries(set(subscriptions, user), true, user));
		b.append("<subseq_updated>2026-01-01T00:00:00Z</subseq_updated></usrsubsummary>");
		return xml(b.toString());
	}

	Response nodes(String tree) {
		if (tree == null) {
			tree = "news";
		}
		StringBuilder b = new StringBuilder("{\"").append(tree).append("\":[");
		boolean first = true;
		for (Item c : items.values()) {
			if (c.kind.equals("category") && c.parent.equals("-") && c.tree.equals(tree)) {
				if (!first) {
					b.append(',');
				}
				first = false;
				b.append(node(c));
			}
		}
		return Response.json(b.append("]}").toString());
	}

	String node(Item c) {
		StringBuilder b = new StringBuilder("{\"name\":\"").append(jsonEsc(c.title)).append("\",\"type\":")
				.append(c.nodeType).append(",\"extype\":\"").append(c.extype != null ? c.extype : c.tree)
				.append("\",\"url\":\"").append(BASE).append(c.url != null ? c.url : "/category/" + c.id + ".atom")
				.append("\",\"hinturl\":\"").append(BASE).append("/suggest.xml?q={searchTerms}\",\"child\":[");
		boolean first = true;
		for (Item k : items.values()) {
			if (k.kind.equals("category") && k.parent.equals(c.id)) {
				if (!first) {
					b.append(',');
				}
				first = false;
				b.append(node(k));
			}
		}
		return b.append("],\"popwords\":{\"template\":\"\",\"words\":\"").append(jsonEsc(c.title)).append("\"}}").toString();
	}

	Response page(List<String> ids, int page, String self, String user) {
		return page(ids, page, self, user, PAGE);
	}

	Response page(List<String> ids, int page, String self, String user, int size) {
		int from = (page - 1) * size;
		List<String> slice = ids.subList(Math.min(from, ids.size()), Math.min(from + size, ids.size()));
		StringBuilder b = new StringBuilder();
		b.append("<opensearch:totalResults>").append(ids.size()).append("</opensearch:totalResults>");
		b.append("<opensearch:startIndex>").append(from + 1).append("</opensearch:startIndex>");
		b.append("<opensearch:itemsPerPage>").append(size).append("</opensearch:itemsPerPage>");
		if (from + size < ids.size()) {
			b.append("<link rel=\"next\" href=\"").append(esc(withPage(self, page + 1))).append("\"/>");
		}
		if (page > 1) {
			b.append("<link rel=\"previous\" href=\"").append(esc(withPage(self, page - 1))).append("\"/>");
		}
		b.append(sourceEntries(slice, false, user));
		return feed(b.toString(), null);
	}

	Response articles(String sourceId, int page, String user) {
		Item s = items.get(sourceId);
		if (s == null) {
			return error(404, 0, "no such source");
		}
		List<Item> list = new ArrayList<Item>();
		for (Item it : items.values()) {
			if (it.kind.equals("article") && it.parent.equals(sourceId)) {
				list.add(it);
			}
		}
		int from = (page - 1) * PAGE;
		StringBuilder b = new StringBuilder();
		b.append("<id>").append(esc(s.id)).append("</id><title>").append(esc(s.title)).append("</title>");
		b.append("<pris:entry_status style=\"0\" type=\"news\"/>");
		b.append("<pris:subscribe subscribable=\"1\" subscribed=\"").append(set(subscriptions, user).contains(s.id) ? 1 : 0)
				.append("\"/>");
		b.append("<opensearch:totalResults>").append(list.size()).append("</opensearch:totalResults>");
		if (from + PAGE < list.size()) {
			b.append("<link rel=\"next\" href=\"").append(esc(withPage(BASE + "/source/" + s.id + ".atom", page + 1)))
					.append("\"/>");
		}
		for (int i = from; i < Math.min(from + PAGE, list.size()); i++) {
			b.append(articleEntry(list.get(i), user, false));
		}
		return feed(b.toString(), null);
	}

	Response comments(Request r, String articleId, String user) throws IOException {
		if (!items.containsKey(articleId)) {
			return error(404, 0, "no such article");
		}
		List<String[]> list = comments.get(articleId);
		if (list == null) {
			list = new ArrayList<String[]>();
			comments.put(articleId, list);
		}
		if ("POST".equals(r.method)) {
			String body = new String(r.body, "utf-8");
			String text = unesc(tag(body, "content"));
			if (text == null || text.trim().length() == 0) {
				return error(400, 103, "empty comment");
			}
			String id = "c" + (++serial);
			list.add(new String[] {id, user, text});
			// the reply carries the new comment, which the reader shows at once; the author's email is
			// the account, whose details the comment's menu opens
			return feed("<pris:ok><pris:id>" + id + "</pris:id></pris:ok><entry><id>" + id + "</id><title>" + esc(user)
					+ "</title><author><name>" + esc(user) + "</name><email>" + esc(user) + "</email></author><content>" + esc(text)
					+ "</content><updated>2026-01-01T00:00:00Z</updated></entry>", null);
		}
		StringBuilder b = new StringBuilder("<id>").append(esc(articleId)).append("</id><title>comments</title>");
		b.append("<opensearch:totalResults>").append(list.size()).append("</opensearch:totalResults>");
		for (String[] c : list) {
			b.append("<entry><id>").append(c[0]).append("</id><title>").append(esc(c[1]))
					.append("</title><author><name>").append(esc(c[1])).append("</name><email>").append(esc(c[1]))
					.append("</email></author><content>")
					.append(esc(c[2])).append("</content><updated>2026-01-01T00:00:00Z</updated></entry>");
		}
		return feed(b.toString(), null);
	}

	Response search(Request r, String user) throws IOException {
		String q = r.param("q");
		if (q == null) {
			return error(400, 0, "no query");
		}
		String query = q.toLowerCase();
		List<String> ids = new ArrayList<String>();
		for (Item it : items.values()) {
			if ((it.kind.equals("source") || it.kind.equals("book"))
					&& (it.title.toLowerCase().contains(query) || it.text != null && it.text.toLowerCase().contains(query))) {
				ids.add(it.id);
			}
		}
		String page = r.param("page");
		return page(ids, page == null ? 1 : Math.max(1, Integer.parseInt(page)),
				BASE + "/search.atom?q=" + java.net.URLEncoder.encode(q, "utf-8"), user);
	}

	Response favorites(Request r, String p, String user) throws IOException {
		LinkedHashSet<String> fav = set(favorites, user);
		if (p.equals("/favorite/get.atom")) {
			StringBuilder b = new StringBuilder("<id>favorites</id><title>favorites</title>");
			b.append("<pris:favorite count=\"").append(fav.size()).append("\"/>");
			for (String id : fav) {
				Item a = items.get(id);
				if (a != null) {
					b.append(articleEntry(a, user, false));
				}
			}
			return feed(b.toString(), null);
		}
		List<String> ids = ids(r.body);
		StringBuilder oks = new StringBuilder();
		for (String id : ids) {
			if (p.equals("/favorite/add.atom")) {
				fav.add(id);
			} else {
				fav.remove(id);
			}
			oks.append("<pris:ok><pris:id>").append(esc(id)).append("</pris:id></pris:ok>");
		}
		return feed(oks.toString(), null);
	}

	Response user(Request r, String p, String user) throws IOException {
		Map<String, String> m = info(user);
		if (p.equals("/user/get.atom")) {
			String name = r.param("username");
			return xml("<userinfo>" + userFields(name == null ? m : info(name)) + "</userinfo>");
		}
		String body = new String(r.body, "utf-8");
		if (p.equals("/user/modify.atom")) {
			for (String key : new String[] {"name", "introduction", "gender"}) {
				String v = tag(body, key);
				if (v != null) {
					m.put(key, unesc(v));
				}
			}
			return xml("<userinfo>" + userFields(m) + "</userinfo>");
		}
		if (p.equals("/user/icon.atom")) {
			m.put("icon", BASE + "/icons/" + user.hashCode() + ".png");
			uploads.add("icon:" + user + ":" + r.body.length);
			return xml("<userinfo>" + userFields(m) + "</userinfo>");
		}
		if (p.equals("/user/password.atom")) {
			String old = unesc(tag(body, "old"));
			String next = unesc(tag(body, "new"));
			if (!passwords.containsKey(user) || !passwords.get(user).equals(old) || next == null) {
				return error(400, 102, "wrong password");
			}
			passwords.put(user, next);
			return feed("<pris:ok><pris:id>" + esc(user) + "</pris:id></pris:ok>", null);
		}
		return null;
	}

	String userFields(Map<String, String> m) {
		StringBuilder b = new StringBuilder();
		b.append("<name>").append(esc(m.get("name"))).append("</name>");
		b.append("<introduction>").append(esc(m.get("introduction"))).append("</introduction>");
		b.append("<gender>").append(esc(m.get("gender"))).append("</gender>");
		if (m.get("icon") != null) {
			b.append("<icon href=\"").append(esc(m.get("icon"))).append("\" type=\"image/png\"/>");
		}
		return b.toString();
	}

	Response feedback(Request r) throws IOException {
		if (r.path.equals("/ft/file.fb")) {
			String id = "f" + (++serial);
			uploads.add(id + ":" + r.body.length);
			return Response.json("{\"success\":true,\"fileId\":\"" + id + "\"}");
		}
		if (r.path.equals("/ft/commentInner.fb")) {
			String content = r.param("content");
			if (content == null || content.length() == 0) {
				return Response.text(200, "text/plain", "false");
			}
			feedback.add(r.param("userName") + "|" + r.param("title") + "|" + content + "|" + r.param("fileId"));
			return Response.text(200, "text/plain", "true");
		}
		return null;
	}

	/**
	 * The book service: details, the book's content link, its EPUB file (built from the data set),
	 * its table of contents and chapter pay states; lists answer from the data set; buying answers
	 * unpaid.
	 */
	Response books(Request r) throws IOException {
		String p = r.path;
		if (p.startsWith("/detail/")) {
			Item bk = items.get(strip(p, "/detail/", ".atom"));
			return bk == null ? error(404, 0, "no such book") : feed(bookEntry(bk), null);
		}
		if (p.startsWith("/book/") || p.startsWith("/sample/")) {
			boolean sample = p.startsWith("/sample/");
			Item bk = items.get(strip(p, sample ? "/sample/" : "/book/", ".atom"));
			if (bk == null) {
				return error(404, 0, "no such book");
			}
			if (!sample && bk.price > 0 && !paid.contains(bk.id)) {
				return error(400, 502, "not paid");
			}
			return feed("<id>" + esc(bk.id) + "</id><title>" + esc(bk.title) + "</title><cipher nonce=\"\"></cipher>"
					+ "<link rel=\"book_content\" type=\"application/epub+zip\" href=\"http://" + BOOKS + "/file/"
					+ esc(bk.id) + (sample && bk.price > 0 ? "-sample" : "") + ".epub\"/>", null);
		}
		if (p.startsWith("/file/")) {
			String id = strip(p, "/file/", ".epub");
			boolean sample = id.endsWith("-sample");
			Item bk = items.get(sample ? id.substring(0, id.length() - 7) : id);
			if (bk == null) {
				return null;
			}
			Response res = new Response();
			res.contentType = "application/epub+zip";
			res.body = epub(bk, sample ? 1 : 2);
			return res;
		}
		if (p.startsWith("/toc/")) {
			Item bk = items.get(strip(p, "/toc/", ".ncx"));
			return bk == null ? null : Response.text(200, "application/x-dtbncx+xml", ncx(bk, 2));
		}
		if (p.startsWith("/pay/")) {
			Item bk = items.get(strip(p, "/pay/", ".json"));
			if (bk == null) {
				return null;
			}
			// 2 bought (or free), 0 not bought
			int state = bk.price == 0 || paid.contains(bk.id) ? 2 : 0;
			StringBuilder json = new StringBuilder("{\"ch1\":2");
			for (int i = 2; i <= count(bk, 2); i++) {
				json.append(",\"ch").append(i).append("\":").append(state);
			}
			return Response.json(json.append("}").toString());
		}
		List<String> ids = ids(r.body);
		if (p.equals("/buyBook.atom")) {
			// the account has no money: 679 (balance too low) for a book not paid, else 680 (bought)
			StringBuilder b = new StringBuilder();
			int result = 680;
			for (String id : ids) {
				if (!paid.contains(id) && items.containsKey(id) && items.get(id).price > 0) {
					b.append("<book id=\"").append(esc(id)).append("\" price=\"").append(items.get(id).price)
							.append("\" result=\"679\"/>");
					result = 679;
				}
			}
			return xml("<books result=\"" + result + "\" count=\"" + ids.size() + "\" balance=\"0\" paid=\"0\">" + b
					+ "</books>");
		}
		if (p.equals("/getDPC.atom")) {
			// the price list: the book's price, and a tenth of it for each chapter asked for
			StringBuilder b = new StringBuilder();
			int count = 0;
			for (String id : ids) {
				Item bk = items.get(id);
				if (bk != null) {
					b.append("<book id=\"").append(esc(id)).append("\" price=\"").append(bk.price).append("\"/>");
					Matcher ch = Pattern.compile("<d\\b[^>]*\\bid=\"([^\"]*)\"").matcher(new String(r.body, "utf-8"));
					for (; ch.find(); count++) {
						b.append("<book id=\"").append(esc(ch.group(1))).append("\" price=\"").append(bk.price / 10)
								.append("\"/>");
					}
				}
			}
			return xml("<books result=\"0\" count=\"" + count + "\" balance=\"0\" paid=\"0\">" + b + "</books>");
		}
		StringBuilder b = new StringBuilder();
		for (String id : ids.isEmpty() ? idsOf("book") : ids) {
			Item it = items.get(id);
			if (it != null && it.kind.equals("book")) {
				b.append(bookEntry(it));
			}
		}
		return feed(b.toString(), null);
	}

	// ---------------------------------------------------------------- entries

	String sourceEntries(java.util.Collection<String> ids, boolean subscribedList, String user) {
		StringBuilder b = new StringBuilder();
		for (String id : ids) {
			Item s = items.get(id);
			if (s == null) {
				continue;
			}
			if (s.kind.equals("book")) {
				// a book in a list carries the user's shelf state
				String sub = "<pris:subscribe subscribable=\"1\" subscribed=\""
						+ (set(subscriptions, user).contains(id) || subscribedList ? 1 : 0) + "\"/>";
				b.append(bookEntry(s).replace("<pris:entry_status", sub + "<pris:entry_status"));
				continue;
			}
			if (s.kind.equals("search")) {
				// a kind of source the custom tab searches for: its name and the search service
				b.append("<entry><id>").append(esc(s.id)).append("</id><title>").append(esc(s.title))
						.append("</title><pris:customization type=\"").append(esc(s.text)).append("\" search_href=\"")
						.append(esc(BASE + "/search.atom?q={searchTerms}&page={startPage?}")).append("\"/></entry>");
				continue;
			}
			if (s.kind.equals("category")) {
				// a category in a list: no subscribe element, its link opens its own list
				b.append("<entry><id>").append(esc(s.id)).append("</id><title>").append(esc(s.title))
						.append("</title><link rel=\"alternate\" type=\"application/atom+xml\" href=\"").append(BASE)
						.append("/category/").append(esc(s.id)).append(".atom\"/></entry>");
				continue;
			}
			boolean sub = set(subscriptions, user).contains(id);
			b.append("<entry><id>").append(esc(s.id)).append("</id><title>").append(esc(s.title)).append("</title>");
			b.append("<content>").append(esc(s.text)).append("</content><updated>2026-01-01T00:00:00Z</updated>");
			b.append("<category term=\"").append(esc(s.parent)).append("\" label=\"")
					.append(esc(items.containsKey(s.parent) ? items.get(s.parent).title : s.parent)).append("\"/>");
			b.append("<link rel=\"alternate\" type=\"application/atom+xml\" href=\"").append(BASE).append("/source/")
					.append(esc(s.id)).append(".atom\"/>");
			b.append("<link rel=\"x-stanza-cover-image-thumbnail\" href=\"").append(BASE).append("/images/")
					.append(esc(s.id)).append(".png\"/>");
			b.append("<pris:subscribe subscribable=\"1\" subscribed=\"").append(sub || subscribedList ? 1 : 0)
					.append("\" times=\"").append(subscriberCount(id)).append("\"/>");
			// where comments on the source are posted, and its rating
			b.append("<pris:assess href=\"").append(BASE).append("/comments/").append(esc(s.id)).append(".atom\"/>");
			b.append("<pris:ranking href=\"").append(BASE).append("/rate/").append(esc(s.id)).append(".atom\"/>");
			// the readers' comments and the related sources, which the details page lists under the source
			b.append("<link rel=\"comments\" href=\"").append(BASE).append("/comments/").append(esc(s.id)).append(".atom\"/>");
			b.append("<link rel=\"related\" href=\"").append(BASE).append("/related/").append(esc(s.id)).append(".atom\"/>");
			b.append("<pris:entry_status style=\"0\" type=\"news\"/></entry>");
		}
		return b.toString();
	}

	String articleEntry(Item a, String user, boolean root) {
		StringBuilder b = new StringBuilder("<entry");
		if (root) {
			b.append(" xmlns=\"http://www.w3.org/2005/Atom\" xmlns:pris=\"http://www.163.com/pris/1.0\"");
		}
		b.append("><id>").append(esc(a.id)).append("</id><title>").append(esc(a.title)).append("</title>");
		b.append("<author><name>").append(esc(a.author)).append("</name></author>");
		// the article itself carries its HTML; a list carries its text, which pages and catalog rows show as a summary
		b.append(root ? "<content type=\"html\">" : "<content type=\"text\">")
				.append(esc(root ? a.content : a.content.replaceAll("<[^>]*>", ""))).append("</content>");
		b.append("<updated>2026-01-01T00:00:00Z</updated><source><id>").append(esc(a.parent)).append("</id><title>")
				.append(esc(items.get(a.parent).title)).append("</title></source>");
		b.append("<link rel=\"alternate\" type=\"application/atom+xml\" href=\"").append(BASE).append("/article/")
				.append(esc(a.id)).append(".atom\"/>");
		b.append("<link rel=\"comments\" href=\"").append(BASE).append("/comments/").append(esc(a.id)).append(".atom\"/>");
		b.append("<link rel=\"pris_extra\" href=\"").append(BASE).append("/extra/").append(esc(a.id)).append(".atom\"/>");
		if (items.get(a.parent).template != null) {
			// the reader shows the article in its source's template, downloaded as a zip archive
			b.append("<link rel=\"template\" href=\"").append(BASE).append("/templates/")
					.append(esc(items.get(a.parent).template)).append(".zip\"/>");
		}
		b.append("<pris:favorite collectable=\"1\" collected=\"").append(set(favorites, user).contains(a.id) ? 1 : 0)
				.append("\"/>");
		// each picture of the content, as the image viewer lists them
		Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(a.content);
		for (int seq = 0; img.find(); seq++) {
			b.append("<pris:image_category href=\"").append(img.group(1)).append("\" a_href=\"").append(img.group(1))
					.append("\" seq=\"").append(seq).append("\" width=\"4\" height=\"4\" type=\"image/png\"/>");
		}
		return b.append("</entry>").toString();
	}

	/** An article's extra entry: its favorite state, the link comments are posted to (also as pris:assess), the praise link. */
	String extraEntry(Item a, String user) {
		return "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:pris=\"http://www.163.com/pris/1.0\"><id>" + esc(a.id)
				+ "</id><title>" + esc(a.title) + "</title><link rel=\"alternate\" open=\"1\" href=\"" + BASE + "/comments/"
				+ esc(a.id) + ".atom\"/><pris:assess href=\"" + BASE + "/comments/" + esc(a.id) + ".atom\"/><pris:favorite collectable=\"1\" collected=\""
				+ (set(favorites, user).contains(a.id) ? 1 : 0) + "\"/><pris:bump href=\"" + BASE + "/bump.atom\" times=\""
				+ java.util.Collections.frequency(praises, a.id) + "\"/></entry>";
	}

	String bookEntry(Item bk) {
		StringBuilder b = new StringBuilder("<entry><id>").append(esc(bk.id)).append("</id><title>").append(esc(bk.title))
				.append("</title><author><name>").append(esc(bk.author)).append("</name></author>");
		String base = "http://" + BOOKS;
		b.append("<link rel=\"book_detail\" href=\"").append(base).append("/detail/").append(esc(bk.id)).append(".atom\"/>");
		// the readers' comments, which the details page lists under the book
		b.append("<link rel=\"comments\" href=\"").append(BASE).append("/comments/").append(esc(bk.id)).append(".atom\"/>");
		b.append("<link rel=\"book_original\" mime=\"application/epub+zip\" href=\"").append(base).append("/book/")
				.append(esc(bk.id)).append(".atom\"/>");
		b.append("<link rel=\"book_sample\" mime=\"application/epub+zip\" href=\"").append(base).append("/sample/")
				.append(esc(bk.id)).append(".atom\"/>");
		b.append("<link rel=\"book_preview\" mime=\"application/epub+zip\" href=\"").append(base).append("/sample/")
				.append(esc(bk.id)).append(".atom\"/>");
		b.append("<link rel=\"toc_catalog\" href=\"").append(base).append("/toc/").append(esc(bk.id)).append(".ncx\"/>");
		b.append("<link rel=\"book_payinfo\" href=\"").append(base).append("/pay/").append(esc(bk.id)).append(".json\"/>");
		// style 8 is a book, 9 a magazine (EntryStatus.styleFromCode)
		b.append("<pris:entry_status style=\"").append(bk.magazine ? 9 : 8).append("\" type=\"").append(bk.magazine ? "magazine" : "book").append("\"/>");
		b.append("<pris:book price=\"").append(bk.price).append("\" payment=\"").append(bk.price > 0 ? bk.fee : 0)
				.append("\" vip=\"").append(paid.contains(bk.id) ? 1 : 0).append("\">");
		// the book's fee type and purchase state as the entry reads them: child elements
		b.append("<price>").append(bk.price).append("</price><payment>").append(bk.price > 0 ? bk.fee : 0)
				.append("</payment><vip>").append(paid.contains(bk.id) ? 1 : 0).append("</vip>");
		if (bk.bookCategory != null) {
			b.append("<category>").append(esc(bk.bookCategory)).append("</category>");
		}
		b.append("</pris:book>");
		return b.append("</entry>").toString();
	}

	/** The book's table of contents: one navPoint a chapter. */
	String ncx(Item bk, int chapters) {
		chapters = count(bk, chapters);
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><ncx><navMap>");
		for (int i = 1; i <= chapters; i++) {
			// a magazine's page is named by its picture
			b.append("<navPoint id=\"").append(bk.magazine ? href(bk, i) : "ch" + i).append("\" playOrder=\"").append(i).append("\"><navLabel><text>").append(title(bk, i))
					.append("</text></navLabel><content src=\"").append(href(bk, i)).append("\"/><md5>")
					.append(md5Hex(bk.id + i)).append("</md5><allowpreview>").append(i == 1 ? 1 : 0)
					.append("</allowpreview>").append(bk.price > 0 && i > 1 ? "<vip>1</vip>" : "").append("</navPoint>");
		}
		return b.append("</navMap></ncx>").toString();
	}

	/** An EPUB package of the book with its first chapters, the sample having only the first. */
	byte[] epub(Item bk, int chapters) throws IOException {
		chapters = count(bk, chapters);
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
		zipEntry(zip, "mimetype", "application/epub+zip");
		zipEntry(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles><rootfile full-path=\""
				+ bk.id + ".opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		StringBuilder manifest = new StringBuilder();
		StringBuilder spine = new StringBuilder();
		for (int i = 1; i <= chapters; i++) {
			manifest.append("<item id=\"ch").append(i).append("\" href=\"").append(href(bk, i))
					.append(bk.magazine ? "\" media-type=\"image/png\"/>" : "\" media-type=\"application/xhtml+xml\"/>");
			spine.append("<itemref idref=\"ch").append(i).append("\"/>");
			if (bk.magazine) {
				zip.putNextEntry(new java.util.zip.ZipEntry(href(bk, i)));
				zip.write(java.util.Base64.getDecoder().decode(PNG));
				zip.closeEntry();
			} else if (!bk.chapters.isEmpty()) {
				zipEntry(zip, href(bk, i), "<html><body><h1>" + esc(title(bk, i)) + "</h1><p>"
						+ esc(bk.chapters.get(i - 1)[1]).replace("|", "</p><p>") + "</p></body></html>");
			} else {
				zipEntry(zip, "ch" + i + ".html", "<html><body><h1>Chapter " + i + "</h1><p>" + esc(bk.title) + " by "
					+ esc(bk.author) + ", chapter " + i + ".</p></body></html>");
			}
		}
		zipEntry(zip, bk.id + ".opf", "<?xml version=\"1.0\"?><package><metadata><title>" + esc(bk.title)
				+ "</title><creator>" + esc(bk.author) + "</creator></metadata><manifest>" + manifest
				+ "<item id=\"ncx\" href=\"" + bk.id + ".ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest><spine toc=\"ncx\">"
				+ spine + "</spine></package>");
		// a sample's contents list the whole book, its paid chapters too
		zipEntry(zip, bk.id + ".ncx", ncx(bk, 2));
		zip.close();
		return bytes.toByteArray();
	}

	/**
	 * A template archive as the reader downloads and unpacks it: the text files of its directory
	 * under stubs/data/templates (config.json, template.html, js/template.js), zipped.
	 */
	Response template(String name) throws IOException {
		File dir = new File(templates, name);
		if (name.contains("..") || !new File(dir, "config.json").isFile()) {
			return null;
		}
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
		zipFiles(zip, dir, "");
		zip.close();
		Response res = new Response();
		res.contentType = "application/zip";
		res.body = bytes.toByteArray();
		return res;
	}

	static void zipFiles(java.util.zip.ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				zipFiles(zip, f, prefix + f.getName() + "/");
			} else {
				InputStream in = new FileInputStream(f);
				try {
					zipEntry(zip, prefix + f.getName(), read(in));
				} finally {
					in.close();
				}
			}
		}
	}

	/** The chapters a package holds: all of the data set's for a full book, else the count asked. */
	static int count(Item bk, int chapters) {
		return bk.chapters.isEmpty() || chapters < 2 ? chapters : bk.chapters.size();
	}

	static String title(Item bk, int i) {
		return bk.chapters.size() >= i ? bk.chapters.get(i - 1)[0] : bk.magazine ? "Page " + i : "Chapter " + i;
	}

	static String href(Item bk, int i) {
		return bk.magazine ? "p" + i + ".png" : "ch" + i + ".html";
	}

	static void zipEntry(java.util.zip.ZipOutputStream zip, String name, String text) throws IOException {
		zip.putNextEntry(new java.util.zip.ZipEntry(name));
		zip.write(text.getBytes("utf-8"));
		zip.closeEntry();
	}

	int subscriberCount(String id) {
		int n = 0;
		for (LinkedHashSet<String> s : subscriptions.values()) {
			if (s.contains(id)) {
				n++;
			}
		}
		return n;
	}

	List<String> idsOf(String kind) {
		List<String> ids = new ArrayList<String>();
		for (Item it : items.values()) {
			if (it.kind.equals(kind)) {
				ids.add(it.id);
			}
		}
		return ids;
	}

	// ---------------------------------------------------------------- helpers

	static Response feed(String body, String errors) {
		return xml("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:pris=\"http://www.163.com/pris/1.0\""
				+ " xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\">" + (body == null ? "" : body)
				+ (errors == null ? "" : errors) + "</feed>");
	}

	/** Posts a message of the service; popup 1 asks the app to open it on its own screen. */
	public void postMessage(String id, String title, String summary, int popup, String href) {
		messages.add(new String[] {id, title, summary, String.valueOf(popup), href});
	}

	static String prisError(String id, int reason, String desc) {
		return "<pris:error><pris:id>" + esc(id) + "</pris:id><pris:reason>" + reason + "</pris:reason><pris:desc>"
				+ esc(desc) + "</pris:desc></pris:error>";
	}

	/** A root error element, as the service sends it with HTTP 400. */
	static Response error(int status, int reason, String desc) {
		return Response.text(status, "application/atom+xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<error><id>error</id><reason>" + reason + "</reason><desc>" + esc(desc) + "</desc></error>");
	}

	static Response xml(String s) {
		return Response.text(200, "application/atom+xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + s);
	}

	/** The ids of the entries or id lists of a posted body. */
	static List<String> ids(byte[] body) throws IOException {
		List<String> ids = new ArrayList<String>();
		if (body == null) {
			return ids;
		}
		String s = new String(body, "utf-8");
		Matcher m = Pattern.compile("<(entry|sub_sources|books)\\b").matcher(s);
		if (!m.find()) {
			return ids;
		}
		Matcher id = Pattern.compile("<id>([^<]*)</id>|<book[^>]*\\bid=\"([^\"]*)\"").matcher(s.substring(m.start()));
		while (id.find()) {
			ids.add(unesc(id.group(1) != null ? id.group(1) : id.group(2)));
		}
		return ids;
	}

	static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	static String field(String header, String name) {
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(header);
		return m.find() ? m.group(1) : null;
	}

	static int page(Request r) {
		String p = r.param("page");
		try {
			return p == null ? 1 : Math.max(1, Integer.parseInt(p));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	static String withPage(String url, int page) {
		String base = url.replaceAll("[?&]page=\\d+", "");
		return base + (base.indexOf('?') < 0 ? "?" : "&") + "page=" + page;
	}

	static String strip(String p, String prefix, String suffix) {
		String s = p.substring(prefix.length());
		return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
	}

	static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String unesc(String s) {
		if (s == null) {
			return null;
		}
		if (s.startsWith("<![CDATA[") && s.endsWith("]]>")) {
			return s.substring(9, s.length() - 3);
		}
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}

	static String jsonEsc(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	static byte[] md5(byte[] in) {
		try {
			return MessageDigest.getInstance("MD5").digest(in);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5Hex(String s) {
		return hex(md5(s.getBytes()));
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x & 0xff));
		}
		return s.toString();
	}

	static String read(InputStream in) throws IOException {
		StringBuilder s = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "utf-8"));
		String line;
		while ((line = r.readLine()) != null) {
			s.append(line).append('\n');
		}
		return s.toString();
	}
}
