package com.raltelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/** The committed R.java is the R that is compiled: each number aapt gave a shipped resource must be its number there. */
public class RIdsMatchTest {

	@Test
	public void aaptNumbersEqualCommittedR() throws Exception {
		Path txt = Paths.get("target/aapt/R.txt");
		assertTrue("aapt wrote no R.txt", Files.exists(txt));
		List<String> lines = Files.readAllLines(txt);
		int checked = 0;
		for (String line : lines) {
			String[] p = line.split(" ", 4); // int <type> <name> <value>
			if (!p[0].equals("int") || p[1].equals("styleable")) continue;
			Class<?> type = Class.forName("com.raltelio.R$" + p[1]);
			int committed = type.getField(p[2]).getInt(null);
			assertEquals(p[1] + "/" + p[2], Integer.decode(p[3]).intValue(), committed);
			checked++;
		}
		assertTrue(checked > 0);
	}
}
