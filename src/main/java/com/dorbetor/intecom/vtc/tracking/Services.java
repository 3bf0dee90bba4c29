/*
 * The service acts as the listener for the ApiClient it creates itself. Its only request is sent
 * from onTaskRemoved, and both answers are just logged.
 */
package com.dorbetor.intecom.vtc.tracking;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Constants;
import com.dorbetor.intecom.vtc.enums.ActionType;
import com.dorbetor.intecom.vtc.listener.ApiResponseListener;
import com.dorbetor.intecom.vtc.network.ApiClient;

/**
 * The tracking service that lives with the app, started by SDKManager.onCreate. When the user
 * removes the app's task it sends the close-app event.
 */
public class Services extends Service implements ApiResponseListener {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky: if the system kills it, it is not recreated until started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The service supplies both the context and the listener that ApiClient needs.
        SDKManager.AnalyticsStopAppEvent(new ApiClient(this, this), this, Constants.installUrl);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onPostExecuteSuccess(ActionType actionType, String result, String rawResult) {
        Common.showLog("closeApp sent: " + rawResult);
    }

    @Override
    public void onPostExecuteError(ActionType actionType, String errorCode, String errorMsg, String errorDetail, String rawResponse) {
        Common.showLog("closeApp failed: " + errorCode + " " + errorMsg);
    }
}
