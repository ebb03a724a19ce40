package com.base.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Closes a stream when a read on it lasts longer than a timeout, in milliseconds (0 or less: no timeout),
 * so that the blocked read fails; {@link #hasExpired()} then tells that failure from a real I/O error.
 */
class TimeoutGuard implements Runnable
{
    private final InputStream stream;
    private final long        timeout;
    private boolean           stopped;
    private boolean           expired;

    public TimeoutGuard(InputStream stream, long timeout)
    {
        this.stream  = stream;
        this.timeout = timeout;
    }

    public void start()
    {
        if (timeout <= 0)
            return;
        Thread thread = new Thread(this, "TimeoutGuard");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public synchronized void run()
    {
        long end = System.currentTimeMillis() + timeout;
        long left;
        while (!stopped && (left = end - System.currentTimeMillis()) > 0)
        {
            try
            {
                wait(left);
            }
            catch (InterruptedException ie)
            {
                return;
            }
        }
        if (stopped)
            return;
        expired = true;
        try
        {
            stream.close();
        }
        catch (IOException e)
        {
            // the blocked read fails all the same
        }
    }

    public synchronized void stop()
    {
        stopped = true;
        notify();
    }

    public synchronized boolean hasExpired()
    {
        return expired;
    }
}
