package com.dorbetor.intecom.vtc.model;

/**
 * A confirm request kept on the device until the server answers, stored by Gson in a JSON list
 * under the username. The fragment's failed tab shows it and can send it again.
 */
public class TransactionHistoryItem {

    /** The package key, shown as the row's detail message. */
    private String detailMsg;
    /** The confirm request's body, as Gson wrote it. */
    private String requestBody;
    /** The confirm request's query parameters, as Gson wrote them. */
    private String requestParams;
    /**
     * Gson writes and reads these fields by their names, so renaming one leaves items already
     * stored without that value when they are read back.
     */
    private String date;
    private String time;
    private String username;

    /**
     * The key goes into detailMsg, so getDetailMsg returns the package key.
     */
    public void setPackageKey(String packageKey) {
        this.detailMsg = packageKey;
    }

    public String getDetailMsg() {
        return detailMsg;
    }

    public void setOrderData(String orderData) {
        this.requestBody = orderData;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setOrderParams(String orderParams) {
        this.requestParams = orderParams;
    }

    public String getRequestParams() {
        return requestParams;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * There is no getter, but Gson still writes the value into the stored JSON.
     */
    public void setUsername(String username) {
        this.username = username;
    }
}
