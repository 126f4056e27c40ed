/*
 * Lets a thread block until an asynchronous store reports its result. onResult logs the cause of
 * any failure and releases the one-count latch, and await returns once that has happened.
 */
package actionlog;

import androidx.annotation.Nullable;

import analytics2.ExceptionCallback;
import com.draratro.csx.quiver.analytics.exception.AnalyticsException;

import java.util.concurrent.CountDownLatch;

import logging.Logger;

/**
 * ActionLog保存完了待機のためのクラス
 */
public class StoreWaiter implements ExceptionCallback
{
    /** コールバックが呼び出されたときにカウントダウンするラッチ */
    private CountDownLatch storedLatch = new CountDownLatch(1);

    private static final String TAG = "h";

    @Override
    public void onResult(final @Nullable AnalyticsException exception)
    {
        if (null != exception)
        {
            Logger.getInstance().logThrowable(TAG, "Stored log operation failed.", exception.getCause());
        }
        // Counts down even on failure, so a waiter is always released. The latch is single-use, so
        // later results change nothing.
        storedLatch.countDown();
    }

    public void await() throws InterruptedException
    {
        storedLatch.await();
    }
}
