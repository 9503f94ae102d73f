/*
 * Collects a new user's fields from the form and writes one row through UserInfoManager, then
 * finishes with result code 1. An empty name keeps the screen open and shows a message instead.
 */
package com.app.soapp.activitys;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.app.soruibaoapp.R;
import com.brivitec.data.bll.UserInfoManager;
import com.brivitec.data.model.UserInfoModel;
import com.brivitec.data.sql.DBOpenHelper;

/**
 * 添加用户：保存后返回结果1
 */
public class UserEditActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_edit);
	}

	public void btnClicked(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			save();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	private void save() {
		String name = text(R.id.edt_name);
		// The name is checked after trimming, so a name of only spaces is rejected.
		if (name.length() == 0) {
			Toast.makeText(this, R.string.str_user_noname, Toast.LENGTH_LONG).show();
			return;
		}
		SQLiteDatabase db = DBOpenHelper.getSQLiteDatabase(this);
		UserInfoModel user = new UserInfoModel();
		// The id is taken before the row is built because usercode is derived from it: id 7 gives
		// "u7".
		user.mId = UserInfoManager.GetMaxID(db);
		user.mUserName = name;
		// Sex is 1 when the male button is checked, and 0 otherwise.
		user.mUserSex = ((RadioButton) findViewById(R.id.rb_male)).isChecked() ? 1 : 0;
		user.mUserKg = number(R.id.edt_kg);
		user.mUserHigh = number(R.id.edt_high);
		user.mUserAge = number(R.id.edt_age);
		user.mUserCode = "u" + user.mId;
		UserInfoManager.insert(user, db);
		setResult(1);
		finish();
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	private int number(int id) {
		String s = text(id);
		// A blank field becomes 0. Text that is not an integer makes parseInt throw
		// NumberFormatException.
		return s.length() == 0 ? 0 : Integer.parseInt(s);
	}
}
