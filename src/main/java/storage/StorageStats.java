/*
 * Reports the free bytes on the internal data filesystem and on external storage through one
 * shared instance. On the first query, the two directories are resolved and their StatFs objects
 * loaded under a lock. After that, the stats are re-read only when more than two minutes of uptime
 * have passed. A thread that cannot take the lock at once skips the refresh and reads the values
 * already held. Once a StatFs object exists, it is reused through restat rather than built again.
 */
package storage;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import errors.Exceptions;

public class StorageStats
{
    /**
     * Storage types
     * <ul>
     *     <li>INTERNAL: Filesystem of /data</li>
     *     <li>EXTERNAL: Filesystem of /sdcard </li>
     * </ul>
     */
    public static enum StorageType
    {
        INTERNAL, EXTERNAL
    }

    /**
     * Equals 120000 ms; a refresh happens only when the elapsed uptime is strictly greater than
     * this.
     */
    private static final long REFRESH_INTERVAL_MS = TimeUnit.MINUTES.toMillis( 2 );
    private static StorageStats instance;
    /**
     * Uptime in milliseconds at the last refresh; it is written only while the lock is held.
     */
    private long lastRefreshTime;

    private volatile File dataDir;
    private volatile File externalDir;
    private volatile StatFs internalStats = null;
    private volatile StatFs externalStats = null;
    private volatile boolean initialized = false;
    private final Lock lock = new ReentrantLock();

    protected StorageStats() {
        // nop
    }

    protected static StatFs createStatFs(final String path){
        return new StatFs(path);
    }

    private void ensureInitialized()
    {
        // The volatile flag is checked first without the lock and again under it, so only one
        // thread resolves the directories and loads the stats; the flag is set last so no thread
        // skips ahead before the fields are filled.
        if( !initialized )
        {
            lock.lock();
            try
            {
                if( !initialized )
                {
                    // 遅延取得を行う
                    dataDir = Environment.getDataDirectory();
                    externalDir = Environment.getExternalStorageDirectory();
                    refreshStats();
                    initialized = true;
                }
            }
            finally
            {
                lock.unlock();
            }
        }
    }

    /**
     * 一度インスタンスを取得した後は、同じインスタンスを返す
     *
     * @return ストレージ情報を提供する
     */
    public synchronized static StorageStats getInstance()
    {
        if( instance == null )
        {
            instance = new StorageStats();
        }

        return instance;
    }

    private void refreshIfStale()
    {
        // tryLock does not block: while another thread is initializing or refreshing, this caller
        // returns at once and keeps the older stats.
        if( lock.tryLock() )
        {
            try
            {
                if( SystemClock.uptimeMillis() - lastRefreshTime > REFRESH_INTERVAL_MS )
                {
                    refreshStats();
                }
            }
            finally
            {
                lock.unlock();
            }
        }
    }

    private void refreshStats()
    {
        internalStats = refreshStat( internalStats, dataDir );
        externalStats = refreshStat( externalStats, externalDir );
        lastRefreshTime = SystemClock.uptimeMillis();
    }

    /**
     * Returns null when the file is null, does not exist, or StatFs rejects the path with
     * IllegalArgumentException, which clears the stored stats; any other throwable is rethrown
     * through Exceptions.propagate.
     */
    private StatFs refreshStat( StatFs currentStat, final File targetFile )
    {
        StatFs statFs = null;
        if( targetFile != null && targetFile.exists() )
        {
            try
            {
                if( currentStat == null )
                {
                    currentStat = createStatFs(targetFile.getAbsolutePath());
                }
                else
                {
                    currentStat.restat(targetFile.getAbsolutePath());
                }
                statFs = currentStat;
            }
            catch( IllegalArgumentException e )
            {
                // the path could not be stat'ed; no stats are returned
            }
            catch( Throwable e )
            {
                throw Exceptions.propagate( e );
            }
        }

        return statFs;
    }

    @SuppressLint( "DeprecatedMethod" )
    public long getAvailableBytes( final StorageType type )
    {
        ensureInitialized();
        refreshIfStale();

        final StatFs statFs = type == StorageType.INTERNAL ? internalStats : externalStats;

        long bytesTotal = 0;
        if( statFs != null )
        {
            // For example, a 4096-byte block size with 1000 available blocks gives 4096000 bytes;
            // missing stats leave the result at 0.
            bytesTotal = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        }

        return bytesTotal;
    }

    public boolean isSpaceBelow( final StorageType type, final long requiredSpaceInBytes )
    {
        ensureInitialized();

        final long availableBytes = getAvailableBytes( type );
        // Zero available bytes, including missing stats, counts as below the requirement even when
        // 0 bytes are required.
        return availableBytes <= 0 || availableBytes < requiredSpaceInBytes;
    }

}
