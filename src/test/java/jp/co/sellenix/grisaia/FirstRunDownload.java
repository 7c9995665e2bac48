package jp.co.sellenix.grisaia;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

import jp.co.sellenix.androidlib.EngineCore;
import localserver.FileServer;

import org.robolectric.shadows.ShadowStatFs;

/** What the first-run download tests share: a first start with no game data and two files on the server. */
abstract class FirstRunDownload extends GameJob {
	File served;
	final byte[] one = new byte[150000], two = new byte[70000];

	/** A first start: no list of the game's data yet, a device with room for it, and two files on the server. */
	File firstStart() throws Exception {
		host = GameHost.licensed();
		File list = new File(EngineCore.localFilePath, "list" + EngineCore.versionCode + ".txt");
		list.delete();
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
		served = tmp.newFolder("served");
		new Random(1).nextBytes(one);
		new Random(2).nextBytes(two);
		new File(served, "data").mkdir();
		Files.write(new File(served, "data/one.bin").toPath(), one);
		Files.write(new File(served, "data/two.bin").toPath(), two);
		return list;
	}

	static String md5(byte[] b) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
	}

	/** The server's list: its mirror, then name,size,md5 lines. */
	void serveList(String entries) throws Exception {
		Files.write(new File(served, "list.php").toPath(),
				("http://localhost:" + FileServer.port() + "/data/\n" + entries).getBytes("UTF-8"));
	}
}
