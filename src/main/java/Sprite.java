/*
 * Draws frames cut from one strip image, laid side by side or one above another, centred on a
 * point. draw also moves a looping frame counter kept per instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
    //动画图片
    private Image image;

    //帧数及每帧宽高
    private int frames;
    private int frameWidth;
    private int frameHeight;

    //帧是否竖向排列
    private boolean vertical;

    //当前帧
    private int currentFrame;

    public Sprite(String path, int frames, int frameWidth, int frameHeight, boolean vertical)
    {
        this.image = GameUtil.loadImage(path);
        this.frames = frames;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.vertical = vertical;
    }

    //以 (x, y) 为中心绘制指定帧
    public void drawFrame(int frame, Graphics g, int x, int y, boolean mirror)
    {
        // Frame 2 of a horizontal strip of 16 px frames is cut at x 32. A 16 by 16 frame drawn at
        // (50, 50) has its top left at (42, 42). The game Sprite constant is named in full because
        // this class has the same simple name.
        g.drawRegion(image, vertical ? 0 : frame * frameWidth, vertical ? frame * frameHeight : 0,
                frameWidth, frameHeight, mirror ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0,
                x - frameWidth / 2, y - frameHeight / 2, Graphics.TOP | Graphics.LEFT);
    }

    //绘制当前帧并切换到下一帧
    public void draw(Graphics g, int x, int y, boolean mirror)
    {
        drawFrame(currentFrame, g, x, y, mirror);
        // frames must be above 0, or the modulo throws.
        currentFrame = (currentFrame + 1) % frames;
    }
}
