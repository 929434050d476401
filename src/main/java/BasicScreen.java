import java.awt.Container;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
*
* This is the simplest implementation of a Screen, one that does
* nothing special.
*
**/
public class BasicScreen implements Screen {

  /**
   * Default constructor, it creates the basic 30x20 screen.
   */
  public BasicScreen() {
    // The array is indexed block[x][y], giving 30 columns by 20 rows. Each cell gets its own
    // BasicBlock, so no cell is null.
    block = new Block[30][20];
    for (int i=0; i < 30; i++)
      for (int j=0; j < 20; j++)
	block[i][j] = new BasicBlock();
    entityList = new GameEntityList();
  }

  /**
   * @param sx The x size of the screen to be created.
   * @param sy The y size of the screen to be created.
   */
  public BasicScreen(int sx, int sy) {
    block = new Block[sx][sy];
    for (int i=0; i < sx; i++)
      for (int j=0; j < sy; j++)
	block[i][j] = new BasicBlock();
    entityList = new GameEntityList();
  }

  /**
   * @see Screen.getBlock(int, int).
   */
  public Block getBlock(int x, int y) {
    // Coordinates out of range return null instead of throwing. The height is read from column 0,
    // which assumes a rectangular grid.
    if (x >= 0 && x < block.length
	&& y >= 0 && y < block[0].length)
      return block[x][y];
    else
      return null;
  }

  /**
   * @see Screen.getSize().
   */
  public Dimension getSize() {
    if (block == null || block.length < 1 || block[0] == null)
      return new Dimension(0, 0);
    else
      return new Dimension(block.length, block[0].length);
  }

  /**
   * @see Screen.getNumBlockTypes()
   */
  public int getNumBlockTypes() {
    return 1;
  }

  /**
   * @see Screen.getNumEntityTypes()
   */
  public int getNumEntityTypes() {
    return 0;
  }

  /**
   * @see Screen.setBlock(int, int, Block)
   */
  public void setBlock(int x, int y, Block b) {
    // Coordinates must lie within getSize(). Unlike getBlock, out-of-range values throw
    // ArrayIndexOutOfBoundsException.
    block[x][y] = b;
  }

  /**
   * @see Screen.getBlockOfType(int) .
   */
  public Block getBlockOfType(int type) {
    // Type 0 is the only block type, which matches getNumBlockTypes returning 1. Each call returns
    // a new block.
    switch(type) {
    case 0:
      return new BasicBlock();
    default:
      return null;
    }
  }

  /**
   * @see Screen.getEntityOfType(int) .
   */
  public GameEntity getEntityOfType(int type) {
    // There are no entity types, so this always returns null.
    switch (type) {
    default:
      return null;
    }
  }
  
  /**
   * @see Screen.addEntity(GameEntity)
   */
  public void addEntity(GameEntity ge) {
    entityList.add(ge);
  }

  /**
   * @see Screen.removeEntity(GameEntity)
   */
  public void removeEntity(GameEntity ge) throws NoSuchElementException {
    entityList.remove(ge);
  }

  /**
   * @see Screen.editPropertiesPanel()
   */
  public Container editPropertiesPanel() {
    return null;
  }

  public Iterator createEntityIterator() {
    return entityList.createIterator();
  }

  private Block[][] block;
  private GameEntityList entityList;
}
