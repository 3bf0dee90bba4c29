package com.standin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The screen the stand-in sign-in screens (Facebook's FacebookActivity, Google's
 * SignInHubActivity) share, built in code: a prompt, one field and OK. OK finishes with RESULT_OK
 * and the trimmed text of the field in the result extra the screen names (no extra when the field
 * is empty). Back finishes with RESULT_CANCELED.
 */
public abstract class TypedSignInActivity extends Activity {

    private static final int ID_INPUT = 1;
    private static final int ID_OK_BUTTON = 2;

    private EditText input;

    /** Shows the screen; call from onCreate. */
    protected void showForm(CharSequence promptText, String hint, final String resultExtra) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView prompt = new TextView(this);
        prompt.setText(promptText);
        layout.addView(prompt);

        input = new EditText(this);
        input.setId(ID_INPUT);
        input.setHint(hint);
        input.setSingleLine(true);
        layout.addView(input);

        Button okButton = new Button(this);
        okButton.setId(ID_OK_BUTTON);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithInput(resultExtra);
            }
        });
        layout.addView(okButton);

        setContentView(layout);
    }

    private void finishWithInput(String resultExtra) {
        String text = input.getText().toString().trim();
        Intent result = new Intent();
        if (text.length() > 0) {
            result.putExtra(resultExtra, text);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
