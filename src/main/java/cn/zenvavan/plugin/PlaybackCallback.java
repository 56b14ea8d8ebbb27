package cn.zenvavan.plugin;

public interface PlaybackCallback {
}
