/*
 * Shows a confirm-to-exit dialog with no title and a native ad. Cancel only dismisses it, while
 * exit dismisses it and then finishes the activity that created it. All setup happens in the
 * constructor, so the Context passed in must be a BaseActivity or the cast fails.
 */
package app.downloads;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ads.AdManager;

import com.midatec.videodownloader.R;
import com.midatec.videodownloader.activity.BaseActivity;

/**
 * custom exit dialog
 */
public class ExitDialog extends Dialog {

    private BaseActivity mainActivity;
    private TextView cancelButton, exitButton;
    private RelativeLayout adContainer;

    public ExitDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_close);

        cancelButton = findViewById(R.id.cancel_button);
        exitButton = findViewById(R.id.exit_button);
        adContainer = findViewById(R.id.adContainer);

        mainActivity = (BaseActivity) context;

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                mainActivity.finish();
            }
        });

        // The ad is requested once for each dialog instance when it is built, not each time the
        // dialog is shown.
        AdManager.loadNativeAd(mainActivity, adContainer, -1);
    }

}
