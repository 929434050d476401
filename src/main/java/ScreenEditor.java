import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * Makes and edits the screens, blocks, entities and links that the game loads. The screens are
 * saved as a serialized Vector of Screens, which GameSetup reads from BasicMap.bin.
 */
public class ScreenEditor extends JFrame implements ActionListener {

  /**
   * Creates and shows the editor with one new 30x20 screen.
   */
  public ScreenEditor() {
    super();
    getContentPane().setLayout(new BorderLayout());
    player = new EditorPlayer();
    display = new EditorDisplay(player, this);
    getContentPane().add("Center", display);
    getContentPane().add("South", display.getLinkPanel());
    palette = new JPanel();
    getContentPane().add("North", palette);

    JMenuBar menuBar = new JMenuBar();
    menuBar.add(makeMenu("File", new String[] {"New", "Open", "Save", "Save As", "Exit"}));
    menuBar.add(makeMenu("Screen", new String[] {"Add Screen", "Next Screen", "Previous Screen",
                                                  "Set Link", "Remove Link"}));
    menuBar.add(makeMenu("Edit", new String[] {"Remove Entity", "Properties",
                                               "Screen Properties"}));
    setJMenuBar(menuBar);

    // The display has no preferred size without GameSetup, so the frame is sized here, not packed.
    setSize(900, 650);
    screens = new Vector();
    screens.add(new BasicScreen());
    setVisible(true);
    showScreen(0);
  }

