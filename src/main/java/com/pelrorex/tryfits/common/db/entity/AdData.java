package com.pelrorex.tryfits.common.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A start-screen ad; imageDowned tells that its image file has been downloaded.
 */
@Entity
public class AdData {

    @Id
    private Long id;

    private boolean imageDowned;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isImageDowned() {
        return imageDowned;
    }

    public void setImageDowned(boolean imageDowned) {
        this.imageDowned = imageDowned;
    }
}
