/*
 * Holds one draft row for greenDAO, which reads and writes it through these getters and setters;
 * each field maps to its own column except the tag list, which is packed into one text column.
 */
package com.pelrorex.tryfits.common.db.entity;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.util.List;

/**
 * An article draft kept on the device: cover file path, title, tags and Markdown content. Its id
 * is the draft's dbId.
 */
@Entity
public class ArticleData {

    /**
     * A Long rather than long, so a new draft can carry null and get its key from greenDAO on
     * insert.
     */
    @Id
    private Long id;

    private String coverUrl;

    private String title;

    /**
     * Tags go through JsonConverter.Labels: a list such as ["run","diet"] is stored as that JSON
     * text.
     */
    @Convert(converter = JsonConverter.Labels.class, columnType = String.class)
    private List<String> lables;

    private String content;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getLables() {
        return lables;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show up in this draft.
     */
    public void setLables(List<String> lables) {
        this.lables = lables;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
