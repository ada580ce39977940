/*
 * Lets the user pick an app whose icon the shortcut will use, and returns that app's package name
 * to the caller as a result extra. onCreate first fills the shared list with the first installed
 * browser and the remembered recent packages. It then starts a background task that loads every
 * installed package, sorted by label. The task appends those rows to the same list in
 * onPostExecute, and only then attaches the adapter and click listener, so the list shows up after
 * loading ends. Backing out of the progress dialog cancels the task and closes the activity with a
 * cancelled result.
 */
package jp.bellezo.ShortcutToURL;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IconActivity extends Activity implements OnItemClickListener {
	
	/**
	 * Backing list for both the adapter and onItemClick, in this order: one default browser, then
	 * recent packages, then all installed ones. The same package can therefore appear on more than
	 * one row.
	 */
	private List<ItemData> mItemData = new ArrayList<ItemData>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.apps);
		
		PackageManager pm = getPackageManager();
		
		// add default icon data
		for (String pkg : Constants.BROWSER_PACKAGES) {
			try {
				PackageInfo pi = pm.getPackageInfo(pkg, 0);
				String pkgn = pi.packageName;
				String name = pi.applicationInfo.loadLabel(pm).toString();
				Drawable icon = pi.applicationInfo.loadIcon(pm);
				ItemData data = new ItemData(pkgn, name, icon, ItemData.TYPE_DEFAULT);
				mItemData.add(data);
				// Stop at the first installed browser, so at most one row is tagged as default; a
				// missing package throws and the loop tries the next one.
				break;
			} catch (Exception e) {
				// do nothing
			}
		}
		
		// add recent icon data
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String recentIcons = prefs.getString(Constants.KEY_RECENT_PACKAGES, Constants.DEFAULT_RECENT_PACKAGES);
		// Entries that are not installed packages, a blank one included, make getPackageInfo throw
		// and are skipped.
		String[] recentIconsArray = recentIcons.split(",");
		for (String pkg : recentIconsArray) {
			try {
				PackageInfo pi = pm.getPackageInfo(pkg, 0);
				String pkgn = pi.packageName;
				String name = pi.applicationInfo.loadLabel(pm).toString();
				Drawable icon = pi.applicationInfo.loadIcon(pm);
				ItemData data = new ItemData(pkgn, name, icon, ItemData.TYPE_HISTORY);
				mItemData.add(data);
			} catch (Exception e) {
				// do nothing
			}
		}
		
		// add all installed data
		UpdateListTask task = new UpdateListTask();
		// TRUE makes a cancel from the progress dialog also finish this activity with
		// RESULT_CANCELED (see onCancelled).
		task.execute(Boolean.TRUE); // force finish
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes mItemData directly because the adapter was built on this same list.
		ItemData data = mItemData.get(position);
		Intent intent = new Intent();
		intent.putExtra(Constants.EXTRA_PACKAGE_NAME, data.pkg);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * One row: package, label, icon, and a type tag that picks the row's colours and tag text in
	 * ItemDataArray.
	 */
	private static final class ItemData {
		
		public static final int TYPE_NORMAL = 0;
		public static final int TYPE_DEFAULT = 1;
		public static final int TYPE_HISTORY = 2;
		
		public String pkg;
		public String name;
		public Drawable icon;
		public int type;
		
		public ItemData(String pkg, String name, Drawable icon, int type) {
			this.pkg = pkg;
			this.name = name;
			this.icon = icon;
			this.type = type;
		}
		
		/**
		 * Used for the full installed list, whose rows carry no tag.
		 */
		public ItemData(String pkg, String name, Drawable icon) {
			this.pkg = pkg;
			this.name = name;
			this.icon = icon;
			this.type = ItemData.TYPE_NORMAL;
		}
	}
	
	/**
	 * Adapter that fills the icon, label, package and tag views of each row; colours and tag
	 * strings are read once in the constructor.
	 */
	private static final class ItemDataArray extends ArrayAdapter<ItemData> {
		
		private LayoutInflater mInflater;
		private List<ItemData> mItemData;
		private int mLayout;
		private int mNormalColor;
		private int mDefaultColor;
		private int mHistoryColor;
		private int mForegroundColor;
		private String mNormalText;
		private String mDefaultText;
		private String mHistoryText;
		
		public ItemDataArray(Context context, int textViewResourceId, List<ItemData> objects) {
			super(context, textViewResourceId, objects);
			mLayout = textViewResourceId;
			mItemData = objects;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			Resources res = context.getResources();
			mNormalColor = Color.TRANSPARENT;
			mDefaultColor = res.getColor(R.color.primary_color);
			mHistoryColor = res.getColor(R.color.secondary_color);
			mForegroundColor = res.getColor(R.color.foreground_color);
			mNormalText = "";
			mDefaultText = context.getString(R.string.icon_type_default);
			mHistoryText = context.getString(R.string.icon_type_history);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				// Inflate a new row only when no recycled view is offered.
				view = mInflater.inflate(mLayout, null);
			} else {
				view = convertView;
			}
			
			ItemData data = mItemData.get(position);
			
			ImageView iv = (ImageView) view.findViewById(R.id.imageView1);
			TextView tv1 = (TextView)view.findViewById(R.id.textView1);
			TextView tv2 = (TextView)view.findViewById(R.id.textView2);
			TextView tv3 = (TextView)view.findViewById(R.id.textView3);
			TextView tv4 = (TextView)view.findViewById(R.id.textView4);
			
			iv.setImageDrawable(data.icon);
			tv1.setText(data.name);
			tv2.setText(data.pkg);
			
			// Every branch sets all colours and the text because recycled rows keep those of the
			// item they last showed. Normal rows are transparent, so they show no tag.
			switch (data.type) {
			case ItemData.TYPE_DEFAULT:
				tv3.setBackgroundColor(mDefaultColor);
				tv4.setBackgroundColor(mDefaultColor);
				tv4.setTextColor(mForegroundColor);
				tv4.setText(mDefaultText);
				break;
			case ItemData.TYPE_HISTORY:
				tv3.setBackgroundColor(mHistoryColor);
				tv4.setBackgroundColor(mHistoryColor);
				tv4.setTextColor(mForegroundColor);
				tv4.setText(mHistoryText);
				break;
			case ItemData.TYPE_NORMAL:
				tv3.setBackgroundColor(mNormalColor);
				tv4.setBackgroundColor(mNormalColor);
				tv4.setTextColor(mNormalColor);
				tv4.setText(mNormalText);
				break;
			}
			
			return view;
		}
		
	}
	
	/**
	 * Builds the installed-package rows off the main thread in its own list, so mItemData is
	 * changed only on the main thread, in onPostExecute.
	 */
	private final class UpdateListTask extends AsyncTask<Boolean, Void, Void> implements OnCancelListener {

		private List<ItemData> mItemArray = new ArrayList<ItemData>();

		private ProgressDialog mProgressDialog;
		private boolean mFinish;
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(IconActivity.this);
			mProgressDialog.setMessage(getString(R.string.icon_dialog_loading_text));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setOnCancelListener(this);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Boolean... params) {
			
			// Kept for onCancelled, which runs on the main thread after a cancel.
			mFinish = params[0];
			
			final PackageManager pm = getPackageManager();
			List<PackageInfo> pis = pm.getInstalledPackages(0);
			// Sorts by visible label, ignoring case; for example "browser" comes before "Camera".
			Collections.sort(pis, new Comparator<PackageInfo>() {
				@Override
				public int compare(PackageInfo lhs, PackageInfo rhs) {
					String label1 = lhs.applicationInfo.loadLabel(pm).toString();
					String label2 = rhs.applicationInfo.loadLabel(pm).toString();
					int res = label1.compareToIgnoreCase(label2);
					return res > 0 ? 1 : res < 0 ? -1 : 0;
				}
			});
			for (PackageInfo pi : pis) {
				String pkg = pi.packageName;
				String name = pi.applicationInfo.loadLabel(pm).toString();
				Drawable icon = pi.applicationInfo.loadIcon(pm);
				ItemData data = new ItemData(pkg, name, icon);
				mItemArray.add(data);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Installed rows go after the default and recent rows already in the list.
			mItemData.addAll(mItemArray);
			
			ItemDataArray array = new ItemDataArray(IconActivity.this, R.layout.apps_item, mItemData);
			ListView lv = (ListView) findViewById(R.id.listView1);
			lv.setOnItemClickListener(IconActivity.this);
			lv.setAdapter(array);
			
			mProgressDialog.dismiss();
		}
		
		@Override
		protected void onCancelled() {
			mProgressDialog.dismiss();
			
			// When mFinish is false the activity is left open.
			if (mFinish) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Runs when the user backs out of the dialog; cancel(true) may interrupt
			// doInBackground, and onCancelled then runs instead of onPostExecute.
			this.cancel(true);
		}

	}
	
}
