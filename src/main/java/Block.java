import java.awt.Container;
import java.awt.Image;
import java.io.Serializable;

/**
 * One cell of a Screen. Blocks are saved whole with the screen that holds them.
 */
public interface Block extends Serializable {

  /**
   * Returns the image that represents this block on the screen.
   */
  public Image getImage();

  /**
   * Returns a panel for editing the properties of this block, or null if it has none.
   */
  public Container getEditPropertiesPanel();

  /**
   * Returns the location that an entity stepping onto this block is moved to, or null if this
   * block has no link.
   */
  public Location getLinkLocation();

  /**
   * Sets the location that this block links to; null removes the link.
   */
  public void setLinkLocation(Location linkLocation);
}
