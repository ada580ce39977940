/*
 * Robolectric tests for the icon picker: each test reaches it through the main screen's icon
 * button or builds it directly, drains its background loading through a paused executor, then
 * checks the list rows and the result handed back. Fake packages and the recent-package preference
 * are set up with the MainActivityTest helpers before the main screen starts, so the list contents
 * depend on that order.
 */
package jp.bellezo.ShortcutToURL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.android.util.concurrent.PausedExecutorService;

@RunWith(RobolectricTestRunner.class)
public class IconActivityTest {

	/**
	 * Holds AsyncTask work queued until runAll is called, so a test decides when background
	 * loading finishes.
	 */
	private PausedExecutorService mExecutor = new PausedExecutorService();

	@Before
	public void setUp() {
		// Installed before each test because the override must be in place before any activity
		// starts its task.
		ShadowPausedAsyncTask.overrideExecutor(mExecutor);
	}

	/**
	 * Clicks the icon button, takes the intent the main screen started for a result, and builds
	 * the picker with that same intent so it sees whatever extras the main screen sent.
	 */
	private IconActivity openFrom(MainActivity main) {
		main.findViewById(R.id.imageButton1).performClick();
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		return Robolectric.buildActivity(IconActivity.class, request.intent).setup().get();
	}

	/**
	 * Builds the row view with no recycled view, then checks the package text, the tag's
	 * background colour and the tag text; untagged rows are expected to have colour 0 and empty
	 * text.
	 */
	private void assertRow(ListView lv, int position, String pkg, int tagColor, String tag) {
		View row = lv.getAdapter().getView(position, null, lv);
		assertEquals(pkg, ((TextView) row.findViewById(R.id.textView2)).getText().toString());
		assertEquals(tagColor, ((ColorDrawable) row.findViewById(R.id.textView3).getBackground()).getColor());
		assertEquals(tag, ((TextView) row.findViewById(R.id.textView4)).getText().toString());
	}

	@Test
	public void picksIconForShortcut() {
		MainActivityTest.install("org.mozilla.firefox", "Firefox", 40);
		Drawable notes = MainActivityTest.install("com.example.notes", "alpha notes", 30);
		MainActivityTest.setRecent("com.example.notes");
		MainActivity main = MainActivityTest.start(null);
		IconActivity icons = openFrom(main);
		// runAll finishes the background task, and idling the main looper then delivers its
		// result; without the idle the list would still be empty.
		mExecutor.runAll();
		shadowOf(Looper.getMainLooper()).idle();

		ListView lv = (ListView) icons.findViewById(R.id.listView1);
		// Two tagged rows (default browser, history entry) followed by three plain rows, one for
		// each package including this app's own.
		assertEquals(5, lv.getCount());
		int primary = icons.getResources().getColor(R.color.primary_color);
		int secondary = icons.getResources().getColor(R.color.secondary_color);
		assertRow(lv, 0, "org.mozilla.firefox", primary, icons.getString(R.string.icon_type_default));
		assertRow(lv, 1, "com.example.notes", secondary, icons.getString(R.string.icon_type_history));
		assertRow(lv, 2, "com.example.notes", 0, "");
		assertRow(lv, 3, "org.mozilla.firefox", 0, "");
		assertRow(lv, 4, Constants.APP_PACKAGE_NAME, 0, "");

		// Row 1 is the history entry for the notes package, so the picker must finish with
		// RESULT_OK and that package name.
		shadowOf(lv).performItemClick(1);
		assertTrue(icons.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(icons).getResultCode());
		Intent result = shadowOf(icons).getResultIntent();
		assertEquals("com.example.notes", result.getStringExtra(Constants.EXTRA_PACKAGE_NAME));

		// The recent list is reset to two entries before the result returns, so the later check
		// shows the chosen package put in front of them.
		MainActivityTest.setRecent("a,b");
		shadowOf(main).receiveResult(new Intent(main, IconActivity.class), Activity.RESULT_OK, result);
		assertSame(notes, ((ImageButton) main.findViewById(R.id.imageButton1)).getDrawable());
		MainActivityTest.fillAndCreate(main, "Notes", "https://notes.example/");
		Bitmap icon = MainActivityTest.broadcasts().get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		// Width 30 matches the notes icon as installed, not Firefox's 40, proving the shortcut
		// uses the picked icon.
		assertEquals(30, icon.getWidth());
		assertEquals("com.example.notes,a,b", MainActivityTest.getRecent());
	}

	@Test
	public void backingOutOfLoadingCancels() {
		// Built without an intent; the latest dialog is the loading dialog, and cancelling it must
		// close the picker as cancelled once queued work drains.
		IconActivity icons = Robolectric.buildActivity(IconActivity.class).setup().get();
		ShadowDialog.getLatestDialog().cancel();
		mExecutor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(icons.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(icons).getResultCode());
	}
}
