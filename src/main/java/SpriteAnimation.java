/*
 * Builds frames from shared image pieces: loadSprites loads count resources named prefix + index +
 * ".dat", loadFrames reads each frame's piece indices and x/y offsets, and drawFrame draws the
 * current frame's pieces offset from a point. release drops the frame data and releases each
 * loaded piece.
 */
import java.io.IOException;

import game.lib.core.DataReader;
import game.lib.core.ResourceLoader;
import game.lib.core.ScreenGraphics;

public class SpriteAnimation
{
  ResourceLoader[] sprites;
  short nFrames;
  byte[][] component;
  short[][] offsetX;
  short[][] offsetY;
  public int currentFrame = 0;

  public void drawFrame(ScreenGraphics g, int x, int y) {
    // Frames stored with no pieces stay null and draw nothing.
    if (component[currentFrame] == null) {
      return;
    }
    for (int i = 0; i < component[currentFrame].length; i++) {
      g.drawImage(sprites[component[currentFrame][i]],
                   x + offsetX[currentFrame][i], y + offsetY[currentFrame][i],
                   0);
    }
  }

  public boolean nextFrame() {
    // Holds on the last frame and returns true there; it never wraps, so resetFrame restarts.
    if (currentFrame >= nFrames - 1) {
      return true;
    }
    currentFrame++;
    return false;
  }

  public void resetFrame() {
    currentFrame = 0;
  }

  public void loadSprites(String prefix, int count) throws IOException {
    sprites = new ResourceLoader[count];
    for (int i = 0; i < count; i++) {
      // Prefix "hero" with count 3 loads hero0.dat to hero2.dat.
      sprites[i] = ResourceLoader.load(prefix + i + ".dat");
    }
  }

  public void loadFrames(String name) throws IOException {
    DataReader reader = new DataReader();

    reader.open(name);
    try {
      // Format: a frame count, then per frame a piece-count byte and per piece an index byte plus
      // two shorts for x and y.
      nFrames = reader.readCount();
      if (nFrames > 0) {
        component = new byte[nFrames][];
        this.offsetX = new short[nFrames][];
        this.offsetY = new short[nFrames][];
        for (int i = 0; i < nFrames; i++) {
          byte k = reader.readByte();
          if (k > 0) {
            component[i] = new byte[k];
            this.offsetX[i] = new short[k];
            this.offsetY[i] = new short[k];
            for (int j = 0; j < k; j++) {
              component[i][j] = reader.readByte();
              this.offsetX[i][j] = reader.readShort();
              this.offsetY[i][j] = reader.readShort();
            }
          }
        }
      }
    } finally {
      // Closed even when a read throws; the IOException still reaches the caller.
      reader.close();
    }
    reader = null;
  }

  public void release() {
    int i;
    if (component != null) {
      for (i = 0; i < nFrames; i++) {
        if (component[i] != null) {
          component[i] = null;
          this.offsetX[i] = null;
          this.offsetY[i] = null;
        }
      }
      component = null;
      this.offsetX = null;
      this.offsetY = null;
    }
    if (sprites != null) {
      for (i = 0; i < sprites.length; i++) {
        if (sprites[i] != null) {
          sprites[i].release();
          sprites[i] = null;
        }
      }
      sprites = null;
    }
  }

}
