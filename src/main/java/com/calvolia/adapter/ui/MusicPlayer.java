/*
 * Wraps a platform MediaPlayer for one sound: it resolves the path, maps a volume in -10000..0
 * onto the music stream, and loops on completion. Both constructors resolve the path, create the
 * player, set the stream volume and attach listeners, and for a non-empty path they also set the
 * data source and prepare. Network paths in the first constructor prepare asynchronously and start
 * from onPrepared, which is why play() skips them. The completion listener counts down
 * remainingLoops, then releases the player and clears the field. loadSource and normalizeUrl
 * register the instance in MusicService.players under the current frame location.
 */
package com.calvolia.adapter.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.webkit.URLUtil;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.Logger2;
import com.calvolia.bridge.FileHelper;
import com.calvolia.callback.Disposable;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.StyledElement;
import com.calvolia.engine.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class MusicPlayer extends StyledElement implements MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, Disposable{

	public String path = null;
	public int loopCount = 1;
	/**
	 * Plays left before release, where -1 means loop forever; initPlayer resets it from loopCount.
	 */
	private int remainingLoops = loopCount;
	private int loopTotal = loopCount;
	public int volume = 0;
	public MediaPlayer mediaPlayer = null;
	private int maxVolume = 0;
	public Context context;
	public AudioManager audioManager;
	public String resolvedPath = null;

	public MusicPlayer(Context context, String path) {
		
        this.path = path;
        
        resolvedPath = this.path;
        // Paths already under /sdcard/ are used as given, and all others go through
        // FileHelper.resolvePath.
        if(resolvedPath != null && !resolvedPath.startsWith("/sdcard/")) {
            
            resolvedPath = FileHelper.resolvePath(resolvedPath);
        }
        
		this.context = context;
        
		try {
			mediaPlayer = new MediaPlayer();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		}

		audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
	
		// On some device models matched by name the stream maximum is one lower, which caps the
		// top level setVolume can reach.
		if (PlatformInfo.androidModel.toLowerCase().contains(
				"htc")
				|| PlatformInfo.androidModel.equals("Nexus One")) {
			maxVolume = audioManager.getStreamMaxVolume(audioManager.STREAM_MUSIC) - 1;
		} else {
			maxVolume = audioManager.getStreamMaxVolume(audioManager.STREAM_MUSIC);
		}
			 
		setVolume(volume);

		attachListeners();
        
		// A null or empty path skips the data source and prepare; failures there are only printed,
		// and the player is left unprepared.
		if (this.path != null) {
			try {
				if (!this.path.equals("")) {
					readByte(resolvedPath);
					if (this.path.startsWith("http:")) {
						mediaPlayer.prepareAsync();
					} else {
						mediaPlayer.prepare();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}
	
	public MusicPlayer(Context context, String tagName, int repeat, int volume, String song) {
		
        this.id = tagName;
		this.loopCount = repeat;
		this.loopTotal = repeat;  // restoreVolume 用来恢复 loopCount
		this.volume = volume;
		this.path = song;
		
		resolvedPath = this.path;
		// There is no null check here, so song must be non-null.
		if(!resolvedPath.startsWith("/sdcard/")) {
		    
		    resolvedPath = FileHelper.resolvePath(resolvedPath);
		}
		
		this.context = context;
		initPlayer();
	}
	
	public void initPlayer() {
		
		// Resets the countdown each time the player is rebuilt, so the new player plays loopCount
		// times again.
		remainingLoops = loopCount;        
		try {
			mediaPlayer = new MediaPlayer();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		}

		audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
		
		if (PlatformInfo.androidModel.toLowerCase().contains("htc")
				|| PlatformInfo.androidModel.equals("Nexus One")) {
			maxVolume = audioManager.getStreamMaxVolume(audioManager.STREAM_MUSIC) - 1;
		} 
		else {
			maxVolume = audioManager.getStreamMaxVolume(audioManager.STREAM_MUSIC);
		}
		setVolume(volume);	 
		
		attachListeners();
		
		try {
			if (path != null && !path.equals("")) {
				readByte(resolvedPath);
				mediaPlayer.prepare();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}
	
	public void play() {

		// Network paths are not started here because they start in onPrepared after prepareAsync;
		// path must be non-null.
		if (mediaPlayer != null && !path.startsWith("http:")) {
			mediaPlayer.start();
		}
	}

	public void readByte(String url) throws IOException, URISyntaxException {
		// Local paths go straight to setDataSource; an IOException reaches the caller, and other
		// failures are only printed.
		if (!URLUtil.isNetworkUrl(url)) {

			try {
				mediaPlayer.setDataSource(url);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				throw e;
			}
		} 
		else {
		    
			// For network URLs a connection is opened and its stream fetched only to check that
			// the server answers; the player is then given the URL itself, and the stream is
			// closed in finally.
			URL m = new URL(url);
			URLConnection cn = m.openConnection();
			cn.connect();
			InputStream stream = cn.getInputStream();
			try {
				if (stream != null) {
					try {
						mediaPlayer.setDataSource(url);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			} finally {
				StreamUtils.closeQuietly(stream);
			}
		}
	}

	public String getPath() {
		return path;
	}

	public void normalizeUrl(String url) {
     
		// Nothing happens when url equals the current path; otherwise path changes even for an
		// empty url, and only a non-empty url gets registered. this.path must be non-null.
		if (!this.path.equals(url)) {
            
			this.path = url;
			if (url != null && !url.equals("")) {
				loadSource(url);
			}
		}
	}

	public int getLoopCount() {
		return this.loopCount;
	}

	public void setLoopCount(int loopCount) {

		this.loopCount = loopCount;
	}

	public int getVolume() {
        
		// This is the inverse of setVolume: stream level 7 of 15 gives -10000 * (1 - 7/15) =
		// -5333.
		this.volume = (int) (-10000 * (1 - audioManager.getStreamVolume(audioManager.STREAM_MUSIC) / (float) maxVolume));
		return this.volume;
	}

	public void restoreVolume(int volume) {

		setVolume(volume);
		// Restores the repeat count given to the five-argument constructor.
		loopCount = loopTotal;
	}

    /**
     * Updates both paths and registers this player under "<frame location>.<url>" without changing
     * the data source. It does nothing once the player has been released and nulled.
     */
    public void loadSource(String url) {
        
        if (mediaPlayer != null) {
            
            this.path = url;
            resolvedPath = this.path;
            if(!resolvedPath.startsWith("/sdcard/")) {
                
                resolvedPath = FileHelper.resolvePath(resolvedPath);
            }
            
            if (MusicService.players == null) {
                
                MusicService.players = new HashMap<String, MusicPlayer>();
            }
            
            MusicService.players.put(FrameManager.getCurrentFrame().location + "." + url, this);
            MusicService.getInstance().groupNames.add(FrameManager.getCurrentFrame().location);
        }
    }
    
    public void attachListeners() {
        
        if(mediaPlayer != null) {
            
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                
                public void onCompletion(MediaPlayer mp) {
                    
                    try {
                        
                        // With loopCount 3, the first two completions restart playback (3 to 2,
                        // then 2 to 1) and the third releases the player, for three plays in all.
                        if(remainingLoops == -1) {
                            
                            mp.setLooping(true);
                            mp.start();
                        }
                        else if (remainingLoops > 1){
                            
                            remainingLoops--;
                            mp.start();
                        } 
                        else {
                            mp.stop();
                            mp.release();
                            // The field is cleared only if it still points at this player, so a
                            // newer player created by initPlayer is kept.
                            if (mp == mediaPlayer) {
                                mediaPlayer = null;
                            }
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
            });
            
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
        }
    }

	public void setVolume(int volume) {

		if (volume >= 0) {
			this.volume = 0;
		} else if (volume <= -10000) {
			this.volume = -10000;
		} else {
			this.volume = volume;
		}

		// Maps -10000..0 linearly onto 0..maxVolume: -5000 with a maximum of 15 gives 7.5, which
		// truncates to 7.
		int cVolume = (int) ((volume + 10000) / (float) 10000 * maxVolume);
		audioManager.setStreamVolume(audioManager.STREAM_MUSIC, cVolume, AudioManager.FLAG_PLAY_SOUND);
	}

	@Override
	public void dispose() {

		// The field is not nulled here, so the player must not be used after dispose.
		if(mediaPlayer != null)
		    mediaPlayer.release();
		
		Logger2.logMsc("music dispose!");
	}

	@Override
	public String getTagName() {

		return id;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {  

        Logger2.logMsc("music onBufferingUpdate");
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		
		try {            
			Logger2.logMsc("music Error!");  
			mp.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false tells the platform the error was not handled, and the platform then
		// calls the completion listener.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
        Logger2.logMsc("music is playing" + mp.isPlaying());
        // Starts playback once preparation finishes, unless it is already playing.
        if (!mp.isPlaying()) {
            Logger2.logMsc("music prepared");
            mp.start();
        }
	}
}
