/*
 * Keeps one downloaded track's bgmId, name, md5 and URL as a greenDAO row; new tracks come from
 * the four-field constructor.
 */
package com.pelrorex.tryfits.common.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * A downloaded background music track. A track is kept once per bgmId.
 */
@Entity
public class MusicSource {

    @Id
    private Long id;

    /**
     * A unique index, so a plain insert of a bgmId already stored fails with a constraint error;
     * SQLite still lets several rows hold null here.
     */
    @Unique
    private String bgmId;

    private String name;

    private String md5;

    private String url;

    public MusicSource() {
    }

    /**
     * Leaves id null, so an insert gives the row a new key.
     */
    public MusicSource(String bgmId, String name, String md5, String url) {
        this.bgmId = bgmId;
        this.name = name;
        this.md5 = md5;
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBgmId() {
        return bgmId;
    }

    public void setBgmId(String bgmId) {
        this.bgmId = bgmId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
