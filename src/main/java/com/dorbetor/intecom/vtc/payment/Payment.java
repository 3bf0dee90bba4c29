/*
 * Runs the in-game purchase screen: it loads package lists and account details from the backend,
 * lets the user pick a package, creates a server order, runs a Google Play purchase through
 * BillingProcessor, and sends the purchase back for crediting. The activity is the listener given
 * to ApiClient, and onPostExecuteSuccess and onPostExecuteError switch on ActionType, so each step
 * starts the next from there. A successful CREATE_ORDER sends the start event and launches the
 * purchase, and onProductPurchased sends the confirm request and the finish event. Start-event
 * payloads are queued in the PAYMENT_CACHE preference as ',,'-terminated entries so finish events
 * that were not sent can be retried on the next launch. Each confirm request is also appended to a
 * per-username history list in preferences and removed again once confirmed. Comparing the
 * measured screen width and height chooses between the landscape and portrait button layouts.
 */
package com.dorbetor.intecom.vtc.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorbetor.intecom.vtc.adapter.PaymentTypeAdapter;
import com.dorbetor.intecom.vtc.network.ApiClient;
import com.dorbetor.intecom.vtc.network.ParamEncoder;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Constants;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.history.TransactionHistoryFragment;
import com.dorbetor.intecom.vtc.enums.ActionType;
import com.dorbetor.intecom.vtc.enums.TypeActionHitActivity;
import com.dorbetor.intecom.vtc.listener.ApiResponseListener;
import com.dorbetor.intecom.vtc.model.TransactionHistoryItem;
import com.dorbetor.intecom.vtc.config.GameInfo;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, list-item, billing and API listener, so every callback lands on
 * this one instance and shares the fields below. Values such as the selected package and the
 * server order number must be set by one callback before a later one reads them.
 */
