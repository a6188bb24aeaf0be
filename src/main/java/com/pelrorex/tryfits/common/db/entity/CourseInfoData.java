package com.pelrorex.tryfits.common.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A table of the schema that no code reads or writes; it holds only its key.
 */
@Entity
public class CourseInfoData {

    @Id
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
