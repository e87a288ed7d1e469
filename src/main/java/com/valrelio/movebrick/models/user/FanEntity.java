/*
 * Fan list response reusing SubscribeEntity.SubscribeUser, so fans come grouped by date just as
 * subscriptions do.
 */
package com.valrelio.movebrick.models.user;

import com.google.gson.annotations.Expose;
import com.valrelio.movebrick.models.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class FanEntity extends BaseEntity {
    @Expose
    public List<SubscribeEntity.SubscribeUser> fansUsers = new ArrayList<SubscribeEntity.SubscribeUser>();
}
