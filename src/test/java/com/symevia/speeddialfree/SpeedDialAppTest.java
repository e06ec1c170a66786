/*
 * Drives the app end to end under Robolectric: it launches the splash with the launcher intent,
 * taps through to the list screen, and works that screen's dialogs, row popups, menu and
 * outgoing-call receiver as a user and the phone would. Entries are seeded and checked directly in
 * shared preferences, where the three strings keep the entries in the same position order. The
 * helpers build on each other: openList uses launch and setTopActivity, rowPopup uses rows, and
 * fill presses a dialog's first button after typing. Some tests change static fields of the app,
 * so restoreStatics puts them back after every test.
 */
package com.symevia.speeddialfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** Starts the app as the launcher does and uses each of its features as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SpeedDialAppTest {
	final Application app = RuntimeEnvironment.getApplication();

	@After
	public void restoreStatics() {
		// Later tests assume the free edition and a limit of 25, so both statics are reset even
		// when a test fails partway.
		SplashScreen.isFreeVersion = true;
		SpeedDialListScreen.MAX_ENTRIES = 25;
	}

	/** Stores entries as the app keeps them: three "@"-joined strings in "myPrefs". */
	void store(String code, String name, String number) {
		// Uses commit rather than apply so the write is finished before an activity or receiver
		// reads it.
		app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putString("code", code)
				.putString("name", name).putString("number", number).commit();
	}

	String stored(String key) {
		// A missing key reads as "", which is also what the app stores once the last entry is
		// deleted, so both cases look the same here.
		return app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getString(key, "");
	}

	/** Tells the host which activity is on top, as getRunningTasks reports it. */
	void setTopActivity(Class<?> activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, activity);
		// Only this one task is reported, so it is both the only task and its top activity.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	SplashScreen launch() {
		// The intent carries the launcher's action and category. setup() then runs the splash
		// through create, start and resume.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return (SplashScreen) Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
	}

	/** Launches the app and taps the splash, which opens the list. */
	SpeedDialListScreen openList() {
		SplashScreen splash = launch();
		// With the list reported on top, a splash timer firing during the test does not start a
		// second list, so the next started activity is the one from the tap.
		setTopActivity(SpeedDialListScreen.class);
		splash.findViewById(R.id.ll).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(SpeedDialListScreen.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SpeedDialListScreen.class, next).setup().get();
	}

	String text(SpeedDialListScreen list, int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	/** The codes shown in the list's rows, top to bottom. */
	String rows(SpeedDialListScreen list) {
		ListView view = list.findViewById(R.id.listView1);
		// A Robolectric ListView has no child rows until it is populated, so the adapter's items
		// are made into views first.
		shadowOf(view).populateItems();
		StringBuilder codes = new StringBuilder();
		for (int i = 0; i < view.getChildCount(); i++)
			codes.append(i == 0 ? "" : ",")
					.append(((TextView) view.getChildAt(i).findViewById(R.id.textView1)).getText());
		return codes.toString();
	}

	Dialog click(SpeedDialListScreen list, int buttonId) {
		list.findViewById(buttonId).performClick();
		// Returns the most recently shown dialog, so it is only the dialog for this button if the
		// click opened one.
		return ShadowDialog.getLatestDialog();
	}

	/** Fills the add or edit dialog and presses its first button. */
	void fill(Dialog dialog, String code, String name, String number) {
		((TextView) dialog.findViewById(R.id.editText1)).setText(code);
		((TextView) dialog.findViewById(R.id.editText2)).setText(name);
		((TextView) dialog.findViewById(R.id.editText3)).setText(number);
		// Typing and then clicking button1 runs the dialog's save path; the dialog stays open when
		// the app refuses the input.
		dialog.findViewById(R.id.button1).performClick();
	}

	/** Long-presses row i and presses the popup's button. */
	Dialog rowPopup(SpeedDialListScreen list, int row, int buttonId) {
		// Populates the rows so getChildAt(row) finds a view to long-press.
		rows(list);
		((ListView) list.findViewById(R.id.listView1)).getChildAt(row).performLongClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		popup.findViewById(buttonId).performClick();
		return popup;
	}


	@Test
	public void launcherStartsSplashAndATapOpensTheList() {
		SplashScreen splash = launch();
		splash.findViewById(R.id.ll).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(SpeedDialListScreen.class.getName(), next.getComponent().getClassName());
		// A tap leaves the splash with the zoom transitions and finishes it, so Back does not
		// return to it.
		assertEquals(R.anim.zoom_enter, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.zoom_exit, shadowOf(splash).getPendingTransitionExitAnimationResourceId());
		assertTrue(splash.isFinishing());

		SpeedDialListScreen list = Robolectric.buildActivity(SpeedDialListScreen.class, next).setup().get();
		// With no stored entries the label omits "remaining" and the help text is shown.
		assertEquals("Max allowed entries : 25", text(list, R.id.remainingentries));
		assertEquals(View.VISIBLE, list.findViewById(R.id.helptext).getVisibility());
	}

	@Test
	public void splashTimerOpensTheListOnlyWhileTheSplashIsOnTop() throws Exception {
		setTopActivity(SplashScreen.class);
		SplashScreen onTop = launch();
		// Sleeps 3.5 seconds of real time so the splash timer has fired before the check.
		Thread.sleep(3500);
		assertEquals(SpeedDialListScreen.class.getName(),
				shadowOf(onTop).getNextStartedActivity().getComponent().getClassName());
		assertTrue(onTop.isFinishing());

		setTopActivity(SpeedDialListScreen.class);
		SplashScreen covered = launch();
		Thread.sleep(3500);
		// Here the list is reported on top, so the fired timer starts nothing and the splash is
		// not finished.
		assertNull(shadowOf(covered).getNextStartedActivity());
		assertFalse(covered.isFinishing());
	}

	@Test
	public void listShowsStoredEntriesSortedByCodeAndLoadsTheBanner() {
		store("10@9@2", "Ann@Bob@Cy", "100@900@200");
		SpeedDialListScreen list = openList();
		// Rows are ordered by code as numbers: 2, 9, 10, where a string sort would give 10, 2, 9.
		assertEquals("2,9,10", rows(list));
		// Three stored entries leave 25 - 3 = 22.
		assertEquals("Max allowed entries remaining : 22", text(list, R.id.remainingentries));
		assertEquals(View.GONE, list.findViewById(R.id.helptext).getVisibility());
		// The text is the placeholder the AdView stub sets in loadAd, which proves the list asked
		// for a banner.
		assertEquals("Ad banner", text(list, R.id.adView));
	}

	@Test
	public void addManuallySavesAnEntryAndCancelCloses() {
		SpeedDialListScreen list = openList();
		Dialog add = click(list, R.id.button1);
		fill(add, "5", "Ann", "5551234");
		// A valid save closes the dialog, writes the entry and refreshes both the list and the
		// count.
		assertFalse(add.isShowing());
		assertEquals("Speed Dial Added...", ShadowToast.getTextOfLatestToast());
		assertEquals("5", stored("code"));
		assertEquals("Ann", stored("name"));
		assertEquals("5551234", stored("number"));
		assertEquals("5", rows(list));
		assertEquals("Max allowed entries remaining : 24", text(list, R.id.remainingentries));

		Dialog second = click(list, R.id.button1);
		// button2 is the dialog's cancel button and closes it without saving.
		second.findViewById(R.id.button2).performClick();
		assertFalse(second.isShowing());
	}

	/** The phone's contacts, as the picker's result points into them. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The columns are the ContactsContract display name and phone number (data1) columns
			// that the picked row is read from.
			MatrixCursor cursor = new MatrixCursor(new String[] {"display_name", "data1"});
			// The number has spaces on both sides; the dialog shows it without them, so the app
			// trims it.
			cursor.addRow(new Object[] {"dana@mail.example", " 5557777 "});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void addFromContactsOpensTheAddDialogWithThePickedContact() {
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		store("1", "Ann", "111");
		SpeedDialListScreen list = openList();
		list.findViewById(R.id.button2).performClick();
		Intent pick = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.getType());

		shadowOf(list).receiveResult(pick, Activity.RESULT_CANCELED, null);
		// A cancelled pick opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(list).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
		Dialog add = ShadowDialog.getLatestDialog();
		// The contact gives only the name and number; the user still has to type the code.
		assertEquals("", ((TextView) add.findViewById(R.id.editText1)).getText().toString());
		assertEquals("dana@mail.example", ((TextView) add.findViewById(R.id.editText2)).getText().toString());
		assertEquals("5557777", ((TextView) add.findViewById(R.id.editText3)).getText().toString());

		// The name holds the separator, yet the saved entry keeps its own name and number.
		((TextView) add.findViewById(R.id.editText1)).setText("3");
		add.findViewById(R.id.button1).performClick();
		fill(click(list, R.id.button1), "4", "Eve", "444");
		// The codes sort as 1, 3, 4, so Eve is the third row, index 2.
		assertEquals("1,3,4", rows(list));
		View eve = ((ListView) list.findViewById(R.id.listView1)).getChildAt(2);
		assertEquals("Eve", ((TextView) eve.findViewById(R.id.textView2)).getText().toString());
		assertEquals("444", ((TextView) eve.findViewById(R.id.textView3)).getText().toString());
	}

	@Test
	public void freeEditionRefusesTheTwentySixthEntry() {
		// Builds 24 entries with codes 1 to 24, so the add at 291 makes the 25th and reaches the
		// limit.
		StringBuilder codes = new StringBuilder("1"), names = new StringBuilder("N"), numbers = new StringBuilder("1");
		for (int i = 2; i <= 24; i++) {
			codes.append("@").append(i);
			names.append("@N");
			numbers.append("@").append(i);
		}
		store(codes.toString(), names.toString(), numbers.toString());
		SpeedDialListScreen list = openList();
		fill(click(list, R.id.button1), "25", "Last", "25");
		// At the limit the label changes from a count to this message.
		assertEquals("Max entries added.Can't add more entries.", text(list, R.id.remainingentries));

		// Both the manual add button and the contacts button refuse once the limit is reached, and
		// each shows the upgrade prompt.
		for (int button : new int[] {R.id.button1, R.id.button2}) {
			Dialog refused = click(list, button);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can't add more entries."));
			assertEquals("Upgrade", ((TextView) refused.findViewById(R.id.button1)).getText().toString());
			// Closing the prompt with its second button must not open the store page, which 300
			// confirms.
			refused.findViewById(R.id.button2).performClick();
		}
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void upgradeAlertOpensTheProStorePageOrCloses() {
		SpeedDialListScreen list = openList();
		Dialog upgrade = click(list, R.id.button3);
		upgrade.findViewById(R.id.button1).performClick();
		Intent store = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The upgrade prompt's first button opens the pro package's store page and closes the
		// prompt.
		assertEquals("market://details?id=com.symevia.speeddialpro", store.getDataString());
		assertFalse(upgrade.isShowing());

		Dialog again = click(list, R.id.button3);
		again.findViewById(R.id.button2).performClick();
		assertFalse(again.isShowing());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void deleteRemovesTheLongPressedEntry() {
		store("1@2", "Ann@Bob", "111@222");
		SpeedDialListScreen list = openList();
		Dialog cancelled = rowPopup(list, 0, R.id.button3);
		assertFalse(cancelled.isShowing());
		assertEquals("1,2", rows(list));

		Dialog popup = rowPopup(list, 0, R.id.button2);
		assertFalse(popup.isShowing());
		assertEquals("Contact assigned to 1 deleted...", ShadowToast.getTextOfLatestToast());
		assertEquals("2", stored("code"));
		assertEquals("Bob", stored("name"));
		assertEquals("222", stored("number"));
		assertEquals("2", rows(list));
		assertEquals("Max allowed entries remaining : 24", text(list, R.id.remainingentries));
	}

	@Test
	public void editReplacesTheEntryUnlessItsNewCodeIsTaken() {
		store("1@2", "Ann@Bob", "111@222");
		SpeedDialListScreen list = openList();
		rowPopup(list, 0, R.id.button1);
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("Update", ((TextView) edit.findViewById(R.id.button1)).getText().toString());
		assertEquals("Ann", ((TextView) edit.findViewById(R.id.editText2)).getText().toString());

		fill(edit, "2", "Ann", "111");
		assertEquals("2 already assigned to other contact...", ShadowToast.getTextOfLatestToast());
		assertEquals("1@2", stored("code"));
		assertTrue(edit.isShowing());

		fill(edit, "3", "Ann", "333");
		assertEquals("Speed Dial Updated...", ShadowToast.getTextOfLatestToast());
		assertEquals("3@2", stored("code"));
		assertEquals("333@222", stored("number"));
		assertFalse(edit.isShowing());
		assertEquals("2,3", rows(list));
	}

	@Test
	public void optionsMenuOpensStorePagesMailAndShare() {
		SpeedDialListScreen list = openList();
		shadowOf(list).clickMenuItem(R.id.gopro);
		assertEquals("market://details?id=com.symevia.speeddialpro", shadowOf(list).getNextStartedActivity().getDataString());
		shadowOf(list).clickMenuItem(R.id.rateus);
		assertEquals("market://details?id=com.symevia.speeddialfree", shadowOf(list).getNextStartedActivity().getDataString());
		shadowOf(list).clickMenuItem(R.id.moreapps);
		// "More apps" opens a store search by publisher.
		assertTrue(shadowOf(list).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));

		shadowOf(list).clickMenuItem(R.id.feedback);
		// Feedback is started as a chooser that wraps a mail intent, so the test reads the inner
		// intent from EXTRA_INTENT.
		Intent mail = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("Smart Speed Dial Free Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		shadowOf(list).clickMenuItem(R.id.share);
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("pname:com.symevia.speeddialfree"));
	}

	/** Sends the outgoing-call broadcast as the phone does and returns the call's number after it. */
	String dial(String dialed) {
		// Clears this static before each dial, so it holds nothing left by an earlier test or
		// activity.
		SpeedDialListScreen.pref = null;
		AtomicReference<String> result = new AtomicReference<>();
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, dialed);
		// The ordered broadcast starts with the dialed digits as result data. This last receiver
		// runs after the app's receiver and reads what that receiver left.
		app.sendOrderedBroadcast(call, null, new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context, Intent intent) {
				result.set(getResultData());
			}
		}, null, Activity.RESULT_OK, dialed, null);
		// Delivering the ordered broadcast needs the main looper to run.
		ShadowLooper.idleMainLooper();
		return result.get();
	}

	@Test
	public void dialingAStoredCodeCallsItsNumberInstead() {
		store("7@12", "Ann@Bob", "5551234@5559999");
		// For a code that matches, the result data becomes null, and the app starts its own call.
		// "12" is the second code, so it dials the second number, 5559999.
		assertNull(dial("12"));
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5559999", call.getDataString());
	}

	@Test
	public void proEditionHidesUpgradeAndHasNoLimit() {
		SplashScreen.isFreeVersion = false;
		store("1", "Ann", "111");
		// Even with a limit of 1 and one entry already stored, the pro edition accepts another
		// entry (416).
		SpeedDialListScreen.MAX_ENTRIES = 1;
		SpeedDialListScreen list = openList();
		assertEquals(View.GONE, list.findViewById(R.id.button3).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.remainingentries).getVisibility());
		// In the pro edition loadAd is never called, so the stub banner stays empty.
		assertEquals("", text(list, R.id.adView));

		fill(click(list, R.id.button1), "2", "Bob", "222");
		assertEquals("1@2", stored("code"));
		shadowOf(list).clickMenuItem(R.id.rateus);
		// In the pro edition "Rate us" points at the pro package, not the free one.
		assertEquals("market://details?id=com.symevia.speeddialpro", shadowOf(list).getNextStartedActivity().getDataString());
		shadowOf(list).clickMenuItem(R.id.share);
		Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Smart Speed Dial Pro"));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("pname:com.symevia.speeddialpro"));
	}

	// The rules the features rest on.

	@Test
	public void saveWithBlankFieldsWarnsOncePerFieldAndKeepsTheDialog() {
		SpeedDialListScreen list = openList();
		Dialog add = click(list, R.id.button1);
		// A single space counts as blank, so each of the three fields gives its own warning, and
		// nothing is written.
		fill(add, "", " ", "");
		assertEquals(3, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("Enter Speed Dial Number..."));
		assertTrue(ShadowToast.showedToast("Enter Name..."));
		assertTrue(ShadowToast.showedToast("Enter Number..."));
		assertTrue(add.isShowing());
		assertEquals("", stored("code"));
	}

	@Test
	public void saveRefusesOnlyACodeThatIsStoredWhole() {
		store("5", "Ann", "111");
		SpeedDialListScreen list = openList();
		// Adding code 5 again is refused and the stored data does not change.
		fill(click(list, R.id.button1), "5", "Bob", "222");
		assertEquals("5 already assigned to other contact...", ShadowToast.getTextOfLatestToast());
		assertEquals("5", stored("code"));

		fill(click(list, R.id.button1), "12", "Bob", "222");
		fill(click(list, R.id.button1), "12", "Cy", "333");
		assertEquals("12 already assigned to other contact...", ShadowToast.getTextOfLatestToast());
		// Code 1 is accepted although "12" contains it, so codes are compared whole. Storage keeps
		// the order they were added, 5@12@1, while the list sorts them to 1, 5, 12.
		fill(click(list, R.id.button1), "1", "Cy", "333");
		assertEquals("Speed Dial Added...", ShadowToast.getTextOfLatestToast());
		assertEquals("5@12@1", stored("code"));
		assertEquals("Ann@Bob@Cy", stored("name"));
		assertEquals("1,5,12", rows(list));
	}

	@Test
	public void deletingTheLastEntryStoresEmptyStringsAndShowsTheHelp() {
		store("4", "Ann", "111");
		SpeedDialListScreen list = openList();
		// The popup's second button deletes the entry; here it removes the only one.
		rowPopup(list, 0, R.id.button2);
		assertEquals("", stored("code"));
		assertEquals("", stored("name"));
		assertEquals("", stored("number"));
		assertEquals(View.VISIBLE, list.findViewById(R.id.helptext).getVisibility());
		// With no entries left, the label drops "remaining", as on first launch.
		assertEquals("Max allowed entries : 25", text(list, R.id.remainingentries));
	}

	@Test
	public void editThatKeepsItsCodeUpdatesTheEntry() {
		store("1@2", "Ann@Bob", "111@222");
		SpeedDialListScreen list = openList();
		rowPopup(list, 1, R.id.button1);
		fill(ShadowDialog.getLatestDialog(), "2", "Rob", "999");
		assertEquals("Speed Dial Updated...", ShadowToast.getTextOfLatestToast());
		// Saving with an unchanged code updates that entry where it is stored, so the codes stay
		// 1@2.
		assertEquals("1@2", stored("code"));
		assertEquals("Ann@Rob", stored("name"));
		assertEquals("111@999", stored("number"));

		// Blank fields on the last stored entry keep their place.
		rowPopup(list, 1, R.id.button1);
		fill(ShadowDialog.getLatestDialog(), "2", "", "");
		assertEquals("1,2", rows(list));
		// A freshly opened list, which reads again from storage, shows the same rows.
		assertEquals("1,2", rows(openList()));
		// Code 2 still intercepts the call after the blank edit.
		assertNull(dial("2"));
	}

	@Test
	public void dialingANumberThatIsNoStoredCodePassesUntouched() {
		store("12", "Ann", "5551234");
		// "1" matches no stored code, since "12" is compared whole, so the result data comes back
		// unchanged and no call activity starts.
		assertEquals("1", dial("1"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
