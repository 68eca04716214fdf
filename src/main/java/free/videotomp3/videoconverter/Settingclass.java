/*
 * Lets the user edit the output folder path stored under "changed_loc" in the "location"
 * preferences. The field starts with the stored path, or with the default folder on external
 * storage when nothing is stored. OK saves a non-empty entry and closes the screen; the up arrow
 * closes it without saving.
 */
package free.videotomp3.videoconverter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

/**
 * Changes the output folder that the conversion, the songs list and the trim read: "changed_loc"
 * in the "location" preferences. An empty entry changes nothing.
 */
public class Settingclass extends ActionBarActivity implements View.OnClickListener {
	EditText location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.app_name));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		location = (EditText) findViewById(R.id.editText_Folder_name1);
		// The default given here is the folder used whenever nothing has been saved yet.
		location.setText(getSharedPreferences("location", 0).getString("changed_loc",
				Environment.getExternalStorageDirectory() + "/Video To Audio Converter Extractor"));
		findViewById(R.id.button_ok1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A field holding only spaces still passes this length check and is saved.
		if (location.length() != 0) {
			SharedPreferences.Editor editor = getSharedPreferences("location", 0).edit();
			editor.putString("changed_loc", location.getText().toString());
			// `commit` writes synchronously, so the new path is stored before `finish` and before
			// any other screen reads it.
			editor.commit();
		}
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
