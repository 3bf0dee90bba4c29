/*
 * Exercises the shop screen, Payment, which the game opens with ChannelManager.pay after each test
 * has signed in as vtcplayer. A purchase is ordered first, which the shop posts as a
 * START_PAY_STORE activity, then handed in as a TransactionDetails, then confirmed with a
 * FINISH_PAY_STORE activity. The shop keeps a cached entry in the PAYMENT_CACHE preference until
 * the server takes it. The tests read the server's side back from its recorded activity posts and
 * from a direct wapinfo POST for the balance, which starts at 9000 here. Confirms that fail are
 * kept in a preference keyed by the user name and listed on the history's failed tab, whose status
 * text retries them.
 */
package com.dorbetor.intecom.vtc;

import static com.dorbetor.intecom.vtc.Async.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Constants;
import com.dorbetor.intecom.vtc.config.GameInfo;
import com.dorbetor.intecom.vtc.history.TransactionHistoryFragment;
import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.payment.Payment;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.qualelio.game.channel.ChannelManager;
import com.qualelio.game.channel.Message;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The shop the game opens with its pay call, and the shop's transaction history. Billing has no
 * Play Store here, so it never completes a purchase; a completed one is handed in by the test,
 * as Play would hand it to the shop.
 */
public class PaymentTest extends SdkTestCase {

    /**
     * Product ids of the 20.000 and 50.000 packages, as handed in with a completed purchase.
     */
    private static final String GOI_20K = "com.vtc.sdk.goi20k";
    private static final String GOI_50K = "com.vtc.sdk.goi50k";

    /**
     * Orders placed so far in this test. JUnit builds a new instance per test, so it starts at 0,
     * and choose waits until the server has recorded exactly this many START steps.
     */
    private int purchases;

    @Before
    public void signInFirst() throws Exception {
        signIn("vtcplayer", "choigame123");
    }

