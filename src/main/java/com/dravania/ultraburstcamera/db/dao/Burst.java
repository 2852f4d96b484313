/*
 * Holds one burst record: its database id, its timestamp and a picture count, which is the only
 * field that can change after construction.
 */
package com.dravania.ultraburstcamera.db.dao;

public class Burst {

	public long getId() {
		return id;
	}

	long id;
	long timestamp;
	long pictures;

	public Burst(long id,long timestamp,long pictures) {
		this.id = id;
		this.timestamp = timestamp;
		this.pictures = pictures;
	}
	
	public void setPictures(long pictures){
		this.pictures = pictures;
	}

	public long getPictures() {
		return pictures;
	}

	public long getTimestamp() {
		return timestamp;
	}
	

}
