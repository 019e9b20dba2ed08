package net.selvoro.security;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

public class ConsoleTest {

	private String out;
	private String err;

	private void run(String... args) {
		PrintStream oldOut = System.out, oldErr = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		System.setOut(new PrintStream(o, true));
		System.setErr(new PrintStream(e, true));
		try {
			Console.main(args);
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		out = o.toString();
		err = e.toString();
	}

	private String ciphertext() {
		Matcher m = Pattern.compile("Encrypted Bytes \\(Base64 Encoded\\):(\\S+)").matcher(out);
		assertTrue(m.find(), out + err);
		return m.group(1);
	}

	@Test
	public void roundTripsAesAnd3des() {
		String[][] cases = { { "AES", "secretkey" }, { "3DES", "0123456789abcdef01234567" } };
		for (String[] c : cases) {
			run("-algo", c[0], "-key", c[1], "-plaintext", "hello world", "-test");
			String ct = ciphertext();
			assertTrue(out.contains("Decrypted Bytes:hello world"), out);

			run("-algo", c[0], "-key", c[1], "-ciphertext", ct);
			assertEquals(ct, ciphertext());
			assertTrue(out.contains("Decrypted Bytes:hello world"), out);
		}
	}

	@Test
	public void shortTripleDesKeyIsRefused() {
		run("-algo", "3DES", "-key", "tooshortkey", "-plaintext", "hello", "-test");
		assertTrue(err.contains("3DES Key should be at least 24 characters"), err);
		assertFalse(out.contains("Encrypted Bytes"), out);
	}
}
