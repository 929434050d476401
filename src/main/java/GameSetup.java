import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 *
 * Sets up the game: the first screen, the local player and the
 * event queue, as well as the menu bar and the handling of the end of
 * the game.
 * 
 **/
public class GameSetup {

  /**
   * Called at the very beginning of the program to create the
   * variables that all the classes depend on.  In this example this
   * includes the local player, the priority queue, and the first
   * screen.  If "BasicMap.bin" can be read, its first screen will be
   * the first screen.  Otherwise it will be a basic screen that is 30
   * wide and 20 tall.
   */
  public static void constructVariables() {

    // Each whole block is divided into 5 partial steps.
    Location.setPartialsInWhole(5);

    // Try to read BasicMap.bin and make that the first screen.
    try {
      // Only the first screen in the file is used. A read error or an unknown class falls back to
      // the default 30x20 screen.
      Vector vect = ScreenEditor.readScreenVector("BasicMap.bin");
      firstScreen = (Screen)vect.get(0);
    } catch (IOException e) {
      firstScreen = new BasicScreen();
    } catch (ClassNotFoundException e) {
      firstScreen = new BasicScreen();
    }
    // The player starts at block (10, 10) of the first screen. It is placed both in that screen's
    // entity list and in the priority queue.
    localPlayer = new BasicPlayer(new Location(firstScreen, 10, 10));
    firstScreen.addEntity(localPlayer);
    priorityQueue = new ListBasedPriorityQueue();
    priorityQueue.add(localPlayer);
  }    

  /**
   * This must be called before the Start Game menu item is used, because startGame dereferences
   * mainFrame.
   */
  public static void setMainFrame(MainFrame mf) {
    mainFrame = mf;
  }

  /**
   * Returns the local player that was made above.
   */
  public static Player getLocalPlayer() {
    return localPlayer;
  }

  /**
   * Returns the priority queue that was made above.
   */
  public static PriorityQueue getPriorityQueue() {
    return priorityQueue;
  }

  /**
   * Returns the scrolling mode for this game.
   */
  public static int getScrolling() {
    return -1;
  }

  /**
   * Returns whether this game should be scaled or not.
   */
  public static boolean getScaling() {
    return true;
  }

  /**
   * Returns true if the display should use its draw optimization. 
   */
  public static boolean useDrawOptimization() {
    return true;
  }

  /**
   * Returns the menu bar for this particular game.
   */
  public static JMenuBar getMenuBar() {

    JMenuBar menuBar = new JMenuBar();
    JMenu fileMenu = new JMenu("File");
    JMenuItem startItem = new JMenuItem("Start Game");
    startItem.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  startGame();
	}
      });
    fileMenu.add(startItem);
    JMenuItem exitItem = new JMenuItem("Exit");
    exitItem.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  // This ends the program at once with status 0, without any prompt.
	  System.exit(0);
	}
      });
    fileMenu.add(exitItem);
    menuBar.add(fileMenu);
    return menuBar;

  }

  /**
   * Shows a message if the player has won (status 2) or lost
   * (status 1) the game.
   */
  public static void stopGame() {
    // Any other status shows no message, including the 0 that BasicPlayer always reports.
    if (getLocalPlayer().gameStatus() == 2) {
      JOptionPane.showMessageDialog(mainFrame,
				    "You won the game!",
				    "Congratulations!",
				    JOptionPane.INFORMATION_MESSAGE);
    } else if (getLocalPlayer().gameStatus() == 1) {
      JOptionPane.showMessageDialog(mainFrame,
				    "Sorry, you lost.",
				    "Oops",
				    JOptionPane.ERROR_MESSAGE);
    }
  }

  private static void startGame() {
    // Focus goes to the display before the timer starts, so the display receives key events from
    // the first tick.
    mainFrame.getDisplay().requestFocus();
    mainFrame.getTimer().start();
  }

  private static Player localPlayer = null;
  private static PriorityQueue priorityQueue = null;
  private static Screen firstScreen;
  private static MainFrame mainFrame;
}
