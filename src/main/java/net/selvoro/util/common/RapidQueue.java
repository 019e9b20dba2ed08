/*
 * Keeps elements in a window of a backing array, ba[so] to ba[so + size - 1], so removing the head
 * only clears one slot and advances the start offset, while appends fill the slot after the
 * window. An optional hash index, htable, maps each element's hash to a bucket list of absolute
 * array positions, letting contains, indexOf, lastIndexOf and removal by value search one bucket
 * instead of the whole window. Appends and head or tail removals patch single entries, while
 * operations that shift elements or reset the offset rebuild the whole index. Mutations bump
 * modCount, which the iterators check and which marks the cached hash code stale. Serialization
 * writes only the live elements and rebuilds the index on reading.
 */
package net.selvoro.util.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.RandomAccess;

/**
 * <p>Class <b>RapidQueue</b> implements a queue that can be accessed and<br>
 * updated rapidly.</p>
 * 
 */
public class RapidQueue<E>
  implements List<E>, Queue<E>, RandomAccess, Serializable
{

  private static final long serialVersionUID = 200810095738801648L;

  /**
   * Starting length of ba, replaced by the int constructor; it is also the spare room added
   * whenever the array is re-created by the collection and array constructors, growth, clear,
   * retainAll and serialization.
   */
  private int INITIAL_CAPACITY = 2048;

  /**
   * Length of a fresh table; rebuildIndex doubles it once size reaches LOAD_FACTOR of the current
   * length, and clear, or readObject without hashing, goes back to it.
   */
  private final int INITIAL_HTABLE_SIZE = 16384;

  /**
   * Shared fill threshold: ensureCapacity grows ba when so plus size plus the request reaches 64%
   * of its length, and rebuildIndex doubles htable when size reaches 64% of its length. With 2048
   * slots, growth starts once that sum reaches 1311.
   */
  private final float LOAD_FACTOR = .64F;

  /**
   * Every slot outside the live window is null, which the unhashed indexOf uses to find the end;
   * it is transient because writeObject writes just the live elements.
   */
  private transient Object[] ba;

  /**
   * Each slot is null or a HashList whose nodes hold absolute positions in ba, including the so
   * offset, in ascending order.
   */
  private transient Object[] htable = new Object[INITIAL_HTABLE_SIZE];

  /**
   * Offset of the head in ba; poll advances it instead of shifting, and it returns to 0 whenever
   * the array is compacted.
   */
  private int so = 0;

  private int size = 0;

  /**
   * Cached result of hashCode, valid while selfhashModCount equals modCount.
   */
  private int selfhash = 0;

  /**
   * The modCount at which selfhash was last computed; -1 means never.
   */
  private transient int selfhashModCount = -1;

  /**
   * When false, lookups scan ba linearly and mutators skip updating htable.
   */
  private boolean useHash = true;

  /**
   * Transient, so it restarts at 0 after deserialization; iterators compare it with their
   * snapshot.
   */
  private transient int modCount = 0;

  private static final String ERR_MSG_ARRAY_CONTAINS_NULL_ELEMENT =
    "Array contains null element.";

  private static final String ERR_MSG_IOOBE_INDEX = "Index ";

  @SuppressWarnings("unchecked")
  public RapidQueue()
  {

    ba = new Object[INITIAL_CAPACITY];
  }

  @SuppressWarnings("unchecked")
  public RapidQueue(int initialCapacity)
  {

    // The given capacity also becomes the slack for later re-creations; zero works, since
    // ensureCapacity then grows to mincap plus zero, one slot for a single add.
    INITIAL_CAPACITY = initialCapacity;
    ba = new Object[INITIAL_CAPACITY];
  }

  @SuppressWarnings("unchecked")
  public RapidQueue(Collection<? extends E> c)
  {

    Object[] oa = c.toArray();

    // A null would make rebuildIndex fail on hashCode, so it is refused before anything is stored.
    if (arrayContainsNull(oa, 0, oa.length))
    {
      throw new IllegalArgumentException("Collection contains null element !");
    }

    ba = new Object[c.size() + INITIAL_CAPACITY];

    System.arraycopy(oa, 0, ba, 0, oa.length);

    size = oa.length;

    rebuildIndex();
  }

  @SuppressWarnings("unchecked")
  public RapidQueue(Collection<? extends E> c, boolean useHash)
  {

    Object[] oa = c.toArray();

    if (arrayContainsNull(oa, 0, oa.length))
    {
      throw new IllegalArgumentException("Collection contains null element !");
    }

    ba = new Object[c.size() + INITIAL_CAPACITY];

    System.arraycopy(oa, 0, ba, 0, oa.length);

    size = oa.length;

    // The table is built before useHash is assigned, so it is filled even when hashing is turned
    // off.
    rebuildIndex();

    this.useHash = useHash;
  }

  @SuppressWarnings("unchecked")
  public RapidQueue(E[] oa)
  {

    if (arrayContainsNull(oa, 0, oa.length))
    {
      throw new IllegalArgumentException(ERR_MSG_ARRAY_CONTAINS_NULL_ELEMENT);
    }

    ba = new Object[oa.length + INITIAL_CAPACITY];

    System.arraycopy(oa, 0, ba, 0, oa.length);

    size = oa.length;

    rebuildIndex();
  }

  @SuppressWarnings("unchecked")
  public RapidQueue(E[] oa, boolean useHash)
  {

    if (arrayContainsNull(oa, 0, oa.length))
    {
      throw new IllegalArgumentException(ERR_MSG_ARRAY_CONTAINS_NULL_ELEMENT);
    }

    ba = new Object[oa.length + INITIAL_CAPACITY];

    System.arraycopy(oa, 0, ba, 0, oa.length);

    size = oa.length;

    rebuildIndex();

    this.useHash = useHash;
  }

  @Override
  public int size()
  {

    return size;
  }

  private int getHashIndex(int hash)
  {

    // Clearing the sign bit keeps the remainder non-negative: hash -1 becomes 2147483647, which
    // lands in bucket 16383 of a 16384-slot table.
    int index = ((hash & 0x7FFFFFFF) % htable.length);

    return index;
  }

  @SuppressWarnings("unchecked")
  private void rebuildIndex()
  {

    // The new table keeps its length while size stays under 64% of it, else doubles; with 16384
    // slots a size of 10486 or more moves to 32768.
    if (size < htable.length * LOAD_FACTOR)
    {
      htable = new Object[htable.length];
    } else
    {
      htable = new Object[htable.length * 2];
    }
    if (size > 0)
    {
      int m = so + size;

      // Walking positions upward appends each node after all smaller positions in its bucket,
      // which keeps every bucket in ascending order.
      for (int i = so; i < m; i++)
      {
        Object obj = ba[i];

        int hash = obj.hashCode();

        int htindex = getHashIndex(hash);

        HashNode newNode = new HashNode();

        newNode.elemIndex = i;

        if (htable[htindex] == null)
        {
          HashList hashList = new HashList();

          hashList.addNode(newNode);

          htable[htindex] = hashList;
        } else
        {
          HashList hashList = (HashList) htable[htindex];

          hashList.addNode(newNode);
        }
      }
    }
  }

  @SuppressWarnings("unchecked")
  private void addEntryToHashTable(int hashCode, int index)
  {

    // Callers pass the new last positions, so appending at the bucket tail keeps buckets
    // ascending.
    int htindex = getHashIndex(hashCode);

    HashNode newNode = new HashNode();

    newNode.elemIndex = index;

    if (htable[htindex] == null)
    {
      HashList hashList = new HashList();

      hashList.addNode(newNode);

      htable[htindex] = hashList;
    } else
    {
      HashList hashList = (HashList) htable[htindex];

      hashList.addNode(newNode);
    }
  }

  private void deleteEntryFromHashTable(int hashCode, int index)
  {

    int htindex = getHashIndex(hashCode);

    // The bucket must hold an entry for this position, and hashCode must give the same value it
    // gave when the entry was added.
    HashList hashList = (HashList) htable[htindex];

    // deleteNode matches by elemIndex, so a fresh probe node carrying the position is enough to
    // find the stored one.
    HashNode node = new HashNode();

    node.elemIndex = index;

    hashList.deleteNode(node);

    // An emptied bucket goes back to null, which lookups treat as no match.
    if (hashList.size() == 0)
    {
      htable[htindex] = null;
    }
  }

  @SuppressWarnings("unchecked")
  private boolean ensureCapacity(int additionalCapacity)
  {

    boolean rebuildFullIndex = false;

    if (additionalCapacity > 0)
    {
      // mincap counts from the start of ba, so slots freed by poll before so still count as used.
      int mincap = so + size + additionalCapacity;

      if (mincap >= ba.length * LOAD_FACTOR)
      {
        // Example: ba length 2048, so 0, size 1310 and one more element give mincap 1311, over
        // 1310.72, so the new length is 4096; if doubling does not exceed mincap, the length
        // becomes mincap plus INITIAL_CAPACITY instead.
        int newSize = ba.length * 2;

        if (newSize <= mincap)
        {
          newSize = mincap + INITIAL_CAPACITY;
        }

        Object[] bacopy = new Object[newSize];

        // While the table stays under its threshold and the offset is below half the old length,
        // elements keep their positions and the index stays valid; otherwise they are compacted to
        // position 0 and the true result tells the caller to rebuild the index.
        if (size < htable.length * LOAD_FACTOR && so < ba.length / 2)
        {
          System.arraycopy(ba, so, bacopy, so, size);

          ba = bacopy;
        } else
        {
          System.arraycopy(ba, so, bacopy, 0, size);

          ba = bacopy;

          so = 0;

          rebuildFullIndex = true;
        }
      }
    }
    return rebuildFullIndex;
  }

  @SuppressWarnings("unchecked")
  public boolean add(E obj)
  {

    // Null is refused by returning false; offer throws instead.
    if (obj == null)
    {
      return false;
    }

    // Growth runs before the write so ba[so + size] is in range.
    boolean rebuildFullIndex = ensureCapacity(1);

    ba[so + size] = obj;

    size++;

    if (useHash)
    {
      if (!rebuildFullIndex)
      {
        // Positions were unchanged, so only the new element needs an entry, at so + size - 1.
        addEntryToHashTable(obj.hashCode(), so + (size - 1));
      } else
      {
        rebuildIndex();
      }
    }
    modCount++;

    return true;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void add(int index, E obj) throws IndexOutOfBoundsException
  {

    // Inserting at the end reuses add; a null also goes there, where add rejects it, so the call
    // then changes nothing.
    if (index == size() || obj == null)
    {
      add(obj);

      return;
    }

    if (index < 0 || index > size)
    {
      throw new IndexOutOfBoundsException(ERR_MSG_IOOBE_INDEX + index);
    }

    // The result is not needed because the index is rebuilt in full below.
    ensureCapacity(1);

    // Shifts the tail one slot right to open the position; every later element moves, hence the
    // full rebuild.
    System.arraycopy(ba, so + index, ba, so + index + 1, size - index);

    ba[so + index] = obj;

    size++;

    if (useHash)
    {
      rebuildIndex();
    }
    modCount++;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean addAll(Collection<? extends E> c) throws NullPointerException
  {

    if (c == null)
    {
      throw new NullPointerException();
    }

    Object[] oa = c.toArray();

    if (arrayContainsNull(oa, 0, oa.length))
    {
      throw new IllegalArgumentException("Collection contains null element !");
    }

    // Checked after the null scan, so an empty collection returns false without changing modCount.
    if (oa.length == 0)
    {
      return false;
    }

    boolean rebuildFullIndex = ensureCapacity(oa.length);

    System.arraycopy(oa, 0, ba, so + size, oa.length);

    size += oa.length;

    if (useHash)
    {
      if (!rebuildFullIndex)
      {
        // The new elements occupy the top oa.length positions and are indexed in ascending order.
        for (int i = so + (size - oa.length); i < so + size; i++)
        {
          addEntryToHashTable(ba[i].hashCode(), i);
        }
      } else
      {
        rebuildIndex();
      }
    }
    modCount++;

    return true;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean addAll(int index, Collection<? extends E> c)
    throws NullPointerException, IndexOutOfBoundsException
  {

    if (c == null)
    {
      throw new NullPointerException();
    }

    if (index < 0 || index > size())
    {
      throw new IndexOutOfBoundsException(ERR_MSG_IOOBE_INDEX + index);
    }

    Object[] oa = c.toArray();

    if (arrayContainsNull(oa, 0, oa.length))
    {
      throw new IllegalArgumentException("Collection contains null element !");
    }

    if (oa.length == 0)
    {
      return false;
    }

    ensureCapacity(oa.length);

    // Moves the tail up by oa.length before the new elements are copied into the gap; arraycopy
    // handles the overlap within one array.
    System.arraycopy(ba, so + index, ba, so + index + oa.length, size - index);

    System.arraycopy(oa, 0, ba, so + index, oa.length);

    size += oa.length;

    if (useHash)
    {
      rebuildIndex();
    }
    modCount++;

    return true;
  }

  @SuppressWarnings("unchecked")
  public E get(int index)
  {

    if (index < 0 || index >= size)
    {
      throw new IndexOutOfBoundsException(ERR_MSG_IOOBE_INDEX + index);
    }

    // Positions are relative to the head, so index 0 reads ba[so].
    return (E) ba[so + index];
  }

  @SuppressWarnings("unchecked")
  @Override
  public E set(int index, E element)
  {

    if (index < 0 || index >= size)
    {
      throw new IndexOutOfBoundsException(ERR_MSG_IOOBE_INDEX + index);
    }
    // Nulls are never stored, so one is refused before the slot changes.
    if (element == null)
    {
      throw new NullPointerException();
    }

    Object obj = ba[so + index];

    ba[so + index] = element;

    if (useHash)
    {
      // A rebuild keeps each bucket in ascending position order, which indexOf relies on.
      rebuildIndex();
	}

    modCount++;

    return (E) obj;
  }

  public E peek()
  {

    // Returns null on an empty queue, where element throws.
    return size() == 0 ? null : get(0);
  }
    

  @SuppressWarnings("unchecked")
  @Override
  public E element() throws NoSuchElementException
  {

    if (size() == 0)
    {
      throw new NoSuchElementException("Queue Empty !");
    }

    return get(0);
  }

  @SuppressWarnings("unchecked")
  @Override
  public E poll()
  {

    // Removes and returns the head, or null when empty.
    return pullOutNextElement();
  }

  public E remove() throws NoSuchElementException
  {

    if (size() == 0)
    {
      throw new NoSuchElementException("Queue Empty !");
    }

    return poll();
  }

  @SuppressWarnings("unchecked")
  @Override
  public E remove(int index) throws IndexOutOfBoundsException
  {

    if (index >= size || index < 0)
    {
      throw new IndexOutOfBoundsException();
    }

    // The head is removed by advancing so, with no shift and no rebuild.
    if (index == 0)
    {
      return pullOutNextElement();
    }

    Object obj = ba[so + index];

    if (useHash)
    {
      // Removing the last element moves nothing else, so only its own entry is deleted.
      if (index == size - 1)
      {
        // size drops first so that so + size addresses the vacated last slot.
        ba[so + --size] = null;

        deleteEntryFromHashTable(obj.hashCode(), so + index);
      } else
      {
        // Closing the gap moves every later element down one position, so the index is rebuilt.
        System.arraycopy(ba, so + index + 1, ba, so + index, size
          - (index + 1));

        ba[so + --size] = null;

        rebuildIndex();
      }
    } else
    {
      if (index != size - 1)
      {
        System.arraycopy(ba, so + index + 1, ba, so + index, size
          - (index + 1));
      }

      ba[so + --size] = null;
    }
    modCount++;

    return (E) obj;
  }

  @Override
  public boolean remove(Object obj)
  {

    // Only the first equal element is removed.
    int index = indexOf(obj);

    if (index == -1)
    {
      return false;
    }
    remove(index);

    return true;
  }

  public int removeAll(Object obj)
  {

    // allIndexesOf returns head-relative positions in ascending order.
    int[] objIndexes = allIndexesOf(obj);

    // From the last index down, so each removal leaves the indexes still to remove in place.
    for (int i = objIndexes.length - 1; i >= 0; i--)
    {
      remove(objIndexes[i]);
    }

    return objIndexes.length;
  }

  @Override
  public boolean removeAll(Collection<?> c)
  {

    // A null or empty collection returns false; any other returns true whether or not anything was
    // removed.
    if (c == null || c.size() == 0)
    {
      return false;
    }

    Object[] oa = c.toArray();

    for (int i = 0; i < oa.length; i++)
    {
      removeAll(oa[i]);
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  public void removeRange(int fromIndex, int toIndex)
  {

    if (fromIndex < 0 || toIndex < fromIndex || toIndex > size())
    {
      throw new IndexOutOfBoundsException("From " + fromIndex + " ** To "
        + toIndex);
    }

    // Survivors go into a same-length array from position 0, which also drops space freed before
    // so.
    Object[] bacopy = new Object[ba.length];

    System.arraycopy(ba, so, bacopy, 0, fromIndex);

    if (toIndex < size())
    {
      System.arraycopy(ba, so + toIndex, bacopy, fromIndex, size() - toIndex);
    }
    ba = bacopy;

    // Example: size 5 with fromIndex 1 and toIndex 3 keeps elements 0, 3 and 4 at positions 0 to
    // 2, giving size 3.
    size -= (toIndex - fromIndex);

    so = 0;

    if (useHash)
    {
      rebuildIndex();
    }
    modCount++;
  }

  public E replace(int index, E element)
  {

    return set(index, element);
  }

  @SuppressWarnings("unchecked")
  public void replaceRange(int fromIndex, int toIndex, Object[] oa)
  {

    if (fromIndex < 0 || toIndex < fromIndex || toIndex > size())
    {
      throw new IndexOutOfBoundsException("From " + fromIndex + " ** To "
        + toIndex);
    }

    // An empty replacement leaves the elements unchanged; only modCount moves.
    if (oa.length > 0)
    {
      if (arrayContainsNull(oa, 0, oa.length))
      {
        throw new IllegalArgumentException(
          ERR_MSG_ARRAY_CONTAINS_NULL_ELEMENT);
      }

      // A net shrink passes a negative count, which ensureCapacity ignores.
      ensureCapacity(oa.length - (toIndex - fromIndex));

      // Moves the tail to start right after the replacement. Example: size 6, range 1 to 3 and one
      // new element move positions 3 to 5 down to 2 to 4, giving size 5.
      System.arraycopy(ba, so + toIndex, ba, so + fromIndex + oa.length, size
        - toIndex);

      System.arraycopy(oa, 0, ba, so + fromIndex, oa.length);

      size += oa.length - (toIndex - fromIndex);

      // After a shrink, the old tail behind the new end is cleared.
      for (int i = so + size; i < so + size + (toIndex - fromIndex) - oa.length; i++)
      {
        ba[i] = null;
      }

      if (useHash)
      {
        rebuildIndex();
      }
    }
    modCount++;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean retainAll(Collection<?> c)
  {

    // A null collection returns false and changes nothing; otherwise the result is true.
    if (c == null)
    {
      return false;
    }

    // An empty collection clears the queue, so the steps below then keep nothing.
    if (c.size() == 0)
    {
      clear();
    }
    Object[] oa = c.toArray();

    int[] indexes;

    // Collects distinct head-relative positions of elements equal to some member of c;
    // arrayContainsValue keeps a position from being listed twice.
    int[] toRetain = new int[size()];

    int indexCount = 0;

    for (int i = 0; i < oa.length; i++)
    {
      indexes = allIndexesOf(oa[i]);

      if (indexes.length > 0)
      {
        for (int j = 0; j < indexes.length; j++)
        {
          if (!arrayContainsValue(toRetain, 0, indexCount, indexes[j]))
          {
            toRetain[indexCount] = indexes[j];

            indexCount++;
          }
        }
      }
    }

    // The kept elements are copied into a new array from position 0, so so resets.
    Object[] bacopy = new Object[indexCount + INITIAL_CAPACITY];

    // Positions arrive grouped by member of c, so sorting restores queue order. Example: c of b
    // then a over queue a, b, a gives 1, 0, 2, sorted to 0, 1, 2.
    java.util.Arrays.sort(toRetain, 0, indexCount);

    for (int i = 0; i < indexCount; i++)
    {
      bacopy[i] = ba[so + toRetain[i]];
    }
    ba = bacopy;

    size = indexCount;

    so = 0;

    if (useHash)
    {
      rebuildIndex();
    }
    modCount++;
    return true;
  }

  @Override
  public boolean containsAll(Collection<?> c)
  {

    boolean b = true;

    // A null or empty collection gives false.
    if (c == null || c.size() == 0)
    {
      return false;
    }

    Object[] oa = c.toArray();

    for (int i = 0; i < oa.length; i++)
    {
      if (!contains(oa[i]))
      {
        b = false;
        break;
      }
    }

    return b;
  }

  private boolean arrayContainsValue(int[] ia, int from, int length,
    int value)
  {

    boolean found = false;

    // Every caller passes from as 0, so the scan covers slots 0 to length - 1.
    if (from < 0 || from + length > ia.length)
    {
      throw new ArrayIndexOutOfBoundsException();
    }

    for (int i = from; i < length; i++)
    {
      if (ia[i] == value)
      {
        found = true;
        break;
      }
    }

    return found;
  }

  private boolean arrayContainsNull(Object[] oa, int from, int length)
  {

    boolean found = false;

    // Every caller passes from as 0 and the full length, so the scan covers the whole array.
    if (from < 0 || from + length > oa.length)
    {
      throw new ArrayIndexOutOfBoundsException();
    }

    for (int i = from; i < length; i++)
    {
      if (oa[i] == null)
      {
        found = true;
        break;
      }
    }

    return found;
  }

  @Override
  public boolean offer(E obj)
  {

    // Unlike add, a null throws here instead of returning false.
    if (obj == null)
    {
      throw new NullPointerException();
    }

    return add(obj);
  }

  protected boolean push(E obj)
  {

    return add(obj);
  }

  @SuppressWarnings("unchecked")
  protected E pop()
  {

    // Returns the tail element and leaves it in place; null when empty.
    return size() == 0 ? null : get(size - 1);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void clear()
  {

    // Fresh arrays drop all elements and buckets, and useHash is set back to true, so hashing
    // resumes even for a queue built without it.
    ba = new Object[INITIAL_CAPACITY];

    size = 0;

    so = 0;

    htable = new Object[INITIAL_HTABLE_SIZE];

    useHash = true;

    modCount++;
  }

  @Override
  public boolean isEmpty()
  {

    return size() == 0;
  }

  @Override
  public int indexOf(Object obj)
  {

    return indexOf(0, obj);
  }

  public int indexOf(int fromIndex, Object obj)
  {

    int foundAt = -1;

    if (!useHash)
    {
      Object bael = null;

      for (int i = so + fromIndex; i < ba.length; i++)
      {
        bael = ba[i];

        // Nulls are never stored, so the first null after so marks the end of the live window.
        if (bael == null)
        {
          return foundAt;
        }
        // Comparing hash codes first skips equals for elements whose hashes differ.
        if (bael.hashCode() == obj.hashCode() && bael.equals(obj))
        {
          foundAt = i - so;

          return foundAt;
        }
      }

      return foundAt;
    }

    // obj must be non-null, since its hashCode picks the bucket.
    int htindex = getHashIndex(obj.hashCode());

    if (htable[htindex] != null)
    {
      HashList hashList = (HashList) htable[htindex];

      HashNode node = hashList.firstNode;

      // Bucket positions ascend, so the first equal element at or after so + fromIndex is the
      // earliest match. Example: so 0, equal elements at 2 and 7, fromIndex 3 gives 7.
      for (int i = 0; i < hashList.size(); i++)
      {
        if (ba[node.elemIndex].equals(obj)
          && node.elemIndex >= so + fromIndex)
        {
          foundAt = node.elemIndex - so;

          return foundAt;
        }
        node = node.nextNode;
      }

      return foundAt;
    } else
    {
      return foundAt;
    }
  }

  private int[] allIndexesOf(Object obj)
  {

    // Sized for every element matching; copyArray trims it to objCount.
    int[] indexes = new int[size];

    int objCount = 0;

    if (useHash)
    {
      int htindex = getHashIndex(obj.hashCode());

      if (htable[htindex] != null)
      {
        HashList hashList = (HashList) htable[htindex];

        HashNode node = hashList.firstNode;

        for (int i = 0; i < hashList.size(); i++)
        {
          if (ba[node.elemIndex].equals(obj))
          {
            indexes[objCount] = node.elemIndex - so;

            objCount++;
          }
          node = node.nextNode;
        }
      }
    } else
    {
      int objIndex = 0;

      // Each hit restarts indexOf one position later.
      while ((objIndex = indexOf(objIndex, obj)) != -1)
      {
        indexes[objCount] = objIndex;

        objCount++;

        objIndex++;
      }
    }
    return copyArray(indexes, 0, objCount);
  }

  @Override
  public int lastIndexOf(Object obj)
  {

    int foundAt = -1;

    if (!useHash)
    {
      Object bael = null;

      // Scanning down from the last live slot makes the first hit the last occurrence.
      for (int i = so + size - 1; i >= so; i--)
      {
        bael = ba[i];

        if (bael == null)
        {
          return foundAt;
        }
        if (bael.hashCode() == obj.hashCode() && bael.equals(obj))
        {
          foundAt = i - so;

          return foundAt;
        }
      }

      return foundAt;
    }
    int htindex = getHashIndex(obj.hashCode());

    if (htable[htindex] != null)
    {
      HashList hashList = (HashList) htable[htindex];

      // Walking back from lastNode visits positions in descending order, so the first equal
      // element is the last occurrence.
      HashNode node = hashList.lastNode;

      for (int i = hashList.size() - 1; i >= 0; i--)
      {
        if (ba[node.elemIndex].equals(obj))
        {
          foundAt = node.elemIndex - so;

          return foundAt;
        }
        node = node.previousNode;
      }
      return foundAt;
    } else
    {
      return foundAt;
    }
  }

  @Override
  public List<E> subList(int fromIndex, int toIndex)
  {

    // Builds a new RapidQueue from a copy of the range, so later changes to either list do not
    // reach the other.
    int slsize = toIndex - fromIndex;

    @SuppressWarnings("unchecked")
    E[] oa = (E[]) new Object[slsize];

    System.arraycopy(ba, so + fromIndex, oa, 0, slsize);

    List<E> sublist = new RapidQueue<E>(oa);

    return sublist;
  }

  @Override
  public Object[] toArray()
  {

    Object[] oa = copyArray(ba, so, size());

    return oa;
  }

  @SuppressWarnings("unchecked")
  public <T> T[] toArray(T[] a)
  {

    // The result is a fresh array of a's runtime type with exactly size elements; a itself is not
    // written.
    T[] oa = (T[]) java.util.Arrays.copyOfRange(ba, so, so + size(), a.getClass());

    return oa;
  }

  @SuppressWarnings("unchecked")
  private E pullOutNextElement()
  {

    if (size() > 0)
    {
      E obj = (E) ba[so];

      if (useHash)
      {
        // Only the head's own entry is deleted; nothing shifts, so the other positions stay valid.
        deleteEntryFromHashTable(obj.hashCode(), so);
      }
      ba[so] = null;

      // The freed slot before so is reclaimed only when the array is compacted.
      so++;

      modCount++;

      size--;

      return obj;
    } else
    {
      return null;
    }
  }

  @Override
  public boolean contains(Object obj)
  {

    Object bael = null;

    boolean found = false;

    if (!useHash)
    {
      for (int i = so; i < so + size; i++)
      {
        bael = ba[i];

        if (bael != null && bael.hashCode() == obj.hashCode()
          && bael.equals(obj))
        {
          found = true;

          return found;
        }
      }

      return found;
    }

    // With hashing only the bucket for obj's hash is searched.
    int hash = obj.hashCode();

    int htindex = getHashIndex(hash);

    if (htable[htindex] != null)
    {
      HashList hashList = (HashList) htable[htindex];

      HashNode node = hashList.firstNode;

      for (int i = 0; i < hashList.size(); i++)
      {
        bael = ba[node.elemIndex];

        if (bael.hashCode() == hash && bael.equals(obj))
        {
          found = true;

          return found;
        }
        node = node.nextNode;
      }

      return found;
    } else
    {
      return found;
    }
  }

  @Override
  public boolean equals(Object obj)
  {

    RapidQueue<?> rq = null;

    boolean isEqual = false;

    if (obj == this)
    {
      return true;
    }
    // Only another RapidQueue can be equal; other List types give false.
    if (!(obj instanceof RapidQueue))
    {
      return false;
    }
    rq = (RapidQueue<?>) obj;

    // Size and the order-independent hash act as a quick filter; the loop then compares element by
    // element in order.
    if (rq.size() == size() && rq.hashCode() == this.hashCode())
    {
      isEqual = true;

      for (int i = 0; i < rq.size(); i++)
      {
        if (rq.get(i).hashCode() != this.get(i).hashCode()
          || !rq.get(i).equals(this.get(i)))
        {
          isEqual = false;

          break;
        }
      }

      return isEqual;
    }
    return false;
  }

  /**
   * The cached value is recomputed whenever modCount has moved since it was last computed. It XORs
   * the element hashes and then the size, so order does not affect it. For example, hashes 3 and
   * 5 with size 2 give 3^5 = 6, then 6^2 = 4.
   */
  @Override
  public int hashCode()
  {

    if (selfhashModCount != modCount)
    {
    	selfhash = 0;

      selfhashModCount = modCount;
	
      for (int i = so; i < so + size(); i++)
      {
        selfhash ^= ba[i].hashCode();
      }
      selfhash ^= size();
    }
    return selfhash;
  }

  private int[] copyArray(int[] src, int start, int length)
  {

    int[] oa = new int[length];

    System.arraycopy(src, start, oa, 0, length);

    return oa;
  }

  private Object[] copyArray(Object[] src, int start, int length)
  {

    Object[] oa = new Object[length];

    System.arraycopy(src, start, oa, 0, length);

    return oa;
  }

  @Override
  public ListIterator<E> listIterator()
  {

    return listIterator(0);
  }

  @Override
  public ListIterator<E> listIterator(int index)
  {

    return new RQueueListIterator(index);
  }

  @Override
  public Iterator<E> iterator()
  {

    return new RQueueIterator();
  }

  private class RQueueIterator implements Iterator<E>
  {

    /**
     * Lowest position previous may go back to.
     */
    protected int startIndex = 0;

    protected int iterCount = 0;

    /**
     * Set by next and previous and cleared by remove, so one returned element is removed at most
     * once.
     */
    protected boolean allowRemove = false;

    /**
     * Head-relative position of the element last returned by next or previous, or -1 before
     * either.
     */
    protected transient int lastRet = -1;

    /**
     * True after this iterator's add or remove, which blocks set and a further remove until the
     * next move.
     */
    protected transient boolean iterModified = false;

    protected int expectedModCount = 0;

    public RQueueIterator()
    {

      // Snapshot of modCount; a change not made through this iterator makes the next checked call
      // throw.
      expectedModCount = modCount;
    }

    protected void checkForConcurrentModification()
    {

      if (expectedModCount != modCount)
      {
        throw new ConcurrentModificationException();
      }
    }

    @Override
    public void remove()
    {

      // Without a preceding next or previous the call does nothing.
      if (allowRemove)
      {
        if (iterModified)
        {
          throw new IllegalStateException();
        }
        if (lastRet >= size() || lastRet < 0)
        {
          throw new IndexOutOfBoundsException();
        }
        checkForConcurrentModification();

        RapidQueue.this.remove(lastRet);

        // After next(), the element after the removed one slid into its position. Stepping back
        // makes the next call return it. After previous(), the cursor already stands there.
        if (lastRet < iterCount)
        {
          iterCount--;
        }

        // RapidQueue.remove raised modCount by one, so the snapshot follows it.
        expectedModCount++;

        iterModified = true;

        allowRemove = false;
      }
    }

    @Override
    public E next() throws NoSuchElementException
    {

      if (iterCount >= size())
      {
        throw new NoSuchElementException();
      }
      checkForConcurrentModification();

      E obj = RapidQueue.this.get(iterCount);

      lastRet = iterCount; 
		
      iterCount++;

      allowRemove = true;

      iterModified = false;

      return obj;
    }

    @Override
    public boolean hasNext()
    {

      boolean nextFound = iterCount < size();

      return nextFound;
    }
  }

  private class RQueueListIterator extends RQueueIterator
    implements ListIterator<E>
  {

    public RQueueListIterator()
    {

      super();
    }

    public RQueueListIterator(int i)
    {

      super();

      // The start must lie in 0 to size - 1, so an empty queue cannot produce a list iterator.
      if (i < 0 || i >= size())
      {
        throw new IndexOutOfBoundsException();
      }
      startIndex = i;

      iterCount = i;
    }

    @Override
    public void add(E obj)
    {

      if (obj != null)
      {
        checkForConcurrentModification();

        // Inserts at the cursor and steps past the new element, so next still returns what
        // followed.
        RapidQueue.this.add(iterCount, obj);

        iterCount++;

        // Matches the single modCount increment made by add.
        expectedModCount++;

        iterModified = true;
      }
    }

    @Override
    public void set(E element)
    {

      // set needs a prior next or previous with no add or remove since.
      if (iterModified || lastRet == -1)
      {
        throw new IllegalStateException();
      }
      checkForConcurrentModification();

      RapidQueue.this.set(lastRet, element);

      expectedModCount++;
    }

    @Override
    public int previousIndex()
    {

      return iterCount - 1;
    }

    @Override
    public int nextIndex()
    {

      return iterCount;
    }

    @Override
    public E previous() throws NoSuchElementException
    {

      // The cursor cannot go back below the start index, so listIterator(3) allows previous only
      // after a next.
      if (iterCount <= startIndex)
      {
        throw new NoSuchElementException();
      }

      E obj = RapidQueue.this.get(iterCount - 1);

      lastRet = iterCount - 1;
		
      iterCount--;

      allowRemove = true;

      iterModified = false;

      return obj;
    }

    @Override
    public boolean hasPrevious()
    {

      if (iterCount > startIndex)
      {
        return true;
      } else
      {
        return false;
      }
    }
  }

  /**
   * Circular doubly linked list: lastNode.nextNode is firstNode and firstNode.previousNode is
   * lastNode, with nodeCount as its length.
   */
  private class HashList
  {

    private HashNode firstNode = null;

    private HashNode lastNode = null;

    private int nodeCount = 0;

    public HashList()
    {

    }

    /**
     * Appends at the tail and reconnects the ring ends; a lone first node links to itself both
     * ways.
     */
    public void addNode(HashNode node)
    {

      if (firstNode == null)
      {
        firstNode = node;
      } else
      {
        lastNode.nextNode = node;
      }
      node.previousNode = lastNode;

      lastNode = node;

      lastNode.nextNode = firstNode;

      firstNode.previousNode = lastNode;

      nodeCount++;
    }

    /**
     * Finds the node with the same elemIndex by walking the ring; returns null for fewer than two
     * nodes or when none matches.
     */
    public HashNode previous(HashNode node)
    {

      HashNode p = null;

      if (nodeCount <= 1)
      {
        return p;
      }
      HashNode h = firstNode;

      if (node.elemIndex != h.elemIndex)
      {
        for (int i = 0; i < nodeCount; i++)
        {
          h = h.nextNode;

          if (node.elemIndex == h.elemIndex)
          {
            p = h.previousNode;

            return p;
          }
        }

        return p;
      } else
      {
        p = h.previousNode;

        return p;
      }
    }

    /**
     * Mirrors previous, returning the matched node's successor.
     */
    public HashNode next(HashNode node)
    {

      HashNode n = null;

      if (nodeCount <= 1)
      {
        return n;
      }
      HashNode h = firstNode;

      if (node.elemIndex != h.elemIndex)
      {
        for (int i = 0; i < nodeCount; i++)
        {
          h = h.nextNode;

          if (node.elemIndex == h.elemIndex)
          {
            n = h.nextNode;

            return n;
          }
        }

        return n;
      } else
      {
        n = h.nextNode;

        return n;
      }
    }

    public void deleteNode(HashNode node)
    {

      if (nodeCount == 1)
      {
        // A single node is dropped only if its position matches.
        if (node.elemIndex == firstNode.elemIndex)
        {
          firstNode = null;

          lastNode = null;

          nodeCount = 0;
        }
      } else if (nodeCount >= 2)
      {
        HashNode p = previous(node);

        HashNode n = next(node);

        // A position not in the list gives null neighbours and leaves the list unchanged.
        if (p != null && n != null)
        {
          p.nextNode = n;

          n.previousNode = p;

          // With two nodes both neighbours are the survivor, so it becomes first and last.
          // Example: nodes at 5 and 9, deleting 5 leaves 9 as a one-node ring.
          if (nodeCount == 2)
          {
            firstNode = p;

            lastNode = n;
          } else if (node.elemIndex == firstNode.elemIndex)
          {
            // Deleting the first or last node moves that end inward.
            firstNode = firstNode.nextNode;
          } else if (node.elemIndex == lastNode.elemIndex)
          {
            lastNode = lastNode.previousNode;
          }
          nodeCount--;
        }
      }
    }

    public int size()
    {

      return nodeCount;
    }
  }

  private class HashNode
  {

    /**
     * Absolute position in ba, including so, so it goes stale whenever elements shift.
     */
    private int elemIndex;

    private HashNode nextNode = null;

    private HashNode previousNode = null;

    public HashNode()
    {

    }
  }

  /**
   * Writes the fields, then size elements from ba[0], then, when useHash is set, the table length.
   * readObject must read in exactly this order.
   */
  @SuppressWarnings("unchecked")
  private void writeObject(ObjectOutputStream oos) throws IOException
  {

    int expectedModCount = modCount;

    // Compacting to position 0 lets the loop below write ba[0] to ba[size - 1]; neither step
    // touches modCount.
    if (so > 0)
    {
      Object[] bacopy = new Object[size + INITIAL_CAPACITY];

      System.arraycopy(ba, so, bacopy, 0, size);

      ba = bacopy;

      so = 0;

      if (useHash)
      {
        rebuildIndex();
      }
    }
    oos.defaultWriteObject();

    for (int i = 0; i < size; i++)
    {
      oos.writeObject(ba[i]);
    }
    if (useHash)
    {
      oos.writeInt(htable.length);
    }
    // Compaction leaves modCount alone, so this compares against the state before writing began.
    if (expectedModCount != modCount)
    {
      throw new ConcurrentModificationException();
    }
  }

  @SuppressWarnings("unchecked")
  private void readObject(ObjectInputStream ois)
    throws IOException, ClassNotFoundException
  {

    ois.defaultReadObject();

    // modCount restarts at 0, so the cached hash is marked as never computed.
    selfhashModCount = -1;

    // size and useHash come from defaultReadObject, so the array can be sized before elements are
    // read.
    ba = new Object[size + INITIAL_CAPACITY];

    for (int i = 0; i < size; i++)
    {
      ba[i] = ois.readObject();
    }
    // The buckets hold positions, not elements, so they are rebuilt rather than read. Without
    // hashing the table only keeps its initial length.
    if (useHash)
    {
      // The written table length is reused so the buckets keep the writer's sizing.
      int htsize = ois.readInt();
	
      htable = new Object[htsize];

      rebuildIndex();
    } else
    {
      htable = new Object[INITIAL_HTABLE_SIZE];
    }
  }
}
