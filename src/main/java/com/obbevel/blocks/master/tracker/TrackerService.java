package com.obbevel.blocks.master.tracker;

import com.obbevel.common.util.HashUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

/**
 * Sends one id/game/level to the levels server and returns the raw reply body.
 */
public class TrackerService {

	String game;
	String id;
	String level;
	
	public TrackerService(String id, String game, String level){
		this.game=game;
		this.id=id;
		this.level=level;
	}
	
	/**
	 * Network and read errors reach the caller.
	 */
	public String getTrack() throws Exception{
	

		try {
			String serv="http://levels.example/wp-content/levels/index.php";

        	String value=id+game+level;
        	// The hash covers id, game and level joined in that order. Changing the order changes
        	// the hash sent.
        	String hash=HashUtil.getHash(value);

        	// entry arguments 
        	serv+="?id="+id+"&game="+game+"&level="+level+"&hash="+hash;

			// declarations
			URL url = new URL(serv);
			// read url
            
            System.out.println("response url"+url);
			// read returns -1 at end of stream, which ends the loop below.
			BufferedInputStream is = new BufferedInputStream(url.openStream());
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream body = new ByteArrayOutputStream();

			// read while exists; the bytes are decoded once, so no character is split between reads
			try {
				for (int i;(i = is.read(buffer)) > 0;) body.write(buffer, 0, i);
			} finally {
				is.close();
			}

            System.out.println("response sb"+body);
			// return our string
            return body.toString();

		} catch (Exception e) {
			// exception here
			throw e;
		}
	};
}
