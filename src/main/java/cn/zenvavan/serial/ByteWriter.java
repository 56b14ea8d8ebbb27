package cn.zenvavan.serial;

import java.util.List;
import java.util.Map;

/**
 * 创建，向字节流写入常用的java数据类型
 * */
public final class ByteWriter {
	private int position;// 当前写入位置
	private byte[] buffer;

	/**
	 * 创建一个字节流写入器
	 * */
	public ByteWriter(){
		buffer = new byte[1024];
	}
	private void writeLong(long value) {
        int pos = position;
        if (buffer.length < pos + 8)
        	ensureCapacity(pos + 8);
        buffer[pos + 0] = (byte) (value >>> 0);
        buffer[pos + 1] = (byte) (value >>> 8);
        buffer[pos + 2] = (byte) (value >>> 16);
        buffer[pos + 3] = (byte) (value >>> 24);
        buffer[pos + 4] = (byte) (value >>> 32);
        buffer[pos + 5] = (byte) (value >>> 40);
        buffer[pos + 6] = (byte) (value >>> 48);
        buffer[pos + 7] = (byte) (value >>> 56);
        pos = pos + 8;
        position = pos;
	}
	/**
	 * 确保数据流容量大于等于size,如果不够将自动扩容，并且将原始数据拷贝到扩容后的数据流中
	 * */
	private void ensureCapacity(int size){
		int newSize=buffer.length*2;
		if(newSize<size)
			newSize=size;
		byte[] cur=buffer;
		buffer=new byte[newSize];
		System.arraycopy(cur, 0, buffer, 0, cur.length);
	}
	/**
	 * 向字节流中写入整数
	 * */
	public final void writeInt(int value) {
		int pos=position;
		if(buffer.length<pos+4)ensureCapacity(pos+4);
		byte[] buff=buffer;
		buff[pos++]=(byte)(value>>>0);
		buff[pos++]=(byte)(value>>>8);
		buff[pos++]=(byte)(value>>>16);
		buff[pos++]=(byte)(value>>>24);
		position=pos;
	}

	/**
	 * 向字节流中写入对象
	 * 支持的类型有:null、String、Integer、Long、byte[]、short[
	 * ]、int[]、long[]、List、Map、Object[]、Boolean、boolean[]、Bundle2
	 * */
	@SuppressWarnings({"unchecked"})
	public final void writeObject(Object data) {
		if(buffer.length<position+8)
			ensureCapacity(position+8);
		if(data==null)
			buffer[position++]=(byte)0;
		else if(data instanceof String){
			buffer[position++]=(byte)3;
			writeString((String)data);
		}
		else if(data instanceof Integer){
			buffer[position++]=(byte)1;
			writeInt((Integer)data);
		}
		else if(data instanceof Long){
			buffer[position++]=(byte)2;
			writeLong((Long)data);
		}
		else if(data instanceof byte[]){
			buffer[position++]=(byte)4;
			byte[] bs=(byte[])data;
			writeInt(bs.length);
			writeBytes(bs);
		}
		else if(data instanceof short[]){
			buffer[position++]=(byte)5;
			short[] ss=(short[])data;
			int len=ss.length;
			writeInt(len);
			for (short s : ss) 
				writeShort(s);
		}
		else if(data instanceof int[]){
			buffer[position++]=(byte)6;
			int[] ss=(int[])data;
			int len=ss.length;
			writeInt(len);
			for (int s : ss) 
				writeInt(s);
		}
		else if(data instanceof long[]){
			buffer[position++]=(byte)7;
			long[] ss=(long[])data;
			int len=ss.length;
			writeInt(len);
			for (long s : ss) 
				writeLong(s);
		}
		else if(data instanceof List){
			buffer[position++]=(byte)8;
			List<Object> list=(List<Object>)data;
			int len=list.size();
			writeInt(len);
			for (int i = 0; i < len; i++)
				writeObject(list.get(i));
		}
		else if(data instanceof Map){
			buffer[position++]=(byte)9;
			Map<String, Object> map=(Map<String, Object>)data;
			writeInt(map.size());
			for (String  key: map.keySet()) {
				Object o = map.get(key);
				writeString(key);
				writeObject(o);
			}
		}
		else if(data instanceof Object[]){
			buffer[position++]=(byte)10;
			Object[] objs=(Object[])data;
			int len=objs.length;
			writeInt(len);
			for (Object object : objs) 
				writeObject(object);
		}
		else if(data instanceof Boolean){
			buffer[position++]=(byte)11;
			buffer[position++]=(byte) ((Boolean)data?1:0);
		}
		else if(data instanceof boolean[]){
			buffer[position++]=(byte)12;
			boolean[] bs=(boolean[])data;
			int len=bs.length;
			if(buffer.length<position+len)
				ensureCapacity(position+len);
			for (int i = 0; i < len; i++) 
				buffer[position++]=(byte) ((bs[i])?1:0);
		}
		else if(data instanceof cn.zenvavan.serial.Bundle2){
			buffer[position++]=(byte)15;
			Bundle2 b=((Bundle2)data);
			int cnt=b.count();
			String[] ks=b.keys();
			Object[] os=b.values();
			if(buffer.length<position+1)
				ensureCapacity(position+1);
			buffer[position++]=(byte)cnt;
			for(int i=0;i<cnt;i++){
				writeString(ks[i]);
				writeObject(os[i]);
			}
		}
		else{
			throw new RuntimeException("未知的数据类型:" + data.getClass().getName());
		}
	}

	/**
	 * 向字节流中写入字符串
	 * */
	public final void writeString(String s) {
		int len=s.length();
		int pos=position;
		int needSize=pos+5+(len<<1);
		if(buffer.length<needSize)
			ensureCapacity(needSize);
		byte[] buff=buffer;
		if (len >= 0xff) {
			buff[pos++] = (byte) 0xff;
			buff[pos++] = (byte) (len >>> 0);
			buff[pos++] = (byte) (len >>> 8);
			buff[pos++] = (byte) (len >>> 16);
			buff[pos++] = (byte) (len >>> 24);
		} else
			buff[pos++] = (byte) len;
		for (int i = 0; i < len; i++) {
			char ch = s.charAt(i);
			buff[pos++] = (byte) ((ch >>> 0) & 0xFF);
			buff[pos++] = (byte) ((ch >>> 8) & 0xFF);
		}
		position=pos;
	}
	/**
	 * 向字节流中写入字节数组
	 * */
	public final void writeBytes(byte[] data) {
            if(position+data.length>buffer.length)
        	ensureCapacity(position+data.length);
            System.arraycopy(data, 0, buffer, position, data.length);
            position+=data.length;
	}
	/**
	 * 获取字节流的内容的拷贝
	 * */
	public final byte[] toByteArray() {
		byte[] result=new byte[position];
		System.arraycopy(buffer, 0, result, 0, result.length);
		return result; 
	}
	/**
	 * 向字节流中写入短整数
	 * */
	public final void writeShort(int value) {
        if (buffer.length < position + 2)
        	ensureCapacity(position+ 2);
        byte[] buff=buffer;
        buff[position++] = (byte) (value>>>0);
        buff[position++] = (byte) (value>>>8);
	}
	
}
