/*
 * Holds a cell position on a Screen plus a sub-cell offset, counted in partials, where a static,
 * shared number of partials makes one whole cell (10 by default). Constructors carry partials into
 * whole cells, and partialMove returns a new Location rather than changing this one. equals
 * compares the screen by identity and all four coordinates.
 */
import java.io.Serializable;

public class Location implements Serializable {

  public Location(Screen s, int x, int y) {
    screen = s;
    locX = x;
    locY = y;
    partialX = 0;
    partialY = 0;
  }

  /**
   * Only partials at or above one whole are carried, so px 23 with 10 partials per whole adds 2 to
   * locX and leaves partialX 3; negative partials are kept as given.
   */
  public Location(Screen s, int x, int y, int px, int py) {
    screen = s;
    locX = x;
    locY = y;
    while (px >= getPartialsInWhole()) {
      px -= getPartialsInWhole();
      locX++;
    }
    partialX = px;
    while (py >= getPartialsInWhole()) {
      py -= getPartialsInWhole();
      locY++;
    }
    partialY = py;
  }

  public Location(Location loc) {
    screen = loc.getScreen();
    locX = loc.getLocX();
    locY = loc.getLocY();
    partialX = loc.getPartialX();
    partialY = loc.getPartialY();
  }

  public Screen getScreen() { return screen; }

  public int getLocX() { return locX; }
  public int getLocY() { return locY; }
  public int getPartialX() { return partialX; }
  public int getPartialY() { return partialY; }

  /**
   * Adds the delta in partials, then borrows or carries whole cells in both directions, then
   * clamps to the screen; for example locX 0, partialX 2 and dx -5 gives pX 7, lX -1, then clamps
   * to 0,0.
   */
  public Location partialMove(int dx, int dy) {
    int pX = partialX + dx;
    int pY = partialY + dy;
    int lX = locX;
    int lY = locY;
    while (pX < 0) {
      pX += getPartialsInWhole();
      lX--;
    }
    while (pX >= getPartialsInWhole()) {
      pX -= getPartialsInWhole();
      lX++;
    }
    while (pY < 0) {
      pY += getPartialsInWhole();
      lY--;
    }
    while (pY >= getPartialsInWhole()) {
      pY -= getPartialsInWhole();
      lY++;
    }

    if ((lX < 0)) {
      lX = 0;
      pX = 0;
    }
    // The last column may not keep a positive partial, so on a 20-wide screen lX 19, pX 4 becomes
    // 19, 0.
    if ((lX >= screen.getSize().width) || ((lX == screen.getSize().width - 1) && (pX > 0))) {
      lX = screen.getSize().width - 1;
      pX = 0;
    }
    if (lY < 0) {
      lY = 0;
      pY = 0;
    }
    if ((lY >= screen.getSize().height)||((lY == screen.getSize().height - 1) && (pY > 0))) {
      lY = screen.getSize().height - 1;
      pY = 0;
    }
    return new Location(screen, lX, lY, pX, pY);
  }

  public boolean equals(Object o) {
    if (o instanceof Location) {
      Location l = (Location)o;
      return ((screen == l.screen) && (locX == l.locX) && (locY == l.locY)
          && (partialX == l.partialX) && (partialY == l.partialY));
    } else {
      return false;
    }
  }

  /**
   * Equal locations give equal hash codes, so they can be used as keys in hash maps and sets.
   */
  public int hashCode() {
    // The screen is hashed by identity, as equals compares it.
    return (((System.identityHashCode(screen) * 31 + locX) * 31 + locY) * 31 + partialX) * 31
        + partialY;
  }

  /**
   * Shared by every Location, so changing it changes what existing partial values mean.
   */
  public static int getPartialsInWhole() { return partialsInWhole; }
  public static void setPartialsInWhole(int num) { partialsInWhole = num; }

  private static int partialsInWhole = 10;
  private Screen screen;
  private int locX, locY;
  private int partialX, partialY;
}
