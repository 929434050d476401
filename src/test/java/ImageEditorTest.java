/*
 * Starts the image editor through its main method and checks it through the menu items, clicks on
 * the drawing canvas, presses on the thumbnail panel, the colour chooser and the alpha slider.
 * Each test begins from a New image set and reads the editor's private img grid, indexed as
 * img[row][column], to see what changed. A RepaintManager installed in open records whether the
 * canvas was asked to repaint, and close puts the default one back and disposes the frame. Several
 * calls pass extra strings after the menu item's name, and the list that returns holds the
 * messages shown, as the size and number warnings below show.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.RepaintManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The image editor's jobs, driven through its menus, its canvas, its thumbnails and its dialogs.
 */
public class ImageEditorTest {

  private ImageEditor editor;
  private ImageEditor.ImagePanel canvas;
  private ImageEditor.ImageSelectionPanel thumbnails;
  private JColorChooser chooser;
  private JSlider alpha;
  /**
   * Set whenever a repaint region is queued for the canvas; tests clear it first, then check it
   * after New or Open.
   */
  private boolean canvasRedrawn;

  @Before
  public void open() throws Exception {
    // Records the canvas's dirty regions, then queues them as usual so painting still happens.
    RepaintManager.setCurrentManager(new RepaintManager() {
        public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
          canvasRedrawn |= c == canvas;
          super.addDirtyRegion(c, x, y, w, h);
        }
      });
    ImageEditor.main(new String[0]);
    editor = Ui.frame(ImageEditor.class);
    canvas = Ui.find(editor.getContentPane(), ImageEditor.ImagePanel.class);
    thumbnails = Ui.find(editor.getContentPane(), ImageEditor.ImageSelectionPanel.class);
    chooser = Ui.find(editor.getContentPane(), JColorChooser.class);
    alpha = Ui.find(editor.getContentPane(), JSlider.class);
  }

  @After
  public void close() {
    // Null restores the default manager so later tests are not recorded.
    RepaintManager.setCurrentManager(null);
    editor.dispose();
  }

  private BufferedImage[][] images() throws Exception {
    return (BufferedImage[][])Ui.field(editor, "img");
  }

  /**
   * The thumbnails' selected row and column pick the image that painting and resizing act on.
   */
  private BufferedImage current() throws Exception {
    return images()[thumbnails.getSelectedRow()][thumbnails.getSelectedColumn()];
  }

  /** Paints pixel (px, py) of the current image with a left click on the canvas. */
  private void paint(int px, int py, boolean right) throws Exception {
    // Clicks the centre of pixel px: (2px + 1) * W / (2w), so with w 16 and a 320-wide canvas
    // pixel 3 is hit at 70, midway between 60 and 80; right picks a right click.
    int w = current().getWidth(), h = current().getHeight();
    Ui.click(canvas, (2 * px + 1) * canvas.getWidth() / (2 * w),
             (2 * py + 1) * canvas.getHeight() / (2 * h), right);
  }

  /** Presses on thumbnail (column, row). */
  private void select(int column, int row) throws Exception {
    // Assumes thumbnails at a 30-pixel pitch, pressing 20 pixels into each cell; column 2 is
    // pressed at x 80.
    Ui.mouse(thumbnails, MouseEvent.MOUSE_PRESSED, 20 + 30 * column, 20 + 30 * row, false);
  }

  @Test
  public void opensWithItsControlsAndNewMakesOneTransparentImage() throws Exception {
    assertEquals("File", editor.getJMenuBar().getMenu(0).getText());
    assertEquals("Edit", editor.getJMenuBar().getMenu(1).getText());
    assertNotNull(chooser);
    // The alpha slider starts fully opaque at 255.
    assertEquals(255, alpha.getValue());
    assertTrue(canvas.getWidth() > 0 && canvas.getHeight() > 0 && thumbnails.isShowing());

    // Two rows with the second selected, so the tests below show that a failed New keeps that set.
    Ui.menu(editor, "New", "8,8");
    Ui.menu(editor, "Add Rows", "1");
    select(0, 1);
    List<String> shown = Ui.menu(editor, "New", "16x16", "");
    // A size that is not two numbers separated by a comma gives the size warning as the second
    // message shown.
    assertEquals("Invalid size string entered.", shown.get(1));
    shown = Ui.menu(editor, "New", "0,5", "");
    assertEquals("Invalid size string entered.", shown.get(1));
    // Neither bad size replaced the two-row set.
    assertEquals(2, images().length);

    canvasRedrawn = false;
    Ui.menu(editor, "New", "16,16");
    // A good New repaints the canvas, selects row 0 and leaves a single 16x16 image of fully
    // transparent zero pixels.
    assertTrue(canvasRedrawn);
    assertEquals(0, thumbnails.getSelectedRow());
    BufferedImage[][] img = images();
    assertEquals(1, img.length);
    assertEquals(1, img[0].length);
    assertEquals(16, img[0][0].getWidth());
    assertEquals(16, img[0][0].getHeight());
    for (int i = 0; i < 16; i++)
      for (int j = 0; j < 16; j++)
        assertEquals(0, img[0][0].getRGB(i, j));
  }

  @Test
  public void leftClickPaintsLeftDragFillsRightClickPicks() throws Exception {
    Ui.menu(editor, "New", "16,16");
    chooser.setColor(Color.red);
    alpha.setValue(128);
    paint(3, 4, false);
    // The slider sets the painted alpha, so red at 128 is 0x80FF0000.
    assertEquals(0x80FF0000, current().getRGB(3, 4));

    chooser.setColor(Color.blue);
    alpha.setValue(255);
    int w = canvas.getWidth(), h = canvas.getHeight();
    // With 16 pixels, press at 15/32 falls in pixel 7 across and 13/32 in pixel 6 down; release at
    // 11/32 is pixel 5 both ways, so columns 5 to 7 and rows 5 to 6 fill, and the loop checks the
    // ring around them stays empty.
    Ui.drag(canvas, 15 * w / 32, 13 * h / 32, 11 * w / 32, 11 * h / 32, false);
    for (int i = 4; i < 9; i++)
      for (int j = 4; j < 8; j++)
        assertEquals(i + "," + j, i > 4 && i < 8 && j > 4 && j < 7 ? 0xFF0000FF : 0,
                     current().getRGB(i, j));
    // Released outside the canvas, the fill stops at the image's edge.
    Ui.drag(canvas, 29 * w / 32, 29 * h / 32, w + 40, h + 40, false);
    // The press at 29/32 is pixel 14; the release past the canvas stops at 15, so pixel 15,15 is
    // filled.
    assertEquals(0xFF0000FF, current().getRGB(15, 15));

    // A right click on the red pixel takes both its colour and its alpha of 128 back into the
    // controls.
    paint(3, 4, true);
    assertEquals(Color.red, chooser.getColor());
    assertEquals(128, alpha.getValue());
  }

  @Test
  public void thumbnailsSelectAndPasteCopiesTheCopiedImage() throws Exception {
    // Three columns in row 0, and a black pixel at 1,1 of the first image, black being the
    // chooser's starting colour here.
    Ui.menu(editor, "New", "4,4");
    Ui.menu(editor, "Add Columns", "2");
    paint(1, 1, false);
    Ui.menu(editor, "Copy");
    select(2, 0);
    // Presses at column 5 and at row 1 hit no thumbnail, so column 2 stays selected.
    select(5, 0);
    select(0, 1);
    assertEquals(0, thumbnails.getSelectedRow());
    assertEquals(2, thumbnails.getSelectedColumn());

    Ui.menu(editor, "Paste");
    BufferedImage[][] img = images();
    assertEquals(Color.black.getRGB(), img[0][2].getRGB(1, 1));
    // Painting the pasted image leaves the copied one alone and, after select(0, 0), the reverse
    // holds, so Paste made a separate copy.
    paint(2, 2, false);
    assertEquals(0, img[0][0].getRGB(2, 2));
    select(0, 0);
    paint(3, 3, false);
    assertEquals(0, img[0][2].getRGB(3, 3));
  }

  @Test
  public void setImageSizeKeepsTheOverlapAndRowsAndColumnsAreAdded() throws Exception {
    Ui.menu(editor, "New", "10,10");
    paint(2, 2, false);
    paint(3, 8, false);
    // Resizing keeps the overlap at the top left: 2,2 stays, 3,8 is cut off by the height of 5,
    // and the new width is transparent, so one pixel is painted.
    Ui.menu(editor, "Set Image Size", "20,5");
    BufferedImage img = current();
    assertEquals(20, img.getWidth());
    assertEquals(5, img.getHeight());
    int painted = 0;
    for (int i = 0; i < 20; i++)
      for (int j = 0; j < 5; j++)
        painted += img.getRGB(i, j) == 0 ? 0 : 1;
    assertEquals(1, painted);
    assertEquals(Color.black.getRGB(), img.getRGB(2, 2));

    // Two new rows hold one image each, sized like the current one, 20 wide.
    Ui.menu(editor, "Add Rows", "2");
    assertEquals(3, images().length);
    assertEquals(1, images()[2].length);
    assertEquals(20, images()[2][0].getWidth());
    // A count that is not a number gives the number warning and adds nothing.
    List<String> shown = Ui.menu(editor, "Add Columns", "two", "");
    assertEquals("Invalid number entered.", shown.get(1));
    assertEquals(1, images()[0].length);
    Ui.menu(editor, "Add Columns", "2");
    // Two columns added to a row of one give three, 5 high like the rest.
    assertEquals(3, images()[0].length);
    assertEquals(5, images()[0][2].getHeight());
  }

  @Test
  public void removeImageAndRowResetTheSelectionAndKeepTheLast() throws Exception {
    Ui.menu(editor, "New", "4,4");
    Ui.menu(editor, "Add Columns", "2");
    Ui.menu(editor, "Add Rows", "1");
    BufferedImage last = images()[0][2];
    // Removing column 1 shifts the last image into its place and moves the selection to column 0.
    select(1, 0);
    Ui.menu(editor, "Remove Image");
    assertEquals(2, images()[0].length);
    assertSame(last, images()[0][1]);
    assertEquals(0, thumbnails.getSelectedColumn());

    BufferedImage firstRow = images()[0][0];
    // Removing row 1 keeps row 0 and selects it; the removals after that, on one row of one image,
    // leave that image.
    select(0, 1);
    Ui.menu(editor, "Remove Row");
    assertEquals(1, images().length);
    assertSame(firstRow, images()[0][0]);
    assertEquals(0, thumbnails.getSelectedRow());
    Ui.menu(editor, "Remove Row");
    Ui.menu(editor, "Remove Image");
    Ui.menu(editor, "Remove Image");
    assertEquals(1, images().length);
    assertEquals(1, images()[0].length);
  }

  @Test
  public void saveAsThenOpenReadsTheSetBackAndSaveWritesTheSameFile() throws Exception {
    File file = File.createTempFile("images", ".bin");
    file.deleteOnExit();
    // Save As writes the two-row set, then row 1 is changed and plain Save writes the same file
    // again.
    Ui.menu(editor, "New", "4,3");
    Ui.menu(editor, "Add Rows", "1");
    paint(1, 2, false);
    Ui.menu(editor, "Save As", file.getPath());
    select(0, 1);
    paint(3, 0, false);
    Ui.menu(editor, "Save");
    BufferedImage[][] saved = images();

    canvasRedrawn = false;
    Ui.menu(editor, "Open", file.getPath());
    assertTrue(canvasRedrawn);
    assertEquals(0, thumbnails.getSelectedRow());
    // Open makes a new grid, repaints and selects row 0; matching pixels, with 3,0 of row 1
    // painted after Save As, show the second Save reached the file.
    BufferedImage[][] read = images();
    assertNotSame(saved, read);
    assertEquals(2, read.length);
    for (int r = 0; r < 2; r++) {
      assertEquals(1, read[r].length);
      assertEquals(4, read[r][0].getWidth());
      assertEquals(3, read[r][0].getHeight());
      for (int i = 0; i < 4; i++)
        for (int j = 0; j < 3; j++)
          assertEquals(saved[r][0].getRGB(i, j), read[r][0].getRGB(i, j));
    }
    assertEquals(Color.black.getRGB(), read[1][0].getRGB(3, 0));

    // A file that fails to read does not become the one that Save writes.
    File bad = File.createTempFile("bad", ".bin");
    // The empty temp file fails to read and gives the read error as the first message; the later
    // Save still writes the earlier file, so bad stays empty.
    bad.deleteOnExit();
    assertEquals("Error reading file.", Ui.menu(editor, "Open", bad.getPath(), "").get(0));
    Ui.menu(editor, "Save");
    assertEquals(0, bad.length());
  }
}
