/*
 * Every sendRequest and request overload funnels into the six-argument request, which builds one
 * OkHttp call, can show a progress dialog, and enqueues the call. OkHttp answers on its own worker
 * thread, so both callbacks go through deliver. deliver posts to the main looper, closes the
 * dialog, and only then runs the answer. A completed response is turned by handleResponse into a
 * success or an error for the listener. A failed call becomes an error directly.
 */
package com.dorbetor.intecom.vtc.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.config.GameInfo;
import com.dorbetor.intecom.vtc.enums.ActionType;
import com.dorbetor.intecom.vtc.listener.ApiResponseListener;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends requests to the SDK's server at GameInfo.getServer() and answers through the listener on
 * the main thread. A GET carries its query in the path; a POST carries a JSON body.
 */
public class ApiClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Static, so one client serves every ApiClient instance.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    private final Context context;
    private final ApiResponseListener listener;
    /**
     * Bound to the main looper so that listener calls and dialog dismissal run on the main thread,
     * not on OkHttp's worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ApiClient(Context context, ApiResponseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** GET with a progress dialog. */
    public void sendRequest(ActionType actionType, String path) {
        // path must already hold any query, for example "/x" + ParamEncoder.encode(params).
        request(actionType, path, null, false, true, "");
    }

    /** POST of body with a progress dialog. */
    public void sendRequest(ActionType actionType, JSONObject body, String path) {
        request(actionType, path, body, true, true, "");
    }

    /**
     * Never shows a dialog; with post true and no body, "{}" is sent.
     */
    public void sendRequest(ActionType actionType, String path, boolean post, String authorization) {
        request(actionType, path, null, post, false, authorization);
    }

    public void sendRequest(ActionType actionType, String path, JSONObject body, boolean post, String authorization) {
        request(actionType, path, body, post, false, authorization);
    }

    public void sendRequest(ActionType actionType, JSONObject body, String path, boolean post, boolean showProgress) {
        request(actionType, path, body, post, showProgress, "");
    }

    /**
     * Same effect as the five-argument sendRequest, with no Authorization header.
     */
    public void request(ActionType actionType, JSONObject body, String path, boolean post, boolean showProgress) {
        request(actionType, path, body, post, showProgress, "");
    }

    /**
     * The body is sent only with a POST (an empty object when none is given). The Authorization
     * header is set only when authorization is not empty.
     */
    public void request(final ActionType actionType, String path, JSONObject body, boolean post,
                        boolean showProgress, String authorization) {
        // The server base and path are joined as they stand, with nothing inserted between them.
        Request.Builder builder = new Request.Builder().url(GameInfo.getServer() + path);
        if (post) {
            // Without post the builder stays a GET and any body passed in is ignored.
            builder.post(RequestBody.create(JSON, body == null ? "{}" : body.toString()));
        }
        // Null or "" leaves the header off.
        if (authorization != null && !authorization.isEmpty()) {
            builder.header("Authorization", authorization);
        }
        // The dialog is shown on the caller's thread before the call is enqueued, so showProgress
        // needs a thread that can show a dialog.
        final ProgressDialog progressDialog = showProgress ? showProgressDialog() : null;
        Common.showLog("Request " + actionType + ": " + path);

        httpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                deliver(progressDialog, new Runnable() {
                    @Override
                    public void run() {
                        // Network failures report code "-1", an empty message, the exception text
                        // as detail and an empty raw response.
                        listener.onPostExecuteError(actionType, "-1", "", e.toString(), "");
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read here on the worker thread because reading it does I/O. The HTTP
                // status is not checked, so the body of any response goes to handleResponse.
                final String rawResponse = response.body().string();
                deliver(progressDialog, new Runnable() {
                    @Override
                    public void run() {
                        handleResponse(actionType, rawResponse);
                    }
                });
            }
        });
    }

    /**
     * A body that isn't JSON is an error "-1" carrying the raw text. Otherwise responseCode
     * decides: {"responseCode":1,"info":"ok"} gives success with "ok".
     * {"responseCode":0,"description":"d"} gives error "0", "d", and "null" as info. A missing
     * code counts as -1, which is an error.
     */
    private void handleResponse(ActionType actionType, String rawResponse) {
        Common.showLog("Response " + actionType + ": " + rawResponse);
        JSONObject response;
        try {
            response = new JSONObject(rawResponse);
        } catch (JSONException e) {
            listener.onPostExecuteError(actionType, "-1", "", rawResponse, rawResponse);
            return;
        }
        int responseCode = response.optInt("responseCode", -1);
        String info = response.optString("info", "null");
        if (responseCode >= 1) {
            listener.onPostExecuteSuccess(actionType, info, rawResponse);
        } else {
            listener.onPostExecuteError(actionType, String.valueOf(responseCode),
                    response.optString("description"), info, rawResponse);
        }
    }

    /**
     * The dialog is dismissed before the answer runs. The isShowing check skips a dialog already
     * closed.
     */
    private void deliver(final ProgressDialog progressDialog, final Runnable answer) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                answer.run();
            }
        });
    }

    private ProgressDialog showProgressDialog() {
        return ProgressDialog.show(context,
                context.getString(R.string.sdk_dialog_message_title),
                context.getString(R.string.sdk_dialog_process_txt), true);
    }
}
