/*
 * Voucher list response; each voucher records its owner, its brick amount, when it was got and
 * when it expires, and whether it has been used.
 */
package com.valrelio.movebrick.models.user;

import com.google.gson.annotations.Expose;
import com.valrelio.movebrick.models.BaseEntity;
import com.valrelio.movebrick.models.task.HomeEntity;

import java.util.ArrayList;
import java.util.List;

public class CouponEntity extends BaseEntity {

    @Expose
    public List<Voucher> vouchers = new ArrayList<Voucher>();

    public class Voucher {

        @Expose
        public HomeEntity.User user;
        @Expose
        public Integer pk;
        @Expose
        public Integer brick;
        @Expose
        public Integer getTime;
        @Expose
        public Integer expireTime;
        @Expose
        public Boolean isUsed;

    }
}
