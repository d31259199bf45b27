package Utils;

import Store.CentralStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;

/**
 * A Queue that sends the text to minecraft chat
 * gives control over the queue with the following methods
 * - sendChat(String msg) - Add a msg to the queue
 */
public class ChatHandler {

    private static volatile boolean WorkingQueue = false;
    public static List<String> ChatQueue = new CopyOnWriteArrayList<>();

    /**
     * Every call starts its own thread. A thread can take messages queued by later calls, leaving
     * those threads with nothing to send.
     */
    public static void sendChat(String msg) {
        //Add the msg to the queue
        ChatQueue.add(msg);
        new Thread("MCChatQueueHandler") {

            @Override
            public void run() {
                List<String> toProc = new CopyOnWriteArrayList<>();
                try {

                    EntityPlayer Player = (EntityPlayer) CentralStore.player;

                    // One thread at a time waits and takes the queue.
                    synchronized (ChatHandler.class) {
                        // Sleeping while holding the class lock makes other queue threads block on
                        // the monitor instead of polling. Messages wait while the player is in a
                        // GUI.
                        while (BCHandler.InGui || WorkingQueue) {
                            Thread.sleep(100);
                        }

                        // Set inside the lock, so no two threads can both see the queue as free.
                        WorkingQueue = true;
                    }
                    toProc.addAll(ChatQueue);
                    // Each message taken is removed once, so an equal one queued meanwhile stays.
                    for (String msg : toProc) {
                        ChatQueue.remove(msg);
                    }
                    for (String msg : toProc) {
                        //Send the message to minecraft
                        Player.func_145747_a(new ChatComponentText(msg));
                    }

                    WorkingQueue = false;

                } catch (Exception e) {
                    // Cleared on any failure as well. Otherwise every later thread would wait
                    // forever at the loop above.
                    WorkingQueue = false;
                }
            }
        }.start();

    }

}
