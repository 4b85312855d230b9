package com.meldalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.util.HttpUtil;

/**
 * Tells that a new version is out, with the update check's "message" extra, and opens the app's
 * download address (host + app_url) on request. Started by UpdaterReceiver with NEW_TASK.
 */
public class UpdaterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_update);

		TextView messageView = (TextView) findViewById(R.id.message);
		messageView.setText(getIntent().getStringExtra("message"));
	}

	public void onDownloadClick(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HttpUtil.getUrl(this, R.string.app_url)));
		startActivity(intent);
		finish();
	}
}
