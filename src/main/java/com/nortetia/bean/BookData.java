/*
 * Serializable holder for one issue's name, page count and image address, all kept as strings,
 * plus a list of ContentsData entries.
 */
package com.nortetia.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookData implements Serializable {
    private String issuename, totalpages,url;
    /**
     * Starts as an empty list, so getContentsData gives a usable list until setContentData stores
     * another reference.
     */
    private List<ContentsData> listContentData = new ArrayList<>();

   public BookData() {

   }

    public String getImageUrl() {
        return url;
    }

    public void setImageUrl(String imageUrl) {
        this.url = imageUrl;
    }

    public String getIssuename() {
        return issuename;
    }

    public void setIssuename(String issuename) {
        this.issuename = issuename;
    }

    public String getTotalpages() {
        return totalpages;
    }

    public void setTotalpages(String totalpages) {
        this.totalpages = totalpages;
    }

    /**
     * Returns the stored list itself, so a caller that adds to it changes this object.
     */
    public List<ContentsData> getContentsData() {
        return listContentData;
    }

    public void setContentData(List<ContentsData> listData) {
        listContentData=listData;
    }
}
