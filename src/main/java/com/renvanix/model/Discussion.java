/*
 * Holds one discussion thread as deserialized from the server: its topic, linked league, game and
 * pick ids, tagged and do-not-disturb users, and its current comment. deserializationPostProcess
 * turns the epoch-millisecond timestamps into DateTime values and stamps the discussion id onto
 * the comment. setComment does the same stamping for a comment added later, and updateWith copies
 * a few fields from a newer copy of the thread.
 */
package com.renvanix.model;

import com.google.gson.annotations.SerializedName;
import com.renvanix.ui.Commentable;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

public class Discussion implements PostProcess, Commentable {

    private static final String TAG = "Discussion";

    private String id;
    private long createdDt, modifiedDt;
    protected DateTime created, modified;
    /**
     * Gson maps the JSON key "private" onto this field, because private is a Java keyword and
     * cannot be used as a field name.
     */
    @SerializedName("private")
    private boolean isPrivate;

    private String topic;
    private ObjectHandle object;
    private List<UserHandle> taggedUsers, doNotDisturbUsers;
    private int leagueId, gameId, pickId, gameEventId, unread;
    private Game game;

    private List<TagItem> tags;

    private Comment comment;

    @Override
    public void deserializationPostProcess() {
        // Values of zero or less leave created and modified null, so callers of getCreated and
        // getModified must handle a missing timestamp.
        if(createdDt > 0) {
            created = new DateTime(createdDt);
        }
        if(modifiedDt > 0) {
            modified = new DateTime(modifiedDt);
        }
        if(comment!=null) {
            comment.setDiscussionId(id);
        }
    }

    public void setComment(Comment c) {
        // The id is stamped before the comment is stored, so the stored comment carries this
        // discussion's id.
        c.setDiscussionId(getId());
        comment = c;
    }

    public String getId() {
        return id;
    }

    public long getCreatedDt() {
        return createdDt;
    }

    public long getModifiedDt() {
        return modifiedDt;
    }

    public String getTopic() {
        return topic;
    }

    public int getLeagueId() {
        return leagueId;
    }

    public int getGameId() {
        return gameId;
    }

    public int getPickId() {
        return pickId;
    }

    public int getGameEventId() {
        return gameEventId;
    }

    public ObjectHandle getObject() {
        return object;
    }

    public List<UserHandle> getTaggedUsers() {
        return taggedUsers;
    }

    public List<UserHandle> getDoNotDisturbUsers() {
        return doNotDisturbUsers;
    }

    public boolean currentUserIsDoNotDisturb() {
        return userIsDoNotDisturb(Session.INSTANCE.getUser());
    }

    public boolean userIsDoNotDisturb(UserHandle userHandle) {
        // A null or empty list means nobody has muted the thread; membership is decided by
        // UserHandle.equals.
        if(doNotDisturbUsers == null || doNotDisturbUsers.isEmpty())
            return false;
        return doNotDisturbUsers.contains(userHandle);
    }

    public Comment getComment() {
        return comment;
    }

    public Game getGame() {
        return game;
    }

    public List<TagItem> getTags() {
        return tags;
    }

    public int getUnread() {
        return unread;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public DateTime getCreated() {
        return created;
    }

    public DateTime getModified() {
        return modified;
    }

    public void updateWith(Discussion discussion) {
        // Copies only the do-not-disturb list, the comment and the id; topic, timestamps, tags and
        // the other fields keep their current values.
        this.doNotDisturbUsers = discussion.doNotDisturbUsers;
        this.comment = discussion.getComment();
        this.id = discussion.getId();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof Discussion) {
            // Equality and hashCode both rest on the id alone, and a null id hashes to 0.
            return ((Discussion) obj).getId().equals(this.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    class TagItem implements Serializable {
        private String objectId;
        private String objectType;

        public String getObjectType() {
            return objectType;
        }

        public String getObjectId() {
            return objectId;
        }
    }

    class ObjectHandle implements Serializable {
        private String id, type, name;

        String getId() {
            return id;
        }

        String getType() {
            return type;
        }

        String getName() {
            return name;
        }
    }

}
