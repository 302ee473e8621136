/**
 * Holds a position, width and label with startIndex zeroed; the constructor stores direction in
 * duration and delay in speed.
 */
public class FrameData {
  int mX;
  int mY;
  int nW;
  String label;
  int startIndex;
  int mDirection;
  int duration;
  int speed;

  public FrameData(int x, int y, int width, String str, int direction,
             int delay) {
    mX = x;
    mY = y;
    nW = width;
    label = str;
    startIndex = 0;
    duration = direction;
    speed = delay;
  }


}
