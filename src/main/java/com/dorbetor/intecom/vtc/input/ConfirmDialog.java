/*
 * Shows the input dialog and passes the typed text to the listener on OK. setListener must be
 * called before OK is pressed, because onClick calls the listener directly. The dialog dismisses
 * itself after each OK press.
 */
package com.dorbetor.intecom.vtc.input;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.dorbetor.intecom.vtc.vtclogin.R;

/**
 * Full-screen dialog with no title that collects one line of text and passes it, along with the
 * social type and access token given at construction, to the registered listener.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private ConfirmListener listener;
    private EditText inputField;
    String socialType;
    String accessToken;

    public ConfirmDialog(Context context, String socialType, String accessToken) {
        super(context);
        this.socialType = socialType;
        this.accessToken = accessToken;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Back press or an outside touch closes the dialog without notifying the listener.
        this.setCancelable(true);
        setContentView(R.layout.sdk_dl_input_data);

        initViews();
    }

    private void initViews() {
        inputField = findViewById(R.id.etxt_input);

        Button okBtn = findViewById(R.id.btnOK);
        okBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.btnOK) {
            // Empty text is passed on too; nothing here validates the input.
            if(inputField.getText().toString() != null){
                getListener().onInput(inputField.getText().toString(),socialType,accessToken);
            }
            this.dismiss();
        }
    }


    public ConfirmListener getListener() {
        return listener;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the text together with the values given to the constructor, once per OK press.
     */
    public interface ConfirmListener {
        void onInput(String input, String socialType, String accessToken);
    }


}
