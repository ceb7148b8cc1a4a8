/*
 * Builds a report form: the toolbar becomes the action bar, and two text fields are filled from
 * the launching intent's subject and message extras. The send button passes the fields' current
 * text to a mail chooser and then closes the screen.
 */
package com.midatec.videodownloader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.midatec.videodownloader.R;

/**
 * Shows the "subject" and "message" extras for the user to edit, and sends them on to an e-mail
 * app.
 */
public class ReportUs extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_us);
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
        setupActionBar(getSupportActionBar());

        final EditText subject = findViewById(R.id.subject_text);
        final EditText message = findViewById(R.id.message_text);
        // A missing extra gives null, and TextView.setText treats null as empty text, so the field
        // starts blank.
        subject.setText(getIntent().getStringExtra("subject"));
        message.setText(getIntent().getStringExtra("message"));

        findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a bare mailto: URI limits the choice to apps that handle mail
                // addresses. No recipient is set, so the user picks one in the mail app.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject.getText().toString());
                intent.putExtra(Intent.EXTRA_TEXT, message.getText().toString());
                startActivity(Intent.createChooser(intent, getString(R.string.send)));
                // finish runs as soon as the chooser is started, so coming back from the mail app
                // does not return to this form.
                finish();
            }
        });
    }
}
