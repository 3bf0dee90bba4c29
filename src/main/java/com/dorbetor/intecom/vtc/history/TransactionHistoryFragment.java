/*
 * Shows a user's payment history in three tabs: failed payments kept locally in preferences, and
 * successful and refunded payments fetched page by page from the server. The failed tab parses a
 * JSON list stored per account and builds rows from it. Clicking a row sends that payment's stored
 * request again as a reconfirm call, and on success the item is removed from both storage and the
 * list. The other two tabs send paged requests through ApiClient; onPostExecuteSuccess replaces
 * the list for page 1 and appends for later pages. The fields page, loading and tabMode are shared
 * by the click, scroll and callback handlers, and each tab click resets them before the new tab
 * loads.
 */
package com.dorbetor.intecom.vtc.history;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorbetor.intecom.vtc.adapter.HistoryAdapter;
import com.dorbetor.intecom.vtc.network.ApiClient;
import com.dorbetor.intecom.vtc.network.ParamEncoder;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Constants;
import com.dorbetor.intecom.vtc.enums.ActionType;
import com.dorbetor.intecom.vtc.listener.ApiResponseListener;
import com.dorbetor.intecom.vtc.model.HistoryRow;
import com.dorbetor.intecom.vtc.model.TransactionHistoryItem;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.vtclogin.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the buttons, list scrolling and API responses, so ApiClient results
 * for every action come back to the two onPostExecute methods below.
 */
public class TransactionHistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener, ApiResponseListener {

    private View rootView;

    private ApiClient apiClient;
    private HistoryAdapter adapter;
    private ListView listView;
    private Gson gson = new Gson();
    private SwipeRefreshLayout swipeRefresh;
    private Button failedButton;
    private Button successButton;
    private Button refundButton;
    /**
     * Parsed failed-payment list for the current account, set only in loadHistory; row order
     * matches this list, so a clicked position indexes both this list and the adapter.
     */
    private List<TransactionHistoryItem> historyItems;
    /**
     * Index of the failed item being retried. The reconfirm success callback removes the item at
     * this index, so only one retry should be in flight at a time.
     */
    private int selectedPosition;
    /**
     * Current page for the success or refund tab, starting at 1; onPostExecuteSuccess reads it to
     * choose between replacing and appending, so it must change before a request is sent.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Stops onScroll from sending another page request: set when a next-page request starts and
     * when a short page shows nothing remains, cleared by any button click and by a full page.
     */
    private Boolean loading = false;
    /**
     * 0 is the failed tab, 1 success, 2 refund, as set in onClick; onScroll requests more only for
     * 1 and 2, so the local failed list is never paged.
     */
    private int tabMode = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sdk_ui_history, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {

        swipeRefresh = view.findViewById(R.id.swipeFreshLayout_History);
        // Pull-to-refresh is kept off, and no refresh listener is attached to this layout here.
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(false);

        Button backBt = view.findViewById(R.id.btn_Back);
        backBt.setOnClickListener(this);

        failedButton = view.findViewById(R.id.btn_Payment_Failed);
        failedButton.setOnClickListener(this);

        successButton = view.findViewById(R.id.btn_Payment_Success);
        successButton.setOnClickListener(this);

        refundButton = view.findViewById(R.id.btn_Payment_Refund);
        refundButton.setOnClickListener(this);

        listView = view.findViewById(R.id.lst_History);

        listView.setOnScrollListener(this);

        // The fragment is passed as the response listener; the client must exist before
        // selectFailedTab, because a row click in that tab sends its request through it.
        apiClient = new ApiClient(getContext(),this);

        // The screen opens on the failed tab, which matches tabMode's starting value of 0.
        selectFailedTab();

    }

    /**
     * Highlights only the failed button and rebuilds the list from local storage, with no network
     * request.
     */
    private void selectFailedTab() {
        failedButton.setSelected(true);
        successButton.setSelected(false);
        refundButton.setSelected(false);
        loadHistory();
    }

