package net.selvoro.util.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.junit.jupiter.api.Test;

public class RapidQueueTest {

	static RapidQueue<String> rq(boolean useHash, String... elements) {
		return new RapidQueue<String>(elements, useHash);
	}

	static List<Object> list(RapidQueue<String> q) {
		return Arrays.asList(q.toArray());
	}

	@Test
	public void worksAsAQueue() {
		RapidQueue<String> q = new RapidQueue<String>();
		assertNull(q.peek());
		assertTrue(q.offer("a"));
		q.offer("b");
		assertEquals("a", q.peek());
		assertEquals("a", q.poll());
		assertEquals("b", q.remove());
		assertEquals(0, q.size());
		assertNull(q.poll());
		assertThrows(NullPointerException.class, () -> q.offer(null));
	}

	@Test
	public void worksAsAList() {
		RapidQueue<String> q = new RapidQueue<String>();
		q.add("a");
		q.add("c");
		q.add(1, "b");
		assertEquals("b", q.get(1));
		assertEquals("b", q.set(1, "B"));
		assertEquals("c", q.remove(2));
		assertTrue(q.contains("B"));
		assertFalse(q.contains("c"));
		Iterator<String> it = q.iterator();
		assertEquals("a", it.next());
		assertEquals("B", it.next());
		assertFalse(it.hasNext());
		assertThrows(IndexOutOfBoundsException.class, () -> q.get(2));
	}

	@Test
	public void indexesAreListIndexesAfterPoll() {
		RapidQueue<String> q = rq(true, "a", "b", "c");
		q.poll();
		assertEquals(0, q.indexOf("b"));
		assertEquals(1, q.lastIndexOf("c"));
		assertTrue(q.remove("b"));
		assertEquals(Arrays.asList("c"), list(q));
		assertTrue(q.remove("c"));
		assertEquals(0, q.size());

		RapidQueue<String> noHash = rq(false, "a", "b", "c");
		noHash.poll();
		assertEquals(0, noHash.indexOf("b"));
		assertEquals(1, noHash.lastIndexOf("c"));
	}

	@Test
	public void lastIndexOfWithoutHashing() {
		assertEquals(3, rq(false, "a", "b", "c", "b").lastIndexOf("b"));
	}

	@Test
	public void listIteratorStartsAtItsIndex() {
		ListIterator<String> it = rq(true, "a", "b", "c").listIterator(1);
		assertEquals(1, it.nextIndex());
		assertEquals("b", it.next());
	}

	@Test
	public void listIteratorPreviousRecordsItsElement() {
		RapidQueue<String> q = rq(true, "a", "b", "c");
		ListIterator<String> it = q.listIterator();
		it.next();
		it.next();
		assertEquals("b", it.previous());
		it.set("X");
		assertEquals(Arrays.asList("a", "X", "c"), list(q));

		q = rq(true, "a", "b", "c");
		it = q.listIterator();
		it.next();
		it.next();
		it.previous();
		it.remove();
		assertEquals(Arrays.asList("a", "c"), list(q));
	}

	@Test
	public void listIteratorAddsAtTheCursor() {
		RapidQueue<String> q = rq(true, "a", "b", "c");
		ListIterator<String> it = q.listIterator();
		it.next();
		it.add("X");
		assertEquals("b", it.next());
		assertEquals(Arrays.asList("a", "X", "b", "c"), list(q));

		q = rq(true, "a", "b", "c");
		it = q.listIterator();
		it.next();
		it.next();
		it.previous();
		it.add("X");
		assertEquals(Arrays.asList("a", "X", "b", "c"), list(q));
	}

	@Test
	public void equalsSeesEveryChange() {
		RapidQueue<String> q = rq(true, "a", "b", "c");
		q.hashCode();
		q.remove(2);
		assertEquals(rq(true, "a", "b"), q);
		q.set(1, "x");
		assertEquals(rq(true, "a", "x"), q);
		q.poll();
		assertEquals(rq(true, "x"), q);
		q.add(0, "y");
		assertEquals(rq(true, "y", "x"), q);
		q.addAll(Arrays.asList("z"));
		assertEquals(rq(true, "y", "x", "z"), q);
	}

