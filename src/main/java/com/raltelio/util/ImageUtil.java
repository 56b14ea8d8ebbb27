package com.raltelio.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.raltelio.R;
import com.raltelio.bean.CategoryBean;
import com.raltelio.mapgroup.modle.MapIconEmum;

import java.util.HashMap;

/**
 * 团购分类的图标：分类列表中的图标，地图上的分类标记
 */
public class ImageUtil {

	// 与 MapIconEmum 的顺序相同
	private static final int[] CATEGORY_ICONS = { R.drawable.category_entertainment_icon_d,
			R.drawable.category_food_icon_d, R.drawable.category_goods_icon_d, R.drawable.category_hotel_icon_d,
			R.drawable.category_life_icon_d, R.drawable.category_movie_icon_d, R.drawable.category_travel_icon_d };
	private static final int[] CATEGORY_ICONS_SELECTED = { R.drawable.category_entertainment_icon_f,
			R.drawable.category_food_icon_f, R.drawable.category_goods_icon_f, R.drawable.category_hotel_icon_f,
			R.drawable.category_life_icon_f, R.drawable.category_movie_icon_f, R.drawable.category_travel_icon_f };

	private static MapIconEmum getIconEmum(String categoryId) {
		for (MapIconEmum icon : MapIconEmum.values()) {
			if (String.valueOf(icon.iconType).equals(categoryId)) {
				return icon;
			}
		}
		return null;
	}

	/**
	 * 一级分类的图标，其他(如全部)为热门图标
	 *
	 * @param id       一级分类id
	 * @param isSelect 是否选中
	 */
	public static int getCategoryIconId(String id, boolean isSelect) {
		MapIconEmum icon = getIconEmum(id);
		if (icon == null) {
			return isSelect ? R.drawable.category_hot_icon_f : R.drawable.category_hot_icon_d;
		}
		return isSelect ? CATEGORY_ICONS_SELECTED[icon.ordinal()] : CATEGORY_ICONS[icon.ordinal()];
	}

	/**
	 * 地图上团购的分类标记：子分类取其所属一级分类的标记
	 *
	 * @param imageLoader 图片加载器(标记使用本地图片)
	 * @param categoryMap 一级分类，键为分类id
	 * @param categoryId  团购的分类id
	 * @return 无对应分类时为 null
	 */
	public static Drawable getCategoryImg(Object imageLoader, HashMap<String, CategoryBean> categoryMap,
			String categoryId, Context context) {
		String topId = categoryId;
		if (categoryMap != null) {
			for (CategoryBean top : categoryMap.values()) {
				if (top != null && top.category != null) {
					for (CategoryBean sub : top.category) {
						if (sub.id != null && sub.id.equals(categoryId)) {
							topId = top.id;
						}
					}
				}
			}
		}
		MapIconEmum icon = getIconEmum(topId);
		if (icon == null) {
			return null;
		}
		// 标记的底边中点对准团购点
		Drawable marker = context.getResources().getDrawable(icon.drawableId);
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}
}
