import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A priority queue kept as a list in order of update time. An entity goes after all those whose
 * update time is not later than its own.
 */
public class ListBasedPriorityQueue implements PriorityQueue {

  /**
   * @see PriorityQueue.getFirst()
   */
  public GameEntity getFirst() {
    if (list.isEmpty())
      return null;
    return (GameEntity)list.getFirst();
  }

  /**
   * @see PriorityQueue.removeFirst()
   */
  public void removeFirst() {
    list.removeFirst();
  }

  /**
   * @see PriorityQueue.add(GameEntity)
   */
  public void add(GameEntity ge) {
    ListIterator iter = list.listIterator();
    while (iter.hasNext()) {
      if (((GameEntity)iter.next()).getUpdateTime() > ge.getUpdateTime()) {
        iter.previous();
        break;
      }
    }
    iter.add(ge);
  }

  private LinkedList list = new LinkedList();
}
