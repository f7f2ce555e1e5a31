/*
 * Fills the linked columns from the province list through AddressProvider, which always reports
 * three columns. On submit, it looks up the chosen province, city and county by the selected
 * indexes and passes null for a city or county whose list is empty.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

/**
 * Stand-in for the AndroidPicker address picker: province, city and county columns linked
 * through {@link Province#getCities()} and {@link City#getCounties()}.
 */
public class AddressPicker extends LinkagePicker<Province, City> {

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    private final ArrayList<Province> provinces;
    private OnAddressPickListener onAddressPickListener;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity, new AddressProvider(provinces));
        this.provinces = provinces;
    }

    public void setColumnWeight(float provinceWeight, float cityWeight, float countyWeight) {
        columnWeights = new float[]{provinceWeight, cityWeight, countyWeight};
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        onAddressPickListener = listener;
    }

    @Override
    protected void onSubmit() {
        super.onSubmit();
        if (onAddressPickListener == null || provinces.isEmpty()) {
            return;
        }
        Province province = provinces.get(selectedFirstIndex);
        List<City> cities = province.getCities();
        City city = cities.isEmpty() ? null : cities.get(selectedSecondIndex);
        County county = city == null || city.getCounties().isEmpty() ? null : city.getCounties().get(selectedThirdIndex);
        onAddressPickListener.onAddressPicked(province, city, county);
    }

    private static class AddressProvider implements DataProvider {
        private final List<Province> provinces;

        AddressProvider(List<Province> provinces) {
            this.provinces = provinces;
        }

        @Override
        public boolean isOnlyTwo() {
            return false;
        }

        @Override
        public List<String> provideFirstData() {
            List<String> names = new ArrayList<>();
            for (Province province : provinces) {
                names.add(province.getAreaName());
            }
            return names;
        }

        @Override
        public List<String> provideSecondData(int firstIndex) {
            List<String> names = new ArrayList<>();
            for (City city : provinces.get(firstIndex).getCities()) {
                names.add(city.getAreaName());
            }
            return names;
        }

        @Override
        public List<String> provideThirdData(int firstIndex, int secondIndex) {
            List<String> names = new ArrayList<>();
            for (County county : provinces.get(firstIndex).getCities().get(secondIndex).getCounties()) {
                names.add(county.getAreaName());
            }
            return names;
        }
    }
}
