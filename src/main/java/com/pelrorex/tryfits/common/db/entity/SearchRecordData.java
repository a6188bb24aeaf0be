package com.pelrorex.tryfits.common.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * A keyword the user searched. Each keyword is kept once; saving it again gives it a new id, which
 * puts it first in the newest-first list.
 */
@Entity
public class SearchRecordData {

    @Id
    private Long id;

    @Unique
    private String keyword;

    public SearchRecordData() {
    }

    public SearchRecordData(String keyword) {
        this.keyword = keyword;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
