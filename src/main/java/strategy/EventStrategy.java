/*
 * Carries three integer limits and a map from string keys to byte arrays, and serialises them with
 * JCE tags 0 to 3. writeTo and readFrom must agree on tag order: the three integers are required
 * on read, while the map is optional and is left out on write when null. readFrom relies on a
 * lazily built static prototype map to tell the decoder the key and value types, and display
 * prints each field under its name.
 */
package strategy;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

public final class EventStrategy extends JceStruct implements Cloneable
{
	public final String className() 
	{
		return "strategy.EventStrategy";
	}

	public final String fullClassName() 
	{
		return "strategy.EventStrategy";
	}

	/**
	 * The fields already start at 0 and a null map, so these setter calls only restate those
	 * defaults.
	 */
	public EventStrategy()
	{
		setMaxSize(this.maxSize);
		setRealDelay(this.realDelay);
		setRealMax(this.realMax);
		setValueMap(this.valueMap);
	}

	/**
	 * Stores the map reference as given; no copy is taken, so later changes to the caller's map
	 * show up here.
	 */
	public EventStrategy(int maxSize, int realDelay, int realMax, Map<String, byte []> valueMap)
	{
		setMaxSize(maxSize);
		setRealDelay(realDelay);
		setRealMax(realMax);
		setValueMap(valueMap);
	}

	public int maxSize=0; 

	public final int getMaxSize()
	{
		return maxSize;
	}
	public final void setMaxSize(int maxSize)
	{
		this.maxSize=maxSize;
	}

	public int realDelay=0; 

	public final int getRealDelay()
	{
		return realDelay;
	}
	public final void setRealDelay(int realDelay)
	{
		this.realDelay=realDelay;
	}

	public int realMax=0; 

	public final int getRealMax()
	{
		return realMax;
	}
	public final void setRealMax(int realMax)
	{
		this.realMax=realMax;
	}

	public Map<String, byte []> valueMap=null; 

	public final Map<String, byte []> getValueMap()
	{
		return valueMap;
	}
	public final void setValueMap(Map<String, byte []> valueMap)
	{
		this.valueMap=valueMap;
	}

	public final boolean equals(Object o) 
	{
		if(o == null) 
		{
			return false;
		}

		EventStrategy t = (EventStrategy) o;
		return (JceUtil.equals(this.maxSize, t.maxSize) && JceUtil.equals(this.realDelay, t.realDelay) && JceUtil.equals(this.realMax, t.realMax) && JceUtil.equals(this.valueMap, t.valueMap));
	}
	// No key fields are defined for this struct, so hashing is unsupported and always yields 0.
	public final int hashCode()
	{
		try
		{
			throw new Exception("Need define key first!");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return 0;
	}

	public final Object clone()
	{
		Object o=null;
		try
		{
			o=super.clone();
		}
		catch(CloneNotSupportedException ex)
		{
			assert false; 
		}
		return o;
	}

	public final void writeTo(JceOutputStream _os) 
	{
		_os.write(this.maxSize, 0);
		_os.write(this.realDelay, 1);
		_os.write(this.realMax, 2);
		// A null map is left out of the stream, which readFrom accepts because tag 3 is read as
		// optional.
		if (null != this.valueMap) 
		{
			_os.write(this.valueMap, 3);
		}
	}

	// Prototype map telling the decoder the key and value types.
	static Map<String, byte []>  cache_valueMap;

	public final void readFrom(JceInputStream _is) 
	{
		this.maxSize = _is.read(this.maxSize, 0, true);
		this.realDelay = _is.read(this.realDelay, 1, true);
		this.realMax = _is.read(this.realMax, 2, true);
		// Builds the prototype once, on the first decode; every later call on any instance reuses
		// the same static map.
		if (null == cache_valueMap) 
		{
			cache_valueMap = new HashMap<String, byte []>();
			byte [] sampleValue = {0};
			cache_valueMap.put("", sampleValue);
		}
		// Decodes tag 3 using the prototype's entry types; since the map is optional, a stream
		// without it still decodes the three required integers.
		this.valueMap = (Map<String, byte []> )_is.read(cache_valueMap, 3, false);
	}

	public final void display(StringBuilder _os, int _level) 
	{ 
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.maxSize, "maxSize");
		_ds.display(this.realDelay, "realDelay");
		_ds.display(this.realMax, "realMax");
		_ds.display(this.valueMap, "valueMap");
	}
}
