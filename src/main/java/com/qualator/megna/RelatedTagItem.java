/*
 * Holds one related tag as ten values fixed at construction: nine strings and a Boolean tagged
 * flag. They are exposed only through getters, with no checks or conversion. RelatedTagsAdapter
 * reads the name, author name and flag from it for each row.
 */
package com.qualator.megna;

public class RelatedTagItem {
    private String tag_id, tag_name, tag_description, tag_state, tag_type, tag_relation, author_id, post_date, author_name;
    /**
     * Kept as a Boolean object, so it can be null. RelatedTagsAdapter unboxes it in an if, so a
     * row built with null fails when bound.
     */
    private Boolean isTagged;

    public RelatedTagItem(String tag_id, String tag_name, String tag_description, String tag_state, String tag_type, String tag_relation, String author_id, String post_date, String author_name, Boolean isTagged) {
        this.tag_id = tag_id;
        this.tag_name = tag_name;
        this.tag_description = tag_description;
        this.tag_state = tag_state;
        this.tag_type = tag_type;
        this.tag_relation = tag_relation;
        this.author_id = author_id;
        this.post_date = post_date;
        this.author_name = author_name;
        this.isTagged = isTagged;
    }

    public Boolean getTagged() {
        return isTagged;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getTag_id() {
        return tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public String getTag_description() {
        return tag_description;
    }

    public String getTag_state() {
        return tag_state;
    }

    public String getTag_type() {
        return tag_type;
    }

    public String getTag_relation() {
        return tag_relation;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public String getPost_date() {
        return post_date;
    }
}
