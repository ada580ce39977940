/*
 * Form that builds a home-screen shortcut opening a URL or a chosen file URI, using another
 * installed app's icon. onCreate restores the overlay checkbox and the most recent usable icon
 * package from preferences, and offers any URLs found in text shared to it. The buttons lead to
 * createShortcut, a system file chooser, or IconActivity. onActivityResult copies their results
 * into the URL field or into mIconPackageName. createShortcut checks the fields, broadcasts the
 * launcher install intent with a composed icon, then saves the checkbox state and moves the used
 * package to the front of the recent list.
 */
package jp.bellezo.ShortcutToURL;

import android.app.Activity;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends Activity implements OnClickListener, OnItemSelectedListener {
	
	// request codes
	private static final int REQUEST_CODE_FILE = 1;
	private static final int REQUEST_CODE_ICON = 2;
	
	// view ids
	private static final int[] BUTTON_IDS = new int[] {
		R.id.button1,
		R.id.button2,
		R.id.button3,
		R.id.imageButton1,
	}; 
	
	// member variable
	private String mIconPackageName = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Opens the keyboard at once, to go with the focus given to the name field at the end of
		// onCreate.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		setContentView(R.layout.main);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean composeIcon = prefs.getBoolean(Constants.KEY_COMPOSE_ICON, Constants.DEFAULT_COMPOSE_ICON);
		String recentIcons = prefs.getString(Constants.KEY_RECENT_PACKAGES, Constants.DEFAULT_RECENT_PACKAGES);
		String[] recentIconsArray = recentIcons.split(",");
		
		CheckBox cb = (CheckBox) findViewById(R.id.checkBox1);
		cb.setChecked(composeIcon);

		mIconPackageName = getDefaultIconPackage(recentIconsArray);
		updateIcon();
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Intent intent = getIntent();
		setSentURL(intent, adapter);
		
		// More than one URL found: the user chooses it in the spinner. Exactly one: it goes
		// straight into the URL field. None, whether nothing was shared or the text had no URL:
		// the spinner row is hidden and the field stays empty.
		int count = adapter.getCount();
		if (count > 1) {
			Spinner spinner = (Spinner) findViewById(R.id.spinner1);
			spinner.setOnItemSelectedListener(this);
			spinner.setAdapter(adapter);
		} else {
			findViewById(R.id.tableRow3).setVisibility(View.GONE);
			if (count == 1) {
				EditText et2 = (EditText) findViewById(R.id.editText2);
				et2.setText(adapter.getItem(0));
			}
		}
		
		for (int id : BUTTON_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		
		EditText et1 = (EditText) findViewById(R.id.editText1);
		et1.requestFocus();
		et1.selectAll();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			if (createShortcut()) {
				finish();
			}
			break;
		case R.id.button2:
			finish();
			break;
		case R.id.button3:
			chooseFile();
			break;
		case R.id.imageButton1:
			chooseIcon();
			break;
		}
	}
	
	/**
	 * Only ACTION_SEND intents that carry EXTRA_TEXT add candidates; any other launch leaves the
	 * adapter empty.
	 */
	private void setSentURL(Intent intent, ArrayAdapter<String> adapter) {
		if (intent != null) {
			String action = intent.getAction();
			if (Intent.ACTION_SEND.equals(action)) {
				CharSequence seq = intent.getExtras().getCharSequence(Intent.EXTRA_TEXT);
				if (seq != null) {
					String text = seq.toString();
					Pattern printablePattern = Pattern.compile("[!-~]*");
					Matcher printableMatcher = printablePattern.matcher(text);
					while (printableMatcher.find()) {
						String s = printableMatcher.group(0);
						if (containValidURL(s)) {
							adapter.add(s);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Shows a toast and returns false when the name or URL is empty or the URL lacks a leading
	 * scheme; returns true once the broadcast is sent and preferences are saved.
	 */
	private boolean createShortcut() {
		EditText et1 = (EditText) findViewById(R.id.editText1);
		EditText et2 = (EditText) findViewById(R.id.editText2);
		
		String name = et1.getText().toString();
		String url = et2.getText().toString();
		
		if (name.equals("")) {
			Toast.makeText(this, R.string.error_no_name, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (url.equals("")) {
			Toast.makeText(this, R.string.error_no_url, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!isValidURL(url)) {
			Toast.makeText(this, R.string.error_invalid_path, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// The shortcut only views the URL, so the system picks which app opens it.
		Intent si = new Intent();
		si.setAction(Intent.ACTION_VIEW);
		si.setData(Uri.parse(url));
		
		Intent intent = new Intent();
		intent.setAction(Constants.ACTION_INSTALL_SHORTCUT);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, si);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		
		CheckBox cb = (CheckBox) findViewById(R.id.checkBox1);
		PackageManager pm = getPackageManager();
		Resources res = getResources();
		Bitmap bitmap = null;
				
		try {
			Drawable dicon;
			try {
				// A package that is no longer installed falls back to this app's own icon.
				dicon = pm.getApplicationIcon(mIconPackageName);
			} catch (Exception e) {
				dicon = res.getDrawable(R.drawable.icon);
			}
			// This cast throws for icons that are not bitmaps; the outer catch then sends the
			// resource icon with no overlay.
			BitmapDrawable dbicon = (BitmapDrawable) dicon;
			Bitmap bicon = dbicon.getBitmap();

			Paint paint = new Paint();
			// The canvas is sized to the app icon, and the overlay is drawn unscaled at its
			// top-left corner.
			bitmap = Bitmap.createBitmap(bicon.getWidth(), bicon.getHeight(), Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			c.drawBitmap(bicon, 0, 0, paint);
			if (cb.isChecked()) {
				Drawable lay = getResources().getDrawable(R.drawable.shortcut);
				BitmapDrawable dblay = (BitmapDrawable) lay;
				Bitmap blay = dblay.getBitmap();
				c.drawBitmap(blay, 0, 0, paint);
			}

			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
		} catch (Exception e) {
			ShortcutIconResource icon = ShortcutIconResource.fromContext(this, R.drawable.icon);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		}
		
		sendBroadcast(intent);
		
		if (bitmap != null) {
			bitmap.recycle();
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String recentIcons = prefs.getString(Constants.KEY_RECENT_PACKAGES, Constants.DEFAULT_RECENT_PACKAGES);
		String[] recentIconsArray = recentIcons.split(",");
		
		boolean isContained = false;
		for (String pkg : recentIconsArray) {
			if (mIconPackageName.equals(pkg)) {
				isContained = true;
				break;
			}
		}
		
		// A new package goes first and the list keeps at most RECENT_ICONS_COUNT entries, so
		// "a,b,c,d,e" plus "f" gives "f,a,b,c,d", and the last trailing comma is cut. A known
		// package moves to the front, so "a,b,c" with "b" gives "b,a,c".
		if (!isContained) {
			int count = 0;
			StringBuilder sb = new StringBuilder();
			sb.append(mIconPackageName); sb.append(","); ++count;
			for (String pkg : recentIconsArray) {
				if (count >= Constants.RECENT_ICONS_COUNT) {
					break;
				}
				sb.append(pkg); sb.append(","); ++count;
			}
			sb.setLength(sb.length() - 1);
			recentIcons = sb.toString();
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(mIconPackageName);
			for (String pkg : recentIconsArray) {
				if (!mIconPackageName.equals(pkg)) {
					sb.append(","); sb.append(pkg); 
				}
			}
			recentIcons = sb.toString();
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(Constants.KEY_COMPOSE_ICON, cb.isChecked());
		editor.putString(Constants.KEY_RECENT_PACKAGES, recentIcons);
		// commit writes synchronously, before the caller finishes the activity.
		editor.commit();
		
		return true;
	}
	
	private boolean isValidURL(String url) {
		Pattern uriPattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://.*$");
		Matcher uriMatcher = uriPattern.matcher(url);
		return uriMatcher.find();
	}
	
	private boolean containValidURL(String url) {
		Pattern uriPattern = Pattern.compile("^.*[a-zA-Z][a-zA-Z0-9+.-]*://.*$");
		Matcher uriMatcher = uriPattern.matcher(url);
		return uriMatcher.find();
	}
	
	/**
	 * Tries the recent list first, then the browser list, and ends with this app's own package
	 * name, so the result is never null.
	 */
	private String getDefaultIconPackage(String[] recentIcons) {
		PackageManager pm = getPackageManager();
	
		for (String pkg : recentIcons) {
			try {
				pm.getPackageInfo(pkg, 0);
				return pkg;
			} catch (Exception e) {
				// do nothing
			}
		}

		for (String pkg : Constants.BROWSER_PACKAGES) {
			try {
				pm.getPackageInfo(pkg, 0);
				return pkg;
			} catch (Exception e) {
				// do nothing
			}
		}
		
		return Constants.APP_PACKAGE_NAME;
	}
	
	private void chooseFile() {
		Intent chooser = new Intent();
		// Accepts any content type; the chosen item's URI string becomes the URL in
		// onActivityResult.
		chooser.setAction(Intent.ACTION_GET_CONTENT); 
		chooser.setType("*/*");
		
		try {
			startActivityForResult(chooser, REQUEST_CODE_FILE);
		} catch (Exception e) {
			Toast.makeText(this, R.string.error_no_filer, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void chooseIcon() {
		Intent intent = new Intent(this, IconActivity.class);
		startActivityForResult(intent, REQUEST_CODE_ICON);
	}
	
	/**
	 * Shows the current package's icon on the picker button, or this app's icon if that package
	 * cannot be found.
	 */
	private void updateIcon() {
		PackageManager pm = getPackageManager();
		Resources res = getResources();
		
		Drawable dicon;
		try {
			dicon = pm.getApplicationIcon(mIconPackageName);
		} catch (Exception e) {
			dicon = res.getDrawable(R.drawable.icon);
		}
		ImageButton ib = (ImageButton) findViewById(R.id.imageButton1);
		ib.setImageDrawable(dicon);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_FILE:
			if (resultCode == RESULT_OK && data != null) {
				// The URI string goes into the URL field as-is, and isValidURL checks it later in
				// createShortcut.
				String path = data.getDataString();
				if (path != null) {
					EditText et = (EditText) findViewById(R.id.editText2);
					et.setText(path);
				}
			}
			break;
		case REQUEST_CODE_ICON:
			if (resultCode == RESULT_OK && data != null) {
				String pkg = data.getStringExtra(Constants.EXTRA_PACKAGE_NAME);
				if (pkg != null) {
					// The picked package is kept only in this field; the recent list changes only
					// when a shortcut is created.
					mIconPackageName = pkg;
					updateIcon();
				}
			}
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Copies the chosen candidate into the URL field, where the user can still edit it.
		String item = (String) parent.getSelectedItem();
		EditText et2 = (EditText) findViewById(R.id.editText2);
		et2.setText(item);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// do nothing
	}
	
}
