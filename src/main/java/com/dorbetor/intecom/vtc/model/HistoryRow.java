package com.dorbetor.intecom.vtc.model;

/**
 * One row of the history list: a failed purchase kept on the device, or a success or refund
 * from the server.
 */
public class HistoryRow {

    private int position;
    private String date;
    private String time;
    private String detailMsg;
    private String status;

    public void setPosition(int position) {
        this.position = position;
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

    public String getDetailMsg() {
        return detailMsg;
    }

    public void setDetailMsg(String detailMsg) {
        this.detailMsg = detailMsg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
