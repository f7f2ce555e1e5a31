package com.evdevan.makerspace.market.vo;

import java.util.ArrayList;

/**
 * Whole response of URL_THIRD_CLASSIFY: the first-level categories in "result".
 */
public class SchoolClassifyListVo {
    private ArrayList<ResultBean> result;

    public ArrayList<ResultBean> getResult() {
        return result;
    }

    public void setResult(ArrayList<ResultBean> result) {
        this.result = result;
    }

    /**
     * One first-level category.
     */
    public static class ResultBean {
        private String id;
        /**
         * Numeric code as text; the categories are sorted by it.
         */
        private String dm;
        /**
         * Category name.
         */
        private String dmnr;
        /**
         * Whether this category is the chosen one. It is not in the JSON.
         */
        private boolean chose;
        private ArrayList<ListBean> list;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDm() {
            return dm;
        }

        public void setDm(String dm) {
            this.dm = dm;
        }

        public String getDmnr() {
            return dmnr;
        }

        public void setDmnr(String dmnr) {
            this.dmnr = dmnr;
        }

        public boolean isChose() {
            return chose;
        }

        public void setChose(boolean chose) {
            this.chose = chose;
        }

        public ArrayList<ListBean> getList() {
            return list;
        }

        public void setList(ArrayList<ListBean> list) {
            this.list = list;
        }

        /**
         * A sub-category of a ResultBean. Only the size of the list is read, so no field is
         * declared.
         */
        public static class ListBean {
        }
    }
}
