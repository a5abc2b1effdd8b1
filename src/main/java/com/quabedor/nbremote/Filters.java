/*
 * Provides a settings screen for filter and sort options, and every change is written straight
 * into the shared SettingData.filters object rather than kept in the fragment. Toggle listeners
 * copy a button's checked state into a boolean field. The profile, age, size and sort-column
 * listeners open an AlertDialog, store the chosen or typed value, then call update() to redraw
 * every label from SettingData. onCreateView attaches all listeners by view id and fills the
 * labels through update(View), because getView() still returns null at that point.
 */
package com.quabedor.nbremote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Keeps no filter state of its own, so recreating the fragment or its view loses nothing; all
 * values live in SettingData.filters and are read back whenever the labels are redrawn.
 */
public class Filters extends Fragment {

    private View.OnClickListener enableListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // CompoundButton flips its checked state before the click listener runs, so
            // isChecked() already holds the new value and the button needs no redraw here.
            SettingData.filters.FILTER_ENABLED = ((ToggleButton) v).isChecked();
        }
    };

    /**
     * Shows every FilterProfileValues constant in a single-choice list and stores the one the user
     * taps.
     */
    private View.OnClickListener filterProfileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayAdapter<FilterProfileValues> filterProfileValuesArrayAdapter =
                    new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, FilterProfileValues.values());
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Set filter profile");
            // The preselected row is the current profile's ordinal, which assumes list positions
            // equal enum ordinals; this holds because the adapter is built from values(), which is
            // in ordinal order.
            builder.setSingleChoiceItems(filterProfileValuesArrayAdapter, SettingData.filters.FILTER_PROFILE.ordinal(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            switch (which) {
                                // The position is mapped to a constant by hand, so these cases
                                // must match the order of FilterProfileValues.values(). A position
                                // with no case leaves the profile unchanged, but the dialog is
                                // still dismissed and the labels redrawn.
                                case 0:
                                    SettingData.filters.FILTER_PROFILE = FilterProfileValues.None;
                                    break;
                                case 1:
                                    SettingData.filters.FILTER_PROFILE = FilterProfileValues.Global;
                                    break;
                                case 2:
                                    SettingData.filters.FILTER_PROFILE = FilterProfileValues.MP3;
                                    break;
                                case 3:
                                    SettingData.filters.FILTER_PROFILE = FilterProfileValues.Multimedia;
                                    break;
                                case 4:
                                    SettingData.filters.FILTER_PROFILE = FilterProfileValues.Pictures;
                                    break;
                                case 5:
                                    SettingData.filters.FILTER_PROFILE = FilterProfileValues.RarArchives;
                                    break;
                            }
                            // A single-choice list has no OK button, so a tap both picks the value
                            // and closes the dialog here.
                            dialog.dismiss();
                            // Redraws filters_filterProfileText, which shows the profile through
                            // its toString().
                            update();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    };

    private View.OnClickListener hideOldListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SettingData.filters.HIDE_OLD = ((ToggleButton) v).isChecked();
        }
    };

    /**
     * Asks for a whole number of days in the shared dialog_set_age layout and stores it in
     * MAXIMUM_POST_AGE; closing the dialog without pressing Ok keeps the old value.
     */
    private View.OnClickListener maxPostAgeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialogView = inflater.inflate(R.layout.dialog_set_age, null);
            final EditText editText = (EditText) dialogView.findViewById(R.id.set_age_edit_text);
            builder.setView(dialogView);
            builder.setTitle("Set Max Age (0 for no limit)");
            // Add action buttons
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // Integer.valueOf accepts only whole decimal numbers within int range, so
                        // "30" stores 30 and "-3" stores -3. Input such as "1.5" or "abc" throws
                        // NumberFormatException, which is caught below.
                        SettingData.filters.MAXIMUM_POST_AGE = Integer.valueOf(editText.getText().toString());
                    } catch (NullPointerException | NumberFormatException ex) {
                        // Bad input leaves the number unchanged
                    }
                    // Runs even when parsing failed, so the label then shows the unchanged stored
                    // age again.
                    update();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    };

    /**
     * Works like the max-age dialog but writes MINIMUM_POST_AGE; the same parse rules apply, so
     * "7" stores 7 and "7.5" is ignored.
     */
    private View.OnClickListener minPostAgeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialogView = inflater.inflate(R.layout.dialog_set_age, null);
            final EditText editText = (EditText) dialogView.findViewById(R.id.set_age_edit_text);
            builder.setView(dialogView);
            builder.setTitle("Set Min Age");
            // Add action buttons
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        SettingData.filters.MINIMUM_POST_AGE = Integer.valueOf(editText.getText().toString());
                    } catch (NullPointerException | NumberFormatException ex) {
                        // Bad input leaves the number unchanged
                    }
                    update();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    };

    /**
     * Asks for a number, and the button pressed picks the unit: GB, MB or KB. Each button
     * multiplies the typed value by its SizeConvert factor and stores the result in
     * MAXIMUM_POST_SIZE as a byte count.
     */
    private View.OnClickListener maxPostSizeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialogView = inflater.inflate(R.layout.dialog_set_age, null);
            final EditText editText = (EditText) dialogView.findViewById(R.id.set_age_edit_text);
            builder.setView(dialogView);
            builder.setTitle("Set Max Size (in GB) (0 for no limit)");
            // Add action buttons
            builder.setPositiveButton("GB", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // SizeConvert.GB is 1024 * 1024 * 1024, so GB here is binary. The long cast
                        // truncates toward zero: "1.5" stores 1610612736 bytes. Double.valueOf
                        // also accepts "NaN", which casts to 0. "Infinity" or very large inputs
                        // cast to Long.MAX_VALUE, and negative input is stored as is.
                        SettingData.filters.MAXIMUM_POST_SIZE = (long) (SizeConvert.GB * Double.valueOf(editText.getText().toString()));
                    } catch (NullPointerException | NumberFormatException ex) {
                        // Bad input leaves the number unchanged
                    }
                    update();
                }
            });
            builder.setNeutralButton("MB", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // SizeConvert.MB is 1024 * 1024: "0.5" stores 524288 bytes.
                        SettingData.filters.MAXIMUM_POST_SIZE = (long) (SizeConvert.MB * Double.valueOf(editText.getText().toString()));
                    } catch (NullPointerException | NumberFormatException ex) {
                        // Bad input leaves the number unchanged
                    }
                    update();
                }
            });
            builder.setNegativeButton("KB", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Uses the same double multiply and truncating long cast as the GB and MB
                        // buttons, with the factor SizeConvert.KB.
                        SettingData.filters.MAXIMUM_POST_SIZE = (long) (SizeConvert.KB * Double.valueOf(editText.getText().toString()));
                    } catch (NullPointerException | NumberFormatException ex) {
                        // Bad input leaves the number unchanged
                    }
                    update();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    };

    /**
     * Mirrors the max-size dialog but writes MINIMUM_POST_SIZE. The title gives no no-limit value,
     * and a typed 0 is simply stored as 0 bytes.
     */
    private View.OnClickListener minPostSizeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialogView = inflater.inflate(R.layout.dialog_set_age, null);
            final EditText editText = (EditText) dialogView.findViewById(R.id.set_age_edit_text);
            builder.setView(dialogView);
            builder.setTitle("Set Min Size");
            // Add action buttons
            builder.setPositiveButton("GB", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // Parses as a double, so fractional input such as "2.5" is allowed. The
                        // product is truncated toward zero by the long cast, the same as in the
                        // max-size GB handler.
                        SettingData.filters.MINIMUM_POST_SIZE = (long) (SizeConvert.GB * Double.valueOf(editText.getText().toString()));
                    } catch (NullPointerException | NumberFormatException ex) {
                        // Bad input leaves the number unchanged
                    }
                    update();
                }
            });
            builder.setNeutralButton("MB", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        SettingData.filters.MINIMUM_POST_SIZE = (long) (SizeConvert.MB * Double.valueOf(editText.getText().toString()));
                    } catch (NullPointerException | NumberFormatException ex) {
                        // Bad input leaves the number unchanged
                    }
                    update();
                }
            });
            builder.setNegativeButton("KB", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        SettingData.filters.MINIMUM_POST_SIZE = (long) (SizeConvert.KB * Double.valueOf(editText.getText().toString()));
                    } catch (NullPointerException | NumberFormatException ex) {
                        // Bad input leaves the number unchanged
                    }
                    update();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    };

    /**
     * Works like enableListener: the toggle has already flipped, so its checked state becomes
     * SORT_ASCENDING.
     */
    private View.OnClickListener sortAscendingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SettingData.filters.SORT_ASCENDING = ((ToggleButton) v).isChecked();
        }
    };

    /**
     * Shows every ColumnSortValues constant in a single-choice list and stores the one tapped as
     * SORT_COLUMN.
     */
    private View.OnClickListener sortColumnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayAdapter<ColumnSortValues> columnSortValuesArrayAdapter =
                    new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, ColumnSortValues.values());
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Set Sort Column");
            // As with the profile dialog, the current column's ordinal marks the preselected row.
            builder.setSingleChoiceItems(columnSortValuesArrayAdapter, SettingData.filters.SORT_COLUMN.ordinal(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            switch (which) {
                                // The cases must follow the order of ColumnSortValues.values()
                                // used to build the list. An unmatched position keeps the current
                                // column.
                                case 0:
                                    SettingData.filters.SORT_COLUMN = ColumnSortValues.Subject;
                                    break;
                                case 1:
                                    SettingData.filters.SORT_COLUMN = ColumnSortValues.Status;
                                    break;
                                case 2:
                                    SettingData.filters.SORT_COLUMN = ColumnSortValues.Size;
                                    break;
                                case 3:
                                    SettingData.filters.SORT_COLUMN = ColumnSortValues.Date;
                                    break;
                                case 4:
                                    SettingData.filters.SORT_COLUMN = ColumnSortValues.From;
                                    break;
                            }
                            // Labels are redrawn before the dialog is dismissed. The profile
                            // dialog does these in the other order, and both orders give the same
                            // result.
                            update();
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    };

    /**
     * Inflates fragment_filters without attaching it to the container, since the fragment manager
     * attaches the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_filters, container, false);
        // Each view id must exist in fragment_filters, otherwise findViewById returns null and
        // setting the listener throws.
        v.findViewById(R.id.filters_enableToggle).setOnClickListener(enableListener);
        v.findViewById(R.id.filters_filterProfile).setOnClickListener(filterProfileListener);
        v.findViewById(R.id.filters_hideOldToggle).setOnClickListener(hideOldListener);
        v.findViewById(R.id.filters_maxPostAge).setOnClickListener(maxPostAgeListener);
        v.findViewById(R.id.filters_maxPostSize).setOnClickListener(maxPostSizeListener);
        v.findViewById(R.id.filters_minPostAge).setOnClickListener(minPostAgeListener);
        v.findViewById(R.id.filters_minPostSize).setOnClickListener(minPostSizeListener);
        v.findViewById(R.id.filters_sortAscendingToggle).setOnClickListener(sortAscendingListener);
        v.findViewById(R.id.filters_sortColumn).setOnClickListener(sortColumnListener);
        // getView() returns null until this method returns, so the labels are filled through the
        // overload that takes the freshly inflated view.
        update(v);
        return v;
    }

    /**
     * Copies every SettingData.filters value into its widget. Sizes are shown through
     * SizeConvert.convertBytes, ages as the number followed by " Days", and enum values through
     * their toString().
     */
    private void update() {
        // Called only from dialog handlers, which run while the view exists. Calling this before
        // onCreateView or after the view is destroyed would throw on the null view.
        View v = getView();
        ((ToggleButton) v.findViewById(R.id.filters_enableToggle)).setChecked(SettingData.filters.FILTER_ENABLED);
        ((ToggleButton) v.findViewById(R.id.filters_hideOldToggle)).setChecked(SettingData.filters.HIDE_OLD);
        ((ToggleButton) v.findViewById(R.id.filters_sortAscendingToggle)).setChecked(SettingData.filters.SORT_ASCENDING);
        ((TextView) v.findViewById(R.id.filters_maxPostSizeText)).setText(SizeConvert.convertBytes(SettingData.filters.MAXIMUM_POST_SIZE));
        ((TextView) v.findViewById(R.id.filters_minPostSizeText)).setText(SizeConvert.convertBytes(SettingData.filters.MINIMUM_POST_SIZE));
        ((TextView) v.findViewById(R.id.filters_maxPostAgeText)).setText(SettingData.filters.MAXIMUM_POST_AGE + " Days");
        ((TextView) v.findViewById(R.id.filters_minPostAgeText)).setText(SettingData.filters.MINIMUM_POST_AGE + " Days");
        ((TextView) v.findViewById(R.id.filters_filterProfileText)).setText(SettingData.filters.FILTER_PROFILE + "");
        ((TextView) v.findViewById(R.id.filters_sortColumnText)).setText(SettingData.filters.SORT_COLUMN + "");
    }

    /**
     * Has the same body as update() but takes the view explicitly, so that onCreateView can call
     * it. Any widget added to one overload must be added to the other as well.
     */
    private void update(View v) {
        ((ToggleButton) v.findViewById(R.id.filters_enableToggle)).setChecked(SettingData.filters.FILTER_ENABLED);
        ((ToggleButton) v.findViewById(R.id.filters_hideOldToggle)).setChecked(SettingData.filters.HIDE_OLD);
        ((ToggleButton) v.findViewById(R.id.filters_sortAscendingToggle)).setChecked(SettingData.filters.SORT_ASCENDING);
        ((TextView) v.findViewById(R.id.filters_maxPostSizeText)).setText(SizeConvert.convertBytes(SettingData.filters.MAXIMUM_POST_SIZE));
        ((TextView) v.findViewById(R.id.filters_minPostSizeText)).setText(SizeConvert.convertBytes(SettingData.filters.MINIMUM_POST_SIZE));
        ((TextView) v.findViewById(R.id.filters_maxPostAgeText)).setText(SettingData.filters.MAXIMUM_POST_AGE + " Days");
        ((TextView) v.findViewById(R.id.filters_minPostAgeText)).setText(SettingData.filters.MINIMUM_POST_AGE + " Days");
        ((TextView) v.findViewById(R.id.filters_filterProfileText)).setText(SettingData.filters.FILTER_PROFILE + "");
        ((TextView) v.findViewById(R.id.filters_sortColumnText)).setText(SettingData.filters.SORT_COLUMN + "");
    }
}