	@Test
	public void removeAllRemovesEveryOccurrence() {
		for (boolean useHash : new boolean[] { true, false }) {
			RapidQueue<String> q = rq(useHash, "a", "b", "a", "c");
			assertEquals(2, q.removeAll("a"));
			assertEquals(Arrays.asList("b", "c"), list(q));
			q = rq(useHash, "b", "a", "c", "a");
			q.removeAll("a");
			assertEquals(Arrays.asList("b", "c"), list(q));
			q = rq(useHash, "a", "b", "a", "c");
			q.retainAll(Arrays.asList("a"));
			assertEquals(Arrays.asList("a", "a"), list(q));
		}
	}

	@Test
	public void removeRangeKeepsTheTail() {
		RapidQueue<String> q = rq(true, "a", "b", "c", "d");
		q.removeRange(1, 3);
		assertEquals(Arrays.asList("a", "d"), list(q));
	}

	@Test
	public void setKeepsTheHashIndexOnTheElement() {
		RapidQueue<String> q = rq(true, "x", "b", "a");
		q.set(0, "a");
		assertEquals(0, q.indexOf("a"));
		assertThrows(NullPointerException.class, () -> q.set(1, null));
		assertEquals(Arrays.asList("a", "b", "a"), list(q));
		assertEquals(1, q.indexOf("b"));
	}

	@Test
	public void retainAllKeepsTheOrder() {
		RapidQueue<String> q = rq(true, "a", "b", "c");
		q.retainAll(Arrays.asList("c", "a"));
		assertEquals(Arrays.asList("a", "c"), list(q));
	}

	@Test
	public void toArrayOfAType() {
		String[] a = rq(true, "a", "b").toArray(new String[0]);
		assertArrayEquals(new String[] { "a", "b" }, a);
	}

	@Test
	public void listIteratorRemoveAfterPreviousKeepsTheCursor() {
		RapidQueue<String> q = rq(true, "a", "b", "c", "d");
		ListIterator<String> it = q.listIterator();
		it.next();
		it.next();
		it.next();
		it.previous();
		it.remove();
		assertEquals("d", it.next());

		q = rq(true, "a", "b", "c");
		it = q.listIterator();
		it.next();
		it.previous();
		it.remove();
		it.add("z");
		assertEquals(Arrays.asList("z", "b", "c"), list(q));
	}

	@Test
	public void listIteratorAddEndsTheLastReturnedElement() {
		RapidQueue<String> q = rq(true, "a", "b", "c");
		ListIterator<String> it = q.listIterator();
		it.next();
		it.next();
		it.previous();
		it.add("x");
		assertThrows(IllegalStateException.class, it::remove);
		assertThrows(IllegalStateException.class, () -> it.set("y"));
		assertEquals(Arrays.asList("a", "x", "b", "c"), list(q));
	}

	@Test
	public void rangesMayEndAtTheLastElement() {
		RapidQueue<String> q = rq(true, "a", "b", "c");
		q.removeRange(1, 3);
		assertEquals(Arrays.asList("a"), list(q));
		q = rq(true, "a", "b", "c");
		q.replaceRange(1, 3, new Object[] { "x" });
		assertEquals(Arrays.asList("a", "x"), list(q));
	}

	@Test
	public void replaceRangeThatShrinksLeavesNoOldTail() {
		RapidQueue<String> q = rq(false, "a", "b", "c", "d");
		q.replaceRange(1, 3, new Object[] { "x" });
		q.set(2, "e");
		assertEquals(Arrays.asList("a", "x", "e"), list(q));
		assertEquals(-1, q.indexOf("d"));
	}

	@Test
	public void retainAllWithARepeatedElement() {
		RapidQueue<String> q = rq(true, "a", "b");
		q.retainAll(Arrays.asList("a", "b", "a"));
		assertEquals(Arrays.asList("a", "b"), list(q));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void serializationRoundTrips() throws Exception {
		for (boolean useHash : new boolean[] { true, false }) {
			RapidQueue<String> q = rq(useHash, "a", "b", "c");
			q.poll();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new ObjectOutputStream(bytes).writeObject(q);
			RapidQueue<String> read = (RapidQueue<String>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
			assertEquals(q, read);
			for (RapidQueue<String> r : Arrays.asList(q, read)) {
				assertEquals(Arrays.asList("b", "c"), list(r));
				for (int i = 0; i < 1400; i++) {
					r.add("d" + i);
				}
				assertEquals(2, r.indexOf("d0"));
				assertEquals("b", r.poll());
			}
		}
	}
}
