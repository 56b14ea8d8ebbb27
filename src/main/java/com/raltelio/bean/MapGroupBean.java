/*
 * Holds map search results as point entries and groupon entries, each keyed by a string id, plus a
 * total count kept as text. add merges another bean into this one: new point keys are inserted,
 * and for a point key already present the other bean's groupon list is appended to this bean's
 * list. removeRepeatItem then collapses points whose first groupon id matches, keeping the one
 * with the smallest numeric dist. Merging skips whichever of this bean's maps is null, and
 * removeRepeatItem needs both maps set, so the setters must run first.
 */
package com.raltelio.bean;

import com.raltelio.util.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class MapGroupBean implements Serializable
{
    /**
     * Point entries by key; removeRepeatItem replaces this with a new HashMap, so after that call
     * the map passed to setPoints is no longer the one held here.
     */
    private Map<String, PointItemBean> points;
    
    /**
     * Groupon entries by key; add merges into it, while removeRepeatItem only checks that it is
     * non-null.
     */
    private Map<String, GrouponItemBean> groupons;
    /**
     * 总个数
     */
    private String count;
    
    /**
     * @return points 
     */
    public Map<String, PointItemBean> getPoints()
    {
        return points;
    }
    
    /**
     * @param points 要设置的 points
     */
    public void setPoints(Map<String, PointItemBean> points)
    {
        this.points = points;
    }
    
    /**
     * @return groupons 
     */
    public Map<String, GrouponItemBean> getGroupons()
    {
        return groupons;
    }
    
    /**
     * @param groupons 要设置的 groupons
     */
    public void setGroupons(Map<String, GrouponItemBean> groupons)
    {
        this.groupons = groupons;
    }
    
    /**
     * @return count 
     */
    public String getCount()
    {
        return count;
    }
    
    /**
     * @param count 要设置的 count
     */
    public void setCount(String count)
    {
        this.count = count;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "MapGroupBean [points=" + points + ", groupons=" + groupons + ", count=" + count + "]";
    }
    
    /**
     * 
     * @Title:add
     * @Description:添加另一个MapGroupBean的数据 
     * @param mapGroupBean 另一个MapGroupBean
     */
    public void add(MapGroupBean mapGroupBean)
    {
        // A null argument leaves this bean unchanged.
        if (mapGroupBean == null)
        {
            return;
        }
        Map<String, PointItemBean> tmpPoints = mapGroupBean.getPoints();
        addPointItems(tmpPoints);
        
        Map<String, GrouponItemBean> tmpGroupons = mapGroupBean.getGroupons();
        addGrouponItems(tmpGroupons);
    }
    
    /**
     * 
     * @Title:addGrouponItems
     * @Description:添加列表数据
     * @param tmpGroupons
     */
    private void addGrouponItems(Map<String, GrouponItemBean> tmpGroupons)
    {
        // No map is created here, so while this bean's groupons is null the other bean's groupons
        // are dropped.
        if (groupons == null || tmpGroupons == null)
        {
            return;
        }
        for (Entry<String, GrouponItemBean> entry:tmpGroupons.entrySet())
        {
            if (!groupons.containsKey(entry.getKey()))
            {
                groupons.putAll(tmpGroupons);
            }
        }
    }
    
    /**
     * 
     * @Title:addPointItems
     * @Description:添加店铺数据
     * @param tmpPoints
     */
    private void addPointItems(Map<String, PointItemBean> tmpPoints)
    {
        // No map is created here, so while this bean's points is null the other bean's points are
        // dropped.
        if (points == null || tmpPoints == null)
        {
            return;
        }
        for (Entry<String, PointItemBean> entry:tmpPoints.entrySet())
        {
            if (!points.containsKey(entry.getKey()))
            {
                points.put(entry.getKey(), entry.getValue());
            }
            //如果店铺相同,合并团购信息
            else
            {
                PointItemBean itemBean = points.get(entry.getKey());
                PointItemBean itemBean2 = tmpPoints.get(entry.getKey());
                if (itemBean != null && itemBean2 != null)
                {
                    List<MapPointsGroupItemBean> pointGroups = itemBean.getGroupons();
                    // When this point's own list is null, the other bean's groupons for the same
                    // key are dropped.
                    if (pointGroups != null)
                    {
                        // Appends in place to the list already held, with no deduplication, so the
                        // same groupon can appear twice.
                        pointGroups.addAll(itemBean2.getGroupons());
                    }
                }
            }
        }
    }
    
    private void removeRepeatItem1()
    {
        if (points == null || groupons == null)
        {
            return;
        }
        int size = points.size();
        Map<String, PointItemBean> tmpPoints = new HashMap<String, PointItemBean>();
        for (Entry<String, PointItemBean> entry:points.entrySet())
        {
            PointItemBean itemBean = entry.getValue();
            //单个商家
            if (itemBean == null)
            {
                continue;
            }
            //单个商家下的单列表
            List<MapPointsGroupItemBean> groupItemList = itemBean.getGroupons();
            if (groupItemList == null || groupItemList.size() <= 0)
            {
                continue;
            }
            for (MapPointsGroupItemBean grouItem : groupItemList)
            {
                //过滤单列表
                //列表非空
                if (grouItem == null)
                {
                    continue;
                }
                //此团购点包含
                if (!groupons.containsKey(grouItem.getGrouponId()))
                {
                    continue;
                }
                //过滤店铺
                //没有相同的key
                if (!tmpPoints.containsKey(entry.getKey()))
                {
                    tmpPoints.put(entry.getKey(), entry.getValue());
                }
                else
                {
                    String tmpDist = tmpPoints.get(entry.getKey()).getDist();
                    String dist = entry.getValue().getDist();
                    if (Integer.valueOf(tmpDist) > Integer.valueOf(dist))
                    {
                        tmpPoints.put(entry.getKey(), entry.getValue());
                    }
                }
                Utils.log("tmpPoints size = " + tmpPoints.size());
            }
        }
        points = tmpPoints;
    }
    
    /**
     * Keeps one point per first groupon id, the nearest by dist. Example: A(g1, 300), B(g1, 120),
     * C(g2, 50): for A the inner scan switches to B since 300 > 120, B keeps itself, C has no
     * rival, giving {B, C}.
     */
    public void removeRepeatItem()
    {
        if (points == null || groupons == null)
        {
            return;
        }
        //替换对象
        Map<String, PointItemBean> tmpPoints = new HashMap<String, PointItemBean>();
        for (Entry<String, PointItemBean> entry:points.entrySet())
        {
            //插入对象的key
            String key = entry.getKey();
            //插入的对象
            PointItemBean itemBean = entry.getValue();
            // Scans every entry, this one included; itemBean and key track the nearest match found
            // so far, so later comparisons use the current winner's dist.
            for (Entry<String, PointItemBean> tmpEntry:points.entrySet())
            {
                //perh-map中的元素
                PointItemBean tmpItemBean = tmpEntry.getValue();
                //查看item是否有相同的项目
                if (itemBean == null || tmpItemBean == null)
                {
                    continue;
                }
                //列表组
                List<MapPointsGroupItemBean> itemGroups = itemBean.getGroupons();
                List<MapPointsGroupItemBean> tmpItemGroups = tmpItemBean.getGroupons();
                if (itemGroups == null || itemGroups.size() <= 0)
                {
                    continue;
                }
                if (tmpItemGroups == null || tmpItemGroups.size() <= 0)
                {
                    continue;
                }
                // Only the first groupon of each list is compared; points sharing a later groupon
                // are not merged.
                String groupId = itemGroups.get(0).getGrouponId();
                String tmpGroupId = tmpItemGroups.get(0).getGrouponId();
                if (!groupId.equals(tmpGroupId))
                {
                    continue;
                }
                String distStr = itemBean.getDist();
                String tmpDistStr = tmpItemBean.getDist();
                // A point with a null dist never switches and is kept under its own key.
                if (distStr == null)
                {
                    continue;
                }
                // A non-numeric dist makes Integer.valueOf throw NumberFormatException, aborting
                // the whole method before points is replaced.
                int dist = Integer.valueOf(distStr);
                if (tmpDistStr == null)
                {
                    continue;
                }
                int tmpDist = Integer.valueOf(tmpDistStr);
                // Strictly greater, so on equal distances the current winner is kept.
                if (dist > tmpDist)
                {
                    key = tmpEntry.getKey();
                    itemBean = tmpItemBean;
                }
            }
            // Several outer entries can resolve to the same winner key, so this put collapses
            // them; null beans and points with no groupons pass through under their own key.
            tmpPoints.put(key, itemBean);
        }
        points = tmpPoints;
    }
}
