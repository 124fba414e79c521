/*
 * Wraps a Nokia Sound object around audio bytes read in full from a resource. load maps the MIME
 * type to a format code, reads the resource into data through a growing buffer, and builds the
 * Sound. play, stop, setVolume, getVolume, getState and release all act on that Sound, so load
 * must run first, either directly or through the two-argument constructor. volume remembers the
 * last setVolume value so that WAV playback can apply it again after re-initialising.
 */
package app.ui;

import com.nokia.mid.sound.Sound;

import java.io.IOException;
import java.io.InputStream;

/* 
 * 支持播放MIDI铃声，MIDI，和wav(取决于设备的支持) 
 * 由资源数据加载。
 */
public class SoundPlayer {    
	// 播放状态
    public static final int STATE_IDLE    = 100;
    public static final int STATE_PAUSED  = 200;
    public static final int STATE_PLAYING = 300;
    public static final int STATE_LOADING = 400;	
    
    // 音频类型
    public static final int TYPE_NONE = 0;
    public static final long NO_LIMIT = -1;

    /**
     * Holds the format code chosen in load: FORMAT_WAV, FORMAT_TONE, TYPE_MIDI, or TYPE_NONE for
     * any other MIME type.
     */
    public int type; 

    // 媒体格式常量
    // midi  
    public static final int TYPE_MIDI = 2;  
    public static final int TYPE_WAV = 3;   
    
    private Sound player = null;
    private String resourceName;        // 要播放的资原名称。
    private String mimeType;

    private byte[] data;

    private int volume = 0;           // 喇叭音量。	
    
    public SoundPlayer() {	 
    	// Nothing is loaded until load is called.
    }
    
    public SoundPlayer(String resourceName, String mimeType) {
    	load(resourceName, mimeType);
    }
    
    /*     
     * @param mediaType 媒体类型。
     */
    public void load(String resourceName, String mediaType) {
        this.resourceName = resourceName;
        this.mimeType = mediaType;
    	this.type = TYPE_NONE;
    	
    	// equals is called on mediaType, so it must not be null. An unrecognised type keeps
    	// TYPE_NONE.
    	if(mimeType.equals("audio/x-wav")) {
    		this.type = Sound.FORMAT_WAV;    		
    	} else if(mimeType.equals("audio/tone")) {
    		this.type = Sound.FORMAT_TONE;
        } else if(mimeType.equals("audio/midi")) {
            this.type = SoundPlayer.TYPE_MIDI;
        }
    	
        try {
        	// 加载音频数据
			InputStream in = getClass().getResourceAsStream(resourceName);			
			if(in == null) {
				throw new IOException();
			}
			
			int count = 0;
			int BUFFER_SIZE = 1024;
			byte[] buf = new byte[BUFFER_SIZE];
			// Reads in 1024-byte chunks. While a chunk comes back full, the buffer grows by 1024
			// and reading resumes in the new tail. For example, a 2500-byte resource fills 1024,
			// then another 1024, then reads 452 into a 3072-byte buffer.
			count = read(in, buf, 0);
			
			// 如果文件不能一次读入字节数组,
			// 则放大这个数组,然后继续读取。
			while (BUFFER_SIZE == count) {
				byte[] newbuf = new byte[buf.length + BUFFER_SIZE];
				System.arraycopy(buf, 0, newbuf, 0, buf.length);
				buf = newbuf;
				count = read(in, buf, buf.length - BUFFER_SIZE);
			}
			in.close();
			
			// 将音频数据复制到我们的数据分区。
        	if (-1 == count) {
                data = new byte[buf.length - BUFFER_SIZE];
                System.arraycopy(buf, 0, data, 0, data.length);
            } else {
                // Keeps everything before the last chunk plus the bytes of the last read: 3072 -
                // 1024 + 452 = 2500 in that example.
                data = new byte[buf.length - BUFFER_SIZE + count];
                System.arraycopy(buf, 0, data, 0, data.length);
            }
		} catch (IOException e) {
			// 忽略错误，媒体可能在以后的播放中失败。
		} 	
		
	    player = new Sound(data, type);
        player.init(data, type);
    }
    
    /*
     * Reads into buf from off to its end, until it is full or the stream ends. A read may return
     * fewer bytes than asked for before the end.
     *
     * @return the number of bytes read
     */
    private static int read(InputStream in, byte[] buf, int off) throws IOException {
    	int n = 0;
    	int r;
    	// The result is between 0 and buf.length - off. Reaching the end of the stream shows up
    	// only as a short count, never as -1.
    	while (off + n < buf.length && (r = in.read(buf, off + n, buf.length - off - n)) != -1) {
    		n += r;
    	}
    	return n;
    }
    
    /*    
     * 清空播放器中的所有媒介
     */
    public void release() {
    	// After this, only getMimeType may still be called, because the other methods dereference
    	// player.
    	player.release();
    	player = null;
    	data = null;
    }
    
    /*     
     * @return 播放器当前状态
     */
    public int getState() {
    	// Sound's stopped state is reported as paused, and any state other than playing or stopped
    	// is reported as idle.
    	if(player.getState() == Sound.SOUND_PLAYING) {
    		return STATE_PLAYING;
    	} else if(player.getState() == Sound.SOUND_STOPPED) {
    		return STATE_PAUSED;
    	} else {
    		return STATE_IDLE;
    	}
    }
    
    /*
     * 获取播放器的MIME类型
     *
     * @return 当前MIME类型
     */
    public String getMimeType() {
        return mimeType;
    }

    /*
     * 开始当前媒体的循环播放
     */
    public void play(int count) {
    	// WAV sounds are re-initialised from data before each play, and the last positive volume
    	// is applied again.
    	if(type == Sound.FORMAT_WAV) {
			player.init(data, type);
			if(volume > 0) {
				player.setGain(volume);
			}
		}  
		
		if(count < 0) {
			count = 0;
		}
		
	    player.play(count);
    }
    
    /*
     * 停止播放
     */
    public void stop() {
        // Keeps calling stop while the Sound reports playing, so this returns only once playback
        // has halted.
        while (player.getState() == Sound.SOUND_PLAYING) {
        	player.stop();
        }
    }
       
    /*   
     * @param vol 音量，取值在0 - 255之间。
     */
    public void setVolume(int vol) {
    	// Clamps to 0..255, so 300 becomes 255. The clamped value is both stored and given to the
    	// Sound.
    	if (vol < 0) {
            vol = 0;
        }
        if (vol > 255) {
            vol = 255;
        }
        volume = vol;
        player.setGain(vol);
    }

    /*
     * 返回当前的音量等级
     * @see #setVolume(int)
     */
    public int getVolume() {
        // Reads the gain from the Sound rather than from the stored volume field.
        return player.getGain();
    }
    

}
