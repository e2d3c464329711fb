/*
 * Plain getter and setter holder, without Parcel support, that nests a DBean carrying a CateBean
 * list plus currPage, pageSize, totalCount and totalPage counters. getResourceList reaches through
 * the d field to that list and returns null when d is unset, so callers see one null result for
 * both a missing d and a missing list.
 */
package com.cydelor.storyart.bean;

import com.cydelor.storyart.common.bean.CateBean;

import java.util.List;

public class TemplateBean {


    private int c;
    private DBean d;
    private Object m;
    private int t;

    public int getC() {
        return c;
    }

    public DBean getD() {
        return d;
    }

    public Object getM() {
        return m;
    }

    /**
     * Returns null when d is null or when d holds a null list; an empty list is passed through
     * unchanged.
     */
    public List<CateBean> getResourceList() {
        if (getD() == null) {
            return null;
        }
        return getD().getList();
    }

    public int getT() {
        return t;
    }


    public void setC(int c) {
        this.c = c;
    }

    public void setD(DBean d) {
        this.d = d;
    }

    public void setM(Object m) {
        this.m = m;
    }

    public void setT(int t) {
        this.t = t;
    }

    /**
     * Holds no logic; its counters are not checked against the list, so totalCount can differ from
     * list.size().
     */
    public static class DBean {

        private int currPage;
        private List<CateBean> list;
        private int pageSize;
        private int totalCount;
        private int totalPage;

        public int getCurrPage() {
            return currPage;
        }

        public List<CateBean> getList() {
            return list;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public void setCurrPage(int currPage) {
            this.currPage = currPage;
        }

        public void setList(List<CateBean> list) {
            this.list = list;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }
    }

}
