/*
 * Fills tvInfo with the app name and, on a second line, the R.string.version label followed by the
 * package's version name.
 */
package com.ElreLix.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.JalviVo.ui.R;

/**
 * Shows the program's name and version.
 */
public class AcAbout extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_about);
		String version = "";
		try {
			// If the package manager can't find this package, version stays the empty string and
			// the label stands alone.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tvInfo)).setText(getString(R.string.app_name) + "\n"
				+ getString(R.string.version) + " " + version);
	}
}
