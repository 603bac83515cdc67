/*
 * Stand-in for the sign-in (OAuth) services the account managers name and the push service's
 * HTTP calls, served through HttpStandIn. OAuth 1: request_token and access_token answer a token
 * pair, the authorize page redirects to the callback the code waits for with a verifier. OAuth 2:
 * the authorize page redirects to redirect_uri with a code (or a token), access_token answers a
 * token. The user lookups, posts, note calls and the password login answer a fixed account.
 * The push service answers queryLinkServer with the push link stand-in's address, and register.
 */
package com.netease.standin;

import com.netease.standin.HttpStandIn.Request;
import com.netease.standin.HttpStandIn.Response;

import java.io.IOException;

public class SocialStandIn implements HttpStandIn.Handler {
	public static final String[] OAUTH_HOSTS = {"api.weibo.com", "api.t.163.com", "note.youdao.com",
			"open.t.qq.com", "api.t.sohu.com", "api.douban.com", "graph.renren.com",
			"api.kaixin001.com", "accounts.google.com", "reader.youdao.com", "graph.qq.com"};

	/** The host of queryLinkServer, and the host of the GCM registration calls. */
	public static final String[] PUSH_HOSTS = {"push.reader.example", "push.service.example"};

	/** The password the password login refuses. */
	public static final String WRONG_PASSWORD = "wrong";

	private final String linkAnswer;

	/** linkAnswer: the queryLinkServer reply, or null for a failed query. */
	public SocialStandIn(String linkAnswer) {
		this.linkAnswer = linkAnswer;
	}

	/** Routes the OAuth hosts and the push service host of server to this stand-in. */
	public void install(HttpStandIn server) {
		for (String host : OAUTH_HOSTS) {
			server.route(host, this);
		}
		for (String host : PUSH_HOSTS) {
			server.route(host, this);
		}
	}

	private static String oauth1Callback(String host) {
		return "note.youdao.com".equals(host) ? "http://app.example" : "prisblog://oauth_callback";
	}

	@Override
	public Response handle(Request r) throws IOException {
		String p = r.path;
		if (r.host.startsWith("push.")) {
			if (p.endsWith("/queryLinkServer")) {
				return linkAnswer == null ? Response.json("{\"resCode\":500}") : Response.json(linkAnswer);
			}
			return Response.json("{\"resCode\":200}");
		}
		if (p.endsWith("/request_token")) {
			return Response.text(200, "text/plain", "oauth_token=standin-request&oauth_token_secret=standin-request-secret");
		}
		if (p.endsWith("/authorize") || p.endsWith("/authenticate") || p.endsWith("/o/oauth2/auth")) {
			String redirect = r.param("redirect_uri");
			if (redirect == null) {
				String callback = r.param("oauth_callback");
				return Response.redirect((callback != null ? callback : oauth1Callback(r.host))
						+ "?oauth_token=" + r.param("oauth_token") + "&oauth_verifier=standin-verifier");
			}
			return Response.redirect("token".equals(r.param("response_type"))
					? redirect + "#access_token=standin-token&expires_in=3600"
					: redirect + "?code=standin-code");
		}
		if (p.endsWith("/access_token") || p.endsWith("/token")) {
			if (r.param("grant_type") != null) {
				return Response.json("{\"access_token\":\"standin-token\",\"uid\":\"1001\",\"expires_in\":3600}");
			}
			return Response.text(200, "text/plain", "oauth_token=standin-access&oauth_token_secret=standin-access-secret");
		}
		if ("reader.youdao.com".equals(r.host) && p.equals("/login")) {
			return WRONG_PASSWORD.equals(r.param("password"))
					? Response.text(401, "application/json", "{\"error\":\"wrong password\"}")
					: Response.json("{\"user\":\"" + r.param("username") + "\"}");
		}
		if (p.equals("/oauth/account")) {
			return Response.json("{\"id\":\"standin\"}");
		}
		if (p.equals("/api/user/info")) {
			return Response.json("{\"ret\":0,\"data\":{\"name\":\"standin\",\"nick\":\"Stand-in User\",\"head\":\"http://img.example/u\"}}");
		}
		if (p.endsWith("/verify_credentials.json") || p.endsWith("/users/show.json") || p.endsWith("/user/login/get")
				|| p.endsWith("/users/me.json") || p.endsWith("/userinfo")) {
			return Response.json("{\"id\":\"1001\",\"name\":\"Stand-in User\",\"screen_name\":\"standin\","
					+ "\"domain\":\"standin\",\"profile_image_url\":\"http://img.example/u.png\"}");
		}
		if (p.endsWith("/notebook/all.json")) {
			return Response.json("[{\"path\":\"/standin\"}]");
		}
		if ("POST".equals(r.method)) {
			// posts, uploads and notes
			return Response.json("{\"ret\":0,\"errcode\":0,\"id\":1,\"upload_image_url\":\"http://img.example/p.jpg\","
					+ "\"url\":\"http://img.example/p.jpg\",\"src\":\"http://img.example/p.jpg\",\"path\":\"/standin/1\"}");
		}
		return null;
	}
}
