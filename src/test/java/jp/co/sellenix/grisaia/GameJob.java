package jp.co.sellenix.grisaia;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** What each game job test shares: a storage root of its own, and the host stopped after the test. */
public abstract class GameJob {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	GameHost host;

	@After
	public void tearDown() {
		host.stop();
	}
}
