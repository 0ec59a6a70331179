/*
 * Shows a message screen that reads a string from the launching intent's extras under
 * TIP_INFO_PARAM_KEY, puts it in a text view, and closes when the OK button is tapped.
 */
package com.syvitia.crm.common.component.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvitia.crm.R;

public class IGGTipActivity extends Activity implements View.OnClickListener {

	public static final String TIP_INFO_PARAM_KEY = "tip_info";

	private TextView tipInfo;
	private Button ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish_tip);
		tipInfo = (TextView) findViewById(R.id.tv_finish_tip);
		ok = (Button) findViewById(R.id.bt_ok);
		ok.setOnClickListener(this);
		Bundle b = getIntent().getExtras();
		// With no extras the text is empty; with extras lacking the key, getString yields null and
		// the view shows no text.
		String infoStr = b != null ? b.getString(TIP_INFO_PARAM_KEY) : "";
		tipInfo.setText(infoStr);
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		if (viewId == R.id.bt_ok) {
            finish();
		}
	}
}
