import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class JumblePuzzle extends MIDlet implements CommandListener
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
    // The canvas is made on the first start only, so a resumed MIDlet shows the same game again.
    if (myGameCanvas == null)
    {
      myGameCanvas = new GameCanvas();
      myGameCanvas.setCommandListener(this);
    }
    Display.getDisplay(this).setCurrent(myGameCanvas);
  }
  
  public void commandAction(Command c, Displayable d) 
  { 
    System.out.println("Command: " + c.getLabel()); 
  } 

} /* end */
