package com.raltelio.backend;

import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the backend replacement: the APK download (download/..., version/latest's downloadUrl). The APK is a
 * small file it makes up from its name; a GET with "Range: bytes=from-to" gets that part (206), else all of it.
 */
public final class UpdateApi {

	private static final String APK = "application/vnd.android.package-archive";

	static void register() {
		Backend.route("download/", UpdateApi::download);
	}

	/** The made-up APK at a path ("download/raltelio_1.2.apk"): 20 KB that depend on the name. */
	public static byte[] apk(String path) {
		byte[] b = new byte[20 * 1024];
		new Random(path.hashCode()).nextBytes(b);
		return b;
	}

	private static void download(Call c) throws Exception {
		byte[] apk = apk(c.path);
		String range = c.ex.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range.trim());
		if (!m.matches()) {
			c.send(200, APK, apk);
			return;
		}
		int from = Integer.parseInt(m.group(1));
		int to = m.group(2).isEmpty() ? apk.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), apk.length - 1);
		if (from > to) {
			c.ex.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
			c.send(416, "text/plain", new byte[0]);
			return;
		}
		c.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
		c.send(206, APK, Arrays.copyOfRange(apk, from, to + 1));
	}
}
