package com.dorbetor.intecom.vtc.VTCModel;

/**
 * The AdWords conversion that the server's tracking info names for this client.
 */
public class Conversion {

    private String conversionId = "";
    private String conversionLabel = "";
    private String conversionValue = "";

    public void setConversionId(String conversionId) {
        this.conversionId = conversionId;
    }

    public void setConversionLabel(String conversionLabel) {
        this.conversionLabel = conversionLabel;
    }

    public void setConversionValue(String conversionValue) {
        this.conversionValue = conversionValue;
    }
}
