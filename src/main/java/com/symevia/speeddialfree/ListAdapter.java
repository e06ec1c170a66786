/*
 * Shows speed-dial entries as list rows, and a long press on a row opens a popup to delete or edit
 * that entry, writing each change back to shared preferences. Entries are stored as three
 * "@"-joined strings under the keys code, name and number, kept parallel by position, and the
 * adapter's list mirrors them. Delete removes the row from the list and then rebuilds the strings
 * from it. Edit goes through updateList, which rewrites the strings first and then rebuilds the
 * list from them. Both paths sort by numeric code and call notifyDataSetChanged so the rows
 * redraw.
 */
package com.symevia.speeddialfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The list passed in is the one the base ArrayAdapter displays, so removing from or clearing it
 * here changes what the rows show.
 */
public class ListAdapter extends ArrayAdapter<SpeedDialBean>{
    private final Activity context;
    ArrayList<SpeedDialBean> al_speedDial;
	/**
	 * These buttons belong to the popups and are reassigned on each long press, so they point at
	 * the most recently opened popup, not at any one row.
	 */
	Button edit,delete,cancel,editupdate,editcancel;
	Typeface tf1,tf2;


    //*************** Constructor ***************************************
	public ListAdapter(Activity context,ArrayList<SpeedDialBean> description) {
		super(context, R.layout.speeddiallistelement ,description);
		this.context = context;
		this.al_speedDial = description;
	}
	
	//***************** GetView ********************************

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = context.getLayoutInflater();
        // No parent is given, so the attach flag has no effect and the row comes back unattached.
        View rowView = layoutInflater.inflate(R.layout.speeddiallistelement, null,true);
		final TextView code = (TextView) rowView.findViewById(R.id.textView1);
		final TextView name = (TextView) rowView.findViewById(R.id.textView2);
		final TextView number = (TextView) rowView.findViewById(R.id.textView3);
		
		// Rows are filled from the bean at this position; the long-press handlers below read the
		// values back from these TextViews, not from the bean.
		SpeedDialBean sdb = al_speedDial.get(position);
		code.setText(sdb.getCode());
		name.setText(sdb.getName());
		number.setText(sdb.getNumber());

        rowView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                LayoutInflater li = LayoutInflater.from(getContext());
                View viewinflate = li.inflate(R.layout.itemtouchpopup, null);
                final Dialog alert = new Dialog(getContext());
                alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Not cancelable, so the popup closes only through its own buttons.
                alert.setCancelable(false);
                alert.getWindow().setBackgroundDrawable(
                        new ColorDrawable(
                                android.graphics.Color.TRANSPARENT));
                alert.setContentView(viewinflate);
                alert.show();

