package com.mf.mpos.yj;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a wrapper's blocking reader calls off the caller's thread, one at a time: run(args) calls the long task's
 * method that has the calling method's name with these arguments (a trailing IApiReturn taken off) on a worker
 * thread, then hands what it returned (null if it threw) to that IApiReturn on the main thread.
 */
public class ApiExecutorService {
    private final Object longTask;
    private final Handler mainHandler;
    /**
     * One thread, so calls run in submission order, one at a time.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile int ret;
    private volatile CountDownLatch waiting;

    public ApiExecutorService(Object longTask, Context context) {
        this.longTask = longTask;
        this.mainHandler = new Handler(context.getMainLooper());
    }

    public void run(Object... args) {
        // skip(1) yields run's caller, so run must be called directly from the wrapper method
        // whose name the target shares.
        String name = StackWalker.getInstance().walk(s -> s.skip(1).findFirst()).get().getMethodName();
        final IApiReturn callback = args.length > 0 && args[args.length - 1] instanceof IApiReturn
                ? (IApiReturn) args[args.length - 1] : null;
        // The callback is never passed on to the target.
        final Object[] params = callback == null ? args : Arrays.copyOf(args, args.length - 1);
        // Looked up on the caller's thread, so a missing method throws there before anything is
        // queued.
        final Method method = find(name, params.length);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    // An exception thrown by the target is only printed, and the callback then
                    // receives null.
                    result = method.invoke(longTask, params);
                } catch (InvocationTargetException e) {
                    e.getCause().printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                final Object returned = result;
                // Without a callback the result is dropped.
                if (callback != null) mainLooperPost(new Runnable() {
                    @Override
                    public void run() {
                        callback.OnReturn(returned);
                    }
                });
            }
        });
    }

    private Method find(String name, int count) {
        for (Method m : longTask.getClass().getDeclaredMethods()) {
            // Matches by name and argument count only, among methods declared on the class itself.
            // With overloads of equal count, which one wins depends on getDeclaredMethods order.
            if (m.getName().equals(name) && m.getParameterCount() == count) {
                // Allows private methods to be invoked.
                m.setAccessible(true);
                return m;
            }
        }
        throw new IllegalArgumentException(longTask.getClass().getName() + " has no " + name + " of " + count);
    }

    /** Runs r on the main thread and waits until it has run or has called SetRet; gives the value set. */
    public int WaitRet(final Runnable r) {
        // Reset so a runnable that never calls SetRet yields 0.
        ret = 0;
        // On the main thread r runs inline. Posting it and then waiting here would block forever,
        // because the posted runnable could never run.
        if (Looper.myLooper() == mainHandler.getLooper()) {
            r.run();
            return ret;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        waiting = latch;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                r.run();
                latch.countDown();
            }
        });
        try {
            // No timeout. If interrupted, the current ret is returned with the interrupt flag
            // restored.
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return ret;
    }

    public void SetRet(int value) {
        ret = value;
        CountDownLatch latch = waiting;
        // Counting down an already released latch has no effect, so SetRet plus the count after r
        // is harmless.
        if (latch != null) latch.countDown();
    }

    public void mainLooperPost(Runnable r) {
        mainHandler.post(r);
    }
}
