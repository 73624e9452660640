/*
 * Builds the message screen from its layout, puts the intent's "metin" extra into the metin text
 * view, and finishes the activity when the tamam view is clicked.
 */
package com.tools.music.indir;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the message passed as "metin" in a dialog, with a button that closes it.
 */
public class NotificationUyar extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_uyar);

		TextView metin = (TextView) findViewById(R.id.metin);
		// A missing extra gives null, which TextView shows as empty text.
		metin.setText(getIntent().getStringExtra("metin"));

		findViewById(R.id.tamam).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
