/*
 * Lists group-buying sources with a display name and an index from 1 to 3, and opens a
 * MyGroupFragment for one source in fragment_container. isNews is false for every source, while
 * OrderState passes true.
 */
package com.raltelio.data;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.raltelio.R;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.view.MyGroupFragment;

public enum OrderType {
	GROUPON("示例团购",1),QQTUAN("QQ团购",2),FTUAN("F团",3);
	public String typeName;
	public int typeIndex;
	public boolean isNews = false;
	private OrderType(String typeName,int typeIndex) {
		this.typeName = typeName;
		this.typeIndex = typeIndex;
	}

	public void handleFromMyGroup(FragmentManager fm,Context context,ImageLoader imageLoader){
		MyGroupFragment unUseOrder = new MyGroupFragment(context,imageLoader,isNews,typeName,typeIndex,OrderType.this);
		fm.beginTransaction().add(R.id.fragment_container,unUseOrder).commit();
	}
	
}
