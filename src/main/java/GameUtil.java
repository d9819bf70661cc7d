/*
 * Static helpers shared by the game: a string table and menu labels looked up by index, image
 * loading that returns null on failure, an inclusive random range, and digit drawing from a strip
 * image. frameCounter and soundOn are global state that the canvas and the tests both change.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil
{
    //帧计数器
    public static int frameCounter;

    //是否开启声音
    public static boolean soundOn;

    //主菜单选项
    public static final String[] menuItems = {"开始游戏", "继续游戏", "读取记录", "游戏帮助", "关于游戏", "退出游戏"};

    //文字表
    private static final String[] strings = {
        "正在读取记录……",          // 0 启动画面
        "是否开启声音？",            // 1 声音询问
        "是",                        // 2
        "否",                        // 3
        "游戏帮助",                  // 4 帮助
        "扳动岔路开关，改变火",      // 5
        "车路线，吃掉轨道上的",      // 6
        "道具，在时间条耗尽前",      // 7
        "达到目标分数即可过关。",    // 8
        "2/4/6/8键移动光标",         // 9
        "5键旋转开关",               // 10
        "左软键暂停 右软键菜单",     // 11
        "返回",                      // 12 帮助、关于的左软键
        "关于游戏",                  // 13 关于
        "扳道岔小火车游戏",          // 14
        "版本 1.0.0",                // 15
        "图片与音乐为空白占位",      // 16
        "主菜单",                    // 17 主菜单标题
        "加载中",                    // 18 加载条
        "确定",                      // 19 输入名字右软键
        "上下键选择 5键确定",        // 20 主菜单提示
        "请输入名字：",              // 21 输入名字提示
        "选择",                      // 22 输入名字左软键
        "退格"                       // 23 输入名字退格格子
    };

    //随机数
    private static final Random generator = new Random();

    //取文字
    public static String getString(int index)
    {
        // index must be between 0 and 23; any other value throws ArrayIndexOutOfBoundsException.
        return strings[index];
    }

    //加载图片
    public static Image loadImage(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // A missing or unreadable image gives null after the stack trace is printed.
            return null;
        }
    }

    //随机数，包含两端
    public static int random(int min, int max)
    {
        // random(28, 147) calls nextInt(120), so it yields 28 to 147. If max is below min the
        // bound is not positive and nextInt throws.
        return min + generator.nextInt(max - min + 1);
    }

    //绘制数字：每位从图片中第 d 列的 w × h 格子截取，位与位相隔 gap
    public static void drawNumber(Graphics g, Image image, int x, int y, int w, int h, int value, int digits, int gap)
    {
        // Digits fill the slots from the right. With digits 4, the value 407 shows as 0407 and
        // 12345 shows only 2345.
        for (int i = digits - 1; i >= 0; i--)
        {
            int left = x + i * (w + gap);
            g.setClip(left, y, w, h);
            // The clip shows one cell, and the strip is shifted left by digit × w so that the
            // digit's column lands in it. The clip stays on the leftmost cell afterwards.
            g.drawImage(image, left - (value % 10) * w, y, Graphics.TOP | Graphics.LEFT);
            value /= 10;
        }
    }
}
