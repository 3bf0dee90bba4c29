package com.dorbetor.intecom.vtc.listener;

import com.dorbetor.intecom.vtc.enums.ActionType;

/**
 * Receives ApiClient answers on the main thread. A responseCode of 1 or more is a success and
 * hands on "info" as text with the whole body; anything else, or a failed connection, is an error.
 */
public interface ApiResponseListener {

    void onPostExecuteSuccess(ActionType actionType, String result, String rawResult);

    void onPostExecuteError(ActionType actionType, String errorCode, String errorMsg, String errorDetail, String rawResponse);
}
