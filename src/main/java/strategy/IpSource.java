/*
 * Describes an endpoint as an IP string, a port and a protocol type, and encodes it in JCE with ip
 * at tag 0, port at tag 1 and protocolType at tag 2. readFrom mirrors writeTo's tag numbers,
 * treating ip and port as required and protocolType as optional, and display lists the three
 * fields by name.
 */
package strategy;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class IpSource extends JceStruct implements Cloneable
{
	public final String className() 
	{
		return "strategy.IpSource";
	}

	public final String fullClassName() 
	{
		return "strategy.IpSource";
	}

	public IpSource()
	{
		setIp(this.ip);
		setPort(this.port);
		setProtocolType(this.protocolType);
	}

	/**
	 * Assigns the values as given, with no range check on port or protocolType.
	 */
	public IpSource(String ip, int port, int protocolType)
	{
		setIp(ip);
		setPort(port);
		setProtocolType(protocolType);
	}

	public String ip=""; 

	public final String getIp()
	{
		return ip;
	}
	public final void setIp(String ip)
	{
		this.ip=ip;
	}

	public int port=0; 

	public final int getPort()
	{
		return port;
	}
	public final void setPort(int port)
	{
		this.port=port;
	}

	public int protocolType=0; 

	public final int getProtocolType()
	{
		return protocolType;
	}
	public final void setProtocolType(int protocolType)
	{
		this.protocolType=protocolType;
	}

	public final boolean equals(Object o) 
	{
		if(o == null) 
		{
			return false;
		}

		IpSource t = (IpSource) o;
		return (JceUtil.equals(this.ip, t.ip) && JceUtil.equals(this.port, t.port) && JceUtil.equals(this.protocolType, t.protocolType));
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
		_os.write(this.ip, 0);
		_os.write(this.port, 1);
		_os.write(this.protocolType, 2);
	}

	/**
	 * If tag 2 is missing, protocolType keeps the value it had before the call, since that value
	 * is passed in as the fallback; a fresh instance therefore ends up with 0.
	 */
	public final void readFrom(JceInputStream _is) 
	{
		this.ip = _is.readString(0, true);
		this.port = _is.read(this.port, 1, true);
		this.protocolType = _is.read(this.protocolType, 2, false);
	}

	public final void display(StringBuilder _os, int _level) 
	{ 
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.ip, "ip");
		_ds.display(this.port, "port");
		_ds.display(this.protocolType, "protocolType");
	}
}
