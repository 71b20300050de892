/*
 * Fills the screen with a single TextView that holds the infomation_pack string.
 */
package com.mivoro.finddifference;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * お知らせ画面：シーズンのパックが未導入であることを表示する
 */
public class InfomationActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.infomation_pack);
		setContentView(text);
	}
}
