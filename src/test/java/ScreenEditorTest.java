/*
 * Drives the screen editor end to end: each test starts it through main, takes its shown frame and
 * the EditorDisplay inside it, then works it through menu items, mouse events and dialog answers
 * sent by Ui. The checks read the display's current screen, its blocks, links and entities, and
 * the link panel labels. Helpers turn block coordinates into pixel centres and find the cursor
 * entity. Cleanup deletes the saved map file and disposes the frame so every test starts from a
 * new editor.
 */
import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The screen editor's jobs, driven through its menus, its display and its dialogs.
 */
public class ScreenEditorTest {

  /**
   * Both fields are set again before each test, so no test sees another's screens.
   */
  private ScreenEditor editor;
  private EditorDisplay display;

  @Before
  public void open() throws Exception {
    ScreenEditor.main(new String[0]);
    editor = Ui.frame(ScreenEditor.class);
    display = Ui.find(editor.getContentPane(), EditorDisplay.class);
  }

  @After
  public void close() {
    new File("BasicMap.bin").delete();
    editor.dispose();
  }

  /**
   * Pixel centre of a block column: with sizex 16, block 2 gives 32 + 8 = 40, well inside the
   * block.
   */
  private int x(int block) {
    return block * display.sizex + display.sizex / 2;
  }

  private int y(int block) {
    return block * display.sizey + display.sizey / 2;
  }

  /**
   * Appends each label's text and a space, then trims the last space; every child of the link
   * panel must be a JLabel or the cast fails.
   */
  private String links() {
    String text = "";
    for (java.awt.Component c : display.getLinkPanel().getComponents())
      text += ((JLabel)c).getText() + " ";
    return text.trim();
  }

  /**
   * The cursor is the first EditorPlayer among the current screen's entities; null means none is
   * on the screen.
   */
  private EditorPlayer cursor() {
    for (Iterator i = display.lastScreen.createEntityIterator(); i.hasNext(); ) {
      Object ge = i.next();
      if (ge instanceof EditorPlayer)
        return (EditorPlayer)ge;
    }
    return null;
  }

  /** Adds a 12x8 screen, goes back to screen 0 and links its block (12,10) to (3,4) of it. */
  private void linkToNewScreen() throws Exception {
    // Answers the size prompt with width 12 and height 8.
    Ui.menu(editor, "Add Screen", "12,8");
    Ui.menu(editor, "Previous Screen");
    // A right click only moves the cursor, which picks the block that Set Link changes.
    Ui.click(display, x(12), y(10), true);
    // Screen 1, x 3, y 4, as the later label check shows.
    Ui.menu(editor, "Set Link", "1,3,4");
  }

  @Test
  public void opensOnPlainScreenWithCursorAtBlockZero() throws Exception {
    Screen scr = display.lastScreen;
    assertEquals(new Dimension(30, 20), scr.getSize());
    assertEquals(new Location(scr, 0, 0), cursor().getLocation());
    BufferedImage shown = Ui.shot(display);
    // The mask keeps the lowest, blue byte of each pixel near the bottom right of blocks 0 and 1;
    // the cursor's block must paint darker.
    int underCursor = shown.getRGB(display.sizex - 2, display.sizey - 2) & 0xff;
    int plain = shown.getRGB(2 * display.sizex - 2, display.sizey - 2) & 0xff;
    assertTrue(underCursor < plain);
    assertEquals("Link: no X: Y:", links());
  }

  @Test
  public void leftClickAndDragPutNewBlocks() throws Exception {
    Screen scr = display.lastScreen;
    Block linked = scr.getBlock(2, 3);
    // A link on the old block shows that a left click puts in a new block rather than changing
    // this one.
    linked.setLinkLocation(new Location(scr, 0, 0));
    // Keeps the old block objects so a replaced block can be told apart by identity.
    Block[][] old = new Block[8][6];
    for (int i = 0; i < 8; i++)
      for (int j = 0; j < 6; j++)
        old[i][j] = scr.getBlock(i, j);
    Ui.click(display, x(2), y(3), false);
    assertTrue(scr.getBlock(2, 3) instanceof BasicBlock);
    assertNotSame(linked, scr.getBlock(2, 3));
    assertNull(scr.getBlock(2, 3).getLinkLocation());

    // Dragging from block (6,5) to (4,4) must replace only columns 4 to 6 of rows 4 and 5, leaving
    // column 3, column 7 and row 3 as they were.
    Ui.drag(display, x(6), y(5), x(4), y(4), false);
    for (int i = 3; i < 8; i++)
      for (int j = 3; j < 6; j++)
        assertEquals(i + "," + j, i > 3 && i < 7 && j > 3, old[i][j] != scr.getBlock(i, j));
    assertNotSame(scr.getBlock(4, 4), scr.getBlock(5, 4));
  }

