import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

/**
 * This player is moved by the arrow keys. Key events only set flags, and the movement itself
 * happens in update.
 */
public class BasicPlayer implements Player, KeyListener { 

  BasicPlayer(Location loc) {
    this.loc = loc;
    img = new BufferedImage[1];
    img[0] = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
    for (int i=0; i < 20; i++)
      for (int j=0; j < 20; j++)
	img[0].setRGB(i, j, 0); // Set all pixels to transparent
    Graphics g = img[0].getGraphics();
    g.setColor(Color.gray);
    g.fillOval(6, 0, 8, 8);
    g.fillRect(8, 8, 4, 6);
    g.drawLine(2, 8, 8, 8);
    g.drawLine(18, 8, 12, 8);
    g.drawLine(8, 14, 5, 20);
    g.drawLine(12, 14, 15, 20);
    frame = 0;
  }

  /**
   * Returns the current status of the game; this player always
   * reports 0.
   */
  public int gameStatus() {
    return 0;
  }

  public Container getGameStatusPanel(int loc) {
    return null;
  }  

  /**
   * Called periodically to update this player.
   */

  public void update(int time) {
    lastUpdateTime = time;
    // All the actual movement logic is done here. 
    if (upPressed)
      loc = loc.partialMove(0, -1);
    if (downPressed)
      loc = loc.partialMove(0, 1);
    if (leftPressed)
      loc = loc.partialMove(-1, 0);
    if (rightPressed)
      loc = loc.partialMove(1, 0);
  }
  
  /**
   * Returns one past the last time that this GameEntity was updated.
   */
  public int getUpdateTime() {
    return lastUpdateTime+1;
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
  public void setLocation(Location loc) {
    this.loc = loc;
  }  
  
  /**
   * @see GameEntity.getImage()
   */
  public Image getImage() {
    // There is only one frame, so this always returns img[0].
    frame = (frame+1)%img.length;
    return img[frame];
  }  

  /**
   * @see GameEntity.getEditPropertiesPanel()
   */
  public Container getEditPropertiesPanel() {
    return null;
  }

  /**
   * @see KeyListener.keyPressed(KeyEvent)
   */
  public void keyPressed(KeyEvent e) {
    // The flag stays set until keyReleased clears it, so holding a key moves the player on every
    // update. Keys other than these five are ignored.
    switch (e.getKeyCode()) {
    case KeyEvent.VK_UP:
      upPressed = true;
      break;
    case KeyEvent.VK_LEFT:
      leftPressed = true;
      break;
    case KeyEvent.VK_RIGHT:
      rightPressed = true;
      break;
    case KeyEvent.VK_DOWN:
      downPressed = true;
      break;
    case KeyEvent.VK_SPACE:
      spacePressed = true;
      break;
    }
  }

  /**
   * @see KeyListener.keyReleased(KeyEvent)
   */
  public void keyReleased(KeyEvent e) {
    switch (e.getKeyCode()) {
    case KeyEvent.VK_UP:
      upPressed = false;
      break;
    case KeyEvent.VK_LEFT:
      leftPressed = false;
      break;
    case KeyEvent.VK_RIGHT:
      rightPressed = false;
      break;
    case KeyEvent.VK_DOWN:
      downPressed = false;
      break;
    case KeyEvent.VK_SPACE:
      spacePressed = false;
      break;
    }
  }

  /**
   * @see KeyListener.keyTyped(KeyEvent)
   */
  public void keyTyped(KeyEvent e) {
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

  private boolean upPressed = false;
  private boolean downPressed = false;
  private boolean leftPressed = false;
  private boolean rightPressed = false;
  private boolean spacePressed = false;
}
