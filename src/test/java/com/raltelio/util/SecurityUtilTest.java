package com.raltelio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cipher every signed backend call (cdata) rests on. */
@RunWith(RobolectricTestRunner.class)
public class SecurityUtilTest {

	@Test
	public void whatItEncryptsItDecryptsWithTheSameKeyOnly() {
		String plain = "addressID=12&uin=10001&name=张三";
		String enc = SecurityUtil.encrypt("10001", plain, true);
		assertNotEquals(plain, enc);
		assertEquals(-1, enc.indexOf('/') + enc.indexOf('+') + enc.indexOf('=') + 2); // url-safe, no padding
		assertEquals(plain, SecurityUtil.desEncrypt("10001", enc, true));
		assertNotEquals(plain, SecurityUtil.desEncrypt("10002", enc, true));
	}

	@Test
	public void keyIsPaddedToTwentyFourAndShortKeysFail() {
		assertEquals(24, SecurityUtil.getKey("123456", false).length());
		assertEquals(24, SecurityUtil.getKey("a-rather-long-user-identifier-1234567", false).length());
		assertEquals("", SecurityUtil.getKey("12345", false));
		assertNull(SecurityUtil.encrypt("12345", "x", false));
	}
}
