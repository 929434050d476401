/*
 * Edits a two-dimensional set of ARGB pixel images in a Swing window: rows of images, where each
 * row may hold a different number of images. The `ImageEditor` menu actions replace or reshape the
 * shared `img` array. `ImageSelectionPanel` keeps the selected row and column, and both panels and
 * every editing method use that pair to pick the current image. `ImagePanel` turns mouse presses
 * and drags into pixel writes, using the color chooser for RGB and the slider for alpha. After a
 * change that can shrink the set, the selection must be reset to (0,0) through `imageRemoved`
 * before anything indexes `img` again.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.KeyStroke;

public class ImageEditor extends JFrame
{
	/**
	 * Constructs the editor's GUI.
	 */
	public ImageEditor()
	{
		// The editing canvas fills the centre, the scrollable thumbnail grid sits on the east
		// side, and the alpha slider with the color chooser sits on the west side.
		getContentPane().setLayout( new BorderLayout() );
		imagePanel = new ImagePanel( this );
		getContentPane().add( "Center", imagePanel );
		imageSelectionPanel = new ImageSelectionPanel( this );
		getContentPane().add( "East", new JScrollPane( imageSelectionPanel ) );
		JPanel sidePanel = new JPanel( new BorderLayout() );
		// The chooser supplies only the RGB part of the drawing color; the alpha byte comes from
		// the slider below, which starts at 255 (opaque).
		colorChooser = new JColorChooser( Color.black );
		JPanel alphaRow = new JPanel( new BorderLayout() );
		alphaRow.add( "West", new JLabel( "Alpha" ) );
		alphaSlider = new JSlider( JSlider.HORIZONTAL, 0, 255, 255 );
		alphaRow.add( "Center", alphaSlider );
		sidePanel.add( "North", alphaRow );
		sidePanel.add( "Center", colorChooser );
		getContentPane().add( "West", sidePanel );
		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu( "File" );
		JMenuItem menuItem = new JMenuItem( "New" );
		menuItem.addActionListener(
			new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					newImages();
				}
			}
		);
		// Each accelerator uses the Ctrl modifier, so Ctrl+N runs the same action as clicking New.
		menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_N, KeyEvent.CTRL_MASK ) );
		fileMenu.add( menuItem );
		menuItem = new JMenuItem( "Open" );
		menuItem.addActionListener(
			new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					loadImages();
				}
			}
		);
		menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_O, KeyEvent.CTRL_MASK ) );
		fileMenu.add( menuItem );
		menuItem = new JMenuItem( "Save" );
		menuItem.addActionListener(
			new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					saveImages();
				}
			}
		);
		menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_S, KeyEvent.CTRL_MASK ) );
		fileMenu.add( menuItem );
		menuItem = new JMenuItem( "Save As" );
		menuItem.addActionListener(
			new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					saveImagesAs();
				}
			}
		);
		fileMenu.add( menuItem );
		menuItem = new JMenuItem( "Exit" );
		menuItem.addActionListener(
			new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					// Saving before exit falls through to the Save As dialog when the set has no
					// file name yet; with no images loaded, it exits straight away.
					saveImages();
					System.exit( 0 );
				}
			}
		);
		menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_X, KeyEvent.CTRL_MASK ) );
		fileMenu.add( menuItem );
		menuBar.add( fileMenu );

		JMenu editMenu = new JMenu( "Edit" );
		menuItem = new JMenuItem( "Copy" );
		menuItem.addActionListener(
			new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					copy();
				}
			}
		);
		menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_C, KeyEvent.CTRL_MASK ) );
		editMenu.add( menuItem );
		menuItem = new JMenuItem( "Paste" );
		menuItem.addActionListener(
			new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					paste();
				}
			}
		);
		menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_V, KeyEvent.CTRL_MASK ) );
		editMenu.add( menuItem );
		menuItem = new JMenuItem( "Set Image Size" );
		menuItem.addActionListener(
			new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					setImageSize();
				}
			}
		);
		editMenu.add( menuItem );
		menuItem = new JMenuItem( "Add Rows" );
		menuItem.addActionListener(
			new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					addRows();
				}
			}
		);
		editMenu.add( menuItem );
		menuItem = new JMenuItem( "Add Columns" );
		menuItem.addActionListener(
			new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					addColumns();
				}
			}
		);
		editMenu.add( menuItem );
		menuItem = new JMenuItem( "Remove Image" );
		menuItem.addActionListener(
			new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					removeCurrentImage();
				}
			}
		);
		editMenu.add( menuItem );
		menuItem = new JMenuItem( "Remove Row" );
		menuItem.addActionListener(
			new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					removeCurrentRow();
				}
			}
		);
		editMenu.add( menuItem );
		menuBar.add( editMenu );
		setJMenuBar( menuBar );
		setSize( 1200, 400 );
		show();
	}

	/**
	 * Reads an array of image from a file.
	 */
	public static BufferedImage[][] readImageArray2D( String fileName ) throws IOException
	{
		// Try-with-resources closes the file stream whether reading finishes or throws.
		try ( DataInputStream dis = new DataInputStream( new FileInputStream( fileName ) ) )
		{
			return readImageArray2D( dis );
		}
	}

	/**
	 * Reads an array of image from a DataInputStream.
	 */
	public static BufferedImage[][] readImageArray2D( DataInputStream dis ) throws IOException
	{
		// The stream holds a row count, then each row as an image count followed by the images;
		// all integers are big-endian as `DataInputStream` reads them.
		int num = dis.readInt();
		BufferedImage[][] ret = new BufferedImage[num][];
		for ( int i = 0; i < num; ++i )
		{
			ret[i] = readImageArray( dis );
		}
		return ret;
	}

	/**
	 * Reads an array of image from a DataInputStream.
	 */
	private static BufferedImage[] readImageArray( DataInputStream dis ) throws IOException
	{
		int num = dis.readInt();
		BufferedImage[] ret = new BufferedImage[num];
		for ( int i = 0; i < num; ++i )
		{
			ret[i] = readImage( dis );
		}
		return ret;
	}

	/**
	 * Reads an image from a DataInputStream.
	 */
	private static BufferedImage readImage( DataInputStream dis ) throws IOException
	{
		// Width comes before height, then width*height ARGB ints in column order (x outer, y
		// inner); this must stay the same order that `writeImage` uses.
		BufferedImage ret = new BufferedImage( dis.readInt(), dis.readInt(), BufferedImage.TYPE_INT_ARGB );
		for ( int i = 0; i < ret.getWidth(); ++i )
		{
			for ( int j = 0; j < ret.getHeight(); ++j )
			{
				ret.setRGB( i, j, dis.readInt() );
			}
		}
		return ret;
	}

	/**
	 * Writes the current array of image to a file.
	 */
	public void writeImageArray2D( BufferedImage[][] img, String fileName ) throws IOException
	{
		try ( DataOutputStream dos = new DataOutputStream( new FileOutputStream( fileName ) ) )
		{
			writeImageArray2D( img, dos );
		}
	}

	/**
	 * Writes the current array of image to a DataOutputStream.
	 */
	public void writeImageArray2D( BufferedImage[][] img, DataOutputStream dos ) throws IOException
	{
		// Mirrors `readImageArray2D`: a row count, then each row's length and images, so a written
		// file reads back to the same ragged shape.
		dos.writeInt( img.length );
		for ( int i = 0; i < img.length; ++i )
		{
			writeImageArray( img[i], dos );
		}
	}

	/**
	 * Writes the current array of image to a DataOutputStream.
	 */
	private void writeImageArray( BufferedImage[] img, DataOutputStream dos ) throws IOException
	{
		dos.writeInt( img.length );
		for ( int i = 0; i < img.length; ++i )
		{
			writeImage( img[i], dos );
		}
	}

	/**
	 * Writes the current image to a DataOutputStream.
	 */
	private void writeImage( BufferedImage img, DataOutputStream dos ) throws IOException
	{
		// For example, a 2x3 image is written as 2, 3, then pixels
		// (0,0),(0,1),(0,2),(1,0),(1,1),(1,2), which is eight ints in total.
		dos.writeInt( img.getWidth() );
		dos.writeInt( img.getHeight() );
		for ( int i = 0; i < img.getWidth(); ++i )
		{
			for ( int j = 0; j < img.getHeight(); ++j )
			{
				dos.writeInt( img.getRGB( i, j ) );
			}
		}
	}

	/**
	 * Creates a new set of images consisting of one single image.
	 */
	private void newImages()
	{
		// A null input means the dialog was cancelled, and the current set stays untouched.
		String input = JOptionPane.showInputDialog( "Enter the default size of images in pixels as width,height" );
		if ( input == null )
		{
			return;
		}
		// With input "32,16" the comma is at 2, giving width 32 and height 16; with no comma the
		// index is -1, and `substring(0,-1)` throws into the catch below.
		int index = input.indexOf( ',' );
		int width, height;
		BufferedImage newImage;
		try
		{
			width = Integer.parseInt( input.substring( 0, index ) );
			height = Integer.parseInt( input.substring( index + 1 ) );
			// A zero or negative size throws here, before the current set is saved or replaced.
			newImage = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
		}
		catch ( Exception e )
		{
			JOptionPane.showMessageDialog( this, "Invalid size string entered.", "Invalid Input",
				JOptionPane.WARNING_MESSAGE );
			e.printStackTrace();
			return;
		}
		// A set that already has a file is written there first; an unsaved set is dropped without
		// asking.
		if ( fileName != null )
		{
			saveImages();
		}
		fileName = null;
		// The new set is one row holding one image, and each pixel is set to 0, which is
		// transparent black.
		img = new BufferedImage[1][1];
		img[0][0] = newImage;
		for ( int i = 0; i < width; ++i )
		{
			for ( int j = 0; j < height; ++j )
			{
				img[0][0].setRGB( i, j, 0 );
			}
		}
		// The new set may be smaller than the old one, so the selection returns to the first image.
		imageSelectionPanel.imageRemoved();
		imagePanel.repaint();
	}

	/**
	 * Saves images to the current file.
	 */
	private void saveImages()
	{
		// Nothing to write until New or Open has created a set.
		if ( img == null )
		{
			return;
		}
		// A set that has never been saved needs a chosen file, so the work is handed to the Save
		// As dialog.
		if ( fileName == null )
		{
			saveImagesAs();
			return;
		}
		try
		{
			writeImageArray2D( img, fileName );
		}
		catch ( IOException e )
		{
			JOptionPane.showMessageDialog( this, "Error writting file.", "Output Error", JOptionPane.WARNING_MESSAGE );
		}
	}

	/**
	 * Saves the images to a new file.
	 */
	private void saveImagesAs()
	{
		if ( img == null )
		{
			return;
		}
		final JFileChooser jfc = new JFileChooser();
		if ( jfc.showSaveDialog( this ) == JFileChooser.APPROVE_OPTION )
		{
			// The chosen path becomes the target of later plain Saves, even before the write below
			// has been tried.
			fileName = jfc.getSelectedFile().toString();
			try
			{
				writeImageArray2D( img, fileName );
			}
			catch ( IOException e )
			{
				JOptionPane.showMessageDialog( this, "Error writting file.", "Output Error", JOptionPane.WARNING_MESSAGE );
			}
		}
	}

	/**
	 * Loads images from a file.
	 */
	private void loadImages()
	{
		final JFileChooser jfc = new JFileChooser();
		if ( jfc.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION )
		{
			try
			{
				// If reading throws, `img` keeps its earlier set, because the assignment happens
				// only after a full read.
				img = readImageArray2D( jfc.getSelectedFile().toString() );
				// Only a file that was read becomes the one that Save writes.
				fileName = jfc.getSelectedFile().toString();
			}
			catch ( IOException e )
			{
				JOptionPane.showMessageDialog( this, "Error reading file.", "Input Error", JOptionPane.WARNING_MESSAGE );
			}
			// The loaded set may be smaller than the old one, so the selection returns to (0,0)
			// before the panels repaint.
			imageSelectionPanel.imageRemoved();
			imagePanel.repaint();
		}
	}

	/**
	 * Copies the current image to an internal buffer.
	 */
	private void copy()
	{
		if ( img == null )
		{
			return;
		}
		// The current image is the one at the selection held by `ImageSelectionPanel`.
		BufferedImage simg = img[imageSelectionPanel.getSelectedRow()][imageSelectionPanel.getSelectedColumn()];
		// Pixels are copied into a fresh image, so later drawing on the source does not change the
		// buffer.
		copyImage = new BufferedImage( simg.getWidth(), simg.getHeight(), BufferedImage.TYPE_INT_ARGB );
		for ( int i = 0; i < simg.getWidth(); ++i )
		{
			for ( int j = 0; j < simg.getHeight(); ++j )
			{
				copyImage.setRGB( i, j, simg.getRGB( i, j ) );
			}
		}
	}

	/**
	 * Copies the internal buffer image over the current image.
	 */
	private void paste()
	{
		if ( img == null || copyImage == null )
		{
			return;
		}
		// The selected slot gets a new image sized like the buffer, so pasting can change that
		// image's size.
		img[imageSelectionPanel.getSelectedRow()][imageSelectionPanel.getSelectedColumn()] = new BufferedImage(
			copyImage.getWidth(), copyImage.getHeight(), BufferedImage.TYPE_INT_ARGB );
		BufferedImage simg = img[imageSelectionPanel.getSelectedRow()][imageSelectionPanel.getSelectedColumn()];
		for ( int i = 0; i < simg.getWidth(); ++i )
		{
			for ( int j = 0; j < simg.getHeight(); ++j )
			{
				// The buffer's pixels are copied again, so each paste yields its own image, and
				// the buffer stays unchanged for the next paste.
				simg.setRGB( i, j, copyImage.getRGB( i, j ) );
			}
		}
		imageSelectionPanel.repaint();
		imagePanel.repaint();
	}

	/**
	 * Sets the size of the current image.
	 */
	private void setImageSize()
	{
		if ( img == null )
		{
			return;
		}
		String input = JOptionPane.showInputDialog( "Enter the new size of this image in pixels as width,height" );
		if ( input == null )
		{
			return;
		}
		int index = input.indexOf( ',' );
		int width, height;
		try
		{
			width = Integer.parseInt( input.substring( 0, index ) );
			height = Integer.parseInt( input.substring( index + 1 ) );
		}
		catch ( Exception e )
		{
			JOptionPane.showMessageDialog( this, "Invalid size string entered.", "Invalid Input",
				JOptionPane.WARNING_MESSAGE );
			e.printStackTrace();
			return;
		}
		// The old image is cropped or padded. For example, going from 16x16 to 8x20 copies columns
		// 0-7 of rows 0-15, and rows 16-19 stay transparent.
		BufferedImage simg = img[imageSelectionPanel.getSelectedRow()][imageSelectionPanel.getSelectedColumn()];
		BufferedImage newImage = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
		for ( int i = 0; i < Math.min( simg.getWidth(), width ); ++i )
		{
			for ( int j = 0; j < Math.min( simg.getHeight(), height ); ++j )
			{
				newImage.setRGB( i, j, simg.getRGB( i, j ) );
			}
		}
		img[imageSelectionPanel.getSelectedRow()][imageSelectionPanel.getSelectedColumn()] = newImage;
		imageSelectionPanel.repaint();
		imagePanel.repaint();
	}

	/**
	 * Add a specified number of columns to the current row.
	 */
	private void addColumns()
	{
		if ( img == null )
		{
			return;
		}
		// A cancelled dialog returns null, which `parseInt` rejects, so cancelling shows the
		// invalid-number warning.
		String input = JOptionPane.showInputDialog( "How many columns do you want to add?" );
		int num;
		try
		{
			num = Integer.parseInt( input );
		}
		catch ( Exception e )
		{
			JOptionPane.showMessageDialog( this, "Invalid number entered.", "Invalid Input", JOptionPane.WARNING_MESSAGE );
			e.printStackTrace();
			return;
		}
		// Zero or negative counts leave the row unchanged.
		if ( num < 1 )
		{
			return;
		}
		// The selected row grows by `num` slots. Existing images keep their positions, so the
		// selected column stays valid.
		final BufferedImage[] newImg = new BufferedImage[img[imageSelectionPanel.getSelectedRow()].length + num];
		for ( int i = 0; i < newImg.length; ++i )
		{
			if ( i < img[imageSelectionPanel.getSelectedRow()].length )
			{
				newImg[i] = img[imageSelectionPanel.getSelectedRow()][i];
			}
			else
			{
				// Each new image is transparent and sized like the first image of the same row.
				newImg[i] = new BufferedImage( img[imageSelectionPanel.getSelectedRow()][0].getWidth(),
					img[imageSelectionPanel.getSelectedRow()][0].getHeight(), BufferedImage.TYPE_INT_ARGB );
			}
		}
		img[imageSelectionPanel.getSelectedRow()] = newImg;
		// Only the thumbnails change; the canvas still shows the same selected image.
		imageSelectionPanel.repaint();
	}

	/**
	 * Add a specified number of rows to the image.
	 */
	private void addRows()
	{
		if ( img == null )
		{
			return;
		}
		String input = JOptionPane.showInputDialog( "How many rows do you want to add?" );
		int num;
		try
		{
			num = Integer.parseInt( input );
		}
		catch ( Exception e )
		{
			JOptionPane.showMessageDialog( this, "Invalid number entered.", "Invalid Input", JOptionPane.WARNING_MESSAGE );
			e.printStackTrace();
			return;
		}
		if ( num < 1 )
		{
			return;
		}
		// The new rows are appended after the existing ones. The row array is replaced, but the
		// existing row arrays are shared with it.
		final BufferedImage[][] newImg = new BufferedImage[img.length + num][];
		for ( int i = 0; i < newImg.length; ++i )
		{
			if ( i < img.length )
			{
				newImg[i] = img[i];
			}
			else
			{
				// Each added row starts with one transparent image sized like the very first image
				// of the set.
				newImg[i] = new BufferedImage[1];
				newImg[i][0] = new BufferedImage( img[0][0].getWidth(), img[0][0].getHeight(),
					BufferedImage.TYPE_INT_ARGB );
			}
		}
		img = newImg;
		imageSelectionPanel.repaint();
	}

	/**
	 * Removes the current image from its row.
	 */
	private void removeCurrentImage()
	{
		// Each row keeps at least one image, so a row with a single image is never emptied.
		if ( img == null || img[imageSelectionPanel.getSelectedRow()].length < 2 )
		{
			return;
		}
		// The images before the selected column are copied as they are, and the later ones shift
		// left by one. For example, row [A,B,C] with column 1 selected becomes [A,C].
		BufferedImage[] newArray = new BufferedImage[img[imageSelectionPanel.getSelectedRow()].length - 1];
		for ( int i = 0; i < imageSelectionPanel.getSelectedColumn(); ++i )
		{
			newArray[i] = img[imageSelectionPanel.getSelectedRow()][i];
		}
		for ( int i = imageSelectionPanel.getSelectedColumn(); i < newArray.length; ++i )
		{
			newArray[i] = img[imageSelectionPanel.getSelectedRow()][i + 1];
		}
		img[imageSelectionPanel.getSelectedRow()] = newArray;
		// The old selected column may now be past the end of the row, so the selection is reset to
		// (0,0).
		imageSelectionPanel.imageRemoved();
		imagePanel.repaint();
	}

	/**
	 * Removes the current row from the images.
	 */
	private void removeCurrentRow()
	{
		// The set keeps at least one row, so the last row is never removed.
		if ( img == null || img.length < 2 )
		{
			return;
		}
		// The rows before the selected row keep their index, and the rows after it move up by one.
		// For example, rows [R0,R1,R2] with row 0 selected become [R1,R2].
		BufferedImage[][] newArray = new BufferedImage[img.length - 1][];
		for ( int i = 0; i < imageSelectionPanel.getSelectedRow(); ++i )
		{
			newArray[i] = img[i];
		}
		for ( int i = imageSelectionPanel.getSelectedRow(); i < newArray.length; ++i )
		{
			newArray[i] = img[i + 1];
		}
		img = newArray;
		imageSelectionPanel.imageRemoved();
		imagePanel.repaint();
	}

	public static void main( String[] args )
	{
		new ImageEditor();
	}

	/**
	 * Rows of images, where each row may have a different length; this is null until New or Open
	 * succeeds. Every index into it uses the selection from `imageSelectionPanel`.
	 */
	private BufferedImage[][] img;
	/**
	 * Holds the pixels for Paste; it stays null until the first Copy.
	 */
	private BufferedImage copyImage = null;
	private ImagePanel imagePanel;
	private ImageSelectionPanel imageSelectionPanel;
	private JColorChooser colorChooser;
	private JSlider alphaSlider;
	/**
	 * The file that Save writes to; null means the next Save asks for a path.
	 */
	private String fileName = null;

	/**
	 * The image editor.
	 */
	static class ImagePanel extends JPanel implements MouseListener, MouseMotionListener
	{
		/**
		 * The panel listens to its own mouse presses, releases and drags to paint pixels, fill
		 * rectangles and pick colors.
		 */
		public ImagePanel( final ImageEditor editor )
		{
			this.editor = editor;
			backgroundImage = null;
			mouseDown = false;
			addMouseListener( this );
			addMouseMotionListener( this );
		}

		@Override
		public void paint( Graphics g )
		{
			// A 50x50 checkerboard of white and grey is built once and stretched over the panel,
			// so transparent pixels show through as a pattern.
			if ( backgroundImage == null )
			{
				backgroundImage = new BufferedImage( 50, 50, BufferedImage.TYPE_INT_RGB );
				for ( int i = 0; i < 50; ++i )
				{
					for ( int j = 0; j < 50; ++j )
					{
						if ( ( i + j ) % 2 == 0 )
						{
							backgroundImage.setRGB( i, j, 0x00FFFFFF );
						}
						else
						{
							backgroundImage.setRGB( i, j, 0x00777777 );
						}
					}
				}
			}
			g.drawImage( backgroundImage, 0, 0, getWidth(), getHeight(), this );
			if ( editor.img == null )
			{
				return;
			}
			final BufferedImage selected = editor.img[editor.imageSelectionPanel.getSelectedRow()][editor.imageSelectionPanel
				.getSelectedColumn()];
			// The selected image is stretched to the whole panel, so each image pixel covers
			// panel-width/image-width screen pixels horizontally.
			g.drawImage( selected, 0, 0, getWidth(), getHeight(), this );
			// While a left drag is in progress, the rectangle is outlined in screen coordinates,
			// from either corner to the other.
			if ( mouseDown )
			{
				g.setColor( Color.yellow );
				g.drawRect( Math.min( startx, endx ), Math.min( starty, endy ), Math.abs( startx - endx ),
					Math.abs( starty - endy ) );
			}
		}

		@Override
		public void mouseClicked( MouseEvent e )
		{
		}

		@Override
		public void mouseEntered( MouseEvent e )
		{
		}

		@Override
		public void mouseExited( MouseEvent e )
		{
		}

		@Override
		public void mousePressed( MouseEvent e )
		{
			// A right-button press picks the color under the cursor; any other press paints one
			// pixel and records where a possible drag starts.
			if ( ( e.getModifiers() & MouseEvent.BUTTON3_MASK ) > 0 )
			{
				setColorSelect( e );
			}
			else
			{
				drawColor( e );
				startx = e.getX();
				starty = e.getY();
			}
		}

		@Override
		public void mouseReleased( MouseEvent e )
		{
			if ( ( e.getModifiers() & MouseEvent.BUTTON3_MASK ) > 0 )
			{
				setColorSelect( e );
			}
			else
			{
				endx = e.getX();
				endy = e.getY();
				// A release at the press point paints that pixel; a release anywhere else fills
				// the dragged rectangle.
				if ( endx == startx && endy == starty )
				{
					drawColor( e );
				}
				else
				{
					fillRectWithColor();
				}
				// Clearing the flag stops the yellow outline on the next repaint, which the paint
				// methods above request.
				mouseDown = false;
			}
		}

		@Override
		public void mouseDragged( MouseEvent e )
		{
			// Only a non-right-button drag is tracked, so right-button drags never draw an
			// outline.
			if ( ( e.getModifiers() & MouseEvent.BUTTON3_MASK ) == 0 )
			{
				mouseDown = true;
				endx = e.getX();
				endy = e.getY();
				repaint();
			}
		}

		@Override
		public void mouseMoved( MouseEvent e )
		{
		}

		/**
		 * Selects a drawing color from an image.
		 */
		private void setColorSelect( MouseEvent e )
		{
			if ( editor.img == null )
			{
				return;
			}
			final int px = calcXPixel( e.getX() );
			final int py = calcYPixel( e.getY() );
			final BufferedImage drawImage = editor.img[editor.imageSelectionPanel.getSelectedRow()][editor.imageSelectionPanel
				.getSelectedColumn()];
			// A release outside the canvas picks nothing.
			if ( px < 0 || py < 0 || px >= drawImage.getWidth() || py >= drawImage.getHeight() )
			{
				return;
			}
			// The unsigned shift keeps the alpha byte in 0..255. For example, pixel 0x80FF0000
			// gives 128, not a negative value.
			editor.alphaSlider.setValue( drawImage.getRGB( px, py ) >>> 24 );
			// Only the RGB part of the picked pixel is meaningful to the chooser; alpha is carried
			// by the slider set just above.
			editor.colorChooser.setColor( drawImage.getRGB( px, py ) );
		}

		/**
		 * Draws a single pixel with the current drawing color.
		 */
		private void drawColor( MouseEvent e )
		{
			if ( editor.img == null )
			{
				return;
			}
			final int px = calcXPixel( e.getX() );
			final int py = calcYPixel( e.getY() );
			final BufferedImage drawImage = editor.img[editor.imageSelectionPanel.getSelectedRow()][editor.imageSelectionPanel
				.getSelectedColumn()];
			final Color col = editor.colorChooser.getColor();
			// The chooser's RGB is combined with the slider's alpha. For example, pure red with
			// alpha 128 gives 0x80FF0000.
			drawImage.setRGB( px, py, (col.getRGB() & 0xffffff) | ( editor.alphaSlider.getValue() << 24 ) );
			repaint();
		}

		/**
		 * Fills the selection rectangle with the current drawing color.
		 */
		private void fillRectWithColor()
		{
			if ( editor.img == null )
			{
				return;
			}
			// Both drag corners are converted from screen to image pixels, then ordered so that
			// the loops run from the smaller index to the larger.
			int sx = calcXPixel( startx );
			int sy = calcYPixel( starty );
			int ex = calcXPixel( endx );
			int ey = calcYPixel( endy );
			if ( sx > ex )
			{
				int tmp = sx;
				sx = ex;
				ex = tmp;
			}
			if ( sy > ey )
			{
				int tmp = sy;
				sy = ey;
				ey = tmp;
			}
			final BufferedImage drawImage = editor.img[editor.imageSelectionPanel.getSelectedRow()][editor.imageSelectionPanel
				.getSelectedColumn()];
			final Color col = editor.colorChooser.getColor();
			// A drag released outside the canvas fills only the part of the rectangle on the image.
			for ( int i = Math.max( sx, 0 ); i <= Math.min( ex, drawImage.getWidth() - 1 ); ++i )
			{
				for ( int j = Math.max( sy, 0 ); j <= Math.min( ey, drawImage.getHeight() - 1 ); ++j )
				{
					// Every pixel in the ordered range, both ends included, gets the same combined
					// RGB and slider alpha as a single painted pixel.
					drawImage.setRGB( i, j, (col.getRGB() & 0xffffff) | ( editor.alphaSlider.getValue() << 24 ) );
				}
			}
			repaint();
		}

		/**
		 * Converts a canvas x coordinate into a pixel x coordinate.
		 */
		private int calcXPixel( int x )
		{
			final BufferedImage drawImage = editor.img[editor.imageSelectionPanel.getSelectedRow()][editor.imageSelectionPanel
				.getSelectedColumn()];
			// Integer division maps the screen position to an image column. For example, an image
			// 16 wide on an 800-pixel panel maps x=425 to 16*425/800 = 8. Division truncates
			// toward zero, so x=-10 gives 0 while x=-60 gives -1.
			return drawImage.getWidth() * x / getWidth();
		}

		/**
		 * Converts a canvas y coordinate into a pixel y coordinate.
		 */
		private int calcYPixel( int y )
		{
			final BufferedImage drawImage = editor.img[editor.imageSelectionPanel.getSelectedRow()][editor.imageSelectionPanel
				.getSelectedColumn()];
			// Same scaling as `calcXPixel`, using heights. For example, an image 16 high on a
			// 400-pixel panel maps y=130 to 16*130/400 = 5.
			return drawImage.getHeight() * y / getHeight();
		}

		private final ImageEditor editor;
		/**
		 * Built lazily on the first paint and reused after that.
		 */
		private BufferedImage backgroundImage;
		/**
		 * True only between the first drag event and the release of the left button; it controls
		 * whether the outline is drawn.
		 */
		private boolean mouseDown;
		/**
		 * These are screen coordinates within this panel, not image pixels. `start` is set on
		 * press, and `end` is set on drag and on release.
		 */
		private int startx, starty, endx, endy;
	}

	/**
	 * The image selector.
	 */
	static class ImageSelectionPanel extends JPanel implements MouseListener
	{
		public ImageSelectionPanel( final ImageEditor editor )
		{
			this.editor = editor;
			selectedRow = 0;
			selectedColumn = 0;
			markerImg = null;
			addMouseListener( this );
		}

		@Override
		public void paint( Graphics g )
		{
			g.setColor( Color.lightGray );
			g.fillRect( 0, 0, getWidth(), getHeight() );
			if ( editor.img == null )
			{
				return;
			}
			g.setColor( Color.yellow );
			// Thumbnails sit in 30-pixel cells starting at 15, so 22 is roughly a thumbnail's
			// centre. The vertical line joins the rows, and each horizontal line joins a row's
			// images.
			g.drawLine( 22, 22, 22, 22 + 30 * ( editor.img.length - 1 ) );
			for ( int i = 0; i < editor.img.length; ++i )
			{
				g.drawLine( 22, 22 + 30 * i, 22 + 30 * ( editor.img[i].length - 1 ), 22 + 30 * i );
				for ( int j = 0; j < editor.img[i].length; ++j )
				{
					// Each image is scaled down to a 15x15 thumbnail and framed by a 16x16 yellow
					// box one pixel outside it.
					g.drawImage( editor.img[i][j], 15 + 30 * j, 15 + 30 * i, 15, 15, this );
					g.drawRect( 14 + 30 * j, 14 + 30 * i, 16, 16 );
				}
			}
			g.setColor( Color.red );
			if ( markerImg == null )
			{
				// The marker is a 15x15 translucent red square, built once and laid over the
				// selected thumbnail.
				markerImg = new BufferedImage( 15, 15, BufferedImage.TYPE_INT_ARGB );
				for ( int i = 0; i < 15; ++i )
				{
					for ( int j = 0; j < 15; ++j )
					{
						markerImg.setRGB( i, j, 0x55FF0000 );
					}
				}
			}
			g.drawImage( markerImg, 15 + 30 * selectedColumn, 15 + 30 * selectedRow, this );
		}

		/**
		 * Gets the currently selected image row.
		 */
		public int getSelectedRow()
		{
			return selectedRow;
		}

		/**
		 * Gets the currently selected image within the row.
		 */
		public int getSelectedColumn()
		{
			return selectedColumn;
		}

		/**
		 * Resets the selection to the first image of the first row, which exists in any non-empty
		 * set. Callers use it after any change that could leave the old row or column out of
		 * range.
		 */
		public void imageRemoved()
		{
			selectedRow = 0;
			selectedColumn = 0;
			repaint();
		}

		/**
		 * Selects current image.
		 */
		@Override
		public void mousePressed( MouseEvent e )
		{
			// Click positions map to cells of 30 pixels. For example, x=50 gives (50-15)/30 = 1.
			// Truncation toward zero makes any x below 45 give 0, so clicks left of or between
			// thumbnails select the cell to their left, and the result is never negative.
			int xsub = ( e.getX() - 15 ) / 30;
			int ysub = ( e.getY() - 15 ) / 30;
			// Clicks beyond the last row, or beyond the end of the clicked row, leave the
			// selection as it is.
			if ( editor.img == null || editor.img.length <= ysub || editor.img[ysub].length <= xsub )
			{
				return;
			}
			selectedRow = ysub;
			selectedColumn = xsub;
			repaint();
			// The canvas shows the selected image, so it must redraw when the selection changes.
			editor.imagePanel.repaint();
		}

		@Override
		public void mouseReleased( MouseEvent e )
		{
		}

		@Override
		public void mouseClicked( MouseEvent e )
		{
		}

		@Override
		public void mouseEntered( MouseEvent e )
		{
		}

		@Override
		public void mouseExited( MouseEvent e )
		{
		}

		@Override
		public Dimension getPreferredSize()
		{
			if ( editor.img == null )
			{
				return new Dimension( 200, 200 );
			}
			int max = 0;
			for ( int i = 0; i < editor.img.length; ++i )
			{
				if ( editor.img[i].length > max )
				{
					max = editor.img[i].length;
				}
			}
			// Each dimension allows one spare 30-pixel cell and at least 200 pixels. For example,
			// a longest row of 10 images gives a width of 330, while 3 rows give a height of 200.
			return new Dimension( Math.max( 200, 30 * ( max + 1 ) ), Math.max( 200, 30 * ( editor.img.length + 1 ) ) );
		}

		private final ImageEditor editor;
		/**
		 * The selection must always name an existing image: `selectedRow` is below `img.length`,
		 * and `selectedColumn` is below that row's length.
		 */
		private int selectedRow, selectedColumn;
		private BufferedImage markerImg;
	}
}
