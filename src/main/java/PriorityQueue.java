/**
 * The queue of entities waiting for their next update, ordered by update time.
 */
public interface PriorityQueue {

  /**
   * Returns the entity with the smallest update time, or null if the queue is empty.
   */
  public GameEntity getFirst();

  /**
   * Removes the entity that getFirst returns.
   */
  public void removeFirst();

  /**
   * Adds an entity to the queue.
   */
  public void add(GameEntity ge);
}
