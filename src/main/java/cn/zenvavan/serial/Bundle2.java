package cn.zenvavan.serial;

/**
 * Bundle2,是一个值集合，包括了一系列键值对，键为String,值为Object
 * 
 * **/
public final class Bundle2 {
	private String[] keys;
	private Object[] values;
	private int size;
	/**
	 * 创建Bundle2，大小为0
	 * */
	public Bundle2() {
		keys=new String[8];
		values=new Object[8];
	}
	/**
	 * 创建一个Bundle2
	 * 将键集合和值集合传递给Bundle2后，必须始终保持长度一致
	 * */
	public Bundle2(String[] keys, Object[] values) {
		size=keys.length;
		if(size<=0){
			keys=new String[8];
			values=new Object[8];
		}
		this.keys=keys;
		this.values=values;
	}
	/**
	 * 添加或者更改一个值,如果key存在，则更改原来的值,并返回原来的值，否则将会添加这个key,并值，返回null
	 * */
	public final Object put(String key, Object value) {
		if(key==null)return null;
		for (int i = size; --i>=0;) 
			if(key.equals(keys[i])) {
				Object old=values[i];
				values[i]=value;
				return old;
			}
		if(size>=keys.length){
			String[] newKeys=new String[keys.length*2];
			System.arraycopy(keys, 0, newKeys, 0, keys.length);
			keys=newKeys;
			Object[] newValues=new Object[values.length*2];
			System.arraycopy(values, 0, newValues, 0, values.length);
			values=newValues;
		}
		keys[size]=key;
		values[size]=value;
		size++;
		return null;
	}
	public final boolean containsKey(String key){
		if(key==null)return false;
		for (int i = size; --i>=0;) 
			if(key.equals(keys[i]))  return true;
		return false;
	}
	/**获取所有的键名称*/
	public final String[] keys() {
		return keys;
	}
	/**
	 * 获取指定key对应的值，不存在时，返回null
	 * */
	public final Object get(String key) {
		if(key==null)return null;
		for (int i = size; --i>=0;) 
			if(key.equals(keys[i]))  return values[i];
		return null;
	}
	/**
	 * 获取所有的值
	 * */
	public final Object[] values() {
		return values;
	}
	/**获取Bundle2的数量*/
	public final int count() {
		return size;
	}
	/**
	 * 获取字符串
	 * 数据不存在时将抛出异常,其他类型将使用toString()工具转换为字符串
	 * */
	public final String getString(String key) {
	        Object o=get(key);
                if(o==null) throw new RuntimeException("not found key:"+key);
                return o.toString();
	}
}
