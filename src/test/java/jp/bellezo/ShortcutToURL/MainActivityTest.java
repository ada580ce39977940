/*
 * Robolectric tests for the shortcut-creation screen, plus static helpers that IconActivityTest
 * reuses. The helpers fake installed packages with square bitmap icons whose width shows which
 * icon reached the broadcast, read and write the recent-packages string, start the screen, fill
 * the name and URL and press create, and read the broadcasts sent. Tests cover the
 * install-shortcut broadcast, the five-entry recent list, input checks, shared text, file picking
 * and cancel.
 */
package jp.bellezo.ShortcutToURL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Registers the package with a label and a size-by-size bitmap icon, and returns that drawable
	 * so tests can compare the icon button's drawable by identity.
	 */
	static Drawable install(String pkg, String label, int size) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(pi);
		Drawable icon = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888));
		shadowOf(app.getPackageManager()).setApplicationIcon(pkg, icon);
		return icon;
	}

	/**
	 * commit writes synchronously, so the value is in place before the next activity starts.
	 */
	static void setRecent(String recent) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(Constants.KEY_RECENT_PACKAGES, recent).commit();
	}

	static String getRecent() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString(Constants.KEY_RECENT_PACKAGES, null);
	}

	/**
	 * Runs create, start and resume; a null intent means a plain launch.
	 */
	static MainActivity start(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static void fillAndCreate(Activity activity, String name, String url) {
		((EditText) activity.findViewById(R.id.editText1)).setText(name);
		((EditText) activity.findViewById(R.id.editText2)).setText(url);
		// button1 is the create button; it sends the broadcast or shows an error toast.
		activity.findViewById(R.id.button1).performClick();
	}

	/**
	 * Every broadcast sent through the application during the test, oldest first.
	 */
	static List<Intent> broadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
	}

	@Test
	public void createsShortcutWithBrowserIcon() {
		Drawable chrome = install("com.android.chrome", "Chrome", 40);
		MainActivity activity = start(null);
		EditText et1 = (EditText) activity.findViewById(R.id.editText1);
		assertTrue(et1.hasFocus());
		// The whole name text is expected to be selected on start.
		assertEquals(et1.length(), et1.getSelectionEnd() - et1.getSelectionStart());
		// Chrome is the only package installed here, so it supplies the default icon.
		assertSame(chrome, ((ImageButton) activity.findViewById(R.id.imageButton1)).getDrawable());
		((CheckBox) activity.findViewById(R.id.checkBox1)).setChecked(false);

		fillAndCreate(activity, "News", "http://news.example/today");

		assertEquals(1, broadcasts().size());
		Intent sent = broadcasts().get(0);
		assertEquals(Constants.ACTION_INSTALL_SHORTCUT, sent.getAction());
		assertEquals("News", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent view = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://news.example/today"), view.getData());
		Bitmap icon = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		// 40 is the width Chrome's icon was installed with.
		assertEquals(40, icon.getWidth());
		assertTrue(activity.isFinishing());
		assertEquals("com.android.chrome", getRecent().split(",")[0]);
		// A fresh start must remember the checkbox left unchecked.
		assertFalse(start(null).<CheckBox>findViewById(R.id.checkBox1).isChecked());
	}

	@Test
	public void recentPackagesKeepFiveNewestFirst() {
		install("com.android.chrome", "Chrome", 40);
		setRecent("a,b,c,d,e");
		fillAndCreate(start(null), "n", "http://x.example/");
		// Chrome is prepended and the oldest entry e drops off, keeping five.
		assertEquals("com.android.chrome,a,b,c,d", getRecent());

		Drawable c = install("c", "C", 30);
		setRecent("a,b,c,d,e");
		MainActivity activity = start(null);
		// Chrome is installed too, yet the button is expected to show c, the recent entry that is
		// installed, since a and b never were.
		assertSame(c, ((ImageButton) activity.findViewById(R.id.imageButton1)).getDrawable());
		fillAndCreate(activity, "n", "http://x.example/");
		// c moves to the front with no duplicate, so the list stays at five and nothing drops.
		assertEquals("c,a,b,d,e", getRecent());
	}

	@Test
	public void refusesMissingOrInvalidInput() {
		// Each case lacks one field or gives a URL with no scheme; the same activity is reused, so
		// none may broadcast or finish.
		String[][] inputs = { { "", "http://x.example/" }, { "n", "" }, { "n", "x.example/page" } };
		int[] messages = { R.string.error_no_name, R.string.error_no_url, R.string.error_invalid_path };
		MainActivity activity = start(null);
		for (int i = 0; i < inputs.length; i++) {
			fillAndCreate(activity, inputs[i][0], inputs[i][1]);
			assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
		}
		assertTrue(broadcasts().isEmpty());
		assertFalse(activity.isFinishing());
	}

	/**
	 * Starts the screen as an ACTION_SEND text/plain target carrying the given text.
	 */
	static MainActivity share(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return start(intent);
	}

	@Test
	public void sharedTextWithSeveralUrlsFillsSpinner() {
		MainActivity activity = share("see http://a.example/ and https://b.example/x too");
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinner1);
		assertEquals(2, spinner.getCount());
		spinner.setSelection(1);
		// Idling lets the spinner's selection callback run, which copies the chosen URL into the
		// URL field.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://b.example/x", ((EditText) activity.findViewById(R.id.editText2)).getText().toString());
	}

	@Test
	public void sharedTextWithOneOrNoUrl() {
		MainActivity activity = share("read this: ftp://files.example/a.txt");
		// With only one URL, even ftp, the spinner row stays hidden and the URL goes straight into
		// the field.
		assertEquals(View.GONE, activity.findViewById(R.id.tableRow3).getVisibility());
		assertEquals("ftp://files.example/a.txt", ((EditText) activity.findViewById(R.id.editText2)).getText().toString());

		activity = share("no link here");
		assertEquals(View.GONE, activity.findViewById(R.id.tableRow3).getVisibility());
		assertEquals("", ((EditText) activity.findViewById(R.id.editText2)).getText().toString());
	}

	@Test
	public void fileButtonPicksContent() {
		MainActivity activity = start(null);
		activity.findViewById(R.id.button3).performClick();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		// button3 requests any content type; the returned data URI is copied into the URL field as
		// a string.
		assertEquals("*/*", request.intent.getType());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://files/doc/7")));
		assertEquals("content://files/doc/7", ((EditText) activity.findViewById(R.id.editText2)).getText().toString());

		// Robolectric now resolves intents against registered activities, so with no handler the
		// picker launch fails and the error toast is expected.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.findViewById(R.id.button3).performClick();
		assertEquals(activity.getString(R.string.error_no_filer), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelClosesWithoutBroadcast() {
		MainActivity activity = start(null);
		// button2 cancels: the screen closes and no shortcut is broadcast.
		activity.findViewById(R.id.button2).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(broadcasts().isEmpty());
	}
}
