import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *
 * This is the special display for the editor.  It extends MainDisplay
 * to change its behavior for mouse listeners, and to add the ability
 * to draw the screen editing components.
 *
 */
public class EditorDisplay extends MainDisplay
                           implements MouseListener, MouseMotionListener {

  /**
   * Creates the display for the given editor player and screen editor.
   */
  public EditorDisplay(EditorPlayer p, ScreenEditor se) {
    super(null);
    addMouseListener(this);
    addMouseMotionListener(this);
    player = p;
    editor = se;
    // This must come after player is assigned, because the LinkDisplay constructor calls
    // setLabels, which reads player from this display.
    linkPanel = new LinkDisplay(this);
  }

  /**
   * This class watches the location of the player, since that is the
   * location that is being edited.  It shows the link of the block
   * at the player's location.
   */
  static class LinkDisplay extends JPanel {
    public LinkDisplay(EditorDisplay ed) {
      super(new GridLayout(1,3));
      editorDisplay = ed;
      screenLabel = new JLabel("");
      add(screenLabel);
      xLabel = new JLabel("");
      add(xLabel);
      yLabel = new JLabel("");
      add(yLabel);
      setLabels();
    }
    
    public void setLabels() {
      // Without a screen or a player, the labels show the no-link state.
      if (editorDisplay.lastScreen != null
	  && editorDisplay.player != null) {
	Block blk = editorDisplay.lastScreen.getBlock(editorDisplay.player.getLocation().getLocX(),
						      editorDisplay.player.getLocation().getLocY());
	Location loc = blk.getLinkLocation();
	if (loc == null) {
	  screenLabel.setText("Link: no");
	  xLabel.setText("X:");
	  yLabel.setText("Y:");
	} else {
	  screenLabel.setText("Link: yes");
	  xLabel.setText("X: " + loc.getLocX());
	  yLabel.setText("Y: " + loc.getLocY());
	}     
      } else {
	screenLabel.setText("Link: no");
	xLabel.setText("X:");
	yLabel.setText("Y:");
      }
    }

    private JLabel screenLabel, xLabel, yLabel;
    final private EditorDisplay editorDisplay;
  }

  /**
   * Returns the panel that shows the links.
   */
  public JPanel getLinkPanel() {
    return linkPanel;
  }

  /**
   * Paints the main display with any editor objects. 
   * @param g the graphics object to paint with.
   */
  public void paint(Graphics g) {
    super.paint(g);
    if (selectedEntity != null) {
      Location loc = selectedEntity.getLocation();
      // The selection is dropped once the entity is no longer on the displayed screen. Returning
      // early also skips the drag rectangle for this paint.
      if (loc.getScreen() != lastScreen) {
	selectedEntity = null;
	return;
      }
      g.setColor(Color.yellow);
      int drawx = getDrawX(loc);
      int drawy = getDrawY(loc);
      g.drawRect(drawx, drawy, sizex, sizey);
    }
    // A startx of -1 means no drag is in progress. Using min and max gives a positive width and
    // height even when the drag goes up or left.
    if (startx != -1) {
      g.setColor(Color.yellow);
      g.drawRect(Math.min(startx, endx), Math.min(starty, endy),
		 Math.max(startx,endx)-Math.min(startx, endx),
		 Math.max(starty,endy)-Math.min(starty, endy));		 

    }
  }

  /**
   * Returns the current selected entity.
   */
  public GameEntity getSelectedEntity() {
    return selectedEntity;
  }

  /**
   * Removes the currently selected entity, if there is one.
   * @return true if an entity was selected.
   */
  public boolean removeEntity() {
    if (selectedEntity == null)
      return false; 
    // If the screen does not hold the entity, the exception is printed and the selection is kept.
    // The method still returns true.
    try {
      player.getLocation().getScreen().removeEntity(selectedEntity);
      selectedEntity = null;
      draw(player);
    } catch (NoSuchElementException e) {
      System.out.println("Didn't find " + selectedEntity + " on the entity list");
      e.printStackTrace();
    }
    return true;
  }

  public void updateLocationLabels() {
    linkPanel.setLabels();
  }

  
  // ********************************************************
  // *                  Mouse Listeners
  // ********************************************************

  public void mouseClicked(MouseEvent e) {
    Location loc = getClickLocation(e.getX(), e.getY());
    if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
      // Right click selects the entity under the cursor, or else moves
      // the player to the clicked block.
      Iterator iter = lastScreen.createEntityIterator();
      GameEntity ge;
      while(iter.hasNext()) {
	ge = (GameEntity)iter.next();
	// The click must fall inside the sizex by sizey cell drawn at the entity's position. The first
	// entity that matches wins.
	int dx = e.getX() - getDrawX(ge.getLocation());
	int dy = e.getY() - getDrawY(ge.getLocation());
	if (dx < 0 || dx >= sizex || dy < 0 || dy >= sizey)
	  continue;
	selectedEntity = ge;
	draw(player);
	return;
      }
      selectedEntity = null;
      // Removes the partial offset so the player lands on the whole block under the click.
      loc = loc.partialMove(-loc.getPartialX(), -loc.getPartialY());      
      player.setLocation(loc);
      linkPanel.setLabels();
      draw(player);
      return;
    }
    // On a left click, a selected block takes precedence over a selected game entity.
    Block blk = editor.getSelectedBlock();
    if (blk != null) {
      lastScreen.setBlock(loc.getLocX(), loc.getLocY(), blk);    
      linkPanel.setLabels();
      setForceDraw();
      draw(player);
    } else {
      GameEntity ge = editor.getSelectedGameEntity();
      if (ge != null) {
	ge.setLocation(loc);
	lastScreen.addEntity(ge);
	draw(player);
      }
    } 
  }

  public void mouseEntered(MouseEvent e) {
    draw(player);
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
    if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
      // Right press selects the entity under the cursor, if any.
      Iterator iter = lastScreen.createEntityIterator();
      GameEntity ge;
      while(iter.hasNext()) {
	ge = (GameEntity)iter.next();
	int dx = e.getX() - getDrawX(ge.getLocation());
	int dy = e.getY() - getDrawY(ge.getLocation());
	if (dx < 0 || dx >= sizex || dy < 0 || dy >= sizey)
	  continue;
	selectedEntity = ge;
	draw(player);
	return;
      }
      selectedEntity = null;
      return;
    }
    // Only left-button presses start a rectangle. The start is kept until mouseReleased.
    startx = e.getX();
    starty = e.getY();
  }
  
  public void mouseReleased(MouseEvent e) {
    if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
      return;
    }
    endx = e.getX();
    endy = e.getY();
    // The corners are swapped so the start is the top-left, which lets the loops below run from
    // low to high coordinates.
    if (endx < startx) {
      int tmp = endx; endx = startx; startx = tmp;
    }
    if (endy < starty) {
      int tmp = endy; endy = starty; starty = tmp;
    }
    Location startLoc = getClickLocation(startx, starty);
    Location endLoc = getClickLocation(endx, endy);
    for (int i=startLoc.getLocX(); i <= endLoc.getLocX(); i++) {
      for (int j=startLoc.getLocY(); j <= endLoc.getLocY(); j++) {
	Block blk = editor.getSelectedBlock();
	if (blk != null)
	  lastScreen.setBlock(i, j, blk);    
      }
    }
    linkPanel.setLabels();
    setForceDraw();
    draw(player);
    // Resetting to -1 stops paint from drawing the rectangle.
    startx = -1;
    starty = -1;
    repaint();
  }

  public void mouseMoved(MouseEvent e) {
  }

  public void mouseDragged(MouseEvent e) {
    if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == 0) {
      // Dragging without the right button extends the selection rectangle.
      endx = e.getX();
      endy = e.getY();
      repaint();
    } else if (selectedEntity != null) {
      // A right drag moves the selected entity to the exact location under the cursor, partial
      // offsets included.
      selectedEntity.setLocation(getClickLocation(e.getX(), e.getY()));
      draw(player);
    }
  } 


  private GameEntity selectedEntity = null;
  private int startx = -1;
  private int starty = -1;
  private int endx = -1;
  private int endy = -1;
  private EditorPlayer player;
  private ScreenEditor editor;
  private LinkDisplay linkPanel;
}
