/*
 * Holds the result of one IP speed test as a JCE struct: carrier, source and destination address
 * and port, a breakdown of the timings, protocol type, response code and response body. writeTo
 * and readFrom map the same fields onto numeric tags 0 to 11 in the same order, so the two methods
 * must change together when a field is added or moved. display renders the same fields as readable
 * text. Both constructors fill the fields through the plain setters.
 */
package speedmonitor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * IP测速结果上报
 * 每个 IP 测速来一个包
 */
public final class IpMonitor extends JceStruct implements Cloneable {
	// 运营商
	public String apn = "";
	// 源ip
	public String srcIp = "";
	// 目的ip
	public String destIp = "";
	// 目的Port
	public int destPort = 0;

	// 建立连接耗时
	public long connectTime = 0;
	// IP测速整体耗时
	public long testTime = 0;
	// 发送请求耗时
	public long requestSendTime = 0;
	// 网络等待耗时
	public long netWaitTime = 0;
	// 响应接收&读取耗时
	public long responseRecvReadTime = 0;
	// 协议类型
	public int protocolType = 0;
	// 响应包解析后的状态码
	public int respCode = 0;
	// 响应包解析后的信息体
	public byte[] respData = null;

	/**
	 * Runs each setter on the field's own initializer, so a new instance keeps empty strings, zero
	 * numbers and a null respData.
	 */
	public IpMonitor() {
		setApn(this.apn);
		setSrcIp(this.srcIp);
		setDestIp(this.destIp);
		setDestPort(this.destPort);
		setConnectTime(this.connectTime);
		setTestTime(this.testTime);
		setRequestSendTime(this.requestSendTime);
		setNetWaitTime(this.netWaitTime);
		setResponseRecvReadTime(this.responseRecvReadTime);
		setProtocolType(this.protocolType);
		setRespCode(this.respCode);
		setRespData(this.respData);
	}

	/**
	 * Stores every argument as given, with no range or null checks. respData keeps the caller's
	 * array reference, so later changes to that array show up in this object.
	 */
	public IpMonitor(String apn, String srcIp, String destIp, int destPort, long connectTime, long testTime,
			long requestSendTime, long netWaitTime, long responseRecvReadTime, int protocolType, int respCode,
			byte[] respData) {
		setApn(apn);
		setSrcIp(srcIp);
		setDestIp(destIp);
		setDestPort(destPort);
		setConnectTime(connectTime);
		setTestTime(testTime);
		setRequestSendTime(requestSendTime);
		setNetWaitTime(netWaitTime);
		setResponseRecvReadTime(responseRecvReadTime);
		setProtocolType(protocolType);
		setRespCode(respCode);
		setRespData(respData);
	}

	/**
	 * Both name methods return the same package-qualified name.
	 */
	public String className() {
		return "speedmonitor.IpMonitor";
	}

	public String fullClassName() {
		return "speedmonitor.IpMonitor";
	}

