/*
 * Groups the targets of a speed check into four lists, holding IpSource endpoints, plain domain
 * strings, DomainSource entries and TxHostSource entries, encoded in JCE under tags 0 to 3. The
 * first two lists are required on read and always written; the last two are optional and written
 * only when non-null. readFrom lazily fills four static prototype lists, each with one sample
 * element, so the decoder knows which element type to build for each tag, and display prints the
 * lists in tag order.
 */
package strategy;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class SpeedMonitorSource extends JceStruct implements Cloneable
{
	public final String className() 
	{
		return "strategy.SpeedMonitorSource";
	}

	public final String fullClassName() 
	{
		return "strategy.SpeedMonitorSource";
	}

	/**
	 * All four lists start null; readFrom replaces each with the decoded list, and the setters
	 * store whatever reference they are given.
	 */
	public SpeedMonitorSource()
	{
		setIpList(this.ipList);
		setDomainList(this.domainList);
		setDomainList2(this.domainList2);
		setTxHostList(this.txHostList);
	}

	public SpeedMonitorSource(ArrayList <IpSource>  ipList, ArrayList <String>  domainList, ArrayList <DomainSource>  domainList2, ArrayList <TxHostSource>  txHostList)
	{
		setIpList(ipList);
		setDomainList(domainList);
		setDomainList2(domainList2);
		setTxHostList(txHostList);
	}

	public java.util.ArrayList <IpSource>  ipList=null; 

	public final java.util.ArrayList <IpSource> getIpList()
	{
		return ipList;
	}
	public final void setIpList(java.util.ArrayList <IpSource>  ipList)
	{
		this.ipList=ipList;
	}

	public java.util.ArrayList <String>  domainList=null; 

	public final java.util.ArrayList <String> getDomainList()
	{
		return domainList;
	}
	public final void setDomainList(java.util.ArrayList <String>  domainList)
	{
		this.domainList=domainList;
	}

	public java.util.ArrayList <DomainSource>  domainList2=null; 

	public final java.util.ArrayList <DomainSource> getDomainList2()
	{
		return domainList2;
	}
	public final void setDomainList2(java.util.ArrayList <DomainSource>  domainList2)
	{
		this.domainList2=domainList2;
	}

	public java.util.ArrayList <TxHostSource>  txHostList=null; 

	public final java.util.ArrayList <TxHostSource> getTxHostList()
	{
		return txHostList;
	}
	public final void setTxHostList(java.util.ArrayList <TxHostSource>  txHostList)
	{
		this.txHostList=txHostList;
	}

	public final boolean equals(Object o) 
	{
		if(o == null) 
		{
			return false;
		}

		SpeedMonitorSource t = (SpeedMonitorSource) o;
		return (JceUtil.equals(this.ipList, t.ipList) && JceUtil.equals(this.domainList, t.domainList) && JceUtil.equals(this.domainList2, t.domainList2) && JceUtil.equals(this.txHostList, t.txHostList));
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

	/**
	 * Copies only the list references, so the clone and the original share the same list objects
	 * and their elements.
	 */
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
		_os.write(this.ipList, 0);
		_os.write(this.domainList, 1);
		// Optional lists are omitted when null, matching the not-required flag that readFrom uses
		// for tags 2 and 3.
		if (null != this.domainList2) 
		{
			_os.write(this.domainList2, 2);
		}
		if (null != this.txHostList) 
		{
			_os.write(this.txHostList, 3);
		}
	}

	// Prototype lists telling the decoder the element types.
	static java.util.ArrayList <IpSource> cache_ipList;
	static java.util.ArrayList <String> cache_domainList;
	static java.util.ArrayList <DomainSource> cache_domainList2;
	static java.util.ArrayList <TxHostSource> cache_txHostList;

	public final void readFrom(JceInputStream _is) 
	{
		// Each prototype is built on the first call and then shared by all later decodes, since
		// the fields are static.
		if (null == cache_ipList) 
		{
			cache_ipList = new java.util.ArrayList<IpSource>();
			IpSource sampleIp = new IpSource();
			cache_ipList.add(sampleIp);
		}
		// Tag 0 is required, so a stream without the IP list fails to decode here, before any
		// later tag is read.
		this.ipList = (java.util.ArrayList <IpSource> )_is.read(cache_ipList, 0, true);
		if (null == cache_domainList) 
		{
			cache_domainList = new java.util.ArrayList<String>();
			cache_domainList.add("");
		}
		this.domainList = (java.util.ArrayList <String> )_is.read(cache_domainList, 1, true);
		// The default DomainSource added here only fixes the element type for tag 2; it is not
		// copied into the decoded list.
		if (null == cache_domainList2) 
		{
			cache_domainList2 = new java.util.ArrayList<DomainSource>();
			DomainSource sampleDomain = new DomainSource();
			cache_domainList2.add(sampleDomain);
		}
		this.domainList2 = (java.util.ArrayList <DomainSource> )_is.read(cache_domainList2, 2, false);
		if (null == cache_txHostList) 
		{
			cache_txHostList = new java.util.ArrayList<TxHostSource>();
			TxHostSource sampleTxHost = new TxHostSource();
			cache_txHostList.add(sampleTxHost);
		}
		this.txHostList = (java.util.ArrayList <TxHostSource> )_is.read(cache_txHostList, 3, false);
	}

	/**
	 * Output follows tag order, so a dump lines up with the encoded layout.
	 */
	public final void display(StringBuilder _os, int _level) 
	{ 
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.ipList, "ipList");
		_ds.display(this.domainList, "domainList");
		_ds.display(this.domainList2, "domainList2");
		_ds.display(this.txHostList, "txHostList");
	}
}
