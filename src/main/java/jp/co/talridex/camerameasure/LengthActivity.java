/*
 * Shows the two length-measuring sources, camera and picture, as an expandable list whose groups
 * act as buttons. onCreate binds group maps holding a title and a how-to text through a
 * SimpleExpandableListAdapter. Both child lists are empty, so no group ever shows child rows.
 * onGroupClick turns the tapped group position into an ActionFlags extra and starts
 * MeasureActivity with it.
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
import jp.co.talridex.camerameasure.measure.MeasureActivity;

public class LengthActivity extends ExpandableListActivity implements ExpandableListView.OnGroupClickListener{
	/**
	 * Group positions, matching the order in which cameraGroup and pictureGroup are added to
	 * groupData.
	 */
	private final int CHOICE_CAMERA = 0;
	private final int CHOICE_PICTURE = 1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feature);

    	setTitle();
    	    	
    	ArrayList<HashMap<String,String>> groupData = new ArrayList<HashMap<String,String>>();
    	
    	HashMap<String,String> cameraGroup = new HashMap<String, String>();
    	cameraGroup.put("Incorporate", getResources().getString(R.string.incorporate_camera));
    	cameraGroup.put("Howto", getResources().getString(R.string.length_camera));
    	
    	HashMap<String,String> pictureGroup = new HashMap<String, String>();
    	pictureGroup.put("Incorporate", getResources().getString(R.string.incorporate_picture));
    	pictureGroup.put("Howto",getResources().getString(R.string.length_picture));
    	    	
    	groupData.add(cameraGroup);
    	groupData.add(pictureGroup);
    	
    	String[] groupFrom = {"Incorporate","Howto"};
        int[] groupTo = {R.id.list_group_clause,R.id.list_group_account};
        
        ArrayList<ArrayList<HashMap<String,String>>> childData = new ArrayList<ArrayList<HashMap<String,String>>>();
        
        ArrayList<HashMap<String,String>> cameraChildData = new ArrayList<HashMap<String,String>>();

    	ArrayList<HashMap<String,String>> pictureChildData = new ArrayList<HashMap<String,String>>();
    	
    	// One empty list per group is still required, because the adapter reads the child list at
    	// each group position to count its children.
    	childData.add(cameraChildData);
    	childData.add(pictureChildData);
    	
    	// Child keys and ids only satisfy the adapter's constructor; with no child rows they are
    	// never bound to a view.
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
    }
    
    private void setTitle(){
    	TextView mTitle = (TextView)findViewById(R.id.title_dashboard);
    	mTitle.setText(R.string.feature_length);
    }
    
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int index,
			long id) {
		Intent intent = new Intent();
		// Example: tapping the second group gives index 1, so the intent carries
		// FLAGS_LENGTH_PICTURE; tapping the first gives index 0 and FLAGS_LENGTH_CAMERA.
		switch (index) {
		case CHOICE_CAMERA:
			intent.setClass(this, MeasureActivity.class);
			intent.putExtra(ActionFlags.EXTRA_KEY, ActionFlags.FLAGS_LENGTH_CAMERA);
			break;
			
		case CHOICE_PICTURE:
			intent.setClass(this, MeasureActivity.class);
			intent.putExtra(ActionFlags.EXTRA_KEY, ActionFlags.FLAGS_LENGTH_PICTURE);
			break;		
		default:
			break;
		}
		startActivity(intent);	
		// Returning false lets the list apply its default group handling after the new screen has
		// been started.
		return false;
	}
}
