/*
 * Shows two NumberPickers at the bottom of the screen: the first lists the province names, the
 * second the cities of the selected province. Moving the province wheel refills the city wheel and
 * puts it at its first city. Confirm dismisses and hands the province's position and name and the
 * city's position and name to the callback; cancel only dismisses. Both starting positions are
 * clamped into range.
 */
package com.lormevio.sports.fitness.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.listener.ProgressCallback;
import com.pelrorex.tryfits.common.data.commonDatas.ChinaCity;

import java.util.List;

/**
 * Picks a province and one of its cities from the bottom of the screen, starting at the given
 * positions; confirming reports both positions and names.
 */
public class CityPickerDialog extends Dialog {

    private final List<ChinaCity> provinces;
    private final NumberPicker provincePicker;
    private final NumberPicker cityPicker;

    public CityPickerDialog(Context context, List<ChinaCity> provinces, int provincePosition, int cityPosition,
                            final ProgressCallback callback) {
        super(context);
        this.provinces = provinces;
        // Must come before setContentView, because Android refuses window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_city_picker_layout);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width and only as tall as the pickers, held to the bottom edge by the gravity
            // above.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        provincePicker = (NumberPicker) findViewById(R.id.city_picker_province);
        cityPicker = (NumberPicker) findViewById(R.id.city_picker_city);
        String[] names = new String[provinces.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = provinces.get(i).getName();
        }
        provincePicker.setMinValue(0);
        provincePicker.setMaxValue(names.length - 1);
        provincePicker.setDisplayedValues(names);
        provincePicker.setWrapSelectorWheel(false);
        // Clamping: a start of -1 becomes 0, and 50 in a list of 34 becomes 33.
        provincePicker.setValue(Math.min(Math.max(provincePosition, 0), names.length - 1));
        showCities(provincePicker.getValue(), cityPosition);
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                // A new province starts at its first city, since the old city index belongs to
                // another list.
                showCities(newValue, 0);
            }
        });
        findViewById(R.id.city_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.city_picker_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The pickers' values are indexes into provinces and its cities; the displayed
                // names change only what is drawn.
                ChinaCity province = CityPickerDialog.this.provinces.get(provincePicker.getValue());
                ChinaCity.CityBean city = province.getCities().get(cityPicker.getValue());
                callback.onProgress(provincePicker.getValue(), province.getName(), cityPicker.getValue(), city.getName());
            }
        });
    }

    private void showCities(int provincePosition, int cityPosition) {
        List<ChinaCity.CityBean> cities = provinces.get(provincePosition).getCities();
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.get(i).getName();
        }
        // Cleared first because setMaxValue redraws the wheel through the current names, and a new
        // max past the old array's end would index beyond it.
        cityPicker.setDisplayedValues(null);
        cityPicker.setMinValue(0);
        cityPicker.setMaxValue(names.length - 1);
        cityPicker.setDisplayedValues(names);
        cityPicker.setWrapSelectorWheel(false);
        cityPicker.setValue(Math.min(Math.max(cityPosition, 0), names.length - 1));
    }
}
