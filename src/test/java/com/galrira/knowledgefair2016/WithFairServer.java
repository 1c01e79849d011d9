/*
 * Gives each test a fresh FairServer: startServer runs before every test and points Config.url at
 * it, stopServer shuts it down after, and loggedIn adds a member and stores it through Screens.
 */
package com.galrira.knowledgefair2016;

import com.galrira.knowledgefair2016.base.Config;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;

import fairstub.FairServer;

/** Starts the fair's server replacement for each test and points Config.url at it. */
abstract class WithFairServer {
	FairServer server;

	@Before
	public void startServer() throws IOException {
		server = new FairServer();
		Config.url = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A member known to the server and stored as the one logged in. */
	String loggedIn(boolean executive) {
		String id = server.addMember("member@fair", "pw", "홍길동", executive);
		Screens.store("member_id", id);
		// Y or N, the same flag that addMember gives this member on the server.
		Screens.store("is_special", executive ? "Y" : "N");
		return id;
	}
}
