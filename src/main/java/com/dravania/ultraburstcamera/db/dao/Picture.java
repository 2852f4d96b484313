/*
 * Holds one picture row as read back from the database: its id, file path, owning burst id and
 * timestamp, all fixed at construction.
 */
package com.dravania.ultraburstcamera.db.dao;

public class Picture {

	private long id;
	private String path;
	private long burstId;
	private long timestamp;

	public Picture(long id, String path, long burstId, long timestamp) {
		this.id = id;
		this.path = path;
		this.burstId = burstId;
		this.timestamp = timestamp;
	}

	public long getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public long getBurstId() {
		return burstId;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
