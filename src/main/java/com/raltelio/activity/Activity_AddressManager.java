/*
 * Form for adding a new delivery address or editing one passed in by the list screen. Province,
 * city and district are chosen from dialogs backed by a local region database through
 * AddressDBHelper. The three pickers form a chain. Picking a province loads its cities and clears
 * city and district, and picking a city loads its areas and clears the district. Each later picker
 * refuses to open until the previous ID is set. On submit, checkInput validates the fields, then
 * an add or update request is sent, and on success mHandler sets result 99 and closes the screen
 * so the list reloads.
 */
package com.raltelio.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.adapter.AreaListAdp;
import com.raltelio.adapter.CityListAdp;
import com.raltelio.adapter.ProvinceListAdp;
import com.raltelio.basic.AdvBaseActivity;
import com.raltelio.basic.LocalDataManage;
import com.raltelio.basic.RequestDataUtils;
import com.raltelio.bean.AddressBean;
import com.raltelio.bean.AddressDBBean;
import com.raltelio.db.AddressDBHelper;
import com.raltelio.view.MyEditText;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 地址管理界面
 * @ClassName:Activity_AddressManager
 */
public class Activity_AddressManager extends AdvBaseActivity {

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_address_edit);
		// Prepares the local region database and gives the helper its context alongside the
		// layout, ahead of the province, city and area lookups below.
		LocalDataManage.copyDatabase(this);
		AddressDBHelper.setmContext(this);
	}

	private MyEditText editProvince, editCity, editDistrict, editAddress; // 地址编辑框
	private MyEditText editName, editMobile, editZipcode; // 收货人编辑框
	private LinearLayout linSubmit; // 提交按钮
	/**
	 * True when the screen was started from the edit action. In that case addressBean holds the
	 * address being changed, and its ID is sent with the update.
	 */
	private boolean isEdit; // 是否是编辑
	private AddressBean addressBean; // 收货地址

	@Override
	protected void findViewById() {
		titleBar_back = (ImageButton) findViewById(R.id.titleBar_back);
		titleBar_title = (TextView) findViewById(R.id.titleBar_title);
		titleBar_action = (ImageView) findViewById(R.id.titleBar_action);

		editProvince = (MyEditText) findViewById(R.id.editProvince);
		editCity = (MyEditText) findViewById(R.id.editCity);
		editDistrict = (MyEditText) findViewById(R.id.editDistrict);
		editAddress = (MyEditText) findViewById(R.id.editAddress);

		editName = (MyEditText) findViewById(R.id.editName);
		editMobile = (MyEditText) findViewById(R.id.editMobile);
		editZipcode = (MyEditText) findViewById(R.id.editZipcode);

		linSubmit = (LinearLayout) findViewById(R.id.linSubmit);

		isEdit = getIntent().getBooleanExtra("isEdit", false);
		if (isEdit) {
			addressBean = (AddressBean) getIntent().getSerializableExtra("addressBean");
			editProvince.setText(addressBean.getProvince());
			editCity.setText(addressBean.getCity());
			editDistrict.setText(addressBean.getDistrict());
			editAddress.setText(addressBean.getAddress());
			editName.setText(addressBean.getName());
			editMobile.setText(addressBean.getMobile());
			editZipcode.setText(addressBean.getZipcode());
			titleBar_title.setText(R.string.address_edit_title);
			// The region IDs are looked up from the stored names, so the city and district pickers
			// can open straight away without the province being picked again.
			provinceId = AddressDBHelper.getProvinceId(addressBean.getProvince());
			cityId = AddressDBHelper.getCityId(addressBean.getCity());
			areaId = AddressDBHelper.getAreaId(addressBean.getDistrict());
		} else {
			titleBar_title.setText(R.string.address_add_title);
		}
	}

	@Override
	protected void setListener() {
		titleBar_back.setOnClickListener(this);
		linSubmit.setOnClickListener(this);

		editProvince.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acting only on ACTION_UP opens one dialog per tap. Returning true consumes every
				// touch, so the field never takes focus or shows a keyboard and can only be filled
				// from the picker.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					processForClickProvince();
				}
				return true;
			}
		});
		editCity.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					processForClickCity(provinceId);
				}
				return true;
			}
		});
		editDistrict.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					processForClickArea(cityId);
				}
				return true;
			}
		});
	}

	@Override
	protected void processBiz() {
		provinceList = AddressDBHelper.getProvinceList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBar_back: // 返回
			finish();
			break;
		case R.id.linSubmit: // 提交
			if (checkInput())
				submitAddress();
			break;

		}
	}

	private ProvinceListAdp provinceAdp;
	private ArrayList<AddressDBBean.Province> provinceList; // 省份列表
	/**
	 * Null or empty means no province is chosen, and either value blocks the city picker. cityId
	 * and areaId follow the same rule for the next step.
	 */
	private String provinceId; // 省份ID

	private CityListAdp cityAdp;
	private ArrayList<AddressDBBean.City> cityList; // 城市列表
	private String cityId; // 城市ID

	private AreaListAdp areaAdp;
	private ArrayList<AddressDBBean.Area> areaList; // 区域列表
	private String areaId; // 区域ID


	// 点击省份
	private void processForClickProvince() {
		// The province list is loaded once and reused. The adapter is also built once and attached
		// to each new dialog's ListView.
		if (provinceList == null) {
			provinceList = AddressDBHelper.getProvinceList();
		}
		final Dialog provinceDialog = new Dialog(this, R.style.custom_dialog);
		View view = getLayoutInflater().inflate(R.layout.address_data_list_dialog, null);

		provinceDialog.setContentView(view);
		provinceDialog.show();

		TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtTitle.setText("选择省份");
		ListView listView = (ListView) view.findViewById(R.id.addressList);

		if (provinceAdp == null) {
			provinceAdp = new ProvinceListAdp(provinceList, this);
		}
		listView.setAdapter(provinceAdp);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				provinceDialog.cancel();
				// Choosing the province already shown changes nothing. A different province resets
				// city and district and refills cityList in place, keeping the same list object
				// that cityAdp may already hold.
				if (!provinceList.get(position).provincName.equals(editProvince.getText().toString())) {
					editProvince.setText(provinceList.get(position).provincName);
					provinceId = provinceList.get(position).provinceId;
					editCity.setText("");
					cityId = "";
					editDistrict.setText("");
					areaId = "";
					if (cityList == null) {
						cityList = new ArrayList<AddressDBBean.City>();
					}
					cityList.clear();
					cityList.addAll(AddressDBHelper.getCityList(provinceId));
				}
			}
		});
	}

	// 点击城市
	private void processForClickCity(String provinceId) {
		if (provinceId == null || provinceId.equals("")) {
			showWarning("请选择省份");
			return;
		}
		// cityList is loaded here only if no province pick has created it yet, for example in edit
		// mode, where provinceId came from the stored address.
		if (cityList == null) {
			cityList = AddressDBHelper.getCityList(provinceId);
		}
		final Dialog cityDialog = new Dialog(this, R.style.custom_dialog);
		View view = getLayoutInflater().inflate(R.layout.address_data_list_dialog, null);

		cityDialog.setContentView(view);
		cityDialog.show();

		TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtTitle.setText("选择城市");
		ListView listView = (ListView) view.findViewById(R.id.addressList);

		if (cityAdp == null) {
			cityAdp = new CityListAdp(cityList, this);
		}
		listView.setAdapter(cityAdp);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cityDialog.cancel();
				// Same pattern one level down: a new city clears the district and refills areaList
				// in place for areaAdp.
				if (!cityList.get(position).cityName.equals(editCity.getText().toString())) {
					editCity.setText(cityList.get(position).cityName);
					cityId = cityList.get(position).cityID;
					editDistrict.setText("");
					areaId = "";
					if (areaList == null) {
						areaList = new ArrayList<AddressDBBean.Area>();
					}
					areaList.clear();
					areaList.addAll(AddressDBHelper.getAreaList(cityId));
				}
			}
		});
	}

	// 点击地区
	private void processForClickArea(String cityId) {
		if (cityId == null || cityId.equals("")) {
			showWarning("请选择城市");
			return;
		}
		if (areaList == null) {
			areaList = AddressDBHelper.getAreaList(cityId);
		}
		final Dialog areaDialog = new Dialog(this, R.style.custom_dialog);
		View view = getLayoutInflater().inflate(R.layout.address_data_list_dialog, null);

		areaDialog.setContentView(view);
		areaDialog.show();

		TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtTitle.setText("选择城市");
		ListView listView = (ListView) view.findViewById(R.id.addressList);

		if (areaAdp == null) {
			areaAdp = new AreaListAdp(areaList, this);
		}
		listView.setAdapter(areaAdp);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				areaDialog.cancel();
				// Picking the district already shown leaves the text and areaId unchanged.
				if (!areaList.get(position).areaName.equals(editDistrict.getText().toString())) {
					editDistrict.setText(areaList.get(position).areaName);
					areaId = areaList.get(position).areaId;
				}
			}
		});
	}


	// 验证编辑框文字
	private boolean checkInput() {
		// Checks the fields from top to bottom and stops at the first failure, showing its message
		// and flagging that field. The caller submits only when every check passes.
		if (editProvince.getText().toString().trim().equals("")) {
			showWarning("请选择省份");
			editProvince.isShowWarnning();
			return false;
		}
		if (editCity.getText().toString().trim().equals("")) {
			showWarning("请选择城市");
			editCity.isShowWarnning();
			return false;
		}
		if (editDistrict.getText().toString().trim().equals("")) {
			showWarning("请选择地区");
			editDistrict.isShowWarnning();
			return false;
		}

		if (!checkAddress(editAddress.getText().toString().trim())) {
			showWarning("您输入的地址信息不符合限制长度（5-60个字符），请重新调整。");
			editAddress.isShowWarnning();
			return false;
		}

		if (!checkReceiver(editName.getText().toString().trim())) {
			showWarning("收货人信息为空或有误，请重新输入");
			editName.isShowWarnning();
			return false;
		}
		if (editMobile.getText().toString().trim().equals("")) {
			showWarning("请输入手机号码");
			editMobile.isShowWarnning();
			return false;
		} else if (editMobile.getText().toString().trim().length() != 11) {
			showWarning("手机号码格式不正确");
			editMobile.isShowWarnning();
			return false;
		}

		// The zip code is optional, but when filled it must be exactly 6 characters after
		// trimming.
		if (!editZipcode.getText().toString().trim().equals("") && editZipcode.getText().toString().trim().length() != 6) {
			showWarning("邮政编码格式不正确");
			editZipcode.isShowWarnning();
			return false;
		}
		return true;
	}

	// 提交地址
	private void submitAddress() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("address", editAddress.getText().toString());
		data.put("province", editProvince.getText().toString());
		data.put("city", editCity.getText().toString());
		data.put("district", editDistrict.getText().toString());
		data.put("name", editName.getText().toString());
		data.put("mobile", editMobile.getText().toString());
		data.put("zipcode", editZipcode.getText().toString());
		// phone is always sent empty. In edit mode, addressID tells the update request which
		// record to change.
		data.put("phone", "");
		if (isEdit) {
			data.put("addressID", addressBean.getAddressID() + "");
			RequestDataUtils.getRequestDataUtils().requestData(this, R.string.user_address_update, data, mHandler, true);
		} else {
			RequestDataUtils.getRequestDataUtils().requestData(this, R.string.user_address_add, data, mHandler, true);
		}

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.string.user_address_add) {
				// msg.obj is compared with the string "false", and any other reply counts as
				// success. Result 99 then makes the list screen reload.
				if (!msg.obj.equals("false")) {
					setResult(99);
					finish();
				}
			} else if (msg.what == R.string.user_address_update) {
				if (!msg.obj.equals("false")) {
					setResult(99);
					finish();
				}
			}
		}
	};

	// 验证地址
	private boolean checkAddress(String str) {
		// Length rule: 5 to 60 characters after trimming. The byte check below applies only after
		// this passes.
		if (str.length() < 5 || str.length() > 60) {
			return false;
		}
		// 字节数与字符数相同说明全是单字节字符，不接受
		int code = str.getBytes().length;
		// Example: "abcde" has 5 characters and 5 bytes, so it is rejected. An address containing
		// a Chinese character encodes to more bytes than characters under UTF-8, so it passes.
		if (code == str.length()) {
			return false;
		}
		return true;
	}

	// 验证收货人
	private boolean checkReceiver(String str) {
		// The receiver name must be 2 to 15 characters after trimming, and its content is not
		// checked.
		if (str.length() < 2 || str.length() > 15) {
			return false;
		}
		return true;
	}



	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter and D-pad center are consumed for both down and up events, so they are never
		// dispatched further to the focused view or the submit button.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
