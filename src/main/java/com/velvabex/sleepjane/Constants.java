package com.velvabex.sleepjane;

/**
 * 常量: 随应用安装的曲目
 */
public class Constants {
    /**
     * 随安装包附带的曲目 id (其商品与已完成的下载记录在 assets/ProductData.db 中).
     * DefaultTrackMgr.initDefaultTasks 为 TRACK_IDS[0] 写入下载记录, TrackMgr.removeTracks 不删除它.
     */
    public static final String[] TRACK_IDS = {"1"};
    /**
     * 与 TRACK_IDS 一一对应的 assets 文件名; 名称含 "calm_down", FileCipher 不对其加密,
     * 路径不含 '/', PlayerService 按 asset 打开
     */
    public static final String[] TRACK_NAMES = {"calm_down.wav"};
    /**
     * 默认曲目: PlayerManager 在没有上次播放记录时恢复 DEFAULT_TRACK_IDS[1].
     * 只有一首随包曲目, 两项都是它.
     */
    public static final String[] DEFAULT_TRACK_IDS = {TRACK_IDS[0], TRACK_IDS[0]};
}
