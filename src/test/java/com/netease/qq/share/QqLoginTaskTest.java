/*
 * With step 2 and a token set, onSuccess reads the openid out of a JSONP-wrapped reply, advances
 * to step 3 and stores the token and openid in QqApi's params.
 */
package com.netease.qq.share;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QqLoginTaskTest {

	@Test
	public void openIdIsReadFromTheJsonpReply() {
		QqLoginTask task = new QqLoginTask();
		task.step = 2;
		task.accessToken = "token";
		task.onSuccess("callback({\"client_id\":\"1\",\"openid\":\"OPENID\"});");
		assertEquals(3, task.step);
		assertEquals("token", QqApi.getInstance().getParams().token);
		assertEquals("OPENID", QqApi.getInstance().getParams().tokenSecret);
	}
}
