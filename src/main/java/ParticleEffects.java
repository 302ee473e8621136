/*
 * Animates two particle fields with one shared Random: streaks in drawFishTank and snow in
 * drawSnow. Each allocates its arrays on the first call, then each call moves the first fish or
 * snow particles, wraps them into the width-by-height box starting at (originX, originY) and draws
 * them relative to that origin. wind_count is shared: both reset it when it runs low, but only
 * drawSnow counts it down.
 */
import java.util.Random;

import game.lib.core.ScreenGraphics;

public class ParticleEffects {
  public static Random random = new Random();
  public static boolean fishReady;
  public static int fX[], fY[], fSpeed[];
  public static byte fKind[];
  public static boolean animate = true;
  public static int fishCount = 100; //总鱼数
  public static int fish = 40; //鱼数
  public static int baseSpeed = 4;

  public static short originX, originY;

  public static boolean isSnow = true;
  public static boolean snowInit = false;
  public static boolean snowAnimate = true;
  public static int snowCount = 90;
  public static int snow = 30;
  public static int x[], y[], dir[];
  public static byte kind[];
  public static int gravity, dir_range;

  public static int aniMode = 1;
  public static int wind_count;
  public static int wind_base = 20;

  // wind
  public static int windSpeed = 4;

  static void setWind(int speed) {
    // Speeds below 1 set 4 and all others 0: setWind(0) gives 4, setWind(3) gives 0.
    windSpeed = speed < 1 ? 4 : 0;
  }

  public static void drawFishTank(ScreenGraphics g, int width, int height) {
    int i;
    if (!fishReady) {
      fX = new int[fishCount]; //x坐标
      fY = new int[fishCount]; //y坐标
      fSpeed = new int[fishCount];
      fKind = new byte[fishCount]; //种类

      for (i = 0; i < fishCount; i++) {
        fX[i] = i * 8;
        // nextInt() % 100 lies in -99..99, so starting y may be up to a height above originY; the
        // first wrap brings it into the box.
        fY[i] = (random.nextInt() % 100) * height / 100 + originY;
        fSpeed[i] = Math.abs(baseSpeed + random.nextInt() % 5);
        // Kinds fall in -5..5; only 0 gets the short streak.
        fKind[i] = (byte) (random.nextInt() % 6);
      }
      fishReady = true;
    }

    g.setColor(167, 167, 167); //颜色
    if (animate) {
      if (wind_count <= 1) {
        wind_count = wind_base + random.nextInt() % 80;
        Math.abs(random.nextInt() % 5);
      }
    }

    int rand;

    for (i = 0; i < fish; i++) { //一大群鱼
      if (animate) {
        if (fKind[i] == 0) {
          fY[i] = fY[i] + 5 + 0;
          fX[i] -= 3;
        }
        else {
          fY[i] = fY[i] + 7;
          fX[i] -= 5;
        }
        // (v - origin + size) % size + origin maps a value less than one size outside the box back
        // in; width 240 with originX 0 turns x -3 into 237.
        fY[i] = (fY[i] - originY + height) % height + originY;
        fX[i] = (fX[i] - originX + width) % width + originX;

        // rand lies in -9..9; 9 raises speed, -9..1 lowers it, and the clamps keep it within 0..5.
        if ( (rand = random.nextInt() % 10) > 8) {
          fSpeed[i]++;
        }
        if (rand < 2) {
          fSpeed[i]--;
        }
        if (fSpeed[i] < 0) {
          fSpeed[i] = 0;
        }
        if (fSpeed[i] > 5) {
          fSpeed[i] = 4;
        }

      }

      if (fKind[i] == 0) {
        g.drawLine(fX[i] - originX, fY[i] - originY,
                   fX[i] - originX - 1, fY[i] - originY + 1);
      }
      else {
        g.drawLine(fX[i] - originX, fY[i] - originY,
                   fX[i] - originX - 7, fY[i] - originY + 13);
      }
    }
  }

  public static void drawSnow(ScreenGraphics g, int width, int height) { //和鱼相似
    int i;
    if (!isSnow) {
      return;
    }
    if (snowInit == false) {
      snowInit = true;
      x = new int[snowCount]; //x坐标
      y = new int[snowCount]; //y坐标
      dir = new int[snowCount];
      kind = new byte[snowCount]; //种类
      gravity = 2;
      for (i = 0; i < snowCount; i++) { //雪花
        x[i] = (random.nextInt() % 100) * width / 100 + originX; //随机的范围
        y[i] = (random.nextInt() % 100) * height / 100 + originY;
        dir[i] = random.nextInt() % 2;
        kind[i] = (byte) (random.nextInt() % 2);
      }
    }
    g.setRGB(0xF1FFC6);
    if (snowAnimate == true) {
      if (wind_count > 1) {
        wind_count--;
      }
      else {
        wind_count = wind_base + random.nextInt() % 8;
        // The loop retries until dir_range is -1 or 1; wind_count restarts at 13..27 when
        // wind_base is 20.
        dir_range = random.nextInt() % 2;
        while (dir_range == 0) {
          dir_range = random.nextInt() % 2;
        }
      }
    }
    for (i = 0; i < snow; i++) {
      if (snowAnimate == true) {
        x[i] = x[i] + dir[i] + windSpeed;
        y[i] = y[i] + gravity; //重力
        x[i] = (x[i] - originX + width) % width + originX;
        y[i] = (y[i] - originY + height) % height + originY;

        // True only on the call that counted wind_count down to 1; then flakes whose roll is
        // -9..-7 take their own ±1 direction and the rest follow dir_range.
        if (wind_count <= 1) {
          if (random.nextInt() % 10 < -6) {
            dir[i] = random.nextInt() % 2;
            while (dir[i] == 0) {
              dir[i] = random.nextInt() % 2;
            }
          }
          else {
            dir[i] = dir_range;
          }
        }
      }
      // aniMode 1 or more draws kind 0 as a 1x1 drawRect and other kinds as points; below 1 only
      // kind 0 is drawn, as a cross.
      if(aniMode>=1){
      if (kind[i] != 0) {
        g.drawLine(x[i] - originX, y[i] - originY,x[i] - originX, y[i] - originY);
      }
      else {
        g.drawRect(x[i] - originX, y[i] - originY, 1, 1);
      }

      }else{

      if(kind[i]==0){
          drawFlake(g,x[i] - originX,y[i] - originY);
        }
      }

    }
  }

  // Draw flakes
  private static void drawFlake(ScreenGraphics g,int xPosn,int yPosn) {
    // Outer color
    g.setRGB(0xFF247B);
    g.drawLine(xPosn-1,yPosn-1,xPosn+1,yPosn+1);
    g.drawLine(xPosn-1,yPosn+1,xPosn+1,yPosn-1);
    // Center color
    g.setRGB(0xAC0045);
    g.drawLine(xPosn,yPosn,xPosn,yPosn);
  }
}
