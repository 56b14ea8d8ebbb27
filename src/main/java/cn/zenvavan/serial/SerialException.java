package cn.zenvavan.serial;

/**
 * 数据流格式异常
 * **/
public final class SerialException extends RuntimeException {
	public SerialException(String msg){
		super(msg);
	}
}
