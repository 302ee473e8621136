/** A damage number or cue that floats over the stage for a few frames. */
public class FloatText {
    int x;
    int y;
    int value;
    /**
     * kind 1 marks a big hit; direction 2 means leftward and 0 rightward.
     */
    int kind;
    int direction;
    int age;
}