public class Payment extends FragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, BillingProcessor.IBillingHandler,
        ApiResponseListener {
    /**
     * Passed as the license key to every BillingProcessor created in showPackageList.
     */
    private static final String licenseKey = null;

    private Button knbButton;

    private Button monthCardButton;

    private Button helpButton;

    private Button infoButton;

    private Button iapButton;

    private Button historyButton;

    private ListView packageListView;

    private PaymentTypeAdapter adapter;

    /**
     * Set when a package is chosen and read again on a successful CREATE_ORDER to get the product
     * id handed to billing, so a create-order reply needs an earlier selection.
     */
    private PaymentItem selectedItem;

    private Activity activity;
    private Context context;

    private ApiClient apiClient;

    private RelativeLayout containerView;
    private RelativeLayout aboveLayout;

    private WebView webView;

    private TextView accountNameText;
    private TextView vcoinText;
    private TextView vcoinTitleText;

    /**
     * Package id of the last selection, reused to create the order again when onActivityResult
     * gets result code 2 for request 8.
     */
    private String selectedPackageId = "";
    /**
     * Written just after createOrder is called and read by addHistoryEntry when the confirm
     * request is cached.
     */
    private String selectedPackageKey;

    /**
     * Term and guide contents come from the package reply and are loaded as URLs in webView; an
     * empty value or the text "null" means there is nothing to open.
     */
    private String guideContent = "";
    private String termContent = "";

    /**
     * Measured once in initViews; width greater than height is treated as landscape, which keeps
     * the tab and button titles and adds arrow icons.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Arrays backing the three tabs; each stays null until filled, and a null array hides the list
     * when its tab is clicked.
     */
    private JSONArray iapPackages;
    private JSONArray monthCardPackages;
    private JSONArray knbPackages;

    /**
     * Raw wap-info reply, kept only when it parses.
     */
    private String wapInfoJson;

    /**
     * Account id taken from the wap-info reply.
     */
    private String accountId = "";
    /**
     * Server order number from the last non-empty create-order reply; it becomes the orderNo of
     * the start event and the uuid of the confirm request.
     */
    private String orderResponse = "";
    /**
     * JSON text of the last start event, cached after a purchase and sent again as the finish
     * event.
     */
    private String orderHitData;

    /**
     * Query parameters and body of the last confirm request, kept so they can be serialized into
     * the history entry.
     */
    private Map<String, String> confirmParams = new HashMap<String, String>();
    private JSONObject confirmBody = new JSONObject();

    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    private static Activity currentActivity;

    /**
     * Replaced by a new processor on every package selection; onActivityResult and onDestroy act
     * only on the current one.
     */
    private BillingProcessor billingProcessor = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views, and activity and context are
        // assigned first because initViews and the request builders read them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_payment_type);
        activity = this;
        context = this;
        currentActivity = this;
        Common.showLog("--------------------" + Common.getPreferenceUtil(context).getString(Constants.accountIdKey));
        containerView = findViewById(R.id.lout_Container_View);
        aboveLayout = findViewById(R.id.lout_Above);
        initViews();
    }

    /**
     * Wires every button to onClick, prepares the web view for term and guide pages, and then
     * fires the three startup requests. apiClient has to exist before requestGamePackages,
     * requestWapInfo and checkPendingOrders run, because each of them calls it.
     */
    private void initViews() {
        packageListView = findViewById(R.id.lst_service);

        Common.showLog("Game Version: " + GameInfo.gameVersion);

        // The installed versionName is stored in GameInfo; if the package cannot be found, the
        // earlier value stays and only a stack trace is printed.
        try {
            GameInfo.versionName = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            Common.showLog("Version Code: " + GameInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Button backButton = findViewById(R.id.btn_Back);
        backButton.setOnClickListener(this);

        accountNameText = findViewById(R.id.tv_Content_Account);
        vcoinText = findViewById(R.id.tv_Content_Vcoin);
        vcoinTitleText = findViewById(R.id.tv_Titile_Vcoin);

        // The vcoin balance stays hidden until the package reply sets vcoin to 1.
        vcoinText.setVisibility(View.GONE);
        vcoinTitleText.setVisibility(View.GONE);

        knbButton = findViewById(R.id.btn_KNB);
        knbButton.setOnClickListener(this);

        monthCardButton = findViewById(R.id.btn_MonthCard);
        monthCardButton.setOnClickListener(this);

        iapButton = findViewById(R.id.btn_IAP);
        iapButton.setOnClickListener(this);

        Button exitButton = findViewById(R.id.btn_Close);
        exitButton.setOnClickListener(this);

        helpButton = findViewById(R.id.btn_Help);
        helpButton.setOnClickListener(this);

        infoButton = findViewById(R.id.btn_Info);
        infoButton.setOnClickListener(this);

        historyButton = findViewById(R.id.btn_History);
        historyButton.setOnClickListener(this);

        webView = findViewById(R.id.webView_Extend);
        // These settings apply to every term or guide page opened later through loadWebPage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        apiClient = new ApiClient(this, this);

        requestGamePackages();

        requestWapInfo();

        checkPendingOrders();

        // Screen size is read in pixels from the default display; handlePackageData and onClick
        // compare the two sides to pick the layout.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenWidth = size.x;
        screenHeight = size.y;

        // Sends an initiated-checkout tracking event with value 1 each time the screen opens.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_initiated_checkout", 1);
        SDKManager.hitActivityAppsFlyer(Payment.this, "af_initiated_checkout", eventValue);
    }

    /**
     * Appends one entry to the transaction history stored in preferences under the current
     * username string itself. The entry holds the confirm body and params as JSON text, the
     * selected package key, and the local date (dd/MM/yyyy) and time (HH:mm). A stored value that
     * is empty or the text "null" starts a new one-item list; otherwise the stored JSON list is
     * parsed, extended and written back.
     */
    private void addHistoryEntry(String gameInfo, String paymentInfo) {
        Calendar myCalendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        String dateString = dateFormat.format(myCalendar.getTime());
        String timeString = timeFormat.format(myCalendar.getTime());

        Gson gson = new Gson();

        //get history transaction
        String jsonString = Common.getPreferenceUtil(activity).getString(Common.getPreferenceUtil(Payment.this).getString(Constants.usernameKey));
        // Both branches build the same entry; they differ only in whether the list starts empty or
        // is parsed from the stored text.
        if (jsonString.equals("") || jsonString.equals("null")) {
            List<TransactionHistoryItem> itemsList = new ArrayList<TransactionHistoryItem>();

            TransactionHistoryItem newItem = new TransactionHistoryItem();
            newItem.setPackageKey(selectedPackageKey);
            newItem.setOrderData(gameInfo);
            newItem.setOrderParams(paymentInfo);
            newItem.setDate(dateString);
            newItem.setTime(timeString);
            newItem.setUsername(Common.getPreferenceUtil(context).getString(Constants.usernameKey));

            itemsList.add(newItem);

            String json = gson.toJson(itemsList);
            Common.getPreferenceUtil(activity).putString(Common.getPreferenceUtil(Payment.this).getString(Constants.usernameKey), json);
        } else {
            // The TypeToken gives Gson the generic list type, so the elements come back as
            // TransactionHistoryItem objects instead of maps.
            List<TransactionHistoryItem> itemsList = gson.fromJson(jsonString, new TypeToken<List<TransactionHistoryItem>>() {
            }.getType());

            TransactionHistoryItem newItem = new TransactionHistoryItem();
            newItem.setPackageKey(selectedPackageKey);
            newItem.setOrderData(gameInfo);
            newItem.setOrderParams(paymentInfo);
            newItem.setDate(dateString);
            newItem.setTime(timeString);
            newItem.setUsername(Common.getPreferenceUtil(context).getString(Constants.usernameKey));

            itemsList.add(newItem);

            String json = gson.toJson(itemsList);
            Common.getPreferenceUtil(activity).putString(Common.getPreferenceUtil(Payment.this).getString(Constants.usernameKey), json);
        }
    }

    /**
     * Drops the newest history entry, which is the one confirmPurchase appended before sending the
     * confirm request; it runs when that request succeeds. It expects a stored list with at least
     * one element.
     */
    private void removeLastHistoryEntry() {
        Common.showLog("initRemoveCacheIap: " + Common.getPreferenceUtil(activity).getString(Common.getPreferenceUtil(Payment.this).getString(Constants.usernameKey)));
        String jsonString = Common.getPreferenceUtil(activity).getString(Common.getPreferenceUtil(Payment.this).getString(Constants.usernameKey));
        Gson gson = new Gson();
        List<TransactionHistoryItem> itemsList = gson.fromJson(jsonString, new TypeToken<List<TransactionHistoryItem>>() {
        }.getType());

        // Example: a stored list of three entries is written back with two, the last-added one
        // removed.
        itemsList.remove(itemsList.size() - 1);

        String json = gson.toJson(itemsList);
        Common.getPreferenceUtil(activity).putString(Common.getPreferenceUtil(Payment.this).getString(Constants.usernameKey), json);
    }

    /**
     * Queues a start-event payload in PAYMENT_CACHE by appending it with a ',,' terminator.
     * Example: an empty cache and entry {a} give "{a},,"; adding {b} then gives "{a},,{b},,".
     * Entries are split on ',,' later, so an entry must not contain that pair.
     */
    private void saveOrderNo(String orderHitData) {
        Common.showLog("initSaveOrderNo");
        String procInsOrderNo;
        String orderNoCache = Common.getPreferenceUtil(activity).getString("PAYMENT_CACHE");
        procInsOrderNo = orderNoCache + orderHitData + ",,";
        Common.getPreferenceUtil(activity).putString("PAYMENT_CACHE", procInsOrderNo);
    }

    /**
     * Runs after each successful FINISH request to advance the PAYMENT_CACHE queue, and sends the
     * next FINISH itself if entries remain.
     */
    private void removeOrderNo() {
        Common.showLog("initRemoveOrderNo: " + Common.getPreferenceUtil(activity).getString("PAYMENT_CACHE"));
        String procInsOrderNo = Common.getPreferenceUtil(activity).getString("PAYMENT_CACHE");
        if (procInsOrderNo == null || procInsOrderNo.equals("") || procInsOrderNo.equals("null")) {
            return;
        } else {
            // String.split drops trailing empty strings, so "{a},,{b},," splits into ["{a}",
            // "{b}"] with no empty last element.
            String splitPayment[] = procInsOrderNo.split(",,");

            List<String> itemsLis = new ArrayList<String>();

            for (int i = 0; i < splitPayment.length; i++) {
                itemsLis.add(splitPayment[i]);
                Common.showLog(i + " ----- " + splitPayment[i]);
            }

            // The last entry is taken as the one just sent and dropped. Example: "{a},,{b},,"
            // leaves ["{a}"], so FINISH is sent for {a} and the cache becomes "{b},,". When that
            // request succeeds, "{b},," splits to ["{b}"], the list empties, and the key is
            // removed.
            itemsLis.remove(itemsLis.size() - 1);
            if (itemsLis.size() > 0) {
                hitActivityServer("FINISH_PAY_STORE", itemsLis.get(0), "");
                // The stored remainder cuts off the text up to and including the first ',,', which
                // is the entry whose FINISH was just requested.
                int index = procInsOrderNo.indexOf(",,") + 2;
                Common.getPreferenceUtil(activity).putString("PAYMENT_CACHE", procInsOrderNo.substring(index, procInsOrderNo.length()));
            } else {
                Common.getPreferenceUtil(activity).remove("PAYMENT_CACHE");
            }
        }
    }

    /**
     * On start, resends FINISH for the newest cached entry only, as onProductPurchased does for
     * the entry it adds: removeOrderNo takes the last entry as the one just sent. Each successful
     * FINISH calls removeOrderNo, which continues through the rest of the queue one request at a
     * time.
     */
    private void checkPendingOrders() {
        Common.showLog("initCheckOrderNo: " + Common.getPreferenceUtil(activity).getString("PAYMENT_CACHE"));
        // Example: "{a},,{b},," yields ["{a}", "{b}"], so FINISH is requested for {b}.
        String procInsOrderNo = Common.getPreferenceUtil(activity).getString("PAYMENT_CACHE");
        if (procInsOrderNo == null || procInsOrderNo.equals("") || procInsOrderNo.equals("null")) {
            return;
        } else {
            String splitPayment[] = procInsOrderNo.split(",,");

            List<String> itemsLis = new ArrayList<String>();

            for (String aSplitPayment : splitPayment) {
                itemsLis.add(aSplitPayment);
            }

            // split always returns at least one element, and the empty and "null" cases return
            // above, so the list has a last element.
            hitActivityServer("FINISH_PAY_STORE", itemsLis.get(itemsLis.size() - 1), "");
        }
    }

    /**
     * Sends a payment activity event to the server.
     *
     * @param activityType   START_PAY_STORE or FINISH_PAY_STORE
     * @param activityExtend cached activity JSON that is sent again on finish
     * @param orderNo        order number
     */
    private void hitActivityServer(String activityType, String activityExtend, String orderNo) {
        // The activity object is always built, but only the START branch sends it; the FINISH
        // branch sends a copy parsed from activityExtend instead.
        try {
            JSONObject trackingModel = new JSONObject();
            trackingModel.put("gaTrackingId", Common.getPreferenceUtil(context).getString("GA_ID"));
            trackingModel.put("gaClientId", Common.getPreferenceUtil(context).getString("GA_CLIENT_ID"));
            trackingModel.put("hitType", "event");

            JSONObject objActivity = new JSONObject();
            objActivity.put("activityType", TypeActionHitActivity.TYPE_ACTION_OTHER.getValuesTypeAction());
            // The payload carries the upper-cased type, while the branches below compare
            // activityType as given, so only exact upper-case values lead to a request.
            objActivity.put("activityTypeExtend", activityType.toUpperCase());
            objActivity.put("accountName", Common.getPreferenceUtil(Payment.this).getString(Constants.usernameKey));
            objActivity.put("accountId", Common.getPreferenceUtil(Payment.this).getString(Constants.accountIdKey));
            objActivity.put("orderNo", orderNo);
            objActivity.put("clientId", Common.getPreferenceUtil(context).getString("CLIENT_ID"));
            objActivity.put("deviceType", 4);
            objActivity.put("deviceToken", Common.getPreferenceUtil(context).getString("DeviceToken"));
            objActivity.put("manufacture", Device.manufacturer);
            objActivity.put("modelName", Device.model);
            objActivity.put("adsId", Common.getPreferenceUtil(context).getString("AdsID"));
            objActivity.put("operatingSystem", Constants.platform + " " + Device.androidRelease);
            objActivity.put("operatingSystemVersion", Device.androidRelease);
            objActivity.put("utm", Common.getPreferenceUtil(context).getString("url_install"));
            // Android's JSONObject.put with a null value removes the key, so agency is left out of
            // the payload.
            objActivity.put("agency", null);
            objActivity.put("trackingModel", trackingModel);
            objActivity.put("screenResolution", Constants.screenResolution);
            objActivity.put("gameVersion", Constants.gameVersion);
            objActivity.put("sdkVersion", Constants.sdkVersion);
            objActivity.put("bundleId", Constants.lastLoginType);
            objActivity.put("direct", GameInfo.direct);

            Common.showLog("hitActivityServer:---" + objActivity);
            // With no apiClient nothing is sent, and orderHitData keeps its previous value.
            if (apiClient != null) {
                if (activityType.equals("START_PAY_STORE")) {
                    apiClient.request(ActionType.TYPE_ACTION_PAYMENT_START_STEP, "/sdk/app/activity", objActivity, true, false, "");
                    // The sent START payload is kept as text. onProductPurchased caches it and
                    // reuses it as the FINISH payload, so the finish event repeats the start
                    // event's account, device and orderNo fields.
                    orderHitData = objActivity.toString();
                } else if (activityType.equals("FINISH_PAY_STORE")) {
                    Common.showLog("initHitActionPayment: " + activityExtend);
                    // Only activityTypeExtend is overwritten. If activityExtend is not valid JSON,
                    // the JSONException is caught below and no request goes out.
                    JSONObject objParseData = new JSONObject(activityExtend);
                    objParseData.put("activityTypeExtend", "FINISH_PAY_STORE");
                    apiClient.request(ActionType.TYPE_ACTION_PAYMENT_FINISH_STEP, "/sdk/app/activity", objParseData, true, false, "");
                }
            }

        } catch (JSONException e) {
            // A failure while building either payload is only printed; no API callback fires, so
            // the PAYMENT_CACHE queue does not advance.
            e.printStackTrace();
        }
    }

    /**
     * Requests the package catalogue with the user's bearer token; the reply reaches
     * handlePackageData through the TYPE_ACTION_GET_PACKAGE_GAME case.
     */
    private void requestGamePackages() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("client_id", Constants.clientId);
        param.put("game_version", Constants.gameVersion);
        // A repeated key replaces the earlier value in the HashMap, so each parameter is encoded
        // once.
        param.put("game_version", Constants.gameVersion);
        param.put("device_type", Constants.deviceType);
        param.put("bundle_id", getPackageName());
        param.put("direct", String.valueOf(GameInfo.direct));
        param.put("bundle_id", getPackageName());
        param.put("direct", String.valueOf(GameInfo.direct));
        param.put("username", Common.getPreferenceUtil(Payment.this).getString(Constants.usernameKey));

        JSONObject objGetGameProfile = new JSONObject();
        try {
            objGetGameProfile.put("manufacture", Device.manufacturer);
            objGetGameProfile.put("modelName", Device.model);
            objGetGameProfile.put("operatingSystem", Constants.platform + " " + Device.androidRelease);
            objGetGameProfile.put("operatingSystemVersion", Device.androidRelease);
            objGetGameProfile.put("clientId", Constants.clientId);
            objGetGameProfile.put("deviceToken", Constants.deviceToken);
            objGetGameProfile.put("deviceType", 4);
            objGetGameProfile.put("accountId", Common.getPreferenceUtil(Payment.this).getString(Constants.accountIdKey));
            objGetGameProfile.put("accountName", Common.getPreferenceUtil(Payment.this).getString(Constants.usernameKey));
            objGetGameProfile.put("screenResolution", Constants.screenResolution);
            objGetGameProfile.put("gameVersion", Constants.gameVersion);
            objGetGameProfile.put("sdkVersion", Constants.sdkVersion);
            objGetGameProfile.put("bundle_id", getPackageName());
            objGetGameProfile.put("direct", GameInfo.direct);

            Common.showLog("objGetGameProfile" + objGetGameProfile.toString());

            // The access token is read from preferences at call time, so the current stored token
            // is always the one sent.
            String authorization = "Bearer " + Common.getPreferenceUtil(context).getString(Constants.accessTokenKey);
            apiClient.request(ActionType.TYPE_ACTION_GET_PACKAGE_GAME, "/sdk/manage/game-packages"
                    + ParamEncoder.encode(param), objGetGameProfile, false, true, authorization);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the package reply to the screen. Only the inAppPurchase section fills a package
     * array, and the term, guide, vcoin and history fields decide which extra buttons and views
     * show.
     */
    private void handlePackageData(JSONObject response) {
        Common.showLog("handleData: " + response.toString());
        if (response != null) {
            if (response.optJSONObject("inAppPurchase") != null) {
                JSONObject iapJSON = response.optJSONObject("inAppPurchase");
                JSONArray iapArray = iapJSON.optJSONArray("packages");

                // A missing or empty packages array leaves iapPackages and the IAP button
                // unchanged.
                if (iapArray != null && iapArray.length() > 0) {
                    iapButton.setVisibility(View.VISIBLE);

                    String strTitleIap = iapJSON.optString("title");
                    iapButton.setText(strTitleIap);

                    iapPackages = iapArray;
                }
            }

            // When the IAP tab is visible, it becomes the selected tab and its list is shown
            // first.
            if (iapButton.getVisibility() == View.VISIBLE) {
                knbButton.setSelected(false);
                monthCardButton.setSelected(false);
                iapButton.setSelected(true);

                showPackageList(iapPackages);
            }

            // In landscape the first visible tab, checked in the order KNB, month card, IAP, gets
            // the white arrow, and its list replaces the one shown above.
            if (screenWidth > screenHeight) {
                if (knbButton.getVisibility() == View.VISIBLE) {
                    knbButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right_white, 0);
                    showPackageList(knbPackages);
                } else if (monthCardButton.getVisibility() == View.VISIBLE) {
                    monthCardButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right_white, 0);
                    showPackageList(monthCardPackages);
                } else if (iapButton.getVisibility() == View.VISIBLE) {
                    iapButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right_white, 0);
                    showPackageList(iapPackages);
                }
            }
        }

        // optString gives "" for a missing key and "null" for a JSON null, so both mean there is
        // no term page and the help button is hidden.
        if (!response.optString("termTitle").equals("null") && !response.optString("termTitle").equals("")) {
            // In portrait the button text is cleared; in landscape it shows the title.
            if (screenWidth < screenHeight) {
                helpButton.setText("");
            } else {
                helpButton.setText(response.optString("termTitle"));
            }

            termContent = response.optString("termContent");

            helpButton.setVisibility(View.VISIBLE);
        } else {
            helpButton.setVisibility(View.GONE);
        }

        if (!response.optString("guideTitle").equals("null") && !response.optString("guideTitle").equals("")) {
            if (screenWidth < screenHeight) {
                infoButton.setText("");
            } else {
                infoButton.setText(response.optString("guideTitle"));
            }

            guideContent = response.optString("guideContent");

            infoButton.setVisibility(View.VISIBLE);
        } else {
            infoButton.setVisibility(View.GONE);
        }

        // The decision rests on optInt: only a vcoin value of 1 shows the balance views, and a
        // missing or non-numeric value gives 0 and hides them.
        if (response.optString("vcoin") != null && response.optInt("vcoin") == 1) {
            vcoinText.setVisibility(View.VISIBLE);
            vcoinTitleText.setVisibility(View.VISIBLE);
        } else {
            vcoinText.setVisibility(View.GONE);
            vcoinTitleText.setVisibility(View.GONE);
        }

        // The same rule applies to the history button: only showTransactionHistory equal to 1
        // shows it.
        if (response.optString("showTransactionHistory") != null && response.optInt("showTransactionHistory") == 1) {
            historyButton.setVisibility(View.VISIBLE);
        } else {
            historyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the list from a JSON package array with a new adapter on each call. Through the opt
     * getters, a missing string field becomes "" and a missing number becomes 0.
     */
    private void showPackageList(JSONArray listTransaction) {
        List<PaymentItem> listPackage = new ArrayList<PaymentItem>();
        for (int j = 0; j < listTransaction.length(); j++) {
            PaymentItem paymentItem = new PaymentItem();
            paymentItem.setName(listTransaction.optJSONObject(j).optString("name"));
            paymentItem.setDescription(listTransaction.optJSONObject(j).optString("description"));
            paymentItem.setPromotionalPercent(listTransaction.optJSONObject(j).optInt("promotionalPercent"));
            paymentItem.setImageUrl(listTransaction.optJSONObject(j).optString("imageUrl"));
            paymentItem.setKey(listTransaction.optJSONObject(j).optString("key"));
            paymentItem.setPriceGold(listTransaction.optJSONObject(j).optInt("priceGold"));
            paymentItem.setPriceVcoin(listTransaction.optJSONObject(j).optInt("priceVcoin"));
            paymentItem.setPriceUsd(listTransaction.optJSONObject(j).optInt("priceUsd"));
            paymentItem.setPriceVnd(listTransaction.optJSONObject(j).optInt("priceVnd"));
            paymentItem.setCurrency(listTransaction.optJSONObject(j).optString("currency"));
            paymentItem.setTotalGold(listTransaction.optJSONObject(j).optInt("totalGold"));
            paymentItem.setMoneyScale(listTransaction.optJSONObject(j).optInt("moneyScale"));
            paymentItem.setMappingKeyGoogle(listTransaction.optJSONObject(j).optString("mappingKeyGoogle"));
            paymentItem.setPackageType(listTransaction.optJSONObject(j).optInt("packageType"));
            paymentItem.setPackagePaymentType(listTransaction.optJSONObject(j).optInt("packagePaymentType"));
            paymentItem.setContent(listTransaction.optJSONObject(j).optString("content"));
            paymentItem.setPromotionalText(listTransaction.optJSONObject(j).optString("promotionalText"));

            listPackage.add(paymentItem);
        }
        // The adapter is replaced on every tab switch, so its selection listener has to be
        // attached again here each time.
        adapter = new PaymentTypeAdapter(Payment.this, R.layout.sdk_row_payment_type, listPackage);
        packageListView.setAdapter(adapter);
        packageListView.setOnItemClickListener(Payment.this);
        adapter.setOnPaymentTypeSelectedListener(new PaymentTypeAdapter.OnPaymentTypeSelectedListener() {
            @Override
            public void onPaymentTypeSelected(PaymentItem item) {
                //save payment ID and select payment
                billingProcessor = new BillingProcessor(context, licenseKey, Payment.this);
                selectedItem = item;
                selectedPackageId = selectedItem.getPackageId();
                Common.showLog("only IAP");

                // createOrder only sends the request; the purchase itself starts in
                // onPostExecuteSuccess once the order number arrives.
                createOrder(selectedPackageId);
                selectedPackageKey = item.getPackageKey();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Handles every button on the screen by view id. Tab buttons swap the list and the
        // selection state, help and info open pages in webView, and back and close hide an open
        // page before closing the screen.
        int id = v.getId();
        if (id == R.id.btn_Back || id == R.id.btn_Close) {
            // The screen finishes only when the web view is already hidden; otherwise the first
            // press just closes the term or guide page.
            if (webView.getVisibility() == View.GONE) {
                finish();
            } else {
                webView.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_KNB) {
            // A tab with no package array hides the list instead of showing rows from another tab.
            if (knbPackages == null) {
                packageListView.setVisibility(View.GONE);
            } else {
                showPackageList(knbPackages);
                packageListView.setVisibility(View.VISIBLE);
            }

            knbButton.setSelected(true);
            monthCardButton.setSelected(false);
            iapButton.setSelected(false);
            // In landscape the selected tab gets the white arrow and the other two get the default
            // arrow; the month-card and IAP branches follow the same pattern.
            if (screenWidth > screenHeight) {
                knbButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right_white, 0);
                monthCardButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right, 0);
                iapButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right, 0);
            }
        } else if (id == R.id.btn_MonthCard) {
            if (monthCardPackages == null) {
                packageListView.setVisibility(View.GONE);
            } else {
                showPackageList(monthCardPackages);
                packageListView.setVisibility(View.VISIBLE);
            }

            knbButton.setSelected(false);
            monthCardButton.setSelected(true);
            iapButton.setSelected(false);
            if (screenWidth > screenHeight) {
                knbButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right, 0);
                iapButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right, 0);
                monthCardButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right_white, 0);
            }
        } else if (id == R.id.btn_IAP) {
            if (iapPackages == null) {
                packageListView.setVisibility(View.GONE);
            } else {
                showPackageList(iapPackages);
                packageListView.setVisibility(View.VISIBLE);
            }

            knbButton.setSelected(false);
            monthCardButton.setSelected(false);
            iapButton.setSelected(true);
            if (screenWidth > screenHeight) {
                knbButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right, 0);
                monthCardButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right, 0);
                iapButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sdk_ic_arrow_right_white, 0);
            }
        } else if (id == R.id.btn_Help) {
            // An empty or "null" term content shows a coming-soon notice instead of opening the
            // web view; info does the same with the guide content.
            if (termContent == null || termContent.equals("") || termContent.equals("null")) {
                Crouton.makeText(this, getResources().getString(R.string.sdk_comming_soon), Style.INFO).show();
            } else {
                webView.setVisibility(View.VISIBLE);
                loadWebPage(context, webView, termContent);
            }
        } else if (id == R.id.btn_Info) {
            if (guideContent == null || guideContent.equals("") || guideContent.equals("null")) {
                Crouton.makeText(this, getResources().getString(R.string.sdk_comming_soon), Style.INFO).show();
            } else {
                webView.setVisibility(View.VISIBLE);
                loadWebPage(context, webView, guideContent);
            }
        } else if (id == R.id.btn_History) {
            // The history fragment replaces the container's content and goes on the back stack, so
            // the back stack can pop it.
            TransactionHistoryFragment fragmentTransactionHistory = new TransactionHistoryFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            //slide animation
            ft.setCustomAnimations(R.anim.pop_enter, R.anim.pop_exit);
            ft.replace(R.id.lout_Container_View, fragmentTransactionHistory);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // finish runs after the default handling, so back closes the screen even when super only
        // popped the history fragment.
        super.onBackPressed();
        finish();
    }

    /**
     * Purchases start from the adapter's selection listener set in showPackageList, not from this
     * row-click callback.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    /**
     * Asks for the account's wap info, sending the username and access token as query parameters
     * under the Constants key names. The TYPE_ACTION_GET_WAP_INFO case fills the account name,
     * account id and vcoin balance from the reply.
     */
    private void requestWapInfo() {
        Map<String, String> param = new HashMap<String, String>();
        param.put(Constants.usernameKey, Common.getPreferenceUtil(Payment.this).getString(Constants.usernameKey));
        param.put(Constants.accessTokenKey, Common.getPreferenceUtil(Payment.this).getString(Constants.accessTokenKey));

        JSONObject objGetWapInfo = new JSONObject();
        try {
            objGetWapInfo.put("manufacture", Device.manufacturer);
            objGetWapInfo.put("modelName", Device.model);
            objGetWapInfo.put("operatingSystem", Constants.platform + " " + Device.androidRelease);
            objGetWapInfo.put("operatingSystemVersion", Device.androidRelease);
            objGetWapInfo.put("clientId", Constants.clientId);
            objGetWapInfo.put("deviceToken", Constants.deviceToken);
            objGetWapInfo.put("deviceType", 4);
            objGetWapInfo.put("accountId", Common.getPreferenceUtil(Payment.this).getString(Constants.accountIdKey));
            objGetWapInfo.put("accountName", Common.getPreferenceUtil(Payment.this).getString(Constants.usernameKey));
            objGetWapInfo.put("screenResolution", Constants.screenResolution);
            objGetWapInfo.put("gameVersion", Constants.gameVersion);
            objGetWapInfo.put("sdkVersion", Constants.sdkVersion);
            objGetWapInfo.put("bundleId", getPackageName());
            objGetWapInfo.put("direct", GameInfo.direct);

            Common.showLog("objGetWapInfo" + objGetWapInfo.toString());
            String authorization = "Bearer " + Common.getPreferenceUtil(context).getString(Constants.accessTokenKey);
            Common.showLog("authorization Order");

            apiClient.request(ActionType.TYPE_ACTION_GET_WAP_INFO, "/sdk/account/wapinfo"
                    + ParamEncoder.encode(param), objGetWapInfo, true, true, authorization);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests a server order for a package. Both the start event and the later confirm request
     * need the order number in the reply, so the Play purchase waits for it. The method is also
     * called again when onActivityResult gets result code 2 for request 8.
     */
    private void createOrder(String productId) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("username", Common.getPreferenceUtil(context).getString(Constants.usernameKey));
        param.put("access_token", Common.getPreferenceUtil(context).getString(Constants.accessTokenKey));
        param.put("bundle_id", getPackageName());
        param.put("direct", String.valueOf(GameInfo.direct));

        JSONObject objcreateOrder = new JSONObject();
        try {
            objcreateOrder.put("manufacture", Device.manufacturer);
            objcreateOrder.put("modelName", Device.model);
            objcreateOrder.put("operatingSystem", Constants.platform + " " + Device.androidRelease);
            objcreateOrder.put("operatingSystemVersion", Device.androidRelease);
            objcreateOrder.put("utm", Common.getPreferenceUtil(context).getString("url_install"));
            objcreateOrder.put("clientId", Constants.clientId);
            objcreateOrder.put("deviceToken", Constants.deviceToken);
            objcreateOrder.put("deviceType", 4);
            // The argument is the selected package id; the Play product id is taken from
            // selectedItem later, when the purchase starts.
            objcreateOrder.put("packageId", productId);
            objcreateOrder.put("clientIp", Constants.clientIp);
            objcreateOrder.put("accountId", Common.getPreferenceUtil(context).getString(Constants.accountIdKey));
            objcreateOrder.put("authenType", Common.getPreferenceUtil(context).getString(Constants.authenTypeKey));
            objcreateOrder.put("adsId", Constants.advertisingId);
            objcreateOrder.put("accountName", Common.getPreferenceUtil(context).getString(Constants.usernameKey));
            objcreateOrder.put("screenResolution", Constants.screenResolution);
            objcreateOrder.put("gameVersion", Constants.gameVersion);
            objcreateOrder.put("sdkVersion", Constants.sdkVersion);
            objcreateOrder.put("bundleId", getPackageName());
            objcreateOrder.put("direct", GameInfo.direct);

            Common.showLog("Create Order Object" + objcreateOrder.toString());
            String authorization = "Bearer " + Common.getPreferenceUtil(context).getString(Constants.accessTokenKey);
            Common.showLog("authorization Order");

            apiClient.request(ActionType.TYPE_ACTION_CREATE_ORDER, "/sdk/transaction/createorderpayment"
                    + ParamEncoder.encode(param), objcreateOrder, true, true, authorization);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPostExecuteError(ActionType actionType, String errorCode,
                                   String errorReason, String error, String responseHeader) {
        // Handles a failed request per ActionType, and every failure makes aboveLayout unclickable
        // again, undoing the setting from onProductPurchased. Start and finish event failures do
        // nothing, so the PAYMENT_CACHE queue stays in place for checkPendingOrders on the next
        // launch.
        Common.showLog("error---at----------" + error);
        aboveLayout.setClickable(false);
        if (actionType == ActionType.TYPE_ACTION_RECONFIRM_ORDER) {
            // A failed reconfirm still clears the hashmapIap and objIap cache keys, as a
            // successful one does.
            Common.getPreferenceUtil(Payment.this).remove("hashmapIap");
            Common.getPreferenceUtil(Payment.this).remove("objIap");
        } else if (actionType == ActionType.TYPE_ACTION_CREATE_ORDER) {
            // Error codes GameInfo.errCode003 and errCode002 open the result popup; any other
            // create-order error shows an alert notice.
            if (errorCode.equals(GameInfo.errCode003) || errorCode.equals(GameInfo.errCode002)) {
                showResultPopup(errorReason);

            } else {
                Crouton.makeText(this, errorReason, Style.ALERT).show();
            }
        } else if (actionType == ActionType.TYPE_ACTION_PAYMENT_START_STEP || actionType == ActionType.TYPE_ACTION_PAYMENT_FINISH_STEP) {
        } else if (actionType == ActionType.TYPE_ACTION_GET_WAP_INFO) {
            // Wap-info errors with other codes show nothing.
            if (errorCode.equals(GameInfo.errCode003) || errorCode.equals(GameInfo.errCode002)) {
                showResultPopup(errorReason);

            }
        } else {
            // Any other action type, including CONFIRM_ORDER and GET_PACKAGE_GAME, shows a short
            // failure toast.
            Toast.makeText(this, "Thanh toán thất bại", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPostExecuteSuccess(ActionType actionType, String result,
                                     String responseHeader) {
        // Advances the purchase flow on each successful reply; as in the error path, aboveLayout
        // is made unclickable again first.
        aboveLayout.setClickable(false);
        Common.showLog("onPostExecuteSuccess-at--------" + result);

        switch (actionType) {
            case TYPE_ACTION_PAYMENT_FINISH_STEP:
                Common.showLog("TYPE_ACTION_PAYMENT_FINISH_STEP:" + result);
                // A sent finish event is removed from PAYMENT_CACHE, and removeOrderNo sends the
                // next queued one if any remain.
                removeOrderNo();
                break;
            case TYPE_ACTION_CREATE_ORDER:
                Common.showLog("CREATE ORDER-----" + result);
                // An empty or "null" reply keeps the previous orderResponse, so the start event
                // then carries the earlier order number.
                if (!result.equals("") && !result.equals("null")) {
                    orderResponse = result;
                }
                // The start event goes out before the purchase, and its payload is kept in
                // orderHitData for the finish event.
                hitActivityServer("START_PAY_STORE", "", orderResponse);

                //call bp.purchase of IAP
                Common.showLog("bp.purchase-----" + selectedItem.getProductId());
                // The purchase is launched only through the processor created by the latest
                // selection; onProductPurchased or onBillingError then reports the outcome.
                if (billingProcessor != null) {
                    billingProcessor.purchase(activity, selectedItem.getProductId());
                }
                break;
            case TYPE_ACTION_CONFIRM_ORDER:
                // The history entry added by confirmPurchase is removed first, whatever the reply
                // body contains.
                removeLastHistoryEntry();
                if (!result.equals("") && !result.equals("null")) {
                    Common.showLog("CONFIRM ORDER-----" + result);

                    try {
                        JSONObject Obj = new JSONObject(result);
                        String strMess = Obj.optString("Description");
                        int amount = Obj.optInt("Amount", 0);

                        // Success needs a non-empty Description; without one the screen stays
                        // open. Amount defaults to 0 when missing.
                        if (!strMess.equals("") && !strMess.equals("null")) {
                            showPurchaseSuccess(strMess, amount);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case TYPE_ACTION_RECONFIRM_ORDER:
                Common.showLog("TYPE_ACTION_RECONFIRM_ORDER_HASHMAP: " + Common.getPreferenceUtil(Payment.this).getString("hashmapIap"));
                Common.showLog("TYPE_ACTION_RECONFIRM_ORDER_OBJ: " + Common.getPreferenceUtil(Payment.this).getString("objIap"));
                // The reconfirm cache keys are cleared before the reply is checked, so they are
                // removed even if the reply has no description.
                Common.getPreferenceUtil(Payment.this).remove("hashmapIap");
                Common.getPreferenceUtil(Payment.this).remove("objIap");
                if (!result.equals("") && !result.equals("null")) {
                    Common.showLog("CONFIRM ORDER-----" + result);

                    try {
                        JSONObject Obj = new JSONObject(result);
                        String strMess = Obj.optString("Description");
                        int amount = Obj.optInt("Amount", 0);

                        if (!strMess.equals("") && !strMess.equals("null")) {
                            showPurchaseSuccess(strMess, amount);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case TYPE_ACTION_GET_WAP_INFO:
                try {
                    if (!result.equals("") && !result.equals("null")) {
                        JSONObject Obj = new JSONObject(result);

                        Common.showLog("wapUrl: " + Obj.optString("wapUrl"));
                        accountNameText.setText(Obj.optString("accountName"));

                        accountId = Obj.optString("accountId");

                        // The balance text is the vcoin value passed through Common.splitByLength
                        // with 3, followed by the vcoin suffix string.
                        if (Obj.optString("vcoin") != null) {
                            String strVcoin = Common.splitByLength(Obj.optString("vcoin"), 3);
                            vcoinText.setText(strVcoin + getResources().getString(R.string.sdk_vcoin));
                        }

                        // Reached only when the reply parsed, so wapInfoJson keeps its old value
                        // on a parse failure.
                        wapInfoJson = result;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_ACTION_GET_PACKAGE_GAME:
                // A non-empty reply shows the list and passes the parsed object to
                // handlePackageData, and an empty or "null" reply hides the list. A reply that
                // fails to parse leaves the list visible but unchanged.
                if (!result.equals("") && !result.equals("null")) {
                    if (packageListView != null) {
                        packageListView.setVisibility(View.VISIBLE);
                    }
                    if (!result.equals("null") && !result.equals("")) {
                        try {
                            Common.showLog("TYPE_ACTION_GET_PACKAGE_GAME:" + result);
                            JSONObject objResult = new JSONObject(result);
                            handlePackageData(objResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (packageListView != null) {
                        packageListView.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets the result first, because the Play purchase screen returns
        // here. The result-code switch below runs for every result, whether or not billing took
        // it.
        if (billingProcessor != null) {
            if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        }

        // Result code 1 with request 8 carries titileReturn: "closeview" closes the screen, and
        // "forcelogin" also sets result 1 before closing.
        switch (resultCode) {
            case 1:
                if (requestCode == 8) {
                    //close view
                    Common.showLog("closeview00");
                    final String titileReturn = data.getExtras().getString("titileReturn");
                    Common.showLog("titileReturn: " + titileReturn);
                    if (titileReturn.equals("closeview")) {
                        Common.showLog("closeview");
                        finish();
                    } if (titileReturn.equals("forcelogin")) {
                        // Result 1 equals RESULT_FIRST_USER, the same code the popup's OK button
                        // sets.
                        setResult(1);
                        finish();
                    }
                }
                break;
            // Result code 2 with request 8 creates a new order for the last selected package.
            case 2:
                if (requestCode == 8) {
                    createOrder(selectedPackageId);
                    Common.showLog("initCreateOrder:" + selectedPackageId);
                }
                break;
            // Result code 9 shows success with the returned message and amount, then updates the
            // vcoin text when the vcoin extra is 0 or more.
            case 9:
                if (data != null) {
                    String message = String.valueOf(data.getExtras().get("message"));
                    int amount = data.getExtras().getInt("amount");
                    showPurchaseSuccess(message, amount);

                    if (String.valueOf(SDKManager.userModel.getVcoinBalance()) != null && data.getExtras().getInt("vcoin") >= 0) {
                        String strVcoin = Common.splitByLength(String.valueOf(data.getExtras().getInt("vcoin")), 3);
                        vcoinText.setText(strVcoin + getResources().getString(R.string.sdk_vcoin));
                    }
                }

                break;
            // Result code 10 shows success without touching the balance.
            case 10:
                if(data!=null){
                    String message = String.valueOf(data.getExtras().get("message"));
                    int amount = data.getExtras().getInt("amount");

                    showPurchaseSuccess(message, amount);
                }
                break;

        }

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Common.showLog("onProductPurchased");
        aboveLayout.setClickable(true);
        billingProcessor.consumePurchase(productId);
        String strTransaction = details.purchaseInfo.responseData;

        try {
            // packageName and purchaseTime come from the raw response JSON, while orderId and
            // purchaseToken come from the parsed purchase data.
            JSONObject Obj = new JSONObject(strTransaction);
            String strpackageName = Obj.optString("packageName");
            String strpurchaseTime = Obj.optString("purchaseTime");
            String strorderID = String.valueOf(details.purchaseInfo.purchaseData.orderId);
            String strPurchaseToken = String.valueOf(details.purchaseInfo.purchaseData.purchaseToken);
            Common.showLog("orderID" + strorderID);
            Common.showLog("orderID2" + Obj.optString("purchaseTime"));
            Common.showLog("responseData" + strTransaction);
            // orderResponse is the server order number from createOrder, sent as uuid so the
            // backend can match the payment to its order.
            confirmPurchase(strPurchaseToken, orderResponse, strpurchaseTime, productId, strpackageName, strorderID);
            // The start payload is queued before the finish request goes out. Example: with an
            // empty queue it becomes "{s},,"; a successful finish reply splits that into one
            // entry, drops it, and removes the key. If the finish request fails, the entry waits
            // for checkPendingOrders.
            saveOrderNo(orderHitData);
            hitActivityServer("FINISH_PAY_STORE", orderHitData, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the Google Play purchase to the backend for crediting. The Play order id becomes
     * "relatedTransactionId" and the server's order number becomes "uuid".
     */
    private void confirmPurchase(String purchaseToken, String orderNo, String purchaseTime, String productId, String packageName, String playOrderId) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("username", Common.getPreferenceUtil(context).getString(Constants.usernameKey));
        param.put("access_token", Common.getPreferenceUtil(context).getString(Constants.accessTokenKey));


        JSONObject objConfirmOrder = new JSONObject();

        try {
            objConfirmOrder.put("manufacture", Device.manufacturer);
            objConfirmOrder.put("modelName", Device.model);
            objConfirmOrder.put("operatingSystem", Constants.platform + " " + Device.androidRelease);
            objConfirmOrder.put("operatingSystemVersion", Device.androidRelease);
            objConfirmOrder.put("utm", Common.getPreferenceUtil(context).getString("url_install"));
            objConfirmOrder.put("clientId", Constants.clientId);
            objConfirmOrder.put("deviceToken", Constants.deviceToken);
            objConfirmOrder.put("deviceType", 4);
            objConfirmOrder.put("fromIp", Constants.clientIp);
            objConfirmOrder.put("accountId", Common.getPreferenceUtil(context).getString(Constants.accountIdKey));
            objConfirmOrder.put("toAccountName", Common.getPreferenceUtil(context).getString(Constants.usernameKey));
            objConfirmOrder.put("authenType", Common.getPreferenceUtil(context).getString(Constants.authenTypeKey));
            // typeIAP is 2 for every purchase confirmed from this screen.
            objConfirmOrder.put("typeIAP", 2);
            objConfirmOrder.put("receiptData", purchaseToken);
            objConfirmOrder.put("relatedTransactionId", playOrderId);
            objConfirmOrder.put("purchaseDate", purchaseTime);
            objConfirmOrder.put("productId", productId);
            objConfirmOrder.put("packageName", packageName);
            objConfirmOrder.put("serverGame", Constants.areaId);
            objConfirmOrder.put("adsId", Constants.advertisingId);
            objConfirmOrder.put("email", SDKManager.userModel.getEmail());
            objConfirmOrder.put("accountName", Common.getPreferenceUtil(context).getString(Constants.usernameKey));
            // accountId is put a second time with the same value, and the second put replaces the
            // first.
            objConfirmOrder.put("accountId", Common.getPreferenceUtil(context).getString(Constants.accountIdKey));
            objConfirmOrder.put("screenResolution", Constants.screenResolution);
            objConfirmOrder.put("extendData", Constants.extendData);
            objConfirmOrder.put("gameVersion", Constants.gameVersion);
            objConfirmOrder.put("sdkVersion", Constants.sdkVersion);
            objConfirmOrder.put("uuid", orderNo);

            Common.showLog("Confirm Order Object" + objConfirmOrder.toString());

            String authorization = "Bearer " + Common.getPreferenceUtil(context).getString(Constants.accessTokenKey);
            Common.showLog("authorization Confirm");

            // The request is kept in fields and written into the history as JSON text before it is
            // sent, so the entry exists even if no reply ever arrives; a successful CONFIRM_ORDER
            // removes it again.
            confirmParams = param;
            confirmBody = objConfirmOrder;

            Gson gson = new Gson();
            String strData = gson.toJson(confirmBody);
            String strHashMap = gson.toJson(confirmParams);

            //store cache
            addHistoryEntry(strData, strHashMap);
            apiClient.request(ActionType.TYPE_ACTION_CONFIRM_ORDER, "/sdk/transaction/gamepaymentiap"
                    + ParamEncoder.encode(param), objConfirmOrder, true, true, authorization);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Common.showLog("onPurchaseHistoryRestored");
    }

    @Override
    public void onBillingError(int errorCode, Throwable e) {
        Common.showLog("onBillingError");
        // Any billing error shows the failure toast; no order, queue or history state is changed.
        Toast.makeText(this, "Thanh toán thất bại", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onBillingInitialized() {
        Common.showLog("onBillingInitialized");
    }

    /**
     * Reports the purchase with Amount as revenue in VND and notifies the purchase callback that
     * SDKManager returns. It then closes the screen and shows the success popup through SDKManager
     * rather than on this closing activity.
     */
    private void showPurchaseSuccess(String strMess, int Amount) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_purchase", 1);
        eventValue.put("af_revenue", Amount);
        eventValue.put("af_currency", "VND");
        SDKManager.hitActivityAppsFlyer(Payment.this, "af_purchase", eventValue);

        SDKManager.getDidPurchaseSuccessfully().onDidPurchaseSuccessfully();
        // finish only schedules closing, so the popup call right after it still runs.
        finish();
        SDKManager.showPopupSuccess(strMess);
    }

    private void loadWebPage(final Context context, WebView webView, String url) {
        // A new client is installed on each call, keeping followed links inside the view and
        // showing a loading dialog for the page.
        webView.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link here keeps it inside this WebView instead
                // of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // The dialog is created on the first resource load only; later resources for the
                // same client find the field set and never show it again after dismissal.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This expects onLoadResource to have created the dialog before the page finishes.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Releases the current billing processor, which exists only if a package was selected.
        if (billingProcessor != null)
            billingProcessor.release();
        super.onDestroy();
    }

    /**
     * Shows a full-screen, focusable popup with the server message and three buttons. Each button
     * dismisses the popup and closes the screen, and only OK also sets RESULT_FIRST_USER.
     */
    private void showResultPopup(String strMessage) {
        final LinearLayout pnlMain = new LinearLayout(activity);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //inflate the pop up window that contain a form
        View layout = inflater.inflate(R.layout.sdk_dl_notification_option, null);
        final PopupWindow pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The anchor is a fresh LinearLayout; the popup is centred with no offset.
        pwindo.showAtLocation(pnlMain, Gravity.CENTER, 0, 0);

        Button exitBtn = layout.findViewById(R.id.btn_Exit);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwindo.dismiss();
                activity.finish();
            }
        });

        Button okBtn = layout.findViewById(R.id.btn_OK);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwindo.dismiss();
                setResult(RESULT_FIRST_USER);
                activity.finish();
            }
        });

        Button cancelBtn = layout.findViewById(R.id.btn_Cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwindo.dismiss();
                activity.finish();
            }
        });

        TextView txtMesage = layout.findViewById(R.id.tv_Message);

        txtMesage.setText(strMessage);
    }
}
