/*
 * Lists the stored users, keeps one of them marked as current, and copies that user's id and name
 * into the AppSite settings. onCreate loads the list through initUser. When the table is empty, it
 * first inserts a default Visitor row and then loads again. initUser and onItemClick both rebuild
 * uitem from UserInfoManager.getAll and pick the current user. When either falls back to the first
 * row, it broadcasts the userChange action. The add and delete buttons open other screens for a
 * result, and onActivityResult reloads the list when they return.
 */
package com.app.soapp.activitys;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.soruibaoapp.R;
import com.brivitec.bluetooth.BluetoothThread;
import com.brivitec.common.SysExitUtil;
import com.brivitec.config.AppSite;
import com.brivitec.data.bll.UserInfoManager;
import com.brivitec.data.model.UserInfoModel;
import com.brivitec.data.sql.DBOpenHelper;

import java.util.ArrayList;

public class UserManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * Broadcast action sent whenever initUser or onItemClick falls back to the first user; the
	 * keys below name its extras, and isfirst is always put as 1 in this class.
	 */
	public static final String userChange="com.app.soapp.activitys.userChange";
	public static final String key_userid="userid";
	public static final String key_username="username";
	public static final String key_isfirst="isfirst";
	public static final String bluetooth_change="bluetooth_change";
	/**
	 * Static flag raised only when onItemClick finds the tapped user and makes it current; nothing
	 * in this class clears it.
	 */
	public static boolean bRecheckUser;
	
	ListView mlist=null;
	/**
	 * Backing list handed to UserAdapter; it is cleared and refilled from the database on every
	 * reload, and the current user's mStatus is set to 1.
	 */
	ArrayList<UserInfoModel> uitem=new ArrayList<UserInfoModel>();
	UserAdapter uadapter=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.app_main_user_manager);
		mlist=(ListView)findViewById(R.id.com_listview);
        mlist.setOnItemClickListener(this);
        initUser();
        // When the user table is empty, a default Visitor row is stored and initUser runs again,
        // so the new row is shown and made current.
        if(uitem.size()==0)
        {
        	SQLiteDatabase db=DBOpenHelper.getSQLiteDatabase(this);
        	UserInfoModel tuseinfo=new UserInfoModel();
        	tuseinfo.mId=UserInfoManager.GetMaxID(db);
        	tuseinfo.mUserName="Visitor";
        	tuseinfo.mUserSex=1;
        	tuseinfo.mUserKg=50;
        	tuseinfo.mUserHigh=160;
        	tuseinfo.mUserAge=40;
        	// The user code is built from the id, so an id of 5 gives "u5".
        	tuseinfo.mUserCode="u"+tuseinfo.mId;
        	tuseinfo.mGroupID=0;
        	UserInfoManager.insert(tuseinfo, db);
        	initUser();
        }
        
        BluetoothThread.log("UserManagerActivity加载完成");
        SysExitUtil.activityList.add(this);
        
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads when the edit screen returns result code 1, or whenever the delete screen
		// (request 44) returns, whatever its result code.
		if(1==resultCode || requestCode==44)
        {
        	initUser();
        }
	}
	
	private void add() {
		
		Intent intent=new Intent(this,UserEditActivity.class);
		startActivityForResult(intent, 1);
	}
	/**
	 * Public and View-taking so layout buttons can call it directly; add and delete start screens
	 * whose results come back to onActivityResult with request codes 1 and 44.
	 */
	public void btnClicked(View v){
		switch(v.getId()){
		   case R.id.btn_cancel:
			   this.finish();
			   break;
		   case R.id.btn_add:
		      add();
			  break;	
		   case R.id.btn_del:
			  {
				   Intent intent=new Intent(this,UserDelActivity.class);
				   startActivityForResult(intent,44);
			  
			  }
			  break;
		   }
	}
	/**
	 * Settles the current user by matching the stored user id against the loaded rows; if the id
	 * is 0 or matches none, the first row becomes current and is written back. For example, a
	 * stored id of 3 with rows 1 and 2 selects row 1 and broadcasts userChange. An empty table
	 * changes nothing and the list keeps its old adapter.
	 */
	private void initUser()
	{
		uitem.clear();
		ArrayList<UserInfoModel> tuitem=UserInfoManager.getAll(DBOpenHelper.getSQLiteDatabase(this));
	    if(tuitem!=null && tuitem.size()>0)
	    {
	    	uitem.addAll(tuitem);
	    	if(AppSite.getInstance(this).getUserID()!=0)
		    {
	    		boolean isselect=false;
		    	// The loop is bounded by tuitem but indexes uitem; both hold the same rows in the
		    	// same order, because uitem was just cleared and filled from tuitem.
		    	for(int i=0;i<tuitem.size();i++)
		    	{
		    		if(uitem.get(i).mId==AppSite.getInstance(this).getUserID())
		    		{
		    			uitem.get(i).mStatus=1;
		    			AppSite.getInstance(this).setUserName(uitem.get(i).mUserName);
		  		      	AppSite.getInstance(this).setUserNo(uitem.get(i).mUserName);
		  		      	isselect=true;
		  		      	break;
		    		}
		    	}
		    	if(!isselect)
		    	{
		    		uitem.get(0).mStatus=1;
		    		AppSite.getInstance(this).setUserID(uitem.get(0).mId);
		    		AppSite.getInstance(this).setUserName(uitem.get(0).mUserName);
		    		AppSite.getInstance(this).setUserNo(uitem.get(0).mUserName);
		    		Intent intent=new Intent();
		    		intent.setAction(userChange);
					intent.putExtra(key_userid, AppSite.getInstance(this).getUserID());
					intent.putExtra(key_username, AppSite.getInstance(this).getUserName());
					intent.putExtra(key_isfirst, 1);
					sendBroadcast(intent);
		    	}
		    }	
		    else
		    {
		    	uitem.get(0).mStatus=1;
		    	AppSite.getInstance(this).setUserID(uitem.get(0).mId);
		    	AppSite.getInstance(this).setUserName(uitem.get(0).mUserName);
		    	AppSite.getInstance(this).setUserNo(uitem.get(0).mUserName);
		   
		    	Intent intent=new Intent();
		    	intent.setAction(userChange);
				intent.putExtra(key_userid, AppSite.getInstance(this).getUserID());
				intent.putExtra(key_username, AppSite.getInstance(this).getUserName());
				intent.putExtra(key_isfirst, 1);
				sendBroadcast(intent);
		    }
		    BluetoothThread.log("当前用户id:"+AppSite.getInstance(this).getUserID()+" "+AppSite.getInstance(this).getUserName());
	        // A new adapter is built on each reload, so the rows show the mStatus values just set.
	        uadapter=new UserAdapter(this,uitem);
	        mlist.setAdapter(uadapter);
	    }
	}
	/**
	 * Makes the tapped row the current user, reading the rows fresh so the old mStatus marks are
	 * dropped. If a user is already stored, the tapped id is matched; auto-login is turned on,
	 * gest is set to 0 and bRecheckUser is raised, with no userChange broadcast. If no user is
	 * stored, or the tapped id is no longer in the table, the first row is taken and userChange is
	 * broadcast.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		UserInfoModel sitem=(UserInfoModel) parent.getAdapter().getItem(position);
		if(sitem!=null)
		{
			uitem.clear();
			Intent myintent=new Intent();
			ArrayList<UserInfoModel> tuitem=UserInfoManager.getAll(DBOpenHelper.getSQLiteDatabase(this));
			if(tuitem!=null && tuitem.size()>0)
		    {
				
				uitem.addAll(tuitem);
		    	if(AppSite.getInstance(this).getUserID()!=0)
			    {
		    		boolean isselect=false;
			    	for(int i=0;i<tuitem.size();i++)
			    	{
			    		if(uitem.get(i).mId==sitem.mId)
			    		{
			    			uitem.get(i).mStatus=1;
			    			AppSite.getInstance(this).setUserID(uitem.get(i).mId);
			  		      	AppSite.getInstance(this).setUserName(uitem.get(i).mUserName);
			  		      	AppSite.getInstance(this).setUserNo(uitem.get(i).mUserName);
			  		      	AppSite.getInstance(this).setIsAutoLogin(true);
			  		      	AppSite.getInstance(this).setGest(0);
			  		      	bRecheckUser=true;
			  		      	isselect=true;
			  		      	break;
			    		}
			    	}
			    	if(!isselect)
			    	{
			    		uitem.get(0).mStatus=1;
			    		AppSite.getInstance(this).setUserID(uitem.get(0).mId);
			    		AppSite.getInstance(this).setUserName(uitem.get(0).mUserName);
			    		AppSite.getInstance(this).setUserNo(uitem.get(0).mUserName);
			    		myintent.setAction(userChange);
			    		myintent.putExtra(key_userid, AppSite.getInstance(this).getUserID());
			    		myintent.putExtra(key_username, AppSite.getInstance(this).getUserName());
			    		myintent.putExtra(key_isfirst, 1);
			    		sendBroadcast(myintent);
			    	}
			    }	
			    else
			    {
			    	uitem.get(0).mStatus=1;
			    	AppSite.getInstance(this).setUserID(uitem.get(0).mId);
			    	AppSite.getInstance(this).setUserName(uitem.get(0).mUserName);
			    	AppSite.getInstance(this).setUserNo(uitem.get(0).mUserName);
			    	
			    	myintent.setAction(userChange);
			    	myintent.putExtra(key_userid, AppSite.getInstance(this).getUserID());
			    	myintent.putExtra(key_username, AppSite.getInstance(this).getUserName());
			    	myintent.putExtra(key_isfirst, 1);
			    	sendBroadcast(myintent);
			    }
			    BluetoothThread.log("当前用户id:"+AppSite.getInstance(this).getUserID()+" "+AppSite.getInstance(this).getUserName());
			    
			    uadapter=new UserAdapter(this,uitem);
		        mlist.setAdapter(uadapter);
		        // The visitor flag compares against the name that onCreate gives the default row.
		        if(AppSite.getInstance(this).getUserName().equals("Visitor"))
				{
					UserLoginActivity.bVisiter=true;
				}
				else
				{
					UserLoginActivity.bVisiter=false;
				}
				// On every path, OxyFromDevActivity is flagged and sent its addnewrecord
				// broadcast.
				OxyFromDevActivity.bUserChange=true;
				Intent intent=new Intent();
				intent.setAction(OxyFromDevActivity.addnewrecord);
				sendBroadcast(intent);
				
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(userChange);
				intentFilter.addAction("com.app.soapp.activitys.recondChange");
				sendBroadcast(intentFilter);
		    }
		}
	}

	// Does nothing; an IntentFilter cannot be broadcast
	private void sendBroadcast(IntentFilter intentFilter) {}

}
