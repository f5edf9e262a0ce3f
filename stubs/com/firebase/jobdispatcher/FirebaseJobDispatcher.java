package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase JobDispatcher (not served here): the members the local push calls. It runs
 * the job's service, as the library's Google Play driver does, at the start of the job's
 * execution window and, for a recurring job, again every window start after that, on the main
 * thread's clock. Scheduling a tag again replaces that tag's job.
 */
public class FirebaseJobDispatcher {
    private static final Map<String, Runnable> scheduled = new HashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.context = driver.context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Never throws, unlike the library's mustSchedule, which throws when a job cannot be
     * scheduled.
     */
    public void mustSchedule(final Job job) {
        synchronized (scheduled) {
            Runnable earlier = scheduled.remove(job.tag);
            if (earlier != null) main.removeCallbacks(earlier);
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    context.startService(new Intent(context, job.service).putExtra(JobService.EXTRA_TAG, job.tag));
                    if (job.recurring) main.postDelayed(this, job.trigger.windowStart * 1000L);
                }
            };
            scheduled.put(job.tag, run);
            main.postDelayed(run, job.trigger.windowStart * 1000L);
        }
    }
}
