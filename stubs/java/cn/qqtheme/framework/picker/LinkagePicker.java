package cn.qqtheme.framework.picker;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.widget.WheelView;

/**
 * Stand-in for the AndroidPicker linkage picker: two or three linked columns fed by a
 * {@link DataProvider}. Picking a row in a column reloads the columns after it.
 */
public class LinkagePicker<Fst, Snd> extends WheelPicker {

    public interface DataProvider {
        boolean isOnlyTwo();

        List<String> provideFirstData();

        List<String> provideSecondData(int firstIndex);

        List<String> provideThirdData(int firstIndex, int secondIndex);
    }

    public interface OnStringPickListener {
        void onPicked(String first, String second, String third);
    }

    private final DataProvider provider;
    protected int selectedFirstIndex = 0;
    protected int selectedSecondIndex = 0;
    protected int selectedThirdIndex = 0;
    private OnStringPickListener onStringPickListener;
    private WheelView firstView;
    private WheelView secondView;
    private WheelView thirdView;

    public LinkagePicker(Activity activity, DataProvider provider) {
        super(activity);
        this.provider = provider;
    }

    public void setSelectedIndex(int firstIndex, int secondIndex) {
        setSelectedIndex(firstIndex, secondIndex, 0);
    }

    public void setSelectedIndex(int firstIndex, int secondIndex, int thirdIndex) {
        selectedFirstIndex = firstIndex;
        selectedSecondIndex = secondIndex;
        selectedThirdIndex = thirdIndex;
    }

    public void setOnStringPickListener(OnStringPickListener listener) {
        onStringPickListener = listener;
    }

    @Override
    protected List<WheelView> makeColumns() {
        List<WheelView> columns = new ArrayList<>();
        firstView = createWheel();
        firstView.setItems(provider.provideFirstData(), selectedFirstIndex);
        selectedFirstIndex = firstView.getSelectedIndex();
        firstView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                selectedFirstIndex = index;
                selectedSecondIndex = 0;
                selectedThirdIndex = 0;
                fillSecond();
            }
        });
        columns.add(firstView);

        secondView = createWheel();
        secondView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                selectedSecondIndex = index;
                selectedThirdIndex = 0;
                fillThird();
            }
        });
        columns.add(secondView);

        if (!provider.isOnlyTwo()) {
            thirdView = createWheel();
            thirdView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
                @Override
                public void onSelected(int index) {
                    selectedThirdIndex = index;
                }
            });
            columns.add(thirdView);
        }
        fillSecond();
        return columns;
    }

    private void fillSecond() {
        List<String> data = firstView.getItems().isEmpty() ? null : provider.provideSecondData(selectedFirstIndex);
        secondView.setItems(data, selectedSecondIndex);
        selectedSecondIndex = secondView.getSelectedIndex();
        fillThird();
    }

    private void fillThird() {
        if (thirdView == null) {
            return;
        }
        List<String> data = secondView.getItems().isEmpty() ? null
                : provider.provideThirdData(selectedFirstIndex, selectedSecondIndex);
        thirdView.setItems(data, selectedThirdIndex);
        selectedThirdIndex = thirdView.getSelectedIndex();
    }

    @Override
    protected void onSubmit() {
        if (onStringPickListener != null) {
            onStringPickListener.onPicked(firstView.getSelectedText(), secondView.getSelectedText(),
                    thirdView == null ? null : thirdView.getSelectedText());
        }
    }
}
