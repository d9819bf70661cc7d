/*
 * Runs the game's frame loop, turns key events into bit masks that last one frame, and draws the
 * screens that need no level logic: loading, the sound question, the main menu and the text pages.
 * Each pass of run paints synchronously and then clears the pressed bits, so the draw method for
 * the current state both reads that frame's keys and renders. changeState picks the next state and
 * drops all keys. The class is abstract and defines no paint, so a subclass decides which draw
 * method each state calls. The score table sits in two parallel arrays, read from one store record
 * at start and rewritten whole by saveScore.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public abstract class GameCanvas extends Canvas implements Runnable
{
    //主程序
    public GameMIDlet midlet;

    //帧循环是否继续
    public boolean running = true;

    //当前状态，第一个画面是 7
    public byte state = 7;

    //从关卡回到菜单时为 1，可继续游戏
    public byte canResume;

    //有按键按下后为 1，每帧绘制后清零
    public byte inputReady;

    //字体
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    //图片是否加载完成
    public boolean started;

    //加载进度
    public byte stage;

    //是否在关卡中
    public boolean inLevel;

    //胜利、失败画面的倒计时
    public int countdown = 30;

    //输入的名字、正在输入的位置、选中的字符格子
    public char[] nameChars;
    public byte nameIndex;
    public byte charIndex;

    //排行榜，高分在前
    public String[] scoreNames = {"___", "___", "___", "___", "___"};
    public int[] scoreValues = new int[5];

    //主菜单选中项
    public byte menuIndex;

    //本关音乐
    public Player player;

    //按键位：本帧按下的与按住的
    private int pressedKeys;
    /**
     * Held bits survive the end of a frame and are cleared only by keyReleased for that key or by
     * clearKeys.
     */
    private int heldKeys;

    //记录名
    private static final String RECORD_NAME = "scores";

    public GameCanvas(GameMIDlet midlet)
    {
        this.midlet = midlet;
        // The draw methods fill the display as a fixed 176 by 220 area.
        setFullScreenMode(true);
    }

    //帧循环
    public void run()
    {
        // The menu's exit item clears running, and the loop then ends after the frame that cleared
        // it.
        while (running)
        {
            GameUtil.frameCounter++;
            repaint();
            // serviceRepaints waits until the queued paint has run, so the pressed bits are seen
            // by exactly one paint before updateInput clears them.
            serviceRepaints();
            updateInput();

            try
            {
                // The 80 ms wait plus the paint time sets the pace, at most 12.5 frames a second;
                // an interrupt only cuts one wait short.
                Thread.sleep(80);
            }
            catch (InterruptedException e) { }
        }
    }

    //按键转换为按键位：0-9 数字键，10-13 左上右下，14 确定，17 左软键，18 右软键，19 中间键
    private int keyBits(int keyCode)
    {
        int bits = 0;
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
        {
            // A digit key sets the bit of its digit, so KEY_NUM5 sets bit 5, which the menu reads
            // as select.
            bits = 1 << (keyCode - KEY_NUM0);
        }

        int action = getGameAction(keyCode);
        // Keys 4, 2, 6 and 8 also set the direction bits, so pressing 2 sets bits 2 and 11
        // together. Bits 15 and 16 are never set.
        if (action == LEFT || keyCode == KEY_NUM4) bits |= 1 << 10;
        if (action == UP || keyCode == KEY_NUM2) bits |= 1 << 11;
        if (action == RIGHT || keyCode == KEY_NUM6) bits |= 1 << 12;
        if (action == DOWN || keyCode == KEY_NUM8) bits |= 1 << 13;
        if (action == FIRE) bits |= 1 << 14;
        if (keyCode == -6) bits |= 1 << 17;
        if (keyCode == -7) bits |= 1 << 18;
        if (keyCode == -5) bits |= 1 << 19;
        return bits;
    }

    protected void keyPressed(int keyCode)
    {
        int bits = keyBits(keyCode);
        // Because the pressed bit is set as well as the held bit, a tap released before the next
        // paint still counts for one frame.
        pressedKeys |= bits;
        heldKeys |= bits;
        inputReady = 1;
    }

    protected void keyReleased(int keyCode)
    {
        // Only the held bits are cleared; a pressed bit from this frame stays until updateInput.
        heldKeys &= ~keyBits(keyCode);
    }

    //本帧是否按下
    public boolean keyPressed(byte key)
    {
        // key is a bit index from 0 to 19. Callers must pass a byte: an int argument selects the
        // Canvas callback above and simulates a press.
        return (pressedKeys & (1 << key)) != 0;
    }

    //是否按住
    public boolean keyHeld(byte key)
    {
        return (heldKeys & (1 << key)) != 0;
    }

    //每帧结束清除按下的键
    public void updateInput()
    {
        // Held bits stay, so keyHeld keeps reporting keys that are still down.
        pressedKeys = 0;
    }

    //清除所有按键，新画面不带入旧按键
    public void clearKeys()
    {
        pressedKeys = 0;
        heldKeys = 0;
    }

    //切换状态
    public void changeState(byte newState)
    {
        state = newState;
        // The key that caused the switch is not seen by the new state, and a key still held down
        // reads as released until it is pressed again.
        clearKeys();
    }

    //启动画面：读取记录后询问声音
    protected void drawLoadScreen(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 220);
        g.setColor(0xFFFFFF);
        g.drawString(GameUtil.getString(0), 88, 100, Graphics.HCENTER | Graphics.TOP);

        try
        {
            // On the first run the store is created empty, and the default table stays.
            RecordStore store = RecordStore.openRecordStore(RECORD_NAME, true);
            if (store.getNumRecords() > 0)
            {
                // Record 1 is the one saveScore writes. It holds five pairs of UTF name and int
                // score.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < scoreNames.length; i++)
                {
                    scoreNames[i] = in.readUTF();
                    scoreValues[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        }
        catch (Exception e) { }

        // A failed read is ignored: pairs already read stay and the rest keep their old values.
        // The state always moves on.
        changeState((byte)2);
    }

    //保存记录：最后一项移到它的名次，整表写为一条记录
    public void saveScore()
    {
        // The caller puts the new entry at index 4, and the first four entries are taken as
        // already sorted. The entry moves up only while it is strictly greater, so equal scores
        // rank below older ones. Example: {500,400,300,200,350} swaps twice and becomes
        // {500,400,350,300,200}.
        for (int i = scoreValues.length - 1; i > 0 && scoreValues[i] > scoreValues[i - 1]; i--)
        {
            int value = scoreValues[i];
            scoreValues[i] = scoreValues[i - 1];
            scoreValues[i - 1] = value;

            String name = scoreNames[i];
            scoreNames[i] = scoreNames[i - 1];
            scoreNames[i - 1] = name;
        }

        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < scoreNames.length; i++)
            {
                out.writeUTF(scoreNames[i]);
                out.writeInt(scoreValues[i]);
            }
            byte[] data = bytes.toByteArray();

            RecordStore store = RecordStore.openRecordStore(RECORD_NAME, true);
            // This code never deletes records, so the first add gets ID 1 and later saves
            // overwrite it. The store keeps one record.
            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            }
            else
            {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception e) { }
    }

    //声音询问：左软键开启，右软键关闭
    protected void drawSoundQuestion(Graphics g)
    {
        // Either soft key answers. If both arrive in the same frame, bit 17 wins and sound is
        // turned on.
        if (keyPressed((byte)17) || keyPressed((byte)18))
        {
            GameUtil.soundOn = keyPressed((byte)17);
            changeState((byte)3);
        }

        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 220);
        g.setColor(0xFFFFFF);
        g.drawString(GameUtil.getString(1), 88, 100, Graphics.HCENTER | Graphics.TOP);
        g.drawString(GameUtil.getString(2), 0, 218, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(GameUtil.getString(3), 176, 218, Graphics.RIGHT | Graphics.BOTTOM);
    }

    //主菜单
    protected void drawMainMenu(Graphics g)
    {
        // Only one of up, down and select is handled per frame, in that order of priority.
        if (keyPressed((byte)11))
        {
            // menuIndex is a signed byte, so decrementing from 0 gives -1, which wraps to item 5.
            if (--menuIndex < 0)
                menuIndex = (byte)(GameUtil.menuItems.length - 1);
        }
        else if (keyPressed((byte)13))
        {
            if (++menuIndex > GameUtil.menuItems.length - 1)
                menuIndex = 0;
        }
        else if (keyPressed((byte)14) || keyPressed((byte)5))
        {
            // Select is the FIRE action (bit 14) or the 5 key (bit 5).
            switch (menuIndex)
            {
                case 0: // 开始游戏
                    changeState((byte)6);
                    break;

                case 1: // 继续游戏，只在离开关卡后
                    // This class only clears canResume. While it is 0, the item does nothing and
                    // the menu stays.
                    if (canResume == 1)
                    {
                        changeState((byte)4);
                    }
                    break;

                case 2: // 读取记录
                    changeState((byte)5);
                    break;

                case 3: // 游戏帮助
                    changeState((byte)9);
                    break;

                case 4: // 关于游戏
                    changeState((byte)12);
                    break;

                case 5: // 退出游戏
                    // The rest of this method still draws once after running is cleared.
                    running = false;
                    midlet.notifyDestroyed();
                    break;
            }
        }

        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 220);
        g.setColor(0xFFFFFF);
        g.drawString(GameUtil.getString(17), 88, 15, Graphics.HCENTER | Graphics.TOP);
        for (int i = 0; i < GameUtil.menuItems.length; i++)
        {
            g.setColor(i == menuIndex ? 0xFFFF00 : 0x808080);
            g.drawString(GameUtil.menuItems[i], 88, 50 + i * 22, Graphics.HCENTER | Graphics.TOP);
        }
        g.setColor(0xFFFFFF);
        g.drawString(GameUtil.getString(20), 88, 215, Graphics.HCENTER | Graphics.BOTTOM);
    }

    //新游戏：准备输入名字，再进入加载
    protected void resetGame()
    {
        nameChars = new char[] {'_', '_', '_'};
        nameIndex = 0;
        charIndex = 0;
        // Starting over removes any level that could have been continued.
        canResume = 0;
        changeState((byte)1);
    }

    //游戏帮助
    protected void drawHelp(Graphics g)
    {
        drawTextScreen(g, 4, 11);
    }

    //关于游戏
    protected void drawAbout(Graphics g)
    {
        drawTextScreen(g, 13, 16);
    }

    //文字画面：first 为标题，其后到 last 为正文，左软键返回主菜单
    private void drawTextScreen(Graphics g, int first, int last)
    {
        if (keyPressed((byte)17))
        {
            changeState((byte)3);
        }

        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 220);
        g.setColor(0xFFFFFF);
        g.drawString(GameUtil.getString(first), 88, 10, Graphics.HCENTER | Graphics.TOP);
        // Body lines are 22 px apart from y 40, so the help page's strings 5 to 11 land at y 40 to
        // 172.
        for (int i = first + 1; i <= last; i++)
        {
            g.drawString(GameUtil.getString(i), 88, 40 + (i - first - 1) * 22, Graphics.HCENTER | Graphics.TOP);
        }
        g.drawString(GameUtil.getString(12), 0, 218, Graphics.LEFT | Graphics.BOTTOM);
    }

    //加载本关音乐，关闭上一关的
    public void loadLevel(int level)
    {
        // If createPlayer below fails, player stays null and playMusic does nothing.
        if (player != null)
        {
            player.close();
            player = null;
        }

        try
        {
            // The resource name comes from the level, so level 2 loads /music2.mid; a loop count
            // of -1 repeats it without end.
            player = Manager.createPlayer(getClass().getResourceAsStream("/music" + level + ".mid"), "audio/midi");
            player.setLoopCount(-1);
        }
        catch (Exception e) { }
    }

    //播放音乐
    public void playMusic()
    {
        // Skipping a player that is already started lets this run every frame without restarting
        // the tune.
        if (player != null && player.getState() != Player.STARTED)
        {
            try
            {
                player.start();
            }
            catch (MediaException e) { }
        }
    }
}
