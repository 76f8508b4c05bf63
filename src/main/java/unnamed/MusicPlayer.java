/*
 * Holds one static MIDI Player. playMidi closes any previous player, creates the new one from a
 * classpath resource and prefetches it, then applies the loop count and the shared volume; resume
 * starts it. volume is a static 0–100 level that other code edits and then pushes with setVolume.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// 音乐播放工具类，支持 MIDI 播放、音量控制与循环管理
public final class MusicPlayer {

	// 音量控制组件
	private static VolumeControl volumeControl;
	
	// MIDI 播放器对象
	private static Player player = null;
	
	// 默认音量
	public static int volume = 20;
	
	  // 播放指定 MIDI 文件，并设定循环次数
	public static void playMidi(String resourcePath, int loopCount) {
		release();
		try {
			player = Manager.createPlayer(Thread.currentThread().getClass().getResourceAsStream(resourcePath), "audio/midi");
			player.prefetch();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
			// After a MediaException the player is released to null, so the loop and volume calls
			// below, which check for null, do nothing.
			release();
		}
		setLoopCount(loopCount);
		setVolume(volume);
	}
	
	 // 恢复播放（若播放器存在）
	public static void resume() {
		try {
			if (player != null) {
				setVolume(volume);
				player.start();
			}
		} catch (MediaException e) {
		}
	}
	
	 // 设置音量
	public static void setVolume(int v) {
		if (player != null) {
			volumeControl = (VolumeControl) player.getControl("VolumeControl");
			volumeControl.setLevel(v);
		}
	}
	
	// 释放播放器资源
	private static void release() {
		if (player != null) {
			stopIfPlaying();
			player.deallocate();
			try {
				player.realize();
			} catch (MediaException e) {
				e.printStackTrace();
			}
			player.close();
			player = null;
		}
	}
	
	 // 若正在播放则停止
	private static void stopIfPlaying() {
		try {
			// STARTED is the highest player state.
			if (player != null && player.getState() >= Player.STARTED /* 播放中 */) {
				player.stop();
			}
		} catch (MediaException e) {
		}
	}

	// 设置循环次数，不大于 0 为无限循环
	private static void setLoopCount(int loop) {
		if (player != null) {
			// Player.setLoopCount rejects 0, so zero and negative values become -1, the
			// endless-loop value.
			player.setLoopCount(loop > 0 ? loop : -1);
		}
	}
}
