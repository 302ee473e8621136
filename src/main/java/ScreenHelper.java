/*
 * Default sub-screen hooks tied to a GameScreen through attachScene; the lifecycle, release and
 * repeat hooks do nothing here. Drawing and direction keys are passed to GameMain's payment
 * handling, soft key 0 takes the scene out of pause, and helpers draw a loading bar with a turning
 * ring, a two-line prompt and the soft-key labels from TitleScreen.menuStrings.
 */
import javax.microedition.lcdui.Graphics;

import game.lib.core.ScreenGraphics;
import game.lib.core.TileLayer;
import game.lib.world.GameState;

public class ScreenHelper {
  GameScreen scene;
  int rotation;
  /**
   * 挂在GameScreen下
   */
  protected void attachScene(GameScreen screen) {
    scene = screen;
  }

  /**
   * 初始化调用
   */
  protected void onLoad() {
  }

  /**
   * 显示后调用
   */
  protected void onShow() {
  }
  /**
   * 更新数据调用
   */
  protected void onUpdate() {
  }
  /**
   * 绘制图形
   */
  protected void paintOverlay(ScreenGraphics g) {
    GameMain.paintPayment(g);
  }

  /**
   * 方向键等物理键响应
   */
  protected void handleKey(int keyState) {
    GameMain.paymentKeyPressed(keyState);


  }

  /**
   * 软键等点击响应
   */
  protected void onSoftKey(int keyState, int softKeyIndex) {
    // Only soft key 0 with code 18 or 4 leaves pause.
    if (softKeyIndex != 0 ||
        (keyState != 18 && keyState != 4)) {
      return;
    }
    scene.leavePause();
  }

  /**
   * 按键释放事件
   */
  protected void onKeyReleased(int key, int mode) {

  }

  /**
   * 长按键后调用
   */
  protected void onKeyRepeat(int keyState, int repeatMode) {

  }

  protected void onKeyRepeatAction(int repeatMode) {

  }
  /**
   * 绘制简单进度条
   */
  protected void paintProgress(ScreenGraphics g, int progress,
                               int progressMax) {
    g.clear(0,0,0);
    g.setRGB(0xFFFFFF);

    // Minus binds tighter than >>, so x is (screenWidth - progressMax) >> 1: width 240 and max 100
    // give 70; the red fill over the white track uses progress as its red level.
    g.fillRect(GameState.screenWidth - progressMax >> 1, GameState.screenHeight - 20, progressMax, 5);
    g.setColor(progress, 0, 0);

    g.fillRect(GameState.screenWidth - progressMax >> 1, GameState.screenHeight - 20, progress, 5);

    LoadingRing.drawRing(g, 10, 10, GameState.screenWidth - 10, GameState.screenHeight - 10, rotation, 0, progress >> 1, progress >> 1);

    // 10° per call, back to 0 once past 360, so angles run 0 to 360.
    rotation = rotation + 10;
    if (rotation > 360) {
      rotation = 0;
    }

    g.setRGB(0xFFFFFF);
    TileLayer.drawText(g, TitleScreen.menuStrings[18], 20, GameState.screenHeight - 40,
                   0);
  }

  /**
   * 绘制按钮
   */
  protected void paintButtons(ScreenGraphics g) {
    g.clear(0,0,0);
    g.setRGB(0xFFFFFF);
    TileLayer.drawText(g, TitleScreen.menuStrings[19], GameState.centerX,
                   GameState.centerY - 10,
                   Graphics.HCENTER | Graphics.TOP);
    TileLayer.drawText(g, TitleScreen.menuStrings[20], GameState.centerX,
                   GameState.centerY  + 15,
                   Graphics.HCENTER | Graphics.TOP);
  }
  /**
   * 按钮事件调用
   */
  protected void onAction(int i) {

  }

  /**
   * 绘制左软键
   */
  public void paintLeftSoftKey(ScreenGraphics g, byte buttonText, int stringX, int stringY,
                               int color0, int color1) {
    g.setColor(255, 255, 255); // override font color

    // Drawn white, 5 px in from the bottom-left corner, whatever position and colours are passed.
    TileLayer.drawText(g, TitleScreen.menuStrings[buttonText], 5, GameState.screenHeight - 5, Graphics.LEFT | Graphics.BOTTOM);
  }

  /**
   * 绘制右软键
   */
  public void paintRightSoftKey(ScreenGraphics g, byte buttonText, int stringX, int stringY,
                                int color0, int color1) {
    g.setColor(255, 255, 255); // override font color
    // As the left key, anchored bottom-right.
    TileLayer.drawText(g, TitleScreen.menuStrings[buttonText], GameState.screenWidth - 5, GameState.screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);

  }



}
