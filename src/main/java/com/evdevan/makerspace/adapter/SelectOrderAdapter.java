/*
 * Backs an expandable list whose group rows are the strings in schools and whose child rows are
 * the strings in dormitorys, and it remembers one selected child by group and child index.
 * dormitorys is indexed in parallel with schools, so entry i holds the children of group i.
 * Callers mark a selection with setPosition, which refreshes the list so that getChildView
 * highlights that one row. They read the selection back either as indices or as the pair of names.
 * Group and child rows reuse recycled views through holders stored in the view tags.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

public class SelectOrderAdapter  extends BaseExpandableListAdapter {

    private final ArrayList<ArrayList<String>> dormitorys;
    private final ArrayList<String> schools;
    private final Context context;
    /**
     * Selected group and child indices; -1 in both means nothing is selected yet.
     */
    private int  mGroupPosition=-1;
    private int  mChindPosition=-1;

    public SelectOrderAdapter(Context context,ArrayList<String> schools, ArrayList<ArrayList<String>> dormitorys) {
        this.context=context;
        this.dormitorys=dormitorys;
        this.schools=schools;
    }

    /**
     * The indices must be valid for schools and dormitorys, because getGroupChildName looks them
     * up directly. notifyDataSetChanged redraws the rows so the highlight moves to the new child.
     */
    public void setPosition(int groupPosition, int chindPosition){
        mGroupPosition=groupPosition;
        mChindPosition=chindPosition;
        notifyDataSetChanged();
    }

    /**
     * Returns a fresh two-element array, group index first, so callers cannot change the stored
     * selection through it.
     */
    public int[] getGroupChildPosition(){
        return  new int[]{mGroupPosition,mChindPosition};
    }

    /**
     * Empty when nothing is selected (both indices -1). Otherwise it holds two entries, the group
     * name and then the child name; for example, selection (1, 0) gives [schools[1],
     * dormitorys[1][0]].
     */
    public ArrayList<String> getGroupChildName(){
        ArrayList<String> temps=new ArrayList<String>();
        if(mGroupPosition==-1&&mChindPosition==-1){
        }else {
            temps.add(schools.get(mGroupPosition));
            temps.add(dormitorys.get(mGroupPosition).get(mChindPosition));
        }
        return temps;
    }


    @Override
    public int getGroupCount() {
        return schools.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if dormitorys has fewer entries than schools, so the two lists must have matching
        // sizes.
        return dormitorys.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return schools.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return dormitorys.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Every child reports id 0 and hasStableIds returns false, so positions, not ids, identify a
     * selection here.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder  groupViewHolder;
        // A null convertView means no recycled row is available, so the row is inflated and its
        // holder is stored in the tag for later reuse.
        if (convertView==null){
             groupViewHolder=new GroupViewHolder();
             convertView=LayoutInflater.from(context).inflate(R.layout.item_group_select,null);
             groupViewHolder.tv_groupname=(TextView)convertView.findViewById(R.id.tv_groupname);
             groupViewHolder.iv_right=(ImageView)convertView.findViewById(R.id.iv_right);
             convertView.setTag(groupViewHolder);
        }else {
             groupViewHolder= (GroupViewHolder) convertView.getTag();
        }

        groupViewHolder.tv_groupname.setText(schools.get(groupPosition));
        // Expanded groups show expand_right and collapsed ones show expand_down.
        if (isExpanded){
            groupViewHolder.iv_right.setImageResource(R.mipmap.expand_right);
        }else {
            groupViewHolder.iv_right.setImageResource(R.mipmap.expand_down);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder  childViewHolder;
        if (convertView==null){
            childViewHolder=new ChildViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.item_child_select,null);
            childViewHolder.tv_childname=(TextView)convertView.findViewById(R.id.tv_childname);
            convertView.setTag(childViewHolder);
        }else {
            childViewHolder= (ChildViewHolder) convertView.getTag();
        }
        childViewHolder.tv_childname.setText(dormitorys.get(groupPosition).get(childPosition));

        // Both branches set the background and the text colour, because a recycled row may still
        // carry the highlight of a previously selected child.
        if (groupPosition==mGroupPosition&&childPosition==mChindPosition){
            convertView.setBackgroundResource(com.lzy.imagepicker.R.color.theme_color);
            childViewHolder.tv_childname.setTextColor(context.getResources().getColor(com.isoft.library.R.color.white));
        }else {
            convertView.setBackgroundResource(android.R.color.transparent);
            childViewHolder.tv_childname.setTextColor(context.getResources().getColor(R.color.tab_unchecked));
        }

        return convertView;

    }

    /**
     * Returning true makes every child clickable, since ExpandableListView delivers child clicks
     * only for selectable children.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }



    private class GroupViewHolder{
        public TextView tv_groupname;
        public ImageView iv_right;

    }

    private class ChildViewHolder{
        public TextView tv_childname;
    }



}
