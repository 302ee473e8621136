package game.lib.data.task;

import game.lib.core.SaveStore;

/**
 * The active tasks, in the order they began; a task's id indexes /string/taskName.str and
 * taskExplain.str. Story scripts add and complete tasks. One task is the shop task: it completes
 * once enough items have been bought while it is active. save/load keep the log in the record
 * store "XXGTASK" + slot: int count, count ints (the ids), int items bought.
 */
public class TaskLog {
    private static int[] active = new int[0];
    private static int count;
    private static int buyTask;
    private static int buyGoal;
    private static int bought;

    /** Empties the log: at most capacity active tasks; task buyTask needs goal items bought. */
    public static void init(int capacity, int buyTask, int goal) {
        active = new int[capacity];
        count = 0;
        TaskLog.buyTask = buyTask;
        buyGoal = goal;
        bought = 0;
    }

    /** Makes a task active (once). */
    public static void add(int id) {
        // A task already active, or one past capacity, is ignored.
        if (indexOf(id) < 0 && count < active.length) {
            active[count++] = id;
            // Starting the shop task again counts purchases from zero.
            if (id == buyTask) {
                bought = 0;
            }
        }
    }

    /** Ends an active task. */
    public static void complete(int id) {
        int i = indexOf(id);
        if (i >= 0) {
            count--;
            // The shift keeps the remaining tasks in the order they began.
            for (int j = i; j < count; j++) {
                active[j] = active[j + 1];
            }
        }
    }

    public static int activeCount() {
        return count;
    }

    /** The id of the n-th active task. */
    public static int getTaskId(int n) {
        return active[n];
    }

    /** Counts one item bought toward the shop task. */
    public static void onItemBought(int id) {
        // A purchase counts only while the shop task is active; completing it removes it, so later
        // purchases are not counted.
        if (indexOf(buyTask) >= 0 && ++bought >= buyGoal) {
            complete(buyTask);
        }
    }

    public static void save(int slot) {
        // 4 bytes for the count, 4 per id and 4 for the purchase count; 2 tasks take 16 bytes.
        SaveStore.create("XXGTASK" + slot, 8 + count * 4);
        SaveStore.writeInt(count);
        for (int i = 0; i < count; i++) {
            SaveStore.writeInt(active[i]);
        }
        SaveStore.writeInt(bought);
        SaveStore.close();
    }

    /** Replaces the log with the saved one; without a record it is unchanged. */
    public static void load(int slot) {
        if (SaveStore.open("XXGTASK" + slot)) {
            count = SaveStore.readInt();
            for (int i = 0; i < count; i++) {
                active[i] = SaveStore.readInt();
            }
            // The purchase count follows the ids, the same order save writes them.
            bought = SaveStore.readInt();
        }
        // Runs whether or not a record was opened.
        SaveStore.close();
    }

    private static int indexOf(int id) {
        for (int i = 0; i < count; i++) {
            if (active[i] == id) {
                return i;
            }
        }
        return -1;
    }
}
