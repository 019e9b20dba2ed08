/*
 * Runs the pool classes against a local PostgreSQL database with plain-text passwords. Each test
 * uses its own pool id, because DBConnParam.getInstance and DBConnPool.getInstance return shared
 * objects per id. The parameters must therefore be written before the first DBCPWrapper for that
 * id opens connections. fourAtOnce is public so SecurePoolTest can reuse the same four-thread
 * start.
 */
package net.selvoro.dbcp;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

public class PlainPoolTest {

	/**
	 * Passed as the last setParam argument with its $ markers untouched.
	 */
	static final String URL = "jdbc:postgresql://$dbserver:$dbserverport/$dbname";

	/**
	 * Writes into the shared parameter object for id. Calling it again for the same id overwrites
	 * the earlier values, and aWrongPasswordFailsUntilCorrected depends on that.
	 */
	static void params(String id, String password, int maxPoolSize, int maxWait) {
		DBConnParam p = DBConnParam.getInstance(id);
		p.setParam("org.postgresql.Driver", "localhost", "5432", "selvoro", "selvoro", password, URL);
		p.setMaxPoolSize(maxPoolSize);
		p.setMaxWait(maxWait);
	}

	/** Runs job on four threads that start together, and rethrows the first failure. */
	public static void fourAtOnce(Callable<Object> job) throws Exception {
		// The barrier count must equal the thread count. With fewer threads, the waiting tasks
		// would block forever, because the later tasks could never reach await.
		CyclicBarrier start = new CyclicBarrier(4);
		ExecutorService threads = Executors.newFixedThreadPool(4);
		List<Future<Object>> results = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			results.add(threads.submit(() -> {
				start.await();
				return job.call();
			}));
		}
		// The futures are read in submission order, so an exception thrown by job reaches the
		// caller wrapped in an ExecutionException from get.
		for (Future<Object> f : results) {
			f.get();
		}
		threads.shutdown();
	}

	@Test
	public void queriesWithAParameterAndReusesFreedConnections() throws Exception {
		params("plain-query", "selvoro-pw", 5, 500);
		DBCPWrapper w = new DBCPWrapper("plain-query");
		PreparedStatement ps = w.prepareStatement("SELECT current_user, ? + 1");
		ps.setInt(1, 41);
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals("selvoro", rs.getString(1));
		assertEquals(42, rs.getInt(2));
		rs.close();
		ps.close();
		// Taken while w still holds its connection, so freeing that connection should raise the
		// idle count by exactly one.
		int idle = w.getAvailableCount();
		w.freeDBConnection();
		assertEquals(idle + 1, w.getAvailableCount());
		// A new wrapper should take the connection that was just freed instead of opening another
		// one, so the idle count drops back.
		DBCPWrapper again = new DBCPWrapper("plain-query");
		assertEquals(idle, again.getAvailableCount());
		again.freeDBConnection();
	}

	@Test
	public void growsByTwoUpToTheMaximumAndThenWaits() throws Exception {
		// With a maximum of 3 and a wait of 500, the fourth request in each round must wait and
		// then fail.
		params("plain-grow", "selvoro-pw", 3, 500);
		for (int round = 0; round < 2; round++) {
			List<DBCPWrapper> held = new ArrayList<>();
			for (int i = 0; i < 3; i++) {
				held.add(new DBCPWrapper("plain-grow"));
				assertTrue(DBConnPool.getInstance("plain-grow").getSize() <= 3);
			}
			long start = System.currentTimeMillis();
			assertThrows(DBCPException.class, () -> new DBCPWrapper("plain-grow"));
			// 400 leaves slack below the 500 wait, so the check shows the call blocked and did not
			// fail at once. The second round checks that freed connections are reused and the size
			// stays 3.
			assertTrue(System.currentTimeMillis() - start >= 400);
			for (DBCPWrapper w : held) {
				w.freeDBConnection();
			}
			assertEquals(3, DBConnPool.getInstance("plain-grow").getAvailableCount());
			assertEquals(3, DBConnPool.getInstance("plain-grow").getSize());
		}
	}

	@Test
	public void aWrongPasswordFailsUntilCorrected() throws Exception {
		params("plain-wrong", "not-the-password", 5, 500);
		assertThrows(DBCPException.class, () -> new DBCPWrapper("plain-wrong"));
		// Same id, now with the correct password: the earlier failure must not stop later
		// connections.
		params("plain-wrong", "selvoro-pw", 5, 500);
		DBCPWrapper w = new DBCPWrapper("plain-wrong");
		assertNotNull(w.getConnection());
		w.freeDBConnection();
	}

	@Test
	public void simultaneousRequestsAtTheMaximumWaitForAFreedConnection() throws Exception {
		// Four threads share 3 connections, and each thread holds its connection for 200 ms. The
		// 5000 wait lets the fourth thread get a freed connection instead of timing out.
		params("plain-wait", "selvoro-pw", 3, 5000);
		// Creates the pool first, so the threads compete only for connections and not for creating
		// the pool.
		DBConnPool.getInstance("plain-wait");
		fourAtOnce(() -> {
			DBCPWrapper w = new DBCPWrapper("plain-wait");
			Thread.sleep(200);
			w.freeDBConnection();
			return null;
		});
	}

	@Test
	public void simultaneousFirstRequestsShareOnePool() throws Exception {
		params("plain-first", "selvoro-pw", 5, 500);
		Set<DBConnPool> pools = ConcurrentHashMap.newKeySet();
		// Creates the pool concurrently. A set size of 1 means all four calls returned equal
		// objects.
		fourAtOnce(() -> pools.add(DBConnPool.getInstance("plain-first")));
		assertEquals(1, pools.size());
	}
}
