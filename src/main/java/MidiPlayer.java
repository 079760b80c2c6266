import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer {
	private Player player;

	public static boolean isPlaying = false;

	/**
	 * 载入指定名字的 MIDI 音乐
	 *
	 * @param midiName 资源名（不带扩展名）
	 * @param loopCount 循环次数，-1 代表无限循环，1 代表只播一遍
	 */
	public final void loadMidi(String midiName, int loopCount) {
		try {
			InputStream input = this.getClass()
					.getResourceAsStream("/" + midiName + ".mid"); 

			// 先把音频缓存到内存
			this.player = Manager.createPlayer(input, "audio/midi");
			// Prefetching moves resource loading to load time, so start is faster.
			this.player.prefetch();

			// 设置循环次数
			this.player.setLoopCount(loopCount);
		} catch (Exception ex) {
			// 出错时打印堆栈信息
			ex.printStackTrace();
		}
	}

	/**
	 * 开始播放当前加载好的音乐
	 */
	public final void play() {
		try {
			// 启动播放
			this.player.start();
		} catch (Exception ex) {
			// 出错时打印堆栈信息
			ex.printStackTrace();
		}
	}

	/**
	 * 停止并关闭播放器，释放资源
	 */
	public final void closePlayer() {
		try {
			// 稍微等一下再关闭
			Thread.sleep(100L);
			this.player.close();
		} catch (Exception ex) {
			// 出错时打印堆栈信息
			ex.printStackTrace();
		}
	}
}