    // Failed payments are stored locally as JSON under a key read from the current account's preference
    private void loadHistory() {
        // Two-level lookup: the value stored under Constants.usernameKey is the account name that
        // paged requests send as accountName, and that name is the key under which this account's
        // failed list is stored.
        String data = Common.getPreferenceUtil(getContext()).getString(Common
                .getPreferenceUtil(getContext()).getString(Constants.usernameKey));
        // A missing value, empty text or the literal text null leaves the list untouched; after a
        // tab switch that means an empty list, since onClick has already removed the adapter.
        if(data != null && !data.equals("") && !data.equals("null")){
            historyItems = gson.fromJson(data, new TypeToken<List<TransactionHistoryItem>>(){}.getType());

            List<HistoryRow> rows = new ArrayList<>();
            if (rows != null) {
                for (int i = 0; i < historyItems.size(); i++) {
                    HistoryRow row = new HistoryRow();
                    // The stored position equals the item's index in historyItems.
                    row.setPosition(i);
                    row.setDate(historyItems.get(i).getDate());
                    row.setTime(historyItems.get(i).getTime());
                    row.setDetailMsg(historyItems.get(i).getDetailMsg());
                    // Every local item gets the same fixed status text instead of a value read
                    // from the item.
                    row.setStatus("Thử lại");
                    rows.add(row);
                }

                adapter = new HistoryAdapter(getContext(), R.layout.sdk_tmp_item_history, rows);
                adapter.setOnItemClickListener(new HistoryAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        String apiUrl = "";
                        try {
                            // Recorded before the request so onPostExecuteSuccess knows which item
                            // to remove.
                            selectedPosition = position;

                            Gson gson = new Gson();
                            Type type = new TypeToken<HashMap<String, String>>(){}.getType();
                            // The saved request params are a JSON object of string pairs; they
                            // supply both the access token and the query part of the URL.
                            HashMap<String, String> payload = gson.fromJson(historyItems.get(position).getRequestParams(), type);
                            // The stored body's nameValuePairs field holds the request object;
                            // optString returns it as text, which is parsed again. If the field is
                            // absent, optString gives empty text, the JSONObject constructor
                            // throws, and the catch below means no request is sent.
                            JSONObject dataObject = new JSONObject((new JSONObject(historyItems.get(position).getRequestBody())).optString("nameValuePairs").toString());
                            String authentication = "Bearer " + payload.get("access_token");
                            apiUrl = "/sdk/transaction/gamepaymentiap" + ParamEncoder.encode(payload);
                            apiClient.request(ActionType.TYPE_ACTION_RECONFIRM_ORDER, apiUrl, dataObject, true, true, authentication);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                listView.setAdapter(adapter);
            }

        }
    }

    /**
     * Removes the item from the in-memory list, writes the whole remaining list back as JSON under
     * the same account key, then removes the same index from the adapter, which keeps storage,
     * list and screen aligned.
     */
    private void removeHistoryItem(int selectedPosition){
        historyItems.remove(selectedPosition);
        String historyString = gson.toJson(historyItems);
        Common.getPreferenceUtil(getContext()).putString(Common
                .getPreferenceUtil(getContext()).getString(Constants.usernameKey), historyString);
        adapter.remove(selectedPosition);
    }

    /**
     * Sends one page of the success history with the account name, a fixed deviceType of 4, the
     * page number and pageSize 10; the action type routes the reply to the success case of
     * onPostExecuteSuccess.
     */
    private void loadSuccessPage(int page){
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("clientId", Constants.clientId);
            jsonRequest.put("accountName", Common.getPreferenceUtil(getContext()).getString(Constants.usernameKey));
            jsonRequest.put("deviceType", 4);
            jsonRequest.put("page", page);
            jsonRequest.put("size", pageSize);
            String apiUrl = "/sdk/report/transaction-history-success";
            apiClient.request(ActionType.TYPE_ACTION_GET_SUCCESS_SECTION, jsonRequest, apiUrl, true, true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request shape as loadSuccessPage; only the endpoint and action type differ, so the
     * reply reaches the refund case.
     */
    private void loadRefundPage(int page){
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("clientId", Constants.clientId);
            jsonRequest.put("accountName", Common.getPreferenceUtil(getContext()).getString(Constants.usernameKey));
            jsonRequest.put("deviceType", 4);
            jsonRequest.put("page", page);
            jsonRequest.put("size", pageSize);
            String apiUrl = "/sdk/report/transaction-history-refund";
            apiClient.request(ActionType.TYPE_ACTION_GET_REFUND_SECTION, jsonRequest, apiUrl, true, true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds rows from each entry's date, time, detailMsg and status, with optString giving empty
     * text for missing keys, and installs a new adapter that replaces whatever the list showed.
     */
    private void showFirstPage(JSONArray responses){
        Common.showLog("initHandleData: " + responses);

        List<HistoryRow> rows = new ArrayList<>();
        if (rows != null) {
            for (int i = 0; i < responses.length(); i++) {
                HistoryRow row = new HistoryRow();
                row.setDate(responses.optJSONObject(i).optString("date"));
                row.setTime(responses.optJSONObject(i).optString("time"));
                row.setDetailMsg(responses.optJSONObject(i).optString("detailMsg"));
                row.setStatus(responses.optJSONObject(i).optString("status"));
                rows.add(row);
            }

            adapter = new HistoryAdapter(getContext(), R.layout.sdk_tmp_item_history, rows);
            listView.setAdapter(adapter);
        }
    }

    private void appendPage(JSONArray responses){
        // A short page means there is nothing more to load
        if(responses.length() == pageSize){
            loading = false;
        }else{
            loading = true;
        }
        Common.showLog("initLoadMore: " + responses);

        List<HistoryRow> rows = new ArrayList<>();
        if (rows != null) {
            for (int i = 0; i < responses.length(); i++) {
                HistoryRow row = new HistoryRow();
                row.setDate(responses.optJSONObject(i).optString("date"));
                row.setTime(responses.optJSONObject(i).optString("time"));
                row.setDetailMsg(responses.optJSONObject(i).optString("detailMsg"));
                row.setStatus(responses.optJSONObject(i).optString("status"));
                rows.add(row);
            }
            // Adds to the adapter created by showFirstPage for page 1 of the same tab.
            adapter.addAll(rows);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {
        // Clearing this on every click lets a new tab page again after an earlier tab reached its
        // end.
        loading = false;
        int id = v.getId();
        if (id == R.id.btn_Back) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (id == R.id.btn_Payment_Failed) {
            // The old tab's rows are cleared first; if the new tab yields no data, the list stays
            // empty.
            listView.setAdapter(null);
            tabMode = 0;
            // Resetting to 1 makes the reply go to showFirstPage instead of appendPage.
            page = 1;
            selectFailedTab();
        } else if (id == R.id.btn_Payment_Success) {
            listView.setAdapter(null);
            tabMode = 1;
            page = 1;
            failedButton.setSelected(false);
            successButton.setSelected(true);
            refundButton.setSelected(false);
            loadSuccessPage(page);
        } else if (id == R.id.btn_Payment_Refund) {
            listView.setAdapter(null);
            tabMode = 2;
            page = 1;
            failedButton.setSelected(false);
            successButton.setSelected(false);
            refundButton.setSelected(true);
            loadRefundPage(page);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Request the next page once the end of the list is reached
        if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0){
            if(!loading){
                loading = true;
                // Incremented before the request so the reply is handled as an append.
                page++;
                // In the failed tab, loading and page still change here and stay that way until
                // the next button click resets them.
                if(tabMode == 1){
                    loadSuccessPage(page);
                }else if(tabMode == 2){
                    loadRefundPage(page);
                }
            }
        }
    }

    @Override
    public void onPostExecuteError(ActionType keyType, String errorcode, String msg, String info, String reponseFullData) {
        // Page request errors are only logged; loading stays true after a failed next-page
        // request, so no further pages are requested until a tab button is clicked.
        switch (keyType) {
            case TYPE_ACTION_RECONFIRM_ORDER:
                // On error the message is shown and the failed item stays in the local list, to be
                // retried again.
                showNotification(getContext(), msg);
                break;
            case TYPE_ACTION_GET_SUCCESS_SECTION:
                Common.showLog("TYPE_ACTION_GET_SUCCESS_SECTION: " + reponseFullData);
                break;
            case TYPE_ACTION_GET_REFUND_SECTION:
                Common.showLog("TYPE_ACTION_GET_SUCCESS_SECTION: " + reponseFullData);
                break;
        }
    }

    @Override
    public void onPostExecuteSuccess(ActionType keyType, String response, String reponseFullData) {
        switch (keyType) {
            case TYPE_ACTION_RECONFIRM_ORDER:
                // Removal happens before the reply is parsed, so the item leaves the list on every
                // success callback, even when the reply text is empty.
                removeHistoryItem(selectedPosition);
                if(!response.equals("") && !response.equals("null")){
                    Common.showLog("CONFIRM TYPE_ACTION_RECONFIRM_ORDER-----" + response);
                    try {
                        JSONObject jsonDes = new JSONObject(response);
                        // A non-empty Description is shown to the user and also triggers a
                        // purchase tracking event through SDKManager, with the Amount field as
                        // revenue (0 if absent) and VND as currency.
                        String errorMessage = jsonDes.optString("Description");
                        int revenue = jsonDes.optInt("Amount", 0);
                        if(!errorMessage.equals("") && !errorMessage.equals("null")){
                            showNotification(getContext(), errorMessage);
                            Map<String, Object> afParamsPurchase = new HashMap<>();
                            afParamsPurchase.put("af_purchase", 1);
                            afParamsPurchase.put("af_revenue", revenue);
                            afParamsPurchase.put("af_currency", "VND");
                            SDKManager.hitActivityAppsFlyer(getContext(), "af_purchase",afParamsPurchase);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case TYPE_ACTION_GET_SUCCESS_SECTION:
                Common.showLog("TYPE_ACTION_GET_SUCCESS_SECTION: " + reponseFullData);
                try {
                    String responsesText = new JSONObject(response).optString("responses");
                    if(!responsesText.equals("") && !responsesText.equals("null")){
                        JSONArray responses = new JSONArray(responsesText);
                        // An empty array changes nothing: on page 1 the list stays empty, and on a
                        // later page loading stays true, which stops further paging.
                        if(responses.length() > 0){
                            if(page == 1){
                                showFirstPage(responses);
                            }else{
                                appendPage(responses);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_ACTION_GET_REFUND_SECTION:
                // Handled the same way as the success case, sharing the page and loading fields.
                Common.showLog("TYPE_ACTION_GET_REFUND_SECTION: " + reponseFullData);
                try {
                    String responsesText = new JSONObject(response).optString("responses");
                    if(!responsesText.equals("") && !responsesText.equals("null")){
                        JSONArray responses = new JSONArray(responsesText);
                        if(responses.length() > 0){
                            if(page == 1){
                                showFirstPage(responses);
                            }else{
                                appendPage(responses);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }
    /**
     * Shows a full-screen, focusable popup with the notice text; both of its buttons only dismiss
     * it.
     */
    private void showNotification(Context context, String notice){
        LinearLayout v = new LinearLayout(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.sdk_dl_notification, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                true);
        popupWindow.showAtLocation(v, Gravity.CENTER,0,0);

        Button btnExit = popupView.findViewById(R.id.btn_Exit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        Button btnOk = popupView.findViewById(R.id.btnOK);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        TextView tvDescription = popupView.findViewById(R.id.tv_Vang);
        tvDescription.setText(notice);
    }

}