                edit = (Button) viewinflate.findViewById(R.id.button1);
                delete = (Button) viewinflate.findViewById(R.id.button2);
                cancel = (Button) viewinflate.findViewById(R.id.button3);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                });

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The code shown on the row identifies the entry, and only the first bean
                        // with that code is removed.
                        String code1 = code.getText().toString();

                        for (int i = 0; i < al_speedDial.size(); i++) {
                            if (al_speedDial.get(i).getCode().equals(code1)) {
                                al_speedDial.remove(i);
                                break;
                            }
                        }
                        // The comparator parses each code as an int, so a non-numeric code makes
                        // this sort throw NumberFormatException.
                        Collections.sort(al_speedDial, new SortArrayLists());
                        SpeedDialListScreen.changeRemainingEntriesText(al_speedDial.size());

                        if (al_speedDial.size() == 0)
                            SpeedDialListScreen.helpText.setVisibility(View.VISIBLE);
                        else
                            SpeedDialListScreen.helpText.setVisibility(View.GONE);

                        // The stored strings are rebuilt from the list in its new sorted order;
                        // for example, entries 2 Ann and 5 Bob give code "2@5" and name "Ann@Bob",
                        // and an empty list writes all three as empty strings.
                        String codeFinal = "", nameFinal = "", numberFinal = "";

                        if (al_speedDial.size() != 0) {
                            for (int i = 0; i < al_speedDial.size(); i++) {
                                SpeedDialBean sb = al_speedDial.get(i);
                                // An empty codeFinal marks the first entry, which is written
                                // without a leading separator.
                                if (codeFinal.equals("")) {
                                    codeFinal = sb.getCode();
                                    nameFinal = sb.getName();
                                    numberFinal = sb.getNumber();
                                } else {
                                    codeFinal += "@" + sb.getCode();
                                    nameFinal += "@" + sb.getName();
                                    numberFinal += "@" + sb.getNumber();
                                }
                            }
                        }

                        SharedPreferences.Editor ed = SpeedDialListScreen.pref.edit();
                        ed.putString("code", codeFinal);
                        ed.putString("name", nameFinal);
                        ed.putString("number", numberFinal);
                        // commit writes synchronously, so the stored strings are updated before
                        // the list is redrawn.
                        ed.commit();
                        notifyDataSetChanged();

                        Toast.makeText(getContext(),
                                "Contact assigned to " + code1 + " deleted...",
                                Toast.LENGTH_LONG).show();
                        alert.dismiss();

                    }
                });

                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        LayoutInflater li = LayoutInflater.from(getContext());
                        // The add-manually layout is reused as the edit form, with its first
                        // button relabeled Update and its fields prefilled from the row.
                        View viewinflate = li.inflate(R.layout.addmanuallypopup, null);
                        final Dialog alert2 = new Dialog(getContext());
                        alert2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alert2.setCancelable(false);
                        alert2.getWindow().setBackgroundDrawable(
                                new ColorDrawable(
                                        android.graphics.Color.TRANSPARENT));
                        alert2.setContentView(viewinflate);
                        alert2.show();

                        editupdate = (Button) viewinflate
                                .findViewById(R.id.button1);
                        editupdate.setText("Update");
                        editcancel = (Button) viewinflate
                                .findViewById(R.id.button2);

                        // The old values are captured before editing, so updateList can still find
                        // the stored entry by its old code after the user changes the fields.
                        final String code1 = code.getText().toString();
                        final String name1 = name.getText().toString();
                        final String number1 = number.getText().toString();
                        final EditText codeET = (EditText) viewinflate
                                .findViewById(R.id.editText1);
                        codeET.setText(code1);
                        final EditText nameET = (EditText) viewinflate
                                .findViewById(R.id.editText2);
                        nameET.setText(name1);
                        final EditText numberET = (EditText) viewinflate
                                .findViewById(R.id.editText3);
                        numberET.setText(number1);

                        editcancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Closes both the edit form and the popup under it.
                                alert2.dismiss();
                                alert.dismiss();
                            }
                        });

                        editupdate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String newCode = codeET.getText().toString();
                                String newName = nameET.getText().toString();
                                String newNumber = numberET.getText().toString();
                                // The shared preferences field is loaded here if it is not yet
                                // set, because the lines below read from it.
                                if(SpeedDialListScreen.pref == null)
                                    SpeedDialListScreen.pref=context.getSharedPreferences("myPrefs",Context.MODE_PRIVATE);
                                String prevCode = SpeedDialListScreen.pref.getString("code", "");

                                // An unchanged code skips the duplicate check, since the entry's
                                // own code would match itself. A changed code is checked against
                                // every stored code, and on a match the form stays open and a
                                // toast is shown.
                                if (newCode.equals(code1)) { // Entry remains the same		
                                    updateList(code1, name1, number1, newCode, newName, newNumber);
                                    alert2.dismiss();
                                    alert.dismiss();
                                } else {
                                    if (!isDuplicateEntry(prevCode, newCode)) {
                                        updateList(code1, name1, number1, newCode, newName, newNumber);
                                        alert2.dismiss();
                                        alert.dismiss();
                                    } else {
                                        Toast.makeText(context, newCode + " already assigned to other contact...",
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    }
                });

                return true;
            }
        });

		return rowView;
	}
	
	//************* Function for updating list based on editing entry of SpeedDial Contact *************

	public void updateList(String prevCode,String prevName,String prevNumber, String newCode,String newName,String newNumber) {
		// Replaces the stored entry whose code equals prevCode, then rebuilds the list from the
		// stored strings; prevName and prevNumber are not read. Example: stored codes "2@5@7" with
		// prevCode 5 and newCode 3 become "2@3@7", and after sorting the list shows 2, 3, 7.
		String codeFinal = "",nameFinal = "",numberFinal = "";
		// "@" separates the stored fields, so a name keeps it as the full-width sign
		newName = newName.replace("@", "\uFF20");
		
		String codePrev = SpeedDialListScreen.pref.getString("code", "");
		String namePrev = SpeedDialListScreen.pref.getString("name", "");
		String numberPrev = SpeedDialListScreen.pref.getString("number", "");
		
		// With no separator there are zero or one stored entries, so the new values replace the
		// whole store.
		if(codePrev.contains("@")) {						
			String[] codeArr = codePrev.split("@");
			// A limit of -1 keeps trailing empty fields, so an empty name or number in the last
			// entry still leaves the array aligned with the code array.
			String[] nameArr = namePrev.split("@", -1);
			String[] numberArr = numberPrev.split("@", -1);
			
			// Only the first matching code is changed; if none matches, the strings are rejoined
			// unchanged.
			for(int i=0;i<codeArr.length;i++) {
				if(codeArr[i].equals(prevCode)) {
					codeArr[i] = newCode;
					nameArr[i] = newName;
					numberArr[i] = newNumber;
					break;
				}
			}
			for(int i=0;i<codeArr.length;i++) {
				if(i==0) {
					codeFinal = codeArr[i];
					nameFinal = nameArr[i];
					numberFinal = numberArr[i];
				} else {
					codeFinal += "@" + codeArr[i];
					nameFinal += "@" + nameArr[i];
					numberFinal += "@" + numberArr[i];
				}
			}			
		} else {
			codeFinal = newCode;
			nameFinal = newName;
			numberFinal = newNumber;
		}		
		
		SharedPreferences.Editor ed = SpeedDialListScreen.pref.edit();
		ed.putString("code", codeFinal);
		ed.putString("name", nameFinal);
		ed.putString("number", numberFinal);
		ed.commit();

		Toast.makeText(getContext(), "Speed Dial Updated...", Toast.LENGTH_LONG).show();
		// The list is rebuilt from the strings just written rather than patched in place, so it
		// matches storage entry for entry.
		al_speedDial.clear();
		
		String[] codeArr = codeFinal.split("@");
		String[] nameArr = nameFinal.split("@", -1);
		String[] numberArr = numberFinal.split("@", -1);
		
		for(int i=0;i<codeArr.length;i++) {
			SpeedDialBean sdb = new SpeedDialBean();
			sdb.setCode(codeArr[i]);
			sdb.setName(nameArr[i]);
			sdb.setNumber(numberArr[i]);
			al_speedDial.add(sdb);
		}
		// This sort changes only the displayed order; the stored strings keep the order written
		// above.
		Collections.sort(al_speedDial,new SortArrayLists());
		notifyDataSetChanged();
		
	}
	
	//******************** function for checking duplicate entry in SpeedDial Contacts ******************
	
	public boolean isDuplicateEntry(String prevCodeString,String newCode) {
		// Compares newCode with each "@"-separated stored code by exact equality, so 5 does not
		// match 15.
		boolean flag = false;
		String[] codeArr = prevCodeString.split("@");
		for(int i=0;i<codeArr.length;i++) {
			if(codeArr[i].equals(newCode)) {
				flag = true;
				break;
			}
		}		
		return flag;
	}	
	
	//******************* SortArrayLists used for sorting list of SpeedDial Contacts in ascending order ***************************************

	public class SortArrayLists implements Comparator<SpeedDialBean> {
		@Override
		public int compare(SpeedDialBean sdb1, SpeedDialBean sdb2) {

			// Codes compare as numbers, so 10 sorts after 9; a code that is not an integer makes
			// parseInt throw.
			Integer c1 =Integer.parseInt(sdb1.getCode());
			Integer c2 =Integer.parseInt(sdb2.getCode());

			return c1.compareTo(c2);
		}
	}

	
}
