/*
 * Runs a 5x5 sliding-tile puzzle on a MIDP canvas. All drawing goes to an off-screen image, and
 * paint only copies that image to the screen. The constructor works out the layout and draws the
 * splash screen. The first key press after the splash or a win scrambles the board by random legal
 * gap moves, repeating until the board is not already solved. Later keys move a cursor or slide
 * the tile under it into the gap. checkWin switches the game into the win overlay.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
{
  Random myRandom;
  int width, height, boardSize;
  int tileSize, halfTileSize, innerTileSize;
  int boardX, boardY;
  Image offScreenImage;
  Graphics offScreengg;
  /**
   * Cells in row-major order (index = row * 5 + column); the value 0 marks the gap and 1..24 are
   * tile numbers.
   */
  int playerBoard[]=new int[25];
  String tileStrings[]=new String[25];
  int tileStringX[]=new int[25];
  int tileStringY;
  /**
   * -1 means splash, -2 means won, and 1 means playing; any negative value makes the next key
   * start a new game.
   */
  int state;
  int cursorx, cursory;
  int debug = 1;
  int showScreen;
  Thread myThread;

  public GameCanvas()
  {
    width=getWidth();
    height=getHeight();

    // The board is the shorter screen side minus 4, rounded down to a multiple of 5; for 176x208
    // this gives 172, then tileSize 34, boardSize 170, boardX 3 and boardY 19.
    if (width > height) boardSize = height - 4;
      else boardSize = width - 4;

    tileSize = boardSize / 5;
    boardSize = tileSize * 5;
    halfTileSize = tileSize / 2;
    innerTileSize = tileSize - 2;

    boardX = (width - boardSize) / 2;
    boardY = (height - boardSize) / 2;

    // X Y coordinates for drawing text.  Center it every time.
    tileStringY = halfTileSize - ((Font.getDefaultFont().getHeight()) >> 1);
    // Labels and their horizontal offsets are indexed by tile value, so drawing a tile needs no
    // string building or font measuring.
    for (int i = 0; i < 25; i++)
    {
      tileStrings[i] = i + "";

      tileStringX[i] =
        halfTileSize -
        ((Font.getDefaultFont().stringWidth(tileStrings[i])) >> 1);
    }

    myRandom = new Random();

    offScreenImage = Image.createImage(width, height);
    offScreengg = offScreenImage.getGraphics();

    // draw splash screen
    state = -1;
    offScreengg.setColor(0, 20, 0);
    offScreengg.fillRect(0, 0, width, height);
    offScreengg.setColor(255, 255, 255);
    centerText(offScreengg, "Jumble Puzzle", 10);
    centerText(offScreengg, "www.jumblegames.example", 23);
    offScreengg.setColor(0, 255, 255);
    centerText(offScreengg, "Programming By", 40);
    centerText(offScreengg, "Alex Morgan", 53);
    offScreengg.setColor(255, 255, 255);
    centerText(offScreengg, "Copyright 2006", 83);

    showScreen = 1;

    repaint();

  } /* end constructor */

  /**
   * Anchor 0 is treated as TOP|LEFT, so y is the top of the text and x is moved left by half the
   * string width.
   */
  public void centerText (Graphics gg, String t, int y)
  {
    gg.drawString(t,
      (width/2) - (Font.getDefaultFont().stringWidth(t) / 2),
      y, 0);
  }

  public void scrambleBoard()
  {
    for (int i = 0; i < 25; i++)
    {
      playerBoard[i] = i;
    }

    // Shuffle by sliding the gap around, so the board stays solvable
    int sx=0, sy=0;
    // The gap starts at index 0, and sx and sy track its column and row so each move can be
    // bounded by the board edge.
    int gapPos=0;
    int dc = 0;
    int dy, dx;

    for (int g = 0; g < 1000; g++)
    {
      // nextInt can be negative, so the remainder is made positive to give a direction from 0 to 3
      // (0 up, 1 right, 2 down, 3 left).
      dc = (myRandom.nextInt() % 4);
      if (dc < 0) dc *= -1;

      // skip directions that would move the gap off the board
      while((dc == 0 && sy == 0) ||
            (dc == 1 && sx == 4) ||
            (dc == 2 && sy == 4) ||
            (dc == 3 && sx == 0))
      {
        // Rotates to the next direction until one is found that does not point off the board; the
        // gap is never in a corner blocking all four, so this ends.
        dc++;
        if (dc > 3) dc = 0;
      }

      if (dc == 0)
      {
        // After the absolute value the distance is between 0 and sy; for example, sy=3 with a
        // remainder of -2 gives |-1| = 1, so the gap never passes row 0.
        dy = (myRandom.nextInt() % sy) + 1;
        if (dy < 0) dy *= -1;

        for (int step = 0; step < dy; step++)
        {
          playerBoard[gapPos] = playerBoard[gapPos - 5];

          gapPos -= 5;
          playerBoard[gapPos] = 0;
          sy--;
        }
      }
      else
      if (dc == 1)
      {
        dx = (myRandom.nextInt() % (4 - sx)) + 1;
        if (dx < 0) dx *= -1;

        for (int step = 0; step < dx; step++)
        {
          playerBoard[gapPos] = playerBoard[gapPos + 1];

          gapPos++;
          playerBoard[gapPos] = 0;
          sx++;
        }
      }
      else
      if (dc == 2)
      {
        dy = (myRandom.nextInt() % (4 - sy)) + 1;
        if (dy < 0) dy *= -1;

        for (int step = 0; step < dy; step++)
        {
          playerBoard[gapPos] = playerBoard[gapPos + 5];

          gapPos += 5;
          playerBoard[gapPos] = 0;
          sy++;
        }
      }
      else
      if (dc == 3)
      {
        dx = (myRandom.nextInt() % sx) + 1;
        if (dx < 0) dx *= -1;

        for (int step = 0; step < dx; step++)
        {
          playerBoard[gapPos] = playerBoard[gapPos - 1];

          gapPos--;
          playerBoard[gapPos] = 0;
          sx--;
        }
      }
    }
  }

  public void updateOffscreen()
  {
    int x;
    int v;
    int i = 0;

    offScreengg.setColor(0, 100, 190);
    offScreengg.fillRect(0, 0, width, height);

    offScreengg.setColor(90, 0, 90);
    offScreengg.fillRect(boardX, boardY, boardSize, boardSize);

    offScreengg.setColor(0, 0, 0);
    offScreengg.fillRect(boardX, boardY, boardSize, boardSize);

    // Starting 1 pixel inside each cell, with tiles drawn at tileSize-2, leaves a thin black line
    // between the tiles.
    int y = boardY + 1;

    for(int yt = 0; yt < 5; yt++)
    {
      x = boardX + 1;

      for(int xt = 0; xt < 5; xt++)
      {
        v = playerBoard[i];

        if(v!=0)
        {
          offScreengg.setColor(255, 255, 255);
          offScreengg.fillRect(x, y, innerTileSize, innerTileSize);

          offScreengg.setColor(100, 100, 100);
          offScreengg.drawRect(x, y, innerTileSize, innerTileSize);

          offScreengg.setColor(100, 0, 0);
          offScreengg.drawString(tileStrings[v],
                               x + tileStringX[v], y + tileStringY, 0);
        }
        i++;
        x+=tileSize;
      }
      y+=tileSize;
    }
    // The cursor frame is two pixels thick and covers the whole cell, so it stays visible over the
    // gap too.
    int px=boardX+cursorx*tileSize;
    int py=boardY+cursory*tileSize;

    offScreengg.setColor(255, 0, 0);
    offScreengg.drawRect(px,py,tileSize,tileSize);
    offScreengg.drawRect(px+1,py+1,tileSize-2,tileSize-2);

    if (state == -2)
    {
      offScreengg.setColor(0,0,0);
      offScreengg.fillRect(boardX, boardY + (boardSize / 4),
                           boardSize, boardSize / 2);
      offScreengg.setColor(255,255,255);
      centerText(offScreengg, "YOU WIN!", boardY + (boardSize / 2));
    }
  }
  
  /**
   * Two layouts count as solved: the scramble's start (gap first, then 1..24), or tiles 1..24 in
   * order with the gap in the last cell.
   */
  public int checkWin()
  {
    int i;

    for (i = 0; i < 25; i++)
    {
      if (playerBoard[i] != i) break;
    }

    if (i == 25) return 1;

    for (i = 0; i < 24; i++)
    {
      if (playerBoard[i]-1 != i) return 0;
    }

    return 1;
  }

  public void keyPressed(int keyCode)
  {
    if (state < 0)
    {
      showScreen = 0;

      cursorx = 0;
      cursory = 0;

      // Scrambling can end at a solved layout, so it is repeated until checkWin reports 0 and the
      // player never starts on a finished board.
      do
      {
        scrambleBoard();
      } while (checkWin() != 0);

      state = 1;

      updateOffscreen();
    }
    else
    if ((keyCode == -3 || keyCode == '4') && state < 6) cursorx--; // left
    else
    if ((keyCode == -2 || keyCode == '8') && state < 6) cursory++; // down
    else
    if ((keyCode == -4 || keyCode == '6') && state < 6) cursorx++; // right
    else
    if ((keyCode == -1 || keyCode == '2') && state < 6) cursory--; // up
    else
    if ((keyCode == -5 || keyCode == '5') && state >= 0 && state <= 4)
    {
      // The neighbours are checked right, left, down and up, and the first one holding the gap
      // takes the tile. If the cursor is on the gap itself, no neighbour is 0 and nothing moves.
      if (cursorx < 4 && playerBoard[cursorx + 1 + (cursory * 5)] == 0)
            { playerBoard[cursorx + 1 + (cursory * 5)] =
                 playerBoard[cursorx + (cursory * 5)];
              playerBoard[cursorx + (cursory * 5)] = 0; }
      else
             if (cursorx > 0 && playerBoard[cursorx - 1 + (cursory * 5)] == 0)
               { 
                 playerBoard[cursorx-1 + (cursory * 5)] =
                 playerBoard[cursorx + (cursory * 5)];
                 playerBoard[cursorx + (cursory * 5)] = 0; }
             else
               if (cursory < 4 && playerBoard[cursorx + ((cursory+1) * 5)] == 0)
                 { 
                   playerBoard[cursorx + ((cursory+1) * 5)] =
                   playerBoard[cursorx + (cursory * 5)];
                   playerBoard[cursorx + (cursory * 5)] = 0; }
               else
                 if (cursory > 0 && playerBoard[cursorx + ((cursory-1) * 5)] == 0)
                   { 
                     playerBoard[cursorx + ((cursory-1) * 5)] =
                     playerBoard[cursorx + (cursory * 5)];
                     playerBoard[cursorx + (cursory * 5)] = 0; }

      // Setting state to -2 makes updateOffscreen draw the win banner, and it makes the next key
      // press start a new game.
      if (checkWin() == 1) state = -2;
    }

    // The cursor wraps around, so moving past one edge lands on the opposite column or row.
    if (cursorx > 4) cursorx = 0;
    if (cursorx < 0) cursorx = 4;

    if (cursory > 4) cursory = 0;
    if (cursory < 0) cursory = 4;

    updateOffscreen();
    repaint();
  } /* end keyPressed */

  public void paint(Graphics gg)
  {
    // Only the finished off-screen image is copied here, so a repaint never shows a half-drawn
    // board.
    gg.drawImage(offScreenImage, 0, 0, 0);
  }

} /* end class */
