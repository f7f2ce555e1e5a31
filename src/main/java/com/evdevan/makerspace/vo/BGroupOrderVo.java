/*
 * Holds one group-buy order's number, total, group price, group name and location as strings, and
 * carries them between screens through a Parcel.
 */
package com.evdevan.makerspace.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A seller-side group-buy order list. Only its ListBean, one order, is used by present code.
 */
public class BGroupOrderVo {
    /**
     * One group-buy order, passed as the "listBean" extra, hence Parcelable.
     */
    public static class ListBean implements Parcelable {
        /**
         * All five fields are stored as strings and none is parsed here.
         */
        private String number;
        private String total;
        private String groupprice;
        private String groupname;
        private String location;

        /**
         * Lets a bean be built empty and filled by the setters.
         */
        public ListBean() {
        }

        /**
         * Reads the five strings in the order writeToParcel writes them: number, total, group
         * price, group name, location. Since all are strings, a mismatch in order would swap
         * values without any error.
         */
        protected ListBean(Parcel in) {
            number = in.readString();
            total = in.readString();
            groupprice = in.readString();
            groupname = in.readString();
            location = in.readString();
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getGroupprice() {
            return groupprice;
        }

        public void setGroupprice(String groupprice) {
            this.groupprice = groupprice;
        }

        public String getGroupname() {
            return groupname;
        }

        public void setGroupname(String groupname) {
            this.groupname = groupname;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(number);
            dest.writeString(total);
            dest.writeString(groupprice);
            dest.writeString(groupname);
            dest.writeString(location);
        }

        /**
         * No file descriptors are written, so no content flags are reported.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable requires this static CREATOR; the platform uses it to rebuild the order from
         * the extra, and newArray for arrays of it.
         */
        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel in) {
                return new ListBean(in);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };
    }
}
