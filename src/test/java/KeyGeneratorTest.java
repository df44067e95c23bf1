/*
 * Captures what KeyGenerator.main prints to standard output and checks that it is a single if
 * condition built only from character checks of the form (stringIn[i]=='c') joined by &&. The test
 * requires 32 checks with indexes 0 to 31 in order, and requires the characters read in that order
 * to spell the expected string.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class KeyGeneratorTest {

	@Test
	public void printsOneCheckPerFingerprintCharacter() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Output is redirected before main runs and restored in finally, so a throwing main still
		// leaves System.out as it was.
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			KeyGenerator.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = bytes.toString("UTF-8").trim();

		assertTrue(printed, printed.startsWith("if(  (stringIn[0]=='a') && (stringIn[1]=='2') &&"));
		assertTrue(printed, printed.endsWith("&& (stringIn[31]=='2') )"));
		// Each match is one check; the loop asserts that the indexes run 0, 1, 2 and so on with no
		// gap, and it appends each character in turn.
		Matcher check = Pattern.compile("\\(stringIn\\[(\\d+)\\]=='(.)'\\)").matcher(printed);
		StringBuilder key = new StringBuilder();
		while (check.find()) {
			assertEquals(key.length(), Integer.parseInt(check.group(1)));
			key.append(check.group(2));
		}
		assertEquals("a21dbed2b3b1192a814350281d2c3712", key.toString());
		// Replacing every check by C and dropping spaces must leave if(C, then 31 copies of &&C,
		// then ), so nothing else is printed.
		assertEquals(printed, check.replaceAll("C").replace(" ", ""), "if(C" + "&&C".repeat(31) + ")");
	}
}
