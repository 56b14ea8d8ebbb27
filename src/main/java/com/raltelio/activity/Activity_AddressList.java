/*
 * Shows the user's saved delivery addresses and lets the user pick one, set the default, add, edit
 * or delete. Each server reply comes back to mHandler under its request's string ID, and the
 * handler updates addressList and refreshes the shared AddressAdp. addressId holds the selected or
 * default address, and updateAddressListChecked makes it the only entry with isDefault 1. Adding
 * and editing open Activity_AddressManager for a result, and a result code of 99 makes this screen
 * request the list again. finish() is overridden so that closing the screen always sets result 99
 * with the address count and the bean that matches addressId.
 */
package com.raltelio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.adapter.AddressAdp;
import com.raltelio.basic.AdvBaseActivity;
import com.raltelio.basic.RequestDataUtils;
import com.raltelio.bean.AddressBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 地址列表界面
 * @ClassName:Activity_AddressList
 */
public class Activity_AddressList extends AdvBaseActivity {
	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_address_list);
	}

	private ListView listViewAddress;   // 地址列表
	private AddressAdp addressAdp;   // 地址list适配器
	/**
	 * A value of 1 means the caller wants an address picked and returned. Any other value (the
	 * default is 2) makes a tap set the default address instead.
	 */
	private int toAddress;   // 页面跳转标识
	/**
	 * ID of the selected or default address, where -1 means none is known. While it is -1,
	 * updateAddressListChecked leaves the flags as the server sent them.
	 */
	private int addressId = -1;   // 地址ID
	/**
	 * Set when the user confirms a deletion, so that the delete reply knows which bean to remove
	 * from addressList.
	 */
	private AddressBean delAddressBean;   // 需要删除的地址


	@Override
	protected void findViewById() {
		listViewAddress = (ListView) findViewById(R.id.listViewAddress);
		titleBar_back = (ImageButton) findViewById(R.id.titleBar_back);
		titleBar_title = (TextView) findViewById(R.id.titleBar_title);
		titleBar_action = (ImageView) findViewById(R.id.titleBar_action);
	}

	@Override
	protected void setListener() {
		titleBar_back.setOnClickListener(this);
		titleBar_action.setOnClickListener(this);
		listViewAddress.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				addressEditDialog(addressList.get(position));
				return true;
			}
		});
		listViewAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// addressId is set before either branch runs. In pick mode, finish() rebuilds the
				// result from addressId, so the result carries this same bean. Otherwise the
				// address becomes the marked default once the server confirms.
				addressId = addressList.get(position).getAddressID();
				if (toAddress == 1) {
					Intent mIntent = new Intent();
					mIntent.putExtra("addressBean", (Serializable) addressList.get(position));
					setResult(99, mIntent);
					finish();
				} else {
					setDefAddress(addressList.get(position));
				}
			}
		});
	}

	@Override
	protected void processBiz() {
		titleBar_title.setText(R.string.address_list_title);
		titleBar_action.setImageResource(R.drawable.address_add_selector);
		titleBar_action.setVisibility(View.VISIBLE);
		RequestDataUtils.getRequestDataUtils().requestData(this, R.string.user_address_list, null, mHandler, true);
		// Without these extras the screen works in set-default mode with no known selection.
		toAddress = getIntent().getIntExtra("toAddress", 2);
		addressId = getIntent().getIntExtra("addressId", -1);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBar_back:   // 返回
			finish();
			break;
		case R.id.titleBar_action:   // 新增地址
			// At most 5 addresses are allowed, so with 5 or more loaded the add screen does not
			// open. A null list, meaning not loaded yet, passes this check.
			if(addressList!=null&&addressList.size()>=5){
				showWarning(getResources().getString(R.string.addressOutSizeMsg));
				return;
			}
			Intent mIntent = new Intent(this, Activity_AddressManager.class);
			mIntent.putExtra("isEdit", false);
			// onActivityResult reloads only on result code 99, which Activity_AddressManager sets
			// after a successful save.
			startActivityForResult(mIntent, 99);
			break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.string.user_address_list:   // 地址列表
				initAddressList((ArrayList<AddressBean>) msg.obj);
				break;
			case R.string.user_address_default:
				// msg.obj is a Boolean success flag. On true, the flags are recomputed from
				// addressId, which the item click already set to the tapped address.
				if((Boolean)msg.obj){
					updateAddressListChecked();
					if (addressAdp != null) {
						addressAdp.notifyDataSetChanged();
					}
				}
				break;
			case R.string.user_address_delete:
				if((Boolean)msg.obj){
					if(addressList!=null&&addressList.size()>0){
						// Removal depends on equals matching delAddressBean, which is the same
						// object that was taken from addressList.
						addressList.remove(delAddressBean);
						updateAddressListChecked();
						if (addressAdp != null) {
							addressAdp.notifyDataSetChanged();
						}
					}
				}
				break;
			}
		};
	};

	// 地址列表
	private ArrayList<AddressBean> addressList;

	/**
	 * Copies the response into the single field list instead of replacing the list. The adapter
	 * created on the first call therefore keeps pointing at the current data, and later loads only
	 * need notifyDataSetChanged.
	 */
	private void initAddressList(ArrayList<AddressBean> addressList) {
		if(this.addressList==null)
			this.addressList = new ArrayList<AddressBean>();
		this.addressList.clear();
		this.addressList.addAll(addressList);
		updateAddressListChecked();
		if (addressAdp == null) {
			addressAdp = new AddressAdp(this, this.addressList);
			listViewAddress.setAdapter(addressAdp);
		} else {
			addressAdp.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 99) {
			RequestDataUtils.getRequestDataUtils().requestData(this, R.string.user_address_list, null, mHandler, true);
		}
	}

	// 地址编辑
	private void addressEditDialog(final AddressBean addressBean) {
		final Dialog dialog = new Dialog(this, R.style.custom_dialog);
		dialog.show();
		View view = LayoutInflater.from(this).inflate(R.layout.address_dealwith_dialog, null);
		dialog.setContentView(view);

		TextView txtUpdateAddress = (TextView) view.findViewById(R.id.txtUpdateAddress);
		TextView txtDelAddress = (TextView) view.findViewById(R.id.txtDelAddress);

		txtUpdateAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Intent mIntent = new Intent(Activity_AddressList.this, Activity_AddressManager.class);
				mIntent.putExtra("addressBean", addressBean);
				mIntent.putExtra("isEdit", true);
				startActivityForResult(mIntent, 99);
			}
		});

		txtDelAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				addressCancelDialog(addressBean);
			}
		});
	}
	
	/**
	 * Confirmation step: only the sure button sends the delete request, and cancel just closes the
	 * dialog.
	 */
	private void addressCancelDialog(final AddressBean addressBean){
		final Dialog dialog = new Dialog(this, R.style.custom_dialog);
		dialog.show();
		View view = LayoutInflater.from(this).inflate(R.layout.sure_cancel_dialog, null);
		dialog.setContentView(view);
		
		TextView txtMsg = (TextView) view.findViewById(R.id.txtMsg);
		ImageView btnSure = (ImageView) view.findViewById(R.id.btnSure);
		ImageView btnCancel = (ImageView) view.findViewById(R.id.btnCancel);
		txtMsg.setText("确定删除地址？");
		
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				delAddress(addressBean);
				delAddressBean = addressBean;
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	// 删除地址
	private void delAddress(AddressBean addressBean) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("addressID", addressBean.getAddressID() + "");
		RequestDataUtils.getRequestDataUtils().requestData(this, R.string.user_address_delete, data, mHandler, true);
	}

	// 设置默认地址
	private void setDefAddress(AddressBean addressBean) {
		// Skips the request when the tapped address is already the default, so no reply arrives
		// and nothing changes.
		if (addressBean.getIsDefault() != 1) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("addressID", addressBean.getAddressID() + "");
			RequestDataUtils.getRequestDataUtils().requestData(this, R.string.user_address_default, data, mHandler, true);
		}
	}


	/**
	 * Builds the result that finish() returns. addressNum is the list size, and addressBean is the
	 * entry whose ID equals addressId, or null if no entry matches. Example: with three addresses
	 * and addressId 7 matching the second, the result is addressNum 3 with that second bean. An
	 * empty or unloaded list gives addressNum 0 and a null bean.
	 */
	private void beforeBackPage() {
		AddressBean d_addressBean = null;
		Intent mIntent = new Intent();
		if (addressList!=null && addressList.size() != 0) {
			mIntent.putExtra("addressNum", addressList.size());
			for (AddressBean a : addressList) {
				if (a.getAddressID() == addressId) {
					d_addressBean = a;
					break;
				}
			}
			mIntent.putExtra("addressBean", d_addressBean);
			setResult(99, mIntent);
		} else {
			mIntent.putExtra("addressNum", 0);
			mIntent.putExtra("addressBean", d_addressBean);
			setResult(99, mIntent);
		}
	}

	@Override
	public void finish() {
		// 返回前把地址数量和选中的地址回传
		beforeBackPage();
		super.finish();
	}
	
	/**
	 * Clears every flag and then sets isDefault 1 on the entry whose ID matches. If addressId
	 * matches nothing, every entry ends with isDefault 0.
	 */
	private void updateAddressListChecked(){
		if (addressId != -1 && addressList!=null && addressList.size() != 0) {
			for (AddressBean a : addressList) {
				a.setIsDefault(0);
				if (a.getAddressID() == addressId) {
					a.setIsDefault(1);
				}
			}
		}
	}
}
