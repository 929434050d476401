import java.awt.Container;
import java.awt.Dimension;
import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A grid of blocks with the entities that stand on it.
 */
public interface Screen extends Serializable {

  /**
   * Returns the block at (x, y), or null outside the screen.
   */
  public Block getBlock(int x, int y);

  /**
   * Returns the width and height of the screen in blocks.
   */
  public Dimension getSize();

  /**
   * Returns the number of block types that getBlockOfType makes.
   */
  public int getNumBlockTypes();

  /**
   * Returns the number of entity types that getEntityOfType makes.
   */
  public int getNumEntityTypes();

  /**
   * Puts a block at (x, y).
   */
  public void setBlock(int x, int y, Block b);

  /**
   * Returns a new block of the given type.
   */
  public Block getBlockOfType(int type);

  /**
   * Returns a new entity of the given type.
   */
  public GameEntity getEntityOfType(int type);

  /**
   * Adds an entity to this screen.
   */
  public void addEntity(GameEntity ge);

  /**
   * Removes an entity from this screen. Throws NoSuchElementException if it is not there.
   */
  public void removeEntity(GameEntity ge) throws NoSuchElementException;

  /**
   * Returns a panel for editing the properties of this screen, or null if it has none.
   */
  public Container editPropertiesPanel();

  /**
   * Returns an iterator over the entities on this screen.
   */
  public Iterator createEntityIterator();
}
