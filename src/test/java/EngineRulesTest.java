/*
 * Checks the engine's building blocks on a fresh 6x5 BasicScreen per test: Location carry, borrow
 * and edge clamping with ten partials per whole square, Location equality and hashing, the
 * front-first GameEntityList, ListBasedPriorityQueue ordering with ties, and BasicScreen's bounds
 * and block factory. The queue test relies on entityDueAt making entities with known update times.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.junit.Test;

/**
 * The rules that the game's jobs rest on: locations, entity lists, the update queue and screens.
 */
public class EngineRulesTest {

  private final Screen scr = new BasicScreen(6, 5);

  /**
   * Relies on an update at time t leaving a BasicEntity due at t + 1, so entityDueAt(3) calls
   * update(2); the queue test's order depends on that.
   */
  private static BasicEntity entityDueAt(int time) {
    BasicEntity e = new BasicEntity(null);
    e.update(time - 1);
    return e;
  }

  @Test
  public void locationCarriesPartialsBothWaysAndClampsAtEachEdge() {
    // The partial count is static, so every expected Location below assumes ten partials per whole
    // square.
    Location.setPartialsInWhole(10);
    // Carry: 25 partials on top of column 1 is two wholes and 5 over, so column 3 with partial 5.
    assertEquals(new Location(scr, 3, 0, 5, 0), new Location(scr, 1, 0, 25, 0));
    Location loc = new Location(scr, 2, 1, 2, 2);
    // Borrow: partial 2 minus 5 is -3, so one column back to 1 with partial 10 - 3 = 7.
    assertEquals(new Location(scr, 1, 1, 7, 2), loc.partialMove(-5, 0));
    // Partial 2 minus 3 is -1, so row 1 borrows down to row 0 with partial 9.
    assertEquals(new Location(scr, 2, 0, 2, 9), loc.partialMove(0, -3));
    // Partial 2 plus 9 is 11, so row 2 with partial 1.
    assertEquals(new Location(scr, 2, 2, 2, 1), loc.partialMove(0, 9));
    // partialMove returns a new Location and leaves loc as it was.
    assertEquals(new Location(scr, 2, 1, 2, 2), loc);

    // 2.2 minus 4.0 would be column -2 (-1.8); it is clamped to column 0 and keeps the other axis
    // unchanged.
    assertEquals(new Location(scr, 0, 1, 0, 2), loc.partialMove(-40, 0));
    assertEquals(new Location(scr, 2, 0, 2, 0), loc.partialMove(0, -40));
    // 2.2 plus 4.0 passes the width of 6, so it stops at the last column, 5, with partial 0.
    assertEquals(new Location(scr, 5, 1, 0, 2), loc.partialMove(40, 0));
    assertEquals(new Location(scr, 2, 4, 2, 0), loc.partialMove(0, 40));
    // The last column and row may hold no partial.
    assertEquals(new Location(scr, 5, 1, 0, 2), loc.partialMove(31, 0));
    // Row 1.2 plus 3.1 is 4.3, but row 4 is the last of 5, so the partial is dropped.
    assertEquals(new Location(scr, 2, 4, 2, 0), loc.partialMove(0, 31));
  }

  @Test
  public void locationsAreEqualOnTheSameScreenObjectOnly() {
    assertEquals(new Location(scr, 1, 2), new Location(new Location(scr, 1, 2)));
    // A second screen of the same size is a different object, so the locations differ.
    assertNotEquals(new Location(scr, 1, 2), new Location(new BasicScreen(6, 5), 1, 2));
    assertNotEquals(new Location(scr, 1, 2), new Location(scr, 1, 2, 1, 0));
    assertNotEquals(new Location(scr, 1, 2), "1,2");
    // Equal locations must hash alike, so the set keeps one of the two.
    HashSet set = new HashSet();
    set.add(new Location(scr, 1, 2, 1, 0));
    set.add(new Location(scr, 1, 2, 1, 0));
    assertEquals(1, set.size());
  }

  @Test
  public void entityListAddsAtTheFrontAndRemovesTheFirstEqualOne() {
    // Adds go to the front, so after a, b, a the list reads a, b, a; remove(a) drops the first a,
    // leaving b, a.
    GameEntityList list = new GameEntityList();
    GameEntity a = entityDueAt(1), b = entityDueAt(1);
    list.add(a);
    list.add(b);
    list.add(a);
    list.remove(a);
    Iterator i = list.createIterator();
    assertSame(b, i.next());
    assertSame(a, i.next());
    assertFalse(i.hasNext());
    // An iterator past its end throws rather than returning null.
    try {
      i.next();
      fail();
    } catch (NoSuchElementException e) {
    }
    list.remove(a);
    list.remove(b);
    // Removing an entity that is no longer listed throws NoSuchElementException.
    try {
      list.remove(b);
      fail();
    } catch (NoSuchElementException e) {
    }
    assertFalse(list.createIterator().hasNext());
  }

  @Test
  public void queueGivesSmallestUpdateTimeFirstAndKeepsTiesInOrder() {
    // Trace: late(3); tie1(2) goes before late; first(1) goes to the front; tie2(2) passes tie1
    // because 2 is not later than 2 and stops before late.
    PriorityQueue q = new ListBasedPriorityQueue();
    assertNull(q.getFirst());
    GameEntity late = entityDueAt(3), first = entityDueAt(1), tie1 = entityDueAt(2),
      tie2 = entityDueAt(2);
    q.add(late);
    q.add(tie1);
    q.add(first);
    q.add(tie2);
    GameEntity[] order = {first, tie1, tie2, late};
    for (GameEntity ge : order) {
      assertSame(ge, q.getFirst());
      q.removeFirst();
    }
    assertNull(q.getFirst());
  }

  @Test
  public void screenGivesNullOutsideAndNewBlocksOfItsOneType() {
    // Valid cells of a 6x5 screen are x 0 to 5 and y 0 to 4; the next four calls step just outside
    // each edge.
    assertNotNull(scr.getBlock(5, 4));
    assertNull(scr.getBlock(6, 0));
    assertNull(scr.getBlock(0, 5));
    assertNull(scr.getBlock(-1, 0));
    assertNull(scr.getBlock(0, -1));
    assertEquals(1, scr.getNumBlockTypes());
    assertTrue(scr.getBlockOfType(0) instanceof BasicBlock);
    // Each call makes a new block, so placed blocks never share one object.
    assertNotSame(scr.getBlockOfType(0), scr.getBlockOfType(0));
    // The screen has one block type, so type 1 gives null, and with no entity types type 0 gives
    // null too.
    assertNull(scr.getBlockOfType(1));
    assertEquals(0, scr.getNumEntityTypes());
    assertNull(scr.getEntityOfType(0));
  }
}
