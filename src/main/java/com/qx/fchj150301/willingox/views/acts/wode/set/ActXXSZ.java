/*
 * Settings screen with three checkboxes, each backed by a boolean in the "info" preferences under
 * "tongzhi", "voice" and "zhendong". onCreate loads the three values, using true when a key is
 * unset, and onClick writes the clicked box's new state straight back under its key.
 */
package com.qx.fchj150301.willingox.views.acts.wode.set;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

public class ActXXSZ extends FBaseAct implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_xxsz);
		setText("消息设置");
		SharedPreferences sed = getSharedPreferences("info", MODE_PRIVATE);
		CheckBox cb_tz = (CheckBox) findViewById(R.id.cb_tz);
		CheckBox cb_voice = (CheckBox) findViewById(R.id.cb_voice);
		CheckBox cb_zd = (CheckBox) findViewById(R.id.cb_zd);
		cb_tz.setChecked(sed.getBoolean("tongzhi", true));
		cb_voice.setChecked(sed.getBoolean("voice", true));
		cb_zd.setChecked(sed.getBoolean("zhendong", true));
		cb_tz.setOnClickListener(this);
		cb_voice.setOnClickListener(this);
		cb_zd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The cast holds because this listener is attached only to the three checkboxes.
		CheckBox box = (CheckBox) v;
		boolean ischecked = box.isChecked();
		SharedPreferences.Editor edit = getSharedPreferences("info", MODE_PRIVATE).edit();
		switch (box.getId()) {
			case R.id.cb_tz:
				edit.putBoolean("tongzhi", ischecked);
				break;
			case R.id.cb_voice:
				edit.putBoolean("voice", ischecked);
				break;
			case R.id.cb_zd:
				edit.putBoolean("zhendong", ischecked);
				break;
		}
		// commit writes synchronously on every click, so each change is stored as soon as it
		// happens.
		edit.commit();
	}
}
