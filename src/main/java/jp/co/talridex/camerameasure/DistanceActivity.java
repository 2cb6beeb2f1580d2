/*
 * Shows the distance-measuring choices as a two-group expandable list and starts the matching
 * measuring screen when an entry is tapped. onCreate builds the group and child maps, binds them
 * through a SimpleExpandableListAdapter, and registers the activity to handle both group and child
 * clicks. The camera group holds two children and the picture group holds none. A tap on the
 * picture group is therefore handled in onGroupClick, while the camera choices arrive through
 * onChildClick. The chosen mode reaches MeasureActivity as an ActionFlags extra, and the
 * fixed-distance choice opens FixedDistanceActivity with no extra.
 */
package jp.co.talridex.camerameasure;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.talridex.camerameasure.measure.ActionFlags;
import jp.co.talridex.camerameasure.measure.FixedDistanceActivity;
import jp.co.talridex.camerameasure.measure.MeasureActivity;

public class DistanceActivity extends ExpandableListActivity implements ExpandableListView.OnGroupClickListener,ExpandableListView.OnChildClickListener{
	
	/**
	 * Child positions inside the camera group, compared in onChildClick.
	 */
	private final int CHOICE_CAMERA_TARGET = 0;
	private final int CHOICE_CAMERA_FIXED = 1;
	/**
	 * A group position, compared only in onGroupClick, so sharing the value 1 with
	 * CHOICE_CAMERA_FIXED causes no clash.
	 */
	private final int CHOICE_PICTURE = 1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feature);
        
    	setTitle();
    	    	
    	ArrayList<HashMap<String,String>> groupData = new ArrayList<HashMap<String,String>>();
    	
    	HashMap<String,String> cameraGroup = new HashMap<String, String>();
    	cameraGroup.put("Incorporate", getResources().getString(R.string.incorporate_camera));
    	
    	HashMap<String,String> pictureGroup = new HashMap<String, String>();
    	pictureGroup.put("Incorporate", getResources().getString(R.string.incorporate_picture));
    	pictureGroup.put("Howto",getResources().getString(R.string.distance_picture));
    	    	
    	groupData.add(cameraGroup);
    	groupData.add(pictureGroup);
    	
    	// Keys are matched by position with groupTo, so "Incorporate" fills list_group_clause and
    	// "Howto" fills list_group_account.
    	String[] groupFrom = {"Incorporate","Howto"};
        int[] groupTo = {R.id.list_group_clause,R.id.list_group_account};
        
        ArrayList<ArrayList<HashMap<String,String>>> childData = new ArrayList<ArrayList<HashMap<String,String>>>();
        
        ArrayList<HashMap<String,String>> cameraChildData = new ArrayList<HashMap<String,String>>();
        HashMap<String,String> targetDistance = new HashMap<String, String>();
    	targetDistance.put("Measure", getResources().getString(R.string.distance_target));
    	targetDistance.put("Howto", getResources().getString(R.string.distance_camera));
    	
    	HashMap<String,String> fixedDistance = new HashMap<String, String>();
    	fixedDistance.put("Measure", getResources().getString(R.string.distance_fixed));
    	fixedDistance.put("Howto", getResources().getString(R.string.distance_fixed_camera));
    	
    	cameraChildData.add(targetDistance);
    	cameraChildData.add(fixedDistance);

    	// Left empty but still added, because the adapter reads one child list per group position;
    	// the picture group therefore shows no rows and acts as a plain button.
    	ArrayList<HashMap<String,String>> pictureChildData = new ArrayList<HashMap<String,String>>();
    	
    	childData.add(cameraChildData);
    	childData.add(pictureChildData);
    	
    	String[] childFrom = {"Measure","Howto"};
    	
    	SimpleExpandableListAdapter simpleAdapter = new SimpleExpandableListAdapter(
    			this, 
    			groupData, 
    			R.layout.list_item_group, 
    			groupFrom,
    			groupTo,
    			childData,
    			R.layout.list_item_child,
    			childFrom,
    			new int[] {R.id.textview1,R.id.textview2});

    	setListAdapter(simpleAdapter);

    	getExpandableListView().setOnGroupClickListener(this);
    	getExpandableListView().setOnChildClickListener(this);
    }
    
    private void setTitle(){
    	TextView mTitle = (TextView)findViewById(R.id.title_dashboard);
    	mTitle.setText(R.string.feature_distance);
    }
    
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int index,
			long id) {
		
		// Only group 1 (picture) starts a screen here. Group 0 falls to default, and because false
		// is returned, the list expands it to show the two camera choices.
		switch (index) {
		case CHOICE_PICTURE:
				Intent intent = new Intent();
				intent.setClass(this, MeasureActivity.class);
				intent.putExtra(ActionFlags.EXTRA_KEY, ActionFlags.FLAGS_DISTANCE_PICTURE);
				startActivity(intent);
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, 
			View v, int groupIndex, int childIndex,long id) {
		
		Intent intent = new Intent();
		
		// Only childIndex is tested, which works because the camera group is the only group with
		// children: 0 starts MeasureActivity in target mode, 1 opens FixedDistanceActivity.
		switch (childIndex) {
		case CHOICE_CAMERA_TARGET:
			intent.setClass(this, MeasureActivity.class);
			intent.putExtra(ActionFlags.EXTRA_KEY, ActionFlags.FLAGS_DISTANCE_CAMERA_TARGET);
			startActivity(intent);
			break;
		case CHOICE_CAMERA_FIXED:
			intent.setClass(this, FixedDistanceActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
		// The base class result is returned after the chosen screen has been started.
		return super.onChildClick(parent, v, groupIndex, childIndex, id);
	}

}
