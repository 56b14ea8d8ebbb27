/*
 * Holds a domain name paired with an integer protocol type and converts it to and from the JCE
 * tagged binary format. writeTo emits domain under tag 0 and protocolType under tag 1, and
 * readFrom reads those same tags back, so the two methods must keep matching tag numbers; display
 * renders both fields by name for debugging.
 */
package strategy;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class DomainSource extends JceStruct implements Cloneable
{
	public final String className() 
	{
		return "strategy.DomainSource";
	}

	public final String fullClassName() 
	{
		return "strategy.DomainSource";
	}

	/**
	 * Re-applies the field initializers through the setters, so a new instance starts with an
	 * empty domain and protocolType 0.
	 */
	public DomainSource()
	{
		setDomain(this.domain);
		setProtocolType(this.protocolType);
	}

	public DomainSource(String domain, int protocolType)
	{
		setDomain(domain);
		setProtocolType(protocolType);
	}

	public String domain=""; 

	public final String getDomain()
	{
		return domain;
	}
	public final void setDomain(String domain)
	{
		this.domain=domain;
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

		DomainSource t = (DomainSource) o;
		return (JceUtil.equals(this.domain, t.domain) && JceUtil.equals(this.protocolType, t.protocolType));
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
	 * Shallow copy through Object.clone; because the class implements Cloneable, the catch branch
	 * is not reached.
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
		_os.write(this.domain, 0);
		_os.write(this.protocolType, 1);
	}

	/**
	 * Tag 0 is required; tag 1 is optional, and when it is absent protocolType keeps its current
	 * value because that value is passed in as the fallback.
	 */
	public final void readFrom(JceInputStream _is) 
	{
		this.domain = _is.readString(0, true);
		this.protocolType = _is.read(this.protocolType, 1, false);
	}

	public final void display(StringBuilder _os, int _level) 
	{ 
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.domain, "domain");
		_ds.display(this.protocolType, "protocolType");
	}
}
