/*
 * Hands the binder given to onServiceConnected over to one thread waiting in takeBinder. A
 * blocking queue carries the binder from the connection callback to the waiting caller.
 */
package service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BinderConnection implements ServiceConnection {

    boolean taken = false;
    private final BlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>();

    @Override
    public void onServiceConnected(ComponentName name, final IBinder binder) {
        try {
            // put on an unbounded queue does not block, so the callback returns at once.
            binderQueue.put(binder);
        } catch (InterruptedException e) {
        }
    }

    // Blocks until the service is connected; may be called only once.
    public IBinder takeBinder() throws InterruptedException {
        if (taken)
            throw new IllegalStateException();
        taken = true;
        return binderQueue.take();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
