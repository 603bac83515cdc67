/*
 * Checks how PrisRequest turns a 401 reply into an authorization header. A PRIS-WWW-Authenticate
 * digest challenge gets a PRIS-Authorization answer, and a plain WWW-Authenticate basic challenge
 * gets an Authorization one. The expected values are rebuilt here from whatever account and token
 * RequestManager reports, so the test needs no fixed credentials.
 */
package com.netease.framework.http;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;
import java.util.Base64;

import org.apache.http.NameValuePair;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.netease.pris.transaction.RequestManager;

/** The auth headers a 401 reply asks for. */
@RunWith(RobolectricTestRunner.class)
public class PrisRequestTest {

	@Test
	public void authHeaders() throws Exception {
		String account = RequestManager.getInstance().getUserAccountOrDefault();
		String token = RequestManager.getInstance().getUserTokenOrDefault();
		PrisRequest request = new PrisRequest("/book/1");
		// A path starting with a slash is joined to the books host.
		assertEquals("http://books.example/book/1", request.getUrl());

		BasicHttpResponse digest = new BasicHttpResponse(HttpVersion.HTTP_1_1, 401, "Unauthorized");
		digest.addHeader("PRIS-WWW-Authenticate", "Digest realm=\"pris\", nonce=\"n0nce\"");
		// The digest answer is MD5("account:pris:nonce") XORed byte by byte with MD5(token). Both
		// digests are 16 bytes, so the loop stays in range for b. digest() resets the
		// MessageDigest, so one instance serves both.
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] a = md5.digest((account + ":pris:n0nce").getBytes());
		byte[] b = md5.digest(token.getBytes());
		for (int i = 0; i < a.length; i++)
			a[i] ^= b[i];
		NameValuePair header = request.parseResponse(digest);
		assertEquals("PRIS-Authorization", header.getName());
		assertEquals("Digest username=\"" + account + "\", realm=\"pris\", nonce=\"n0nce\", response=\""
				+ Base64.getEncoder().encodeToString(a) + "\"", header.getValue());

		BasicHttpResponse basic = new BasicHttpResponse(HttpVersion.HTTP_1_1, 401, "Unauthorized");
		basic.addHeader("WWW-Authenticate", "Basic realm=\"pris\"");
		header = request.parseResponse(basic);
		assertEquals("Authorization", header.getName());
		// The basic answer is just "account:token" in Base64, with no hashing.
		assertEquals("Basic " + Base64.getEncoder().encodeToString((account + ":" + token).getBytes()), header.getValue());
	}
}
