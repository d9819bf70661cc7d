/*
 * One collectable item: activate gives it a type, a life of 150 frames, the amount for that type
 * and a random point on a track line.
 */
import javax.microedition.lcdui.Graphics;

public class PowerUp
{
    //状态：0 空闲，1 在轨道上
    public byte state;

    //类型 0..5：炸弹、加时、减速、加速、大、小
    public byte type;

    //坐标
    public int x;
    public int y;

    //剩余帧数
    public int timeLeft;

    //数值
    public int amount;

    //各类型的数值
    private static final int[] amounts = {20, 20, 10, 10, 20, 10};

    //轨道的竖线 x 与横线 y
    private static final int[] trackColumns = {28, 67, 108, 147};
    private static final int[] trackRows = {60, 101, 140, 181};

    //出现在轨道上的随机位置
    public void activate(byte type)
    {
        this.type = type;
        state = 1;
        timeLeft = 150;
        amount = amounts[type];

        // Half the time the item goes on a column at any y from 60 to 181, otherwise on a row at
        // any x from 28 to 147. Either way it lies on a track line.
        if (GameUtil.random(0, 1) == 0)
        {
            x = trackColumns[GameUtil.random(0, 3)];
            y = GameUtil.random(60, 181);
        }
        else
        {
            x = GameUtil.random(28, 147);
            y = trackRows[GameUtil.random(0, 3)];
        }
    }

    //绘制道具
    public void draw(Graphics g, Sprite sprite)
    {
        sprite.draw(g, x, y, false);
    }
}
