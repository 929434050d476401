import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * A very basic entity.  It draws a simple figure and does nothing
 * else.
 */
public class BasicEntity implements GameEntity {

  /**
   * Creates a basic entity at a specific location.
   */
  BasicEntity(Location loc) {
    this.loc = loc;
    img = new BufferedImage[1];
    img[0] = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
    // Every pixel is set to 0, which is fully transparent in ARGB, so only the figure drawn below
    // covers the background.
    for (int i=0; i < 20; i++)
      for (int j=0; j < 20; j++)
	img[0].setRGB(i, j, 0); // Set all pixels to transparent
    Graphics g = img[0].getGraphics();
    g.setColor(Color.blue);
    g.fillOval(6, 0, 8, 8);
    g.fillRect(8, 8, 4, 6);
    g.drawLine(2, 8, 8, 8);
    g.drawLine(18, 8, 12, 8);
    g.drawLine(8, 14, 5, 20);
    g.drawLine(12, 14, 15, 20);
    frame = 0;
  }
  
  /**
   * Called periodically to update this entity.
   */
  public void update(int time) {
    lastUpdateTime = time;
  }  

  /**
   * Returns one past the last time that this GameEntity was updated.
   */
  public int getUpdateTime() {
    // Starts at 1 before any update has happened.
    return lastUpdateTime+1;
  }
  
  /**
   * Returns the location of this entity.
   */
  public Location getLocation() {
    return loc;
  }  

  /**
   * Sets the location of this entity.
   */
  public void setLocation(Location loc) {
    this.loc = loc;
  }  

  /**
   * Returns the image used to draw the entity.
   */
  public Image getImage() {
    // The frame advances before it is returned. With the single frame here (length 1), every call
    // returns img[0]; extra frames would cycle once per call.
    frame = (frame+1)%img.length;
    return img[frame];
  }  

  public Container getEditPropertiesPanel() {
    return null;
  }

  /**
   * Returns false if these entites should not follow links to other
   * screens.
   */
  public boolean followLinks() {
    return true;
  }   

  private int lastUpdateTime = 0;
  private Location loc = null;
  private int frame;
  private BufferedImage[] img;
}
