/*
 * Builds the game from GameSetup.constructVariables and a MainFrame, then drives it with direct
 * timer-listener calls and key events dispatched to the display, and checks the start screen,
 * drawing, movement, links and frame size. The player's location is the thread through the tests:
 * start returns it, ticks and keys change it, and links carry it between screens. BasicMap.bin,
 * when present, decides the start screen, so close deletes it after every test.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

import org.junit.After;
import org.junit.Test;

/**
 * The game's jobs, joined as SimpleMain joins them; a tick is the timer's listener called directly.
 */
public class GameTest {

  private MainFrame frame;

  /**
   * Deletes the map file that the first test writes, so later tests start on the plain screen.
   */
  @After
  public void close() {
    new File("BasicMap.bin").delete();
    if (frame != null)
      frame.dispose();
  }

  /**
   * The setup runs before the frame is made, and the player's location is read after the frame
   * exists.
   */
  private Location start() throws Exception {
    GameSetup.constructVariables();
    Ui.edt(() -> { frame = new MainFrame(); frame.setVisible(true); });
    return GameSetup.getLocalPlayer().getLocation();
  }

  /**
   * The timer's first listener is called directly, so ticks happen whether or not the timer runs.
   */
  private void tick(int n) throws Exception {
    Ui.edt(() -> {
      for (int i = 0; i < n; i++)
        frame.getTimer().getActionListeners()[0].actionPerformed(null);
    });
  }

  private void key(int id, int code) throws Exception {
    MainDisplay d = frame.getDisplay();
    Ui.edt(() -> d.dispatchEvent(new KeyEvent(d, id, 0, 0, code, KeyEvent.CHAR_UNDEFINED)));
  }

  /**
   * Compares by identity, since the check is whether this very player object moved between
   * screens.
   */
  private static boolean holds(Screen s, GameEntity ge) {
    for (Iterator i = s.createEntityIterator(); i.hasNext(); )
      if (i.next() == ge)
        return true;
    return false;
  }

