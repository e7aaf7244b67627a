// Stand-in for the com.countrypicker library's CountryPicker: a dialog listing the platform's
// countries (Locale.getISOCountries, by display name) that hands the tapped one's name and
// upper-case ISO code to its listener.
package com.countrypicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Arrays;
import java.util.Locale;

/**
 * newInstance stores the title in the fragment's arguments for onCreateDialog to read back; a tap
 * made before setListener has been called closes the list without reporting the country.
 */
public class CountryPicker extends DialogFragment {
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        picker.setArguments(arguments);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Locale[] countries = new Locale[Locale.getISOCountries().length];
        for (int i = 0; i < countries.length; i++) {
            countries[i] = new Locale("", Locale.getISOCountries()[i]);
        }
        Arrays.sort(countries, (a, b) -> a.getDisplayCountry().compareToIgnoreCase(b.getDisplayCountry()));
        final String[] names = new String[countries.length];
        for (int i = 0; i < countries.length; i++) {
            names[i] = countries[i].getDisplayCountry();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setItems(names, (dialog, which) -> {
                    if (listener != null) {
                        listener.onSelectCountry(names[which], countries[which].getCountry().toUpperCase(Locale.ROOT));
                    }
                })
                .create();
    }
}
