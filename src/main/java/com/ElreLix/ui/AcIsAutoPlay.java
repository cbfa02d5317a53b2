/*
 * Loads the saved OptionInfo into three check boxes. OK copies the boxes back into that same
 * object, saves it with Option.Save and sets RESULT_OK. Cancel only finishes, so nothing is saved
 * and no result is set.
 */
package com.ElreLix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.JalviVo.ui.R;

/**
 * The playback options; saved ones are read by AcMain at its next start.
 */
public class AcIsAutoPlay extends Activity implements View.OnClickListener {
	private CheckBox cbAuto, cbAudio, cbMainStream;
	/**
	 * Read in onCreate and written back on OK, so any field the screen has no box for is saved
	 * with the value it was read with.
	 */
	private OptionInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_is_auto_play);
		info = Option.Read(this);
		cbAuto = (CheckBox) findViewById(R.id.cbAuto);
		cbAuto.setChecked(info.IsAuto);
		cbAudio = (CheckBox) findViewById(R.id.cbAudio);
		cbAudio.setChecked(info.IsAudio);
		cbMainStream = (CheckBox) findViewById(R.id.cbMainStream);
		cbMainStream.setChecked(info.isMainEcode);
		((Button) findViewById(R.id.btnOk)).setOnClickListener(this);
		((Button) findViewById(R.id.btnCancel)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnOk) {
			info.IsAuto = cbAuto.isChecked();
			info.IsAudio = cbAudio.isChecked();
			info.isMainEcode = cbMainStream.isChecked();
			Option.Save(info, this);
			setResult(RESULT_OK);
		}
		finish();
	}
}
