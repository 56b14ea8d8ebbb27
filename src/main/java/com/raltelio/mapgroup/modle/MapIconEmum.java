package com.raltelio.mapgroup.modle;

import com.raltelio.R;

public enum MapIconEmum {
   /**
    * 组团类型
    */
	ENTERTAINMENT(1,R.drawable.entertainment),
	FOOD(2,R.drawable.food),
	GOODS(3,R.drawable.goods), HOTEL(4,R.drawable.hotel), LIFE(5, R.drawable.life),
	MOVIE(6,R.drawable.movie),TRAVEL(7,R.drawable.travel);
	public int iconType;
	public int drawableId;
	MapIconEmum(int type, int id){
		iconType = type;
		drawableId = id;
	}
}
