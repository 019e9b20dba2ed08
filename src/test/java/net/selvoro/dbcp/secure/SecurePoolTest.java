/*
 * Repeats the pool checks from PlainPoolTest through the secure classes, where passwords reach
 * setParam encrypted and Base64-encoded. It also reads the shipped XML config and uses
 * DBConnSecure directly. encrypt builds the same form the config file stores, so the hand-made
 * parameters and the config-loaded ones travel the same decryption path.
 */
package net.selvoro.dbcp.secure;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

import net.selvoro.dbcp.PlainPoolTest;
import net.selvoro.security.CryptoUtil;
import net.selvoro.util.common.HashUtil;

public class SecurePoolTest {

	static String encrypt(String password) throws Exception {
		// The key is the MD5 hash of a fixed string read as ISO-8859-1. Connections succeed only
		// if this matches the key the secure classes use to decrypt.
		String key = new HashUtil("MD5").getHash("KD_STRING_PLACEHOLDER", "ISO-8859-1");
		// ISO-8859-1 turns each Latin-1 character into one byte, for example U+00E4 becomes 0xE4.
		// getBytes replaces characters outside Latin-1 with '?', so such passwords could not
		// round-trip.
		return Base64.getEncoder().encodeToString(CryptoUtil.encrypt3DES(password.getBytes(StandardCharsets.ISO_8859_1), key));
	}

	/**
	 * maxWait is fixed at 500 here, and a test that needs longer sets it again afterwards.
	 */
	static void params(String id, String user, String password, String url, int maxPoolSize) throws Exception {
		DBConnParam p = DBConnParam.getInstance(id);
		p.setParam("org.postgresql.Driver", "localhost", "5432", "selvoro", user, encrypt(password), url);
		p.setMaxPoolSize(maxPoolSize);
		p.setMaxWait(500);
	}

	/**
	 * Binding "x" and reading it back shows that prepared-statement parameters work on the pooled
	 * connection. The first column is the user the session logged in as.
	 */
	static String currentUser(DBCPWrapper w) throws Exception {
		PreparedStatement ps = w.prepareStatement("SELECT current_user, ?");
		ps.setString(1, "x");
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals("x", rs.getString(2));
		String user = rs.getString(1);
		rs.close();
		ps.close();
		return user;
	}

	@Test
	public void queriesThroughTheShippedConfig() throws Exception {
		// Exactly one dbsettings block is expected in the shipped configuration.
		List<DBServerConfig> configs = new ConfigLoaderXML().getDBServerConfig();
		assertEquals(1, configs.size());
		DBServerConfig c = configs.get(0);
		DBConnParam p = DBConnParam.getInstance(c.getPoolIdentifier());
		// The config password is already encrypted and Base64-encoded, so it is passed through as
		// read, with no call to encrypt.
		p.setParam(c.getDbDriverClassName(), c.getDbServer(), c.getDbServerPort(), c.getDbInstance(), c.getDbUsername(), c.getDbPassword(), c.getDbConnectionString());
		p.setMaxPoolSize(c.getMaxPoolSize());
		p.setMaxWait(c.getMaxWait());
		DBCPWrapper w = new DBCPWrapper(c.getPoolIdentifier());
		assertEquals("selvoro", currentUser(w));
		w.freeDBConnection();
	}

	@Test
	public void readsPoolSizeAndWaitFromTheConfig() {
		DBServerConfig c = new ConfigLoaderXML().getDBServerConfig().get(0);
		// These values differ from the defaults 20 and 8000, so matching them proves the tags were
		// read.
		assertEquals(10, c.getMaxPoolSize());
		assertEquals(2000, c.getMaxWait());
	}

	@Test
	public void neverGrowsPastTheMaximum() throws Exception {
		params("secure-grow", "selvoro", "selvoro-pw", "jdbc:postgresql://$dbserver:$dbserverport/$dbname", 3);
		for (int round = 0; round < 2; round++) {
			List<DBCPWrapper> held = new ArrayList<>();
			for (int i = 0; i < 3; i++) {
				held.add(new DBCPWrapper("secure-grow"));
				assertTrue(DBConnPool.getInstance("secure-grow").getSize() <= 3);
			}
			long start = System.currentTimeMillis();
			assertThrows(DBCPException.class, () -> new DBCPWrapper("secure-grow"));
			assertTrue(System.currentTimeMillis() - start >= 400);
			for (DBCPWrapper w : held) {
				w.freeDBConnection();
			}
			assertEquals(3, DBConnPool.getInstance("secure-grow").getAvailableCount());
		}
	}

	@Test
	public void putsTheDecryptedPasswordIntoTheUrl() throws Exception {
		// Here the user and password markers sit in the URL, so the decrypted password must be put
		// into the string itself for the login to work.
		params("secure-url", "selvoro", "selvoro-pw", "jdbc:postgresql://$dbserver:$dbserverport/$dbname?user=$dbusername&password=$dbpassword", 2);
		DBCPWrapper w = new DBCPWrapper("secure-url");
		assertEquals("selvoro", currentUser(w));
		w.freeDBConnection();
	}

	@Test
	public void decryptsANonAsciiPassword() throws Exception {
		// The password contains U+00E4, which checks that encryption and decryption keep the
		// one-byte ISO-8859-1 form intact.
		params("secure-umlaut", "selvoro_umlaut", "p\u00e4sswort", "jdbc:postgresql://$dbserver:$dbserverport/$dbname", 2);
		DBCPWrapper w = new DBCPWrapper("secure-umlaut");
		assertEquals("selvoro_umlaut", currentUser(w));
		w.freeDBConnection();
	}

	@Test
	public void dbConnSecureReconnectsAfterClose() throws Exception {
		// DBConnSecure is a singleton. Once its connection is closed, getConnection must return a
		// new, open connection and not the closed one.
		Connection first = DBConnSecure.getInstance().getConnection();
		ResultSet rs = first.createStatement().executeQuery("SELECT current_user");
		assertTrue(rs.next());
		assertEquals("selvoro", rs.getString(1));
		first.close();
		Connection second = DBConnSecure.getInstance().getConnection();
		assertNotSame(first, second);
		assertFalse(second.isClosed());
	}

	@Test
	public void simultaneousRequestsAtTheMaximumWaitForAFreedConnection() throws Exception {
		params("secure-wait", "selvoro", "selvoro-pw", "jdbc:postgresql://$dbserver:$dbserverport/$dbname", 3);
		// Raised after params, which always sets 500, so the fourth thread can wait for a freed
		// connection.
		DBConnParam.getInstance("secure-wait").setMaxWait(5000);
		DBConnPool.getInstance("secure-wait");
		PlainPoolTest.fourAtOnce(() -> {
			DBCPWrapper w = new DBCPWrapper("secure-wait");
			Thread.sleep(200);
			w.freeDBConnection();
			return null;
		});
	}

	@Test
	public void simultaneousFirstRequestsShareOnePool() throws Exception {
		params("secure-first", "selvoro", "selvoro-pw", "jdbc:postgresql://$dbserver:$dbserverport/$dbname", 5);
		Set<DBConnPool> pools = ConcurrentHashMap.newKeySet();
		PlainPoolTest.fourAtOnce(() -> pools.add(DBConnPool.getInstance("secure-first")));
		assertEquals(1, pools.size());
	}
}
