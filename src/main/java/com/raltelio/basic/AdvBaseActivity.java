/*
 * Runs the parent setup, gives ShareFileUtils this activity as context, then calls four abstract
 * hooks in a fixed order for subclasses.
 */
package com.raltelio.basic;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelio.activity.ActivityBased;

/**
 * 	带有顶部导航条的界面，必须继承该类或者实现里面的抽象方法
 * */
public  abstract class AdvBaseActivity extends ActivityBased implements View.OnClickListener{
	
	/**
	 * Title bar views are never assigned here, so a subclass's findViewById must set them before
	 * use.
	 */
	protected TextView titleBar_title;
    protected ImageView titleBar_action;
    protected ImageButton titleBar_back;

	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 ShareFileUtils.setContext(this);
		 // The layout must load before views are looked up, lookup must precede binding listeners,
		 // and all must finish before processBiz.
		 loadLayout();
		 findViewById();
		 setListener();
		 processBiz();
	}
    
    
    /**
     * 加载布局
     * */
    protected abstract void loadLayout();
    
    /**
     * 查找界面布局控件
     * */
    protected abstract void findViewById();
    
    /**
     * 绑定界面事件
     * */
    protected abstract void setListener();
    

    /**
     * 处理业务逻辑
     * */
    protected abstract void processBiz();

}
