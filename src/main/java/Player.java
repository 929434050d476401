import java.awt.Container;

/**
 * The entity that the user controls.
 */
public interface Player extends GameEntity {

  /**
   * Returns the status of the game: 0 while it goes on, 1 when it is lost and 2 when it is won.
   */
  public int gameStatus();

  /**
   * Returns the status panel to show on one side of the game (0 North, 1 East, 2 South, 3
   * West), or null to show nothing there.
   */
  public Container getGameStatusPanel(int loc);
}
