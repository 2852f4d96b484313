/*
 * Lists the bursts stored in the database and, when one is tapped, opens the image viewer on the
 * first picture of that burst. onCreate fills the adapter once, and onListItemClick reads the
 * clicked burst back from that same adapter by position.
 */
package com.dravania.ultraburstcamera.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dravania.ultraburstcamera.R;
import com.dravania.ultraburstcamera.adapters.BurstListAdapter;
import com.dravania.ultraburstcamera.db.dao.Burst;
import com.dravania.ultraburstcamera.db.dao.BurstDatabaseHelper;
import com.dravania.ultraburstcamera.db.dao.Picture;

import java.util.List;

public class BurstListActivity extends ListActivity
{
	/**
	 * Set in onCreate. onListItemClick turns a row position into its Burst through this adapter.
	 */
	private BurstListAdapter m_adapter;

	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		BurstDatabaseHelper dbHelper = new BurstDatabaseHelper(this);

		// Get the array of bursts from the database
		List<Burst> bursts = dbHelper.getBursts();

		m_adapter = new BurstListAdapter(this, R.layout.burstrow, bursts);
		this.setListAdapter(m_adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		BurstDatabaseHelper dbHelper = new BurstDatabaseHelper(this);
		Burst clickedBurst = m_adapter.getItem(position);


	    Intent i = new Intent(this, ViewImageActivity.class);
	    
	    List<Picture> pics = dbHelper.getPicturesInBurst(clickedBurst.getId());
	    // If a burst has no pictures, the intent is built but never started, so tapping it does
	    // nothing.
	    if(pics.size() > 0)
	    {
	        // Add the id of the picture to start with
	        i.putExtra("pictureid", pics.get(0).getId());
	        
	        // Show the image viewer
	        startActivity(i); 
	    }
	}
	
	/**
	 * Returns a fixed three-entry string adapter; onCreate installs BurstListAdapter and not this
	 * one.
	 */
	protected ListAdapter createAdapter()
	{
		String[] testValues = new String[] { "Test1", "Test2", "Test3" };

		return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, testValues);

	}
}
