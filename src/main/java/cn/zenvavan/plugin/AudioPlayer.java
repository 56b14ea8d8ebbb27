package cn.zenvavan.plugin;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * 音频播放器
 */
public final class AudioPlayer {
	private PlaybackCallback callback;
	private int bufferSize = 0;
	private AudioTrack track;
	private boolean playing = false;
	public boolean enabled = false;

	/**
	 * 创建音频播放器
	 */
	public AudioPlayer() {
		init();
	}

	// 初始化
	private void init() {
		// 获取音频缓冲区大小
		bufferSize = AudioTrack.getMinBufferSize(44100,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// 创建 AudioTrack
		track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSize, AudioTrack.MODE_STREAM);
	}

	/**
	 * 获取缓冲大小
	 */
	public final int getBufferSize() {
		return this.bufferSize;
	}

	private short[] data;

	/**
	 * 设置待发送的音频数据
	 */
	public final void setData(short[] data) {
		this.data = data;
	}

	/**
	 * 启用播放
	 */
	public final void play() {
		if (track == null || track.getState() == AudioTrack.STATE_UNINITIALIZED) {
			release();
			// 初始化
			init();
		}
		if (playing || track == null)
			return;
		if (track.getState() != AudioTrack.STATE_INITIALIZED) {
			return;
		}
		playing = true;
		try {
			track.play();
			track.setStereoVolume(1f, 1f);
		} catch (Exception e) {
			track = null;
			e.printStackTrace();
		}
	}

	/**
	 * 写入待发送的音频数据
	 */
	public final int write() {
		if (track == null || track.getState() != AudioTrack.STATE_INITIALIZED)
			return 0;
		if (data==null) return 0;
		try {
			int ret = track.write(data, 0, data.length);
			if (callback != null) {
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 释放播放器 需要重新创建时调用
	 */
	public final void release() {
		if (track != null)
			track.release();
		data = null;
		track = null;
	}
}