  /**
   * Reads the Vector of Screens that the editor saves in fileName.
   */
  public static Vector readScreenVector(String fileName)
    throws IOException, ClassNotFoundException {
    try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(fileName))) {
      return (Vector)ois.readObject();
    }
  }

  /**
   * Returns a new block of the chosen block type, or null while an entity type is chosen.
   */
  public Block getSelectedBlock() {
    if (entitySelected)
      return null;
    return current.getBlockOfType(selectedType);
  }

  /**
   * Returns a new entity of the chosen entity type, or null while a block type is chosen.
   */
  public GameEntity getSelectedGameEntity() {
    if (!entitySelected)
      return null;
    return current.getEntityOfType(selectedType);
  }

  /**
   * Carries out the menu item whose text is the event's command.
   */
  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    if (command.equals("New")) {
      screens = new Vector();
      screens.add(new BasicScreen());
      fileName = null;
      showScreen(0);
    } else if (command.equals("Open")) {
      JFileChooser jfc = new JFileChooser();
      if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        try {
          screens = readScreenVector(jfc.getSelectedFile().toString());
          fileName = jfc.getSelectedFile().toString();
          showScreen(0);
        } catch (IOException | ClassNotFoundException ex) {
          warn("Error reading file.", "Input Error");
        }
      }
    } else if (command.equals("Save") && fileName != null) {
      writeScreens();
    } else if (command.startsWith("Save")) {
      // Save As, or Save before the screens have a file.
      JFileChooser jfc = new JFileChooser();
      if (jfc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        fileName = jfc.getSelectedFile().toString();
        writeScreens();
      }
    } else if (command.equals("Exit")) {
      System.exit(0);
    } else if (command.equals("Add Screen")) {
      int[] size = askNumbers("Enter the size of the new screen in blocks as width,height", 2, 1,
                              "Invalid size string entered.");
      if (size != null) {
        screens.add(new BasicScreen(size[0], size[1]));
        showScreen(screens.size() - 1);
      }
    } else if (command.equals("Next Screen") && currentIndex + 1 < screens.size()) {
      showScreen(currentIndex + 1);
    } else if (command.equals("Previous Screen") && currentIndex > 0) {
      showScreen(currentIndex - 1);
    } else if (command.equals("Set Link")) {
      int[] link = askNumbers("Enter the link as screen,x,y", 3, 0, "Invalid link string entered.");
      if (link != null && link[0] < screens.size()
          && ((Screen)screens.get(link[0])).getBlock(link[1], link[2]) != null) {
        cursorBlock().setLinkLocation(new Location((Screen)screens.get(link[0]), link[1], link[2]));
        redraw();
      } else if (link != null) {
        warn("Invalid link string entered.", "Invalid Input");
      }
    } else if (command.equals("Remove Link")) {
      cursorBlock().setLinkLocation(null);
      redraw();
    } else if (command.equals("Remove Entity")) {
      display.removeEntity();
    } else if (command.equals("Properties")) {
      GameEntity ge = display.getSelectedEntity();
      showPanel(ge != null ? ge.getEditPropertiesPanel() : cursorBlock().getEditPropertiesPanel());
    } else if (command.equals("Screen Properties")) {
      showPanel(current.editPropertiesPanel());
    }
  }

  private JMenu makeMenu(String name, String[] items) {
    JMenu menu = new JMenu(name);
    for (int i = 0; i < items.length; i++) {
      JMenuItem item = new JMenuItem(items[i]);
      item.addActionListener(this);
      menu.add(item);
    }
    return menu;
  }

  /**
   * Makes screen number index the current one, with the cursor at its block 0,0, and draws it.
   */
  private void showScreen(int index) {
    if (current != null)
      removeCursor();
    currentIndex = index;
    current = (Screen)screens.get(index);
    player.setLocation(new Location(current, 0, 0));
    current.addEntity(player);
    setTitle("Screen Editor: screen " + index);

    palette.removeAll();
    ButtonGroup group = new ButtonGroup();
    for (int i = 0; i < current.getNumBlockTypes(); i++)
      addChoice(group, current.getBlockOfType(i).getImage(), i, false);
    for (int i = 0; i < current.getNumEntityTypes(); i++)
      addChoice(group, current.getEntityOfType(i).getImage(), i, true);
    palette.revalidate();
    redraw();
  }

  /**
   * Adds a palette button for one block or entity type. The first button added is chosen.
   */
  private void addChoice(ButtonGroup group, Image img, final int type, final boolean entity) {
    JToggleButton button = new JToggleButton(new ImageIcon(img));
    button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          selectedType = type;
          entitySelected = entity;
        }
      });
    group.add(button);
    palette.add(button);
    if (group.getButtonCount() == 1)
      button.doClick(0);
  }

  /**
   * The display is drawn first, since the link labels read the screen it last drew.
   */
  private void redraw() {
    display.draw(player);
    display.updateLocationLabels();
  }

  /**
   * Takes the cursor off the current screen, unless Remove Entity already has.
   */
  private void removeCursor() {
    try {
      current.removeEntity(player);
    } catch (NoSuchElementException e) {
    }
  }

  /**
   * The cursor is not saved with the screens.
   */
  private void writeScreens() {
    removeCursor();
    try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(fileName))) {
      oos.writeObject(screens);
    } catch (IOException e) {
      warn("Error writing file.", "Output Error");
    }
    current.addEntity(player);
  }

  private Block cursorBlock() {
    return current.getBlock(player.getLocation().getLocX(), player.getLocation().getLocY());
  }

  /**
   * Asks for count whole numbers of at least min, separated by commas. Returns null when the
   * dialog is cancelled, or after showing error when the entry holds anything else.
   */
  private int[] askNumbers(String question, int count, int min, String error) {
    String input = JOptionPane.showInputDialog(this, question);
    if (input == null)
      return null;
    String[] parts = input.split(",", -1);
    int[] ret = new int[count];
    try {
      if (parts.length != count)
        throw new NumberFormatException();
      for (int i = 0; i < count; i++) {
        ret[i] = Integer.parseInt(parts[i]);
        if (ret[i] < min)
          throw new NumberFormatException();
      }
    } catch (NumberFormatException e) {
      warn(error, "Invalid Input");
      return null;
    }
    return ret;
  }

  private void warn(String message, String title) {
    JOptionPane.showMessageDialog(this, message, title, JOptionPane.WARNING_MESSAGE);
  }

  private void showPanel(Container panel) {
    if (panel != null)
      JOptionPane.showMessageDialog(this, panel, "Properties", JOptionPane.PLAIN_MESSAGE);
  }

  /**
   * Starts the screen editor.
   */
  public static void main(String[] args) {
    // Built on the event thread, so that no mouse event draws the display while it is made.
    SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          new ScreenEditor();
        }
      });
  }

  private Vector screens;
  private Screen current;
  private int currentIndex;
  private EditorPlayer player;
  private EditorDisplay display;
  private JPanel palette;
  private int selectedType = 0;
  private boolean entitySelected = false;
  private String fileName = null;
}
