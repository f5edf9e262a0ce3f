package com.obvanix.sdk.third.push.service;

import android.content.Intent;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.obvanix.sdk.third.push.utils.PushLog;

/**
 * The recurring job of the local push: it makes sure the checker service runs.
 */
public class PDPushJobSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters job) {
        PushLog.d("push job " + job.getTag());
        startService(new Intent(this, PDPushService.class));
        // false: the job's work ends here, and the service runs on its own.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // false: there is nothing to reschedule, since the service was already started.
        return false;
    }
}
