package com.netease.pris.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The guide shows again after an update: the stored version is older than the running one when
 * its parts are smaller as numbers ("1.9" is before "1.10"), not as text.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftwareVersionTest {

	HttpStandIn server;

	@Before
	public void startServer() throws Exception {
		server = ContentStandIn.start();
	}

	@After
	public void stop() throws Exception {
		server.close();
	}

	@Test
	public void versionsCompareByNumberedParts() {
		PrisConfig.setSoftwareVersion("1.9");
		assertTrue(PrisConfig.isSoftwareVersionOutdated("1.10"));
		PrisConfig.setSoftwareVersion("1.10");
		assertFalse(PrisConfig.isSoftwareVersionOutdated("1.9"));
		assertFalse(PrisConfig.isSoftwareVersionOutdated("1.10"));
	}
}
