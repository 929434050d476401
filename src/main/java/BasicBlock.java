import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
*
* This class implements a basic block, that is a block that has no
* special characteristics.
*
**/
public class BasicBlock implements Block {

  /**
   * Gets the image to represent this block on the screen.  The image
   * returned will be retained by the class from call to call, so
   * drawing or resizing it may affect future calls.
   */
  public Image getImage() {
    // The image is static, so every BasicBlock shares one 30x30 image: light gray with a red 10x10
    // square in the top-left corner. It is built only on the first call.
    if (img == null) {
      img = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
      Graphics g = img.getGraphics();
      g.setColor(Color.lightGray);
      g.fillRect(0, 0, 30, 30);
      g.setColor(Color.red);
      g.fillRect(0, 0, 10, 10);
    }      
    return img;
  }

  /**
   * This method returns a panel that contains a GUI interface that
   * allows the user to set the properties of this block.  Blocks that
   * don't have any properties (such as a basic block) may return null
   * for this method.
   */
  public Container getEditPropertiesPanel() {
    return null;
  }  

  /**
   * @see Block.getLinkLocation()
   */
  public Location getLinkLocation() {
    return link;
  }
  
  /**
   * @see Block.setLinkLocation(Location)
   */
  public void setLinkLocation(Location linkLocation) {
    link = linkLocation;
  }    

  private Location link = null;
  /**
   * This image is shared by all blocks and is not part of a block's saved state. getImage rebuilds
   * it whenever it is null.
   */
  private transient static Image img = null;

}
