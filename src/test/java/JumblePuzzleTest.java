/*
 * Starts the JumblePuzzle MIDlet once in MicroEmulator's headless host, waits for its GameCanvas,
 * and keeps the MIDlet and the canvas in static fields that every test shares. Most tests drive
 * the game directly: they set the canvas's public fields, call keyPressed, and read back state,
 * cursor and the 25-cell board. The tests expect state -1 for the splash screen, 1 for a game in
 * progress and -2 for a win. Test order is not fixed, so each test sets the state it needs before
 * acting. The last two tests go through the host bridge to send a command, and to pause and resume
 * the MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Starts JumblePuzzle once in MicroEmulator's headless host and plays it through the shown canvas.
 */
public class JumblePuzzleTest
{
  static MIDlet midlet;
  static GameCanvas canvas;
  static int stateAtStart;

  @BeforeClass
  public static void startMidlet() throws Exception
  {
    org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "JumblePuzzle"});
    canvas = (GameCanvas) waitForCurrent();
    midlet = MIDletBridge.getCurrentMIDlet();
    // The state is captured here, before any test changes the shared canvas, so the splash check
    // holds whichever test runs first.
    stateAtStart = canvas.state;
  }

  static Displayable waitForCurrent() throws InterruptedException
  {
    // Polls up to 200 times with a 50 ms sleep, about 10 seconds, before failing.
    for (int i = 0; i < 200; i++)
    {
      MIDlet m = MIDletBridge.getCurrentMIDlet();
      if (m != null && Display.getDisplay(m).getCurrent() instanceof GameCanvas)
      {
        return Display.getDisplay(m).getCurrent();
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no GameCanvas was shown");
  }

  /** Puts a known layout on a game in progress, with the cursor at x, y. */
  static void setBoard(int board[], int x, int y)
  {
    // The board is row-major with five cells per row, index y*5 + x, so x 0, y 1 is index 5.
    System.arraycopy(board, 0, canvas.playerBoard, 0, 25);
    canvas.state = 1;
    canvas.cursorx = x;
    canvas.cursory = y;
  }

  /** The gap first, then tiles 1..22, 24, 23: no slide near the gap solves it. */
  static int[] unsolved()
  {
    int board[] = new int[25];
    for (int i = 0; i < 25; i++) board[i] = i;
    // Swapping the last two tiles leaves one inversion (24 before 23); an odd count means the
    // layout cannot be solved.
    board[23] = 24;
    board[24] = 23;
    return board;
  }

  @Test
  public void startShowsSplashScreen()
  {
    assertEquals(-1, stateAtStart);
  }

  @Test
  public void keyOnSplashStartsSolvableUnsolvedGame()
  {
    // Each of the 20 rounds starts from the splash with the cursor moved off 0, 0, so the key must
    // also reset the cursor.
    for (int game = 0; game < 20; game++)
    {
      canvas.state = -1;
      canvas.cursorx = 3;
      canvas.keyPressed('7');
      assertEquals(1, canvas.state);
      assertEquals(0, canvas.cursorx);
      assertEquals(0, canvas.cursory);
      assertEquals(0, canvas.checkWin());

      boolean seen[] = new boolean[25];
      int inversions = 0;
      for (int i = 0; i < 25; i++)
      {
        int v = canvas.playerBoard[i];
        // An out-of-range tile would throw here; 25 distinct values in 0..24 make the board a
        // permutation.
        assertTrue("tile " + v + " twice", !seen[v]);
        seen[v] = true;
        for (int j = i + 1; j < 25; j++)
        {
          int w = canvas.playerBoard[j];
          // The gap, 0, is left out of the inversion count.
          if (v != 0 && w != 0 && v > w) inversions++;
        }
      }
      assertEquals("an odd inversion count cannot be solved", 0, inversions % 2);
    }
  }

  @Test
  public void cursorKeysMoveAndWrapAtEdges()
  {
    int board[] = unsolved();
    setBoard(board, 0, 0);
    // Traced from 0, 0: '4' wraps x to 4, '6' wraps it back to 0, -4 moves right to 1, -3 left to
    // 0. Then '2' wraps y to 4, '8' wraps it to 0, -2 moves down to 1, -1 up to 0.
    int keys[] = {'4', '6', -4, -3, '2', '8', -2, -1};
    int expected[][] = {{4, 0}, {0, 0}, {1, 0}, {0, 0}, {0, 4}, {0, 0}, {0, 1}, {0, 0}};
    for (int k = 0; k < keys.length; k++)
    {
      canvas.keyPressed(keys[k]);
      assertEquals("x after key " + keys[k], expected[k][0], canvas.cursorx);
      assertEquals("y after key " + keys[k], expected[k][1], canvas.cursory);
    }
    // Moving the cursor never changes the board.
    assertArrayEquals(board, canvas.playerBoard);
  }

  @Test
  public void fireSlidesTileIntoGapBesideItOnly()
  {
    int board[] = unsolved();
    setBoard(board, 1, 0);

    canvas.keyPressed(-5); // tile 1 left into the gap
    assertEquals(1, canvas.playerBoard[0]);
    assertEquals(0, canvas.playerBoard[1]);

    // The board is not reset here, so tile 1 now sits at index 0 with the gap at index 1.
    canvas.cursorx = 0;
    canvas.keyPressed('5'); // tile 1 right into the gap
    assertArrayEquals(board, canvas.playerBoard);

    canvas.cursory = 1;
    canvas.keyPressed(-5); // tile 5 up into the gap
    assertEquals(5, canvas.playerBoard[0]);
    assertEquals(0, canvas.playerBoard[5]);

    canvas.cursory = 0;
    canvas.keyPressed('5'); // tile 5 down into the gap
    assertArrayEquals(board, canvas.playerBoard);
    // Sliding leaves the cursor where it was.
    assertEquals(0, canvas.cursorx);
    assertEquals(0, canvas.cursory);

    // The gap at index 5 starts the next row: it is not beside the tile at x 4, y 0.
    board[0] = 5;
    board[5] = 0;
    setBoard(board, 4, 0);
    canvas.keyPressed(-5);
    assertArrayEquals(board, canvas.playerBoard);

    // Index 18 is not beside the gap at 5, so nothing moves and the game stays in progress.
    canvas.cursorx = 3;
    canvas.cursory = 3;
    canvas.keyPressed('5');
    assertArrayEquals(board, canvas.playerBoard);
    assertEquals(1, canvas.state);
  }

  @Test
  public void slideThatSolvesWinsAndNextKeyStartsNewGame()
  {
    // Gap first: tile 1 slides right into place.
    int board[] = new int[25];
    // board[1] stays 0 as the gap, so a single slide of tile 1 solves the board.
    for (int i = 2; i < 25; i++) board[i] = i;
    board[0] = 1;
    setBoard(board, 0, 0);
    canvas.keyPressed(-5);
    assertEquals(-2, canvas.state);

    // In the won state any key starts a fresh game, which checkWin reports as unsolved.
    canvas.keyPressed(-1);
    assertEquals(1, canvas.state);
    assertEquals(0, canvas.checkWin());

    // 1..24 then the gap: tile 24 slides left into place.
    for (int i = 0; i < 24; i++) board[i] = i + 1;
    board[23] = 0;
    board[24] = 24;
    // The cursor at 4, 4 is index 24, and the gap at 23 is to its left.
    setBoard(board, 4, 4);
    canvas.keyPressed('5');
    assertEquals(-2, canvas.state);
  }

  @Test
  public void commandFromHostReachesMidlet()
  {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Output goes to a buffer with autoflush, so the MIDlet's printed command label can be
    // checked; the finally block always restores the real stream.
    System.setOut(new PrintStream(printed, true));
    try
    {
      MIDletBridge.getMIDletAccess(midlet).getDisplayAccess()
        .commandAction(new Command("Back", Command.BACK, 1), canvas);
    }
    finally
    {
      System.setOut(out);
    }
    assertTrue(printed.toString(), printed.toString().contains("Command: Back"));
  }

  @Test
  public void pauseAndResumeKeepTheGame() throws Exception
  {
    canvas.state = -1;
    canvas.keyPressed('1');
    // The board is cloned because playerBoard itself could change during pause and resume.
    int board[] = canvas.playerBoard.clone();

    MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
    access.pauseApp();
    access.startApp();
    // setCurrent is queued on the host's event thread; a call queued after it runs once it is done.
    CountDownLatch queueRan = new CountDownLatch(1);
    Display.getDisplay(midlet).callSerially(queueRan::countDown);
    assertTrue(queueRan.await(10, TimeUnit.SECONDS));

    assertSame(canvas, Display.getDisplay(midlet).getCurrent());
    assertEquals(1, canvas.state);
    assertArrayEquals(board, canvas.playerBoard);
  }
}
