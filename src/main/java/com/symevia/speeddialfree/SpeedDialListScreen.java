/*
 * Keeps a list of speed-dial entries (code, name, number) stored in shared preferences as three
 * "@"-joined strings whose segments line up by position. onResume rebuilds the list from those
 * strings, sorts it by numeric code and binds it to the ListView. New entries come from an input
 * dialog, which the contact picker can pre-fill, and saveData rejects a code already in use, then
 * appends, commits and rebuilds the list. MAX_ENTRIES is checked by both add buttons and shown in
 * the remaining-entries label, and the static SplashScreen.isFreeVersion flag, read on each
 * resume, switches between ads with a cap and the pro setup.
 */
package com.symevia.speeddialfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SpeedDialListScreen extends Activity {
	// Entry limit of the free version; raised in onResume for the pro version
	public static int MAX_ENTRIES = 25;

	/**
	 * helpText and remEntries are static so the static changeRemainingEntriesText can reach them;
	 * onCreate assigns them, so they point at the views of the latest instance.
	 */
	public static TextView helpText;
	Button addManually, addFromContact, upgrade;
	ListView list;
	ListAdapter la;
	/**
	 * The same list object is handed to the adapter, so it is cleared and refilled in place rather
	 * than replaced, which lets notifyDataSetChanged show the new contents.
	 */
	ArrayList<SpeedDialBean> alSpeedDial = new ArrayList<SpeedDialBean>();
	/**
	 * Holds the keys "code", "name" and "number"; the i-th "@" segment of each belongs to the same
	 * entry.
	 */
	public static SharedPreferences pref;
	/**
	 * Both dialogs share this field, and their button listeners cancel whichever dialog the field
	 * holds at click time.
	 */
	Dialog dialog;
	public static TextView remEntries;
	AdView mAdmView;
	/**
	 * Request code that onActivityResult matches to recognise the contact picker's result.
	 */
	private static final int PICK_CONTACT = 3;
	public String appLink;
	public String appName;
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speeddiallistscreen);
		helpText = (TextView) findViewById(R.id.helptext);
		remEntries = (TextView)findViewById(R.id.remainingentries);
		pref = getSharedPreferences("myPrefs", MODE_PRIVATE);
		addManually = (Button) findViewById(R.id.button1);
		addFromContact = (Button) findViewById(R.id.button2);
		upgrade = (Button) findViewById(R.id.button3);
		list = (ListView) findViewById(R.id.listView1);
		addManually.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The cap is checked against the in-memory list, which reflects the stored entries
				// only after onResume or saveData has filled it.
				if (alSpeedDial.size() < MAX_ENTRIES) {
					showAddManuallyAlert(SpeedDialListScreen.this, "", "");
				} else {
					Toast.makeText(SpeedDialListScreen.this,
							"Can't add more entries.\nUpgrade to PRO VERSION to add more entries...",Toast.LENGTH_LONG ).show();
					showUpgradeAlert(SpeedDialListScreen.this);
				}
			}
		});
		addFromContact.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (alSpeedDial.size() < MAX_ENTRIES) {
					// Setting the phone content type makes the picker return a phone-data row,
					// which is why onActivityResult can read both the display name and NUMBER from
					// one cursor.
					Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
							ContactsContract.Contacts.CONTENT_URI);
					contactPickerIntent
							.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
					startActivityForResult(contactPickerIntent, PICK_CONTACT);
				} else {
					Toast.makeText(SpeedDialListScreen.this,
							"Can't add more entries.\nUpgrade to PRO VERSION to add more entries...",Toast.LENGTH_LONG ).show();
					showUpgradeAlert(SpeedDialListScreen.this);
				}

			}
		});

		upgrade.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showUpgradeAlert(SpeedDialListScreen.this);
			}
		});
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
		case (PICK_CONTACT):
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				// Only the first row is read; if the cursor is empty, no dialog opens.
				Cursor c = managedQuery(contactData, null, null, null, null);
				if (c.moveToFirst()) {
					String name = c
							.getString(c
									.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
					String number = c
							.getString(
									c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER))
							.trim();
					// The pick only pre-fills name and number; the code is still typed by the
					// user, and saving goes through the same checks as a manual entry.
					showAddManuallyAlert(SpeedDialListScreen.this, name, number);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		String code = "", name = "", number = "";
		// On the pro branch the upgrade button and the label are hidden and the cap is lifted.
		if (SplashScreen.isFreeVersion) {
			mAdmView = (AdView) findViewById(R.id.adView);
			// Register an AdRequest
			AdRequest request = new AdRequest();
			mAdmView.loadAd(request);
			appLink = "http://market.android.com/search?q=pname:com.symevia.speeddialfree";
			appName = "Smart Speed Dial Free";

		} else {
			upgrade.setVisibility(View.GONE);
			remEntries.setVisibility(View.GONE);
			MAX_ENTRIES = 9999999;
			appLink = "http://market.android.com/search?q=pname:com.symevia.speeddialpro";
			appName = "Smart Speed Dial Pro";
		}
		code = pref.getString("code", "");
		name = pref.getString("name", "");
		number = pref.getString("number", "");

		// With nothing stored the list is not rebuilt and no adapter is set here; saveData creates
		// the first adapter.
		if (!code.equals("")) {
			alSpeedDial.clear();
			// Codes are split without a limit, names and numbers with -1 so empty trailing
			// segments are kept. For example, code "2@5", name "Ann@Bob" and number "111@222" give
			// the entries (2, Ann, 111) and (5, Bob, 222).
			String codeArr[] = code.split("@");
			String nameArr[] = name.split("@", -1);
			String numberArr[] = number.split("@", -1);

			for (int i = 0; i < codeArr.length; i++) {
				SpeedDialBean sdb = new SpeedDialBean();
				sdb.setCode(codeArr[i]);
				sdb.setName(nameArr[i]);
				sdb.setNumber(numberArr[i]);
				alSpeedDial.add(sdb);
			}

			// Sorting is numeric, so codes "10", "2", "5" come out as 2, 5, 10 and not in string
			// order.
			Collections.sort(alSpeedDial, new SortArrayList());
			if (alSpeedDial.size() == 0)
				helpText.setVisibility(View.VISIBLE);
			else
				helpText.setVisibility(View.GONE);
			la = new ListAdapter(SpeedDialListScreen.this, alSpeedDial);
			list.setAdapter(la);

		}
		// Runs even when nothing is stored, so an empty list shows the maximum.
		changeRemainingEntriesText(alSpeedDial.size());
	}

	public void showAddManuallyAlert(final Context mContext, String name,
			String number) {
		// The dialog is not cancelable, so it closes only through Cancel or a Save with valid
		// input.
		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.addmanuallypopup);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		final EditText SDCode = (EditText) dialog.findViewById(R.id.editText1);
		final EditText SDName = (EditText) dialog.findViewById(R.id.editText2);
		SDName.setText(name);
		final EditText SDNumber = (EditText) dialog
				.findViewById(R.id.editText3);
		SDNumber.setText(number);
		Button save = (Button) dialog.findViewById(R.id.button1);
		Button cancel = (Button) dialog.findViewById(R.id.button2);

		dialog.show();
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String sdCodeText = SDCode.getText().toString();
				String sdNameText = SDName.getText().toString();
				String sdNumberText = SDNumber.getText().toString();
				// Each blank field gets its own toast and the dialog stays open. Whitespace-only
				// text counts as blank, but accepted values are passed on untrimmed.
				if (sdCodeText.trim().equals("")
						|| sdNameText.trim().equals("")
						|| sdNumberText.trim().equals("")) {
					if (sdCodeText.trim().equals(""))
						Toast.makeText(mContext, "Enter Speed Dial Number...",
								Toast.LENGTH_SHORT).show();
					if (sdNameText.trim().equals(""))
						Toast.makeText(mContext, "Enter Name...",
								Toast.LENGTH_SHORT).show();
					if (sdNumberText.trim().equals(""))
						Toast.makeText(mContext, "Enter Number...",
								Toast.LENGTH_SHORT).show();
				} else {
					saveData(sdCodeText, sdNameText, sdNumberText);
					dialog.cancel();
				}

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

	}

	public void showUpgradeAlert(final Context mContext) {
		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.upgradealert);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		Button upgrade = (Button) dialog.findViewById(R.id.button1);
		Button cancel = (Button) dialog.findViewById(R.id.button2);

		dialog.show();
		upgrade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SpeedDialListScreen.this
						.startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.symevia.speeddialpro")));
				dialog.cancel();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * code.contains(sdCode) is only a substring pre-check; an exact match against each stored code
	 * decides a duplicate. For example, with stored "12@3" and new "2" the substring test hits,
	 * but the split gives "12" and "3", so "2" is appended as "12@3@2".
	 */
	public void saveData(String sdCode, String sdName, String sdNumber) {
		boolean flag = false;
		String code = "", name = "", number = "";
		String codeNew = "", nameNew = "", numberNew = "";
		// "@" separates the stored fields, so a name keeps it as the full-width sign
		sdName = sdName.replace("@", "\uFF20");
		code = pref.getString("code", "");
		name = pref.getString("name", "");
		number = pref.getString("number", "");
		// The first entry is stored as plain values with no separator.
		if (code.equals("")) {
			flag = true;
			codeNew = sdCode;
			nameNew = sdName;
			numberNew = sdNumber;
		} else {
			if (code.contains(sdCode)) {
				flag = false;
				if (code.contains("@")) {
					boolean dupFlag = false;
					String arr1[] = code.split("@");
					for (int i = 0; i < arr1.length; i++) {
						if (arr1[i].equals(sdCode)) {
							dupFlag = true;
							break;
						}
					}
					if (dupFlag) {
						Toast.makeText(this,
								sdCode + " already assigned to other contact..."
									, Toast.LENGTH_LONG)
								.show();
					} else {
						flag = true;
						codeNew = code + "@" + sdCode;
						nameNew = name + "@" + sdName;
						numberNew = number + "@" + sdNumber;
					}
				} else if (code.equals(sdCode)) {
					Toast.makeText(this,
							sdCode + " already assigned to other contact...",
							Toast.LENGTH_LONG).show();
				} else {
					flag = true;
					codeNew = code + "@" + sdCode;
					nameNew = name + "@" + sdName;
					numberNew = number + "@" + sdNumber;
				}

			} else {
				// A code that is not even a substring of the stored string cannot be a duplicate,
				// so it is appended directly.
				flag = true;
				codeNew = code + "@" + sdCode;
				nameNew = name + "@" + sdName;
				numberNew = number + "@" + sdNumber;
			}
		}
		// Save in SharedPreference & Update ListView...
		if (flag) {
			Editor editPref = pref.edit();
			editPref.putString("code", codeNew);
			editPref.putString("name", nameNew);
			editPref.putString("number", numberNew);
			// commit writes synchronously, so the stored strings are updated before the list is
			// rebuilt from the new values.
			editPref.commit();
			Toast.makeText(this, "Speed Dial Added...", Toast.LENGTH_LONG)
					.show();

			if (!codeNew.equals("")) {
				alSpeedDial.clear();
				String codeArr[] = codeNew.split("@");
				String nameArr[] = nameNew.split("@");
				String numberArr[] = numberNew.split("@");

				for (int i = 0; i < codeArr.length; i++) {
					SpeedDialBean sdb = new SpeedDialBean();
					sdb.setCode(codeArr[i]);
					sdb.setName(nameArr[i]);
					sdb.setNumber(numberArr[i]);
					alSpeedDial.add(sdb);
				}

				Collections.sort(alSpeedDial, new SortArrayList());
				if (alSpeedDial.size() == 0)
					helpText.setVisibility(View.VISIBLE);
				else
					helpText.setVisibility(View.GONE);
				// The existing adapter already wraps alSpeedDial, so a refresh is enough. A new
				// adapter is made only on the first save after onResume found nothing stored.
				if (la != null) {
					la.notifyDataSetChanged();
				} else {
					la = new ListAdapter(SpeedDialListScreen.this, alSpeedDial);
					list.setAdapter(la);
				}
				changeRemainingEntriesText(alSpeedDial.size());
			}
		}
	}

	/**
	 * The label has three states. With a maximum of 25: 0 entries shows the maximum of 25, 24
	 * entries shows 1 remaining, and 25 entries shows that no more can be added.
	 */
	public static void changeRemainingEntriesText(
			int al_size) {
		if (al_size == 0) {
			remEntries.setText("Max allowed entries : " + MAX_ENTRIES);
		}
		else{
			int rem_entry = MAX_ENTRIES - al_size;
			if (rem_entry == 0)
				remEntries.setText("Max entries added.Can't add more entries.");
			else
				remEntries.setText("Max allowed entries remaining : "
					+ rem_entry);
			
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Always opens the store page of the pro version.
		case R.id.gopro:
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.symevia.speeddialpro")));
			break;
		case R.id.rateus:
			// Rate-us opens the store page of whichever version is running.
			if (SplashScreen.isFreeVersion)
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.symevia.speeddialfree")));
			else
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.symevia.speeddialpro")));
			break;
		
		// Opens the store's publisher search.
		case R.id.moreapps:
			String devId = "Example Developer";
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:" + devId)));
			break;
		case R.id.feedback:
			feedback();
			break;
		case R.id.share:
			shareApp();
			break;
		}
		return true;
	}

	/**
	 * appName and appLink are set in onResume, so they are filled before the menu can be opened.
	 */
	public void shareApp(){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");	
		String shareBody = "Hi,\nI have just gone through a fantastic android app i.e. "+appName+".\nBelow is the link to download that app from android market\n"+appLink+"\nDownload it to set Speed Dial for unlimited number of Contacts";
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,appName);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share " + appName+" via"));
	}
	
	/**
	 * The message/rfc822 type narrows the chooser to email apps; recipient and subject are
	 * pre-filled and the body is left empty.
	 */
	public void feedback(){
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);

		final String[] aEmailList = { "feedback@mail.example" };

		sendIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
		sendIntent.putExtra(Intent.EXTRA_TEXT,"");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, appName + " Feedback");
		sendIntent.setType("message/rfc822");

		startActivity(Intent.createChooser(sendIntent, appName + " Feedback"));
	}
	/**
	 * Compares entries by their code parsed as an int; a code that is not a decimal integer makes
	 * Integer.parseInt throw NumberFormatException during the sort.
	 */
	public class SortArrayList implements
			Comparator<SpeedDialBean> {

		@Override
		public int compare(
				SpeedDialBean object1,
				SpeedDialBean object2) {
			Integer c1 = Integer.parseInt(object1.getCode());
			Integer c2 = Integer.parseInt(object2.getCode());
			return c1.compareTo(c2);
		}

	}

}
