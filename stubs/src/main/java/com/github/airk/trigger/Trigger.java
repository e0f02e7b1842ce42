/*
 * Stand-in for the Trigger job library (com.github.airk.trigger; outside code, not served): runs
 * each job on a background thread under a tag, handing it the application context, and cancels a
 * job by its tag.
 */
package com.github.airk.trigger;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class Trigger
{
    public interface Job
    {
        void run(Context context) throws InterruptedException;
    }

    private static Trigger instance;
    private final Context context;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, FutureTask<Void>> jobs = new ConcurrentHashMap<>();

    private Trigger(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public static synchronized Trigger getInstance(Context context)
    {
        if (instance == null)
            instance = new Trigger(context);
        return instance;
    }

    public void schedule(final String tag, final Job job)
    {
        FutureTask<Void> task = new FutureTask<Void>(() -> {
            job.run(context);
            return null;
        })
        {
            @Override
            protected void done()
            {
                jobs.remove(tag, this);
            }
        };
        jobs.put(tag, task);
        executor.execute(task);
    }

    /** Stops the job with this tag, waiting or running; an unknown tag is ignored. */
    public void cancel(String tag)
    {
        FutureTask<Void> task = jobs.remove(tag);
        if (task != null)
            task.cancel(true);
    }
}
