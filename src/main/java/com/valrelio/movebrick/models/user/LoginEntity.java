/*
 * Login response: an isExist flag plus the user's profile, token, brick count, counters and
 * balance.
 */
package com.valrelio.movebrick.models.user;

import com.google.gson.annotations.Expose;
import com.valrelio.movebrick.models.BaseEntity;

public class LoginEntity extends BaseEntity{
	@Expose
	public Boolean isExist;
	@Expose
	public User user;
	public class User {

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
	/**
	 * The only fractional field, read as a Double; the other counters are whole Integers.
	 */
	@Expose
	public Double balance;

}
}
