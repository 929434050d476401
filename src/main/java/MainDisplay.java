/*
 * Renders the local player's screen into an offscreen image that paintComponent copies to the
 * panel. Each draw picks the scaled or unscaled path and recomputes the cell size and pixel
 * offset, which centres the player when scrolling. It redraws the block background into backImage
 * only when needed, then lays that and the entity images over a black fill. getDrawX, getDrawY and
 * getClickLocation use the sizes and offsets from the last draw, so they are only meaningful after
 * one.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Iterator;

import javax.swing.JPanel;

public class MainDisplay extends JPanel {

  /**
   * The cell size comes from the image of block 0,0, and the preferred size is that cell size
   * times the scrolling count, or times the screen's dimensions; if a NullPointerException is
   * caught, preferredSize stays null.
   */
  public MainDisplay(MainFrame mf) {
    super();
    mainFrame = mf;
    try {
      Block blk = GameSetup.getLocalPlayer().getLocation().getScreen().getBlock(0,0);
      if (blk==null){
        // Default if null.
        sizex = 20;
        sizey = 20;
      }else{
        sizex = blk.getImage().getWidth(this);
        sizey = blk.getImage().getHeight(this);
      }

      int scrollSize = GameSetup.getScrolling();
      if (scrollSize > 0) {
        // The scrolling value is the number of cells shown across, so 32-pixel cells with
        // scrolling 9 give 288 by 288.
        preferredSize = new Dimension(sizex*scrollSize,sizey*scrollSize);
      } else {
        preferredSize = new Dimension(
            sizex*GameSetup.getLocalPlayer().getLocation().getScreen().getSize().width,
            sizey*GameSetup.getLocalPlayer().getLocation().getScreen().getSize().height);
      }
    }catch (NullPointerException e){
      System.err.println("Null pointer in MainDisplay constructor.  This is ok for ScreenEditor,\n" +
        "otherwise check your GameSetup to make sure player and player location are initialized.");
      e.printStackTrace();
    }

  }

  public void draw(Player player) {
    if (!GameSetup.getScaling()) {
      drawWithoutScaling(player);
      return;
    }
    boolean drawScreen = forceDraw;
    Location loc = player.getLocation();
    Screen scr = loc.getScreen();
    // A change of screen forces a full background redraw.
    if ((lastScreen == null) || (scr != lastScreen)) {
      drawScreen = true;
    }
    lastScreen = scr;

    int scrollSize = GameSetup.getScrolling();
    if (scrollSize > 0) {
      // The added 1 lets scrollSize cells cover the panel: width 300 and scrolling 9 give 34; at
      // locX 5, partialX 5, offsetx is (300-34)/2 - (170+17) = -54.
      sizex = getSize().width / scrollSize + 1;
      sizey = getSize().height / scrollSize + 1;
      offsetx = (getSize().width - sizex)/2
          - (loc.getLocX() * sizex + ((loc.getPartialX() * sizex)/Location.getPartialsInWhole()));
      offsety = (getSize().height - sizey)/2
          - (loc.getLocY() * sizey + ((loc.getPartialY() * sizey)/Location.getPartialsInWhole()));
    } else {
      offsetx = 0;
      offsety = 0;

      // Integer division can leave spare pixels, which the frame resize below removes.
      sizex = getSize().width/scr.getSize().width;
      sizey = getSize().height/scr.getSize().height;
    }

    if ((image == null) || (image.getWidth() != getWidth())
        || (image.getHeight() != getHeight())) {
      // Returning here skips the reset at 254, so a pending forced redraw still happens later.
      if (getWidth() == 0 || getHeight() == 0) { return; }
      // The following accounts for when sizex and sizey are not exact.
      int xdif=getWidth()-sizex*scr.getSize().width;
      int ydif=getHeight()-sizey*scr.getSize().height;
      // With scrolling the view shows only part of the screen, so the frame keeps its size.
      if(mainFrame!=null && scrollSize <= 0 && (xdif!=0 || ydif!=0)){
        Dimension d=mainFrame.getSize();
        d.width-=xdif;
        d.height-=ydif;
        mainFrame.setSize(d);
      }
      image=new BufferedImage(getWidth(),
                              getHeight(),
                              BufferedImage.TYPE_INT_RGB);
      if (GameSetup.useDrawOptimization()) {
        // With optimization the back image holds the whole screen unshifted, and the offset is
        // applied when it is copied at 249, so scrolling needs no redraw.
        backImage = new BufferedImage(sizex*scr.getSize().width, sizey*scr.getSize().height, BufferedImage.TYPE_INT_RGB);
      } else {
        backImage=new BufferedImage(getWidth(),
                                    getHeight(),
                                    BufferedImage.TYPE_INT_RGB);
      }
      drawScreen = true;
    }

    Graphics g = image.getGraphics();

    // Without optimization the offset is baked into the background, so it must be rebuilt on every
    // draw.
    if (drawScreen || (!GameSetup.useDrawOptimization())) {
      Graphics g2 = backImage.getGraphics();
      int swidth = scr.getSize().width;
      int sheight = scr.getSize().height;

      for (int i=0; i<swidth; i++) {
        for (int j=0; j<sheight; j++) {
          Block block = scr.getBlock(i,j);
          if (block != null) {
            Image img = block.getImage();
            if (img != null) {
              if (scrollSize > 0) {
                if (GameSetup.useDrawOptimization()) {
                  int drawx = i*sizex;
                  int drawy = j*sizey;
                  g2.drawImage(img, drawx, drawy, sizex, sizey, this);
                } else {
                  int drawx = i*sizex + offsetx;
                  int drawy = j*sizey + offsety;
                  g2.drawImage(img, drawx, drawy, sizex, sizey, this);
                }
              } else {
                int drawx = i*sizex + offsetx;
                int drawy = j*sizey + offsety;
                g2.drawImage(img, drawx, drawy, sizex, sizey, this);
              }
            }
          }
        }
      }
      g2.dispose();

    }

    g.setColor(Color.black);
    // The black fill shows wherever the scrolled screen does not reach.
    g.fillRect(0,0,getWidth(),getHeight());
    if (GameSetup.useDrawOptimization()) {
      g.drawImage(backImage, offsetx, offsety, this);
    } else {
      g.drawImage(backImage, 0, 0, this);
    }

    forceDraw = false;

    // Entities are drawn after the background in iterator order, so later ones cover earlier ones.
    Iterator iter = scr.createEntityIterator();
    while (iter.hasNext()) {
      GameEntity ge = (GameEntity)iter.next();
      Image img = ge.getImage();
      if (img != null) {
        Location loc2 = ge.getLocation();
        if (loc2 == null) {
          System.out.println("Null location for " + ge.toString());
          continue;
        }
        int drawx = getDrawX(loc2);
        int drawy = getDrawY(loc2);

        g.drawImage(img, drawx, drawy, sizex, sizey, this);
      }
    }

    g.dispose();
    repaint();
  }

  /**
   * Draws the screen and all entities without scaling their images.
   */
  private void drawWithoutScaling(Player player) {
    // Follows the same steps as draw, but sizex and sizey keep the constructor's block image size,
    // and images are drawn at their natural size.
    boolean drawScreen = forceDraw;
    Location loc = player.getLocation();
    Screen scr = loc.getScreen();
    if ((lastScreen == null) || (scr != lastScreen)) {
      drawScreen = true;
    }
    lastScreen = scr;

    int scrollSize = GameSetup.getScrolling();
    if (scrollSize > 0) {
      offsetx = (getSize().width - sizex)/2
          - (loc.getLocX() * sizex + ((loc.getPartialX() * sizex)/Location.getPartialsInWhole()));
      offsety = (getSize().height - sizey)/2
          - (loc.getLocY() * sizey + ((loc.getPartialY() * sizey)/Location.getPartialsInWhole()));
    } else {
      offsetx = 0;
      offsety = 0;
    }

    if ((image == null) || (image.getWidth() != getWidth())
        || (image.getHeight() != getHeight())) {
      if (getWidth() == 0 || getHeight() == 0) { return; }
      image=new BufferedImage(getWidth(),
                              getHeight(),
                              BufferedImage.TYPE_INT_RGB);
      if (GameSetup.useDrawOptimization()) {
        backImage = new BufferedImage(sizex*scr.getSize().width, sizey*scr.getSize().height, BufferedImage.TYPE_INT_RGB);
      } else {
        backImage=new BufferedImage(getWidth(),
                                    getHeight(),
                                    BufferedImage.TYPE_INT_RGB);
      }
      drawScreen = true;
    }

    Graphics g = image.getGraphics();

    if (drawScreen || (!GameSetup.useDrawOptimization())) {
      Graphics g2 = backImage.getGraphics();
      int swidth = scr.getSize().width;
      int sheight = scr.getSize().height;

      for (int i=0; i<swidth; i++) {
        for (int j=0; j<sheight; j++) {
          Block block = scr.getBlock(i,j);
          if (block != null) {
            Image img = block.getImage();
            if (img != null) {
              if (scrollSize > 0) {
                if (GameSetup.useDrawOptimization()) {
                  int drawx = i*sizex;
                  int drawy = j*sizey;
                  g2.drawImage(img, drawx, drawy, this);
                } else {
                  int drawx = i*sizex + offsetx;
                  int drawy = j*sizey + offsety;
                  g2.drawImage(img, drawx, drawy, this);
                }
              } else {
                int drawx = i*sizex + offsetx;
                int drawy = j*sizey + offsety;
                g2.drawImage(img, drawx, drawy, this);
              }
            }
          }
        }
      }
      g2.dispose();

    }

    g.setColor(Color.black);
    g.fillRect(0,0,getWidth(),getHeight());
    if (GameSetup.useDrawOptimization()) {
      g.drawImage(backImage, offsetx, offsety, this);
    } else {
      g.drawImage(backImage, 0, 0, this);
    }

    forceDraw = false;

    Iterator iter = scr.createEntityIterator();
    while (iter.hasNext()) {
      GameEntity ge = (GameEntity)iter.next();
      Image img = ge.getImage();
      if (img != null) {
        Location loc2 = ge.getLocation();
        if (loc2 == null) {
          System.out.println("Null location for " + ge.toString());
          continue;
        }
        int drawx = getDrawX(loc2);
        int drawy = getDrawY(loc2);

        g.drawImage(img, drawx, drawy, this);
      }
    }
    g.dispose();

    repaint();
  }

  public void paintComponent(Graphics g) {
    // Nothing is painted until a draw has built the image.
    if (image == null) { return; }

    g.drawImage(image, 0, 0, this);
  }

  /**
   * Makes the next draw rebuild the background even on the same screen.
   */
  public void setForceDraw() {
    forceDraw = true;
  }

  /**
   * Inverts getDrawX: with sizex 34 and offsetx -54, x 100 gives cell 154/34 = 4 and partial
   * 10*(100-82)/34 = 5.
   */
  public Location getClickLocation(int x,int y) {
    int locX = (x - offsetx)/sizex;
    int locY = (y - offsety)/sizey;
    int partX = (Location.getPartialsInWhole() * (x - (locX * sizex + offsetx)))/sizex;
    int partY = (Location.getPartialsInWhole() * (y - (locY * sizey + offsety)))/sizey;
    return new Location(lastScreen, locX, locY, partX, partY);
  }

  /**
   * Pixel position is cell times size, plus the partial share of one cell, plus the offset.
   */
  public int getDrawX(Location loc) {
    // Location is gotten from one of the entities though, not from the player.
    // What if it's a different screen?
    return (loc.getLocX() * sizex + ((loc.getPartialX() * sizex)/Location.getPartialsInWhole())) + offsetx;
  }
  public int getDrawY(Location loc) {
    return (loc.getLocY() * sizey + ((loc.getPartialY() * sizey)/Location.getPartialsInWhole())) + offsety;
  }

  public Dimension getPreferredSize() { return preferredSize; }

  private BufferedImage image = null;
  private BufferedImage backImage = null;
  /**
   * Used both to detect a screen change and as the screen of click locations.
   */
  protected Screen lastScreen = null;
  private int offsetx, offsety;
  protected int sizex, sizey;
  /**
   * Starts true so the first draw builds the background.
   */
  private boolean forceDraw = true;
  private Dimension preferredSize;
  private MainFrame mainFrame; // May be null; this is ok, but then frame won't be resized
}
