/*
 * On the first startApp, creates the game screen, shows it and starts its frame loop on a new
 * thread; pausing and destroying do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
    //游戏画面
    public GameScreen screen;

    protected void startApp()
    {
        //只创建一次，并在线程中开始帧循环
        if (screen == null)
        {
            screen = new GameScreen(this);
            Display.getDisplay(this).setCurrent(screen);
            new Thread(screen).start();
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
