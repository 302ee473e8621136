/*
 * Runs the app on one thread in two phases: it shows the title sound prompt until the player
 * answers, then builds the font, game scene and painter and loops the game until stop() clears
 * running, after which it destroys the scene and calls destroyApp. Key events and the loop share
 * three key fields in which 125 means no key. Each game frame handles input, updates the scene,
 * repaints synchronously and calls afterPaint, and paint draws any flagged screen wipes over the
 * scene, all of them advancing one shared wipeStep.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

import game.lib.world.GameState;
import game.lib.core.ColorTable;
import game.lib.core.FontRenderer;
import game.lib.core.ScreenGraphics;

public class GameCanvas extends Canvas implements Runnable {

  Thread thread = null;
  static boolean running = false; //是否正在运行

  public MainMid midlet = null;
  GameScreen scene = null; //场景
  ScreenGraphics painter; //绘图对象
  static Graphics screenGraphics; //绘图对象

  static FontRenderer fontRenderer; //字符

  /**
   * pressedKey is the key held now, used for repeats; pendingKey and releasedKey hold a press or
   * release not yet taken by a frame.
   */
  int pressedKey = 125;
  int pendingKey = 125;
  int releasedKey = 125;

  //定时器
  long lastFrameTime;
  long frameStart;
  /**
   * Minimum frame length in ms; 55 caps the loops near 18 frames a second.
   */
  int frameDelay = 55;
  int fpsCounter, fps; //帧数

  boolean visible = false; //前一个场景是否可见
  TitleScreen titleScreen;

  static int[] colorPalette = {0x000000, 0xFFFFFF, 0xFF0000, 0xFFFF00,
      0x0000FF, 0x00FF00, 0xFF00FF, 0x00FFFF, 0xD2D2D2};
  static boolean fadeOut = false;
  static boolean fadeIn = false;
  static int wipeStep = 0;
  static boolean closeWipe = false;
  static boolean barWipe = false;

  public GameCanvas(MainMid midlet) {
    this.midlet = midlet;
    setFullScreenMode(true); //全屏

    // Created here so run() and paint() can read it from the first frame.
    TitleScreen.soundPrompt = new ScreenInfo(240, 320, -1,
                                    GameScreen.swapKeys, true);
  }

  protected void start() {
    if (thread == null) {
      pendingKey = pressedKey = releasedKey = 125;
      thread = new Thread(this);
      thread.start();
    }
  }

  private int mapKey(int keyCode) {
    return GameState.mapKeyCode(keyCode);
  }

  private void updateScene() {
    // Each frame takes the waiting press and release (in either phase) under the lock that the
    // key events hold, so a key that arrives meanwhile waits for the next frame.
    int pendingKey, releasedKey;
    synchronized (this) {
      pendingKey = this.pendingKey;
      releasedKey = this.releasedKey;
      this.pendingKey = this.releasedKey = 125;
    }
    if (scene != null) {
      // Without a new press the held key, or 125 if none, goes to repeat handling; a release is
      // delivered before a press taken in the same frame.
      if (pendingKey == 125) {
        scene.handleKeyRepeat(pressedKey);
      }
      if(releasedKey!=125){
          scene.handleKeyRelease(releasedKey);
      }
      if (pendingKey != 125) {
        scene.handleKeyPress(pendingKey);
      }
    }
    else {
      // While no scene exists, only these four codes answer the prompt, and inputLatched keeps the
      // first answer.
      if (!TitleScreen.inputLatched && TitleScreen.soundPrompt.active &&
          (pendingKey == 12 ||
           pendingKey == 13 ||
           pendingKey == 18 ||
           pendingKey == 4)) {
        TitleScreen.soundChoice = TitleScreen.soundPrompt.choose(pendingKey,
            12, 13, 18, 4);
        TitleScreen.inputLatched = true;
      }
    }
  }

  protected synchronized void keyPressed(int keyCode) {
    pendingKey = mapKey(keyCode);
    pressedKey = pendingKey;
  }

  protected synchronized void keyReleased(int keyCode) {
      releasedKey = mapKey(keyCode);
      // Clearing it stops repeat handling from the next frame on.
      pressedKey = 125;
  }



  protected void stop() {
    running = false; //退出
  }

  protected void paint(Graphics g) { //====系统paint
    if (running) {
      screenGraphics = g;
      //清空屏幕
      g.setColor(0); //黑色
      g.fillRect(0, 0, getWidth(), getHeight());
      // Layout uses the real canvas size before the painter is bound to GameState's dimensions.
      if (GameState.needsLayout) {
        GameState.layout(getWidth(), getHeight());
      }
      painter.setTarget(g, GameState.screenWidth, GameState.screenHeight);
      painter.setFont(fontRenderer);

      scene.paint(painter);

      // Wipes draw after the scene so they cover it; each returns at once unless its flag is set.
      drawArcWipeIn(g);
      drawArcWipeOut(g);
      drawBarWipe(g);
      drawBarWipeOut(g);
    }
    else {
      screenGraphics = g;
      if (!visible) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
      }
      else {
        TitleScreen.soundPrompt.draw(g); //绘制标题等资源
      }
    }
  }

  public void run() {
    System.out.print("启动剩余内存：" + Runtime.getRuntime().freeMemory());
    titleScreen = new TitleScreen();
    visible = true;
    lastFrameTime = System.currentTimeMillis(); //初始化时间
    while (visible) {
      frameStart = System.currentTimeMillis();
      updateScene();
      refresh();
      // Leaving the title loop frees the title screen before the game scene is built, keeping peak
      // memory lower.
      if (TitleScreen.soundPrompt.finished) { //不运行
        System.out.println("ssssssssssssss");
        // The prompt answer becomes the menu music setting before the prompt is released.
        TitleScreen.menuMusicOn = TitleScreen.soundChoice;
        TitleScreen.soundPrompt.release();
        visible = false;
        titleScreen = null;
      }
      while ( (System.currentTimeMillis() - frameStart) < frameDelay) {
        Thread.yield();
      }
      if (System.currentTimeMillis() - lastFrameTime >= 1000) { //只是用来控制帧数显示
        fps = fpsCounter;
        fpsCounter = 0;
        lastFrameTime = System.currentTimeMillis();
      }
      else {
        fpsCounter++;
      }
    }
    fontRenderer = new FontRenderer(Font.getFont(0, 0, Font.SIZE_SMALL));
    fontRenderer.antiAlias = true;
    ColorTable.apply(fontRenderer, colorPalette);
    scene = new GameScreen();
    scene.init(this);
    painter = new ScreenGraphics();
    System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
    // Set only after scene, font and painter exist, because paint() uses all three once it sees
    // running.
    running = true;
    lastFrameTime = System.currentTimeMillis(); //初始化时间
    while (running) { //正在运行画面逻辑
      frameStart = System.currentTimeMillis();
      updateScene();
      scene.update();
      refresh();
      scene.afterPaint();

      while ( (System.currentTimeMillis() - frameStart) < frameDelay) {
        Thread.yield();
      }
      if (System.currentTimeMillis() - lastFrameTime >= 1000) {
        fps = fpsCounter;
        fpsCounter = 0;
        lastFrameTime = System.currentTimeMillis();
      }
      else {
        fpsCounter++;
      }
    }
    scene.destroy();
    scene = null;
    System.out.print("退出剩余内存：" + Runtime.getRuntime().freeMemory());
    try {
      midlet.destroyApp(true);
    }
    catch (MIDletStateChangeException e1) {
      e1.printStackTrace();
    }
  }

  protected void refresh() { //响应repaint
    repaint();
    // serviceRepaints waits for paint to finish, so update, draw and afterPaint stay in order.
    serviceRepaints();
  }

  protected void hideNotify() {
    if (running) {
      //暂停函数，即动画不被驱动。
      scene.pause();
    }
  }

  protected void showNotify() {
    if (running) {
      scene.clearSuspended();
    }
  }

  //扇形渐入
  public void drawArcWipeIn(Graphics g) {
    if (!fadeIn) {
      return;
    }
    // Eight 45° wedges of the circle centred at (120,160) with radius 200, reaching every corner
    // of a 240x320 screen, start all black and shrink toward their middles: start moves by
    // wipeStep/2 as extent drops by wipeStep, so at wipeStep 30 only the middle 15° of each
    // remains.
    int arcs = 8;
    int arcStep = 45;
    g.setColor(0);
    for (int i = 0; i < arcs; i++) {
      g.fillArc( -80, -40, 400, 400, 45 + i * arcStep + (wipeStep >> 1),
                arcStep - wipeStep);
    }
    if (wipeStep < arcStep) { //渐入长度
      wipeStep += 3;
    }
    else {
      fadeIn = false;
      wipeStep = 0;
    }
  }
  //扇形渐出
  public void drawArcWipeOut(Graphics g) {
    if (!fadeOut) {
      return;
    }
    int arcs = 8;
    int arcStep = 45;
    g.setColor(0);
    for (int i = 0; i < arcs; i++) {
      // Each wedge grows from zero around angle 45+45i, half on each side, until at 45 the wedges
      // meet and cover the screen.
      g.fillArc( -80, -40, 400, 400, 45 + i * arcStep -
                (wipeStep >> 1), wipeStep);
    }
    if (wipeStep < arcStep) {
      wipeStep += 3; //此值越大渐出效果越快
    }
    else {
      // Dialog.wipeCovered is set only once the screen is fully covered.
      Dialog.wipeCovered = true;
      fadeOut = false;
      wipeStep = 0;
    }
  }

  //垂直条纹一点点缩小为一条线
  public void drawBarWipe(Graphics g) {
    if (!barWipe) {
      return;
    }
    int step = 20;
    int bars = (GameState.screenWidth / step) + 1;
    g.setColor(0);
    for (int i = 0; i < bars; i++) {
      // Bar i sits at 20i - 2(wipeStep-i) with width 20 - 2(wipeStep-i), so later bars shrink
      // later; wipeStep 5, i 3 gives x 56, width 16.
      g.fillRect( (step * i) - ( (wipeStep - i) * 2), 0,
                 step - ( (wipeStep - i) * 2), GameState.screenHeight);
    }
    if (wipeStep < step) {
      wipeStep = wipeStep + 1; //此值越大渐出效果越快
    }
    else {
      wipeStep = 0;
      barWipe = false;
    }
  }
  //垂直条纹一点点变大
  public void drawBarWipeOut(Graphics g) {
    if (!closeWipe) {
      return;
    }
    int step = 20;
    int bars = (GameState.screenWidth / step) + 1;
    g.setColor(0);
    for (int i = 0; i < bars; i++) {
      // Width 2(wipeStep-i) turns positive only once wipeStep passes i, so bars open left to
      // right; wipeStep 10, i 2 gives x 24, width 16.
      g.fillRect( (step * i) - ( (wipeStep - i) * 2), 0, ( (wipeStep - i) * 2),
                 GameState.screenHeight);
    }
    if (wipeStep < step + 10) {
      wipeStep = wipeStep + 1; //此值越大渐出效果越快
    }
    else {
      scene.onBattleHide();
      wipeStep = 0;
      closeWipe = false;
    }
  }

}
