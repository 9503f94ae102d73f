/*
 * Lists every user from the database and deletes the tapped user at once, with no confirmation,
 * then reloads the list.
 */
package com.app.soapp.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.soruibaoapp.R;
import com.brivitec.data.bll.UserInfoManager;
import com.brivitec.data.model.UserInfoModel;
import com.brivitec.data.sql.DBOpenHelper;

/**
 * 删除用户：点击一行即删除该用户
 */
public class UserDelActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	ListView mlist = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_del);
		mlist = (ListView) findViewById(R.id.com_listview);
		mlist.setOnItemClickListener(this);
		load();
	}

	private void load() {
		// Each reload builds a fresh adapter over a fresh query, so the rows always match the
		// table after a delete.
		mlist.setAdapter(new UserAdapter(this, UserInfoManager.getAll(DBOpenHelper.getSQLiteDatabase(this))));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The record is taken from the adapter rather than worked out from the position, because
		// positions are only row indexes.
		UserInfoModel user = (UserInfoModel) parent.getAdapter().getItem(position);
		UserInfoManager.delete(user.mId, DBOpenHelper.getSQLiteDatabase(this));
		load();
	}

	public void btnClicked(View v) {
		if (v.getId() == R.id.btn_cancel)
			finish();
	}
}
