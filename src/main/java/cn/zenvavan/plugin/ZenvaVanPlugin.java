package cn.zenvavan.plugin;

/**
 * ZenvaVan native封装类
 */
public final class ZenvaVanPlugin {
	/**
	 * NFC采样率
	 */
	public static int sampleRate = 44100;

	// 加载公用库
	static {
		System.loadLibrary("weipassapi");
	}

	/**
	 * 填充数据到发送缓冲,以便通过扬声器发送给NFC采集端。 缓冲应当与audiotrack写入的缓冲相同。
	 */
	public native static void wnfcFillSendBuffer(short[] buffer);

	/**
	 * 设置待发送的NFC数据
	 */
	public native static void wnfcSetSrcData(byte[] data);

	/**
	 * NFC初始化
	 */
	public native static void wnfcInit();


	/**
	 * 计算数据的哈希值
	 */
	public native static int wnfcHash(byte[] data, int length);

	/**
	 * 解码NFC
	 */
	public native static byte[] wnfcDecode(short[] data, int length);
}
