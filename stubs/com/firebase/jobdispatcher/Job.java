package com.firebase.jobdispatcher;

/** Stand-in of JobDispatcher's job (see FirebaseJobDispatcher): its service, tag and schedule. */
public class Job {
    final Class<? extends JobService> service;
    final String tag;
    final boolean recurring;
    final Trigger.Window trigger;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        recurring = builder.recurring;
        trigger = builder.trigger;
    }

    public static class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private Trigger.Window trigger = Trigger.executionWindow(0, 0);

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Lifetime.FOREVER; in this process every job lives as long as the process. */
        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setTrigger(Trigger.Window trigger) {
            this.trigger = trigger;
            return this;
        }

        /**
         * Nothing is checked here; the library's build() validates the job first and throws
         * ValidationEnforcer.ValidationException, for example when no service is set.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
