/*
 * Runs a puck-and-paddle table game on a MIDP canvas: the player's paddle works the lower half, a
 * computer paddle works the upper half, and the game also has an intro, main and pause menus,
 * paged help, and a level number saved to a record store. A single game thread loops over
 * gameState, and each state draws into an offscreen image that paint copies to the screen after
 * repaint and serviceRepaints. During play each frame moves the player's paddle from key input,
 * steers the computer paddle, runs timed treasures, moves the puck with paddle contacts and wall
 * bounces, and tests the doors. A goal switches to a scoring state, which shows faces and banners,
 * resets the round and hands over the serve. Key and command callbacks change keyDown,
 * lastKeyCode, menuIndex and gameState, and some menu choices start a level or reload menus
 * directly; the game thread acts on the new state on its next pass.
 */
package pGame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 主游戏画布类
 *
 */
public class GameCanvas extends Canvas implements CommandListener, Runnable {

    /**
     * The constructor sets this true only after the game thread has started, so until then that
     * thread's loop skips every state. It is volatile so that thread sees the new value.
     */
    private volatile boolean running; //游戏运行标志
    /**
     * Raw key codes compared directly with the codes passed to keyPressed, alongside the standard
     * KEY_NUM constants; code -7 is tested separately in updatePlayerPaddle.
     */
    private final int UP = -1; //上
    private final int DOWN = -2; //下
    private final int LEFT = -3; //左
    private final int RIGHT = -4; //右
    private final int FIRE = -5; //确定
    /**
     * Only one key is tracked: a second press replaces this code, and keyReleased clears keyDown
     * only when the released key matches it.
     */
    private int lastKeyCode; //最后按下的键
    private boolean keyDown; //是否有键按下
    private int tick;
    /**
     * Player paddle velocity in pixels per frame. It grows by one per frame while a direction key
     * is held and shrinks by one per frame after release. It is clamped to the paddle's count and
     * zeroed when the paddle stops at a wall or hits the puck.
     */
    private int paddleDX; //横向移动
    private int paddleDY; //纵向移动
    private Command startCommand = new Command(" ", Command.SCREEN, 1);
    private Command selectCommand = new Command("选择", Command.SCREEN, 1);
    private Command menuCommand = new Command("菜单", Command.SCREEN, 1);
    private Command backCommand = new Command("返回", Command.SCREEN, 1);
    private String[] helpText = new String[] { "        游戏介绍", "这是一款益智类游", "戏，鲁滨逊为了成", "为森林之王而与动", "物们进行了一场乐", "趣横生的比赛。  ", "", "", "       操作说明", "游戏规则非常简单", "，您只需要控制方", "向键或者数字键",
            "2、4、6、8来移", "动挡板，将球撞入", "对方的球门即可", "以取得胜利。", "       公司介绍", "示例互动娱乐", "工作室", "客服电话：", "000-00000000", "E-MAIL：", "support@studio.example", " ", "       开发团队",
            "策划：甲", "美术：乙", "程序：丙" }; //帮助文本
    /**
     * Which soft-key set is installed: 0 help, 1 playing, 2 pause menu, 3 main menu, -1 none.
     * applyCommands reads it to know which commands to remove before adding the next set.
     */
    private int commandState; //命令状态
    /**
     * True until the first startLevel loads the shared table, face, paddle, door, treasure and
     * digit images; later matches reuse them.
     */
    private boolean resourcesPending = true; //资源是否需要载入
    private static final int GRID_COLS = 4;
    private static final int GRID_ROWS = 4;
    /**
     * Playfield bounds in pixels: paddles and puck are kept between x 5 and TABLE_WIDTH, and the
     * puck between y 5 and FIELD_HEIGHT.
     */
    private final int TABLE_WIDTH = 132; //球台宽度
    private final int FIELD_WIDTH = 132; //场地宽度
    private final int FIELD_HEIGHT = 172; //场地高度
    /**
     * Splits the table: the player paddle's top may not rise above it, the computer paddle's
     * bottom may not sink below it, and the 16-pixel treasure row straddles it from y 80 to 96.
     */
    private final int MIDLINE_Y = 88; //中线Y坐标
    private final int LEFT_DOOR_X = 45; //普通球门左端X坐标
    private final int RIGHT_DOOR_X = 85; //普通球门右端X坐标
    private final int BOTTOM_DOOR_X = 55; //小型球门左端X坐标
    private final int TOP_DOOR_X = 75; //小型球门右端X坐标
    private final int SMALL_DOOR_X = 25; //大型球门左端X坐标
    private final int BIG_DOOR_X = 105; //大型球门右端X坐标
    /**
     * Goal span read only by checkScoreGoal; checkDoorHit takes its spans from the door image in
     * force instead.
     */
    private int goalMinX = 45; //得分区最小X坐标
    private int goalMaxX = 85; //得分区最大X坐标
    private final int STEP_SMALL = 4;
    /**
     * Default for the player paddle's count, which caps paddleDX and paddleDY; speed and slow
     * treasures change the cap to 8 or 3.
     */
    private final int STEP_MEDIUM = 5; //玩家球拍默认最大步长
    /**
     * Side codes shared by hitSide and serveDir, and used as switch labels in updateTreasure.
     */
    private final int DIR_POSITIVE = 1; //玩家一方
    private final int DIR_NEGATIVE = -1; //电脑一方
    private final int MENU_ITEMS = 6;
    private final int STATE_PLAYING = 1; //游戏进行中
    private final int STATE_SERVE = 2; //等待出球
    private final int STATE_GOAL = 3; //进球结算
    private final int STATE_MAIN_MENU = 4; //主菜单
    private final int STATE_PAUSE_MENU = 5; //暂停菜单
    private final int STATE_LOAD_PAUSE_MENU = 6; //载入暂停菜单
    private final int STATE_LOGO = 7; //LOGO
    private final int STATE_HELP = 8; //帮助
    private final int FRAME_DELAY = 100;
    private final int DEFAULT_LEVEL = 1; //默认关数
    private final int MIN_LEVEL = 1; //最小关数
    private final int NO_SIDE = -1;
    private final int MAX_STEP = 6;
    /**
     * Decides who receives a treasure the puck runs over. Before the first hit of a session it is
     * 0, so a pickup shows the computer's banner faces and matches none of the effect cases.
     */
    private int hitSide; //最后击球方：1为玩家，-1为电脑
    /**
     * The computer paddle's per-frame step comes from three values. levelSpeed is the normal step,
     * maxBounce applies after it picks up a speed treasure, and levelBoost after it picks up a
     * slow one. loadLevelImages sets all three per level, and currentSpeed holds the step in
     * force.
     */
    private int maxBounce = MAX_STEP; //电脑加速后的速度
    private int levelSpeed = 4; //电脑球拍的正常速度
    private int levelBoost = 2; //电脑减速后的速度
    private int currentSpeed = levelSpeed; //电脑球拍当前速度
    private final int ZERO_INDEX = 0;
    private final int ONE_INDEX = 1;
    private final int TWO_INDEX = 2;
    private final int THREE_INDEX = 3;
    private final int FOUR_INDEX = 4;
    private int menuSelection = MENU_ITEMS / GRID_COLS;
    private boolean soundOn = false;
    /**
     * Drives the bone wobble on both menus. wobbleTimer counts calls from 1, and every 8th call
     * flips wobbleDir between 2 and -2, which shifts each bone 2 pixels the other way.
     */
    private int wobbleDir = 3; //摇晃方向
    private int wobbleTimer = 1; //摇晃计时器
    /**
     * On each Plate, posY is the horizontal and posX the vertical coordinate of the image's
     * top-left corner. speed is the radius used for contact, so the centre is pos + speed, and
     * phase and offset are the horizontal and vertical movement for the current frame. count caps
     * the player's step.
     */
    private Plate playerPaddle; //球拍
    private Plate aiPaddle; //计算机玩家球拍
    /**
     * On the puck, x and y are the top-left corner, and speedX and speedY are the horizontal and
     * vertical velocity in pixels per frame. Its centre is (x + PUCK_RADIUS, y + PUCK_RADIUS).
     */
    private PlateSprite puck; //球
    /**
     * Scores run from 0 to 5; reaching 5 ends the match in the scoring state.
     */
    private int playerScore = 0; //玩家分数
    private int aiScore = 0; //计算机玩家分数
    private int gameState; //游戏状态
    /**
     * Names the side that was just scored on and therefore serves. It is DIR_NEGATIVE after the
     * player scores, and DIR_POSITIVE after the computer scores or a match ends. resetRound places
     * the puck on that side's half.
     */
    private int serveDir = DIR_POSITIVE; //出球方向
    private long lastTime;
    private int replayCount = 0;
    private Random random = new Random(); //随机数
    /**
     * Set when a new treasure is rolled, unless firstRound holds, and cleared when the puck runs
     * over it. Only while it is set is the treasure drawn and able to be picked up.
     */
    private boolean treasurePending = false; //场上是否有待拾取的宝物
    private int treasureKind; //宝物种类
    private int treasureX; //生成的宝物X坐标
    /**
     * Start of the five-second treasure cycle. It is reset when a treasure is rolled or picked up,
     * on the player's first hit after serving, at a computer serve and at level start.
     */
    private long lastHitTime; //宝物计时起点
    /**
     * While true, rolled treasures are kept off the table. resetRound sets it for a player serve,
     * and the player's first touch of the puck clears it.
     */
    private boolean firstRound = false; //玩家发球后尚未击球
    /**
     * Faces chosen by bannerKind and bannerSide show for 1000 ms from this time; after that the
     * normal faces return.
     */
    private long stateStartTime; //表情显示开始时间
    /**
     * Face codes: 1 this side scored, 2 it was scored on, 3 it picked a treasure, 4 the other side
     * picked one. Code 0 leaves the current face image in place.
     */
    private int bannerKind = 0; //玩家表情类型
    private int bannerSide = 0; //对手表情类型
    /**
     * Shared by both menus: 1 to 4 on the main menu (start, continue, help, exit) and 1 to 3 on
     * the pause menu (continue, help, back). Opening the pause menu resets it to 1, but returning
     * to the main menu keeps the last value.
     */
    private int menuIndex = 1; //菜单项索引
    /**
     * Runs from 1 to 10, and winning a match at 10 wraps it to 1. It is the only value written to
     * the save record.
     */
    private int level = DEFAULT_LEVEL; //关数
    /**
     * When true, the defending computer paddle tracks the puck sideways and may start clearing
     * after a long stall. When false, it returns to its start spot while defending and never
     * starts clearing.
     */
    private boolean levelHasWall = true; //本关电脑是否使用解围策略
    private RecordStore saveStore; //用于存档
    private ByteArrayOutputStream saveBuffer; //输出缓冲
    private DataOutputStream saveOut; //输出流
    private ByteArrayInputStream loadBuffer; //输入缓冲
    private DataInputStream loadIn; //输入流
    /**
     * 0 means no record ID is known this session, so the next save adds a record; otherwise saves
     * overwrite the newest record. MIDP record IDs start at 1, so 0 never names a record.
     */
    private int saveRecordId = 0; //存档ID
    /**
     * Counts consecutive computer contacts with the puck stuck in the top-left or top-right
     * corner. At 10 the paddle is nudged away; at 20 the puck is freed and the retreat starts.
     */
    private int leftStreak = 0; //左上角卡球计数
    private int rightStreak = 0; //右上角卡球计数
    private int puckLastY; //球最后Y坐标
    /**
     * Frames spent in the retreat after a corner release; at 30 bounceAssist ends.
     */
    private int pauseCounter; //退让计数
    private boolean bounceAssist; //是否处于卡角后的退让状态
    /**
     * Counts frames in which both the computer paddle and the puck stayed within their own size of
     * their last positions. At 160, on a level with levelHasWall, clearing starts. It is cleared
     * when the puck reaches the player's half on such a level, and at round and level start.
     */
    private int stallCount = 0; //僵持计数
    /**
     * Puck x when clearing began; it decides which side spot the paddle heads for.
     */
    private int clearingPuckX; //开始解围时球的X坐标
    private boolean clearing = false; //是否处于解围状态
    private final int MAX_PADDLE_SPEED = 8;
    /**
     * 1-based help page. The left and right keys wrap it, and the back command resets it to 1.
     */
    private int pageIndex = 1; //帮助当前页
    private int pageCount; //页数
    /**
     * Positions before the latest computer move, recorded around each bouncePuck call in updateAi
     * for the stall test.
     */
    private int prevPaddleX; //前球板X坐标
    private int prevPaddleY; //前球板Y坐标
    private int prevPuckX; //前球X坐标
    private int prevPuckY; //前球Y坐标
    /**
     * State to return to when help closes; help opened from the pause menu resumes play instead.
     */
    private int savedState; //保存状态
    /**
     * Slide positions in pixels for the lose and win banners, advanced by one per call and reset
     * to 0 when the banner arrives.
     */
    private int loseOffset; //输图标偏移
    private int winOffset; //胜利图标偏移
    private final int MAX_SPEED_LIMIT = 20;
    private long frameStart; //帧开始时间
    private long frameEnd; //帧结束时间
    /**
     * Target frame length in milliseconds, about 20 frames a second. Overruns add to lagMillis,
     * which the catch-up loop in run spends.
     */
    private int frameBudget = 50; //帧预算时间
    private int skippedFrames = 0; //跳过帧数
    private int lagMillis = 0; //延迟时间
    /**
     * Size of the table screen; board drawing sets the clip to this square first.
     */
    private final int SCREEN_SIZE = 176; //屏幕宽度
    private final int SCREEN_SIZE_B = 176; //屏幕高度
    private final int LIMIT_A = 136;
    private final int PLAYER_FACE_Y = 101; //玩家表情Y
    private final int FACE_X = 136; //表情X
    private final int AI_FACE_Y = 33; //对手表情Y
    private final int PLAYER_SCORE_X = 139; //玩家分数X
    private final int PLAYER_SCORE_Y = 149; //玩家分数Y
    private final int AI_SCORE_X = 139; //对手分数X
    private final int PUCK_RADIUS = 7; //球半径
    private final int PLAYER_TREASURE_X = 158; //玩家宝物X
    private final int PLAYER_TREASURE_Y = 151; //玩家宝物Y
    private final int AI_TREASURE_X = 158; //对手宝物X
    private final int AI_TREASURE_Y = 6; //对手宝物Y
    /**
     * Player paddle start corner. With radius 9 its centre is (57, 143), below the puck's
     * player-serve spot (58, 109), whose centre is (65, 116).
     */
    private final int START_X = 48; //玩家球拍初始X
    private final int START_Y = 134; //玩家球拍初始Y
    /**
     * Computer paddle start corner. The serve step, the no-wall defence and no-wall clearing all
     * steer back to it, and resetRound restores it.
     */
    private int AI_START_X = 48; //电脑球拍初始X
    private int AI_START_Y = 14; //电脑球拍初始Y
    /**
     * Row of the retreat spot: during bounceAssist the paddle goes to (AI_START_X, 58), lower than
     * its start.
     */
    private final int AI_REST_Y = 58; //电脑退让时的Y坐标
    private final int AI_HOME_Y = 109;
    private final int AI_RADIUS = 15;
    /**
     * Every draw goes into this image through graphics; paint only copies it to the screen.
     */
    private Image offscreenImage = null; //离屏图像缓存对象
    /**
     * Faces currently shown beside the table, chosen on each board draw by choosePlayerFace and
     * chooseAiFace.
     */
    private Image bgImage; //玩家表情
    private Image bgImage2; //对手表情
    /**
     * Per-level opponent faces: levelBg1 is normal, levelBg2 shows after the computer scores or
     * picks a treasure, and levelBg3 after the player does.
     */
    private Image levelBg1; //本关对手图片1
    private Image levelBg2; //本关对手图片2
    private Image levelBg3; //本关对手图片3
    private Image tableImage; //桌子图像
    private Image menuBackground; //菜单背景
    private Image menuContinue; //继续按钮
    private Image menuExit; //退出按钮
    private Image menuStart; //开始按钮
    private Image menuHelp; //帮助按钮
    private Image menuBoard; //面板
    private Image boneLeft; //左侧骨头
    private Image boneRight; //右侧骨头
    private Image menuImage; //菜单图像
    private Image faceNormal; //普通面孔
    private Image faceWin; //胜利面孔
    private Image faceLose; //失败面孔
    private Image faceGetTreasure; //获得宝物面孔
    private Image faceOGetTreasure; //对手获得宝物面孔
    private Image pcPlateSmall; //对手小型球拍
    private Image pcPlate; //对手普通球拍
    private Image pcPlateBig; //对手大型球拍
    private Image myPlateSmall; //我的小型球拍
    private Image myPlate; //我的普通球拍
    private Image myPlateBig; //我的大型球拍
    private Image treasure1; //宝物1
    private Image treasure2; //宝物2
    private Image treasure3; //宝物3
    private Image treasure4; //宝物4
    private Image treasure5; //宝物5
    private Image treasure6; //宝物6
    private Image theImage; //图像
    private Image levelImage; //等级图像
    private Image winImage; //胜利图像
    private Image loseImage; //失败图像
    /**
     * Icon of a treasure whose effect is running, drawn next to the holder's score. It is cleared
     * when the five-second cycle ends or the round resets.
     */
    private Image treasureOnPc = null; //对手身上的宝物
    private Image treasureOnMyside = null; //我身上的宝物
    private Image arrowLeft; //箭头左
    private Image arrowRight; //箭头右
    private Image monternetImage; //monternet图像
    private Image sloganImage; //标语图像
    private Image logoImage; //图标图像
    private Image logoBox; //图标框
    /**
     * Digit images 0 to 9, used for scores and for the level number in banners.
     */
    private Image[] digitImages = new Image[10]; //数字图像
    private Image playerDigit; //玩家数字
    private Image aiDigit; //对手数字
    /**
     * Door image in force for each side. Drawing and checkDoorHit compare it by identity with the
     * normal, small and big images to choose the door's position and span.
     */
    private Image playerDoor; //我的门
    private Image aiDoor; //对手门
    private Image pcDoorNormal; //对手普通门
    private Image pcDoorSmall; //对手小型门
    private Image pcDoorBig; //对手大型门
    private Image doorNormal; //普通门
    private Image doorSmall; //小型门
    private Image doorBig; //大型门
    private Graphics graphics; //图形
    /**
     * Read once in the constructor; the offscreen image is created at this size.
     */
    private int screenWidth; //屏幕宽度
    private int screenHeight; //屏幕高度
    private Font largeFont; //大字体
    private HideFastGame midlet; //主程序

