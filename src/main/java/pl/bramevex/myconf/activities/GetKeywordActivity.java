/*
 * Dialog that asks for a poster keyword. The input accepts only letters and digits, and the
 * keyword must be at least 6 characters before it is sent to KeywordManager for verification. On
 * acceptance, the keyword is saved against the returned item's id and the screen returns
 * RESULT_OK. On rejection or request failure, a toast is shown and the dialog stays open. Back
 * returns RESULT_CANCELED.
 */
package pl.bramevex.myconf.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import compat.CompatActivity;

import keywords.KeywordCallback;
import keywords.KeywordManager;

import model.AgendaItem;

import pl.bramevex.myconf.R;

public class GetKeywordActivity extends CompatActivity {
    private EditText keywordInput;
    private Button submitButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sign_keyword_dialog);

        titleView = findViewById(R.id.get_keyword_title);
        keywordInput = findViewById(R.id.poster_keyword);
        submitButton = findViewById(R.id.poster_keyword_button);

        titleView.setText(getString(R.string.enter_poster_keyword));

        // only allow letters and digits in the keyword input field
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            // Returning "" drops the whole inserted chunk if any character is neither a letter nor
            // a digit; null keeps the input as typed. For example, pasting "ab-12" inserts nothing
            // at all, not "ab12".
            String s = source.subSequence(start, end).toString();
            for (int i = 0; i < s.length(); i++) {
                if (!Character.isLetterOrDigit(s.charAt(i))) {
                    return "";
                }
            }
            return null;
        };

        keywordInput.setFilters(new InputFilter[]{filter});

        submitButton.setOnClickListener(v -> submitKeyword(v));
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void submitKeyword(View view) {
        String keyword = keywordInput.getText().toString();

        // Empty input is ignored without a message.
        if (keyword.isEmpty()) {
            return;
        }

        // For example, "abc12" (5 characters) shows a toast and makes no verification call, while
        // "abc123" is sent for verification.
        if (keyword.length() < 6) {
            Toast.makeText(getApplicationContext(), R.string.sent_keyword_validation_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        KeywordManager.getInstance().verifyKeyword(getApplicationContext(), keyword, keywordCallback);
    }

    /**
     * The two failure callbacks post their toasts with runOnUiThread, so they can be shown
     * whichever thread calls them.
     */
    private final KeywordCallback keywordCallback = new KeywordCallback() {
        @Override
        public void onKeywordAccepted(AgendaItem item, String keyword) {
            // The keyword is stored under the item id from the verifier before the result is set
            // and the dialog closes.
            KeywordManager.getInstance().saveKeyword(getApplicationContext(), item.getId(), keyword);
            setResult(Activity.RESULT_OK);
            finish();
        }

        @Override
        public void onRequestFailed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), R.string.poster_keyword_already_async, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onKeywordRejected(String keyword) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), R.string.wrong_poster_keyword_1, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
}
