import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JFrame;
import javax.swing.Timer;

public class MainFrame extends JFrame {

  public MainFrame() {
    super();

    GameSetup.setMainFrame(this);

    setJMenuBar(GameSetup.getMenuBar());

    // Calls doStep every 50 ms on the Swing event thread. The timer is created here but not
    // started.
    timer = new Timer(50,
      new ActionListener() {
        public void actionPerformed(ActionEvent e) { doStep(); }
      });

    // Note that this is not what normal JFrames do -- they have a JRootPane as
    // their content pane, which holds the JMenuBar and manages the actual
    // layout cleanly.  If it works this way, shouldn't it work that way?
    getContentPane().setLayout(new BorderLayout());

    display = new MainDisplay(this);
    Player p = GameSetup.getLocalPlayer();
    // The player gets input events from the display only for the listener interfaces it
    // implements.
    if (p instanceof KeyListener) {
      display.addKeyListener((KeyListener)p);
    }
    if (p instanceof MouseListener) {
      display.addMouseListener((MouseListener)p);
    }
    if (p instanceof MouseMotionListener) {
      display.addMouseMotionListener((MouseMotionListener)p);
    }

    getContentPane().add("Center",display);

    // We want the player's game status panel to decide what it wants to tell us.
    // To indicate that it has nothing to show, therefore, it can return null.
    Container playerCont;

    // Panel indices map as 0 North, 1 East, 2 South, 3 West.
    playerCont=p.getGameStatusPanel(0);
    if (playerCont!=null) {
      getContentPane().add("North",playerCont);
    }

    playerCont=p.getGameStatusPanel(2);
    if (playerCont!=null) {
      getContentPane().add("South",playerCont);
    }

    playerCont=p.getGameStatusPanel(1);
    if (playerCont!=null) {
      getContentPane().add("East",playerCont);
    }

    playerCont=p.getGameStatusPanel(3);
    if (playerCont!=null) {
      getContentPane().add("West",playerCont);
    }

    // The border layout lays the status panels around the display: North and South add their
    // heights, East and West their widths.
    int width = getContentPane().getPreferredSize().width;
    int height = getContentPane().getPreferredSize().height;

    Insets insets = getInsets();

    width += insets.left + insets.right;
    height += insets.top + insets.bottom;

    setSize(width, height);

    // Without scaling, images keep a fixed size, so the frame cannot be resized.
    if (!GameSetup.getScaling()) {
      setResizable(false);
    }
  }

  public Timer getTimer() { return timer; }

  public MainDisplay getDisplay() { return display; }

  /**
   * One tick. Every entity whose update time has been reached is removed from the queue, updated,
   * and added back only if its new update time is not before the current time.
   */
  private void doStep() {
    // An overlapping tick is dropped instead of queued, and time does not advance for it.
    if (inStep > 0) {
      System.out.println("Warning: speed problems.  A step began before the earlier one ended.");
      return;
    }
    inStep++;
    GameEntity ge = GameSetup.getPriorityQueue().getFirst();
    while ((ge != null) && (ge.getUpdateTime() <= time)) {
      GameSetup.getPriorityQueue().removeFirst();
      Location startLoc = ge.getLocation();
      ge.update(time);
      Location endLoc = ge.getLocation();

      if (ge.followLinks()) {
        // A link is followed only when the entity stops exactly on a cell, with zero partials, and
        // has moved. It is then moved to the link location's screen.
        if ((endLoc.getPartialX() == 0) && (endLoc.getPartialY() == 0)) {
          if (!endLoc.equals(startLoc)) {
            Block blk = endLoc.getScreen().
              getBlock(endLoc.getLocX(), endLoc.getLocY());
            // A cell without a block has no link.
            Location linkLoc = (blk == null) ? null : blk.getLinkLocation();
            if (linkLoc != null) {
              endLoc.getScreen().removeEntity(ge);
              ge.setLocation(linkLoc);
              linkLoc.getScreen().addEntity(ge);
            }
          }
        }
      }


      if (ge.getUpdateTime() >= time) {
        GameSetup.getPriorityQueue().add(ge);
      }
      ge = GameSetup.getPriorityQueue().getFirst();
    }
    // The frame is drawn once per tick, after every due update has run.
    display.draw(GameSetup.getLocalPlayer());
    // Any nonzero status stops the timer. This tick still finishes and time still advances.
    if (GameSetup.getLocalPlayer().gameStatus() != 0) {
      stopGame();
    }
    inStep--;
    time++;
  }

  private void stopGame() {
    timer.stop();
    GameSetup.stopGame();
  }

  private Timer timer;
  private MainDisplay display;
  private int inStep = 0;
  private int time = 0;
}
