package cn.zenvavan.plugin;

/**
 * 状态侦听器
 *
 */
public interface StatusListener {
}
