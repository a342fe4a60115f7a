/*
 * Holds MusicPlayer objects for an Android service, playing them singly or under a group name and
 * releasing them later. playMusic plays a new player at once with no group, or otherwise stores it
 * in the shared static players map and records the group in groupNames. dispose releases players
 * of the last recorded group, while onDestroy releases every stored player and the current one,
 * then clears the static state.
 */
package com.calvolia.adapter.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.callback.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class MusicService extends Service implements Disposable{

	public static HashMap<String,MusicPlayer> players=new HashMap<String, MusicPlayer>();
	public static MusicService instance=null;
	private MusicPlayer currentPlayer;
	public String sourceName =null;
	public Vector<Object> pending = new Vector<Object>();

	public ArrayList<String> groupNames = new ArrayList<String>();
	
	/**
	 * Plays each non-null entry of the given vector, then empties this service's own pending
	 * field, which need not be the vector passed in.
	 */
	public void stopAll(Intent intent, Vector<Object> pending) {
			int size = pending.size();
			for (int i = 0; i < size; i++) {
				Object o = pending.get(i);
				if(o != null){
					MusicPlayer p = (MusicPlayer)o;
					p.play();
				}
			}

			this.pending.removeAllElements();
	}
	
	public void playMusic(Intent intent,String fileName,String para){
		currentPlayer = new MusicPlayer(PlatformUtil2.activityContext, fileName);
		if(para == null){
			currentPlayer.play();
		}else{
			if(players == null){
				players = new HashMap<String, MusicPlayer>();
			}
			// The key joins the group name, a dot and the player's string form; a key already
			// present means the player is neither stored nor played.
			if(!players.containsKey((para+"."+currentPlayer))){
				players.put((para+"."+currentPlayer), currentPlayer);
				currentPlayer.play();
			}
			
			// para is matched as a substring of the list's printed form, so a name contained
			// within an existing name is not added again.
			if(!(groupNames.toString().contains(para))){
				groupNames.add(para);
			}
		}
	}

	public static synchronized MusicService getInstance() {
		if(instance==null)
			instance = new MusicService();
		return instance;
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		if(players != null && players.size() != 0){
			Set<String> _hashCodes =  players.keySet();
			String[] hashCodes = new String[_hashCodes.size()];
			
			_hashCodes.toArray(hashCodes);
			for(int i = 0; i<hashCodes.length; i++){
				if(players.containsKey(hashCodes[i])){
					MusicPlayer player = players.get(hashCodes[i]);
					if(player != null){
						player.dispose();
					}
				}
			}
		}
		if(currentPlayer != null){
			currentPlayer.dispose();
		}
		
		// With instance and players cleared, getInstance builds a fresh service and playMusic
		// recreates the map.
		instance.stopSelf();
		instance = null;
		players = null;
		super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent arg0) {
			return null;
	}

	@Override
	public void dispose() {
		if(players != null && players.size() != 0){
			// Expects groupNames to be non-empty whenever players is; keys containing this last
			// name are released.
			String groupName = groupNames.get(groupNames.size()-1);
			Set<String> _hashCodes =  players.keySet();
			String[] hashCodes = new String[_hashCodes.size()];
			
			// Copying the keys into an array lets the loop remove map entries without iterating
			// the live key set.
			_hashCodes.toArray(hashCodes);
			for(int i = 0; i<hashCodes.length; i++){
				if(hashCodes[i].toString().contains(groupName)){
					if(players.containsKey(hashCodes[i])){
						MusicPlayer player = players.get(hashCodes[i]);
						if(player != null){
							player.dispose();
							players.remove(hashCodes[i]);
							groupNames.remove(groupName);
						}
					}
				}
			}
		}
	}
}
