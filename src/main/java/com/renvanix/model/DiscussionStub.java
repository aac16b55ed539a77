/*
 * Lightweight discussion summary with text, a pick id, an entry count and tags. It carries two
 * ids, id and _id, and exposes _id through getOtherId.
 */
package com.renvanix.model;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

public class DiscussionStub implements PostProcess, Serializable {

    protected String id, _id, text;
    protected long pickId, createdDt, modifiedDt;
    protected DateTime created, modified;
    protected int numEntries;

    protected List<Discussion.TagItem> tags;

    @Override
    public void deserializationPostProcess() {
        // As in Discussion, epoch-millisecond values above zero become DateTime objects, while
        // zero or less leaves the field null.
        if(createdDt > 0) {
            created = new DateTime(createdDt);
        }
        if(modifiedDt > 0) {
            modified = new DateTime(modifiedDt);
        }
    }

    public String getOtherId() {
        return _id;
    }

    public String getId() {
        return id;
    }

    public int getNumEntries() {
        return numEntries;
    }

    public String getText() {
        return text;
    }

    public List<Discussion.TagItem> getTags() {
        return tags;
    }

    public long getPickId() {
        return pickId;
    }

    public long getCreatedDt() {
        return createdDt;
    }

    public long getModifiedDt() {
        return modifiedDt;
    }

    public DateTime getCreated() {
        return created;
    }

    public DateTime getModified() {
        return modified;
    }

}
