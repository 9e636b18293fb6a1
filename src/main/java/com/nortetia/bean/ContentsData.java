/*
 * Serializable pair of a contents title and its page number, both kept as strings, which BookData
 * holds in a list.
 */
package com.nortetia.bean;

import java.io.Serializable;

public class ContentsData implements Serializable {
    private String contentsTitle;
    private String pageNo;

    public String getContentsTitle() {
        return contentsTitle;
    }

    public void setContentsTitle(String contentsTitle) {
        this.contentsTitle = contentsTitle;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }
}
