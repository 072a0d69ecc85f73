/*
 * Base for fingerprint jobs: it holds the context, the cached fingerprints and the job's own
 * result set; subclasses run execute and finish through wrapUpJob.
 */
package com.microsoft.dynamicsfp.androidsdk;

import android.content.Context;

import org.json.JSONObject;

abstract class AsyncJobBase {

    protected Fingerprints fpts;
    Context context;
    JSONObject cachedFpts;

    AsyncJobBase(Context context, JSONObject cachedFpts){
        this.context = context;
        this.cachedFpts = cachedFpts;
        // Each job gets a fresh Fingerprints, so results from separate jobs never mix.
        fpts = new Fingerprints();
    }

    public abstract String getRequestType();

    public abstract void execute(JobCompletionHandler completionHandler);

    abstract void wrapUpJob(DFPError error);

}
