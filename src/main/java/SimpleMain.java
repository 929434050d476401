public class SimpleMain {
  public static void main(String[] args) {
    // Set up the GameSetup class, which is where all the important
    // classes are put.
    GameSetup.constructVariables();
    MainFrame mf = new MainFrame();
    mf.show();
  }
}
