/*
 * Subscription list response: users grouped by date, each group holding a date and its SubUser
 * entries.
 */
package com.valrelio.movebrick.models.user;

import com.google.gson.annotations.Expose;
import com.valrelio.movebrick.models.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class SubscribeEntity extends BaseEntity {
    public static final int ITEM = 0;
    public static final int SECTION = 1;
    @Expose
    public List<SubscribeUser> subscribeUsers = new ArrayList<SubscribeUser>();

    /**
     * FanEntity reuses this group type for its fan list.
     */
    public class SubscribeUser {

        @Expose
        public Integer date;
        @Expose
        public List<SubUser> users = new ArrayList<SubUser>();

    }

    /**
     * Holds the same fields as LoginEntity.User, token and balance included, plus a date of its
     * own beside the group's date.
     */
    public class SubUser {

        @Expose
        public Integer pk;
        @Expose
        public String name;
        @Expose
        public String token;
        @Expose
        public Integer gender;
        @Expose
        public Integer videocount;
        @Expose
        public Integer taskcount;
        @Expose
        public String head;
        @Expose
        public String headThumb;
        @Expose
        public Integer brick;
        @Expose
        public Boolean canGiveDegree;
        @Expose
        public Integer activeDegree;
        @Expose
        public Integer subscribeCount;
        @Expose
        public Integer fanscount;
        @Expose
        public Integer notifyCount;
        @Expose
        public Integer newVideoCount;
        @Expose
        public Double balance;
        @Expose
        public Integer date;

    }
}
