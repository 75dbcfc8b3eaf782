/*
 * Checks that ServerUrlPrefs stores, reloads and clears a server URL, and that the two Md5Util
 * entry points produce hex digests that agree.
 */
package cn.bmob.push;

import static org.junit.Assert.assertEquals;

import cn.bmob.push.lib.util.ServerUrlPrefs;
import cn.bmob.v3.crypto.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushAndCryptoTest {

	@Test
	public void serverUrlPrefs() {
		ServerUrlPrefs prefs = new ServerUrlPrefs(RuntimeEnvironment.getApplication());
		assertEquals("", prefs.getServerUrl());
		prefs.setServerUrl("http://127.0.0.1:8080");
		// A second instance sees the value, so it is stored outside the object and not only in a
		// field of the first instance.
		assertEquals("http://127.0.0.1:8080", new ServerUrlPrefs(RuntimeEnvironment.getApplication()).getServerUrl());
		prefs.clearServerUrl();
		assertEquals("", prefs.getServerUrl());
	}

	@Test
	public void md5() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.md5Hex(new byte[0]));
		// md5 on a string matches md5Hex on that string's default-charset bytes, including
		// non-ASCII text.
		assertEquals(Md5Util.md5("病历"), Md5Util.md5Hex("病历".getBytes()));
	}
}
