/*
 * Task listing response: each Task carries its terms, scores and counts, its publisher as
 * HomeEntity.PublishUser, and its participants, each wrapping a HomeEntity.User.
 */
package com.valrelio.movebrick.models.task;

import com.google.gson.annotations.Expose;
import com.valrelio.movebrick.models.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class FindTaskEntity extends BaseEntity {
	public List<Task> tasks = new ArrayList<Task>();

	public class Task {

		@Expose
		public Integer pk;
		@Expose
		public Integer taskType;
		@Expose
		public Integer publishTime;
		/**
		 * Typed Object, so whatever JSON value arrives here is kept without a fixed type, unlike
		 * completedTime in HomeEntity.Task_, which is an Integer.
		 */
		@Expose
		public Object completedTime;
		@Expose
		public Integer reward;
		@Expose
		public Integer status;
		@Expose
		public String require;
		@Expose
		public String location;
		@Expose
		public Integer scoreCount;
		@Expose
		public String scoreAvg;
		@Expose
		public Integer paymentType;
		@Expose
		public Integer expireTime;
		@Expose
		public String taskNo;
		@Expose
		public Integer playedCount;
		@Expose
		public List<Participant> participants = new ArrayList<Participant>();
		@Expose
		public HomeEntity.PublishUser publishUser;

	}

	public class Participant {

		@Expose
		public HomeEntity.User user;

	}
}
