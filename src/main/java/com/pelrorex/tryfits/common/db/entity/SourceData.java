/*
 * Records one file name per greenDAO row, under a Long key that stays null until insert.
 */
package com.pelrorex.tryfits.common.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A downloaded lesson resource file, by its file name.
 */
@Entity
public class SourceData {

    @Id
    private Long id;

    /**
     * Has no unique index, so the same name can be stored twice.
     */
    private String filename;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
