/*
 * Carries one market order between screens as a Parcelable: the scalar fields are strings, and the
 * product lines are a typed list of OrderMarketDetail. The parcel constructor must read fields in
 * exactly the order writeToParcel writes them (id through shopid, then the detail list, then
 * settlementno and time), because Parcel values are positional; a new field has to go in at the
 * same place on both sides, or every later read is shifted. CREATOR is how Android rebuilds the
 * object from a parcel, and OrderMarketDetail follows the same pattern for its three fields.
 */
package com.evdevan.makerspace.market.vo;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * A market order as the order detail and evaluate screens get it through the "data" extra. It is
 * built by hand from a HomeOrderInfoBean, so it is Parcelable. Every field is text; total, coupon
 * and deliveryfee are parsed as floats by the readers.
 */
public class OrderMarketBean implements Parcelable {
    private String id;
    private String state;
    private String pjstate;
    private String usestate;
    private String total;
    private String coupon;
    private String deliveryfee;
    private String shoppingbag;
    private String shoppingbagnum;
    private String condition;
    private String moldtype;
    /**
     * Nothing sets shopid and it has no setter, so it is always null.
     */
    private String shopid;
    /**
     * Written with writeTypedList and read with createTypedArrayList, so a null list is written as
     * a marker and comes back as null rather than as an empty list.
     */
    private ArrayList<OrderMarketDetail> detail;
    /**
     * Order number and order time, as the order lists show them.
     */
    private String settlementno;
    private String time;

    /**
     * Leaves every field null. settlementno and time have no setters, so on an object built this
     * way they stay null unless it came from a parcel.
     */
    public OrderMarketBean() {
    }

    /**
     * readString returns null wherever writeString wrote null, so unset fields stay null after the
     * trip.
     */
    protected OrderMarketBean(Parcel in) {
        id = in.readString();
        state = in.readString();
        pjstate = in.readString();
        usestate = in.readString();
        total = in.readString();
        coupon = in.readString();
        deliveryfee = in.readString();
        shoppingbag = in.readString();
        shoppingbagnum = in.readString();
        condition = in.readString();
        moldtype = in.readString();
        shopid = in.readString();
        // Each line is rebuilt as a new OrderMarketDetail through its CREATOR.
        detail = in.createTypedArrayList(OrderMarketDetail.CREATOR);
        settlementno = in.readString();
        time = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPjstate() {
        return pjstate;
    }

    public void setPjstate(String pjstate) {
        this.pjstate = pjstate;
    }

    public String getUsestate() {
        return usestate;
    }

    public void setUsestate(String usestate) {
        this.usestate = usestate;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getDeliveryfee() {
        return deliveryfee;
    }

    public void setDeliveryfee(String deliveryfee) {
        this.deliveryfee = deliveryfee;
    }

    public String getShoppingbag() {
        return shoppingbag;
    }

    public void setShoppingbag(String shoppingbag) {
        this.shoppingbag = shoppingbag;
    }

    public String getShoppingbagnum() {
        return shoppingbagnum;
    }

    public void setShoppingbagnum(String shoppingbagnum) {
        this.shoppingbagnum = shoppingbagnum;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getMoldtype() {
        return moldtype;
    }

    public void setMoldtype(String moldtype) {
        this.moldtype = moldtype;
    }

    public String getShopid() {
        return shopid;
    }

    public ArrayList<OrderMarketDetail> getDetail() {
        return detail;
    }

    public void setDetail(ArrayList<OrderMarketDetail> detail) {
        this.detail = detail;
    }

    public String getSettlementno() {
        return settlementno;
    }

    public String getTime() {
        return time;
    }

    /**
     * flags is not passed on; writeTypedList calls each line's own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(state);
        dest.writeString(pjstate);
        dest.writeString(usestate);
        dest.writeString(total);
        dest.writeString(coupon);
        dest.writeString(deliveryfee);
        dest.writeString(shoppingbag);
        dest.writeString(shoppingbagnum);
        dest.writeString(condition);
        dest.writeString(moldtype);
        dest.writeString(shopid);
        // A null element inside the list is written as a marker and read back as a null element.
        dest.writeTypedList(detail);
        dest.writeString(settlementno);
        dest.writeString(time);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android finds this field by name when unparcelling, so it must stay public static and be
     * named CREATOR.
     */
    public static final Creator<OrderMarketBean> CREATOR = new Creator<OrderMarketBean>() {
        @Override
        public OrderMarketBean createFromParcel(Parcel in) {
            return new OrderMarketBean(in);
        }

        @Override
        public OrderMarketBean[] newArray(int size) {
            // Only allocates the array; every slot is null until the caller fills it.
            return new OrderMarketBean[size];
        }
    };

    /**
     * One product line of the order, taken from the order's "detail" array.
     */
    public static class OrderMarketDetail implements Parcelable {
        private String retailid;
        private String spmc;
        private String sptp;

        public OrderMarketDetail() {
        }

        /**
         * Same positional rule as the outer class: retailid, spmc, sptp, in the order
         * writeToParcel writes them.
         */
        protected OrderMarketDetail(Parcel in) {
            retailid = in.readString();
            spmc = in.readString();
            sptp = in.readString();
        }

        public String getRetailid() {
            return retailid;
        }

        public void setRetailid(String retailid) {
            this.retailid = retailid;
        }

        public String getSpmc() {
            return spmc;
        }

        public void setSpmc(String spmc) {
            this.spmc = spmc;
        }

        public String getSptp() {
            return sptp;
        }

        public void setSptp(String sptp) {
            this.sptp = sptp;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(retailid);
            dest.writeString(spmc);
            dest.writeString(sptp);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * This is also the CREATOR that the outer parcel constructor passes to
         * createTypedArrayList.
         */
        public static final Creator<OrderMarketDetail> CREATOR = new Creator<OrderMarketDetail>() {
            @Override
            public OrderMarketDetail createFromParcel(Parcel in) {
                return new OrderMarketDetail(in);
            }

            @Override
            public OrderMarketDetail[] newArray(int size) {
                return new OrderMarketDetail[size];
            }
        };
    }
}
