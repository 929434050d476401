import java.awt.Container;
import java.awt.Image;
import java.io.Serializable;

/**
 * Anything that stands on a Screen and may be updated over time.
 */
public interface GameEntity extends Serializable {

  /**
   * Called when the entity's update time has been reached.
   */
  public void update(int time);

  /**
   * Returns the time at which this entity next wants to be updated.
   */
  public int getUpdateTime();

  /**
   * Returns the location of this entity.
   */
  public Location getLocation();

  /**
   * Sets the location of this entity.
   */
  public void setLocation(Location loc);

  /**
   * Returns the image used to draw this entity, or null if it is not drawn.
   */
  public Image getImage();

  /**
   * Returns a panel for editing the properties of this entity, or null if it has none.
   */
  public Container getEditPropertiesPanel();

  /**
   * Returns false if this entity should not follow links to other screens.
   */
  public boolean followLinks();
}
