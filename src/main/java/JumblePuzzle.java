import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class JumblePuzzle extends MIDlet
{
  GameCanvas myGameCanvas;
  
  public void destroyApp(boolean unconditional)
  {
  }
  
  public void pauseApp()
  {
  }
  
  public void startApp()
  {
    // A new canvas, and so a fresh splash screen and board, is made every time startApp runs.
    myGameCanvas = new GameCanvas();
    Display.getDisplay(this).setCurrent(myGameCanvas);
  }
  
  public void commandAction(Command c, Displayable d) 
  { 
    System.out.println("Command: " + c.getLabel()); 
  } 

} /* end */