    /**
     * Creates the offscreen buffer and starts the game thread, then sets the logo state and
     * running. The thread does nothing until running is true, so the logo state is in place before
     * its first real pass.
     */
    public GameCanvas(HideFastGame g) {
        midlet = g;
        screenWidth = getWidth();
        screenHeight = getHeight();
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        if (offscreenImage == null) {
            offscreenImage = Image.createImage(screenWidth, screenHeight);
            if (offscreenImage == null) {
                logMessage("for_Buffer is null");
            } else {
                graphics = offscreenImage.getGraphics();
            }
        }
        new Thread(this).start();
        gameState = STATE_LOGO;
        running = true;
        setCommandListener(this);
    }

    /**
     * Plays the two-part intro and frees its images. The logo state calls it once, and
     * loadMenuImages then moves on to the main menu.
     */
    private void showLogo() {
        int i;
        try {
            //装载logo图片
            sloganImage = Image.createImage("/images/logo/slogan.png");
            monternetImage = Image.createImage("/images/logo/monternet.png");
            logoImage = Image.createImage("/images/logo/logo.png");
            logoBox = Image.createImage("/images/logo/bbox50.png");
        } catch (Exception e) {
            logMessage("在装载logo时出错");
        }
        // Each frame repaints the whole white background, then draws with a growing clip, so only
        // the part inside the clip shows.
        try {
            //动画
            for (i = 1; i <= 24; i++) {
                //渲染背景
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                //图片渲染
                graphics.drawImage(monternetImage, (getWidth() - 120) / 2, (getHeight() - 72 - 20 - 20) / 2, Graphics.TOP | Graphics.LEFT);
                // The slogan is revealed left to right as the clip widens 5 pixels a frame,
                // reaching 120 pixels (the centring width) at frame 24, with frames about 30 ms
                // apart.
                graphics.setClip((getWidth() - 120) / 2, (getHeight() - 72 - 20 - 20) / 2 + 72 + 20, i * 5, 20); //进行裁剪
                graphics.drawImage(sloganImage, (getWidth() - 120) / 2, (getHeight() - 72 - 20 - 20) / 2 + 72 + 20, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, getWidth(), getHeight());
                //刷新屏幕
                repaint();
                serviceRepaints();
                Thread.sleep(30);
            }
            // The logo slides in from the right: each frame its clip and image start 7 pixels
            // further left, so at frame 20 its left edge is 7 * 20 + 18 = 158 pixels from the
            // right edge.
            for (i = 1; i <= 20; i++) {
                //渲染背景
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                //图片渲染
                graphics.drawImage(logoBox, 4, 18, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(getWidth() - i * 7 - 18, 115, i * 7 + 18, 27); //进行裁剪
                graphics.drawImage(logoImage, getWidth() - i * 7 - 18, 115, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, getWidth(), getHeight());
                //刷新屏幕
                repaint();
                serviceRepaints();
                Thread.sleep(30);
            }
            // Dropping the four references and calling System.gc lets the heap reclaim the intro
            // images before the menu images load.
            repaintNow();
            //释放图片
            sloganImage = null;
            monternetImage = null;
            logoImage = null;
            logoBox = null;
            System.gc();
            Thread.yield();
        } catch (Exception e) {
        }
    }

    /**
     * 装载菜单图片
     */
    protected void loadMenuImages() {
        try {
            //装载图片
            menuBackground = Image.createImage("/images/menu/bk.png");
            menuContinue = Image.createImage("/images/menu/continue.png");
            menuExit = Image.createImage("/images/menu/exit.png");
            menuStart = Image.createImage("/images/menu/start.png");
            menuHelp = Image.createImage("/images/menu/help.png");
            boneLeft = Image.createImage("/images/menu/boneL.png");
            boneRight = Image.createImage("/images/menu/boneR.png");
            menuBoard = Image.createImage("/images/menu/board.png");
        } catch (Exception e) {
            logMessage("在装载菜单图片时出错");
        }
        // Setting the main menu state here moves both the intro and the pause menu's back choice
        // on to the main menu.
        gameState = STATE_MAIN_MENU;
    }

    /**
     * 处理菜单按键
     */
    protected void handleMenuKeys() {
        // Runs inside keyPressed, which sets keyDown first, so the test always passes on this
        // path.
        if (keyDown) { //有按键按下
            // The four entries wrap around: left from 1 gives 4, and right from 4 gives 1.
            if (lastKeyCode == LEFT | lastKeyCode == KEY_NUM4) {
                menuIndex--; //减少菜单号
                menuIndex = (menuIndex == 0) ? 4 : menuIndex;
            }
            if (lastKeyCode == RIGHT | lastKeyCode == KEY_NUM6) {
                menuIndex++; //增加菜单号
                menuIndex = (menuIndex == 5) ? 1 : menuIndex;
            }
            if (lastKeyCode == FIRE | lastKeyCode == KEY_NUM5) {
                switch (menuIndex) {
                    case 1:
                        level = 1; //重置等级
                        // startLevel runs here in full, including image loading, before the key
                        // callback returns.
                        startLevel(); //开始等级
                        break;
                    case 2:
                        // The record store is created if absent. An empty store leaves level
                        // unchanged, so continuing then starts the current level.
                        try {
                            //读取存档
                            saveStore = RecordStore.openRecordStore("pGameSaver", true);
                            if (saveStore.getNumRecords() != 0) { //存档记录不为空
                                // The newest record is taken to be the one just below the next ID,
                                // and its first int is the saved level. Keeping its ID here makes
                                // later saves overwrite it.
                                saveRecordId = saveStore.getNextRecordID() - 1; //存档ID
                                byte[] data = saveStore.getRecord(saveRecordId); //存档记录
                                loadBuffer = new ByteArrayInputStream(data); //输入缓冲
                                loadIn = new DataInputStream(loadBuffer); //数据流
                                level = loadIn.readInt(); //等级
                                loadIn.close(); //关闭
                                loadBuffer.close(); //关闭
                            }
                        } catch (Exception e) {
                            System.out.println(e);
                        } finally {
                            try {
                                saveStore.closeRecordStore(); //关闭
                            } catch (Exception e) {
                                System.out.println(e);
                            }
                        }
                        startLevel(); //开始等级
                        break;
                    case 3: //帮助
                        // Remembering the main menu here lets the back command in help return to
                        // it.
                        savedState = gameState;
                        gameState = STATE_HELP; //状态改变
                        break;
                    case 4: //退出游戏
                        midlet.exit();
                        break;
                }
                System.gc();
                Thread.yield();
            }
        }
    }

    /**
     * 绘制菜单
     */
    protected void drawMenu() {
        // Picks the label image for the highlighted entry; an index outside 1 to 4 keeps the
        // previous label.
        switch (menuIndex) {
            case 1: //开始游戏
                menuImage = menuStart;
                break;
            case 2: //继续游戏
                menuImage = menuContinue;
                break;
            case 3: //帮助
                menuImage = menuHelp;
                break;
            case 4: //退出游戏
                menuImage = menuExit;
                break;
        }
        //渲染背景
        clearScreen(graphics);
        graphics.setClip(0, 0, getWidth(), getHeight()); //裁剪画面
        //菜单背景
        graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(menuBoard, 45, 128, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(menuImage, 70, 137, Graphics.TOP | Graphics.LEFT); //画菜单
        // wobbleTimer runs from 1 to 7, and on the 8th call it resets and flips wobbleDir. temp
        // takes the opposite sign, so the left bone sits at x 15 or 19 and the right at 126 or
        // 122, moving apart and together.
        if ((wobbleTimer % 8) == 0) {
            //绘制摇晃指示
            wobbleTimer = 1;
            wobbleDir = wobbleDir > 0 ? -2 : 2;
        } else {
            wobbleTimer++;
        }
        int temp = wobbleDir > 0 ? -2 : 2;
        //绘制骨头
        graphics.drawImage(boneLeft, 17 + temp, 137, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(boneRight, 124 + (-1 * temp), 137, Graphics.TOP | Graphics.LEFT);
        //重绘屏幕
        repaint();
        // serviceRepaints returns once paint has copied the finished buffer, so the next frame is
        // not drawn over a frame still being shown.
        serviceRepaints();
    }

    /**
     * 绘制暂停屏幕
     */
    protected void drawPauseScreen() {
        //渲染背景
        graphics.setClip(0, 0, SCREEN_SIZE, SCREEN_SIZE_B);
        // Draws the frozen board in the same layout as drawBoard, then the three-entry pause menu
        // over it. The pause state redraws it every 50 ms, so the bones keep wobbling.
        clearScreen(graphics);
        //更新表情
        choosePlayerFace(bannerKind);
        chooseAiFace(bannerSide);
        graphics.drawImage(tableImage, 0, 0, 20); //台子
        graphics.drawImage(bgImage, FACE_X, PLAYER_FACE_Y, 20); //玩家表情
        graphics.drawImage(bgImage2, FACE_X, AI_FACE_Y, 20); //对手表情
        graphics.drawImage(playerDigit, PLAYER_SCORE_X, PLAYER_SCORE_Y, 20); //分数显示
        graphics.drawImage(aiDigit, AI_SCORE_X, 7, 20); //分数显示
        drawPendingTreasure(); //场内待捡取奖励
        if (treasureOnMyside != null) {
            graphics.drawImage(treasureOnMyside, PLAYER_TREASURE_X, PLAYER_TREASURE_Y, Graphics.TOP | Graphics.LEFT);
        }
        if (treasureOnPc != null) {
            graphics.drawImage(treasureOnPc, AI_TREASURE_X, AI_TREASURE_Y, Graphics.TOP | Graphics.LEFT);
        }
        if (aiDoor == pcDoorNormal) {
            graphics.drawImage(aiDoor, 45, 3, 20);
        } else if (aiDoor == pcDoorSmall) {
            graphics.drawImage(aiDoor, 55, 3, 20);
        } else if (aiDoor == pcDoorBig) {
            graphics.drawImage(aiDoor, 25, 3, 20);
        }
        if (playerDoor == doorNormal) {
            graphics.drawImage(playerDoor, 45, 158, 20);
        } else if (playerDoor == doorSmall) {
            graphics.drawImage(playerDoor, 55, 158, 20);
        } else if (playerDoor == doorBig) {
            graphics.drawImage(playerDoor, 25, 158, 20);
        }
        drawPaddle(playerPaddle);
        drawPaddle(aiPaddle);
        if (gameState != STATE_GOAL) {
            drawPuck(puck);
        }
        // Pause entries 1 to 3 map to continue, help and back; the back label is drawn 10 pixels
        // further left.
        switch (menuIndex) {
            case 1: //继续游戏
                menuImage = menuContinue;
                break;
            case 2: //帮助
                menuImage = menuHelp;
                break;
            case 3: //返回主菜单
                menuImage = menuExit;
                break;
        }
        graphics.drawImage(bgImage, FACE_X, PLAYER_FACE_Y, 20); //玩家表情
        graphics.drawImage(playerDigit, PLAYER_SCORE_X, PLAYER_SCORE_Y, 20); //分数显示
        graphics.drawImage(menuBoard, 45, 128, Graphics.TOP | Graphics.LEFT);
        if (menuIndex != 3) {
            graphics.drawImage(menuImage, 70, 137, Graphics.TOP | Graphics.LEFT); //菜单
        } else {
            graphics.drawImage(menuImage, 60, 137, Graphics.TOP | Graphics.LEFT);
        }
        if ((wobbleTimer % 8) == 0) {
            //摇晃
            wobbleTimer = 1;
            wobbleDir = wobbleDir > 0 ? -2 : 2;
        } else {
            wobbleTimer++;
        }
        int temp = wobbleDir > 0 ? -2 : 2;
        graphics.drawImage(boneLeft, 17 + temp, 137, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(boneRight, 124 + (-1 * temp), 137, Graphics.TOP | Graphics.LEFT);
        //重绘屏幕
        repaint();
        serviceRepaints();
    }

    /**
     * Records the key, then acts at once on help and menu states. During play it only sets
     * lastKeyCode and keyDown, which updatePlayerPaddle reads each frame.
     */
    protected void keyPressed(int keycode) {
        keyDown = true;
        lastKeyCode = keycode;
        if (gameState == STATE_HELP) {
            if (lastKeyCode == LEFT | lastKeyCode == KEY_NUM4) {
                // Page turns wrap: left on page 1 goes to the last page, and right on the last
                // page goes to page 1.
                pageIndex = (pageIndex <= 1) ? pageCount : --pageIndex;
            }
            if (lastKeyCode == RIGHT | lastKeyCode == KEY_NUM6) {
                pageIndex = (pageIndex >= pageCount) ? 1 : ++pageIndex;
            }
        }
        // handleMenuKeys may change gameState before the pause check below. No main-menu choice
        // leads to the pause menu, and the help check comes first, so one key press never acts in
        // two states.
        if (gameState == STATE_MAIN_MENU) {
            handleMenuKeys();
        }
        if (gameState == STATE_PAUSE_MENU) {
            if (keyDown) {
                if (lastKeyCode == LEFT | lastKeyCode == KEY_NUM4) {
                    menuIndex--;
                    // Pause entries wrap within 1 to 3.
                    menuIndex = (menuIndex == 0) ? 3 : menuIndex;
                }
                if (lastKeyCode == RIGHT | lastKeyCode == KEY_NUM6) {
                    menuIndex++;
                    menuIndex = (menuIndex == 4) ? 1 : menuIndex;
                }
                if (lastKeyCode == FIRE | lastKeyCode == KEY_NUM5) {
                    switch (menuIndex) {
                        case 1:
                            graphics.setClip(0, 0, SCREEN_SIZE, SCREEN_SIZE_B);
                            //继续游戏
                            gameState = STATE_PLAYING;
                            break;
                        case 2:
                            //帮助
                            savedState = gameState;
                            gameState = STATE_HELP;
                            break;
                        // loadMenuImages switches to the main menu. menuIndex keeps its pause
                        // value, which is also a valid main-menu entry.
                        case 3:
                            //返回主菜单
                            loadMenuImages();
                            break;
                    }
                    System.gc();
                    Thread.yield();
                }
            }
        }
    }

    /**
     * Releases of other keys are ignored, so keyDown stays true while the latest key is still
     * held.
     */
    protected void keyReleased(int keycode) {
        if (keycode == lastKeyCode) {
            keyDown = false;
        }
    }

    /**
     * 卸载图片
     */
    public void unloadMenuImages() {
        // updateFrame calls this at the start of every game frame, so the menu images are released
        // once play starts. The pause state and loadMenuImages load them again.
        menuBackground = null;
        menuContinue = null;
        menuExit = null;
        menuStart = null;
        menuHelp = null;
        boneLeft = null;
        boneRight = null;
        menuBoard = null;
    }

    /**
     * 打印帮助文本
     */
    public void drawHelp() {
        // The help state redraws the page every 50 ms, and each call loads the two arrow images
        // again.
        clearScreen(graphics);
        int pages = 8;
        try {
            arrowLeft = Image.createImage("/images/arrow_l.png");
            arrowRight = Image.createImage("/images/arrow_r.png");
        } catch (Exception e) {
            System.out.println("在载入箭头图像时出现错误" + e);
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(125, 125, 125);
        graphics.fillRect(0, 0, SCREEN_SIZE, SCREEN_SIZE);
        graphics.drawImage(arrowLeft, 0, getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(arrowRight, getWidth() - 9, getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0, 0, 0);
        graphics.setFont(largeFont);
        // Eight lines a page: 28 entries give 28 / 8 + 1 = 4 pages, and the last page shows 28 - 3
        // * 8 = 4 lines. pageCount is computed here, so keyPressed pages within the count from the
        // latest draw.
        pageCount = (helpText.length / 8) + 1;
        int page = pageIndex;
        if (page == pageCount) {
            pages = helpText.length - (pageCount - 1) * 8;
        }
        for (int i = 0; i < pages; i++) {
            // Lines sit 20 pixels apart from the top edge, indented 9 pixels past the left arrow.
            graphics.drawString(helpText[(page - 1) * 8 + i], 9, 0 + 20 * i, Graphics.TOP | Graphics.LEFT);
        }
        //重绘屏幕
        repaint();
        serviceRepaints();
    }

    /**
     * One game step, and the order matters. Paddle movements are set before the computer and puck
     * contact tests use them. The treasure test uses the puck's velocity before the puck moves,
     * and the door test sees the puck's new position.
     */
    public void updateFrame() {
        unloadMenuImages();
        updatePlayerPaddle();
        updateAi();
        updateTreasure();
        updatePlayerPuck();
        checkDoorHit();
    }

    /**
     * Body of the game thread, started once by the constructor; it never leaves its loop.
     */
    public void run() {
        for (;;) { //声明进入死循环来维持运行
            if (running) { //程序正在运行
                switch (gameState) {
                    case STATE_PLAYING:
                        //游戏进行中
                        try {
                            frameStart = System.currentTimeMillis();
                            updateFrame();
                            drawBoard();
                            frameEnd = System.currentTimeMillis();
                            try {
                                // With the 50 ms budget, a 30 ms frame sleeps for 20 ms. A 70 ms
                                // frame instead adds 20 ms to lagMillis and only yields.
                                if (frameBudget - (frameEnd - frameStart) > 0) {
                                    Thread.sleep(frameBudget - (frameEnd - frameStart));
                                } else {
                                    lagMillis -= (frameBudget - (frameEnd - frameStart));
                                    Thread.yield();
                                }
                            } catch (Exception e) {
                                logMessage("in GAME_STATUS_PLAYING timing error!\n" + e);
                            }
                            // Catch-up updates run without drawing while more than one frame of
                            // lag is owed and play goes on, capped by skippedFrames at 20 a
                            // frame. Each pass subtracts the time it saved: with lagMillis at 120
                            // and 10 ms updates it drops to 80, then 40, and stops.
                            skippedFrames = 0;
                            while (gameState == STATE_PLAYING && lagMillis > frameBudget && skippedFrames < 20) {
                                frameStart = System.currentTimeMillis();
                                logMessage("skip frames!");
                                updateFrame();
                                lagMillis -= (frameBudget - (System.currentTimeMillis() - frameStart));
                                skippedFrames++;
                            }
                        } catch (Exception e) {
                            logMessage("Game Logic Error!" + e);
                        }
                        break;
                    // A player serve needs no setup and goes straight to play. A computer serve
                    // takes one aiReturnToBase step, which also switches to play.
                    case STATE_SERVE:
                        //等待出球状态
                        if (serveDir == DIR_POSITIVE) {
                            gameState = STATE_PLAYING;
                        } else if (serveDir == DIR_NEGATIVE) {
                            //电脑发球
                            aiReturnToBase();
                            drawBoard();
                        }
                        try {
                            Thread.sleep(30);
                        } catch (Exception e) {
                            System.out.println("在run()的Thread.sleep出错" + e);
                        }
                        break;
                    // The door test has just set serveDir to the side that was scored on.
                    // DIR_POSITIVE here means the computer scored, so the player shows the losing
                    // face and the opponent levelBg2. The faces last 1000 ms from stateStartTime.
                    case STATE_GOAL:
                        //进球结算
                        if (serveDir == DIR_POSITIVE) {
                            stateStartTime = System.currentTimeMillis();
                            bannerKind = 2;
                            bannerSide = 1;
                        } else if (serveDir == DIR_NEGATIVE) {
                            stateStartTime = System.currentTimeMillis();
                            bannerKind = 1;
                            bannerSide = 2;
                        }
                        // At 5 the match ends: the win or lose banner slides until it arrives,
                        // then the next-level banner shows for 2 seconds. Otherwise the score
                        // overlay shows for 2 seconds.
                        if (aiScore == 5 || playerScore == 5) {
                            if (aiScore == 5) {
                                logMessage("lose");
                                while (!animateLoseBanner()) {
                                }
                            }
                            if (playerScore == 5) {
                                logMessage("win");
                                while (!animateWinBanner()) {
                                }
                            }
                            // drawRoundBanner runs before level is incremented below, which is why
                            // it adds one itself when the player won.
                            drawRoundBanner();
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {
                                System.out.println("在run()的Thread.sleep出错" + e);
                            }
                        } else {
                            drawRoundResult();
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {
                                System.out.println("在run()的Thread.sleep出错" + e);
                            }
                        }
                        // Winning advances the level, wrapping 10 back to 1, while losing replays
                        // the same level. Either way the scores and digit images restart at 0 and
                        // the player serves.
                        if (playerScore == 5 || aiScore == 5) {
                            if (playerScore == 5) {
                                playerScore = 0;
                                aiScore = 0;
                                serveDir = DIR_POSITIVE;
                                level++;
                                level = (level > 10) ? MIN_LEVEL : level;
                                playerDigit = digitImages[0];
                                aiDigit = digitImages[0];
                            }
                            if (aiScore == 5) {
                                playerScore = 0;
                                aiScore = 0;
                                serveDir = DIR_POSITIVE;
                                playerDigit = digitImages[0];
                                aiDigit = digitImages[0];
                            }
                            // Applies the parameters and faces of the level about to be played and
                            // resets currentSpeed.
                            loadLevelImages();
                            //保存
                            try {
                                // Saves only the level, as one int. The first save in a session
                                // adds a record and keeps its ID, and later saves overwrite the
                                // newest record. A failure is only printed and play goes on.
                                saveStore = RecordStore.openRecordStore("pGameSaver", true);
                                saveBuffer = new ByteArrayOutputStream();
                                saveOut = new DataOutputStream(saveBuffer);
                                saveOut.writeInt(level);
                                byte[] data = saveBuffer.toByteArray();
                                saveOut.close();
                                saveBuffer.close();
                                if (saveRecordId == 0) {
                                    saveRecordId = saveStore.addRecord(data, 0, data.length); //写入
                                } else {
                                    saveRecordId = saveStore.getNextRecordID() - 1;
                                    saveStore.setRecord(saveRecordId, data, 0, data.length); //写入
                                }
                                System.out.println("saveID=" + saveRecordId);
                                repaint();
                                serviceRepaints();
                                saveStore.closeRecordStore();
                            } catch (Exception e) {
                                System.out.println(e);
                            }
                        }
                        // The round resets before STATE_SERVE so the serve starts from fresh
                        // positions.
                        resetRound();
                        gameState = STATE_SERVE;
                        break;
                    case STATE_MAIN_MENU:
                        //进入菜单状态
                        drawMenu();
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                            System.out.println("在run()的Thread.sleep出错" + e);
                        }
                        break;
                    case STATE_PAUSE_MENU:
                        //进入暂停状态
                        drawPauseScreen();
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                            System.out.println("在run()的Thread.sleep出错" + e);
                        }
                        break;
                    case STATE_LOAD_PAUSE_MENU:
                        //载入暂停菜单图片
                        try {
                            // The pause-menu images load on the game thread. back.png goes into
                            // menuExit, so the third pause entry shows the back label.
                            menuHelp = Image.createImage("/images/menu/help.png");
                            menuExit = Image.createImage("/images/menu/back.png");
                            menuContinue = Image.createImage("/images/menu/continue.png");
                            boneLeft = Image.createImage("/images/menu/boneL.png");
                            boneRight = Image.createImage("/images/menu/boneR.png");
                            menuBoard = Image.createImage("/images/menu/board.png");
                        } catch (Exception e) {
                            logMessage("在装载菜单图片时出错");
                        }
                        // Each time the pause menu opens, the highlight starts on continue.
                        menuIndex = 1;
                        gameState = STATE_PAUSE_MENU;
                        break;
                    case STATE_LOGO:
                        //进入LOGO状态
                        showLogo();
                        loadMenuImages();
                        break;
                    case STATE_HELP:
                        //进入帮助状态
                        drawHelp();
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                            System.out.println("在run()的Thread.sleep出错" + e);
                        }
                        break;
                }
                // Keeps the soft keys in step with the state. Any state without its own set gets
                // applyCommands(-1), which removes the current commands and adds none.
                if (gameState == STATE_HELP) {
                    if (commandState != 0) {
                        applyCommands(0);
                    }
                } else if (gameState == STATE_PLAYING) {
                    //游戏中
                    if (commandState != 1) {
                        applyCommands(1);
                    }
                } else if (gameState == STATE_PAUSE_MENU) {
                    //暂停状态
                    if (commandState != 2) {
                        applyCommands(2);
                    }
                } else if (gameState == STATE_MAIN_MENU) {
                    //主菜单
                    if (commandState != 3) {
                        applyCommands(3);
                    }
                } else {
                    //其他状态
                    applyCommands(-1);
                }
                System.gc();
                Thread.yield();
            }
        }
    }

    /**
     * 在两个值之间随机选择一个数
     *
     * @param min 较小值
     * @param max 较大值
     *
     * @return 大于等于较小值，小于较大值的随机数
     */
    private int randomInRange(int min, int max) {
        // Needs max > min and returns a value in [min, max). For example, randomInRange(1, 7)
        // gives a treasure kind from 1 to 6, and randomInRange(0, 2) gives 0 or 1.
        return Math.abs(random.nextInt()) % (max - min) + min;
    }

    /*
     * 加载当前关卡的参数与图片
     */
    private void loadLevelImages() {
        // Each level sets the computer's three speeds, whether it uses the clearing and
        // sideways-tracking defence, and its three opponent faces. A level outside 1 to 10 matches
        // no case and keeps the previous values.
        switch (level) {
            case 1:
                maxBounce = 4;
                levelSpeed = 2;
                levelBoost = 1;
                levelHasWall = true;
                try {
                    levelBg1 = Image.createImage("/images/1/1.png");
                    levelBg2 = Image.createImage("/images/1/2.png");
                    levelBg3 = Image.createImage("/images/1/3.png");
                } catch (Exception e) {
                    logMessage("在changelevel()装载图片时出错");
                }
                break;
            case 2:
                maxBounce = 4;
                levelSpeed = 3;
                levelBoost = 1;
                levelHasWall = true;
                try {
                    levelBg1 = Image.createImage("/images/2/1.png");
                    levelBg2 = Image.createImage("/images/2/2.png");
                    levelBg3 = Image.createImage("/images/2/3.png");
                } catch (Exception e) {
                    logMessage("在changelevel()装载图片时出错");
                }
                break;
            case 3:
                maxBounce = 4;
                levelSpeed = 2;
                levelBoost = 1;
                levelHasWall = false;
                try {
                    levelBg1 = Image.createImage("/images/3/1.png");
                    levelBg2 = Image.createImage("/images/3/2.png");
                    levelBg3 = Image.createImage("/images/3/3.png");
                } catch (Exception e) {
                    logMessage("在changelevel()装载图片时出错");
                }
                break;
            case 4:
                maxBounce = 5;
                levelSpeed = 4;
                levelBoost = 2;
                levelHasWall = true;
                try {
                    levelBg1 = Image.createImage("/images/4/1.png");
                    levelBg2 = Image.createImage("/images/4/2.png");
                    levelBg3 = Image.createImage("/images/4/3.png");
                } catch (Exception e) {
                    logMessage("在changelevel()装载图片时出错");
                }
                break;
            case 5:
                maxBounce = 4;
                levelSpeed = 3;
                levelBoost = 1;
                levelHasWall = false;
                try {
                    levelBg1 = Image.createImage("/images/5/1.png");
                    levelBg2 = Image.createImage("/images/5/2.png");
                    levelBg3 = Image.createImage("/images/5/3.png");
                } catch (Exception e) {
                    logMessage("在changelevel()装载图片时出错");
                }
                break;
            case 6:
                maxBounce = 6;
                levelSpeed = 5;
                levelBoost = 2;
                levelHasWall = true;
                try {
                    levelBg1 = Image.createImage("/images/6/1.png");
                    levelBg2 = Image.createImage("/images/6/2.png");
                    levelBg3 = Image.createImage("/images/6/3.png");
                } catch (Exception e) {
                    logMessage("在changelevel()装载图片时出错");
                }
                break;
            case 7:
                maxBounce = 5;
                levelSpeed = 4;
                levelBoost = 2;
                levelHasWall = false;
                try {
                    levelBg1 = Image.createImage("/images/7/1.png");
                    levelBg2 = Image.createImage("/images/7/2.png");
                    levelBg3 = Image.createImage("/images/7/3.png");
                } catch (Exception e) {
                    logMessage("在changelevel()装载图片时出错");
                }
                break;
            case 8:
                maxBounce = 7;
                levelSpeed = 5;
                levelBoost = 3;
                levelHasWall = true;
                try {
                    levelBg1 = Image.createImage("/images/8/1.png");
                    levelBg2 = Image.createImage("/images/8/2.png");
                    levelBg3 = Image.createImage("/images/8/3.png");
                } catch (Exception e) {
                    logMessage("在changelevel()装载图片时出错");
                }
                break;
            case 9:
                maxBounce = 6;
                levelSpeed = 5;
                levelBoost = 2;
                levelHasWall = false;
                try {
                    levelBg1 = Image.createImage("/images/9/1.png");
                    levelBg2 = Image.createImage("/images/9/2.png");
                    levelBg3 = Image.createImage("/images/9/3.png");
                } catch (Exception e) {
                    logMessage("在changelevel()装载图片时出错");
                }
                break;
            case 10:
                maxBounce = 7;
                levelSpeed = 5;
                levelBoost = 3;
                levelHasWall = false;
                try {
                    levelBg1 = Image.createImage("/images/10/1.png");
                    levelBg2 = Image.createImage("/images/10/2.png");
                    levelBg3 = Image.createImage("/images/10/3.png");
                } catch (Exception e) {
                    logMessage("在changelevel()装载图片时出错");
                }
                break;
        }
        // Resetting currentSpeed ensures no boost or slowdown from the previous match remains.
        currentSpeed = levelSpeed;
    }

    /**
     * Code 0 returns early and keeps the current face. Codes 1 to 4 choose a face for 1000 ms
     * after stateStartTime, and after that the normal face returns. Every board draw calls it, so
     * the face reverts without any further event.
     */
    private void choosePlayerFace(int bannerKind) {
        if (bannerKind == 0) {
            return;
        }
        if (System.currentTimeMillis() - stateStartTime < 1000) {
            switch (bannerKind) {
                case 1:
                    bgImage = faceWin;
                    break;
                case 2:
                    bgImage = faceLose;
                    break;
                case 3:
                    bgImage = faceGetTreasure;
                    break;
                case 4:
                    bgImage = faceOGetTreasure;
                    break;
            }
        } else {
            bgImage = faceNormal;
        }
    }

    /**
     * Codes 1 and 3 (this side scored or picked a treasure) show levelBg2, and codes 2 and 4 show
     * levelBg3, each for 1000 ms; after that levelBg1 shows.
     */
    private void chooseAiFace(int faceKind) {
        if (faceKind == 0) {
            return;
        }
        if (System.currentTimeMillis() - stateStartTime < 1000) {
            switch (faceKind) {
                case 1:
                    bgImage2 = levelBg2;
                    break;
                case 2:
                    bgImage2 = levelBg3;
                    break;
                case 3:
                    bgImage2 = levelBg2;
                    break;
                case 4:
                    bgImage2 = levelBg3;
                    break;
            }
        } else {
            bgImage2 = levelBg1;
        }
    }

    /**
     * 更新宝物信息
     */
    public void updateTreasure() {
        // Five seconds after lastHitTime all effects end: both paddle radii return to 9 with
        // normal images, the player's step cap to 5, the computer's step to levelSpeed, and both
        // doors to normal. A new kind from 1 to 6 and a new x from 0 to 115 are then rolled,
        // replacing any unpicked treasure.
        if ((System.currentTimeMillis() - lastHitTime - 5000) > 0) {
            playerPaddle.speed = 9;
            aiPaddle.speed = 9;
            playerPaddle.image = myPlate;
            aiPaddle.image = pcPlate;
            //宝物效果结束，恢复速度
            playerPaddle.count = 5;
            currentSpeed = levelSpeed;
            /*
             * 消除门的大小效果
             */
            playerDoor = doorNormal;
            aiDoor = pcDoorNormal;
            //生成宝物
            treasureKind = randomInRange(1, 7);
            treasureX = randomInRange(0, TABLE_WIDTH - 16);
            // Right after a player serve the roll is kept off the table. The player's first touch
            // restarts the clock, so the first treasure appears five seconds after that touch.
            if (!firstRound) {
                treasurePending = true;
            }
            lastHitTime = System.currentTimeMillis();
            treasureOnMyside = null; //清空持有宝物
            treasureOnPc = null;
        }
        // Pickup compares the puck's box one frame ahead with the 16-pixel treasure square at
        // (treasureX, 80). With treasureX 50 and a still puck at x 40, 40 + 14 = 54 is at least 50
        // and 40 is at most 66, so the boxes overlap sideways. The inner test repeats this on y
        // against 80 to 96.
        if (treasurePending && (puck.x + puck.speedX + 2 * PUCK_RADIUS >= treasureX) && (puck.x + puck.speedX <= treasureX + 16)) { //宝物宽度为16
            if ((puck.y + puck.speedY + 2 * PUCK_RADIUS >= 80) && (puck.y + puck.speedY <= 96)) {
                //得到宝物
                if (hitSide == 1) {
                    //玩家取得宝物
                    stateStartTime = System.currentTimeMillis();
                    bannerSide = 4;
                    bannerKind = 3;
                } else {
                    stateStartTime = System.currentTimeMillis();
                    bannerKind = 4;
                    bannerSide = 3;
                }
                // A pickup restarts the clock, so its effect lasts until the next expiry five
                // seconds later.
                lastHitTime = System.currentTimeMillis();
                switch (treasureKind) {
                    // Kind 1 speeds up the picker: the player's step cap rises to 8, or the
                    // computer moves at maxBounce. The other side returns to its normal speed.
                    case 1:
                        //NO.1加速宝箱
                        switch (hitSide) {
                            case DIR_NEGATIVE:
                                //电脑球拍
                                treasureOnPc = treasure1;
                                playerPaddle.count = 5;
                                currentSpeed = maxBounce;
                                break;
                            case DIR_POSITIVE:
                                //我方球拍
                                treasureOnMyside = treasure1;
                                playerPaddle.count = 8;
                                currentSpeed = levelSpeed;
                                break;
                        }

                        break;
                    // Kind 2 slows the picker: the player's step cap drops to 3, or the computer
                    // moves at levelBoost.
                    case 2:
                        //NO.2减速宝箱
                        switch (hitSide) {
                            case DIR_NEGATIVE:
                                treasureOnPc = treasure2;
                                playerPaddle.count = 5;
                                currentSpeed = levelBoost;
                                break;
                            case DIR_POSITIVE:
                                treasureOnMyside = treasure2;
                                playerPaddle.count = 3;
                                currentSpeed = levelSpeed;
                                break;
                        }
                        break;
                    // Kinds 3 and 4 set the picker's contact radius (speed) to 16 or 4, with the
                    // matching image, and return the other paddle to radius 9.
                    case 3:
                        //NO.3挡板变大宝箱
                        switch (hitSide) {
                            case DIR_NEGATIVE:
                                treasureOnPc = treasure3;
                                playerPaddle.speed = 9;
                                aiPaddle.speed = 16;
                                playerPaddle.image = myPlate;
                                aiPaddle.image = pcPlateBig;
                                break;
                            case DIR_POSITIVE:
                                treasureOnMyside = treasure3;
                                playerPaddle.speed = 16;
                                aiPaddle.speed = 9;
                                playerPaddle.image = myPlateBig;
                                aiPaddle.image = pcPlate;
                                break;
                        }
                        break;
                    case 4:
                        //NO.4挡板变小
                        switch (hitSide) {
                            case DIR_NEGATIVE:
                                treasureOnPc = treasure4;
                                playerPaddle.speed = 9;
                                aiPaddle.speed = 4;
                                playerPaddle.image = myPlate;
                                aiPaddle.image = pcPlateSmall;
                                break;
                            case DIR_POSITIVE:
                                treasureOnMyside = treasure4;
                                playerPaddle.speed = 4;
                                aiPaddle.speed = 9;
                                playerPaddle.image = myPlateSmall;
                                aiPaddle.image = pcPlate;
                                break;
                        }
                        break;
                    // Kinds 5 and 6 widen or narrow the picker's own door, which the other side
                    // aims at, and return the other door to normal.
                    case 5:
                        //NO.5拾取方球门变大
                        switch (hitSide) {
                            case DIR_NEGATIVE:
                                treasureOnPc = treasure5;
                                aiDoor = pcDoorBig;
                                playerDoor = doorNormal;
                                break;
                            case DIR_POSITIVE:
                                treasureOnMyside = treasure5;
                                aiDoor = pcDoorNormal;
                                playerDoor = doorBig;
                                break;
                        }
                        break;
                    case 6:
                        //NO.6拾取方球门变小
                        switch (hitSide) {
                            case DIR_NEGATIVE:
                                treasureOnPc = treasure6;
                                aiDoor = pcDoorSmall;
                                playerDoor = doorNormal;
                                break;
                            case DIR_POSITIVE:
                                treasureOnMyside = treasure6;
                                aiDoor = pcDoorNormal;
                                playerDoor = doorSmall;
                                break;
                        }
                        break;
                }
                treasurePending = false;
            }
        }
    }

    /**
     * 绘制canvas中待拾取的宝物
     */
    public void drawPendingTreasure() {
        // Anchor 20 equals Graphics.TOP | Graphics.LEFT, as in the other draws here. The
        // treasure's top sits 8 pixels above MIDLINE_Y, so the 16-pixel image straddles the line.
        if (treasurePending) {
            switch (treasureKind) {
                case 1:
                    graphics.drawImage(treasure1, treasureX, MIDLINE_Y - 8, 20);
                    break;
                case 2:
                    graphics.drawImage(treasure2, treasureX, MIDLINE_Y - 8, 20);
                    break;
                case 3:
                    graphics.drawImage(treasure3, treasureX, MIDLINE_Y - 8, 20);
                    break;
                case 4:
                    graphics.drawImage(treasure4, treasureX, MIDLINE_Y - 8, 20);
                    break;
                case 5:
                    graphics.drawImage(treasure5, treasureX, MIDLINE_Y - 8, 20);
                    break;
                case 6:
                    graphics.drawImage(treasure6, treasureX, MIDLINE_Y - 8, 20);
                    break;
            }
        }
    }

    /**
     * 绘制回合比分
     */
    public void drawRoundResult() {
        // Scores 0 to 5 map to their digit images; any other value keeps the previous image.
        switch (playerScore) {
            case 0:
                playerDigit = digitImages[0];
                break;
            case 1:
                playerDigit = digitImages[1];
                break;
            case 2:
                playerDigit = digitImages[2];
                break;
            case 3:
                playerDigit = digitImages[3];
                break;
            case 4:
                playerDigit = digitImages[4];
                break;
            case 5:
                playerDigit = digitImages[5];
                break;
        }
        switch (aiScore) {
            case 0:
                aiDigit = digitImages[0];
                break;
            case 1:
                aiDigit = digitImages[1];
                break;
            case 2:
                aiDigit = digitImages[2];
                break;
            case 3:
                aiDigit = digitImages[3];
                break;
            case 4:
                aiDigit = digitImages[4];
                break;
            case 5:
                aiDigit = digitImages[5];
                break;
        }
        drawBoard();
        if (aiScore != 5 || playerScore != 5) {
            Font oldFont = graphics.getFont();
            graphics.setFont(largeFont);
            graphics.setColor(0xffffff);
            // The overlay is drawn in white over the table at (56, 78), as "3-2" when the player
            // has 3 and the computer 2.
            graphics.drawString(playerScore + "-" + aiScore, 56, 78, 20);
            graphics.setFont(oldFont);
        }
        repaint();
        serviceRepaints();
    }

    /*
     * 立即绘制到屏幕
     */
    public void repaintNow() {
        repaint();
        serviceRepaints();
    }

    /*
     * 绘制关卡提示
     */
    public void drawRoundBanner() {
        // Shows the level that will be played next. level still holds the finished level, so a
        // player win adds one here. Winning level 10 first shows a congratulations screen for 1.5
        // s and then the banner for level 1.
        int bannerLevel = level;
        if (playerScore == 5) {
            bannerLevel++;
            if (bannerLevel == 11) {
                bannerLevel = 1;
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                graphics.setColor(0);
                graphics.drawString("恭喜！！", (getWidth() - 65) / 2, (getHeight() - 20) / 2, Graphics.TOP | Graphics.LEFT);
                repaintNow();
                try {
                    Thread.sleep(1500);
                } catch (Exception e) {
                    System.out.println("in showLevelAnimation error!" + e);
                }
            }
        }
        drawBoard();
        // The banner row has theImage at x 30, the level number centred on x 70 (10 is drawn as a
        // 1 centred on 50 and a 0 on 70), and levelImage at x 90, all centred vertically on
        // screenWidth / 2.
        graphics.drawImage(theImage, 30, screenWidth / 2 - theImage.getHeight() / 2, 0);
        switch (bannerLevel) {
            case 1:
                graphics.drawImage(digitImages[1], 70 - digitImages[1].getWidth() / 2, screenWidth / 2 - digitImages[1].getHeight() / 2, 0);
                break;
            case 2:
                graphics.drawImage(digitImages[2], 70 - digitImages[2].getWidth() / 2, screenWidth / 2 - digitImages[2].getHeight() / 2, 0);
                break;
            case 3:
                graphics.drawImage(digitImages[3], 70 - digitImages[3].getWidth() / 2, screenWidth / 2 - digitImages[3].getHeight() / 2, 0);
                break;
            case 4:
                graphics.drawImage(digitImages[4], 70 - digitImages[4].getWidth() / 2, screenWidth / 2 - digitImages[4].getHeight() / 2, 0);
                break;
            case 5:
                graphics.drawImage(digitImages[5], 70 - digitImages[5].getWidth() / 2, screenWidth / 2 - digitImages[5].getHeight() / 2, 0);
                break;
            case 6:
                graphics.drawImage(digitImages[6], 70 - digitImages[6].getWidth() / 2, screenWidth / 2 - digitImages[6].getHeight() / 2, 0);
                break;
            case 7:
                graphics.drawImage(digitImages[7], 70 - digitImages[7].getWidth() / 2, screenWidth / 2 - digitImages[7].getHeight() / 2, 0);
                break;
            case 8:
                graphics.drawImage(digitImages[8], 70 - digitImages[8].getWidth() / 2, screenWidth / 2 - digitImages[8].getHeight() / 2, 0);
                break;
            case 9:
                graphics.drawImage(digitImages[9], 70 - digitImages[9].getWidth() / 2, screenWidth / 2 - digitImages[9].getHeight() / 2, 0);
                break;
            case 10:
                graphics.drawImage(digitImages[1], 50 - digitImages[1].getWidth() / 2, screenWidth / 2 - digitImages[1].getHeight() / 2, 0);
                graphics.drawImage(digitImages[0], 70 - digitImages[0].getWidth() / 2, screenWidth / 2 - digitImages[0].getHeight() / 2, 0);
                break;
        }
        graphics.drawImage(levelImage, 90, screenWidth / 2 - levelImage.getHeight() / 2, 0);
        repaintNow();
    }

    /*
     * 朝目标位置偏移一步绘制图片
     */
    public void drawMovingImage(Image image, int x, int y, int ox, int oy, int d) {
        // Each axis not yet at its target is drawn d pixels closer to it: x 10 with ox 20 and d 1
        // draws at 11, while an axis already on target is drawn unshifted.
        int xd = 0, yd = 0;
        if (ox != x) {
            xd = ox > x ? d : -d;
        }
        if (oy != y) {
            yd = oy > y ? d : -d;
        }
        graphics.drawImage(image, x + xd, y + yd, 0);
    }

    /*
     * 失败图片动画
     */
    public boolean animateLoseBanner() {
        // One frame of the lose banner sliding down. The board is redrawn, then loseImage is drawn
        // horizontally centred at y = loseOffset + 1, one pixel further each call and 15 ms apart.
        // The method returns true and resets loseOffset when loseOffset equals oy, the centred y.
        // With a 176-pixel screen and a 40-pixel image, oy is 68, so the run loop calls it about
        // 68 times.
        graphics.setClip(0, 0, SCREEN_SIZE, SCREEN_SIZE_B);
        clearScreen(graphics);
        choosePlayerFace(bannerKind);
        chooseAiFace(bannerSide);
        graphics.drawImage(tableImage, 0, 0, 20); //桌子
        graphics.drawImage(bgImage, FACE_X, PLAYER_FACE_Y, 20); //玩家表情
        graphics.drawImage(bgImage2, FACE_X, AI_FACE_Y, 20); //对手表情
        graphics.drawImage(playerDigit, PLAYER_SCORE_X, PLAYER_SCORE_Y, 20); //分数显示
        graphics.drawImage(aiDigit, AI_SCORE_X, 7, 20); //分数显示
        drawPendingTreasure();
        if (treasureOnMyside != null) {
            graphics.drawImage(treasureOnMyside, PLAYER_TREASURE_X, PLAYER_TREASURE_Y, Graphics.TOP | Graphics.LEFT);
        }
        if (treasureOnPc != null) {
            graphics.drawImage(treasureOnPc, AI_TREASURE_X, AI_TREASURE_Y, Graphics.TOP | Graphics.LEFT);
        }
        if (aiDoor == pcDoorNormal) {
            graphics.drawImage(aiDoor, 45, 3, 20);
        } else if (aiDoor == pcDoorSmall) {
            graphics.drawImage(aiDoor, 55, 3, 20);
        } else if (aiDoor == pcDoorBig) {
            graphics.drawImage(aiDoor, 25, 3, 20);
        }
        if (playerDoor == doorNormal) {
            graphics.drawImage(playerDoor, 45, 158, 20);
        } else if (playerDoor == doorSmall) {
            graphics.drawImage(playerDoor, 55, 158, 20);
        } else if (playerDoor == doorBig) {
            graphics.drawImage(playerDoor, 25, 158, 20);
        }
        drawPaddle(playerPaddle);
        drawPaddle(aiPaddle);
        // Only the scoring state calls this method, so the puck is never drawn during the banner.
        if (gameState != STATE_GOAL) {
            drawPuck(puck);
        }
        int ox = screenWidth / 2 - loseImage.getWidth() / 2;
        int oy = screenHeight / 2 - loseImage.getHeight() / 2;
        int x = screenWidth / 2 - loseImage.getWidth() / 2;
        loseOffset++; //递增
        logMessage("loseImageIY=" + loseOffset);
        drawMovingImage(loseImage, x, loseOffset, ox, oy, 1);
        repaintNow();
        try {
            Thread.sleep(15);
        } catch (Exception e) {
            System.out.println("在run()的Thread.sleep出错" + e);
        }
        if (loseOffset == oy) {
            loseOffset = 0;
            return true;
        }
        return false;
    }

    /*
     * 胜利图片动画
     */
    public boolean animateWinBanner() {
        // Same board as the lose banner, but the win banner slides right. winOffset is its x at a
        // fixed, vertically centred y, and the slide ends when winOffset reaches the centred x.
        graphics.setClip(0, 0, SCREEN_SIZE, SCREEN_SIZE_B);
        clearScreen(graphics);
        choosePlayerFace(bannerKind);
        chooseAiFace(bannerSide);
        graphics.drawImage(tableImage, 0, 0, 20); //桌子
        graphics.drawImage(bgImage, FACE_X, PLAYER_FACE_Y, 20); //玩家表情
        graphics.drawImage(bgImage2, FACE_X, AI_FACE_Y, 20); //对手表情
        graphics.drawImage(playerDigit, PLAYER_SCORE_X, PLAYER_SCORE_Y, 20); //分数显示
        graphics.drawImage(aiDigit, AI_SCORE_X, 7, 20); //分数显示
        drawPendingTreasure();
        if (treasureOnMyside != null) {
            graphics.drawImage(treasureOnMyside, PLAYER_TREASURE_X, PLAYER_TREASURE_Y, Graphics.TOP | Graphics.LEFT);
        }
        if (treasureOnPc != null) {
            graphics.drawImage(treasureOnPc, AI_TREASURE_X, AI_TREASURE_Y, Graphics.TOP | Graphics.LEFT);
        }
        if (aiDoor == pcDoorNormal) {
            graphics.drawImage(aiDoor, 45, 3, 20);
        } else if (aiDoor == pcDoorSmall) {
            graphics.drawImage(aiDoor, 55, 3, 20);
        } else if (aiDoor == pcDoorBig) {
            graphics.drawImage(aiDoor, 25, 3, 20);
        }
        if (playerDoor == doorNormal) {
            graphics.drawImage(playerDoor, 45, 158, 20);
        } else if (playerDoor == doorSmall) {
            graphics.drawImage(playerDoor, 55, 158, 20);
        } else if (playerDoor == doorBig) {
            graphics.drawImage(playerDoor, 25, 158, 20);
        }
        drawPaddle(playerPaddle);
        drawPaddle(aiPaddle);
        if (gameState != STATE_GOAL) {
            drawPuck(puck);
        }
        int ox = screenWidth / 2 - winImage.getWidth() / 2;
        int oy = screenHeight / 2 - winImage.getHeight() / 2;
        winOffset++; //递增
        int x = screenHeight / 2 - winImage.getHeight() / 2;
        drawMovingImage(winImage, winOffset, x, ox, oy, 1);
        repaintNow();
        try {
            Thread.sleep(15);
        } catch (Exception e) {
            System.out.println("在run()的Thread.sleep出错" + e);
        }
        int movexx = screenWidth / 2 - winImage.getWidth() / 2;
        if (winOffset == movexx) {
            winOffset = 0;
            return true;
        }
        return false;
    }

    /*
     * 电脑发球：电脑球拍朝球移动一步
     */
    public void aiReturnToBase() {
        // Serve step for the computer. Its paddle moves one step toward the puck centre and
        // bouncePuck resolves any contact. Each axis then snaps to the start position (48, 14)
        // when within one step of it. STATE_PLAYING is set here, so the serve wait lasts a single
        // pass.
        int puckX = (100 * (puck.x + PUCK_RADIUS)); //PUCK中心X的坐标
        int puckY = (100 * (puck.y + PUCK_RADIUS)); //PUCK中心Y的坐标
        int aiX = (100 * (aiPaddle.posY + aiPaddle.speed)); //AI中心X坐标
        int aiY = (100 * (aiPaddle.posX + aiPaddle.speed)); //AI中心Y坐标
        int dx = puckX - aiX; //差X
        int dy = puckY - aiY; //差Y
        int unitX = 0; //单位X
        int unitY = 0; //单位Y
        // A zero distance leaves the unit vector at 0, so the paddle does not move.
        if (isqrt((long) (dx * dx + dy * dy)) != 0) {
            // The unit vector is scaled to 100. For example, dx 3000 and dy 4000 give a length of
            // 5000 and a unit of (60, 80). At currentSpeed 4 the step is (240 / 100, 320 / 100) =
            // (2, 3), truncated toward zero.
            unitX = (int) (100 * dx / isqrt((long) (dx * dx + dy * dy)));
            unitY = (int) (100 * dy / isqrt((long) (dx * dx + dy * dy)));
        }
        int rdx = currentSpeed * unitX / 100; //速度X
        int rdy = currentSpeed * unitY / 100; //速度Y
        aiPaddle.phase = rdx;
        aiPaddle.offset = rdy;
        // bouncePuck runs before the move, so a contact zeroes phase and offset and the paddle
        // does not advance into the puck this frame.
        bouncePuck(aiPaddle, puck);
        aiPaddle.posY = aiPaddle.posY + aiPaddle.phase;
        aiPaddle.posX = aiPaddle.posX + aiPaddle.offset;
        if (Math.abs(aiPaddle.posY - AI_START_X) <= currentSpeed) {
            aiPaddle.posY = AI_START_X;
            aiPaddle.phase = 0;
        }
        if (Math.abs(aiPaddle.posX - AI_START_Y) <= currentSpeed) {
            aiPaddle.posX = AI_START_Y;
            aiPaddle.offset = 0;
        }
        gameState = STATE_PLAYING;
    }

    /*
     * 绘制游戏面板
     */
    public void drawBoard() {
        // Composes one playfield frame into the buffer. It draws the table, both faces, the
        // scores, a pending treasure and held-treasure icons, then the doors at the x for their
        // size (45 normal, 55 small, 25 big), both paddles, and the puck except in the scoring
        // state.
        graphics.setClip(0, 0, SCREEN_SIZE, SCREEN_SIZE_B);
        clearScreen(graphics);
        choosePlayerFace(bannerKind);
        chooseAiFace(bannerSide);
        graphics.drawImage(tableImage, 0, 0, 20); //桌子
        graphics.drawImage(bgImage, FACE_X, PLAYER_FACE_Y, 20); //玩家表情
        graphics.drawImage(bgImage2, FACE_X, AI_FACE_Y, 20); //对手表情
        graphics.drawImage(playerDigit, PLAYER_SCORE_X, PLAYER_SCORE_Y, 20); //分数显示
        graphics.drawImage(aiDigit, AI_SCORE_X, 7, 20); //分数显示
        drawPendingTreasure();
        if (treasureOnMyside != null) {
            graphics.drawImage(treasureOnMyside, PLAYER_TREASURE_X, PLAYER_TREASURE_Y, Graphics.TOP | Graphics.LEFT);
        }
        if (treasureOnPc != null) {
            graphics.drawImage(treasureOnPc, AI_TREASURE_X, AI_TREASURE_Y, Graphics.TOP | Graphics.LEFT);
        }
        if (aiDoor == pcDoorNormal) {
            graphics.drawImage(aiDoor, 45, 3, 20);
        } else if (aiDoor == pcDoorSmall) {
            graphics.drawImage(aiDoor, 55, 3, 20);
        } else if (aiDoor == pcDoorBig) {
            graphics.drawImage(aiDoor, 25, 3, 20);
        }
        if (playerDoor == doorNormal) {
            graphics.drawImage(playerDoor, 45, 158, 20);
        } else if (playerDoor == doorSmall) {
            graphics.drawImage(playerDoor, 55, 158, 20);
        } else if (playerDoor == doorBig) {
            graphics.drawImage(playerDoor, 25, 158, 20);
        }
        drawPaddle(playerPaddle);
        drawPaddle(aiPaddle);
        if (gameState != STATE_GOAL) {
            drawPuck(puck);
        }
        repaint();
        serviceRepaints();
    }

    public void noopUpdate() {
    }

    /**
     * Returns floor(sqrt(num)) by the bit-by-bit method, settling one result bit in each of 32
     * passes from bit 62 down; for example, isqrt(50) and isqrt(49) are 7 and isqrt(48) is 6. A
     * negative argument never passes the test and yields 0, and the callers' != 0 checks avoid
     * dividing by a zero length.
     */
    public static long isqrt(long num) { //整数平方根
        long res = 0;
        long one = 1L << 62;
        while (one > 0) {
            if (num >= res + one) {
                num -= res + one;
                res = (res >> 1) + one;
            } else {
                res >>= 1;
            }
            one >>= 2;
        }
        return res;
    }

    /**
     * Inclusive on all four edges: the point (x1, y1) counts as inside from (ox, oy) to (ox + r,
     * oy + d). For example, (10, 10) lies in the box at (4, 4) with r = d = 14.
     */
    public boolean rectOverlap(int x1, int y1, int ox, int oy, int r, int d) { //判断点是否在矩形内
        if (x1 >= ox && x1 <= ox + r && y1 >= oy && y1 <= oy + d) {
            return true;
        }
        return false;
    }

    /**
     * Resolves a computer paddle contact: it updates the corner counters, gives the puck a new
     * velocity and zeroes the paddle's movement, and after 10 or 20 stuck contacts moves the
     * paddle and frees the puck. The contact test reads the aiPaddle and puck fields, and every
     * call in this class passes those same objects as bp and b.
     */
    public void bouncePuck(Plate bp, PlateSprite b) {
        if (circleHitsPuck(aiPaddle, puck)) {
            int ox = 4;
            int oy = 4;
            // The left corner counts when the puck centre is in the 14-pixel square at (4, 4) and
            // the paddle centre is in a box at (4, 4) spanning 2 * (radius + 7), 32 for radius 9.
            // The right corner uses the same boxes at x 118, with the paddle box shifted left by
            // twice the radius. Any contact outside a corner resets that count to 0.
            int rx = TABLE_WIDTH - 2 * PUCK_RADIUS, ry = 4;
            //统计球在上方两角被卡住的次数
            if (rectOverlap(b.x + PUCK_RADIUS, b.y + PUCK_RADIUS, ox, oy, 2 * PUCK_RADIUS, 2 * PUCK_RADIUS) && rectOverlap(bp.posY + bp.speed, bp.posX + bp.speed, ox, oy, 2 * (bp.speed + PUCK_RADIUS), 2 * (bp.speed + PUCK_RADIUS))) {
                leftStreak++;
            } else {
                leftStreak = 0;
            }
            if (rectOverlap(b.x + PUCK_RADIUS, b.y + PUCK_RADIUS, rx, ry, 2 * PUCK_RADIUS, 2 * PUCK_RADIUS) && rectOverlap(bp.posY + bp.speed, bp.posX + bp.speed, rx - 2 * bp.speed, ry, 2 * (bp.speed + PUCK_RADIUS), 2 * (bp.speed + PUCK_RADIUS))) {
                rightStreak++;
            } else {
                rightStreak = 0;
            }
            hitSide = DIR_NEGATIVE;

            // Paddle and puck centres are in hundredths of a pixel; (dy, -dx) is the tangent,
            // perpendicular to the line of centres.
            int b1px = ((100 * (bp.posY + bp.speed))); //球拍中心坐标
            int b1py = ((100 * (bp.posX + bp.speed)));
            int b2px = ((100 * (b.x + PUCK_RADIUS))); //球中心坐标
            int b2py = ((100 * (b.y + PUCK_RADIUS)));
            int dx = b2px - b1px; //差X
            int dy = b2py - b1py; //差Y
            int nx = dy; //切线X
            int ny = (-1 * dx); //切线Y
            int px = 0;
            int py = 0;
            int svx = 0;
            int svy = 0;
            if (isqrt((long) (dx * dx + dy * dy)) != 0) {
                px = (int) (100 * dx / isqrt((long) (dx * dx + dy * dy)));
                py = (int) (100 * dy / isqrt((long) (dx * dx + dy * dy)));
            }
            if (isqrt((long) (nx * nx + ny * ny)) != 0) {
                svx = (int) (100 * nx / isqrt((long) (nx * nx + ny * ny)));
                svy = (int) (100 * ny / isqrt((long) (nx * nx + ny * ny)));
            }
            // v1 is the paddle's normal component and u2 the puck's tangential one, each in
            // hundredths of a pixel per frame.
            int v1 = bp.phase * px + bp.offset * py;
            int u2 = b.speedX * svx + b.speedY * svy;
            // The puck keeps its tangential speed and takes the paddle's normal speed, divided by
            // 10000 after two factors of 100. For example, with the paddle centre at (50, 30)
            // moving (0, 3) and the puck centre at (50, 50) moving (2, -4), the normal is (0, 100)
            // and the tangent (100, 0). That gives v1 300 and u2 200, so the puck leaves at (2,
            // 3).
            int u2x = (v1 * px) + (u2 * svx);
            int u2y = (v1 * py) + (u2 * svy);
            b.speedX = (1 * (u2x) / 10000);
            b.speedY = (1 * (u2y) / 10000);
            // A component between 0.2 and 1 pixel per frame would truncate to 0, so it becomes 1,
            // pointing away from the paddle centre.
            if (Math.abs(u2x) < 10000 && Math.abs(u2x) > 2000) {
                if (b1px > b2px) {
                    b.speedX = -1;
                } else {
                    b.speedX = 1;
                }
            }
            if (Math.abs(u2y) < 10000 && Math.abs(u2y) > 2000) {
                if (b1py > b2py) {
                    b.speedY = -1;
                } else {
                    b.speedY = 1;
                }
            }
            // If both components are still 0, the puck leaves diagonally at 1 pixel per frame away
            // from the paddle, so a contact never leaves it at rest.
            if (b.speedX == 0 && b.speedY == 0) {
                if (b1px > b2px) {
                    b.speedX = -1;
                } else {
                    b.speedX = 1;
                }
                if (b1py > b2py) {
                    b.speedY = -1;
                } else {
                    b.speedY = 1;
                }
            }
            // Zeroing the paddle's movement turns the caller's following position update into a
            // no-op, so the paddle stops where the contact happened.
            bp.phase = 0;
            bp.offset = 0;
            // At 10 stuck contacts the paddle steps currentSpeed toward the table's middle (x 66)
            // and currentSpeed downward.
            if (leftStreak == 10) { //移动辅助
                bp.posY = (bp.posY > 66) ? (bp.posY + (-1 * currentSpeed)) : (bp.posY + currentSpeed);
                bp.posX = bp.posX + currentSpeed;
            }
            // At 20 the paddle steps again and the puck gets a sideways speed of 0 or 1, plus a
            // downward 2 if it had no vertical speed. The paddle then jumps 4 steps further down
            // and away from the corner, the count resets, and the retreat (bounceAssist) starts.
            if (leftStreak == 20) { //移动辅助并放开球
                bp.posY = (bp.posY > 66) ? (bp.posY + (-1 * currentSpeed)) : (bp.posY + currentSpeed);
                b.speedX = randomInRange(0, 2);
                b.speedY = (b.speedY == 0) ? 2 : b.speedY;
                bp.posY = bp.posY + 4 * currentSpeed;
                bp.posX = bp.posX + 4 * currentSpeed;
                leftStreak = 0;
                bounceAssist = true;
            }
            if (rightStreak == 10) {
                bp.posY = (bp.posY > 66) ? (bp.posY + (-1 * currentSpeed)) : (bp.posY + currentSpeed);
                bp.posX = bp.posX + currentSpeed;
            }
            if (rightStreak == 20) {
                bp.posY = (bp.posY > 66) ? (bp.posY + (-1 * currentSpeed)) : (bp.posY + currentSpeed);
                b.speedX = randomInRange(0, 2);
                b.speedY = (b.speedY == 0) ? 2 : b.speedY;
                bp.posY = bp.posY - 4 * currentSpeed;
                bp.posX = bp.posX + 4 * currentSpeed;
                rightStreak = 0;
                bounceAssist = true;
            }
        }
    }

    /**
     * Swept-circle test over one frame, in the paddle's frame of reference. The puck centre starts
     * at (x0, y0) from the paddle centre, moves by the relative velocity (dx, dy), and touches at
     * distance n = radius + 7. For example, with radius 9 (n 16) and the puck 20 pixels to the
     * right closing at 5 a frame: a = 144, b1 = -100, c = 25, c + 2 * b1 + a = -31, and d = 6400 >
     * 0, so the method returns true, with contact at 0.8 of the frame.
     */
    boolean circleHitsPuck(Plate bp, PlateSprite b) {
        int dx = b.speedX - bp.phase;
        int dy = b.speedY - bp.offset;
        int x0 = b.x + PUCK_RADIUS - bp.posY - bp.speed;
        int y0 = b.y + PUCK_RADIUS - bp.posX - bp.speed;
        int n = (bp.speed + PUCK_RADIUS);
        int a = x0 * x0 + y0 * y0 - n * n;
        if (a < 0) { //已经重叠
            return true;
        }
        int b1 = (x0 * dx + y0 * dy);
        if (b1 >= 0) { //正在远离
            return false;
        }
        int c = (dx * dx + dy * dy);
        // The closest approach comes at or after the frame's end (b1 + c ≤ 0) and the end distance
        // is still outside n (c + 2 * b1 + a ≥ 0), so the circles cannot touch this frame.
        if (b1 + c <= 0 && c + 2 * b1 + a >= 0) { //本周期内不会接触
            return false;
        }
        // A positive discriminant of |p + t v|² = n² means the path crosses the contact distance
        // within the frame.
        int d = (b1 * b1 - a * c);
        if (d > 0) { //本周期内相交
            return true;
        }
        return false;
    }

    /**
     * Boxes are given as a corner plus width and height, (ox, oy, rx, ry) and (ax, ay, az, aw);
     * touching edges count as intersecting.
     */
    public static final boolean rectsIntersect(int ox, int oy, int rx, int ry, int ax, int ay, int az, int aw) {
        if (ay + aw >= oy && ay <= oy + ry && ax + az >= ox && ax <= ox + rx) {
            return true;
        }
        return false;
    }

    /*
     * 更新AI球拍
     */
    public void updateAi() {
        // Clearing heads for a spot on row 58 on the side opposite the puck's x when clearing
        // began: x 20 if the puck was right of the middle, otherwise x 112. Without levelHasWall
        // the target is the start spot instead. Clearing stays on until the puck reaches the
        // player's half on a wall level or the round resets.
        if (clearing) {
            int touchTargetX = clearingPuckX;
            int touchTargetY = 58;
            if (clearingPuckX > TABLE_WIDTH / 2) {
                touchTargetX = 20;
            } else {
                touchTargetX = PUCK_RADIUS + 105;
            }
            if (!levelHasWall) {
                touchTargetX = AI_START_X;
                touchTargetY = AI_START_Y;
            }
            int tx = (100 * (touchTargetX + PUCK_RADIUS));
            int ty = (100 * (touchTargetY + PUCK_RADIUS));
            int aiX = (100 * (aiPaddle.posY + aiPaddle.speed));
            int aiY = (100 * (aiPaddle.posX + aiPaddle.speed));
            int dx = tx - aiX; //差X
            int dy = ty - aiY; //差Y
            int unitX = 0; //单位向量X
            int unitY = 0; //单位向量Y
            if (isqrt((long) (dx * dx + dy * dy)) != 0) { //距离为零时不移动
                unitX = (int) (100 * dx / isqrt((long) (dx * dx + dy * dy)));
                unitY = (int) (100 * dy / isqrt((long) (dx * dx + dy * dy)));
            }
            int rdx = currentSpeed * unitX / 100;
            int rdy = currentSpeed * unitY / 100;
            aiPaddle.phase = rdx;
            aiPaddle.offset = rdy;
            prevPuckX = puck.x;
            prevPuckY = puck.y;
            bouncePuck(aiPaddle, puck);
            prevPaddleX = aiPaddle.posY;
            prevPaddleY = aiPaddle.posX;
            aiPaddle.posY = (aiPaddle.posY + aiPaddle.phase); //先移动
            aiPaddle.posX = (aiPaddle.posX + aiPaddle.offset);
            //到达目标位置
            if (Math.abs(aiPaddle.posY - touchTargetX) <= currentSpeed) {
                // Within one step of the target on an axis, the paddle lands exactly on it and
                // that axis's movement stops.
                aiPaddle.posY = touchTargetX;
                aiPaddle.phase = 0;
            }
            if (Math.abs(aiPaddle.posX - touchTargetY) <= currentSpeed) {
                aiPaddle.posX = touchTargetY;
                aiPaddle.offset = 0;
            }
        } else {
            // Attack needs a puck moving up or at rest near or above the midline, a paddle above
            // the midline, and no retreat running. If the puck's next top lies 1 to 14 pixels
            // below the midline, the outer test passes but the inner one fails, so the paddle
            // holds still that frame.
            if ((puck.y - 2 * PUCK_RADIUS + puck.speedY <= MIDLINE_Y && puck.speedY <= 0) && (aiPaddle.posX - 2 * PUCK_RADIUS < MIDLINE_Y) && (!bounceAssist)) {
                if (puck.y + puck.speedY <= MIDLINE_Y && puck.speedY <= 0) {
                    // Chases the puck centre at currentSpeed, with the same scaled unit vector as
                    // the serve step.
                    int px = (100 * (puck.x + PUCK_RADIUS)); //PUCK中心X坐标
                    int py = (100 * (puck.y + PUCK_RADIUS)); //PUCK中心Y坐标
                    int aiX = (100 * (aiPaddle.posY + aiPaddle.speed)); //中心X坐标
                    int aiY = (100 * (aiPaddle.posX + aiPaddle.speed)); //中心Y坐标
                    int dx = px - aiX; //差X
                    int dy = py - aiY; //差Y
                    int unitX = 0; //单位X
                    int unitY = 0; //单位Y
                    if (isqrt((long) (dx * dx + dy * dy)) != 0) {
                        unitX = (int) (100 * dx / isqrt((long) (dx * dx + dy * dy)));
                        unitY = (int) (100 * dy / isqrt((long) (dx * dx + dy * dy)));
                    }
                    int rdx = currentSpeed * unitX / 100; //速度X
                    int rdy = currentSpeed * unitY / 100; //速度Y
                    aiPaddle.phase = rdx;
                    aiPaddle.offset = rdy;
                    prevPuckX = puck.x;
                    prevPuckY = puck.y;
                    bouncePuck(aiPaddle, puck);
                    prevPaddleX = aiPaddle.posY;
                    prevPaddleY = aiPaddle.posX;
                    aiPaddle.posY = (aiPaddle.posY + aiPaddle.phase); //先移动
                    aiPaddle.posX = (aiPaddle.posX + aiPaddle.offset);
                    puckLastY = puck.y;
                }
            } else {
                // During the retreat after a corner release the paddle moves at step 2 for 30
                // frames. currentSpeed then stays at 2 until the treasure expiry or a round reset
                // restores levelSpeed.
                if (bounceAssist) {
                    pauseCounter++;
                    currentSpeed = 2;
                }
                if (pauseCounter == 30) {
                    pauseCounter = 0;
                    bounceAssist = false;
                    currentSpeed = 2;
                }
                // Levels without levelHasWall defend by returning to the start spot.
                if (!levelHasWall) {
                    int tx = (100 * (AI_START_X + PUCK_RADIUS)); //目标X坐标
                    int ty = (100 * (AI_START_Y + PUCK_RADIUS)); //目标Y坐标
                    int aiX = (100 * (aiPaddle.posY + aiPaddle.speed)); //中心X坐标
                    int aiY = (100 * (aiPaddle.posX + aiPaddle.speed)); //中心Y坐标
                    int dx = tx - aiX; //差X
                    int dy = ty - aiY; //差Y
                    int unitX = 0; //单位X
                    int unitY = 0; //单位Y
                    if (isqrt((long) (dx * dx + dy * dy)) != 0) {
                        unitX = (int) (100 * dx / isqrt((long) (dx * dx + dy * dy)));
                        unitY = (int) (100 * dy / isqrt((long) (dx * dx + dy * dy)));
                    }
                    int rdx = currentSpeed * unitX / 100;
                    int rdy = currentSpeed * unitY / 100;
                    aiPaddle.phase = rdx;
                    aiPaddle.offset = rdy;
                    prevPuckX = puck.x;
                    prevPuckY = puck.y;
                    bouncePuck(aiPaddle, puck);
                    prevPaddleX = aiPaddle.posY;
                    prevPaddleY = aiPaddle.posX;
                    aiPaddle.posY = (aiPaddle.posY + aiPaddle.phase); //先移动
                    aiPaddle.posX = (aiPaddle.posX + aiPaddle.offset);
                    //回到起点
                    if (Math.abs(aiPaddle.posY - AI_START_X) <= currentSpeed) {
                        aiPaddle.posY = AI_START_X;
                        aiPaddle.phase = 0;
                    }
                    if (Math.abs(aiPaddle.posX - AI_START_Y) <= currentSpeed) {
                        aiPaddle.posX = AI_START_Y;
                        aiPaddle.offset = 0;
                    }
                } else if (bounceAssist) {
                    // The retreat heads for (48, 58), which keeps the paddle away from the corner
                    // it just left.
                    int tx = (100 * (AI_START_X + PUCK_RADIUS)); //目标X坐标
                    int ty = (100 * (AI_REST_Y + PUCK_RADIUS)); //目标Y坐标
                    int aiX = (100 * (aiPaddle.posY + aiPaddle.speed)); //中心X坐标
                    int aiY = (100 * (aiPaddle.posX + aiPaddle.speed)); //中心Y坐标
                    int dx = tx - aiX; //差X
                    int dy = ty - aiY; //差Y
                    int unitX = 0; //单位X
                    int unitY = 0; //单位Y
                    if (isqrt((long) (dx * dx + dy * dy)) != 0) {
                        unitX = (int) (100 * dx / isqrt((long) (dx * dx + dy * dy)));
                        unitY = (int) (100 * dy / isqrt((long) (dx * dx + dy * dy)));
                    }
                    int rdx = currentSpeed * unitX / 100; //速度X
                    int rdy = currentSpeed * unitY / 100; //速度Y
                    aiPaddle.phase = rdx;
                    aiPaddle.offset = rdy;
                    prevPuckX = puck.x;
                    prevPuckY = puck.y;
                    bouncePuck(aiPaddle, puck);
                    prevPaddleX = aiPaddle.posY;
                    prevPaddleY = aiPaddle.posX;
                    aiPaddle.posY = (aiPaddle.posY + aiPaddle.phase); //先移动
                    aiPaddle.posX = (aiPaddle.posX + aiPaddle.offset);
                    //回到退让位置
                    if (Math.abs(aiPaddle.posY - AI_START_X) <= currentSpeed) {
                        aiPaddle.posY = AI_START_X;
                        aiPaddle.phase = 0;
                    }
                    if (Math.abs(aiPaddle.posX - AI_REST_Y) <= currentSpeed) {
                        aiPaddle.posX = AI_REST_Y;
                        aiPaddle.offset = 0;
                    }
                } else {
                    // Wall levels defend by sliding sideways only. While the puck centre is below
                    // the midline, the paddle steps currentSpeed toward the puck's x, and within
                    // one step its centre snaps onto that x, whichever half the puck is in.
                    if (puck.y + PUCK_RADIUS > MIDLINE_Y) {
                        if (aiPaddle.posY + aiPaddle.speed < puck.x + PUCK_RADIUS) {
                            aiPaddle.posY = aiPaddle.posY + currentSpeed;
                        } else {
                            aiPaddle.posY = aiPaddle.posY - currentSpeed;
                        }
                    }
                    if (Math.abs(aiPaddle.posY + aiPaddle.speed - puck.x - PUCK_RADIUS) <= currentSpeed) {
                        aiPaddle.posY = puck.x + PUCK_RADIUS - aiPaddle.speed;
                    }
                }
            }
        }
        // Keeps the paddle's bottom edge on its side of the midline; with radius 9, posX is held
        // at 70 or less.
        if (aiPaddle.posX + 2 * aiPaddle.speed >= MIDLINE_Y) {
            aiPaddle.posX = MIDLINE_Y - 2 * aiPaddle.speed;
        }
        // A second contact check at the position reached after all moves and the clamp.
        bouncePuck(aiPaddle, puck);
        // The counter grows on frames where the paddle's previous corner lies inside its current
        // box and the puck's previous corner inside its current box. It is not reset here;
        // updatePlayerPuck, resetRound and startLevel clear it.
        if (rectOverlap(prevPaddleX, prevPaddleY, aiPaddle.posY, aiPaddle.posX, 2 * aiPaddle.speed, 2 * aiPaddle.speed) &&
            rectOverlap(prevPuckX, prevPuckY, puck.x, puck.y, 2 * PUCK_RADIUS, 2 * PUCK_RADIUS)) {
            stallCount++;
        }
        // The equality starts clearing once, when the count passes 160 (about 8 seconds at 50 ms
        // frames), and clearing stays on until updatePlayerPuck or a reset clears it.
        if (levelHasWall && stallCount == 160) { //长时间僵持时启用解围
            clearingPuckX = puck.x;
            clearing = true;
        }
        separatePaddles();
    }

    /**
     * Pushes the puck sideways one pixel at a time, away from the computer paddle's centre, until
     * circleHitsPuck reports no contact. If the puck reaches a side wall, the paddle moves to the
     * puck's other side instead: at the right wall its right edge ends at 118, at the left its
     * left edge at 18.
     */
    public void separatePaddles() {
        while (circleHitsPuck(aiPaddle, puck)) {
            if (aiPaddle.posY + aiPaddle.speed < puck.x + PUCK_RADIUS) {
                puck.x++;
                if (puck.x + 2 * PUCK_RADIUS >= TABLE_WIDTH) {
                    aiPaddle.posY = TABLE_WIDTH - 2 * PUCK_RADIUS - 2 * aiPaddle.speed;
                }
            } else {
                puck.x--;
                if (puck.x <= 4) {
                    aiPaddle.posY = 4 + 2 * PUCK_RADIUS;
                }
            }
        }
    }

    /*
     * 重置回合：球拍、球和宝物效果回到初始状态
     */
    public void resetRound() {
        // Returns both paddles to their starts with radius 9, normal images and no movement, stops
        // the puck, ends all treasure effects and clears key momentum. The puck goes to the
        // server's half: (58, 109) for the player, (58, 39) for the computer.
        clearScreen(graphics);
        graphics.drawImage(tableImage, 0, 0, 20); //桌子
        graphics.drawImage(bgImage, FACE_X, PLAYER_FACE_Y, 20); //玩家表情
        graphics.drawImage(bgImage2, FACE_X, AI_FACE_Y, 20); //对手表情
        playerPaddle.posY = START_X;
        playerPaddle.posX = START_Y;
        aiPaddle.posY = AI_START_X;
        aiPaddle.posX = AI_START_Y;
        playerPaddle.phase = 0;
        playerPaddle.offset = 0;
        aiPaddle.phase = 0;
        aiPaddle.offset = 0;
        puck.speedX = 0;
        puck.speedY = 0;
        // Clearing lastKeyCode together with the velocities keeps the release decay from moving
        // the paddle in the new round.
        lastKeyCode = 0;
        paddleDY = 0;
        paddleDX = 0;
        playerPaddle.count = STEP_MEDIUM;
        currentSpeed = levelSpeed;
        playerPaddle.image = myPlate;
        aiPaddle.image = pcPlate;
        playerPaddle.speed = 9;
        aiPaddle.speed = 9;
        playerDoor = doorNormal;
        aiDoor = pcDoorNormal;
        treasureOnMyside = null;
        treasureOnPc = null;
        // A player serve holds treasures back until the first hit, while a computer serve starts
        // the five-second treasure clock now.
        if (serveDir == DIR_POSITIVE) {
            firstRound = true;
            puck.x = 58;
            puck.y = 109;
        } else if (serveDir == DIR_NEGATIVE) {
            lastHitTime = System.currentTimeMillis();
            firstRound = false;
            puck.x = 58;
            puck.y = 39;
        }
        stallCount = 0;
        clearing = false;
    }

    /*
     * 绘制载入关卡提示
     */
    public void drawLoadingLevel() {
        // Shown by startLevel on the calling thread before the level's images load.
        clearScreen(graphics);
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(10, 255, 78);
        graphics.fillRect(0, getHeight() / 2, getWidth(), 20);
        graphics.setFont(largeFont);
        graphics.setColor(0);
        graphics.drawString("正在载入第" + level + "关", 0, getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        repaint();
        serviceRepaints();
    }

    /*
     * 开始新的一局
     */
    public void startLevel() {
        // Starts a match at the current level: it shows the loading note, applies the level's
        // parameters and faces, and loads the shared images once. It then resets the scores,
        // builds new paddle and puck objects at their starts, and enters play directly, with the
        // puck on the player's side.
        drawLoadingLevel();
        loadLevelImages();
        if (resourcesPending) {
            try {
                tableImage = Image.createImage("/images/bk.png");
                faceNormal = Image.createImage("/images/myFace/normal.png");
                faceWin = Image.createImage("/images/myFace/win.png");
                faceLose = Image.createImage("/images/myFace/lose.png");
                faceGetTreasure = Image.createImage("/images/myFace/getTreasure.png");
                faceOGetTreasure = Image.createImage("/images/myFace/OGetTreasure.png");
                treasure1 = Image.createImage("/images/treasure1.png");
                treasure2 = Image.createImage("/images/treasure2.png");
                treasure3 = Image.createImage("/images/treasure3.png");
                treasure4 = Image.createImage("/images/treasure4.png");
                treasure5 = Image.createImage("/images/treasure5.png");
                treasure6 = Image.createImage("/images/treasure6.png");
                myPlate = Image.createImage("/images/myPlate.png");
                myPlateSmall = Image.createImage("/images/myPlateS.png");
                myPlateBig = Image.createImage("/images/myPlateB.png");
                pcPlate = Image.createImage("/images/pcPlate.png");
                pcPlateSmall = Image.createImage("/images/pcPlateS.png");
                pcPlateBig = Image.createImage("/images/pcPlateB.png");
                doorNormal = Image.createImage("/images/doorNormal.png");
                doorSmall = Image.createImage("/images/doorSmall.png");
                doorBig = Image.createImage("/images/doorBig.png");
                pcDoorNormal = Image.createImage("/images/pcdoorNormal.png");
                pcDoorSmall = Image.createImage("/images/pcdoorSmall.png");
                pcDoorBig = Image.createImage("/images/pcdoorBig.png");
                digitImages[0] = Image.createImage("/images/0.png");
                digitImages[1] = Image.createImage("/images/1.png");
                digitImages[2] = Image.createImage("/images/2.png");
                digitImages[3] = Image.createImage("/images/3.png");
                digitImages[4] = Image.createImage("/images/4.png");
                digitImages[5] = Image.createImage("/images/5.png");
                digitImages[6] = Image.createImage("/images/6.png");
                digitImages[7] = Image.createImage("/images/7.png");
                digitImages[8] = Image.createImage("/images/8.png");
                digitImages[9] = Image.createImage("/images/9.png");
                theImage = Image.createImage("/images/the.png");
                levelImage = Image.createImage("/images/level.png");
                winImage = Image.createImage("/images/win.png");
                loseImage = Image.createImage("/images/lose.png");
            } catch (Exception e) {
                System.out.println("在initGame()时出错" + e);
            }
            // The flag turns false even when a load failed, so loading is not tried again.
            resourcesPending = false;
        }
        playerScore = 0; //玩家分数置为零
        aiScore = 0; //AI分数置为零
        playerDigit = digitImages[0]; //玩家分值重置为零
        aiDigit = digitImages[0]; //AI分值重置为零
        bgImage = faceNormal;
        bgImage2 = levelBg1;
        playerPaddle = new Plate(); //新建球拍
        aiPaddle = new Plate(); //新建对手球拍
        puck = new PlateSprite(); //新建球
        playerPaddle.image = myPlate; //球拍图片
        aiPaddle.image = pcPlate; //对手球拍图片
        puck.loadImage("/images/ball.png");
        clearScreen(graphics); //渲染背景
        graphics.drawImage(tableImage, 0, 0, 20); //桌子
        graphics.drawImage(bgImage, FACE_X, PLAYER_FACE_Y, 20); //玩家表情
        graphics.drawImage(bgImage2, FACE_X, AI_FACE_Y, 20); //对手表情
        playerPaddle.posY = START_X; //初始化玩家球拍
        playerPaddle.posX = START_Y;
        aiPaddle.posY = AI_START_X; //初始化AI球拍
        aiPaddle.posX = AI_START_Y;
        puck.x = 58; //初始化球
        puck.y = 109;
        stallCount = 0;
        clearing = false;
        bounceAssist = false;
        pauseCounter = 0;
        // Play starts at once, without the serve state, and the treasure clock starts now.
        gameState = STATE_PLAYING; //进入游戏状态
        lastHitTime = System.currentTimeMillis();
        drawPaddle(playerPaddle);
        drawPaddle(aiPaddle);
        drawPuck(puck);
        playerDoor = doorNormal;
        aiDoor = pcDoorNormal;
    }

    /**
     * The image is drawn at (posY, posX), with posY as the horizontal coordinate.
     */
    public void drawPaddle(Plate paddle) {
        graphics.drawImage(paddle.image, paddle.posY, paddle.posX, 20);
    }

    public void drawPuck(PlateSprite puck) {
        graphics.drawImage(puck.image, puck.x, puck.y, 20);
    }

    protected void hideNotify() {
    }

    protected void showNotify() {
    }

    /**
     * Removes the commands of the installed set, adds the set for n and records n. For n = -1
     * nothing is added, and later passes in such states remove and add nothing.
     */
    private void applyCommands(int n) {
        switch (commandState) {
            case 0:
                removeCommand(startCommand);
                removeCommand(backCommand);
                break;
            case 1:
                removeCommand(startCommand);
                removeCommand(menuCommand);
                break;
            case 2:
                removeCommand(selectCommand);
                removeCommand(backCommand);
                break;
            case 3:
                removeCommand(selectCommand);
                removeCommand(backCommand);
                break;
        }
        switch (n) {
            case 0:
                addCommand(startCommand);
                addCommand(backCommand);
                break;

            case 1:
                addCommand(startCommand);
                addCommand(menuCommand);
                break;

            case 2:
                addCommand(selectCommand);
                addCommand(backCommand);
                break;
            case 3:
                addCommand(selectCommand);
                addCommand(backCommand);
                break;
        }
        commandState = n;
    }

    /**
     * Command callback: menu opens the pause menu through the loading state. Back exits from the
     * main menu, resumes from pause and leaves help. Select does what the FIRE key does for the
     * highlighted entry.
     */
    public void commandAction(Command com, Displayable disp) {
        if (com == menuCommand) {
            // The loop loads the pause images in STATE_LOAD_PAUSE_MENU and then shows the pause menu.
            gameState = STATE_LOAD_PAUSE_MENU; //切换状态
        }
        if (com == backCommand) {
            switch (gameState) {
                case STATE_MAIN_MENU:
                    midlet.exit();
                    break;
                case STATE_PAUSE_MENU:
                    graphics.setClip(0, 0, SCREEN_SIZE, SCREEN_SIZE_B);
                    gameState = STATE_PLAYING;
                    break;
                case STATE_HELP:
                    pageIndex = 1;
                    // Help opened from the pause menu resumes play rather than returning to the
                    // pause menu; opened from the main menu, it returns there.
                    if (savedState == STATE_PAUSE_MENU) {
                        gameState = STATE_PLAYING;
                    } else {
                        gameState = savedState;
                    }
                    break;
            }
        }
        if (com == selectCommand) {
            switch (gameState) {
                case STATE_MAIN_MENU:
                    switch (menuIndex) {
                        case 1:
                            level = 1; //关卡重置为第一关
                            startLevel(); //开始等级
                            break;
                        case 2:
                            try {
                                //继续 读取存档
                                saveStore = RecordStore.openRecordStore("pGameSaver", true);
                                // Same record handling as the main-menu key path: the newest
                                // record's first int becomes the level.
                                if (saveStore.getNumRecords() != 0) {
                                    saveRecordId = saveStore.getNextRecordID() - 1; //记录ID
                                    byte[] data = saveStore.getRecord(saveRecordId);
                                    loadBuffer = new ByteArrayInputStream(data); //输入缓冲
                                    loadIn = new DataInputStream(loadBuffer); //数据输入流
                                    level = loadIn.readInt();
                                    loadIn.close(); //关闭
                                    loadBuffer.close(); //关闭
                                }
                            } catch (Exception e) {
                                System.out.println(e);
                            } finally {
                                try {
                                    saveStore.closeRecordStore(); //关闭记录
                                } catch (Exception e) {
                                    System.out.println(e);
                                }
                            }
                            startLevel();
                            break;
                        case 3:
                            //帮助
                            savedState = gameState;
                            gameState = STATE_HELP; //进入帮助状态
                            break;
                        case 4:
                            //退出游戏
                            midlet.exit();
                            break;
                    }
                    System.gc();
                    Thread.yield();
                    break;
                case STATE_PAUSE_MENU:
                    switch (menuIndex) {
                        case 1:
                            graphics.setClip(0, 0, SCREEN_SIZE, SCREEN_SIZE_B);
                            //继续游戏
                            gameState = STATE_PLAYING;
                            break;
                        case 2:
                            //帮助
                            savedState = gameState;
                            gameState = STATE_HELP;
                            break;
                        case 3:
                            //返回主菜单
                            loadMenuImages();
                            break;
                    }
                    System.gc();
                    Thread.yield();
                    break;
            }
        }
    }

    public void clearScreen(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * Only copies the finished buffer, so any repaint shows the last completed frame.
     */
    public void paint(Graphics g) {
        if (offscreenImage != null) {
            g.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void logMessage(String msg) {
        System.out.println(msg);
    }

    /**
     * Tests whether the paddle and puck centres, each advanced by one frame of its movement, lie
     * within radius + 7 of each other, inclusive.
     */
    public boolean isPuckInPaddle(Plate paddle) {
        int x0 = paddle.posY + paddle.speed + paddle.phase;
        int y0 = paddle.posX + paddle.speed + paddle.offset;
        int x1 = puck.x + PUCK_RADIUS + puck.speedX;
        int y1 = puck.y + PUCK_RADIUS + puck.speedY;
        if ((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1) <= (PUCK_RADIUS + paddle.speed) * (PUCK_RADIUS + paddle.speed)) {
            return true;
        }
        return false;
    }

    /**
     * Contact test between the paddle and the puck's next position, in hundredths of a pixel. It
     * returns true at once when the advanced shapes overlap, and false when the paddle's travel
     * dpx is shorter than touchDistance. Otherwise a law-of-cosines ratio and the final distance
     * decide.
     */
    public boolean checkCollision(Plate paddle) {
        int x0 = (100 * (paddle.posY + paddle.speed)); //Paddle中心X坐标
        int y0 = (100 * (paddle.posX + paddle.speed)); //Paddle中心Y坐标
        int x1 = (100 * (puck.x + PUCK_RADIUS + puck.speedX)); //Puck下一位置中心X坐标
        int y1 = (100 * (puck.y + PUCK_RADIUS + puck.speedY)); //Puck下一位置中心Y坐标
        int px = (100 * (paddle.posY + paddle.speed + paddle.phase)); //Paddle下一位置中心X坐标
        int py = (100 * (paddle.posX + paddle.speed + paddle.phase));
        int touchDistance = (int) (isqrt((long) ((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1))) - 100 * PUCK_RADIUS);
        int targetDistance = (int) (isqrt((long) ((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1))));
        int dpx = (100 * (int) (isqrt((long) (10000 * paddle.phase * paddle.phase + 10000 * paddle.offset * paddle.offset)))); //行程
        int finalDistance = (int) (isqrt((long) ((x0 - px) * (x0 - px) + (y0 - py) * (y0 - py))));
        int dx = (puck.x + puck.speedX + PUCK_RADIUS) - paddle.posY - paddle.phase - PUCK_RADIUS;
        int dy = (puck.y + puck.speedY + PUCK_RADIUS) - paddle.posX - paddle.offset - paddle.speed;
        if (dx * dx + dy * dy <= (PUCK_RADIUS + paddle.speed) * (PUCK_RADIUS + paddle.speed)) {
            return true;
        } else if (dpx < touchDistance) {
            return false;
        }
        int centerDistance = targetDistance;
        int velocity = dpx;
        int cpDistance = finalDistance;
        if (centerDistance != 0 && velocity != 0) {
            int touchAngle = 100 * (paddle.speed + PUCK_RADIUS);
            if ((100 * (centerDistance * centerDistance + velocity * velocity - cpDistance * cpDistance)) / (2 * centerDistance * velocity) < (100 - (100 * touchAngle) / centerDistance)) {
                return false;
            }
            if (finalDistance <= 100 * (PUCK_RADIUS + paddle.speed)) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /*
     * 更新Puck：何时改变速度方向及其大小
     */
    public void updatePlayerPuck() {
        // The puck reaching the player's half ends a stall on wall levels, resetting stallCount
        // and clearing.
        if (puck.y >= MIDLINE_Y) {
            if (levelHasWall) {
                stallCount = 0;
                clearing = false;
            }
        }
        // Friction applies only at 10 or more pixels per frame: 12 becomes 9 and -15 becomes -12,
        // every frame until the speed falls below 10.
        if (Math.abs(puck.speedX) >= 10) {
            puck.speedX = puck.speedX * 4 / 5; //减速
        }
        if (Math.abs(puck.speedY) >= 10) {
            puck.speedY = puck.speedY * 4 / 5; //减速
        }
        // On a player paddle contact, the puck is placed just outside the paddle and given a new
        // velocity from the paddle's motion.
        if (circleHitsPuck(playerPaddle, puck)) {
            /*
             * Puck刚解禁
             */
            if (firstRound) {
                lastHitTime = System.currentTimeMillis();
                firstRound = false;
            }
            hitSide = DIR_POSITIVE;
            /*
             * 初始时Puck与Paddle的距离
             */
            int dx = puck.x + PUCK_RADIUS - playerPaddle.posY - playerPaddle.speed;
            int dy = puck.y + PUCK_RADIUS - playerPaddle.posX - playerPaddle.speed;
            /*
             * Paddle再走一个周期的距离
             */
            playerPaddle.posY = playerPaddle.posY + playerPaddle.phase;
            playerPaddle.posX = playerPaddle.posX + playerPaddle.offset;
            /*
             * 把Puck放到Paddle边缘
             */
            if (playerPaddle.posY > puck.x) { //如果Puck在Paddle左边
                if (isqrt((long) (dx * dx + dy * dy)) != 0) {
                    puck.x = (int) (playerPaddle.posY + playerPaddle.speed - PUCK_RADIUS - ((playerPaddle.speed + PUCK_RADIUS + 1) * (Math.abs(dx))) / isqrt((long) (dx * dx + dy * dy)));
                }
            } else { //Puck在Paddle右边
                if (isqrt((long) (dx * dx + dy * dy)) != 0) {
                    puck.x = (int) (playerPaddle.posY + playerPaddle.speed - PUCK_RADIUS + ((playerPaddle.speed + PUCK_RADIUS + 1) * (Math.abs(dx))) / isqrt((long) (dx * dx + dy * dy)));
                }
            }
            if (playerPaddle.posX < puck.y) { //Puck在Paddle下面
                if (isqrt((long) (dx * dx + dy * dy)) != 0) {
                    puck.y = (int) (playerPaddle.posX + playerPaddle.speed - PUCK_RADIUS + ((playerPaddle.speed + PUCK_RADIUS + 1) * (Math.abs(dy))) / isqrt((long) (dx * dx + dy * dy)));
                }
            } else { //Puck在Paddle上面
                if (isqrt((long) (dx * dx + dy * dy)) != 0) {
                    puck.y = (int) (playerPaddle.posX + playerPaddle.speed - PUCK_RADIUS - ((playerPaddle.speed + PUCK_RADIUS + 1) * (Math.abs(dy))) / isqrt((long) (dx * dx + dy * dy)));
                }
            }

            int pX = (100 * (playerPaddle.posY + playerPaddle.speed)); //Paddle中心X坐标
            int pY = (100 * (playerPaddle.posX + playerPaddle.speed)); //Paddle中心Y坐标
            int bX = (100 * (puck.x + PUCK_RADIUS)); //Puck中心X坐标
            int bY = (100 * (puck.y + PUCK_RADIUS)); //Puck中心Y坐标
            int dX = (bX - pX);
            int dY = (bY - pY);
            int newX = dY;
            int newY = (-1 * dX);
            int dIstance = 0;
            int vIstance = 0;
            int uX = 0;
            int uY = 0;
            /*
             * 沿连心线和切线分解速度
             */
            if (isqrt((long) (dX * dX + dY * dY)) != 0) {
                dIstance = (int) (100 * dX / isqrt((long) (dX * dX + dY * dY))); //连心线方向X
                vIstance = (int) (100 * dY / isqrt((long) (dX * dX + dY * dY))); //连心线方向Y
            }
            if (isqrt((long) (newX * newX + newY * newY)) != 0) {
                uX = (int) (100 * newX / isqrt((long) (newX * newX + newY * newY)));
                uY = (int) (100 * newY / isqrt((long) (newX * newX + newY * newY)));
            }
            int v1 = playerPaddle.phase * dIstance + playerPaddle.offset * vIstance;
            int v2 = puck.speedX * dIstance + puck.speedY * vIstance;
            int u2 = puck.speedX * uX + puck.speedY * uY;
            // Unlike the computer's hit, both components are doubled: the puck leaves with twice
            // the paddle's normal speed plus twice its own tangential speed.
            int u2x = (v1 * dIstance) + (u2 * uX);
            int u2y = (v1 * vIstance) + (u2 * uY);
            puck.speedX = (2 * (u2x) / 10000);
            puck.speedY = (2 * (u2y) / 10000);
            // A still paddle reflects the puck instead, reversing its normal component and keeping
            // its tangential one, with no doubling. A puck moving (0, 3) down onto a still paddle
            // directly below it leaves at (0, -3).
            if (playerPaddle.phase == 0 && playerPaddle.offset == 0) {
                u2x = ((-1 * v2) * dIstance) + (u2 * uX);
                u2y = ((-1 * v2) * vIstance) + (u2 * uY);
                puck.speedX = (u2x / 10000);
                puck.speedY = (u2y / 10000);
            }
            // The threshold here is 0.05 pixel per frame, lower than the computer's 0.2, so small
            // glancing components also become 1 pointing away from the paddle.
            if (Math.abs(u2x) < 10000 && Math.abs(u2x) > 500) {
                if (pX > bX) {
                    puck.speedX = -1;
                } else {
                    puck.speedX = 1;
                }
            }
            if (Math.abs(u2y) < 10000 && Math.abs(u2y) > 500) {
                if (pY > bY) {
                    puck.speedY = -1;
                } else {
                    puck.speedY = 1;
                }
            }
            if (puck.speedX == 0 && puck.speedY == 0) {
                if (pX > bX) {
                    puck.speedX = -1;
                } else {
                    puck.speedX = 1;
                }
                if (pY > bY) {
                    puck.speedY = -1;
                } else {
                    puck.speedY = 1;
                }
            }
            playerPaddle.phase = 0;
            playerPaddle.offset = 0;
            // With the key momentum cleared, the paddle stops after a hit until a key is pressed
            // or held again.
            paddleDX = 0; //重置移动量
            paddleDY = 0;
            puck.x += puck.speedX; //Puck运行一个周期
            puck.y += puck.speedY;
            // After a hit the puck is clamped to the walls without reversing; any reversal comes
            // from the wall branch on a later frame.
            if (puck.x + puck.speedX < 5) { //左右越界矫正
                puck.x = 5;
            }
            if (puck.x + 2 * PUCK_RADIUS + puck.speedX > TABLE_WIDTH) {
                puck.x = TABLE_WIDTH - 2 * PUCK_RADIUS;
            }
            if (puck.y + puck.speedY < 5) { //上下越界矫正
                puck.y = 5;
            }
            if (puck.y + 2 * PUCK_RADIUS + puck.speedY > FIELD_HEIGHT) {
                puck.y = FIELD_HEIGHT - 2 * PUCK_RADIUS;
            }
        } else { //没有和球拍碰撞，只在这里处理撞墙反弹
            // In free flight the puck moves, and on crossing a wall it is clamped and that
            // component reverses. For example, x 7 with speedX -4 moves to 3, is set to 5 and
            // leaves at +4. Its box stays within x 5 to 118 and y 5 to 158.
            puck.x += puck.speedX;
            puck.y += puck.speedY;
            if (puck.x < 5) {
                puck.x = 5;
                puck.speedX *= -1; //反弹
            }
            if (puck.x + 2 * PUCK_RADIUS > TABLE_WIDTH) {
                puck.x = TABLE_WIDTH - 2 * PUCK_RADIUS;
                puck.speedX *= -1;
            }
            if (puck.y < 5) {
                puck.y = 5;
                puck.speedY *= -1; //反弹
            }
            if (puck.y + 2 * PUCK_RADIUS > FIELD_HEIGHT) {
                puck.y = FIELD_HEIGHT - 2 * PUCK_RADIUS; //越界
                puck.speedY *= -1;
            }
        }
    }

    /*
     * 更新（玩家）球拍位置
     */
    public void updatePlayerPaddle() {
        if (keyDown) { //正在被键盘控制
            // Key code -7 during play opens the pause menu through the loading state.
            if (lastKeyCode == -7) { //菜单键
                gameState = STATE_LOAD_PAUSE_MENU;
            }
            // Holding a direction adds 1 per frame to that axis's velocity, so the paddle
            // accelerates. Held right for 7 frames with count 5, it steps 1, 2, 3, 4, 5, 5, 5.
            if ((lastKeyCode == UP) || (lastKeyCode == KEY_NUM2)) {
                paddleDY--;
            }
            if ((lastKeyCode == DOWN) || (lastKeyCode == KEY_NUM8)) {
                paddleDY++;
            }
            if ((lastKeyCode == LEFT) || (lastKeyCode == KEY_NUM4)) {
                paddleDX--;
            }
            if ((lastKeyCode == RIGHT) || (lastKeyCode == KEY_NUM6)) {
                paddleDX++;
            }
        } else { //松开按键后逐渐减速
            // After release, only the last key's axis decays, by 1 per frame down to 0: releasing
            // left at -4 gives -3, -2, -1, 0.
            if (lastKeyCode == UP || lastKeyCode == KEY_NUM2) {
                paddleDY++;
                if (paddleDY >= 0) {
                    paddleDY = 0;
                }
            } else if (lastKeyCode == DOWN || lastKeyCode == KEY_NUM8) {
                paddleDY--;
                if (paddleDY <= 0) {
                    paddleDY = 0;
                }
            } else if (lastKeyCode == LEFT || lastKeyCode == KEY_NUM4) {
                paddleDX++;
                if (paddleDX >= 0) {
                    paddleDX = 0;
                }
            } else if (lastKeyCode == RIGHT || lastKeyCode == KEY_NUM6) {
                paddleDX--;
                if (paddleDX <= 0) {
                    paddleDX = 0;
                }
            }
        }
        // Clamps each velocity to ±count and writes the clamp back, so it cannot keep growing
        // beyond the cap.
        if (Math.abs(paddleDX) <= playerPaddle.count) { //范围内
            playerPaddle.phase = paddleDX;
        } else {
            if (paddleDX > 0) {
                playerPaddle.phase = playerPaddle.count;
                paddleDX = playerPaddle.count;
            } else {
                playerPaddle.phase = -1 * playerPaddle.count;
                paddleDX = -1 * playerPaddle.count;
            }
        }
        if (Math.abs(paddleDY) <= playerPaddle.count) {
            playerPaddle.offset = paddleDY;
        } else {
            if (paddleDY > 0) {
                playerPaddle.offset = playerPaddle.count;
                paddleDY = playerPaddle.count;
            } else {
                playerPaddle.offset = -1 * playerPaddle.count;
                paddleDY = -1 * playerPaddle.count;
            }
        }
        playerPaddle.posY += playerPaddle.phase;
        playerPaddle.posX += playerPaddle.offset;
        // Keeps the paddle on the player's half: x from 5 to 131 - 2 * radius, and y from the
        // midline 88 to 171 - 2 * radius (153 for radius 9). Reaching a limit also stops that
        // axis.
        if (playerPaddle.posY < 5) {
            playerPaddle.posY = 5; //越界矫正
            paddleDX = 0;
            playerPaddle.phase = 0;
        }
        if (playerPaddle.posY + 2 * playerPaddle.speed > TABLE_WIDTH - 1) {
            playerPaddle.posY = TABLE_WIDTH - 2 * playerPaddle.speed - 1;
            paddleDX = 0;
            playerPaddle.phase = 0;
        }
        if (playerPaddle.posX < MIDLINE_Y) {
            playerPaddle.posX = MIDLINE_Y;
            paddleDY = 0;
            playerPaddle.offset = 0;
        }
        if (playerPaddle.posX > FIELD_HEIGHT - 2 * playerPaddle.speed - 1) {
            playerPaddle.posX = FIELD_HEIGHT - 2 * playerPaddle.speed - 1;
            paddleDY = 0;
            playerPaddle.offset = 0;
        }
        // When the puck lies along the bottom edge (y above 157) and the paddle is within 10
        // pixels of it sideways (20 for the big paddle), the paddle is held 14 pixels higher, at
        // 139 for radius 9, so it cannot press the puck into the bottom wall.
        if (playerPaddle.image == myPlateBig) { //更大球拍的额外判断
            if (puck.y > FIELD_HEIGHT - 2 * PUCK_RADIUS - 1 && playerPaddle.posY > puck.x - 20 && playerPaddle.posY < puck.x + 20 && playerPaddle.posX > FIELD_HEIGHT - 2 * playerPaddle.speed - 2 * PUCK_RADIUS - 1) {
                playerPaddle.posX = FIELD_HEIGHT - 2 * playerPaddle.speed - 2 * PUCK_RADIUS - 1;
                playerPaddle.offset = 0;
                paddleDY = 0;
            }
        } else if (puck.y > FIELD_HEIGHT - 2 * PUCK_RADIUS - 1 && playerPaddle.posY > puck.x - 10 && playerPaddle.posY < puck.x + 10 && playerPaddle.posX > FIELD_HEIGHT - 2 * playerPaddle.speed - 2 * PUCK_RADIUS - 1) {
            playerPaddle.posX = FIELD_HEIGHT - 2 * playerPaddle.speed - 2 * PUCK_RADIUS - 1;
            playerPaddle.offset = 0;
            paddleDY = 0;
        }
        //防止球拍把球挤进边墙
        if (puck.x > TABLE_WIDTH - 2 * PUCK_RADIUS - 1 && playerPaddle.posX > puck.y - 10 && playerPaddle.posX < puck.y + 10 && playerPaddle.posY + playerPaddle.speed > TABLE_WIDTH - 2 * PUCK_RADIUS - playerPaddle.speed - Math.abs(puck.speedX)) {
            playerPaddle.posY = TABLE_WIDTH - 2 * PUCK_RADIUS - 2 * (playerPaddle.speed) - Math.abs(puck.speedX);
            playerPaddle.phase = 0;
            paddleDX = 0;
        }
        // At the left wall (puck x 5 or less), the paddle is moved to x = 2 * radius + 14 +
        // |speedX|, which is 32 for radius 9 and a still puck.
        if (puck.x <= 5 && playerPaddle.posX > puck.y - 10 && playerPaddle.posX < puck.y + 10 && playerPaddle.posY < 4 + 2 * (playerPaddle.speed) + 2 * PUCK_RADIUS + Math.abs(puck.speedX)) {
            playerPaddle.posY = 2 * (playerPaddle.speed) + 2 * PUCK_RADIUS + Math.abs(puck.speedX);
            playerPaddle.phase = 0;
            paddleDX = 0;
        }
    }

    /**
     * Scores by a projected crossing of the top or bottom line. The crossing x must lie between
     * goalMinX + 7 and goalMaxX - 7, and the puck must be at that edge. A player goal hands the
     * serve to the computer, and a computer goal hands it to the player.
     */
    public void checkScoreGoal() { //按球的运动轨迹推算是否进门
        int bvx = (100 * puck.speedX); //x方向速度
        int bvy = (100 * puck.speedY); //y方向速度
        int tbY = (100 * (puck.y + puck.speedX + PUCK_RADIUS));
        int tbX = (100 * (PUCK_RADIUS + puck.x + puck.speedY));
        int px = 0; //到达某点X坐标
        int py = puck.y;
        int ay = 0;
        if (bvy != 0) {
            px = (tbX - bvx * (tbY - ay) / bvy) / 100;
        }
        if (px >= goalMinX + PUCK_RADIUS && px <= goalMaxX - PUCK_RADIUS && py <= 4) {
            playerScore++;
            serveDir = DIR_NEGATIVE;
            gameState = STATE_GOAL;
        }
        ay = SCREEN_SIZE;
        if (bvy != 0) {
            px = (tbX - bvx * (tbY - ay) / bvy) / 100;
        }
        if (px >= goalMinX + PUCK_RADIUS && px <= goalMaxX - PUCK_RADIUS && py + 2 * PUCK_RADIUS >= FIELD_HEIGHT - 4) {
            aiScore++;
            serveDir = DIR_POSITIVE;
            gameState = STATE_GOAL;
        }
    }

    /**
     * Goal test run every frame. The puck's 14-pixel box must touch a strip inside the door, inset
     * by 14 on each side, so the whole puck must lie within the door's span. A normal door (45 to
     * 85) scores for puck x 45 to 71, a small one (55 to 75) for x 55 to 61, and a big one (25 to
     * 105) for x 25 to 91.
     */
    public void checkDoorHit() {
        int x1 = puck.x + PUCK_RADIUS;
        int y1 = puck.y;
        int doorLeft = 45;
        int doorRight = 85;
        if (aiDoor == pcDoorNormal) {
            doorLeft = 45;
            doorRight = 85;
        } else if (aiDoor == pcDoorSmall) {
            doorLeft = 55;
            doorRight = 75;
        } else if (aiDoor == pcDoorBig) {
            doorLeft = 25;
            doorRight = 105;
        }
        int rx = puck.x;
        int ry = puck.y;
        int rxx = 2 * PUCK_RADIUS;
        int ryy = 2 * PUCK_RADIUS;
        int ax = doorLeft + rxx;
        int ay = 3;
        int az = doorRight - doorLeft - 2 * rxx;
        int aw = 7;
        // The computer's door strip runs from y 3 to 10, so the puck scores for the player at y 10
        // or less; the computer then serves. STATE_GOAL also ends any catch-up loop in run.
        if (rectsIntersect(rx, ry, rxx, ryy, ax, ay, az, aw)) {
            playerScore++;
            serveDir = DIR_NEGATIVE;
            gameState = STATE_GOAL;
        }
        if (playerDoor == doorNormal) {
            doorLeft = 45;
            doorRight = 85;
        } else if (playerDoor == doorSmall) {
            doorLeft = 55;
            doorRight = 75;
        } else if (playerDoor == doorBig) {
            doorLeft = 25;
            doorRight = 105;
        }
        aw = 4;
        ay = 168;
        az = doorRight - doorLeft - 2 * rxx;
        ax = doorLeft + rxx;
        // The player's door strip runs from y 168 to 172. The puck, at y 158 at most, scores for
        // the computer once y + 14 reaches 168, that is at y 154 or more; the player then serves.
        if (rectsIntersect(rx, ry, rxx, ryy, ax, ay, az, aw)) {
            aiScore++;
            serveDir = DIR_POSITIVE;
            gameState = STATE_GOAL;
        }
    }
}
