/*
 * Notification list response; each entry has a type code, a read flag, a time, the two users
 * involved (user and fromUser), and the related video and task.
 */
package com.valrelio.movebrick.models.user;

import com.google.gson.annotations.Expose;
import com.valrelio.movebrick.models.BaseEntity;
import com.valrelio.movebrick.models.task.HomeEntity;
import com.valrelio.movebrick.models.task.TaskDetailEntity;

import java.util.ArrayList;
import java.util.List;

public class NotifyEntity extends BaseEntity {

    @Expose
    public List<NotifyInfo> notifyInfos = new ArrayList<NotifyInfo>();

    public class NotifyInfo {

        @Expose
        public Integer pk;
        /**
         * The video and task reuse TaskDetailEntity.Video and HomeEntity.Task_, the same shapes
         * the task models parse.
         */
        @Expose
        public TaskDetailEntity.Video video;
        @Expose
        public HomeEntity.User user;
        @Expose
        public HomeEntity.Task_ task;
        @Expose
        public Integer type;
        @Expose
        public HomeEntity.User fromUser;
        @Expose
        public Boolean isRead;
        @Expose
        public Integer notifyTime;

    }
}
