import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives the programs' windows as a user does: menu items, mouse events and answers to dialogs.
 */
class Ui {

  /** What an event handled on the event thread threw and nobody caught. */
  private static Throwable escaped;

  static {
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> escaped = e);
  }

  /** Runs r on the event thread and waits for it; fails if any event before it threw. */
  static void edt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
    Throwable e = escaped;
    escaped = null;
    if (e != null)
      throw new AssertionError("an event threw", e);
  }

  /** Returns the newest shown frame of the given class, as its main made it. */
  static <T> T frame(Class<T> type) throws Exception {
    edt(() -> { });
    Frame[] frames = Frame.getFrames();
    for (int i = frames.length - 1; i >= 0; i--)
      if (type.isInstance(frames[i]) && frames[i].isShowing())
        return type.cast(frames[i]);
    throw new AssertionError("no " + type.getName() + " is shown");
  }

  /** Returns the first component of the given class in c, depth first, or null. */
  static <T> T find(Container c, Class<T> type) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child))
        return type.cast(child);
      if (child instanceof Container) {
        T found = find((Container)child, type);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  /**
   * Chooses the menu item with the given text, then answers each dialog that it opens in turn: a
   * file chooser gets the answer as its file, an input dialog as its text, and the first button is
   * pressed. Returns the messages that the option panes showed.
   */
  static List<String> menu(JFrame f, String text, String... answers) throws Exception {
    JMenuItem item = null;
    for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++) {
      JMenu menu = f.getJMenuBar().getMenu(i);
      for (int j = 0; j < menu.getItemCount(); j++)
        if (menu.getItem(j).getText().equals(text))
          item = menu.getItem(j);
    }
    SwingUtilities.invokeLater(item::doClick);
    List<String> messages = new ArrayList<String>();
    for (String answer : answers) {
      JDialog dialog = waitForDialog();
      edt(() -> {
        JFileChooser chooser = find(dialog.getContentPane(), JFileChooser.class);
        if (chooser != null) {
          chooser.setSelectedFile(new File(answer));
          chooser.approveSelection();
          return;
        }
        messages.add(String.valueOf(find(dialog.getContentPane(), JOptionPane.class).getMessage()));
        JTextField field = find(dialog.getContentPane(), JTextField.class);
        if (field != null)
          field.setText(answer);
        find(dialog.getContentPane(), JButton.class).doClick();
      });
    }
    edt(() -> { });
    return messages;
  }

  private static JDialog waitForDialog() throws Exception {
    for (int tries = 0; tries < 500; tries++) {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing())
          return (JDialog)w;
      Thread.sleep(20);
    }
    throw new AssertionError("no dialog opened");
  }

  /** Sends one mouse event to c; button 3 when right is true, else button 1. */
  static void mouse(Component c, int id, int x, int y, boolean right) throws Exception {
    int mask = right ? InputEvent.BUTTON3_MASK : InputEvent.BUTTON1_MASK;
    int button = right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
    edt(() -> c.dispatchEvent(new MouseEvent(c, id, 0, mask, x, y, 1, false, button)));
  }

  /** A press, release and click at one point. */
  static void click(Component c, int x, int y, boolean right) throws Exception {
    mouse(c, MouseEvent.MOUSE_PRESSED, x, y, right);
    mouse(c, MouseEvent.MOUSE_RELEASED, x, y, right);
    mouse(c, MouseEvent.MOUSE_CLICKED, x, y, right);
  }

  /** A press at one point, a drag to another and the release there. */
  static void drag(Component c, int x1, int y1, int x2, int y2, boolean right) throws Exception {
    mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, right);
    mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2, right);
    mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, right);
  }

  /** Returns what c shows, painted into an image. */
  static BufferedImage shot(JComponent c) throws Exception {
    BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
    edt(() -> c.paint(img.getGraphics()));
    return img;
  }

  /** Reads a private field that the program keeps no getter for. */
  static Object field(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }
}
