/*
 * Response to sending a comment: a type code plus the comment, shaped like VideoDetailEntity's
 * comment entries.
 */
package com.valrelio.movebrick.models.task;

import com.google.gson.annotations.Expose;
import com.valrelio.movebrick.models.BaseEntity;

public class CommentSendEntity extends BaseEntity {

    @Expose
    public Integer type;
    @Expose
    public VideoDetailEntity.Comment comment;

}