  @Test
  public void startsOnPlainScreenOrOnFirstScreenOfBasicMap() throws Exception {
    Location loc = start();
    Screen scr = loc.getScreen();
    // Without a map file the start is a 30x20 screen of BasicBlocks with the player at 10,10.
    assertEquals(new Dimension(30, 20), scr.getSize());
    assertTrue(scr.getBlock(29, 19) instanceof BasicBlock);
    assertEquals(new Location(scr, 10, 10), loc);
    tick(1);
    // sx and sy are the pixel size of one cell; cell 9's sample point, half across and a fifth
    // down, is light gray while the same point in cell 10 is gray.
    BufferedImage shown = Ui.shot(frame.getDisplay());
    int sx = frame.getDisplay().sizex, sy = frame.getDisplay().sizey;
    assertEquals(Color.red.getRGB(), shown.getRGB(1, 1));
    assertEquals(Color.lightGray.getRGB(), shown.getRGB(9 * sx + sx / 2, 10 * sy + sy / 5));
    // The player's head.
    assertEquals(Color.gray.getRGB(), shown.getRGB(10 * sx + sx / 2, 10 * sy + sy / 5));

    // Two screens are written to BasicMap.bin; constructVariables then starts on the first, 15x12.
    Vector screens = new Vector();
    screens.add(new BasicScreen(15, 12));
    screens.add(new BasicScreen());
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("BasicMap.bin"))) {
      out.writeObject(screens);
    }
    GameSetup.constructVariables();
    assertEquals(new Dimension(15, 12), GameSetup.getLocalPlayer().getLocation().getScreen().getSize());
  }

  @Test
  public void arrowKeysMoveOnePartialPerTickOnlyOnceStarted() throws Exception {
    Screen scr = start().getScreen();
    Player p = GameSetup.getLocalPlayer();
    key(KeyEvent.KEY_PRESSED, KeyEvent.VK_RIGHT);
    // Waits so that a timer started by the key press would be seen as running.
    Thread.sleep(200);
    assertFalse(frame.getTimer().isRunning());
    assertEquals(new Location(scr, 10, 10), p.getLocation());
    // The player is first due at time 1, so the first tick moves nothing.
    tick(3);
    // Ticks 2 and 3 each move one partial; three more ticks make five moves, which reach 11,10, so
    // a whole square is five partials here.
    assertEquals(new Location(scr, 10, 10, 2, 0), p.getLocation());
    tick(3);
    assertEquals(new Location(scr, 11, 10), p.getLocation());
    key(KeyEvent.KEY_RELEASED, KeyEvent.VK_RIGHT);
    key(KeyEvent.KEY_PRESSED, KeyEvent.VK_UP);
    // Row 10 needs 50 moves to reach row 0; the extra ten ticks leave the player clamped at the
    // top row.
    tick(60);
    assertEquals(new Location(scr, 11, 0), p.getLocation());

    Ui.menu(frame, "Start Game");
    assertTrue(frame.getTimer().isRunning());
    // Stopped so the running timer does not outlive the test.
    frame.getTimer().stop();
  }

  @Test
  public void steppingExactlyOntoLinkedBlockMovesPlayerToLinkedScreen() throws Exception {
    Screen first = start().getScreen();
    Player p = GameSetup.getLocalPlayer();
    Screen second = new BasicScreen(12, 8);
    Location target = new Location(second, 3, 4);
    first.getBlock(11, 10).setLinkLocation(target);
    // Standing on a linked block without moving follows no link.
    first.getBlock(10, 10).setLinkLocation(target);
    // With no key held, three ticks leave the player on the first screen although its own block
    // links.
    tick(3);
    assertSame(first, p.getLocation().getScreen());

    key(KeyEvent.KEY_PRESSED, KeyEvent.VK_RIGHT);
    // Four moves leave the player at partial 4, short of the linked block at 11,10.
    tick(4);
    assertEquals(new Location(first, 10, 10, 4, 0), p.getLocation());
    tick(1);
    // The fifth move lands exactly on 11,10, so the player jumps to 3,4 of the second screen,
    // leaves the first screen's entities and joins the second's, and the display draws the second
    // screen.
    assertEquals(target, p.getLocation());
    assertFalse(holds(first, p));
    assertTrue(holds(second, p));
    assertSame(second, frame.getDisplay().lastScreen);

    // Stopping on a cell that holds no block follows nothing.
    second.setBlock(3, 3, null);
    key(KeyEvent.KEY_RELEASED, KeyEvent.VK_RIGHT);
    key(KeyEvent.KEY_PRESSED, KeyEvent.VK_UP);
    // Five moves up reach 3,3 exactly, but that cell has no block, so there is no link to follow.
    tick(5);
    assertEquals(new Location(second, 3, 3), p.getLocation());
  }

  @Test
  public void frameMakesRoomForTheStatusPanelsOnEverySide() throws Exception {
    // Swaps in a player whose status panel on side loc prefers 10 + loc by 20 + loc; the field is
    // private and static, so it is set by reflection.
    GameSetup.constructVariables();
    Field player = GameSetup.class.getDeclaredField("localPlayer");
    player.setAccessible(true);
    player.set(null, new BasicPlayer(GameSetup.getLocalPlayer().getLocation()) {
        public Container getGameStatusPanel(int loc) {
          JPanel panel = new JPanel();
          panel.setPreferredSize(new Dimension(10 + loc, 20 + loc));
          return panel;
        }
      });
    Ui.edt(() -> frame = new MainFrame());
    Dimension display = frame.getDisplay().getPreferredSize();
    // Width adds East (11) and West (13); height adds North (20) and South (22), around the
    // display's preferred size.
    assertEquals(new Dimension(display.width + 11 + 13, display.height + 20 + 22), frame.getSize());
  }
}
