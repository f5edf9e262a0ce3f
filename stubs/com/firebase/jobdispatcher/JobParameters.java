package com.firebase.jobdispatcher;

/** Stand-in of JobDispatcher's parameters of a run (see FirebaseJobDispatcher): the job's tag. */
public class JobParameters {
    private final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
