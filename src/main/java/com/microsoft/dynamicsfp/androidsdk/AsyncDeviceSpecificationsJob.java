/*
 * Collects device-specification attributes as one asynchronous job and always reports back exactly
 * once. execute stores the handler, lets DeviceSpecificationsUtils fill this job's Fingerprints
 * from the context and cached values, then wrapUpJob adds any error and hands the Fingerprints to
 * the handler.
 */
package com.microsoft.dynamicsfp.androidsdk;

import android.content.Context;

import org.json.JSONObject;

class AsyncDeviceSpecificationsJob extends AsyncJobBase {

    private JobCompletionHandler completionHandler;

    AsyncDeviceSpecificationsJob(Context context, JSONObject cachedFpts){
        super(context,cachedFpts);
    }

    @Override
    public String getRequestType() {
        return AttributeType.DEVICE_SPECIFICATIONS.getType();
    }

    @Override
    public void execute(JobCompletionHandler completionHandler){
        // Stored first because wrapUpJob reads it; calling wrapUpJob before execute would hit a
        // null handler.
        this.completionHandler = completionHandler;
        DeviceSpecificationsUtils deviceSpecificationsUtils;
        try
        {
            deviceSpecificationsUtils = new DeviceSpecificationsUtils(context, fpts, cachedFpts);
            deviceSpecificationsUtils.collectDeviceSpecificationsAttributes();

            // A null error means success, so no error entry is added.
            wrapUpJob(null);
        }
        catch(Exception e){
            DFPLog.e(getRequestType() + " execute error ", e);
            // Any exception still ends in jobCompleted, carrying whatever fpts held before the
            // failure.
            wrapUpJob(new DFPError(e.toString()));
        }
    }

    @Override
    void wrapUpJob(DFPError error){
        if(error != null){
            // Keyed by the request type so the consumer can tell which attribute group failed.
            fpts.addError(getRequestType(), error.getErrorMessage());
        }

        completionHandler.jobCompleted(fpts);
    }

}
