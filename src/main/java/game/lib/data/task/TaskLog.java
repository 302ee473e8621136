package game.lib.data.task;

/** SKELETON: active tasks; filled in by issue #6. */
public class TaskLog {
    public static void init(int max, int a, int b) {
    }

    public static int activeCount() {
        return 0;
    }

    public static int getTaskId(int n) {
        return 0;
    }

    public static void onItemBought(int id) {
    }

    public static void save(int slot) {
    }

    public static void load(int slot) {
    }
}
