import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 *
 * A simple singly linked list of game entities.  Removal requires a
 * linear search of the list, and the list is mainly walked through
 * with its iterator.
 * 
 **/
public class GameEntityList implements Serializable {

  /**
   * Creates an empty list.
   */
  public GameEntityList() {
    first = null;
  }

  /**
   * Returns an iterator over this list.
   */
  public Iterator createIterator() {
    return new GameEntityIterator();
  }

  /**
   * Adds an entity to the front of this list.  The list keeps a
   * reference to the entity passed in, not a copy of it.
   */
  public void add(GameEntity entity) {
    // Adding at the head takes constant time, so iteration yields the newest entity first. The
    // same entity may be added more than once.
    GameEntityNode gen = new GameEntityNode(entity);
    gen.setNext(first);
    first = gen;
  }

  /**
   * Removes the first instance of the parameter element from the list.
   * Throws NoSuchElementException if it is not in the list.
   */
  public void remove(GameEntity entity) throws NoSuchElementException {
    GameEntityNode rover = first;
    GameEntityNode prev = null;
    // Entities are matched with equals, not identity, and only the first match from the head is
    // removed.
    while (rover != null
	   && !rover.getEntity().equals(entity)) {
      prev = rover;
      rover = rover.getNext();
    }
    if (rover == null)
      throw new NoSuchElementException();
    // A null prev means the match was the head node.
    if (prev == null)
      first = rover.getNext();
    else
      prev.setNext(rover.getNext());
  }

  private GameEntityNode first = null;

  /**
   * Being static, a node holds no reference to its enclosing list.
   */
  private static class GameEntityNode implements Serializable {
    public GameEntityNode(GameEntity entity) {
      ge = entity;
    }    

    public GameEntity getEntity() {
      return ge;
    }

    public GameEntityNode getNext() {
      return next;
    }

    public void setNext(GameEntityNode n) {
      next = n;
    }

    private GameEntity ge;
    private GameEntityNode next = null;
  }

  private class GameEntityIterator implements Iterator {
    public GameEntityIterator() {
      // The iterator starts at the head that exists when it is created. Entities added afterwards
      // go in front of it and are never returned by it.
      current = first;
    }
    public boolean hasNext() {
      return current != null;
    }
    
    public Object next() {
      if (current == null)
	throw new NoSuchElementException("Attempt to get next from Entity list.");
      GameEntity ret = current.getEntity();
      current = current.getNext();
      return ret;
    }
    
    public void remove() {
      throw new UnsupportedOperationException("The iterator for game entity lists doesn't support remove.");
    }
    
    private GameEntityNode current;
  }  

}
