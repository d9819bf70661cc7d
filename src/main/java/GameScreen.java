/*
 * Runs the screens of a small rail-switching game inside a fixed 176×220 drawing area. paint reads
 * the inherited state value once per frame and calls one screen handler, and most handlers both
 * draw and move on to the next screen with changeState. During play, drawGame runs input, turning,
 * movement and power-up logic before drawing, all on shared fields: the train's direction and
 * position in playerState, the switch modes in switchPositions, the time bar and the score. The
 * screens chain in order: loading on the title screen, then story, level intro, play, and a
 * level-won screen that leads to the next intro, or win and lose screens that lead to name entry
 * and score saving. Timed screens count timer or countdown down from 30, clear the screen when it
 * reads 30, and set it back to 30 when they leave, so the next screen starts full.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas
{
    //计时器
    public byte timer;

    //游戏中的关卡
    public byte level = 0;

    //背景图片
    public Image[] overlayImages = new Image[2];
    /**
     * Two 18-pixel floor tiles that drawBackground alternates row by row; the overlay array above
     * holds the images drawn over them. loadLevelImages fills only null slots, so
     * releaseLevelImages has to clear these before a new level's files can load.
     */
    public Image[] backgroundImages = new Image[2];

    //岔路开关
    public Sprite[] switchSprites = new Sprite[2];

    //火车动画
    public Sprite[] playerSprites= new Sprite[4];

    //岔路开关坐标及朝向
    public int[][] switchPositions = {
        {56, 49, 0},
        {96, 49, 0},
        {136, 89,3},
        {136, 129, 3},
        {96, 169, 3},
        {55, 169, 3},
        {15, 129, 0},
        {15, 89, 0}
    };

    //拐角坐标
    public int[][] cornerPositions = {
        {27, 60},
        {147, 60},
        {147, 180},
        {27, 180}
    };

    //传感器位置
    public int[][] sensorPoints = new int[8][2];
    /**
     * Only row 0 is read: [0] is the direction code (0 moves up with y falling, 1 down, 2 left, 3
     * right), [1] is x and [2] is y of the train. initLevel replaces this 3×3 array with a single
     * row, so no other row exists after that.
     */
    public int[][] playerState = new int [3][3];
    /**
     * Pixels moved per frame. isNear fires within 3 pixels, so a step of 7 or less always lands
     * inside a sensor's 7-pixel window, and a step of at least 4 carries the train out of it on
     * the frame after a turn, so the same sensor does not reroute it twice. Power-ups set 4 or 6,
     * and nothing in this class sets it back to 5.
     */
    public byte moveSpeed = 5;
    /**
     * Index into switchPositions of the switch under the cursor, 0 to 7; handleInput wraps it at
     * both ends.
     */
    public byte selectedSwitch = 0;

    //道具图片
    public Sprite[] powerSprites = new Sprite[6];
    /**
     * Static, so every GameScreen shares these ten slots. initLevel creates a new PowerUp in each
     * of them, and only the first powerUpCount are spawned, updated and drawn.
     */
    public static PowerUp[] powerUps = new PowerUp[10];
    /**
     * Number of active slots, set per level by setupLevel to 2, 3 or 5; it must not exceed
     * powerUps.length.
     */
    public byte powerUpCount = 2;
    /**
     * [0] is the time-bar frame and [1] its fill, which drawHud clips to timeBarWidth.
     */
    public Image[] barImages = new Image[2];

    //游戏相关变量
    public byte spawnTimer;
    /**
     * Remaining time, as pixels of bar fill, with 164 as full. drawGame removes one pixel every
     * decayInterval frames and ends the level at 0; type 1 power-ups refill it up to 164.
     */
    public int timeBarWidth = 164;
    /**
     * Frames per pixel of time lost: 5, 4 and 3 for levels 1 to 3. If the frame counter rises by
     * one per frame, a full bar lasts 820, 656 and 492 frames without power-ups. It is used as a
     * modulo divisor, so it must not be 0.
     */
    public int decayInterval = 5;
    /**
     * Points for the whole game, not reset between levels, which is why the thresholds in drawGame
     * rise from 150 to 250 to 350. Only initLevel and a confirmed name entry set it back to 0.
     */
    public int score;
    /**
     * Score shown on the HUD; drawHud moves it up one point per frame until it equals score.
     */
    public int displayedScore;
    /**
     * Image handed to GameUtil.drawNumber for the score, loaded at loading stage 0.
     */
    public Image numberImage = null;
    /**
     * The win and lose images load on first display and are then kept for later games.
     */
    public Image winImage = null;
    public Image loseImage = null;

    public GameScreen(GameMIDlet midlet)
    {
        super(midlet);
    }


    /**
     * Called for each repaint. It reads state once and calls one handler, so a changeState made by
     * that handler shows only from the next paint. All drawing uses the 176×220 virtual screen,
     * and any extra canvas area is painted black afterwards.
     */
    public final void paint(Graphics g)
    {
          try
                {
                    // Set again every frame because drawPause switches to a small font; this puts
                    // the normal font back for whatever screen comes next.
                    g.setFont(this.font);
                    // Every handler draws in fixed 176×220 coordinates, whatever the real canvas
                    // size.
                    g.setClip(0, 0, 176, 220);
                    switch (this.state)
                    {
                        default:
                            break;

                        case 1:
                            drawTitle(g);
                            break;

                        case 3:
                            drawMainMenu(g);
                            break;

                        case 2:
                            drawSoundQuestion(g);
                            break;

                        case 4:
                            drawGame(g);
                            break;

                        case 5:
                            drawLoadRecord(g);
                            break;

                        case 6:
                            // State 6 draws nothing itself and only calls resetGame; the black
                            // fill below still runs.
                            resetGame();
                            break;

                        case 7:
                            drawLoadScreen(g);
                            break;

                        case 9:
                            drawHelp(g);
                            break;

                        case 10:
                            drawNameEntry(g);
                            break;

                        case 11:
                            drawLevelIntro(g);
                            break;

                        case 12:
                            drawAbout(g);
                            break;

                        case 13:
                            drawWin(g);
                            break;

                        case 14:
                            drawLose(g);
                            break;

                        case 15:
                            drawPause(g);
                            break;

                        case 16:
                            drawGameWon(g);
                            break;

                        case 17:
                            drawGameOver(g);
                            break;

                        case 18:
                            drawStory(g);
                            break;
                    }
                }
                catch (Exception exception) { }
                finally
                {
                    // Runs even if the handler throws. handleInput and handleNameInput return at
                    // once while inputReady is 0, so keys are acted on at most once per paint
                    // until inputReady is set again.
                    inputReady = 0;
                }

        // drawHud leaves the clip narrowed to the time bar, so the clip is widened to the whole
        // canvas before the side fills.
        g.setClip(0, 0, getWidth(), getHeight()); //复原剪切区域
        g.setColor(0x000000); //设置填充颜色为黑色
        int realScreenWidth = this.getWidth();//获取真实屏幕宽
        int realScreenHeight = this.getHeight();//获取真实屏幕高
        // On a 240×320 canvas, for example, this fills a 64-pixel strip on the right and the next
        // line fills a 100-pixel strip under the game area.
        g.fillRect(176, 0, realScreenWidth - 176, realScreenHeight);//根据虚拟屏幕与真实屏幕宽高，在右侧绘制黑色填充矩形
        g.fillRect(0, 220, 176, realScreenHeight - 220);//根据虚拟屏幕与真实屏幕宽高，在底部绘制黑色填充矩形
    }

    //绘制标题
    private void drawTitle(Graphics g)
    {
        //绘制标题
        if(started)
        {
            // started is set by loadImages at stage 12, so this branch runs on the paint after
            // loading ends. stage goes back to 0, and initLevel puts level, score, train, sensors
            // and power-up slots in their starting state.
            stage = 0;

            initLevel();

            inLevel = true;

            // The story screen (state 18) counts timer down from 30 and blanks the screen when it
            // reads 30.
            timer = 30;

            changeState((byte)18);
            return;
        }
        else
        {
            //加载图片
            loadImages();

            //加载进度
            stage++;
            // One resource group per frame. loadImages reads stage before it is incremented, so
            // stage 0 loads the score image, 1 the train sprites, 3 the bar images, 4 and 10 the
            // power-up sprites, and 12 sets started; the other stages load nothing.
            g.setColor(0x000000);
            g.fillRect(0, 0, 176, 220);

            // 绘制标题
            g.setColor(0xFFFFFF);
            g.drawString(GameUtil.getString(18), 88, 60, Graphics.HCENTER | Graphics.TOP);
            // The bar grows 10 pixels per stage and stops at 100: when stage has reached 5 it is
            // 50 wide, and from stage 10 on it spans x 38 to 138.
            g.fillRect(38, 100, (stage > 10 ? 10 : stage) * 10, 5);
        }
    }

    //初始化游戏中的关卡
    private void initLevel()
    {
        level = 0;//关卡->0
        score = 0;//分数->0

        // A single row: facing up (0) at x 67, y 140, the same start that setupLevel writes for
        // every level.
        playerState =new int[][]
        {
            {
                0,67,140
            }
        };

        // sensorPoints[i] lies on the track beside switchPositions[i]. turnPlayer reads switch
        // i's mode at sensor i, so both tables must keep the same order.
        sensorPoints = new int[][]
        {
            {
                67,60
            },
            {
                108,60
            },
            {
                147,101
            },
            {
                147,140
            },
            {
                108,181
            },
            {
                67, 181
            },
            {
                28,140
            },
            {
                28,101
            }
        };

        // Every slot gets a new object, not only the first powerUpCount, so any count a later
        // level uses starts from new slots.
        for(int i = 0;i<powerUps.length;i++)
        {
            powerUps[i]= new PowerUp();
        }
    }

    //加载图片
    private void loadImages()
    {
        // Called once per loading frame with the current stage. Stages 0 to 12 each pass through
        // here once, 13 frames in all, before the title screen moves on.
        switch (stage)
        {
            case 10:
                // powerSprites is indexed by PowerUp type 0 to 5; indexes 3 to 5 are loaded at
                // stage 4.
                powerSprites[0] = new Sprite("/boom.png", 2, 8, 11, false);
                powerSprites[1] = new Sprite("/addtime.png", 1, 8, 9, false);
                powerSprites[2] = new Sprite("/decspeen.png", 2, 6, 12, false);
                break;

            case 0:
                numberImage = GameUtil.loadImage("/num.png");
                break;

            case 12:
                started = true;
                break;

            case 1:
                playerSprites[0] = new Sprite("/player_up.png", 4, 7, 15, false);
                playerSprites[1] = new Sprite("/player_down.png", 4, 7, 15, false);
                playerSprites[2] = new Sprite("/player_left.png", 4, 7, 15, false);
                playerSprites[3] = new Sprite("/player_right.png", 4, 7, 15, false);
                break;

            case 3:
                barImages[0] = GameUtil.loadImage("/powerslot.png");
                barImages[1] = GameUtil.loadImage("/powers.png");
                break;

            case 4:
                powerSprites[3] = new Sprite("/addspeen.png", 2, 8, 7, false);
                powerSprites[4] = new Sprite("/big.png", 2, 10, 12, false);
                powerSprites[5] = new Sprite("/small.png", 2, 7, 10, false);
                break;

            default:
                break;
        }
    }

    //加载记录
    private void drawLoadRecord(Graphics g)
    {
        // Key 17 goes back to state 3, but the list is still drawn this frame.
        if(keyHeld((byte)17))
        {
            changeState((byte)3);
        }

        g.setColor(0x000000);
        g.fillRect(0,0,176,220);
        g.setColor(0xFFFFFF);
        g.drawString("读取记录，按左软键返回",10,10,Graphics.TOP | Graphics.LEFT);

        // 名次、名字、分数
        for(int i = 0; i < scoreNames.length; i++)
        {
            // One line per entry, ranked from 1, 25 pixels apart from y 50. scoreValues is read
            // with scoreNames' index, so it must be at least as long as scoreNames.
            g.drawString((i + 1) + "  " + scoreNames[i] + "  " + scoreValues[i], 30, 50 + i * 25, Graphics.TOP | Graphics.LEFT);
        }
    }

    //处理输入事件
    private boolean handleInput()
    {
        // Returns true when a key has changed state, telling drawGame to skip the rest of the
        // frame.
        if (inputReady == 0) return false;

        boolean shouldReturn = false;

        // 返回菜单或暂停
        if (keyPressed((byte)18))
        {
            // Key 18 leaves to state 3 with canResume set to 1; key 17 opens the pause screen
            // (15). The cursor and switch keys below are still processed in the same call.
            changeState((byte)3);
            canResume = 1;
            shouldReturn = true;
        }
        else if (keyPressed((byte)17))
        {
            changeState((byte)15);
            shouldReturn = true;
        }

        // 光标移动
        if (keyPressed((byte)11) || keyPressed((byte)10))
        {
            // selectedSwitch is a byte: decrementing 0 gives -1, which wraps to 7, the last
            // switch.
            if (--selectedSwitch < 0)
                selectedSwitch = (byte)(switchPositions.length - 1);
        }

        if (keyPressed((byte)13) || keyPressed((byte)12))
        {
            // From 7 the increment gives 8, which wraps to 0.
            if (++selectedSwitch > switchPositions.length - 1)
                selectedSwitch = 0;
        }

        // 旋转选中的开关
        if (keyPressed((byte)14) || keyPressed((byte)5))
        {
            // The third column of each switch is both its sprite frame and its routing mode.
            // Switches 0, 1, 6 and 7 cycle 0→1→2→0, and switches 2 to 5 cycle 3→4→5→3, matching
            // the cases turnPlayer tests for each sensor. A value outside a switch's range makes
            // its sensor route nothing.
            switch(selectedSwitch)
            {
                // For example, switch 0 in mode 2 steps to 3, which is out of range and goes back
                // to 0.
                case 0: // 开关0 - 范围0-2
                    switchPositions[0][2]++;
                    if (switchPositions[0][2] > 2) {
                        switchPositions[0][2] = 0;
                    }
                    break;

                case 1: // 开关1 - 范围0-2
                    switchPositions[1][2]++;
                    if (switchPositions[1][2] > 2) {
                        switchPositions[1][2] = 0;
                    }
                    break;

                case 2: // 开关2 - 范围3-5
                    // Switch 2 in mode 5 steps to 6 and goes back to 3, the start of its range.
                    switchPositions[2][2]++;
                    if (switchPositions[2][2] > 5) {
                        switchPositions[2][2] = 3;
                    }
                    break;

                case 3: // 开关3 - 范围3-5
                    switchPositions[3][2]++;
                    if (switchPositions[3][2] > 5) {
                        switchPositions[3][2] = 3;
                    }
                    break;

                case 4: // 开关4 - 范围3-5
                    switchPositions[4][2]++;
                    if (switchPositions[4][2] > 5) {
                        switchPositions[4][2] = 3;
                    }
                    break;

                case 5: // 开关5 - 范围3-5
                    switchPositions[5][2]++;
                    if (switchPositions[5][2] > 5) {
                        switchPositions[5][2] = 3;
                    }
                    break;

                case 6: // 开关6 - 范围0-2
                    switchPositions[6][2]++;
                    if (switchPositions[6][2] > 2) {
                        switchPositions[6][2] = 0;
                    }
                    break;

                case 7: // 开关7 - 范围0-2
                    switchPositions[7][2]++;
                    if (switchPositions[7][2] > 2) {
                        switchPositions[7][2] = 0;
                    }
                    break;
            }
        }

        return shouldReturn;
    }

    //关卡介绍
    private void drawLevelIntro(Graphics g)
    {
        // First intro frame: clearKeys runs before the key 14 check below, and the screen is
        // blanked once; later frames redraw the text over it.
        if(timer == 30)
        {
            clearKeys();
            g.setColor(0x000000);
            g.fillRect(0,0,176,220);
        }

        g.setColor(0xFFFFFF);

        // The text is chosen before level is incremented, so case 0 introduces level 1, case 1
        // level 2 and case 2 level 3.
        switch(level)
        {
            default:
                break;

            case 0:
                g.drawString("第一关", 88, 10, Graphics.HCENTER | Graphics.TOP);
                g.drawString("风光小镇",88,40,Graphics.HCENTER | Graphics.TOP);
                g.drawString("位于梦尘河上游的欢乐",88,60,Graphics.HCENTER | Graphics.TOP);
                g.drawString("小镇", 88, 80, Graphics.HCENTER | Graphics.TOP);
                g.drawString("2/4键光标逆时移动", 88, 155, Graphics.HCENTER | Graphics.TOP);
                g.drawString("6/8键光标顺时移动", 88, 175, Graphics.HCENTER | Graphics.TOP);
                g.drawString("5键确定旋转图块", 88, 195, Graphics.HCENTER | Graphics.TOP);
                break;

            case 1:
                g.drawString("第二关",88,10,Graphics.HCENTER | Graphics.TOP);
                g.drawString("奇幻树海",88,40,Graphics.HCENTER | Graphics.TOP);
                g.drawString("位于遗迹森林深处的神", 88, 60, Graphics.HCENTER | Graphics.TOP);
                g.drawString("秘森林。", 88, 80, Graphics.HCENTER | Graphics.TOP);
                g.drawString("2/4键光标逆时移动", 88, 155, Graphics.HCENTER | Graphics.TOP);
                g.drawString("6/8键光标顺时移动", 88, 175, Graphics.HCENTER | Graphics.TOP);
                g.drawString("5键确定旋转图块", 88, 195, Graphics.HCENTER | Graphics.TOP);
                break;

            case 2:
                g.drawString("第三关",88,10,Graphics.HCENTER | Graphics.TOP);
                g.drawString("寂静沙漠",88,40,Graphics.HCENTER | Graphics.TOP);
                g.drawString("怪兽哈勒克斯出没的沙", 88, 60, Graphics.HCENTER | Graphics.TOP);
                g.drawString("漠", 88, 80, Graphics.HCENTER | Graphics.TOP);
                g.drawString("2/4键光标逆时移动", 88, 155, Graphics.HCENTER | Graphics.TOP);
                g.drawString("6/8键光标顺时移动", 88, 175, Graphics.HCENTER | Graphics.TOP);
                g.drawString("5键确定旋转图块", 88, 195, Graphics.HCENTER | Graphics.TOP);
                break;
        }

        // timer drops once per frame, so without a key the intro lasts 30 frames, leaving when
        // timer reaches 0; key 14 ends it at once.
        if(timer>0)
        {
            timer--;
        }

        if(timer == 0 || keyPressed((byte)14))
        {
            // Order matters. level must hold the new value before file names are built from it,
            // and releaseLevelImages must clear the old images first, because loadLevelImages
            // loads only into empty slots.
            level++;
            releaseLevelImages();
            setupLevel();
            changeState((byte)4);
            // A full bar and timer 30 are set for the level. drawGame never changes timer, so the
            // level-won or game-over screen that follows starts at 30.
            timeBarWidth = 164;
            timer = 30;
        }
    }

    //设置当前关卡
    private void setupLevel()
    {
        // The train goes back to the start, facing up at (67, 140).
        playerState[0][0] = 0;
        playerState[0][1] = 67;
        playerState[0][2] = 140;

        // Each switch goes back to the first mode of its range: 0 for switches 0, 1, 6 and 7, and
        // 3 for switches 2 to 5.
        switchPositions[0][2] = 0;
        switchPositions[1][2] = 0;
        switchPositions[2][2] = 3;
        switchPositions[3][2] = 3;
        switchPositions[4][2] = 3;
        switchPositions[5][2] = 3;
        switchPositions[6][2] = 0;
        switchPositions[7][2] = 0;

        // Needs level already set to the new value, since file names embed it.
        loadLevelImages();

        // 30 makes updatePowerUps spawn on the first play frame.
        spawnTimer = 30;

        // Level 0 or a value above 3 matches no case and keeps the previous decayInterval and
        // powerUpCount.
        switch(level)
        {
            case 1:
                decayInterval = 5;
                powerUpCount = 2;
                loadLevel(1);
                break;

            case 2:
                decayInterval = 4;
                powerUpCount = 3;
                loadLevel(2);
                break;

            case 3:
                decayInterval = 3;
                powerUpCount = 5;
                loadLevel(3);
                break;
        }
    }

    //加载当前关卡图片
    private void loadLevelImages()
    {
        // File names embed the level: level 2 loads /back2a.png, /back2b.png, /mid2.png and
        // /up2.png. A slot that is not null is kept as it is.
        if(backgroundImages[0] == null)
        {
            backgroundImages[0] = GameUtil.loadImage("/back"+level+"a.png");
        }

        if(backgroundImages[1] == null)
        {
            backgroundImages[1] = GameUtil.loadImage("/back"+level+"b.png");
        }

        if(overlayImages[0] == null)
        {
            overlayImages[0] = GameUtil.loadImage("/mid"+level+".png");
        }

        if(overlayImages[1] == null)
        {
            overlayImages[1] = GameUtil.loadImage("/up"+level+".png");
        }

        // Unlike the images above, the switch sprites are replaced on every call: level 1 uses /a1
        // and /a2, level 2 /a3 and /a4, level 3 /a5 and /a6.
        switch (level)
        {
            case 1:
                switchSprites[0] = new Sprite("/a1.png", 6, 12, 12, false);
                switchSprites[1] = new Sprite("/a2.png", 6, 12, 12, false);
                break;

            case 2:
                switchSprites[0] = new Sprite("/a3.png", 6, 12, 12, false);
                switchSprites[1] = new Sprite("/a4.png", 6, 12, 12, false);
                break;

            case 3:
                switchSprites[0] = new Sprite("/a5.png", 6, 12, 12, false);
                switchSprites[1] = new Sprite("/a6.png", 6, 12, 12, false);
                break;
        }
    }

    //释放图片资源
    private void releaseLevelImages()
    {
        // Only the four level images are cleared; the switch sprites are overwritten by the next
        // loadLevelImages instead.
        backgroundImages[1] = backgroundImages[0] = null;
        overlayImages[1] = overlayImages[0] = null;
    }

    //绘制游戏
    private void drawGame(Graphics g)
    {
        // A true result means a key already changed state this frame, so no movement, timing or
        // drawing happens.
        if(handleInput())
            return;

        if(GameUtil.soundOn)
        {
            playMusic();
        }

        // turnPlayer runs before movePlayer, so a train inside a sensor's window is snapped onto
        // the point, given its new direction and then moved one step in the same frame.
        turnPlayer();

        movePlayer();

        // Power-ups are updated after the move, so pickups are tested against the new position.
        updatePowerUps();

        // Drawing order sets the layers: floor, switches, power-ups, train, cursor, then the HUD
        // on top.
        drawBackground(g);

        drawSwitches(g);

        drawPowerUps(g);

        drawPlayer(g);

        drawCursor(g);

        drawHud(g);

        // One pixel is lost whenever GameUtil.frameCounter is a multiple of decayInterval; with 4,
        // that is every fourth counter value.
        if(GameUtil.frameCounter % decayInterval == 0)
        {
            timeBarWidth--;
        }

        // State 17 shows the game-over message, which then hands on to the lose screen.
        if(timeBarWidth<=0)
        {
            changeState((byte)17);
        }

        // Levels 1 and 2 go to the level-won screen (16) and then the next intro; reaching 350 in
        // level 3 goes to the win screen (13).
        switch(level)
        {
            default:
                break;
            case 1:
                if (score >= 150) {
                    changeState((byte) 16);
                }
                break;
            case 2:
                if (score >= 250) {
                    changeState((byte) 16);
                }
                break;
            case 3:
                if (score >= 350) {
                    changeState((byte) 13);
                }
                break;
        }
    }

    //绘制界面
    private void drawHud(Graphics g)
    {
        // The clip is reset so the bar frame draws whole.
        g.setClip(0, 0, 176, 220);
        g.drawImage(barImages[0], 0, 5, 0);
        // Narrowing the clip to timeBarWidth shows only the left part of the fill image: at 82
        // half of the 164-pixel fill is visible, at 0 none.
        g.setClip(11, 7, timeBarWidth, 8);
        g.drawImage(barImages[1], 11, 7, 0);

        // 缓慢增加分数（每次增加1点）
        if (displayedScore < score)
        {
            displayedScore++;
            // 确保不超过目标分数
            if (displayedScore >= score)
            {
                displayedScore = score;
            }
        }

        GameUtil.drawNumber(g, numberImage, 100, 25, 8, 11, displayedScore, 8, 1);
    }

    //绘制道具
    private void drawPowerUps(Graphics g)
    {
        // Only slots in state 1 are drawn, each with the sprite for its type; the null test skips
        // slots that have not been created yet.
        for(int i = 0; i<powerUpCount ; i++ )
        {
            if(powerUps[i]!=null)
            {
                switch(powerUps[i].state)
                {
                    default:
                        break;

                    case 1:
                        powerUps[i].draw(g, powerSprites[powerUps[i].type]);
                        break;
                }
            }
        }
    }

    //更新道具
    private void updatePowerUps()
    {
        // Spawning happens on the frame spawnTimer is 30: the level's first frame and every 30
        // frames after it. Each idle slot (state 0) among the first powerUpCount gets a random
        // type, which indexes powerSprites and so must stay within 0..5.
        if(spawnTimer == 30)
        {
            for(int i = 0; i<powerUpCount ; i++)
            {
                if(powerUps[i].state == 0)
                {
                    powerUps[i].activate((byte)GameUtil.random(0,5));
                }
            }
        }

        // spawnTimer cycles 30, 29 … 1 and then back to 30.
        spawnTimer--;
        if(spawnTimer == 0)
        {
            spawnTimer = 30;
        }

        // Each live slot loses one frame of timeLeft; when it reaches 0 the slot returns to state
        // 0 and can respawn on the next spawn frame.
        for(int i =0;i<powerUpCount;i++)
        {
            if(powerUps[i].state == 1)
            {
                powerUps[i].timeLeft--;

                if(powerUps[i].timeLeft<=0)
                {
                    powerUps[i].state = 0;
                }

                // A pickup uses the same 3-pixel square as the sensors, centred on the power-up's
                // x and y.
                if(isNear(powerUps[i].x,powerUps[i].y))
                {
                    switch (powerUps[i].type)
                    {
                        default:
                            break;

                        // Type 0 takes time away: the bar shrinks by amount, stopping at 0, yet
                        // amount is still added to score.
                        case 0:
                            timeBarWidth-= powerUps[i].amount;

                            if(timeBarWidth<=0)
                            {
                                timeBarWidth = 0;
                            }

                            score+= powerUps[i].amount;
                            break;

                        case 1:
                            // Type 1 refills the bar by amount, up to the full 164.
                            timeBarWidth+= powerUps[i].amount;

                            if (timeBarWidth > 164)
                            {
                                timeBarWidth = 164;
                            }

                            score+= powerUps[i].amount;
                            break;

                        case 2:
                            // Types 2 and 3 set the speed to 4 or 6 for the rest of the game; both
                            // keep moveSpeed within the 4 to 7 range that sensor detection needs.
                            moveSpeed = 4;
                            score+= powerUps[i].amount;
                            break;

                        case 3:
                            moveSpeed = 6;
                            score+= powerUps[i].amount;
                            break;

                        // Types 4 and 5 only add score.
                        case 4:
                            score+= powerUps[i].amount;
                            break;

                        case 5:
                            score+= powerUps[i].amount;
                            break;
                    }
                    // Any pickup frees the slot, so the next spawn frame can fill it again.
                    powerUps[i].state = 0;
                }
            }
        }
    }

    //绘制光标
    private void drawCursor(Graphics g)
    {
        g.setClip(0, 0, 176, 220);
        g.setColor(0xFFFFFF);
        // Two outlines, 24 and 26 pixels square, drawn from the switch's top-left corner make a
        // 2-pixel frame; for switch 2 they start at (136, 89) and (135, 88).
        g.drawRect(switchPositions[selectedSwitch][0], switchPositions[selectedSwitch][1], 24, 24);
        g.drawRect(switchPositions[selectedSwitch][0] - 1, switchPositions[selectedSwitch][1] - 1, 26, 26);
    }

    //绘制背景
    private void drawBackground(Graphics g)
    {
        // Each level draws a grid of 10 by 9 tiles, 18 pixels each, from y 49 (x 0 to 179, y 49 to
        // 210), then the two overlays; only where overlayImages[0] goes differs between levels.
        switch (level)
        {
            default:
                break;

            case 1:
                // The first tile flips every two counter values. With 9 rows, the inner loop
                // toggles the flag an odd number of times and the extra toggle after it undoes
                // that, so every column starts alike: rows 0, 2, 4 and so on use one image, the
                // odd rows the other, and the pair swaps each phase.
                boolean alternatePattern = (GameUtil.frameCounter / 2) % 2 == 0;
                for(int x = 0;x<10;x++)
                {
                    for(int y = 0; y<9;y++)
                    {
                        g.drawImage(backgroundImages[alternatePattern ? 0 : 1], x*18, 49 + y*18, Graphics.TOP | Graphics.LEFT);
                        alternatePattern = !alternatePattern;
                    }
                    alternatePattern = !alternatePattern;
                }
                g.drawImage(overlayImages[1], 0, 0, 0);
                // Level 1 sets the image flush with the bottom edge: one 40 pixels high goes at y
                // 180.
                g.drawImage(overlayImages[0], 0, 220 - overlayImages[0].getHeight(), 0);
                break;

            case 2:
                alternatePattern = (GameUtil.frameCounter / 2) % 2 == 0;
                for (int x = 0; x < 10; x++)
                {
                    for (int y = 0; y < 9; y++)
                    {
                        g.drawImage(backgroundImages[alternatePattern ? 0 : 1], x * 18, 49 + y * 18, Graphics.TOP | Graphics.LEFT);
                        alternatePattern = !alternatePattern;
                    }

                    alternatePattern = !alternatePattern;
                }
                g.drawImage(overlayImages[1], 0, 0, 0);
                // Levels 2 and 3 place it at fixed points instead.
                g.drawImage(overlayImages[0], 11, 44, 0);
                break;

            case 3:
                alternatePattern = (GameUtil.frameCounter / 2) % 2 == 0;
                for (int x = 0; x < 10; x++)
                {
                    for (int y = 0; y < 9; y++)
                    {
                        g.drawImage(backgroundImages[alternatePattern ? 0 : 1], x * 18, 49 + y * 18, Graphics.TOP | Graphics.LEFT);
                        alternatePattern = !alternatePattern;
                    }

                    alternatePattern = !alternatePattern;
                }
                g.drawImage(overlayImages[1], 0, 0, 0);
                g.drawImage(overlayImages[0], 16, 49, 0);
                break;
        }
    }

    //绘制开关
    private void drawSwitches(Graphics g)
    {
        // A switch's mode is also its frame number. Sprite [0] is drawn with frames 0 to 2 for
        // switches 0 and 1 and frames 3 to 5 for switches 4 and 5; sprite [1] with frames 3 to 5
        // for switches 2 and 3 and 0 to 2 for switches 6 and 7. The +12 offset is measured from
        // the corner the cursor box starts at; switches 6 and 7 use +13.
        switchSprites[0].drawFrame(switchPositions[0][2], g, switchPositions[0][0] + 12, switchPositions[0][1] + 12, false );
        switchSprites[0].drawFrame(switchPositions[1][2], g, switchPositions[1][0] + 12, switchPositions[1][1] + 12, false );
        switchSprites[1].drawFrame(switchPositions[2][2], g, switchPositions[2][0] + 12, switchPositions[2][1] + 12, false );
        switchSprites[1].drawFrame(switchPositions[3][2], g, switchPositions[3][0] + 12, switchPositions[3][1] + 12, false );
        switchSprites[0].drawFrame(switchPositions[4][2], g, switchPositions[4][0] + 12, switchPositions[4][1] + 12, false );
        switchSprites[0].drawFrame(switchPositions[5][2], g, switchPositions[5][0] + 12, switchPositions[5][1] + 12, false );
        switchSprites[1].drawFrame(switchPositions[6][2], g, switchPositions[6][0] + 13, switchPositions[6][1] + 12, false );
        switchSprites[1].drawFrame(switchPositions[7][2], g, switchPositions[7][0] + 13, switchPositions[7][1] + 12, false );
    }

    //绘制火车
    private void drawPlayer(Graphics g)
    {
        // The sprite is chosen by direction code; a code outside 0 to 3 draws nothing.
        switch (playerState[0][0])
        {
            case 0:
                playerSprites[0].draw(g, playerState[0][1], playerState[0][2], false);
                break;
            case 1:
                playerSprites[1].draw(g, playerState[0][1], playerState[0][2], false);
                break;

            case 2:
                playerSprites[2].draw(g, playerState[0][1], playerState[0][2], false);
                break;

            case 3:
                playerSprites[3].draw(g, playerState[0][1], playerState[0][2], false);
                break;
        }
    }

    //转向
    private void turnPlayer()
    {
        // Sensors are tried from 0 to 7 and at most one acts: the first within 3 pixels snaps the
        // train onto its point and picks a direction from the train's direction and that switch's
        // mode. Example: heading up (0) at (67, 62) with switch 0 in mode 1, the train is put at
        // (67, 60) facing right (3). Sensors 0 to 6 then return, even when the direction has no
        // case and the train passes straight on, so corners are not checked that frame.
        if(isNear(sensorPoints[0][0], sensorPoints[0][1]))
        {
            // Directions with a case: 0, 2 and 3 at sensors 0 and 1; 0, 1 and 3 at sensors 2 and
            // 3; 1, 2 and 3 at sensors 4 and 5; 0, 1 and 2 at sensors 6 and 7.
            switch (playerState[0][0])
            {
                case 0:
                    // At sensor 0, mode 0 keeps a train heading left (2) or right (3) on its
                    // course and sends one heading up (0) back down (1); modes 1 and 2 give the
                    // other two exits.
                    switch (switchPositions[0][2])
                    {
                        case 0:
                            playerState[0][1] = 67;
                            playerState[0][2] = 60;
                            playerState[0][0] = 1;
                            break;

                        case 1:
                            playerState[0][1] = 67;
                            playerState[0][2] = 60;
                            playerState[0][0] = 3;
                            break;

                        case 2:
                            playerState[0][1] = 67;
                            playerState[0][2] = 60;
                            playerState[0][0] = 2;
                            break;
                    }
                    break;

                case 2:
                    switch (switchPositions[0][2])
                    {
                        case 0:
                            playerState[0][1] = 67;
                            playerState[0][2] = 60;
                            playerState[0][0] = 2;
                            break;

                        case 1:
                            playerState[0][1] = 67;
                            playerState[0][2] = 60;
                            playerState[0][0] = 1;
                            break;

                        case 2:
                            playerState[0][1] = 67;
                            playerState[0][2] = 60;
                            playerState[0][0] = 3;
                            break;
                    }
                    break;

                case 3:
                    switch (switchPositions[0][2])
                    {
                        case 0:
                            playerState[0][1] = 67;
                            playerState[0][2] = 60;
                            playerState[0][0] = 3;
                            break;

                        case 1:
                            playerState[0][1] = 67;
                            playerState[0][2] = 60;
                            playerState[0][0] = 2;
                            break;

                        case 2:
                            playerState[0][1] = 67;
                            playerState[0][2] = 60;
                            playerState[0][0] = 1;
                            break;
                    }
                    break;
            }
            return;
        }else if(isNear(sensorPoints[1][0],sensorPoints[1][1]))
        {
            // Sensor 1 uses the same table as sensor 0, with the train snapped to x 108.
            switch (playerState[0][0])
            {
                case 0:
                    switch (switchPositions[1][2])
                    {
                        case 0:
                            playerState[0][1] = 108;
                            playerState[0][2] = 60;
                            playerState[0][0] = 1;
                            break;

                        case 1:
                            playerState[0][1] = 108;
                            playerState[0][2] = 60;
                            playerState[0][0] = 3;
                            break;

                        case 2:
                            playerState[0][1] = 108;
                            playerState[0][2] = 60;
                            playerState[0][0] = 2;
                            break;
                    }
                    break;

                case 2:
                    switch (switchPositions[1][2])
                    {
                        case 0:
                            playerState[0][1] = 108;
                            playerState[0][2] = 60;
                            playerState[0][0] = 2;
                            break;

                        case 1:
                            playerState[0][1] = 108;
                            playerState[0][2] = 60;
                            playerState[0][0] = 1;
                            break;

                        case 2:
                            playerState[0][1] = 108;
                            playerState[0][2] = 60;
                            playerState[0][0] = 3;
                            break;
                    }
                    break;

                case 3:
                    switch (switchPositions[1][2])
                    {
                        case 0:
                            playerState[0][1] = 108;
                            playerState[0][2] = 60;
                            playerState[0][0] = 3;
                            break;

                        case 1:
                            playerState[0][1] = 108;
                            playerState[0][2] = 60;
                            playerState[0][0] = 2;
                            break;

                        case 2:
                            playerState[0][1] = 108;
                            playerState[0][2] = 60;
                            playerState[0][0] = 1;
                            break;
                    }
                    break;
            }
            return;
        }else if(isNear(sensorPoints[2][0],sensorPoints[2][1]))
        {
            switch (playerState[0][0])
            {
                case 0:
                    // At sensor 2, mode 3 keeps a train heading up (0) or down (1) on its course
                    // and turns one heading right (3) to the left (2); modes 4 and 5 give the
                    // other exits.
                    switch (switchPositions[2][2])
                    {
                        case 3:
                            playerState[0][1] = 147;
                            playerState[0][2] = 101;
                            playerState[0][0] = 0;
                            break;

                        case 4:
                            playerState[0][1] = 147;
                            playerState[0][2] = 101;
                            playerState[0][0] = 2;
                            break;

                        case 5:
                            playerState[0][1] = 147;
                            playerState[0][2] = 101;
                            playerState[0][0] = 1;
                            break;
                    }
                    break;

                case 1:
                    switch (switchPositions[2][2])
                    {
                        case 3:
                            playerState[0][1] = 147;
                            playerState[0][2] = 101;
                            playerState[0][0] = 1;
                            break;

                        case 4:
                            playerState[0][1] = 147;
                            playerState[0][2] = 101;
                            playerState[0][0] = 0;
                            break;

                        case 5:
                            playerState[0][1] = 147;
                            playerState[0][2] = 101;
                            playerState[0][0] = 2;
                            break;
                    }
                    break;

                case 3:
                    switch (switchPositions[2][2])
                    {
                        case 3:
                            playerState[0][1] = 147;
                            playerState[0][2] = 101;
                            playerState[0][0] = 2;
                            break;

                        case 4:
                            playerState[0][1] = 147;
                            playerState[0][2] = 101;
                            playerState[0][0] = 1;
                            break;

                        case 5:
                            playerState[0][1] = 147;
                            playerState[0][2] = 101;
                            playerState[0][0] = 0;
                            break;
                    }
                    break;
            }
            return;
        }else if(isNear(sensorPoints[3][0],sensorPoints[3][1]))
        {
            // Sensor 3 uses the same table as sensor 2, with the train snapped to y 140.
            switch (playerState[0][0])
            {
                case 0:
                    switch (switchPositions[3][2])
                    {
                        case 3:
                            playerState[0][1] = 147;
                            playerState[0][2] = 140;
                            playerState[0][0] = 0;
                            break;

                        case 4:
                            playerState[0][1] = 147;
                            playerState[0][2] = 140;
                            playerState[0][0] = 2;
                            break;

                        case 5:
                            playerState[0][1] = 147;
                            playerState[0][2] = 140;
                            playerState[0][0] = 1;
                            break;
                    }
                    break;

                case 1:
                    switch (switchPositions[3][2])
                    {
                        case 3:
                            playerState[0][1] = 147;
                            playerState[0][2] = 140;
                            playerState[0][0] = 1;
                            break;

                        case 4:
                            playerState[0][1] = 147;
                            playerState[0][2] = 140;
                            playerState[0][0] = 0;
                            break;

                        case 5:
                            playerState[0][1] = 147;
                            playerState[0][2] = 140;
                            playerState[0][0] = 2;
                            break;
                    }
                    break;

                case 3:
                    switch (switchPositions[3][2])
                    {
                        case 3:
                            playerState[0][1] = 147;
                            playerState[0][2] = 140;
                            playerState[0][0] = 2;
                            break;

                        case 4:
                            playerState[0][1] = 147;
                            playerState[0][2] = 140;
                            playerState[0][0] = 1;
                            break;

                        case 5:
                            playerState[0][1] = 147;
                            playerState[0][2] = 140;
                            playerState[0][0] = 0;
                            break;
                    }
                    break;
            }
            return;
        }else if(isNear(sensorPoints[4][0],sensorPoints[4][1]))
        {
            switch (playerState[0][0])
            {
                // At sensor 4, mode 3 keeps a train heading left (2) or right (3) on its course
                // and turns one heading down (1) to up (0); modes 4 and 5 give the other exits.
                case 1:
                    switch (switchPositions[4][2])
                    {
                        case 3:
                            playerState[0][1] = 108;
                            playerState[0][2] = 181;
                            playerState[0][0] = 0;
                            break;

                        case 4:
                            playerState[0][1] = 108;
                            playerState[0][2] = 181;
                            playerState[0][0] = 2;
                            break;

                        case 5:
                            playerState[0][1] = 108;
                            playerState[0][2] = 181;
                            playerState[0][0] = 3;
                            break;
                    }
                    break;

                case 2:
                    switch (switchPositions[4][2])
                    {
                        case 3:
                            playerState[0][1] = 108;
                            playerState[0][2] = 181;
                            playerState[0][0] = 2;
                            break;

                        case 4:
                            playerState[0][1] = 108;
                            playerState[0][2] = 181;
                            playerState[0][0] = 3;
                            break;

                        case 5:
                            playerState[0][1] = 108;
                            playerState[0][2] = 181;
                            playerState[0][0] = 0;
                            break;
                    }
                    break;

                case 3:
                    switch (switchPositions[4][2])
                    {
                        case 3:
                            playerState[0][1] = 108;
                            playerState[0][2] = 181;
                            playerState[0][0] = 3;
                            break;

                        case 4:
                            playerState[0][1] = 108;
                            playerState[0][2] = 181;
                            playerState[0][0] = 0;
                            break;

                        case 5:
                            playerState[0][1] = 108;
                            playerState[0][2] = 181;
                            playerState[0][0] = 2;
                            break;
                    }
                    break;
            }
            return;
        }else if(isNear(sensorPoints[5][0],sensorPoints[5][1]))
        {
            // Sensor 5 uses the same table as sensor 4, with the train snapped to x 67.
            switch (playerState[0][0])
            {
                case 1:
                    switch (switchPositions[5][2])
                    {
                        case 3:
                            playerState[0][1] = 67;
                            playerState[0][2] = 181;
                            playerState[0][0] = 0;
                            break;

                        case 4:
                            playerState[0][1] = 67;
                            playerState[0][2] = 181;
                            playerState[0][0] = 2;
                            break;

                        case 5:
                            playerState[0][1] = 67;
                            playerState[0][2] = 181;
                            playerState[0][0] = 3;
                            break;
                    }
                    break;

                case 2:
                    switch (switchPositions[5][2])
                    {
                        case 3:
                            playerState[0][1] = 67;
                            playerState[0][2] = 181;
                            playerState[0][0] = 2;
                            break;

                        case 4:
                            playerState[0][1] = 67;
                            playerState[0][2] = 181;
                            playerState[0][0] = 3;
                            break;

                        case 5:
                            playerState[0][1] = 67;
                            playerState[0][2] = 181;
                            playerState[0][0] = 0;
                            break;
                    }
                    break;

                case 3:
                    switch (switchPositions[5][2])
                    {
                        case 3:
                            playerState[0][1] = 67;
                            playerState[0][2] = 181;
                            playerState[0][0] = 3;
                            break;

                        case 4:
                            playerState[0][1] = 67;
                            playerState[0][2] = 181;
                            playerState[0][0] = 0;
                            break;

                        case 5:
                            playerState[0][1] = 67;
                            playerState[0][2] = 181;
                            playerState[0][0] = 2;
                            break;
                    }
                    break;
            }
            return;
        }else if(isNear(sensorPoints[6][0],sensorPoints[6][1]))
        {
            switch (playerState[0][0])
            {
                case 0:
                    // At sensor 6, mode 0 keeps a train heading up (0) or down (1) on its course
                    // and turns one heading left (2) to the right (3); modes 1 and 2 give the
                    // other exits.
                    switch (switchPositions[6][2])
                    {
                        case 0:
                            playerState[0][1] = 28;
                            playerState[0][2] = 140;
                            playerState[0][0] = 0;
                            break;

                        case 1:
                            playerState[0][1] = 28;
                            playerState[0][2] = 140;
                            playerState[0][0] = 3;
                            break;

                        case 2:
                            playerState[0][1] = 28;
                            playerState[0][2] = 140;
                            playerState[0][0] = 1;
                            break;
                    }
                    break;

                case 1:
                    switch (switchPositions[6][2])
                    {
                        case 0:
                            playerState[0][1] = 28;
                            playerState[0][2] = 140;
                            playerState[0][0] = 1;
                            break;

                        case 1:
                            playerState[0][1] = 28;
                            playerState[0][2] = 140;
                            playerState[0][0] = 0;
                            break;

                        case 2:
                            playerState[0][1] = 28;
                            playerState[0][2] = 140;
                            playerState[0][0] = 3;
                            break;
                    }
                    break;

                case 2:
                    switch (switchPositions[6][2])
                    {
                        case 0:
                            playerState[0][1] = 28;
                            playerState[0][2] = 140;
                            playerState[0][0] = 3;
                            break;

                        case 1:
                            playerState[0][1] = 28;
                            playerState[0][2] = 140;
                            playerState[0][0] = 1;
                            break;

                        case 2:
                            playerState[0][1] = 28;
                            playerState[0][2] = 140;
                            playerState[0][0] = 0;
                            break;
                    }
                    break;
            }
            return;
        }else if(isNear(sensorPoints[7][0],sensorPoints[7][1]))
        {
            // Sensor 7 uses the same table as sensor 6, with the train snapped to y 101.
            switch (playerState[0][0])
            {
                case 0:
                    switch (switchPositions[7][2])
                    {
                        case 0:
                            playerState[0][1] = 28;
                            playerState[0][2] = 101;
                            playerState[0][0] = 0;
                            break;

                        case 1:
                            playerState[0][1] = 28;
                            playerState[0][2] = 101;
                            playerState[0][0] = 3;
                            break;

                        case 2:
                            playerState[0][1] = 28;
                            playerState[0][2] = 101;
                            playerState[0][0] = 1;
                            break;
                    }
                    break;

                case 1:
                    switch (switchPositions[7][2])
                    {
                        case 0:
                            playerState[0][1] = 28;
                            playerState[0][2] = 101;
                            playerState[0][0] = 1;
                            break;

                        case 1:
                            playerState[0][1] = 28;
                            playerState[0][2] = 101;
                            playerState[0][0] = 0;
                            break;

                        case 2:
                            playerState[0][1] = 28;
                            playerState[0][2] = 101;
                            playerState[0][0] = 3;
                            break;
                    }
                    break;

                case 2:
                    switch (switchPositions[7][2])
                    {
                        case 0:
                            playerState[0][1] = 28;
                            playerState[0][2] = 101;
                            playerState[0][0] = 3;
                            break;

                        case 1:
                            playerState[0][1] = 28;
                            playerState[0][2] = 101;
                            playerState[0][0] = 1;
                            break;

                        case 2:
                            playerState[0][1] = 28;
                            playerState[0][2] = 101;
                            playerState[0][0] = 0;
                            break;
                    }
                    break;
            }
        }

        // Sensor 7 has no return, but no corner lies within 3 pixels of it, so sensors and corners
        // still act at most once per frame. Corners need no switch: corner 0 turns up (0) to right
        // (3) and left (2) to down (1), and other directions pass unchanged. Corner points use x
        // 27 and y 180, one pixel off the sensors' 28 and 181.
        if(isNear(cornerPositions[0][0],cornerPositions[0][1]))
        {
            switch (playerState[0][0])
            {
                case 0:
                    playerState[0][1] = 27;
                    playerState[0][2] = 60;
                    playerState[0][0] = 3;
                    break;

                case 2:
                    playerState[0][1] = 27;
                    playerState[0][2] = 60;
                    playerState[0][0] = 1;
                    break;
            }
        }else if(isNear(cornerPositions[1][0],cornerPositions[1][1]))
        {
            // Corner 1 turns up (0) to left (2) and right (3) to down (1).
            switch (playerState[0][0])
            {
                case 0:
                    playerState[0][1] = 147;
                    playerState[0][2] = 60;
                    playerState[0][0] = 2;
                    break;

                case 3:
                    playerState[0][1] = 147;
                    playerState[0][2] = 60;
                    playerState[0][0] = 1;
                    break;
            }
        }else if(isNear(cornerPositions[2][0],cornerPositions[2][1]))
        {
            // Corner 2 turns down (1) to left (2) and right (3) to up (0).
            switch(playerState[0][0])
            {
                case 1:
                    playerState[0][1] = 147;
                    playerState[0][2] = 180;
                    playerState[0][0] = 2;
                    break;

                case 3:
                    playerState[0][1] = 147;
                    playerState[0][2] = 180;
                    playerState[0][0] = 0;
                    break;
            }
        }else if(isNear(cornerPositions[3][0],cornerPositions[3][1]))
        {
            // Corner 3 turns down (1) to right (3) and left (2) to up (0).
            switch (playerState[0][0])
            {
                case 1:
                    playerState[0][1] = 27;
                    playerState[0][2] = 180;
                    playerState[0][0] = 3;
                    break;

                case 2:
                    playerState[0][1] = 27;
                    playerState[0][2] = 180;
                    playerState[0][0] = 0;
                    break;
            }
        }
    }

    //移动
    private void movePlayer()
    {
        // Moves moveSpeed pixels along the axis of the direction code. The four tests are separate
        // ifs, but only one can match because the code holds a single value.
        if(playerState[0][0] == 0 )
        {
            playerState[0][2] -= moveSpeed;
        }

        if(playerState[0][0] == 1)
        {
            playerState[0][2] += moveSpeed;
        }

        if (playerState[0][0] == 2)
        {
            playerState[0][1] -= moveSpeed;
        }

        if (playerState[0][0] == 3)
        {
            playerState[0][1] += moveSpeed;
        }
    }

    //是否与传感器坐标相近
    private boolean isNear(int detectorX, int detectorY)
    {
       // True when the train lies within 3 pixels on both axes, a 7 by 7 square around the point:
       // (70, 57) is near (67, 60), and (71, 60) is not.
       int dx =  Math.abs(playerState[0][1] - detectorX);
       int dy = Math.abs(playerState[0][2] - detectorY);

        if(dx<4 && dy<4)
            return true;
        else
            return false;
    }

    //输入名字
    private void drawNameEntry(Graphics g)
    {
        // A true result means the name was saved and nameChars set to null, so drawing has to stop
        // here.
        if(handleNameInput())
            return;

        g.setColor(0x000000);
        g.fillRect(0,0,176,220);
        g.setColor(0xFF9D11);

        //左侧提示文字，右侧显示输入的名字
        g.drawString(GameUtil.getString(21), 15, 15, Graphics.TOP | Graphics.LEFT);

        // The three name slots sit 15 pixels apart from x 120; the slot being edited blinks, drawn
        // only on even counter values.
        for(int j = 0;j<3;j++)
        {
            if( j != nameIndex || GameUtil.frameCounter % 2 == 0)
            {
                g.drawChar(nameChars[j],120+j*15,15,Graphics.TOP|Graphics.LEFT);
            }
        }

        // 28 choices in 7 columns and 4 rows: 0 to 25 are A to Z, 26 is '_' and 27 is the string
        // that steps back one slot. Cell i sits at x 15 + (i % 7) × 22, y 50 + (i / 7) × 30, so
        // 'Z' (25) is column 4, row 3, at (103, 140).
        for(int i = 0; i<28;i++)
        {
            // Only the selected cell is drawn white; the colour goes back to orange just after it.
            if(i == charIndex)
            {
                g.setColor(0xFFFFFF);
            }

            switch(i)
            {
                case 26:
                    g.drawChar('_', 15 + (i % 7) * 22, 50 + (i / 7) * 30, Graphics.TOP | Graphics.LEFT);
                    break;

                case 27:
                    // Cell 27 is a string, so it starts 6 pixels left of its column, at (141,
                    // 140).
                    g.drawString(GameUtil.getString(23), 9 + (i % 7) * 22, 50 + (i / 7) * 30, Graphics.TOP | Graphics.LEFT);
                    break;

                default:
                    g.drawChar((char)('A' + i), 15 + (i % 7) * 22, 50 + (i / 7) * 30, Graphics.TOP | Graphics.LEFT);
                    break;
            }

            if(i == charIndex)
            {
                g.setColor(0xFF9D11);
            }
        }

        g.setColor(0xFFFF00);
        g.drawString(GameUtil.getString(22), 10, 215, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(GameUtil.getString(19), 166, 215, Graphics.BOTTOM | Graphics.RIGHT);
    }

    //输入名字
    private boolean handleNameInput()
    {
        if (inputReady == 0) return false;

        boolean shouldReturn = false;

        // 选择当前字符
        if (keyHeld((byte)17) || keyHeld((byte)19) || keyHeld((byte)5))
        {
            // Keys 17, 19 and 5 act on the selected cell, and the else-if chain handles one key
            // per call. If nameIndex starts within 0 to 2 it stays there: it stops at 2 after a
            // write, so further letters overwrite the last slot, and cell 27 only moves back
            // without clearing the character.
            switch(charIndex)
            {
                case 26:
                    nameChars[nameIndex] = '_';
                    if (nameIndex < 2  ) {
                        nameIndex++;
                    }
                    break;

                case 27:
                    if (nameIndex > 0) {
                        nameIndex--;
                    }
                    break;

                default:
                    nameChars[nameIndex] = (char)(charIndex + 'A');
                    if (nameIndex < 2) {
                        nameIndex++;
                    }
                    break;
            }
        }

        // 确认名字并保存记录
        else if (keyHeld((byte)18))
        {
            // Key 18 confirms. The name and score overwrite the last entry of the score tables
            // before saveScore runs, then score and displayedScore return to 0 for the next game.
            // nameChars is dropped, which is why true is returned to stop drawing.
            changeState((byte)9); // STATE_HELP
            scoreNames[scoreNames.length - 1] = String.valueOf(nameChars);
            scoreValues[scoreValues.length - 1] = score;
            saveScore();
            nameChars = null;
            shouldReturn = true;
            score = 0;
            displayedScore = 0;
        }

        // 前一个字符
        else if (keyHeld((byte)10))
        {
            // Single steps wrap across the whole grid: left from 0 goes to 27, right from 27 to 0.
            charIndex--;
            if (charIndex < 0) {
                charIndex = 27;
            }
        }

        // 后一个字符
        else if (keyHeld((byte)12))
        {
            charIndex++;
            if (charIndex >= 28) {
                charIndex = 0;
            }
        }

        // 上一行
        else if (keyHeld((byte)11))
        {
            // Row moves keep the column: up from 3 gives -4, wrapped to 24; down from 24 gives 31,
            // wrapped to 3.
            charIndex -= 7;
            if (charIndex < 0) {
                charIndex += 28; // 循环到末尾
            }
        }

        // 下一行
        else if (keyHeld((byte)13))
        {
            charIndex += 7;
            if (charIndex >= 28) {
                charIndex -= 28; // 循环到开头
            }
        }

        // Runs on every call that passed the inputReady check, including the one that saves the
        // name.
        updateInput();
        return shouldReturn;
    }

    //绘制胜利
    private void drawWin(Graphics g)
    {
        // First of 30 frames: the screen is blanked once, and the image is drawn over it each
        // frame.
        if(countdown == 30)
        {
            g.setColor(0x000000);
            g.fillRect(0,0,176,220);
        }

        if (winImage == null)
        {
            winImage = GameUtil.loadImage("/win.png");
        }

        g.drawImage(winImage, 88 , 110, Graphics.HCENTER | Graphics.VCENTER);

        // countdown has to be 30 on entry for the blanking above; it is set back to 30 on leaving,
        // so the next win or lose screen starts full.
        countdown--;
        if (countdown <= 0)
        {
            changeState((byte)10); //变更为输入名字界面
            countdown = 30;

            // Train, switches and level settings go back to their level-1 starting values. level
            // and score are left as they are, and name entry reads score.
            playerState[0][0] = 0;
            playerState[0][1] = 67;
            playerState[0][2] = 140;

            switchPositions[0][2] = 0;
            switchPositions[1][2] = 0;
            switchPositions[2][2] = 3;
            switchPositions[3][2] = 3;
            switchPositions[4][2] = 3;
            switchPositions[5][2] = 3;
            switchPositions[6][2] = 0;
            switchPositions[7][2] = 0;


            spawnTimer = 30;
            decayInterval = 5;
            powerUpCount = 2;

            inLevel = false;
            canResume = 0;
        }
    }

    //绘制失败
    private void drawLose(Graphics g)
    {
        // Same steps as drawWin with the lose image; both end at name entry (state 10).
        if(countdown == 30)
        {
            g.setColor(0x000000);
            g.fillRect(0,0,176, 220);
        }

        if (loseImage == null)
        {
            loseImage = GameUtil.loadImage("/lose.png");
        }

        g.drawImage(loseImage, 88, 110, Graphics.HCENTER | Graphics.VCENTER);

        // After 30 frames the resets below match the ones drawWin makes.
        countdown--;
        if (countdown <= 0)
        {
            changeState((byte)10);
            countdown = 30;

            playerState[0][0] = 0;
            playerState[0][1] = 67;
            playerState[0][2] = 140;

            switchPositions[0][2] = 0;
            switchPositions[1][2] = 0;
            switchPositions[2][2] = 3;
            switchPositions[3][2] = 3;
            switchPositions[4][2] = 3;
            switchPositions[5][2] = 3;
            switchPositions[6][2] = 0;
            switchPositions[7][2] = 0;


            spawnTimer = 30;
            decayInterval = 5;
            powerUpCount = 2;

            inLevel = false;
            canResume = 0;
        }
    }

    //绘制暂停
    private void drawPause(Graphics g)
    {
        //设置小号字体
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        if (keyHeld((byte)17))
        {
            // Key 17 quits to state 3 with canResume 1, the same as in-game key 18. Key 18
            // resumes play.
            changeState((byte)3);
            canResume = 1;
        }
        else if (keyHeld((byte)18))
        {
            // Key 18 resumes play in state 4 with all game fields as they were.
            changeState((byte)4);
        }
        // Runs on every pause frame, whether or not a key was acted on.
        updateInput();

        // The small font set above lasts only until the next paint sets this.font again.
        g.setColor(0xFF4100); //设置一个颜色用来画当前暂停位置的背景颜色
        // Red box behind the blinking label, 60 by 20 at (58, 70).
        g.fillRect(58, 70, 60, 20);

        // 线
        g.fillRect(0, 220 - 19, 176, 1);

        // 底部
        g.setColor(0xBBBBBB);
        // Grey strip for the soft-key labels, from y 197 to 219.
        g.fillRect(0, 220 - 23, 176, 23);


        //文字颜色
        g.setColor(0x000000);

        //动态显示高亮
        if (GameUtil.frameCounter % 2 == 0)//按照一定时间在闪烁效果
        {
            // Blinks: drawn only on even counter values.
            g.drawString("暂停中", 88, 66, Graphics.HCENTER | Graphics.TOP);
        }

        //软键位置
        g.drawString("退出", 0, 220 - 2, Graphics.LEFT | Graphics.BOTTOM);
        // The labels sit at the bottom corners, matching key 17 (quit) on the left and key 18
        // (resume) on the right.
        g.drawString("继续", 176, 220 - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    //绘制游戏结束
    private void drawGameOver(Graphics g){
        // timer is 30 on entry, left there by the level intro since drawGame does not change it,
        // so the screen is blanked once.
        if(timer == 30)
        {
            g.setColor(0x000000);
            g.fillRect(0,0,176,220);
        }

        g.setColor(0xFFFFFF);
        g.drawString("游戏失败", 88, 110, Graphics.HCENTER | Graphics.TOP);

        if (timer > 0)
        {
            timer--;
        }

        // With no key this leaves after 16 frames: timer drops from 30 and first goes below 15 on
        // the 16th frame (30 − 16 = 14). Key 14 leaves at once.
        if (timer < 15 || keyHeld((byte)14))
        {
            changeState((byte)14); // 进入lose状态
            timer = 30;
        }
    }

    //绘制游戏胜利
    private void drawGameWon(Graphics g){
        if(timer == 30)
        {
            g.setColor(0x000000);
            g.fillRect(0,0,176,220);
        }

        g.setColor(0xFFFFFF);
        g.drawString("游戏胜利", 88, 110, Graphics.HCENTER | Graphics.TOP);

        if (timer > 0)
        {
            timer--;
        }

        // Same timing as the game-over screen; the next intro (state 11) needs timer at 30, set
        // just below.
        if (timer < 15 || keyHeld((byte)14))
        {
            changeState((byte)11); // 进入下一关介绍
            timer = 30;
        }
    }

    //绘制游戏说明
    private void drawStory(Graphics g)
    {
        if(timer== 30)
        {
            g.setColor(0x000000);
            g.fillRect(0,0,176,220);
        }

        g.setColor(0xFFFFFF);

        g.drawString("火车自动沿轨道前进，", 88, 30, Graphics.HCENTER | Graphics.TOP);
        g.drawString("前方道路不通时，火车", 88, 50, Graphics.HCENTER | Graphics.TOP);
        g.drawString("就会自动转向并前进。", 88, 70, Graphics.HCENTER | Graphics.TOP);
        g.drawString("玩家需要控制轨道中的", 88, 90, Graphics.HCENTER | Graphics.TOP);
        g.drawString("岔路口，改变火车的前", 88, 110, Graphics.HCENTER | Graphics.TOP);
        g.drawString("进路线，让火车吃掉轨", 88, 130, Graphics.HCENTER | Graphics.TOP);
        g.drawString("道上随即出现的宝物或", 88, 150, Graphics.HCENTER | Graphics.TOP);
        g.drawString("者敌人。", 88, 170, Graphics.HCENTER | Graphics.TOP);

        // timer drops only on even counter values, so it takes 21 decrements, about 42 frames, to
        // fall below 10.
        if (timer > 0 && (GameUtil.frameCounter & 1) == 0)
        {
            timer--;
        }

        // Key 14 skips the wait. State 11 is the intro to level 1, and timer is set to 30 for it.
        if (timer < 10 || keyHeld((byte)14))
        {
            changeState((byte)11);
            timer = 30;
        }
    }
}