	public String getApn() {
		return this.apn;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public String getSrcIp() {
		return this.srcIp;
	}

	public void setSrcIp(String srcIp) {
		this.srcIp = srcIp;
	}

	public String getDestIp() {
		return this.destIp;
	}

	public void setDestIp(String destIp) {
		this.destIp = destIp;
	}

	public int getDestPort() {
		return this.destPort;
	}

	public void setDestPort(int destPort) {
		this.destPort = destPort;
	}

	public long getConnectTime() {
		return this.connectTime;
	}

	public void setConnectTime(long connectTime) {
		this.connectTime = connectTime;
	}

	public long getTestTime() {
		return this.testTime;
	}

	public void setTestTime(long testTime) {
		this.testTime = testTime;
	}

	public long getRequestSendTime() {
		return this.requestSendTime;
	}

	public void setRequestSendTime(long requestSendTime) {
		this.requestSendTime = requestSendTime;
	}

	public long getNetWaitTime() {
		return this.netWaitTime;
	}

	public void setNetWaitTime(long netWaitTime) {
		this.netWaitTime = netWaitTime;
	}

	public long getResponseRecvReadTime() {
		return this.responseRecvReadTime;
	}

	public void setResponseRecvReadTime(long responseRecvReadTime) {
		this.responseRecvReadTime = responseRecvReadTime;
	}

	public int getProtocolType() {
		return this.protocolType;
	}

	public void setProtocolType(int protocolType) {
		this.protocolType = protocolType;
	}

	public int getRespCode() {
		return this.respCode;
	}

	public void setRespCode(int respCode) {
		this.respCode = respCode;
	}

	public byte[] getRespData() {
		return this.respData;
	}

	public void setRespData(byte[] respData) {
		this.respData = respData;
	}

	/**
	 * Two instances are equal only when all twelve fields match under JceUtil.equals, checked in
	 * declaration order.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		IpMonitor t = (IpMonitor) other;
		return (JceUtil.equals(this.apn, t.apn) && JceUtil.equals(this.srcIp, t.srcIp)
				&& JceUtil.equals(this.destIp, t.destIp) && JceUtil.equals(this.destPort, t.destPort)
				&& JceUtil.equals(this.connectTime, t.connectTime) && JceUtil.equals(this.testTime, t.testTime)
				&& JceUtil.equals(this.requestSendTime, t.requestSendTime)
				&& JceUtil.equals(this.netWaitTime, t.netWaitTime)
				&& JceUtil.equals(this.responseRecvReadTime, t.responseRecvReadTime)
				&& JceUtil.equals(this.protocolType, t.protocolType) && JceUtil.equals(this.respCode, t.respCode)
				&& JceUtil.equals(this.respData, t.respData));
	}

	@Override
	public int hashCode() {
		int ret = 0;
		try {
			throw new Exception("Need define key first!");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * The result is returned as Object, so callers must cast it back to IpMonitor.
	 */
	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException ex) {
			assert false; // 不可能走到这里
		}
		return o;
	}

	/**
	 * Writes tags 0 through 10 every time, and tag 11 only when respData is non-null. An instance
	 * with a null respData therefore serializes to eleven fields. The tag numbers must match the
	 * ones readFrom expects.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(apn, 0);
		_os.write(srcIp, 1);
		_os.write(destIp, 2);
		_os.write(destPort, 3);
		_os.write(connectTime, 4);
		_os.write(testTime, 5);
		_os.write(requestSendTime, 6);
		_os.write(netWaitTime, 7);
		_os.write(responseRecvReadTime, 8);
		_os.write(protocolType, 9);
		_os.write(respCode, 10);
		if (null != respData) {
			_os.write(respData, 11);
		}
	}

	/**
	 * One-byte sample array that readFrom passes to the stream so tag 11 is decoded as a byte
	 * array. Because it is static, every instance shares it.
	 */
	static byte[] cache_respData;

	/**
	 * Tags 0 to 5 are required and tags 6 to 11 are optional. Each optional read passes the
	 * field's current value as its fallback, so an absent tag leaves that field unchanged. For
	 * example, netWaitTime stays 0 on a fresh instance when tag 7 is missing.
	 */
	public void readFrom(JceInputStream _is) {
		this.apn = _is.readString(0, true);
		this.srcIp = _is.readString(1, true);
		this.destIp = _is.readString(2, true);
		this.destPort = _is.read(this.destPort, 3, true);
		this.connectTime = _is.read(this.connectTime, 4, true);
		this.testTime = _is.read(this.testTime, 5, true);
		this.requestSendTime = _is.read(this.requestSendTime, 6, false);
		this.netWaitTime = _is.read(this.netWaitTime, 7, false);
		this.responseRecvReadTime = _is.read(this.responseRecvReadTime, 8, false);
		this.protocolType = _is.read(this.protocolType, 9, false);
		this.respCode = _is.read(this.respCode, 10, false);
		// The sample array is created on the first read only, and later reads reuse it.
		if (cache_respData == null) {
			cache_respData = new byte[1];
			cache_respData[0] = (byte) 0;
		}
		this.respData = _is.read(cache_respData, 11, false);
	}

	/**
	 * Appends each field under its own name to _os at nesting level _level, in the same order as
	 * the tags.
	 */
	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.apn, "apn");
		_ds.display(this.srcIp, "srcIp");
		_ds.display(this.destIp, "destIp");
		_ds.display(this.destPort, "destPort");
		_ds.display(this.connectTime, "connectTime");
		_ds.display(this.testTime, "testTime");
		_ds.display(this.requestSendTime, "requestSendTime");
		_ds.display(this.netWaitTime, "netWaitTime");
		_ds.display(this.responseRecvReadTime, "responseRecvReadTime");
		_ds.display(this.protocolType, "protocolType");
		_ds.display(this.respCode, "respCode");
		_ds.display(this.respData, "respData");
	}

}
