package com.bellavo.android.xamoomsdk.Resource;

import com.google.gson.annotations.SerializedName;

/**
 * One block of a content: a title and a text in HTML. It is an attribute value of its content,
 * not a resource of its own.
 */
public class ContentBlock {
    @SerializedName("block-type")
    private int blockType;

    private String title;

    private String text;

    public int getBlockType() {
        return blockType;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