  @Test
  public void rightClickMovesCursorAndRightDragMovesSelectedEntity() throws Exception {
    Screen scr = display.lastScreen;
    scr.getBlock(5, 6).setLinkLocation(new Location(scr, 1, 2));
    Ui.click(display, x(5), y(6), true);
    assertEquals(new Location(scr, 5, 6), cursor().getLocation());
    assertEquals("Link: yes X: 1 Y: 2", links());

    BasicEntity entity = new BasicEntity(new Location(scr, 8, 8));
    scr.addEntity(entity);
    // The press alone selects the entity; the drag and release move it to block (10,9).
    Ui.mouse(display, MouseEvent.MOUSE_PRESSED, x(8), y(8), true);
    assertSame(entity, display.getSelectedEntity());
    Ui.mouse(display, MouseEvent.MOUSE_DRAGGED, x(10), y(9), true);
    Ui.mouse(display, MouseEvent.MOUSE_RELEASED, x(10), y(9), true);
    assertEquals(10, entity.getLocation().getLocX());
    assertEquals(9, entity.getLocation().getLocY());
    Ui.menu(editor, "Remove Entity");
    for (Iterator i = scr.createEntityIterator(); i.hasNext(); )
      assertNotSame(entity, i.next());
    assertNotNull(cursor());
  }

  @Test
  public void addScreenShowsItAndScreensSwitch() throws Exception {
    Screen first = display.lastScreen;
    // "12x8" is rejected, and the second answer closes the error pane; message 0 is the prompt and
    // message 1 is the error.
    List<String> shown = Ui.menu(editor, "Add Screen", "12x8", "");
    assertEquals("Invalid size string entered.", shown.get(1));
    Ui.menu(editor, "Next Screen");
    assertSame(first, display.lastScreen);

    Ui.menu(editor, "Add Screen", "12,8");
    Screen added = display.lastScreen;
    assertEquals(new Dimension(12, 8), added.getSize());
    assertEquals(new Location(added, 0, 0), cursor().getLocation());
    assertEquals("Screen Editor: screen 1", editor.getTitle());
    Ui.menu(editor, "Previous Screen");
    assertSame(first, display.lastScreen);
    assertEquals(new Location(first, 0, 0), cursor().getLocation());
    Ui.menu(editor, "Next Screen");
    assertSame(added, display.lastScreen);
  }

  @Test
  public void setLinkAndRemoveLink() throws Exception {
    linkToNewScreen();
    assertEquals("Link: yes X: 3 Y: 4", links());
    Location link = display.lastScreen.getBlock(12, 10).getLinkLocation();
    assertEquals(new Dimension(12, 8), link.getScreen().getSize());

    Ui.menu(editor, "Remove Link");
    assertEquals("Link: no X: Y:", links());
    // Rejected because x 12 lies past the 12-wide screen 1, so the block stays without a link.
    List<String> shown = Ui.menu(editor, "Set Link", "1,12,0", "");
    assertEquals("Invalid link string entered.", shown.get(1));
    assertNull(display.lastScreen.getBlock(12, 10).getLinkLocation());
  }

  @Test
  public void saveAsThenOpenGivesBackScreensAndLinksThatTheGameLoads() throws Exception {
    linkToNewScreen();
    File file = new File("BasicMap.bin").getAbsoluteFile();
    // The chooser gets the absolute path of BasicMap.bin, the file that close deletes.
    Ui.menu(editor, "Save As", file.getPath());
    Ui.menu(editor, "New");
    assertNull(display.lastScreen.getBlock(12, 10).getLinkLocation());

    Ui.menu(editor, "Open", file.getPath());
    Location link = display.lastScreen.getBlock(12, 10).getLinkLocation();
    assertEquals(new Location(link.getScreen(), 3, 4), link);
    Ui.menu(editor, "Next Screen");
    assertSame(link.getScreen(), display.lastScreen);
    assertEquals(new Dimension(12, 8), link.getScreen().getSize());

    // The game setup must find the saved link on the local player's screen and no entity besides
    // that player.
    GameSetup.constructVariables();
    Screen loaded = GameSetup.getLocalPlayer().getLocation().getScreen();
    assertEquals(3, loaded.getBlock(12, 10).getLinkLocation().getLocX());
    Iterator entities = loaded.createEntityIterator();
    assertSame(GameSetup.getLocalPlayer(), entities.next());
    assertFalse(entities.hasNext());
  }
}
