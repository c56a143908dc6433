/*
 * Runs a piece of work on a thread of its own and waits for it no longer than Android lets an app
 * leave input unanswered before it reports an ANR (Application Not Responding).
 */
package com.dorlebex.sdk.api.anr_handler;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class ANRBuster<P, R> {

    private final String TAG = ANRBuster.class.getName();

    /** Android's ANR threshold for input: 5 seconds. */
    public static final long ANR_LIMIT_MILLIS = 5000;


    public abstract R onStart(P parameter);


    public abstract void onANRDetected();


    public abstract void onSuccess();


    /**
     * Runs onStart(null) on a new thread. When it ends within ANR_LIMIT_MILLIS, calls onSuccess()
     * and returns what onStart built; otherwise calls onANRDetected() and returns null, while the
     * work goes on to its end on its own thread.
     */
    public R start() {
        FutureTask<R> task = new FutureTask<R>(new Callable<R>() {
            @Override
            public R call() {
                return onStart(null);
            }
        });
        new Thread(task).start();
        try {
            R result = task.get(ANR_LIMIT_MILLIS, TimeUnit.MILLISECONDS);
            onSuccess();
            return result;
        } catch (TimeoutException timeoutException) {
            onANRDetected();
        } catch (Exception exception) {
            SDKLogger.printErrorLog(TAG, "Error when running work : " + exception.getMessage());
        }
        return null;
    }
}
