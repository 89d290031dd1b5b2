/*
 * Holds a title, a list of abstract strings and a list of Message objects. Gson converts this type
 * through MergeElemJsonAdapter, named in @JsonAdapter, instead of its reflective field mapping, so
 * renaming fields here does not by itself change the JSON.
 */
package io.openim.android.sdk.models;

import com.google.gson.annotations.JsonAdapter;

import java.util.List;

@JsonAdapter(MergeElemJsonAdapter.class)
public class MergeElem {
    private String title;
    private List<String> abstractList;
    private List<Message> multiMessage;

    public List<String> getAbstractList() {
        return abstractList;
    }

    public List<Message> getMultiMessage() {
        return multiMessage;
    }

    public String getTitle() {
        return title;
    }

    public void setAbstractList(List<String> abstractList) {
        this.abstractList = abstractList;
    }

    public void setMultiMessage(List<Message> multiMessage) {
        this.multiMessage = multiMessage;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
