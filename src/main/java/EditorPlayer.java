import java.awt.Container;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * This player is used as the basis for the editor display.
 */
public class EditorPlayer implements Player { 

  public EditorPlayer() {
    img = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
    // An alpha of 120 with zero RGB gives a translucent black square, so the edited cell is marked
    // while the block beneath it stays visible.
    for (int i=0; i < 20; i++)
      for (int j=0; j < 20; j++)
	img.setRGB(i, j, (120 << 24)); // Set all pixels to translucent black
  }

  /**
   * @see Player.gameStatus()
   */
  public int gameStatus() {
    return 0;
  }

  public Container getGameStatusPanel(int loc) {
    return null;
  }  

  /**
   * Update doesn't do anything, a player is a special case.
   */

  public void update(int time) { 
  } 

  
  //****************************************************************
  //                         Properties
  //****************************************************************

  /**
   * Returns false if these entites should not follow links to other
   * screens.
   */
  public boolean followLinks() {
    // Because this returns false, the editing cursor stays on the screen being edited.
    return false;
  }   

  // ********************************************************
  // *        Methods to make this a GameEntity
  // ********************************************************

  /**
   * Returns -1 since this entity does not get update messages.
   */
  public int getUpdateTime() {
    return -1;
  }
  
  /**
   * @see GameEntity.getLocation()
   */
  public Location getLocation() {
    return loc;
  }  
  
  /**
   * @see GameEntity.setLocation(Location)
   */
  public void setLocation(Location location) {
    loc = location;
  }  
  
  /**
   * @see GameEntity.getImage()
   */
  public Image getImage() {
    return img;
  }  

  /**
   * @see GameEntity.getEditPropertiesPanel()
   */
  public Container getEditPropertiesPanel() {
    return null;
  }

  // ********************************************************
  // *                        Members
  // ********************************************************

  private Location loc;
  /**
   * Being transient, the image is not written when this player is serialized. A deserialized
   * player's getImage returns null.
   */
  private transient BufferedImage img;
}
