/*
 * Video detail response with a brick count, an isAtt flag and the comment list.
 */
package com.valrelio.movebrick.models.task;

import com.google.gson.annotations.Expose;
import com.valrelio.movebrick.models.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailEntity extends BaseEntity {

    @Expose
    public Integer brick;
    @Expose
    public Boolean isAtt;
    @Expose
    public List<Comment> comments = new ArrayList<Comment>();

    /**
     * Also used as the comment payload of CommentSendEntity; each comment has both a playedTime
     * and a commentTime.
     */
    public class Comment {

        @Expose
        public HomeEntity.User user;
        @Expose
        public Integer playedTime;
        @Expose
        public String comment;
        @Expose
        public Integer pk;
        @Expose
        public Integer commentTime;

    }
}
