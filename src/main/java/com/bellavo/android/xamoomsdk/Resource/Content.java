package com.bellavo.android.xamoomsdk.Resource;

import at.rags.morpheus.Resource;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A content of the content API (type "contents"): its display name, its tags and its blocks in
 * the order they are shown.
 */
public class Content extends Resource {
    @SerializedName("display-name")
    private String title;

    private List<String> tags;

    private List<ContentBlock> blocks;

    public String getTitle() {
        return title;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<ContentBlock> getBlocks() {
        return blocks;
    }
}
