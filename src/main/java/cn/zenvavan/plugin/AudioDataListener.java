package cn.zenvavan.plugin;

public interface AudioDataListener {
	public void onAudioData(short[] data,int len);
	
}
