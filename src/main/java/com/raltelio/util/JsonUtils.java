/*
 * Turns server JSON strings into the app's bean types with Gson. Each method builds a fresh Gson
 * and uses an anonymous TypeToken subclass to keep the full generic type, so lists and maps come
 * back with typed elements. Malformed input raises Gson's unchecked exception to the caller in
 * every method except parseSearchPoints, which returns null instead; parseSearchDealList can also
 * throw JSONException from its own pre-parse.
 */
package com.raltelio.util;

import com.raltelio.bean.CityBean;
import com.raltelio.bean.DealBean;
import com.raltelio.bean.DetailBean;
import com.raltelio.bean.ExpressInfoBean;
import com.raltelio.bean.MercInfoListBean;
import com.raltelio.bean.MyGroup_OrderDetail_Bean;
import com.raltelio.bean.NewOrderBean;
import com.raltelio.bean.OldOrderBean;
import com.raltelio.bean.OrderSubmitRetDataBean;
import com.raltelio.bean.PointItemBean;
import com.raltelio.bean.SearchDealBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用Gson解析服务器返回的json数据
 */
public class JsonUtils {

    /**
     * 解析商家列表
     * @param str
     * @return
     */
    public static List<DealBean> parseDealList(String str) {
        Gson gson = new Gson();
        // The TypeToken captures List<DealBean>, so the top-level JSON must be an array of deal
        // objects.
        Type type = new TypeToken<List<DealBean>>()
		{
		}.getType();
        // A literal JSON null yields a null list and [] an empty one, so callers must handle both.
        List<DealBean> l =gson.fromJson(str, type);
        return l;
    }
    /**
     * 解析商家详情
     * @param str
     * @return
     */
    public static DetailBean parseDealDetail(String str) {
      Gson gson = new Gson();
      Type type = new TypeToken<DetailBean>()
		{
		}.getType();
      DetailBean dealDetailBean = gson.fromJson(str, type);
      return dealDetailBean;
    }
    /**
     * 支持购买详情
     * @param str
     * @return
     */
    public static MercInfoListBean parseMercInfoListBean(String str) {
        Gson gson = new Gson();
        Type type = new TypeToken<MercInfoListBean>()
		{
		}.getType();
        MercInfoListBean infoBean = gson.fromJson(str, type);
            return infoBean;
    }
    /**
     * 解析城市列表
     * @param str
     * @return
     */
    public static Map<String, List<CityBean>> paseCityList(String str) {
        Gson gson = new Gson();
        // The top-level object's field names become map keys and each value must be an array of
        // city objects, e.g. {"A":[...],"B":[...]} yields two keys.
        Type type = new TypeToken<Map<String, List<CityBean>>>()
		{
		}.getType();
        Map<String, List<CityBean>> hot_citys = gson.fromJson(str, type);
        return hot_citys;
    }
    /**
     * 搜索界面新接口商家列表
     * @param str
     * @return
     * @throws JSONException
     */
    public static List<SearchDealBean> parseSearchDealList(String str) throws JSONException {
      Gson gson = new Gson();
      // The envelope is parsed with org.json only to pull out the list field; getString throws
      // JSONException if that field is missing, and the array goes back to Gson as text.
      JSONObject	jsonobj = new JSONObject(str);//手动提取出list
      Type type = new TypeToken<ArrayList<SearchDealBean>>()
		{
		}.getType();
     // The cast is unchecked but matches the ArrayList<SearchDealBean> TypeToken above.
     List<SearchDealBean> l = (List<SearchDealBean>) gson.fromJson(jsonobj.getString("list"), type);
     return l;
    }
/**
 * 提交订单成功后服务器返回的json解析
 * @param str
 * @return
 */
public static OrderSubmitRetDataBean parseOrderSubmitRetData(String str){
    Gson gson = new Gson();
    Type type = new TypeToken<OrderSubmitRetDataBean>()
		{
		}.getType();
    OrderSubmitRetDataBean recordbean = gson.fromJson(str, type);
    return recordbean;
}
/**
 * 我购买的团单记录
 * @param str
 * @return
 */
public static OldOrderBean parseOldOrderBean(String str){
    Gson gson = new Gson();
    Type type = new TypeToken<OldOrderBean>()
		{
		}.getType();
    OldOrderBean recordbean = gson.fromJson(str, type);
    return recordbean;
}
/**
 * 新的我的团单订单
 * @param str
 * @return
 */
public static NewOrderBean parseNewOrder(String str){
    Gson gson = new Gson();
    Type type = new TypeToken<NewOrderBean>()
		{
		}.getType();
    NewOrderBean recordbean = gson.fromJson(str, type);
  return recordbean;
}
/**
 * 我的团单订单详情页
 * @param str
 * @return
 */
public static MyGroup_OrderDetail_Bean parseOrderDetailBean(String str){
    Gson gson = new Gson();
    Type type = new TypeToken<MyGroup_OrderDetail_Bean>()
		{
		}.getType();
    MyGroup_OrderDetail_Bean detailbean = gson.fromJson(str, type);
  return detailbean;
}
/**
 * 物流信息解析
 * @param str
 * @return
 */
public static ExpressInfoBean parseExpressInfo(String str){
    Gson gson = new Gson();
    Type type = new TypeToken<ExpressInfoBean>()
		{
		}.getType();
    ExpressInfoBean bean = gson.fromJson(str, type);
  return bean;
}  

/**
 * 搜索界面 解析点位数据，解析失败时返回null
 * @param str
 * @return
 */
public static Map<String, PointItemBean> parseSearchPoints(String str) {
    Gson gson = new Gson();
    Type type = new TypeToken<Map<String, PointItemBean>>(){}.getType();
    Map<String, PointItemBean> datas = null;
    try {
      // Any parse failure is caught here, so a null return means either bad input or a literal
      // JSON null.
      datas = gson.fromJson(str, type);
    } catch (Exception e) {
      datas = null;
    }
    return datas;
}

}