    @Test
    public void shopShowsTheAccountItsBalanceAndThePackages() throws Exception {
        Payment shop = openShop();

        assertEquals("vtcplayer", text(shop, R.id.tv_Content_Account));
        // The balance is shown with a dot as thousands separator, so 9000 reads "9.000 Vcoin".
        assertEquals("9.000 Vcoin", text(shop, R.id.tv_Content_Vcoin));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.tv_Content_Vcoin).getVisibility());
        assertEquals(Arrays.asList("Gói 20.000 VNĐ", "Nhận 200 Vàng", "20.000 VND"), row(shop, 0));
        assertEquals(Arrays.asList("Gói 50.000 VNĐ", "Nhận 550 Vàng", "50.000 VND"), row(shop, 1));
        assertEquals(Arrays.asList("Gói 100.000 VNĐ", "Nhận 1.200 Vàng", "100.000 VND"), row(shop, 2));
    }

    @Test
    public void choosingAPackageOrdersItAndAsksBillingWhichLeavesItUnpaid() throws Exception {
        Payment shop = openShop();
        choose(shop, 0);

        // Billing binds a service whose connection class is named under BillingProcessor. That
        // bound connection shows billing was asked.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().stream()
                .anyMatch(c -> c.getClass().getName().startsWith(BillingProcessor.class.getName())));
        assertFalse(shop.isFinishing());
        // No purchase is handed in, so nothing is credited and the balance stays at 9000.
        assertEquals(9000, balance());
    }

    @Test
    public void completedPurchaseIsConfirmedCreditedAndReportedToTheGame() throws Exception {
        final List<String> callbacks = new ArrayList<String>();
        Payment shop = openShop();
        // The callback is registered before the order, so it is in place when the purchase
        // completes.
        SDKManager.setDidPurchaseSuccessfully(() -> callbacks.add("purchased"));
        choose(shop, 0);
        String start = activities("START_PAY_STORE").get(0);

        shop.onProductPurchased(GOI_20K, purchase(GOI_20K));
        // Right after the hand-in, before the looper has run, the cache holds one entry: the START
        // record's text followed by the ",," separator.
        assertEquals(start + ",,", Common.getPreferenceUtil(game).getString("PAYMENT_CACHE"));
        waitFor(() -> shop.isFinishing());

        // One 20.000 package credits 2000: 9000 + 2000 = 11000.
        assertEquals(11000, balance());
        assertEquals("Bạn đã nạp thành công Gói 20.000 VNĐ", popupText(R.id.tv_Vang));
        assertEquals(Arrays.asList("purchased"), callbacks);
        // The FINISH step stays cached until the server takes it.
        waitFor(() -> Common.getPreferenceUtil(game).getString("PAYMENT_CACHE").isEmpty());
        JSONObject finish = new JSONObject(activities("FINISH_PAY_STORE").get(0));
        // The same orderNo in START and FINISH ties the confirm to the order it closes.
        assertEquals(new JSONObject(start).getString("orderNo"), finish.getString("orderNo"));
    }

    @Test
    public void failedConfirmIsKeptAndItsRetryCreditsThePurchase() throws Exception {
        Payment shop = openShop();
        choose(shop, 0);
        String serverUrl = GameInfo.realServer;
        // startGame sets realServer again for every test, so the address set here cannot reach
        // later tests even if this test stops before the restore.
        GameInfo.realServer = "http://127.0.0.1:1"; // the server can't be reached for the confirm
        shop.onProductPurchased(GOI_20K, purchase(GOI_20K));
        waitFor(() -> "Thanh toán thất bại".equals(ShadowToast.getTextOfLatestToast()));
        GameInfo.realServer = serverUrl;
        assertFalse(shop.isFinishing());
        // The failed confirm leaves the shop open and credits nothing.
        assertEquals(9000, balance());

        ListView failed = openHistory(shop);
        assertEquals(1, failed.getAdapter().getCount());
        View row = failed.getAdapter().getView(0, null, failed);
        // The failed row shows the product's short name, not the package title, with a retry
        // status.
        assertEquals("goi_20k", ((TextView) row.findViewById(R.id.tv_History_Detail)).getText().toString());
        assertEquals("Thử lại", ((TextView) row.findViewById(R.id.tv_History_Status)).getText().toString());

        // The status text is the retry button.
        row.findViewById(R.id.tv_History_Status).performClick();
        waitFor(() -> failed.getAdapter().getCount() == 0);
        assertEquals("Bạn đã nạp thành công Gói 20.000 VNĐ", popupText(R.id.tv_Vang));
        assertEquals(11000, balance());
        // After the retry succeeds, the account's kept list is stored as an empty JSON array.
        assertEquals("[]", Common.getPreferenceUtil(game).getString("vtcplayer"));
    }

    @Test
    public void rejectedRetryIsShownAndKeepsThePurchase() throws Exception {
        Payment shop = openShop();
        choose(shop, 0);
        // The order was for the 20.000 package, so the server refuses the confirm and the purchase
        // is kept as failed.
        shop.onProductPurchased(GOI_50K, purchase(GOI_50K)); // not the order's product
        waitFor(() -> "Thanh toán thất bại".equals(ShadowToast.getTextOfLatestToast()));
        // Snapshot of the kept list, to prove below that a refused retry leaves it unchanged.
        String kept = Common.getPreferenceUtil(game).getString("vtcplayer");

        ListView failed = openHistory(shop);
        failed.getAdapter().getView(0, null, failed).findViewById(R.id.tv_History_Status).performClick();
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        assertEquals("Thông tin giao dịch không hợp lệ", popupText(R.id.tv_Vang));
        assertEquals(1, failed.getAdapter().getCount());
        assertEquals(kept, Common.getPreferenceUtil(game).getString("vtcplayer"));
        // Row, kept list and balance are all unchanged after the refused retry.
        assertEquals(9000, balance());
    }

    @Test
    public void successTabPagesConfirmedOrdersAndRefundTabListsTheRefund() throws Exception {
        // Eight confirmed 20.000 purchases, each in a new shop that finishes once its purchase is
        // confirmed.
        for (int i = 0; i < 8; i++) {
            Payment shop = openShop();
            choose(shop, 0);
            shop.onProductPurchased(GOI_20K, purchase(GOI_20K));
            waitFor(() -> shop.isFinishing());
        }
        Payment shop = openShop();
        ListView list = openHistory(shop);
        TransactionHistoryFragment history = (TransactionHistoryFragment)
                shop.getSupportFragmentManager().findFragmentById(R.id.lout_Container_View);

        history.getView().findViewById(R.id.btn_Payment_Success).performClick();
        // The first page fills at least 10 rows; the top row's last two texts are its detail and
        // status.
        waitFor(() -> count(list) >= 10);
        assertEquals(Arrays.asList("Gói 20.000 VNĐ - 20.000 VND", "Thành công"), rowDetail(list, 0));
        // The arguments are first visible 0, visible count = total count, which reports the end of
        // the list as reached, so the fragment loads the next page.
        history.onScroll(list, 0, count(list), count(list));
        waitFor(() -> count(list) == 11);
        // Index 10 is the eleventh and last row. Its texts are date, time, detail and status.
        List<String> oldest = texts(list.getAdapter().getView(10, null, list));
        assertEquals(Arrays.asList("05/01/2024", "09:30", "Gói 20.000 VNĐ - 20.000 VND", "Thành công"), oldest);

        history.getView().findViewById(R.id.btn_Payment_Refund).performClick();
        // The refund tab replaces the list with its one entry.
        waitFor(() -> count(list) == 1);
        assertEquals(Arrays.asList("20/02/2024", "11:00", "Gói 50.000 VNĐ - 50.000 VND", "Hoàn tiền"),
                texts(list.getAdapter().getView(0, null, list)));
    }

    @Test
    public void helpAndGuideOpenTheServersPagesInTheWebView() throws Exception {
        Payment shop = openShop();
        WebView web = shop.findViewById(R.id.webView_Extend);

        click(shop, R.id.btn_Help);
        assertEquals(View.VISIBLE, web.getVisibility());
        // Both pages are loaded from the server that startGame set as realServer.
        assertEquals(server.url() + "/sdk/page/terms", shadowOf(web).getLastLoadedUrl());

        click(shop, R.id.btn_Close);
        assertEquals(View.GONE, web.getVisibility());
        // Closing hides the web view but leaves the shop open.
        assertFalse(shop.isFinishing());

        click(shop, R.id.btn_Info);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(server.url() + "/sdk/page/guide", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void endedSessionPopupSendsThePlayerBackToSignIn() throws Exception {
        // A stored token that the server treats as an ended session, as the popup asserted below
        // shows.
        Common.getPreferenceUtil(game).putString(Constants.accessTokenKey, "x");
        ChannelManager.pay(new Message());
        Payment shop = started(game, Payment.class);
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        PopupWindow popup = latestPopup();
        assertEquals("Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại", popupText(R.id.tv_Message));

        popup.getContentView().findViewById(R.id.btn_OK).performClick();
        assertTrue(shop.isFinishing());
        // The shop finishes with result code 1. Handed back, this makes the game start Login.
        assertEquals(1, shadowOf(shop).getResultCode());
        handBack(game, shop);
        started(game, Login.class);
    }

    @Test
    public void shopSendsPendingFinishStepsOneAtATimeUntilEmpty() throws Exception {
        // Two entries, each followed by the ",," separator.
        Common.getPreferenceUtil(game).putString("PAYMENT_CACHE",
                "{\"orderNo\":\"order-1\"},,{\"orderNo\":\"order-2\"},,");
        openShop();

        waitFor(() -> Common.getPreferenceUtil(game).getString("PAYMENT_CACHE").isEmpty());
        List<String> sent = new ArrayList<String>();
        for (String finish : activities("FINISH_PAY_STORE")) {
            sent.add(new JSONObject(finish).getString("orderNo"));
        }
        // The entries go from the end of the cache backwards: order-2, stored second, reaches the
        // server first.
        assertEquals(Arrays.asList("order-2", "order-1"), sent);
    }

    /** Opens the shop from the game's pay call and waits for its packages and balance. */
    private Payment openShop() throws Exception {
        ChannelManager.pay(new Message());
        final Payment shop = started(game, Payment.class);
        // The shop is ready once its list shows three packages and the balance text is filled.
        // Both come from the server.
        waitFor(() -> count(shop.findViewById(R.id.lst_service)) == 3
                && !text(shop, R.id.tv_Content_Vcoin).isEmpty());
        return shop;
    }

    /** Taps a package row and waits for the order, which the shop reports as its START step. */
    private void choose(Payment shop, int position) throws Exception {
        ListView list = shop.findViewById(R.id.lst_service);
        list.getAdapter().getView(position, null, list).performClick();
        // The count is incremented before the lambda so the lambda can capture it as a final copy.
        final int expected = ++purchases;
        waitFor(() -> activities("START_PAY_STORE").size() == expected);
    }

    /** Opens the shop's history (its button shown as the server says), on the failed tab. */
    private static ListView openHistory(Payment shop) throws Exception {
        assertEquals(View.VISIBLE, shop.findViewById(R.id.btn_History).getVisibility());
        click(shop, R.id.btn_History);
        // The history list exists only once the fragment's view has been attached.
        waitFor(() -> shop.findViewById(R.id.lst_History) != null);
        return shop.findViewById(R.id.lst_History);
    }

    /** What Play hands the shop for a completed purchase. */
    private static TransactionDetails purchase(String productId) {
        // A completed purchase of the given product; purchaseState 0 with a fixed token and
        // signature.
        return new TransactionDetails(new PurchaseInfo("{\"orderId\":\"GPA.1\","
                + "\"packageName\":\"idol.thoitrang.ngoisao.fashion.vtcgame\",\"productId\":\"" + productId
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-1\"}", "signature"));
    }

    /** The shop's activity steps of one kind posted to the server, oldest first. */
    private List<String> activities(String step) throws Exception {
        List<String> found = new ArrayList<String>();
        for (String record : server.records("/sdk/app/activity")) {
            // optString gives "" when the field is missing, so such records are skipped rather
            // than throwing.
            if (step.equals(new JSONObject(record).optString("activityTypeExtend"))) {
                found.add(record);
            }
        }
        return found;
    }

    /** The account's balance as the server's wapinfo gives it. */
    private long balance() throws Exception {
        String token = Common.getPreferenceUtil(game).getString(Constants.accessTokenKey);
        HttpURLConnection http = (HttpURLConnection) new URL(server.url()
                + "/sdk/account/wapinfo?username=vtcplayer&access_token=" + token).openConnection();
        // wapinfo is asked with a POST carrying an empty JSON body. The username is fixed, so this
        // reads vtcplayer's balance only.
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
        // HttpURLConnection throws on an error status here, so a refused call fails the test.
        String answer = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JSONObject(answer).getJSONObject("info").getLong("vcoin");
    }

    private static PopupWindow latestPopup() {
        // Null until some popup has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String popupText(int id) {
        // Fails at once if the latest popup has been closed, rather than reading text from a
        // hidden one.
        assertTrue(latestPopup().isShowing());
        return ((TextView) latestPopup().getContentView().findViewById(id)).getText().toString();
    }

    private static String text(Payment shop, int id) {
        return ((TextView) shop.findViewById(id)).getText().toString();
    }

    private static int count(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The adapter is null until the list is first filled, so waitFor can poll this from the
        // start.
        return adapter == null ? 0 : adapter.getCount();
    }

    private static List<String> row(Payment shop, int position) {
        ListView list = shop.findViewById(R.id.lst_service);
        return texts(list.getAdapter().getView(position, null, list));
    }

    private static List<String> rowDetail(ListView list, int position) {
        // Texts 2 and 3 of the row: the detail and the status, leaving out date and time.
        return texts(list.getAdapter().getView(position, null, list)).subList(2, 4);
    }
}
