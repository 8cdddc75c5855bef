/*
 * Asks the player to refresh its statistics about once a second, for as long as it is started and
 * for a few rounds after.
 */
package com.sun.media;

import javax.media.Controller;

import com.sun.media.util.LoopThread;

class StatsThread extends LoopThread {

    BasicPlayer player;
    int pausecount = -1;

    public StatsThread(BasicPlayer player) {
	this.player = player;
	setName(getName() + " (StatsThread)");
    }

    protected boolean process() {

	try {
	    Thread.sleep(1000);
	} catch (Exception ie) {}

	if (!waitHereIfPaused())
	    return false;
	
	// While not started, keep updating the stats for a few more rounds only
	if (player.getState() != Controller.Started) {
	    // Starting from -1, the counter reaches 5 after six non-started rounds, and each of those
	    // still updates; later rounds skip the update until a Started round resets it.
	    if (pausecount >= 5) {
		return true;
	    } else {
		pausecount++;
	    }
	} else {
	    pausecount = -1;
	}
	
	player.updateStats();

	return true;
    }
}
