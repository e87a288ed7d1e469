/*
 * Response carrying a list of users and a list of videos; each video nests its uploader as the
 * same User type.
 */
package com.valrelio.movebrick.models.task;

import com.google.gson.annotations.Expose;
import com.valrelio.movebrick.models.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class ClassicEntity extends BaseEntity {

	public List<User> users = new ArrayList<User>();
	public List<Video> videos = new ArrayList<Video>();

	public class User {

		@Expose
		public Integer id;
		@Expose
		public String name;
		@Expose
		public Integer gender;
		@Expose
		public Integer reward;
		@Expose
		public Integer videoCount;
		@Expose
		public Integer fansCount;
		@Expose
		public String head;
		@Expose
		public String headThumb;

	}

	public class Video {

		@Expose
		public User user;
		@Expose
		public String video;
		@Expose
		public String videoThumb;
		@Expose
		public String title;
		@Expose
		public String editorComment;
		@Expose
		public String taskNo;
		@Expose
		public Integer reward;

	}
}
