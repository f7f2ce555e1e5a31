/*
 * Offers six fixed recharge amounts as buttons, from 10000 down to 100 yuan, each a MoneyBean
 * whose select flag decides between an orange and a plain look. Selection lives only in those
 * beans: setIndex and cancleAll clear flags, getSelectItem reads the first one set, and getView
 * paints from them. None of these methods calls notifyDataSetChanged, so a change shows only once
 * the view is redrawn.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.evdevan.makerspace.vo.MoneyBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.List;

public class CardShopAdapter extends BaseAdapter {

    /**
     * Holder of the row getView handled last; each call reassigns it before use.
     */
    private ViewHolder viewHolder;
    private List<MoneyBean> list = new ArrayList<>();
    private Context context;

    public CardShopAdapter(Context context){
        // Indexes 0 to 5 hold 10000, 5000, 1000, 500, 200 and 100 yuan, and setIndex and cancleAll
        // rely on this order and on exactly six entries.
        for (int i = 0; i < 6; i++) {
            MoneyBean moneyBean = new MoneyBean();
            if (i == 0) {
                moneyBean.setText("10000元");
            } else if (i == 1) {
                moneyBean.setText("5000元");
            } else if (i == 2) {
                moneyBean.setText("1000元");
            } else if (i == 3) {
                moneyBean.setText("500元");
            } else if (i == 4) {
                moneyBean.setText("200元");
            } else if (i == 5) {
                moneyBean.setText("100元");
            }
            list.add(moneyBean);
        }
        this.context = context;
    }


    /**
     * Returns the first selected amount, or null when none is selected.
     */
    public MoneyBean getSelectItem(){
        MoneyBean bean = null;
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).isSelect()){
                bean=list.get(i);
                break;
            }
        }
        return bean;
    }

    /**
     * Clears the flags of all six amounts.
     */
    public void cancleAll(){
        list.get(1).setSelect(false);
        list.get(0).setSelect(false);
        list.get(2).setSelect(false);
        list.get(3).setSelect(false);
        list.get(4).setSelect(false);
        list.get(5).setSelect(false);
    }

    /**
     * Clears every flag except the one at index and leaves that one as it was. For example,
     * setIndex(2) clears items 0, 1, 3, 4 and 5. An index outside 0 to 5 changes nothing.
     */
    public void setIndex(int index){
        if(index==0){
            list.get(1).setSelect(false);
            list.get(2).setSelect(false);
            list.get(3).setSelect(false);
            list.get(4).setSelect(false);
            list.get(5).setSelect(false);
        }else if(index==1){
            list.get(0).setSelect(false);
            list.get(2).setSelect(false);
            list.get(3).setSelect(false);
            list.get(4).setSelect(false);
            list.get(5).setSelect(false);
        }else if(index==2){
            list.get(0).setSelect(false);
            list.get(1).setSelect(false);
            list.get(3).setSelect(false);
            list.get(4).setSelect(false);
            list.get(5).setSelect(false);
        }else if(index==3){
            list.get(0).setSelect(false);
            list.get(1).setSelect(false);
            list.get(2).setSelect(false);
            list.get(4).setSelect(false);
            list.get(5).setSelect(false);
        }else if(index==4){
            list.get(0).setSelect(false);
            list.get(1).setSelect(false);
            list.get(2).setSelect(false);
            list.get(3).setSelect(false);
            list.get(5).setSelect(false);
        }else if(index==5){
            list.get(0).setSelect(false);
            list.get(1).setSelect(false);
            list.get(2).setSelect(false);
            list.get(3).setSelect(false);
            list.get(4).setSelect(false);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new view is inflated and gets its holder stored as the tag; a recycled view
        // reuses the holder from its tag.
        if(convertView==null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_money, null);
            viewHolder.bt_recharge = (Button) convertView.findViewById(R.id.bt_recharge);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MoneyBean moneyBean = list.get(position);
        viewHolder.bt_recharge.setText(moneyBean.getText());
        // Both background and text colour are set in each branch, so a recycled button drops the
        // look of the amount it showed before.
        if(moneyBean.isSelect()){
            viewHolder.bt_recharge.setBackgroundResource(R.drawable.round_corner_btn_orange);
            viewHolder.bt_recharge.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            viewHolder.bt_recharge.setBackgroundResource(R.drawable.bt_recharge_bg);
            viewHolder.bt_recharge.setTextColor(context.getResources().getColor(R.color.black));
        }

        return convertView;
    }

    private class ViewHolder{
        public Button bt_recharge;
    }

}
