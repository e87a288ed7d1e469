/*
 * Home screen response split into uncompleted and completed tasks, plus the nested types that
 * other models reuse. Task_ is the full task record with its publisher, and Task wraps one Task_
 * with its own error fields and videos. Video links a video to its User. Completed entries pair a
 * Task with a TaskDetailEntity.Video, while uncompleted ones hold only the task terms and a
 * Topvideos wrapper around a video list.
 */
package com.valrelio.movebrick.models.task;

import com.google.gson.annotations.Expose;
import com.valrelio.movebrick.models.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeEntity extends BaseEntity{

	@Expose
	public List<UncompletedTask> uncompletedTasks = new ArrayList<UncompletedTask>();
	@Expose
	public List<CompletedTasks> completedTasks = new ArrayList<CompletedTasks>();

	/**
	 * Marked Serializable, as are PublishUser and User; TaskDetailEntity, MyMoveBrickEntity and
	 * NotifyEntity reuse this record as their task type.
	 */
	public class Task_ implements Serializable{

		@Expose
		public Integer pk;
		@Expose
		public Integer taskType;
		@Expose
		public Boolean isUploadVideo;
		@Expose
		public Integer publishTime;
		@Expose
		public Integer completedTime;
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
		public Boolean isScore;
		@Expose
		public Integer paymentType;
		@Expose
		public Integer expireTime;
		@Expose
		public String taskNo;
		@Expose
		public Integer playedCount;
		@Expose
		public PublishUser publishUser;

	}

	public class PublishUser implements Serializable{

		@Expose
		public Integer id;
		@Expose
		public String name;
		@Expose
		public Integer gender;
		@Expose
		public Integer fanscount;
		@Expose
		public String head;
		@Expose
		public String headThumb;
		@Expose
		public Boolean isadmin;

	}

	/**
	 * Repeats error and errorMsg instead of extending BaseEntity, so each wrapped task carries its
	 * own error result.
	 */
	public class Task{

		@Expose
		public Task_ task;
		@Expose
		public Integer error;
		@Expose
		public String errorMsg;
		@Expose
		public List<Video> videos = new ArrayList<Video>();

	}

	public class Video{
		@Expose
		public Integer pk;
		@Expose
		public String video;
		@Expose
		public String videoThumb;
		@Expose
		public User user;
		@Expose
		public Integer addbricks;

	}

	public class User implements Serializable{

		@Expose
		public Integer id;
		@Expose
		public String name;
		@Expose
		public Integer gender;
		@Expose
		public String head;
		@Expose
		public String headThumb;
		@Expose
		public Integer fanscount;
		@Expose
		public Integer subscribeCount;
		@Expose
		public Boolean isadmin;

	}

	public class CompletedTasks{

		@Expose
		public Task task;
		@Expose
		public Integer reward;
		@Expose
		public TaskDetailEntity.Video video;

	}

	public class UncompletedTask{

		@Expose
		public String require;
		@Expose
		public String taskNo;
		@Expose
		public Integer expireTime;
		@Expose
		public Topvideos topvideos;

	}

	/**
	 * The videos sit one level down, under a topvideos object, rather than directly in
	 * UncompletedTask.
	 */
	public class Topvideos{
		@Expose
		public List<Video> videos = new ArrayList<Video>();
	}
}
