// Stand-in for the com.countrypicker library's CountryPickerListener: told the picked country.
package com.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code);
}
